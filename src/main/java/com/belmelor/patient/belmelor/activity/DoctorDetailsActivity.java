package com.belmelor.patient.belmelor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.helper.Log;

/**
 * A doctor's profile at one of the doctor's addresses.
 */
public class DoctorDetailsActivity extends AppCompatActivity {

    private static final String TAG = DoctorDetailsActivity.class.getSimpleName();
    private static final String KEY_DOCTOR_ID = "appt_doctor_id";
    private static final String KEY_ADDRESS_ID = "appt_address_id";

    public static void start(Activity activity, long doctorId, long addressId) {
        Log.d(TAG, "start(), DoctorId: " + doctorId + ", AddressId: " + addressId);
        Intent intent = new Intent(activity, DoctorDetailsActivity.class);
        intent.putExtra(KEY_DOCTOR_ID, doctorId);
        intent.putExtra(KEY_ADDRESS_ID, addressId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        setContentView(R.layout.activity_doctor_details);
    }
}
