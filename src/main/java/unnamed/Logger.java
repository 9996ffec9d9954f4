/*
 * Writes to logcat under one tag through String.valueOf, so null logs as "null" and a throwable as
 * its toString, without a stack trace.
 */
package unnamed;

import android.util.Log;

public class Logger {

    private static final String TAG = "Weather";

    public static void log(Object message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void debug(Object message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void error(Object message) {
        Log.e(TAG, String.valueOf(message));
    }
}
