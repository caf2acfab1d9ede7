package com.belbeno.log;

/**
 * Receives the log lines of the library. A caller of the library hands one in; a null sink logs
 * nothing.
 */
public interface ILogSink
{
    /**
     * Log the given message at the given level.
     *
     * @param level
     *            the given level, e.g. 524296 for information and 1048584 for debugging.
     * @param message
     *            the given formatted message.
     */
    void log(long level, String message);
}
