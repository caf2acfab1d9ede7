package com.belbeno.remote.lang.sync;

import com.belbeno.log.ILogSink;
import com.belbeno.remote.lang.sync.io.IInputStream;
import com.belbeno.remote.lang.sync.io.IOutputStream;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * This class implements an abstract {@code IOperation} that is responsible for
 * writing to a given stream. This class provides an abstraction that treats
 * a {@link SocketTimeoutException} as {@link OperationState#TIMEOUT}
 * to be handled by extending classes.
 */
public abstract class AbstractWriteOperation implements IOperation
{
    /**
     * Run this operation for the given {@link ILogSink} and
     * {@link IOutputStream}.
     *
     * @param logSink
     *            the given {@code ILogSink} for this
     *            {@code AbstractWriteOperation}.
     * @param ios
     *            the given {@code IOutputStream} to write to.
     * @return the {@link OperationState} after running this {@code IOperation}.
     * @throws IOException
     *             if the {@code IOutputStream} produces an unexpected
     *             {@code IOException}.
     */
    public abstract OperationState run(IOutputStream ios, ILogSink logSink) throws IOException;

    /**
     * Final, so every write operation handles timeouts the same way; the input stream is ignored.
     * Any other IOException reaches the caller unchanged.
     */
    @Override
    public final OperationState run(IInputStream iis, IOutputStream ios, ILogSink logSink) throws IOException
    {
        try {
            return run(ios, logSink);
        }
        catch (final SocketTimeoutException e)
        {
            // Unlike reads, an end of stream or buffer overflow is not turned into FALSE here.
            return OperationState.TIMEOUT;
        }
    }
}
