/*
 * Wraps android.util.Log so that debug, warning and error lines are written under the tag "MOSDK",
 * and null or empty messages are dropped silently.
 */
package com.caltanix.mosdk;

public class MOLog {

    public static final String TAG = "MOSDK";
    public static void info(String message) {
        if (message == null || message.isEmpty()) {
            return;
        }
        android.util.Log.d(TAG, message);
    }
    /**
     * Formats with String.format, and a bad pattern or argument logs the exception text at the
     * same level and skips the message. A call with a single string picks the plain overload, so a
     * lone '%' is printed as is. The warning and error pairs follow the same scheme.
     */
    public static void info(String format, Object... args) {
        String s;
        try {
            s = String.format(format, args);
        }
        catch (Exception e) {
            s = null;
            android.util.Log.d(TAG, e.toString());
        }
        if (s == null || s.isEmpty()) {
            return;
        }

        android.util.Log.d(TAG, s);
    }
    public static void warning(String message) {
        if (message == null || message.isEmpty()) {
            return;
        }
        android.util.Log.w(TAG, message);
    }
    public static void warning(String format, Object... args) {
        String s;
        try {
            s = String.format(format, args);
        }
        catch (Exception e) {
            s = null;
            android.util.Log.w(TAG, e.toString());
        }
        if (s == null || s.isEmpty()) {
            return;
        }

        android.util.Log.w(TAG, s);
    }
    public static void error(String message) {
        if (message == null || message.isEmpty()) {
            return;
        }
        android.util.Log.e(TAG, message);
    }
    public static void error(String format, Object... args) {
        String s;
        try {
            s = String.format(format, args);
        }
        catch (Exception e) {
            s = null;
            android.util.Log.e(TAG, e.toString());
        }
        if (s == null || s.isEmpty()) {
            return;
        }

        android.util.Log.e(TAG, s);
    }
}
