/*
 * Shows a vertical RecyclerView whose adapter is given a list of 29 copies of the string "1";
 * onCreate sets the layout, looks up the list view, then attaches the layout manager and adapter.
 */
package com.belmelor.patient.belmelor.activity;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.adapter.UpcomingAppointmentsAdapter;

import java.util.ArrayList;

public class UpcomingAppointmentActivity extends AppCompatActivity {

    RecyclerView recyclerView ;
    private final static String TAG =  UpcomingAppointmentActivity.class.getSimpleName();

    private void initViews(){
        Log.d(TAG, "initViews: is being called");
        recyclerView = (RecyclerView) this.findViewById(R.id.recycler_view);
    }

    private void setLayoutManager(){
        Log.d(TAG, "setLayoutManager: is being classed");
        ArrayList<String> dummyList = new ArrayList<String>();

        // Runs for i from 1 to 29, so the list holds 29 entries.
        for (int i = 1; i < 30; i++) {
            dummyList.add("1");
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        UpcomingAppointmentsAdapter upcomingAppointmentsAdapter = new UpcomingAppointmentsAdapter(dummyList);
        recyclerView.setAdapter(upcomingAppointmentsAdapter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: is being called");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_upcoming_appointment);
        // Must follow setContentView so findViewById finds the view, and must precede
        // setLayoutManager, which uses recyclerView without a null check.
        initViews();
        setLayoutManager();
    }
}
