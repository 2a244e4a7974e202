/*
 * Reads and writes the user's frame rate, camera brand and shutter signal as integers in a private
 * SharedPreferences store, stepping, wrapping or clamping each value on change, and builds display
 * strings for them from string resources. It also builds a brand-hyphen-model device string once
 * at construction and tests it against a resource list of devices. For an about screen it formats
 * the app version and the version of the connected Genie Mini. Every getter reads the store on
 * each call, so nothing is cached in the object, and restoreToDefaults empties the store so that
 * the getters fall back to their defaults.
 */
package nz.co.zenmeto.geniemini.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.bluetooth.GenieService;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;

public class SettingsUtils {
    private static final String TAG = SettingsUtils.class.getSimpleName();

    private static final String SETTINGS_PREFERENCE_KEY = "settings";
    private static final String SETTING_FRAME_RATE_KEY = "frame_rate";
    private static final String SETTING_CAMERA_BRAND_KEY = "camera_brand";
    private static final String SETTING_SHUTTER_SIGNAL_KEY = "shutter_signal";

    /**
     * Clamp bounds for incrementShutterSignal; the default of 200 lies inside them.
     */
    private static final int MIN_SHUTTER_SIGNAL = 100;
    private static final int MAX_SHUTTER_SIGNAL = 100000;

    private static final int DEFAULT_SHUTTER_SIGNAL = 200;

    private static final int MIN_FRAME_RATE = 1;
    private static final int MAX_FRAME_RATE = 100;

    private static final int DEFAULT_FRAME_RATE = 30;

    private static final String CAMERA_BRAND_CANON_NAME = "Canon";
    private static final String CAMERA_BRAND_MINOLTA_NAME = "Minolta";
    private static final String CAMERA_BRAND_NIKON_NAME = "Nikon";
    private static final String CAMERA_BRAND_OLYMPUS_NAME = "Olympus";
    private static final String CAMERA_BRAND_PENTAX_NAME = "Pentax";
    private static final String CAMERA_BRAND_SONY_NAME = "Sony";
    private static final String CAMERA_BRAND_OTHER_NAME = "other";

    /**
     * Wrap bounds for incrementCameraBrand, matching cases 0 to 6 of getCameraBrandNameForType.
     */
    private static final byte MIN_CAMERA_BRAND = 0;
    private static final byte MAX_CAMERA_BRAND = 6;

    private static SettingsUtils sSettingsUtils;

    /**
     * Allowed frame rates in ascending order; increment and decrement move one position through
     * this list rather than by a fixed amount.
     */
    private static final List<Integer> FRAME_RATE_VALUES
            = Arrays.asList(1, 2, 3, 4, 5, 10, 12, 15, 24, 25, 30, 48, 50, 60);

    /**
     * Each call replaces the shared instance; sharedInstance throws until it has run.
     */
    public static void initialize(Context context) {
        sSettingsUtils = new SettingsUtils(context);
    }

    private Context mContext;

    private String mDeviceType;

    private SettingsUtils(Context context) {
        mContext = context;

        initDeviceType();
    }

    public static SettingsUtils sharedInstance() {
        if (sSettingsUtils == null) {
            throw new RuntimeException("Settings Utils must be initialized in GenieApplicaiton");
        }

        return sSettingsUtils;
    }

    /**
     * Build values are fixed for the process, so computing this once in the constructor is enough;
     * the result is the brand, a hyphen, then the model.
     */
    private void initDeviceType() {
        mDeviceType = Build.BRAND + "-" + Build.MODEL;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    /**
     * Matches by substring: an entry blocks the device if it appears anywhere in the device
     * string, so entry Model1 blocks Brand-Model1X. A null array or no match gives true.
     */
    public boolean canThisDeviceTypeUpdate() {
        String[] devicesThatCantUpdate = mContext.getResources().getStringArray(R.array.devices_that_cant_update);

        if (devicesThatCantUpdate != null) {
            for (String eachDevice : devicesThatCantUpdate) {
                if (mDeviceType.contains(eachDevice)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Reads the same devices_that_cant_update list with the same test, so it always returns the
     * same answer as canThisDeviceTypeUpdate.
     */
    public boolean canThisDeviceTypeIncreaseConnectionInterval() {
        String[] devicesThatCantUpdate = mContext.getResources().getStringArray(R.array.devices_that_cant_update);

        if (devicesThatCantUpdate != null) {
            for (String eachDevice : devicesThatCantUpdate) {
                if (mDeviceType.contains(eachDevice)) {
                    return false;
                }
            }
        }

        return true;
    }

    public int getFrameRate() {
        return getIntegerSetting(SETTING_FRAME_RATE_KEY, DEFAULT_FRAME_RATE);
    }

    public String getDispayFrameRate() {
        return String.format(mContext.getString(R.string.setting_frame_rate_value), getFrameRate());
    }

    /**
     * Example: 30 becomes 48 and is saved, while 60, the last value, is returned unchanged. A
     * stored rate not in the list, such as 7, gives index -1 and is returned unchanged without
     * saving.
     */
    public int incrementFrameRate() {
        int newRate = getFrameRate();

        int currentIndex = FRAME_RATE_VALUES.indexOf(newRate);

        if (currentIndex >= 0 && currentIndex + 1 < FRAME_RATE_VALUES.size()) {
            newRate = FRAME_RATE_VALUES.get(currentIndex + 1);

            saveFrameRate(newRate);
        }

        return newRate;
    }

    /**
     * Example: 30 becomes 25 and 1 stays 1. A rate not in the list gives index -1, so the index -2
     * fails the test and nothing is saved.
     */
    public int decrementFrameRate() {
        int newRate = getFrameRate();

        int currentIndex = FRAME_RATE_VALUES.indexOf(newRate);

        if (currentIndex - 1 >= 0) {
            newRate = FRAME_RATE_VALUES.get(currentIndex - 1);

            saveFrameRate(newRate);
        }

        return newRate;
    }

    public void saveFrameRate(int newFrameRate) {
        saveIntSetting(SETTING_FRAME_RATE_KEY, newFrameRate);
    }

    /**
     * Stored as an int and narrowed to a byte; the default 0 maps to the first brand name.
     */
    public byte getCameraBrand() {
        return (byte) getIntegerSetting(SETTING_CAMERA_BRAND_KEY, 0);
    }

    public String getDisplayCameraBrand() {
        return getCameraBrandNameForType(getCameraBrand());
    }

    public void saveCameraBrand(int newCameraBrand) {
        saveIntSetting(SETTING_CAMERA_BRAND_KEY, newCameraBrand);
    }

    /**
     * Wraps around rather than clamping: 6 plus 1 becomes 0, and 0 plus -1 becomes 6. The compound
     * assignment narrows the sum to a byte before the bounds check.
     */
    public byte incrementCameraBrand(byte amount) {
        byte newCameraBrand = getCameraBrand();

        newCameraBrand += amount;

        if (newCameraBrand < MIN_CAMERA_BRAND) {
            newCameraBrand = MAX_CAMERA_BRAND;
        } else if (newCameraBrand > MAX_CAMERA_BRAND) {
            newCameraBrand = MIN_CAMERA_BRAND;
        }

        saveCameraBrand(newCameraBrand);

        return newCameraBrand;
    }

    public String getCameraBrandNameForType(byte cameraType) {
        String cameraBrandName;

        // default shares the case 0 branch, so any value outside 0 to 6 shows the first brand
        // name.
        switch (cameraType) {
            default:
            case 0:
                cameraBrandName = CAMERA_BRAND_CANON_NAME;
                break;
            case 1:
                cameraBrandName = CAMERA_BRAND_MINOLTA_NAME;
                break;
            case 2:
                cameraBrandName = CAMERA_BRAND_NIKON_NAME;
                break;
            case 3:
                cameraBrandName = CAMERA_BRAND_OLYMPUS_NAME;
                break;
            case 4:
                cameraBrandName = CAMERA_BRAND_PENTAX_NAME;
                break;
            case 5:
                cameraBrandName = CAMERA_BRAND_SONY_NAME;
                break;
            case 6:
                cameraBrandName = CAMERA_BRAND_OTHER_NAME;
                break;
        }

        return cameraBrandName;
    }

    public int getShutterSignal() {
        return getIntegerSetting(SETTING_SHUTTER_SIGNAL_KEY, DEFAULT_SHUTTER_SIGNAL);
    }

    public void saveShutterSignal(int newSignalShutterRate) {
        saveIntSetting(SETTING_SHUTTER_SIGNAL_KEY, newSignalShutterRate);
    }

    public String getDisplayShutterSignal() {
        return String.format(mContext.getString(R.string.setting_shutter_signal_value), getShutterSignal());
    }

    /**
     * Clamps rather than wraps: 200 plus 50 saves 250, 150 minus 100 saves 100, and anything past
     * 100000 saves 100000. The clamped value is saved even when it is unchanged.
     */
    public int incrementShutterSignal(int amount) {
        int newSignalShutterRate = getShutterSignal();

        newSignalShutterRate += amount;

        if (newSignalShutterRate < MIN_SHUTTER_SIGNAL) {
            newSignalShutterRate = MIN_SHUTTER_SIGNAL;
        } else if (newSignalShutterRate > MAX_SHUTTER_SIGNAL) {
            newSignalShutterRate = MAX_SHUTTER_SIGNAL;
        }

        saveShutterSignal(newSignalShutterRate);

        return newSignalShutterRate;
    }

    /**
     * If the package lookup fails, the error is logged and the version is formatted as an empty
     * string.
     */
    public String getDisplayAbout() {
        String versionNumber = "";

        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionNumber = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException nameException) {
            Log.e(TAG, nameException.getMessage());
        }

        return String.format(mContext.getString(R.string.setting_about_value), versionNumber);
    }

    /**
     * Looks up the active connected Genie Mini for platform type 0. With none it returns an empty
     * string, and a null version code is formatted as empty.
     */
    public String getDisplayAboutGenieVersion() {
        GenieMini genieMini = GenieService.getInstance().getConnectedActiveGenieMiniForPlatformType((byte) 0);

        return genieMini != null ? String.format(mContext.getString(R.string.setting_about_genie_value), genieMini.getStatus().mVersionCode != null ? genieMini.getStatus().mVersionCode : "") : "";
    }

    /**
     * commit writes to disk before returning, unlike the apply used by the save helpers; every key
     * in the settings store is removed.
     */
    public void restoreToDefaults() {
        mContext.getSharedPreferences(SETTINGS_PREFERENCE_KEY, Context.MODE_PRIVATE).edit().clear().commit();
    }

    private void saveStringSetting(String key, String value) {
        SharedPreferences preferences = mContext.getSharedPreferences(SETTINGS_PREFERENCE_KEY, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so the
     * getters see the new value immediately.
     */
    private void saveIntSetting(String key, int value) {
        SharedPreferences preferences = mContext.getSharedPreferences(SETTINGS_PREFERENCE_KEY, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private String getStringSetting(String key, String defaultValue) {
        SharedPreferences preferences = mContext.getSharedPreferences(SETTINGS_PREFERENCE_KEY, Context.MODE_PRIVATE);

        return preferences.getString(key, defaultValue);
    }

    private int getIntegerSetting(String key, int defaultValue) {
        SharedPreferences preferences = mContext.getSharedPreferences(SETTINGS_PREFERENCE_KEY, Context.MODE_PRIVATE);

        return preferences.getInt(key, defaultValue);
    }
}
