/*
 * Stand-in for the Fabric SDK that starts crash-reporting kits, which no registry here serves. It
 * holds only the member that the app calls and starts nothing: the Crashlytics stand-in needs no
 * start.
 */
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {
    public static void with(Context context, Crashlytics... kits) {
    }
}
