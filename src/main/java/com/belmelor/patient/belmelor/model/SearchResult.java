/*
 * Groups four kinds of search results (doctors, clinics, specializations and services), each a
 * typed list that Gson reads from JSON, plus three counts, and passes the whole result between
 * Android components as a Parcelable. The counts are separate JSON values kept as given: nothing
 * here derives them from the list sizes or checks them against those sizes, and services has no
 * count. The Parcel order is the four lists and then the three counts, in both the constructor and
 * writeToParcel.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchResult implements Parcelable {

    @SerializedName("doctorsname")
    private ArrayList<DoctorsName> doctorsName;

    @SerializedName("clinicsname")
    private ArrayList<ClinicsName> clinicsName;

    /**
     * The annotation string, not the field name, sets the JSON key read here, including its
     * spelling.
     */
    @SerializedName("specilizations")
    private ArrayList<Specializations> specializations;

    @SerializedName("services")
    private ArrayList<Services> services;

    @SerializedName("doctorscount")
    private int doctorsCount;

    @SerializedName("clinicscount")
    private int clinicsCount;

    @SerializedName("specializationscount")
    private int specializationsCount;

    /**
     * Each list is rebuilt with its element class's CREATOR. A list written as null comes back as
     * null, so the getters can return null.
     */
    protected SearchResult(Parcel in) {
        doctorsName = in.createTypedArrayList(DoctorsName.CREATOR);
        clinicsName = in.createTypedArrayList(ClinicsName.CREATOR);
        specializations = in.createTypedArrayList(Specializations.CREATOR);
        services = in.createTypedArrayList(Services.CREATOR);
        doctorsCount = in.readInt();
        clinicsCount = in.readInt();
        specializationsCount = in.readInt();
    }

    /**
     * No-arg constructor for Gson and for other callers; all lists start as null and the counts as
     * zero until they are set.
     */
    public SearchResult() {
    }

    public int getClinicsCount() {
        return clinicsCount;
    }

    public ArrayList<ClinicsName> getClinicsName() {
        return clinicsName;
    }

    public int getDoctorsCount() {
        return doctorsCount;
    }

    public ArrayList<DoctorsName> getDoctorsName() {
        return doctorsName;
    }

    public ArrayList<Services> getServices() {
        return services;
    }

    public ArrayList<Specializations> getSpecializations() {
        return specializations;
    }

    public int getSpecializationsCount() {
        return specializationsCount;
    }

    public void setClinicsCount(int clinicsCount) {
        this.clinicsCount = clinicsCount;
    }

    public void setClinicsName(ArrayList<ClinicsName> clinicsName) {
        this.clinicsName = clinicsName;
    }

    public void setDoctorsCount(int doctorsCount) {
        this.doctorsCount = doctorsCount;
    }

    public void setDoctorsName(ArrayList<DoctorsName> doctorsName) {
        this.doctorsName = doctorsName;
    }

    public void setServices(ArrayList<Services> services) {
        this.services = services;
    }

    public void setSpecializations(ArrayList<Specializations> specializations) {
        this.specializations = specializations;
    }

    public void setSpecializationsCount(int specializationsCount) {
        this.specializationsCount = specializationsCount;
    }

    /**
     * Public CREATOR that Android reads to rebuild SearchResult objects from a Parcel.
     */
    public static final Creator<SearchResult> CREATOR = new Creator<SearchResult>() {
        @Override
        public SearchResult createFromParcel(Parcel in) {
            return new SearchResult(in);
        }

        @Override
        public SearchResult[] newArray(int size) {
            return new SearchResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Lists first, then counts; the Parcel constructor depends on this order.
        dest.writeTypedList(doctorsName);
        dest.writeTypedList(clinicsName);
        dest.writeTypedList(specializations);
        dest.writeTypedList(services);
        dest.writeInt(doctorsCount);
        dest.writeInt(clinicsCount);
        dest.writeInt(specializationsCount);
    }
}
