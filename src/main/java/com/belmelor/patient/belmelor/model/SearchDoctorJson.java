/*
 * Holds one doctor's search entry as Gson reads it from JSON, with nested lists of addresses and
 * feedback, and moves it between Android components as a Parcelable. The nested lists pass through
 * the Parcel as typed lists and are rebuilt with the CREATOR of Addresses and Feedback.
 * getFullName builds a display name from the two name fields, with getTitle as an optional prefix.
 * The Parcel constructor must read the fields in the exact order that writeToParcel writes them.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchDoctorJson implements Parcelable {

    @SerializedName("doctor_id")
    private long doctorId;
    @SerializedName("firstname")
    private String firstName;
    @SerializedName("lastname")
    private String lastname;
    @SerializedName("description")
    private String description;
    @SerializedName("consulting_fee")
    private int consultingFee;
    @SerializedName("sex")
    private String sex;
    @SerializedName("yearsofexperience")
    private int yearOfExperience;
    @SerializedName("recommendations")
    private int recommendations;
    @SerializedName("doctor_image")
    private String doctorImage;
    @SerializedName("addresses")
    private ArrayList<Addresses> address;
    @SerializedName("feedback")
    private ArrayList<Feedback> feedBacks;
    @SerializedName("categorytype")
    private String categorytype;
    @SerializedName("isbookingallowed")
    private boolean isBookingAllowed;

    /**
     * Reads the fields in writeToParcel's order. The two lists come back as new ArrayList
     * instances, or as null if null was written.
     */
    protected SearchDoctorJson(Parcel in) {
        doctorId = in.readLong();
        firstName = in.readString();
        lastname = in.readString();
        description = in.readString();
        consultingFee = in.readInt();
        sex = in.readString();
        yearOfExperience = in.readInt();
        recommendations = in.readInt();
        doctorImage = in.readString();
        address = in.createTypedArrayList(Addresses.CREATOR);
        feedBacks = in.createTypedArrayList(Feedback.CREATOR);
        categorytype = in.readString();
        // Any nonzero byte is read as true.
        isBookingAllowed = in.readByte() != 0;
    }

    public ArrayList<Addresses> getAddress() {
        return address;
    }

    public String getCategorytype() {
        return categorytype;
    }

    public int getConsultingFee() {
        return consultingFee;
    }

    public String getDescription() {
        return description;
    }

    public long getDoctorId() {
        return doctorId;
    }

    public String getDoctorImage() {
        return doctorImage;
    }

    public ArrayList<Feedback> getFeedBacks() {
        return feedBacks;
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * Capitalizes the first letter of each name and joins them with one space, adding the Dr.
     * prefix when withDr is true; firstName first and lastname last with withDr true give Dr.
     * First Last. A null or empty lastname adds nothing after the space, which leaves a trailing
     * space. firstName must be non-null and non-empty, since substring(0, 1) runs on it without a
     * check.
     */
    public String getFullName(boolean withDr) {
        // Despite its name, lastName1 holds the capitalized first name.
        String lastName1 = firstName.substring(0, 1).toUpperCase() + firstName.substring(1);
        String lastNmeFrstCharUpperCase = (lastname != null && lastname.length() > 0) ? lastname.substring(0, 1).toUpperCase() : "";
        String lastNameRemaining = (lastname != null && lastname.length() > 0) ? lastname.substring(1) : "";
        String lastName2 = lastNmeFrstCharUpperCase + lastNameRemaining;
        String str = lastName1 + " " + lastName2;
        if (withDr)
            str = getTitle() + " " + str;
        return str;
    }

    public String getLastname() { return lastname; }

    public int getRecommendations() {
        return recommendations;
    }

    public String getSex() {
        return sex;
    }

    /**
     * A fixed prefix, the same for every doctor; getFullName uses it when withDr is true.
     */
    public String getTitle() {
        return "Dr.";
    }

    public int getYearOfExperience() {
        return yearOfExperience;
    }

    public boolean isBookingAllowed() {
        return isBookingAllowed;
    }

    public void setAddress(ArrayList<Addresses> address) {
        this.address = address;
    }

    public void setBookingAllowed(boolean bookingAllowed) {
        isBookingAllowed = bookingAllowed;
    }

    public void setCategorytype(String categorytype) {
        this.categorytype = categorytype;
    }

    public void setConsultingFee(int consultingFee) {
        this.consultingFee = consultingFee;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDoctorId(long doctorId) {
        this.doctorId = doctorId;
    }

    public void setDoctorImage(String doctorImage) {
        this.doctorImage = doctorImage;
    }

    public void setFeedBacks(ArrayList<Feedback> feedBacks) {
        this.feedBacks = feedBacks;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastname(String lastName) {
        this.lastname = lastName;
    }

    public void setRecommendations(int recommendations) {
        this.recommendations = recommendations;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setYearOfExperience(int yearOfExperience) {
        this.yearOfExperience = yearOfExperience;
    }

    /**
     * Public CREATOR that Android uses to rebuild SearchDoctorJson objects, and arrays of them,
     * from a Parcel.
     */
    public static final Creator<SearchDoctorJson> CREATOR = new Creator<SearchDoctorJson>() {
        @Override
        public SearchDoctorJson createFromParcel(Parcel in) {
            return new SearchDoctorJson(in);
        }

        @Override
        public SearchDoctorJson[] newArray(int size) {
            return new SearchDoctorJson[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(doctorId);
        dest.writeString(firstName);
        dest.writeString(lastname);
        dest.writeString(description);
        dest.writeInt(consultingFee);
        dest.writeString(sex);
        dest.writeInt(yearOfExperience);
        dest.writeInt(recommendations);
        dest.writeString(doctorImage);
        // writeTypedList writes the length and then each element through the element's own
        // writeToParcel. A null list is recorded so that createTypedArrayList returns null for it.
        dest.writeTypedList(address);
        dest.writeTypedList(feedBacks);
        dest.writeString(categorytype);
        // Encodes the booking flag as 1 or 0 for the constructor's nonzero test.
        dest.writeByte((byte) (isBookingAllowed ? 1 : 0));
    }
}
