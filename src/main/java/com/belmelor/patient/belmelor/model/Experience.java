/*
 * Holds one entry of a doctor's work history, filled from JSON by Gson through the @SerializedName
 * keys and passed between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel form a pair: CREATOR calls the constructor, which reads back the long and four
 * strings in exactly the order writeToParcel wrote them.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Experience implements Parcelable{

    @SerializedName("doctor_id")
    private long doctorId;

    @SerializedName("position")
    private String position;

    /**
     * Start and end dates stay as the raw JSON strings; nothing here parses them.
     */
    @SerializedName("start_date")
    private String startDate;

    @SerializedName("end_date")
    private String endDate;

    @SerializedName("organization_name")
    private String organizationName;

    /**
     * The read order is id, start date, end date, position, organization, following writeToParcel
     * rather than the field declarations; moving one read without its write shifts later strings
     * into the wrong fields.
     */
    protected Experience(Parcel in) {
        doctorId = in.readLong();
        startDate = in.readString();
        endDate = in.readString();
        position = in.readString();
        organizationName = in.readString();
    }

    public static final Creator<Experience> CREATOR = new Creator<Experience>() {
        @Override
        public Experience createFromParcel(Parcel in) {
            return new Experience(in);
        }

        @Override
        public Experience[] newArray(int size) {
            return new Experience[size];
        }
    };

    public long getDoctorId() {
        return doctorId;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public String getPosition() {
        return position;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setDoctorId(long doctorId) {
        this.doctorId = doctorId;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(doctorId);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(position);
        dest.writeString(organizationName);
    }
}
