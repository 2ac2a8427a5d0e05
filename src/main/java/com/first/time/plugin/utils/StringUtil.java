/*
 * Upper-cases the first character; an empty string throws StringIndexOutOfBoundsException.
 */
package com.first.time.plugin.utils;

public class StringUtil {

    public static String capitalize(String str) {
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }
}
