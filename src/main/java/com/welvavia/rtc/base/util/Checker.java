package com.welvavia.rtc.base.util;

/**
 * Argument checks shared by the util classes.
 */
public class Checker {
    /**
     * Returns the reference unchanged, or throws NullPointerException when it is null.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
