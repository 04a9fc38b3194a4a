/*
 * Handles a session alarm. It re-arms that session through ReminderUtility, then queries the
 * medicine reminders that match the session's time of day and meal status, and starts the alarm
 * alert screen with them. While reading, getDueMedicines marks courses that have ended as expired
 * in the database, so later alarms no longer select them. The alert screen is not opened when
 * nothing is due.
 */
package com.belmelor.patient.belmelor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.belmelor.patient.belmelor.activity.AlarmAlertActivity;
import com.belmelor.patient.belmelor.constants.ReminderConstants;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.database.MedicineReminderTable;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.helper.ReminderUtility;
import com.belmelor.patient.belmelor.model.MedicineReminder;

import java.util.ArrayList;

/**
 * A session's reminder alarm (ReminderUtility): arms the session for the next day, then opens the
 * alarm screen with the session's medicines that are switched on and still within their course.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final String TAG = AlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String session = intent.getStringExtra(ReminderConstants.AlarmExtras.ALARM_TYPE);
        String time = intent.getStringExtra(ReminderConstants.AlarmExtras.ALARM_TIME);
        Log.d(TAG, "onReceive(), Session: " + session + ", Time: " + time);
        // Without both extras, neither the re-arm nor the query can be built, so the broadcast is
        // dropped.
        if (session == null || time == null) {
            return;
        }
        BelmelorDatabaseHelper databaseHelper = BelmelorDatabaseHelper.getInstance(context);
        ReminderUtility reminderUtility = new ReminderUtility();
        // Re-armed before the query, so the next alarm is set even when this one finds nothing due
        // and returns early.
        reminderUtility.cancelAndStartAlarm(context, databaseHelper.getReqCodeForAlarmReceiver(session), session, time);

        ArrayList<MedicineReminder> medicines = getDueMedicines(databaseHelper, reminderUtility, session);
        if (medicines.isEmpty()) {
            return;
        }
        Intent alarmIntent = new Intent(context, AlarmAlertActivity.class);
        alarmIntent.putParcelableArrayListExtra(ReminderConstants.AlarmExtras.LIST_OF_MEDICINES, medicines);
        alarmIntent.putExtra(ReminderConstants.AlarmExtras.ALARM_TYPE, session);
        alarmIntent.putExtra(ReminderConstants.AlarmExtras.ALARM_TIME, time);
        // A receiver has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(alarmIntent);
    }

    /**
     * The switched-on, unexpired medicines of the session (e.g. "MorningBeforeMeal"); a medicine
     * whose course has ended is marked expired and left out.
     */
    private ArrayList<MedicineReminder> getDueMedicines(BelmelorDatabaseHelper databaseHelper,
                                                        ReminderUtility reminderUtility, String session) {
        String shiftColumn;
        // The session name's prefix picks the shift column; a name that matches none of morning,
        // afternoon or evening falls to the night column.
        if (session.startsWith(ReminderConstants.ShiftTime.MORNING)) {
            shiftColumn = MedicineReminderTable.COLUMN_ISMORNING;
        } else if (session.startsWith(ReminderConstants.ShiftTime.AFTERNOON)) {
            shiftColumn = MedicineReminderTable.COLUMN_ISAFTERNOON;
        } else if (session.startsWith(ReminderConstants.ShiftTime.EVENING)) {
            shiftColumn = MedicineReminderTable.COLUMN_ISEVENING;
        } else {
            shiftColumn = MedicineReminderTable.COLUMN_ISNIGHT;
        }
        // The suffix gives the meal flag: a session ending in the before-meal constant queries
        // isBefore = 1, and any other ending queries 0. The same value becomes each result's meal
        // status.
        String isBefore = session.endsWith(ReminderConstants.MealStatus.BEFORE_MEAL) ? "1" : "0";
        Cursor cursor = databaseHelper.getReadableDB().query(MedicineReminderTable.NAME, MedicineReminderTable.PROJECTION,
                shiftColumn + " = 1 AND " + MedicineReminderTable.COLUMN_ISBEFORE + " = ? AND "
                        + MedicineReminderTable.COLUMN_ISENABLE + " = 1 AND " + MedicineReminderTable.COLUMN_ISEXPIRED + " = 0",
                new String[]{isBefore}, null, null, null);
        ArrayList<MedicineReminder> medicines = new ArrayList<>();
        long now = System.currentTimeMillis();
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(MedicineReminderTable.COLUMN_MEDICINE_NAME));
            long startDate = cursor.getLong(cursor.getColumnIndex(MedicineReminderTable.COLUMN_START_DATE));
            long duration = cursor.getLong(cursor.getColumnIndex(MedicineReminderTable.COLUMN_DURATION));
            // A course that has not started yet is skipped but left unexpired, so it is picked up
            // once its start date passes.
            if (startDate > now) {
                continue;
            }
            // Dates and duration are in milliseconds. Start 1,000 plus duration 500 gives an end
            // of 1,500; with now at 1,600 that end is past, so the medicine is marked expired and
            // left out.
            if (startDate + duration < now) {
                databaseHelper.updateExpirationOfMedicine(name);
                continue;
            }
            MedicineReminder medicineReminder = new MedicineReminder();
            medicineReminder.setMedicineName(name);
            medicineReminder.setImagePath(cursor.getString(cursor.getColumnIndex(MedicineReminderTable.COLUMN_IMAGE_URI)));
            medicineReminder.setMedicineType(cursor.getString(cursor.getColumnIndex(MedicineReminderTable.COLUMN_TYPE)));
            medicineReminder.setMedicineDose(cursor.getString(cursor.getColumnIndex(MedicineReminderTable.COLUMN_DOSE)));
            medicineReminder.setReminderStartDate(startDate);
            // The stored duration is in milliseconds; the model receives it converted to days.
            medicineReminder.setMedicineDuration(reminderUtility.milliSecondsToDays(duration));
            medicineReminder.setMealStatus(isBefore);
            medicines.add(medicineReminder);
        }
        cursor.close();
        return medicines;
    }
}
