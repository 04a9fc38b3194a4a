/*
 * Holds one country entry for a country-code picker: numeric id, country name, dial code and ISO
 * code name. Gson fills it from JSON through the SerializedName keys, or callers use the
 * four-argument constructor. As a Parcelable it passes between Android components, and the Parcel
 * constructor reached through CREATOR rebuilds it from what writeToParcel stored.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SelectCountryCodeModel implements Parcelable {

    /**
     * The JSON keys do not match the field names one to one: "dial_code" fills countryCode and
     * "country_code" fills isoCodeName, so getCountryCode returns the dial code.
     */
    @SerializedName("id")
    private int countryId;

    @SerializedName("country")
    private String countryName;

    @SerializedName("dial_code")
    private String countryCode;

    /**
     * Arguments come in the order id, display name, dial code, ISO name, and mIsoName is stored in
     * isoCodeName, which is declared below.
     */
    public SelectCountryCodeModel(int mCountryId, String mCountryName, String mCountryCode, String mIsoName) {
        this.countryId = mCountryId;
        this.countryName = mCountryName;
        this.countryCode = mCountryCode;
        this.isoCodeName = mIsoName;
    }

    @SerializedName("country_code")
    private String isoCodeName;

    /**
     * Reads an int and then three strings, in exactly the order writeToParcel writes them.
     * Changing the order on one side only shifts every later field into the wrong slot.
     */
    protected SelectCountryCodeModel(Parcel in) {
        countryId = in.readInt();
        countryName = in.readString();
        countryCode = in.readString();
        isoCodeName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(countryId);
        dest.writeString(countryName);
        dest.writeString(countryCode);
        dest.writeString(isoCodeName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SelectCountryCodeModel> CREATOR = new Creator<SelectCountryCodeModel>() {
        @Override
        public SelectCountryCodeModel createFromParcel(Parcel in) {
            return new SelectCountryCodeModel(in);
        }

        @Override
        public SelectCountryCodeModel[] newArray(int size) {
            return new SelectCountryCodeModel[size];
        }
    };

    public String getCountryCode() {
        return countryCode;
    }

    public int getCountryId() {
        return countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getIsoCodeName() {
        return isoCodeName;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setIsoCodeName(String isoCodeName) {
        this.isoCodeName = isoCodeName;
    }
}
