/*
 * Pairs a location string with a pincode string, filled by Gson from the "location" and "pincode"
 * keys or built directly, and carried as a Parcelable.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Locality implements Parcelable {

    @SerializedName("location")
    private String location;
    @SerializedName("pincode")
    private String pincode;

    /**
     * Reads location and then pincode, the order writeToParcel writes them; swapping either side
     * would exchange the two values.
     */
    protected Locality(Parcel in) {
        location = in.readString();
        pincode = in.readString();
    }

    public static final Creator<Locality> CREATOR = new Creator<Locality>() {
        @Override
        public Locality createFromParcel(Parcel in) {
            return new Locality(in);
        }

        @Override
        public Locality[] newArray(int size) {
            return new Locality[size];
        }
    };

    public String getLocation() {
        return location;
    }


    public String getPincode() {
        return pincode;
    }

    public void setLocation(String location) {
        this.location = location;
    }


    public void setPincode(String pincode) {
        this.pincode = pincode;
    }


    /**
     * Stores the given strings as they are, with no check for null or format.
     */
    public Locality(String location, String pincode) {
        this.location = location;
        this.pincode = pincode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(location);
        dest.writeString(pincode);
    }
}
