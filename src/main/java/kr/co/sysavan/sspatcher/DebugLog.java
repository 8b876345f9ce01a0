/*
 * Wraps android.util.Log so that error, debug, info and warn messages are written only while the
 * static enabled flag is true.
 */
package kr.co.sysavan.sspatcher;

import android.util.Log;

public class DebugLog {

    /**
     * Starts false, so nothing is logged until a caller sets it; each call reads the flag again.
     */
    public static boolean enabled = false;

    public static void error(String tag, String text) {

        if (enabled == true) {
            Log.e(tag, text);
        }
    }

    public static void error(String tag, String text, Throwable tr) {

        if (enabled == true) {
            Log.e(tag, text, tr);
        }
    }

    public static void debug(String tag, String text) {

        if (enabled == true) {
            Log.d(tag, text);
        }
    }

    public static void info(String tag, String text) {

        if (enabled == true) {
            Log.i(tag, text);
        }
    }

    public static void warn(String tag, String text){

        if (enabled == true)
        {
            Log.w(tag, text);
        }
    }
}
