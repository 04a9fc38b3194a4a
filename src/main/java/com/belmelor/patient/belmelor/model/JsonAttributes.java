/*
 * Groups the string keys the app uses for JSON fields and request parameters, one nested interface
 * per kind of request or record. Every field is implicitly public static final, and every nested
 * interface is implicitly public and static, so the values are compile-time constants read as
 * JsonAttributes.Group.NAME. Model classes such as HealthRecords and ImageCount use them in
 * SerializedName annotations, so changing a value changes which JSON key those fields read.
 */
package com.belmelor.patient.belmelor.model;

public interface JsonAttributes {

    /**
     * Patient profile keys; AddNewMember reuses three of these by reference, so a change here also
     * changes that group.
     */
    interface Patient {
        String ATTR_PATIENT_APP_KEY = "patientappkey";
        String ATTR_PATIENT_FIRST_NAME = "patient_firstname";
        String ATTR_PATIENT_LAST_NAME = "patient_lastname";
        String ATTR_PATIENT_GENDER = "sex";
        String ATTR_PATIENT_DOB = "patient_dob";
        String ATTR_PATIENT_AGE = "patient_age";
        String ATTR_PATIENT_EMAIL_ID = "patient_emailid";
        String ATTR_PRIMARY_PATIENT = "primary_patient";
        String ATTR_PATIENT_PATIENT_ID = "patient_id";
        String ATTR_PATIENT_FULL_NAME = "patient_fullnm";
        String ATTR_PATIENT_HEIGHT = "patient_height";
        String ATTR_PATIENT_WEIGHT = "patient_weight";
        String ATTR_PATIENT_BLOOD_GROUP = "bloodgroup";
        String ATTR_PATIENT_PHONE_NUMBER = "patient_phone_number";
        String ATTR_PATIENT_CITY = "city";
        String ATTR_PATIENT_LAST_UPDATED = "last_updated";
        String ATTR_PATIENT_CLOUD_IMAGE_URL = "patient_image";
        String ATTR_PATIENT_REGISTRATION_DATE = "patient_system_registration_date";
    }

    /**
     * Appointment keys. Some values repeat elsewhere: "status" also appears in EndodeDecodeKeys,
     * "updatedtm" in PrescriptionRecord, and "zone_offset" in AddNewMember. The groups are a
     * naming convenience, not separate namespaces.
     */
    interface BookAppointment {
        String ATTR_APPT_DATE_TIME = "appointment_datetime";
        String ATTR_APPT_DOCTOR_ID ="appt_doctor_id";
        String ATTR_APPT_PATIENT_ID = "appt_patient_id";
        String ATTR_APPT_STATUS = "status";
        String ATTR_APPT_DTM = "updatedtm";
        String ATTR_APPT_ID = "appointment_id";
        String ATTR_APPOINTMENT_TYPE = "appointment_type";
        String ATTR_ACTUAL_APPOINTMENT_TIME = "actual_appointment_time";
        String ATTR_CONSULTING_FEE = "consulting_fee";
        String IS_CONSULTING_FEE_PAID = "is_consulting_fee_paid";
        String ATTR_MODE_OF_APPOINTMENT = "mode_of_appointment";
        String SHARED_RECORD_STATUS = "otp_status";
        String FEES_PAYMENT = "fees_paid";
        String ATTR_UPDATED_BY= "updated_by";
        String ATTR_APPOINTMENT_CREATION_DATE_TIME = "appointment_creation_datetime";
        String ZONE_OFFSET = "zone_offset";
        String ATTR_ADDRESS_ID = "appt_address_id";
        String ATTR_ONLINE_PAYMENT_AVAILABLE = "online_payment_available";
        String BOOKED_SLOTS_FOR_WEEK = "booked_slots_for_week";
        String START_DATE = "from_date";

    }

    interface Feedback {
        String FEEDBACK_PATIENT_ID = "feed_patient_id";
        String FEEDBACK_DETAILS = "feedback_details";
        String FEEDBACK_APPT_ID = "feedback_appointment_id";
        String SERIAL_NUM = "serialnum";
        String DOCTOR_ID = "doctor_id";
        String SERVICE_ID = "service_id";
    }

    interface  LastAddedRecord{
        String PHONE_NUMBER = "phone_number";
    }

    /**
     * The same "patient_phone_number" value appears under several groups, including
     * UpdateTimeZone, WhatsaapOtp, RateFeedBack and BookApptKey; each copy is a separate literal,
     * so editing one leaves the others unchanged.
     */
    interface  DoctorDetail{
        String PHONE_NUMBER = "patient_phone_number";
        String SRTING_SEARCH = "search_str";
        String IS_INTERNATIONAL_SEARCH = "intnl_search";
    }

    interface  UpdateTimeZone{
        String PHONE_NUMBER = "patient_phone_number";
        String TIME_ZONE = "timezone";
    }

    interface AddNewMember {
        /**
         * These three alias Patient constants instead of repeating the literals, so they always
         * equal the Patient values.
         */
        String PATIENT_FIRST_NAME = Patient.ATTR_PATIENT_FIRST_NAME;
        String PATIENT_LAST_NAME = Patient.ATTR_PATIENT_LAST_NAME;
        String PATIENT_PHONE_NUMBER = Patient.ATTR_PATIENT_PHONE_NUMBER;
        String TIME_ZONE_OFF_SET = "zone_offset";
        String COUNTRY_CODE = "country_code_id";
        String IS_PRIMARY = "is_primary";
        String TIME_ZONE = "timezone";
    }

    interface WhatsaapOtp {
        String PHONE_NUMBER = "patient_phone_number";
        String COUNTRY_CODE = "country_code";
    }
    /**
     * Keys for prescription and report image records. ATTR_PATIENT_ID and ATTR_DOCTOR_ID feed
     * ImageCount's SerializedName annotations, and the five ATTR_IMAGE_DATA keys differ only by
     * their suffix.
     */
    interface PrescriptionRecord {
        String ATTR_CREATION_DATE_TIME = "createdtm";
        String ATTR_UPDATE_DTM = "updatedtm";
        String ATTR_IMAGE_DATA = "final_image_data";
        String ATTR_IMAGE_DATA1 = "final_image_data1";
        String ATTR_IMAGE_DATA2 = "final_image_data2";
        String ATTR_IMAGE_DATA3 = "final_image_data3";
        String ATTR_IMAGE_DATA4 = "final_image_data4";
        String ATTR_PATIENT_ID = "img_patient_id";
        String ATTR_DOCTOR_ID = "img_doctor_id";
        String ATTR_DOCTOR_NAME = "img_doctor_name";
        String ATTR_PATIENT_NUMBER = "phone_num";
        String ATTR_IS_PRESCRIPTION_REPORT = "is_prescription";
    }

    interface EndodeDecodeKeys {
        String DEVICE_ID = "device_id";
        String STATUS = "status";
        String PUBLIC_KEY = "device_public_key";
    }

    interface RateFeedBack {
        String ATTR_APPT_ID = "lastreviewtime";
        String ATTR_DESCRIPTION = "description";
        String ATTR_POINT = "rating_points";
        String ATTR_FEATURE = "feature";
        String ATTR_UPDATE_TYPE = "update_type";
        String ATTR_PATIENT_PHONE_NO = "patient_phone_number";
        String ATTR_RATING_ALLOWED = "isratingallowed";
    }

    interface ShareHealthRecord {
        String ATTR_APPOINTMENT_ID = "appointment_id";
        String ATTR_OTP_VALIDATION = "otp_validation";
    }

    /**
     * Booking keys. DOCTOR_ID shares its "doctor_id" value with Feedback.DOCTOR_ID and with the
     * key that HeartBeat and HealthRecords use for their doctor id.
     */
    interface BookApptKey {
        String DOCTOR_ID = "doctor_id";
        String PATIENT_ID = "patient_id";
        String ADDRESS_ID = "address_id";
        String AMOUNT = "amount";
        String ORDER_ID = "orderId";
        String PATIENT_PHONE_NUMBER = "patient_phone_number";
    }
    /**
     * Both the plain and the prefixed forms of payment id, order id and signature are kept as
     * separate keys.
     */
    interface RazorPayKey {
        String PAYMENT_ID = "payment_id";
        String ORDER_ID = "order_id";
        String SIGNATURE = "signature";
        String RAZOR_PAY_SIGNATURE = "razorpay_signature";
        String RAZOR_PAY_PAYMENT_ID = "razorpay_payment_id";
        String RAZOR_PAY_ORDER_ID = "razorpay_order_id";
    }

}
