/*
 * Runs incoming video calls through Android telecom. onCreateIncomingConnection builds a
 * CallConnection from the request extras, shows the doctor's name, and starts the ringtone and
 * vibration. Four receivers registered in onCreate handle the "call_rejection", "call_accept",
 * "call_disconnect" and "dismiss_intent" broadcasts. Each one stops the ringing and ends the
 * shared conn field, which holds the most recently created connection. Reject and accept also send
 * "dismiss_intent", which mDismissReceiver listens for, so it can act on the same conn after them.
 */
package com.belmelor.patient.belmelor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.ConnectionService;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccountHandle;
import android.telecom.RemoteConference;
import android.telecom.TelecomManager;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.belmelor.patient.belmelor.activity.DashboardActivity;
import com.belmelor.patient.belmelor.helper.CallConnection;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.helper.RingtonePlayer;

@RequiresApi(api = Build.VERSION_CODES.M)
public class MyConnectionService extends ConnectionService {
    private static final String TAG = MyConnectionService.class.getSimpleName();
    private Vibrator mVibrator;
    private RingtonePlayer mRingtonePlayer;
    private CallConnection conn;
    /**
     * Rejection path: it clears the dashboard's connected flag and, if the broadcast carries a
     * "video_call_message" bundle, acknowledges to the server. It then ends the connection with
     * cause REJECTED and cancels notification 10000.
     */
    private BroadcastReceiver mCallRejection = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "call reject");
            DashboardActivity.isVideoCallConnected = false;
            stopCallNotification();
            Bundle message = intent.getBundleExtra("video_call_message");
            if (message!=null){
                // Argument order is doctor id, context, patient id, room name, then the fixed
                // status string "1".
                mKeyUtils.sendVideoCallAckToServer(message.getString("fav_doctor_id"),MyConnectionService.this,
                        message.getString("patient_id"),message.getString("room_name"),"1");
            }
            context.sendBroadcast(new Intent("dismiss_intent"));
            conn.setDisconnected(new DisconnectCause(DisconnectCause.REJECTED));
            conn.destroy();
            if(conn.getNotificationManager()!=null)
                conn.getNotificationManager().cancel(10000);
        }
    };
    /**
     * Acceptance path: the telecom connection is ended with cause LOCAL, and the call is handed to
     * DashboardActivity. The activity is started only when the broadcast carries a
     * "video_call_message" bundle.
     */
    private BroadcastReceiver mCallAcceptance = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            Log.d("mCallAcceptance", "call accept");
            conn.setDisconnected(new DisconnectCause(DisconnectCause.LOCAL));
            conn.destroy();
            stopCallNotification();
            if(conn.getNotificationManager()!=null)
                conn.getNotificationManager().cancel(10000);
            context.sendBroadcast(new Intent("dismiss_intent"));
            Bundle bundle = new Bundle();
            Bundle message = intent.getBundleExtra("video_call_message");
            if (message!=null){
                bundle.putString("room_name",message.getString("room_name"));
                bundle.putString("token",message.getString("token"));
                bundle.putString("doctor_name",message.getString("doctor_name"));
                bundle.putString("patient_id",message.getString("patient_id"));
                bundle.putString("doctor_id",message.getString("fav_doctor_id"));
                bundle.putString("status",message.getString("status"));
                // The original message bundle, with "api_key" overwritten to "-1", is what reaches
                // the activity; the local bundle filled above is not attached to the intent.
                message.putString("api_key","-1");
                Intent callIntent = new Intent(MyConnectionService.this,
                        DashboardActivity.class);
                // NEW_TASK is required to start an activity from a Service context; CLEAR_TOP
                // reuses an existing DashboardActivity and drops the activities above it.
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                callIntent.putExtra("video_call_message",message);
                callIntent.setAction("video_call_incoming");
                startActivity(callIntent);
            }
        }
    };
    private BroadcastReceiver mCallDisconnect = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "call disconnect");
            stopCallNotification();
            // Of the four receivers, only this one null-checks conn. It ends the connection only
            // when a notification manager is also present, and it leaves notification 10000 in
            // place.
            if(conn!=null&&conn.getNotificationManager()!=null) {
                conn.setDisconnected(new DisconnectCause(DisconnectCause.LOCAL));
                conn.destroy();
            }
        }
    };
    private BroadcastReceiver mDismissReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "call dismiss");
            DashboardActivity.isVideoCallConnected = false;
            stopCallNotification();
            // REMOTE cause, unlike LOCAL for accept and disconnect and REJECTED for reject.
            conn.setDisconnected(new DisconnectCause(DisconnectCause.REMOTE));
            conn.destroy();
            if(conn.getNotificationManager()!=null)
                conn.getNotificationManager().cancel(10000);
        }
    };

    private KeyUtils mKeyUtils;

    /**
     * Needs mRingtonePlayer to be set, which onCreateIncomingConnection does just before calling
     * this. The pattern {0, 1000, 1000} means no delay, then 1000 ms on and 1000 ms off. Repeat
     * index 1 loops back to the "on" step, so it alternates one second on and one second off until
     * cancel() in stopCallNotification.
     */
    private void startCallNotification() {
        Log.d(TAG,"startCallNotification()");
        mRingtonePlayer.play(true);
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        long[] pattern = { 0, 1000, 1000 };
        if (mVibrator.hasVibrator()) {
            mVibrator.vibrate(pattern, 1);
        }

    }

    /**
     * Can run from a receiver before any connection exists in this instance, so both fields are
     * filled lazily here. The ringtone player comes from the shared instance published in
     * onCreateIncomingConnection.
     */
    private void stopCallNotification() {
        Log.d(TAG,"stopCallNotification()");
        // Stop the ring tone player
        if (mRingtonePlayer == null) {
            mRingtonePlayer = RingtonePlayer.getInstance(MyConnectionService.this);
        }
        mRingtonePlayer.stop();

        // Stop the vibrator
        if (mVibrator == null) {
            mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        }
        if (mVibrator != null) {
            mVibrator.cancel();
        }
    }

    public MyConnectionService() {
        super();
    }

    @Override
    public boolean bindService(Intent i, ServiceConnection conn, int M) {
        return super.bindService(i, conn, M);
    }

    @Override
    public int checkCallingOrSelfPermission(String p) {
        return super.checkCallingOrSelfPermission(p);
    }

    /**
     * RECEIVER_NOT_EXPORTED limits these four receivers to broadcasts sent from inside this app.
     * The registrations are undone one for one in onDestroy.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mKeyUtils = new KeyUtils(this);
        IntentFilter rejectFilter = new IntentFilter("call_rejection");
        ContextCompat.registerReceiver(this, mCallRejection, rejectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter acceptFilter = new IntentFilter("call_accept");
        ContextCompat.registerReceiver(this, mCallAcceptance, acceptFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter disconnect = new IntentFilter("call_disconnect");
        ContextCompat.registerReceiver(this, mCallDisconnect, disconnect, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter dismiss = new IntentFilter("dismiss_intent");
        ContextCompat.registerReceiver(this, mDismissReceiver, dismiss, ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    /**
     * Each incoming request replaces conn, so the receivers always act on the latest connection.
     */
    @Override
    public Connection onCreateIncomingConnection(PhoneAccountHandle connectionManagerPhoneAccount, final ConnectionRequest request) {
        Bundle extras = request.getExtras();
        conn = new CallConnection(getApplicationContext(), extras);
        // PROPERTY_SELF_MANAGED exists only from API 26, hence the version check; on API 23–25 the
        // connection is left without it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            conn.setConnectionProperties(Connection.PROPERTY_SELF_MANAGED);
        // The name comes from the request extras key "doctor_fullnm", upper-cased by KeyUtils and
        // prefixed with "Dr.".
        conn.setCallerDisplayName("Dr." + KeyUtils.convertIntoUpperCase(extras.getString("doctor_fullnm")), TelecomManager.PRESENTATION_ALLOWED);
        conn.setAddress(request.getAddress(), TelecomManager.PRESENTATION_ALLOWED);
        conn.setInitializing();
        // The player is created once per service instance and stored as the shared instance, so
        // later getInstance lookups return this same player.
        if (mRingtonePlayer == null) {
            mRingtonePlayer = new RingtonePlayer(this);
            RingtonePlayer.setInstance(mRingtonePlayer);
        }
        startCallNotification();
        return conn;
    }

    @Override
    public void onCreateIncomingConnectionFailed(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {
        super.onCreateIncomingConnectionFailed(connectionManagerPhoneAccount, request);
    }

    @Override
    public Connection onCreateIncomingHandoverConnection(PhoneAccountHandle fromPhoneAccount, ConnectionRequest request) {
        return super.onCreateIncomingHandoverConnection(fromPhoneAccount, request);
    }

    @Override
    public void onDestroy() {
        // Must mirror the four registrations in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(mCallRejection);
        unregisterReceiver(mCallAcceptance);
        unregisterReceiver(mCallDisconnect);
        unregisterReceiver(mDismissReceiver);
        super.onDestroy();
    }

    @Override
    public void onRemoteConferenceAdded(RemoteConference conference) {
        super.onRemoteConferenceAdded(conference);
    }

    @Override
    public boolean onUnbind(Intent i) {
        return super.onUnbind(i);
    }
}
