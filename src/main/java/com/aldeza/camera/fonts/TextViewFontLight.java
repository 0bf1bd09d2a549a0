/*
 * A text view that, once its layout attributes are read, switches to the sans-serif-light family
 * at normal style, replacing any typeface set in the layout.
 */
package com.aldeza.camera.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the platform's light face.
 */
public class TextViewFontLight extends TextView {

    public TextViewFontLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }
}
