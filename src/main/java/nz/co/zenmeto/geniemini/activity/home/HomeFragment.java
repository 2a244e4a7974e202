/*
 * Shows the home screen's time-lapse, video, community and help buttons and passes each tap to the
 * hosting activity through the Listener interface. The host is captured in onAttach, which runs
 * before onCreateView in the fragment lifecycle, so the click handlers normally find mListener
 * already set. The base class builds the root view, and this class only looks up the four buttons
 * in it and attaches click handlers.
 */
package nz.co.zenmeto.geniemini.activity.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.activity.GenieBaseFragment;

public class HomeFragment extends GenieBaseFragment {
    /**
     * Callbacks the hosting activity must implement; onAttach enforces this by casting the
     * activity to this type.
     */
    interface Listener {
        void onTimeLapseButtonTapped();
        void onVideoButtonTapped();
        void onCommunityButtonTapped();
        void onHelpButtonTapped();
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    private Listener mListener;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_home;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // When the base class returns no view, no handlers are attached and the null is returned
        // unchanged.
        if(rootView != null) {
            Button timelapse = (Button)rootView.findViewById(R.id.btn_timelapse);
            Button video= (Button)rootView.findViewById(R.id.btn_video);
            Button community = (Button)rootView.findViewById(R.id.btn_community);
            ImageButton help = (ImageButton) rootView.findViewById(R.id.help_button);

            // Each handler checks mListener for null before calling it, so a tap that arrives
            // without an attached host is ignored.
            timelapse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null) {
                        mListener.onTimeLapseButtonTapped();
                    }
                }
            });

            video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null) {
                        mListener.onVideoButtonTapped();
                    }
                }
            });

            community.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null) {
                        mListener.onCommunityButtonTapped();
                    }
                }
            });

            help.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null) {
                        mListener.onHelpButtonTapped();
                    }
                }
            });
        }
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement Listener fails here with a ClassCastException whose
            // message names the activity, instead of failing later on the first button tap.
            mListener = (Listener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement HomeFragment.Listener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
