/*
 * Draws a filled circle, centred and sized to the view's shorter side, beneath the ImageView's own
 * content, in a colour parsed once from the tag at construction.
 */
package com.nortetor.ip360.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Round colour swatch; the colour is the view's android:tag ("#FFF44336"), black without one. */
public class ImageViewCircle extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ImageViewCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Color.parseColor throws IllegalArgumentException on a malformed tag string, so the
        // constructor, and with it inflation, fails.
        paint.setColor(getTag() instanceof String ? Color.parseColor((String) getTag()) : Color.BLACK);
    }

    public int getPaintColor() {
        return paint.getColor();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
        super.onDraw(canvas);
    }
}
