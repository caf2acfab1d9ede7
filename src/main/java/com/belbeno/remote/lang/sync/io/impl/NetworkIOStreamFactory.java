package com.belbeno.remote.lang.sync.io.impl;

import com.belbeno.log.ILogSink;
import com.belbeno.remote.lang.sync.io.IConnectableChannel;
import com.belbeno.remote.lang.sync.io.IIOStream;
import com.belbeno.remote.lang.sync.io.IReadableChannel;
import com.belbeno.remote.lang.sync.io.IWritableChannel;

import java.io.IOException;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

/**
 * A factory for network-backed I-O streams.
 */
public class NetworkIOStreamFactory
{
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Creates and returns an I-O stream for a socket.
     *
     * @param selector A selector for use in I/O operations.
     * @param selectableChannel The target selectable channel.
     * @param socketChannel The native socket channel.
     * @param socketAddress The target socket address.
     * @param connectTimeout The time in milliseconds for which to wait for connection before timeout.
     * @param readBufferSize The size of the buffer to use for reading.
     * @param logSink The log sink for logging.
     *
     * @return The I-O stream.
     *
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public static IIOStream getSocketIOStream(Selector selector,
                                              SelectableChannel selectableChannel,
                                              SocketChannel socketChannel,
                                              SocketAddress socketAddress,
                                              long connectTimeout,
                                              int readBufferSize,
                                              ILogSink logSink) throws IOException
    {
        // Made non-blocking before connecting, so connect returns without waiting and the network
        // channels can register with the selector.
        if (selectableChannel.isBlocking())
        {
            selectableChannel.configureBlocking(false);
        }

        // May return before the connection completes; completion is awaited through the
        // connectable channel below.
        socketChannel.connect(socketAddress);
        IConnectableChannel connectableChannel = new NetworkConnectableChannel(selector,
                                                                               selectableChannel,
                                                                               socketChannel);
        // A zero connectTimeout checks once; a negative one fails unless connect already
        // completed. Timing out builds no stream.
        if (!connectableChannel.select(connectTimeout)) throw new SocketTimeoutException();

        // Reader and writer share one selector and one registration, and each select call replaces
        // the interest set with its own operation.
        IReadableChannel readableChannel = new NetworkReadableChannel(selector,
                                                                      selectableChannel,
                                                                      socketChannel,
                                                                      logSink);
        IWritableChannel writableChannel = new NetworkWritableChannel(selector,
                                                                      selectableChannel,
                                                                      socketChannel,
                                                                      logSink);
        return new NetworkIOStream(readableChannel, writableChannel, readBufferSize);
    }

    /**
     * Creates and returns an I-O stream for a socket operating over SSL.
     *
     * @param selector A selector for use in I/O operations.
     * @param selectableChannel The target selectable channel.
     * @param socketChannel The native socket channel.
     * @param socketAddress The target socket address.
     * @param connectTimeout The time in milliseconds for which to wait for connection before timeout.
     * @param readBufferSize The size of the buffer to use for reading.
     * @param logSink The log sink for logging.
     *
     * @return The I-O stream.
     *
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public static IIOStream getSSLIOStream(Selector selector,
                                           SelectableChannel selectableChannel,
                                           SocketChannel socketChannel,
                                           SocketAddress socketAddress,
                                           long connectTimeout,
                                           int readBufferSize,
                                           ILogSink logSink) throws IOException
    {
        // Made non-blocking before connecting, as in getSocketIOStream.
        if (selectableChannel.isBlocking())
        {
            selectableChannel.configureBlocking(false);
        }

        socketChannel.connect(socketAddress);
        IConnectableChannel connectableChannel = new NetworkConnectableChannel(selector,
                                                                               selectableChannel,
                                                                               socketChannel);
        // The TCP connection must be established in time before the SSL stream is created.
        if (!connectableChannel.select(connectTimeout)) throw new SocketTimeoutException();

        IReadableChannel readableChannel = new NetworkReadableChannel(selector,
                                                                      selectableChannel,
                                                                      socketChannel,
                                                                      logSink);
        IWritableChannel writableChannel = new NetworkWritableChannel(selector,
                                                                      selectableChannel,
                                                                      socketChannel,
                                                                      logSink);
        try
        {
            return new SSLIOStream(readableChannel, writableChannel, readBufferSize, true, true, logSink);
        }
        catch (KeyManagementException | NoSuchAlgorithmException exception)
        {
            // Wrapped so the method throws only IOException.
            throw new IOException(exception);
        }
    }

    /**
     * Creates and returns an I-O stream for a datagram socket.
     *
     * @param selector A selector for use in I/O operations.
     * @param selectableChannel The target selectable channel.
     * @param datagramChannel The native datagram channel.
     * @param socketAddress The target socket address.
     * @param readBufferSize The size of the buffer to use for reading.
     * @param logSink The log sink for logging.
     *
     * @return The I-O stream.
     *
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public static IIOStream getDatagramIOStream(Selector selector,
                                                SelectableChannel selectableChannel,
                                                DatagramChannel datagramChannel,
                                                SocketAddress socketAddress,
                                                int readBufferSize,
                                                ILogSink logSink) throws IOException
    {
        // Also needed here for registration with the selector.
        if (selectableChannel.isBlocking())
        {
            selectableChannel.configureBlocking(false);
        }

        // DatagramChannel.connect only fixes the peer and sends nothing, so no connect wait
        // follows. Read and write then exchange datagrams with that peer only.
        datagramChannel.connect(socketAddress);
        IReadableChannel readableChannel = new NetworkReadableChannel(selector,
                                                                      selectableChannel,
                                                                      datagramChannel,
                                                                      logSink);
        IWritableChannel writableChannel = new NetworkWritableChannel(selector,
                                                                      selectableChannel,
                                                                      datagramChannel,
                                                                      logSink);
        return new NetworkIOStream(readableChannel, writableChannel, readBufferSize);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
}
