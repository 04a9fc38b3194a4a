/*
 * Polls the server, on a main-looper timer, for appointments that are still pending.
 * onStartCommand adds an appointment to the pending maps and restarts the 30-second timer. Each
 * tick sends one status request per pending appointment, or first runs the key exchange when no
 * symmetric key exists; the exchange's onSuccess or onFailure then resumes the ticks. Each answer
 * is stored, and a final status or MAX_CHECKS answers settles the appointment: it is removed, the
 * notification is updated and the status is broadcast locally. The service stops itself once
 * nothing is pending.
 */
package com.belmelor.patient.belmelor.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.DashboardActivity;
import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.belmelor.patient.belmelor.constants.UrlConstants;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.helper.ApiInterface;
import com.belmelor.patient.belmelor.helper.ConnectivityUtils;
import com.belmelor.patient.belmelor.helper.EncodeDecodeInstance;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.helper.NotificationChannelUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Started by the booking status screens when an appointment is still pending after their last
 * check (extras appointment_id and appt_patient_id, both long). It goes on asking the server for
 * the status of each such appointment until the clinic decides, stores the status, tells the user
 * through the appt_service_code notification and the status screens through the local
 * "notification_prescription" broadcast, as a push would.
 */
public class CheckForConfirmAppt extends Service implements ApiInterface {

    private static final String TAG = CheckForConfirmAppt.class.getSimpleName();
    private static final long CHECK_INTERVAL = 30 * 1000;
    /**
     * Counts answers, not ticks. A tick without network, a failed request or an unparsable answer
     * adds nothing, so 20 answers take at least 20 × 30 s = 10 minutes.
     */
    private static final int MAX_CHECKS = 20;

    /*------ Pending appointment id to the patient it is for, and the checks made for it ------*/
    private final Map<Long, Long> mPendingAppointments = new HashMap<>();
    private final Map<Long, Integer> mChecksMade = new HashMap<>();
    /**
     * The timer runs on the main looper, so every tick, and the map reads it makes, happen on the
     * main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private NotificationManager mNotificationManager;

    private final Runnable mCheckRunnable = new Runnable() {
        @Override
        public void run() {
            checkPendingAppointments();
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate()");
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(new NotificationChannelUtil().createChannels());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand()");
        // An appointment id of 0 counts as missing, so no appointment is added.
        if (intent != null && intent.getLongExtra("appointment_id", 0) != 0) {
            long appointmentId = intent.getLongExtra("appointment_id", 0);
            mPendingAppointments.put(appointmentId, intent.getLongExtra("appt_patient_id", 0));
            // Starting again with an id that is already pending resets its answer count to 0 and
            // replaces its patient id.
            mChecksMade.put(appointmentId, 0);
            showNotification(getString(R.string.hold));
            // Removed before posting so that only one tick stays queued. Each new appointment also
            // pushes the next tick a full 30 seconds away for all of them.
            mHandler.removeCallbacks(mCheckRunnable);
            mHandler.postDelayed(mCheckRunnable, CHECK_INTERVAL);
        } else if (mPendingAppointments.isEmpty()) {
            // A start without an appointment stops the service at once if nothing is pending;
            // otherwise the polling goes on.
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // Drops the queued tick so that no check runs after the service is gone.
        mHandler.removeCallbacks(mCheckRunnable);
        super.onDestroy();
    }

    /*------ Status checks ------*/

    private void checkPendingAppointments() {
        Log.d(TAG, "checkPendingAppointments(), Pending: " + mPendingAppointments.keySet());
        if (mPendingAppointments.isEmpty()) {
            stopSelf();
            return;
        }
        if (ConnectivityUtils.isInternetAvailable(this)) {
            // With no key yet, the exchange is started and this tick does not reschedule.
            // onSuccess then runs the check again, and onFailure queues the next tick.
            if (KeyUtils.getSymmetricKey() == null) {
                KeyUtils.updatePublicKeyToServer(this, this, "get_appt_status", null);
                return;
            }
            for (Long appointmentId : mPendingAppointments.keySet()) {
                getAppointmentStatus(appointmentId);
            }
        }
        // Queued whether or not the network was there, so an offline tick just waits 30 seconds
        // and tries again.
        mHandler.postDelayed(mCheckRunnable, CHECK_INTERVAL);
    }

    private void getAppointmentStatus(final long appointmentId) {
        Log.d(TAG, "getAppointmentStatus(), AppointmentId: " + appointmentId);
        String url;
        try {
            // The id is encrypted with the session key, then URL-encoded, before it replaces the
            // <appointment_id> placeholder.
            url = UrlConstants.GET_APPOINTMENT_FOR_NOTIFICATION.replace("<appointment_id>", URLEncoder.encode(
                    EncodeDecodeInstance.getInstance(KeyUtils.getSymmetricKey()).encText(String.valueOf(appointmentId)), "UTF-8"));
        } catch (Exception e) {
            Log.d(TAG, "getAppointmentStatus(), Exception: " + e.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
            return;
        }
        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> onStatusReceived(appointmentId, response),
                error -> Log.d(TAG, "getAppointmentStatus(), Error: " + error)) {
            @Override
            public Map<String, String> getHeaders() {
                return KeyUtils.putTokenIntoHeader(CheckForConfirmAppt.this);
            }
        };
        BelmelorPatientApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Confirmed, Has_Arrived and Booked end the check, as does an empty answer (the server holds no
     * such booking any more) or a cancellation; any other status stays pending until MAX_CHECKS.
     */
    private void onStatusReceived(long appointmentId, String response) {
        Log.d(TAG, "onStatusReceived(), AppointmentId: " + appointmentId + ", Response: " + response);
        // Two ticks can both have requests in flight for one appointment, so an answer that
        // arrives after the appointment was settled is ignored.
        if (!mPendingAppointments.containsKey(appointmentId)) {
            return;
        }
        String status;
        try {
            // An empty JSON object is read as In_Progress, which ends the check as not confirmed.
            if (response.trim().equals("{}")) {
                status = "In_Progress";
            } else {
                JSONObject statusJson = new JSONObject(EncodeDecodeInstance.getInstance(KeyUtils.getSymmetricKey())
                        .decText(new JSONObject(response).getString("get_appointment_status")));
                status = statusJson.getString("status");
            }
        } catch (Exception e) {
            Log.d(TAG, "onStatusReceived(), Exception: " + e.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
            return;
        }
        BelmelorDatabaseHelper.getInstance(this).updateBookAppointmentStatus(String.valueOf(appointmentId), status);
        int checksMade = mChecksMade.get(appointmentId) + 1;
        mChecksMade.put(appointmentId, checksMade);
        boolean isConfirmed = status.equals("Confirmed") || status.equals("Has_Arrived") || status.equals("Booked");
        // Any status whose lowercase form starts with "cancel" counts as a refusal. For example,
        // "Canceled" becomes "canceled" and ends the check as refused.
        boolean isRefused = status.equals("In_Progress") || status.toLowerCase().startsWith("cancel");
        // For example, a still-pending status on the twentieth answer gives checksMade 20 >=
        // MAX_CHECKS, so the appointment is settled as not confirmed.
        if (isConfirmed || isRefused || checksMade >= MAX_CHECKS) {
            long patientId = mPendingAppointments.remove(appointmentId);
            mChecksMade.remove(appointmentId);
            // Only Confirmed, Has_Arrived or Booked get the hurry text; a refusal or running out
            // of checks gets the not-confirmed text.
            showNotification(isConfirmed ? getString(R.string.hurry) : getString(R.string.appointment_not_confirmed));
            sendStatusBroadcast(appointmentId, patientId, status);
            // Settling the last pending appointment stops the service; while others remain, the
            // ticks keep going.
            if (mPendingAppointments.isEmpty()) {
                stopSelf();
            }
        }
    }

    /*------ What the user and the status screens are told ------*/

    private void showNotification(String text) {
        Log.d(TAG, "showNotification(), Text: " + text);
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.putExtra("Book_appt_flag", true);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, NotificationChannelUtil.Channel_ID) : new Notification.Builder(this);
        builder.setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setStyle(new Notification.BigTextStyle().bigText(text))
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, getResources().getInteger(R.integer.appt_service_code),
                        intent, PendingIntent.FLAG_UPDATE_CURRENT));
        if (mNotificationManager != null) {
            mNotificationManager.notify(getResources().getInteger(R.integer.appt_service_code), builder.build());
        }
    }

    private void sendStatusBroadcast(long appointmentId, long patientId, String status) {
        Log.d(TAG, "sendStatusBroadcast(), AppointmentId: " + appointmentId + ", Status: " + status);
        // The status, appointment_id and appt_patient_id fields go under message_body, which is
        // the shape the status screens read.
        JSONObject body = new JSONObject();
        try {
            body.put("status", status);
            body.put("appointment_id", appointmentId);
            body.put("appt_patient_id", patientId);
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        Intent intent = new Intent("notification_prescription");
        intent.putExtra("message_body", body.toString());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /*------ Key exchange ------*/

    @Override
    public void onSuccess(JSONObject response, JSONObject requestParams, String tag) {
        Log.d(TAG, "onSuccess(), Tag: " + tag);
        // Runs the check at once instead of waiting for the next tick. The check reschedules
        // itself, or starts another exchange if the key is still missing.
        checkPendingAppointments();
    }

    @Override
    public void onFailure(VolleyError error, JSONObject requestParams, String tag) {
        Log.d(TAG, "onFailure(), Tag: " + tag);
        // A failed exchange retries on the next tick, which starts the exchange again for as long
        // as no key exists.
        mHandler.postDelayed(mCheckRunnable, CHECK_INTERVAL);
    }
}
