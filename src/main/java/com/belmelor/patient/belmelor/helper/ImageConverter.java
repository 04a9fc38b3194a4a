/*
 * Turns any bitmap into a circular avatar of a given pixel size, in three new bitmaps: a centred
 * square crop, a scaled copy, and a transparent ARGB canvas with a circle painted through a
 * shader.
 */
package com.belmelor.patient.belmelor.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

public class ImageConverter {

    private static final String TAG = ImageConverter.class.getSimpleName();

    /**
     * Crops the bitmap to the centred square and returns it scaled to sizeInPx, drawn as a circle.
     */
    public static Bitmap getRoundedCroppedBitmap(Bitmap bitmap, int sizeInPx) {
        Log.d(TAG, "getRoundedCroppedBitmap(), Size: " + sizeInPx);
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // The offsets centre the square: a 400x300 image gives side 300 and a crop starting at x
        // 50, y 0.
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                (bitmap.getHeight() - side) / 2, side, side);
        Bitmap scaled = Bitmap.createScaledBitmap(square, sizeInPx, sizeInPx, true);
        Bitmap output = Bitmap.createBitmap(sizeInPx, sizeInPx, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The scaled square maps one to one onto the canvas, so the circle of radius sizeInPx/2
        // shows its inscribed disc and the corners stay transparent.
        new Canvas(output).drawCircle(sizeInPx / 2f, sizeInPx / 2f, sizeInPx / 2f, paint);
        return output;
    }
}
