package nz.co.zenmeto.geniemini.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Runs work on the main thread or on a new thread. Main-thread work is always posted to the main
 * looper, even from the main thread, so it runs in the order it was asked for (Otto's bus takes
 * register, unregister and post on the main thread only).
 */
public final class ThreadUtils {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private ThreadUtils() {
    }

    public static void executeOnMainThread(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    public static void executeOnMainThreadDelayed(Runnable runnable, long delayMillis) {
        sMainHandler.postDelayed(runnable, delayMillis);
    }

    public static void executeOnNewThread(Runnable runnable) {
        new Thread(runnable).start();
    }

    public static void executeOnNewThreadDelayed(final Runnable runnable, final long delayMillis) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(delayMillis);
                runnable.run();
            }
        }).start();
    }
}
