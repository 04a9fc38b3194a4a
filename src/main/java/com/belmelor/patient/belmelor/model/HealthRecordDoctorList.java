/*
 * Holds one doctor entry for health records: identity fields plus four lists of ImageCount
 * entries, one per kind of uploaded document, filled by Gson from the @SerializedName keys and
 * passed as a Parcelable. The Parcel constructor reads a long, four strings and then the four
 * lists in the order writeToParcel writes them. getFullName builds the display name from
 * firstName, lastName and the title that getTitle returns.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HealthRecordDoctorList implements Parcelable {
    @SerializedName("doctor_id")
    private long doctorId;

    @SerializedName("firstname")
    private String firstName;

    @SerializedName("lastname")
    private String lastName;

    @SerializedName("sex")
    private String sex;

    @SerializedName("doctor_image")
    private String doctorImage;

    /**
     * Four separate ImageCount lists, one per upload kind named by its JSON key; with no
     * initializer, a list stays null when Gson finds no value for its key.
     */
    @SerializedName("DoctorUploadedPrescriptions")
    private ArrayList<ImageCount> doctoruploadedPrescriptionCount;

    @SerializedName("PrescriptionsUploadedByPatient")
    private ArrayList<ImageCount> patientUploadedPrescriptionCount;

    @SerializedName("ReportsUploadedByPatient")
    private ArrayList<ImageCount> patientUploadedReportCount;

    @SerializedName("DoctorUploadedPrescriptionswithoutAppt")
    private ArrayList<ImageCount> doctorUploadedPrescriptionswithoutAppt;

    /**
     * Public no-argument constructor for an empty entry filled through the setters.
     */
    public HealthRecordDoctorList(){

    }

    protected HealthRecordDoctorList(Parcel in) {
        doctorId = in.readLong();
        firstName = in.readString();
        lastName = in.readString();
        sex = in.readString();
        doctorImage = in.readString();
        // Each list is rebuilt through ImageCount.CREATOR in the written order; a list written as
        // null comes back null, and an empty one comes back empty.
        doctoruploadedPrescriptionCount = in.createTypedArrayList(ImageCount.CREATOR);
        patientUploadedPrescriptionCount = in.createTypedArrayList(ImageCount.CREATOR);
        patientUploadedReportCount = in.createTypedArrayList(ImageCount.CREATOR);
        doctorUploadedPrescriptionswithoutAppt = in.createTypedArrayList(ImageCount.CREATOR);
    }

    public static final Creator<HealthRecordDoctorList> CREATOR = new Creator<HealthRecordDoctorList>() {
        @Override
        public HealthRecordDoctorList createFromParcel(Parcel in) {
            return new HealthRecordDoctorList(in);
        }

        @Override
        public HealthRecordDoctorList[] newArray(int size) {
            return new HealthRecordDoctorList[size];
        }
    };

    public long getDoctorId() {
        return doctorId;
    }

    public String getDoctorImage() {
        return doctorImage;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes show in this object; the
     * other list getters behave the same way.
     */
    public ArrayList<ImageCount> getDoctorUploadedPrescriptionswithoutAppt() {
        return doctorUploadedPrescriptionswithoutAppt;
    }

    public ArrayList<ImageCount> getDoctoruploadedPrescriptionCount() {
        return doctoruploadedPrescriptionCount;
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * Joins firstName, a space and lastName, and prefixes getTitle plus a space when withTitle is
     * true: "First" and "Last" give "Dr. First Last", or "First Last" without the title; a null
     * part shows as "null".
     */
    public String getFullName(boolean withTitle) {
        StringBuilder stringBuilder = new StringBuilder(firstName + " " + lastName);
        return withTitle ? getTitle() + " " + stringBuilder.toString() : stringBuilder.toString();
    }

    public String getLastName() {
        return lastName;
    }

    public ArrayList<ImageCount> getPatientUploadedPrescriptionCount() {
        return patientUploadedPrescriptionCount;
    }

    public ArrayList<ImageCount> getPatientUploadedReportCount() {
        return patientUploadedReportCount;
    }

    public String getSex() {
        return sex;
    }

    public void setDoctorId(long doctorId) {
        this.doctorId = doctorId;
    }

    public void setDoctorImage(String doctorImage) {
        this.doctorImage = doctorImage;
    }

    public void setDoctorUploadedPrescriptionswithoutAppt(ArrayList<ImageCount> doctorUploadedPrescriptionswithoutAppt) {
        this.doctorUploadedPrescriptionswithoutAppt = doctorUploadedPrescriptionswithoutAppt;
    }

    public void setDoctoruploadedPrescriptionCount(ArrayList<ImageCount> doctoruploadedPrescriptionCount) {
        this.doctoruploadedPrescriptionCount = doctoruploadedPrescriptionCount;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPatientUploadedPrescriptionCount(ArrayList<ImageCount> patientUploadedPrescriptionCount) {
        this.patientUploadedPrescriptionCount = patientUploadedPrescriptionCount;
    }

    public void setPatientUploadedReportCount(ArrayList<ImageCount> patientUploadedReportCount) {
        this.patientUploadedReportCount = patientUploadedReportCount;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * Always "Dr.", whatever the sex field holds.
     */
    public String getTitle() {
        return "Dr.";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(doctorId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(sex);
        dest.writeString(doctorImage);
        // The four lists go out in the order the constructor reads them; a new list has to sit at
        // the same position on both sides.
        dest.writeTypedList(doctoruploadedPrescriptionCount);
        dest.writeTypedList(patientUploadedPrescriptionCount);
        dest.writeTypedList(patientUploadedReportCount);
        dest.writeTypedList(doctorUploadedPrescriptionswithoutAppt);
    }
}
