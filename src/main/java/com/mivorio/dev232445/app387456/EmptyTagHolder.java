package com.mivorio.dev232445.app387456;

/**
 * Helper class to provide an Empty Tag
 */
final class EmptyTagHolder {
    /**
     * Shared single instance that callers reuse instead of creating new tags.
     */
    public static final EmptyTag INSTANCE = new EmptyTag((byte) 0);
}
