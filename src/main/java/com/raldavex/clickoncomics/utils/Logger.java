/*
 * Forwards verbose, warning, info, debug, error and wtf messages to android.util.Log, each with or
 * without a Throwable, but only while DEBUG is true. The class has only static methods, and each
 * one checks the flag before logging, so changing one constant turns all logging through this
 * class on or off.
 */
package com.raldavex.clickoncomics.utils;

/**
 * A wrapper that provides an easy way to switch debug logging on or off.
 */
public class Logger {

    /**
     * This is a compile-time constant, so while it is false the guarded calls are dead code.
     * Callers still build their message strings before the check happens.
     */
    public static final boolean DEBUG = false;

    /**
     * Private so the class is used only through its static methods.
     */
    private Logger() {
    }

    public static void v(String tag, String s) {
        if (DEBUG) {
            android.util.Log.v(tag, s);
        }
    }

    public static void v(String tag, String s, Throwable tr) {
        if (DEBUG) {
            android.util.Log.v(tag, s, tr);
        }
    }

    public static void w(String tag, String s) {
        if (DEBUG) {
            android.util.Log.w(tag, s);
        }
    }

    public static void w(String tag, String s, Throwable tr) {
        if (DEBUG) {
            android.util.Log.w(tag, s, tr);
        }
    }

    public static void i(String tag, String s) {
        if (DEBUG) {
            android.util.Log.i(tag, s);
        }
    }

    public static void i(String tag, String s, Throwable tr) {
        if (DEBUG) {
            android.util.Log.i(tag, s, tr);
        }
    }

    public static void d(String tag, String s) {
        if (DEBUG) {
            android.util.Log.d(tag, s);
        }
    }

    public static void d(String tag, String s, Throwable tr) {
        if (DEBUG) {
            android.util.Log.d(tag, s, tr);
        }
    }

    public static void e(String tag, String s) {
        if (DEBUG) {
            android.util.Log.e(tag, s);
        }
    }

    public static void e(String tag, String s, Throwable tr) {
        if (DEBUG) {
            android.util.Log.e(tag, s, tr);
        }
    }

    public static void wtf(String tag, String s) {
        if (DEBUG) {
            android.util.Log.wtf(tag, s);
        }
    }

    public static void wtf(String tag, String s, Throwable tr) {
        if (DEBUG) {
            android.util.Log.wtf(tag, s, tr);
        }
    }
}
