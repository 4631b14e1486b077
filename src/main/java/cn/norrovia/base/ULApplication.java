/*
 * Stores the running Application statically in onCreate; getMApplication returns null until the
 * system has called onCreate.
 */
package cn.norrovia.base;

import android.app.Application;

public class ULApplication extends Application {
    private static ULApplication mApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
    }

    public static ULApplication getMApplication() {
        return mApplication;
    }
}
