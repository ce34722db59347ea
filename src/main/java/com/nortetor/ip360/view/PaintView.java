/*
 * Finger drawing view. The stroke in progress is kept as a Path and drawn over an off-screen
 * bitmap; when the finger lifts, the stroke is painted into that bitmap and the path is reset.
 * setSize must be called first. Until then there is no bitmap, so finished strokes are dropped and
 * saveToFile does nothing.
 */
package com.nortetor.ip360.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Drawing board: touch strokes are drawn on a white bitmap that can be saved as JPEG. */
public class PaintView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Bitmap bitmap;
    private Canvas canvas;

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        // 6 dp converted to pixels, for example 18 px at density 3.
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setSize(int width, int height) {
        // Math.max stops a zero width or height from making createBitmap throw; a new bitmap
        // discards all earlier drawing.
        bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        clear();
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
    }

    public void clear() {
        path.reset();
        if (canvas != null) {
            // Fills with white rather than clearing to transparent, because JPEG has no alpha and
            // the saved image needs a white background.
            canvas.drawColor(Color.WHITE);
        }
        invalidate();
    }

    public void saveToFile(String filePath) {
        if (bitmap == null) return;
        File file = new File(filePath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes the bitmap at its full size with the highest JPEG quality, 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        if (bitmap != null) {
            c.drawBitmap(bitmap, 0, 0, null);
        }
        c.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(event.getX(), event.getY());
                if (canvas != null) {
                    canvas.drawPath(path, paint);
                }
                path.reset();
                break;
        }
        invalidate();
        // Returning true claims the whole gesture, so the MOVE and UP events that follow reach
        // this view.
        return true;
    }
}
