/*
 * Holds one past appointment as parsed from the JSON keys named by @SerializedName, and passes it
 * between components as a Parcelable. It nests the doctor as a PatientApptDoctor, the address as
 * Addresses and a list of FeedBackForPastAppt entries, each carried through the Parcel with its
 * own class loader or CREATOR. The four date-time getters return text converted by DateTimeUtils
 * when getOtherThanISTTimeZone gives a non-null value, while the setters and the Parcel methods
 * work on the stored text as received. The Parcel constructor and writeToParcel must keep the same
 * field order.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belmelor.patient.belmelor.helper.DateTimeUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PastApointment implements Parcelable {
    /**
     * Lets Android rebuild single instances, or arrays of them, from a Parcel through the
     * protected constructor.
     */
    public static final Creator<PastApointment> CREATOR = new Creator<PastApointment>() {
        @Override
        public PastApointment createFromParcel(Parcel in) {
            return new PastApointment(in);
        }

        @Override
        public PastApointment[] newArray(int size) {
            return new PastApointment[size];
        }
    };
    /**
     * Gson maps each JSON key named below to the field beneath it. Renaming a field is harmless,
     * but changing a key string leaves that field at its default after parsing.
     */
    @SerializedName("appointment_creation_datetime")
    private String apptCreationDateTime;
    @SerializedName("appt_doctor_id")
    private long apptDoctorId;
    @SerializedName("appt_address_id")
    private long apptAddressId;
    @SerializedName("appointment_datetime")
    private String appointmentDateTime;
    @SerializedName("status")
    private String status;
    @SerializedName("actual_appointment_time")
    private String actualAppointmentTime;
    @SerializedName("updatedtm")
    private String updateDtm;
    @SerializedName("patientappdoctor")
    private PatientApptDoctor patientApptDoctor;
    /**
     * Field declaration order differs from the Parcel order, which begins with
     * apptCreationDateTime and then apptPatientId; only the Parcel order matters for round trips.
     */
    @SerializedName("appointment_id")
    private long apptId;
    @SerializedName("appt_patient_id")
    private long apptPatientId;
    @SerializedName("appointment_duration")
    private long appointment_duration;
    @SerializedName("mode_of_appointment")
    private String modeOfAppointment;
    /**
     * Numeric value from the "recommendations" key, kept apart from the boolean isRecommended
     * below.
     */
    @SerializedName("recommendations")
    private long reCommendation;
    @SerializedName("isrecommended")
    private boolean isRecommended;
    @SerializedName("feedback")
    private ArrayList<FeedBackForPastAppt> feedBack;
    @SerializedName("addresses")
    private Addresses address;
    @SerializedName("isbookingallowed")
    private boolean isBookingAllowed;
    /**
     * An int status read from "online_payment_status" and returned unchanged by
     * isConsultFeePaid(), with no boolean conversion applied.
     */
    @SerializedName("online_payment_status")
    private int isConsultFeePaid;
    @SerializedName("amount")
    private int consultingFee;
    @SerializedName("appointment_type")
    private String appointmentType;
    /**
     * The revisit date and time are kept as received and, unlike the appointment times, are not
     * converted by DateTimeUtils.
     */
    @SerializedName("revisit_date")
    private String nextVisitDate;
    @SerializedName("revisit_time")
    private String nextVisitTime;

    /**
     * This is the only constructor. It reads values in the order writeToParcel writes them, so the
     * two methods must change together.
     */
    protected PastApointment(Parcel in) {
        apptCreationDateTime = in.readString();
        apptPatientId = in.readLong();
        apptDoctorId = in.readLong();
        apptAddressId = in.readLong();
        appointmentDateTime = in.readString();
        status = in.readString();
        actualAppointmentTime = in.readString();
        updateDtm = in.readString();
        // The class loader lets the Parcel rebuild the nested PatientApptDoctor, and a null
        // written by writeParcelable reads back as null.
        patientApptDoctor = in.readParcelable(PatientApptDoctor.class.getClassLoader());
        apptId = in.readLong();
        appointment_duration = in.readLong();
        modeOfAppointment = in.readString();
        reCommendation = in.readLong();
        // Each boolean travels as one byte (1 for true, 0 for false), and any non-zero byte reads
        // as true.
        isRecommended = in.readByte() != 0;
        // Uses the element CREATOR to rebuild the list written by writeTypedList, and a null list
        // reads back as null.
        feedBack = in.createTypedArrayList(FeedBackForPastAppt.CREATOR);
        address = in.readParcelable(Addresses.class.getClassLoader());
        isBookingAllowed = in.readByte() != 0;
        isConsultFeePaid = in.readInt();
        consultingFee = in.readInt();
        appointmentType = in.readString();
        nextVisitDate = in.readString();
        nextVisitTime = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * To get actual appointment time
     *
     * @return actual appointment time
     */
    public String getActualAppointmentTime() {
        // The converted value is returned and the stored field keeps the original text.
        if (DateTimeUtils.getOtherThanISTTimeZone() != null) {
            return DateTimeUtils.getStandardTime(actualAppointmentTime);
        }
        return actualAppointmentTime;
    }

    /**
     * To get address
     *
     * @return address
     */
    public Addresses getAddress() {
        return address;
    }

    /**
     * To get appointment time, converted to standard time when the time zone is not IST
     *
     * @return appointment time
     */
    public String getAppointmentDateTime() {
        // Same conversion as getActualAppointmentTime.
        if (DateTimeUtils.getOtherThanISTTimeZone() != null) {
            return DateTimeUtils.getStandardTime(appointmentDateTime);
        }
        return appointmentDateTime;
    }

    /**
     * To get appointment type
     *
     * @return appointment type
     */
    public String getAppointmentType() {
        return appointmentType;
    }

    /**
     * To get appointment duration
     *
     * @return appointment duration
     */
    public long getAppointment_duration() {
        return appointment_duration;
    }

    /**
     * To get the address id of doctor's address
     *
     * @return address id
     */
    public long getApptAddressId() {
        return apptAddressId;
    }

    /**
     * To get the appointment creation date and time
     *
     * @return creation date time
     */
    public String getApptCreationDateTime() {
        // Same conversion as getActualAppointmentTime.
        if (DateTimeUtils.getOtherThanISTTimeZone() != null) {
            return DateTimeUtils.getStandardTime(apptCreationDateTime);
        }
        return apptCreationDateTime;
    }

    /**
     * To get the id of the doctor who had this appointment
     */
    public long getApptDoctorId() {
        return apptDoctorId;
    }

    /**
     * To get the appointment id of this appointment
     *
     * @return appointment id
     */
    public long getApptId() {
        return apptId;
    }

    /**
     * To get the patient id of the patient for whom the appointment is created
     */
    public long getApptPatientId() {
        return apptPatientId;
    }

    /**
     * To get the consulting fees
     *
     * @return consulting fees
     */
    public int getConsultingFee() {
        return consultingFee;
    }

    /**
     * To get the feedback provided for this appointment
     *
     * @return feedback
     */
    public ArrayList<FeedBackForPastAppt> getFeedBack() {
        return feedBack;
    }

    /**
     * To get mode of Appointment
     *
     * @return mode of appointment
     */
    public String getModeOfAppointment() {
        return modeOfAppointment;
    }

    /**
     * Returned as stored, without the time-zone conversion applied to the appointment times.
     */
    public String getNextVisitDate() {
        return nextVisitDate;
    }

    public String getNextVisitTime() {
        return nextVisitTime;
    }

    /**
     * To get doctor's details as a PatientApptDoctor object
     *
     * @return PatientApptDoctor
     */
    public PatientApptDoctor getPatientApptDoctor() {
        return patientApptDoctor;
    }

    /**
     * To get the recommendations
     *
     * @return recommendations
     */
    public long getReCommendation() {
        return reCommendation;
    }

    /**
     * To get the current Status of appointment
     *
     * @return Status
     */
    public String getStatus() {
        return status;
    }

    /**
     * To get the time at which the appointment was updated
     */
    public String getUpdateDtm() {
        // Same conversion as getActualAppointmentTime.
        if (DateTimeUtils.getOtherThanISTTimeZone() != null) {
            return DateTimeUtils.getStandardTime(updateDtm);
        }
        return updateDtm;
    }

    public boolean isBookingAllowed() {
        return isBookingAllowed;
    }

    public int isConsultFeePaid() {
        return isConsultFeePaid;
    }

    public boolean isRecommended() {
        return isRecommended;
    }

    /**
     * Setters store values exactly as given, but the date-time getters still convert on read, so a
     * value set here may be returned in another form.
     */
    public void setActualAppointmentTime(String actualAppointmentTime) {
        this.actualAppointmentTime = actualAppointmentTime;
    }

    public void setAddress(Addresses address) {
        this.address = address;
    }

    public void setAppointmentDateTime(String appointmentDateTime) {
        this.appointmentDateTime = appointmentDateTime;
    }

    public void setAppointmentType(String appointmentType) {
        this.appointmentType = appointmentType;
    }

    public void setAppointment_duration(long appointment_duration) {
        this.appointment_duration = appointment_duration;
    }

    public void setApptAddressId(long apptAddressId) {
        this.apptAddressId = apptAddressId;
    }

    public void setApptCreationDateTime(String apptCreationDateTime) {
        this.apptCreationDateTime = apptCreationDateTime;
    }

    public void setApptDoctorId(long apptDoctorId) {
        this.apptDoctorId = apptDoctorId;
    }

    public void setApptId(long apptId) {
        this.apptId = apptId;
    }

    public void setApptPatientId(long apptPatientId) {
        this.apptPatientId = apptPatientId;
    }

    /**
     * Sets the appointment-level flag from "isbookingallowed", which is separate from the
     * isBookingAllowed flag on the nested doctor object.
     */
    public void setBookingAllowed(boolean bookingAllowed) {
        isBookingAllowed = bookingAllowed;
    }

    public void setConsultFeePaid(int consultFeePaid) {
        isConsultFeePaid = consultFeePaid;
    }

    public void setConsultingFee(int consultingFee) {
        this.consultingFee = consultingFee;
    }

    /**
     * Stores the given list reference itself, so later changes to that list show through
     * getFeedBack.
     */
    public void setFeedBack(ArrayList<FeedBackForPastAppt> feedBack) {
        this.feedBack = feedBack;
    }

    public void setModeOfAppointment(String modeOfAppointment) {
        this.modeOfAppointment = modeOfAppointment;
    }

    public void setNextVisitDate(String nextVisitDate) {
        this.nextVisitDate = nextVisitDate;
    }

    public void setNextVisitTime(String nextVisitTime) {
        this.nextVisitTime = nextVisitTime;
    }

    public void setPatientApptDoctor(PatientApptDoctor patientApptDoctor) {
        this.patientApptDoctor = patientApptDoctor;
    }

    public void setReCommendation(long reCommendation) {
        this.reCommendation = reCommendation;
    }

    public void setRecommended(boolean recommended) {
        isRecommended = recommended;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUpdateDtm(String updateDtm) {
        this.updateDtm = updateDtm;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly, because Parcel values carry
        // no field names.
        dest.writeString(apptCreationDateTime);
        dest.writeLong(apptPatientId);
        dest.writeLong(apptDoctorId);
        dest.writeLong(apptAddressId);
        dest.writeString(appointmentDateTime);
        dest.writeString(status);
        dest.writeString(actualAppointmentTime);
        dest.writeString(updateDtm);
        // flags is passed on so the nested Parcelable receives the same write flags.
        dest.writeParcelable(patientApptDoctor, flags);
        dest.writeLong(apptId);
        dest.writeLong(appointment_duration);
        dest.writeString(modeOfAppointment);
        dest.writeLong(reCommendation);
        // Written as a byte because the read side converts it back with != 0.
        dest.writeByte((byte) (isRecommended ? 1 : 0));
        // A null list is written as a -1 length marker and comes back as null.
        dest.writeTypedList(feedBack);
        // Written after the feedback list to match the read order in the constructor.
        dest.writeParcelable(address, flags);
        dest.writeByte((byte) (isBookingAllowed ? 1 : 0));
        dest.writeInt(isConsultFeePaid);
        dest.writeInt(consultingFee);
        dest.writeString(appointmentType);
        dest.writeString(nextVisitDate);
        dest.writeString(nextVisitTime);
    }
}
