package com.belbeno.remote.lang.sync;

import com.belbeno.log.ILogSink;
import com.belbeno.remote.lang.sync.io.IInputStream;
import com.belbeno.remote.lang.sync.io.IOutputStream;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.BufferOverflowException;

/**
 * This class implements an abstract {@code IOperation} that is responsible for
 * reading a given stream. This class provides an abstraction that treats
 * certain common combinations of exceptions as {@link OperationState#FALSE} to
 * be handled by extending classes.
 */
public abstract class AbstractReadOperation implements IOperation
{
    /**
     * Run this operation for the given {@link ILogSink} and
     * {@link IInputStream}.
     *
     * @param logSink
     *            the given {@code ILogSink} for this
     *            {@code AbstractReadOperation}.
     * @param iis
     *            the given {@code IInputStream} to read from.
     * @return the {@link OperationState} after running this {@code IOperation}.
     * @throws IOException
     *             if the {@code IInputStream} produces an unexpected
     *             {@code IOException}.
     */
    public abstract OperationState run(IInputStream iis, ILogSink logSink) throws IOException;

    /**
     * Final, so every read operation maps exceptions the same way; the output stream is ignored. A
     * socket timeout becomes TIMEOUT, and a buffer overflow or end of stream becomes FALSE. Any
     * other IOException reaches the caller unchanged.
     */
    @Override
    public final OperationState run(IInputStream iis, IOutputStream ios, ILogSink logSink) throws IOException
    {
        // The timeout catch comes first. Other InterruptedIOExceptions are not caught here and
        // propagate.
        try {
            return run(iis, logSink);
        }
        catch (final SocketTimeoutException e)
        {
            // SocketTimeoutException (extends InterruptedIOException)
            return OperationState.TIMEOUT;
        }
        catch (final BufferOverflowException | EOFException e)
        {
            // This could mean we didn't see the special byte sequence we were looking for.
            return OperationState.FALSE;
        }
    }
}
