/*
 * Helpers for choosing a photo and storing a bitmap. onSelectImageClick opens the cropper
 * library's image chooser for a result. saveToInternalStorage writes a bitmap as PNG into an
 * app-private directory and returns the file's absolute path, or null when writing or closing
 * fails.
 */
package com.belmelor.patient.belmelor.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSelection {

    private static final String TAG = ImageSelection.class.getSimpleName();

    public static final int MAX_NUMBER_OF_PAGE_SELECT = 5;

    @SuppressLint("NewApi")
    public static void onSelectImageClick(Activity activity) {
        Log.d(TAG, "onSelectImageClick()");
        // Request code 200 identifies this result in the activity's onActivityResult; the chooser
        // is titled "Profile photo".
        activity.startActivityForResult(
                CropImage.getPickImageChooserIntent(activity, "Profile photo", false, true), 200);
    }

    public static String saveToInternalStorage(Context context, Bitmap bitmapImage,
                                               String imageName, String folderName) {
        Log.d(TAG, "saveToInternalStorage(), ImageName: " + imageName +
                ", DirectoryName: " + folderName);
        ContextWrapper cw = new ContextWrapper(context);
        // path to /data/data/yourapp/app_data/imageDir
        File directory = cw.getDir(folderName, Context.MODE_PRIVATE);
        // File for the image inside the directory
        File imagePath = new File(directory, imageName);
        // The whole PNG is encoded into memory first and then written in one call; the quality of
        // 100 has no effect because PNG is lossless.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // Declared outside the try so the finally block can close it; it stays null if the stream
        // could not be opened.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imagePath);
            fos.write(baos.toByteArray());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            // The failure is logged and reported to Crashlytics, and null tells the caller that no
            // usable file was written.
            return null;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                // A return inside finally overrides the normal path, so a failed close also yields
                // null even when the write succeeded.
                return null;
            }
        }
        // null is returned if writing failed, so a non-null result means the file was written.
        return imagePath.getAbsolutePath();
    }
}
