/*
 * Hosts the screen that saves the current setup as a new preset with a photo and a name. It
 * requires a recording-mode extra and builds SaveNewPresetFragment from it. It answers the
 * fragment's photo buttons by starting the gallery or camera flow in ImageUtils. The resulting
 * bitmap comes back through onActivityResult and is handed to the same fragment, and OK closes the
 * activity.
 */
package nz.co.zenmeto.geniemini.activity.preset.save;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import nz.co.zenmeto.geniemini.activity.BleGenieBaseActivity;
import nz.co.zenmeto.geniemini.activity.GenieBaseFragment;
import nz.co.zenmeto.geniemini.utils.ImageUtils;

public class SaveNewPresetActivity extends BleGenieBaseActivity implements SaveNewPresetFragment.Listener {
	public static final String EXTRA_RECORDING_MODE = "recording_mode";

	private static final String TAG = SaveNewPresetActivity.class.getSimpleName();

	/**
	 * Kept so onActivityResult can pass the chosen image back; it is set only in
	 * getDefaultFragment.
	 */
	private SaveNewPresetFragment mSaveNewPresetFragment;

	@Override
	protected GenieBaseFragment getDefaultFragment() {
        // -1 marks a missing extra and stops startup; any other value, including 0 for time-lapse,
        // is passed on to the fragment.
        int recordingMode = getIntent().getIntExtra(EXTRA_RECORDING_MODE, -1);
        if (recordingMode == -1) {
        	throw new RuntimeException("Error Genie Sequence cannot be null!!");
        }
        
        mSaveNewPresetFragment = SaveNewPresetFragment.newInstance(recordingMode);
		return mSaveNewPresetFragment;
	}

	@Override
	public void onChooseExistingPhotoTapped() {
		ImageUtils.sharedInstance().chooseImageFromGallery(SaveNewPresetActivity.this);
	}

	@Override
	public void onPhotoCameraButtonTapped() {        
        ImageUtils.sharedInstance().takePhotoFromCamera(this);
	}

	@Override
	public void onOkButtonTapped() {
		finish();	
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        Bitmap resultBmp = null;
        // Only the two ImageUtils request codes are handled, and only on RESULT_OK, so a cancelled
        // pick leaves the fragment untouched. A null bitmap from either decode is still forwarded,
        // and the fragment shows an error dialog for it.
        switch (requestCode) {      
	        case ImageUtils.CHOOSE_PHOTO_FROM_GALLERY_CODE:
                if (resultCode == Activity.RESULT_OK) {
	        		resultBmp = ImageUtils.sharedInstance().getBitmapFromGalleryReturnedResult(SaveNewPresetActivity.this, returnedIntent);
	        		mSaveNewPresetFragment.onImageChosen(resultBmp);
                }
	        	break;
	        case ImageUtils.TAKE_PHOTO_FROM_CAMERA_CODE:
                if (resultCode == Activity.RESULT_OK) {
            		resultBmp = ImageUtils.sharedInstance().getBitmapFromCameraReturnedResult(SaveNewPresetActivity.this, returnedIntent);
                    mSaveNewPresetFragment.onImageChosen(resultBmp);
	        	}
	        	break;
            default:
	        	break;
        }
    }
}
