/*
 * Holds the sequence being edited for each of two recording modes, time lapse (mode 0) and video
 * (any other mode), in a shared instance created by initialize. Each getter builds a default
 * sequence on first use. The time-lapse getter recalculates its playing duration on every call.
 */
package nz.co.zenmeto.geniemini.utils;

import android.content.Context;

import nz.co.zenmeto.geniemini.model.GenieSequence;

public class GenieSequenceUtils
{
	private static final float DEFAULT_TIME_LAPSE_INTERVAL = 2f;

	private static GenieSequenceUtils sGenieSequenceUtils;

	public static void initialize(Context context)
	{
		sGenieSequenceUtils = new GenieSequenceUtils(context);
	}

	public static GenieSequenceUtils sharedInstance()
	{
		if(sGenieSequenceUtils == null)
		{
			throw new RuntimeException("GenieSequenceUtils must be initialized in Genie Application");
		}

		return sGenieSequenceUtils;
	}

	private Context mContext;

	private GenieSequence mCurrentTimeLapseGenieSequence;
	private GenieSequence mCurrentVideoGenieSequence;

	private GenieSequenceUtils(Context context)
	{
		mContext = context;
	}

	public void setCurrentGenieSequence(GenieSequence genieSequence)
	{
		// A null sequence throws NullPointerException here; any mode other than 0 is stored as the
		// video sequence.
		if(genieSequence.getRecordingMode() == 0)
		{
			setCurrentTimeLapseGenieSequence(genieSequence);
		}
		else
		{
			setCurrentVideoGenieSequence(genieSequence);
		}
	}

	public void setCurrentTimeLapseGenieSequence(GenieSequence genieSequence)
	{
		mCurrentTimeLapseGenieSequence = genieSequence;
	}

	public void setCurrentVideoGenieSequence(GenieSequence genieSequence)
	{
		mCurrentVideoGenieSequence = genieSequence;
	}

	private void initializeCurrentVideoGenieSequence()
	{
		mCurrentVideoGenieSequence = new GenieSequence((byte) 1);
	}

	private void initializeCurrentTimeLapseGenieSequence()
	{
		mCurrentTimeLapseGenieSequence = new GenieSequence((byte) 0);
		// The interval is set right after construction, so the first duration recalculation in
		// getCurrentTimeLapseGenieSequence already uses it.
		mCurrentTimeLapseGenieSequence.setInterval(DEFAULT_TIME_LAPSE_INTERVAL);
	}

	public GenieSequence getCurrentVideoGenieSequence()
	{
		if(mCurrentVideoGenieSequence == null)
		{
			initializeCurrentVideoGenieSequence();
		}

		return mCurrentVideoGenieSequence;
	}

	public GenieSequence getCurrentTimeLapseGenieSequence()
	{
		if(mCurrentTimeLapseGenieSequence == null)
		{
			initializeCurrentTimeLapseGenieSequence();
		}

		// Recalculated on every call, including for sequences stored through the setters, so
		// settings changed since the last call are reflected.
		mCurrentTimeLapseGenieSequence.recalculatePlayingDurationForTimeLapse();

		return mCurrentTimeLapseGenieSequence;
	}
}
