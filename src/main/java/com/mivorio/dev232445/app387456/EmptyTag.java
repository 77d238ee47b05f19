/*
 * Stateless marker; instances come only through the package-level byte constructor.
 */
package com.mivorio.dev232445.app387456;

/**
 * Stateless marker object.
 */
public final class EmptyTag {
    private EmptyTag() {
    }

    EmptyTag(byte b) {
        this();
    }
}
