/*
 * Bitmap helpers for tinting drawables, capturing views, decoding images at a reduced size and
 * sharing a saved picture. createBitmap clamps both sizes to at least 1 and returns null when
 * memory runs out, and captureView draws into such a bitmap. decodeResourceScaled and
 * loadScaledBitmap both decode twice, first reading only the image bounds and then decoding with a
 * power-of-two sample size from sampleSize. saveScreenshot passes the bitmap to savePicture, which
 * writes a PNG file, and shares that file through IntentUtils only when both the activity and the
 * file exist.
 */
package com.valteno.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers: tinting, capturing views, scaled decoding, and saving a picture to share it.
 */
public class ImageUtils {

    /** Tints the drawable with the color; a non-zero alpha (0-255) also sets its alpha. */
    public static void tintDrawable(Drawable drawable, int color, int alpha) {
        if (drawable != null) {
            // mutate gives this drawable its own state, so drawables loaded from the same resource
            // elsewhere keep their colour.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            // An alpha of 0 means "leave alpha as is", so this method cannot make a drawable fully
            // transparent.
            if (alpha != 0) {
                drawable.setAlpha(alpha);
            }
        }
    }

    public static void tintCompoundDrawables(TextView view, int color) {
        // The array holds left, top, right and bottom, with null for each empty slot; tintDrawable
        // skips the nulls.
        for (Drawable drawable : view.getCompoundDrawables()) {
            tintDrawable(drawable, color, 0);
        }
    }

    public static Bitmap createBitmap(int width, int height) {
        return createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        try {
            // Bitmap.createBitmap rejects a width or height below 1, so a zero size still yields a
            // 1-pixel bitmap.
            return Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), config);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** Draws the view as it is laid out now; null for a view with no size. */
    public static Bitmap captureView(View view) {
        // A view that has not been laid out yet has zero size, and this returns null for it.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = createBitmap(view.getWidth(), view.getHeight());
        if (bitmap != null) {
            view.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    public static Rect getBitmapBounds(Bitmap bitmap) {
        return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /** The largest centred part of the rect with the aspect ratio width:height. */
    public static Rect scaleRectToAspect(Rect rect, int width, int height) {
        float aspect = (float) width / height;
        int w = rect.width();
        int h = rect.height();
        // For a 200x100 rect and 1:1 the ratio 2 is above 1, so w becomes 100; left is then 0 +
        // (200 - 100) / 2 = 50, giving the rect 50,0 to 150,100.
        if ((float) w / h > aspect) {
            w = Math.round(h * aspect);
        } else {
            h = Math.round(w / aspect);
        }
        int left = rect.left + (rect.width() - w) / 2;
        int top = rect.top + (rect.height() - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    public static Bitmap decodeResourceScaled(int resId, int width, int height) {
        Context context = AppResources.getContext();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels, and
        // sampleSize needs those values.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    public static Bitmap loadScaledBitmap(Uri uri, int width, int height) {
        Context context = AppResources.getContext();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The first decode consumes the stream, so the second pass opens a new one.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = sampleSize(options, width, height);
            options.inJustDecodeBounds = false;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    private static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int sample = 1;
        if (width > 0 && height > 0) {
            // The sample doubles while halving again would still cover the target. For a 4000x3000
            // image and a 1000x750 target, 2 and then 4 pass, and 8 gives 500 < 1000, so the
            // result is 4. A target of 0 keeps the sample at 1.
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        return sample;
    }

    /** Saves the picture as a PNG under Pictures/WDT and offers it to the share sheet. */
    public static void saveScreenshot(Activity activity, Bitmap bitmap, String subject, String body) {
        File file = savePicture(bitmap);
        if (activity != null && file != null) {
            IntentUtils.shareFile(activity, file, subject, body);
        }
    }

    public static void saveViewScreenshot(Activity activity, Bitmap bitmap, String subject, String body) {
        saveScreenshot(activity, bitmap, subject, body);
    }

    private static File savePicture(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Files go under the public Pictures/WDT folder, which is created on first use; if it
        // can't be created the result is null.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "WDT");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // A millisecond timestamp in the name keeps each new save from replacing an earlier one.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            return null;
        }
    }
}
