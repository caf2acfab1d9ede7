package com.belbeno.remote.lang.sync.io.impl;

import com.belbeno.remote.lang.sync.io.ISelectableChannel;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.ByteBuffer;

/**
 * Base for channels over an in-memory buffer. Subclasses define readiness. The buffer's monitor is
 * the lock and the wait/notify point shared by every channel that wraps the same buffer.
 */
public abstract class AbstractByteBufferChannel implements ISelectableChannel
{
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Members
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * The ByteBuffer within which to operate.
     */
    protected final ByteBuffer m_buffer;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Constructs an object of this type.
     *
     * @param buffer The buffer within which to operate.
     */
    public AbstractByteBufferChannel(ByteBuffer buffer)
    {
        m_buffer = buffer;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /// <inheritdoc/>
    public boolean selectNow() throws IOException
    {
        // Checks readiness once, without taking the buffer's lock and without waiting.
        return ready();
    }

    /// <inheritdoc/>
    public boolean select(long timeout) throws IOException
    {
        // A timeout large enough to overflow this sum gives an expiry in the past, so readiness is
        // checked only once.
        long expireTime = timeout + System.currentTimeMillis();
        synchronized (m_buffer)
        {
            while (!ready())
            {
                // Recomputed on each pass because a notify or a spurious wakeup can end the wait
                // before the buffer is ready.
                timeout = expireTime - System.currentTimeMillis();
                // Stops before wait, since wait(0) would block with no time limit.
                if (timeout <= 0) break;
                try
                {
                    m_buffer.wait(timeout);
                }
                catch (InterruptedException interruptedException)
                {
                    throw new InterruptedIOException();
                }
            }
            return ready();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Indicates whether the buffer is ready to be operated upon.
     *
     * @return true if the buffer is ready to be operated upon or false if not.
     */
    protected abstract boolean ready();

    ///////////////////////////////////////////////////////////////////////////////////////////////
}
