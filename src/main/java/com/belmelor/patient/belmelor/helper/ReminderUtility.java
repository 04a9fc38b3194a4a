/*
 * Schedules, cancels and formats daily medicine reminders, one alarm per slot: morning, afternoon,
 * evening and night, each before or after a meal. Each slot's row in the remindertime table holds
 * its request code, reminder time and an enable flag. setTimerOnFirst sets that flag and
 * disableTimeOfDisableMedicine clears it, so the flag follows what AlarmManager holds. Scheduling
 * turns an "HH:mm" string into the next epoch time it occurs and registers a wake-up broadcast to
 * AlarmReceiver keyed by the request code, which cancelAlarm rebuilds to remove it. The other
 * methods convert between 12- and 24-hour text, days and milliseconds, and dates and labels.
 */
package com.belmelor.patient.belmelor.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;

import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.receiver.AlarmReceiver;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Has no instance fields, so any instance behaves the same and callers may create one per use.
 */
public class ReminderUtility {

    private static final String TAG = ReminderUtility.class.getSimpleName();

    /**
     * Each session's alarm is a broadcast to AlarmReceiver told apart by reqCode. Extras take no
     * part in PendingIntent matching, so the same reqCode always resolves to the same alarm;
     * FLAG_UPDATE_CURRENT puts the time now set into its extras, which AlarmReceiver re-arms with.
     */
    private void initializeAlarmAlert(Context context, String session, long milliSeconds, int reqCode, String time) {

        Log.d(TAG, "initializeAlarmAlert(), Session: " + session + ", Milliseconds: " + milliSeconds + ", RequestCode: " + reqCode + ", Time: " + time);

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent;
        alarmIntent = new Intent(context, AlarmReceiver.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("alarm_type", session);
        mBundle.putString("alarm_time", time);
        alarmIntent.putExtras(mBundle);
        PendingIntent alarmSender = PendingIntent.getBroadcast(context, reqCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // API 16 to 18 get a plain set. From API 19 the system may batch alarms made with set, so
        // setExact is used to fire at the given millisecond. Both use RTC_WAKEUP, so the time is
        // wall-clock and wakes the device.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, milliSeconds, alarmSender);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, milliSeconds, alarmSender);
        }
    }

    /**
     * Schedules one slot from its stored row and marks it enabled, but only when its
     * Enable_disable_Status is 0. Calling it again for a slot already flagged on leaves its alarm
     * untouched.
     */
    private void setAlarmAndUpdateDB(Context context, String name) {

        Log.d(TAG, "setAlarmAndUpdateDB(), Session: " + name);

        String selectQuery = "SELECT Request_Code , Enable_disable_Status , Reminder_Time FROM remindertime WHERE Alarm_Status like '" + name + "'";
        SQLiteDatabase database = BelmelorDatabaseHelper.getInstance(context).getReadableDB();

        Cursor cursor = database.rawQuery(selectQuery, null);
        cursor.moveToFirst();

        if (cursor.getInt(cursor.getColumnIndex("Enable_disable_Status")) == 0) {
            // The stored Reminder_Time is read as 24-hour text by the public overload, which finds
            // its next occurrence; the stored request code keys the PendingIntent.
            initializeAlarmAlert(context, cursor.getString(cursor.getColumnIndex("Reminder_Time")), cursor.getInt(cursor.getColumnIndex("Request_Code")), name);
            // The flag is set after scheduling, so disableTimeOfDisableMedicine, which cancels
            // only slots flagged on, will later find this alarm.
            BelmelorDatabaseHelper.getInstance(context).updateReminderTimeEnableBit(true, name);
        }

        cursor.close();
    }

    /**
     * Splits "H:mm" text into {hour, minute} and folds afternoon hours onto a 12-hour clock.
     * "14:30" gives {2, 30}, "12:05" stays {12, 5} and "00:15" stays {0, 15}. A part that isn't a
     * number makes both values 0, which is logged and reported to Crashlytics.
     */
    private int[] timeSplitter(String string) {

        Log.d(TAG, "timeSplitter(), String is: " + string);

        int time[] = new int[2];
        String str[] = string.split(":");
        int hours = 0, minutes = 0;

        try {
            hours = Integer.parseInt(str[0]);
            minutes = Integer.parseInt(str[1]);
            if (hours > 12) {
                hours = hours - 12;
            }
        } catch (NumberFormatException e) {
            Log.d(TAG, "timeSplitter(), Exception occurred: " + e.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            hours = 0;
            minutes = 0;
        }
        time[0] = hours;
        time[1] = minutes;
        return time;
    }

    /**
     * Turns 24-hour "H:mm" text into a 12-hour label with AM or PM. Unlike timeSplitter, it lets a
     * NumberFormatException reach the caller.
     */
    public String antiOrPostMeridian(String timeIn24Hours) {

        Log.d(TAG, "antiOrPostMeridian(), TimeIn24Hours: " + timeIn24Hours);

        String str[] = timeIn24Hours.split(":");
        int hours;
        int minutes;
        String part;
        hours = Integer.parseInt(str[0]);
        // Hours 0 to 11 are AM and 12 upward are PM, while only 13 upward are reduced, so noon
        // stays 12: "12:30" gives "12:30 PM" and "13:05" gives "1:05 PM".
        if (hours < 12) {
            part = " AM";
        } else {
            part = " PM";
        }
        if (hours >= 13) {
            hours = hours - 12;
        }
        minutes = Integer.parseInt(str[1]);

        String reminderTime;

        // Minutes below 10, including 0, get a leading zero, so "7:00" becomes "7:00 AM" and
        // "8:05" becomes "8:05 AM".
        if (minutes < 10) {
            reminderTime = hours + ":" + "0" + minutes + part;
        } else if (minutes != 0) {
            reminderTime = hours + ":" + minutes + part;
        } else {
            reminderTime = hours + ":" + minutes + "0" + part;
        }
        return reminderTime;
    }

    /**
     * Rebuilds the scheduling path's broadcast Intent with no extras. With the same request code
     * it matches the scheduled PendingIntent, and cancel removes that alarm.
     */
    public void cancelAlarm(int reqCode, Context context) {

        Log.d(TAG, "cancelAlarm(), RequestCode: " + reqCode);

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        PendingIntent alarmSender = PendingIntent.getBroadcast(context, reqCode, alarmIntent, 0);
        alarmMgr.cancel(alarmSender);
    }

    /**
     * Looks up the request code the database helper stores for the given slot name, then cancels
     * through the int overload.
     */
    public void cancelAlarm(String time, Context context) {

        Log.d(TAG, "cancelAlarm(), Session: " + time);

        int reqCode = BelmelorDatabaseHelper.getInstance(context).getReqCodeForAlarmReceiver(time);
        cancelAlarm(reqCode, context);
    }

    /**
     * Only schedules. The PendingIntent for the same request code is reused, so AlarmManager
     * replaces the earlier alarm with the new time and no separate cancel is needed.
     */
    public void cancelAndStartAlarm(Context context, int requestCode, String session, String alarmTime) {

        Log.d(TAG, "cancelAndStartAlarm(), RequestCode: " + requestCode + ", Session: " + session + ", AlarmTime: " + alarmTime);

        initializeAlarmAlert(context, alarmTime, requestCode, session);
    }

    public String dateLongToString(long date) {

        Log.d(TAG, "dateLongToString(), Date in Milliseconds: " + date);

        SimpleDateFormat simpDate;
        // Formats in the default locale and time zone as day and short month, so a moment on 5
        // March gives "05-Mar" in an English locale.
        simpDate = new SimpleDateFormat("dd-MMM", Locale.getDefault());
        return simpDate.format(new Date(date));
    }

    public long daysToMilliSeconds(int duration) {

        Log.d(TAG, "daysToMilliSeconds(), Duration: " + duration);

        long timeInMilliSeconds;
        // The 24L makes the product long so it doesn't overflow int. 3 days gives 3 × 24 × 3600 ×
        // 1000 = 259,200,000 ms, while 25 days already exceeds the int range.
        timeInMilliSeconds = (duration * 24L) * 3600 * 1000;
        return timeInMilliSeconds;
    }

    /**
     * Turns off each of the eight slots that no enabled, unexpired medicine still uses. For every
     * slot it counts the matching medicinereminder rows. When there are none and the slot's
     * remindertime row is flagged on, it clears the flag and cancels the alarm by its request
     * code. Slots still in use, or already off, are left as they are, so a repeated run changes
     * nothing more.
     */
    public void disableTimeOfDisableMedicine(Context context) {

        Log.d(TAG, "disableTimeOfDisableMedicine()");

        Cursor cursor2 = null;
        // Each local receives one slot's request code just before that slot is cancelled; none
        // carries anything between slots.
        int morning1 = 0, morning2 = 0, afternoon1 = 0, afternoon2 = 0, evening1 = 0, evening2 = 0, night1 = 0, night2 = 0;
        SQLiteDatabase database = BelmelorDatabaseHelper.getInstance(context).getReadableDB();

        // isbefore = 1 selects before-meal medicines and 0 selects after-meal ones, matching the
        // BeforeMeal and AfterMeal slot names queried below.
        Cursor cursor = database.rawQuery("SELECT medicine_name FROM medicinereminder WHERE ismorning = 1 AND isenable = 1 AND isexpired = 0 AND isbefore = 1", null);
        // A count of 0 means no active medicine is left in this slot, so its reminder can be
        // switched off.
        if (cursor != null && cursor.getCount() == 0) {
            cursor2 = database.rawQuery("SELECT Request_Code,Enable_disable_Status FROM remindertime WHERE Alarm_Status like 'MorningBeforeMeal'", null);
            cursor2.moveToFirst();
            // The status is compared as the text "1" here, while setAlarmAndUpdateDB reads it as
            // an int; an SQLite integer 1 reads back as "1" through getString.
            if (cursor2.getString(cursor2.getColumnIndex("Enable_disable_Status")).equals("1")) {
                morning1 = cursor2.getInt(cursor2.getColumnIndex("Request_Code"));
                BelmelorDatabaseHelper.getInstance(context).updateReminderTimeEnableBit(false, "MorningBeforeMeal");
                cancelAlarm(morning1, context);
            }
            cursor2.close();
        }

        cursor.close();
        // One cursor variable is closed and reassigned for each slot's query in turn, so every
        // check reads it before the next query replaces it.
        cursor = database.rawQuery("SELECT medicine_name FROM medicinereminder WHERE ismorning = 1 AND isenable = 1 AND isexpired = 0 AND isbefore = 0", null);
        if (cursor != null && cursor.getCount() == 0) {
            cursor2 = database.rawQuery("SELECT Request_Code,Enable_disable_Status FROM remindertime WHERE Alarm_Status like 'MorningAfterMeal'", null);
            cursor2.moveToFirst();
            if (cursor2.getString(cursor2.getColumnIndex("Enable_disable_Status")).equals("1")) {
                morning2 = cursor2.getInt(cursor2.getColumnIndex("Request_Code"));
                BelmelorDatabaseHelper.getInstance(context).updateReminderTimeEnableBit(false, "MorningAfterMeal");
                cancelAlarm(morning2, context);
            }
            cursor2.close();
        }

        cursor.close();
        cursor = database.rawQuery("SELECT medicine_name FROM medicinereminder WHERE isafternoon = 1 AND isenable = 1 AND isexpired = 0 AND isbefore = 1", null);
        if (cursor != null && cursor.getCount() == 0) {
            cursor2 = database.rawQuery("SELECT Request_Code,Enable_disable_Status FROM remindertime WHERE Alarm_Status like 'AfterNoonBeforeMeal'", null);
            cursor2.moveToFirst();
            if (cursor2.getString(cursor2.getColumnIndex("Enable_disable_Status")).equals("1")) {
                afternoon1 = cursor2.getInt(cursor2.getColumnIndex("Request_Code"));
                BelmelorDatabaseHelper.getInstance(context).updateReminderTimeEnableBit(false, "AfterNoonBeforeMeal");
                cancelAlarm(afternoon1, context);
            }
            cursor2.close();
        }

        cursor.close();
        cursor = database.rawQuery("SELECT medicine_name FROM medicinereminder WHERE isafternoon = 1 AND isenable = 1 AND isexpired = 0 AND isbefore = 0", null);
        if (cursor != null && cursor.getCount() == 0) {
            cursor2 = database.rawQuery("SELECT Request_Code,Enable_disable_Status FROM remindertime WHERE Alarm_Status like 'AfterNoonAfterMeal'", null);
            cursor2.moveToFirst();
            if (cursor2.getString(cursor2.getColumnIndex("Enable_disable_Status")).equals("1")) {
                afternoon2 = cursor2.getInt(cursor2.getColumnIndex("Request_Code"));
                BelmelorDatabaseHelper.getInstance(context).updateReminderTimeEnableBit(false, "AfterNoonAfterMeal");
                cancelAlarm(afternoon2, context);
            }
            cursor2.close();
        }

        cursor.close();
        cursor = database.rawQuery("SELECT medicine_name FROM medicinereminder WHERE isevening = 1 AND isenable = 1 AND isexpired = 0 AND isbefore = 1", null);
        if (cursor != null && cursor.getCount() == 0) {
            cursor2 = database.rawQuery("SELECT Request_Code,Enable_disable_Status FROM remindertime WHERE Alarm_Status like 'EveningBeforeMeal'", null);
            cursor2.moveToFirst();
            if (cursor2.getString(cursor2.getColumnIndex("Enable_disable_Status")).equals("1")) {
                evening1 = cursor2.getInt(cursor2.getColumnIndex("Request_Code"));
                BelmelorDatabaseHelper.getInstance(context).updateReminderTimeEnableBit(false, "EveningBeforeMeal");
                cancelAlarm(evening1, context);
            }
            cursor2.close();
        }

        cursor.close();
        cursor = database.rawQuery("SELECT medicine_name FROM medicinereminder WHERE isevening = 1 AND isenable = 1 AND isexpired = 0 AND isbefore = 0", null);
        if (cursor != null && cursor.getCount() == 0) {
            cursor2 = database.rawQuery("SELECT Request_Code,Enable_disable_Status FROM remindertime WHERE Alarm_Status like 'EveningAfterMeal'", null);
            cursor2.moveToFirst();
            if (cursor2.getString(cursor2.getColumnIndex("Enable_disable_Status")).equals("1")) {
                evening2 = cursor2.getInt(cursor2.getColumnIndex("Request_Code"));
                BelmelorDatabaseHelper.getInstance(context).updateReminderTimeEnableBit(false, "EveningAfterMeal");
                cancelAlarm(evening2, context);
            }
            cursor2.close();
        }

        cursor.close();
        cursor = database.rawQuery("SELECT medicine_name FROM medicinereminder WHERE isnight = 1 AND isenable = 1 AND isexpired = 0 AND isbefore = 1", null);
        if (cursor != null && cursor.getCount() == 0) {
            cursor2 = database.rawQuery("SELECT Request_Code,Enable_disable_Status FROM remindertime WHERE Alarm_Status like 'NightBeforeMeal'", null);
            cursor2.moveToFirst();
            if (cursor2.getString(cursor2.getColumnIndex("Enable_disable_Status")).equals("1")) {
                night1 = cursor2.getInt(cursor2.getColumnIndex("Request_Code"));
                BelmelorDatabaseHelper.getInstance(context).updateReminderTimeEnableBit(false, "NightBeforeMeal");
                cancelAlarm(night1, context);
            }
            cursor2.close();
        }

        cursor.close();
        cursor = database.rawQuery("SELECT medicine_name FROM medicinereminder WHERE isnight = 1 AND isenable = 1 AND isexpired = 0 AND isbefore = 0", null);
        if (cursor != null && cursor.getCount() == 0) {
            cursor2 = database.rawQuery("SELECT Request_Code,Enable_disable_Status FROM remindertime WHERE Alarm_Status like 'NightAfterMeal'", null);
            cursor2.moveToFirst();
            if (cursor2.getString(cursor2.getColumnIndex("Enable_disable_Status")).equals("1")) {
                night2 = cursor2.getInt(cursor2.getColumnIndex("Request_Code"));
                BelmelorDatabaseHelper.getInstance(context).updateReminderTimeEnableBit(false, "NightAfterMeal");
                cancelAlarm(night2, context);
            }
        }

        // The NightAfterMeal lookup isn't closed inside its branch, so the last cursor2 and cursor
        // are closed here.
        if (cursor != null) {
            cursor.close();
        }
        if (cursor2 != null) {
            cursor2.close();
        }
    }

    /**
     * Builds clock text from timeSplitter's result: hour 0 becomes 12 and minute 0 is written as
     * "00". So "00:00" gives "12:00" and "14:30" gives "2:30", with no AM or PM added.
     */
    public String get12HourFormatTime(String string) {

        Log.d(TAG, "get12HourFormatTime(), String is: " + string);

        int time[] = timeSplitter(string);
        String minutes, hours;
        if (time[0] == 0) {
            time[0] = 12;
        }
        if (time[1] == 0) {
            minutes = String.valueOf(time[1]) + "0";
        } else {
            minutes = String.valueOf(time[1]);
        }
        hours = String.valueOf(time[0]) + ":" + minutes;
        return hours;
    }

    /**
     * Converts a slot's before-meal and after-meal 12-hour times to 24-hour text, returned as
     * {before, after}. The session picks the rule, and any other session value returns null. Only
     * the hour changes; the minute text is copied as it stands. A NumberFormatException is logged,
     * and the array comes back with null in any entry not yet filled.
     */
    public String[] get24HourFormatTime(String beforeTime, String afterTime, int session) {

        Log.d(TAG, "get24HourFormatTime(), BeforeMeal: " + beforeTime + ", AfterMeal: " + afterTime + ", Session: " + session);

        String str1[], str2[];
        String hours = null, minutes = null, Time[] = new String[2];
        int hour;
        try {
            switch (session) {
                // Session 1 adds 12 to every hour but 12, so "1:15" gives "13:15" and "12:30"
                // stays "12:30".
                case 1:
                    str1 = beforeTime.split(":");
                    hour = Integer.parseInt(str1[0]);
                    if (hour == 12) {
                        minutes = String.valueOf(hour);
                    } else {
                        minutes = String.valueOf(hour + 12);
                    }
                    hours = minutes + ":" + str1[1];
                    Time[0] = hours;
                    str2 = afterTime.split(":");
                    hour = Integer.parseInt(str2[0]);
                    if (hour == 12) {
                        minutes = String.valueOf(hour);
                    } else {
                        minutes = String.valueOf(hour + 12);
                    }
                    hours = minutes + ":" + str2[1];
                    Time[1] = hours;
                    break;
                // Session 2 adds 12 to every hour, so "7:00" gives "19:00".
                case 2:
                    str1 = beforeTime.split(":");
                    hour = Integer.parseInt(str1[0]);
                    minutes = String.valueOf(hour + 12);
                    hours = minutes + ":" + str1[1];
                    Time[0] = hours;
                    str2 = afterTime.split(":");
                    hour = Integer.parseInt(str2[0]);
                    minutes = String.valueOf(hour + 12);
                    hours = minutes + ":" + str2[1];
                    Time[1] = hours;
                    break;
                // Session 3 keeps the hour unless it is 12, which becomes 24: "9:30" stays "9:30"
                // and "12:00" gives "24:00".
                case 3:
                    str1 = beforeTime.split(":");
                    hour = Integer.parseInt(str1[0]);
                    if (hour == 12) {
                        minutes = String.valueOf(24);
                    } else {
                        minutes = String.valueOf(hour);
                    }
                    hours = minutes + ":" + str1[1];
                    Time[0] = hours;
                    str2 = afterTime.split(":");
                    hour = Integer.parseInt(str2[0]);
                    if (hour == 12) {
                        minutes = String.valueOf(24);
                    } else {
                        minutes = String.valueOf(hour);
                    }
                    hours = minutes + ":" + str2[1];
                    Time[1] = hours;
                    break;
                default:
                    return null;
            }
        } catch (NumberFormatException e) {
            Log.d(TAG, "get24HourFormatTime(), Exception occurred in case: " + session + ", Exception is: " + e.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return Time;
    }

    /**
     * Finds the next moment the 24-hour "HH:mm" time occurs and schedules the slot's alarm there
     * through the private overload.
     */
    public void initializeAlarmAlert(Context context, String time, int reqCode, String session) {

        Log.d(TAG, "initializeAlarmAlert(), Time: " + time + ", ReqCode: " + reqCode + ", Session: " + session);

        String str[] = time.split(":");
        int hour;
        int minute;
        hour = Integer.parseInt(str[0]);
        minute = Integer.parseInt(str[1]);
        Calendar calendar;
        // Starts from now and replaces only hour, minute and second, keeping today's date. At
        // 10:00, "14:00" gives today at 14:00 and "08:30" gives tomorrow at 08:30.
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        // A time already passed today fires tomorrow
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DATE, 1);
        }
        initializeAlarmAlert(context, session, calendar.getTimeInMillis(), reqCode, time);
    }

    public int milliSecondsToDays(long milliSeconds) {

        Log.d(TAG, "milliSecondsToDays(), Milliseconds: " + milliSeconds);

        int day;
        // Divides by 86,400,000, which still fits in int, and truncates: 259,200,000 gives 3, and
        // one millisecond short of a day gives 0.
        day = (int) (milliSeconds / (1000 * 60 * 60 * 24));
        return day;
    }

    /**
     * A medicineTime of 1 picks the before-meal slot for each chosen part of the day, and any
     * other value picks its after-meal slot. Each true flag schedules that slot through
     * setAlarmAndUpdateDB, which skips slots already flagged on.
     */
    public void setTimerOnFirst(int medicineTime, boolean morning, boolean afternoon, boolean evening, boolean night, Context context) {

        Log.d(TAG, "setTimerOnFirst(), MealStatus: " + medicineTime + ", IsMorning: " + morning + ", IsEvening: " + evening + ", IsNight: " + night);

        if (morning) {
            if (medicineTime == 1) {
                setAlarmAndUpdateDB(context, "MorningBeforeMeal");
            } else {
                setAlarmAndUpdateDB(context, "MorningAfterMeal");
            }
        }

        if (afternoon) {
            if (medicineTime == 1) {
                setAlarmAndUpdateDB(context, "AfterNoonBeforeMeal");
            } else {
                setAlarmAndUpdateDB(context, "AfterNoonAfterMeal");
            }
        }

        if (evening) {
            if (medicineTime == 1) {
                setAlarmAndUpdateDB(context, "EveningBeforeMeal");
            } else {
                setAlarmAndUpdateDB(context, "EveningAfterMeal");
            }
        }

        if (night) {
            if (medicineTime == 1) {
                setAlarmAndUpdateDB(context, "NightBeforeMeal");
            } else {
                setAlarmAndUpdateDB(context, "NightAfterMeal");
            }
        }
    }
}
