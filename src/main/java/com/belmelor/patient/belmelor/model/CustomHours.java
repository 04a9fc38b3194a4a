/*
 * Describes one block of custom working hours tied to an address: a date range, daily start and
 * end times as strings, a day count and a shift id, read by Gson from JSON and carried between
 * components as a Parcelable. writeToParcel and the Parcel constructor move the seven fields in
 * the same fixed order. The two getLong helpers turn the "HH:mm:ss" time strings into millisecond
 * values for comparison or arithmetic.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CustomHours implements Parcelable {

    /**
     * Shared by every instance and given no time zone, so it parses in the device's default zone;
     * the same string can yield different millisecond values on devices set to different zones.
     */
    private static final SimpleDateFormat sDateformatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    @SerializedName("dwd_address_id")
    private long addressId;
    @SerializedName("start_date")
    private String startDate;
    @SerializedName("end_date")
    private String endDate;
    @SerializedName("starttime")
    private String startTime;
    @SerializedName("endtime")
    private String endTime;
    @SerializedName("numofdays")
    private int days;
    @SerializedName("shiftid")
    private int shiftId;

    /**
     * Reads a long, four strings and two ints in exactly the order writeToParcel writes them.
     */
    protected CustomHours(Parcel in) {
        addressId = in.readLong();
        startDate = in.readString();
        endDate = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        days = in.readInt();
        shiftId = in.readInt();
    }

    public static final Creator<CustomHours> CREATOR = new Creator<CustomHours>() {
        @Override
        public CustomHours createFromParcel(Parcel in) {
            return new CustomHours(in);
        }

        @Override
        public CustomHours[] newArray(int size) {
            return new CustomHours[size];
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

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(addressId);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeInt(days);
        dest.writeInt(shiftId);
    }

    /**
     * Parses startTime as a clock time on 1 January 1970 in the default zone, so "09:30:00" on a
     * UTC device gives 9.5 × 3,600,000 = 34,200,000; text that does not match the pattern is
     * reported to Crashlytics and -1 is returned.
     */
    public long getLongStartTime() {
        try {
            return sDateformatter.parse(startTime).getTime();
        } catch (ParseException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Same conversion as getLongStartTime, applied to endTime, with -1 returned after a parse
     * failure.
     */
    public long getLongEndTime() {
        try {
            return sDateformatter.parse(endTime).getTime();
        } catch (ParseException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return -1;
    }
}
