/*
 * Turns an attribute string into IPv4 or IPv6 by exact, case-sensitive comparison with each
 * constant's name.
 */
package com.belbeno.remote.protocol;

import java.util.NoSuchElementException;

public enum Layer3Protocol {

    IPv4, IPv6;

    public static Layer3Protocol fromString(String attributeValue) {
        for (final Layer3Protocol layer3Protocol : values()) {
            if (layer3Protocol.toString().equals(attributeValue)) {
                return layer3Protocol;
            }
        }
        // Null, "ipv4" or any other unmatched value ends here, with no message.
        throw new NoSuchElementException();
    }
}
