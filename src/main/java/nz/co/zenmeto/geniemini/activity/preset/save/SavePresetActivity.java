/*
 * Hosts the menu that asks whether to save the current setup as a new preset or to overwrite an
 * existing one. It needs a recording-mode extra. Each choice starts the matching screen and then
 * finishes this one, so going back does not return here.
 */
package nz.co.zenmeto.geniemini.activity.preset.save;

import android.content.Intent;

import nz.co.zenmeto.geniemini.activity.BleGenieBaseActivity;
import nz.co.zenmeto.geniemini.activity.GenieBaseFragment;
import nz.co.zenmeto.geniemini.activity.preset.edit.EditPresetsActivity;
import nz.co.zenmeto.geniemini.model.GenieSequence;

public class SavePresetActivity extends BleGenieBaseActivity implements SavePresetFragment.Listener {
	public static final String EXTRA_RECORDING_MODE = "recording_mode";
	
    private static final String TAG = SavePresetActivity.class.getSimpleName();	
    
	@Override
	protected GenieBaseFragment getDefaultFragment() {        
        // -1 marks a missing extra and stops startup; 0 and every other mode go on to
        // SavePresetFragment.
        int recordingMode = getIntent().getIntExtra(EXTRA_RECORDING_MODE, -1);
        if (recordingMode == -1) {
        	throw new RuntimeException("Error Recording Mode must be set!!");
        }
        
        SavePresetFragment savePresetFragment = SavePresetFragment.newInstance(recordingMode); 
		return savePresetFragment;
	}

	@Override
	public void saveNewPresetTapped(int recordingMode) {
		Intent saveNewPresetIntent = new Intent(this, SaveNewPresetActivity.class);
		saveNewPresetIntent.putExtra(SaveNewPresetActivity.EXTRA_RECORDING_MODE, recordingMode);
		startActivity(saveNewPresetIntent);
		
		finish();
	}

	@Override
	public void editExistingPresetTapped(GenieSequence genieSequence) {
		Intent editExistingPresetIntent = new Intent(this, EditPresetsActivity.class);
		
		// The edit screen takes only a boolean, so recording mode 0 becomes time-lapse and every
		// other mode becomes video; the sequence itself is not passed on.
		editExistingPresetIntent.putExtra(EditPresetsActivity.EXTRA_IS_TIMELAPSE, genieSequence.getRecordingMode() == 0);
		
		startActivity(editExistingPresetIntent);
		
		finish();
	}
}
