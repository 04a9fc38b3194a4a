/*
 * Holds one address of a favourite doctor, mapped from JSON by Gson via the @SerializedName keys
 * and carried between Android components as a Parcelable. writeToParcel and the private Parcel
 * constructor must stay in step field by field, and CREATOR is the only way into that constructor.
 * fullAddress is not parceled; getFullAddress rebuilds it from the stored parts on each call.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FavoriteDoctorAddress implements Parcelable {

    @SerializedName("address_id")
    private long addressId;

    @SerializedName("add_doctor_id")
    private long addDoctorId;

    @SerializedName("address_type")
    private String addressType;

    @SerializedName("street_name")
    private String streetName;

    @SerializedName("house_num")
    private String houseNum;

    @SerializedName("address_name")
    private String addressName;

    @SerializedName("district")
    private String district;

    @SerializedName("pincode_id")
    private long pincodeId;

    @SerializedName("location")
    private String location;

    /**
     * The JSON key is_address_live fills isAddressAlive; in the Parcel the flag travels as one
     * byte, 1 for true and 0 for false.
     */
    @SerializedName("is_address_live")
    private boolean isAddressAlive;

    private String fullAddress;

    /**
     * Public no-argument constructor for building an empty address and filling it through the
     * setters.
     */
    public FavoriteDoctorAddress(){

    }

    /**
     * Each read must match the type and position of the matching write in writeToParcel. Three
     * longs, six strings and one byte are interleaved, so swapping a long and a string misreads every value
     * after that point.
     */
    private FavoriteDoctorAddress(Parcel in){
        addressId = in.readLong();
        addDoctorId = in.readLong();
        addressType = in.readString();
        streetName = in.readString();
        houseNum = in.readString();
        addressName = in.readString();
        district = in.readString();
        pincodeId = in.readLong();
        location = in.readString();
        isAddressAlive = in.readByte() != 0;
    }

    /**
     * Android rebuilds addresses from a Parcel through this CREATOR, and builds typed arrays of
     * them through newArray.
     */
    public static final Creator<FavoriteDoctorAddress> CREATOR = new Creator<FavoriteDoctorAddress>() {
        @Override
        public FavoriteDoctorAddress createFromParcel(Parcel in) {
            return new FavoriteDoctorAddress(in);
        }

        @Override
        public FavoriteDoctorAddress[] newArray(int size) {
            return new FavoriteDoctorAddress[size];
        }
    };

    public long getAddressId() {
        return addressId;
    }

    public long getAddDoctorId() {
        return addDoctorId;
    }

    public String getAddressType() {
        return addressType;
    }

    public String getStreetName() {
        return streetName;
    }

    public String getHouseNum() {
        return houseNum;
    }

    public String getAddressName() {
        return addressName;
    }

    public String getDistrict() {
        return district;
    }

    public long getPincodeId() {
        return pincodeId;
    }

    public String getLocation() {
        return location;
    }

    public boolean isAddressAlive() {
        return isAddressAlive;
    }

    /**
     * Joins house number, street, district and address name with " , " on each call and stores the
     * result in fullAddress: 12, Main St, North and Home give "12 , Main St , North , Home", and a
     * null part prints as "null". addressType and location are not included.
     */
    public String getFullAddress() {
        fullAddress = houseNum +" , "+ streetName + " , "+ district +" , "+addressName;
        return fullAddress;    }


    public void setAddressId(long addressId) {
        this.addressId = addressId;
    }

    public void setAddDoctorId(long addDoctorId) {
        this.addDoctorId = addDoctorId;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public void setHouseNum(String houseNum) {
        this.houseNum = houseNum;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setPincodeId(long pincodeId) {
        this.pincodeId = pincodeId;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setAddressAlive(boolean addressAlive) {
        isAddressAlive = addressAlive;
    }

    public String setFullAddress(String fullAddress) {
        return this.fullAddress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(addressId);
        dest.writeLong(addDoctorId);
        dest.writeString(addressType);
        dest.writeString(streetName);
        dest.writeString(houseNum);
        dest.writeString(addressName);
        dest.writeString(district);
        // pincodeId is the third long, placed between two strings; the constructor reads it at the
        // same slot.
        dest.writeLong(pincodeId);
        dest.writeString(location);
        dest.writeByte((byte) (isAddressAlive ? 1 : 0));
    }
}
