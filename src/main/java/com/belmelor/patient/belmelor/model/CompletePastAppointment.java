/*
 * Pairs a patient id with that patient's list of PastApointment records, which Gson fills from the
 * "patient_id" and "pHistory" keys, and carries the pair between Android components as a
 * Parcelable laid out as the id string followed by the list.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CompletePastAppointment implements Parcelable {

    /**
     * Null when "pHistory" is absent; the getter returns this same list instance, so changes made
     * through it show up here.
     */
    @SerializedName("pHistory")
    private ArrayList<PastApointment> pastApointmentArrayList;
    @SerializedName("patient_id")
    private String patientId;

    /**
     * Reads patientId and then the past appointment list in the order that writeToParcel writes
     * them, so both sides must change together.
     */
    @SuppressWarnings("unchecked")
    protected CompletePastAppointment(Parcel in) {
        patientId = in.readString();
        pastApointmentArrayList = in.readArrayList(PastApointment.class.getClassLoader());
    }

    public static final Creator<CompletePastAppointment> CREATOR = new Creator<CompletePastAppointment>() {
        @Override
        public CompletePastAppointment createFromParcel(Parcel in) {
            return new CompletePastAppointment(in);
        }

        @Override
        public CompletePastAppointment[] newArray(int size) {
            return new CompletePastAppointment[size];
        }
    };

    public ArrayList<PastApointment> getPastApointmentArrayList() {
        return pastApointmentArrayList;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPastApointmentArrayList(ArrayList<PastApointment> pastApointmentArrayList) {
        this.pastApointmentArrayList = pastApointmentArrayList;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(patientId);
        // writeList records each element with its type, and the reader rebuilds the elements with
        // PastApointment's class loader; a null list is read back as null.
        dest.writeList(pastApointmentArrayList);
    }
}
