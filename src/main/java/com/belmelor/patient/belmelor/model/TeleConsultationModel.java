/*
 * Holds one consultation option read from JSON: id, name and mode as strings, and price and
 * priority as whole numbers. It travels between Android components as a Parcelable. The no-arg
 * constructor serves Gson and the setters, while the Parcel constructor reached through CREATOR
 * rebuilds an instance from what writeToParcel stored.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TeleConsultationModel implements Parcelable {
    /**
     * Parsed as an int, like priority, so a JSON value with a fractional part makes Gson throw
     * rather than round.
     */
    @SerializedName("price")
    private int price;
    @SerializedName("consultation_id")
    private String consultationId;
    @SerializedName("consultation_name")
    private String consultationName;
    @SerializedName("consultation_mode")
    private String consultationMode;
    @SerializedName("priority")
    private int priority;

    public TeleConsultationModel() {
    }

    public String getConsultationId() {
        return consultationId;
    }

    public String getConsultationMode() {
        return consultationMode;
    }

    public String getConsultationName() {
        return consultationName;
    }

    public int getPrice() {
        return price;
    }

    public int getPriority() {
        return priority;
    }

    public void setConsultationId(String consultationId) {
        this.consultationId = consultationId;
    }

    public void setConsultationMode(String consultationMode) {
        this.consultationMode = consultationMode;
    }

    public void setConsultationName(String consultationName) {
        this.consultationName = consultationName;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Reads an int, three strings and then an int, in the same order writeToParcel writes them.
     * Reordering one side alone would, for example, put the id into the name field or read the
     * priority from the wrong position.
     */
    protected TeleConsultationModel(Parcel in) {
        price = in.readInt();
        consultationId = in.readString();
        consultationName = in.readString();
        consultationMode = in.readString();
        priority = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(price);
        dest.writeString(consultationId);
        dest.writeString(consultationName);
        dest.writeString(consultationMode);
        dest.writeInt(priority);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TeleConsultationModel> CREATOR = new Creator<TeleConsultationModel>() {
        @Override
        public TeleConsultationModel createFromParcel(Parcel in) {
            return new TeleConsultationModel(in);
        }

        @Override
        public TeleConsultationModel[] newArray(int size) {
            return new TeleConsultationModel[size];
        }
    };
}
