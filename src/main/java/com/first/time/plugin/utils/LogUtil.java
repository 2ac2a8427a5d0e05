/*
 * Prints messages to standard output behind a fixed tag.
 */
package com.first.time.plugin.utils;

public class LogUtil {

    private static final String TAG = "[vest] ";

    public static void log(String msg) {
        System.out.println(TAG + msg);
    }
}
