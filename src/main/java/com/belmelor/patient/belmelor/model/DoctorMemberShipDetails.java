/*
 * Wraps a single membership name taken from the "member_name" JSON key and passes it between
 * components as a Parcelable that holds only that one string.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DoctorMemberShipDetails implements Parcelable {

    @SerializedName("member_name")
    private String memberName;

    /**
     * The only constructor; apart from Gson filling the field by reflection, instances come from
     * CREATOR reading a Parcel written by writeToParcel.
     */
    protected DoctorMemberShipDetails(Parcel in) {
        memberName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(memberName);
    }

    public static final Parcelable.Creator<DoctorMemberShipDetails> CREATOR = new Parcelable.Creator<DoctorMemberShipDetails>() {
        @Override
        public DoctorMemberShipDetails createFromParcel(Parcel in) {
            return new DoctorMemberShipDetails(in);
        }

        @Override
        public DoctorMemberShipDetails[] newArray(int size) {
            return new DoctorMemberShipDetails[size];
        }
    };

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }
}
