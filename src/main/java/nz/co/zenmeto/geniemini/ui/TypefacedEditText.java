/*
 * An EditText whose font comes from the first typefacedStyleable attribute in XML, looked up by
 * filename through TypefaceUtils. With no attributes, an empty name or a null typeface, the
 * default font stays.
 */
package nz.co.zenmeto.geniemini.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.utils.TypefaceUtils;

public class TypefacedEditText extends EditText {
    public TypefacedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public TypefacedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TypefacedEditText(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {

        if (attrs != null) {
            // getString returns null when the attribute is absent, and TextUtils.isEmpty rejects
            // that as well.
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.typefacedStyleable);

            String typefaceName = ta.getString(0);

            if (!TextUtils.isEmpty(typefaceName)) {
                Typeface typeface = TypefaceUtils.sharedInstance().getTypefaceForFilename(getContext(), typefaceName);
                if (typeface != null) {
                    setTypeface(typeface);
                }
            }

            // Recycled only after the name has been read.
            ta.recycle();
        }
    }
}
