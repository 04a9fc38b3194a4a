/*
 * Turns a doctor's push message into a telecom incoming call. The constructor registers a
 * self-managed account named after the app, under a handle that pairs MyConnectionService with the
 * given phone number. startIncomingCall parses the message, then either broadcasts the dismissal
 * or packs the fields into a Bundle and hands it to TelecomManager on that handle. A missing field
 * or refused permission is logged and sent to Crashlytics, and then no call is added.
 */
package com.belmelor.patient.belmelor.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import androidx.annotation.RequiresApi;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.service.MyConnectionService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a doctor's video call to the telecom service through the app's self-managed phone
 * account, so that MyConnectionService rings it; a call the doctor ended (status "-1") is
 * dismissed instead.
 */
@RequiresApi(api = Build.VERSION_CODES.O)
public class CallManager {

    private static final String TAG = CallManager.class.getSimpleName();

    private final Context mContext;
    private final TelecomManager mTelecomManager;
    private final PhoneAccountHandle mPhoneAccountHandle;

    /**
     * The phone number becomes the handle's id, so each distinct number gets its own account;
     * registering the same handle again replaces the existing account.
     */
    public CallManager(Context context, String phoneNumber) {
        Log.d(TAG, "CallManager(), PhoneNumber: " + phoneNumber);
        mContext = context;
        mTelecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        mPhoneAccountHandle = new PhoneAccountHandle(new ComponentName(context, MyConnectionService.class), phoneNumber);
        mTelecomManager.registerPhoneAccount(PhoneAccount.builder(mPhoneAccountHandle, context.getString(R.string.app_name))
                .setCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED).build());
    }

    /**
     * The intent carries the push message as message_body (room_name, token, doctor_fullnm,
     * doctor_id, patient_id, patient_phonenumber, status).
     */
    public void startIncomingCall(Intent intent) {
        Log.d(TAG, "startIncomingCall()");
        try {
            JSONObject message = new JSONObject(intent.getStringExtra("message_body"));
            // Status is compared as text, ignoring case; any other value rings. A missing status
            // throws JSONException and lands in the catch, so neither a dismissal nor a call
            // happens.
            if (message.getString("status").equalsIgnoreCase("-1")) {
                Intent dismiss = new Intent("dismiss_intent");
                // The dismissal carries only the room name, so a receiver has to match the ringing
                // call by room_name.
                dismiss.putExtra("room_name", message.getString("room_name"));
                dismiss.putExtra("status", "-1");
                mContext.sendBroadcast(dismiss);
                return;
            }
            // These extras come back whole as the ConnectionRequest's extras in
            // MyConnectionService.onCreateIncomingConnection, which reads doctor_fullnm from them.
            Bundle extras = new Bundle();
            extras.putString("room_name", message.getString("room_name"));
            // The token is the only optional field: optString does not throw when it is absent.
            // Each getString here throws on a missing key, and then no call is added.
            extras.putString("token", message.optString("token"));
            extras.putString("doctor_fullnm", message.getString("doctor_fullnm"));
            // The doctor's name is stored twice, under doctor_fullnm and doctor_name, so readers
            // of either key find it.
            extras.putString("doctor_name", message.getString("doctor_fullnm"));
            // doctor_id from the message is renamed to fav_doctor_id in the extras.
            extras.putString("fav_doctor_id", message.getString("doctor_id"));
            extras.putString("patient_id", message.getString("patient_id"));
            extras.putString("status", message.getString("status"));
            // The patient's phone number becomes the call's tel: address.
            extras.putParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS,
                    Uri.fromParts(PhoneAccount.SCHEME_TEL, message.getString("patient_phonenumber"), null));
            // Throws SecurityException when the app may not use this handle; the catch below takes
            // it.
            mTelecomManager.addNewIncomingCall(mPhoneAccountHandle, extras);
        } catch (JSONException | SecurityException e) {
            Log.d(TAG, "startIncomingCall(), Exception occurred: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
