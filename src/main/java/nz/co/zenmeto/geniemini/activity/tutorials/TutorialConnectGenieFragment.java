/*
 * Shows the tutorial page on connecting the Genie and hands the OK tap to the hosting activity
 * through Listener. The listener is held only from onAttach to onDetach, and the click handler
 * checks it for null, so a tap after detach does nothing.
 */
package nz.co.zenmeto.geniemini.activity.tutorials;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.activity.GenieBaseFragment;

/**
 * Tells the user how to connect the Genie; OK returns to the tutorials.
 */
public class TutorialConnectGenieFragment extends GenieBaseFragment {

    interface Listener {
        void onOkTapped();
    }

    /**
     * Package-private, and set only between onAttach and onDetach.
     */
    Listener mListener;

    public static TutorialConnectGenieFragment newInstance() {
        return new TutorialConnectGenieFragment();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_tutorial_connect_genie;
    }

    @Override
    protected String getDisplayTitle() {
        return getString(R.string.tutorial_connect_genie_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // If the base class returns no view, no OK handler is set.
        if (view != null) {
            view.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onOkTapped();
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The type is checked before the cast so that a host missing Listener fails at attach time
        // with a message naming the interface.
        if (!(activity instanceof Listener)) {
            throw new ClassCastException("Activity must implement TutorialConnectGenieFragment.Listener");
        }

        mListener = (Listener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
