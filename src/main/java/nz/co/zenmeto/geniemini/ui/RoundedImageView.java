/*
 * Shows a bitmap, loaded from a resource or a file path, cropped to a circle that fills the view.
 * Each setter measures the view without constraints and takes the larger measured side as the
 * target size. It then scales the image so its shorter side matches that size, keeping the aspect
 * ratio. ImageUtils turns the result into the dim-by-dim circle bitmap that is displayed.
 */
package nz.co.zenmeto.geniemini.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import nz.co.zenmeto.geniemini.utils.ImageUtils;

public class RoundedImageView extends ImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageResourceBitmap(int resId) {
        Bitmap b = BitmapFactory.decodeResource(getResources(), resId);

        // Measuring first makes the measured width and height usable even before layout. A result
        // of zero would make createScaledBitmap reject the size.
        measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        int dim = Math.max(this.getMeasuredWidth(), this.getMeasuredHeight());
        int newWidth;
        int newHeight;

        // Example: a 400x200 bitmap with dim 100 scales to 200x100, so the 100x100 circle box is
        // fully covered.
        if (b.getWidth() > b.getHeight()) {
            newWidth = Math.round(
                    dim * ((float) b.getWidth() / (float) b.getHeight())
            );
            newHeight = dim;
        } else {
            newWidth = dim;
            newHeight = Math.round(
                    dim * ((float) b.getHeight() / (float) b.getWidth())
            );
        }

        Bitmap scaled = Bitmap.createScaledBitmap(b, newWidth, newHeight, false);


        Bitmap circleBitmap = getCroppedRoundedBitmap(scaled, dim, dim);
        // The scaled copy is recycled as soon as the circle exists, so the circle bitmap must not
        // share its pixels.
        scaled.recycle();
        setImageBitmap(circleBitmap);

    }

    public void setImageFileBitmap(String path) {
        Bitmap b = ImageUtils.sharedInstance().loadImageFromPath(path);

        measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        int dim = Math.max(this.getMeasuredWidth(), this.getMeasuredHeight());
        int newWidth;
        int newHeight;

        if (b.getWidth() > b.getHeight()) {
            newWidth = Math.round(
                    dim * ((float) b.getWidth() / (float) b.getHeight())
            );
            newHeight = dim;
        } else {
            newWidth = dim;
            newHeight = Math.round(
                    dim * ((float) b.getHeight() / (float) b.getWidth())
            );
        }

        Bitmap scaled = Bitmap.createScaledBitmap(b, newWidth, newHeight, false);

        Bitmap circleBitmap = getCroppedRoundedBitmap(scaled, dim, dim);
        scaled.recycle();
        setImageBitmap(circleBitmap);
    }

    private Bitmap getCroppedRoundedBitmap(Bitmap source, int finalWidth, int finalHeight) {
        return ImageUtils.sharedInstance().createCircleBitmap(source, finalWidth, finalHeight);
    }
}
