/*
 * Thin wrappers over android.util.Log; the one-argument forms log under the fixed tag ULLog, at
 * info or error level.
 */
package cn.norrovia.base;

import android.util.Log;

public class ULLog {
    private static final String TAG = "ULLog";

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
