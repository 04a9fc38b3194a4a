/*
 * Holds one address as Gson reads it from JSON and as Android passes it between components in a
 * Parcel. The Parcel constructor and writeToParcel share one fixed order: nine strings, then the
 * nested PinCode and ClinicImage objects, then the live flag as a byte. getFullAddress and
 * getFullAddresses build display text from the address parts and leave out any part that is null.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Addresses implements Parcelable {

    @SerializedName("address_id")
    private String addressId;

    @SerializedName("is_address_live")
    private boolean isAddressLive;

    @SerializedName("location")
    private String location;

    /**
     * Gson fills this from the nested pincode object. In the parcel it travels as one nested
     * parcelable, in PinCode's own write and read order.
     */
    @SerializedName("pincode")
    private PinCode pincode;

    @SerializedName("district")
    private String district;

    @SerializedName("latitude")
    private String latitude;

    @SerializedName("longitude")
    private String longitude;

    @SerializedName("address_type")
    private String addressType;

    @SerializedName("house_num")
    private String houseNo;

    @SerializedName("street_name")
    private String streetName;

    @SerializedName("address_name")
    private String addressName;

    @SerializedName("clinic_images")
    private ClinicImage clinicImage;

    /**
     * Reads values back in the order writeToParcel wrote them. A Parcel stores no field names, so
     * reordering or dropping one read shifts every later value into the wrong field.
     */
    protected Addresses(Parcel in) {
        addressId = in.readString();
        addressType = in.readString();
        houseNo = in.readString();
        location = in.readString();
        streetName = in.readString();
        district = in.readString();
        addressName = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        // Each nested object is read with its own class loader so Android can find the class named
        // in the parcel. A null written there comes back as null.
        pincode = in.readParcelable(PinCode.class.getClassLoader());
        clinicImage = in.readParcelable(ClinicImage.class.getClassLoader());
        // The flag travels as one byte. 1 is written for true, and any non-zero byte reads back as
        // true.
        isAddressLive = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(addressId);
        dest.writeString(addressType);
        dest.writeString(houseNo);
        dest.writeString(location);
        dest.writeString(streetName);
        dest.writeString(district);
        dest.writeString(addressName);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeParcelable(pincode, flags);
        dest.writeParcelable(clinicImage, flags);
        dest.writeByte((byte) (isAddressLive ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild an Addresses from a Parcel and to make typed
     * arrays of it.
     */
    public static final Creator<Addresses> CREATOR = new Creator<Addresses>() {
        @Override
        public Addresses createFromParcel(Parcel in) {
            return new Addresses(in);
        }

        @Override
        public Addresses[] newArray(int size) {
            return new Addresses[size];
        }
    };

    public String getAddressId() {
        return addressId;
    }

    public String getAddressName() {
        return addressName;
    }

    public String getAddressType() {
        return addressType;
    }

    public ClinicImage getClinicImage() {
        return clinicImage;
    }

    public String getDistrict() {
        return district;
    }

    /**
     * Appends house number, street and district, each followed by ", " when non-null, then the
     * address name. For house "12" and street "Main", with district and name null, the text is
     * "12, Main, ", which the check below cuts to "12, Main". With name "Home" it is "12, Main,
     * Home". Empty strings are not skipped, so an empty house number still adds ", ". With every
     * part null the result is "".
     */
    public String getFullAddress() {
        String fullAddress = "";

        fullAddress += houseNo == null ? "" : houseNo + ", ";
        fullAddress += streetName == null ? "" : streetName + ", ";
        fullAddress += district == null ? "" : district + ", ";
        fullAddress += addressName == null ? "" : addressName;

        // trim() is used only for the test. lastIndexOf then cuts at the final comma of the
        // untrimmed text, which drops both the comma and the space after it.
        if (fullAddress.trim().endsWith(",")) {
            fullAddress = fullAddress.substring(0, fullAddress.lastIndexOf(','));
        }

        return fullAddress;
    }

    /**
     * return Address without address name
     *
     * format =>  streetName , district
     *
     * @return Address in String
     */
    public String getFullAddresses() {
        // If both parts are null, the first branch returns null, not an empty string. With both
        // set, the parts join with a space on each side of the comma: "Main" and "North" give
        // "Main , North".
        String fullAddress = "";

        if (streetName == null) {
            fullAddress = district;
        } else if (district == null) {
            fullAddress = streetName;
        } else {
            fullAddress = streetName + " , " + district;
        }

        return fullAddress;
    }

    public String getHouseNo() {
        return houseNo;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLocation() {
        return location;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getStreetName() {
        return streetName;
    }

    public boolean isAddressLive() {
        return isAddressLive;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public void setAddressLive(boolean addressLive) {
        isAddressLive = addressLive;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }

    public void setClinicImage(ClinicImage clinicImage) {
        this.clinicImage = clinicImage;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setHouseNo(String houseNo) {
        this.houseNo = houseNo;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    /**
     * Private nested model for the pincode JSON object. Its five strings are written and read in
     * the same order, pincode id first and country last.
     */
    private static class PinCode implements Parcelable {
        @SerializedName("pincode_id")
        String pincodeId;

        @SerializedName("district")
        String district;

        @SerializedName("city")
        String city;

        @SerializedName("state")
        String state;

        @SerializedName("country")
        String country;

        PinCode(Parcel in) {
            pincodeId = in.readString();
            district = in.readString();
            city = in.readString();
            state = in.readString();
            country = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(pincodeId);
            dest.writeString(district);
            dest.writeString(city);
            dest.writeString(state);
            dest.writeString(country);
        }

        public static final Creator<PinCode> CREATOR = new Creator<PinCode>() {
            @Override
            public PinCode createFromParcel(Parcel in) {
                return new PinCode(in);
            }

            @Override
            public PinCode[] newArray(int size) {
                return new PinCode[size];
            }
        };
    }
}
