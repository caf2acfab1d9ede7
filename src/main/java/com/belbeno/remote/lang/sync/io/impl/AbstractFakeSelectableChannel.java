/*
 * Gives selectable channels that never report readiness: both selectNow and select throw
 * CacheMissException instead of answering. FakeReadableChannel and FakeWritableChannel inherit
 * this and add only their read or write.
 */
package com.belbeno.remote.lang.sync.io.impl;

import com.belbeno.remote.lang.sync.io.ISelectableChannel;

import java.io.IOException;

/**
 * Provides an abstract base class for fake selectable channels.
 */
public abstract class AbstractFakeSelectableChannel implements ISelectableChannel
{
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /// <inheritdoc/>
    public boolean selectNow() throws IOException
    {
        // Callers get an exception here, never true or false.
        throw new CacheMissException();
    }

    /// <inheritdoc/>
    public boolean select(long timeout) throws IOException
    {
        // The timeout is ignored, and the call throws at once without waiting.
        throw new CacheMissException();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
}
