/*
 * Shows one upcoming-appointment row per string in the given list, using only the list's size.
 * Binding sets nothing, so each row shows the upcoming_appointment_adapter layout exactly as
 * inflated.
 */
package com.belmelor.patient.belmelor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelor.patient.belmelor.R;

import java.util.ArrayList;

public class UpcomingAppointmentsAdapter extends RecyclerView.Adapter<UpcomingAppointmentsAdapter.MyViewHolder> {

    private ArrayList<String> mCount;

    public UpcomingAppointmentsAdapter(ArrayList<String> count) {
        mCount = count;
    }


    @Override
    public int getItemCount() {
        // Only the size of the list matters; its strings are never read.
        return mCount.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(com.belmelor.patient.belmelor.R.layout.upcoming_appointment_adapter, parent, false);
        return new MyViewHolder(view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {


        /**
         * Looked up once per holder in initViews; the adapter never writes to any of them.
         */
        TextView mDoctorName,mForPatientName,mDate,mTime;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);

            initViews();
        }

        private void initViews() {

            mDoctorName=(TextView)itemView.findViewById(R.id.doctor_name);
            mForPatientName=(TextView)itemView.findViewById(R.id.for_patient_name);
            mDate=(TextView)itemView.findViewById(R.id.date);
            mTime=(TextView)itemView.findViewById(R.id.time);

        }
    }
}
