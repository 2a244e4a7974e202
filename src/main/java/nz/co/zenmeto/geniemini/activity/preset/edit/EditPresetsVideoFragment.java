/*
 * Video variant of the edit screen: it fills the inherited list with stored video presets, and
 * EditPresetFragment pairs it with the current video sequence.
 */
package nz.co.zenmeto.geniemini.activity.preset.edit;

import nz.co.zenmeto.geniemini.utils.PresetManager;

public class EditPresetsVideoFragment extends EditPresetFragment {
    public static EditPresetsVideoFragment newInstance() {
    	EditPresetsVideoFragment fragment = new EditPresetsVideoFragment();

        return fragment;
    }

    @Override
    protected void loadPresets() {
        mGenieSequences = PresetManager.sharedInstance().getVideoPresets();
    }
}
