/*
 * Shows doctors as rows with an upper-case initial, the upper-cased name and, when present, the
 * specialization, and passes the tapped doctor to a DoctorNameInterFace callback. onBindViewHolder
 * and the holder's onClick both read the same list, which update replaces before redrawing every
 * row.
 */
package com.belmelor.patient.belmelor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.model.DoctorDetailList;

import java.util.ArrayList;

public class DoctorNameListAdapter extends RecyclerView.Adapter<DoctorNameListAdapter.ViewHolder> {
    private static final String TAG = "DoctorNameListAdapter";

    /**
     * Must be non-null, because getItemCount and onBindViewHolder use it without a null check.
     */
    private ArrayList<DoctorDetailList> mDoctorNameLists;

    private DoctorNameInterFace mDoctorNameInterFace;

    /**
     * Stores the list by reference and requests no redraw; update is the call that both replaces
     * the list and refreshes rows.
     */
    public DoctorNameListAdapter(ArrayList<DoctorDetailList> doctorNameLists, DoctorNameInterFace doctorNameInterFace) {
        Log.d(TAG, "DefaultTimingsListAdapter()");
        mDoctorNameLists = doctorNameLists;
        mDoctorNameInterFace = doctorNameInterFace;


    }

    @Override
    public int getItemCount() {
        Log.d(TAG, "getItemCount(), Count is: " + mDoctorNameLists.size());
        return mDoctorNameLists.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder(), POSITION: " + position);

        DoctorDetailList timingsList = mDoctorNameLists.get(position);


        // The length check guards substring(0, 1), which would throw on an empty name; a name of
        // "abc" gives the badge "A".
        if (timingsList.getDoctorName() != null && timingsList.getDoctorName().length() > 0) {

            String name = timingsList.getDoctorName().substring(0, 1).toUpperCase();
            holder.mRoundDoctorFirstName.setText(name);
            holder.mDoctorNameView.setText(KeyUtils.convertIntoUpperCase(timingsList.getDoctorName()));


            // The literal text "null" is treated like a missing value and hides the label.
            if (timingsList.getDoctorSpecilization() != null &&
                    !timingsList.getDoctorSpecilization().equals("null")) {
                holder.mDoctorSpecializationView.setVisibility(View.VISIBLE);
                holder.mDoctorSpecializationView.setText(KeyUtils.convertIntoUpperCase(timingsList.getDoctorSpecilization()));
            } else {
                holder.mDoctorSpecializationView.setVisibility(View.GONE);
            }
        } else {
            // Every field is cleared because holders are reused; otherwise the previous doctor's
            // text would stay in this row.
            holder.mRoundDoctorFirstName.setText("");
            holder.mDoctorNameView.setText("");
            holder.mDoctorSpecializationView.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder(), ViewType: " + viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.doctor_name_item, parent, false);
        return new ViewHolder(view);
    }

    public void update(ArrayList<DoctorDetailList> doctorNameLists) {
        Log.d(TAG, "update()");
        mDoctorNameLists = doctorNameLists;
        // Redraws every row, since no information about which items changed is available here.
        notifyDataSetChanged();


    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mRoundDoctorFirstName, mDoctorNameView, mDoctorSpecializationView;

        private LinearLayout mDoctorNameLinearLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            mRoundDoctorFirstName = itemView.findViewById(R.id.mark);
            mDoctorNameView = itemView.findViewById(R.id.doctor_name);
            mDoctorSpecializationView = itemView.findViewById(R.id.doctor_specialization);
            mDoctorNameLinearLayout = itemView.findViewById(R.id.main_linear_layout);
            // Only main_linear_layout inside the row is wired to this holder's onClick, so taps
            // elsewhere in the row do not reach the callback.
            mDoctorNameLinearLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Log.d(TAG, "INNER CLASS: ViewHolder, onClick()");
            int position = getAdapterPosition();
            // Skips clicks on a holder that is being removed or is not laid out, where the
            // position is -1.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The doctor is read at click time from the current list, so it matches what update
            // last stored.
            mDoctorNameInterFace.doctorName(mDoctorNameLists.get(position));

        }
    }

    public interface DoctorNameInterFace {
        void doctorName(DoctorDetailList doctorDetailList);
    }

}
