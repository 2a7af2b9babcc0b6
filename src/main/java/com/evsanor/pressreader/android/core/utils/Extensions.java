/*
 * String helper that counts null and zero-length strings as empty; whitespace counts as text.
 */
package com.evsanor.pressreader.android.core.utils;

public class Extensions {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
