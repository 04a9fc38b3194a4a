/*
 * Models one medicine reminder: name, type, image path, dose, duration in days, start date, meal
 * timing and four time-of-day flags, passed between components as a Parcelable. Flags and meal
 * status are stored as the strings "1" and "0" and exposed through Boolean getters and Boolean or
 * String setters. Most setters compare the new value with the stored one and increment a shared
 * change counter, which ifValueChanged reads and setIfValueChanged(false) clears. The start date
 * is stored as dd-MMM-yyyy text in the default locale and converted to short text or epoch
 * milliseconds when read.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.belmelor.patient.belmelor.activity.DashboardActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MedicineReminder implements Parcelable {

    public static final Parcelable.Creator<MedicineReminder> CREATOR = new Parcelable.Creator<MedicineReminder>() {
        @Override
        public MedicineReminder createFromParcel(Parcel source) {
            return new MedicineReminder(source);
        }

        @Override
        public MedicineReminder[] newArray(int size) {
            return new MedicineReminder[size];
        }
    };
    /**
     * BEFORE_MEAL and TRUE share "1", and AFTER_MEAL and FALSE share "0", so the same stored text
     * serves both the meal-status field and the flag fields.
     */
    public static final String BEFORE_MEAL = "1";
    public static final String AFTER_MEAL = "0";
    public static final String TRUE = "1";
    public static final String FALSE = "0";
    /**
     * Dose constants are decimal strings, but setMedicineDose accepts any text that parses to a
     * value strictly between 0 and 15, not only these.
     */
    public static final String DOSAGE_HALF = "0.5";
    public static final String DOSAGE_ONE = "1.0";
    public static final String DOSAGE_TWO = "2.0";
    public static final String DOSAGE_THREE = "3.0";
    /**
     * Duration presets in days; setMedicineDuration accepts any positive int.
     */
    public static final int ONE_DAYS = 1;
    public static final int THREE_DAYS = 3;
    public static final int FIVE_DAYS = 5;
    public static final int SEVEN_DAYS = 7;
    private String medicineName = "";
    private String medicineType;
    private String imagePath;
    private String medicineDose;
    private int medicineDuration;
    private String reminderStartDate;
    private String mealStatus;
    private String reminderShift;
    private String isMorning;
    private String isAfterNoon;
    private String isEvening;
    private String isNight;
    private long dateInMilliSeconds;
    /**
     * Counts setter calls whose value differed from the stored one, and any positive count means
     * the reminder was edited. Only setIfValueChanged(false) resets it.
     */
    private int ifValueChanged = 0;

    /**
     * The non-null defaults matter because the getters and setters call equals on the stored
     * fields, so a null field would throw NullPointerException.
     */
    public MedicineReminder() {
        initFields();
    }

    /**
     * Reads fields in the same order writeToParcel writes them. initFields is not called here, so
     * a field written as null comes back null.
     */
    protected MedicineReminder(Parcel in) {
        medicineName = in.readString();
        imagePath = in.readString();
        medicineType = in.readString();
        medicineDose = in.readString();
        medicineDuration = in.readInt();
        reminderStartDate = in.readString();
        mealStatus = in.readString();
        reminderShift = in.readString();
        isMorning = in.readString();
        isAfterNoon = in.readString();
        isEvening = in.readString();
        isNight = in.readString();
        dateInMilliSeconds = in.readLong();
        ifValueChanged = in.readInt();
    }

    /**
     * To initialise all the field used in the MedicineReminder class
     */
    private void initFields() {
        this.medicineName = "";
        this.imagePath = "";
        this.reminderStartDate = "";
        this.medicineType = "";
        this.medicineDose = "0";
        this.medicineDuration = 0;
        this.mealStatus = "";
        this.reminderShift = "";
        this.isMorning = "";
        this.isAfterNoon = "";
        this.isEvening = "";
        this.isNight = "";
    }

    /**
     * Normalises a "0"/"1" string: "1" gives TRUE, while "0" and any other text give FALSE. A null
     * argument throws NullPointerException.
     */
    public String binaryToBooleanString(String value) {
        if (value.equals("0")) {
            return FALSE;
        } else if (value.equals("1")) {
            return TRUE;
        } else {
            return FALSE;
        }
    }

    /**
     * The argument is unboxed, so a null Boolean throws NullPointerException; true gives "1" and
     * false gives "0".
     */
    public String booleanToBinary(Boolean value) {
        if (value) {
            return TRUE;
        } else {
            return FALSE;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * To get the image path
     *
     * @return image path
     */
    public String getImagePath() {
        return imagePath;
    }

    /**
     * True only when the stored flag is exactly "1", so the default "" from initFields reads as
     * false.
     */
    public Boolean getIsAfterNoon() {
        if (isAfterNoon.equals(TRUE)) {
            return true;
        } else {
            return false;
        }
    }

    public Boolean getIsEvening() {
        if (isEvening.equals(TRUE)) {
            return true;
        } else {
            return false;
        }
    }

    public Boolean getIsMorning() {
        if (isMorning.equals(TRUE)) {
            return true;
        } else {
            return false;
        }
    }

    public Boolean getIsNight() {
        if (isNight.equals(TRUE)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * To get the meal status either before meal or after meal
     *
     * @return meal status
     */
    public String getMealStatus() {
        return mealStatus;
    }

    /**
     * To get the meal status either Before Meal or After Meal
     */
    public String getMealStatusAsBeforeAfterString() {
        // Any value other than "1", including the default "", is reported as "AfterMeal".
        if (mealStatus.equals(BEFORE_MEAL)) {
            return "BeforeMeal";
        } else {
            return "AfterMeal";
        }
    }

    /**
     * To get the medicine dose
     *
     * @return medicine dose
     */
    public String getMedicineDose() {
        return medicineDose;
    }

    /**
     * To get the medicine duration for which the medicine reminder is set
     */
    public int getMedicineDuration() {
        return medicineDuration;
    }

    /**
     * To get medicine name
     *
     * @return medicine name
     */
    public String getMedicineName() {
        return medicineName;
    }

    /**
     * To get the medicine type
     */
    public String getMedicineType() {
        return medicineType;
    }

    /**
     * To get the reminder shift
     *
     * @return reminder shift
     */
    public String getReminderShift() {
        return reminderShift;
    }

    /**
     * To get the reminder start date formatted as "dd-MMM"
     */
    public String getReminderStartDate() {
        if (!reminderStartDate.equals("")) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM", Locale.getDefault());
            // The stored "dd-MMM-yyyy" text is read with the default locale first; other text goes
            // to Date.parse, which throws IllegalArgumentException for text it cannot read.
            long date;
            try {
                date = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).parse(reminderStartDate).getTime();
            } catch (ParseException e) {
                date = Date.parse(reminderStartDate);
            }
            // format accepts the long millisecond value as a Number, and the result keeps only the
            // day and short month of the parsed date.
            return dateFormat.format(date);
        } else {
            return reminderStartDate;
        }

    }

    /**
     * Parses with the same dd-MMM-yyyy pattern and default locale as the long setter. Text that
     * fails to parse, including the empty default, leaves the result at 0 after the exception is
     * recorded to Crashlytics.
     */
    public long getReminderStartDateInLong() {
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        long startTime = 0;
        try {
            Date date = formatter.parse(this.reminderStartDate);
            startTime = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        Log.d(DashboardActivity.class.getName(), "reminder time in milliseconds is  " + startTime);
        return startTime;
    }

    /**
     * Example: setMedicineName with a new name followed by setMedicineDuration with a new value
     * leaves the counter at 2, so this returns true.
     */
    public boolean ifValueChanged() {
        if (ifValueChanged > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only false has an effect and resets the counter to 0; passing true leaves the count as it
     * is.
     */
    public void setIfValueChanged(Boolean value) {
        if (!value) {
            this.ifValueChanged = 0;
        }
    }

    public void setImagePath(String imagePath) {
        // The comparison runs on the old value, so the stored path must be non-null. Setting the
        // same path again is not counted.
        if (!this.imagePath.equals(imagePath)) {
            this.ifValueChanged++;
        }
        this.imagePath = imagePath;
    }

    public void setIsAfterNoon(Boolean value) {
        // Compares against the encoded "0"/"1" form, so passing the value already stored leaves
        // the counter unchanged.
        if (!isAfterNoon.equals(booleanToBinary(value))) {
            this.ifValueChanged++;
        }
        isAfterNoon = booleanToBinary(value);
    }

    /**
     * The counter is incremented before the value is checked, so text other than "1" or "0" is
     * still counted as a change before IllegalArgumentException is thrown. In that case the stored
     * flag keeps its old value.
     */
    public void setIsAfterNoon(String value) {
        if (!isAfterNoon.equals(value)) {
            this.ifValueChanged++;
        }
        if (value.equals(TRUE)) {
            isAfterNoon = TRUE;
        } else if (value.equals(FALSE)) {
            isAfterNoon = FALSE;
        } else {
            throw new IllegalArgumentException();
        }
    }

    public void setIsEvening(Boolean value) {
        if (!isEvening.equals(booleanToBinary(value))) {
            this.ifValueChanged++;
        }
        isEvening = booleanToBinary(value);
    }

    public void setIsEvening(String value) {
        if (!isEvening.equals(value)) {
            this.ifValueChanged++;
        }
        if (value.equals(TRUE)) {
            isEvening = TRUE;
        } else if (value.equals(FALSE)) {
            isEvening = FALSE;
        } else {
            throw new IllegalArgumentException();
        }
    }

    public void setIsMorning(Boolean value) {
        if (!isMorning.equals(booleanToBinary(value))) {
            this.ifValueChanged++;
        }
        isMorning = booleanToBinary(value);
    }

    public void setIsMorning(String value) {
        if (!isMorning.equals(value)) {
            this.ifValueChanged++;
        }
        if (value.equals(TRUE)) {
            isMorning = TRUE;
        } else if (value.equals(FALSE)) {
            isMorning = FALSE;
        } else {
            throw new IllegalArgumentException();
        }
    }

    public void setIsNight(Boolean value) {
        if (!isNight.equals(booleanToBinary(value))) {
            this.ifValueChanged++;
        }
        isNight = booleanToBinary(value);
    }

    public void setIsNight(String value) {
        if (!isNight.equals(value)) {
            this.ifValueChanged++;
        }
        if (value.equals(TRUE)) {
            isNight = TRUE;
        } else if (value.equals(FALSE)) {
            isNight = FALSE;
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * To set meal status
     *
     * @param value 1 for Before Meal(BEFORE_MEAL), 0 for (AFTER_MEAL)
     */
    public void setMealStatus(String value) {
        // Follows the same order as the String flag setters: the change is counted before
        // validation, and only "1" or "0" is stored.
        if (!mealStatus.equals(value)) {
            this.ifValueChanged++;
        }
        if (value.equals(BEFORE_MEAL)) {
            mealStatus = BEFORE_MEAL;
        } else if (value.equals(AFTER_MEAL)) {
            mealStatus = AFTER_MEAL;
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * To set medicine dose
     */
    public void setMedicineDose(String medicineDose) {
        // The counter increases whenever the text differs, even if the range check below then
        // keeps the old dose.
        if (!this.medicineDose.equals(medicineDose)) {
            this.ifValueChanged++;
        }
        // Both bounds are exclusive, so "0.5" and "14.9" are stored while "0" and "15" are
        // ignored. Non-numeric text throws NumberFormatException from parseDouble.
        if (Double.parseDouble(medicineDose) > 0 && Double.parseDouble(medicineDose) < 15) {
            this.medicineDose = medicineDose;
        }
    }

    /**
     * To set medicine duration
     */
    public void setMedicineDuration(int medicineDuration) {
        // Any different value is counted as a change, but only positive durations are stored, so 0
        // or a negative number keeps the old one.
        if (this.medicineDuration != medicineDuration) {
            this.ifValueChanged++;
        }
        if (medicineDuration > 0) {
            this.medicineDuration = medicineDuration;
        }
    }

    /**
     * To set medicine name
     */
    public void setMedicineName(String medicineName) {
        if (!this.medicineName.equals(medicineName)) {
            this.ifValueChanged++;
        }
        this.medicineName = medicineName;
    }

    /**
     * To set medicine type
     */
    public void setMedicineType(String medicineType) {
        if (!this.medicineType.equals(medicineType)) {
            this.ifValueChanged++;
        }
        this.medicineType = medicineType;
    }

    /**
     * To set reminder shift
     */
    public void setReminderShift(String value) {
        if (!this.reminderShift.equals(value)) {
            this.ifValueChanged++;
        }
        this.reminderShift = value;
    }

    /**
     * To set the reminder start date with the time in milliseconds
     */
    public void setReminderStartDate(long milliSeconds) {
        // Formats in the default time zone and locale, producing the dd-MMM-yyyy text that both
        // start-date getters parse. Unlike the String overload, it leaves the change counter
        // untouched.
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        this.reminderStartDate = format.format(new Date(milliSeconds));
    }

    /**
     * To set the reminder start date as a String
     */
    public void setReminderStartDate(String reminderDate) {
        // The text is stored without validation and must be in dd-MMM-yyyy form for
        // getReminderStartDateInLong to return a non-zero value.
        if (!this.reminderStartDate.equals(reminderDate)) {
            this.ifValueChanged++;
        }
        this.reminderStartDate = reminderDate;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order must stay identical to the Parcel constructor. The change counter is
        // included so the edited state survives being parcelled.
        dest.writeString(medicineName);
        dest.writeString(imagePath);
        dest.writeString(medicineType);
        dest.writeString(medicineDose);
        dest.writeInt(medicineDuration);
        dest.writeString(reminderStartDate);
        dest.writeString(mealStatus);
        dest.writeString(reminderShift);
        dest.writeString(isMorning);
        dest.writeString(isAfterNoon);
        dest.writeString(isEvening);
        dest.writeString(isNight);
        dest.writeLong(dateInMilliSeconds);
        dest.writeInt(ifValueChanged);
    }
}
