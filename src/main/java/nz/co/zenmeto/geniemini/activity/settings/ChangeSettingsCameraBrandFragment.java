/*
 * Lets the user step the camera brand setting forward or back through SettingsUtils, shows the
 * name for the brand code it returns, and announces the new code on the shared event bus. Swipes
 * and the step hooks from ChangeSettingsValueFragment both end in the same two methods, each of
 * which always reports success.
 */
package nz.co.zenmeto.geniemini.activity.settings;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.busevents.CameraBrandUpdatedEvent;
import nz.co.zenmeto.geniemini.utils.BusNotificationUtils;
import nz.co.zenmeto.geniemini.utils.SettingsUtils;

public class ChangeSettingsCameraBrandFragment extends ChangeSettingsValueFragment {

    private static final String TAG = ChangeSettingsCameraBrandFragment.class.getSimpleName();

    public static ChangeSettingsCameraBrandFragment newInstance() {
        return new ChangeSettingsCameraBrandFragment();
    }



    /**
     * Asks SettingsUtils to move the brand by +1 and uses only the byte it returns, so the label
     * and the posted CameraBrandUpdatedEvent always match the stored setting; decrementValue does
     * the same with -1.
     */
    @Override
    protected boolean incrementValue() {
        byte newValue = SettingsUtils.sharedInstance().incrementCameraBrand((byte)1);
        mValueValueTextView.setText(SettingsUtils.sharedInstance().getCameraBrandNameForType(newValue));
        BusNotificationUtils.sharedInstance().getBus().post(new CameraBrandUpdatedEvent(newValue));
        return true;
    }

    @Override
    protected boolean decrementValue() {
        byte newValue = SettingsUtils.sharedInstance().incrementCameraBrand((byte)-1);
        mValueValueTextView.setText(SettingsUtils.sharedInstance().getCameraBrandNameForType(newValue));
        BusNotificationUtils.sharedInstance().getBus().post(new CameraBrandUpdatedEvent(newValue));
        return true;
    }

    /**
     * Swipes go to the same step methods, left stepping back and right stepping forward, and true
     * is returned whatever happened.
     */
    @Override
    public boolean onLeftSwipe() {
        decrementValue();
        return true;
    }

    @Override
    public boolean onRightSwipe() {
        incrementValue();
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
        return this.getString(R.string.setting_camera_brand_title);
    }

    @Override
    protected String getValueDescription() {
        return this.getString(R.string.setting_camera_brand_description);
    }

    @Override
    protected String getValueTextValue() {
        return SettingsUtils.sharedInstance().getDisplayCameraBrand();
    }

    /**
     * No unit follows a brand name, so the extension text is empty.
     */
    @Override
    protected String getValueExtensionValue() {
        return "";
    }
}
