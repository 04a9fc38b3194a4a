/*
 * Shows a fixed strip of seven day cells starting today, each with a two-digit date, an
 * upper-cased short weekday name and the local-midnight time of that day, kept in three arrays
 * that share one index. A weekday name that is not in the doctor's available-days list gets a
 * plain style. Other days get a selectable style, and the cell at mClickedPosition is highlighted.
 * A tap sends that cell's values to the hosting Context, moves the highlight there and rebinds
 * every cell.
 */
package com.belmelor.patient.belmelor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.helper.DateTimeUtils;
import com.belmelor.patient.belmelor.helper.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BookAppointmentDateAdapter extends RecyclerView.Adapter<BookAppointmentDateAdapter.DateViewHolder> {

    private static final String TAG = "BookAppointmentDateAdapter";

    private Context mContext;
    private DateClickListener mDateListener;
    private String[] mDates;
    private String[] mDaysOfWeek;
    private List<Long> mDateTimeList = new ArrayList<>();
    /**
     * Kept by reference, not copied, so later changes to the caller's list show up on the next
     * bind.
     */
    private List<String> mDoctorAvailableDaysList;
    /**
     * Starts at 0, so today is highlighted on first bind if the doctor is available that weekday.
     */
    private int mClickedPosition = 0;

    public BookAppointmentDateAdapter(Context context, List<String> doctorAvailableDaysList) {
        Log.d(TAG, "BookAppointmentDateAdapter()");
        mContext = context;
        // The Context must implement DateClickListener; otherwise this cast throws
        // ClassCastException when the adapter is built.
        mDateListener = (DateClickListener) context;
        mDates = getSevenDates();
        // Besides returning the weekday labels, this call fills mDateTimeList, which
        // onBindViewHolder reads by position.
        mDaysOfWeek = getSevenDaysOfWeek();
        mDoctorAvailableDaysList = doctorAvailableDaysList;
    }

    /**
     * Returns two-digit day-of-month labels, such as "05", for today and the 6 calendar days after.
     */
    private String[] getSevenDates() {
        Log.d(TAG, "getSevenDates()");
        Calendar calendar = Calendar.getInstance();
        String[] dates = new String[7];
        SimpleDateFormat sdf = new SimpleDateFormat("dd", Locale.getDefault());
        for (int i = 0; i < dates.length; i++) {
            Date date = calendar.getTime();
            String day = sdf.format(date);
            String theDay = day.toUpperCase();
            dates[i] = theDay;
            // Calendar rolls over month ends, so a strip starting on the 30th of a 31-day month
            // reads 30, 31, 01, 02 and so on.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dates;
    }

    private String[] getSevenDaysOfWeek() {
        Log.d(TAG, "getSevenDaysOfWeek()");
        String[] daysOfWeek = new String[7];
        SimpleDateFormat sdf = new SimpleDateFormat("E", Locale.getDefault());
        // Truncated to local midnight, so the stored times are the start of each day and the
        // labels are taken from the same days.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        Log.i(TAG, "Time is :" + calendar.getTimeInMillis());
        for (int i = 0; i < daysOfWeek.length; i++) {
            daysOfWeek[i] = sdf.format(calendar.getTime()).toUpperCase();
            // Index i lines up with mDates and mDaysOfWeek. For example, i = 2 stores local
            // midnight two calendar days from today.
            mDateTimeList.add(i, calendar.getTimeInMillis());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return daysOfWeek;
    }


    @Override
    public int getItemCount() {
        Log.d(TAG, "getItemCount(), Count is: " + 7);
        // Fixed at 7 to match the length of mDates, mDaysOfWeek and mDateTimeList.
        return 7;
    }

    @Override
    public void onBindViewHolder(@NonNull DateViewHolder holder, int position) {
        Log.d(TAG, "onCreateViewHolder(), Position is: " + position);
        holder.mDaySelected = mDaysOfWeek[position];
        holder.mDayIndex = DateTimeUtils.getDayOfWeek(mDaysOfWeek[position]);
        holder.mDateTime = mDateTimeList.get(position);
        holder.dateText.setText(mDates[position]);
        holder.dayOfWeekText.setText(mDaysOfWeek[position]);

        // contains compares by equals, so list entries must match the upper-cased default-locale
        // weekday label exactly, character for character.
        if (!mDoctorAvailableDaysList.contains(mDaysOfWeek[position])) {
            holder.linearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_round_white));
            holder.dateText.setTextColor(mContext.getResources().getColor(R.color.locality_in_color));
            holder.dayOfWeekText.setTextColor(mContext.getResources().getColor(R.color.view_color));
        } else {
            holder.linearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_book_date));
            // Only an available day at the clicked position gets the selected state and white
            // text. If an unavailable day was tapped last, no cell looks selected.
            if (mClickedPosition == position) {
                holder.linearLayout.setSelected(true);
                holder.dateText.setTextColor(mContext.getResources().getColor(R.color.white));
                holder.dayOfWeekText.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                holder.linearLayout.setSelected(false);
                holder.dateText.setTextColor(mContext.getResources().getColor(R.color.replaced_primary_color));
                holder.dayOfWeekText.setTextColor(mContext.getResources().getColor(R.color.replaced_primary_color));
            }
        }

    }

    @NonNull
    @Override
    public DateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder(), ViewType: " + viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.week_days_layout,
                parent, false);
        return new DateViewHolder(view);
    }

    /**
     * Only stores the index; the caller must notify the adapter for the highlight to move on
     * screen.
     */
    public void setmClickedPosition(int position) {
        Log.d(TAG, "setmClickedPosition()");
        mClickedPosition = position;
    }

    public interface DateClickListener {
        void onDateClick(int dayIndex, long dateTime, String daySelected, int adapterPosition, boolean isTriggeredByUser);
    }

    class DateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView dateText;
        TextView dayOfWeekText;
        LinearLayout linearLayout;

        private int mDayIndex;
        private String mDaySelected;
        private long mDateTime;

        DateViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            dateText = itemView.findViewById(R.id.date);
            dayOfWeekText = itemView.findViewById(R.id.day_of_week);
            linearLayout = itemView.findViewById(R.id.linear_layout);
        }

        @Override
        public void onClick(View v) {
            // During layout changes the position can be NO_POSITION (-1), which would index
            // outside the arrays, so the tap is dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // The listener runs first, and then mClickedPosition is set to this cell whatever the
            // listener did. notifyDataSetChanged rebinds all seven cells, so the old highlight
            // clears. Unavailable days still reach the listener when tapped.
            mDateListener.onDateClick(mDayIndex, mDateTime, mDaySelected, getAdapterPosition(), true);
            mClickedPosition = getAdapterPosition();
            notifyDataSetChanged();
        }
    }

}
