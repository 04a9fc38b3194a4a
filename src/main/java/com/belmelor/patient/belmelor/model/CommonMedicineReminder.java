/*
 * Holds one medicine reminder entry as plain strings, an int duration and a display flag, and is
 * Serializable so Java serialization can store it or pass it whole. getDateInLong turns a
 * day-month label into epoch milliseconds and logs parse failures to Crashlytics instead of
 * throwing.
 */
package com.belmelor.patient.belmelor.model;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonMedicineReminder implements Serializable {

    /**
     * All twelve text fields start null and are set only through setters. mSessionType is read and
     * written through getSession and setSession.
     */
    private String afterBeforeMeal, alarmEnableDisable, medicineDose, medicineName, medicineType, reminderDate,
            reminderShift, reminderTime, timerEnableDisable, NumberOfTimes, mSessionType,sessionFlagTag;
    private int medicineDuration;
    /**
     * Starts false and is returned boxed as a Boolean by getHeroTag.
     */
    private boolean heroTag=false;

    public void setHeroTag(boolean heroTag) {
        this.heroTag = heroTag;
    }

    public CommonMedicineReminder() {

    }

    public String getAfterBeforeMeal() {
        return afterBeforeMeal;
    }

    public void setAfterBeforeMeal(String afterBeforeMeal) {
        this.afterBeforeMeal = afterBeforeMeal;
    }

    public String getAlarmEnableDisable() {
        return alarmEnableDisable;
    }

    public void setAlarmEnableDisable(String alarmEnableDisable) {
        this.alarmEnableDisable = alarmEnableDisable;
    }

    /**
     * Parses with the pattern dd-MMM in the default locale, so month abbreviations must match that
     * locale; in an English locale "05-Mar" parses. The pattern has no year, so SimpleDateFormat
     * fills in 1970 and the result is 5 March 1970 at local midnight in milliseconds. Results
     * therefore compare by day and month only.
     */
    public long getDateInLong(String date){
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM", Locale.getDefault());
        // Stays 0 when parsing fails, so 0 doubles as the failure value.
        long parsedDate = 0L;

        Date convertedDate;
        try {
            convertedDate = format.parse(date);
            parsedDate = convertedDate.getTime();
        } catch (ParseException e) {
            // A ParseException is recorded to Crashlytics and printed, then swallowed, so the
            // caller only sees the 0 result.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return parsedDate;
    }

    public Boolean getHeroTag(){
        return heroTag;
    }

    public String getMedicineDose() {
        return medicineDose;
    }

    public void setMedicineDose(String medicineDose) {
        this.medicineDose = medicineDose;
    }

    /**
     * Converts the int to text, so an unset duration reads as "0".
     */
    public String getMedicineDuration() {
        return String.valueOf(medicineDuration);
    }

    public void setMedicineDuration(int medicineDuration) {
        this.medicineDuration = medicineDuration;
    }

    public String getMedicineName() {
        return medicineName;
    }

    public void setMedicineName(String medicineName) {
        this.medicineName = medicineName;
    }

    public String getMedicineType() {
        return medicineType;
    }

    public void setMedicineType(String medicineType) {
        this.medicineType = medicineType;
    }

    public String getNumberOfTimes() {
        return NumberOfTimes;
    }

    public void setNumberOfTimes(String numberOfTimes) {
        NumberOfTimes = numberOfTimes;
    }

    public String getReminderDate() {
        return reminderDate;
    }

    public void setReminderDate(String reminderDate) {
        this.reminderDate = reminderDate;
    }

    public String getReminderShift() {
        return reminderShift;
    }

    public void setReminderShift(String reminderShift) {
        this.reminderShift = reminderShift;
    }

    public String getReminderTime() {
        return reminderTime;
    }

    public void setReminderTime(String reminderTime) {
        this.reminderTime = reminderTime;
    }

    public String getSession() {
        return mSessionType;
    }

    public void setSession(String sessionType) {
        this.mSessionType = sessionType;
    }

    public String getSessionFlagTag() {
        return sessionFlagTag;
    }

    public void setSessionFlagTag(String sessionFlagTag) {
        this.sessionFlagTag = sessionFlagTag;
    }

    public String getTimerEnableDisable() {
        return timerEnableDisable;
    }

    public void setTimerEnableDisable(String timerEnableDisable) {
        this.timerEnableDisable = timerEnableDisable;
    }

}
