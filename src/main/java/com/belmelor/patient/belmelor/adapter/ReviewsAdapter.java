/*
 * Shows review feedback strings in upper case, each with an optional day label taken from a
 * parallel list by the same position. The row count follows the feedback list alone. An empty day
 * list hides the day label on every row.
 */
package com.belmelor.patient.belmelor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.helper.Log;

import java.util.List;

public class ReviewsAdapter extends RecyclerView.Adapter<ReviewsAdapter.MyViewHolder> {
    private static final String TAG = ReviewsAdapter.class.getSimpleName();
    private List<String> mRecordsList;
    /**
     * Must be either empty or at least as long as mRecordsList, since a non-empty list is indexed
     * by each row position.
     */
    private List<String> mDaysList;

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView feedbackText;
        TextView dayText;

        MyViewHolder(View view) {
            super(view);
            feedbackText = view.findViewById(R.id.feedback);
            dayText = view.findViewById(R.id.day_text);
        }
    }

    public ReviewsAdapter(List<String> recordsList, List<String> daysList) {
        Log.i(TAG, "ReviewsAdapter()");
        this.mRecordsList = recordsList;
        this.mDaysList = daysList;
    }

    @Override
    public int getItemCount() {
        Log.i(TAG, "getItemCount(), Count is: " + mRecordsList.size());
        return mRecordsList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Log.i(TAG, "onBindViewHolder(), Position is: " + position);
        if (mRecordsList.size() > 0) {
            // toUpperCase with no argument uses the device's default locale, so casing follows the
            // user's language settings.
            holder.feedbackText.setText(mRecordsList.get(position).toUpperCase());
        }

        // One check on the whole list decides the day label's visibility for every row, so days
        // cannot be shown for some rows and hidden for others.
        if (mDaysList.size() > 0) {
            holder.dayText.setVisibility(View.VISIBLE);
            holder.dayText.setText(mDaysList.get(position));
        } else {
            holder.dayText.setVisibility(View.GONE);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.i(TAG, "onCreateViewHolder(), ViewType: " + viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.doctor_reviews, parent, false);
        return new MyViewHolder(view);
    }
}
