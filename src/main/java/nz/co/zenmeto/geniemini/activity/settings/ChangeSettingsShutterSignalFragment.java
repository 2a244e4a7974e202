/*
 * Steps the shutter signal setting in units of 100 through SettingsUtils, shows the value it
 * returns as an integer, and posts a ShutterSignalUpdatedEvent carrying that value. Both
 * directions go through incrementShutterSignal, and the sign of the amount chooses the direction.
 */
package nz.co.zenmeto.geniemini.activity.settings;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.busevents.ShutterSignalUpdatedEvent;
import nz.co.zenmeto.geniemini.utils.BusNotificationUtils;
import nz.co.zenmeto.geniemini.utils.SettingsUtils;

public class ChangeSettingsShutterSignalFragment extends ChangeSettingsValueFragment {

    /**
     * Size of one step; a drag of 3 units asks for three separate changes of +100.
     */
    private static final int SHUTTER_SIGNAL_INCREMEMNT_AMOUNT = 100;

    public static ChangeSettingsShutterSignalFragment newInstance() {
        return new ChangeSettingsShutterSignalFragment();
    }

    /**
     * Runs |deltaX| single steps in the drag's direction. Both step methods always return true, so
     * every step is attempted and true is returned.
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
        int newValue = SettingsUtils.sharedInstance().incrementShutterSignal(SHUTTER_SIGNAL_INCREMEMNT_AMOUNT);
        mValueValueTextView.setText(String.format("%d", newValue));
        BusNotificationUtils.sharedInstance().getBus().post(new ShutterSignalUpdatedEvent(newValue));
        return true;
    }

    @Override
    protected boolean decrementValue() {
        // Decreasing reuses incrementShutterSignal with -100, so any limit on the value is
        // whatever SettingsUtils applies.
        int newValue = SettingsUtils.sharedInstance().incrementShutterSignal(-SHUTTER_SIGNAL_INCREMEMNT_AMOUNT);
        mValueValueTextView.setText(String.format("%d", newValue));
        BusNotificationUtils.sharedInstance().getBus().post(new ShutterSignalUpdatedEvent(newValue));
        return true;

    }

    @Override
    protected String getValueTitle() {
        return this.getString(R.string.setting_shutter_signal_title);
    }

    @Override
    protected String getValueDescription() {
        return this.getString(R.string.setting_shutter_signal_description);
    }

    @Override
    protected String getValueTextValue() {
        return String.format("%d", SettingsUtils.sharedInstance().getShutterSignal());
    }

    @Override
    protected String getValueExtensionValue() {
        return this.getString(R.string.setting_shutter_signal_extension);
    }
}
