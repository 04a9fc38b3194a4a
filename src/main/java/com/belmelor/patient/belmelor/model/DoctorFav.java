/*
 * Represents a doctor saved as a favourite: name parts, description, fee, experience,
 * specialisation, recommendation count, image, lists of FavoriteDoctorAddress and
 * FavoriteFeedBack, and a booking flag, as filled by Gson from JSON. getFullName and setFullName
 * build display names from firstName and lastName, optionally prefixed by the fixed title from
 * getTitle. The Parcelable pair writes and reads twelve values in one fixed order, and the two
 * lists go through their own CREATORs.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DoctorFav implements Parcelable {

    @SerializedName("doctor_id")
    private long doctorId;
    @SerializedName("firstname")
    private String firstName;
    @SerializedName("lastname")
    private String lastName;
    @SerializedName("description")
    private String description;
    @SerializedName("consulting_fee")
    private int consultingFee;
    @SerializedName("yearsofexperience")
    private int yearOfExperience;
    @SerializedName("categorytype")
    private String categoryType;
    @SerializedName("recommendations")
    private int recommendations;
    @SerializedName("doctor_image")
    private String doctorImage;
    /**
     * Mapped from the capitalised "Addresses" key; Gson matches keys case-sensitively, so a
     * lower-case "addresses" key would leave this null.
     */
    @SerializedName("Addresses")
    private ArrayList<FavoriteDoctorAddress> address;
    @SerializedName("feedback")
    private ArrayList<FavoriteFeedBack> feedBacks;
    @SerializedName("isbookingallowed")
    private boolean isBookingAllowed;

    public DoctorFav() {
    }

    /**
     * Constant prefix used by both name builders, so changing it changes every titled name.
     */
    public String getTitle() {
        return "Dr.";
    }

    public String getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public int getRecommendations() {
        return recommendations;
    }

    public void setRecommendations(int recommendations) {
        this.recommendations = recommendations;
    }

    public long getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(long doctorId) {
        this.doctorId = doctorId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Joins firstName and lastName with one space, or uses firstName alone when lastName is null,
     * then adds the title and a space in front if withTitle is set; for example firstName "Ann"
     * with no last name and withTitle true gives "Dr. Ann".
     */
    public String getFullName(boolean withTitle) {
        StringBuilder sb;
        if (lastName != null)
            sb = new StringBuilder(firstName + " " + lastName);
        else
            sb = new StringBuilder(firstName);

        return withTitle ? getTitle() + " " + sb.toString() : sb.toString();
    }

    /**
     * Assigns no field and only returns a String. It joins firstName, a space and lastName without
     * the null check in getFullName, and Java string concatenation renders a null lastName as the
     * text "null".
     */
    public String setFullName(boolean withTitle) {
        StringBuilder sb;
        sb = new StringBuilder(firstName + " " + lastName);

        return withTitle ? getTitle() + " " + sb.toString() : sb.toString();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getConsultingFee() {
        return consultingFee;
    }

    public void setConsultingFee(int consultingFee) {
        this.consultingFee = consultingFee;
    }

    public int getYearOfExperience() {
        return yearOfExperience;
    }

    public void setYearOfExperience(int yearOfExperience) {
        this.yearOfExperience = yearOfExperience;
    }

    public String getDoctorImage() {
        return doctorImage;
    }

    public void setDoctorImage(String doctorImage) {
        this.doctorImage = doctorImage;
    }

    public ArrayList<FavoriteDoctorAddress> getAddress() {
        return address;
    }

    public void setAddress(ArrayList<FavoriteDoctorAddress> address) {
        this.address = address;
    }

    public boolean isBookingAllowed() {
        return isBookingAllowed;
    }

    public void setBookingAllowed(boolean bookingAllowed) {
        isBookingAllowed = bookingAllowed;
    }

    public ArrayList<FavoriteFeedBack> getFeedBacks() {
        return feedBacks;
    }

    public void setFeedBacks(ArrayList<FavoriteFeedBack> feedBacks) {
        this.feedBacks = feedBacks;
    }

    /**
     * Reads in the same order writeToParcel writes; the lists are rebuilt through
     * FavoriteDoctorAddress.CREATOR and FavoriteFeedBack.CREATOR, and a list parcelled as null
     * comes back null.
     */
    protected DoctorFav(Parcel in) {
        doctorId = in.readLong();
        firstName = in.readString();
        lastName = in.readString();
        description = in.readString();
        consultingFee = in.readInt();
        yearOfExperience = in.readInt();
        categoryType = in.readString();
        recommendations = in.readInt();
        doctorImage = in.readString();
        address = in.createTypedArrayList(FavoriteDoctorAddress.CREATOR);
        feedBacks = in.createTypedArrayList(FavoriteFeedBack.CREATOR);
        // The booking flag is the last value in the parcel, stored as a byte in which any non-zero
        // value means true.
        isBookingAllowed = in.readByte() != 0;

    }

    public static final Creator<DoctorFav> CREATOR = new Creator<DoctorFav>() {
        @Override
        public DoctorFav createFromParcel(Parcel in) {
            return new DoctorFav(in);
        }

        @Override
        public DoctorFav[] newArray(int size) {
            return new DoctorFav[size];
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
        dest.writeString(lastName);
        dest.writeString(description);
        dest.writeInt(consultingFee);
        dest.writeInt(yearOfExperience);
        dest.writeString(categoryType);
        dest.writeInt(recommendations);
        dest.writeString(doctorImage);
        dest.writeTypedList(address);
        dest.writeTypedList(feedBacks);
        dest.writeByte((byte) (isBookingAllowed ? 1 : 0));

    }
}
