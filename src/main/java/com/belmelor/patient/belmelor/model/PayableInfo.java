/*
 * Carries two integer amounts that Gson reads from JSON under their SerializedName keys, and
 * passes them between Android components as a Parcelable by writing and reading the pair in a
 * fixed order.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PayableInfo implements Parcelable {

    @SerializedName("basic_amount")
    private int basicAmount;

    @SerializedName("additional_amount")
    private int additionalAmount;

    /**
     * The only constructor; it reads basicAmount and then additionalAmount, the same order in
     * which writeToParcel writes them.
     */
    protected PayableInfo(Parcel in) {
        basicAmount = in.readInt();
        additionalAmount = in.readInt();
    }

    public int getAdditionalAmount() {
        return additionalAmount;
    }

    public int getBasicAmount() {
        return basicAmount;
    }

    public void setAdditionalAmount(int additionalAmount) {
        this.additionalAmount = additionalAmount;
    }

    public void setBasicAmount(int basicAmount) {
        this.basicAmount = basicAmount;
    }

    /**
     * Public CREATOR field that Android needs to rebuild PayableInfo objects from a Parcel.
     */
    public static final Creator<PayableInfo> CREATOR = new Creator<PayableInfo>() {
        @Override
        public PayableInfo createFromParcel(Parcel in) {
            return new PayableInfo(in);
        }

        @Override
        public PayableInfo[] newArray(int size) {
            return new PayableInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(basicAmount);
        dest.writeInt(additionalAmount);
    }
}
