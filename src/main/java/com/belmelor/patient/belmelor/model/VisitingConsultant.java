/*
 * Holds one visiting-place entry for a doctor: visiting id, doctor id, place, and the createdtm
 * and updatedtm values. It is parsed from JSON and passed between Android components as a
 * Parcelable. All five fields are strings, and all five go through the parcel.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VisitingConsultant implements Parcelable {

    @Expose
    @SerializedName("visiting_id")
    private String visitingId;

    @Expose
    @SerializedName("doctor_id")
    private String doctorId;

    @Expose
    @SerializedName("visiting_place")
    private String visitingPlace;

    @Expose
    @SerializedName("createdtm")
    private String createdtm;

    @Expose
    @SerializedName("updatedtm")
    private String updatedtm;

    public String getVisitingId() {
        return visitingId;
    }

    public void setVisitingId(String visitingId) {
        this.visitingId = visitingId;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getVisitingPlace() {
        return visitingPlace;
    }

    public void setVisitingPlace(String visitingPlace) {
        this.visitingPlace = visitingPlace;
    }

    public String getCreatedtm() {
        return createdtm;
    }

    public void setCreatedtm(String createdtm) {
        this.createdtm = createdtm;
    }

    public String getUpdatedtm() {
        return updatedtm;
    }

    public void setUpdatedtm(String updatedtm) {
        this.updatedtm = updatedtm;
    }

    /**
     * This is the only constructor and it is private, so code outside the class cannot create an
     * instance with new. Instances come from Gson or from CREATOR, and the reads follow
     * writeToParcel's order field by field.
     */
    private VisitingConsultant(Parcel in) {
        visitingId = in.readString();
        doctorId = in.readString();
        visitingPlace = in.readString();
        createdtm = in.readString();
        updatedtm = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(visitingId);
        dest.writeString(doctorId);
        dest.writeString(visitingPlace);
        dest.writeString(createdtm);
        dest.writeString(updatedtm);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VisitingConsultant> CREATOR = new Creator<VisitingConsultant>() {
        @Override
        public VisitingConsultant createFromParcel(Parcel in) {
            return new VisitingConsultant(in);
        }

        @Override
        public VisitingConsultant[] newArray(int size) {
            return new VisitingConsultant[size];
        }
    };
}
