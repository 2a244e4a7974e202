/*
 * Supplies the firmware image bytes for a device update, either from a downloaded file or from the
 * image bundled as a raw resource. FirmwareUpdateUtils makes that choice, so it must be
 * initialised before any read. sharedInstance throws until initialise has stored a Context. Stream
 * helpers read whole streams into memory and close streams without passing errors on.
 */
package nz.co.zenmeto.geniemini.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import nz.co.zenmeto.geniemini.R;

public class FileUtils
{
	private static FileUtils sFileUtils;

	public static FileUtils sharedInstance()
	{
		if(sFileUtils == null)
		{
			throw new RuntimeException("FileUtils must be initialized in GenieApplication");
		}

		return sFileUtils;
	}

	public static void initialise(Context context)
	{
		sFileUtils = new FileUtils(context);
	}

    private Context mContext;

    private static final String TAG = FileUtils.class.getSimpleName();

    private FileUtils(Context context)
    {
        mContext = context;
    }

    public byte[] getGenieUpdateData()
    {
        // The downloaded file is used only when FirmwareUpdateUtils reports a stored download
        // newer than the bundled version; otherwise the bundled resource is read.
        if(FirmwareUpdateUtils.sharedInstance().updateWithDownloadedFile())
        {
            Log.i(TAG, "Get data from download file");
            return getGenieUpdateDataFromFile();
        }
        else
        {
            Log.i(TAG, "Get data from raw assets");
            return getGenieUpdateDataFromRawAssets();
        }
    }

    public byte[] getGenieUpdateDataFromRawAssets()
    {
        final InputStream inStream = mContext.getResources().openRawResource(R.raw.gm);
        try
        {
            byte[] data = convertStreamToByteArray(inStream);
            Log.i(TAG, "Got Raw data bytes,  size is: " + data.length);
            return data;
        }
        catch( IOException ex )
        {
            Log.e(TAG, ex.getMessage());
            // A read failure yields null, so callers must handle a missing image.
            return null;
        }
    }

	public static byte[] convertStreamToByteArray(InputStream is) throws IOException
	{
		// available() only sizes the initial buffer; the loop still reads to end of stream, so a
		// low or zero estimate just lets the buffer grow.
		int size = is.available();
		ByteArrayOutputStream out = new ByteArrayOutputStream(size);
		byte[] buff = new byte[8192];
		int count;
		while ((count = is.read(buff)) != -1)
		{
			out.write(buff, 0, count);
		}
		// The caller's stream is closed after a full read, so it cannot be reused; if read throws,
		// this line is not reached.
		is.close();
		return out.toByteArray();
	}

	/**
	 * Closes a stream that may be null; a failure to close is only logged.
	 */
	public static void closeQuietly(Closeable closeable)
	{
		if (closeable == null)
		{
			return;
		}
		try
		{
			closeable.close();
		}
		catch (IOException e)
		{
			Log.e(TAG, "Could not close stream: " + e.getMessage());
		}
	}

    public byte[] getGenieUpdateDataFromFile()
    {
        byte[] data = null;
        String path = FirmwareUpdateUtils.sharedInstance().getCurrentFirmwareUpdatePath();
        if(!TextUtils.isEmpty(path))
        {
            try
            {
                File f = new File(path);
                FileInputStream is = new FileInputStream(f);
                try {
                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                int bufferSize = 1024 * 10;
                byte[] buffer = new byte[bufferSize];

                // we need to know how may bytes were read to write them to the byteBuffer
                int len = 0;
                // Reading stops at the first non-positive count, which is end of stream (-1).
                while ((len = is.read(buffer, 0, buffer.length)) > 0) {
                    byteBuffer.write(buffer, 0, len);
                }
                data = byteBuffer.toByteArray();
                } finally {
                    // Closing in finally releases the file handle even when a read fails partway.
                    is.close();
                }
            }
            catch(FileNotFoundException ex)
            {
                // A missing file returns null at once. Other read errors fall through and also
                // give null, because data is only set after the whole file is read.
                Log.e(TAG, ex.getMessage());
                return null;
            }
            catch(IOException ex)
            {
                Log.e(TAG, ex.getMessage());
            }
        }
        else
        {
            // A null or empty stored path also yields null.
            Log.e(TAG, "Firmware Update path not found");
        }

        return data;
    }
}
