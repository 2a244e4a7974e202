/*
 * Edits a sequence's playing duration in steps of one hour, one minute or one second, and shows it
 * as hours, minutes and seconds. Each step handler reads the current duration and adds a signed
 * step to it. It passes that target to the time-lapse constraint utilities when the recording mode
 * is 0, or to the video ones otherwise. The returned result drives an alert for the error cases
 * handled here, the change listener is told about the sequence after every attempt, and the
 * handler returns whether the result was Success. fingerDraggedX repeats steps for a drag and then
 * redraws through updateUi, which shows or hides the hours and minutes fields by the size of the
 * duration.
 */
package nz.co.zenmeto.geniemini.activity.record.settings;

import android.support.v7.app.AlertDialog;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.utils.GenieTimeLapseConstraintUtils;
import nz.co.zenmeto.geniemini.utils.GenieVideoConstraintUtils;

public class ChangeRecordSettingsPlayTimeFragment extends
        ChangeRecordSettingsFragment {

    /**
     * Signed step sizes in seconds. The increment and decrement handlers add them to the current
     * playing duration before asking the constraint utilities to apply the new value.
     */
    private static final int SECOND_INCREMENT_AMOUNT = 1;
    private static final int MINUTE_INCREMENT_AMOUNT = 60;
    private static final int HOUR_INCREMENT_AMOUNT = 3600;
    private static final int SECOND_DECREMENT_AMOUNT = -1;
    private static final int MINUTE_DECREMENT_AMOUNT = -60;
    private static final int HOUR_DECREMENT_AMOUNT = -3600;

    private static final int MIN_AMOUNT = 0;
    private static final int MAX_AMOUNT = 500000;

    @Override
    protected String getDescription() {
        // Recording mode 0 takes the time-lapse wording and every other mode takes the video
        // wording. The step handlers use the same split to choose a constraint utility.
        return (mGenieSequence.getRecordingMode() == 0) ? getString(R.string.play_time_time_lapse_description) : getString(R.string.play_time_video_description);
    }

    /**
     * Handles results from the video constraint utilities. Only the two error cases listed get
     * cancelPress() followed by an alert; Success and any other value fall through the switch with
     * nothing done.
     */
    private void onConstraintResult(GenieVideoConstraintUtils.GenieConstraintResult result) {
        switch (result) {
            case ErrorMinimumPlaytimeReached:
                cancelPress();
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.minimum_playtime_title))
                        .setMessage(getString(R.string.minimum_playtime_message))
                        .setPositiveButton(getString(android.R.string.ok), null)
                        .show();
                break;
            case ErrorPlaytimeMaxSpeedReached:
                cancelPress();
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.playtime_exceeds_maximum_speed_title))
                        .setMessage(getString(R.string.playtime_exceeds_maximum_speed_message))
                        .setPositiveButton(getString(android.R.string.ok), null)
                        .show();
                break;
        }
    }

    /**
     * Time-lapse counterpart of the handler above: only PlayTimeTooFastForRecordTime gets
     * cancelPress() and an alert, and every other result, Success included, is ignored here.
     */
    private void onConstraintResult(GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult result) {
        if (result == GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult.PlayTimeTooFastForRecordTime) {
            cancelPress();
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.play_time_too_fast_for_record_time_title))
                    .setMessage(getString(R.string.play_time_too_fast_for_record_time_message))
                    .setPositiveButton(getString(android.R.string.ok), null)
                    .show();
        }
    }

    @Override
    public boolean fingerDraggedX(int amount) {

        // A drag amount of 0 counts as an increase but runs no steps, so the method just redraws
        // and returns true.
        final boolean incrementValue = (amount >= 0);
        boolean succeeded = true;

        // Runs one selected-value step per unit of drag, so for amount -3 up to three decrease
        // steps run. The loop stops at the first step that reports failure, so no further changes
        // are tried past a constraint error.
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

        // The UI is refreshed once after all steps rather than once per step, and the value
        // returned is that of the last step run.
        updateUi();

        return succeeded;
    }

    @Override
    protected boolean decrementHoursClicked() {
        // The playing duration is truncated to whole seconds before the step is added; for
        // example, 3725 becomes a target of 125 after the hour step.
        int playTime = (int) mGenieSequence.getPlayingDuration();
        playTime += HOUR_DECREMENT_AMOUNT;

        boolean success;
        if (mGenieSequence.getRecordingMode() == 0) {
            // The utility receives the target value, and its result says whether the target was
            // accepted; the sequence is not set directly here.
            GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult result = GenieTimeLapseConstraintUtils.decreasePlayTimeForGenieSequence(mGenieSequence, playTime);
            onConstraintResult(result);
            success = result == GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult.Success;
        } else {
            GenieVideoConstraintUtils.GenieConstraintResult result = GenieVideoConstraintUtils.decreasePlayTimeForGenieSequence(mGenieSequence, playTime);
            onConstraintResult(result);
            success = result == GenieVideoConstraintUtils.GenieConstraintResult.Success;
        }

        // The listener is told on every attempt, failed ones too, so it sees the sequence as the
        // constraint utilities left it.
        if (mOnChangeRecordSettingsListener != null) {
            mOnChangeRecordSettingsListener.onValueChanged(mGenieSequence);
        }

        // True only for Success; fingerDraggedX uses a false return to end a drag early.
        return success;
    }

    @Override
    protected boolean incrementHoursClicked() {
        int playTime = (int) mGenieSequence.getPlayingDuration();
        playTime += HOUR_INCREMENT_AMOUNT;

        boolean success;
        if (mGenieSequence.getRecordingMode() == 0) {
            GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult result = GenieTimeLapseConstraintUtils.increasePlayTimeForGenieSequence(mGenieSequence, playTime);
            onConstraintResult(result);
            success = result == GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult.Success;
        } else {
            GenieVideoConstraintUtils.GenieConstraintResult result = GenieVideoConstraintUtils.increasePlayTimeForGenieSequence(mGenieSequence, playTime);
            onConstraintResult(result);
            success = result == GenieVideoConstraintUtils.GenieConstraintResult.Success;
        }

        if (mOnChangeRecordSettingsListener != null) {
            mOnChangeRecordSettingsListener.onValueChanged(mGenieSequence);
        }

        return success;
    }

    @Override
    protected boolean decrementMinutesClicked() {
        int playTime = (int) mGenieSequence.getPlayingDuration();
        playTime += MINUTE_DECREMENT_AMOUNT;

        boolean success;
        if (mGenieSequence.getRecordingMode() == 0) {
            GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult result = GenieTimeLapseConstraintUtils.decreasePlayTimeForGenieSequence(mGenieSequence, playTime);
            onConstraintResult(result);
            success = result == GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult.Success;
        } else {
            GenieVideoConstraintUtils.GenieConstraintResult result = GenieVideoConstraintUtils.decreasePlayTimeForGenieSequence(mGenieSequence, playTime);
            onConstraintResult(result);
            success = result == GenieVideoConstraintUtils.GenieConstraintResult.Success;
        }

        if (mOnChangeRecordSettingsListener != null) {
            mOnChangeRecordSettingsListener.onValueChanged(mGenieSequence);
        }

        return success;
    }

    @Override
    protected boolean incrementMinutesClicked() {
        // Same flow as the hour handlers with a 60-second step; for example, 45 seconds becomes a
        // target of 105.
        int playTime = (int) mGenieSequence.getPlayingDuration();
        playTime += MINUTE_INCREMENT_AMOUNT;

        boolean success;
        if (mGenieSequence.getRecordingMode() == 0) {
            GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult result = GenieTimeLapseConstraintUtils.increasePlayTimeForGenieSequence(mGenieSequence, playTime);
            onConstraintResult(result);
            success = result == GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult.Success;
        } else {
            GenieVideoConstraintUtils.GenieConstraintResult result = GenieVideoConstraintUtils.increasePlayTimeForGenieSequence(mGenieSequence, playTime);
            onConstraintResult(result);
            success = result == GenieVideoConstraintUtils.GenieConstraintResult.Success;
        }

        if (mOnChangeRecordSettingsListener != null) {
            mOnChangeRecordSettingsListener.onValueChanged(mGenieSequence);
        }

        return success;
    }

    @Override
    protected boolean decrementSecondsClicked() {
        // One-second step down. At a duration of 0 the target becomes -1, and whether that is
        // accepted is decided by the constraint utility.
        int playTime = (int) mGenieSequence.getPlayingDuration();
        playTime += SECOND_DECREMENT_AMOUNT;

        boolean success;
        if (mGenieSequence.getRecordingMode() == 0) {
            GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult result = GenieTimeLapseConstraintUtils.decreasePlayTimeForGenieSequence(mGenieSequence, playTime);
            onConstraintResult(result);
            success = result == GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult.Success;
        } else {
            GenieVideoConstraintUtils.GenieConstraintResult result = GenieVideoConstraintUtils.decreasePlayTimeForGenieSequence(mGenieSequence, playTime);
            onConstraintResult(result);
            success = result == GenieVideoConstraintUtils.GenieConstraintResult.Success;
        }

        if (mOnChangeRecordSettingsListener != null) {
            mOnChangeRecordSettingsListener.onValueChanged(mGenieSequence);
        }

        return success;
    }

    @Override
    protected boolean incrementSecondsClicked() {
        int playTime = (int) mGenieSequence.getPlayingDuration();
        playTime += SECOND_INCREMENT_AMOUNT;

        boolean success;
        if (mGenieSequence.getRecordingMode() == 0) {
            GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult result = GenieTimeLapseConstraintUtils.increasePlayTimeForGenieSequence(mGenieSequence, playTime);
            onConstraintResult(result);
            success = result == GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult.Success;
        } else {
            GenieVideoConstraintUtils.GenieConstraintResult result = GenieVideoConstraintUtils.increasePlayTimeForGenieSequence(mGenieSequence, playTime);
            onConstraintResult(result);
            success = result == GenieVideoConstraintUtils.GenieConstraintResult.Success;
        }

        if (mOnChangeRecordSettingsListener != null) {
            mOnChangeRecordSettingsListener.onValueChanged(mGenieSequence);
        }

        return success;
    }

    @Override
    protected void updateUi() {
        super.updateUi();

        // Seconds are shown at every duration, while the hours and minutes fields appear only once
        // the duration reaches them.
        showSeconds();

        final int playTime = (int) mGenieSequence.getPlayingDuration();
        if (playTime >= 3600) {
            showHours();
            // Whole hours; for example, 3725 seconds shows 1.
            mHoursValueTextView.setText(String.format("%d", playTime / 3600));
        } else {
            // Visibility is read before hiding, so the selection moves down to minutes only when
            // the hours field actually disappears, not on every redraw below an hour.
            final boolean wasHoursVisible = isHoursVisible();
            hideHours();
            if (wasHoursVisible) {
                selectMinutes();
            }
        }

        if (playTime >= 60) {
            showMinutes();
        } else {
            // Same rule one level down: when the duration falls below 60 seconds and the minutes
            // field goes away, the selection moves to seconds once.
            final boolean wasMinutesVisible = isMinutesVisible();
            hideMinutes();
            if (wasMinutesVisible) {
                selectSeconds();
            }
        }

        // Minutes are taken modulo 60 because whole hours are shown separately, so 3725 gives 2
        // minutes and 5 seconds. These texts are set even when their fields are hidden.
        mMinutesValueTextView.setText(String.format("%d", (playTime / 60) % 60));
        mSecondsValueTextView.setText(String.format("%d", playTime % 60));

    }

}
