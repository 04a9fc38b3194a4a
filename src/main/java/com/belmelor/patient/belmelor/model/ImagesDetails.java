/*
 * Describes one upload entry: a list of image strings, the patient and doctor ids it belongs to,
 * and its creation time string. Gson fills it, and it travels as a Parcelable, including inside
 * the typed lists of HealthRecords. Reading the time can convert it through DateTimeUtils, but the
 * stored string is left as received. Parcel order is image list, patient id, doctor id, then time,
 * and the constructor and writeToParcel must keep that order.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belmelor.patient.belmelor.helper.DateTimeUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ImagesDetails implements Parcelable {

    @SerializedName("image_data_final")
    private ArrayList<String> prescriptionImage;
    @SerializedName("img_patient_id")
    private long imgPatientId;
    @SerializedName("img_doctor_id")
    private long imgDoctorId;
    /**
     * This "createdtm" key matches JsonAttributes.PrescriptionRecord.ATTR_CREATION_DATE_TIME by
     * value only; the constant is not referenced, so changing it does not affect this field.
     */
    @SerializedName("createdtm")
    private String createDateTime;

    /**
     * Empty so Gson and callers can create an instance and fill it through reflection or the
     * setters.
     */
    public ImagesDetails() {

    }

    protected ImagesDetails(Parcel in) {
        prescriptionImage = in.createStringArrayList();
        imgPatientId = in.readLong();
        imgDoctorId = in.readLong();
        createDateTime = in.readString();
    }

    public static final Creator<ImagesDetails> CREATOR = new Creator<ImagesDetails>() {
        @Override
        public ImagesDetails createFromParcel(Parcel in) {
            return new ImagesDetails(in);
        }

        @Override
        public ImagesDetails[] newArray(int size) {
            return new ImagesDetails[size];
        }
    };

    /**
     * With false, or when DateTimeUtils.getOtherThanISTTimeZone() returns null, the stored string
     * comes back unchanged. Otherwise the converted value is returned; the field keeps the stored
     * string, so every call converts the same time.
     */
    public String getCreateDateTime(boolean isStandardTimeRequired) {
        if (isStandardTimeRequired) {
            if (DateTimeUtils.getOtherThanISTTimeZone() != null) {
                return DateTimeUtils.getStandardTime(createDateTime);
            } else {
                return createDateTime;
            }
        } else {
            return createDateTime;
        }
    }

    public long getImgDoctorId() {
        return imgDoctorId;
    }

    public long getImgPatientId() {
        return imgPatientId;
    }

    public ArrayList<String> getPrescriptionImage() {
        return prescriptionImage;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public void setImgDoctorId(long imgDoctorId) {
        this.imgDoctorId = imgDoctorId;
    }

    public void setImgPatientId(long imgPatientId) {
        this.imgPatientId = imgPatientId;
    }

    public void setPrescriptionImage(ArrayList<String> prescriptionImage) {
        this.prescriptionImage = prescriptionImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeStringList writes a null list as a marker that createStringArrayList turns back
        // into null.
        dest.writeStringList(prescriptionImage);
        dest.writeLong(imgPatientId);
        dest.writeLong(imgDoctorId);
        dest.writeString(createDateTime);
    }
}
