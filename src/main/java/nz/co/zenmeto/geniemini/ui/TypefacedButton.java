/*
 * Lets a layout XML choose the button's font. When inflated with attributes, it reads the first
 * typefacedStyleable entry as a font filename, loads that font through TypefaceUtils and applies
 * it. The default font stays when the name is empty or no typeface comes back.
 */
package nz.co.zenmeto.geniemini.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.utils.TypefaceUtils;

/**
 * Basic adapter around a button without interactivity or behaviour.  This is
 * used to provide a custom font.
 */
public class TypefacedButton extends Button {

    public TypefacedButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public TypefacedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TypefacedButton(Context context) {
        super(context);
        init(null);
    }

    /**
     * The code-only constructor passes null, so no font is applied in that case.
     */
    private void init(AttributeSet attrs) {

        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.typefacedStyleable);

            String typefaceName = ta.getString(0);

            if (!TextUtils.isEmpty(typefaceName)) {
                Typeface typeface = TypefaceUtils.sharedInstance().getTypefaceForFilename(getContext(), typefaceName);
                if (typeface != null) {
                    setTypeface(typeface);
                }
            }

            // Recycling after getString hands the TypedArray back to the system, and it must not
            // be read afterwards.
            ta.recycle();
        }
    }
}
