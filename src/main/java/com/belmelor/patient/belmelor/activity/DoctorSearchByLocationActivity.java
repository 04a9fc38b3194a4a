package com.belmelor.patient.belmelor.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.helper.Log;

/**
 * Picks the location for a search (nearby, a recent one, a city, a locality) and returns
 * CityName and LocationName to its caller.
 */
public class DoctorSearchByLocationActivity extends AppCompatActivity {

    private static final String TAG = DoctorSearchByLocationActivity.class.getSimpleName();

    public View mClearImageView;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        setContentView(R.layout.activity_doctor_search_by_location);
        mClearImageView = findViewById(R.id.clear_search_image);
    }

    public ProgressDialog getmProgressDialog() {
        return mProgressDialog;
    }
}
