/*
 * Static entry point that passes file, target size and mode straight to ImageResize.resize and
 * returns its bitmap.
 */
package com.belmelor.patient.belmelor.helper;

import android.graphics.Bitmap;

import java.io.File;

public class ImageResizer {

    public static Bitmap resize(File file, int width, int height, ResizeMode mode) {
        return ImageResize.resize(file, width, height, mode);
    }
}
