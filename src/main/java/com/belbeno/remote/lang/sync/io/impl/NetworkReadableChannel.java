package com.belbeno.remote.lang.sync.io.impl;

import com.belbeno.log.ILogSink;
import com.belbeno.remote.lang.sync.io.IReadableChannel;
import com.belbeno.remote.lang.sync.util.LoggingUtils;

import java.io.EOFException;
import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

/**
 * Provides an implementation for network readable channels.
 */
public class NetworkReadableChannel extends AbstractNetworkSelectableChannel implements IReadableChannel
{
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Members
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * The byte channel from which to read.
     */
    private final ByteChannel m_byteChannel;

    /**
     * A log sink for logging.
     */
    private final ILogSink m_logSink;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Constructs an object of this type.
     *
     * @param selector A selector for use in I/O operations.
     * @param selectableChannel The target selectable channel.
     * @param byteChannel The byte channel from which to read.
     * @param logSink A log sink for logging.
     */
    public NetworkReadableChannel(Selector selector,
                                  SelectableChannel selectableChannel,
                                  ByteChannel byteChannel,
                                  ILogSink logSink)
    {
        super(selector, selectableChannel);
        m_byteChannel = byteChannel;
        m_logSink = logSink;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean selectNow() throws IOException
    {
        // OP_READ is also ready at end of stream, so a true result can be followed by EOFException
        // from read.
        return super.selectNow(SelectionKey.OP_READ);
    }

    @Override
    public boolean select(long timeout) throws IOException
    {
        // Waits up to timeout for OP_READ; a negative timeout returns false at once.
        return super.select(SelectionKey.OP_READ, timeout);
    }

    /// <inheritdoc/>
    public int read(ByteBuffer buffer) throws IOException
    {
        // An empty target throws rather than returning 0.
        if (!buffer.hasRemaining()) throw new BufferOverflowException();
        // Sliced before reading, so index 0 of the view is where the new bytes land. Example: at
        // position 10 with 4 bytes read, the view's 0 to 3 equal the buffer's 10 to 13.
        ByteBuffer loggingBuffer = buffer.slice();
        int bytesRead = m_byteChannel.read(buffer);
        // End of stream is thrown, never returned, so callers only see counts of 0 or more.
        if (bytesRead < 0) throw new EOFException();
        // Zero-byte reads log nothing.
        if (bytesRead > 0)
        {
            loggingBuffer.limit(bytesRead);
            LoggingUtils.logInfo(m_logSink,
                                 "Read %d byte(s).%s%s",
                                 bytesRead,
                                 System.lineSeparator(),
                                 LoggingUtils.getPacketDump(loggingBuffer));
        }
        return bytesRead;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
}
