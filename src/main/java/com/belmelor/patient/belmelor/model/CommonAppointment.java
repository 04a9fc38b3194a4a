/*
 * Holds one appointment with patient, doctor, clinic, payment and follow-up details, plus a
 * display helper, and supports Parcelable for passing it between Android components. Values are
 * set through the no-arg constructor and setters, or rebuilt from a parcel by CREATOR; no JSON key
 * annotations are present. Most fields, even ids, amounts and flags such as isBookingAllowed, are
 * strings, and only the fee, the fee-paid marker and two booleans have other types. The parcel
 * format is a fixed sequence of 31 values, so the Parcel constructor and writeToParcel must change
 * together.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CommonAppointment implements Parcelable {
    private String patientId;
    private String patientName;
    private String patientGender;
    private String patientPhoneNumber;
    private String apptDoctorId;
    private String apptAddressId;
    private String doctorImage;
    private String clinicName;
    private String doctorName;
    /**
     * appointmentDateTime and appointmentActualDateTime are separate strings. Nothing here parses
     * or compares them, so any format is kept as given.
     */
    private String appointmentDateTime;
    private String appointmentActualDateTime;
    private String doctorGender;
    private String appointmentId;
    private String appointmentStatus;
    private String appointmentCreationDateTime;
    private String modeOfAppointment;
    private String lastModifiedDateTime;
    private String appointmentDuration;
    private String feedBack;
    private String recommendationCount;
    /**
     * Held as a string, not a boolean, so it is parceled with writeString and any text value is
     * kept as given.
     */
    private String isBookingAllowed;
    private String nextVisitDate;
    private String nextVisitTime;
    /**
     * paidAmount is text while consultingFee is an int, and this class neither compares nor
     * converts the two.
     */
    private String paidAmount;
    private String prescriptionImage;
    private String doctorSpeciality;
    /**
     * consultingFee is a plain int, and it is 0 when never set.
     */
    private int consultingFee;
    /**
     * An int, not a boolean, even though its getter is named like a boolean check. The value is
     * passed through unchanged, so callers decide what counts as paid.
     */
    private int isConsultingFeePaid;
    /**
     * The two boolean fields travel in the parcel as single bytes, 1 for true and 0 for false.
     */
    private boolean isOnlinePaymentAvailable;
    private String appointmentType;
    /**
     * isComingForPrePayment defaults to false and, like the other boolean, is parceled as its own
     * byte, here the last one.
     */
    private boolean isComingForPrePayment;

    /**
     * Starts with all strings null, ints 0 and booleans false. Callers fill it through the
     * setters.
     */
    public CommonAppointment() {

    }

    /**
     * Reads the 31 values in writeToParcel's order: 26 strings, two ints, one byte, one string,
     * one byte. Adding a field means inserting the read and the write at the same position, or
     * every later field shifts.
     */
    protected CommonAppointment(Parcel in) {
        patientId = in.readString();
        patientName = in.readString();
        patientGender = in.readString();
        patientPhoneNumber = in.readString();
        apptDoctorId = in.readString();
        apptAddressId = in.readString();
        doctorImage = in.readString();
        clinicName = in.readString();
        doctorName = in.readString();
        appointmentDateTime = in.readString();
        appointmentActualDateTime = in.readString();
        doctorGender = in.readString();
        appointmentId = in.readString();
        appointmentStatus = in.readString();
        appointmentCreationDateTime = in.readString();
        modeOfAppointment = in.readString();
        lastModifiedDateTime = in.readString();
        appointmentDuration = in.readString();
        feedBack = in.readString();
        recommendationCount = in.readString();
        isBookingAllowed = in.readString();
        nextVisitDate = in.readString();
        nextVisitTime = in.readString();
        paidAmount = in.readString();
        prescriptionImage = in.readString();
        doctorSpeciality = in.readString();
        consultingFee = in.readInt();
        isConsultingFeePaid = in.readInt();
        // Any nonzero byte reads as true.
        isOnlinePaymentAvailable = in.readByte() != 0;
        appointmentType = in.readString();
        isComingForPrePayment = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances and arrays from
     * a parcel.
     */
    public static final Creator<CommonAppointment> CREATOR = new Creator<CommonAppointment>() {
        @Override
        public CommonAppointment createFromParcel(Parcel in) {
            return new CommonAppointment(in);
        }

        @Override
        public CommonAppointment[] newArray(int size) {
            return new CommonAppointment[size];
        }
    };

    public String getAppointmentActualDateTime() {
        return appointmentActualDateTime;
    }

    public String getAppointmentCreationDateTime() {
        return appointmentCreationDateTime;
    }

    public String getAppointmentDateTime() {
        return appointmentDateTime;
    }

    public String getAppointmentDuration() {
        return appointmentDuration;
    }

    public String getAppointmentId() {
        return appointmentId;
    }

    public String getAppointmentStatus() {
        return appointmentStatus;
    }

    public String getAppointmentType() {
        return appointmentType;
    }

    public String getApptAddressId() {
        return apptAddressId;
    }

    public String getApptDoctorId() {
        return apptDoctorId;
    }

    public String getClinicName() {
        return clinicName;
    }

    public int getConsultingFee() {
        return consultingFee;
    }

    public String getDoctorGender() {
        return doctorGender;
    }

    public String getDoctorImage() {
        return doctorImage;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getDoctorSpeciality() {
        return doctorSpeciality;
    }

    public String getFeedBack() {
        return feedBack;
    }

    /**
     * Keeps the name when it already starts with "Dr." or "dr.", and otherwise puts getTitle() in
     * front. "Mehta" becomes "Dr. Mehta" and "Dr. Mehta" stays as it is, while "DR. Mehta" matches
     * neither prefix and becomes "Dr. DR. Mehta". doctorName must be set before the call, since
     * startsWith is called on it directly.
     */
    public String getFullDoctorName(){
        if(doctorName.startsWith("Dr.")||doctorName.startsWith("dr.")){
            return doctorName;
        }else {
            return getTitle() + doctorName;
        }
    }

    public String getIsBookingAllowed() {
        return isBookingAllowed;
    }

    public String getLastModifiedDateTime() {
        return lastModifiedDateTime;
    }

    public String getModeOfAppointment() {
        return modeOfAppointment;
    }

    public String getNextVisitDate() {
        return nextVisitDate;
    }

    public String getNextVisitTime() {
        return nextVisitTime;
    }

    public String getPaidAmount() {
        return paidAmount;
    }

    public String getPatientGender() {
        return patientGender;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getPatientPhoneNumber() {
        return patientPhoneNumber;
    }

    public String getPrescriptionImage() {
        return prescriptionImage;
    }

    public String getRecommendationCount() {
        return recommendationCount;
    }

    /**
     * A fixed prefix with a trailing space, so getFullDoctorName can concatenate it directly
     * without adding a separator.
     */
    public String getTitle(){
        return "Dr. ";
    }

    public boolean isComingForPrePayment() {
        return isComingForPrePayment;
    }

    /**
     * Returns the raw int stored by setConsultingFeePaid, not a boolean.
     */
    public int isConsultingFeePaid() {
        return isConsultingFeePaid;
    }

    public boolean isOnlinePaymentAvailable() {
        return isOnlinePaymentAvailable;
    }

    public void setAppointmentActualDateTime(String appointmentActualDateTime) {
        this.appointmentActualDateTime = appointmentActualDateTime;
    }

    public void setAppointmentCreationDateTime(String appointmentCreationDateTime) {
        this.appointmentCreationDateTime = appointmentCreationDateTime;
    }

    public void setAppointmentDateTime(String appointmentDateTime) {
        this.appointmentDateTime = appointmentDateTime;
    }

    public void setAppointmentDuration(String appointmentDuration) {
        this.appointmentDuration = appointmentDuration;
    }

    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }

    public void setAppointmentStatus(String appointmentStatus) {
        this.appointmentStatus = appointmentStatus;
    }

    public void setAppointmentType(String appointmentType) {
        this.appointmentType = appointmentType;
    }

    public void setApptAddressId(String apptAddressId) {
        this.apptAddressId = apptAddressId;
    }

    public void setApptDoctorId(String apptDoctorId) {
        this.apptDoctorId = apptDoctorId;
    }

    public void setClinicName(String clinicName) {
        this.clinicName = clinicName;
    }

    public void setComingForPrePayment(boolean comingForPrePayment) {
        isComingForPrePayment = comingForPrePayment;
    }

    public void setConsultingFee(int consultingFee) {
        this.consultingFee = consultingFee;
    }

    /**
     * Accepts any int, with no range check.
     */
    public void setConsultingFeePaid(int consultingFeePaid) {
        isConsultingFeePaid = consultingFeePaid;
    }

    public void setDoctorGender(String doctorGender) {
        this.doctorGender = doctorGender;
    }

    public void setDoctorImage(String doctorImage) {
        this.doctorImage = doctorImage;
    }

    /**
     * A name that already begins with "Dr." keeps getFullDoctorName from adding a second title.
     */
    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public void setDoctorSpeciality(String doctorSpeciality) {
        this.doctorSpeciality = doctorSpeciality;
    }

    public void setFeedBack(String feedBack) {
        this.feedBack = feedBack;
    }

    public void setIsBookingAllowed(String isBookingAllowed) {
        this.isBookingAllowed = isBookingAllowed;
    }

    public void setLastModifiedDateTime(String lastModifiedDateTime) {
        this.lastModifiedDateTime = lastModifiedDateTime;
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

    public void setOnlinePaymentAvailable(boolean onlinePaymentAvailable) {
        isOnlinePaymentAvailable = onlinePaymentAvailable;
    }

    public void setPaidAmount(String paidAmount) {
        this.paidAmount = paidAmount;
    }

    public void setPatientGender(String patientGender) {
        this.patientGender = patientGender;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setPatientPhoneNumber(String patientPhoneNumber) {
        this.patientPhoneNumber = patientPhoneNumber;
    }

    public void setPrescriptionImage(String prescriptionImage) {
        this.prescriptionImage = prescriptionImage;
    }

    public void setRecommendationCount(String recommendationCount) {
        this.recommendationCount = recommendationCount;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of these writes fixes the parcel layout.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(patientId);
        parcel.writeString(patientName);
        parcel.writeString(patientGender);
        parcel.writeString(patientPhoneNumber);
        parcel.writeString(apptDoctorId);
        parcel.writeString(apptAddressId);
        parcel.writeString(doctorImage);
        parcel.writeString(clinicName);
        parcel.writeString(doctorName);
        parcel.writeString(appointmentDateTime);
        parcel.writeString(appointmentActualDateTime);
        parcel.writeString(doctorGender);
        parcel.writeString(appointmentId);
        parcel.writeString(appointmentStatus);
        parcel.writeString(appointmentCreationDateTime);
        parcel.writeString(modeOfAppointment);
        parcel.writeString(lastModifiedDateTime);
        parcel.writeString(appointmentDuration);
        parcel.writeString(feedBack);
        parcel.writeString(recommendationCount);
        parcel.writeString(isBookingAllowed);
        parcel.writeString(nextVisitDate);
        parcel.writeString(nextVisitTime);
        parcel.writeString(paidAmount);
        parcel.writeString(prescriptionImage);
        parcel.writeString(doctorSpeciality);
        // The two ints come after the last of the 26 strings and before the first flag byte, and
        // the Parcel constructor reads them back at the same position.
        parcel.writeInt(consultingFee);
        parcel.writeInt(isConsultingFeePaid);
        parcel.writeByte((byte) (isOnlinePaymentAvailable ? 1 : 0));
        // appointmentType sits between the two flag bytes, so it must be read after
        // isOnlinePaymentAvailable and before isComingForPrePayment.
        parcel.writeString(appointmentType);
        parcel.writeByte((byte) (isComingForPrePayment ? 1 : 0));
    }
}
