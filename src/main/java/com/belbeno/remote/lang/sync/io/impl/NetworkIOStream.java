/*
 * Supplies the channel operations behind AbstractIOStream by pairing a readable and a writable
 * channel. Each doRead or doWrite turns the stored absolute deadline into the time left and waits
 * for the channel to become ready within it. It throws SocketTimeoutException if the channel does
 * not; otherwise it performs one read or write and returns its byte count.
 */
package com.belbeno.remote.lang.sync.io.impl;

import com.belbeno.remote.lang.sync.io.IReadableChannel;
import com.belbeno.remote.lang.sync.io.IWritableChannel;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

/**
 * Provides an implementation for network-backed I-O streams.
 */
public class NetworkIOStream extends AbstractIOStream
{
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Members
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * The readable channel.
     */
    private final IReadableChannel m_readableChannel;

    /**
     * The writable channel.
     */
    private final IWritableChannel m_writableChannel;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Constructs an object of this type.
     *
     * @param readableChannel The readable channel.
     * @param writableChannel The writable channel.
     * @param readBufferSize The size for the read buffer.
     */
    public NetworkIOStream(IReadableChannel readableChannel, IWritableChannel writableChannel, int readBufferSize)
    {
        // The base class allocates the read buffer of this size that doRead fills.
        super(readBufferSize);
        m_readableChannel = readableChannel;
        m_writableChannel = writableChannel;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /// <inheritdoc/>
    @Override
    protected int doRead(ByteBuffer buffer, long absoluteTimeout) throws IOException
    {
        // With deadline 10500 and now 10200 the wait is 300 ms. Past the deadline the value is
        // negative, and AbstractNetworkSelectableChannel.select then returns false at once.
        long relativeTimeout = absoluteTimeout - System.currentTimeMillis();
        if (!m_readableChannel.select(relativeTimeout)) throw new SocketTimeoutException();
        // The read may return zero bytes; AbstractIOStream.read loops and calls doRead again until
        // data arrives.
        return m_readableChannel.read(buffer);
    }

    /// <inheritdoc/>
    @Override
    protected int doWrite(ByteBuffer buffer, long absoluteTimeout) throws IOException
    {
        long relativeTimeout = absoluteTimeout - System.currentTimeMillis();
        if (!m_writableChannel.select(relativeTimeout)) throw new SocketTimeoutException();
        // A partial write is enough here: AbstractIOStream.write keeps calling doWrite while the
        // source has bytes left, each time with the same deadline.
        return m_writableChannel.write(buffer);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
}
