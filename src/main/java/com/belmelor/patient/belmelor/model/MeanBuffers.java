/*
 * Holds one day's mean list and buffer list of integers, with a day label and a last-updated text,
 * and passes them between Android components as a Parcelable. The Parcel constructor reads the
 * fields in exactly the order writeToParcel writes them: day, lastUpdated, meanList, bufferList.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class MeanBuffers implements Parcelable {
    public static final Creator<MeanBuffers> CREATOR = new Creator<MeanBuffers>() {
        @Override
        public MeanBuffers createFromParcel(Parcel in) {
            return new MeanBuffers(in);
        }

        @Override
        public MeanBuffers[] newArray(int size) {
            return new MeanBuffers[size];
        }
    };
    private List<Integer> bufferList;
    private String day;
    private String lastUpdated;
    private List<Integer> meanList;

    public MeanBuffers() {
    }

    /**
     * The casts are unchecked, because readSerializable returns whatever list object was written,
     * so element types are not verified here.
     */
    private MeanBuffers(Parcel in) {
        day = in.readString();
        lastUpdated = in.readString();
        meanList = (List<Integer>) in.readSerializable();
        bufferList = (List<Integer>) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<Integer> getBufferList() {
        return bufferList;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public List<Integer> getMeanList() {
        return meanList;
    }

    public void setBufferList(List<Integer> bufferList) {
        this.bufferList = bufferList;
    }

    public void setMeanList(List<Integer> meanList) {
        this.meanList = meanList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the Parcel constructor, since reordering these writes would
        // hand values to the wrong fields on read.
        dest.writeString(day);
        dest.writeString(lastUpdated);
        // The cast requires a Serializable List implementation such as ArrayList, and other
        // implementations throw ClassCastException.
        dest.writeSerializable((Serializable) meanList);
        dest.writeSerializable((Serializable) bufferList);
    }
}
