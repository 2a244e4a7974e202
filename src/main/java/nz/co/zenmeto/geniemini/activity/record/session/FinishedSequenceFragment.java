/*
 * Shows the end-of-sequence screen: a heading and a description chosen from the outcome type, plus
 * an OK button that reports to a listener. The type can be set before or after the view exists.
 * When the views are bound, setFinishedFragmentType refreshes the texts at once; otherwise
 * onCreateView and onResume apply them. The type is saved in the instance state and read back in
 * onCreateView when none has been set, so a recreated fragment keeps its outcome.
 */
package nz.co.zenmeto.geniemini.activity.record.session;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import nz.co.zenmeto.geniemini.R;

public class FinishedSequenceFragment extends Fragment {

    /**
     * Outcome to display. Complete uses the finished heading with the all-done text, while both
     * error values share the error heading and differ in the description alone.
     */
    public enum FinishedFragmentType {
        Complete,
        ErrorOverCurrent,
        ErrorBadTimings
    }

    private Button mOkButton;
    private TextView mFinishedTextView;
    private TextView mFinishedDescriptionTextView;

    /**
     * Receives the OK tap; when it is null the tap does nothing.
     */
    private OnFinishedSequenceListener mOnFinishedSequenceListener;

    private FinishedFragmentType mFinishedFragmentType;

    private static final String KEY_FINISHED_FRAGMENT_TYPE = "finished_fragment_type";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as a Serializable so the enum value survives recreation; onCreateView reads it
        // back.
        outState.putSerializable(KEY_FINISHED_FRAGMENT_TYPE, mFinishedFragmentType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A type set through setFinishedFragmentType before the view is built takes priority over
        // the saved one.
        if(mFinishedFragmentType == null && savedInstanceState != null) {
            mFinishedFragmentType = (FinishedFragmentType) savedInstanceState.getSerializable(KEY_FINISHED_FRAGMENT_TYPE);
        }

        View rootView = inflater.inflate(R.layout.fragment_finished_sequence, container, false);

        // A null root is returned as is, so the view lookups below never run on it.
        if(rootView == null) {
            return rootView;
        }

        mOkButton = (Button) rootView.findViewById(R.id.ok_button);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnFinishedSequenceListener != null){
                    mOnFinishedSequenceListener.onOkClicked();
                }
            }
        });

        mFinishedTextView = (TextView) rootView.findViewById(R.id.finished_text_view);
        mFinishedDescriptionTextView = (TextView) rootView.findViewById(R.id.all_done_text_view);

        updateTextValues();

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Applies the texts again on resume, in case the type changed after the view was built.
        updateTextValues();
    }

    private void updateTextValues(){

        String finishedViewText;
        String finishedDescriptionViewText;

        // Maps the type to a heading and a description string resource; the default branch falls
        // back to the Complete texts.
        switch (mFinishedFragmentType){

            case Complete:
                finishedViewText = getString(R.string.finished);
                finishedDescriptionViewText = getString(R.string.finished_screen_all_done);
                break;
            case ErrorOverCurrent:
                finishedViewText = getString(R.string.finished_error);
                finishedDescriptionViewText = getString(R.string.finished_screen_error_over_current);
                break;
            case ErrorBadTimings:
                finishedViewText = getString(R.string.finished_error);
                finishedDescriptionViewText = getString(R.string.finished_screen_bad_timings);
                break;
            default:
                finishedViewText = getString(R.string.finished);
                finishedDescriptionViewText = getString(R.string.finished_screen_all_done);
                break;
        }


        // The views are null until onCreateView binds them, so text is set only when both exist.
        if(mFinishedTextView != null && mFinishedDescriptionTextView != null){
            mFinishedTextView.setText(finishedViewText);
            mFinishedDescriptionTextView.setText(finishedDescriptionViewText);
        }
    }

    /**
     * May be called before the view exists, in which case onCreateView applies the texts later.
     */
    public void setFinishedFragmentType(FinishedFragmentType finishedFragmentType){
        mFinishedFragmentType = finishedFragmentType;

        if(mFinishedTextView != null && mFinishedDescriptionTextView != null) {
            updateTextValues();
        }
    }

    public FinishedFragmentType getFinishedFragmentType(){
        return mFinishedFragmentType;
    }

    public void setOnFinishedSequenceListener(OnFinishedSequenceListener onFinishedSequenceListener){
        mOnFinishedSequenceListener = onFinishedSequenceListener;
    }

    /**
     * Notified when the user acknowledges the end screen.
     */
    public interface OnFinishedSequenceListener {
        void onOkClicked();
    }
}
