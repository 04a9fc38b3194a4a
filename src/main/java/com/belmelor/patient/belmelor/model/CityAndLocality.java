/*
 * Holds one place search result that Gson fills from the JSON keys searchresult, isdistrict and
 * district, and carries it between Android components as a Parcelable. No public constructor is
 * shown, so instances come from Gson or from CREATOR rebuilding one out of a parcel.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CityAndLocality implements Parcelable {

    /**
     * searchresult : Andheri East
     * isdistrict : false
     * district : Andheri East
     */

    @SerializedName("searchresult")
    private String searchResult;
    /**
     * The JSON isdistrict flag lands here, and setCity(boolean) writes it, not the city string.
     */
    @SerializedName("isdistrict")
    private boolean isCity;
    @SerializedName("district")
    private String city;

    /**
     * Reads in the same order writeToParcel writes: a string, one flag byte where nonzero means
     * true, then a string. Reordering either side mixes up the fields.
     */
    protected CityAndLocality(Parcel in) {
        searchResult = in.readString();
        isCity = in.readByte() != 0;
        city = in.readString();
    }

    public static final Creator<CityAndLocality> CREATOR = new Creator<CityAndLocality>() {
        @Override
        public CityAndLocality createFromParcel(Parcel in) {
            return new CityAndLocality(in);
        }

        @Override
        public CityAndLocality[] newArray(int size) {
            return new CityAndLocality[size];
        }
    };

    public String getCity() {
        return city;
    }

    public String getSearchResult() {
        return searchResult;
    }


    public boolean isCity() {
        return isCity;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCity(boolean city) {
        isCity = city;
    }

    public void setSearchResult(String searchResult) {
        this.searchResult = searchResult;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(searchResult);
        parcel.writeByte((byte) (isCity ? 1 : 0));
        parcel.writeString(city);
    }
}
