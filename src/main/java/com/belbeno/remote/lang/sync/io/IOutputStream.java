/*
 * Write side used by Send, which sets a timeout, writes, then flushes.
 */
package com.belbeno.remote.lang.sync.io;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface IOutputStream
{
    void flush() throws IOException;
    void setRelativeWriteTimeout(long timeout);
    void write(ByteBuffer byteBuffer) throws IOException;
}
