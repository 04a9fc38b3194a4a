/*
 * Groups a patient's appointments, as booked and in-progress lists of BookAppointments, with a
 * booking-allowed flag. Gson fills it from the JSON keys on its fields, and it is passed between
 * components as a Parcelable.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CompleteBookAppointment implements Parcelable {

    @SerializedName("patient_id")
    private String patientId;
    /**
     * Has no SerializedName, so Gson matches it by the field name patientLastName itself.
     */
    private String patientLastName;
    @SerializedName("appointments")
    private ArrayList<BookAppointments> bookAppointmentsList;
    /**
     * Has a getter but no setter, so only Gson or the Parcel constructor fills it.
     */
    @SerializedName("InprogressAppointments")
    private ArrayList<BookAppointments> inProgressAppointmentsList;
    @SerializedName("isbookingallowed")
    private boolean isBookingAllowed;


    /**
     * Reads patientLastName before patientId, the reverse of their field order, because
     * writeToParcel writes them that way. Both sides must keep the same sequence.
     */
    protected CompleteBookAppointment(Parcel in) {
        patientLastName = in.readString();
        patientId = in.readString();
        // createTypedArrayList pairs with writeTypedList and uses BookAppointments.CREATOR for
        // each element. A null list is written as -1 and comes back as null.
        bookAppointmentsList = in.createTypedArrayList(BookAppointments.CREATOR);
        inProgressAppointmentsList = in.createTypedArrayList(BookAppointments.CREATOR);
        isBookingAllowed = in.readByte() != 0;

    }

    public static final Creator<CompleteBookAppointment> CREATOR = new Creator<CompleteBookAppointment>() {
        @Override
        public CompleteBookAppointment createFromParcel(Parcel in) {
            return new CompleteBookAppointment(in);
        }

        @Override
        public CompleteBookAppointment[] newArray(int size) {
            return new CompleteBookAppointment[size];
        }
    };

    public ArrayList<BookAppointments> getBookAppointmentsList() {
        return bookAppointmentsList;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getPatientLastName() {
        return patientLastName;
    }

    public boolean isBookingAllowed() {
        return isBookingAllowed;
    }

    public void setBookAppointmentsList(ArrayList<BookAppointments> bookAppointmentsList) {
        this.bookAppointmentsList = bookAppointmentsList;
    }

    public void setBookingAllowed(boolean bookingAllowed) {
        isBookingAllowed = bookingAllowed;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public void setPatientLastName(String patientLastName) {
        this.patientLastName = patientLastName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(patientLastName);
        parcel.writeString(patientId);
        parcel.writeTypedList(bookAppointmentsList);
        parcel.writeTypedList(inProgressAppointmentsList);
        // The flag is written last as one byte, 1 or 0, and read last with nonzero meaning true.
        parcel.writeByte((byte) (isBookingAllowed ? 1 : 0));
    }

    public ArrayList<BookAppointments> getInProgressAppointmentsList() {
        return inProgressAppointmentsList;
    }
}
