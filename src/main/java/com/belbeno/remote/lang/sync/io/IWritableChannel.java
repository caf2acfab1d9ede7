package com.belbeno.remote.lang.sync.io;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One call may write fewer bytes than remain, so callers loop on the returned count.
 */
public interface IWritableChannel extends ISelectableChannel
{
    /**
     * Attempts to write a sequence of bytes to this {@code IWritableChannel}
     * from the specified {@link ByteBuffer}. The number of bytes requested is
     * the number remaining, {@link ByteBuffer#remaining()}.
     *
     * @param bb
     *            the given {@code ByteBuffer} to write from.
     * @return the number of bytes written.
     * @throws IOException
     *             if there is no logical connection with the entity to which this
     *             {@code IWritableChannel} is connected.
     */
    int write(ByteBuffer bb) throws IOException;
}
