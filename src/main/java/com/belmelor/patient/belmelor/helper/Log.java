/*
 * Three static methods, debug with or without a throwable and info, each passing its arguments on
 * unchanged; a change of level here changes it for every caller.
 */
package com.belmelor.patient.belmelor.helper;

/**
 * The app's logging calls, handed on to android.util.Log.
 */
public class Log {

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void d(String tag, String message, Throwable throwable) {
        android.util.Log.d(tag, message, throwable);
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, message);
    }
}
