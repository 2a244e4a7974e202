/*
 * Edits the video mode of a sequence, shown as a title, large icon and description instead of a
 * number. Left and right swipes and the arrow buttons all step the mode through the same cycle: 2,
 * 3, 4, 1 going forward and the reverse going backward. Each step is reported to the listener.
 * updateUi hides every numeric value area and refreshes the title, icon and description from the
 * current mode.
 */
package nz.co.zenmeto.geniemini.activity.record.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nz.co.zenmeto.geniemini.R;

public class ChangeRecordSettingsModeFragment extends ChangeRecordSettingsFragment
{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The base onCreateView has already selected seconds and run updateUi. The selection is
        // switched to video mode afterwards, so the arrow buttons route to the video-mode hooks.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView != null)
        {
            mSelectedValue = CHANGE_RECORD_VALUE_VIDEO_MODE;
            updateUi();
        }
        return rootView;
    }

    @Override
    protected String getDescription()
    {
        String description;

        // Any mode other than 2, 3 or 4, including 1, gets the repeat-off description.
        switch (mGenieSequence.getVideoMode())
        {
            case 2:
                description = getString(R.string.video_mode_continuous_description);
                break;

            case 3:
                description = getString(R.string.video_mode_repeat_description);
                break;

            case 4:
                description = getString(R.string.video_mode_bounce_description);
                break;

            default:
                description = getString(R.string.video_mode_repeat_off_description);
                break;
        }

        return description;
    }


    @Override
    public boolean onLeftSwipe()
    {
        // A left swipe steps backward and a right swipe steps forward. Both return true and ignore
        // the hook's result.
        decrementVideoModeClicked();
        updateUi();
        return true;
    }

    @Override
    public boolean onRightSwipe()
    {
        incrementVideoModeClicked();
        updateUi();
        return true;
    }

    @Override
    protected boolean incrementVideoModeClicked()
    {
        // Forward step: for example, 4 becomes 1, and any value outside 2 to 4, including 1,
        // becomes 2.
        switch (mGenieSequence.getVideoMode())
        {
            case 2:
                // Repeat
                mGenieSequence.setVideoMode((byte)3);
                break;

            case 3:
                // Bounce
                mGenieSequence.setVideoMode((byte)4);
                break;

            case 4:
                // Repeat Off
                mGenieSequence.setVideoMode((byte)1);
                break;

            default:
                // Continuous
                mGenieSequence.setVideoMode((byte)2);
                break;
        }

        if (mOnChangeRecordSettingsListener != null)
        {
            mOnChangeRecordSettingsListener.onValueChanged(mGenieSequence);
        }

        return true;
    }

    @Override
    protected boolean decrementVideoModeClicked()
    {

        // Backward step: for example, 2 becomes 1, and any value outside 2 to 4, including 1,
        // becomes 4. For modes 1 to 4 this exactly undoes a forward step.
        switch (mGenieSequence.getVideoMode())
        {
            case 2:
                // Repeat Off
                mGenieSequence.setVideoMode((byte)1);
                break;

            case 3:
                // Continuous
                mGenieSequence.setVideoMode((byte)2);
                break;

            case 4:
                // Repeat
                mGenieSequence.setVideoMode((byte)3);
                break;

            default:
                // Bounce
                mGenieSequence.setVideoMode((byte)4);
                break;
        }

        if (mOnChangeRecordSettingsListener != null)
        {
            mOnChangeRecordSettingsListener.onValueChanged(mGenieSequence);
        }
        return true;
    }

    @Override
    protected void updateUi()
    {
        // super.updateUi clears every value area's selection because mSelectedValue holds the
        // video-mode code. Every numeric area and the value label are then hidden again on each
        // call.
        super.updateUi();

        // Always hide all values that aren't required
        hideHours();
        mPercentValueLayout.setVisibility(View.GONE);
        mMinutesValueLayout.setVisibility(View.GONE);
        mSecondsValueLayout.setVisibility(View.GONE);
        mValueTypeTextView.setVisibility(View.GONE);

        mVideoModeValueLayout.setVisibility(View.VISIBLE);
        mVideoModeIconImageView.setVisibility(View.VISIBLE);

        // Modes 1 to 4 set the title and icon; any other value leaves the previous title and icon
        // in place.
        switch (mGenieSequence.getVideoMode())
        {
            case 2:
                mVideoModeTitleTextView.setText(getString(R.string.video_mode_continuous_title));
                mVideoModeIconImageView.setImageResource(R.drawable.continuous_large_icon);
                break;

            case 3:
                mVideoModeTitleTextView.setText(getString(R.string.video_mode_repeat_title));
                mVideoModeIconImageView.setImageResource(R.drawable.repeat_large_icon);
                break;

            case 4:
                mVideoModeTitleTextView.setText(getString(R.string.video_mode_bounce_title));
                mVideoModeIconImageView.setImageResource(R.drawable.bounce_large_icon);
                break;

            case 1:
                mVideoModeTitleTextView.setText(getString(R.string.video_mode_repeat_off_title));
                mVideoModeIconImageView.setImageResource(R.drawable.repeat_off_large_icon);
                break;
        }

        // The description depends on the mode, so it is refreshed on every update rather than only
        // once in onCreateView.
        mDescriptionTextView.setText(getDescription());
    }

    /**
     * Arrow images are used for the minus and plus buttons, which here step backward and forward
     * through the modes.
     */
    @Override
    protected int getMinusButtonImageResource()
    {
        return R.drawable.left_arrow_button;
    }

    @Override
    protected int getPlusButtonImageResource()
    {
        return R.drawable.right_arrow_button;
    }
}
