/*
 * Holds one patient's profile as Gson reads it from JSON, and lets Android pass it between
 * components as a Parcelable. The SerializedName annotations give the JSON keys, and the last four
 * fields carry none. The Parcel constructor and writeToParcel must walk the fields in the same
 * order, because a Parcel stores values by position only. The class also implements Prototype
 * through getClone.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PatientDetail implements Prototype, Parcelable {
    @SerializedName("patient_id")
    private long patientId;
    @SerializedName("patient_age")
    private String patientAge;
    @SerializedName("patient_firstname")
    private String patientFirstName;
    @SerializedName("patient_phone_number")
    private String patientPhoneNumber;
    @SerializedName("patient_emailid")
    private String patientEmailId;
    @SerializedName("patient_height")
    private long patientHeight;
    @SerializedName("patient_weight")
    private long patientWeight;
    @SerializedName("primary_patient")
    private boolean isPrimaryUser;
    @SerializedName("patient_system_regristration_date")
    private String patientSystemRegristrationDate;
    @SerializedName("sex")
    private String sex;
    @SerializedName("patientappkey")
    private String patientAppKey;
    @SerializedName("patient_image")
    private String patientImage;
    @SerializedName("patient_lastname")
    private String patientLastName;
    @SerializedName("patient_dob")
    private String dateOfBirth;
    @SerializedName("city")
    private String city;
    @SerializedName("bloodgroup")
    private String bloodGroup;
    @SerializedName("patient_fullnm")
    private String fullName;
    /**
     * This field and the next three have no SerializedName, so by default Gson uses the field name
     * itself as the JSON key; otherwise they are filled through their setters.
     */
    private String country;
    private String photoUri;

    private String photoUriLocal;

    /**
     * Boxed, so it can hold null as well as true or false; unboxing a null value into a boolean
     * throws NullPointerException.
     */
    private Boolean hasPhotoUploaded;


    /**
     * getClone uses this no-arg constructor, and Gson can use it before it fills the fields by
     * reflection.
     */
    public PatientDetail() {

    }

    /**
     * Rebuilds an instance from a Parcel written by writeToParcel. Each read must match the type
     * and position of the matching write, or every later field is read from the wrong bytes.
     */
    protected PatientDetail(Parcel in) {
        patientId = in.readLong();
        patientAge = in.readString();
        patientFirstName = in.readString();
        patientPhoneNumber = in.readString();
        patientEmailId = in.readString();
        patientHeight = in.readLong();
        patientWeight = in.readLong();
        // The flag travels as a single byte, and any nonzero byte reads back as true.
        isPrimaryUser = in.readByte() != 0;
        patientSystemRegristrationDate = in.readString();
        sex = in.readString();
        patientAppKey = in.readString();
        patientImage = in.readString();
        patientLastName = in.readString();
        dateOfBirth = in.readString();
        city = in.readString();
        bloodGroup = in.readString();
        fullName = in.readString();
        country = in.readString();
        photoUri = in.readString();
        photoUriLocal = in.readString();
        // readValue pairs with writeValue, which stores a type tag before the value, so a null
        // flag comes back as null instead of false.
        hasPhotoUploaded = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public Prototype getClone() {
        return new PatientDetail();
    }


    public long getPatientId() {
        return patientId;
    }

    public void setPatientId(long patientId) {
        this.patientId = patientId;
    }

    public String getPatientAge() {
        return patientAge;
    }

    public void setPatientAge(String patientAge) {
        this.patientAge = patientAge;
    }

    public String getPatientFirstName() {
        return patientFirstName;
    }

    public void setPatientFirstName(String patientFirstName) {
        this.patientFirstName = patientFirstName;
    }

    public String getPatientPhoneNumber() {
        return patientPhoneNumber;
    }

    public void setPatientPhoneNumber(String patientPhoneNumber) {
        this.patientPhoneNumber = patientPhoneNumber;
    }

    public String getPatientEmailId() {
        return patientEmailId;
    }

    public void setPatientEmailId(String patientEmailId) {
        this.patientEmailId = patientEmailId;
    }

    public long getPatientHeight() {
        return patientHeight;
    }

    public void setPatientHeight(long patientHeight) {
        this.patientHeight = patientHeight;
    }

    public long getPatientWeight() {
        return patientWeight;
    }

    public void setPatientWeight(long patientWeight) {
        this.patientWeight = patientWeight;
    }


    /**
     * Sets the primary flag; isPrimaryUser reads it back.
     */
    public void setisPrimaryUser(boolean isPrimaryUser) {
        this.isPrimaryUser = isPrimaryUser;
    }

    public String getPatientSystemRegristrationDate() {
        return patientSystemRegristrationDate;
    }

    public void setPatientSystemRegristrationDate(String patientSystemRegristrationDate) {
        this.patientSystemRegristrationDate = patientSystemRegristrationDate;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPatientAppKey() {
        return patientAppKey;
    }

    public void setPatientAppKey(String patientAppKey) {
        this.patientAppKey = patientAppKey;
    }

    public String getPatientImage() {
        return patientImage;
    }

    public void setPatientImage(String patientImage) {
        this.patientImage = patientImage;
    }

    public String getPatientLastName() {
        return patientLastName;
    }

    public void setPatientLastName(String patientLastName) {
        this.patientLastName = patientLastName;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getBloodGroup() {
        return bloodGroup;
    }

    public void setBloodGroup(String bloodGroup) {
        this.bloodGroup = bloodGroup;
    }

    public String getFullName() {
        return fullName;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public String getPhotoUriLocal() {
        return photoUriLocal;
    }

    public void setPhotoUriLocal(String photoUriLocal) {
        this.photoUriLocal = photoUriLocal;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public boolean isPrimaryUser() {
        return isPrimaryUser;
    }

    public Boolean getHasPhotoUploaded() {
        return hasPhotoUploaded;
    }

    public void setHasPhotoUploaded(Boolean hasPhotoUploaded) {
        this.hasPhotoUploaded = hasPhotoUploaded;
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild instances, and arrays of
     * them, from a Parcel.
     */
    public static final Creator<PatientDetail> CREATOR = new Creator<PatientDetail>() {
        @Override
        public PatientDetail createFromParcel(Parcel in) {
            return new PatientDetail(in);
        }

        @Override
        public PatientDetail[] newArray(int size) {
            return new PatientDetail[size];
        }
    };

    /**
     * Zero, since no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Layout is a long id, four strings, two longs for height and weight, one byte for the primary
     * flag, twelve strings, then the nullable photo-uploaded flag. The Parcel constructor must
     * read the same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(patientId);
        dest.writeString(patientAge);
        dest.writeString(patientFirstName);
        dest.writeString(patientPhoneNumber);
        dest.writeString(patientEmailId);
        dest.writeLong(patientHeight);
        dest.writeLong(patientWeight);
        // Encodes the primary flag as 1 or 0, which the constructor's nonzero test turns back into
        // a boolean.
        dest.writeByte((byte) (isPrimaryUser ? 1 : 0));
        dest.writeString(patientSystemRegristrationDate);
        dest.writeString(sex);
        dest.writeString(patientAppKey);
        dest.writeString(patientImage);
        dest.writeString(patientLastName);
        dest.writeString(dateOfBirth);
        dest.writeString(city);
        dest.writeString(bloodGroup);
        dest.writeString(fullName);
        dest.writeString(country);
        dest.writeString(photoUri);
        dest.writeString(photoUriLocal);
        // writeValue is used here instead of a byte so that a null flag survives the round trip.
        dest.writeValue(hasPhotoUploaded);
    }
}
