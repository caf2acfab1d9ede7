package com.belbeno.remote.lang.sync;

import com.belbeno.log.ILogSink;
import com.belbeno.remote.lang.sync.io.IInputStream;
import com.belbeno.remote.lang.sync.io.IOutputStream;

import java.io.IOException;

/**
 * Runs its operations against one pair of streams. The result is TRUE only if every step
 * succeeded; otherwise it names the outcome that stopped it.
 */
public interface IRule
{
    /**
     * Run this rule for the given {@link ILogSink}, {@link IInputStream} and
     * {@link IOutputStream}.
     *
     * @param logSink
     *            the given {@code ILogSink} for this {@code IRule}.
     * @param iis
     *            the given {@code IInputStream} for this {@code IRule}.
     * @param ios
     *            the given {@code IOutputStream} for this {@code IRule}.
     * @return the {@link RuleState} after running this {@code IRule}.
     * @throws IOException
     *             if the {@code IInputStream} or {@code IOutputStream} produces
     *             an unexpected {@code IOException}.
     */
    RuleState run(IInputStream iis, IOutputStream ios, ILogSink logSink) throws IOException;
}
