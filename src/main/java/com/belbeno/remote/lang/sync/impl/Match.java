/*
 * Reads input into a fixed-size buffer until a regular expression is found anywhere in the bytes
 * read so far.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Match extends AbstractReadOperation
{
    public Match(String encodedRegularExpression, int readBufferSize, long timeout) throws UnsupportedEncodingException
    {
        this.m_encodedString = encodedRegularExpression;
        this.m_pattern = SlashStringUtils.getPatternFromEncodedString(encodedRegularExpression);
        this.m_readBufferSize = readBufferSize;
        this.m_timeout = timeout;
    }

    @Override
    public OperationState run(final IInputStream iis, final ILogSink logSink) throws IOException
    {
        // Bytes are never dropped, so readBufferSize caps how much input one search can cover.
        final byte[] buffer = new byte[m_readBufferSize];
        final ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
        final Matcher matcher = m_pattern.matcher("");

        iis.rewind();
        iis.setRelativeReadTimeout(m_timeout);

        // The check runs before the first read, so a pattern that matches the empty string returns
        // TRUE without reading.
        for (;;) {
            final int length = byteBuffer.position();
            // ISO-8859-1 maps each byte to exactly one char, so every byte value decodes and match
            // offsets equal byte offsets.
            final String response = new String(buffer, 0, length, "ISO-8859-1");

            matcher.reset(response);

            if (matcher.find()) {
                return OperationState.TRUE;
            }

            // Appends at the current position; the loop ends only by returning TRUE or by an
            // exception, which the base class turns into FALSE or TIMEOUT for the types it
            // catches.
            iis.read(byteBuffer);
        }
    }

    @Override
    public String toString()
    {
        return String.format("Match: %s", m_encodedString);
    }

    private final String m_encodedString;
    private final Pattern m_pattern;
    private final int m_readBufferSize;
    private final long m_timeout;
}
