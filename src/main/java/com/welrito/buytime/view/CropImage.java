/*
 * crop() must run first, since startRotate() and cropAndSave() read the stored mBitmap. The box is
 * kept in bitmap pixel coordinates, the same ones CropImageView uses when the user drags it, so
 * cropAndSave() can cut with its values directly. startRotate() swaps in a rotated copy, shows it
 * with its box cleared, then calls crop() again to store it and set a fresh centred box.
 */
package com.welrito.buytime.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;

import com.welrito.buytime.ui.activity.custom.ImageCropActivity;

/**
 * Crops a bitmap shown in a CropImageView: puts a square box in the middle of the bitmap, rotates
 * the bitmap, and cuts it to the box. Progress is reported to the handler with
 * ImageCropActivity.SHOW_PROGRESS and REMOVE_PROGRESS.
 */
public class CropImage {

    private CropImageView mImageView;
    private Handler mHandler;
    private Bitmap mBitmap;

    public CropImage(Context context, CropImageView imageView, Handler handler) {
        mImageView = imageView;
        mHandler = handler;
    }

    public void crop(Bitmap bitmap) {
        mBitmap = bitmap;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The box side is four fifths of the shorter side. Example: a 1000x600 bitmap gives side
        // 480 and the box (260,60)-(740,540).
        float side = Math.min(width, height) * 4 / 5f;
        mImageView.setCropRect(new RectF((width - side) / 2, (height - side) / 2, (width + side) / 2,
                (height + side) / 2));
    }

    public void startRotate(float degrees) {
        mHandler.sendEmptyMessage(ImageCropActivity.SHOW_PROGRESS);
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        // A rotation by 90 degrees swaps width and height; filtering is on for smoother edges.
        Bitmap rotated = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
        mImageView.setImageBitmapResetBase(rotated, true);
        crop(rotated);
        mHandler.sendEmptyMessage(ImageCropActivity.REMOVE_PROGRESS);
    }

    public Bitmap cropAndSave() {
        mHandler.sendEmptyMessage(ImageCropActivity.SHOW_PROGRESS);
        RectF rect = mImageView.getCropRect();
        int left = Math.round(rect.left);
        int top = Math.round(rect.top);
        // Rounding left, top and width separately can push the box a pixel past the bitmap, so the
        // side is clamped to what remains and createBitmap stays in bounds.
        int side = Math.min(Math.round(rect.width()), Math.min(mBitmap.getWidth() - left, mBitmap.getHeight() - top));
        Bitmap cropped = Bitmap.createBitmap(mBitmap, left, top, side, side);
        mHandler.sendEmptyMessage(ImageCropActivity.REMOVE_PROGRESS);
        return cropped;
    }
}
