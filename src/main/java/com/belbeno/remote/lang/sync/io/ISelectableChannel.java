package com.belbeno.remote.lang.sync.io;

import java.io.IOException;

/**
 * selectNow never waits, while select waits up to the timeout. Both only report whether a key was
 * ready, so callers decide whether to retry on false.
 */
public interface ISelectableChannel
{
    /**
     * Attempts to select a key immediately without waiting if none are ready.
     *
     * @return true if a key was selected and false if not.
     * @throws IOException
     *             if an {@code IOException} occurs during the select operation.
     */
    boolean selectNow() throws IOException;

    /**
     * Attempts to select a key provided it can do so within the given timeout.
     *
     * @param timeout
     *            the given timeout.
     * @return true if a key was selected and false if not.
     * @throws IOException
     *             if an {@code IOException} occurs during the select operation.
     */
    boolean select(long timeout) throws IOException;
}
