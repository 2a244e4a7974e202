/*
 * Adjusts the HDR duration held on mGenieSequence in steps of 0.5, never letting it go below zero,
 * and keeps the value label, the extension label and the event bus in step with it. A duration of
 * 0.01 or less is shown as the off string with no extension. Anything larger is shown with one
 * decimal place and the extension text.
 */
package nz.co.zenmeto.geniemini.activity.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.busevents.PresetHdrUpdatedEvent;
import nz.co.zenmeto.geniemini.utils.BusNotificationUtils;

public class ChangeSettingsHdrFragment extends ChangeSettingsValueFragment {

    private static final float MIN_HDR = 0.0f;

    private static final float HDR_INCREMENT_AMOUNT = 0.5f;

    /**
     * The recording mode is kept in the fragment arguments under recording_mode, which Android
     * restores when it re-creates the fragment.
     */
    public static ChangeSettingsHdrFragment newInstance(int recordingMode) {
        ChangeSettingsHdrFragment changeSettingsHdrFragment = new ChangeSettingsHdrFragment();
        Bundle args = new Bundle();
        args.putInt("recording_mode", recordingMode);
        changeSettingsHdrFragment.setArguments(args);

        return changeSettingsHdrFragment;
    }

    /**
     * Each unit of deltaX is one 0.5 step, so a drag of 4 moves the duration by 2.0 and a drag of
     * 0 changes nothing and returns true.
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
        mGenieSequence.setHDRDuration(mGenieSequence.getHDRDuration() + HDR_INCREMENT_AMOUNT);

        mValueValueTextView.setText(getValueTextValue());

        mValueExtensionTextView.setText(getValueExtensionValue());
        // After an increment the duration is at least 0.5, so the extension text is never empty
        // and is shown without a check.
        mValueExtensionTextView.setVisibility(View.VISIBLE);

        BusNotificationUtils.sharedInstance().getBus().post(new PresetHdrUpdatedEvent(mGenieSequence.getHDRDuration()));
        return true;
    }

    @Override
    protected boolean decrementValue() {
        float hdr = mGenieSequence.getHDRDuration() - HDR_INCREMENT_AMOUNT;
        // Clamping keeps the duration at or above zero: from 0.5 the result is 0.0, and from 0.0
        // it stays 0.0 while still posting an event.
        if (hdr < MIN_HDR) hdr = MIN_HDR;

        mGenieSequence.setHDRDuration(hdr);

        mValueValueTextView.setText(getValueTextValue());

        mValueExtensionTextView.setText(getValueExtensionValue());
        // The duration may have reached zero here, where getValueExtensionValue returns an empty
        // string, so the extension view is hidden in that case.
        mValueExtensionTextView.setVisibility(TextUtils.isEmpty(mValueExtensionTextView.getText()) ? View.GONE : View.VISIBLE);

        BusNotificationUtils.sharedInstance().getBus().post(new PresetHdrUpdatedEvent(mGenieSequence.getHDRDuration()));
        return true;
    }

    @Override
    protected String getValueTitle() {
        return this.getString(R.string.advanced_setting_hdr_title);
    }

    @Override
    protected String getValueDescription() {
        return this.getString(R.string.advanced_setting_hdr_description);
    }

    @Override
    protected String getValueTextValue() {
        return (mGenieSequence.getHDRDuration() > 0.01f ? String.format("%.1f", mGenieSequence.getHDRDuration()) : this.getString(R.string.advanced_setting_hdr_off));
    }

    @Override
    protected String getValueExtensionValue() {
        return (mGenieSequence.getHDRDuration() > 0.01f ? this.getString(R.string.advanced_setting_hdr_extension) : "");
    }


}
