/*
 * Stand-in for the Crashlytics crash-reporting kit, which no registry here serves. It holds only
 * the members that the app calls; what it is given goes to the device log, where a caller can see
 * it, and is sent nowhere.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Logged exception", throwable);
    }
}
