/*
 * Wraps a list of HealthRecordDoctorList entries so the whole list can be passed as one
 * Parcelable.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class HealthRecordDoctorPrescriptionReportList implements Parcelable {

    /**
     * Protected and the only constructor, so outside this package and its subclasses instances
     * come only through CREATOR; the list is rebuilt entry by entry through
     * HealthRecordDoctorList.CREATOR.
     */
    protected HealthRecordDoctorPrescriptionReportList(Parcel in) {
        healthRecordDoctorListArrayList = in.createTypedArrayList(HealthRecordDoctorList.CREATOR);
    }

    public static final Creator<HealthRecordDoctorPrescriptionReportList> CREATOR = new Creator<HealthRecordDoctorPrescriptionReportList>() {
        @Override
        public HealthRecordDoctorPrescriptionReportList createFromParcel(Parcel in) {
            return new HealthRecordDoctorPrescriptionReportList(in);
        }

        @Override
        public HealthRecordDoctorPrescriptionReportList[] newArray(int size) {
            return new HealthRecordDoctorPrescriptionReportList[size];
        }
    };

    /**
     * Null when a null list was parceled; the getter hands out this list itself.
     */
    private ArrayList<HealthRecordDoctorList> healthRecordDoctorListArrayList;

    public ArrayList<HealthRecordDoctorList> getHealthRecordDoctorListArrayList() {
        return healthRecordDoctorListArrayList;
    }

    public void setHealthRecordDoctorListArrayList(ArrayList<HealthRecordDoctorList> healthRecordDoctorListArrayList) {
        this.healthRecordDoctorListArrayList = healthRecordDoctorListArrayList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The single typed list is the whole parcel content; the constructor reads it back with
        // createTypedArrayList.
        dest.writeTypedList(healthRecordDoctorListArrayList);
    }
}
