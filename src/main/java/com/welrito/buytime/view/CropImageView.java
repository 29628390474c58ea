/*
 * onDraw maps the box through the image matrix into view coordinates, dims everything outside it
 * and strokes its outline. onTouchEvent turns finger movement back into bitmap pixels and moves
 * the box, clamped to the drawable. CropImage sets the box with setCropRect and reads the same
 * object back with getCropRect; clear() or a reset drops the box, which stops both drawing it and
 * dragging it.
 */
package com.welrito.buytime.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView showing a bitmap fitted to the view with a crop box (in bitmap coordinates) drawn over
 * it; the area outside the box is dimmed and the box can be dragged.
 */
public class CropImageView extends ImageView {

    /**
     * Null when no box is set; the same object is returned to CropImage, so dragging changes what
     * it cuts.
     */
    private RectF mCropRect;
    /**
     * Last touch position in view pixels, used to turn each move into a delta.
     */
    private float mLastX;
    private float mLastY;
    private Paint mDimPaint = new Paint();
    private Paint mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        // Semi-transparent black used to dim the area outside the box.
        mDimPaint.setColor(0x88000000);
        mBoxPaint.setColor(0xFFFFFFFF);
        mBoxPaint.setStyle(Paint.Style.STROKE);
        // An outline 2dp wide, converted to pixels.
        mBoxPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void clear() {
        mCropRect = null;
        setImageBitmap(null);
    }

    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetCropRect) {
        if (resetCropRect) {
            mCropRect = null;
        }
        setImageBitmap(bitmap);
    }

    void setCropRect(RectF cropRect) {
        mCropRect = cropRect;
        invalidate();
    }

    RectF getCropRect() {
        return mCropRect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCropRect == null || getDrawable() == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float[] values = new float[9];
            getImageMatrix().getValues(values);
            // Dividing view-pixel movement by the FIT_CENTER scale gives bitmap pixels; that
            // matrix only scales and translates, so MSCALE_X is the uniform scale.
            float scale = values[Matrix.MSCALE_X];
            float dx = (event.getX() - mLastX) / scale;
            float dy = (event.getY() - mLastY) / scale;
            // Example: with left 10 and right 740 on a 1000-wide drawable, dx is held between -10
            // and 260, so the box never leaves the bitmap.
            dx = Math.max(-mCropRect.left, Math.min(dx, getDrawable().getIntrinsicWidth() - mCropRect.right));
            dy = Math.max(-mCropRect.top, Math.min(dy, getDrawable().getIntrinsicHeight() - mCropRect.bottom));
            mCropRect.offset(dx, dy);
            invalidate();
        }
        // Saved on every event, including ACTION_DOWN, so the first move is measured from where
        // the finger went down.
        mLastX = event.getX();
        mLastY = event.getY();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCropRect == null) {
            return;
        }
        RectF box = new RectF();
        getImageMatrix().mapRect(box, mCropRect);
        // The image matrix maps into the content area, so the padding is added to reach view
        // coordinates.
        box.offset(getPaddingLeft(), getPaddingTop());
        Path path = new Path();
        // EVEN_ODD makes the inner rectangle a hole, so only the area outside the box is filled.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        path.addRect(box, Path.Direction.CW);
        canvas.drawPath(path, mDimPaint);
        canvas.drawRect(box, mBoxPaint);
    }
}
