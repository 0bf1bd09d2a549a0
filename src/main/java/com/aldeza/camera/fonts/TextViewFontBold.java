/*
 * A text view that applies the platform's default bold typeface after its layout attributes are
 * read, so it replaces any typeface those attributes set.
 */
package com.aldeza.camera.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the platform's bold face.
 */
public class TextViewFontBold extends TextView {

    public TextViewFontBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.DEFAULT_BOLD);
    }
}
