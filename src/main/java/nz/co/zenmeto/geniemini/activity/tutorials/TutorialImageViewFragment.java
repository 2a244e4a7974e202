/*
 * Shows one tutorial's screenshot as a single pager page. The page's position picks a Tutorial
 * constant, and the click listener set by the pager adapter is attached to the image.
 */
package nz.co.zenmeto.geniemini.activity.tutorials;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.ui.RoundedImageView;

public class TutorialImageViewFragment extends Fragment {

    /**
     * Declaration order sets the page index: GettingStarted is 0, SetupTimeLapse 1 and SetupVideo
     * 2. TutorialsActivity depends on this order.
     */
    public enum Tutorial {
        GettingStarted("Getting Started", R.drawable.tutorial_screenshot),
        SetupTimeLapse("Setup a Timelapse", R.drawable.timelapse_tutorial_image),
        SetupVideo("Setup a Video", R.drawable.video_tutorial_image);

        public String mDisplayName;
        public int mImageResource;

        Tutorial(String name, int imageResource) {
            mDisplayName = name;
            mImageResource = imageResource;
        }
    }

    View.OnClickListener mOnClickListener;
    Tutorial mTutorial;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_preset_image_slider, container, false);

        final RoundedImageView imageView = (RoundedImageView) rootView
                .findViewById(R.id.preset_image_view);

        // mTutorial is set only by setPageNumber, so that call must come before the view is
        // created.
        int imageResource = mTutorial.mImageResource;

        imageView.setImageResourceBitmap(imageResource);
        imageView.setOnClickListener(mOnClickListener);
        return rootView;
    }

    /**
     * The index goes straight into values(); anything outside 0 to 2 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setPageNumber(int pageNumber) {
        mTutorial = Tutorial.values()[pageNumber];
    }

    public String getDisplayName(){
        return mTutorial.mDisplayName;
    }

    public Tutorial getTutorial() {
        return mTutorial;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

}
