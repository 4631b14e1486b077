/*
 * Lazily created singleton that reads, writes and removes strings in a named private
 * SharedPreferences file, looked up again from the given Context on every call.
 */
package cn.norrovia.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ULSharedInfo {
    private static ULSharedInfo instance;

    public synchronized static ULSharedInfo getInstance() {
        if (instance == null) {
            instance = new ULSharedInfo();
        }
        return instance;
    }

    private SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void putString(Context context, String name, String key, String value) {
        // apply() updates memory at once and writes to disk in the background without reporting
        // failure; a read right after sees the new value.
        prefs(context, name).edit().putString(key, value).apply();
    }

    public String getString(Context context, String name, String key, String defValue) {
        return prefs(context, name).getString(key, defValue);
    }

    public void remove(Context context, String name, String key) {
        prefs(context, name).edit().remove(key).apply();
    }
}
