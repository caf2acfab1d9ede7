/*
 * Reads bytes out of a ByteBuffer whose pending data lies between index zero and its current
 * position. read copies what fits into the caller's buffer and compacts the rest back to the
 * front. ready reports pending data, so the inherited select waits on the buffer's monitor until
 * that holds.
 */
package com.belbeno.remote.lang.sync.io.impl;

import com.belbeno.remote.lang.sync.io.IReadableChannel;

import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Provides an implementation for byte-backed readable channels.
 */
public class ByteBufferReadableChannel extends AbstractByteBufferChannel implements IReadableChannel
{
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Constructs an object of this type.
     *
     * @param buffer The target buffer.
     */
    public ByteBufferReadableChannel(ByteBuffer buffer)
    {
        super(buffer);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /// <inheritdoc/>
    public int read(ByteBuffer buffer) throws IOException
    {
        // A target with no room is rejected rather than answered with zero bytes.
        if (!buffer.hasRemaining()) throw new BufferOverflowException();

        int position = buffer.position();
        synchronized (m_buffer)
        {
            // Flipping turns the written region into the readable one; with position 5 it becomes
            // limit 5 and position 0.
            m_buffer.flip();
            while (m_buffer.hasRemaining() && buffer.hasRemaining())
            {
                buffer.put(m_buffer.get());
            }
            // Compact moves unread bytes to the front and restores the write layout; with 5
            // pending and 3 read, position ends at 2.
            m_buffer.compact();
            // Wakes one thread waiting in select on this buffer, which then rechecks its own ready
            // condition.
            m_buffer.notify();
        }

        return buffer.position() - position;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    /// <inheritdoc/>
    @Override
    protected boolean ready()
    {
        // Data is pending whenever the write position is past zero.
        return m_buffer.position() > 0;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
}
