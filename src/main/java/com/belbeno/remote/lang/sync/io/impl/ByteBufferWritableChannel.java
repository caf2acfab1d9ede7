/*
 * Appends bytes to a ByteBuffer from its position up to its limit, and wakes a waiter on the
 * buffer's monitor after each call. ready reports free space, so the inherited select blocks while
 * the buffer is full.
 */
package com.belbeno.remote.lang.sync.io.impl;

import com.belbeno.remote.lang.sync.io.IWritableChannel;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Provides an implementation for byte-backed writable channels.
 */
public class ByteBufferWritableChannel extends AbstractByteBufferChannel implements IWritableChannel
{
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Constructs an object of this type.
     *
     * @param buffer The target buffer.
     */
    public ByteBufferWritableChannel(ByteBuffer buffer)
    {
        super(buffer);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /// <inheritdoc/>
    public int write(ByteBuffer buffer) throws IOException
    {
        int position = buffer.position();
        synchronized (m_buffer)
        {
            // Copying stops when either the target is full or the source is empty. A partial write
            // therefore returns fewer bytes than the source held.
            while (m_buffer.hasRemaining() && buffer.hasRemaining())
            {
                m_buffer.put(buffer.get());
            }
            // Notifies even when nothing was copied; the woken thread rechecks its own condition.
            m_buffer.notify();
        }

        return buffer.position() - position;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    /// <inheritdoc/>
    @Override
    protected boolean ready()
    {
        return m_buffer.hasRemaining();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
}
