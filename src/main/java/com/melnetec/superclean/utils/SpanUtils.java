package com.melnetec.superclean.utils;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Coloured text.
 */
public class SpanUtils {

    /**
     * The text with the characters from start (inclusive) to end (exclusive) in the colour.
     */
    public static SpannableStringBuilder colorSpan(String text, int start, int end, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * As above, with the colour as "#RRGGBB" or "#AARRGGBB".
     */
    public static SpannableStringBuilder colorSpan(String text, int start, int end, String color) {
        return colorSpan(text, start, end, Color.parseColor(color));
    }
}
