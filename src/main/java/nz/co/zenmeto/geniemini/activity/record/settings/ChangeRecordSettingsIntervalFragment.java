/*
 * Edits the capture interval of a time-lapse sequence. Seconds steps go through
 * GenieTimeLapseConstraintUtils, which changes the sequence and returns a constraint result. For
 * the two limit results, the fragment cancels the button press, shows an alert and recalculates
 * the playing duration. Horizontal drags repeat the selected step once per drag step, stopping at
 * the first failure, while hours are always hidden and minutes always read 0.
 */
package nz.co.zenmeto.geniemini.activity.record.settings;

import android.support.v7.app.AlertDialog;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.utils.GenieTimeLapseConstraintUtils;

public class ChangeRecordSettingsIntervalFragment extends ChangeRecordSettingsFragment
{

    public ChangeRecordSettingsIntervalFragment()
    {
    }

    @Override
    protected String getDescription()
    {
        return getString(R.string.interval_description);
    }

    /**
     * Only the two limit results act here; Success and any other result pass with no dialog and no
     * recalculation. The dialog's OK button has no handler, so it only closes the dialog.
     */
    private void onConstraintResult(GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult result)
    {
        //show dialog for interval too short
        if (result == GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult.IntervalTooShortForRecordTime)
        {
            cancelPress();

            new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.interval_too_short_for_record_time_title))
                .setMessage(getString(R.string.interval_too_short_for_record_time_message))
                .setPositiveButton(getString(android.R.string.ok), null)
                .show();

            mGenieSequence.recalculatePlayingDurationForTimeLapse();
        }
        else if (result == GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult.MaximumIntervalForRecordTime)
        {
            cancelPress();

            new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.maximum_interval_for_record_time_title))
                .setMessage(getString(R.string.maximum_interval_for_record_time_message))
                .setPositiveButton(getString(android.R.string.ok), null)
                .show();

            mGenieSequence.recalculatePlayingDurationForTimeLapse();
        }
    }

    @Override
    public boolean fingerDraggedX(int stepsDragged)
    {
        // The sign picks the direction and the absolute value the number of steps. For example, -3
        // runs decreaseSelectedValue up to three times, and 0 runs none and returns true. The loop
        // stops at the first false, and updateUi runs once after all steps rather than once per
        // step.
        boolean increasing = (stepsDragged >= 0);
        boolean success = true;

        for (int i = 0; i < Math.abs(stepsDragged); i++)
        {
            if (increasing)
            {
                success = increaseSelectedValue();
            }
            else
            {
                success = decreaseSelectedValue();
            }

            if (!success)
            {
                break;
            }
        }

        updateUi();
        return success;
    }

    @Override
    protected boolean decrementMinutesClicked()
    {
        // Minutes steps change nothing on the sequence; they only notify the listener and report
        // success.
        if (mOnChangeRecordSettingsListener != null)
        {
            mOnChangeRecordSettingsListener.onValueChanged(mGenieSequence);
        }
        return true;
    }

    @Override
    protected boolean incrementMinutesClicked()
    {
        if (mOnChangeRecordSettingsListener != null)
        {
            mOnChangeRecordSettingsListener.onValueChanged(mGenieSequence);
        }
        return true;
    }

    @Override
    protected boolean decrementSecondsClicked()
    {
        // The listener is notified even when the step is rejected. Only Success returns true, so
        // any other result ends a drag loop early.
        GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult result = GenieTimeLapseConstraintUtils.decreaseIntervalForGenieSequence(mGenieSequence);

        onConstraintResult(result);

        if (mOnChangeRecordSettingsListener != null)
        {
            mOnChangeRecordSettingsListener.onValueChanged(mGenieSequence);
        }

        return result == GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult.Success;
    }

    @Override
    protected boolean incrementSecondsClicked()
    {
        GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult result = GenieTimeLapseConstraintUtils.increaseIntervalForGenieSequence(mGenieSequence);

        onConstraintResult(result);

        if (mOnChangeRecordSettingsListener != null)
        {
            mOnChangeRecordSettingsListener.onValueChanged(mGenieSequence);
        }

        return result == GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult.Success;
    }

    @Override
    protected void updateUi()
    {
        super.updateUi();

        //always hide hours
        hideHours();

        // Minutes show a fixed 0, and seconds show the whole interval with one decimal: 2.5 shows
        // as 2.5 and 10 as 10.0. This needs mGenieSequence to be set, because updateUi first runs
        // inside onCreateView.
        float interval = mGenieSequence.getInterval();

        mMinutesValueTextView.setText(String.format("%d", 0));
        mSecondsValueTextView.setText(String.format("%.1f", interval));
    }
}
