/*
 * Holds the feedback text written for one past appointment, mapped from JSON by Gson and passed as
 * a Parcelable.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FeedBackForPastAppt implements Parcelable {

    @SerializedName("feedback_appointment_id")
    private long feedback_appt_id;

    @SerializedName("feedback_details")
    private String feedBackDetails;

    /**
     * Reads the string before the long, matching writeToParcel rather than the field declaration
     * order; changing one side alone makes the long read from string data.
     */
    protected FeedBackForPastAppt(Parcel in) {
        feedBackDetails = in.readString();
        feedback_appt_id = in.readLong();
    }

    public static final Creator<FeedBackForPastAppt> CREATOR = new Creator<FeedBackForPastAppt>() {
        @Override
        public FeedBackForPastAppt createFromParcel(Parcel in) {
            return new FeedBackForPastAppt(in);
        }

        @Override
        public FeedBackForPastAppt[] newArray(int size) {
            return new FeedBackForPastAppt[size];
        }
    };

    public String getFeedBackDetails() {
        return feedBackDetails;
    }

    public long getFeedback_appt_id() {
        return feedback_appt_id;
    }

    public void setFeedBackDetails(String feedBackDetails) {
        this.feedBackDetails = feedBackDetails;
    }

    public void setFeedback_appt_id(long feedback_appt_id) {
        this.feedback_appt_id = feedback_appt_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Details first, then appointment id; the constructor depends on this order.
        dest.writeString(feedBackDetails);
        dest.writeLong(feedback_appt_id);
    }
}
