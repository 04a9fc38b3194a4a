/*
 * Carries one academic degree, made of an id, a name and a type, which Gson maps from the
 * "degree_id", "degree_name" and "degree_type" keys and which is passed between components as a
 * Parcelable that writes and reads those three values in the same order.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Degree implements Parcelable {

    @SerializedName("degree_id")
    private long degreeId;
    @SerializedName("degree_name")
    private String degreeName;
    @SerializedName("degree_type")
    private String degreeType;


    /**
     * The only constructor; it must read long, string, string in the order writeToParcel writes
     * them, or values shift into the wrong fields.
     */
    protected Degree(Parcel in) {
        degreeId = in.readLong();
        degreeName = in.readString();
        degreeType = in.readString();
    }

    public static final Creator<Degree> CREATOR = new Creator<Degree>() {
        @Override
        public Degree createFromParcel(Parcel in) {
            return new Degree(in);
        }

        @Override
        public Degree[] newArray(int size) {
            return new Degree[size];
        }
    };

    public long getDegreeId() {
        return degreeId;
    }

    public void setDegreeId(long degreeId) {
        this.degreeId = degreeId;
    }

    public String getDegreeName() {
        return degreeName;
    }

    public void setDegreeName(String degreeName) {
        this.degreeName = degreeName;
    }

    public String getDegreeType() {
        return degreeType;
    }

    public void setDegreeType(String degreeType) {
        this.degreeType = degreeType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(degreeId);
        dest.writeString(degreeName);
        dest.writeString(degreeType);
    }
}
