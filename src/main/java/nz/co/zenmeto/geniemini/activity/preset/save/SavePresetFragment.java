/*
 * Shows two buttons that offer a save choice for the current recording setup. onCreateView reads
 * the recording mode from its arguments, fetches the matching current sequence from
 * GenieSequenceUtils and wires both buttons to the host Listener. One button sends the sequence's
 * recording mode to start a new preset, and the other sends the sequence itself to edit an
 * existing one. The host must implement Listener, which is checked at attach, and the reference is
 * cleared on detach.
 */
package nz.co.zenmeto.geniemini.activity.preset.save;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.activity.GenieBaseFragment;
import nz.co.zenmeto.geniemini.model.GenieSequence;
import nz.co.zenmeto.geniemini.utils.GenieSequenceUtils;

public class SavePresetFragment extends GenieBaseFragment {
	public static final String ARG_RECORDING_MODE = "recording_mode";
	
	Button mSaveNewPresetButton;
	Button mEditExistingPresetButton;
	
	GenieSequence mGenieSequence;
	Listener mListener;
	
	public static SavePresetFragment newInstance(int recordingMode) {
		SavePresetFragment fragment = new SavePresetFragment();

	    Bundle args = new Bundle();
	    args.putInt(ARG_RECORDING_MODE, recordingMode);
	    fragment.setArguments(args);
	    
		return fragment;
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.fragment_save_preset;
	}

	@Override
	protected String getDisplayTitle() {
		return getString(R.string.save_preset_title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		if (view != null) {
			// 0 selects the time-lapse sequence and anything else the video one; the callbacks
			// later read the mode back from that sequence rather than from this argument.
			int recordingMode = getArguments().getInt(ARG_RECORDING_MODE);
			mGenieSequence = recordingMode == 0 ? GenieSequenceUtils.sharedInstance().getCurrentTimeLapseGenieSequence()
                                                : GenieSequenceUtils.sharedInstance().getCurrentVideoGenieSequence();
			
            mSaveNewPresetButton = (Button) view.findViewById(R.id.save_preset_save_new_button);
            mSaveNewPresetButton.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// mListener is null after onDetach, so a late tap does nothing.
					if (mListener != null) {
						mListener.saveNewPresetTapped(mGenieSequence.getRecordingMode());	
					}
				}
			});
			
            mEditExistingPresetButton = (Button) view.findViewById(R.id.save_preset_edit_existing_button);
            mEditExistingPresetButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.editExistingPresetTapped(mGenieSequence);	
					}
				}
			});

		}
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (!(activity instanceof Listener)) {
			throw new ClassCastException("Activity must implement SavePresetFragment.Listener");
		}
		mListener = (Listener) activity;
	}

	@Override
	public void onDetach() {
	    super.onDetach();
	    mListener = null;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Save Preset Fragment Listener
	////////////////////////////////////////////////////////////////////////////////////	
	interface Listener {
		/**
		 * Receives the mode taken from the current sequence, which SavePresetActivity passes on to
		 * the new-preset screen.
		 */
		void saveNewPresetTapped(int recordingMode);
		void editExistingPresetTapped(GenieSequence genieSequence);
	}
}
