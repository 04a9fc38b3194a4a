/*
 * Holds a service name read from the "service_name" JSON key and passes it between Android
 * components as a Parcelable. A list of further Services can be attached through its setter, but
 * only serviceName goes through the parcel.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Services implements Parcelable {

    @SerializedName("service_name")
    private String serviceName;

    /**
     * Has no SerializedName, so Gson matches it by its own field name. It is neither written to
     * nor read from the parcel, so a copy rebuilt by CREATOR holds null here.
     */
    private ArrayList<Services> servicesArrayList;

    public String getServiceName() {
        return serviceName;
    }

    public ArrayList<Services> getServicesArrayList() {
        return servicesArrayList;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setServicesArrayList(ArrayList<Services> servicesArrayList) {
        this.servicesArrayList = servicesArrayList;
    }

    /**
     * Leaves both fields null until the setters run.
     */
    public Services() {
    }

    protected Services(Parcel in) {
        serviceName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serviceName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Services> CREATOR = new Creator<Services>() {
        @Override
        public Services createFromParcel(Parcel in) {
            return new Services(in);
        }

        @Override
        public Services[] newArray(int size) {
            return new Services[size];
        }
    };
}
