/*
 * Posts bus events on two self-rescheduling timers, a SystemTickEvent every 1000 ms and a
 * SystemFastTickEvent every 100 ms, each started and stopped on its own. Each timer is a
 * TimerTickGenerator that posts itself again through ThreadUtils after every run while its running
 * flag is set. Starting a timer stops any current timer of the same kind and creates a fresh
 * generator, so the old generator ends at its next run instead of ticking alongside the new one.
 */
package nz.co.zenmeto.geniemini.utils;

import android.content.Context;
import android.util.Log;

import nz.co.zenmeto.geniemini.busevents.SystemFastTickEvent;
import nz.co.zenmeto.geniemini.busevents.SystemTickEvent;

public class SystemTimerUtils {
    private static final String TAG = SystemTimerUtils.class.getSimpleName();

    /**
     * Stopping only clears mRunning, so the run already scheduled still executes once, posts
     * nothing and does not reschedule.
     */
    private class TimerTickGenerator implements Runnable {
        private boolean mRunning;
        private long mTimeMillis;

        public TimerTickGenerator(long timeMillis) {
            mTimeMillis = timeMillis;
            mRunning = false;
        }

        @Override
        public void run() {
            if(mRunning) {
                // The event type is chosen by the interval: only a generator built with the fast
                // interval posts SystemFastTickEvent.
                if (mTimeMillis == TIMER_FAST_TICK_INTERVAL_MILLISECONDS) {
                    BusNotificationUtils.sharedInstance().postEvent(new SystemFastTickEvent());
                } else {
                    Log.i(TAG, "Post system Tick Event");
                    BusNotificationUtils.sharedInstance().postEvent(new SystemTickEvent());
                }

                postLoop();
            }
        }

        private void postLoop() {
            ThreadUtils.executeOnMainThreadDelayed(this, mTimeMillis);
        }

        public void start() {
            mRunning = true;

            postLoop();
        }

        public void stop() {
            mRunning = false;
        }

        public boolean isRunning() {
            return mRunning;
        }
    }

    private static int TIMER_TICK_INTERVAL_MILLISECONDS = 1000;
    private static int TIMER_FAST_TICK_INTERVAL_MILLISECONDS = 100;

    private static SystemTimerUtils sSystemTimerUtils;

    /**
     * BusNotificationUtils must be initialised first because every tick posts through its shared
     * instance.
     */
    public static void initialise(Context context) {
        if(!BusNotificationUtils.isInitialised()) {
            throw new RuntimeException("BusNotificationUtils must be initialised before SystemTimerUtils can be");
        }

        sSystemTimerUtils = new SystemTimerUtils(context);
    }

    public static SystemTimerUtils sharedInstance() {
        if(sSystemTimerUtils == null) {
            throw new RuntimeException("SystemTimerUtils must be initialized in GenieApplication");
        }

        return sSystemTimerUtils;
    }

    private Context mContext;

    private TimerTickGenerator mTimerTickGenerator;
    private TimerTickGenerator mFastTimerTickGenerator;

    private SystemTimerUtils(Context context) {
        mContext = context;
    }

    public void startTicking() {
        Log.i(TAG, "startTicking");
        if(mTimerTickGenerator != null) {
            mTimerTickGenerator.stop();
        }

        mTimerTickGenerator = new TimerTickGenerator(TIMER_TICK_INTERVAL_MILLISECONDS);
        mTimerTickGenerator.start();
    }

    public void stopTicking() {
        Log.i(TAG, "stopTicking");
        if(mTimerTickGenerator != null) {
            mTimerTickGenerator.stop();
            mTimerTickGenerator = null;
        }
    }

    /**
     * True from startFastTicking until stopFastTicking, because stopping sets the field to null.
     */
    public boolean isFastTimerEnabled() {
        return mFastTimerTickGenerator != null;
    }

    public void startFastTicking() {
        Log.i(TAG, "startFastTicking");
        if(mFastTimerTickGenerator != null) {
            mFastTimerTickGenerator.stop();
        }

        mFastTimerTickGenerator = new TimerTickGenerator(TIMER_FAST_TICK_INTERVAL_MILLISECONDS);
        mFastTimerTickGenerator.start();
    }

    public void stopFastTicking() {
        Log.i(TAG, "stopFastTicking");
        if(mFastTimerTickGenerator != null) {
            mFastTimerTickGenerator.stop();
            mFastTimerTickGenerator = null;
        }
    }
}
