/*
 * Tracks a firmware image downloaded from a remote JSON description and decides whether it should
 * replace the bundled image. checkForLatestFirmwareVersion starts a background fetch, and its
 * result is parsed into FirmwareUpdateDetails on the main thread. That step calls
 * checkDownloadFirmwareUpdate, which starts a second task when the stored version or file differs.
 * The download task writes a temporary file in private storage, renames it into place, saves
 * version and path to SharedPreferences and posts a completion event, so BusNotificationUtils must
 * be initialised too.
 */
package nz.co.zenmeto.geniemini.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;

import nz.co.zenmeto.geniemini.busevents.GenieFirmwareDownloadCompleteEvent;
import nz.co.zenmeto.geniemini.model.FirmwareUpdateDetails;

public class FirmwareUpdateUtils
{
    private static final String TAG = FirmwareUpdateUtils.class.getSimpleName();

	private static final String FIRMWARE_ASSETS_VERSION = "1.3.6";
	private static final String FIRMWARE_UPDATE_URL = "https://firmware.example/gm-fw.json";

	private static final String FIRMWARE_PREFERENCES = "firmware";
	private static final String FIRMWARE_LATEST_DOWNLOAD_VERSION = "dl_version";
	private static final String FIRMWARE_LATEST_DOWNLOAD_PATH = "dl_path";

	private static FirmwareUpdateUtils sFirmwareUpdateUtils;

	public static void initialize(Context context)
	{
		sFirmwareUpdateUtils = new FirmwareUpdateUtils(context);
	}

	public static FirmwareUpdateUtils sharedInstance()
	{
		if(sFirmwareUpdateUtils == null)
		{
			throw new RuntimeException("FirmwareUpdateUtils must be initialized in GenieApplication");
		}

		return sFirmwareUpdateUtils;
	}

	/**
	 * Set when the first check starts, so later calls on this instance do nothing, even if that
	 * fetch failed.
	 */
	private boolean mCheckedVersion;

	/**
	 * Null until a fetch parses, so checkDownloadFirmwareUpdate and the download task must only
	 * run after that.
	 */
	private FirmwareUpdateDetails mFirmwareUpdateDetails;

	private Context mContext;
	private Gson mGson;

	/**
	 * Version and path of the last saved download, both null when nothing valid is stored. The
	 * download task writes them on its worker thread and other callers read them.
	 */
	private String mCurrentFirmwareVersion;
	private String mCurrentFirmwarePath;

    private GetFirmwareUpdateJsonAsyncTask mGetFirmwareUpdateJsonAsynkTask;
	private DownloadFirmwareUpdateFileAsyncTask mDownloadFirmwareUpdateAsyncTask;

	private FirmwareUpdateUtils(Context context)
	{
		mContext = context;
		mCheckedVersion = false;
		mGson = new Gson();
		setCurrentFirmwareVersionFromPreferences();
	}

	private void setCurrentFirmwareVersionFromPreferences()
	{
		SharedPreferences firmwarePreferences = mContext.getSharedPreferences(FIRMWARE_PREFERENCES, Context.MODE_PRIVATE);
		mCurrentFirmwareVersion = firmwarePreferences.getString(FIRMWARE_LATEST_DOWNLOAD_VERSION, null);
		mCurrentFirmwarePath = firmwarePreferences.getString(FIRMWARE_LATEST_DOWNLOAD_PATH, null);
		// A stored path that resolves outside the app's private files directory is dropped along
		// with its version, so updateWithDownloadedFile reports false and the bundled image is
		// used.
		if (mCurrentFirmwarePath != null && !isInPrivateFilesDirectory(mCurrentFirmwarePath))
		{
			mCurrentFirmwareVersion = null;
			mCurrentFirmwarePath = null;
		}
	}

	private boolean isInPrivateFilesDirectory(String path)
	{
		try
		{
			// Canonical paths resolve ".." and symbolic links before the prefix check, and the
			// trailing separator stops a sibling directory whose name merely starts the same way
			// from matching.
			String base = mContext.getFilesDir().getCanonicalPath() + File.separator;
			return new File(path).getCanonicalPath().startsWith(base);
		}
		catch (IOException ex)
		{
			// A path that cannot be resolved is treated as outside.
			return false;
		}
	}

	public void checkForLatestFirmwareVersion()
	{
		if(!mCheckedVersion)
		{
		    if(mGetFirmwareUpdateJsonAsynkTask != null)
		    {
		        mGetFirmwareUpdateJsonAsynkTask.cancel(true);
		    }
		    mGetFirmwareUpdateJsonAsynkTask = new GetFirmwareUpdateJsonAsyncTask();
		    mGetFirmwareUpdateJsonAsynkTask.execute();
			mCheckedVersion = true;
		}
	}

	public FirmwareUpdateDetails getFirmwareUpdateDetails()
	{
		return mFirmwareUpdateDetails;
	}

	public boolean updateWithDownloadedFile()
	{
		if (!TextUtils.isEmpty(mCurrentFirmwareVersion) && !TextUtils.isEmpty(mCurrentFirmwarePath))
		{
			// The download wins only when compareVersionCodeStrings returns a positive value for
			// the stored version against the bundled one; any other result selects the bundled
			// image.
			if (StringUtils.getInstance().compareVersionCodeStrings(mCurrentFirmwareVersion, FIRMWARE_ASSETS_VERSION) > 0)
			{
				return true;
			}
		}

		return false;
	}

	public String getAssetsFirmwareVersion()
	{
		return FIRMWARE_ASSETS_VERSION;
	}

	public String getCurrentDownloadedFirmwareVersion()
	{
		return mCurrentFirmwareVersion;
	}

	public String getCurrentFirmwareUpdatePath()
	{
		return mCurrentFirmwarePath;
	}

	private void saveFirmwareVersionToPreferences()
	{
		SharedPreferences firmwarePreferences = mContext.getSharedPreferences(FIRMWARE_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor firmwareEditor = firmwarePreferences.edit();
		firmwareEditor.putString(FIRMWARE_LATEST_DOWNLOAD_VERSION, mCurrentFirmwareVersion);
		firmwareEditor.putString(FIRMWARE_LATEST_DOWNLOAD_PATH, mCurrentFirmwarePath);
		// apply() writes to disk in the background; the in-memory fields were already updated
		// before this call.
		firmwareEditor.apply();
	}

    public void checkDownloadFirmwareUpdate()
    {
        File firmwareFile = null;
        if(mCurrentFirmwarePath != null)
        {
            firmwareFile = new File(mCurrentFirmwarePath);
        }
        boolean firmwareExists = (firmwareFile != null && firmwareFile.exists());

        // A download starts when nothing is stored, when the stored file has gone, or when the
        // stored version string differs from the advertised fw_version, including when the
        // advertised one is older. A previous download still running is cancelled first.
        if (mCurrentFirmwareVersion == null || !firmwareExists || !mCurrentFirmwareVersion.equals(mFirmwareUpdateDetails.fw_version))
        {
            if(mDownloadFirmwareUpdateAsyncTask != null)
            {
                mDownloadFirmwareUpdateAsyncTask.cancel(true);
            }
            mDownloadFirmwareUpdateAsyncTask = new DownloadFirmwareUpdateFileAsyncTask();
            mDownloadFirmwareUpdateAsyncTask.execute();
        }
    }

	class GetFirmwareUpdateJsonAsyncTask extends AsyncTask< String, String, Void >
    {
        /**
         * Left empty when the fetch fails or returns nothing, and onPostExecute then skips
         * parsing.
         */
        String mResult = "";

        private String readAll( Reader rd ) throws IOException
        {
            StringBuilder sb = new StringBuilder();

            int cp;
            // Reads one char at a time until end of stream; the BufferedReader passed in keeps
            // this from costing one underlying read per char.
            while ( ( cp = rd.read() ) != -1 )
            {
                sb.append( ( char ) cp );
            }

            return sb.toString();
        }

        @Override
		protected void onPreExecute()
		{

		}

        @Override
        protected Void doInBackground( String... params )
        {
            // A setting may point the check at another server; the default is the firmware server.
            String url_select = System.getProperty( "geniemini.firmware.url", FIRMWARE_UPDATE_URL );

            try
            {
                InputStream is = new URL( url_select ).openStream();
                try
                {
                    BufferedReader rd = new BufferedReader( new InputStreamReader( is, Charset.forName( "UTF-8" ) ) );
                    // Trimmed so a body of only whitespace counts as empty.
                    mResult = readAll( rd ).trim();
                }
                finally
                {
                    is.close();
                }
            }
            catch ( MalformedURLException ex )
            {
                mResult = "";
                Log.e( TAG, "MalformedURL :" + ex.getMessage() );
            }
            catch ( IOException ex )
            {
                mResult = "";
                Log.e( TAG, "Exception :" + ex.getMessage() );
            }

            return null;
        }

        @Override
        protected void onPostExecute( Void v )
        {
            if ( !TextUtils.isEmpty(mResult ) )
            {
                try
                {
                    // Runs on the main thread, so the field is set before
                    // checkDownloadFirmwareUpdate reads it below.
                    mFirmwareUpdateDetails = mGson.fromJson( mResult, FirmwareUpdateDetails.class );
                }
                catch ( JsonParseException ex )
                {
                    Log.e( TAG, "Invalid firmware details: " + ex.getMessage() );
                    // Malformed JSON keeps the previous details and starts no download.
                    return;
                }
                checkDownloadFirmwareUpdate();
            }
        }
    }

    class DownloadFirmwareUpdateFileAsyncTask extends AsyncTask< String, String, Boolean >
    {
        @Override
        protected void onPreExecute()
        {

        }

        @Override
        protected Boolean doInBackground( String... params )
        {
            // Read on the worker thread; onPostExecute set it before this task was executed.
            String url = mFirmwareUpdateDetails.url;
            if(TextUtils.isEmpty(url))
            {
                return false;
            }
            // The file lives under getFilesDir(), which is what isInPrivateFilesDirectory accepts
            // on the next start.
            String outputPath = mContext.getFilesDir() + "/Firmware/";
			File outputDirectory = new File(outputPath);
			outputDirectory.mkdirs();

            String outputFileName = "gm.bin";
            // Writing to a .tmp file and renaming it afterwards means a partial download never
            // sits under gm.bin, and a failed one leaves the previous gm.bin as it was.
            File tempFile = new File( outputPath + outputFileName + ".tmp" );
            BufferedInputStream in = null;
            FileOutputStream fos = null;
            BufferedOutputStream bout = null;
            try
            {
                URL outUrl = new URL( url );
                in = new BufferedInputStream( outUrl.openStream() );
                fos = new FileOutputStream( tempFile );
                bout = new BufferedOutputStream( fos, 1024 );
                byte data[] = new byte[1024];
                int count;

                // read returns -1 at end of stream; a count of 0 just writes nothing.
                while( ( count = in.read( data, 0, 1024 ) ) >= 0 )
                {
                    bout.write( data, 0, count );
                }

                fos.flush();
                // bout.flush() pushes its buffered bytes into fos, so the file is complete before
                // the rename below.
                bout.flush();

                fos.close();
                bout.close();
                in.close();
                // renameTo returns false instead of throwing, so the failure is turned into an
                // IOException to reach the temp-file cleanup in the catch.
                if ( !tempFile.renameTo( new File( outputPath + outputFileName ) ) )
                {
                    throw new IOException( "Could not move downloaded file into place" );
                }
            }
            catch ( Exception e )
            {
                Log.e( TAG, "Failed to download Firmware Update file: " + e.getMessage() );
                tempFile.delete();
                return false;
            }
            finally
            {
                // These close whatever was opened when an exception cut the try short; on success
                // the streams are already closed, and closing them again does nothing.
                FileUtils.closeQuietly( bout );
                FileUtils.closeQuietly( fos );
                FileUtils.closeQuietly( in );
            }

			// State and preferences change only after the rename succeeded, so they never point at
			// a partial file.
			mCurrentFirmwarePath = outputPath + outputFileName;
			mCurrentFirmwareVersion = mFirmwareUpdateDetails.fw_version;
			saveFirmwareVersionToPreferences();

            return true;
        }

        @Override
        protected void onPostExecute( Boolean success )
        {
            if (success)
            {
                // Runs on the main thread. From here getGenieUpdateData picks up the new file, but
                // only if its version is newer than the bundled one.
                BusNotificationUtils.sharedInstance().postEvent(new GenieFirmwareDownloadCompleteEvent());
            }
            else
            {
                Log.e(TAG, "DownloadFirmwareUpdateFileAsyncTask failed");
            }
        }
    }
}
