/*
 * Keeps two lists of camera sequence presets, video and time-lapse, in memory and stores each as a
 * Gson JSON string under its own key in one SharedPreferences file. initialize must run before
 * sharedInstance; the constructor loads both lists and, when a key is missing or empty, builds
 * default presets and saves them at once. Every add, update and remove changes the in-memory list,
 * rewrites that list's whole JSON string, then posts a change event on the bus. Recording mode 0
 * routes a sequence to the time-lapse list, and other modes go to the video list. Image ids stored
 * on presets are turned into drawables by getResourceIdForPresetImageId.
 */
package nz.co.zenmeto.geniemini.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.UUID;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.busevents.TimeLapsePresetsChangedEvent;
import nz.co.zenmeto.geniemini.busevents.VideoPresetsChangedEvent;
import nz.co.zenmeto.geniemini.model.GenieSequence;

public class PresetManager {

    private static final String TAG = PresetManager.class.getSimpleName();

    /**
     * Set by initialize; each further initialize call replaces it with a new instance that reloads
     * both lists from preferences.
     */
    private static PresetManager sPresetManager;

    /**
     * Name of the preferences file; the next two constants are keys inside it, each holding a JSON
     * array of sequences.
     */
    private static final String PRESETS_PREFERENCES = "presets";
    private static final String VIDEO_PRESETS_PREFERENCES = "video_presets";
    private static final String TIME_LAPSE_PRESETS_PREFERENCES = "time_lapse_presets";

    /**
     * These ids are stored in each default preset's imageResourceType and persisted in JSON, so
     * changing a number would map already saved presets to a different drawable.
     */
    private static final int PRESET_RESOURCE_IMAGE_FAST = 0;
    private static final int PRESET_RESOURCE_IMAGE_MEDIUM = 1;
    private static final int PRESET_RESOURCE_IMAGE_SLOW = 2;
    private static final int PRESET_RESOURCE_IMAGE_PEOPLE = 3;
    private static final int PRESET_RESOURCE_IMAGE_CLOUDS = 4;
    private static final int PRESET_RESOURCE_IMAGE_STARS = 5;
    private static final int PRESET_RESOURCE_IMAGE_GO_PRO_PEOPLE = 6;
    private static final int PRESET_RESOURCE_IMAGE_GO_PRO_CLOUDS = 7;
    private static final int PRESET_RESOURCE_IMAGE_NIGHT_TRAFFIC = 8;

    /**
     * Used for getSharedPreferences on load and on every save.
     */
    private Context mContext;
    private Gson mGson;

    /**
     * These lists are handed out directly by the getters, so callers see every later change, and
     * edits made through those references are only written when the next save of that list runs.
     */
    private ArrayList<GenieSequence> mVideoPresets;
    private ArrayList<GenieSequence> mTimeLapsePresets;

    /**
     * Loads both preset lists on the calling thread before returning.
     */
    public static void initialize(Context context) {
        sPresetManager = new PresetManager(context);
    }

    /**
     * Throws if initialize has not run yet, rather than building an instance lazily.
     */
    public static PresetManager sharedInstance() {
        if (sPresetManager == null) {
            throw new RuntimeException("PresetManager must be initialized in GenieApplication");
        }

        return sPresetManager;
    }

    private PresetManager(Context context) {
        mContext = context;

        mGson = new Gson();

        loadPresets();
    }

    // Load all presets from preferences
    private void loadPresets() {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sequencePreferences = mContext.getSharedPreferences(PRESETS_PREFERENCES, 0);
        String videoPresets = sequencePreferences.getString(VIDEO_PRESETS_PREFERENCES, "");

        // A missing key and a stored empty string both lead to defaults. A list the user emptied
        // is saved as "[]", which is not empty, so defaults do not come back after deleting every
        // preset.
        if (TextUtils.isEmpty(videoPresets)) {
            createInitialVideoPresets();
        } else {
            // The TypeToken keeps the generic element type, so Gson builds GenieSequence objects
            // instead of generic maps.
            Type listType = new TypeToken<ArrayList<GenieSequence>>(){}.getType();
            mVideoPresets = mGson.fromJson(videoPresets, listType);
        }

        String timelapsePresets = sequencePreferences.getString(TIME_LAPSE_PRESETS_PREFERENCES, "");

        if (TextUtils.isEmpty(timelapsePresets)) {
            createInitialTimelapsePresets();
        } else {
            Type listType = new TypeToken<ArrayList<GenieSequence>>(){}.getType();
            mTimeLapsePresets = mGson.fromJson(timelapsePresets, listType);
        }
    }

    // Create initial video presets
    private void createInitialVideoPresets() {
        // Builds three video presets that differ only in name, image id and durations: 10, 20 and
        // 40 for both playing and recording.
        mVideoPresets = new ArrayList<>();

        GenieSequence fastVideoPreset = new GenieSequence(UUID.randomUUID().toString(), (byte) 1);
        fastVideoPreset.imageFilePath = null;
        fastVideoPreset.imageResourceType = PRESET_RESOURCE_IMAGE_FAST;
        fastVideoPreset.setMovementAngle(90);
        fastVideoPreset.setMoveShootDelay(0);
        fastVideoPreset.setName("Fast");
        fastVideoPreset.setPlayingDuration(10.0f);
        fastVideoPreset.setRecordingDuration(10);
        fastVideoPreset.setEaseInOutDuration(1);
        fastVideoPreset.setPreferredEaseInOut(1);
        fastVideoPreset.setHDRDuration(0);
        fastVideoPreset.setTimeLapseMovementType((byte) 0);
        // Both recalculations run after every setter above, so whatever they derive is based on
        // the values just assigned.
        fastVideoPreset.recalculateSpeed();
        fastVideoPreset.recalculateInterval();

        mVideoPresets.add(fastVideoPreset);

        GenieSequence mediumVideoPreset = new GenieSequence(UUID.randomUUID().toString(), (byte) 1);
        mediumVideoPreset.imageFilePath = null;
        mediumVideoPreset.imageResourceType = PRESET_RESOURCE_IMAGE_MEDIUM;
        mediumVideoPreset.setMovementAngle(90);
        mediumVideoPreset.setMoveShootDelay(0);
        mediumVideoPreset.setName("Medium");
        mediumVideoPreset.setPlayingDuration(20.0f);
        mediumVideoPreset.setRecordingDuration(20);
        mediumVideoPreset.setEaseInOutDuration(1);
        mediumVideoPreset.setHDRDuration(0);
        mediumVideoPreset.setPreferredEaseInOut(1);
        mediumVideoPreset.setTimeLapseMovementType((byte) 0);
        mediumVideoPreset.recalculateSpeed();
        mediumVideoPreset.recalculateInterval();

        mVideoPresets.add(mediumVideoPreset);


        GenieSequence slowVideoPreset = new GenieSequence(UUID.randomUUID().toString(), (byte) 1);
        slowVideoPreset.imageFilePath = null;
        slowVideoPreset.imageResourceType = PRESET_RESOURCE_IMAGE_SLOW;
        slowVideoPreset.setMovementAngle(90);
        slowVideoPreset.setMoveShootDelay(0);
        slowVideoPreset.setName("Slow");
        slowVideoPreset.setPlayingDuration(40.0f);
        slowVideoPreset.setRecordingDuration(40);
        slowVideoPreset.setEaseInOutDuration(1);
        slowVideoPreset.setHDRDuration(0);
        slowVideoPreset.setPreferredEaseInOut(1);
        slowVideoPreset.setTimeLapseMovementType((byte) 0);
        slowVideoPreset.recalculateSpeed();
        slowVideoPreset.recalculateInterval();

        mVideoPresets.add(slowVideoPreset);

        // Saved right away so the next launch loads these same objects, with the same random ids,
        // instead of generating new ones.
        saveVideoPresets();
    }

    // Create initial timelapse presets
    private void createInitialTimelapsePresets() {
        // Builds six time-lapse presets. The plain ones use a move-shoot delay of 100 and movement
        // type 0; the two Go Pro ones use delay 0 and movement type 4.
        mTimeLapsePresets = new ArrayList<>();

        GenieSequence peopleVideoPreset = new GenieSequence(UUID.randomUUID().toString(), (byte) 0);
        peopleVideoPreset.imageFilePath = null;
        peopleVideoPreset.imageResourceType = PRESET_RESOURCE_IMAGE_PEOPLE;
        peopleVideoPreset.setMovementAngle(45);
        peopleVideoPreset.setMoveShootDelay(100);
        peopleVideoPreset.setName("People");
        peopleVideoPreset.setPlayingDuration(15.0f);
        // Recording duration 900 against a playing duration of 15; Clouds uses 2400 and 16, Stars
        // 12600 and 14.
        peopleVideoPreset.setRecordingDuration(900);
        peopleVideoPreset.setEaseInOutDuration(1);
        peopleVideoPreset.setHDRDuration(0);
        peopleVideoPreset.setPreferredEaseInOut(1);
        peopleVideoPreset.setTimeLapseMovementType((byte) 0);
        peopleVideoPreset.recalculateSpeed();
        peopleVideoPreset.recalculateInterval();

        mTimeLapsePresets.add(peopleVideoPreset);

        GenieSequence cloudsVideoPreset = new GenieSequence(UUID.randomUUID().toString(), (byte) 0);
        cloudsVideoPreset.imageFilePath = null;
        cloudsVideoPreset.imageResourceType = PRESET_RESOURCE_IMAGE_CLOUDS;
        cloudsVideoPreset.setMovementAngle(90);
        cloudsVideoPreset.setMoveShootDelay(100);
        cloudsVideoPreset.setName("Clouds");
        cloudsVideoPreset.setPlayingDuration(16.0f);
        cloudsVideoPreset.setRecordingDuration(2400);
        cloudsVideoPreset.setEaseInOutDuration(1);
        cloudsVideoPreset.setHDRDuration(0);
        cloudsVideoPreset.setPreferredEaseInOut(1);
        cloudsVideoPreset.setTimeLapseMovementType((byte) 0);
        cloudsVideoPreset.recalculateSpeed();
        cloudsVideoPreset.recalculateInterval();

        mTimeLapsePresets.add(cloudsVideoPreset);

        GenieSequence starsVideoPreset = new GenieSequence(UUID.randomUUID().toString(), (byte) 0);
        starsVideoPreset.imageFilePath = null;
        starsVideoPreset.imageResourceType = PRESET_RESOURCE_IMAGE_STARS;
        starsVideoPreset.setMovementAngle(90);
        starsVideoPreset.setMoveShootDelay(100);
        starsVideoPreset.setName("Stars");
        starsVideoPreset.setPlayingDuration(14.0f);
        starsVideoPreset.setRecordingDuration(12600);
        starsVideoPreset.setEaseInOutDuration(1);
        starsVideoPreset.setHDRDuration(0);
        starsVideoPreset.setPreferredEaseInOut(1);
        starsVideoPreset.setTimeLapseMovementType((byte) 0);
        starsVideoPreset.recalculateSpeed();
        starsVideoPreset.recalculateInterval();

        mTimeLapsePresets.add(starsVideoPreset);

        GenieSequence goProPeopleVideoPreset = new GenieSequence(UUID.randomUUID().toString(), (byte) 0);
        goProPeopleVideoPreset.imageFilePath = null;
        goProPeopleVideoPreset.imageResourceType = PRESET_RESOURCE_IMAGE_GO_PRO_PEOPLE;
        goProPeopleVideoPreset.setMovementAngle(45);
        goProPeopleVideoPreset.setMoveShootDelay(0);
        goProPeopleVideoPreset.setName("Go Pro People");
        goProPeopleVideoPreset.setPlayingDuration(15.0f);
        goProPeopleVideoPreset.setRecordingDuration(900);
        goProPeopleVideoPreset.setEaseInOutDuration(1);
        goProPeopleVideoPreset.setHDRDuration(0);
        goProPeopleVideoPreset.setPreferredEaseInOut(1);
        // Movement type 4 is used only by the two Go Pro presets; every other default uses 0.
        goProPeopleVideoPreset.setTimeLapseMovementType((byte) 4);
        goProPeopleVideoPreset.recalculateSpeed();
        goProPeopleVideoPreset.recalculateInterval();

        mTimeLapsePresets.add(goProPeopleVideoPreset);

        GenieSequence goProCloudsVideoPreset = new GenieSequence(UUID.randomUUID().toString(), (byte) 0);
        goProCloudsVideoPreset.imageFilePath = null;
        goProCloudsVideoPreset.imageResourceType = PRESET_RESOURCE_IMAGE_GO_PRO_CLOUDS;
        goProCloudsVideoPreset.setMovementAngle(90);
        goProCloudsVideoPreset.setMoveShootDelay(0);
        goProCloudsVideoPreset.setName("Go Pro Clouds");
        goProCloudsVideoPreset.setPlayingDuration(16.0f);
        goProCloudsVideoPreset.setRecordingDuration(2400);
        goProCloudsVideoPreset.setEaseInOutDuration(1);
        goProCloudsVideoPreset.setHDRDuration(0);
        goProCloudsVideoPreset.setPreferredEaseInOut(1);
        goProCloudsVideoPreset.setTimeLapseMovementType((byte) 4);
        goProCloudsVideoPreset.recalculateSpeed();
        goProCloudsVideoPreset.recalculateInterval();

        mTimeLapsePresets.add(goProCloudsVideoPreset);

        GenieSequence nightTrafficVideoPreset = new GenieSequence(UUID.randomUUID().toString(), (byte) 0);
        nightTrafficVideoPreset.imageFilePath = null;
        nightTrafficVideoPreset.imageResourceType = PRESET_RESOURCE_IMAGE_NIGHT_TRAFFIC;
        nightTrafficVideoPreset.setMovementAngle(90);
        nightTrafficVideoPreset.setMoveShootDelay(100);
        nightTrafficVideoPreset.setName("Night Traffic");
        nightTrafficVideoPreset.setPlayingDuration(12.0f);
        nightTrafficVideoPreset.setRecordingDuration(1800);
        nightTrafficVideoPreset.setEaseInOutDuration(1);
        nightTrafficVideoPreset.setHDRDuration(0);
        nightTrafficVideoPreset.setPreferredEaseInOut(1);
        // Unlike the other presets, the interval is set directly, recalculateInterval is not
        // called, and recalculatePlayingDurationForTimeLapse runs instead after the speed.
        nightTrafficVideoPreset.setInterval(5);
        nightTrafficVideoPreset.setTimeLapseMovementType((byte) 0);
        nightTrafficVideoPreset.recalculateSpeed();
        nightTrafficVideoPreset.recalculatePlayingDurationForTimeLapse();

        mTimeLapsePresets.add(nightTrafficVideoPreset);

        // Persisted immediately for the same reason as the video defaults.
        saveTimeLapsePresets();
    }

    /**
     * Maps a stored image id to a drawable, for example 4 gives
     * R.drawable.timelapse_preset_clouds. Any id outside 0 to 8 falls through the switch and
     * returns 0, which is not a valid Android resource id, so callers must handle it.
     */
    public int getResourceIdForPresetImageId(int presetResourceImageId) {
        int resource = 0;
        switch (presetResourceImageId) {
            case PRESET_RESOURCE_IMAGE_FAST:
                resource = R.drawable.fast;
                break;
            case PRESET_RESOURCE_IMAGE_MEDIUM:
                resource = R.drawable.medium;
                break;
            case PRESET_RESOURCE_IMAGE_SLOW:
                resource = R.drawable.slow;
                break;
            case PRESET_RESOURCE_IMAGE_PEOPLE:
                resource = R.drawable.timelapse_preset_people;
                break;
            case PRESET_RESOURCE_IMAGE_CLOUDS:
                resource = R.drawable.timelapse_preset_clouds;
                break;
            case PRESET_RESOURCE_IMAGE_STARS:
                resource = R.drawable.timelapse_preset_stars;
                break;
            case PRESET_RESOURCE_IMAGE_GO_PRO_PEOPLE:
                resource = R.drawable.timelapse_preset_gopro_people;
                break;
            case PRESET_RESOURCE_IMAGE_GO_PRO_CLOUDS:
                resource = R.drawable.timelapse_preset_gopro_clouds;
                break;
            case PRESET_RESOURCE_IMAGE_NIGHT_TRAFFIC:
                resource = R.drawable.night_traffic_preset;
                break;
        }
        return resource;
    }

    // Get all saved video presets.
    public ArrayList<GenieSequence> getVideoPresets() {
        // Returns the live list, not a copy.
        return mVideoPresets;
    }

    // Get all saved time lapse presets.
    public ArrayList<GenieSequence> getTimeLapsePresets() {
        // Returns the live list, not a copy.
        return mTimeLapsePresets;
    }

    // Adds a preset for a sequence.
    public void addPreset(GenieSequence sequence) {
        // Only mode 0 goes to the time-lapse list; every other value, including modes that
        // updatePreset ignores, is added as a video preset.
        if (sequence.getRecordingMode() == 0) {
            addTimeLapsePreset(sequence);
        } else {
            addVideoPreset(sequence);
        }
    }

    // Adds a video preset.
    private void addVideoPreset(GenieSequence sequence) {
        // A null or empty id throws before anything changes. Ids are not checked for duplicates,
        // so adding the same sequence twice stores it twice.
        if (TextUtils.isEmpty(sequence.id)) {
            Log.e(TAG, "Preset ID Cannot be null");
            throw new RuntimeException("Preset ID Cannot be null");
        }

        // The caller's object itself is appended at the end, so later changes to it also show in
        // the list.
        mVideoPresets.add(sequence);

        // The list is updated and saved before the event is posted, so subscribers that read the
        // presets see the new entry.
        saveVideoPresets();

        BusNotificationUtils.sharedInstance().postEvent(new VideoPresetsChangedEvent());
    }

    // Adds a timelapse preset.
    private void addTimeLapsePreset(GenieSequence sequence) {
        // Same rule as for video presets: no id means an exception and no change.
        if (TextUtils.isEmpty(sequence.id)) {
            Log.e(TAG, "Preset ID Cannot be null");
            throw new RuntimeException("Preset ID Cannot be null");
        }

        mTimeLapsePresets.add(sequence);

        saveTimeLapsePresets();

        BusNotificationUtils.sharedInstance().postEvent(new TimeLapsePresetsChangedEvent());
    }

    // Updates a preset.
    public void updatePreset(String oldPresetId, GenieSequence updatedSequence) {
        // Modes other than 0 and 1 reach the empty default and are ignored: nothing is changed,
        // saved or posted.
        switch (updatedSequence.getRecordingMode())
        {
            case 0:
                updateTimeLapsePreset(oldPresetId, updatedSequence);
                break;
            case 1:
                updateVideoPreset(oldPresetId, updatedSequence);
                break;
            default:
        }
    }

    // Updates a video preset.
    public void updateVideoPreset(String oldPresetId, GenieSequence updatedSequence) {
        // A null or empty id only logs and returns, unlike add, which throws.
        if (TextUtils.isEmpty(oldPresetId)) {
            Log.e(TAG, "updateVideoPreset::oldPresetId cannot be empty");
            return;
        }

        boolean didUpdate = false;
        // Linear search that stops at the first preset whose id matches.
        for (int i = 0; i < mVideoPresets.size(); i++) {
            GenieSequence tempSequence = mVideoPresets.get(i);
            if (oldPresetId.equals(tempSequence.id)) {
                GenieSequence oldSequence = mVideoPresets.get(i);

                // Remove the preset
                mVideoPresets.remove(i);

                // Copy image info, name and id from the old preset
                updatedSequence.imageFilePath = oldSequence.imageFilePath;
                updatedSequence.imageResourceType = oldSequence.imageResourceType;
                updatedSequence.setName(oldSequence.getName());
                // The old id, name and image always win over the updated sequence's own values, so
                // an update never renames a preset or changes its picture; a sequence named "Mine"
                // replacing "Fast" is stored as "Fast".
                updatedSequence.id = oldPresetId;

                // Reinserted at the same index, so order is kept: updating the second of three
                // presets leaves it second.
                mVideoPresets.add(i, updatedSequence);

                didUpdate = true;
                break;
            }
        }

        // When no id matches, the list is untouched and nothing is saved or posted.
        if (didUpdate) {
            saveVideoPresets();

            BusNotificationUtils.sharedInstance().postEvent(new VideoPresetsChangedEvent());
        }
    }

    // Updates a timelapse preset.
    public void updateTimeLapsePreset(String oldPresetId, GenieSequence updatedSequence) {
        // Same guard as the video version: an empty id returns without changes.
        if (TextUtils.isEmpty(oldPresetId)) {
            Log.e(TAG, "updateTimeLapsePreset::oldPresetId cannot be empty");
            return;
        }

        boolean didUpdate = false;
        for (int i = 0; i < mTimeLapsePresets.size(); i++) {
            GenieSequence tempSequence = mTimeLapsePresets.get(i);
            if (oldPresetId.equals(tempSequence.id)) {
                GenieSequence oldSequence = mTimeLapsePresets.get(i);

                // Remove the preset
                mTimeLapsePresets.remove(i);

                // Copy image info, name and id from the old preset
                updatedSequence.imageFilePath = oldSequence.imageFilePath;
                updatedSequence.imageResourceType = oldSequence.imageResourceType;
                updatedSequence.setName(oldSequence.getName());
                // As with video presets, the stored entry keeps its old id, name and image
                // whatever the update carried.
                updatedSequence.id = oldPresetId;

                // Same index keeps the preset's position in the list.
                mTimeLapsePresets.add(i, updatedSequence);

                didUpdate = true;
                break;
            }
        }

        // No match means no save and no event.
        if (didUpdate) {
            saveTimeLapsePresets();

            BusNotificationUtils.sharedInstance().postEvent(new TimeLapsePresetsChangedEvent());
        }
    }


    // Remove a video preset.
    public void removeVideoPreset(int index) {
        // The index must be in 0 to size minus 1; otherwise ArrayList throws
        // IndexOutOfBoundsException before anything is saved or posted. Removing every preset
        // saves "[]", so defaults are not recreated.
        mVideoPresets.remove(index);

        saveVideoPresets();

        BusNotificationUtils.sharedInstance().postEvent(new VideoPresetsChangedEvent());
    }

    // Remove a timelapse preset.
    public void removeTimeLapsePreset(int index) {
        // Same index rule as removeVideoPreset; an out-of-range index throws before any save or
        // event.
        mTimeLapsePresets.remove(index);

        saveTimeLapsePresets();

        BusNotificationUtils.sharedInstance().postEvent(new TimeLapsePresetsChangedEvent());
    }


    // Save video presets in the preferences file.
    private void saveVideoPresets() {
        // The whole list is serialized on every save; there is no per-preset write.
        String videoPresets = mGson.toJson(mVideoPresets);

        SharedPreferences sequencePreferences = mContext.getSharedPreferences(PRESETS_PREFERENCES, 0);
        SharedPreferences.Editor editor = sequencePreferences.edit();
        editor.putString(VIDEO_PRESETS_PREFERENCES, videoPresets);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a reload in the same process already sees the new string.
        editor.apply();
    }

    // Save timelapse presets in the preferences file.
    private void saveTimeLapsePresets() {
        // Rewrites the full time-lapse list, so the stored JSON always mirrors the in-memory list
        // as of this call.
        String timeLapsePresets = mGson.toJson(mTimeLapsePresets);

        SharedPreferences sequencePreferences = mContext.getSharedPreferences(PRESETS_PREFERENCES, 0);
        SharedPreferences.Editor editor = sequencePreferences.edit();
        editor.putString(TIME_LAPSE_PRESETS_PREFERENCES, timeLapsePresets);
        editor.apply();
    }
}
