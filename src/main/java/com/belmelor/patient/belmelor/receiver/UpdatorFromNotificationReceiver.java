/*
 * Turns a notification tap into the screen that handles it, based on the JSON in the message_body
 * extra. A cancelled, no-show or revisit-reminder status opens booking with the doctor, address
 * and patient ids; any other status opens the dashboard with the tap's extras copied over. A
 * JSONException or RuntimeException is logged and reported, and no screen opens.
 */
package com.belmelor.patient.belmelor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belmelor.patient.belmelor.activity.BookAppointmentsActivity;
import com.belmelor.patient.belmelor.activity.DashboardActivity;
import com.belmelor.patient.belmelor.constants.BelmelorConstants;
import com.belmelor.patient.belmelor.helper.Log;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The taps on the appointment notifications that NotificationPrescriptionReceiver posts. Rebook
 * (a cancelled or missed appointment) and Book (a revisit) open the doctor's slots; every other
 * tap opens the dashboard with the push message and the chosen action (track, myrecords,
 * feedback, image_pressed with image_url).
 */
public class UpdatorFromNotificationReceiver extends BroadcastReceiver {

    private static final String TAG = UpdatorFromNotificationReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("message_body");
        Log.d(TAG, "onReceive(), Message: " + message);
        try {
            JSONObject jsonObject = new JSONObject(message);
            String status = jsonObject.getString("status");
            Intent open;
            if (status.equals(BelmelorConstants.StatusConstants.CANCELED_BY_DOCTOR)
                    || status.equals(BelmelorConstants.StatusConstants.CANCEL_BY_PATIENT)
                    || status.equals(BelmelorConstants.StatusConstants.PATIENT_NO_SHOW)
                    || status.equals(BelmelorConstants.NotificationConstants.REVISIT_REMINDER)) {
                open = new Intent(context, BookAppointmentsActivity.class);
                // The ids arrive as strings and are parsed to long, so "42" becomes 42L. A
                // non-numeric value throws NumberFormatException, which the RuntimeException
                // branch catches.
                open.putExtra("appt_doctor_id", Long.parseLong(jsonObject.getString("appt_doctor_id")));
                open.putExtra("appt_address_id", Long.parseLong(jsonObject.getString("appt_address_id")));
                open.putExtra("appt_patient_id", Long.parseLong(jsonObject.getString("appt_patient_id")));
                open.putExtra("notification_id", jsonObject.getInt("appointment_id"));
            } else {
                open = new Intent(context, DashboardActivity.class);
                open.setAction("fcm_message");
                // Copies every extra of the tap, message_body included, so the dashboard reads the
                // same payload.
                open.putExtras(intent);
            }
            // NEW_TASK is needed to start an activity from a receiver; CLEAR_TOP drops any
            // activities above an existing instance of the target.
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(open);
        } catch (JSONException | RuntimeException e) {
            Log.d(TAG, "onReceive(), Exception occurred: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
