package com.belmelor.patient.belmelor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.helper.Log;

/**
 * Hosts the login screens: phone number and OTP, then who the user is, or registering a patient
 * or claiming a clinic record. With add_member set it adds a member to the logged-in account.
 */
public class LoginActivity extends AppCompatActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();
    private static final String KEY_ADD_MEMBER = "add_member";

    /**
     * Set while the key exchange asked for by the login button runs.
     */
    public static boolean CHECK_PUBLIC_KEY_UPDATE;

    public static void start(Activity activity, boolean addMember) {
        Log.d(TAG, "start(), Add member: " + addMember);
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(KEY_ADD_MEMBER, addMember);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        setContentView(R.layout.activity_login);
    }
}
