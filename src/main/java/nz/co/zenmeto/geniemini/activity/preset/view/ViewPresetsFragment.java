/*
 * Lets the user swipe through a list of presets, with arrow buttons, a title for the current
 * preset and a delete mode. A subclass fills mGenieSequences in loadPresets and does the removal
 * in deletePreset. onCreateView calls loadPresets before it sets the title or the adapter, because
 * both read the list. A long press on a page turns delete mode on, and any swipe, arrow press, tap
 * or background tap turns it off. Tapping a page outside delete mode sends that preset to the
 * hosting activity's Listener.
 */
package nz.co.zenmeto.geniemini.activity.preset.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.activity.GenieBaseFragment;
import nz.co.zenmeto.geniemini.model.GenieSequence;

public abstract class ViewPresetsFragment extends GenieBaseFragment implements ViewPager.OnPageChangeListener {

    private final static String TAG = ViewPresetsFragment.class.getSimpleName();

    /**
     * Set in onAttach and cleared in onDetach, so taps that arrive while detached are dropped.
     */
    protected Listener mListener;

    /**
     * Supplies the page count and the names; each subclass replaces it with its own preset list.
     */
    protected ArrayList<GenieSequence> mGenieSequences;
    protected PagerAdapter mPagerAdapter;

    protected TextView mPresetTitle;
    protected ImageButton mPresetLeftButton, mPresetRightButton, mDeletePresetButton;
    protected ViewPager mPresetPager;

    /**
     * True while the delete button and the current page's overlay are shown; every path in or out
     * goes through toggleDeleteMode.
     */
    protected boolean mDeleteMode;

    public interface Listener {
        void onViewPresetTapped(GenieSequence genieSequence);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_edit_presets;
    }

    @Override
    protected String getDisplayTitle() {
        return getString(R.string.title_presets);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The base class may return null, in which case nothing is wired.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view != null) {
            loadPresets();

            mPresetTitle = (TextView) view.findViewById(R.id.current_preset_name_text_view);
            // With no presets the title is empty, and updateArrowsVisibility(0) hides both arrows.
            if (mGenieSequences.size() > 0) {
                mPresetTitle.setText(mGenieSequences.get(0).getName());
            } else {
                mPresetTitle.setText("");
            }

            mPresetLeftButton = (ImageButton) view.findViewById(R.id.preset_left_button);
            mPresetLeftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPresetLeftClicked();
                }
            });
            mPresetRightButton = (ImageButton) view.findViewById(R.id.preset_right_button);
            mPresetRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPresetRightClicked();
                }
            });
            mDeletePresetButton = (ImageButton) view.findViewById(R.id.delete_preset_button);
            mDeletePresetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDeletePresetClicked();
                }
            });
            mPresetPager = (ViewPager) view.findViewById(R.id.preset_pager);
            mPresetPager.addOnPageChangeListener(this);
            mPresetPager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mDeleteMode) {
                        toggleDeleteMode();
                    }
                }
            });

            // Page fragments are added to this fragment's child fragment manager.
            mPagerAdapter = new PresetPagerAdapter(getChildFragmentManager());
            mPresetPager.setAdapter(mPagerAdapter);

            // Page 0 is selected first, so the arrows are set for it.
            updateArrowsVisibility(0);
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof Listener) {
            mListener = (Listener) activity;
        } else {
            // The host must implement Listener; any other activity makes attaching fail at once.
            throw new ClassCastException("activity must implement ViewPresetsFragment.Listener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mListener = null;
    }

    /**
     * Flips delete mode for the page shown now. Going in, it shows that page's overlay and fades
     * the delete button in. Coming out, it fades both out and sets the button to GONE once its
     * animation ends. mDeleteMode changes at once and does not wait for the animation. The page
     * may not have a registered fragment, and then its overlay is left as it is.
     */
    protected void toggleDeleteMode() {

        PresetImageViewFragment currentlySelectedImageViewFragment = null;

        PresetPagerAdapter presetPagerAdapter = (PresetPagerAdapter) mPagerAdapter;
        Fragment fragment = presetPagerAdapter.getRegisteredFragment(mPresetPager.getCurrentItem());
        if (fragment != null && fragment instanceof PresetImageViewFragment) {
            currentlySelectedImageViewFragment = ((PresetImageViewFragment) fragment);
        }

        if (!mDeleteMode) {

            if (currentlySelectedImageViewFragment != null) {
                currentlySelectedImageViewFragment.showDeletePresetOverlay();
            }

            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            mDeletePresetButton.setVisibility(View.VISIBLE);
            mDeletePresetButton.startAnimation(animation);
            mDeleteMode = true;
        } else {

            if (currentlySelectedImageViewFragment != null) {
                currentlySelectedImageViewFragment.hideDeletePresetOverlay();
            }

            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mDeletePresetButton.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Made visible before the fade-out starts so the animation plays on a visible button.
            mDeletePresetButton.setVisibility(View.VISIBLE);
            mDeletePresetButton.startAnimation(animation);
            mDeleteMode = false;
        }
    }

    /**
     * Asks the user to confirm before deleting the preset on the current page. OK calls
     * deletePreset, while Cancel leaves delete mode.
     */
    protected void onDeletePresetClicked() {

        GenieSequence genieSequence = mGenieSequences.get(mPresetPager.getCurrentItem());

        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.delete_preset_dialog_title))
                .setMessage(String.format(getString(R.string.delete_preset_dialog_message),
                        genieSequence.getName()))
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deletePreset();
                    }
                }).setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                toggleDeleteMode();
            }
        }).show();
    }

    /**
     * Empty here; each subclass overrides it to remove the current preset from its own list.
     */
    protected void deletePreset() {

    }

    protected void onPresetLeftClicked() {

        if (mDeleteMode) {
            toggleDeleteMode();
        }

        // At the first page, index 0, the value drops to -1 and the pager does not move.
        int index = mPresetPager.getCurrentItem() - 1;
        if (index >= 0) {
            mPresetPager.setCurrentItem(index, true);
        }
    }

    protected void onPresetRightClicked() {

        if (mDeleteMode) {
            toggleDeleteMode();
        }

        int index = mPresetPager.getCurrentItem() + 1;
        // At the last page the next index equals the list size, so the pager does not move.
        if (index < mGenieSequences.size()) {
            mPresetPager.setCurrentItem(index, true);
        }
    }

    protected abstract void loadPresets();

    protected GenieSequence getCurrentlySelectedPreset() {

        return mGenieSequences.get(mPresetPager.getCurrentItem());
    }

    /**
     * With 3 presets, position 0 hides the left arrow and shows the right one, position 2 shows
     * left and hides right, and position 1 shows both. If the list is shorter than position + 1,
     * as when it is empty, both arrows are hidden.
     */
    protected void updateArrowsVisibility(int position) {

        if (mGenieSequences.size() > position) {
            mPresetLeftButton.setVisibility((position > 0) ? View.VISIBLE : View.GONE);
            mPresetRightButton.setVisibility((position < mGenieSequences.size() - 1) ? View.VISIBLE : View.GONE);
        } else {
            mPresetLeftButton.setVisibility(View.GONE);
            mPresetRightButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // Any scrolling, even a small drag, leaves delete mode.
        if (mDeleteMode) {
            toggleDeleteMode();
        }
    }

    @Override
    public void onPageSelected(int position) {

        if (mDeleteMode) {
            toggleDeleteMode();
        }

        // The size check guards against a position past the end, which can happen after a deletion
        // shrinks the list.
        if (mGenieSequences.size() > position) {
            mPresetTitle.setText(mGenieSequences.get(position).getName());
        } else {
            mPresetTitle.setText("");
        }

        updateArrowsVisibility(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Builds one PresetImageViewFragment per preset and keeps a position-to-fragment map.
     * toggleDeleteMode uses that map to reach the overlay of the current page.
     */
    private class PresetPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Filled in getItem and emptied in destroyItem, so it holds only pages the adapter has
         * built and not yet destroyed.
         */
        SparseArray<Fragment> mRegisteredFragments = new SparseArray<Fragment>();

        public PresetPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            PresetImageViewFragment fragment = new PresetImageViewFragment();

            fragment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured here is looked up in the list only at tap time, so the
                    // tap reads whatever list is current then.
                    if (!mDeleteMode) {
                        if (mListener != null) {
                            mListener.onViewPresetTapped(mGenieSequences.get(position));
                        }
                    } else {
                        toggleDeleteMode();
                    }
                }
            });

            fragment.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    toggleDeleteMode();
                    // Returning true consumes the long press, so it is not also handled as a
                    // normal click.
                    return true;
                }
            });

            fragment.setOnBackgroundClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDeleteMode) {
                        toggleDeleteMode();
                    }
                }
            });

            fragment.setPreset(mGenieSequences.get(position));

            mRegisteredFragments.put(position, fragment);

            return fragment;
        }

        /**
         * POSITION_NONE makes every page count as changed on notifyDataSetChanged, so all pages
         * are rebuilt from the current list.
         */
        @Override
        public int getItemPosition(Object object) {

            // Required to refresh the PagerAdapter
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            mRegisteredFragments.remove(position);
        }

        @Override
        public int getCount() {
            return mGenieSequences.size();
        }

        /**
         * Returns null for a position whose page has not been built or has been destroyed.
         */
        public Fragment getRegisteredFragment(int position) {
            return mRegisteredFragments.get(position);
        }
    }
}
