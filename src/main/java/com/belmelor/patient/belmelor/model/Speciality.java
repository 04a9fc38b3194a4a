/*
 * Carries one speciality name: Gson fills it from JSON, and as a Parcelable it can travel in an
 * Intent or Bundle. CREATOR rebuilds it through the Parcel constructor, which reads back the
 * single string that writeToParcel wrote, so the two must keep the same fields in the same order.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A doctor's speciality, filled by Gson from "speciality_name".
 */
public class Speciality implements Parcelable {

    @SerializedName("speciality_name")
    private String specialityName;

    protected Speciality(Parcel in) {
        specialityName = in.readString();
    }

    public static final Creator<Speciality> CREATOR = new Creator<Speciality>() {
        @Override
        public Speciality createFromParcel(Parcel in) {
            return new Speciality(in);
        }

        @Override
        public Speciality[] newArray(int size) {
            return new Speciality[size];
        }
    };

    public String getSpecialityName() {
        return specialityName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(specialityName);
    }
}
