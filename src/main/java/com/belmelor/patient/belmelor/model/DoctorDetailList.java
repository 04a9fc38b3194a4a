/*
 * Holds one doctor listing: identity, specialisation, fee, booking and tele-consultation flags,
 * clinic address fields and a list of TeleConsultationModel. The object is filled by Gson from
 * JSON or by the all-field constructor and passed between components as a Parcelable.
 * writeToParcel and the Parcel constructor move all sixteen fields in one fixed order, so adding
 * or reordering a field means changing both methods. Nested consultations are parcelled through
 * TeleConsultationModel.CREATOR.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DoctorDetailList implements Parcelable {

    @SerializedName("doctor_id")
    private long doctorId;
    /**
     * Takes the "doctor_fullnm" value as one display string; no first and last name split is done
     * here.
     */
    @SerializedName("doctor_fullnm")
    private String doctorName;
    @SerializedName("doctor_image")
    private String doctorImage;
    /**
     * Filled from the "categorytype" key, the same key that DoctorFav stores as categoryType.
     */
    @SerializedName("categorytype")
    private String doctorSpecilization;
    @SerializedName("gender")
    private String doctorGender;
    @SerializedName("yearsofexperience")
    private int doctorExperience;
    @SerializedName("isbookingallowed")
    private boolean isBookingAllowed;
    /**
     * Kept as a String, while DoctorFav reads the same "consulting_fee" key into an int, so the
     * two models do not hold this value in the same type.
     */
    @SerializedName("consulting_fee")
    private String doctorConsultingFee;
    @SerializedName("tele_consultation_enabled")
    private boolean isTeleConsultationEnabled;
    /**
     * Several address fields map JSON keys whose names differ from the field names: "house_num"
     * fills doctorClinicName, "district" fills doctorCity and "address_name" fills doctorState.
     * Keep those pairings when renaming fields.
     */
    @SerializedName("house_num")
    private String doctorClinicName;
    @SerializedName("street_name")
    private String doctorStreetName;
    @SerializedName("district")
    private String doctorCity;
    @SerializedName("address_name")
    private String doctorState;
    @SerializedName("location")
    private String doctorLocation;
    @SerializedName("address_id")
    private long addressId;
    /**
     * Null when the JSON has no "tele_consultations" array; the Parcel round trip keeps that null,
     * because writeTypedList writes a -1 length for null and createTypedArrayList returns null on
     * reading it.
     */
    @SerializedName("tele_consultations")
    private ArrayList<TeleConsultationModel> consultationModelArrayList;

    /**
     * Assigns each argument to the matching field with no checks or copying, so the caller's
     * consultation list is shared with this object.
     */
    public DoctorDetailList(long doctorId, String doctorName, String doctorImage, String doctorSpecilization, String doctorGender, int doctorExperience, boolean isBookingAllowed, String doctorConsultingFee, boolean isTeleConsultationEnabled, String doctorClinicName, String doctorStreetName, String doctorCity, String doctorState, String doctorLocation, long addressId,ArrayList<TeleConsultationModel> consultationModelArrayList) {
        this.doctorId = doctorId;
        this.doctorName = doctorName;
        this.doctorImage = doctorImage;
        this.doctorSpecilization = doctorSpecilization;
        this.doctorGender = doctorGender;
        this.doctorExperience = doctorExperience;
        this.isBookingAllowed = isBookingAllowed;
        this.doctorConsultingFee = doctorConsultingFee;
        this.isTeleConsultationEnabled = isTeleConsultationEnabled;
        this.doctorClinicName = doctorClinicName;
        this.doctorStreetName = doctorStreetName;
        this.doctorCity = doctorCity;
        this.doctorState = doctorState;
        this.doctorLocation = doctorLocation;
        this.addressId = addressId;
        this.consultationModelArrayList = consultationModelArrayList;
    }

    public long getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(long doctorId) {
        this.doctorId = doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getDoctorImage() {
        return doctorImage;
    }

    public void setDoctorImage(String doctorImage) {
        this.doctorImage = doctorImage;
    }

    public String getDoctorSpecilization() {
        return doctorSpecilization;
    }

    public void setDoctorSpecilization(String doctorSpecilization) {
        this.doctorSpecilization = doctorSpecilization;
    }

    public String getDoctorGender() {
        return doctorGender;
    }

    public void setDoctorGender(String doctorGender) {
        this.doctorGender = doctorGender;
    }

    public int getDoctorExperience() {
        return doctorExperience;
    }

    public void setDoctorExperience(int doctorExperience) {
        this.doctorExperience = doctorExperience;
    }

    public boolean isBookingAllowed() {
        return isBookingAllowed;
    }

    public void setBookingAllowed(boolean bookingAllowed) {
        this.isBookingAllowed = bookingAllowed;
    }

    public String getDoctorConsultingFee() {
        return doctorConsultingFee;
    }

    public void setDoctorConsultingFee(String doctorConsultingFee) {
        this.doctorConsultingFee = doctorConsultingFee;
    }

    public String getDoctorClinicName() {
        return doctorClinicName;
    }

    public void setDoctorClinicName(String doctorClinicName) {
        this.doctorClinicName = doctorClinicName;
    }

    public String getDoctorStreetName() {
        return doctorStreetName;
    }

    public void setDoctorStreetName(String doctorStreetName) {
        this.doctorStreetName = doctorStreetName;
    }

    public String getDoctorCity() {
        return doctorCity;
    }

    public void setDoctorCity(String doctorCity) {
        this.doctorCity = doctorCity;
    }

    public String getDoctorState() {
        return doctorState;
    }

    public void setDoctorState(String doctorState) {
        this.doctorState = doctorState;
    }

    public long getAddressId() {
        return addressId;
    }

    public void setAddressId(long addressId) {
        this.addressId = addressId;
    }

    public String getDoctorLocation() {
        return doctorLocation;
    }

    public void setDoctorLocation(String doctorLocation) {
        this.doctorLocation = doctorLocation;
    }

    /**
     * Returns the same static CREATOR instance for callers that reach it through a getter.
     */
    public static Creator<DoctorDetailList> getCREATOR() {
        return CREATOR;
    }

    public boolean isTeleConsultationEnabled() {
        return isTeleConsultationEnabled;
    }

    public void setTeleConsultationEnabled(boolean teleConsultationEnabled) {
        isTeleConsultationEnabled = teleConsultationEnabled;
    }

    public ArrayList<TeleConsultationModel> getConsultationModelArrayList() {
        return consultationModelArrayList;
    }

    public void setConsultationModelArrayList(ArrayList<TeleConsultationModel> consultationModelArrayList) {
        this.consultationModelArrayList = consultationModelArrayList;
    }

    /**
     * Reads in the same order writeToParcel writes; each of the two booleans comes back from a
     * single byte, where any non-zero byte means true.
     */
    protected DoctorDetailList(Parcel in) {
        doctorId = in.readLong();
        doctorName = in.readString();
        doctorImage = in.readString();
        doctorSpecilization = in.readString();
        doctorGender = in.readString();
        doctorExperience = in.readInt();
        isBookingAllowed = in.readByte() != 0;
        doctorConsultingFee = in.readString();
        isTeleConsultationEnabled = in.readByte() != 0;
        doctorClinicName = in.readString();
        doctorStreetName = in.readString();
        doctorCity = in.readString();
        doctorState = in.readString();
        doctorLocation = in.readString();
        addressId = in.readLong();
        // Must stay the last read, matching writeTypedList as the last write.
        consultationModelArrayList = in.createTypedArrayList(TeleConsultationModel.CREATOR);
    }

    public static final Creator<DoctorDetailList> CREATOR = new Creator<DoctorDetailList>() {
        @Override
        public DoctorDetailList createFromParcel(Parcel in) {
            return new DoctorDetailList(in);
        }

        @Override
        public DoctorDetailList[] newArray(int size) {
            return new DoctorDetailList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(doctorId);
        dest.writeString(doctorName);
        dest.writeString(doctorImage);
        dest.writeString(doctorSpecilization);
        dest.writeString(doctorGender);
        dest.writeInt(doctorExperience);
        // Each boolean is stored as one byte, 1 for true and 0 for false, which the Parcel
        // constructor reads with a non-zero test.
        dest.writeByte((byte) (isBookingAllowed ? 1 : 0));
        dest.writeString(doctorConsultingFee);
        dest.writeByte((byte) (isTeleConsultationEnabled ? 1 : 0));
        dest.writeString(doctorClinicName);
        dest.writeString(doctorStreetName);
        dest.writeString(doctorCity);
        dest.writeString(doctorState);
        dest.writeString(doctorLocation);
        dest.writeLong(addressId);
        // Each consultation is written through its own writeToParcel without a per-element class
        // name, so the reader has to supply TeleConsultationModel.CREATOR.
        dest.writeTypedList(consultationModelArrayList);
    }
}
