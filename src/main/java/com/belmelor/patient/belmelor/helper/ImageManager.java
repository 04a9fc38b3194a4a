package com.belmelor.patient.belmelor.helper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belmelor.patient.belmelor.model.CloudinaryImageParams;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/*
        Manages uploading of images on a thread pool
 */
public class ImageManager {
    private static final String TAG = ImageManager.class.getSimpleName();

    /*
        Sets the amount of time an idle thread will wait for a task before terminating
     */
    private static final int KEEP_ALIVE_TIME = 1;

    /*   Sets the Time Unit to seconds */
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    /* Sets the initial threadpool size to 8 */
    private static final int CORE_POOL_SIZE = 8;

    /* Sets the maximum threadpool size to 8 */
    private static final int MAXIMUM_POOL_SIZE = 8;

    // A single instance of ImageManager, used to implement the singleton pattern
    private static ImageManager sInstance = null;

    // Instantiates the queue of tasks to upload
    private Queue<ImageTask> mImageTaskWorkQueue = new LinkedBlockingQueue<ImageTask>();

    /**
     * Core and maximum sizes are both 8 and the queue is unbounded. Uploads beyond eight wait in
     * the queue instead of adding threads.
     */
    private ThreadPoolExecutor mUploadThreadPool;

    /**
     * Replaced on every startUpload. Results from all running tasks go to the handler from the
     * most recent call.
     */
    private Handler mHandler;

    /**
     * Also replaced per call. Holds the path of the most recent upload.
     */
    private String mInternalImagePath;

    // Local image path of each task in flight, keyed by task
    private final Map<ImageTask, String> mTaskImagePaths = new ConcurrentHashMap<ImageTask, String>();

    // A static block that sets class fields
    static {
        // Creates a single static instance of ImageManager
        sInstance = new ImageManager();
    }

    // Constructor for the ImageManager

    private ImageManager() {
        // Instantiates an unbounded blocking queue for Runnables
        BlockingQueue<Runnable> mUploadWorkQueue = new LinkedBlockingQueue<Runnable>();

        // No thread ever exceeds the core size, so the keep-alive time never reclaims a thread.
        mUploadThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mUploadWorkQueue);
    }

    /**
     * Returns the ImageManager object
     *
     * @return The global ImageManager object
     */
    public static ImageManager getInstance() {
        Log.d(TAG, "getInstance()");
        return sInstance;
    }

    /**
     * Returns an task back to the pool for reuse
     */
    private void recycle(ImageTask imageTask) {
        Log.d(TAG, "recycle()");

        // Tasks are reused. The unbounded queue means offer always accepts the task.
        imageTask.reset();

        // Puts the task object back to the queue
        mImageTaskWorkQueue.offer(imageTask);

    }

    /**
     * Runs on a pool thread. sendMessage delivers the "dirty" value on the handler's own looper.
     */
    void handleDirty(String dirty, ImageTask imageTask) {
        Log.d(TAG, "handleDirty(), Path: " + dirty);
        Bundle bundle = new Bundle();
        bundle.putString("dirty", dirty);
        Message message = new Message();
        message.setData(bundle);
        mHandler.sendMessage(message);

        // Puts the task object back to the queue
        recycle(imageTask);
    }

    /**
     * The message carries the uploaded "url" and the "local_image_path".
     */
    void handleImageUrl(String url, ImageTask imageTask) {
        Log.d(TAG, "handleImageUrl(), URL: " + url);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("local_image_path", mTaskImagePaths.remove(imageTask));
        Message message = new Message();
        message.setData(bundle);
        mHandler.sendMessage(message);

        // Puts the task object back to the queue
        recycle(imageTask);
    }

    /**
     * Starts uploading image by queuing a Runnable
     */
    public void startUpload(CloudinaryImageParams cloudinaryImageParams, Handler imageUploadHandler) {
        Log.d(TAG, "startUpload()");

        // Manages tasks for uploading
        ImageTask imageTask;

        // Gets a task from the pool of tasks, returning null if the pool is empty
        imageTask = mImageTaskWorkQueue.poll();

        // Set the global handler to pass to the main handler
        mHandler = imageUploadHandler;

        // If the queue was empty, create a new task instead.
        if (null == imageTask) {
            // Task objects are created only when none are waiting for reuse, so the pool of tasks
            // grows to the peak number in flight.
            imageTask = new ImageTask();
        }

        // Set before execute, so the path is in place before the runnable can report back.
        mInternalImagePath = cloudinaryImageParams.getmImagePath();
        mTaskImagePaths.put(imageTask, mInternalImagePath);
        // Initializes the task
        imageTask.initializeUploadTask(sInstance, cloudinaryImageParams);

        // Executes the task
        mUploadThreadPool.execute(imageTask.getUploadRunnable());
    }


}
