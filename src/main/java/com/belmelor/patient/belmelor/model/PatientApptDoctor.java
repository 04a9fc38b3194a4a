package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PatientApptDoctor implements Parcelable {
    public static final Parcelable.Creator<PatientApptDoctor> CREATOR = new Parcelable.Creator<PatientApptDoctor>() {
        @Override
        public PatientApptDoctor createFromParcel(Parcel source) {
            return new PatientApptDoctor(source);
        }

        @Override
        public PatientApptDoctor[] newArray(int size) {
            return new PatientApptDoctor[size];
        }
    };
    @SerializedName("firstname")
    private String firstName;
    @SerializedName("lastname")
    private String lastName;
    @SerializedName("doctor_image")
    private String doctorImage;
    @SerializedName("sex")
    private String gender;
    private String fullAddress;
    @SerializedName("isbookingallowed")
    private boolean isBookingAllowed;
    @SerializedName("online_payment_available")
    private boolean isOnlinePaymentAvailable;
    @SerializedName("categorytype")
    private String doctorCategory;

    /**
     * Read order mirrors writeToParcel. The two booleans travel as single bytes, and any nonzero
     * byte reads as true.
     */
    private PatientApptDoctor(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        doctorImage = in.readString();
        gender = in.readString();
        fullAddress = in.readString();
        isBookingAllowed = in.readByte() != 0;
        isOnlinePaymentAvailable = in.readByte() != 0;
        doctorCategory = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * To get the category of doctor
     */
    public String getDoctorCategory() {
        return doctorCategory;
    }

    /**
     * To get doctor image path
     *
     * @return doctorImage
     */
    public String getDoctorImage() {
        return doctorImage;
    }

    /**
     * To get first name of doctor
     *
     * @return firstname of doctor
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * To get the full address of the doctor
     */
    public String getFullAddress() {
        return fullAddress;
    }

    /**
     * To get full name of doctor
     *
     * @return full name of doctor
     */
    public String getFullDotorName() {
        // The title already ends in a space. For example, "First" and "Last" give "Dr. First
        // Last". A null name part appears as the text "null".
        return getTitle() + firstName + " " + lastName;
    }

    /**
     * To get the gender of doctor
     */
    public String getGender() {
        return gender;
    }

    /**
     * To get last name of doctor
     *
     * @return last name of doctor
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * Title prefixed to the doctor's name
     */
    public String getTitle() {
        // The same title is returned for every doctor, whatever the gender or category.
        return "Dr. ";
    }

    /**
     * True in case a patient is able to book a new appointment
     *
     * @return if new appointment can be booked
     */
    public boolean isBookingAllowed() {
        return isBookingAllowed;
    }

    public boolean isOnlinePaymentAvailable() {
        return isOnlinePaymentAvailable;
    }

    public void setBookingAllowed(boolean bookingAllowed) {
        isBookingAllowed = bookingAllowed;
    }

    public void setDoctorCategory(String doctorCategory) {
        this.doctorCategory = doctorCategory;
    }

    public void setDoctorImage(String doctorImage) {
        this.doctorImage = doctorImage;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setOnlinePaymentAvailable(boolean onlinePaymentAvailable) {
        isOnlinePaymentAvailable = onlinePaymentAvailable;
    }

    /**
     * Must keep the same order as the Parcel constructor, or every later field is read into the
     * wrong place.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(doctorImage);
        dest.writeString(gender);
        dest.writeString(fullAddress);
        dest.writeByte((byte) (isBookingAllowed ? 1 : 0));
        dest.writeByte((byte) (isOnlinePaymentAvailable ? 1 : 0));
        dest.writeString(doctorCategory);
    }
}
