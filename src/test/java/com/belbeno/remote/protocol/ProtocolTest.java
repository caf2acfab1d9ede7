/*
 * Checks that Layer3Protocol.fromString and Layer4Protocol.fromString accept only the exact,
 * case-sensitive enum names and throw NoSuchElementException for anything else.
 */
package com.belbeno.remote.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.NoSuchElementException;

import org.junit.Test;

public class ProtocolTest
{
    @Test
    public void namesProtocolsByTheirExactNames()
    {
        assertEquals(Layer3Protocol.IPv4, Layer3Protocol.fromString("IPv4"));
        assertEquals(Layer3Protocol.IPv6, Layer3Protocol.fromString("IPv6"));
        assertEquals(Layer4Protocol.TCP, Layer4Protocol.fromString("TCP"));
        assertEquals(Layer4Protocol.UDP, Layer4Protocol.fromString("UDP"));
    }

    @Test
    public void rejectsAnyOtherName()
    {
        // Lower case and null both fail, so fromString neither ignores case nor returns null.
        assertThrows(NoSuchElementException.class, () -> Layer3Protocol.fromString("ipv4"));
        assertThrows(NoSuchElementException.class, () -> Layer3Protocol.fromString(null));
        assertThrows(NoSuchElementException.class, () -> Layer4Protocol.fromString("tcp"));
        assertThrows(NoSuchElementException.class, () -> Layer4Protocol.fromString(null));
    }
}
