/*
 * Shows the community screen and forwards each of its seven buttons to the hosting activity
 * through the Listener interface. onAttach takes the activity as that listener and rejects any
 * host that does not implement it. onCreateView wires one click handler per button id, and each
 * handler calls the matching Listener method.
 */
package nz.co.zenmeto.geniemini.activity.community;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.activity.GenieBaseFragment;

public class CommunityFragment extends GenieBaseFragment {

    /**
     * Callbacks the host activity must implement; each method maps one-to-one to a button in the
     * community layout.
     */
    interface Listener {
        void onClickFacebook();
        void onClickTwitter();
        void onClickInstagram();
        void onClickVimeo();
        void onClickYouTube();
        void onClickGooglePlus();
        void onClickSyrp();
    }

    /**
     * Set in onAttach to the host activity; the click handlers check it for null before
     * forwarding.
     */
    private Listener mListener;

    /**
     * Takes no arguments, so the fragment needs no Bundle state.
     */
    public static CommunityFragment newInstance() {
        return new CommunityFragment();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_community;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout given by getLayoutResourceId; when it returns null no
        // handlers are wired and null is passed on.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view != null) {
            // Each handler only forwards the tap and does nothing while mListener is null; opening
            // the target is left entirely to the listener.
            view.findViewById(R.id.btn_facebook).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onClickFacebook();
                    }
                }
            });

            view.findViewById(R.id.btn_twitter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onClickTwitter();
                    }
                }
            });

            view.findViewById(R.id.btn_instagram).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onClickInstagram();
                    }
                }
            });

            view.findViewById(R.id.btn_vimeo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onClickVimeo();
                    }
                }
            });

            view.findViewById(R.id.btn_youtube).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onClickYouTube();
                    }
                }
            });

            view.findViewById(R.id.btn_google_plus).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onClickGooglePlus();
                    }
                }
            });

            view.findViewById(R.id.btn_syrp_website).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onClickSyrp();
                    }
                }
            });
        }

        return view;
    }

    @Override
    protected String getDisplayTitle() {
        // Supplies the screen title to the base fragment from string resources.
        return getString(R.string.community_title);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throwing ClassCastException here means a host of the wrong type fails when the fragment
        // attaches rather than on the first tap.
        if (activity instanceof Listener) {
            mListener = (Listener) activity;
        } else {
            throw new ClassCastException("CommunityFragments parent Activity must extend CommunityFragment.Listener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
