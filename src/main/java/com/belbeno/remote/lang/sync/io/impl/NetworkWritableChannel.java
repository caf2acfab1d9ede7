package com.belbeno.remote.lang.sync.io.impl;

import com.belbeno.log.ILogSink;
import com.belbeno.remote.lang.sync.io.IWritableChannel;
import com.belbeno.remote.lang.sync.util.LoggingUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

/**
 * Provides an implementation for network writable channels.
 */
public class NetworkWritableChannel extends AbstractNetworkSelectableChannel implements IWritableChannel
{
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Members
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * The byte channel to which to write.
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
     * @param byteChannel The byte channel to which to write.
     * @param logSink A log sink for logging.
     */
    public NetworkWritableChannel(Selector selector,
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

    /// <inheritdoc/>
    public boolean selectNow() throws IOException
    {
        // Ready when the channel can accept more bytes.
        return super.selectNow(SelectionKey.OP_WRITE);
    }

    /// <inheritdoc/>
    public boolean select(long timeout) throws IOException
    {
        return super.select(SelectionKey.OP_WRITE, timeout);
    }

    /// <inheritdoc></inheritdoc>
    public int write(ByteBuffer buffer) throws IOException
    {
        // Sliced before writing, so the view starts at the first byte sent and its limit trims the
        // dump to what was written. Example: at position 6 with 4 written, the dump covers 6 to 9.
        ByteBuffer loggingBuffer = buffer.slice();
        // May send fewer bytes than remain, even 0; callers loop. An empty source is not rejected
        // and writes 0.
        int bytesWritten = m_byteChannel.write(buffer);
        if (bytesWritten > 0)
        {
            loggingBuffer.limit(bytesWritten);
            LoggingUtils.logInfo(m_logSink,
                                 "Wrote %d byte(s).%s%s",
                                 bytesWritten,
                                 System.lineSeparator(),
                                 LoggingUtils.getPacketDump(loggingBuffer));
        }
        return bytesWritten;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
}
