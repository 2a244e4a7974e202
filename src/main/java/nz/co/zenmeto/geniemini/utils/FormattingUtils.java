/*
 * Turns GenieSequence values into display text using localized string resources, through a shared
 * instance that initialize must create first. A direction code of 0 maps to one label and every
 * other value to the opposite label. Durations are split into hours, minutes and seconds and
 * joined from format strings.
 */
package nz.co.zenmeto.geniemini.utils;

import android.content.Context;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.model.GenieSequence;

public class FormattingUtils
{
	private static FormattingUtils sFormattingUtils;

	public static FormattingUtils getInstance()
	{
		if(sFormattingUtils == null)
		{
			throw new RuntimeException("FormattingUtils must be initialized in GenieApplication");
		}

		return sFormattingUtils;
	}

	public static void initialize(Context context)
	{
		sFormattingUtils = new FormattingUtils(context);
	}

	private Context mContext;

	private FormattingUtils(Context context)
	{
		mContext = context;
	}

	public String getDisplayPanningDirectionFromGenieSequence(GenieSequence genieSequence)
	{
		return genieSequence.getPanningDirection() == 0 ? mContext.getString(R.string.cw) : mContext.getString(R.string.ccw);
	}

	public String getDisplayTiltingDirectionFromGenieSequence(GenieSequence genieSequence)
	{
		return genieSequence.getTiltingDirection() == 0 ? mContext.getString(R.string.up) : mContext.getString(R.string.down);
	}

    public String getDisplayLinearDirectionFromGenieSequence(GenieSequence genieSequence)
    {
        return (genieSequence.getLinearDirection() == 0) ? mContext.getString(R.string.plusplus) : mContext.getString(R.string.minusminus);
    }

	public String getTimeDisplayValueFromSeconds(int seconds, boolean showSecondsValue)
	{
		String hoursString = "";
		String minutesString = "";
		String secondsString = "";

		// For 3725 seconds: hours is 1, minutes is (3725 - 3600) / 60 = 2 and seconds is 125 - 120
		// = 5. Zero hours or minutes are left out, while seconds are always formatted.
		int hours = seconds / (60 * 60);
		int minutes = (seconds - (hours * (60 * 60))) / 60;
		int realSeconds = (seconds - (hours * (60 * 60))) - (minutes * 60);

		if(hours > 0)
		{
			hoursString = String.format(mContext.getString(R.string.record_time_value_hours), hours);
		}

		if(minutes > 0)
		{
			minutesString = String.format(mContext.getString(R.string.record_time_value_mins), minutes);
		}

		secondsString = String.format(mContext.getString(R.string.record_time_value_secs), realSeconds);

		// With showSecondsValue false, any value under 60 seconds yields an empty string.
		return hoursString + minutesString + (showSecondsValue ? secondsString : "");
	}

	public String getTimeDisplayValueFromSecondsWithDecimal(float seconds)
	{
		String hoursString = "";
		String minutesString = "";
		String secondsString = "";

		// The casts truncate toward zero, so 3725.5 gives 1 hour, 2 minutes and 5.5 seconds. A
		// negative input such as -30.5 gives zero hours and minutes, and the sign stays in the
		// seconds part.
		int hours = (int) (seconds / (60 * 60));
		int minutes = (int) ((seconds - (hours * (60 * 60))) / 60);
		float realSeconds = (seconds - (hours * (60 * 60))) - (minutes * 60);

		if(hours > 0)
		{
			hoursString = String.format(mContext.getString(R.string.record_time_value_hours), hours);
		}

		if(minutes > 0)
		{
			minutesString = String.format(mContext.getString(R.string.record_time_value_mins), minutes);
		}

		// Seconds are always shown here, using the decimal format string rather than the
		// whole-seconds one.
		secondsString = String.format(mContext.getString(R.string.play_time_value_secs_decimal), realSeconds);

		return hoursString + minutesString + secondsString;
	}
}
