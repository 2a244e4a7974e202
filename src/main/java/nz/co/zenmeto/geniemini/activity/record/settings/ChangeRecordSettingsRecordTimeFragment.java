/*
 * Edits a sequence's recording duration in one-hour or one-minute steps and shows it as hours and
 * minutes. Each step handler adds a signed step to the current recording duration and passes the
 * target to the time-lapse constraint utilities, whatever the recording mode. Two error results
 * raise an alert and make the sequence recalculate its time-lapse playing duration. The listener
 * is told after every attempt, and fingerDraggedX repeats steps for a drag before a single redraw.
 */
package nz.co.zenmeto.geniemini.activity.record.settings;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.utils.GenieTimeLapseConstraintUtils;

public class ChangeRecordSettingsRecordTimeFragment extends
        ChangeRecordSettingsFragment {

    /**
     * Signed step sizes in seconds, added to the recording duration by the step handlers.
     */
    private static final int SECOND_INCREMENT_AMOUNT = 1;
    private static final int MINUTE_INCREMENT_AMOUNT = 60;
    private static final int HOUR_INCREMENT_AMOUNT = 3600;
    private static final int SECOND_DECREMENT_AMOUNT = -1;
    private static final int MINUTE_DECREMENT_AMOUNT = -60;
    private static final int HOUR_DECREMENT_AMOUNT = -3600;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view != null) {
            // Minutes start selected once the view exists; a null view from the base class skips
            // this.
            selectMinutes();
        }

        return view;
    }

    @Override
    protected String getDescription() {
        return getString(R.string.record_time_description);
    }

    /**
     * Both handled errors cancel the press, show an alert and then call
     * recalculatePlayingDurationForTimeLapse() on the sequence. Success and every other result do
     * nothing here.
     */
    private void onConstraintResult(GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult result) {
        if (result == GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult.MoveTooFastForGenie) {
            cancelPress();
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.move_too_fast_for_genie_title))
                    .setMessage(getString(R.string.move_too_fast_for_genie_message))
                    .setPositiveButton(getString(android.R.string.ok), null)
                    .show();

            mGenieSequence.recalculatePlayingDurationForTimeLapse();
        } else if (result == GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult.ReachedLimitIntervalAndPlaytimeAtMinimum) {
            cancelPress();
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.record_dec_reached_limit_title))
                    .setMessage(getString(R.string.record_dec_reached_limit_message))
                    .setPositiveButton(getString(android.R.string.ok), null)
                    .show();

            mGenieSequence.recalculatePlayingDurationForTimeLapse();
        }
    }

    @Override
    public boolean fingerDraggedX(int amount) {

        final boolean incrementValue = (amount >= 0);
        boolean succeeded = true;

        // Stops at the first failed step; a zero amount runs no steps and returns true after the
        // redraw.
        for (int i = 0; i < Math.abs(amount); i++) {
            if (incrementValue) {
                succeeded = increaseSelectedValue();
            } else {
                succeeded = decreaseSelectedValue();
            }

            if (!succeeded) {
                break;
            }
        }

        updateUi();

        return succeeded;
    }

    @Override
    protected boolean decrementHoursClicked() {
        // The recording duration is used as whole seconds; for example, 5400 minus the hour step
        // gives a target of 1800.
        int recordTime = mGenieSequence.getRecordingDuration();
        recordTime += HOUR_DECREMENT_AMOUNT;

        GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult result = GenieTimeLapseConstraintUtils.decreaseRecordTimeForGenieSequence(mGenieSequence, recordTime);
        onConstraintResult(result);

        // Told on every attempt, including rejected ones.
        if (mOnChangeRecordSettingsListener != null) {
            mOnChangeRecordSettingsListener.onValueChanged(mGenieSequence);
        }

        // Only Success counts, which lets a drag end at the first constraint error.
        return result == GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult.Success;
    }

    @Override
    protected boolean incrementHoursClicked() {
        int recordTime = mGenieSequence.getRecordingDuration();
        recordTime += HOUR_INCREMENT_AMOUNT;

        GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult result = GenieTimeLapseConstraintUtils.increaseRecordTimeForGenieSequence(mGenieSequence, recordTime);
        onConstraintResult(result);

        if (mOnChangeRecordSettingsListener != null) {
            mOnChangeRecordSettingsListener.onValueChanged(mGenieSequence);
        }

        return result == GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult.Success;
    }

    @Override
    protected boolean decrementMinutesClicked() {
        int recordTime = mGenieSequence.getRecordingDuration();
        recordTime += MINUTE_DECREMENT_AMOUNT;

        GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult result = GenieTimeLapseConstraintUtils.decreaseRecordTimeForGenieSequence(mGenieSequence, recordTime);
        onConstraintResult(result);

        if (mOnChangeRecordSettingsListener != null) {
            mOnChangeRecordSettingsListener.onValueChanged(mGenieSequence);
        }

        return result == GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult.Success;
    }

    @Override
    protected boolean incrementMinutesClicked() {
        // Minute step up; for example, 5400 becomes a target of 5460.
        int recordTime = mGenieSequence.getRecordingDuration();
        recordTime += MINUTE_INCREMENT_AMOUNT;

        GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult result = GenieTimeLapseConstraintUtils.increaseRecordTimeForGenieSequence(mGenieSequence, recordTime);
        onConstraintResult(result);

        if (mOnChangeRecordSettingsListener != null) {
            mOnChangeRecordSettingsListener.onValueChanged(mGenieSequence);
        }

        return result == GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult.Success;
    }

    @Override
    protected void updateUi() {
        super.updateUi();

        // Hours are always shown and seconds always hidden, so any remainder under a minute is not
        // displayed.
        showHours();
        hideSeconds();

        final int recordTime = mGenieSequence.getRecordingDuration();
        // For example, 5460 seconds shows 1 hour and 31 minutes; minutes are taken modulo 60
        // because the hours field carries the rest.
        mHoursValueTextView.setText(String.format("%d", recordTime / 3600));
        mMinutesValueTextView.setText(String.format("%d", (recordTime / 60) % 60));
    }

}
