/*
 * Holds one doctor's profile as Gson maps it from JSON, and carries it between Android components
 * as a Parcelable. Most members are plain getter and setter pairs, and the nested lists
 * (addresses, hours, services, feedback and others) are each their own Parcelable types.
 * isReceptionOnline is the one piece of logic: it combines the weekly hours list with the current
 * instant, measured from midnight in the Asia/Kolkata zone, to decide whether an availability
 * window is open now. writeToParcel and the Parcel constructor must walk the fields in the same
 * order, because a Parcel is read back by position and not by name.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.belmelor.patient.belmelor.activity.ConfirmAppointmentActivity;
import com.belmelor.patient.belmelor.helper.DateTimeUtils;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DoctorsJson implements Parcelable {

    /**
     * Public string keys; LAST_UPDATED equals the JSON key of lastUpdate, and MEAN_BUFFER equals
     * the field name meanBuffer, which Gson's default naming uses as the key for that unannotated
     * field.
     */
    public static final String BUFFER = "buffer";
    public static final String MEAN = "mean";
    public static final String DAY = "day";
    public static final String MEAN_BUFFER = "meanBuffer";
    public static final String LAST_UPDATED = "last_update";
    @SerializedName("addresses")
    private ArrayList<Addresses> address;
    @SerializedName("hours")
    private ArrayList<DoctorAvailabilityHour> hours;
    private static final int UPCOMING_SEVEN_DAYS = 7;

    @SerializedName("doctor_id")
    private long doctorId;

    @SerializedName("firstname")
    private String firstName;

    @SerializedName("lastname")
    private String lastname;

    @SerializedName("doctor_image")
    private String doctorImage;

    @SerializedName("doctor_fullnm")
    private String doctorFullName;

    @SerializedName("description")
    private String description;

    @SerializedName("consulting_fee")
    private int consultingFee;

    @SerializedName("tele_consultations")
    private ArrayList<TeleConsultationModel> consultationModelArrayList;


    @SerializedName("email")
    private String email;

    @SerializedName("dob")
    private String dateOfBirth;

    @SerializedName("sex")
    private String sex;

    @SerializedName("registration_number")
    private long registrationNumber;

    @SerializedName("registration_institute_name")
    private String registrationInstituteName;

    @SerializedName("registration_date")
    private String registrationDate;

    @SerializedName("systemregistration_date")
    private String systemRegistrationDate;

    @SerializedName("last_update")
    private String lastUpdate;

    @SerializedName("yearsofexperience")
    private int yearOfExperience;

    @SerializedName("recommendations")
    private String recommendations;

    @SerializedName("categorytype")
    private String categorytype;

    @SerializedName("default_mean")
    private int defaultMean;

    @SerializedName("default_buffer")
    private int defaultBuffer;

    @SerializedName("address_id")
    private int addressId;

    @SerializedName("diagnosetime")
    private int diagnosetime;

    @SerializedName("receptionapp_key")
    private String receptionAppKey;

    @SerializedName("doctorapp_key")
    private String doctorAppKey;

    @SerializedName("receptionapp_registration_number")
    private String ReceptionappRregistrationNumber;

    @SerializedName("gallery")
    private ArrayList<Gallery> gallery;

    @SerializedName("services")
    private ArrayList<Service> service;

    @SerializedName("customHours")
    private ArrayList<CustomHours> customHours;

    @SerializedName("tele_consult_hours")
    private ArrayList<DoctorAvailabilityHour> teleConsultHrs;

    @SerializedName("feedback")
    private ArrayList<Feedback> feedBacks;

    /**
     * No annotation, so under Gson's default naming this is filled from a JSON key spelled exactly
     * meanBuffer.
     */
    private ArrayList<MeanBuffers> meanBuffer;

    @SerializedName("special")
    private ArrayList<Speciality> specialities;

    @SerializedName("membershipDetails")
    private ArrayList<DoctorMemberShipDetails> doctorMemberShipDetailses;

    @SerializedName("doctorCurrentShiftStatus")
    private String isDoctorSitting;


    @SerializedName("education")
    private ArrayList<Education> education;


    @SerializedName("experience")
    private ArrayList<Experience> experience;

    @SerializedName("visiting_consultant")
    private ArrayList<VisitingConsultant> visitingConsultants;

    @SerializedName("tele_consultation_enabled")
    private boolean teleConsultationEnabled;


    @SerializedName("heartbeat")
    private HeartBeat heartBeat;

    @SerializedName("isbookingallowed")
    private boolean isBookingAllowed;

    @SerializedName("servertime")
    private long serverTime;

    @SerializedName("online_payment_available")
    private boolean isOnlinePaymentAvailable;

    @SerializedName("payment_links_enabled")
    private boolean paymentLinkEnabled;

    public ArrayList<Addresses> getAddress() {
        return address;
    }

    public int getAddressId() {
        return addressId;
    }


    // IST offset from GMT (5 h 30 min) in milliseconds
    private static final long EXTRA_GMT_TIME = 330 * 60000;

    /**
     * Returns true at the first entry of hours that covers both today's weekday and the current
     * instant, and false when none does or the list is empty. A null hours list throws
     * NullPointerException. Each window is half-open, so an instant equal to its start counts and
     * one equal to its end does not.
     */
    public boolean isReceptionOnline() {
        // The tag is only used by the debug log line inside the loop.
        String tag = ConfirmAppointmentActivity.class.getName();
        long currentTime = (new Date()).getTime();
        // The zone is set before the hour, minute, second and millisecond are cleared, so the
        // result is 00:00:00.000 of the current day on the Kolkata wall clock rather than the
        // device's zone.
        Calendar startCalender = Calendar.getInstance();
        startCalender.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        startCalender.setTimeInMillis((new Date()).getTime());
        startCalender.set(Calendar.HOUR_OF_DAY, 0);
        startCalender.set(Calendar.MINUTE, 0);
        startCalender.set(Calendar.SECOND, 0);
        startCalender.set(Calendar.MILLISECOND, 0);
        long today = startCalender.getTimeInMillis();
        // todayZero is that Kolkata midnight moved forward by EXTRA_GMT_TIME, 330 × 60,000 =
        // 19,800,000 ms, and each window offset is added to this base. For example, a start of
        // 3,600,000 and an end of 7,200,000 give an open interval from todayZero + 3,600,000 up to
        // todayZero + 7,200,000.
        long todayZero = today + EXTRA_GMT_TIME;
        // Short weekday name of that midnight, upper-cased and in the device's default locale;
        // DateTimeUtils.getDayOfWeek turns it into the bit index tested against getDays().
        SimpleDateFormat sdf = new SimpleDateFormat("E", Locale.getDefault());
        String calenderDay = sdf.format(startCalender.getTimeInMillis()).toUpperCase();

        for (DoctorAvailabilityHour doctorAvailabilityHour : hours) {
            Log.d(tag,
                    "CurrentTime = " + currentTime + " StartTime = " + (doctorAvailabilityHour.getLongStartTime() + todayZero) + " EndTime = " + (doctorAvailabilityHour.getLongEndTime() + todayZero));
            // getDays() is a bitmask with one bit per weekday. If the day index is 2, the mask is
            // 1 << 2 = 4, so days = 5 (binary 101) passes and days = 2 (binary 010) does not. The
            // time checks then require start + todayZero ≤ now < end + todayZero.
            if ((doctorAvailabilityHour.getDays() & (1 << DateTimeUtils.getDayOfWeek(calenderDay))) > 0 &&
                    currentTime < doctorAvailabilityHour.getLongEndTime() + todayZero && (currentTime >= doctorAvailabilityHour.getLongStartTime() + todayZero)) {
                // The loop stops here, so later entries are neither checked nor logged.
                return true;
            }
        }
        return false;
    }

    /**
     * Getters return the stored list itself, not a copy, so a caller that changes it changes this
     * object.
     */
    public ArrayList<DoctorAvailabilityHour> getHours() {
        return hours;
    }

    public ArrayList<Feedback> getFeedBacks() {
        return feedBacks;
    }

    public ArrayList<MeanBuffers> getMeanBuffer() {
        return meanBuffer;
    }

    public ArrayList<DoctorAvailabilityHour> getTeleConsultHrs() {
        return teleConsultHrs;
    }

    public ArrayList<Speciality> getSpecialities() {
        return specialities;
    }

    public String getCategorytype() {
        return categorytype;
    }

    public int getConsultingFee() {
        return consultingFee;
    }

    public ArrayList<TeleConsultationModel> getConsultationModelArrayList() {
        return consultationModelArrayList;
    }

    /**
     * Stores the caller's list reference; later changes to that list show up here.
     */
    public void setDoctorMemberShipDetailses(ArrayList<DoctorMemberShipDetails> doctorMemberShipDetailses) {
        this.doctorMemberShipDetailses = doctorMemberShipDetailses;
    }

    public ArrayList<Gallery> getGallery() {
        return gallery;

    }

    /**
     * True only for the exact lowercase string "true", so "TRUE" or "1" give false. If the value
     * is null, because the key was missing from the JSON or a null string came through the parcel,
     * equals throws NullPointerException.
     */
    public boolean getIsDoctorSitting() {
        return isDoctorSitting.equals("true");
    }

    public ArrayList<Experience> getExperience() {
        return experience;
    }

    public ArrayList<VisitingConsultant> getVisitingConsultants() {
        return visitingConsultants;
    }

    public boolean isTeleConsultationEnabled() {
        return teleConsultationEnabled;
    }

    public ArrayList<Service> getService() {
        return service;
    }


    public ArrayList<DoctorMemberShipDetails> getDoctorMemberShipDetailses() {
        return doctorMemberShipDetailses;
    }

    public ArrayList<CustomHours> getCustomHours() {
        return customHours;
    }

    public String getDoctorAppKey() {
        return doctorAppKey;
    }

    public String getDescription() {
        return description;
    }

    public int getDiagnosetime() {
        return diagnosetime;
    }

    public int getDefaultBuffer() {
        return defaultBuffer;
    }

    public long getDoctorId() {
        return doctorId;
    }

    public String getDoctorFullName() {
        return doctorFullName;
    }

    public HeartBeat getHeartBeat() {
        return heartBeat;
    }

    /**
     * Joins firstName and lastname with one space and, when asked, puts getTitle() and a space in
     * front: first "A" and last "B" give "A B" or "Dr. A B". A null part is appended as the text
     * "null" by string concatenation.
     */
    public String getFullName(boolean isTitleRequired) {
        StringBuilder stringBuilder = new StringBuilder(firstName + " " + lastname);
        if (isTitleRequired) {
            stringBuilder.insert(0, getTitle() + " ");
            return stringBuilder.toString();
        }
        return stringBuilder.toString();
    }

    /**
     * Fixed prefix, the same for every instance.
     */
    public String getTitle() {
        return "Dr.";
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public long getRegistrationNumber() {
        return registrationNumber;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getReceptionAppKey() {
        return receptionAppKey;
    }

    public String getLastname() {
        return lastname;
    }

    public int getDefaultMean() {
        return defaultMean;
    }

    public ArrayList<Education> getEducation() {
        return education;
    }

    public String getRegistrationDate() {
        return registrationDate;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public long getServerTime() {
        return serverTime;
    }

    public String getRecommendations() {
        return recommendations;
    }

    public String getSystemRegistrationDate() {
        return systemRegistrationDate;
    }

    public String getReceptionappRregistrationNumber() {
        return ReceptionappRregistrationNumber;
    }

    public String getEmail() {
        return email;
    }

    public boolean isBookingAllowed() {
        return isBookingAllowed;
    }

    public boolean isOnlinePaymentAvailable() {
        return isOnlinePaymentAvailable;
    }

    public boolean isPaymentLinkEnabled() {
        return paymentLinkEnabled;
    }

    public String getRegistrationInstituteName() {
        return registrationInstituteName;
    }

    public int getYearOfExperience() {
        return yearOfExperience;
    }

    public String getDoctorImage() {
        return doctorImage;
    }

    public String getSex() {
        return sex;
    }

    public void setAddress(ArrayList<Addresses> address) {
        this.address = address;
    }

    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }

    public void setBookingAllowed(boolean bookingAllowed) {
        isBookingAllowed = bookingAllowed;
    }

    public void setCategorytype(String categorytype) {
        this.categorytype = categorytype;
    }

    public void setConsultationModelArrayList(ArrayList<TeleConsultationModel> consultationModelArrayList) {
        this.consultationModelArrayList = consultationModelArrayList;
    }

    public void setConsultingFee(int consultingFee) {
        this.consultingFee = consultingFee;
    }

    public void setCustomHours(ArrayList<CustomHours> customHours) {
        this.customHours = customHours;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setDefaultBuffer(int defaultBuffer) {
        this.defaultBuffer = defaultBuffer;
    }

    public void setDefaultMean(int defaultMean) {
        this.defaultMean = defaultMean;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDiagnosetime(int diagnosetime) {
        this.diagnosetime = diagnosetime;
    }

    public void setDoctorAppKey(String doctorAppKey) {
        this.doctorAppKey = doctorAppKey;
    }

    public void setDoctorFullName(String doctorFullName) {
        this.doctorFullName = doctorFullName;
    }

    public void setDoctorId(long doctorId) {
        this.doctorId = doctorId;
    }

    public void setDoctorImage(String doctorImage) {
        this.doctorImage = doctorImage;
    }

    public void setEducation(ArrayList<Education> education) {
        this.education = education;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExperience(ArrayList<Experience> experience) {
        this.experience = experience;
    }

    public void setFeedBacks(ArrayList<Feedback> feedBacks) {
        this.feedBacks = feedBacks;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setHeartBeat(HeartBeat heartBeat) {
        this.heartBeat = heartBeat;
    }

    public void setHours(ArrayList<DoctorAvailabilityHour> hours) {
        this.hours = hours;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setMeanBuffer(ArrayList<MeanBuffers> meanBuffer) {
        this.meanBuffer = meanBuffer;
    }

    public void setOnlinePaymentAvailable(boolean onlinePaymentAvailable) {
        isOnlinePaymentAvailable = onlinePaymentAvailable;
    }

    public void setPaymentLinkEnabled(boolean paymentLinkEnabled) {
        this.paymentLinkEnabled = paymentLinkEnabled;
    }

    public void setReceptionAppKey(String receptionAppKey) {
        this.receptionAppKey = receptionAppKey;
    }

    public void setReceptionappRregistrationNumber(String receptionappRregistrationNumber) {
        ReceptionappRregistrationNumber = receptionappRregistrationNumber;
    }

    public void setRecommendations(String recommendations) {
        this.recommendations = recommendations;
    }

    public void setRegistrationDate(String registrationDate) {
        this.registrationDate = registrationDate;
    }

    public void setRegistrationInstituteName(String registrationInstituteName) {
        this.registrationInstituteName = registrationInstituteName;
    }

    public void setRegistrationNumber(long registrationNumber) {
        this.registrationNumber = registrationNumber;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public void setService(ArrayList<Service> service) {
        this.service = service;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSystemRegistrationDate(String systemRegistrationDate) {
        this.systemRegistrationDate = systemRegistrationDate;
    }

    public void setTeleConsultHrs(ArrayList<DoctorAvailabilityHour> teleConsultHrs) {
        this.teleConsultHrs = teleConsultHrs;
    }

    public void setTeleConsultationEnabled(boolean teleConsultationEnabled) {
        this.teleConsultationEnabled = teleConsultationEnabled;
    }

    public void setVisitingConsultants(ArrayList<VisitingConsultant> visitingConsultants) {
        this.visitingConsultants = visitingConsultants;
    }

    public void setYearOfExperience(int yearOfExperience) {
        this.yearOfExperience = yearOfExperience;
    }

    /**
     * Android calls this to rebuild instances from a Parcel; createFromParcel delegates to the
     * protected Parcel constructor, and newArray only allocates an empty array.
     */
    public static final Creator<DoctorsJson> CREATOR = new Creator<DoctorsJson>() {
        @Override
        public DoctorsJson createFromParcel(Parcel in) {
            return new DoctorsJson(in);
        }

        @Override
        public DoctorsJson[] newArray(int size) {
            return new DoctorsJson[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(address);
        parcel.writeTypedList(hours);
        parcel.writeTypedList(teleConsultHrs);
        parcel.writeLong(doctorId);
        parcel.writeString(firstName);
        parcel.writeString(lastname);
        parcel.writeString(doctorImage);
        parcel.writeString(doctorFullName);
        parcel.writeString(description);
        parcel.writeInt(consultingFee);
        parcel.writeTypedList(consultationModelArrayList);
        parcel.writeString(email);
        parcel.writeString(dateOfBirth);
        parcel.writeString(sex);
        parcel.writeLong(registrationNumber);
        parcel.writeString(registrationInstituteName);
        parcel.writeString(registrationDate);
        parcel.writeString(systemRegistrationDate);
        parcel.writeString(lastUpdate);
        parcel.writeInt(yearOfExperience);
        parcel.writeString(recommendations);
        parcel.writeString(categorytype);
        parcel.writeInt(defaultMean);
        parcel.writeInt(defaultBuffer);
        parcel.writeInt(addressId);
        parcel.writeInt(diagnosetime);
        parcel.writeString(receptionAppKey);
        parcel.writeString(doctorAppKey);
        parcel.writeString(ReceptionappRregistrationNumber);
        parcel.writeTypedList(service);
        parcel.writeTypedList(feedBacks);
        parcel.writeTypedList(meanBuffer);
        parcel.writeTypedList(specialities);
        parcel.writeTypedList(doctorMemberShipDetailses);
        parcel.writeString(isDoctorSitting);
        parcel.writeTypedList(education);
        parcel.writeTypedList(experience);
        parcel.writeTypedList(customHours);
        parcel.writeTypedList(visitingConsultants);
        // writeParcelable records the object's class name with its data, so a null heartBeat is
        // allowed here and comes back null.
        parcel.writeParcelable(heartBeat, i);
        parcel.writeLong(serverTime);
        // The four booleans travel as single bytes, 1 for true and 0 for false, in the order the
        // constructor reads them.
        parcel.writeByte((byte) (isBookingAllowed ? 1 : 0));
        parcel.writeByte((byte) (isOnlinePaymentAvailable ? 1 : 0));
        parcel.writeByte((byte) (teleConsultationEnabled ? 1 : 0));
        parcel.writeByte((byte) (paymentLinkEnabled ? 1 : 0));
    }

    /**
     * Mirror of writeToParcel, reading in the same order; a list written as null by writeTypedList
     * comes back null from createTypedArrayList, not empty.
     */
    protected DoctorsJson(Parcel in) {
        address = in.createTypedArrayList(Addresses.CREATOR);
        hours = in.createTypedArrayList(DoctorAvailabilityHour.CREATOR);
        teleConsultHrs = in.createTypedArrayList(DoctorAvailabilityHour.CREATOR);
        doctorId = in.readLong();
        firstName = in.readString();
        lastname = in.readString();
        doctorImage = in.readString();
        doctorFullName = in.readString();
        description = in.readString();
        consultingFee = in.readInt();
        consultationModelArrayList = in.createTypedArrayList(TeleConsultationModel.CREATOR);
        email = in.readString();
        dateOfBirth = in.readString();
        sex = in.readString();
        registrationNumber = in.readLong();
        registrationInstituteName = in.readString();
        registrationDate = in.readString();
        systemRegistrationDate = in.readString();
        lastUpdate = in.readString();
        yearOfExperience = in.readInt();
        recommendations = in.readString();
        categorytype = in.readString();
        defaultMean = in.readInt();
        defaultBuffer = in.readInt();
        addressId = in.readInt();
        diagnosetime = in.readInt();
        receptionAppKey = in.readString();
        doctorAppKey = in.readString();
        ReceptionappRregistrationNumber = in.readString();
        service = in.createTypedArrayList(Service.CREATOR);
        feedBacks = in.createTypedArrayList(Feedback.CREATOR);
        meanBuffer = in.createTypedArrayList(MeanBuffers.CREATOR);
        specialities = in.createTypedArrayList(Speciality.CREATOR);
        doctorMemberShipDetailses = in.createTypedArrayList(DoctorMemberShipDetails.CREATOR);
        isDoctorSitting = in.readString();
        education = in.createTypedArrayList(Education.CREATOR);
        experience = in.createTypedArrayList(Experience.CREATOR);
        customHours = in.createTypedArrayList(CustomHours.CREATOR);
        visitingConsultants = in.createTypedArrayList(VisitingConsultant.CREATOR);
        // HeartBeat's class loader lets the parcel find the class name that writeParcelable
        // stored.
        heartBeat = in.readParcelable(HeartBeat.class.getClassLoader());
        serverTime = in.readLong();
        // Any nonzero byte decodes as true.
        isBookingAllowed = in.readByte() != 0;
        isOnlinePaymentAvailable = in.readByte() != 0;
        teleConsultationEnabled = in.readByte() != 0;
        paymentLinkEnabled = in.readByte() != 0;
    }
}
