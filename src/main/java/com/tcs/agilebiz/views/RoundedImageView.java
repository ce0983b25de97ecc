/*
 * Clips the image that NetworkImageView draws to a circle centred in the area inside the padding,
 * with a radius of half that area's shorter side. When that area has no width or height, nothing
 * is drawn. One path is kept and reset before each draw.
 */
package com.tcs.agilebiz.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * NetworkImageView that draws its image clipped to the largest circle that fits in its padded
 * bounds, as used for author thumbnails.
 */
public class RoundedImageView extends NetworkImageView {

    private final Path mClipPath = new Path();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        float width = getWidth() - left - getPaddingRight();
        float height = getHeight() - top - getPaddingBottom();
        // Zero or negative size means the padding takes the whole view, so even the superclass
        // drawing is skipped.
        if (width <= 0 || height <= 0) {
            return;
        }
        mClipPath.reset();
        // For example, a 100x60 view with padding 10 on every side gives an 80x40 area, centre
        // (50, 30) and radius 20.
        mClipPath.addCircle(left + width / 2f, top + height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        // Saving and restoring keeps the circular clip from reaching whatever the canvas draws
        // after this view.
        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
