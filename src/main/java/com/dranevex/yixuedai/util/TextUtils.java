/*
 * Null-tolerant emptiness checks: isEmpty counts every character, while isBlank trims first, so "
 * " is blank but not empty.
 */
package com.dranevex.yixuedai.util;

public class TextUtils {

    /**
     * True for null and "".
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * True for null and for text of white space only.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }
}
