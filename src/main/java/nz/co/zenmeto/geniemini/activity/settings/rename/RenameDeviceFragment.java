/*
 * Lets the user type a new name for the Genie that GenieService reports as connected and active
 * for platform type 0, and sends that name over Bluetooth. onCreateView fills the field from the
 * Genie's status name and wires OK to onOkButtonTapped. onOkButtonTapped checks the text and looks
 * the Genie up again at tap time before calling setGenieName. The GATT task answers later, so
 * success reaches the host's Listener only while the fragment is attached, and the failure dialog
 * shows only while it is added.
 */
package nz.co.zenmeto.geniemini.activity.settings.rename;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.activity.GenieBaseFragment;
import nz.co.zenmeto.geniemini.bluetooth.GenieService;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;
import nz.co.zenmeto.geniemini.bluetooth.task.GenieGattTask;

/**
 * Renames the connected panning Genie. The field starts with its current name; OK sends the new
 * name, and the host is told once the Genie has taken it.
 */
public class RenameDeviceFragment extends GenieBaseFragment {
	/**
	 * Both views are found in onCreateView and stay null if the base class returns no view, so
	 * onOkButtonTapped depends on the view having been created.
	 */
	protected EditText mNameEditText;
	protected Button mOkButton;

	protected Listener mListener;

	public static RenameDeviceFragment newInstance() {
		return new RenameDeviceFragment();
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.fragment_rename_device;
	}

	@Override
	protected String getDisplayTitle() {
		return getString(R.string.rename_device_title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		if (view != null) {
			mNameEditText = (EditText) view.findViewById(R.id.rename_device_name_edit_text);

			// The Genie may already be gone; the field then keeps whatever the layout gives it.
			GenieMini genieMini = getGenieMini();
			if (genieMini != null) {
				mNameEditText.setText(genieMini.getStatus().mName);
			}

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

		try {
			// A host without Listener fails here at attach time rather than at the first rename.
			// The rethrow keeps the exception type and names the activity.
			mListener = (Listener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement RenameDeviceFragment.Listener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that a rename finishing after detach does not reach an activity that has
		// left; the success callback checks for null.
		mListener = null;
	}

	private GenieMini getGenieMini() {
		// The Genie is looked up afresh on every call, so one that disconnects between opening the
		// screen and tapping OK is seen as null.
		return GenieService.getInstance().getConnectedActiveGenieMiniForPlatformType((byte) 0);
	}

	protected void onOkButtonTapped() {
		String name = mNameEditText.getText().toString();
		GenieMini genieMini = getGenieMini();

		// An empty field is checked first, so with both problems only the empty-name dialog shows;
		// in neither case is anything sent.
		if (TextUtils.isEmpty(name)) {
			showDialog(R.string.rename_device_empty_name_title, R.string.rename_device_empty_name_message);
		} else if (genieMini == null) {
			showDialog(R.string.rename_device_failed_title, R.string.rename_device_failed_message);
		} else {
			genieMini.setGenieName(name, new GenieGattTask.Listener() {
				@Override
				public void onSequenceTaskSuccessfullyCompleted() {
					if (mListener != null) {
						mListener.onNameChanged();
					}
				}

				@Override
				public void onSequenceTaskFailed() {
					// A failure can arrive after the fragment has left its activity, when there
					// would be no activity to build the dialog on.
					if (isAdded()) {
						showDialog(R.string.rename_device_failed_title, R.string.rename_device_failed_message);
					}
				}
			});
		}
	}

	private void showDialog(int titleId, int messageId) {
		new AlertDialog.Builder(getActivity()).setTitle(getString(titleId)).setMessage(getString(messageId)).setPositiveButton(getString(R.string.ok), null).show();
	}

	/**
	 * The hosting activity implements this; onNameChanged runs only when the rename task reports
	 * success.
	 */
	interface Listener {
		void onNameChanged();
	}
}
