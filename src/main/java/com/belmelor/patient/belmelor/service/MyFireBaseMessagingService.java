package com.belmelor.patient.belmelor.service;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.receiver.NotificationPrescriptionReceiver;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Forwards the "body" field of each FCM data message to NotificationPrescriptionReceiver.
 */
public class MyFireBaseMessagingService extends FirebaseMessagingService {

    private static final String BODY = "body";
    private static final String TAG = "MyFirebaseMsgService";
    private static final String TAG2 = "fcmTag";

    public MyFireBaseMessagingService() {
        super();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Null when the data payload has no "body"; the broadcast is still sent with a null extra.
        String message = remoteMessage.getData().get(BODY);
        Log.d(TAG, "From: " + remoteMessage.toString());
        Log.d(TAG2, "fcm: " + message);

        Intent secIntent = new Intent(MyFireBaseMessagingService.this, NotificationPrescriptionReceiver.class);
        secIntent.setAction("notification_prescription");
        secIntent.putExtra("message_body", message);
        // Addressed to NotificationPrescriptionReceiver by class. The same intent is also sent
        // in-process through LocalBroadcastManager.
        sendBroadcast(secIntent);
        LocalBroadcastManager.getInstance(MyFireBaseMessagingService.this).sendBroadcast(secIntent);
        Log.d(TAG, "Broadcast Sent from FirebaseMessagingService");

    }

    /**
     * Called if the FCM registration token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the
     * FCM registration token is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onNewToken(@NonNull String deviceToken) {
        // The token is only logged here, not stored or sent anywhere.
        Log.i(TAG, "LOG Refreshed token: " + deviceToken);
    }

}
