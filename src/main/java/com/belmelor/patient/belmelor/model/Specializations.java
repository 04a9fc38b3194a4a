/*
 * Holds a specialization name taken from the "specialization_name" JSON key. Callers can fill an
 * optional nested list and a count through setters. The class is Parcelable, but only the name
 * travels through the parcel, so the other two fields return to their defaults on the receiving
 * side.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Specializations implements Parcelable {


    @SerializedName("specialization_name")
    private String specializationName;

    /**
     * Neither this list nor specializationsCount carries a SerializedName, so Gson binds each of
     * them by its field name. Neither is parcelled, so after CREATOR rebuilds the object the list
     * is null and the count is 0.
     */
    private ArrayList<Specializations> specializationsArrayList;

    private int specializationsCount;

    public Specializations() {
    }
    public String getSpecializationName() {
        return specializationName;
    }

    public ArrayList<Specializations> getSpecializationsArrayList() {
        return specializationsArrayList;
    }

    public int getSpecializationsCount() {
        return specializationsCount;
    }

    public void setSpecializationsArrayList(ArrayList<Specializations> specializationsArrayList) {
        this.specializationsArrayList = specializationsArrayList;
    }

    public void setSpecializationsCount(int specializationsCount) {
        this.specializationsCount = specializationsCount;
    }

    /**
     * Sets the same field that getSpecializationName returns and that the parcel carries.
     */
    public void setSpecializtionName(String specializtionName) {
        this.specializationName = specializtionName;
    }

    protected Specializations(Parcel in) {
        specializationName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(specializationName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Specializations> CREATOR = new Creator<Specializations>() {
        @Override
        public Specializations createFromParcel(Parcel in) {
            return new Specializations(in);
        }

        @Override
        public Specializations[] newArray(int size) {
            return new Specializations[size];
        }
    };
}
