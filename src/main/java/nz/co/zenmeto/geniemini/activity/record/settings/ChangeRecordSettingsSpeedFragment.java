/*
 * Edits a sequence's playback speed as a percentage. Increment and decrement ask the video
 * constraint utilities to change the speed without passing a target value. They raise an alert for
 * ErrorMaximumSpeedForDurationReached, tell the listener on every attempt and return whether the
 * result was Success. updateUi shows only the percent field.
 */
package nz.co.zenmeto.geniemini.activity.record.settings;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.utils.GenieVideoConstraintUtils;

public class ChangeRecordSettingsSpeedFragment extends
        ChangeRecordSettingsFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view != null) {
            // The selection index is set to 3 before the first updateUi, so the initial render
            // already reflects it. This is skipped when the base class returns a null view.
            mSelectedValue = 3;
            updateUi();
        }

        return view;
    }

    @Override
    protected String getDescription() {
        return getString(R.string.speed_description);
    }

    private void onConstraintResult(GenieVideoConstraintUtils.GenieConstraintResult result) {
        // Only this error is handled, by cancelling the press and showing an alert; other results
        // pass silently.
        if (result == GenieVideoConstraintUtils.GenieConstraintResult.ErrorMaximumSpeedForDurationReached) {
            cancelPress();
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.maximum_speed_for_short_move_title))
                    .setMessage(getString(R.string.playtime_exceeds_maximum_speed_message))
                    .setPositiveButton(getString(android.R.string.ok), null)
                    .show();
        }
    }

    @Override
    public boolean fingerDraggedX(int amount) {

        final boolean incrementValue = (amount >= 0);
        boolean succeeded = true;

        // Stops at the first failed step; a zero amount only redraws and returns true.
        for (int i = 0; i < Math.abs(amount); i++) {
            if (incrementValue) {
                succeeded = increaseSelectedValue();
            } else {
                succeeded = decreaseSelectedValue();
            }

            if (!succeeded) {
                break;
            }
        }

        updateUi();

        return succeeded;
    }

    @Override
    protected boolean incrementPercentageClicked() {
        // The step size is decided inside the utility, and the result alone decides the boolean
        // return.
        GenieVideoConstraintUtils.GenieConstraintResult result = GenieVideoConstraintUtils.increaseSpeedForGenieSequence(mGenieSequence);
        onConstraintResult(result);

        if (mOnChangeRecordSettingsListener != null) {
            mOnChangeRecordSettingsListener.onValueChanged(mGenieSequence);
        }

        return result == GenieVideoConstraintUtils.GenieConstraintResult.Success;
    }

    @Override
    protected boolean decrementPercentageClicked() {
        GenieVideoConstraintUtils.GenieConstraintResult result = GenieVideoConstraintUtils.decreaseSpeedForGenieSequence(mGenieSequence);
        onConstraintResult(result);

        if (mOnChangeRecordSettingsListener != null) {
            mOnChangeRecordSettingsListener.onValueChanged(mGenieSequence);
        }

        return result == GenieVideoConstraintUtils.GenieConstraintResult.Success;
    }

    @Override
    protected void updateUi() {
        super.updateUi();

        // Hours, minutes and seconds are hidden on every redraw, so only the percentage shows.
        hideHours();
        mPercentValueLayout.setVisibility(View.VISIBLE);
        mMinutesValueLayout.setVisibility(View.GONE);
        mSecondsValueLayout.setVisibility(View.GONE);

        // The speed is printed as an integer followed by a percent sign; for example, 150 shows as
        // 150%.
        mPercentValueTextView.setText(String.format("%d",
                mGenieSequence.getSpeed()) + "%");

    }

}
