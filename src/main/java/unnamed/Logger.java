/*
 * Static wrappers that write warnings and errors to logcat, always under the same fixed tag.
 */
package unnamed;

import android.util.Log;

public final class Logger {

    private static final String TAG = "BengkelkuBackground";

    private Logger() {
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
