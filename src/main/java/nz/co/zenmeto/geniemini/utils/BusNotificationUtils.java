/*
 * Holds one process-wide Otto Bus behind a static instance that must be created with inizialize
 * before sharedInstance is used; sharedInstance throws until then. Register, unregister and post
 * are each wrapped in a Runnable handed to ThreadUtils.executeOnMainThread, so callers on any
 * thread reach the bus the same way. getBus hands out the bus for direct use without that
 * wrapping.
 */
package nz.co.zenmeto.geniemini.utils;

import android.content.Context;

import com.squareup.otto.Bus;

public class BusNotificationUtils
{
	private Context mContext;
	private Bus mBus;

	public static void inizialize(Context context)
	{
		// Calling this again replaces the instance and its Bus, so objects registered on the old
		// bus stop getting events posted through the new one.
		sBusNotificationUtils = new BusNotificationUtils(context);
	}

	private BusNotificationUtils(Context context)
	{
		mContext = context;
		mBus = new Bus();
	}

	private static BusNotificationUtils sBusNotificationUtils;


	public static boolean isInitialised()
	{
		return (sBusNotificationUtils != null);
	}

	public static BusNotificationUtils sharedInstance()
	{
		if(sBusNotificationUtils == null)
		{
			throw new RuntimeException("BusNotificationUtils must be initialized in GenieApplication");
		}

		return sBusNotificationUtils;
	}

	public void unregister(final Object object)
	{
		ThreadUtils.executeOnMainThread(new Runnable()
		{
			@Override
			public void run()
			{
				mBus.unregister(object);
			}
		});
	}

	public void register(final Object object)
	{
		ThreadUtils.executeOnMainThread(new Runnable()
		{
			@Override
			public void run()
			{
				mBus.register(object);
			}
		});
	}

	public void postEvent(final Object object)
	{
		ThreadUtils.executeOnMainThread(new Runnable()
		{
			@Override
			public void run()
			{
				mBus.post(object);
			}
		});
	}

	public Bus getBus()
	{
		return mBus;
	}
}
