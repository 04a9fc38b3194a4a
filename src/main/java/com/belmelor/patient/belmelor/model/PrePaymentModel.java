/*
 * Holds one appointment's type, id, patient id, doctor and patient names, doctor image, severity
 * and an integer request status, as Gson reads them from JSON, and lets Android pass them around
 * as a Parcelable. Both the Parcel constructor and writeToParcel use a single layout: a string,
 * two longs, four strings, then an int.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PrePaymentModel implements Parcelable {

    @SerializedName("appointment_type")
    private String appointmentType;

    /**
     * The JSON key appointment_id fills this field, which is named apptId in Java.
     */
    @SerializedName("appointment_id")
    private long apptId;

    /**
     * Filled from the appt_patient_id key, not patient_id.
     */
    @SerializedName("appt_patient_id")
    private long patientId;

    @SerializedName("doctor_fullnm")
    private String doctorName;

    @SerializedName("patient_fullnm")
    private String patientName;

    @SerializedName("doctor_image")
    private String doctorImage;

    @SerializedName("severity")
    private String severity;

    /**
     * Kept as a raw int; no constant in this class gives names to its values.
     */
    @SerializedName("request_status")
    private int requestStatus;

    /**
     * Public, unlike the Parcel constructors of the other models here, so other code can call it
     * directly. The Parcel must have been written by writeToParcel.
     */
    public PrePaymentModel(Parcel in) {
        appointmentType = in.readString();
        apptId = in.readLong();
        patientId = in.readLong();
        doctorName = in.readString();
        patientName = in.readString();
        doctorImage = in.readString();
        severity = in.readString();
        requestStatus = in.readInt();
    }

    public String getAppointmentType() {
        return appointmentType;
    }

    public long getApptId() {
        return apptId;
    }

    public String getDoctorImage() {
        return doctorImage;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public long getPatientId() {
        return patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public int getRequestStatus() {
        return requestStatus;
    }

    public String getSeverity() {
        return severity;
    }

    public void setAppointmentType(String appointmentType) {
        this.appointmentType = appointmentType;
    }

    public void setApptId(long apptId) {
        this.apptId = apptId;
    }

    public void setDoctorImage(String doctorImage) {
        this.doctorImage = doctorImage;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public void setPatientId(long patientId) {
        this.patientId = patientId;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setRequestStatus(int requestStatus) {
        this.requestStatus = requestStatus;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    /**
     * Android reads this CREATOR field to turn a Parcel back into PrePaymentModel objects or to
     * size an array of them.
     */
    public static final Creator<PrePaymentModel> CREATOR = new Creator<PrePaymentModel>() {
        @Override
        public PrePaymentModel createFromParcel(Parcel in) {
            return new PrePaymentModel(in);
        }

        @Override
        public PrePaymentModel[] newArray(int size) {
            return new PrePaymentModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here defines the Parcel layout, so any change to it needs the same change in the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appointmentType);
        dest.writeLong(apptId);
        dest.writeLong(patientId);
        dest.writeString(doctorName);
        dest.writeString(patientName);
        dest.writeString(doctorImage);
        dest.writeString(severity);
        dest.writeInt(requestStatus);
    }
}
