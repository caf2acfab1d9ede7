package com.belbeno.remote.lang.sync.io.impl;

import com.belbeno.remote.lang.sync.io.IReadableChannel;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Provides a fake implementation for readable channels that signals a cache miss on every operation.
 */
public class FakeReadableChannel extends AbstractFakeSelectableChannel implements IReadableChannel
{
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /// <inheritdoc/>
    public int read(ByteBuffer buffer) throws IOException
    {
        // Every read fails with CacheMissException. Together with the base class, no operation on
        // this channel succeeds.
        throw new CacheMissException();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
}
