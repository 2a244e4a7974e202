/*
 * Base fragment for editing one setting of a GenieSequence. onCreateView inflates a shared layout
 * with hours, minutes, seconds, percent and video-mode value areas. It wires taps on the first
 * three areas to the select methods. It routes the minus and plus buttons through
 * decreaseSelectedValue and increaseSelectedValue to per-value hooks that subclasses override.
 * mSelectedValue is the shared state that picks which hook runs and which area updateUi marks
 * selected, while raw touches on the root view feed both a swipe detector and a finger-drag
 * detector. The sequence must be set with setGenieSequence before the view is created, because
 * onCreateView already runs updateUi, and the subclass versions read the sequence.
 */
package nz.co.zenmeto.geniemini.activity.record.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.model.GenieSequence;
import nz.co.zenmeto.geniemini.ui.OnFingerDragDetector;
import nz.co.zenmeto.geniemini.ui.OnSwipeListener;
import nz.co.zenmeto.geniemini.ui.PressableImageButton;

/**
 * Shows the values of a sequence setting (hours (hidden by default), minutes, seconds, percentage or video mode)
 * Static properties define what changeRecordValue is currently selected
 */
public abstract class ChangeRecordSettingsFragment extends Fragment implements View.OnTouchListener, OnSwipeListener.SwipeListener, OnFingerDragDetector.OnFingerDragListener
{
    /**
     * Codes stored in mSelectedValue; each one picks one increment/decrement hook pair and one
     * case in updateUi. The codes are only compared in switches, so their numeric order carries no
     * meaning.
     */
    public static final int CHANGE_RECORD_VALUE_MINUTES = 1;
    public static final int CHANGE_RECORD_VALUE_SECONDS = 2;
    public static final int CHANGE_RECORD_VALUE_PERCENTAGE = 3;
    public static final int CHANGE_RECORD_VALUE_VIDEO_MODE = 4;
    public static final int CHANGE_RECORD_VALUE_HOURS = 5;

    private static final String TAG = ChangeRecordSettingsFragment.class.getSimpleName();

    /**
     * Built in onCreateView around mSwipeListener, which was given this fragment as its
     * SwipeListener; it receives every touch passed on by onTouch.
     */
    protected GestureDetector mGestureDetector;
    /**
     * Given this fragment as its drag listener and a pixels-per-step size in onCreateView; like
     * the gesture detector, it sees every touch from onTouch.
     */
    protected OnFingerDragDetector mOnFingerDragDetector;
    protected OnSwipeListener mSwipeListener;
    /**
     * Optional: every call on it, here and in the subclasses, is guarded by a null check. Without
     * a listener, OK, more-info and value-change events are simply dropped.
     */
    protected OnChangeRecordSettingsListener mOnChangeRecordSettingsListener;

    /**
     * All view fields are filled by onCreateView and are null before it runs. The show/hide,
     * select, cancelPress and updateUi methods dereference them, so none of those may be called
     * before the view exists.
     */
    protected TextView mDescriptionTextView;
    protected RelativeLayout mHoursValueLayout;
    protected TextView mHoursValueTextView;
    protected TextView mHoursExtensionTextView;
    protected RelativeLayout mMinutesValueLayout;
    protected TextView mMinutesValueTextView;
    protected TextView mMinutesExtensionTextView;
    protected RelativeLayout mSecondsValueLayout;
    protected TextView mSecondsValueTextView;
    protected TextView mSecondsExtensionTextView;
    protected RelativeLayout mPercentValueLayout;
    protected TextView mPercentValueTextView;
    protected TextView mValueTypeTextView;
    protected RelativeLayout mVideoModeValueLayout;
    protected TextView mVideoModeTitleTextView;
    protected ImageView mVideoModeIconImageView;
    protected Button mOkButton;
    protected PressableImageButton mLeftButton;
    protected PressableImageButton mRightButton;
    protected Button mMoreInfoButton;

    //selected value for +/- and swipe events
    protected int mSelectedValue = CHANGE_RECORD_VALUE_SECONDS;
    /**
     * Sequence being edited; subclass hooks change this object, and the same instance is passed to
     * onValueChanged.
     */
    protected GenieSequence mGenieSequence;

    public ChangeRecordSettingsFragment()
    {
    }

    /**
     * Looks up and wires every view, then calls selectSeconds so the seconds area starts selected.
     * Because selectSeconds calls updateUi, a subclass's updateUi already runs here. A subclass
     * that wants another starting selection sets mSelectedValue after calling super, as the mode
     * fragment does.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_dialog_change_record_settings, container, false);

        if (rootView != null)
        {
            mDescriptionTextView = (TextView) rootView.findViewById(R.id.description_text);
            // getDescription runs before any other view field is found, so an implementation must
            // not touch the other view fields.
            mDescriptionTextView.setText(getDescription());

            mHoursValueLayout = (RelativeLayout) rootView.findViewById(R.id.hours_value_layout);
            // Tapping an area only changes which value the buttons, drags and swipes act on; it
            // does not change the value itself.
            mHoursValueLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    selectHours();
                }
            });
            mHoursValueTextView = (TextView) rootView.findViewById(R.id.hours_value_value);
            mHoursExtensionTextView = (TextView) rootView.findViewById(R.id.hours_value_extension);

            mMinutesValueLayout = (RelativeLayout) rootView.findViewById(R.id.minutes_value_layout);
            mMinutesValueLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    selectMinutes();
                }
            });
            mMinutesValueTextView = (TextView) rootView.findViewById(R.id.minutes_value_value);
            mMinutesExtensionTextView = (TextView) rootView.findViewById(R.id.minutes_value_extension);

            mSecondsValueLayout = (RelativeLayout) rootView.findViewById(R.id.seconds_value_layout);

            mSecondsValueLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    selectSeconds();
                }
            });

            mSecondsValueTextView = (TextView) rootView.findViewById(R.id.seconds_value_value);
            mSecondsExtensionTextView = (TextView) rootView.findViewById(R.id.seconds_value_extension);

            // The percent and video-mode areas get no tap listener, so they can only be selected
            // through selectPercentage or selectVideoMode.
            mPercentValueLayout = (RelativeLayout) rootView.findViewById(R.id.percent_value_layout);

            mPercentValueTextView = (TextView) rootView.findViewById(R.id.percent_value_value);

            mVideoModeValueLayout = (RelativeLayout) rootView.findViewById(R.id.video_mode_value_layout);

            mVideoModeTitleTextView = (TextView) rootView.findViewById(R.id.video_mode_value_text_view);
            mVideoModeIconImageView = (ImageView) rootView.findViewById(R.id.video_mode_icon_image_view);

            mValueTypeTextView = (TextView) rootView.findViewById(R.id.value_type_text_view);

            mOkButton = (Button) rootView.findViewById(R.id.ok_button);
            mOkButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (mOnChangeRecordSettingsListener != null)
                    {
                        mOnChangeRecordSettingsListener.onOkClicked();
                    }
                }
            });

            mMoreInfoButton = (Button) rootView.findViewById(R.id.more_info_button);
            mMoreInfoButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (mOnChangeRecordSettingsListener != null)
                    {
                        mOnChangeRecordSettingsListener.onMoreInfoClicked();
                    }
                }
            });

            mLeftButton = (PressableImageButton) rootView.findViewById(R.id.value_minus_button);
            // onPressDown forwards to onPressInterval, so the first touch steps the value once
            // right away, and each further interval callback from the button steps again. Every
            // step runs updateUi so the display follows the change. The boolean result of
            // decreaseSelectedValue is ignored here.
            mLeftButton.setOnPressListener(new PressableImageButton.OnPressListener()
            {
                @Override
                public void onPressDown()
                {
                    onPressInterval();
                }

                @Override
                public void onPressInterval()
                {
                    decreaseSelectedValue();
                    updateUi();
                }
            });
            // The image comes from an overridable hook, so a subclass can swap the icon; the mode
            // fragment uses arrows.
            mLeftButton.setImageDrawable(getResources().getDrawable(getMinusButtonImageResource()));

            mRightButton = (PressableImageButton) rootView.findViewById(R.id.value_plus_button);
            mRightButton.setOnPressListener(new PressableImageButton.OnPressListener()
            {
                @Override
                public void onPressDown()
                {
                    onPressInterval();
                }

                @Override
                public void onPressInterval()
                {
                    increaseSelectedValue();
                    updateUi();
                }
            });
            mRightButton.setImageDrawable(getResources().getDrawable(getPlusButtonImageResource()));

            // The swipe listener calls back this fragment and is handed to GestureDetector as its
            // gesture listener, so gestures on the root view end in the onXxxSwipe methods.
            mSwipeListener = new OnSwipeListener(this);
            mGestureDetector = new GestureDetector(rootView.getContext(), mSwipeListener);

            mOnFingerDragDetector = new OnFingerDragDetector(this);
            // Pixel size of one drag step, read from a dimension resource; a drag shorter than
            // this produces no step.
            int pixelsPerStep = getResources().getDimensionPixelSize(R.dimen.pixels_dragged_per_setting_value_change);
            mOnFingerDragDetector.setPixelsPerStep(pixelsPerStep);

            // Seconds is the default selection, matching the field's initial value.
            selectSeconds();
        }

        // The touch listener is attached only after both detectors exist, because onTouch uses
        // them without null checks.
        if (rootView != null)
        {
            rootView.setOnTouchListener(this);
        }

        return rootView;
    }

    protected int getMinusButtonImageResource()
    {
        return R.drawable.minus_value_button;
    }

    protected int getPlusButtonImageResource()
    {
        return R.drawable.plus_value_button;
    }

    /**
     * Increases currently selected value by 1
     */
    protected boolean increaseSelectedValue()
    {
        // Sends one step to the hook for mSelectedValue and returns its result. An unknown code
        // falls to default and still reports true. Since every base hook returns true, only a
        // subclass override can make a step fail.
        boolean success = true;

        switch (mSelectedValue)
        {
            case CHANGE_RECORD_VALUE_MINUTES:
                success = incrementMinutesClicked();
                break;
            case CHANGE_RECORD_VALUE_SECONDS:
                success = incrementSecondsClicked();
                break;
            case CHANGE_RECORD_VALUE_PERCENTAGE:
                success = incrementPercentageClicked();
                break;
            case CHANGE_RECORD_VALUE_VIDEO_MODE:
                success = incrementVideoModeClicked();
                break;
            case CHANGE_RECORD_VALUE_HOURS:
                success = incrementHoursClicked();
                break;
            default:
                break;
        }

        return success;
    }

    /**
     * Decreases currently selected value by 1
     */
    protected boolean decreaseSelectedValue()
    {
        // Mirror of increaseSelectedValue for one downward step, with the same routing and the
        // same true default.
        boolean success = true;

        switch (mSelectedValue)
        {
            case CHANGE_RECORD_VALUE_MINUTES:
                success = decrementMinutesClicked();
                break;
            case CHANGE_RECORD_VALUE_SECONDS:
                success = decrementSecondsClicked();
                break;
            case CHANGE_RECORD_VALUE_PERCENTAGE:
                success = decrementPercentageClicked();
                break;
            case CHANGE_RECORD_VALUE_VIDEO_MODE:
                success = decrementVideoModeClicked();
                break;
            case CHANGE_RECORD_VALUE_HOURS:
                success = decrementHoursClicked();
                break;
            default:
                break;
        }

        return success;
    }

    /**
     * Both detectors see every event. Returning false leaves the event to the view's own touch
     * handling rather than consuming it here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        mGestureDetector.onTouchEvent(event);
        mOnFingerDragDetector.onTouchEvent(event);
        return false;
    }

    /**
     * The base version ignores horizontal drag steps and reports true. The interval fragment
     * overrides it to repeat the selected step.
     */
    @Override
    public boolean fingerDraggedX(int stepsDragged)
    {
        return true;
    }

    @Override
    public boolean fingerDraggedY(int stepsDragged)
    {
        // do nothing
        return true;
    }

    /**
     * The base swipe callbacks do nothing and return false. The mode fragment overrides left and
     * right to cycle the video mode.
     */
    @Override
    public boolean onLeftSwipe()
    {
        // do nothing
        return false;
    }

    @Override
    public boolean onRightSwipe()
    {
        // do nothing
        return false;
    }

    @Override
    public boolean onUpSwipe()
    {
        // do nothing
        return false;
    }

    @Override
    public boolean onDownSwipe()
    {
        // do nothing
        return false;
    }

    /**
     * Cancels any press in progress on both buttons. The interval fragment calls it before showing
     * a constraint dialog. It needs the view to exist, since both button fields are set only in
     * onCreateView.
     */
    public void cancelPress()
    {
        mLeftButton.cancelPress();
        mRightButton.cancelPress();
    }

    /* *** Decrement and increment for each value *** */

    protected boolean decrementHoursClicked()
    {
        // Override this
        return true;
    }

    /**
     * Each hook performs one step on the sequence and returns whether it succeeded. The base
     * versions change nothing and return true, so a value that a subclass does not override
     * silently stays as it is.
     */
    protected boolean incrementHoursClicked()
    {
        // Override this
        return true;
    }

    protected boolean decrementMinutesClicked()
    {
        // Override this
        return true;
    }

    protected boolean incrementMinutesClicked()
    {
        // Override this
        return true;
    }

    protected boolean decrementSecondsClicked()
    {
        // Override this
        return true;
    }

    protected boolean incrementSecondsClicked()
    {
        // Override this
        return true;
    }

    protected boolean incrementPercentageClicked()
    {
        // Override this
        return true;
    }

    protected boolean decrementPercentageClicked()
    {
        // Override this
        return true;
    }

    protected boolean incrementVideoModeClicked()
    {
        // Override this
        return true;
    }

    protected boolean decrementVideoModeClicked()
    {
        // Override this
        return true;
    }

    /**
     * Must be called before onCreateView. Only the reference is stored, so later changes made by
     * the hooks land on the caller's object.
     */
    public void setGenieSequence(GenieSequence geniesequence)
    {
        this.mGenieSequence = geniesequence;
    }


    /**
     * Text for the description area. onCreateView calls it once, and the mode fragment calls it
     * again on every updateUi.
     */
    abstract protected String getDescription();


    /* *** Select different values and do linked UI changes  *** */

    protected void selectSeconds()
    {
        // Each select method sets mSelectedValue and refreshes the display, so later button
        // presses, drags and swipes act on that value.
        mSelectedValue = CHANGE_RECORD_VALUE_SECONDS;
        updateUi();
    }

    protected void selectMinutes()
    {
        mSelectedValue = CHANGE_RECORD_VALUE_MINUTES;
        updateUi();
    }

    protected void selectHours()
    {
        mSelectedValue = CHANGE_RECORD_VALUE_HOURS;
        updateUi();
    }

    protected void selectPercentage()
    {
        mSelectedValue = CHANGE_RECORD_VALUE_PERCENTAGE;
        updateUi();
    }

    protected void selectVideoMode()
    {
        mSelectedValue = CHANGE_RECORD_VALUE_VIDEO_MODE;
        updateUi();
    }


    protected boolean shouldShowHours()
    {
        // Don't show hours by default
        return false;
    }


    protected void showHours()
    {
        mHoursValueLayout.setVisibility(View.VISIBLE);
        mHoursValueTextView.setVisibility(View.VISIBLE);
        mHoursExtensionTextView.setVisibility(View.VISIBLE);
    }

    protected void hideHours()
    {
        // Zeroes the hours area's end margin as well as hiding the area, its value and its suffix
        // text. Both subclasses call this on every updateUi, so each run rewrites the same states.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mHoursValueLayout.getLayoutParams();
        layoutParams.setMarginEnd(0);
        mHoursValueLayout.setLayoutParams(layoutParams);

        mHoursValueLayout.setVisibility(View.GONE);
        mHoursValueTextView.setVisibility(View.GONE);
        mHoursExtensionTextView.setVisibility(View.GONE);
    }

    protected void showMinutes()
    {
        // The spacing dimension goes on the seconds area's start margin only while minutes are
        // shown. hideMinutes resets that margin to 0, so the spacing is present only while minutes
        // are visible.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mSecondsValueLayout.getLayoutParams();
        layoutParams.setMarginStart(getResources().getDimensionPixelSize(R.dimen.record_change_settings_hours_minutes_seconds_space));
        mSecondsValueLayout.setLayoutParams(layoutParams);

        mMinutesValueLayout.setVisibility(View.VISIBLE);
        mMinutesValueTextView.setVisibility(View.VISIBLE);
        mMinutesExtensionTextView.setVisibility(View.VISIBLE);
    }

    protected void hideMinutes()
    {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mSecondsValueLayout.getLayoutParams();
        layoutParams.setMarginStart(0);

        mSecondsValueLayout.setLayoutParams(layoutParams);

        mMinutesValueLayout.setVisibility(View.GONE);
        mMinutesValueTextView.setVisibility(View.GONE);
        mMinutesExtensionTextView.setVisibility(View.GONE);
    }

    protected void showSeconds()
    {
        mSecondsValueLayout.setVisibility(View.VISIBLE);
        mSecondsValueTextView.setVisibility(View.VISIBLE);
        mSecondsExtensionTextView.setVisibility(View.VISIBLE);
    }

    protected void hideSeconds()
    {
        mSecondsValueLayout.setVisibility(View.GONE);
        mSecondsValueTextView.setVisibility(View.GONE);
        mSecondsExtensionTextView.setVisibility(View.GONE);
    }


    protected boolean isHoursVisible()
    {
        // Reads the value text view's own visibility flag, which show/hide set together with the
        // layout. Hiding only the parent layout does not change this flag.
        return mHoursValueTextView.getVisibility() == View.VISIBLE;
    }

    protected boolean isMinutesVisible()
    {
        return mMinutesValueTextView.getVisibility() == View.VISIBLE;
    }

    protected boolean isSecondsVisible()
    {
        return mSecondsValueTextView.getVisibility() == View.VISIBLE;
    }


    protected boolean shouldShowSeconds()
    {
        // Show seconds by default
        return true;
    }

    /**
     * Updates the selection state of the value layouts and the value type label
     */
    protected void updateUi()
    {
        // For hours, minutes, seconds or percent, exactly one of the four value areas is marked
        // selected and the label names that value. For video mode, all four are cleared, the label
        // text is not changed, and the video-mode area's selection is not touched. Subclasses call
        // super first and then fill in values and visibility.
        switch (mSelectedValue)
        {
            case CHANGE_RECORD_VALUE_HOURS:

                mHoursValueLayout.setSelected(true);
                mMinutesValueLayout.setSelected(false);
                mSecondsValueLayout.setSelected(false);
                mPercentValueLayout.setSelected(false);

                mValueTypeTextView.setText(getString(R.string.hours));
                break;

            case CHANGE_RECORD_VALUE_MINUTES:

                mHoursValueLayout.setSelected(false);
                mMinutesValueLayout.setSelected(true);
                mSecondsValueLayout.setSelected(false);
                mPercentValueLayout.setSelected(false);

                mValueTypeTextView.setText(getString(R.string.minutes));
                break;

            case CHANGE_RECORD_VALUE_SECONDS:

                mHoursValueLayout.setSelected(false);
                mMinutesValueLayout.setSelected(false);
                mSecondsValueLayout.setSelected(true);
                mPercentValueLayout.setSelected(false);

                mValueTypeTextView.setText(getString(R.string.seconds));
                break;

            case CHANGE_RECORD_VALUE_PERCENTAGE:

                mHoursValueLayout.setSelected(false);
                mPercentValueLayout.setSelected(true);
                mSecondsValueLayout.setSelected(false);
                mMinutesValueLayout.setSelected(false);

                mValueTypeTextView.setText(getString(R.string.percent));
                break;

            case CHANGE_RECORD_VALUE_VIDEO_MODE:

                mHoursValueLayout.setSelected(false);
                mPercentValueLayout.setSelected(false);
                mSecondsValueLayout.setSelected(false);
                mMinutesValueLayout.setSelected(false);
                break;
            default:
                break;
        }
    }


    /**
     * Replaces any previous listener; passing null stops all callbacks.
     */
    public void setOnChangeRecordSettingsListener(OnChangeRecordSettingsListener onChangeRecordSettingsListener)
    {
        mOnChangeRecordSettingsListener = onChangeRecordSettingsListener;
    }

    /* *** Listener Interface *** */

    public interface OnChangeRecordSettingsListener
    {
        /**
         * Fired by the OK button.
         */
        void onOkClicked();
        /**
         * Fired by subclass hooks after each attempted step, with the edited sequence. In the
         * interval fragment it also fires for steps the constraint check rejects.
         */
        void onValueChanged(GenieSequence genieSequence);
        /**
         * Fired by the more-info button.
         */
        void onMoreInfoClicked();
    }
}
