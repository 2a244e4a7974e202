/*
 * Remembers, in a private SharedPreferences store, which Genie Mini was last connected and the
 * sequence a Genie Mini is running, so that a session can be resumed after the app restarts. The
 * singleton is built by initialize and read by sharedInstance. The constructor loads the
 * remembered unique ids once, and the setters keep each field and its stored value in step. A
 * session begins in startGenieMiniSession, which starts fast ticking and persists the sequence;
 * saveInSessionGenieMini refreshes the stored data, and pause, finish or clear wipe the four
 * running-sequence keys. checkForInSessionSequence rebuilds a Genie Mini from those keys and
 * restarts its session.
 */
package nz.co.zenmeto.geniemini.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import nz.co.zenmeto.geniemini.bluetooth.GenieService;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;
import nz.co.zenmeto.geniemini.bluetooth.genie.status.GenieSequenceStatus;
import nz.co.zenmeto.geniemini.model.GenieSequence;

public class RememberGenieUtils {
    private static final String TAG = RememberGenieUtils.class.getSimpleName();

    private static RememberGenieUtils sRememberGenieUtils;

    private static final String PANNING_GENIE_MINI_UNIQUE_ID_KEY = "panning_id";
    private static final String TILTING_GENIE_MINI_UNIQUE_ID_KEY = "tilting_id";

    private static final String RUNNING_SEQUENCE_KEY = "running_sequence";
    private static final String RUNNING_SEQUENCE_GENIE_UNIQUE_ID_KEY = "running_sequence_genie_unique_id";
    private static final String RUNNING_SEQUENCE_GENIE_NAME = "running_sequence_genie_name";
    private static final String RUNNING_SEQUENCE_VARIABLES_KEY = "running_sequence_variables";

    /**
     * Each call replaces the shared instance, so a second call drops any in-session Genie Mini
     * held by the first.
     */
    public static void initialize(Context context) {
        sRememberGenieUtils = new RememberGenieUtils(context);
    }

    /**
     * Throws until initialize has run; no instance can be made here because construction needs a
     * Context.
     */
    public static RememberGenieUtils sharedInstance() {
        if (sRememberGenieUtils == null) {
            throw new RuntimeException("RememberGenieUtils must be initialized in GenieApplication");
        }

        return sRememberGenieUtils;
    }

    private static final String REMEMBER_GENIE_STORE = "remember_genies";

    private Context mContext;

    private Gson mGson;

    private String mLastConnectedTiltingGenieMiniUniqueId;
    private String mLastConnectedPanningGenieMiniUniqueId;

    /**
     * The Genie Mini whose session is running, and the only one saveInSessionGenieMini persists;
     * it is null before any session starts and after finish or clear, but a pause leaves it set.
     */
    private GenieMini mInSessionGenieMini;

    private RememberGenieUtils(Context context) {
        mContext = context;

        mInSessionGenieMini = null;

        mGson = new Gson();

        loadPreviouslyConnectedGenieMiniUniqueIds();
    }

    /**
     * Missing keys load as empty strings, which is also what the setters write when clearing.
     */
    private void loadPreviouslyConnectedGenieMiniUniqueIds() {
        SharedPreferences sharedPreferences
                = mContext.getSharedPreferences(REMEMBER_GENIE_STORE, Context.MODE_PRIVATE);

        mLastConnectedTiltingGenieMiniUniqueId
                = sharedPreferences.getString(TILTING_GENIE_MINI_UNIQUE_ID_KEY, "");
        mLastConnectedPanningGenieMiniUniqueId
                = sharedPreferences.getString(PANNING_GENIE_MINI_UNIQUE_ID_KEY, "");
    }

    private SharedPreferences.Editor getRememberGenieUtilsSharedPreferencesEditor() {
        SharedPreferences sharedPreferences
                = mContext.getSharedPreferences(REMEMBER_GENIE_STORE, Context.MODE_PRIVATE);

        return sharedPreferences.edit();
    }

    /**
     * Always records the Genie Mini under the panning key; a null argument clears the remembered
     * id.
     */
    public void setLastConnectedGenieMini(GenieMini genieMini) {
        Log.i(TAG, "setLastConnectedGenieMini called, genieMini is " + (genieMini == null ? "null" : "not null"));
        setLastConnectedPanningGenieMini(genieMini);
    }

    /**
     * Clears the remembered panning id whatever platformType is passed.
     */
    public void removeLastConnectedGenieMini(byte platformType) {
        Log.i(TAG, "removeLastConnectedGenieMini called");

        setLastConnectedPanningGenieMini(null);
    }

    private void setLastConnectedTiltingGenieMini(GenieMini genieMini) {
        // If null then clear out the remember details
        mLastConnectedTiltingGenieMiniUniqueId = genieMini != null ? genieMini.getUniqueId() : "";

        SharedPreferences.Editor editor = getRememberGenieUtilsSharedPreferencesEditor();

        editor.putString(TILTING_GENIE_MINI_UNIQUE_ID_KEY, mLastConnectedTiltingGenieMiniUniqueId);
        editor.apply();
    }

    /**
     * Updates the field before writing, so isGenieMiniLastConnectedTo sees the change at once;
     * apply writes to disk in the background.
     */
    private void setLastConnectedPanningGenieMini(GenieMini genieMini) {
        // If null then clear out the remember details
        mLastConnectedPanningGenieMiniUniqueId = genieMini != null ? genieMini.getUniqueId() : "";

        SharedPreferences.Editor editor = getRememberGenieUtilsSharedPreferencesEditor();

        editor.putString(PANNING_GENIE_MINI_UNIQUE_ID_KEY, mLastConnectedPanningGenieMiniUniqueId);
        editor.apply();
    }

    /**
     * Only the panning id is compared; a null Genie Mini gives false.
     */
    public boolean isGenieMiniLastConnectedTo(GenieMini genieMini) {
        return genieMini != null && genieMini.getUniqueId().equals(mLastConnectedPanningGenieMiniUniqueId);
    }

    /**
     * mInSessionGenieMini must be set before saveInSessionGenieMini runs, because that method
     * reads the field and would otherwise persist nothing or the previous Genie Mini. Fast ticking
     * started here is stopped in onGenieMiniSessionFinished, not in pause or clear.
     */
    public void startGenieMiniSession(GenieMini genieMini, GenieSequence genieSequence) {
        Log.i(TAG, "startGenieMiniSession");

        SystemTimerUtils.sharedInstance().startFastTicking();

        genieMini.getStatus().getGenieSequenceStatus().setCurrentGenieSequence(genieSequence);
        genieMini.getStatus().getGenieSequenceStatus().prepareForSequenceStart();
        genieMini.getStatus().getGenieSequenceStatus().calculateStartTimeFromProgressData();

        GenieService.getInstance().setActivePanningGenieMini(genieMini);

        mInSessionGenieMini = genieMini;

        saveInSessionGenieMini();
    }

    public void checkForInSessionSequence() {
        Log.i(TAG, "checkForInSessionSequence");

        SharedPreferences sharedPreferences
                = mContext.getSharedPreferences(REMEMBER_GENIE_STORE, Context.MODE_PRIVATE);

        String sequenceJson = sharedPreferences.getString(RUNNING_SEQUENCE_KEY, "");
        String genieUniqueId = sharedPreferences.getString(RUNNING_SEQUENCE_GENIE_UNIQUE_ID_KEY, "");
        String sequenceVariablesJson = sharedPreferences.getString(RUNNING_SEQUENCE_VARIABLES_KEY, "");
        String sequenceGenieName = sharedPreferences.getString(RUNNING_SEQUENCE_GENIE_NAME, "");

        // Resumes only when both the sequence JSON and the unique id were stored; the variables
        // and the name may still be empty. Pause, finish and clear all write empty strings, so
        // after any of them nothing is resumed.
        if (!TextUtils.isEmpty(sequenceJson) && !TextUtils.isEmpty(genieUniqueId)) {

            GenieSequence genieSequence = mGson.fromJson(sequenceJson, GenieSequence.class);
            GenieSequenceStatus.SequenceVariables sequenceVariables
                    = mGson.fromJson(sequenceVariablesJson, GenieSequenceStatus.SequenceVariables.class);

            // Create the Genie Mini.
            GenieMini genieMini = new GenieMini(mContext, genieUniqueId);

            // startGenieMiniSession below sets the sequence again through the one-argument
            // overload, after the restored variables, name and recording flag have been applied.
            genieMini.getStatus().getGenieSequenceStatus().setCurrentGenieSequence(genieSequence, false);
            genieMini.getStatus().getGenieSequenceStatus().setSequenceVariables(sequenceVariables);
            genieMini.getStatus().mName = sequenceGenieName;
            genieMini.getStatus().mRecording = true;

            // Restarting the session also saves the same data again, so the store stays filled
            // until the session is paused, finished or cleared.
            startGenieMiniSession(genieMini, genieSequence);

            GenieService.getInstance().onGenieMiniSequenceStartedFromPersistentData(genieMini);
        }
    }

    /**
     * Wipes the stored running sequence but keeps mInSessionGenieMini and the fast ticker; a
     * mismatched Genie Mini is only logged. Until saveInSessionGenieMini runs again, a restart
     * will not resume this session.
     */
    public void onGenieMiniSessionPaused(GenieMini genieMini) {
        Log.i(TAG, "onGenieMiniSessionPaused");

        SharedPreferences.Editor editor = getRememberGenieUtilsSharedPreferencesEditor();

        editor.putString(RUNNING_SEQUENCE_KEY, "");
        editor.putString(RUNNING_SEQUENCE_GENIE_UNIQUE_ID_KEY, "");
        editor.putString(RUNNING_SEQUENCE_VARIABLES_KEY, "");
        editor.putString(RUNNING_SEQUENCE_GENIE_NAME, "");
        editor.apply();

        if (mInSessionGenieMini != null && genieMini != mInSessionGenieMini) {
            Log.e(TAG, "While trying to pause session genie mini,  genieMini does not match mInSessionGenieMini");
        }
    }

    public void onGenieMiniSessionFinished(GenieMini genieMini) {
        Log.i(TAG, "onGenieMiniSessionFinished");

        // A mismatch is only logged; the in-session state is cleared regardless.
        if (genieMini != mInSessionGenieMini) {
            Log.e(TAG, "onGenieMiniSessionFinished:  Genie Mini should be the same as in session genie mini");
        }

        SystemTimerUtils.sharedInstance().stopFastTicking();

        mInSessionGenieMini = null;

        SharedPreferences.Editor editor = getRememberGenieUtilsSharedPreferencesEditor();

        editor.putString(RUNNING_SEQUENCE_KEY, "");
        editor.putString(RUNNING_SEQUENCE_GENIE_UNIQUE_ID_KEY, "");
        editor.putString(RUNNING_SEQUENCE_VARIABLES_KEY, "");
        editor.putString(RUNNING_SEQUENCE_GENIE_NAME, "");
        editor.apply();
    }

    /**
     * Clears the same state as onGenieMiniSessionFinished but leaves fast ticking running.
     */
    public void clearInSessionGenieMini() {
        Log.i(TAG, "clearInSessionGenieMini");

        mInSessionGenieMini = null;

        SharedPreferences.Editor editor = getRememberGenieUtilsSharedPreferencesEditor();

        editor.putString(RUNNING_SEQUENCE_KEY, "");
        editor.putString(RUNNING_SEQUENCE_GENIE_UNIQUE_ID_KEY, "");
        editor.putString(RUNNING_SEQUENCE_VARIABLES_KEY, "");
        editor.putString(RUNNING_SEQUENCE_GENIE_NAME, "");
        editor.apply();
    }

    /**
     * Can be called repeatedly to refresh the stored sequence and variables. It writes nothing
     * when there is no in-session Genie Mini or it has no current sequence, so earlier stored
     * values stay in place.
     */
    public void saveInSessionGenieMini() {
        Log.i(TAG, "saveInSessionGenieMini");

        if (mInSessionGenieMini != null) {
            GenieSequence genieSequence
                    = mInSessionGenieMini.getStatus().getGenieSequenceStatus().getCurrentGenieSequence();

            if (genieSequence != null) {
                String genieSequenceJson = mGson.toJson(genieSequence);
                Log.i(TAG, "Saving genieSequenceJSON: " + genieSequenceJson);

                String sequenceVaraiblesJson = mGson.toJson(mInSessionGenieMini.getStatus().getGenieSequenceStatus().getSequenceVariables());
                Log.i(TAG, "Saving sequenceVaraiblesJSON: " + sequenceVaraiblesJson);

                SharedPreferences.Editor editor = getRememberGenieUtilsSharedPreferencesEditor();

                editor.putString(RUNNING_SEQUENCE_KEY, genieSequenceJson);
                editor.putString(RUNNING_SEQUENCE_GENIE_UNIQUE_ID_KEY, mInSessionGenieMini.getUniqueId());
                editor.putString(RUNNING_SEQUENCE_VARIABLES_KEY, sequenceVaraiblesJson);
                editor.putString(RUNNING_SEQUENCE_GENIE_NAME, mInSessionGenieMini.getStatus().mName);
                editor.apply();
            }
        }
    }
}
