/*
 * Shows the video presets and deletes them through the shared preset manager. The fragment
 * registers on the event bus between onAttach and onDetach, and it reloads the list and rebuilds
 * the pages whenever a video preset change event is posted.
 */
package nz.co.zenmeto.geniemini.activity.preset.view;

import android.app.Activity;

import com.squareup.otto.Subscribe;

import nz.co.zenmeto.geniemini.busevents.VideoPresetsChangedEvent;
import nz.co.zenmeto.geniemini.utils.BusNotificationUtils;
import nz.co.zenmeto.geniemini.utils.PresetManager;

public class ViewPresetsVideoFragment extends ViewPresetsFragment {

    public static ViewPresetsVideoFragment newInstance() {
        return new ViewPresetsVideoFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        BusNotificationUtils.sharedInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        BusNotificationUtils.sharedInstance().unregister(this);
    }

    @Override
    protected void loadPresets() {
        mGenieSequences = PresetManager.sharedInstance().getVideoPresets();
    }

    @Override
    protected void deletePreset() {

        // The list is read again after the removal, so mGenieSequences matches the manager before
        // the pages are rebuilt.
        PresetManager.sharedInstance().removeVideoPreset(mPresetPager.getCurrentItem());
        mGenieSequences = PresetManager.sharedInstance().getVideoPresets();
        // Moves to the preset before the deleted one, clamped at 0. Deleting page 3 of 5 selects
        // page 2, and deleting page 0 stays on 0.
        int index = mPresetPager.getCurrentItem() - 1;
        if (index < 0) {
            index = 0;
        }
        // Sets the title and arrows for the new index before the adapter rebuilds its pages.
        onPageSelected(index);
        mPagerAdapter.notifyDataSetChanged();
        mPresetPager.setCurrentItem(index, true);
    }

    /**
     * Otto calls this only while the fragment is registered, from onAttach to onDetach.
     */
    @Subscribe
    public void onVideoPresetsChangedEvent(VideoPresetsChangedEvent videoPresetsChangedEvent) {
        loadPresets();
        mPagerAdapter.notifyDataSetChanged();
    }
}
