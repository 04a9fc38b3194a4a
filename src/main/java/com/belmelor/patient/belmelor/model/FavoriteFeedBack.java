/*
 * Holds a feedback count for one doctor, mapped from JSON by Gson and passed as a Parcelable; the
 * class is visible only within its package.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

class FavoriteFeedBack implements Parcelable {

    /**
     * The count arrives and is kept as a string, not a number.
     */
    @SerializedName("count")
    private String count;

    @SerializedName("doctor_id")
    private long doctorId;

    /**
     * The only constructor, and private, so apart from reflection every instance comes through
     * CREATOR; it reads the string, then the long, as writeToParcel writes them.
     */
    private FavoriteFeedBack(Parcel in) {
        count = in.readString();
        doctorId = in.readLong();
    }

    public static final Creator<FavoriteFeedBack> CREATOR = new Creator<FavoriteFeedBack>() {
        @Override
        public FavoriteFeedBack createFromParcel(Parcel in) {
            return new FavoriteFeedBack(in);
        }

        @Override
        public FavoriteFeedBack[] newArray(int size) {
            return new FavoriteFeedBack[size];
        }
    };

    public String getCount() {
        return count;
    }

    public long getDoctorId() {
        return doctorId;
    }


    public void setCount(String count) {
        this.count = count;
    }

    public void setDoctorId(long doctorId) {
        this.doctorId = doctorId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(count);
        dest.writeLong(doctorId);
    }
}
