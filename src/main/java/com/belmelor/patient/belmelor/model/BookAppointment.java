/*
 * Carries one appointment between screens as a Parcelable and also serves as a Gson target. Fields
 * with SerializedName map to the listed JSON keys. The rest, such as doctor name, address and
 * distance, have no annotation, so Gson's default naming matches them to keys spelled like the
 * field names. The Parcel constructor and writeToParcel move all fields in one shared order.
 * getFullDoctorName adds the fixed title from getTitle unless the stored name already starts with
 * it.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BookAppointment implements Parcelable {
    @SerializedName("appt_doctor_id")
    private String doctorId;

    @SerializedName("appointment_id")
    private String appointmentId;

    /**
     * This group has no SerializedName, so under Gson's default naming each field matches a JSON
     * key spelled exactly like the field.
     */
    private String doctorName;
    private String address;
    private String distance;
    private String patientId;
    private String addressId;
    private String appointmentActualDateTime;
    private String doctorGender;
    private String appointmentCreationDateTime;
    private String modeOfAppointment;
    private String appointmentDateTimeLong;
    /**
     * appointmentDateTime comes from the appointment_datetime key, while appointmentActualDateTime
     * and appointmentDateTimeLong have no key mapping. All three are plain strings, and this class
     * never parses them.
     */
    @SerializedName("appointment_datetime")
    private String appointmentDateTime;

    @SerializedName("status")
    private String appointmentStatus;

    @SerializedName("appointment_type")
    private String appointmentType;

    /**
     * Holds the online payment status as an int, not a boolean. The getter isConsultFeePaid
     * returns this int unchanged.
     */
    @SerializedName("online_payment_status")
    private int isConsultFeePaid;

    @SerializedName("amount")
    private int consultingFee;

    private String lastModifiedDateTime;

    /**
     * Speciality comes from the categorytype key and is the last string written before the
     * duration.
     */
    @SerializedName("categorytype")
    private String doctorSpeciality;

    @SerializedName("isbookingallowed")
    private boolean isBookingAllowed;

    /**
     * Revisit date and time arrive as two separate strings and are parcelled next to each other,
     * right after appointmentType.
     */
    @SerializedName("revisit_date")
    private String nextVisitDate;

    @SerializedName("revisit_time")
    private String nextVisitTime;

    @SerializedName("online_payment_available")
    private boolean isOnlinePaymentAvailable;

    @SerializedName("appointment_duration")
    private long appointmentDuration;

    @SerializedName("otp_status")
    private int otpStatus;

    /**
     * Empty constructor for building an instance before any setter runs. Strings start null,
     * numbers start at 0 and flags start false.
     */
    public BookAppointment() {
    }

    /**
     * Order mirrors writeToParcel: fifteen strings, then otpStatus, the two flags as bytes, the
     * fee status and fee as ints, four strings, and the duration as a long. These writes carry no
     * field names, so a mismatch is not caught on writing and shifts every later read.
     */
    protected BookAppointment(Parcel in) {
        doctorId = in.readString();
        appointmentId = in.readString();
        doctorName = in.readString();
        address = in.readString();
        distance = in.readString();
        patientId = in.readString();
        addressId = in.readString();
        appointmentActualDateTime = in.readString();
        doctorGender = in.readString();
        appointmentCreationDateTime = in.readString();
        modeOfAppointment = in.readString();
        appointmentDateTimeLong = in.readString();
        appointmentDateTime = in.readString();
        appointmentStatus = in.readString();
        lastModifiedDateTime = in.readString();
        otpStatus = in.readInt();
        isBookingAllowed = in.readByte() != 0;
        isOnlinePaymentAvailable = in.readByte() != 0;
        isConsultFeePaid = in.readInt();
        consultingFee = in.readInt();
        appointmentType = in.readString();
        nextVisitDate = in.readString();
        nextVisitTime = in.readString();
        doctorSpeciality = in.readString();
        appointmentDuration = in.readLong();
    }

    /**
     * Writes in the order the Parcel constructor reads. A new field needs a write here and a read
     * there at the same position, with matching types; an int written but a long read would
     * misalign everything after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(doctorId);
        dest.writeString(appointmentId);
        dest.writeString(doctorName);
        dest.writeString(address);
        dest.writeString(distance);
        dest.writeString(patientId);
        dest.writeString(addressId);
        dest.writeString(appointmentActualDateTime);
        dest.writeString(doctorGender);
        dest.writeString(appointmentCreationDateTime);
        dest.writeString(modeOfAppointment);
        dest.writeString(appointmentDateTimeLong);
        dest.writeString(appointmentDateTime);
        dest.writeString(appointmentStatus);
        dest.writeString(lastModifiedDateTime);
        dest.writeInt(otpStatus);
        // Each flag takes one byte, 1 for true and 0 for false. The reader treats any non-zero
        // byte as true.
        dest.writeByte((byte) (isBookingAllowed ? 1 : 0));
        dest.writeByte((byte) (isOnlinePaymentAvailable ? 1 : 0));
        dest.writeInt(isConsultFeePaid);
        dest.writeInt(consultingFee);
        dest.writeString(appointmentType);
        dest.writeString(nextVisitDate);
        dest.writeString(nextVisitTime);
        dest.writeString(doctorSpeciality);
        dest.writeLong(appointmentDuration);
    }

    @Override
    public int describeContents() {
        // Nothing here holds a file descriptor, so 0 is returned.
        return 0;
    }

    /**
     * Android finds this static CREATOR by name to rebuild an instance from a Parcel or to
     * allocate a typed array.
     */
    public static final Creator<BookAppointment> CREATOR = new Creator<BookAppointment>() {
        @Override
        public BookAppointment createFromParcel(Parcel in) {
            return new BookAppointment(in);
        }

        @Override
        public BookAppointment[] newArray(int size) {
            return new BookAppointment[size];
        }
    };

    public String getAddress() {
        return address;
    }

    public String getAddressId() {
        return addressId;
    }

    public String getAppointmentActualDateTime() {
        return appointmentActualDateTime;
    }

    public String getAppointmentCreationDateTime() {
        return appointmentCreationDateTime;
    }

    public String getAppointmentDateTime() {
        return appointmentDateTime;
    }

    public String getAppointmentDateTimeLong() {
        return appointmentDateTimeLong;
    }

    public long getAppointmentDuration() {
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

    public int getConsultingFee() {
        return consultingFee;
    }

    public String getDistance() {
        return distance;
    }

    public String getDoctorGender() {
        return doctorGender;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getDoctorSpeciality() {
        return doctorSpeciality;
    }

    /**
     * Returns the stored name as is when it begins with "Dr." or "dr."; otherwise it prefixes
     * getTitle(). For "Name" the result is "Dr. Name", and "Dr.Name" comes back unchanged. Only
     * those two spellings are checked, so "DR. Name" becomes "Dr. DR. Name". doctorName must be
     * set, because a null value makes startsWith throw a NullPointerException.
     */
    public String getFullDoctorName() {
        if (doctorName.startsWith("Dr.") || doctorName.startsWith("dr."))
            return doctorName;

        return getTitle() + doctorName;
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

    public int getOtpStatus() {
        return otpStatus;
    }

    public String getPatientId() {
        return patientId;
    }

    /**
     * Fixed title with a trailing space, so the concatenation in getFullDoctorName needs no
     * separator. doctorGender plays no part in it.
     */
    public String getTitle() {
        return "Dr. ";
    }

    public boolean isBookingAllowed() {
        return isBookingAllowed;
    }

    /**
     * Returns the raw int stored from online_payment_status, with no boolean conversion.
     */
    public int isConsultFeePaid() {
        return isConsultFeePaid;
    }

    public boolean isOnlinePaymentAvailable() {
        return isOnlinePaymentAvailable;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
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

    public void setAppointmentDateTimeLong(String appointmentDateTimeLong) {
        this.appointmentDateTimeLong = appointmentDateTimeLong;
    }

    public void setAppointmentDuration(long appointmentDuration) {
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

    public void setBookingAllowed(boolean bookingAllowed) {
        isBookingAllowed = bookingAllowed;
    }

    /**
     * Takes the int status, matching the getter, and leaves consultingFee unchanged.
     */
    public void setConsultFeePaid(int consultFeePaid) {
        isConsultFeePaid = consultFeePaid;
    }

    public void setConsultingFee(int consultingFee) {
        this.consultingFee = consultingFee;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setDoctorGender(String doctorGender) {
        this.doctorGender = doctorGender;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    /**
     * getFullDoctorName reads this value, so passing null here makes that method throw.
     */
    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public void setDoctorSpeciality(String doctorSpeciality) {
        this.doctorSpeciality = doctorSpeciality;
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

    public void setOtpStatus(int otpStatus) {
        this.otpStatus = otpStatus;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }
}
