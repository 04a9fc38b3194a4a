/*
 * Holds one feedback text together with a count, both kept as strings, mapped from JSON by Gson
 * and passed as a Parcelable.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Feedback implements Parcelable {

    @SerializedName("feedback_details")
    private String feedBackDetail;

    @SerializedName("count")
    private String count;

    /**
     * Both fields are strings, so reading them in the wrong order would swap them silently instead
     * of failing.
     */
    private Feedback(Parcel in) {
        feedBackDetail = in.readString();
        count = in.readString();
    }

    public static final Creator<Feedback> CREATOR = new Creator<Feedback>() {
        @Override
        public Feedback createFromParcel(Parcel in) {
            return new Feedback(in);
        }

        @Override
        public Feedback[] newArray(int size) {
            return new Feedback[size];
        }
    };

    public String getCount() {
        return count;
    }

    public String getFeedBackDetail() {
        return feedBackDetail;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setFeedBackDetail(String feedBackDetail) {
        this.feedBackDetail = feedBackDetail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Details, then count: the order the constructor reads.
        dest.writeString(feedBackDetail);
        dest.writeString(count);
    }
}
