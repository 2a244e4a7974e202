/*
 * Exposes the frame-rate setting for stepwise change. SettingsUtils performs each single step and
 * returns the resulting rate, which is shown as a plain integer and posted as a
 * FrameRateUpdatedEvent so other parts of the app can react. Horizontal drags are turned into a
 * run of single steps.
 */
package nz.co.zenmeto.geniemini.activity.settings;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.busevents.FrameRateUpdatedEvent;
import nz.co.zenmeto.geniemini.utils.BusNotificationUtils;
import nz.co.zenmeto.geniemini.utils.SettingsUtils;

public class ChangeSettingsFrameRateFragment extends ChangeSettingsValueFragment {

    public static ChangeSettingsFrameRateFragment newInstance() {
        return new ChangeSettingsFrameRateFragment();
    }

    /**
     * Turns a drag of deltaX units into that many single steps, forward for zero or positive
     * values and backward for negative ones. For example, -3 gives three decrementValue calls, and
     * 0 gives none and returns true. Both step methods here always return true, so the loop never
     * stops early.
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
        int frameRate = SettingsUtils.sharedInstance().incrementFrameRate();
        mValueValueTextView.setText(String.format("%d", frameRate));

        BusNotificationUtils.sharedInstance().getBus().post(new FrameRateUpdatedEvent(frameRate));

        return true;
    }

    @Override
    protected boolean decrementValue() {
        int frameRate = SettingsUtils.sharedInstance().decrementFrameRate();
        mValueValueTextView.setText(String.format("%d", frameRate));

        BusNotificationUtils.sharedInstance().getBus().post(new FrameRateUpdatedEvent(frameRate));

        return true;
    }

    @Override
    protected String getValueTitle() {
        return this.getString(R.string.setting_frame_rate_title);
    }

    @Override
    protected String getValueDescription() {
        return this.getString(R.string.setting_frame_rate_description);
    }

    @Override
    protected String getValueTextValue() {
        return String.format("%d", SettingsUtils.sharedInstance().getFrameRate());
    }

    @Override
    protected String getValueExtensionValue() {
        return this.getString(R.string.setting_frame_rate_extension);
    }
}
