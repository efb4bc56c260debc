package com.melnetec.superclean.customview;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A home status item's text, which can have one coloured range.
 */
public class VerPicTextView extends AppCompatTextView {

    public VerPicTextView(Context context) {
        super(context);
    }

    public VerPicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows text with the characters from start (inclusive) to end (exclusive) in colorHex,
     * e.g. "#FF2929".
     */
    public void setHighlightText(String text, int start, int end, String colorHex) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(Color.parseColor(colorHex)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(span);
    }
}
