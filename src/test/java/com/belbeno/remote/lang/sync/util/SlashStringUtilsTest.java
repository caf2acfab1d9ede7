/*
 * Checks that SlashStringUtils decodes backslash escapes into bytes and into a Pattern, and that
 * it rejects malformed escapes with UnsupportedEncodingException.
 */
package com.belbeno.remote.lang.sync.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

import org.junit.Test;

public class SlashStringUtilsTest
{
    /**
     * An escaped backslash gives a single 0x5C byte, while \d gives two bytes, 0x5C and d.
     */
    @Test
    public void decodesEachEscapeToItsBytes() throws Exception
    {
        // \xNN in either case, \n \r \t \0 \\, and any other escape kept for the regular expression.
        assertArrayEquals(new byte[] { 'a', 0x41, (byte) 0xFF, 0x0A, 0x0D, 0x09, 0x00, 0x5C, 0x5C, 'd' },
                          SlashStringUtils.getBytesFromEncodedString("a\\x41\\xfF\\n\\r\\t\\0\\\\\\d"));
    }

    @Test
    public void quotesHexBytesInAPatternSoTheyMatchOnlyLiterally() throws Exception
    {
        // Each \x2e is a literal dot; the plain dot and \d between them stay regular expression.
        final Pattern pattern = SlashStringUtils.getPatternFromEncodedString("\\x2e.\\x2e\\d\\x2e");

        // The first and last characters must be literal dots, so aa.1. and .a.1a fail while the
        // middle dot still matches any character.
        assertTrue(pattern.matcher(".a.1.").matches());
        assertFalse(pattern.matcher("aa.1.").matches());
        assertFalse(pattern.matcher(".a.1a").matches());
    }

    @Test
    public void rejectsIncompleteAndNonHexTokens()
    {
        // Covers a lone backslash, \x with no digits or only one, and a non-hex digit in either
        // place; each string doubles as its own failure message.
        for (final String encodedString : new String[] { "\\", "\\x", "\\x4", "\\xg1", "\\x1g" }) {
            assertThrows(encodedString, UnsupportedEncodingException.class,
                         () -> SlashStringUtils.getBytesFromEncodedString(encodedString));
        }
    }
}
