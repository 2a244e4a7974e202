/*
 * Abstract base for the time-lapse and video preset selection screens. It puts a label from the
 * subclass on the New button and routes the two button taps to onNewClicked and onPresetsClicked,
 * which subclasses implement by calling the hosting activity's Listener. It also offers two status
 * checks on the active panning Genie that subclasses pass to the host. mListener is set in
 * onAttach and cleared in onDetach, so subclasses must check it for null.
 */
package nz.co.zenmeto.geniemini.activity.preset;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.activity.GenieBaseFragment;
import nz.co.zenmeto.geniemini.bluetooth.GenieService;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;

public abstract class PresetSelectionFragment extends GenieBaseFragment {

/**
 * Implemented by the hosting activity; the inSession flag lets the host pick the session screen
 * over the normal flow.
 */
interface Listener {
    void onNewPresetTapped(boolean isTimeLapse, boolean inSession);
    void onPresetsTapped(boolean isTimeLapse, boolean inSession);
}

private static final String TAG = PresetSelectionFragment.class.getSimpleName();

/**
 * Protected so that subclasses can call the host directly.
 */
protected Listener mListener;

protected Button mNewButton;
protected Button mPresetsButton;

@Override
protected int getLayoutResourceId() {
    return R.layout.fragment_preset_selection;
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = super.onCreateView(inflater, container, savedInstanceState);

    if(rootView != null){
            mNewButton = (Button)rootView.findViewById(R.id.new_preset_button);
            // getString needs the fragment to be attached, which holds during onCreateView.
            mNewButton.setText(getString(getTextResourceForNewButton()));
        mPresetsButton = (Button)rootView.findViewById(R.id.presets_button);

        mNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "New settings selected");
                onNewClicked();
            }
        });
        mPresetsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Presets selected");
                onPresetsClicked();
            }
        });
    }

    return rootView;
}

@Override
public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
        // A host without Listener fails here with a message naming the activity.
        mListener = (Listener) activity;
    } catch (ClassCastException e) {
        throw new ClassCastException(activity.toString()
                + " must implement PresetSelectionFragment.Listener");
    }
}

@Override
public void onDetach() {
    super.onDetach();
    // Cleared so that a detached fragment no longer calls back into its old activity.
    mListener = null;
}

/**
 * Returns false when no panning Genie is active.
 */
protected boolean isCurrentGenieRetrievingSession() {
    GenieMini mini = GenieService.getInstance().getActivePanningGenieMini();
    return mini != null && mini.getStatus().getGenieSequenceStatus().isRetrieveingGenieSequence();
}

/**
 * True only if the Genie reports a session and its sequence has not finished; a session whose
 * sequence has finished counts as not in session.
 */
protected boolean isCurrentGenieInSession() {
    GenieMini mini = GenieService.getInstance().getActivePanningGenieMini();
    boolean inSession = false;
    if(mini != null){
        if( mini.getStatus().getGenieSequenceStatus().isInSession() &&
                !mini.getStatus().getGenieSequenceStatus().checkSequenceFinished()){
            inSession = true;
        }
    }
    Log.i(TAG,"isCurrentGenieInSession: "+inSession);
    return inSession;
}

/**
 * String resource id for the New button's label, read once when the view is created.
 */
protected abstract int getTextResourceForNewButton();

protected abstract void onNewClicked();

protected abstract void onPresetsClicked();
}
