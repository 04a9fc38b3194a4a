/*
 * Describes one clinic address of a doctor, filled by Gson from the JSON keys on its fields and
 * passed between components as a Parcelable. getFullAddress joins location and street address for
 * display. The class can also act as a group holder: clinicsCount and clinicsNameArrayList carry
 * no SerializedName and are not written to the parcel.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ClinicsName implements Parcelable {
    @SerializedName("doctor_id")
    private long doctorId;
    @SerializedName("clinicaddress")
    private String clinicAddress;
    @SerializedName("location")
    private String location;
    @SerializedName("clinic_name")
    private String clinicName;
    @SerializedName("categorytype")
    private String categoryType;
    @SerializedName("address_id")
    private long addressId;

    @SerializedName("is_address_live")
    private boolean isAddressLive;

    /**
     * Not parceled, so an instance rebuilt from a parcel has clinicsCount 0 and a null
     * clinicsNameArrayList, whatever the sender held.
     */
    private int clinicsCount;
    private ArrayList<ClinicsName> clinicsNameArrayList;


    /**
     * No-arg constructor for building an instance field by field through the setters.
     */
    public ClinicsName() {

    }

    /**
     * Reads the seven parceled fields in exactly writeToParcel's order: a long, four strings, a
     * long, then one byte where nonzero means live.
     */
    protected ClinicsName(Parcel in) {
        doctorId = in.readLong();
        clinicAddress = in.readString();
        location = in.readString();
        clinicName = in.readString();
        categoryType = in.readString();
        addressId = in.readLong();
        isAddressLive = in.readByte() != 0;
    }

    /**
     * Parcel uses CREATOR to rebuild single instances and typed lists of this class.
     */
    public static final Creator<ClinicsName> CREATOR = new Creator<ClinicsName>() {
        @Override
        public ClinicsName createFromParcel(Parcel in) {
            return new ClinicsName(in);
        }

        @Override
        public ClinicsName[] newArray(int size) {
            return new ClinicsName[size];
        }
    };

    public long getAddressId() {
        return addressId;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public String getClinicAddress() {
        return clinicAddress;
    }

    public String getClinicName() {
        return clinicName;
    }

    public int getClinicsCount() {
        return clinicsCount;
    }

    public ArrayList<ClinicsName> getClinicsNameArrayList() {
        return clinicsNameArrayList;
    }

    public long getDoctorId() {
        return doctorId;
    }

    /**
     * Joins with a comma and a space, so location "Andheri" and address "12 Main Rd" give
     * "Andheri, 12 Main Rd". A null part prints as the text null.
     */
    public String getFullAddress() {
        return getLocation()+", "+getClinicAddress();
    }

    public String getLocation() {
        return location;
    }

    public boolean isAddressLive() {
        return isAddressLive;
    }

    public void setAddressId(long addressId) {
        this.addressId = addressId;
    }

    public void setAddressLive(boolean addressLive) {
        isAddressLive = addressLive;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public void setClinicAddress(String clinicAddress) {
        this.clinicAddress = clinicAddress;
    }

    public void setClinicName(String clinicName) {
        this.clinicName = clinicName;
    }

    public void setClinicsCount(int clinicsCount) {
        this.clinicsCount = clinicsCount;
    }

    public void setClinicsNameArrayList(ArrayList<ClinicsName> clinicsNameArrayList) {
        this.clinicsNameArrayList = clinicsNameArrayList;
    }

    public void setDoctorId(long doctorId) {
        this.doctorId = doctorId;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(doctorId);
        parcel.writeString(clinicAddress);
        parcel.writeString(location);
        parcel.writeString(clinicName);
        parcel.writeString(categoryType);
        parcel.writeLong(addressId);
        // The boolean travels as one byte, 1 for true and 0 for false, which matches the readByte
        // check in the constructor.
        parcel.writeByte((byte) (isAddressLive ? 1 : 0));
    }
}
