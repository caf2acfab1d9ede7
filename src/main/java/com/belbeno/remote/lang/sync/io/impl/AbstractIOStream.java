package com.belbeno.remote.lang.sync.io.impl;

import com.belbeno.remote.lang.sync.io.IIOStream;

import java.io.EOFException;
import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Provides an abstract implementation for I-O streams.
 */
public abstract class AbstractIOStream implements IIOStream
{
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Members
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Data read from the channel.
     */
    private final ByteBuffer m_consumerReadBuffer;

    /**
     * Data for consumption to be provided.
     */
    private final ByteBuffer m_providerReadBuffer;

    /**
     * The absolute point at which to terminate a read attempt.
     */
    private long m_absoluteReadTimeout;

    /**
     * The absolute point at which to terminate a write attempt.
     */
    private long m_absoluteWriteTimeout;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Constructs an object of this type.
     *
     * @param readBufferSize The size for the read buffer.
     */
    public AbstractIOStream(int readBufferSize)
    {
        // Holds every byte received since the last write. readBufferSize caps that total, and once
        // the buffer is full and all of it consumed, read throws BufferOverflowException until a
        // write clears it.
        m_consumerReadBuffer = ByteBuffer.allocate(readBufferSize);
        // The slice shares the same bytes from index 0. Its limit marks how far received data
        // reaches, and its position marks how far the caller has consumed.
        m_providerReadBuffer = m_consumerReadBuffer.slice();
        m_providerReadBuffer.limit(0);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /// <inheritdoc/>
    public void read(ByteBuffer buffer) throws IOException
    {
        // An empty target also throws, so each successful call hands over at least one byte.
        if ((!m_consumerReadBuffer.hasRemaining() && !m_providerReadBuffer.hasRemaining()) || !buffer.hasRemaining()) throw new BufferOverflowException();

        // Fetches more only when everything received has been consumed. A zero-byte doRead loops
        // again, relying on doRead to throw once its deadline passes.
        while (!m_providerReadBuffer.hasRemaining())
        {
            int bytesRead = doRead(m_consumerReadBuffer, m_absoluteReadTimeout);
            if (bytesRead < 0) throw new EOFException();

            if (bytesRead > 0)
            {
                // Example: with size 8 and 3 bytes received, the consumer position and provider
                // limit are both 3. Taking 2 leaves 1 for the next read without calling doRead.
                m_providerReadBuffer.limit(m_consumerReadBuffer.position());
            }
        }

        while (m_providerReadBuffer.hasRemaining() && buffer.hasRemaining())
        {
            buffer.put(m_providerReadBuffer.get());
        }
    }

    /// <inheritdoc/>
    public void rewind()
    {
        // Replays from the first byte received since the last write.
        m_providerReadBuffer.rewind();
    }

    /// <inheritdoc/>
    public void setRelativeReadTimeout(long relativeTimeout)
    {
        // Until this is called the deadline is 0, which is already past.
        m_absoluteReadTimeout = System.currentTimeMillis() + relativeTimeout;
    }

    /// <inheritdoc/>
    public void flush() throws IOException
    {
        // Do nothing.
    }

    /// <inheritdoc/>
    public void setRelativeWriteTimeout(long relativeTimeout)
    {
        m_absoluteWriteTimeout = System.currentTimeMillis() + relativeTimeout;
    }

    /// <inheritdoc/>
    public void write(ByteBuffer buffer) throws IOException
    {
        // Each write starts a fresh capture: both buffers return to index 0 and nothing is left to
        // read.
        m_consumerReadBuffer.clear();
        m_providerReadBuffer.clear();
        m_providerReadBuffer.limit(0);

        // doWrite may move fewer bytes than remain. The loop relies on doWrite to throw once its
        // deadline passes.
        while (buffer.hasRemaining())
        {
            doWrite(buffer, m_absoluteWriteTimeout);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Reads from the underlying channel.
     *
     * @param buffer The target buffer.
     * @param absoluteTimeout The absolute time up to and including which to honor reads.
     *
     * @return The number of bytes read. May be zero.
     *
     * @throws IOException Signals that an I/O exception has occurred.
     */
    protected abstract int doRead(ByteBuffer buffer, long absoluteTimeout) throws IOException;

    /**
     * Writes to the underlying channel.
     *
     * @param buffer The source buffer.
     * @param absoluteTimeout The absolute time up to and including which to honor writes.
     *
     * @return The number of bytes written. May be zero.
     *
     * @throws IOException Signals that an I/O exception has occurred.
     */
    protected abstract int doWrite(ByteBuffer buffer, long absoluteTimeout) throws IOException;

    ///////////////////////////////////////////////////////////////////////////////////////////////
}
