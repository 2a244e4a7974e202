/*
 * Shows one preset's picture as a single page of the preset pager, plus an overlay that fades in
 * and out to mark the preset for deletion. The owner sets the preset and the click, long-click and
 * background listeners first, and onCreateView then loads the picture and wires those listeners.
 * showDeletePresetOverlay and hideDeletePresetOverlay work on the overlay found during
 * onCreateView, so they need the view to exist and the fragment to be attached.
 */
package nz.co.zenmeto.geniemini.activity.preset.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.model.GenieSequence;
import nz.co.zenmeto.geniemini.ui.RoundedImageView;
import nz.co.zenmeto.geniemini.utils.PresetManager;

public class PresetImageViewFragment extends Fragment {

    /**
     * Preset to display; if it is still null when the view is built, the page shows no picture and
     * gets no listeners.
     */
    GenieSequence mGenieSequence;

    /**
     * Looked up in onCreateView whether or not a preset is set, so the show and hide methods can
     * always reach it once the view exists.
     */
    View mDeletePresetOverlayView;

    /**
     * These are read only in onCreateView, so setting them after the view is built has no effect
     * on that view.
     */
    View.OnClickListener mOnClickListener, mOnBackgroundClickListener;
    View.OnLongClickListener mOnLongClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_preset_image_slider, container, false);

        if (mGenieSequence != null) {
            RoundedImageView roundedImageView = (RoundedImageView) rootView.findViewById(R.id.preset_image_view);

            // An empty or null file path means a built-in picture, so the stored image type is
            // mapped to a drawable resource id; otherwise the bitmap is loaded from the file.
            if (TextUtils.isEmpty(mGenieSequence.imageFilePath)) {
                int imageResource = PresetManager.sharedInstance().getResourceIdForPresetImageId(
                        mGenieSequence.imageResourceType);
                roundedImageView.setImageResourceBitmap(imageResource);
            } else {
                roundedImageView.setImageFileBitmap(mGenieSequence.imageFilePath);
            }

            roundedImageView.setOnClickListener(mOnClickListener);
            roundedImageView.setOnLongClickListener(mOnLongClickListener);

            // The background only takes clicks when a listener was given; setClickable makes the
            // root view take taps that miss the image.
            if (mOnBackgroundClickListener != null) {
                rootView.setClickable(true);
                rootView.setOnClickListener(mOnBackgroundClickListener);
            }
        }

        mDeletePresetOverlayView = rootView.findViewById(R.id.delete_preset_overlay_view);

        return rootView;
    }

    public void setPreset(GenieSequence genieSequence) {
        mGenieSequence = genieSequence;
    }

    public GenieSequence getPreset() {
        return mGenieSequence;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        mOnLongClickListener = listener;
    }

    public void setOnBackgroundClickListener(View.OnClickListener listener) {
        mOnBackgroundClickListener = listener;
    }

    /**
     * Makes the overlay visible right away and fades it in; it uses getActivity, so the fragment
     * must be attached.
     */
    public void showDeletePresetOverlay() {

        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);

        mDeletePresetOverlayView.setVisibility(View.VISIBLE);
        mDeletePresetOverlayView.startAnimation(animation);
    }

    public void hideDeletePresetOverlay() {

        // The overlay stays visible while the fade-out plays and becomes INVISIBLE only when the
        // animation ends, so it keeps its space in the layout.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mDeletePresetOverlayView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Set VISIBLE before starting so the fade-out can be seen even if the overlay was hidden.
        mDeletePresetOverlayView.setVisibility(View.VISIBLE);
        mDeletePresetOverlayView.startAnimation(animation);
    }
}
