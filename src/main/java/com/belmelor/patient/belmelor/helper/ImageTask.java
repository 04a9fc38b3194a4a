/*
 * Holds the parameters of one upload and routes its outcome back to the ImageManager. The manager
 * initializes a task and then runs the ImageUploadRunnable created once in the constructor. That
 * runnable reads the parameters and reports either a URL or a failure marker through setImageUrl
 * or setDirty, which forward to the manager with this task as the key.
 */
package com.belmelor.patient.belmelor.helper;

import com.belmelor.patient.belmelor.model.CloudinaryImageParams;

/*
    Implementation of TaskRunnableUploadMethods to handle image upload
 */
public class ImageTask implements ImageUploadRunnable.TaskRunnableUploadMethods {

    private static final String TAG = ImageTask.class.getSimpleName();

    /**
     * Created once per task and kept across initializations, so a recycled task runs the same
     * runnable object again.
     */
    private Runnable mRunnable;

    /**
     * Static, so it is shared by every task and set again by each initializeUploadTask call.
     */
    static private ImageManager sPhotoManager = null;

    /**
     * Replaced on each initializeUploadTask, which must run before the runnable executes,
     * otherwise this is null.
     */
    private CloudinaryImageParams mCloudinaryImageParams;

    ImageTask() {
        mRunnable = new ImageUploadRunnable(this);
    }

    Runnable getUploadRunnable() {
        return mRunnable;
    }

    void initializeUploadTask(ImageManager photoManager, CloudinaryImageParams cloudinaryImageParams) {
        Log.d(TAG, "initializeUploadTask()");
        sPhotoManager = photoManager;
        mCloudinaryImageParams = cloudinaryImageParams;
    }

    void reset() {
    }

    @Override
    public CloudinaryImageParams getCloudinaryImageParams() {
        Log.d(TAG, "getCloudinaryImageParams()");
        return mCloudinaryImageParams;
    }

    @Override
    public void setDirty(String dirty) {
        Log.d(TAG, "setDirty(), Path is: " + dirty);
        // Called on the pool thread that did the upload, so the manager's handling runs on that
        // thread too.
        sPhotoManager.handleDirty(dirty, this);
    }

    @Override
    public void setImageUrl(String url) {
        Log.d(TAG, "setImageUrl(), URL is: " + url);
        sPhotoManager.handleImageUrl(url, this);
    }
}
