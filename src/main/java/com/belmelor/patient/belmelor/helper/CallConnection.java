/*
 * Wraps one incoming video call for the telecom framework. The constructor only keeps the call's
 * extras; onShowIncomingCallUi posts the notification whose tap and full-screen intent open
 * CallDialogActivity with them; onAnswer and onReject send them on in a broadcast. onDisconnect
 * ends the call locally and releases it. The notification manager is set only when the incoming
 * screen is shown, so getNotificationManager returns null before that.
 */
package com.belmelor.patient.belmelor.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telecom.Connection;
import android.telecom.DisconnectCause;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.CallDialogActivity;

/**
 * The ringing video call that MyConnectionService creates. It shows the incoming-call screen as a
 * full-screen notification (id 10000) and tells the service, by broadcast, what the user chose.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class CallConnection extends Connection {

    private static final String TAG = CallConnection.class.getSimpleName();
    /**
     * Serves both as the notification id and as the PendingIntent request code, so a later call's
     * notification replaces the earlier one instead of adding a second.
     */
    private static final int CALL_NOTIFICATION_ID = 10000;

    private final Context mContext;
    private final Bundle mCallMessage;
    /**
     * Null until onShowIncomingCallUi runs, so a call whose screen was never shown hands out null
     * here.
     */
    private NotificationManager mNotificationManager;

    public CallConnection(Context context, Bundle extras) {
        Log.d(TAG, "CallConnection()");
        mContext = context;
        // The bundle is kept by reference and is the one object put into every intent this
        // connection sends.
        mCallMessage = extras;
    }

    public NotificationManager getNotificationManager() {
        return mNotificationManager;
    }

    @Override
    public void onShowIncomingCallUi() {
        Log.d(TAG, "onShowIncomingCallUi()");
        Intent callScreen = new Intent(mContext, CallDialogActivity.class);
        callScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callScreen.putExtra("video_call_message", mCallMessage);
        // An earlier call's screen is the same PendingIntent: this call's data replaces its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, CALL_NOTIFICATION_ID, callScreen, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; on older versions NotificationCompat ignores the
        // channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannelUtil().createChannels());
        }
        Notification notification = new NotificationCompat.Builder(mContext, NotificationChannelUtil.Channel_ID)
                .setSmallIcon(R.drawable.video_icon)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText("Dr. " + KeyUtils.convertIntoUpperCase(mCallMessage.getString("doctor_fullnm")))
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .setFullScreenIntent(pendingIntent, true)
                .build();
        mNotificationManager.notify(CALL_NOTIFICATION_ID, notification);
    }

    @Override
    public void onAnswer() {
        Log.d(TAG, "onAnswer()");
        // An implicit broadcast reaches only receivers registered for this exact action string;
        // the attached extras let the receiver tell which call, by room_name and token, was
        // answered.
        mContext.sendBroadcast(new Intent("call_accept").putExtra("video_call_message", mCallMessage));
    }

    @Override
    public void onReject() {
        Log.d(TAG, "onReject()");
        mContext.sendBroadcast(new Intent("call_rejection").putExtra("video_call_message", mCallMessage));
    }

    @Override
    public void onDisconnect() {
        Log.d(TAG, "onDisconnect()");
        // Setting a LOCAL cause before destroy() reports that this side ended the call; destroy
        // releases the connection, so it comes last and the object is not used again.
        setDisconnected(new DisconnectCause(DisconnectCause.LOCAL));
        destroy();
    }
}
