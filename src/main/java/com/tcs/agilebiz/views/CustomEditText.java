package com.tcs.agilebiz.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.tcs.agilebiz.R;

import java.util.Hashtable;

/**
 * EditText that applies a font loaded from assets, falling back to DEFAULT_FONT when the layout
 * names none.
 */
public class CustomEditText extends EditText {

    // Default font to use when none is set from within the layout xml
    private static final String DEFAULT_FONT = "fonts/roboto_regular.ttf";
    /**
     * Shared by every instance (and CustomTextView) and created only on its first use.
     */
    private static Typeface mTypeface = null;
    // cache typefaces in order to avoid recreating them when different widgets
    // request the same font
    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(context);
        extractFont(this, context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(context);
        extractFont(this, context, attrs);
    }

    public CustomEditText(Context context) {
        super(context);
        extractFont(this, context, null);
        setTypeface(context);
    }

    /**
     * Also applies the font of a CustomTextView.
     */
    static void extractFont(TextView view, Context context, AttributeSet attrs) {

        Typeface mTypeFace;
        if (attrs != null) {
            TypedArray typedArray = view.getContext().obtainStyledAttributes(attrs,
                    R.styleable.CustomFont);
            // A missing or empty value falls back to DEFAULT_FONT.
            String fontPath = typedArray.getString(R.styleable.CustomFont_customFont);
            if (TextUtils.isEmpty(fontPath)) {
                fontPath = DEFAULT_FONT;
            }
            mTypeFace = getTypeFace(context, fontPath);
            if (mTypeFace != null) {
                view.setTypeface(mTypeFace);
            }
            // The array returns to a shared pool here and must not be read afterwards.
            typedArray.recycle();
        }
    }

    private static Typeface getTypeFace(Context context, String assetPath) {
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
        super.setTypeface(getDefaultTypeface(context), Typeface.NORMAL);

    }

    /**
     * The default font, shared with CustomTextView.
     */
    static Typeface getDefaultTypeface(Context context) {
        if (mTypeface == null) {
            mTypeface = Typeface.createFromAsset(context.getAssets(), DEFAULT_FONT);
        }
        return mTypeface;
    }
}
