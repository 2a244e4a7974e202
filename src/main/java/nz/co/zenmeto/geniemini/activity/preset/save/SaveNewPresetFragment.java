/*
 * Screen where the user picks a photo, types a name and saves the current time-lapse or video
 * setup as a new preset. The photo buttons only forward taps to the host activity, which runs the
 * gallery or camera flow and later calls onImageChosen with the bitmap. That call keeps the
 * bitmap, shows it along with the OK button, and focuses the name field. onOkButtonTapped then
 * stores the image through ImageUtils, puts a new id, the image path and the name on the sequence,
 * and adds a clone to PresetManager.
 */
package nz.co.zenmeto.geniemini.activity.preset.save;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.activity.GenieBaseFragment;
import nz.co.zenmeto.geniemini.model.GenieSequence;
import nz.co.zenmeto.geniemini.utils.GenieSequenceUtils;
import nz.co.zenmeto.geniemini.utils.ImageUtils;
import nz.co.zenmeto.geniemini.utils.PresetManager;
import nz.co.zenmeto.geniemini.utils.ThreadUtils;

public class SaveNewPresetFragment extends GenieBaseFragment {
	/**
	 * Mode 0 selects the current time-lapse sequence; any other value selects the video one.
	 */
	public static final String ARG_RECORDING_MODE = "recording_mode";
	/**
	 * Wait, in milliseconds, between focusing the name field and asking for the soft keyboard.
	 */
	private static final long SHOW_KEYBOARD_WAIT_TIME_MILLIS = 200;
	
	protected Button mChooseExistingPhotoButton;
    protected ImageButton mPhotoCameraButton;
    protected EditText mNameEditText;
    protected Button mOkButton;
    
    /**
     * Set only by onImageChosen with a non-null bitmap; it stays null until an image arrives, and
     * onOkButtonTapped passes it to storeImage as it stands.
     */
    protected Bitmap mChoosenBitmap;
    
    /**
     * onOkButtonTapped sets the id, image path and name on this object before cloning it, so they
     * also stay on the object GenieSequenceUtils returned.
     */
    protected GenieSequence mGenieSequence;
    
    protected Listener mListener;

	public static SaveNewPresetFragment newInstance(int recordingMode) {
		SaveNewPresetFragment fragment = new SaveNewPresetFragment();

		Bundle args = new Bundle();
		args.putInt(ARG_RECORDING_MODE, recordingMode);
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
	protected int getLayoutResourceId() {
		return R.layout.fragment_save_new_preset;
	}

	@Override
	protected String getDisplayTitle() {
		return getString(R.string.save_new_preset_title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		if (view != null) {
			// Read from the bundle that newInstance sets; a fragment built any other way has no
			// arguments here.
			int recordingMode = getArguments().getInt(ARG_RECORDING_MODE);
			mGenieSequence = recordingMode == 0 ? GenieSequenceUtils.sharedInstance().getCurrentTimeLapseGenieSequence()
                                                : GenieSequenceUtils.sharedInstance().getCurrentVideoGenieSequence();
			
            mChooseExistingPhotoButton = (Button) view.findViewById(R.id.save_preset_select_existing_button);
            mChooseExistingPhotoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onChooseExistingPhotoTapped();
				}
			});
		
            mPhotoCameraButton = (ImageButton) view.findViewById(R.id.save_preset_take_photo_button);		
            mPhotoCameraButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onPhotoCameraButtonTapped();
				}
			});
            
            mNameEditText = (EditText) view.findViewById(R.id.save_new_preset_name_edit_text);     
            
            mOkButton = (Button) view.findViewById(R.id.ok_button);
            mOkButton.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					onOkButtonTapped();					
				}
			});
		}
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The cast fails at attach time for a host that does not implement Listener, and the
		// rethrown message names that host.
		try {
			mListener = (Listener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement SaveNewPresetFragment.Listener");
		}
	}

	@Override
	public void onDetach() {
	    super.onDetach();
	    // Cleared so the tap handlers below skip the callback once the fragment is detached.
	    mListener = null;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// On Activity Resulted Returned
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	public void onImageChosen(Bitmap bitmap) {
		// A null bitmap means the image could not be read; the error dialog is shown and any image
		// chosen earlier stays in place.
		if (bitmap != null) {
			mChoosenBitmap = bitmap;
        	mPhotoCameraButton.setImageBitmap(bitmap);

			mOkButton.setVisibility(View.VISIBLE);
        	mNameEditText.requestFocus();

            // Show the keyboard after a short delay.
            ThreadUtils.executeOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have been detached during the delay, so a null activity
                    // just skips the keyboard.
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        // toggleSoftInput flips the keyboard state rather than only showing it.
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    }
                }
            }, SHOW_KEYBOARD_WAIT_TIME_MILLIS);
		} else {
			new AlertDialog.Builder(getActivity()).setTitle("Error").setMessage("An unexpected error has occurred while trying to access your chosen image. " +
                                                                                "Please make sure your SD card is mounted and try again").setPositiveButton(getString(R.string.ok), null).show();			
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// On Listener Called
	///////////////////////////////////////////////////////////////////////////////////////////////////////    
	protected void onChooseExistingPhotoTapped() {
		if (mListener != null) {
			mListener.onChooseExistingPhotoTapped();	
		}
	}
	
	protected void onPhotoCameraButtonTapped()	{
		if (mListener != null) {
			mListener.onPhotoCameraButtonTapped();	
		}
	}

	protected void onOkButtonTapped() {
		// Only a non-empty name is required: a name of "   " passes because spaces count as text,
		// and the image is not checked here.
		if (!TextUtils.isEmpty(mNameEditText.getText().toString())) {
			// The image is stored first so its path can go on the sequence before the clone is
			// taken.
			String imageFilePath = ImageUtils.sharedInstance().storeImage(mChoosenBitmap);
			// A new id is generated on every save, before cloning, so the added copy carries it.
			mGenieSequence.generateId();
			
			mGenieSequence.imageFilePath = imageFilePath;
			mGenieSequence.setName(mNameEditText.getText().toString());

			// A copy is added once id, image path and name are set, so later changes to the
			// current setup leave the preset as saved.
			PresetManager.sharedInstance().addPreset(mGenieSequence.clone());
			
			// The host finishes the activity; without a host the preset is still added.
			if (mListener != null) {
				mListener.onOkButtonTapped();	
			}
		} else {
			// Shows a dialog only; nothing is stored and the screen stays open.
			new AlertDialog.Builder(getActivity()).setTitle("Preset Name").setMessage("Please enter a name for your new preset.").setPositiveButton(getString(R.string.ok), null).show();				
		}			
	}

	interface Listener {
		void onChooseExistingPhotoTapped();
		void onPhotoCameraButtonTapped();
		void onOkButtonTapped();
	}
}
