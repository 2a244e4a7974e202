/*
 * Presents the time-lapse movement type of mGenieSequence as a two-way choice that flips on every
 * step or swipe, whichever direction it comes from. After each flip the value label and the
 * description are both rewritten, because each depends on the type. A
 * TimeLapseMovementTypeUpdatedEvent with the new type is then posted. The view from the base class
 * is given a minimum description height and a different value text size.
 */
package nz.co.zenmeto.geniemini.activity.settings;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.busevents.TimeLapseMovementTypeUpdatedEvent;
import nz.co.zenmeto.geniemini.utils.BusNotificationUtils;
import nz.co.zenmeto.geniemini.utils.GenieTimeLapseConstraintUtils;

public class ChangeSettingsTimeLapseMovementTypeFragment extends ChangeSettingsValueFragment {

    private static final String TAG = ChangeSettingsTimeLapseMovementTypeFragment.class.getSimpleName();

    public void onGenieConstraintResult(GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult result) {

    }

    /**
     * Stores the recording mode under recording_mode in the fragment arguments, which survive
     * fragment re-creation.
     */
    public static ChangeSettingsTimeLapseMovementTypeFragment newInstance(int recordingMode) {
        ChangeSettingsTimeLapseMovementTypeFragment changeSettingsTimeLapseMovementTypeFragment = new ChangeSettingsTimeLapseMovementTypeFragment();
        Bundle args = new Bundle();
        args.putInt("recording_mode", recordingMode);
        changeSettingsTimeLapseMovementTypeFragment.setArguments(args);

        return changeSettingsTimeLapseMovementTypeFragment;
    }

    /**
     * Changes are applied only when the base class returned a view. getDimension already yields
     * pixels, so the text size is set with COMPLEX_UNIT_PX to avoid scaling it a second time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view != null) {
            mValueDescriptionTextView.setMinHeight(getResources().getDimensionPixelSize(R.dimen.time_lapse_movement_type_value_description_text_min_height));
            mValueValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.time_lapse_movement_screen_value_text_size));
        }

        return view;
    }

    /**
     * Both swipes are logged and then flip the type; with two values the direction makes no
     * difference, and true is returned in all cases.
     */
    @Override
    public boolean onLeftSwipe() {
        Log.i(TAG, "ON LEFT SWIPE");
        this.decrementValue();
        return true;
    }

    @Override
    public boolean onRightSwipe() {
        Log.i(TAG, "ON RIGHT SWIPE");
        this.incrementValue();
        return true;
    }

    /*
     * Private
     */
    // Switches between move-shoot-move (0) and continuous (4)
    private void toggleTimeLapseMovementType() {
        // Anything other than 0 counts as continuous and flips to 0, so 4 becomes 0 and so would
        // any other stored code.
        if (mGenieSequence.getTimeLapseMovementType() == 0) {
            mGenieSequence.setTimeLapseMovementType((byte) 4);
        } else {
            mGenieSequence.setTimeLapseMovementType((byte) 0);
        }
    }

    /**
     * incrementValue and decrementValue do the same thing and always return true, so calling
     * either one twice puts the type back where it started.
     */
    @Override
    protected boolean incrementValue() {
        this.toggleTimeLapseMovementType();
        mValueValueTextView.setText(getValueTextValue());
        // The description must be rewritten too, because getValueDescription picks its text from
        // the type that was just flipped.
        mValueDescriptionTextView.setText(getValueDescription());
        BusNotificationUtils.sharedInstance().getBus().post(new TimeLapseMovementTypeUpdatedEvent(mGenieSequence.getTimeLapseMovementType()));
        return true;
    }

    @Override
    protected boolean decrementValue() {
        this.toggleTimeLapseMovementType();
        mValueValueTextView.setText(getValueTextValue());
        mValueDescriptionTextView.setText(getValueDescription());
        BusNotificationUtils.sharedInstance().getBus().post(new TimeLapseMovementTypeUpdatedEvent(mGenieSequence.getTimeLapseMovementType()));
        return true;
    }

    @Override
    protected int getMinusButtonImageResource() {
        return R.drawable.left_arrow_button;
    }

    @Override
    protected int getPlusButtonImageResource() {
        return R.drawable.right_arrow_button;
    }

    @Override
    protected String getValueTitle() {
        return this.getString(R.string.advanced_setting_movement_type_title);
    }

    @Override
    protected String getValueDescription() {
        // 0 selects the move-shoot-move description and every other value selects the continuous
        // one, matching how the toggle treats them.
        return (mGenieSequence.getTimeLapseMovementType() == 0 ? this.getString(R.string.advanced_setting_time_lapse_movement_type_move_shoot_move_description) : this.getString(R.string.advanced_setting_time_lapse_movement_type_continuous_description));
    }

    @Override
    protected String getValueTextValue() {
        return (mGenieSequence.getTimeLapseMovementType() == 0 ? this.getString(R.string.advanced_setting_movement_type_value_move_shoot_move) : this.getString(R.string.advanced_setting_movement_type_value_continuous));
    }

    @Override
    protected String getValueExtensionValue() {
        // No unit follows the movement type, so the extension text is empty.
        return "";
    }
}
