/*
 * Shows the time-lapse presets and deletes them through the shared preset manager. The fragment
 * registers on the event bus between onAttach and onDetach, and it reloads the list and rebuilds
 * the pages whenever a time-lapse preset change event is posted.
 */
package nz.co.zenmeto.geniemini.activity.preset.view;

import android.app.Activity;

import com.squareup.otto.Subscribe;

import nz.co.zenmeto.geniemini.busevents.TimeLapsePresetsChangedEvent;
import nz.co.zenmeto.geniemini.utils.BusNotificationUtils;
import nz.co.zenmeto.geniemini.utils.PresetManager;

public class ViewPresetsTimeLapseFragment extends ViewPresetsFragment {

    public static ViewPresetsTimeLapseFragment newInstance() {
        return new ViewPresetsTimeLapseFragment();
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
        mGenieSequences = PresetManager.sharedInstance().getTimeLapsePresets();
    }

    @Override
    protected void deletePreset() {

        // The list is read again after the removal, so mGenieSequences matches the manager before
        // the pages are rebuilt.
        PresetManager.sharedInstance().removeTimeLapsePreset(mPresetPager.getCurrentItem());
        mGenieSequences = PresetManager.sharedInstance().getTimeLapsePresets();
        // Moves to the preset before the deleted one. Deleting page 2 of 4 selects page 1 of the
        // remaining 3, and deleting page 0 stays on 0, which now shows the next preset. If the
        // list becomes empty, the title is cleared and both arrows are hidden.
        int index = mPresetPager.getCurrentItem() - 1;
        if (index < 0) {
            index = 0;
        }
        // Called by hand so the title and arrows are set for the new index, as setCurrentItem may
        // not report a page that is already selected.
        onPageSelected(index);
        mPagerAdapter.notifyDataSetChanged();
        mPresetPager.setCurrentItem(index, true);
    }

    /**
     * Otto calls this only while the fragment is registered, from onAttach to onDetach.
     */
    @Subscribe
    public void onTimeLapsePresetsChangedEvent(TimeLapsePresetsChangedEvent timeLapsePresetsChangedEvent) {
        loadPresets();
        mPagerAdapter.notifyDataSetChanged();
    }
}
