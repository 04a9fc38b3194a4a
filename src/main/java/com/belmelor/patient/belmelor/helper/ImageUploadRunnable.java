/*
 * Performs one upload on a pool thread. run pulls the parameters from its task through the
 * TaskRunnableUploadMethods callbacks and builds a Cloudinary client from the configured URL. It
 * uploads the file at the stored path with the signature parameters and reports the response's
 * secure_url through setImageUrl. An exception becomes setDirty("failed") plus a Crashlytics
 * report, so a failed upload is reported instead of thrown.
 */
package com.belmelor.patient.belmelor.helper;

import android.os.Process;

import com.belmelor.patient.belmelor.model.CloudinaryImageParams;
import com.cloudinary.Cloudinary;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.Map;

/*
        This class uploads the image to Cloudinary
 */
public class ImageUploadRunnable implements Runnable {

    private static final String TAG = ImageUploadRunnable.class.getName();
    private final TaskRunnableUploadMethods mImageTask;

    /**
     * Contract the task implements: it supplies the parameters and receives either the uploaded
     * URL or the failure marker.
     */
    interface TaskRunnableUploadMethods {

        CloudinaryImageParams getCloudinaryImageParams();

        void setDirty(String dirty);

        void setImageUrl(String url);
    }

    /*
     *  The runnable's constructor. Stores the task whose image is uploaded.
     */
    ImageUploadRunnable(TaskRunnableUploadMethods imageTask) {
        mImageTask = imageTask;
    }

    /*
        The upload method that uploads the image using the cloudinary signature
     */
    public void run() {

        /*
         * Sets this thread's priority to background.
         */
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        CloudinaryImageParams cloudinaryImageParams = mImageTask.getCloudinaryImageParams();
        Cloudinary cloudinary = new Cloudinary(cloudinaryImageParams.getCloudinaryUrl());
        File photoFile = new File(cloudinaryImageParams.getmImagePath());

        try {
            Log.d(TAG, "startingImageUpload");
            Map signatureParams = cloudinaryImageParams.getmSignatureParams();
            // Blocking network call made on this worker thread; the returned map holds the upload
            // response fields.
            Map stringObjectMap = cloudinary.uploader().upload(photoFile, signatureParams);
            Log.d(TAG, "uploadedImageUpload");
            // Read as a String; if the response has no secure_url, null is passed on unchanged to
            // setImageUrl.
            String secureUrl = (String) stringObjectMap.get("secure_url");
            mImageTask.setImageUrl(secureUrl);
        } catch (Exception e) {
            Log.d(TAG, "upload failed" + e.toString());
            // The literal "failed" is what the manager forwards under the dirty key.
            mImageTask.setDirty("failed");
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        } finally {

            /*
             * Clears the thread's interrupt flag
             */
            Thread.interrupted();
        }
    }
}
