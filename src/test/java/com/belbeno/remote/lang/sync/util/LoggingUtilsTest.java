/*
 * Checks that LoggingUtils lays out its hex dump, and that logInfo and logDebug format their
 * message and pass it at levels 524296 and 1048584; a null sink is skipped without error.
 */
package com.belbeno.remote.lang.sync.util;

import static org.junit.Assert.assertEquals;

import com.belbeno.log.ILogSink;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class LoggingUtilsTest
{
    @Test
    public void dumpsSixteenBytesALineWithAPrintableColumn()
    {
        final ByteBuffer byteBuffer = ByteBuffer.wrap("ABCDEFGHIJKLMNO\n\u00ff".getBytes(StandardCharsets.ISO_8859_1));

        // Each line has three leading spaces, then 16 hex pairs with an extra space after the
        // eighth, then padding to column 55 before the printable column. There 0x0A and 0xFF both
        // show as a dot, and the short second line is padded to the same 55.
        assertEquals("   41 42 43 44 45 46 47 48  49 4A 4B 4C 4D 4E 4F 0A    ABCDEFGHIJKLMNO."
                     + System.lineSeparator()
                     + String.format("%-55s.", "   FF"),
                     LoggingUtils.getPacketDump(byteBuffer));
    }

    @Test
    public void logsAtTheInfoAndDebugLevelsAndNothingForANullSink()
    {
        final List<String> lines = new ArrayList<>();
        final ILogSink logSink = (level, message) -> lines.add(level + " " + message);

        LoggingUtils.logInfo(logSink, "Read %d byte(s).", 3);
        LoggingUtils.logDebug(logSink, "SSL wrap status: %s", "OK");
        LoggingUtils.logInfo(null, "Read %d byte(s).", 3);
        LoggingUtils.logDebug(null, "SSL wrap status: %s", "OK");

        assertEquals(Arrays.asList("524296 Read 3 byte(s).", "1048584 SSL wrap status: OK"), lines);
    }
}
