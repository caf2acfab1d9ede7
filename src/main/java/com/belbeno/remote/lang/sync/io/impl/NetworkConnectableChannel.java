/*
 * Reports whether a socket channel has finished connecting, using the inherited selector logic to
 * wait for OP_CONNECT readiness. When a connection is pending and the selector signals readiness,
 * finishConnect completes it and its result is returned. Otherwise the current isConnected state
 * is returned, so an already connected socket gives true and one that never began connecting gives
 * false.
 */
package com.belbeno.remote.lang.sync.io.impl;

import com.belbeno.remote.lang.sync.io.IConnectableChannel;

import java.io.IOException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

/**
 * Provides an implementation for network connectable channels.
 */
public class NetworkConnectableChannel extends AbstractNetworkSelectableChannel implements IConnectableChannel
{
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Members
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * The target socket channel.
     */
    private final SocketChannel m_socketChannel;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Constructs an object of this type.
     *
     * @param selector A selector for use in I/O operations.
     * @param selectableChannel The target selectable channel.
     * @param socketChannel The native socket channel.
     */
    public NetworkConnectableChannel(Selector selector, SelectableChannel selectableChannel, SocketChannel socketChannel)
    {
        super(selector, selectableChannel);
        // Connection state is read from this socket channel, while readiness is registered through
        // the selectable channel given to the base class.
        m_socketChannel = socketChannel;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /// <inheritdoc/>
    public boolean selectNow() throws IOException
    {
        // The base selectNow uses a zero timeout, so the selector is polled once without waiting.
        if (m_socketChannel.isConnectionPending() && super.selectNow(SelectionKey.OP_CONNECT))
        {
            return m_socketChannel.finishConnect();
        }
        return m_socketChannel.isConnected();
    }

    /// <inheritdoc/>
    public boolean select(long timeout) throws IOException
    {
        // If the wait runs out, the pending connection is left as is, and isConnected then reports
        // false.
        if (m_socketChannel.isConnectionPending() && super.select(SelectionKey.OP_CONNECT, timeout))
        {
            return m_socketChannel.finishConnect();
        }
        return m_socketChannel.isConnected();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
}
