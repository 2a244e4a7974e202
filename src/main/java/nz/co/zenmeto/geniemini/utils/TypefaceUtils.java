/*
 * Caches Typeface objects loaded from the app's "fonts/" asset folder, keyed by file name, behind
 * a lazily created process-wide instance.
 */
package nz.co.zenmeto.geniemini.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typeface Helper
 */
public class TypefaceUtils {
    private HashMap<String, Typeface> mTypefaceMap;

    private static TypefaceUtils sTypefaceUtils;

    /**
     * Created on the first call; later calls return the same instance and cache.
     */
    public static TypefaceUtils sharedInstance() {
        if (sTypefaceUtils == null) {
            sTypefaceUtils = new TypefaceUtils();
        }
        return sTypefaceUtils;
    }

    private TypefaceUtils() {
        mTypefaceMap = new HashMap<String, Typeface>();
    }

    public Typeface getTypefaceForFilename(Context context, String filename) {
        Typeface typeface = mTypefaceMap.get(filename);
        // On a miss the font is loaded from assets; only non-null results are stored, so a failed
        // load is tried again on the next call.
        if (typeface == null) {
            String fullTypefaceFilename = "fonts/" + filename;
            typeface = Typeface.createFromAsset(context.getAssets(), fullTypefaceFilename);
            if (typeface != null) {
                mTypefaceMap.put(filename, typeface);
            }
        }
        return typeface;
    }
}
