/*
 * Null-tolerant string emptiness checks; a whitespace-only string such as " " counts as not empty.
 */
package com.welvavia.rtc.base.util;

public class StringUtils {
    /**
     * True for null and for "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
