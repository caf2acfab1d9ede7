package com.belbeno.remote.lang.sync.io.impl;

import com.belbeno.remote.lang.sync.io.IWritableChannel;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Provides a fake implementation for writable channels that signals a cache miss on every operation.
 */
public class FakeWritableChannel extends AbstractFakeSelectableChannel implements IWritableChannel
{
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /// <inheritdoc/>
    public int write(ByteBuffer buffer) throws IOException
    {
        // Every write fails with CacheMissException. Together with the base class, no operation on
        // this channel succeeds.
        throw new CacheMissException();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
}
