/*
 * Writes a fixed, pre-decoded byte sequence to the output stream and flushes it, reporting TRUE
 * once both calls return.
 */
package com.belbeno.remote.lang.sync.impl;

import com.belbeno.log.ILogSink;
import com.belbeno.remote.lang.sync.AbstractWriteOperation;
import com.belbeno.remote.lang.sync.OperationState;
import com.belbeno.remote.lang.sync.io.IOutputStream;
import com.belbeno.remote.lang.sync.util.SlashStringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class Send extends AbstractWriteOperation
{
    public Send(String encodedString, long timeout) throws UnsupportedEncodingException
    {
        this.m_encodedString = encodedString;
        this.m_bytes = SlashStringUtils.getBytesFromEncodedString(encodedString);
        this.m_timeout = timeout;
    }

    @Override
    public OperationState run(final IOutputStream ios, final ILogSink logSink) throws IOException
    {
        // A fresh wrapper each run starts at position zero, so repeated runs resend the whole
        // sequence; the wrapper shares m_bytes rather than copying it.
        final ByteBuffer byteBuffer = ByteBuffer.wrap(m_bytes);

        // The timeout is set before writing; a SocketTimeoutException from write or flush becomes
        // TIMEOUT in the base class.
        ios.setRelativeWriteTimeout(m_timeout);

        ios.write(byteBuffer);
        ios.flush();

        return OperationState.TRUE;
    }

    @Override
    public String toString()
    {
        return String.format("Send: %s", m_encodedString);
    }

    private final String m_encodedString;
    private final byte[] m_bytes;
    private final long m_timeout;
}
