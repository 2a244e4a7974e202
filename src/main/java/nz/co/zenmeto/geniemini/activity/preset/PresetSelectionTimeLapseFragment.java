/*
 * Time-lapse version of the preset selection screen: it sets the title and the New button's label,
 * and calls the host with isTimeLapse set to true.
 */
package nz.co.zenmeto.geniemini.activity.preset;

import nz.co.zenmeto.geniemini.R;

public class PresetSelectionTimeLapseFragment extends PresetSelectionFragment {
    public static PresetSelectionTimeLapseFragment newInstance() {
        return new PresetSelectionTimeLapseFragment();
    }

    @Override
    protected String getDisplayTitle() {
        return getString(R.string.time_lapse_title);
    }

    @Override
    protected void onNewClicked() {
        // A New tap is ignored while the Genie is still retrieving its session, because the
        // in-session state may not be known yet; the Presets tap has no such check.
        if(!isCurrentGenieRetrievingSession() && (mListener != null)) {
            mListener.onNewPresetTapped(true, isCurrentGenieInSession());
        }
    }

    @Override
    protected void onPresetsClicked() {
        if(mListener != null) {
            mListener.onPresetsTapped(true, isCurrentGenieInSession());
        }
    }

    @Override
    protected int getTextResourceForNewButton() {
        return R.string.label_new_timelapse;
    }
}
