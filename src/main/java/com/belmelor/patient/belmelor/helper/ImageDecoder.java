package com.belmelor.patient.belmelor.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/*
        Create a bitmap from file and reduce the size of image (Specified by reqWidth and reqHeight)
*/
public class ImageDecoder {
    private static final String TAG = ImageDecoder.class.getSimpleName();

    /**
     * Decodes in two passes. The first reads only the dimensions; the second decodes with the
     * sample size derived from them. Returns null if the file cannot be decoded.
     */
    static Bitmap decodeFile(File file, int reqWidth, int reqHeight) {
        Log.d(TAG, "decodeFile(), ReqWidth: " + reqWidth + ", ReqHeight: " + reqHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();

        // obtain the size of the image, without loading it in memory
        options.inJustDecodeBounds = true;

        // With inJustDecodeBounds set, this returns no bitmap and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);


        // find the best scaling factor for the desired dimensions
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Must be cleared, or the second decode would also return no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /*
        Convert a byte array to its hexadecimal string
     */
    public static String bytesToHex(byte[] bytes) {
        // Two characters per byte, high nibble first, so 0x3F gives "3F". An empty array gives "".
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // The mask maps negative bytes into 0..255, so both indexes stay within 0..15.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /*
        Calculate the maximum number the original image can be scaled by in terms or width and height
        This finds the if the requested image is less than the original image, it also considers the case
        of landscape and portrait images
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        Log.d(TAG, "calculateInSampleSize(), ReqWidth: " + reqWidth + ", ReqHeight: " + reqHeight);
        // Raw height and width of image
        if (reqWidth == -1)
            reqWidth = options.outWidth;
        if (reqHeight == -1)
            reqHeight = options.outHeight;

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Use the smaller side of the image and the requested size for that side
            final float dimension = width > height ? height : width;
            final float reqDimension = width > height ? reqHeight : reqWidth;

            // The result is rounded, not floored. A 3000x2000 image with a 800x600 request uses
            // the shorter side: 2000 / 600 = 3.33, which rounds to 3. A ratio below 1.5 stays at
            // 1.
            inSampleSize = Math.round(dimension / reqDimension);
        }

        return inSampleSize;
    }


    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();
}
