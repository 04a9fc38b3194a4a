/*
 * Holds a count value for one patient and doctor pair, read from JSON by Gson and passed between
 * components as a Parcelable; the Parcel constructor reads the count, patient id and doctor id in
 * the same order that writeToParcel writes them.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ImageCount implements Parcelable {

    /**
     * Both id keys come from JsonAttributes.PrescriptionRecord, so editing those constants changes
     * which JSON keys fill these fields.
     */
    @SerializedName(JsonAttributes.PrescriptionRecord.ATTR_PATIENT_ID)
    private long imgPatientId;
    @SerializedName(JsonAttributes.PrescriptionRecord.ATTR_DOCTOR_ID)
    private long imgDoctorId;
    /**
     * The count is kept as the raw string from the JSON, not parsed to a number.
     */
    @SerializedName("count")
    private String prescriptionCount;

    protected ImageCount(Parcel in) {
        prescriptionCount = in.readString();
        imgPatientId = in.readLong();
        imgDoctorId = in.readLong();
    }

    public static final Creator<ImageCount> CREATOR = new Creator<ImageCount>() {
        @Override
        public ImageCount createFromParcel(Parcel in) {
            return new ImageCount(in);
        }

        @Override
        public ImageCount[] newArray(int size) {
            return new ImageCount[size];
        }
    };

    public long getImgDoctorId() {
        return imgDoctorId;
    }

    public long getImgPatientId() {
        return imgPatientId;
    }

    public String getPrescriptionCount() {
        return prescriptionCount;
    }

    public void setImgDoctorId(long imgDoctorId) {
        this.imgDoctorId = imgDoctorId;
    }

    public void setImgPatientId(long imgPatientId) {
        this.imgPatientId = imgPatientId;
    }

    public void setPrescriptionCount(String prescriptionCount) {
        this.prescriptionCount = prescriptionCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(prescriptionCount);
        dest.writeLong(imgPatientId);
        dest.writeLong(imgDoctorId);
    }
}
