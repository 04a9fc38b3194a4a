/*
 * Holds one district and whether it has a location. Gson fills it from the district and
 * haslocation JSON keys, and it passes between Android components as a Parcelable.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Cities implements Parcelable {
    /**
     * Reads the fields in the order writeToParcel writes them: the string first, then a byte where
     * any non-zero value means true.
     */
    protected Cities(Parcel in) {
        district = in.readString();
        hasLocation = in.readByte() != 0;
    }

    public static final Creator<Cities> CREATOR = new Creator<Cities>() {
        @Override
        public Cities createFromParcel(Parcel in) {
            return new Cities(in);
        }

        @Override
        public Cities[] newArray(int size) {
            return new Cities[size];
        }
    };

    public Cities(String district, boolean hasLocation) {
        this.district = district;
        this.hasLocation = hasLocation;
    }

    @SerializedName("district")
    private String district;

    @SerializedName("haslocation")
    private boolean hasLocation;


    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public boolean isHasLocation() {
        return hasLocation;
    }

    public void setHasLocation(boolean hasLocation) {
        this.hasLocation = hasLocation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(district);
        parcel.writeByte((byte) (hasLocation ? 1 : 0));
    }
}
