/*
 * Lets the user overwrite a stored preset with the current recording setup. onCreateView picks the
 * current time-lapse sequence when the concrete fragment is the time-lapse subclass, and the video
 * one otherwise, then shows the OK button. Tapping OK passes the selected preset to onOkTapped,
 * which replaces that preset in PresetManager with a clone of the current sequence and then tells
 * the host activity. Subclasses fill the list through loadPresets.
 */
package nz.co.zenmeto.geniemini.activity.preset.edit;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.activity.preset.view.ViewPresetsFragment;
import nz.co.zenmeto.geniemini.model.GenieSequence;
import nz.co.zenmeto.geniemini.utils.GenieSequenceUtils;
import nz.co.zenmeto.geniemini.utils.PresetManager;

public abstract class EditPresetFragment extends ViewPresetsFragment {
	protected Button mOkButton;
    /**
     * Held as GenieSequenceUtils returns it; onOkTapped stores a clone, so later changes to this
     * object do not reach the saved preset.
     */
    protected GenieSequence mGenieSequence;
    protected EditPresetsListener mEditListener;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		if (view != null) {
            // The mode is chosen by runtime type: only EditPresetsTimeLapseFragment gets the
            // time-lapse sequence, and any other subclass, such as EditPresetsVideoFragment, gets
            // the video one.
            mGenieSequence = this instanceof EditPresetsTimeLapseFragment ? GenieSequenceUtils.sharedInstance().getCurrentTimeLapseGenieSequence()
                                                                          : GenieSequenceUtils.sharedInstance().getCurrentVideoGenieSequence();

			// Runs only when the base view inflates; if super returns null, no button is wired and
			// mGenieSequence stays null.
			mOkButton = (Button) view.findViewById(R.id.ok_button);
			mOkButton.setVisibility(View.VISIBLE);
			mOkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onOkTapped(getCurrentlySelectedPreset());
				}
			});
		}
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails at attach time unless the host implements EditPresetsListener; onDetach clears the
		// reference so no callback reaches a detached activity.
		if (!(activity instanceof EditPresetsListener))	{
			throw new ClassCastException("Activity must implement EditPresetFragment.Listener");
		}
		mEditListener = (EditPresetsListener) activity;
	}
	
	@Override
	public void onDetach() {
	    super.onDetach();
	    mEditListener = null;
	}
	
	/**
	 * Expects a non-null preset. Its id selects which stored preset is replaced by a copy of the
	 * current sequence.
	 */
	protected void onOkTapped(GenieSequence oldPreset) {
        String oldPresetId = oldPreset.id;

        PresetManager.sharedInstance().updatePreset(oldPresetId, mGenieSequence.clone());

		// Null after onDetach; the preset is still updated even when no activity is told.
		if (mEditListener != null) {
			mEditListener.onOkTapped();
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	// Edit Presets Listener
	//////////////////////////////////////////////////////////////////////////////////////////		
	interface EditPresetsListener {
		void onOkTapped();
	}
}
