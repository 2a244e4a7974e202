/*
 * Loads the firmware image bundled as the raw resource gm into a byte array. It works through a
 * static instance that initialise creates and sharedInstance returns, and sharedInstance throws
 * until initialise has run. getGenieUpdateData currently reads only from that raw resource, and
 * the stream copy is a public static helper.
 */
package syrp.co.nz.bleupdatelibrary.utils;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import syrp.co.nz.bleupdatelibrary.R;

public class FileUtils {

    private Context mContext;
    private static FileUtils sFileUtils;
    private static final String TAG = FileUtils.class.getSimpleName();

    public static FileUtils sharedInstance(){
        if(sFileUtils == null){
            throw new RuntimeException("FileUtils must be initialized in GenieApplication");
        }
        return sFileUtils;
    }

    public static void initialise(Context context){
       sFileUtils = new FileUtils(context);
    }

    private FileUtils(Context context){
        this.mContext = context;
    }

    public byte[] getGenieUpdateData(){
        /* We assume we're just using the file in our raw assets */
        return getGenieUpdateDataFromRawAssets();
    }


    public byte[] getGenieUpdateDataFromRawAssets(){
        // openRawResource throws Resources.NotFoundException when the resource id cannot be found.
        InputStream inStream = mContext.getResources().openRawResource(R.raw.gm);
        try {
            byte[] rawLoadBytes = convertStreamToByteArray(inStream);
            Log.i(TAG, "Got Raw data bytes,  size is: " + rawLoadBytes.length);
            return rawLoadBytes;
        } catch (IOException e) {
            // On a read error the message is logged and null is returned, so callers must check
            // for null.
            Log.e(TAG, e.getMessage());
            return null;
        }
    }


    public static byte[] convertStreamToByteArray(InputStream is) throws IOException {
        // The stream is read in chunks until its end. The stream is
        // closed here, so callers must not use it afterwards.
        int size = is.available();
        // available() only sizes the initial buffer; the loop reads until -1 whatever it returns.
        ByteArrayOutputStream out = new ByteArrayOutputStream(size);
        byte[] buff = new byte[8192];
        int count;
        while ((count = is.read(buff)) != -1) {
            out.write(buff, 0, count);
        }
        is.close();
        return out.toByteArray();
    }

}
