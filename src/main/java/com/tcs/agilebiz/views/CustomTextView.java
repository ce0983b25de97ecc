package com.tcs.agilebiz.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tcs.agilebiz.R;

import java.util.Hashtable;

/**
 * TextView that applies a font loaded from assets, falling back to DEFAULT_FONT when the layout
 * names none.
 */
public class CustomTextView extends TextView {

    // Default font to use when none is set from within the layout xml
    private static final String DEFAULT_FONT = "fonts/roboto_regular.ttf";
    /**
     * Shared by every instance and created only on the first setTypeface(Context) call.
     */
    private static Typeface mTypeface = null;
    // cache typefaces in order to avoid recreating them when different widgets
    // request the same font
    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        extractFont(context, attrs);
        setTypeface(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        extractFont(context, attrs);
        setTypeface(context);
    }

    public CustomTextView(Context context) {
        super(context);
        extractFont(context, null);
        setTypeface(context);
    }

    private void extractFont(Context context, AttributeSet attrs) {

        Typeface mTypeFace;
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                    R.styleable.CustomFont);
            // Index 0 is the first attribute of the CustomFont styleable; a missing or empty value
            // falls back to DEFAULT_FONT.
            String fontPath = typedArray.getString(0);
            if (TextUtils.isEmpty(fontPath)) {
                fontPath = DEFAULT_FONT;
            }
            mTypeFace = getTypeFace(context, fontPath);
            if (mTypeFace != null) {
                setTypeface(mTypeFace);
            }
            // The array returns to a shared pool here and must not be read afterwards.
            typedArray.recycle();
        }
    }

    private Typeface getTypeFace(Context context, String assetPath) {
        // containsKey and put must run as one step so two widgets asking for the same path create
        // it only once.
        synchronized (cache) {
            if (!cache.containsKey(assetPath)) {
                try {

                    Typeface t = Typeface.createFromAsset(
                            context.getAssets(), assetPath);
                    cache.put(assetPath, t);
                } catch (Exception e) {

                    // A failed load is not cached, so the next request for that path tries again.
                    return null;
                }
            }
            return cache.get(assetPath);
        }
    }


    public void setTypeface(Context context) {
        if (mTypeface == null) {
            mTypeface = Typeface.createFromAsset(context.getAssets(), DEFAULT_FONT);
        }

        // Style 0 is Typeface.NORMAL.
        super.setTypeface(mTypeface, 0);

    }
}
