/*
 * Keeps one process-wide Otto Bus behind a static instance. inizialize creates the instance and
 * sharedInstance returns it, throwing until it exists. Calling inizialize again replaces both
 * instance and bus, so objects registered earlier stop receiving events. Register, unregister and
 * post are each wrapped in a Runnable and handed to ThreadUtils.executeOnMainThread, so they are
 * not performed synchronously on the caller's thread.
 */
package syrp.co.nz.bleupdatelibrary.utils;

import android.content.Context;

import com.squareup.otto.Bus;

public class BusNotificationUtils {
    private Bus mBus;
    private static BusNotificationUtils sBusNotificationUtils;
    private Context mContext;


    public static void inizialize(Context context){
        sBusNotificationUtils = new BusNotificationUtils(context);
    }

    private BusNotificationUtils(Context context){
        this.mContext = context;
        this.mBus = new Bus();
    }

    public static boolean isInitialised(){
        return (sBusNotificationUtils != null);
    }

    public static BusNotificationUtils sharedInstance(){
        if(sBusNotificationUtils == null){
            throw new RuntimeException("BusNotificationUtils must be initialized in GenieApplication");
        }
        return sBusNotificationUtils;
    }

    public void unregister(final Object object){
        ThreadUtils.executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                mBus.unregister(object);
            }
        });
    }

    public void register(final Object object){
        ThreadUtils.executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                mBus.register(object);
            }
        });
    }

    public void postEvent(final Object event){
        ThreadUtils.executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                mBus.post(event);
            }
        });
    }

    /**
     * Returns the raw bus, so calls made on it skip the ThreadUtils routing used by the methods
     * above.
     */
    public Bus getBus(){
        return mBus;
    }


}
