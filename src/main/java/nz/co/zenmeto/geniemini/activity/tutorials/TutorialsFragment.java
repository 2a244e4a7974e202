/*
 * Shows the tutorials as a horizontal pager of screenshot pages, one per Tutorial constant, with
 * left and right arrows and a title that follows the selected page. Tapping a page or the replay
 * overlay marks that tutorial as viewed and passes its index to the host Listener. When the
 * fragment resumes after the video, updateButtonUi dims the pager and shows the replay overlay for
 * any page already viewed. The viewed flags live only as long as the created view.
 */
package nz.co.zenmeto.geniemini.activity.tutorials;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.activity.GenieBaseFragment;

public class TutorialsFragment extends GenieBaseFragment
        implements ViewPager.OnPageChangeListener {
    private static final float PAGER_FULL_ALPHA = 1f;
    private static final float PAGER_TRANSPARENT_ALPHA = 0.2f;
    /**
     * The page count comes from the enum, so adding a Tutorial constant adds a page and moves the
     * arrow limits.
     */
    private static final int TUTORIAL_COUNT = TutorialImageViewFragment.Tutorial.values().length;


    public interface Listener {
        void onViewTutorialTapped(int pageNumber);
    }

    /**
     * Index of the selected page; it starts at 0 and is updated only by onPageSelected.
     */
    protected int mCurrentlySelectedPageNumber;
    /**
     * One flag per tutorial, set when it is opened. A new array is made each time the view is
     * created, so the flags are lost when the view is rebuilt.
     */
    protected boolean[] mViewed;

    protected ViewPager mTutorialPager;
    protected TextView mTutorialTitle;

    protected ImageButton mTutorialLeftButton;
    protected ImageButton mTutorialRightButton;
    protected RelativeLayout mReplayLayout;

    protected TutorialPagerAdapter mTutorialAdapter;

    protected Listener mListener;

    public static TutorialsFragment newInstance() {
        return new TutorialsFragment();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_tutorials;
    }

    @Override
    protected String getDisplayTitle() {
        return getString(R.string.title_tutorials);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // inflate the view
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if  (view != null) {
            //Track if the tutorial has been viewed or not
            mViewed = new boolean[TUTORIAL_COUNT];
            // New boolean arrays already hold false, so this loop only makes the starting state
            // explicit.
            for (int i = 0; i < mViewed.length; i++) {
                mViewed[i] = false;
            }

            mTutorialTitle = (TextView) view.findViewById(R.id.current_tutorial_name_text_view);
            mTutorialTitle.setText(getString(R.string.tutorial_name));

            mTutorialLeftButton = (ImageButton) view.findViewById(R.id.tutorial_left_button);
            mTutorialLeftButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onTutorialLeftClicked();
                }
            });

            mTutorialRightButton = (ImageButton) view.findViewById(R.id.tutorial_right_button);
            mTutorialRightButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onTutorialRightClicked();
                }
            });

            mReplayLayout = (RelativeLayout) view.findViewById(R.id.replay_layout);
            mReplayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The replay overlay replays whichever page is currently selected.
                    onTutorialItemClicked(mCurrentlySelectedPageNumber);
                }
            });

            mTutorialPager = (ViewPager) view.findViewById(R.id.tutorial_pager);
            mTutorialPager.addOnPageChangeListener(this);

            mTutorialAdapter = new TutorialPagerAdapter(getChildFragmentManager());
            mTutorialPager.setAdapter(mTutorialAdapter);

            // The pager starts on page 0, so only the right arrow is shown at first.
            updateArrowsVisibility(0);
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof Listener)) {
            throw new ClassCastException("activity must implement TutorialsFragment.Listener");
        }
        mListener = (Listener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs after returning from a tutorial video, so a page that was just opened now shows its
        // replay overlay.
        updateButtonUi(mCurrentlySelectedPageNumber);
    }

    /**
     * With three tutorials, position 0 hides the left arrow, position 2 hides the right one, and
     * position 1 shows both.
     */
    protected void updateArrowsVisibility(int position) {
        mTutorialLeftButton.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        mTutorialRightButton
                .setVisibility((position < TUTORIAL_COUNT - 1 ? View.VISIBLE : View.GONE));
    }

    protected void onTutorialLeftClicked() {
        // Stepping below page 0 is ignored, as is stepping past the last page in
        // onTutorialRightClicked, so the arrows never ask the pager for a missing page.
        int index = mTutorialPager.getCurrentItem() - 1;

        if (index >= 0) {
            mTutorialPager.setCurrentItem(index, true);
        }
    }

    protected void onTutorialRightClicked() {
        int index = mTutorialPager.getCurrentItem() + 1;

        if (index < TUTORIAL_COUNT) {
            mTutorialPager.setCurrentItem(index, true);
        }
    }

    protected void updateButtonUi(int tutorialNumber) {
        // A viewed page is dimmed to 0.2 alpha under the replay overlay; an unviewed page is fully
        // opaque with the overlay removed.
        if(mViewed[tutorialNumber]) {
            mReplayLayout.setVisibility(View.VISIBLE);
            mTutorialPager.setAlpha(PAGER_TRANSPARENT_ALPHA);
        } else {
            mReplayLayout.setVisibility(View.GONE);
            mTutorialPager.setAlpha(PAGER_FULL_ALPHA);
        }

    }

    protected void onTutorialItemClicked(int tutorialNumber) {
        if (mListener != null) {
            // The page is only marked viewed when a listener exists to open it; the dimming shows
            // on the next updateButtonUi, on resume or on the next page selection.
            mViewed[tutorialNumber] = true;
            mListener.onViewTutorialTapped(tutorialNumber);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updateArrowsVisibility(position);

        mCurrentlySelectedPageNumber = position;
        // An out-of-range position would blank the title instead of indexing past the enum.
        if (TUTORIAL_COUNT > position) {
            mTutorialTitle.setText(TutorialImageViewFragment.Tutorial.values()[position].mDisplayName);
        } else {
            mTutorialTitle.setText("");
        }
        updateButtonUi(position);
    }

    /**
     * This class represents the tutorial sliding pager using the image fragments
     */
    private class TutorialPagerAdapter extends FragmentStatePagerAdapter {

        public TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return TUTORIAL_COUNT;
        }

        @Override
        public Fragment getItem(final int position) {
            TutorialImageViewFragment fragment = new TutorialImageViewFragment();
            fragment.setPageNumber(position);
            fragment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onTutorialItemClicked(position);
                }
            });
            return fragment;
        }
    }
}
