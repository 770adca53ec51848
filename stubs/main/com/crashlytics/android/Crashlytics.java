// Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics, not served): reports go to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void log(String message) {
        Log.w(TAG, message);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Non-fatal", throwable);
    }
}
