/*
 * Holds one doctor's record summary for a patient: names, sex, doctor id and four lists of
 * uploaded image entries. Gson fills it from the keys in the SerializedName annotations, and it
 * moves between Android components as a Parcelable. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them: doctorId, the three strings, then the four
 * ImagesDetails lists. Each list is flattened through ImagesDetails.CREATOR, so a change to that
 * class's parcel layout also changes this one.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HealthRecords implements Parcelable {

    @SerializedName("firstname")
    private String firstName;
    @SerializedName("lastname")
    private String lastName;
    /**
     * The key comes from JsonAttributes.Patient.ATTR_PATIENT_GENDER, so editing that constant
     * changes which JSON key fills this field.
     */
    @SerializedName(JsonAttributes.Patient.ATTR_PATIENT_GENDER)
    private String sex;
    @SerializedName("doctor_id")
    private long doctorId;
    /**
     * Despite the Count names, these four fields hold lists of ImagesDetails entries, not numbers;
     * a key missing from the JSON leaves its list null.
     */
    @SerializedName("DoctorUploadedPrescriptions")
    private ArrayList<ImagesDetails> doctoruploadedPrescriptionCount;
    @SerializedName("PrescriptionsUploadedByPatient")
    private ArrayList<ImagesDetails> patientUploadedPrescriptionCount;
    @SerializedName("ReportsUploadedByPatient")
    private ArrayList<ImagesDetails> patientUploadedReportCount;
    @SerializedName("DoctorUploadedPrescriptionswithoutAppt")
    private ArrayList<ImagesDetails> doctorUploadedPrescriptionswithoutAppt;

    /**
     * Left empty so Gson and callers can build an instance whose fields are then set by reflection
     * or through the setters.
     */
    public HealthRecords()
    {

    }

    protected HealthRecords(Parcel in) {
        doctorId = in.readLong();
        firstName = in.readString();
        lastName = in.readString();
        sex = in.readString();
        // A list written as null by writeTypedList comes back null here, so null lists survive the
        // round trip.
        doctoruploadedPrescriptionCount = in.createTypedArrayList(ImagesDetails.CREATOR);
        patientUploadedPrescriptionCount = in.createTypedArrayList(ImagesDetails.CREATOR);
        patientUploadedReportCount = in.createTypedArrayList(ImagesDetails.CREATOR);
        doctorUploadedPrescriptionswithoutAppt = in.createTypedArrayList(ImagesDetails.CREATOR);
    }

    public static final Creator<HealthRecords> CREATOR = new Creator<HealthRecords>() {
        @Override
        public HealthRecords createFromParcel(Parcel in) {
            return new HealthRecords(in);
        }

        @Override
        public HealthRecords[] newArray(int size) {
            return new HealthRecords[size];
        }
    };

    public long getDoctorId() {
        return doctorId;
    }

    public ArrayList<ImagesDetails> getDoctorUploadedPrescriptionswithoutAppt() {
        return doctorUploadedPrescriptionswithoutAppt;
    }

    public ArrayList<ImagesDetails> getDoctoruploadedPrescriptionCount() {
        return doctoruploadedPrescriptionCount;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public ArrayList<ImagesDetails> getPatientUploadedPrescriptionCount() {
        return patientUploadedPrescriptionCount;
    }

    public ArrayList<ImagesDetails> getPatientUploadedReportCount() {
        return patientUploadedReportCount;
    }

    public String getSex() {
        return sex;
    }

    /**
     * Returns the constant "Dr." whatever the record holds; no field feeds it.
     */
    public String getTitle() {
        return "Dr.";
    }

    public void setDoctorId(long doctorId) {
        this.doctorId = doctorId;
    }

    public void setDoctorUploadedPrescriptionswithoutAppt(ArrayList<ImagesDetails> doctorUploadedPrescriptionswithoutAppt) {
        this.doctorUploadedPrescriptionswithoutAppt = doctorUploadedPrescriptionswithoutAppt;
    }

    public void setDoctoruploadedPrescriptionCount(ArrayList<ImagesDetails> doctoruploadedPrescriptionCount) {
        this.doctoruploadedPrescriptionCount = doctoruploadedPrescriptionCount;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPatientUploadedPrescriptionCount(ArrayList<ImagesDetails> patientUploadedPrescriptionCount) {
        this.patientUploadedPrescriptionCount = patientUploadedPrescriptionCount;
    }

    public void setPatientUploadedReportCount(ArrayList<ImagesDetails> patientUploadedReportCount) {
        this.patientUploadedReportCount = patientUploadedReportCount;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel format; keep it in step with the Parcel constructor, or
        // every later field is read from the wrong position.
        dest.writeLong(doctorId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(sex);
        dest.writeTypedList(doctoruploadedPrescriptionCount);
        dest.writeTypedList(patientUploadedPrescriptionCount);
        dest.writeTypedList(patientUploadedReportCount);
        dest.writeTypedList(doctorUploadedPrescriptionswithoutAppt);
    }
}
