package com.belbeno.remote.lang.sync;

import com.belbeno.log.ILogSink;
import com.belbeno.remote.lang.sync.io.IInputStream;
import com.belbeno.remote.lang.sync.io.IOutputStream;

import java.io.IOException;

/**
 * One step of a rule. Read operations use only the input stream and write operations only the
 * output stream. Both streams are passed so a rule can run all its steps alike.
 */
public interface IOperation
{
    /**
     * Run this operation for the given {@link ILogSink}, {@link IInputStream}
     * and {@link IOutputStream}.
     *
     * @param logSink
     *            the given {@code ILogSink} for this {@code IOperation}.
     * @param iis
     *            the given {@code IInputStream} for this {@code IOperation}.
     * @param ios
     *            the given {@code IOutputStream} for this {@code IOperation}.
     * @return the {@link OperationState} after running this {@code IOperation}.
     * @throws IOException
     *             if an {@code IInputStream} or {@code IOutputStream} produces
     *             an unexpected {@code IOException}.
     */
    OperationState run(IInputStream iis, IOutputStream ios, ILogSink logSink) throws IOException;
}
