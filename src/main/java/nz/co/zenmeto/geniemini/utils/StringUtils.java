/*
 * Holds the application Context in a singleton so that code without one can load string resources,
 * and compares dot-separated version strings number by number.
 */
package nz.co.zenmeto.geniemini.utils;

import android.content.Context;
import android.text.TextUtils;

public class StringUtils {
    private static StringUtils sStringUtils;

    /**
     * Each call replaces the shared instance; getInstance throws until it has run.
     */
    public static void initialise(Context context) {
        sStringUtils = new StringUtils(context);
    }

    private Context mContext;

    private StringUtils(Context context) {
        mContext = context;
    }

    public static StringUtils getInstance() {
        if(sStringUtils == null) {
            throw new RuntimeException("String Utils must be initialized in Genie Application");
        }

        return sStringUtils;
    }

    public String getString(final int stringResourceId) {
        return mContext.getString(stringResourceId);
    }

    /**
     * Compares two dot separated version strings
     *
     * @return  negative, zero or positive when versionCode1 is lower than, equal to or higher than versionCode2;
     *          zero when versionCode1 is empty
     */
    public int compareVersionCodeStrings(String versionCode1, String versionCode2) {
        int result = 0;

        // A non-empty first version against an empty second counts as higher.
        if (TextUtils.isEmpty(versionCode1)) {
            result = 0;
        } else if (TextUtils.isEmpty(versionCode2)) {
            result = 1;
        } else {
            String[] version1 = versionCode1.split("\\.");
            String[] version2 = versionCode2.split("\\.");

            // Compares part by part until one part differs or the shorter list ends; for example,
            // 1.10 against 1.9 gives 10 - 9 = 1. A non-numeric part makes Integer.parseInt throw
            // NumberFormatException.
            for (int eachVersion1 = 0; eachVersion1 < version1.length && eachVersion1 < version2.length && result == 0; eachVersion1++) {
                int value1 = Integer.parseInt(version1[eachVersion1]);
                int value2 = Integer.parseInt(version2[eachVersion1]);

                result = value1 - value2;
            }

            // When the common parts are equal, the longer version is higher, so 1.2.0 against 1.2
            // returns 1.
            if (result == 0 && version2.length > version1.length) {
                result = -1;
            } else if (result == 0 && version1.length > version2.length) {
                result = 1;
            }
        }

        return result;
    }
}
