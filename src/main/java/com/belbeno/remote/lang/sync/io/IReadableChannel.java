package com.belbeno.remote.lang.sync.io;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One call may read fewer bytes than remain, so callers loop on the returned count.
 */
public interface IReadableChannel extends ISelectableChannel
{
    /**
     * Attempts to read a sequence of bytes from this {@code IReadableChannel}
     * into the specified {@link ByteBuffer}. The number of bytes requested is
     * the number remaining, {@link ByteBuffer#remaining()}.
     *
     * @param bb
     *            the given {@code ByteBuffer} to read into.
     * @return the number of bytes read.
     * @throws IOException
     *             if there is no logical connection with the entity to which this
     *             {@code IReadableChannel} is connected.
     */
    int read(ByteBuffer bb) throws IOException;
}
