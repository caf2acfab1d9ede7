/*
 * Read side used by Contain and Match, which each call rewind, set a timeout, then read.
 */
package com.belbeno.remote.lang.sync.io;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface IInputStream
{
    void read(ByteBuffer byteBuffer) throws IOException;
    void rewind();
    void setRelativeReadTimeout(long timeout);
}
