/*
 * Changes the ease-in/out duration of mGenieSequence one unit at a time and reports whether each
 * change was accepted. Each request goes to the video constraint utility or the time-lapse one,
 * depending on the recording mode. Time-lapse refusals are explained in an alert dialog, while
 * video results get no message. The label and the PresetMovementEaseInOutUpdatedEvent are always
 * refreshed from the sequence, so they show the stored duration even after a refusal. A false
 * result ends a drag early.
 */
package nz.co.zenmeto.geniemini.activity.settings;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.busevents.PresetMovementEaseInOutUpdatedEvent;
import nz.co.zenmeto.geniemini.utils.BusNotificationUtils;
import nz.co.zenmeto.geniemini.utils.GenieTimeLapseConstraintUtils;
import nz.co.zenmeto.geniemini.utils.GenieVideoConstraintUtils;

public class ChangeSettingsMovementEaseInOutFragment extends ChangeSettingsValueFragment {

    /**
     * This overload is picked for video results by the static type of the argument. It reacts to
     * none of them, so a video refusal shows only through the false returned by the step methods.
     */
    private void onGenieConstraintResult(GenieVideoConstraintUtils.GenieConstraintResult result) {

    }

    /**
     * Shows an alert for the two time-lapse results that have a message,
     * TotalEaseCannotExceedPlaytime and GenieCantPerformMove; Success and any other result pass
     * silently. The OK button has no listener, so pressing it just dismisses the dialog. The
     * builder uses getActivity(), so this has to run while the fragment is attached.
     */
    private void onGenieConstraintResult(GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult result) {
        if (result == GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult.TotalEaseCannotExceedPlaytime) {
            new AlertDialog.Builder(this.getActivity())
                    .setTitle(this.getString(R.string.total_ease_cannot_exceed_playtime_title))
                    .setMessage(this.getString(R.string.total_ease_cannot_exceed_playtime_message))
                    .setPositiveButton(this.getString(android.R.string.ok), null)
                    .show();
        } else if (result == GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult.GenieCantPerformMove) {
            new AlertDialog.Builder(this.getActivity())
                    .setTitle(this.getString(R.string.genie_cant_perform_move_title))
                    .setMessage(this.getString(R.string.genie_cant_perform_move_message))
                    .setPositiveButton(this.getString(android.R.string.ok), null)
                    .show();
        }
    }

    /**
     * Keeps the recording mode in the fragment arguments under recording_mode, which Android
     * restores on re-creation.
     */
    public static ChangeSettingsMovementEaseInOutFragment newInstance(int recordingMode) {
        ChangeSettingsMovementEaseInOutFragment changeSettingsEaseInOutFragment = new ChangeSettingsMovementEaseInOutFragment();
        Bundle args = new Bundle();
        args.putInt("recording_mode", recordingMode);
        changeSettingsEaseInOutFragment.setArguments(args);
        return changeSettingsEaseInOutFragment;
    }

    /**
     * A step can fail here, so the loop stops at the first false. With deltaX = 5 and the second
     * increase refused, only two increases are attempted, at most one dialog appears, and false is
     * returned.
     */
    @Override
    public boolean fingerDraggedX(int deltaX) {
        boolean success = false;
        boolean increment = (deltaX >= 0);

        success = true;
        for (int i = 0; i < Math.abs(deltaX); i++) {
            if (increment) {
                success = incrementValue();
            } else {
                success = decrementValue();
            }
            if (!success) break;
        }

        return success;
    }

    @Override
    protected boolean incrementValue() {
        // The requested target is the current duration plus one. The constraint utility decides
        // whether to apply it, and success is true only for a Success result.
        boolean success = true;
        // Recording mode 1 is video; everything else goes through the time-lapse constraints
        if (mGenieSequence.getRecordingMode() == 1) {
            GenieVideoConstraintUtils.GenieConstraintResult result = GenieVideoConstraintUtils.increaseEaseInOutDuration(mGenieSequence, mGenieSequence.getEaseInOutDuration() + 1);
            this.onGenieConstraintResult(result);
            success = (result == GenieVideoConstraintUtils.GenieConstraintResult.Success);
        } else {
            GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult result = GenieTimeLapseConstraintUtils.increaseEaseInOutDuration(mGenieSequence, mGenieSequence.getEaseInOutDuration() + 1);
            this.onGenieConstraintResult(result);
            success = (result == GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult.Success);
        }

        // The value is read back from the sequence rather than taken from the target, so after a
        // refusal the label and the event carry the unchanged duration.
        mValueValueTextView.setText(String.format("%d", mGenieSequence.getEaseInOutDuration()));

        BusNotificationUtils.sharedInstance().getBus().post(new PresetMovementEaseInOutUpdatedEvent(mGenieSequence.getEaseInOutDuration()));
        return success;
    }

    @Override
    protected boolean decrementValue() {
        // Mirrors incrementValue with a target of the current duration minus one; no lower bound
        // is checked in this fragment.
        boolean success = true;
        if (mGenieSequence.getRecordingMode() == 1) {
            GenieVideoConstraintUtils.GenieConstraintResult result = GenieVideoConstraintUtils.decreaseEaseInOutDuration(mGenieSequence, mGenieSequence.getEaseInOutDuration() - 1);
            this.onGenieConstraintResult(result);
            success = (result == GenieVideoConstraintUtils.GenieConstraintResult.Success);
        } else {
            GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult result = GenieTimeLapseConstraintUtils.decreaseEaseInOutDuration(mGenieSequence, mGenieSequence.getEaseInOutDuration() - 1);
            this.onGenieConstraintResult(result);
            success = (result == GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult.Success);
        }

        mValueValueTextView.setText(String.format("%d", mGenieSequence.getEaseInOutDuration()));

        BusNotificationUtils.sharedInstance().getBus().post(new PresetMovementEaseInOutUpdatedEvent(mGenieSequence.getEaseInOutDuration()));
        return success;
    }

    @Override
    protected String getValueTitle() {
        return this.getString(R.string.advanced_setting_movement_ease_in_out_line_two_title);
    }

    @Override
    protected String getValueDescription() {
        return this.getString(R.string.advanced_setting_movement_ease_in_description);
    }

    @Override
    protected String getValueTextValue() {
        return String.format("%d", mGenieSequence.getEaseInOutDuration());
    }

    @Override
    protected String getValueExtensionValue() {
        return this.getString(R.string.advanced_setting_movement_ease_in_out_extension);
    }
}
