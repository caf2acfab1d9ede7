/*
 * Parses an attribute string into TCP or UDP by matching constant names exactly, case included.
 */
package com.belbeno.remote.protocol;

import java.util.NoSuchElementException;

public enum Layer4Protocol {
    TCP, UDP;

    public static Layer4Protocol fromString(String attributeValue) {
        for (final Layer4Protocol layer4Protocol : values()) {
            if (layer4Protocol.toString().equals(attributeValue)) {
                return layer4Protocol;
            }
        }
        // Unmatched input, including null or lowercase "tcp", throws without a message.
        throw new NoSuchElementException();
    }
}
