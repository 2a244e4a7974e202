/*
 * Stand-in for the phone's media store, which Robolectric does not have, as far as a camera
 * request needs it: Android hands a file Uri in MediaStore.EXTRA_OUTPUT to the media scanner
 * (MediaStore.scanFile, a "scan_file" call) and gives the camera the content Uri it returns; the
 * camera then writes the picture into the file behind that Uri (fileOf).
 */
package nz.co.zenmeto.geniemini.host;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MediaStoreStandIn extends ContentProvider {
    private final Map<Uri, File> mFiles = new HashMap<>();

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Uri uri = Uri.parse("content://media/external/images/media/" + (mFiles.size() + 1));
        mFiles.put(uri, new File(arg));
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, uri);
        return out;
    }

    /** The file behind a content Uri the scanner gave out, where a camera writes its picture. */
    public static File fileOf(Context context, Uri uri) {
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(uri);
        try {
            return ((MediaStoreStandIn) client.getLocalContentProvider()).mFiles.get(uri);
        } finally {
            client.close();
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
