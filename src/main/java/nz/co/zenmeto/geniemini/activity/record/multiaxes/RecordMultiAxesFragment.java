/*
 * Abstract fragment base shared by the time-lapse and video multi-axis screens, showing one small
 * status item each for panning, tilting and tracking. onCreateView binds the three items. It
 * routes their taps and the settings button to the host activity, which onAttach casts to
 * Listener. It also takes mSequence from the shared GenieSequenceUtils slot that matches the
 * subclass. onResume and onGenieMiniReady redraw through updateUI. updateUI shows an item only
 * while its Genie is connected and sets its direction text, its colour and its progress text.
 * Progress compares the Genie's current angle against the sequence's movement distance for that
 * axis.
 */
package nz.co.zenmeto.geniemini.activity.record.multiaxes;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.activity.BleGenieBaseFragment;
import nz.co.zenmeto.geniemini.bluetooth.GenieService;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;
import nz.co.zenmeto.geniemini.model.GenieSequence;
import nz.co.zenmeto.geniemini.utils.FormattingUtils;
import nz.co.zenmeto.geniemini.utils.GenieSequenceUtils;

public abstract class RecordMultiAxesFragment extends BleGenieBaseFragment {

    private final static String TAG = RecordMultiAxesFragment.class.getSimpleName();


    /**
     * The sequence being displayed, set in onCreateView. updateUI, the progress methods and the
     * settings and more-info callbacks all dereference it without a null check, so it must be
     * non-null before any of them run.
     */
    protected GenieSequence mSequence;

    /**
     * The host activity, set in onAttach and cleared in onDetach. Every forwarding call checks it
     * for null, so taps made while detached are dropped.
     */
    protected Listener mListener;

    // Small panning status indicator
    protected RelativeLayout mPanningAxisItemLayout;
    protected TextView mPanningTypeTextView;
    protected TextView mPanningProgressTextView;
    protected TextView mPanningDirectionTextView;

    // Small tilting status indicator
    protected RelativeLayout mTiltingAxisItemLayout;
    protected TextView mTiltingTypeTextView;
    protected TextView mTiltingProgressTextView;
    protected TextView mTiltingDirectionTextView;

    // Small tracking status indicator
    protected RelativeLayout mTrackingAxisItemLayout;
    protected TextView mTrackingTypeTextView;
    protected TextView mTrackingProgressTextView;
    protected TextView mTrackingDirectionTextView;

    protected ImageButton mAdvancedSettingsButton;

    /**
     * Dims all three items to 5% opacity. Visibility and click listeners are left unchanged, so
     * dimmed items still respond to taps; showGenieAxesItems restores full opacity.
     */
    protected void hideGenieAxesItems() {
        mPanningAxisItemLayout.setAlpha(0.05f);
        mTiltingAxisItemLayout.setAlpha(0.05f);
        mTrackingAxisItemLayout.setAlpha(0.05f);
    }

    protected void showGenieAxesItems() {
        mPanningAxisItemLayout.setAlpha(1.0f);
        mTiltingAxisItemLayout.setAlpha(1.0f);
        mTrackingAxisItemLayout.setAlpha(1.0f);
    }


    /**
     * With no active panning Genie the text is left as it was. Values are rounded to whole
     * degrees: an in-session angle of 37.6 against a distance of 90 shows "38°/90°".
     */
    protected void updatePanningProgressText() {
        GenieMini genie = GenieService.getInstance().getActivePanningGenieMini();
        if (genie != null) {
            int currentValue;
            int maxValue;

            if (genie.getStatus().getGenieSequenceStatus().isInSession()) {
                // Display the in session angle of the axis
                currentValue = Math.round(genie.getStatus().getGenieSequenceStatus().getAdjustedInSessionAngle());
                maxValue = Math.round(mSequence.getMovementDistanceForAxisType((byte) 0));
                mPanningProgressTextView.setText(currentValue + "°/" + maxValue + "°");
            } else {
                if (isPanningAtHome(genie)) {
                    // At home, only the total distance is shown, for example "90°".
                    maxValue = Math.round(mSequence.getMovementDistanceForAxisType((byte) 0));
                    mPanningProgressTextView.setText(maxValue + "°");
                } else {
                    // The absolute value is taken, so a sequence angle of -45.2 shows as
                    // "45°/90°".
                    currentValue = Math.round(Math.abs(genie.getStatus().getGenieSequenceStatus().getSequenceVariables().mSequenceAngle));
                    maxValue = Math.round(mSequence.getMovementDistanceForAxisType((byte) 0));
                    mPanningProgressTextView.setText(currentValue + "°/" + maxValue + "°");
                }
            }
        }
    }

    /**
     * Same logic as the panning text, but it uses the active tilting Genie and axis code 1.
     */
    protected void updateTiltingProgressText() {
        GenieMini genie = GenieService.getInstance().getActiveTiltingGenieMini();
        if (genie != null) {
            int currentValue;
            int maxValue;

            if (genie.getStatus().getGenieSequenceStatus().isInSession()) {
                // Display the in session angle of the axis
                currentValue = Math.round(genie.getStatus().getGenieSequenceStatus().getAdjustedInSessionAngle());
                maxValue = Math.round(mSequence.getMovementDistanceForAxisType((byte) 1));
                mTiltingProgressTextView.setText(currentValue + "°/" + maxValue + "°");
            } else {
                if (isTiltingAtHome(genie)) {
                    maxValue = Math.round(mSequence.getMovementDistanceForAxisType((byte) 1));
                    mTiltingProgressTextView.setText(maxValue + "°");
                } else {
                    currentValue = Math.round(Math.abs(genie.getStatus().getGenieSequenceStatus().getSequenceVariables().mSequenceAngle));
                    maxValue = Math.round(mSequence.getMovementDistanceForAxisType((byte) 1));
                    mTiltingProgressTextView.setText(currentValue + "°/" + maxValue + "°");
                }
            }
        }
    }

    /**
     * Same structure as the panning text, but with axis code 2 and no degree signs.
     */
    protected void updateTrackingProgressText() {
        GenieMini genie = GenieService.getInstance().getActiveLinearGenieMini();
        if (genie != null) {
            int currentValue;
            int maxValue;

            if (genie.getStatus().getGenieSequenceStatus().isInSession()) {
                // Display the in session angle of the axis
                currentValue = Math.round(genie.getStatus().getGenieSequenceStatus().getAdjustedInSessionAngle());
                maxValue = Math.round(mSequence.getMovementDistanceForAxisType((byte) 2));
                mTrackingProgressTextView.setText(currentValue + "/" + maxValue);
            } else {
                if (isLinearAtHome(genie)) {
                    maxValue = Math.round(mSequence.getMovementDistanceForAxisType((byte) 2));
                    // Appending "" turns the int into text, so a distance of 300 shows as "300".
                    mTrackingProgressTextView.setText(maxValue + "");
                } else {
                    // Out of session and away from home, this uses the status's absolute angle
                    // without Math.abs, unlike the angular axes, so a negative value keeps its
                    // sign, e.g. "-12/300".
                    currentValue = Math.round(genie.getStatus().mAbsoluteAngle);
                    maxValue = Math.round(mSequence.getMovementDistanceForAxisType((byte) 2));
                    mTrackingProgressTextView.setText(currentValue + "/" + maxValue);
                }
            }
        }
    }

    /**
     * For each axis, the item is shown only while its Genie is connected. While shown, its
     * direction text, its colour and then its progress are set from mSequence. When the Genie is
     * not connected the item is GONE and its progress is not recomputed.
     */
    protected void updateUI() {

        mTrackingAxisItemLayout.setVisibility(GenieService.getInstance().isTrackingGenieConnected() ? View.VISIBLE : View.GONE);
        mTrackingDirectionTextView.setText(FormattingUtils.getInstance().getDisplayLinearDirectionFromGenieSequence(mSequence));

        mTiltingDirectionTextView.setText(FormattingUtils.getInstance().getDisplayTiltingDirectionFromGenieSequence(mSequence));

        if (GenieService.getInstance().isPanningGenieConnected()) {
            mPanningAxisItemLayout.setVisibility(View.VISIBLE);
            mPanningDirectionTextView.setText(FormattingUtils.getInstance().getDisplayPanningDirectionFromGenieSequence(mSequence));
            // The same colour goes on both the progress text and the direction text, so the two
            // stay matched.
            int panProgressColor = getProgressTextColorForAxis((byte) 0);
            mPanningProgressTextView.setTextColor(panProgressColor);
            mPanningDirectionTextView.setTextColor(panProgressColor);

             updatePanningProgressText();
        } else {

                mPanningAxisItemLayout.setVisibility(View.GONE);
        }

        if (GenieService.getInstance().isTiltingGenieConnected()) {
            mTiltingAxisItemLayout.setVisibility(View.VISIBLE);
            mTiltingDirectionTextView.setText(FormattingUtils.getInstance().getDisplayTiltingDirectionFromGenieSequence(mSequence));
            int progressColor = getProgressTextColorForAxis((byte) 1);
            mTiltingProgressTextView.setTextColor(progressColor);
            mTiltingDirectionTextView.setTextColor(progressColor);
            updateTiltingProgressText();
        } else {

                mTiltingAxisItemLayout.setVisibility(View.GONE);
        }

        if (GenieService.getInstance().isTrackingGenieConnected()) {
            mTrackingAxisItemLayout.setVisibility(View.VISIBLE);
            mTrackingDirectionTextView.setText(FormattingUtils.getInstance().getDisplayLinearDirectionFromGenieSequence(mSequence));
            int trackingColor = getProgressTextColorForAxis((byte) 2);
            mTrackingProgressTextView.setTextColor(trackingColor);
            mTrackingDirectionTextView.setTextColor(trackingColor);

            updateTrackingProgressText();
        } else {

                mTrackingAxisItemLayout.setVisibility(View.GONE);

        }
    }

    private boolean isLinearAtHome(GenieMini genieMini) {
        return true;
    }

    private boolean isLinearAtEnd(GenieMini genieMini) {
        return false;
    }

    private boolean isPanningAtHome(GenieMini genieMini) {
        return false;
    }

    private boolean isPanningAtEnd(GenieMini genieMini) {
        return false;
    }

    private boolean isTiltingAtHome(GenieMini genieMini) {
        return false;
    }

    private boolean isTiltingAtEnd(GenieMini genieMini) {
        return false;
    }

    /**
     * Picks the Genie by axis code. Any other code leaves it null, and a null Genie falls through
     * to start_position_color. For a found Genie the order is: in session gives the recording
     * colour, then at home gives the start colour, then at end gives the end colour, and otherwise
     * text_light.
     */
    private int getProgressTextColorForAxis(byte axisType) {
        GenieMini genieMini = null;

        // 0 = panning, 1 = tilting, 2 = linear
        switch (axisType) {
            case 0:
                genieMini = GenieService.getInstance().getActivePanningGenieMini();
                break;
            case 1:
                genieMini = GenieService.getInstance().getActiveTiltingGenieMini();
                break;
            case 2:
                genieMini = GenieService.getInstance().getActiveLinearGenieMini();
                break;
        }

        if (genieMini != null) {
            if (axisType == 1) {
                if (genieMini.getStatus().getGenieSequenceStatus().isInSession()) {
                    return getResources().getColor(R.color.recording_color);
                } else if (isTiltingAtHome(genieMini)) {
                    return getResources().getColor(R.color.start_position_color);
                } else if (isTiltingAtEnd(genieMini)) {
                    return getResources().getColor(R.color.end_position_color);
                } else {
                    return getResources().getColor(R.color.text_light);
                }
            } else if (axisType == 0) {
                if (genieMini.getStatus().getGenieSequenceStatus().isInSession()) {
                    return getResources().getColor(R.color.recording_color);
                } else if (isPanningAtHome(genieMini)) {
                    return getResources().getColor(R.color.start_position_color);
                } else if (isPanningAtEnd(genieMini)) {
                    return getResources().getColor(R.color.end_position_color);
                } else {
                    return getResources().getColor(R.color.text_light);
                }
            } else {
                if (genieMini.getStatus().getGenieSequenceStatus().isInSession()) {
                    return getResources().getColor(R.color.recording_color);
                } else if (isLinearAtHome(genieMini)) {
                    return getResources().getColor(R.color.start_position_color);
                } else if (isLinearAtEnd(genieMini)) {
                    return getResources().getColor(R.color.end_position_color);
                } else {
                    return getResources().getColor(R.color.text_light);
                }
            }
        }

        return getResources().getColor(R.color.start_position_color);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may return null, in which case nothing is bound and mSequence stays
        // unset.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view != null) {

            mAdvancedSettingsButton = (ImageButton) view.findViewById(R.id.advanced_settings_button);

            mAdvancedSettingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        // The recording mode decides which settings the activity opens; the
                        // activity passes it on as "recording_mode".
                        mListener.onAdvancedSettingsTapped(mSequence.getRecordingMode());
                    }
                }
            });

            mPanningAxisItemLayout = (RelativeLayout) view.findViewById(R.id.pan_axis_item);
            mPanningAxisItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPanningTapped();
                }
            });
            // The lookup is scoped to the item layout because all three items reuse the same child
            // ids. A search from the root view would find the first item's children for every
            // axis.
            mPanningProgressTextView = (TextView) mPanningAxisItemLayout.findViewById(R.id.progress_text_view);
            mPanningDirectionTextView = (TextView) mPanningAxisItemLayout.findViewById(R.id.direction_text_view);
            mPanningTypeTextView = (TextView) mPanningAxisItemLayout.findViewById(R.id.panning_type_text_view);
            mPanningTypeTextView.setText(getString(R.string.multi_axes_item_type_pan));

            mTiltingAxisItemLayout = (RelativeLayout) view.findViewById(R.id.tilt_axis_item);
            mTiltingAxisItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onTiltingTapped();
                }
            });
            mTiltingProgressTextView = (TextView) mTiltingAxisItemLayout.findViewById(R.id.progress_text_view);
            mTiltingDirectionTextView = (TextView) mTiltingAxisItemLayout.findViewById(R.id.direction_text_view);
            mTiltingTypeTextView = (TextView) mTiltingAxisItemLayout.findViewById(R.id.panning_type_text_view);
            mTiltingTypeTextView.setText(getString(R.string.multi_axes_item_type_tilt));

            mTrackingAxisItemLayout = (RelativeLayout) view.findViewById(R.id.tracking_axis_item);
            mTrackingAxisItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onTrackingTapped();
                }
            });
            mTrackingProgressTextView = (TextView) mTrackingAxisItemLayout.findViewById(R.id.progress_text_view);
            mTrackingDirectionTextView = (TextView) mTrackingAxisItemLayout.findViewById(R.id.direction_text_view);
            mTrackingTypeTextView = (TextView) mTrackingAxisItemLayout.findViewById(R.id.panning_type_text_view);
            mTrackingTypeTextView.setText(getString(R.string.multi_axes_item_type_tracking));

            // The subclass type picks the shared slot. It is the same slot the activity fills when
            // an axis tap finds a session in that mode.
            mSequence = (this instanceof RecordMultiAxesTimeLapseFragment) ? GenieSequenceUtils.sharedInstance().getCurrentTimeLapseGenieSequence() : GenieSequenceUtils.sharedInstance().getCurrentVideoGenieSequence();
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails at attach, with a message naming the activity, if the host does not implement
        // Listener. Without this, taps would fail later with a less clear error.
        try {
            mListener = (Listener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement RecordFragment.Listener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws on every resume so the items reflect any Genie changes made while another screen
        // was showing.
        onGenieStatusUpdate();
    }

    protected void onPanningTapped() {
        if (mListener != null) {
            // The flag is true only for the time-lapse subclass. The activity uses it to pick the
            // shared slot and the IsTimelapse extra.
            mListener.onPanningTapped(this instanceof RecordMultiAxesTimeLapseFragment);
        }
    }

    protected void onTiltingTapped() {
        if (mListener != null) {
            mListener.onTiltingTapped(this instanceof RecordMultiAxesTimeLapseFragment);
        }
    }

    protected void onTrackingTapped() {
        if (mListener != null) {
            mListener.onTrackingTapped(this instanceof RecordMultiAxesTimeLapseFragment);
        }
    }

    protected void onGenieStatusUpdate() {
        // Redraws only when a connected panning Genie (axis 0) exists. With none, updateUI is
        // skipped even if the tilting or tracking Genie is connected.
        GenieMini genie = GenieService.getInstance().getConnectedActiveGenieMiniForAxisType((byte) 0);
        if (genie != null) {


            float rotation = (float) Math.toRadians((int) genie.getStatus().mAbsoluteAngle);

            updateUI();

        }
    }

    protected void onMoreInfo(View view) {
        if (mListener != null) {
            // The activity treats mode 0 as time lapse and any other value as video.
            mListener.onMoreInfoTapped(mSequence.getRecordingMode());
        }
    }

    /** The connected panning Genie, which also drives the linked (tracking) axis; null when none. */
    protected GenieMini getConnectedPanningGenie() {
        return GenieService.getInstance().getConnectedActiveGenieMiniForAxisType((byte) 0);
    }

    /** Sends the panning Genie back to the start of the sequence, as the single-axis screens do. */
    protected void returnToStart() {
        // Does nothing when no panning Genie is connected.
        GenieMini genie = getConnectedPanningGenie();
        if (genie != null) {
            genie.returnHome();
        }
    }

    /**
     * Empty here; subclasses may override it to react to a Genie dropping out.
     */
    protected void onGenieMiniDisconnected(GenieMini genieMini) {
    }

    protected void onGenieMiniReady(GenieMini genieMini) {
        // Redraws all three items, so a newly ready Genie's item appears with its current colour
        // and progress.
        updateUI();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface Listener {

        /**
         * Both recordingMode arguments come from mSequence.getRecordingMode().
         */
        void onAdvancedSettingsTapped(int recordingMode);
        void onMoreInfoTapped(int recordingMode);
        /**
         * isTimelapse is true only when the calling fragment is the time-lapse subclass.
         */
        void onPanningTapped(boolean isTimelapse);
        void onTiltingTapped(boolean isTimelapse);
        void onTrackingTapped(boolean isTimelapse);
    }
}
