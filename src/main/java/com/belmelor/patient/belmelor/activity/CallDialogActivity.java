package com.belmelor.patient.belmelor.activity;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.PreferencesHelper;
import com.belmelor.patient.belmelor.helper.RingtonePlayer;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONObject;

/**
 * This class shows an incoming video call from a doctor and lets the user accept or reject it.
 * An accepted call is handed over to {@link DashboardActivity}.
 */

public class CallDialogActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * @var {@link #TAG} Stores the name of this class
     * @var {@link #mToken} Contain token used to make a private room for calling
     * @var {@link #mRoomName} Contain identifier of particular called room
     * @var {@link #mDoctorName} Contain the name of doctor which is received with the call
     * @var {@link #mPatientId} Contain the id of patient for whom the action has being done
     * @var {@link #mDoctorId} Contain the id of doctor who are calling
     * @var {@link #isClicked} Contain status whether the action on one view has being on it or not
     * @var {@link #mKeyboardUtils} Contain the instance if {@link KeyUtils}
     * @var {@link #mRingtonePlayer} Used to Set ringtone on incoming call
     * @var {@link #mUserNameView} Placeholder representation of doctor name
     * @var {@link #mVibrator} Vibrates for the incoming call
     * @var {@link #dismissReceiver} Closes this screen when the call is dismissed
     * @run {@link #onCreate(Bundle)} while activity is being created
     * @run {@link #onClick(View)} on perform action on any item
     * @run {@link #showDoctorName()} to show doctor name
     * @run {@link #initViews()} Initialize views
     * @run {@link #startCallNotification()} Starts on call to ring
     * @run {@link #setUpVideoCall(Intent)} Set video call data and id's for doing videocall
     * @run {@link #stopCallNotification()} Stops the ringing and the vibration
     * @run {@link #onDestroy()} Destroy the activity
     */

    private static final String TAG = CallDialogActivity.class.getSimpleName();
    private String mToken, mRoomName, mDoctorName, mPatientId, mDoctorId;
    private boolean isClicked;
    private KeyUtils mKeyboardUtils;
    private RingtonePlayer mRingtonePlayer;
    private TextView mUserNameView;
    private Vibrator mVibrator;
    /* To dismiss the incoming call when it was ended for this room or carries no call data */
    private BroadcastReceiver dismissReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Because && binds tighter than ||, this finishes when either the room matches and the
            // status is "-1", or the intent has no "video_call_message" bundle. A matching room
            // needs a "status" extra, or the equalsIgnoreCase call throws.
            if (intent.getStringExtra("room_name") != null && mRoomName != null && (mRoomName.equalsIgnoreCase(intent.getStringExtra("room_name")))
                    && intent.getStringExtra("status").equalsIgnoreCase("-1") || intent.getBundleExtra("video_call_message") == null) {
                DashboardActivity.isVideoCallConnected = false;
                CallDialogActivity.this.finish();
            }

        }
    };

    @Override
    public void onBackPressed() {
        // Back is ignored while the call screen is shown.
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "Method : onClick() being called");
        // A second tap within 800 ms is ignored, so accept or reject can't run twice from a double
        // tap.
        if (isClicked)
            return;
        isClicked = true;
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                isClicked = false;
            }
        }, 800);
        switch (v.getId()) {

            case R.id.disconnect_action_fab:
                //Disconnect the video call
                DashboardActivity.isVideoCallConnected = false;
                // Sound and vibration stop, listeners are told, and the call state is saved before
                // the server ack is sent and the task is removed.
                stopCallNotification();
                // Tells listeners that the call was rejected
                sendBroadcast(new Intent("call_rejection"));
                PreferencesHelper.saveCallState(CallDialogActivity.this, false);
                mKeyboardUtils.sendVideoCallAckToServer(mDoctorId, this, mPatientId, mRoomName, "1");
                finishAndRemoveTask();
                break;
            case R.id.pick_video_call_fab:
                // The connected flag is cleared on both buttons and on every dismiss path.
                DashboardActivity.isVideoCallConnected = false;
                // Tells listeners that the call was accepted
                sendBroadcast(new Intent("call_accept"));
                stopCallNotification();
                // Pass the call data on to DashboardActivity
                Bundle bundle = new Bundle();
                bundle.putString("room_name", mRoomName);
                bundle.putString("token", mToken);
                bundle.putString("doctor_name", mDoctorName);
                Intent intent = new Intent(this, DashboardActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("api_key", "-1");
                intent.putExtra("video_call_message", bundle);
                intent.setAction("video_call_incoming");
                startActivity(intent);
                finish();
                break;

        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_income_call);
        initViews();

        // setShowWhenLocked() and setTurnScreenOn() exist from O_MR1. Older versions use the
        // equivalent window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            if (keyguardManager != null) {
                keyguardManager.requestDismissKeyguard(this, null);
            }
        } else {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        mKeyboardUtils = new KeyUtils(CallDialogActivity.this);
        // The receiver is registered before setUpVideoCall() and unregistered in onDestroy(), so a
        // dismissal can close the screen at any point while it is open.
        IntentFilter intentFilter = new IntentFilter("dismiss_intent");
        registerReceiver(dismissReceiver, intentFilter);
        Intent intent = getIntent();
        setUpVideoCall(intent);
        // Ringing and vibration are started here only below Oreo, matching the check in
        // startCallNotification(). On newer versions this screen plays nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mRingtonePlayer = new RingtonePlayer(this);
            startCallNotification();
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "Method : onDestroy() is being  called");
        stopCallNotification();
        unregisterReceiver(dismissReceiver);
        super.onDestroy();
    }

    private void initViews() {
        Log.d(TAG, "Method : initViews() is being called");
        mUserNameView = findViewById(R.id.text_caller_name);
        final ImageView pickVideoCallFab = findViewById(R.id.pick_video_call_fab);
        final ImageView disconnectActionFab = findViewById(R.id.disconnect_action_fab);
        pickVideoCallFab.setOnClickListener(this);
        disconnectActionFab.setOnClickListener(this);
    }

    private void setUpVideoCall(Intent intent) {
        // The connected flag is set as soon as call data is read, and reset to false on every path
        // that closes the call.
        DashboardActivity.isVideoCallConnected = true;
        Bundle bundle = intent.getBundleExtra("video_call_message");
        if (bundle != null) {
            if (mRoomName != null && mRoomName.equalsIgnoreCase(bundle.getString("room_name")) &&
                    bundle.getString("status").equalsIgnoreCase("-1")) {
                DashboardActivity.isVideoCallConnected = false;
                finish();
            }
            // The bundle uses "patient_id" and "fav_doctor_id". The JSON path below uses
            // "doctor_fullnm" and "doctor_id" instead.
            mToken = bundle.getString("token");
            mRoomName = bundle.getString("room_name");
            mDoctorName = bundle.getString("doctor_name");
            mPatientId = bundle.getString("patient_id");
            mDoctorId = bundle.getString("fav_doctor_id");
        } else {
            // A missing or malformed "message_body", or any missing key, is recorded to
            // Crashlytics. Fields read before the failing key keep their values and the rest stay
            // null. For example, if "token" is missing, only mDoctorName is set.
            String jsonString = intent.getStringExtra("message_body");
            try {
                final JSONObject jsonObject = new JSONObject(jsonString);
                if (mRoomName != null && mRoomName.equalsIgnoreCase(jsonObject.getString("room_name")) &&
                        jsonObject.getString("status").equalsIgnoreCase("-1")) {
                    DashboardActivity.isVideoCallConnected = false;
                    finish();
                }
                mDoctorName = jsonObject.getString("doctor_fullnm");
                mToken = jsonObject.getString("token");
                mRoomName = jsonObject.getString("room_name");
                mPatientId = jsonObject.getString("patient_id");
                mDoctorId = jsonObject.getString("doctor_id");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        showDoctorName();
    }

    private void startCallNotification() {
        Log.d(TAG, "startCallNotification()");
        if (Build.VERSION.SDK_INT < 26) {
            mRingtonePlayer.play(true);
            mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Start at once, vibrate 1000 ms, then pause 1000 ms. Repeat index 1 loops that on/off
            // pair until cancel().
            long[] pattern = {0, 1000, 1000};
            if (mVibrator.hasVibrator()) {
                mVibrator.vibrate(pattern, 1);
            }
        }

    }

    private void stopCallNotification() {
        Log.d(TAG, "stopCallNotification()");
        // The null checks are needed because the player and vibrator are created only below Oreo.
        if (Build.VERSION.SDK_INT < 26) {
            if (mRingtonePlayer != null) {
                mRingtonePlayer.stop();
            }
            if (mVibrator != null) {
                mVibrator.cancel();
            }
        }
    }

    void showDoctorName() {
        Log.d(TAG, "Method : requestForPatientFromServer() is being called");
        mUserNameView.setText(String.format("Dr %s", KeyUtils.convertIntoUpperCase(mDoctorName)));
    }

}
