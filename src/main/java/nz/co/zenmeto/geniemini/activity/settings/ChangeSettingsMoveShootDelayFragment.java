/*
 * Steps the move-shoot delay of mGenieSequence up or down by handing each step to
 * GenieTimeLapseConstraintUtils, which changes the sequence itself. The fragment then reads the
 * delay back to refresh its label and to post a PresetMoveShootDelayUpdatedEvent. Each constraint
 * result goes to onGenieConstraintResult, which does nothing here. Every step reports success, so
 * drags always run their full length.
 */
package nz.co.zenmeto.geniemini.activity.settings;

import android.os.Bundle;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.busevents.PresetMoveShootDelayUpdatedEvent;
import nz.co.zenmeto.geniemini.utils.BusNotificationUtils;
import nz.co.zenmeto.geniemini.utils.GenieTimeLapseConstraintUtils;

public class ChangeSettingsMoveShootDelayFragment extends ChangeSettingsValueFragment {

    /**
     * Receives each constraint result from the step methods. Its body is empty, so a refused
     * change is not reported to the user.
     */
    public void onGenieConstraintResult(GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult result) {}



    /**
     * Stores the recording mode under recording_mode in the fragment arguments, which survive
     * fragment re-creation.
     */
    public static ChangeSettingsMoveShootDelayFragment newInstance(int recordingMode) {
        ChangeSettingsMoveShootDelayFragment changeSettingsMoveShootDelayFragment = new ChangeSettingsMoveShootDelayFragment();
        Bundle args = new Bundle();
        args.putInt("recording_mode", recordingMode);
        changeSettingsMoveShootDelayFragment.setArguments(args);
        return changeSettingsMoveShootDelayFragment;
    }

    /**
     * A zero or positive deltaX gives that many increases and a negative one that many decreases;
     * for example, 2 gives two calls to increaseMSDForGenieSequence.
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
        GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult result = GenieTimeLapseConstraintUtils.increaseMSDForGenieSequence(mGenieSequence);
        this.onGenieConstraintResult(result);

        // The label is read from the sequence after the constraint call, so it shows whatever
        // delay the constraint utility left in place, including an unchanged one.
        mValueValueTextView.setText(String.format("%d", mGenieSequence.getMoveShootDelay()));

        BusNotificationUtils.sharedInstance().getBus().post(new PresetMoveShootDelayUpdatedEvent(mGenieSequence.getMoveShootDelay()));
        return true;
    }

    @Override
    protected boolean decrementValue() {
        GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult result = GenieTimeLapseConstraintUtils.decreaseMSDForGenieSequence(mGenieSequence);
        this.onGenieConstraintResult(result);

        mValueValueTextView.setText(String.format("%d", mGenieSequence.getMoveShootDelay()));

        BusNotificationUtils.sharedInstance().getBus().post(new PresetMoveShootDelayUpdatedEvent(mGenieSequence.getMoveShootDelay()));
        return true;
    }

    @Override
    protected String getValueTitle() {
        return this.getString(R.string.advanced_setting_move_shoot_delay_title);
    }

    @Override
    protected String getValueDescription() {
        return this.getString(R.string.advanced_setting_move_shoot_delay_description);
    }

    @Override
    protected String getValueTextValue() {
        return String.format("%d", mGenieSequence.getMoveShootDelay());
    }

    @Override
    protected String getValueExtensionValue() {
        return this.getString(R.string.advanced_setting_move_shoot_delay_extension);
    }
}
