/*
 * Describes one day-part button with a shift name, a time range and a pair of icons for its two
 * halves. Shared static values hold the color resources and text sizes for the active and inactive
 * states of the upper and lower halves. Default reminder times come from the reminder table in
 * BelmelorDatabaseHelper: createDefaultAlarmTimesMap copies that table into a map keyed by
 * Alarm_Status. getDefaultTime then looks up the key formed by joining the shift name and a time
 * type.
 */
package com.belmelor.patient.belmelor.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;

import java.util.HashMap;
import java.util.Map;

public class ShiftButton {

    private int drawableResourceIdUpper;
    private int drawableResourceIdLower;
    private static Map<String, String> mReminderTimeMap = new HashMap<>();

    private String shiftName;
    private String timeRange;
    /**
     * Held so that getDefaultTime can reach the database through createDefaultAlarmTimesMap.
     */
    private Context mContext;

    public static int TEXT_COLOR_BUTTON_ON_UPPER = R.color.TEXT_COLOR_SHIFT_BUTTON_ACTIVE_UPPER;
    public static int TEXT_COLOR_BUTTON_OFF_UPPER = R.color.TEXT_COLOR_SHIFT_BUTTON_OFF_UPPER;
    public static int BACKGROUND_COLOR_BUTTON_ON_UPPER = R.color.BACKGROUND_COLOR_SHIFT_BUTTON_ACTIVE_UPPER;
    public static int BACKGROUND_COLOR_BUTTON_OFF_UPPER = R.color.BACKGROUND_COLOR_SHIFT_BUTTON_UPPER;
    public static float TEXT_SIZE_UPPER = 12f;

    public static int TEXT_COLOR_BUTTON_ON_LOWER = R.color.TEXT_COLOR_SHIFT_BUTTON_ACTIVE_LOWER;
    public static int TEXT_COLOR_BUTTON_OFF_LOWER = R.color.TEXT_COLOR_SHIFT_BUTTON_OFF_LOWER;
    public static int BACKGROUND_COLOR_BUTTON_ON_LOWER = R.color.BACKGROUND_COLOR_SHIFT_BUTTON_ACTIVE_LOWER;
    public static int BACKGROUND_COLOR_BUTTON_OFF_LOWER = R.color.BACKGROUND_COLOR_SHIFT_BUTTON_OFF_LOWER;
    public static float TEXT_SIZE_LOWER = 8f;

    public ShiftButton(Context context, String shiftName, String timeRange) {
        this.shiftName = shiftName;
        this.timeRange = timeRange;
        mContext = context;
    }

    /**
     * Walks the cursor from its first row for getCount rows and maps each Alarm_Status value to
     * its Reminder_Time. When an Alarm_Status repeats, the last row's time wins. With an empty
     * table the loop does not run and an empty map is returned. The cursor is closed before
     * returning.
     */
    public static Map<String, String> createDefaultAlarmTimesMap(Context ctx) {
        Map<String, String> alarmTimeMap=new HashMap<>();
        Cursor cursor =BelmelorDatabaseHelper.getInstance(ctx).getReminderTimeTableList();
        cursor.moveToFirst();
        for(int i=0;i<cursor.getCount();i++)
        {

            String alarmStatus = cursor.getString(cursor.getColumnIndex("Alarm_Status"));
            String reminderTime = cursor.getString(cursor.getColumnIndex("Reminder_Time"));
            alarmTimeMap.put(alarmStatus,reminderTime);
            cursor.moveToNext();
        }
        cursor.close();

        return alarmTimeMap;
    }

    /**
     * Rebuilds the whole map from the database on every call instead of caching it. With shiftName
     * "Morning" and timeType "X" the key is "MorningX", and a key absent from the table yields
     * null. A null or empty timeType skips the lookup and returns the literal "mealStatus".
     */
    public String getDefaultTime(String timeType) {
        if (!TextUtils.isEmpty(timeType)) {
            Map<String,String> reminderMap = createDefaultAlarmTimesMap(mContext);
            return reminderMap.get(shiftName+timeType);
        }
        return "mealStatus";
    }

    public String getShiftName() {
        return shiftName;
    }

    public String getTimeRange() {
        return timeRange;
    }

    /**
     * Maps the shift name to its grey icon; getDrawableResourceIdLower does the same for the white
     * icon. Matching is case-sensitive, so "Afternoon" matches no case. A name that matches no
     * case leaves the field unchanged, so the method returns 0 on the first call or the last value
     * set. A null shiftName makes the switch throw NullPointerException.
     */
    public int getDrawableResourceIdUpper() {
        switch (shiftName) {
            case "Morning":
                drawableResourceIdUpper = R.drawable.ic_morning_grey;
                break;
            case "AfterNoon":
                drawableResourceIdUpper = R.drawable.ic_afternoon_grey;
                break;
            case "Night":
                drawableResourceIdUpper = R.drawable.ic_night_grey;
                break;
            case "Evening":
                drawableResourceIdUpper = R.drawable.ic_evening_grey;
                break;
        }
        return drawableResourceIdUpper;
    }

    public int getDrawableResourceIdLower() {
        switch (shiftName) {
            case "Morning":
                drawableResourceIdLower = R.drawable.ic_morning_white;
                break;
            case "AfterNoon":
                drawableResourceIdLower = R.drawable.ic_afternoon_white;
                break;
            case "Night":
                drawableResourceIdLower = R.drawable.ic_night_white;
                break;
            case "Evening":
                drawableResourceIdLower = R.drawable.ic_evening_white;
                break;
        }
        return drawableResourceIdLower;
    }

}
