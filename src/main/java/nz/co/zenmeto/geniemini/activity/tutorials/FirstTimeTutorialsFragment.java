/*
 * Turns the tutorials screen into a first-run welcome. It reveals the welcome texts, title,
 * separator and skip button that the shared layout otherwise leaves hidden, and it hides the
 * action bar home button. The host must implement both TutorialsFragment.Listener and
 * FirstTimeListener. As soon as the fragment is attached, it asks the host to show the
 * connect-device screen, so that screen opens on top of the welcome tutorials.
 */
package nz.co.zenmeto.geniemini.activity.tutorials;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.activity.GenieBaseActivity;

public class FirstTimeTutorialsFragment extends TutorialsFragment {

    interface FirstTimeListener {
        void onSkipTapped();
        void showConnectGenie();
    }

    /**
     * The host activity cast in onAttach; it is never cleared, so the skip handler's null check
     * only covers a click before attachment.
     */
    FirstTimeListener mFirstTimeListener;

    public static FirstTimeTutorialsFragment newInstance() {
        return new FirstTimeTutorialsFragment();
    }

    @Override
    protected String getDisplayTitle() {
        return getString(R.string.tutorial_first_time_welcome_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // All visibility changes depend on the view the base class builds; when it returns null,
        // nothing here runs.
        if (view != null) {
            // make the first time descriptions and title visible
            view.findViewById(R.id.first_time_description_one).setVisibility(View.VISIBLE);
            view.findViewById(R.id.first_time_description_two).setVisibility(View.VISIBLE);
            view.findViewById(R.id.first_time_tutorials_title).setVisibility(View.VISIBLE);
            view.findViewById(R.id.seperator_one).setVisibility(View.VISIBLE);

            // make the skip button visible
            Button skipButton = (Button)view.findViewById(R.id.skip_button);
            skipButton.setVisibility(View.VISIBLE);
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mFirstTimeListener) {
                        mFirstTimeListener.onSkipTapped();
                    }
                }
            });

            // hide the action bar back button
            ((GenieBaseActivity)getActivity()).hideActionBarHomeButton();
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // super.onAttach has already demanded TutorialsFragment.Listener, so a host passing this
        // check implements both interfaces.
        if (!(activity instanceof FirstTimeListener)) {
            throw new ClassCastException("Activity must implement FirstTimeTutorialsFragment.FirstTimeListener");
        }

        mFirstTimeListener = (FirstTimeListener)activity;

        // show the "connect genie" screen
        mFirstTimeListener.showConnectGenie();
    }
}
