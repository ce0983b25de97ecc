package com.tcs.agilebiz.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that applies its font as CustomEditText does: the font the layout names, loaded from
 * assets, then the default font.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(CustomEditText.getDefaultTypeface(context), Typeface.NORMAL);
        CustomEditText.extractFont(this, context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(CustomEditText.getDefaultTypeface(context), Typeface.NORMAL);
        CustomEditText.extractFont(this, context, attrs);
    }

    public CustomTextView(Context context) {
        super(context);
        CustomEditText.extractFont(this, context, null);
        setTypeface(CustomEditText.getDefaultTypeface(context), Typeface.NORMAL);
    }
}
