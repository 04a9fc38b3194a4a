/*
 * Pairs a clinic address id with the file names of its images, filled by Gson from address_id and
 * clinic_images and passed between components as a Parcelable.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ClinicImage implements Parcelable {

    /**
     * address_id : 5113
     * clinic_images : ["abc.jpg", "new.jpg"]
     */

    @SerializedName("address_id")
    private String addressId;
    @SerializedName("clinic_images")
    private ArrayList<String> clinicImageslist;

    protected ClinicImage(Parcel in) {
        addressId = in.readString();
        // createStringArrayList pairs with writeStringList. A null list is written as length -1
        // and comes back as null, so callers of getClinicImageslist must allow for null.
        clinicImageslist = in.createStringArrayList();
    }

    public static final Creator<ClinicImage> CREATOR = new Creator<ClinicImage>() {
        @Override
        public ClinicImage createFromParcel(Parcel in) {
            return new ClinicImage(in);
        }

        @Override
        public ClinicImage[] newArray(int size) {
            return new ClinicImage[size];
        }
    };

    public String getAddressId() {
        return addressId;
    }

    public ArrayList<String> getClinicImageslist() {
        return clinicImageslist;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public void setClinicImageslist(ArrayList<String> clinicImageslist) {
        this.clinicImageslist = clinicImageslist;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Write order must match the Parcel constructor: the address id first, then the list.
        parcel.writeString(addressId);
        parcel.writeStringList(clinicImageslist);
    }
}
