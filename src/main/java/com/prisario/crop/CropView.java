package com.prisario.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows a bitmap under a centred frame of a fixed aspect ratio. Dragging moves and pinching zooms
 * the bitmap; it always covers the frame.
 */
class CropView extends View {
    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    private final RectF frame = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    private float aspect = 1f;
    private float scale = 1f;
    private float offsetX;
    private float offsetY;
    private float lastX;
    private float lastY;

    CropView(Context context) {
        super(context);
        maskPaint.setColor(0x99000000);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density * 1.5f);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float focusX = detector.getFocusX();
                float focusY = detector.getFocusY();
                float factor = detector.getScaleFactor();
                offsetX = focusX - (focusX - offsetX) * factor;
                offsetY = focusY - (focusY - offsetY) * factor;
                scale *= factor;
                constrain();
                invalidate();
                return true;
            }
        });
    }

    void setAspectRatio(float x, float y) {
        aspect = x / y;
        requestLayout();
    }

    void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        requestLayout();
    }

    Bitmap getBitmap() {
        return bitmap;
    }

    /** The framed part in bitmap pixels. */
    Rect getCropRect() {
        Rect rect = new Rect(Math.round((frame.left - offsetX) / scale), Math.round((frame.top - offsetY) / scale),
                Math.round((frame.right - offsetX) / scale), Math.round((frame.bottom - offsetY) / scale));
        if (!rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            rect.setEmpty();
        }
        return rect;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float margin = getResources().getDisplayMetrics().density * 24f;
        float width = w - margin * 2;
        float height = width / aspect;
        if (height > h - margin * 2) {
            height = h - margin * 2;
            width = height * aspect;
        }
        frame.set((w - width) / 2f, (h - height) / 2f, (w + width) / 2f, (h + height) / 2f);
        if (bitmap != null) {
            // Starts with the bitmap just covering the frame, centred.
            scale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
            offsetX = frame.centerX() - bitmap.getWidth() * scale / 2f;
            offsetY = frame.centerY() - bitmap.getHeight() * scale / 2f;
        }
    }

    /** Keeps the bitmap covering the frame. */
    private void constrain() {
        float minScale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
        if (scale < minScale) {
            scale = minScale;
        }
        offsetX = Math.min(frame.left, Math.max(frame.right - bitmap.getWidth() * scale, offsetX));
        offsetY = Math.min(frame.top, Math.max(frame.bottom - bitmap.getHeight() * scale, offsetY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    offsetX += event.getX() - lastX;
                    offsetY += event.getY() - lastY;
                    constrain();
                    invalidate();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
            }
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        matrix.setScale(scale, scale);
        matrix.postTranslate(offsetX, offsetY);
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        Path mask = new Path();
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mask.addRect(frame, Path.Direction.CW);
        canvas.drawPath(mask, maskPaint);
        canvas.drawRect(frame, framePaint);
    }
}
