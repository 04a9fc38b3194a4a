/*
 * Holds a short doctor entry (id, name, image, speciality and the address it belongs to) that Gson
 * maps from JSON and that is passed between components as a Parcelable. It can also carry a count
 * and a nested list of further DoctorsName entries, which only the setters fill. getFullName
 * builds the display name with an optional "Dr." prefix.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DoctorsName implements Parcelable {

    @SerializedName("doctor_id")
    private long doctorId;

    @SerializedName("doctorname")
    private String doctorName;

    @SerializedName("doctor_image")
    private String doctorImage;

    @SerializedName("speciality")
    private String speciality;

    /**
     * No annotation, so under Gson's default naming this reads a JSON key spelled doctorsCount.
     */
    private int doctorsCount;

    @SerializedName("address_id")
    private long addressId;

    @SerializedName("is_address_live")
    private boolean isAddressLive;

    /**
     * Nested entries of the same type; there is no annotation, so Gson would look for a key
     * spelled doctorsNameArrayList.
     */
    private ArrayList<DoctorsName> doctorsNameArrayList;

    public DoctorsName() {
    }

    public String getDoctorImage() {
        return doctorImage;
    }

    public int getDoctorsCount() {
        return doctorsCount;
    }

    public ArrayList<DoctorsName> getDoctorsNameArrayList() {
        return doctorsNameArrayList;
    }

    public long getDoctorId() {
        return doctorId;
    }

    public boolean isAddressLive() {
        return isAddressLive;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public long getAddressId() {
        return addressId;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setAddressLive(boolean addressLive) {
        isAddressLive = addressLive;
    }

    /**
     * Adds "Dr. " in front when asked, so doctorName "A B" gives "Dr. A B". A null doctorName
     * makes the StringBuilder constructor throw NullPointerException.
     */
    public String getFullName(boolean isTitleRequired) {
        StringBuilder stringBuilder = new StringBuilder(doctorName);
        if (isTitleRequired) {
            stringBuilder.insert(0, getTitle() + " ");
            return stringBuilder.toString();
        }
        return stringBuilder.toString();
    }

    public String getTitle() {
        return "Dr.";
    }


    public void setAddressId(long addressId) {
        this.addressId = addressId;
    }


    public void setDoctorId(long doctorId) {
        this.doctorId = doctorId;
    }

    public void setDoctorImage(String doctorImage) {
        this.doctorImage = doctorImage;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public void setDoctorsCount(int doctorsCount) {
        this.doctorsCount = doctorsCount;
    }

    public void setDoctorsNameArrayList(ArrayList<DoctorsName> doctorsNameArrayList) {
        this.doctorsNameArrayList = doctorsNameArrayList;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public static final Creator<DoctorsName> CREATOR = new Creator<DoctorsName>() {
        @Override
        public DoctorsName createFromParcel(Parcel in) {
            return new DoctorsName(in);
        }

        @Override
        public DoctorsName[] newArray(int size) {
            return new DoctorsName[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(doctorId);
        parcel.writeString(doctorName);
        parcel.writeString(doctorImage);
        parcel.writeString(speciality);
        parcel.writeLong(addressId);
        // The boolean travels as one byte, 1 or 0.
        parcel.writeByte((byte) (isAddressLive ? 1 : 0));
    }

    /**
     * Reads in exactly the write order; any nonzero byte becomes true.
     */
    protected DoctorsName(Parcel in) {
        doctorId = in.readLong();
        doctorName = in.readString();
        doctorImage = in.readString();
        speciality = in.readString();
        addressId = in.readLong();
        isAddressLive = in.readByte() != 0;
    }
}
