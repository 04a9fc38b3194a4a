/*
 * Holds an appointment as the server sends it, with the address and doctor as nested parcelable
 * objects, and passes it between components through a Parcel. The getters for creation,
 * appointment, actual and update times convert the stored text with DateTimeUtils.getStandardTime
 * whenever DateTimeUtils.getOtherThanISTTimeZone() is non-null. The fields and the parcel keep the
 * server text. getLongAppointmentDateTime parses appointmentDateTime into epoch milliseconds on
 * demand and caches the result in a transient field that writeToParcel skips, so a rebuilt copy
 * parses again; setAppointmentDateTime clears that cache.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belmelor.patient.belmelor.helper.DateTimeUtils;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BookAppointments implements Parcelable {
    @SerializedName("appointment_creation_datetime")
    private String apptCreationDateTime;

    /**
     * Ids are longs here, read and written with readLong and writeLong, unlike the string ids in
     * BookAppointment.
     */
    @SerializedName("appt_patient_id")
    private long apptPatientId;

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

    /**
     * Gson fills these from the nested addresses and patientappdoctor objects. In the parcel each
     * travels as one nested parcelable.
     */
    @SerializedName("addresses")
    private Addresses address;

    @SerializedName("patientappdoctor")
    private PatientApptDoctor patientApptDoctor;

    @SerializedName("appointment_id")
    private long apptId;

    @SerializedName("mode_of_appointment")
    private String modeOfAppointment;

    @SerializedName("appointment_type")
    private String appointmentType;

    @SerializedName("isbookingallowed")
    private boolean isBookingAllowed;

    /**
     * Payment status is an int, which isConsultFeePaid returns unchanged.
     */
    @SerializedName("online_payment_status")
    private int isConsultFeePaid;

    @SerializedName("amount")
    private int consultingFee;

    @SerializedName("revisit_date")
    private String nextVisitDate;

    @SerializedName("revisit_time")
    private String nextVisitTime;

    public boolean isBookingAllowed() {
        return isBookingAllowed;
    }

    public int isConsultFeePaid() {
        return isConsultFeePaid;
    }

    /**
     * One formatter is shared by all instances. The Z is quoted, so it is matched as literal text
     * and not read as a zone, and the parsed time is therefore taken in the formatter's default
     * time zone. Text that lacks the literal T, the dot before the milliseconds or the trailing Z
     * fails to parse.
     */
    private static final SimpleDateFormat sTimeFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());

    /**
     * -1 means both "not parsed yet" and "null or unparseable", so a failed value is parsed again
     * on every call. Because the field is transient, Gson skips it, and writeToParcel does not
     * store it. The initializer also gives -1 to objects built from a Parcel.
     */
    private transient long mLongAppointmentDateTime = -1;

    /**
     * Public, unlike the protected parcel constructors of the other models. Reads in
     * writeToParcel's order: creation time, three ids as longs, four strings, the two nested
     * objects, the id, mode, the flag byte, two ints and three strings.
     */
    public BookAppointments(Parcel in) {
        apptCreationDateTime = in.readString();
        apptPatientId = in.readLong();
        apptDoctorId = in.readLong();
        apptAddressId = in.readLong();
        appointmentDateTime = in.readString();
        status = in.readString();
        actualAppointmentTime = in.readString();
        updateDtm = in.readString();
        address = in.readParcelable(Addresses.class.getClassLoader());
        patientApptDoctor = in.readParcelable(PatientApptDoctor.class.getClassLoader());
        apptId = in.readLong();
        modeOfAppointment = in.readString();
        isBookingAllowed = in.readByte() != 0;
        isConsultFeePaid = in.readInt();
        consultingFee = in.readInt();
        appointmentType = in.readString();
        nextVisitDate = in.readString();
        nextVisitTime = in.readString();
    }

    /**
     * Parses the raw field, not the converted text that getAppointmentDateTime may return. A null
     * field sets -1 without parsing. A ParseException also sets -1, after printing its stack
     * trace.
     */
    private void setLongAppointmentDateTime() {
        if (appointmentDateTime == null) {
            mLongAppointmentDateTime = -1;
            return;
        }

        try {
            Date date = sTimeFormatter.parse(appointmentDateTime);
            mLongAppointmentDateTime = date.getTime();
        } catch (ParseException e) {
            mLongAppointmentDateTime = -1;
            e.printStackTrace();
        }
    }

    /**
     * Writes in the constructor's read order. The cached millisecond value is left out and rebuilt
     * on demand.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(apptCreationDateTime);
        dest.writeLong(apptPatientId);
        dest.writeLong(apptDoctorId);
        dest.writeLong(apptAddressId);
        dest.writeString(appointmentDateTime);
        dest.writeString(status);
        dest.writeString(actualAppointmentTime);
        dest.writeString(updateDtm);
        dest.writeParcelable(address, flags);
        dest.writeParcelable(patientApptDoctor, flags);
        dest.writeLong(apptId);
        dest.writeString(modeOfAppointment);
        dest.writeByte((byte) (isBookingAllowed ? 1 : 0));
        dest.writeInt(isConsultFeePaid);
        dest.writeInt(consultingFee);
        dest.writeString(appointmentType);
        dest.writeString(nextVisitDate);
        dest.writeString(nextVisitTime);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /**
     * Static CREATOR that Android uses to rebuild instances from a Parcel and to allocate typed
     * arrays.
     */
    public static final Creator<BookAppointments> CREATOR = new Creator<BookAppointments>() {
        @Override
        public BookAppointments createFromParcel(Parcel in) {
            return new BookAppointments(in);
        }

        @Override
        public BookAppointments[] newArray(int size) {
            return new BookAppointments[size];
        }
    };

    /**
     * When DateTimeUtils.getOtherThanISTTimeZone() is non-null, the converted text is returned
     * and the field keeps the original value, which writeToParcel stores.
     */
    public String getActualAppointmentTime() {

        if (DateTimeUtils.getOtherThanISTTimeZone() != null) {
            return DateTimeUtils.getStandardTime(actualAppointmentTime);
        }

        return actualAppointmentTime;
    }

    public Addresses getAddress() {
        return address;
    }

    /**
     * Uses the same conversion as getActualAppointmentTime. getLongAppointmentDateTime parses the
     * stored, unconverted text.
     */
    public String getAppointmentDateTime() {

        if (DateTimeUtils.getOtherThanISTTimeZone() != null) {
            return DateTimeUtils.getStandardTime(appointmentDateTime);
        }

        return appointmentDateTime;
    }

    public String getAppointmentType() {
        return appointmentType;
    }

    public long getApptAddressId() {
        return apptAddressId;
    }

    /**
     * Returns the converted value without changing the field, as getActualAppointmentTime does.
     */
    public String getApptCreationDateTime() {
        if (DateTimeUtils.getOtherThanISTTimeZone() != null) {
            return DateTimeUtils.getStandardTime(apptCreationDateTime);
        }

        return apptCreationDateTime;
    }

    public long getApptDoctorId() {
        return apptDoctorId;
    }

    public long getApptId() {
        return apptId;
    }

    public long getApptPatientId() {
        return apptPatientId;
    }

    public int getConsultingFee() {
        return consultingFee;
    }

    /**
     * Parses lazily on first use. setAppointmentDateTime resets the cache so the next call
     * parses the new value.
     */
    public long getLongAppointmentDateTime() {
        // A null or unparseable appointmentDateTime leaves the cache at -1, so every later call
        // runs the parser again and still returns -1.
        if (mLongAppointmentDateTime == -1)
            setLongAppointmentDateTime();

        return mLongAppointmentDateTime;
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

    public PatientApptDoctor getPatientApptDoctor() {
        return patientApptDoctor;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Returns the converted value without changing the field, as getActualAppointmentTime does.
     */
    public String getUpdateDtm() {

        if (DateTimeUtils.getOtherThanISTTimeZone() != null) {
            return DateTimeUtils.getStandardTime(updateDtm);
        }

        return updateDtm;
    }

    /**
     * Stored as given; getActualAppointmentTime converts it on each read.
     */
    public void setActualAppointmentTime(String actualAppointmentTime) {
        this.actualAppointmentTime = actualAppointmentTime;
    }

    public void setAddress(Addresses address) {
        this.address = address;
    }

    public void setAppointmentDateTime(String appointmentDateTime) {
        this.appointmentDateTime = appointmentDateTime;
        // Without this reset, the cached milliseconds would still describe the previous time.
        this.mLongAppointmentDateTime = -1;
    }

    public void setAppointmentType(String appointmentType) {
        this.appointmentType = appointmentType;
    }

    public void setApptAddressId(long apptAddressId) {
        this.apptAddressId = apptAddressId;
    }

    /**
     * Stored as given; conversion happens only when getApptCreationDateTime reads it.
     */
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

    public void setBookingAllowed(boolean bookingAllowed) {
        isBookingAllowed = bookingAllowed;
    }

    public void setConsultFeePaid(int consultFeePaid) {
        isConsultFeePaid = consultFeePaid;
    }

    public void setConsultingFee(int consultingFee) {
        this.consultingFee = consultingFee;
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

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUpdateDtm(String updateDtm) {
        this.updateDtm = updateDtm;
    }
}
