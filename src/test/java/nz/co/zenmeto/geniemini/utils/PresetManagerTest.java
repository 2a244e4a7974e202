/*
 * Tests that presets kept by PresetManager come back when PresetManager.initialize runs again,
 * which here plays the part of an app restart. The six default time-lapse presets keep their ids
 * and order, and an added video preset keeps its fields. An emptied video list is not refilled
 * with defaults.
 */
package nz.co.zenmeto.geniemini.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import nz.co.zenmeto.geniemini.AppTest;
import nz.co.zenmeto.geniemini.model.GenieSequence;

public class PresetManagerTest extends AppTest {

    @Test
    public void presetsSurviveARestart() {
        List<String> defaults = ids(PresetManager.sharedInstance().getTimeLapsePresets());
        assertEquals(6, defaults.size());
        assertEquals(3, PresetManager.sharedInstance().getVideoPresets().size());
        GenieSequence mine = new GenieSequence((byte) 1);
        // The id is generated before adding so it can be compared after the restart.
        mine.generateId();
        mine.setName("Mine");
        mine.imageFilePath = "/sdcard/mine.jpg";
        mine.setEaseInOutDuration(5);
        PresetManager.sharedInstance().addPreset(mine);

        PresetManager.initialize(phone.getApplication());

        assertEquals(defaults, ids(PresetManager.sharedInstance().getTimeLapsePresets()));
        for (GenieSequence preset : PresetManager.sharedInstance().getTimeLapsePresets()) {
            // 0 is never a valid Android resource id, so every time-lapse preset's image id must
            // still map to a resource.
            assertNotEquals(0, PresetManager.sharedInstance().getResourceIdForPresetImageId(preset.imageResourceType));
        }
        // The added preset is a video one (byte 1), so it comes back as the fourth video preset,
        // after the three defaults.
        GenieSequence restored = PresetManager.sharedInstance().getVideoPresets().get(3);
        assertEquals(mine.id, restored.id);
        assertEquals("Mine", restored.getName());
        assertEquals("/sdcard/mine.jpg", restored.imageFilePath);
        assertEquals(5, restored.getEaseInOutDuration());
        assertEquals(1, restored.getRecordingMode());
    }

    @Test
    public void anEmptiedListStaysEmptyAfterARestart() {
        // Removing index 0 three times empties the three default video presets.
        for (int i = 0; i < 3; i++) {
            PresetManager.sharedInstance().removeVideoPreset(0);
        }

        PresetManager.initialize(phone.getApplication());

        assertTrue(PresetManager.sharedInstance().getVideoPresets().isEmpty());
        assertEquals(6, PresetManager.sharedInstance().getTimeLapsePresets().size());
    }

    private static List<String> ids(List<GenieSequence> presets) {
        List<String> ids = new ArrayList<>();
        for (GenieSequence preset : presets) {
            ids.add(preset.id);
        }
        return ids;
    }
}
