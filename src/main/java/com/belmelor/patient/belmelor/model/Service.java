/*
 * Carries one service name between Android components: Gson fills it from JSON, and as a
 * Parcelable it can travel in an Intent or Bundle. The Parcel constructor reads back exactly the
 * one string that writeToParcel writes, so any new field must be added to both, in the same order.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A service a doctor offers, filled by Gson from "service_name".
 */
public class Service implements Parcelable {

    @SerializedName("service_name")
    private String serviceName;

    protected Service(Parcel in) {
        serviceName = in.readString();
    }

    public static final Creator<Service> CREATOR = new Creator<Service>() {
        @Override
        public Service createFromParcel(Parcel in) {
            return new Service(in);
        }

        @Override
        public Service[] newArray(int size) {
            return new Service[size];
        }
    };

    public String getServiceName() {
        return serviceName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serviceName);
    }
}
