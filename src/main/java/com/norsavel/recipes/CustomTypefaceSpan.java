/*
 * A span that draws and measures text with a given Typeface object instead of a family name, so
 * text can use a font loaded from assets. When the paint's current style asks for bold or italic
 * that the new typeface lacks, applyTypeface imitates it.
 */
package com.norsavel.recipes;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {
    private final Typeface typeface;
    public CustomTypefaceSpan(String fontFamily, Typeface type) {
        super(fontFamily);
        typeface = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }

    private static void applyTypeface(Paint paint, Typeface tf) {
        int oldStyle;
        Typeface old = paint.getTypeface();
        if (old == null) {
            oldStyle = Typeface.NORMAL;
        } else {
            oldStyle = old.getStyle();
        }
        // fake holds the style bits that are set in the old style but missing from tf. For
        // example, an old BOLD_ITALIC with a NORMAL tf turns on fake bold and a -0.25 skew for
        // italic.
        int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(tf);
    }
}
