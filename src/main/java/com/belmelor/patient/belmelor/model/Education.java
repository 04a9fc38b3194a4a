/*
 * A Parcelable wrapper around one Degree, so education entries can travel in intents and bundles.
 * The parcel holds only the degree, written as a nested parcelable and read back with Degree's
 * class loader.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of a doctor's education, filled by Gson from "degree".
 */
public class Education implements Parcelable {

    @SerializedName("degree")
    private Degree degree;

    protected Education(Parcel in) {
        // Reading must mirror writeToParcel; the class loader lets the nested Degree be recreated.
        degree = in.readParcelable(Degree.class.getClassLoader());
    }

    public static final Creator<Education> CREATOR = new Creator<Education>() {
        @Override
        public Education createFromParcel(Parcel in) {
            return new Education(in);
        }

        @Override
        public Education[] newArray(int size) {
            return new Education[size];
        }
    };

    public Degree getDegree() {
        return degree;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(degree, flags);
    }
}
