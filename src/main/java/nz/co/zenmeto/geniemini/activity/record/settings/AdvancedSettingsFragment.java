/*
 * Shows and edits the advanced settings of the current time-lapse or video sequence, chosen by the
 * recording mode argument. onAttach registers the fragment on the event bus and requires the host
 * activity to implement Listener. onCreateView fetches the sequence from GenieSequenceUtils and
 * then builds the five setting rows. Tapping a row only tells the host, passing the sequence's
 * recording mode. New values come back as bus events, whose handlers write them into the sequence
 * and refresh the row text. The handlers use the row fields, so they depend on initSettings having
 * run.
 */
package nz.co.zenmeto.geniemini.activity.record.settings;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.activity.GenieBaseFragment;
import nz.co.zenmeto.geniemini.busevents.PresetHdrUpdatedEvent;
import nz.co.zenmeto.geniemini.busevents.PresetMoveShootDelayUpdatedEvent;
import nz.co.zenmeto.geniemini.busevents.PresetMovementEaseInOutUpdatedEvent;
import nz.co.zenmeto.geniemini.busevents.TimeLapseMovementTypeUpdatedEvent;
import nz.co.zenmeto.geniemini.model.GenieSequence;
import nz.co.zenmeto.geniemini.utils.BusNotificationUtils;
import nz.co.zenmeto.geniemini.utils.GenieSequenceUtils;

public class AdvancedSettingsFragment extends GenieBaseFragment {

    private final static String TAG = AdvancedSettingsFragment.class.getSimpleName();

    /**
     * Argument key read in onCreateView: 0 picks the time-lapse sequence, any other value the
     * video sequence.
     */
    public static final String ARG_RECORDING_MODE = "recording_mode";

    /**
     * Host activity cast in onAttach and cleared in onDetach; the tap handlers check it for null
     * so taps after detach do nothing.
     */
    private Listener mListener;

    private View mMainView;

    /**
     * Sequence whose values fill the rows; the bus handlers write updated values into this object
     * before redrawing.
     */
    private GenieSequence mGenieSequence;

    private RelativeLayout mMovementEaseInOutLayout;
    private RelativeLayout mHdrLayout;
    private RelativeLayout mMoveShootDelayLayout;
    private RelativeLayout mMovementTypeLayout;
    private RelativeLayout mSavePresetLayout;

    /**
     * Keeps the recording mode in the fragment arguments, so onCreateView reads it whenever the
     * view is built.
     */
    public static AdvancedSettingsFragment newInstance(int recordingMode) {
        AdvancedSettingsFragment fragment = new AdvancedSettingsFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_RECORDING_MODE, recordingMode);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_advanced_settings;
    }

    @Override
    protected String getDisplayTitle() {
        return getString(R.string.advanced_settings_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // If the base class returns no view, nothing is looked up or bound and null is passed on.
        if (view != null) {

            int recordingMode = getArguments().getInt(ARG_RECORDING_MODE);
            // 0 is time lapse, anything else is video
            if (recordingMode == 0) {
                mGenieSequence = GenieSequenceUtils.sharedInstance().getCurrentTimeLapseGenieSequence();
            } else {
                mGenieSequence = GenieSequenceUtils.sharedInstance().getCurrentVideoGenieSequence();
            }

            // Fails at once, because every row and handler below dereferences the sequence.
            if (mGenieSequence == null) {
                Log.e(TAG, "Genie Sequence Must not be null");
                throw new RuntimeException("Genie Sequence Must not be null in AdvancedSettingsFragment");
            }

            // Stored before initSettings, which finds all rows through this view.
            mMainView = view;
            initSettings();

        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Registered in onAttach and unregistered in onDetach, so the handlers below receive
        // events only while attached.
        BusNotificationUtils.sharedInstance().getBus().register(this);
        // The host must implement Listener; any other activity gets a ClassCastException during
        // attach.
        if (activity instanceof Listener) {
            mListener = (Listener) activity;
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implement AdvancedSettingsFragment.Listener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BusNotificationUtils.sharedInstance().unregister(this);

        mListener = null;
    }

    /**
     * Each row is the same item layout, so the title and value text views are found by the same
     * IDs inside each row. Each row gets its title, its current value from the sequence and a
     * click listener. Visibility is set last, once all the row fields exist.
     */
    private void initSettings() {

        //Movement ease
        mMovementEaseInOutLayout = (RelativeLayout) mMainView.findViewById(R.id.advanced_settings_item_movement_ease_in_out);
        mHdrLayout = (RelativeLayout) mMainView.findViewById(R.id.advanced_settings_item_hdr);
        mMoveShootDelayLayout = (RelativeLayout) mMainView.findViewById(R.id.advanced_settings_item_move_shoot_delay);
        mMovementTypeLayout = (RelativeLayout) mMainView.findViewById(R.id.advanced_settings_item_time_lapse_movement_type);
        mSavePresetLayout = (RelativeLayout) mMainView.findViewById(R.id.advanced_settings_item_save_preset);

        ((TextView) mMovementEaseInOutLayout.findViewById(R.id.settings_item_title_text_view)).setText(getString(R.string.advanced_setting_movement_ease_in_out_title));
        ((TextView) mMovementEaseInOutLayout.findViewById(R.id.settings_item_title_line_two_text_view)).setText(getString(R.string.advanced_setting_movement_ease_in_out_line_two_title));
        ((TextView) mMovementEaseInOutLayout.findViewById(R.id.settings_item_value_text_view)).setText(String.format(getString(R.string.advanced_setting_movement_ease_in_out_value), mGenieSequence.getEaseInOutDuration()));
        mMovementEaseInOutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMovementEaseInOutTapped();
            }
        });

        //HDR
        ((TextView) mHdrLayout.findViewById(R.id.settings_item_title_text_view)).setText(getString(R.string.advanced_setting_hdr_title));
        // Durations at or below 0.01 count as off: 0.0 shows the off text, while 0.5 is formatted
        // into the value string.
        if (mGenieSequence.getHDRDuration() > 0.01f) {
            ((TextView) mHdrLayout.findViewById(R.id.settings_item_value_text_view)).setText(String.format(getString(R.string.advanced_setting_hdr_value), mGenieSequence.getHDRDuration()));
        } else {
            ((TextView) mHdrLayout.findViewById(R.id.settings_item_value_text_view)).setText(getString(R.string.advanced_setting_hdr_off));
        }
        mHdrLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onHdrTapped();
            }
        });

        //Move shoot delay
        ((TextView) mMoveShootDelayLayout.findViewById(R.id.settings_item_title_text_view)).setText(getString(R.string.advanced_setting_move_shoot_delay_title));
        ((TextView) mMoveShootDelayLayout.findViewById(R.id.settings_item_value_text_view)).setText(String.format(getString(R.string.advanced_setting_move_shoot_delay_value), mGenieSequence.getMoveShootDelay()));
        mMoveShootDelayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMoveShootDelayTapped();
            }
        });

        //Movement Type
        ((TextView) mMovementTypeLayout.findViewById(R.id.settings_item_title_text_view)).setText(getString(R.string.advanced_setting_movement_type_title));
        ((TextView) mMovementTypeLayout.findViewById(R.id.settings_item_value_text_view)).setText(mGenieSequence.getTimeLapseMovementType() == 0 ? getString(R.string.advanced_setting_movement_type_value_move_shoot_move) : getString(R.string.advanced_setting_movement_type_value_continuous));
        mMovementTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMovementTypeTapped();
            }
        });

        //Save preset
        ((TextView) mSavePresetLayout.findViewById(R.id.settings_item_title_text_view)).setText(getString(R.string.advanced_setting_save_preset_title));
        mSavePresetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSavePresetTapped();
            }
        });

        // Run after binding so the rows shown match the recording and movement type already stored
        // in the sequence.
        updateItemVisibility();
    }

    /**
     * Uses the sequence's own recording mode, not the fragment argument. In video mode (1), the
     * HDR, move-shoot delay and movement type rows are hidden along with separators two to four.
     * In any other mode, the delay row and separator three are hidden only when the movement type
     * is 4. For example, type 0 shows the delay row and type 4 hides it.
     */
    private void updateItemVisibility() {
        // Recording mode 1 is video
        if (mGenieSequence.getRecordingMode() == 1) {
            mHdrLayout.setVisibility(View.GONE);
            mMoveShootDelayLayout.setVisibility(View.GONE);
            mMovementTypeLayout.setVisibility(View.GONE);
            mMainView.findViewById(R.id.seperator_two).setVisibility(View.GONE);
            mMainView.findViewById(R.id.seperator_three).setVisibility(View.GONE);
            mMainView.findViewById(R.id.seperator_four).setVisibility(View.GONE);
        } else {
            //If the user has selected continuous don't show move shoot delay option
            if (mGenieSequence.getTimeLapseMovementType() == 4) {
                mMoveShootDelayLayout.setVisibility(View.GONE);
                mMainView.findViewById(R.id.seperator_three).setVisibility(View.GONE);
            } else {
                mMoveShootDelayLayout.setVisibility(View.VISIBLE);
                mMainView.findViewById(R.id.seperator_three).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each tap handler passes the sequence's recording mode, so the host knows which sequence the
     * requested change is for.
     */
    private void onMovementEaseInOutTapped() {
        if (mListener != null) {
            mListener.onMovementEaseInOutTapped(mGenieSequence.getRecordingMode());
        }
    }

    /**
     * Same pattern as the ease handler: forward only if a host is attached.
     */
    private void onHdrTapped() {
        if (mListener != null) {
            mListener.onHdrTapped(mGenieSequence.getRecordingMode());
        }
    }

    /**
     * Forwards the delay tap; this row is reachable only while the visibility rules show it.
     */
    private void onMoveShootDelayTapped() {
        if (mListener != null) {
            mListener.onMoveShootDelayTapped(mGenieSequence.getRecordingMode());
        }
    }

    /**
     * The save preset row has no value text; the tap is only forwarded to the host.
     */
    private void onSavePresetTapped() {
        if (mListener != null) {
            mListener.onSavePresetTapped(mGenieSequence.getRecordingMode());
        }
    }

    /**
     * The new type arrives later through timeLapseMovementTypeUpdated, not from this call.
     */
    private void onMovementTypeTapped() {
        if (mListener != null) {
            mListener.onMovementTypeTapped(mGenieSequence.getRecordingMode());
        }
    }

    /**
     * Stores the new ease duration, then formats the event's value into the row rather than
     * reading it back from the sequence.
     */
    @Subscribe
    public void movementEaseInOutUpdated(PresetMovementEaseInOutUpdatedEvent movementEaseInUpdatedEvent) {
        //Update value
        mGenieSequence.setEaseInOutDuration(movementEaseInUpdatedEvent.getUpdatedMovementEaseIn());

        //Update the view
        ((TextView) mMovementEaseInOutLayout.findViewById(R.id.settings_item_value_text_view)).setText(String.format(getString(R.string.advanced_setting_movement_ease_in_out_value), movementEaseInUpdatedEvent.getUpdatedMovementEaseIn()));
    }

    /**
     * Uses the same 0.01 threshold as initSettings, so an update to 0 switches the row to the off
     * text.
     */
    @Subscribe
    public void hdrUpdated(PresetHdrUpdatedEvent hdrUpdatedEvent) {
        //Update value
        mGenieSequence.setHDRDuration(hdrUpdatedEvent.getUpdatedHdr());
        //Update the view
        if (mGenieSequence.getHDRDuration() > 0.01f) {
            ((TextView) mHdrLayout.findViewById(R.id.settings_item_value_text_view)).setText(String.format(getString(R.string.advanced_setting_hdr_value), mGenieSequence.getHDRDuration()));
        } else {
            ((TextView) mHdrLayout.findViewById(R.id.settings_item_value_text_view)).setText(getString(R.string.advanced_setting_hdr_off));
        }
    }

    /**
     * Stores the new delay and shows the event's value in the delay row.
     */
    @Subscribe
    public void moveShootDelayUpdated(PresetMoveShootDelayUpdatedEvent moveShootDelayUpdatedEvent) {
        //Update value
        mGenieSequence.setMoveShootDelay(moveShootDelayUpdatedEvent.getupdatedMoveShootDelay());
        //Update the view
        ((TextView) mMoveShootDelayLayout.findViewById(R.id.settings_item_value_text_view)).setText(String.format(getString(R.string.advanced_setting_move_shoot_delay_value), moveShootDelayUpdatedEvent.getupdatedMoveShootDelay()));
    }

    /**
     * Type 0 is labelled move-shoot-move and any other value continuous. Visibility is then worked
     * out again, because the type decides whether the delay row is shown.
     */
    @Subscribe
    public void timeLapseMovementTypeUpdated(TimeLapseMovementTypeUpdatedEvent timeLapseMovementTypeUpdatedEvent) {
        //Update value
        mGenieSequence.setTimeLapseMovementType(timeLapseMovementTypeUpdatedEvent.getUpdatedTimeLapseMovementType());
        //Update the view
        ((TextView) mMovementTypeLayout.findViewById(R.id.settings_item_value_text_view)).setText(mGenieSequence.getTimeLapseMovementType() == 0 ? getString(R.string.advanced_setting_movement_type_value_move_shoot_move) : getString(R.string.advanced_setting_movement_type_value_continuous));
        updateItemVisibility();
    }

    /**
     * Implemented by the host activity. Each callback receives the recording mode of the sequence
     * being edited, 1 meaning video as in updateItemVisibility.
     */
    interface Listener {
        void onMovementEaseInOutTapped(int recordingMode);

        void onHdrTapped(int recordingMode);

        void onMoveShootDelayTapped(int recordingMode);

        void onMovementTypeTapped(int recordingMode);

        void onSavePresetTapped(int recordingMode);
    }

}
