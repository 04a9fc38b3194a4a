/*
 * Holds one favourite link between a patient, a doctor and a clinic address, with the doctor's
 * favourite details and a booking flag, mapped from JSON by Gson and passed as a Parcelable. The
 * Parcel constructor reads three longs, a typed list of DoctorFav and one byte in the same order
 * writeToParcel writes them, so the two must change together.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FavoritesJson implements Parcelable {

    @SerializedName("fav_patient_id")
    private long favPatientId;

    @SerializedName("fav_doctor_id")
    private long favDoctorId;

    /**
     * The JSON key fav_clinic_id fills favAddressId.
     */
    @SerializedName("fav_clinic_id")
    private long favAddressId;


    @SerializedName("isbookingallowed")
    private boolean isBookingAllowed;

    @SerializedName("doctor_fav")
    private List<DoctorFav> doctorFav;

    private FavoritesJson(Parcel in) {
        favPatientId = in.readLong();
        favDoctorId = in.readLong();
        favAddressId = in.readLong();
        // createTypedArrayList rebuilds each DoctorFav through its CREATOR; a list written as null
        // by writeTypedList comes back as null, not empty.
        doctorFav = in.createTypedArrayList(DoctorFav.CREATOR);
        isBookingAllowed = in.readByte() != 0;
    }

    public static final Creator<FavoritesJson> CREATOR = new Creator<FavoritesJson>() {
        @Override
        public FavoritesJson createFromParcel(Parcel in) {
            return new FavoritesJson(in);
        }

        @Override
        public FavoritesJson[] newArray(int size) {
            return new FavoritesJson[size];
        }
    };

    /**
     * Returns the same static CREATOR instance.
     */
    public static Creator<FavoritesJson> getCREATOR() {
        return CREATOR;
    }

    public List<DoctorFav> getDoctorFav() {
        return doctorFav;
    }

    public long getFavAddressId() {
        return favAddressId;
    }

    public long getFavDoctorId() {
        return favDoctorId;
    }

    public long getFavPatientId() {
        return favPatientId;
    }

    public boolean isBookingAllowed() {
        return isBookingAllowed;
    }

    public void setBookingAllowed(boolean bookingAllowed) {
        isBookingAllowed = bookingAllowed;
    }

    public void setDoctorFav(List<DoctorFav> doctorFav) {
        this.doctorFav = doctorFav;
    }

    public void setFavAddressId(long favAddressId) {
        this.favAddressId = favAddressId;
    }

    public void setFavDoctorId(long favDoctorId) {
        this.favDoctorId = favDoctorId;
    }

    public void setFavPatientId(long favPatientId) {
        this.favPatientId = favPatientId;
    }

    /**
     * Public no-argument constructor for an empty instance filled through the setters.
     */
    public FavoritesJson(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(favPatientId);
        dest.writeLong(favDoctorId);
        dest.writeLong(favAddressId);
        dest.writeTypedList(doctorFav);
        // The booking flag is one byte, 1 for true and 0 for false, read back with != 0.
        dest.writeByte((byte) (isBookingAllowed ? 1 : 0));
    }


}
