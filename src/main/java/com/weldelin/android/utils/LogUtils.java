/*
 * Forwards log messages to android.util.Log with PREFIX put in front of every tag, and drops all
 * of them while the shared static debug flag is false.
 */
package com.weldelin.android.utils;

import android.util.Log;

/**
 * LogUtils allows you to control the output of log contents.
 * Just set debug to false before you release your APP.
 *
 */
public class LogUtils {

    public static final String PREFIX = "[Wink]";

    /**
     * Starts true, so messages are written until setDebug(false) is called; being static, one call
     * switches logging for every caller in the process.
     */
    private static boolean debug = true;

    public static void setDebug(boolean debug) {
        LogUtils.debug = debug;
    }

    @Deprecated
    public static void v(String tag, String msg) {
        if (!debug) {
            return;
        }
        // Example: tag "Net" is logged under the tag "[Wink]Net".
        Log.v(PREFIX + tag, msg);
    }

    @Deprecated
    public static void d(String tag, String msg) {
        if (!debug) {
            return;
        }
        Log.d(PREFIX + tag, msg);
    }

    public static void i(String tag, String msg) {
        if (!debug) {
            return;
        }
        Log.i(PREFIX + tag, msg);
    }

    public static void w(String tag, String msg) {
        if (!debug) {
            return;
        }
        Log.w(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        if (!debug) {
            return;
        }
        Log.e(PREFIX + tag, msg);
    }

    public static void wtf(String tag, String msg) {
        if (!debug) {
            return;
        }
        Log.wtf(PREFIX + tag, msg);
    }

}
