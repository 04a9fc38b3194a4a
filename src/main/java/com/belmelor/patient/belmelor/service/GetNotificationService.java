/*
 * Uploads a batch of images or PDFs as a started Android service and posts each uploaded file's
 * record to the server. For every index of three parallel path lists it requests an encrypted
 * Cloudinary signature, saves a local database row and hands the file to ImageManager.
 * ImageManager's results come back through MyHandler, which stores the cloud URL and posts the
 * prescription or report record. When no symmetric key exists yet,
 * KeyUtils.updatePublicKeyToServer runs first and onSuccess or onFailure resumes the step named by
 * its method tag. Progress, the foreground state and the final notification all share the mBuilder
 * field, and mImageSize counts records still to be posted. A final notification plus a local
 * broadcast with status 1 or 2 ends the service.
 */
package com.belmelor.patient.belmelor.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.DashboardActivity;
import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.belmelor.patient.belmelor.constants.BelmelorConstants;
import com.belmelor.patient.belmelor.constants.UrlConstants;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.helper.ApiInterface;
import com.belmelor.patient.belmelor.helper.ConnectivityUtils;
import com.belmelor.patient.belmelor.helper.DateTimeUtils;
import com.belmelor.patient.belmelor.helper.EncodeDecodeInstance;
import com.belmelor.patient.belmelor.helper.ImageManager;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.NotificationChannelUtil;
import com.belmelor.patient.belmelor.helper.SessionManagerHelper;
import com.belmelor.patient.belmelor.model.CloudinaryImageParams;
import com.belmelor.patient.belmelor.model.ReportPrescription;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ApiInterface so that KeyUtils can call back onSuccess or onFailure with the method
 * tag given to updatePublicKeyToServer.
 */
public class GetNotificationService extends Service implements ApiInterface {

    private static final String TAG = GetNotificationService.class.getName();
    private NotificationManager mNotificationManager;
    /**
     * The three lists are read together by index in the upload loop: the Cloudinary public id, the
     * selected file path and the app-folder path at index i describe the same file.
     */
    private ArrayList<String> mImagePathFromAppFolder, mCloudinaryImageNameList, mSelectedImagePathList;
    private String mDoctorId, mMemberId, mPrescriptionReportDate, mUpdateDtm, mDoctorName;
    private Handler mHandler;
    /**
     * mImageSize counts records not yet posted and reaching zero triggers the success
     * notification; mProgressRate is 120 divided by the batch size; mImageCount counts successful
     * posts for notification text. For example, 3 files give a rate of 40, and after the first
     * post (3 - 2) * 40 = 40 of 120.
     */
    private int mImageSize = 0, mPrescriptionOrReport, mProgressRate, mImageCount;
    /**
     * A single builder is reused for progress, foreground and final notifications, and it is
     * replaced both on the worker thread and in createShareRecordNotification.
     */
    private Notification.Builder mBuilder = null;

    /**
     * Builds the final notification, tells listeners of notification_intent_filter how the batch
     * ended (status 1 clean, 2 failed), posts it under NOTIFICATION_ID, then leaves the foreground
     * and stops the service.
     */
    private void createShareRecordNotification(String memberId, String doctorId, String doctorName, int isPrescriptionOrReport, boolean isCleanUpload) {
        Log.d(TAG, "createShareRecordNotification(), MemberId: " + memberId + ", DoctorId: " + doctorId + ", DoctorName: " + doctorName +
                ", IsPrescription: " + isPrescriptionOrReport + ", IsCleanUploaded: " + isCleanUpload);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new Notification.Builder(this, "com.belmelor.patient.belmelor.helper.channel");
        } else {
            mBuilder = new Notification.Builder(this);
        }
        String imageUpload;

        // The extension of the first selected path alone decides whether the whole batch is
        // labelled as a PDF or an image upload.
        if (mSelectedImagePathList != null && mSelectedImagePathList.size() > 0 && KeyUtils.getExtension(mSelectedImagePathList.get(0)).equalsIgnoreCase(getResources().getString(R.string.pdf_check))) {
            imageUpload = getResources().getString(R.string.pdf_upload);
        } else {
            imageUpload = getResources().getString(R.string.image_upload);
        }
        // The content intent starts out null and is attached only for a clean upload, so an error
        // notification opens nothing.
        mBuilder.setContentTitle(mImageCount + " " + imageUpload)
                .setContentText(getResources().getString(R.string.upload_completed))
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setPriority(Notification.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_ALL).setContentIntent(null);

        Intent notificationIntent = new Intent(GetNotificationService.this, DashboardActivity.class);
        notificationIntent.putExtra("member_id", memberId);
        notificationIntent.putExtra("appt_doctor_id", doctorId);
        notificationIntent.putExtra("doctorname", doctorName);
        notificationIntent.putExtra("prescription_or_report", isPrescriptionOrReport);
        notificationIntent.putExtra("notification_type", BelmelorConstants.NotificationConstants.HEALTH_RECORD_NOTIFICATION);
        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with the same request code, so
        // the dashboard receives this batch's extras rather than stale ones.
        PendingIntent contentIntent = PendingIntent.getActivity(GetNotificationService.this, getResources().getInteger(R.integer.share_record_code), notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        if (isCleanUpload) {
            Intent intentResult = new Intent("notification_intent_filter");
            intentResult.putExtra("status", 1);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intentResult);
            mBuilder.setContentIntent(contentIntent);
        }
        if (!isCleanUpload) {
            Intent intentResult = new Intent("notification_intent_filter");
            intentResult.putExtra("status", 2);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intentResult);
            // On failure the title and text are overwritten with the error strings, replacing the
            // count-based title set above.
            mBuilder.setContentTitle(getResources().getString(R.string.error)).setContentText(getResources().getString(R.string.error_uploading));
        }
        // The manager is fetched lazily because onStartCommand can reach this method for a null
        // intent or missing bundle before it assigns mNotificationManager.
        if (mNotificationManager == null)
            mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(BelmelorConstants.NotificationConstants.NOTIFICATION_ID, mBuilder.build());
        // After this, any request still in flight for the batch may call back into a service that
        // has already stopped.
        stopForeground(true);
        stopSelf();
    }

    /**
     * Has two paths. Without a symmetric key it starts a key exchange and stores the arguments so
     * onSuccess can call this method again. With a key it posts the encrypted public id and
     * patient id, decrypts the upload parameters from the reply, saves the database row and starts
     * the upload with mHandler.
     */
    private void getCloudinarySignatureFromServer(final String imageName, final String imagePath, final String uriImagePath) {

        Log.d(TAG, "getCloudinarySignatureFromServer(), ImageName: " + imageName + ", ImagePath: " + imagePath +
                ", UriImagePath: " + uriImagePath);
        // The JSON keys public_id, image_path and uri_image_path must match the names onSuccess
        // reads back for the cloudnary_upload tag.
        if (KeyUtils.getSymmetricKey() == null) {
            try {
                JSONObject paramsJson = new JSONObject();
                paramsJson.put("public_id", imageName);
                paramsJson.put("image_path", imagePath);
                paramsJson.put("uri_image_path", uriImagePath);
                KeyUtils.updatePublicKeyToServer(this, this, "cloudnary_upload", paramsJson);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {

            JSONObject postJson = new JSONObject();
            try {
                postJson.put("public_id", imageName);
                postJson.put("patient_id", mMemberId);
            } catch (Exception e) {
                Log.d(TAG, "getCloudinarySignatureFromServer(): " + e);
                e.printStackTrace();
            }

            Request<String> myReq = new StringRequest(Request.Method.POST,
                    UrlConstants.GET_CLOUDINARY_DATA_V3,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, "getCloudinarySignatureFromServer(), Response is: " + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                EncodeDecodeInstance decodeInstance = EncodeDecodeInstance.getInstance(KeyUtils.getSymmetricKey());
                                // The reply carries its payload under the same field name used for
                                // the request body, encrypted with the same symmetric key.
                                String decryptedText = decodeInstance.decText(jsonObject.getString("image_upload_cloudinary"));

                                JSONObject finalJson = new JSONObject(decryptedText);
                                String signature;
                                String timeStamp;
                                String cloudinaryURL;
                                String public_Id;
                                String api_key, folder;

                                HashMap<String, String> paramsMap = new HashMap<>();

                                //here we get a decrypted json.
                                Log.d(TAG, " cloudinary response received");

                                signature = finalJson.getString("signature");
                                public_Id = finalJson.getString("public_id");
                                api_key = finalJson.getString("api_key");
                                timeStamp = finalJson.getString("timestamp");
                                cloudinaryURL = finalJson.getString("cloudinary_url");
                                folder = finalJson.getString("folder");

                                // cloudinary_url is kept out of the signed parameter map and
                                // passed separately to CloudinaryImageParams as the upload target.
                                paramsMap.put("signature", signature);
                                paramsMap.put("public_id", public_Id);
                                paramsMap.put("api_key", api_key);
                                paramsMap.put("timestamp", timeStamp);
                                paramsMap.put("folder", folder);

                                // The row is saved with imagePath as its local path before the
                                // upload starts, and MyHandler later updates the cloud path
                                // alongside a local path once the upload reports back.
                                savePrescriptionReportToDB(mDoctorName, imagePath, uriImagePath);
                                // Long.parseLong throws NumberFormatException for a null or
                                // non-numeric member id, which the catch below turns into the
                                // error notification.
                                CloudinaryImageParams cloudinaryImageParams = new CloudinaryImageParams(imagePath, paramsMap, Long.parseLong(mMemberId), cloudinaryURL);
                                ImageManager.getInstance().startUpload(cloudinaryImageParams, mHandler);
                            } catch (Exception e) {
                                // Any decrypt, parse or missing-field failure ends the entire
                                // batch, because showErrorNotification stops the service.
                                showErrorNotification();
                                FirebaseCrashlytics.getInstance().recordException(e);
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or HTTP error likewise ends the whole batch rather than just this
                    // file.
                    showErrorNotification();
                    Log.d(TAG, "getCloudinarySignatureFromServer(), Error occurred: " + error.toString());
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return KeyUtils.putTokenIntoHeader(getApplicationContext());
                }

                @Override
                protected Map<String, String> getParams() {
                    // Volley calls getParams when it builds the request body, so the encryption
                    // runs at send time with whatever key is current then.
                    return getEncryptedData(postJson);
                }
            };

            // 30-second timeout. A retry count of -1 leaves no attempt after the first under
            // DefaultRetryPolicy, so a timeout goes straight to the error listener.
            myReq.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 1.0f));
            BelmelorPatientApplication.getInstance().addToRequestQueue(myReq, "get_cloudinray_data_from_server");
        }
    }

    /**
     * Encrypts the JSON with the session's symmetric key and places it under
     * image_upload_cloudinary. It decrypts the result again only to log it. On any exception the
     * map comes back empty and the request is sent without that field.
     */
    private HashMap<String, String> getEncryptedData(JSONObject json) {
        com.belmelor.patient.belmelor.helper.Log.d(TAG, "getEncryptedData(): Fetch encrypted data");
        HashMap<String, String> params = new HashMap<>();
        byte[] secret = KeyUtils.getSymmetricKey();
        try {
            EncodeDecodeInstance instance = EncodeDecodeInstance.getInstance(secret);
            String encryptedText = instance.encText(json.toString());
            com.belmelor.patient.belmelor.helper.Log.d(TAG, "getEncryptedData(): Encrypted: " + encryptedText);
            params.put("image_upload_cloudinary", encryptedText);
            String decryptedText = instance.decText(encryptedText);
            com.belmelor.patient.belmelor.helper.Log.d(TAG, "getEncryptedData(): Decrypted data: " + decryptedText);
        } catch (Exception e) {
            com.belmelor.patient.belmelor.helper.Log.d(TAG, "getEncryptedData(): Exception occurred: " + e.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Same as the one-argument form, but the caller chooses the form field name and nothing is
     * logged. The decrypted text is discarded, though a decrypt exception is still caught after
     * the field has already been stored.
     */
    private HashMap<String, String> getEncryptedData(JSONObject json, String key) {
        HashMap<String, String> params = new HashMap<>();
        byte[] secret = KeyUtils.getSymmetricKey();
        try {
            EncodeDecodeInstance instance = EncodeDecodeInstance.getInstance(secret);
            String encryptedText = instance.encText(json.toString());
            params.put(key, encryptedText);
            instance.decText(encryptedText);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Parses the single character after the last underscore as a digit: "scan_3.jpg" gives 3, and
     * "scan_12.jpg" gives 1. Without an underscore, index -1 + 1 reads the first character, and a
     * non-digit throws NumberFormatException.
     */
    private static int getImageUniqueId(String imagePath) {
        return Integer.parseInt(String.valueOf(imagePath.charAt(imagePath.lastIndexOf("_") + 1)));
    }

    /**
     * If any list is null or empty, shows the failure notification and stops. Otherwise it starts
     * a worker thread that builds the progress notification, issues one signature request per
     * Cloudinary id and enters the foreground after the first one. The return value is passed
     * through as onStartCommand's result.
     */
    private int getNotificationFromServer() {
        Log.d(TAG, "getNotificationFromServer()");
        if (mSelectedImagePathList == null || mSelectedImagePathList.size() == 0 || mImagePathFromAppFolder == null || mImagePathFromAppFolder.size() == 0 || mCloudinaryImageNameList == null || mCloudinaryImageNameList.size() == 0) {
            Log.d(TAG, "getNotificationFromServer(): mSelectedImagePathList is " + mSelectedImagePathList);
            createShareRecordNotification("", "", "", 0, false);
            stopSelf();
        } else {
            // Initialised only when zero, so a start command arriving while earlier posts are
            // outstanding keeps the existing count instead of resetting it.
            if (mImageSize == 0)
                mImageSize = mCloudinaryImageNameList.size();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // mNotificationManager is assigned in onStartCommand before this runs, so on
                    // API 26 and above the channel constructor is the one used.
                    mBuilder = mNotificationManager != null && Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(GetNotificationService.this, "com.belmelor.patient.belmelor.helper.channel") : new Notification.Builder(GetNotificationService.this);
                    String imageUpload = "";
                    if (mSelectedImagePathList != null && mSelectedImagePathList.size() > 0 && KeyUtils.getExtension(mSelectedImagePathList.get(0)).equalsIgnoreCase(getResources().getString(R.string.pdf_check))) {
                        imageUpload = getResources().getString(R.string.pdf_upload);
                    } else {
                        imageUpload = getResources().getString(R.string.image_upload);
                    }
                    mBuilder.setContentTitle(imageUpload).setContentText(getResources().getString(R.string.upload_in_progress))
                            .setSmallIcon(R.drawable.ic_notification_icon)
                            .setLargeIcon(BitmapFactory.decodeResource(GetNotificationService.this.getResources(), R.mipmap.ic_launcher))
                            .setPriority(Notification.PRIORITY_HIGH)
                            .setDefaults(Notification.DEFAULT_ALL);
                    Log.d(TAG, String.valueOf(mCloudinaryImageNameList.size()));
                    Log.d(TAG, "getNotificationFromServer(), Item list: " + String.valueOf(mCloudinaryImageNameList));
                    Log.d(TAG, "getNotificationFromServer(), selected List: " + String.valueOf(mSelectedImagePathList));
                    Log.d(TAG, "getNotificationFromServer(), image path: " + String.valueOf(mImagePathFromAppFolder));
                    // The selected and folder lists must be at least as long as the Cloudinary
                    // list, or get(i) throws on this worker thread.
                    for (int i = 0; i < mCloudinaryImageNameList.size(); i++) {
                        // Checked before every request; going offline stops the service without
                        // the final notification, while requests already queued keep running.
                        if (!ConnectivityUtils.isInternetAvailable(getApplicationContext())) {
                            Log.d(TAG, "getNotificationFromServer(), Internet not available");
                            stopSelf();
                            return;
                        }

                        Log.d(TAG, "getNotificationFromServer(), value of list: " + mCloudinaryImageNameList.get(i) + " size: " + mCloudinaryImageNameList.size() + " increment: " + i);
                        getCloudinarySignatureFromServer(mCloudinaryImageNameList.get(i), mSelectedImagePathList.get(i), mImagePathFromAppFolder.get(i));
                        // Foreground starts once, after the first request is queued. The maximum
                        // of 120 matches the scale used by mProgressRate.
                        if (i == 0) {
                            mBuilder.setProgress(120, 0, false);
                            startForeground(BelmelorConstants.FOREGROUND_ID, mBuilder.build());
                        }
                    }
                }
            }).start();
        }

        // Returned at once while the worker thread is still issuing requests, and START_NOT_STICKY
        // keeps the system from recreating the service after it is killed.
        return START_NOT_STICKY;
    }

    /**
     * Builds the record JSON, storing the image URL under a slot key picked from its trailing
     * digit, and posts it encrypted as prescription_report. Each response lowers mImageSize and
     * updates progress, and the last one produces the clean final notification.
     */
    private void postPrescriptionRecordToServer(final String imageUrl, final String createdtm, final String memberId, final String doctorId, final String doctorName, final String phoneNumber, final boolean isPrescriptionOrReport) {

        Log.d(TAG, "postPrescriptionRecordToServer(), ImageUrl: " + imageUrl + ", CreationDate: " + createdtm + ", PatientId: " + memberId +
                ", DoctorId: " + doctorId + ", DoctorName: " + doctorName + ", PatientPhoneNumber: " + phoneNumber + ", IsPrescriptionOrReport: " + isPrescriptionOrReport);

        final JSONObject postJson = new JSONObject();
        try {
            String key = "";
            // For example, a URL ending in "_2.jpg" goes under final_image_data2. A digit outside
            // 0–4 matches no case, so the record is posted without any image field.
            switch (getImageUniqueId(imageUrl)) {
                case 0:
                    key = "final_image_data";
                    postJson.put(key, imageUrl);
                    break;
                case 1:
                    key = "final_image_data1";
                    postJson.put(key, imageUrl);
                    break;
                case 2:
                    key = "final_image_data2";
                    postJson.put(key, imageUrl);
                    break;
                case 3:
                    key = "final_image_data3";
                    postJson.put(key, imageUrl);
                    break;
                case 4:
                    key = "final_image_data4";
                    postJson.put(key, imageUrl);
                    break;

            }
            postJson.put("createdtm", createdtm);
            postJson.put("updatedtm", mUpdateDtm);
            postJson.put("img_patient_id", memberId);
            postJson.put("img_doctor_name", doctorName);
            postJson.put("phone_num", phoneNumber);
            postJson.put("img_doctor_id", doctorId);
            postJson.put("is_prescription", isPrescriptionOrReport);
            // zone_offset is added only when the helper returns a value.
            if (DateTimeUtils.getOtherThanISTTimeZone() != null)
                postJson.put("zone_offset", DateTimeUtils.getOtherThanISTTimeZone());
        } catch (JSONException e) {
            showErrorNotification();
            Log.d(TAG, "postPrescriptionRecordToServer(), Exception occurred before requesting: " + e.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        Request<String> myReq = new StringRequest(Request.Method.POST,
                UrlConstants.POST_PATIENT_PRESCIPTION_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "postPrescriptionRecordToServer(), Response is: " + response);
                        // Any response body counts as success here; its content is only logged.
                        mImageSize--;
                        showPerfectNotification();
                        if (mImageSize == 0) {
                            createShareRecordNotification(mMemberId, mDoctorId, mDoctorName, mPrescriptionOrReport, true);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "postPrescriptionRecordToServer(), Error occurred: " + error.toString());
                showErrorNotification();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return KeyUtils.putTokenIntoHeader(GetNotificationService.this);
            }

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                byte[] secret = KeyUtils.getSymmetricKey();


                try {
                    EncodeDecodeInstance instance = EncodeDecodeInstance.getInstance(secret);
                    String encryptedText = instance.encText(postJson.toString());
                    params.put("prescription_report", encryptedText);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
                return params;
            }
        };
        myReq.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 1.0f));
        BelmelorPatientApplication.getInstance().addToRequestQueue(myReq);
    }

    /**
     * Most fields come from the batch state set in onStartCommand, and only the doctor name and
     * the two paths come from arguments. String.valueOf turns a null doctor id into the text
     * "null".
     */
    private void savePrescriptionReportToDB(String doctorName, String imagePath, String imageUrl) {
        Log.d(TAG, "savePrescriptionReportToDB(), DoctorName: " + doctorName + ", LocalImagePath: " + imagePath + ", UriImagePath: " + imageUrl);

        ReportPrescription reportPrescription = new ReportPrescription();
        reportPrescription.setDate(mPrescriptionReportDate);
        reportPrescription.setDoctorId(String.valueOf(mDoctorId));
        reportPrescription.setDoctorName(doctorName);
        reportPrescription.setMemberId(mMemberId);
        reportPrescription.setIsPrescriptionOrReport(String.valueOf(mPrescriptionOrReport));
        reportPrescription.setLocalImagePath(imagePath);
        reportPrescription.setUriImagePath(imageUrl);
        BelmelorDatabaseHelper.getInstance(GetNotificationService.this).savePrescriptionReportImage(reportPrescription);

    }

    /**
     * Marks the progress bar full with the error text, then delegates with null ids and -1.
     * createShareRecordNotification builds a fresh builder, so the error text shown in the end is
     * set there.
     */
    private void showErrorNotification() {
        Log.d(TAG, "showErrorNotification()");
        mBuilder.setProgress(120, 120, false);
        mBuilder.setContentTitle(getResources().getString(R.string.error))
                .setContentText(getResources().getString(R.string.error_uploading));
        createShareRecordNotification(null, null, null, -1, false);
    }

    /**
     * Called once per posted record. Integer division can leave the bar short of full: 7 files
     * give a rate of 17, so the last post shows 7 * 17 = 119 of 120. Calling startForeground again
     * with the same id updates the ongoing notification.
     */
    private void showPerfectNotification() {
        mImageCount++;
        Log.d(TAG, "showPerfectNotification()");
        String imageUpload;
        mBuilder.setProgress(120, ((mCloudinaryImageNameList.size() - mImageSize) * mProgressRate), false);
        if (KeyUtils.getExtension(mSelectedImagePathList.get(0)).equalsIgnoreCase(getResources().getString(R.string.pdf_check))) {
            imageUpload = getResources().getString(R.string.pdf_upload);
        } else {
            imageUpload = getResources().getString(R.string.image_upload);
        }
        mBuilder.setContentTitle(imageUpload).setContentText(mImageCount + " " + getResources().getString(R.string.uploaded_successfully));
        startForeground(BelmelorConstants.FOREGROUND_ID, mBuilder.build());
    }

    /**
     * Only the cloud path and local path are set on the model passed to the database helper's
     * update.
     */
    private void updateCloudImagePathPrescriptionReportToDB(String cloudImagePath, String localImagePath) {

        Log.d(TAG, "updateCloudImagePathPrescriptionReportToDB(), CloudImagePath: " + cloudImagePath + ", LocalImagePath: " + localImagePath);
        ReportPrescription reportPrescription = new ReportPrescription();
        reportPrescription.setCloudImagePath(cloudImagePath);
        reportPrescription.setLocalImagePath(localImagePath);
        BelmelorDatabaseHelper.getInstance(GetNotificationService.this).updatePrescriptionReportImage(reportPrescription);
    }

    /**
     * Binding is not supported; the service is used only through startService and onStartCommand.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        stopSelf();
    }

    /**
     * A failed key exchange for either step ends the batch with the error notification; other tags
     * are ignored.
     */
    @Override
    public void onFailure(VolleyError error, JSONObject data, String method) {

        if (method.equalsIgnoreCase("cloudnary_upload") || method.equalsIgnoreCase("post_prescription"))
            showErrorNotification();
    }

    /**
     * Reads the three path lists from the image_bundle extra and the record fields from the
     * intent, creates the notification channel on API 26 and above, sets the progress rate, then
     * starts the uploads. A null intent or missing bundle ends with the failure notification.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand(): intent " + intent);
        if (intent == null) {
            createShareRecordNotification("", "", "", 0, false);
            return START_NOT_STICKY;
        }
        Bundle bundle = intent.getBundleExtra("image_bundle");
        if (bundle == null || intent.getExtras() == null) {
            createShareRecordNotification("", "", "", 0, false);
            return START_NOT_STICKY;
        }
        Log.d(TAG, "onStartCommand(): bundle " + bundle);
        mCloudinaryImageNameList = bundle.getStringArrayList("cloudinary_paths");
        mSelectedImagePathList = bundle.getStringArrayList("selected_paths");
        mImagePathFromAppFolder = bundle.getStringArrayList("folder_paths");
        // A null Cloudinary list counts as size 0, which keeps the division for mProgressRate
        // below from dividing by zero.
        int size = mCloudinaryImageNameList == null ? 0 : mCloudinaryImageNameList.size();
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelUtil channelUtil = new NotificationChannelUtil();
            mNotificationManager.createNotificationChannel(channelUtil.createChannels());
        }
        // MyHandler uses Handler's no-argument constructor, which binds it to the looper of the
        // calling thread, here the main thread, so handleMessage runs there.
        mHandler = new MyHandler(this);

        // an empty list is handled in getNotificationFromServer()
        mProgressRate = size == 0 ? 0 : 120 / size;
        mDoctorId = intent.getStringExtra("appt_doctor_id");
        mMemberId = intent.getStringExtra("appt_patient_id");
        mPrescriptionReportDate = intent.getStringExtra("report_date");
        // A missing extra defaults to 0, which is later sent as is_prescription false.
        mPrescriptionOrReport = intent.getIntExtra("pres_or_report", 0);
        mDoctorName = intent.getStringExtra("doctor_name");
        mUpdateDtm = intent.getStringExtra("update_dtm");
        return getNotificationFromServer();
    }

    @Override
    public void onSuccess(JSONObject finalJson, JSONObject data, String method) throws JSONException {
        if (method.equalsIgnoreCase("cloudnary_upload")) {
            getCloudinarySignatureFromServer(data.getString("public_id"), data.getString("image_path"), data.getString("uri_image_path"));
        } else if (method.equalsIgnoreCase("post_prescription")) {
            postPrescriptionRecordToServer(data.getString("uri"), mPrescriptionReportDate, mMemberId, String.valueOf(mDoctorId), mDoctorName, data.getString("phone_number"), mPrescriptionOrReport == 0 ? false : true);
        }
    }

    /**
     * Receives ImageManager's upload results. A data bundle whose "dirty" value is "failed" ends
     * the batch. Otherwise it records the cloud URL against the local path, reads the phone number
     * from the session, and posts the record or first exchanges keys.
     */
    private static class MyHandler extends Handler {
        private WeakReference<GetNotificationService> weakReference;
        GetNotificationService service;

        MyHandler(GetNotificationService service) {
            weakReference = new WeakReference<>(service);
            this.service = weakReference.get();
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage()");
            Bundle bundle = msg.getData();
            if (bundle != null) {
                String code = bundle.getString("dirty");
                if (code != null && code.equals("failed")) {
                    Log.d(TAG, "handleMessage(), Bundle is dirty");
                    service.showErrorNotification();
                } else {
                    Log.d(TAG, "handleMessage(), Bundle is not dirty");
                    String image = bundle.getString("url");
                    String imagePath = bundle.getString("local_image_path");
                    service.updateCloudImagePathPrescriptionReportToDB(image, imagePath);
                    SessionManagerHelper sessionManagerHelper = new SessionManagerHelper(service);
                    HashMap<String, String> userDetails = sessionManagerHelper.getUserDetails();
                    String phoneNumber = userDetails.get("phonenumber");
                    // The uri and phone_number keys must match what onSuccess reads for the
                    // post_prescription tag.
                    if (KeyUtils.getSymmetricKey() == null) {
                        JSONObject paramsJson = new JSONObject();
                        try {
                            paramsJson.put("uri", image);
                            paramsJson.put("phone_number", phoneNumber);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        KeyUtils.updatePublicKeyToServer(service, service, "post_prescription", paramsJson);

                    } else
                        service.postPrescriptionRecordToServer(image, service.mPrescriptionReportDate, service.mMemberId, String.valueOf(service.mDoctorId), service.mDoctorName, phoneNumber, service.mPrescriptionOrReport == 0 ? false : true);

                }
            }
        }
    }
}
