package nz.co.zenmeto.geniemini.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Singleton holding the context and one camera output URI. initialize must run before
 * sharedInstance, and calling it again replaces the instance and recomputes the URI.
 */
public class ImageUtils {

    private static final String TAG = ImageUtils.class.getSimpleName();
    private static final int RESULT_CAMERA_IMAGE_SIZE = 500;
    public static final int CHOOSE_PHOTO_FROM_GALLERY_CODE = 10012;
    public static final int TAKE_PHOTO_FROM_CAMERA_CODE = 21120;

    private static ImageUtils sImageUtils;

    private Context mContext;
    private Uri mOutputUriForPhotos;

    public static void initialize(Context context){
        sImageUtils = new ImageUtils(context);
    }

    /**
     * Throws instead of returning null, so a missing initialize fails at the first call.
     */
    public static ImageUtils sharedInstance(){
        if(sImageUtils == null){
            throw new RuntimeException("ImageUtils must be initialized in the GenieApplication");
        }
        return sImageUtils;
    }

    private ImageUtils(Context context){
        mContext = context;
        // The camera file path is fixed for the life of the instance, so every capture overwrites
        // the same file.
        File file = getOutputImageFileForCamera();
        mOutputUriForPhotos = file != null ? Uri.fromFile(file) : null;
    }

    /**
     * Utility method to resize a bitmap to create centre cropped image
     * @param bitmap the image to crop
     * @param size the final size of the crop
     * @return the centre cropped bitmap
     */
    public Bitmap centerCropBitmap(Bitmap bitmap, int size) {

        // Copies a size-by-size window from the source without scaling. The longer axis is centred
        // and the shorter one starts at 0. A square source takes the else branch with offset 0.
        Bitmap croppedBmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        Canvas cropCanvas = new Canvas(croppedBmp);

        // Clears to transparent, so any area the source does not cover stays transparent.
        cropCanvas.drawARGB(0, 0, 0, 0);

        Rect destRect = new Rect(0, 0, size, size);

        Rect sourceRect;

        if (bitmap.getWidth() < bitmap.getHeight()) {
            // For example, a 600x800 source with size 600 gives offset round(400 - 300) = 100, so
            // rows 100 to 700 are copied.
            int offsetFromTop = Math.round((bitmap.getHeight() / 2.0f) - (size / 2.0f));
            sourceRect = new Rect(0, offsetFromTop, size, offsetFromTop + size);
        } else {
            int offsetFromLeft = Math.round((bitmap.getWidth() / 2.0f) - (size / 2.0f));
            sourceRect = new Rect(offsetFromLeft, 0, offsetFromLeft + size, size);
        }

        cropCanvas.drawBitmap(bitmap, sourceRect, destRect, null);

        return croppedBmp;
    }


    /**
     * Utility method for cropping a bitmap into a circle
     * @param bitmap The bitmap of the scaled image
     * @param finalWidth The final width of the image space
     * @param finalHeight The final height of the image space
     * @return the circular bitmap
     */
    public Bitmap createCircleBitmap(Bitmap bitmap, int finalWidth, int finalHeight){

        // The diameter is the smaller dimension, so the result is always square.
        int circleSize = Math.min(finalWidth, finalHeight);

        Bitmap croppedBitmap = centerCropBitmap(bitmap, circleSize);

        Bitmap resultBmp = Bitmap.createBitmap(circleSize, circleSize, Bitmap.Config.ARGB_8888);
        Canvas resultCanvas = new Canvas(resultBmp);
        Paint resultPaint = new Paint();

        Rect srcAndDestRect = new Rect(0, 0, circleSize, circleSize);

        resultPaint.setAntiAlias(true);
        resultPaint.setFilterBitmap(true);
        resultPaint.setDither(true);

        resultCanvas.drawARGB(0, 0, 0, 0);
        resultPaint.setColor(Color.parseColor("#BAB399"));

        // The circle must be drawn before the xfermode is set, because it is the destination mask
        // for the next draw.
        resultCanvas.drawCircle(circleSize / 2.0F, circleSize / 2.0F, circleSize / 2.0F, resultPaint);

        // SRC_IN keeps the cropped image only where the circle is opaque, and the circle's colour
        // does not appear in the result.
        resultPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        resultCanvas.drawBitmap(croppedBitmap, srcAndDestRect, srcAndDestRect, resultPaint);


        // Only the intermediate crop is released here. The caller's input bitmap is left untouched
        // and stays owned by the caller.
        croppedBitmap.recycle();

        return resultBmp;
    }


    /**
     * Store a bitmap on the filesystem and return its path
     * @param image the image to store
     * @return  the absolute path `String` of the image if the image was stored successfully, else null
     */
    public String storeImage(Bitmap image) {
        // Returns null when the output file cannot be created or the write fails.
        String resultPath = null;
        File pictureFile = this.getOutputImageFile();
        if (pictureFile == null) {
            Log.e(TAG,
                    "Error creating output file for image");
        } else {
            try {
                FileOutputStream fos = new FileOutputStream(pictureFile);
                image.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.close();
                resultPath = pictureFile.getAbsolutePath();
            } catch (FileNotFoundException ex) {
                Log.e(TAG, "storeImage: "+"File not found: " + ex.getMessage());
            } catch (IOException ioEx) {
                Log.e(TAG, "storeImage: "+"IOException: " + ioEx.getMessage());
            }
        }

        return resultPath;
    }


    /**
     * Load an image at a given path from the file system
     * @param filePath The absolute path to the file
     * @return  The bitmap objects of the image loaded
     */
    public Bitmap loadImageFromPath(String filePath) {
        File imgFile = new  File(filePath);

        Bitmap myBitmap;
        if(imgFile.exists()){
            // decodeFile also yields null for a file that exists but cannot be decoded, so null
            // covers both cases.
            myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        } else {
            myBitmap = null;
            Log.e(TAG, "Image File Not Found at path " + filePath);
        }

        return myBitmap;
    }


    /**
     * Returns the File object for the image that should be written out
     * @return the File object
     */
    private File getOutputImageFile() {
        File outputFile = null;

        // Returns null when external storage is not mounted or the directory cannot be created.
        // Files go under the external storage root, then the package name, then data.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            File mediaStorageDir = new File(
                    Environment.getExternalStorageDirectory()
                            + File.separator + mContext.getPackageName()
                            + File.separator + "data");

            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    return null;
                }
            }

            // Locale.US keeps the timestamp digits ASCII whatever the device locale. With
            // one-second resolution, calls in the same second get the same name and the later
            // write wins.
            String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.US)
                    .format(new Date());

            String mImageName = "SYRP_" + timeStamp + ".jpg";

            outputFile = new File(mediaStorageDir.getPath()
                    + File.separator + mImageName);
        }

        return outputFile;
    }


    /**
     * Fire an intent to allow a user to select an image from the gallery
     *
     * @param callingActivity   the current activity to return the result image to
     */
    public void chooseImageFromGallery(Activity callingActivity) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");

        callingActivity.startActivityForResult(photoPickerIntent, CHOOSE_PHOTO_FROM_GALLERY_CODE);
    }


    /**
     * Fire an intent to allow a user to take an image from the camera
     *
     * @param callingActivity   the current activity to return the result image to
     */
    public void takePhotoFromCamera(Activity callingActivity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to the fixed file instead of returning it in the
        // intent, and the result is read back from the same URI.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputUriForPhotos);

        callingActivity.startActivityForResult(intent, TAKE_PHOTO_FROM_CAMERA_CODE);
    }


    /**
     * Returns the File object for the camera image that should be written out
     * @return the File object
     */
    private File getOutputImageFileForCamera() {
        File outputFile = null;

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            File mediaStorageDir = new File(
                    Environment.getExternalStorageDirectory()
                            + File.separator + mContext.getPackageName()
                            + File.separator + "data");

            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    return null;
                }
            }

            // The name is fixed, so only the latest capture is kept. It shares the directory with
            // images from storeImage.
            String mImageName = "SYRP_TMP_CAM" + ".jpg";

            outputFile = new File(mediaStorageDir.getPath()
                    + File.separator + mImageName);
        }

        return outputFile;
    }


    /**
     * Rotate the bitmap from exif details
     * @param source        The bitmap to rotate
     * @param angle         The angle to rotate the bitmap
     * @param flipVertical  Should the bitmap be flipped
     * @return              The rotated bitmap
     */
    private static Bitmap rotateBitmap(Bitmap source, float angle, boolean flipVertical) {
        Matrix matrix = new Matrix();
        // Rotation is applied before the optional flip, so the flip acts on the already rotated
        // image.
        matrix.postRotate(angle);
        if(flipVertical) {
            matrix.postScale(1.0F, -1.0F);
        }


        // Filtering smooths the resampled pixels. The source bitmap is not recycled here.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }



    /**
     * Fetch the exif details and create the bitmap result
     *
     * @param callingActivity   The current activity
     * @param imageReturnedIntent    The result intent from the camera
     * @return  The bitmap from the camera
     */
    public Bitmap getBitmapFromCameraReturnedResult(Activity callingActivity, Intent imageReturnedIntent) {

        Bitmap bitmap;
        // The image is read from the URI handed to the camera, not from the returned intent.
        Uri fileUri = mOutputUriForPhotos;

        try {
            Bitmap origBitmap = decodeUri(callingActivity, fileUri);

            //rotate in exif if req'd
            File tmpFile = getOutputImageFileForCamera();
            // EXIF is read through the file path because this ExifInterface constructor takes a
            // path.
            ExifInterface ei = new ExifInterface((tmpFile != null ? tmpFile.getAbsolutePath() : ""));
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            if (orientation == ExifInterface.ORIENTATION_UNDEFINED) {
                orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            }

            // Only the three pure rotations are handled. Flipped, transposed and other
            // orientations leave the bitmap as decoded.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    origBitmap = rotateBitmap(origBitmap, 90.0F, false);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    origBitmap = rotateBitmap(origBitmap, 180.0F, false);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    origBitmap = rotateBitmap(origBitmap, 270.0F, false);
                    break;
            }


            // Measured after rotation, since 90 and 270 degrees swap width and height.
            int minWidthOrHeight = Math.min(origBitmap.getWidth(), origBitmap.getHeight());

            bitmap = createCircleBitmap(origBitmap, minWidthOrHeight, minWidthOrHeight);

            // Here any IOException, including a failed EXIF read, discards the image and returns
            // null. The gallery path instead continues unrotated.
            origBitmap.recycle();

        } catch (FileNotFoundException e) {
            Log.e(TAG, e.getMessage());
            bitmap = null;
        } catch (IOException ex) {
            Log.e(TAG, ex.getMessage());
            bitmap = null;
        }

        return bitmap;
    }


    /**
     * Fetch the exif details and create the bitmap result
     *
     * @param callingActivity   The current activity
     * @param imageReturnedIntent    The result intent from the gallery
     * @return  The bitmap from the gallery
     */
    public Bitmap getBitmapFromGalleryReturnedResult(Activity callingActivity, Intent imageReturnedIntent) {

        Bitmap bitmap;

        // Gallery images come from the intent's data URI and are decoded through the content
        // resolver.
        Uri resultImageUri = imageReturnedIntent.getData();

        try {

            Bitmap origBitmap = decodeUri(callingActivity, resultImageUri);
            if (origBitmap == null) {
                return null;
            }
            // The path is used only for EXIF. An IOException there is caught below and the image
            // is used unrotated.
            String path = PathUtils.getPath(callingActivity, resultImageUri);

            try{
                ExifInterface ei = new ExifInterface((null == path ? "" : path));
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                if(orientation == ExifInterface.ORIENTATION_UNDEFINED) {
                    orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                }

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        origBitmap = rotateBitmap(origBitmap, 90.0F, false);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        origBitmap = rotateBitmap(origBitmap, 180.0F, false);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        origBitmap = rotateBitmap(origBitmap, 270.0F, false);
                        break;
                    default:
                        break;
                }

            } catch (IOException ex) {
                // Continue without rotation if the exif data can't be read
                Log.e(TAG, "Could not get exif info for image,  Exception: "+ex.getMessage());
            }

            int minWidthOrHeight = Math.min(origBitmap.getWidth(), origBitmap.getHeight());

            bitmap = createCircleBitmap(origBitmap, minWidthOrHeight, minWidthOrHeight);

            origBitmap.recycle();

        } catch (FileNotFoundException e) {
            Log.e(TAG, e.getMessage());
            // A URI that cannot be opened yields null.
            bitmap = null;
        }

        return bitmap;
    }


    /**
     * Re-size the bitmap to smaller
     *
     * @param callingActivity   The current activity
     * @param imageUri         The image uri to decode and resize
     * @return                  The re-sized bitmap
     * @throws FileNotFoundException if the uri can't be opened
     */
    private Bitmap decodeUri(Activity callingActivity, Uri imageUri) throws FileNotFoundException {

        //decode image size only
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        o.inJustDecodeBounds = true;

        // Each pass opens a new stream, because a decode consumes the stream it reads.
        InputStream boundsStream = callingActivity.getContentResolver().openInputStream(imageUri);
        try {
            BitmapFactory.decodeStream(boundsStream, null, o);
        } finally {
            FileUtils.closeQuietly(boundsStream);
        }

        //final image size
        final int REQUIRED_SIZE = RESULT_CAMERA_IMAGE_SIZE;

        // Find the correct scale value. It should be the power of 2.
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;

        while (true) {

            // Halves while both halved sides stay at least 500, so sampling does not push the
            // shorter side below 500. For example, 4000x3000 gives 2000x1500 (scale 2), then
            // 1000x750 (scale 4), and stops because 500x375 is too small. A source with a side
            // under 1000 keeps scale 1.
            if (width_tmp / 2 < REQUIRED_SIZE
                    || height_tmp / 2 < REQUIRED_SIZE) {
                break;
            }

            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;

        }

        //decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        // The scale is always a power of two, which the decoder uses as is.
        o2.inSampleSize = scale;

        InputStream decodeStream = callingActivity.getContentResolver().openInputStream(imageUri);
        try {
            return BitmapFactory.decodeStream(decodeStream, null, o2);
        } finally {
            FileUtils.closeQuietly(decodeStream);
        }

    }
}
