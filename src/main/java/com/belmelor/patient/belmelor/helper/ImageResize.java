package com.belmelor.patient.belmelor.helper;

import android.graphics.Bitmap;

import java.io.File;

public class ImageResize {

    private static final String TAG = ImageResize.class.getSimpleName();

    /**
     * Decodes the file near the requested size and scales it: FIT_TO_WIDTH and FIT_TO_HEIGHT keep
     * the aspect ratio, FIT_EXACT does not, AUTOMATIC fits the longer side. Null if the file
     * can't be decoded.
     */
    public static Bitmap resize(File file, int width, int height, ResizeMode mode) {
        Log.d(TAG, "resize(), Width: " + width + ", Height: " + height + ", Mode: " + mode);
        Bitmap source = ImageDecoder.decodeFile(file, width, height);
        if (source == null) {
            return null;
        }
        if (mode == ResizeMode.AUTOMATIC) {
            mode = source.getHeight() > source.getWidth() ? ResizeMode.FIT_TO_HEIGHT : ResizeMode.FIT_TO_WIDTH;
        }
        if (mode == ResizeMode.FIT_TO_WIDTH) {
            height = Math.max(1, source.getHeight() * width / source.getWidth());
        } else if (mode == ResizeMode.FIT_TO_HEIGHT) {
            width = Math.max(1, source.getWidth() * height / source.getHeight());
        }
        return Bitmap.createScaledBitmap(source, width, height, true);
    }
}
