package com.welrito.buytime.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welrito.buytime.BuyTimeApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decoding pictures at a bounded size and writing bitmaps as JPEG files.
 */
public class ImageUtils {
    /**
     * One limit serves both sides, so an upload copy is at most 1280 pixels on its longer side.
     */
    private static final int UPLOAD_LONG_SIDE = 1280;
    private static final int UPLOAD_QUALITY = 80;
    /**
     * Bumped only inside the synchronized compressUploadPhoto, so two copies made in the same
     * millisecond still get different folders.
     */
    private static int uploadSequence = 0;

    public static void SaveBitmapToSD(Bitmap bitmap, String path) throws IOException {
        bitmapToFile(bitmap, path, 100);
    }

    /**
     * Missing parent folders are made first, since FileOutputStream does not create them.
     */
    public static void bitmapToFile(Bitmap bitmap, String path, int quality) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            // A false from compress is turned into an IOException; the stream is closed in finally
            // either way.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                throw new IOException("cannot encode " + path);
            }
        } finally {
            out.close();
        }
    }

    public static Bitmap getBitmapFromFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Decodes the file subsampled by a power of two so it is not much larger than width x height.
     */
    public static Bitmap getBitmapFromFile(String path, int width, int height) {
        return decodeSampled(path, new BitmapFactory.Options(), width, height);
    }

    /**
     * Decodes the file scaled down to fit within width x height, keeping its proportions; the
     * picture is never scaled up. The quality is not used when decoding.
     */
    public static Bitmap zoomImgDownNew(String path, BitmapFactory.Options options, int width, int height, int quality) {
        // The caller's options object, when given, is changed: its inJustDecodeBounds and
        // inSampleSize are overwritten.
        Bitmap bitmap = decodeSampled(path, options == null ? new BitmapFactory.Options() : options, width, height);
        if (bitmap == null) {
            return null;
        }
        // The smaller ratio makes both sides fit. For example, 1600x1200 into 1280x1280 gives
        // min(0.8, 1.067) = 0.8, so 1280x960.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        // Math.max(1, ...) stops a very thin picture from rounding to zero pixels, which
        // createScaledBitmap rejects.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        // createScaledBitmap can return its input, and recycling it then would hand back a
        // recycled bitmap.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * Writes a smaller JPEG copy of the picture, named UploadPhoto.jpg in a new folder of the app's
     * image directory, and returns its path; the source path when the picture cannot be read or
     * written.
     */
    public static synchronized String compressUploadPhoto(String srcPath) {
        // The quality of 100 is not used by zoomImgDownNew; UPLOAD_QUALITY applies only when
        // writing.
        Bitmap bitmap = zoomImgDownNew(srcPath, null, UPLOAD_LONG_SIDE, UPLOAD_LONG_SIDE, 100);
        if (bitmap == null) {
            return srcPath;
        }
        uploadSequence++;
        String destPath = BuyTimeApplication.getInstance().getAppSaveImageDir() + System.currentTimeMillis() + "_"
                + uploadSequence + "/UploadPhoto.jpg";
        try {
            bitmapToFile(bitmap, destPath, UPLOAD_QUALITY);
            return destPath;
        } catch (IOException e) {
            e.printStackTrace();
            return srcPath;
        } finally {
            // The bitmap is recycled whether or not the write worked; only the file is kept.
            bitmap.recycle();
        }
    }

    /**
     * There are two passes: the first reads only the bounds, the second decodes at the chosen
     * power-of-two sample.
     */
    private static Bitmap decodeSampled(String path, BitmapFactory.Options options, int width, int height) {
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        int sampleSize = 1;
        if (width > 0 && height > 0) {
            // Halve while the halved picture still reaches the target on either side. For example,
            // 4000x3000 into 1280x1280: 2000 >= 1280 gives 2, then 1000 and 750 both fall short,
            // so the decode is 2000x1500.
            while (options.outWidth / (sampleSize * 2) >= width || options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
        }
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
