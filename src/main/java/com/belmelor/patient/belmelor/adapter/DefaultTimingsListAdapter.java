/*
 * Shows four fixed reminder cards for morning, afternoon, evening and night. Each card has an
 * icon, a name, an hour-range string, and before-meal and after-meal times taken from mTimeList by
 * session-type key. setListData replaces the list and rebinds all four cards. A tap logs an
 * analytics event and then asks ShiftAdapterInterface to open time selection for that card's
 * position, 0 to 3.
 */
package com.belmelor.patient.belmelor.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.helper.ReminderUtility;
import com.belmelor.patient.belmelor.model.ReminderTime;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class DefaultTimingsListAdapter extends RecyclerView.Adapter<DefaultTimingsListAdapter.ViewHolder> {

    private static final String TAG = "DefaultTimingsListAdapter";

    private Context mContext;
    private ShiftAdapterInterface mDayShiftInterface;
    public boolean flag;
    private FirebaseAnalytics mFireBaseAnalytics;
    /**
     * Replaced by the constructor's list, which is kept by reference. It must not be null by bind
     * time, since setDataOnView iterates it.
     */
    private ArrayList<ReminderTime> mTimeList = new ArrayList<>();

    public DefaultTimingsListAdapter(Context context, ShiftAdapterInterface shiftAdapterInterface,
                                     ArrayList<ReminderTime> timeTableModelArrayList) {
        Log.d(TAG, "DefaultTimingsListAdapter()");
        mContext = context;
        mDayShiftInterface = shiftAdapterInterface;
        mTimeList = timeTableModelArrayList;
        mFireBaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Scans the whole list. Each entry whose session type equals a key writes its time into that
     * text view, so if two entries share a key, the later one wins. If no entry matches, the view
     * keeps whatever text it already had.
     */
    private void setDataOnView(ViewHolder viewHolder, String beforeMeal, String afterMeal) {
        Log.d(TAG, "setDataOnView(), BeforeMeal: " + beforeMeal +
                ", AfterMeal: " + afterMeal);
        String time;
        ReminderUtility reminderUtility = new ReminderUtility();

        for (ReminderTime reminderTime : mTimeList) {
            if (reminderTime.getSessionType().equals(beforeMeal)) {
                time = reminderUtility.get12HourFormatTime(reminderTime.getTime());
                viewHolder.beforeMealText.setText(time);
            }

            if (reminderTime.getSessionType().equals(afterMeal)) {
                time = reminderUtility.get12HourFormatTime(reminderTime.getTime());
                viewHolder.afterMealText.setText(time);
            }

        }
    }

    @Override
    public int getItemCount() {
        Log.d(TAG, "getItemCount(), Count is: " + 4);
        // Fixed at four to match the four cases in onBindViewHolder.
        return 4;
    }

    public void initializeCursor() {
        Log.d(TAG, "initializeCursor()");
        Cursor mCursor = BelmelorDatabaseHelper.getInstance(mContext).getReminderTimeTableList();

        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
        }

        if (mCursor != null) {
            mCursor.close();
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        Log.d(TAG, "onBindViewHolder(), Position: " + position);
        // The position picks the key pair, which must equal getSessionType exactly, case included.
        // For example, position 1 looks up "AfterNoonBeforeMeal" and "AfterNoonAfterMeal", not
        // "Afternoon".
        switch (position) {
            case 0:
                viewHolder.shiftIcon.setImageResource(R.drawable.ic_morning_white);
                setDataOnView(viewHolder, "MorningBeforeMeal", "MorningAfterMeal");
                viewHolder.shiftName.setText("Morning");
                viewHolder.shiftHourRange.setText(mContext.getString(R.string.six_to_twelve_morning_shift));
                break;

            case 1:
                viewHolder.shiftIcon.setImageResource(R.drawable.ic_afternoon_white);
                setDataOnView(viewHolder, "AfterNoonBeforeMeal", "AfterNoonAfterMeal");
                viewHolder.shiftName.setText("AfterNoon");
                viewHolder.shiftHourRange.setText(mContext.getString(R.string.twelve_to_six_evening_shift));
                break;

            case 2:
                viewHolder.shiftIcon.setImageResource(R.drawable.ic_evening_white);
                setDataOnView(viewHolder, "EveningBeforeMeal", "EveningAfterMeal");
                viewHolder.shiftName.setText("Evening");
                viewHolder.shiftHourRange.setText(mContext.getString(R.string.six_to_twelve_evening_shift));
                break;

            case 3:
                viewHolder.shiftIcon.setImageResource(R.drawable.ic_night_white);
                setDataOnView(viewHolder, "NightBeforeMeal", "NightAfterMeal");
                viewHolder.shiftName.setText("Night");
                viewHolder.shiftHourRange.setText(mContext.getString(R.string.twelve_to_six_morning_shift));
                break;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder(), ViewType: " + viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shift_of_day_item,
                parent, false);
        return new ViewHolder(view);
    }

    public interface ShiftAdapterInterface {
        void showTimeSelectionDialog(int position);

        void setAlarmFromCardSwitch(boolean isSelected, int position);

        void disableAlarmFromCardSwitch(boolean isSelected, int position);
    }

    /**
     * Keeps the new list by reference; notifyDataSetChanged rebinds all four cards so their meal
     * times are read again.
     */
    public void setListData(ArrayList<ReminderTime> timeTableModelArrayList) {
        Log.d(TAG, "setListData()");
        this.mTimeList = timeTableModelArrayList;

        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView shiftIcon;
        TextView shiftName, shiftHourRange, beforeMealText, afterMealText;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            RelativeLayout bgShift = itemView.findViewById(R.id.bg_shift);
            shiftIcon = itemView.findViewById(R.id.shift_icons);
            shiftName = itemView.findViewById(R.id.shift_name);
            shiftHourRange = itemView.findViewById(R.id.shift_hour_range);
            beforeMealText = itemView.findViewById(R.id.before_meal);
            afterMealText = itemView.findViewById(R.id.after_meal);

        }

        @Override
        public void onClick(View v) {
            Log.d(TAG, "INNER CLASS: ViewHolder, onClick()");
            // The analytics event is logged before the dialog callback, so the event is recorded
            // even if the callback throws.
            KeyUtils.triggerClickEvent(mFireBaseAnalytics, "change_default_timings");
            // The position passed here follows the card order in onBindViewHolder: 0 morning, 1
            // afternoon, 2 evening, 3 night.
            mDayShiftInterface.showTimeSelectionDialog(getAdapterPosition());
        }


    }
}
