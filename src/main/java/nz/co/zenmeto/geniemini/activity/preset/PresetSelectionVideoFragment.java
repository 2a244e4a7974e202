/*
 * Video version of the preset selection screen: it sets the title and the New button's label, and
 * calls the host with isTimeLapse set to false.
 */
package nz.co.zenmeto.geniemini.activity.preset;

import nz.co.zenmeto.geniemini.R;

public class PresetSelectionVideoFragment extends PresetSelectionFragment {
    public static PresetSelectionVideoFragment newInstance() {
        return new PresetSelectionVideoFragment();
    }

    @Override
    protected String getDisplayTitle() {
        return getString(R.string.video_title);
    }

    @Override
    protected void onNewClicked() {
        // A New tap is ignored while the Genie is still retrieving its session, so the inSession
        // value is only passed once retrieval has finished.
        if(!isCurrentGenieRetrievingSession() && (mListener != null)) {
            mListener.onNewPresetTapped(false, isCurrentGenieInSession());
        }
    }

    @Override
    protected void onPresetsClicked() {
        if(mListener != null) {
            mListener.onPresetsTapped(false, isCurrentGenieInSession());
        }
    }

    @Override
    protected int getTextResourceForNewButton() {
        return R.string.label_new_video;
    }
}
