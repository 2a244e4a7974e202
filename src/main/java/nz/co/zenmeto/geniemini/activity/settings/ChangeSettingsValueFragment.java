/*
 * Provides the shared screen for stepping one setting up or down. Subclasses supply the title,
 * description, value and unit text and the increment and decrement logic. This class inflates the
 * common layout, wires the buttons and gestures and shows the initial text. The hosting activity
 * must implement Listener, which is checked in onAttach and cleared in onDetach, and OK and More
 * Info clicks are forwarded to it. When arguments are present, the recording mode picks the
 * current time-lapse or video GenieSequence from GenieSequenceUtils, and subclasses can read it
 * through mGenieSequence.
 */
package nz.co.zenmeto.geniemini.activity.settings;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.activity.GenieBaseFragment;
import nz.co.zenmeto.geniemini.model.GenieSequence;
import nz.co.zenmeto.geniemini.ui.OnFingerDragDetector;
import nz.co.zenmeto.geniemini.ui.OnSwipeListener;
import nz.co.zenmeto.geniemini.ui.PressableImageButton;
import nz.co.zenmeto.geniemini.utils.GenieSequenceUtils;

public abstract class ChangeSettingsValueFragment extends GenieBaseFragment
        implements View.OnTouchListener, OnSwipeListener.SwipeListener, OnFingerDragDetector.OnFingerDragListener {

    /**
     * Argument key for the recording mode; a Bundle without it yields 0 and so selects the
     * time-lapse sequence.
     */
    protected static final String ARG_RECORDING_MODE = "recording_mode";
    private static final String TAG = ChangeSettingsValueFragment.class.getSimpleName();

    protected TextView mValueTitleTextView;
    protected TextView mValueValueTextView;
    protected TextView mValueExtensionTextView;
    protected TextView mValueDescriptionTextView;
    protected Button mMoreInfoButton;
    protected Button mOkButton;
    protected PressableImageButton mLeftArrowButton;
    protected PressableImageButton mRightArrowButton;

    protected OnSwipeListener mSwipeListener;
    protected GestureDetector mGestureDetector;

    protected OnFingerDragDetector mDragDetector;

    /**
     * Sequence being edited; it stays null when the fragment has no arguments, and More Info then
     * reports mode -1.
     */
    protected GenieSequence mGenieSequence;

    /**
     * Host activity callback, held only between onAttach and onDetach.
     */
    private Listener mListener;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_change_settings_value;
    }

    @Override
    protected String getDisplayTitle() {
        return getString(R.string.settings_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates getLayoutResourceId(); a null view skips all wiring and is
        // returned as is.
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view != null) {

            Bundle args = getArguments();
            if (args != null) {
                int recordingMode = args.getInt(ARG_RECORDING_MODE);
                // recording mode 0 is time lapse, anything else uses the video sequence
                mGenieSequence = recordingMode == 0 ?
                        GenieSequenceUtils.sharedInstance().getCurrentTimeLapseGenieSequence() :
                        GenieSequenceUtils.sharedInstance().getCurrentVideoGenieSequence();
            }

            mValueTitleTextView = (TextView) view.findViewById(R.id.value_title);
            mValueValueTextView = (TextView) view.findViewById(R.id.value_value);
            mValueExtensionTextView = (TextView) view.findViewById(R.id.value_extension);
            mValueDescriptionTextView = (TextView) view.findViewById(R.id.description_text);
            mMoreInfoButton = (Button) view.findViewById(R.id.more_info_button);
            mMoreInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMoreInfoClicked();
                }
            });
            mOkButton = (Button) view.findViewById(R.id.ok_button);
            mOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOkClicked();
                }
            });
            mLeftArrowButton = (PressableImageButton) view.findViewById(R.id.value_minus_button);
            // The first press and each repeat while the button is held both call decrementValue,
            // so holding the button keeps stepping the value down. The plus button does the same
            // with incrementValue.
            mLeftArrowButton.setOnPressListener(new PressableImageButton.OnPressListener() {
                @Override
                public void onPressDown() {
                    decrementValue();
                }

                @Override
                public void onPressInterval() {
                    decrementValue();
                }
            });
            // Subclasses can swap the arrow images by overriding getMinusButtonImageResource and
            // getPlusButtonImageResource.
            mLeftArrowButton.setImageDrawable(getResources().getDrawable(getMinusButtonImageResource()));
            mRightArrowButton = (PressableImageButton) view.findViewById(R.id.value_plus_button);
            mRightArrowButton.setOnPressListener(new PressableImageButton.OnPressListener() {
                @Override
                public void onPressDown() {
                    incrementValue();
                }

                @Override
                public void onPressInterval() {
                    incrementValue();
                }
            });
            mRightArrowButton.setImageDrawable(getResources().getDrawable(getPlusButtonImageResource()));

            // Touches on the root view go to onTouch, which feeds both the swipe GestureDetector
            // and the drag detector.
            view.setOnTouchListener(this);

            mSwipeListener = new OnSwipeListener(this);
            mGestureDetector = new GestureDetector(view.getContext(), mSwipeListener);

            mDragDetector = new OnFingerDragDetector(this);
            // The drag detector turns finger movement into whole steps at this many pixels per
            // step and reports them through fingerDraggedX and fingerDraggedY.
            mDragDetector.setPixelsPerStep(getResources().getDimensionPixelSize(R.dimen.pixels_dragged_per_setting_value_change));

            // Runs last, after every view field is bound, because it writes to the text views.
            initInitialValues();
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails at attach time, not on the first click, if the host does not implement Listener.
        if (!(activity instanceof Listener)) {
            throw new ClassCastException("Activity must be of instance ChangeSettingsValueFragment.Listener");
        }

        mListener = (Listener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mListener = null;
    }

    //Gesture Listener
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        mDragDetector.onTouchEvent(event);
        // Returning true claims the touch stream, so the view keeps getting the move and up events
        // that both detectors need after ACTION_DOWN.
        return true;
    }

    //Gesture Listener
    @Override
    public boolean onLeftSwipe() {
        // The swipe callbacks here do nothing and return false; subclasses can override the ones
        // they need.
        return false;
    }

    //Gesture Listener
    @Override
    public boolean onRightSwipe() {
        return false;
    }

    //Gesture Listener
    @Override
    public boolean onUpSwipe() {
        return false;
    }

    //Gesture Listener
    @Override
    public boolean onDownSwipe() {
        return false;
    }

    @Override
    public boolean fingerDraggedX(int steps) {
        // The drag callbacks here ignore the step count and return true; subclasses can override
        // them to change the value.
        return true;
    }

    @Override
    public boolean fingerDraggedY(int steps) {
        return true;
    }

    protected void initInitialValues() {
        mValueTitleTextView.setText(getValueTitle());
        mValueDescriptionTextView.setText(getValueDescription());
        mValueValueTextView.setText(getValueTextValue());
        mValueExtensionTextView.setText(getValueExtensionValue());

        // An empty unit string hides the extension view with GONE so it takes no space; otherwise
        // the view is shown.
        if (TextUtils.isEmpty(mValueExtensionTextView.getText())) {
            mValueExtensionTextView.setVisibility(View.GONE);
        } else {
            mValueExtensionTextView.setVisibility(View.VISIBLE);
        }
    }

    protected void onOkClicked() {
        if (mListener != null) {
            mListener.okTapped();
        }
    }

    protected void onMoreInfoClicked() {
        if(mListener != null) {
            // Sends the sequence's recording mode narrowed to int, or -1 when no sequence was
            // chosen. Clicks after onDetach are dropped because mListener is then null.
            mListener.moreInfoTapped(mGenieSequence != null ? (int)mGenieSequence.getRecordingMode() :-1);
        }
    }

    protected abstract String getValueTitle();

    protected abstract String getValueDescription();

    protected abstract String getValueTextValue();

    protected abstract String getValueExtensionValue();

    /**
     * The press listeners ignore the boolean results of these two methods.
     */
    protected abstract boolean decrementValue();

    protected abstract boolean incrementValue();

    protected int getMinusButtonImageResource() {
        return R.drawable.minus_value_button;
    }

    protected int getPlusButtonImageResource() {
        return R.drawable.plus_value_button;
    }

    interface Listener {
        void okTapped();
        void moreInfoTapped(int recordingMode);
    }

}
