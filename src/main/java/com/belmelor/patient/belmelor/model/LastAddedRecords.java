/*
 * Describes a recently added record: patient and doctor ids and full names, the image strings,
 * creation time, who added it and whether it is a prescription. Gson fills it, and it is carried
 * as a Parcelable. Parcel order differs from declaration order: the constructor and writeToParcel
 * both use patient name, doctor id, doctor name, patient id, images, time, added-by, then the
 * flag, and the two must stay matched. The creation time can be read raw through getCreatedTime or
 * converted by getTimeAccordingToTimeZone.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belmelor.patient.belmelor.helper.DateTimeUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LastAddedRecords implements Parcelable {
    /**
     * Unlike ImagesDetails, the ids here are kept as strings, and the patient id uses the
     * "img_patient_id_v2" key.
     */
    @SerializedName("img_patient_id_v2")
    private String imagePatientId;
    /**
     * The "patient_fullnm" and "is_prescription" keys equal Patient.ATTR_PATIENT_FULL_NAME and
     * PrescriptionRecord.ATTR_IS_PRESCRIPTION_REPORT in value, but they are written as literals,
     * so those constants can change without affecting this class.
     */
    @SerializedName("patient_fullnm")
    private String patientFullName;
    @SerializedName("img_doctor_id")
    private String imgDoctorId;
    @SerializedName("doctor_fullnm")
    private String doctorFullName;
    @SerializedName("image_data_final")
    private ArrayList<String> imageDataFinal;
    @SerializedName("createdtm")
    private String createdTime;
    @SerializedName("added_by")
    private String addedBy;
    @SerializedName("is_prescription")
    private boolean isPrescription;

    public LastAddedRecords() {

    }

    protected LastAddedRecords(Parcel in) {
        patientFullName = in.readString();
        imgDoctorId = in.readString();
        doctorFullName = in.readString();
        imagePatientId = in.readString();
        imageDataFinal = in.createStringArrayList();
        createdTime = in.readString();
        addedBy = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        isPrescription = in.readByte() != 0;
    }

    public static final Creator<LastAddedRecords> CREATOR = new Creator<LastAddedRecords>() {
        @Override
        public LastAddedRecords createFromParcel(Parcel in) {
            return new LastAddedRecords(in);
        }

        @Override
        public LastAddedRecords[] newArray(int size) {
            return new LastAddedRecords[size];
        }
    };

    public String getAddedBy() {
        return addedBy;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getDoctorFullName() {
        return doctorFullName;
    }

    public ArrayList<String> getImageDataFinal() {
        return imageDataFinal;
    }

    public String getImagePatientId() {
        return imagePatientId;
    }

    public String getImgDoctorId() {
        return imgDoctorId;
    }

    public String getPatientFullName() {
        return patientFullName;
    }

    /**
     * Converts only when DateTimeUtils.getOtherThanISTTimeZone() is non-null. It returns the
     * result without storing it, so getCreatedTime and the parcel keep the original string.
     */
    public String getTimeAccordingToTimeZone() {
        if (DateTimeUtils.getOtherThanISTTimeZone() != null) {
            return DateTimeUtils.getStandardTime(createdTime);
        } else {
            return createdTime;
        }
    }

    public boolean isPrescription() {
        return isPrescription;
    }

    public void setAddedBy(String addedBy) {
        this.addedBy = addedBy;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setDoctorFullName(String doctorFullName) {
        this.doctorFullName = doctorFullName;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show up here and in the
     * next parcel write.
     */
    public void setImageDataFinal(ArrayList<String> image_data_final) {
        this.imageDataFinal = image_data_final;
    }

    public void setImagePatientId(String imagePatientId) {
        this.imagePatientId = imagePatientId;
    }

    public void setImgDoctorId(String imgDoctorId) {
        this.imgDoctorId = imgDoctorId;
    }

    public void setPatientFullName(String patientFullName) {
        this.patientFullName = patientFullName;
    }

    public void setPrescription(boolean prescription) {
        isPrescription = prescription;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(patientFullName);
        dest.writeString(imgDoctorId);
        dest.writeString(doctorFullName);
        dest.writeString(imagePatientId);
        dest.writeStringList(imageDataFinal);
        dest.writeString(createdTime);
        dest.writeString(addedBy);
        dest.writeByte((byte) (isPrescription ? 1 : 0));
    }
}
