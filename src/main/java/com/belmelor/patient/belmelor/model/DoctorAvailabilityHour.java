/*
 * Models one availability slot of a doctor at an address: start and end times as "HH:mm:ss"
 * strings, a days value and a shift id, loaded by Gson and carried as a Parcelable.
 * getLongStartTime and getLongEndTime read the strings as Asia/Kolkata clock times, and getTime
 * goes the other way, turning a millisecond offset from midnight into a clock string for the
 * device's zone. All three share one static formatter, and each sets its time zone before use, so
 * a result does not depend on which method ran before.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belmelor.patient.belmelor.helper.DateTimeUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DoctorAvailabilityHour implements Parcelable {

    /**
     * Locale.US keeps digits parsed and formatted the same way whatever the device language.
     */
    private static final SimpleDateFormat sDateformatter = new SimpleDateFormat("HH:mm:ss", Locale.US);

    @SerializedName("dwd_address_id")
    private long addressId;
    @SerializedName("starttime")
    private String startTime;
    @SerializedName("endtime")
    private String endTime;
    @SerializedName("days")
    private int days;
    @SerializedName("shiftid")
    private int shiftId;
    /**
     * Not written to the Parcel; because the field initializer runs first, an instance rebuilt
     * from a Parcel reports true until setSameDay is called.
     */
    private boolean isSameDay = true;


    public DoctorAvailabilityHour() {
    }

    protected DoctorAvailabilityHour(Parcel in) {
        addressId = in.readLong();
        startTime = in.readString();
        endTime = in.readString();
        days = in.readInt();
        shiftId = in.readInt();
    }

    public static final Creator<DoctorAvailabilityHour> CREATOR = new Creator<DoctorAvailabilityHour>() {
        @Override
        public DoctorAvailabilityHour createFromParcel(Parcel in) {
            return new DoctorAvailabilityHour(in);
        }

        @Override
        public DoctorAvailabilityHour[] newArray(int size) {
            return new DoctorAvailabilityHour[size];
        }
    };

    public long getAddressId() {
        return addressId;
    }

    public void setAddressId(long addressId) {
        this.addressId = addressId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getShiftId() {
        return shiftId;
    }

    public void setShiftId(int shiftId) {
        this.shiftId = shiftId;
    }

    public boolean isSameDay() {
        return isSameDay;
    }

    public void setSameDay(boolean sameDay) {
        isSameDay = sameDay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(addressId);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeInt(days);
        dest.writeInt(shiftId);
    }

    // Returns startTime in long value format
    public long getLongStartTime() {
        try {
            // The zone is set on every call because getTime switches it to the device default;
            // "09:30:00" parsed here becomes 1970-01-01 04:00 UTC, i.e. 14,400,000 ms.
            sDateformatter.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
            return sDateformatter.parse(startTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Reached only after a ParseException, so -1 marks a failed parse.
        return -1;
    }

    // Returns endTime in long value format
    public long getLongEndTime() {
        try {
            sDateformatter.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
            return sDateformatter.parse(endTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return -1;
    }

    // Returns String value time from long value of 00:00:00
    public String getTime(long miliseconds) {
        Calendar mCalendar = Calendar.getInstance();
        // The Calendar works in the device's default zone, so zeroing the fields below yields
        // today's local midnight.
        mCalendar.setTimeInMillis(new Date().getTime());

//        Reseting local date
        mCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);

//        adding difference increment
        miliseconds += mCalendar.getTimeInMillis();
        // Adds the DateTimeUtils offset on top of local midnight plus the given milliseconds
        // before formatting.
        miliseconds += DateTimeUtils.getLocalTimeZoneOffset();

//        Formatting shit
        sDateformatter.setTimeZone(TimeZone.getDefault());
        return sDateformatter.format(miliseconds);

    }
}
