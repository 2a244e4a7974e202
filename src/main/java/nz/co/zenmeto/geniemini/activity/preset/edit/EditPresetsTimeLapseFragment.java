/*
 * Time-lapse variant of the edit screen: its class makes EditPresetFragment pick the current
 * time-lapse sequence, and it fills the list with stored time-lapse presets.
 */
package nz.co.zenmeto.geniemini.activity.preset.edit;

import nz.co.zenmeto.geniemini.utils.PresetManager;

public class EditPresetsTimeLapseFragment extends EditPresetFragment {    
	public static EditPresetsTimeLapseFragment newInstance() {
		EditPresetsTimeLapseFragment fragment = new EditPresetsTimeLapseFragment();

		return fragment;
	}

    @Override
    protected void loadPresets() {
        mGenieSequences = PresetManager.sharedInstance().getTimeLapsePresets();
    }
}
