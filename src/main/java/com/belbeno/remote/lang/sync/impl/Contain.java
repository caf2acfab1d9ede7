/*
 * Waits for an exact byte sequence to appear in the input by sliding a window, the size of that
 * sequence, over the stream one byte at a time.
 */
package com.belbeno.remote.lang.sync.impl;

import com.belbeno.log.ILogSink;
import com.belbeno.remote.lang.sync.AbstractReadOperation;
import com.belbeno.remote.lang.sync.OperationState;
import com.belbeno.remote.lang.sync.io.IInputStream;
import com.belbeno.remote.lang.sync.util.SlashStringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class Contain extends AbstractReadOperation
{
    public Contain(String encodedString, long timeout) throws UnsupportedEncodingException
    {
        this.m_encodedString = encodedString;
        this.m_bytes = SlashStringUtils.getBytesFromEncodedString(encodedString);
        this.m_timeout = timeout;
    }

    @Override
    public OperationState run(final IInputStream iis, final ILogSink logSink) throws IOException
    {
        // The window holds the most recent m_bytes.length bytes read; an empty sequence gives an
        // empty window that matches at once.
        final byte[] buffer = new byte[m_bytes.length];
        final ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
        final int lastBytePosition = m_bytes.length - 1;

        iis.rewind();
        iis.setRelativeReadTimeout(m_timeout);

        // Fill our buffer and exit early if we couldn't fill it completely.
        while (byteBuffer.hasRemaining()) {
            iis.read(byteBuffer);
        }

        // Example: seeking "OK" in "xOK", the window "xO" fails, shifts left to "OO" with position
        // 1, and the next read fills the last slot to give "OK".
        while (!Arrays.equals(m_bytes, buffer)) {
            System.arraycopy(buffer, 1, buffer, 0, buffer.length - 1);
            // Position at the last index leaves exactly one byte remaining, so each read refills
            // only the slot freed by the shift.
            byteBuffer.position(lastBytePosition);

            iis.read(byteBuffer);
        }

        return OperationState.TRUE;
    }

    @Override
    public String toString()
    {
        return String.format("Contain: %s", m_encodedString);
    }

    private final String m_encodedString;
    private final byte[] m_bytes;
    private final long m_timeout;
}
