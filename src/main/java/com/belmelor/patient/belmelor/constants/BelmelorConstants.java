/*
 * Holds the app's shared literal values as fields of one interface and of nested interfaces that
 * group them by area: preference and bundle keys, date and time patterns, request keys and tags,
 * analytics event names, notification payload keys, appointment and payment status values, and a
 * few timing and angle numbers. Nothing here runs. Every field is implicitly public, static and
 * final, and each initializer is a constant expression, so the compiler copies the values into the
 * classes that use them. After a value changes, every class that uses it must be recompiled, or it
 * keeps the old value. Several names in different nested interfaces share a simple name or a
 * value, so refer to them through their interface name.
 */
package com.belmelor.patient.belmelor.constants;

/**
 * The nested interfaces below are implicitly static members, reached as
 * BelmelorConstants.Group.NAME. A class that implements this interface sees the outer names
 * unqualified.
 */
public interface BelmelorConstants {

    String URL = "url";
    String ALL_MEMBER_TEXT = "All";
    String PREFERENCE_CITY_KEY = "city";
    String PREFERENCE_LOCATION_KEY = "location";
    String CITY_NAME_KEY = "CityName";
    String LOCATION_NAME_KEY = "LocationName";
    /**
     * Uses the date-pattern letters of SimpleDateFormat: MMM is the short month name, which
     * depends on the formatter's locale; dd is a two-digit day; yyyy is a four-digit year.
     */
    String APPT_DATE_FORMAT = "MMM dd, yyyy";
    /**
     * The product 1000 * 60 * 60 * 24 is computed in int arithmetic and equals 86,400,000, well
     * under Integer.MAX_VALUE (2,147,483,647). It does not overflow before it is widened to long.
     * A larger factor added here would need a long literal such as 1000L.
     */
    long MILLISECONDS_IN_A_DAY = 1000 * 60 * 60 * 24;
    /**
     * HH is the 0–23 hour, so 2:30 in the afternoon formats as 14:30. SLOT_FORMAT_TIME uses hh
     * (1–12) with the AM/PM marker a, giving 02:30 PM for the same time. Parsing with one pattern
     * and formatting with the other converts between the two styles.
     */
    String SLOT_FORMAT = "HH:mm";
    String SLOT_FORMAT_TIME = "hh:mm a";
    /**
     * Same 24-hour layout as SLOT_FORMAT, plus two-digit seconds, so nine in the morning reads
     * 09:00:00.
     */
    String DOCTOR_HOUR_FORMAT = "HH:mm:ss";
    String TIME_STAMP = "timestamp";
    String API_KEY = "api_key";
    String DIRTY = "dirty";
    String FAILED = "failed";
    String FAV_DOCTOR_ID = "fav_doctor_id";
    String FAV_ADDRESS_ID = "fav_clinic_id";
    String FAV_PATIENT_ID = "fav_patient_id";
    String MOBILEAPP = "mobileapp";
    String DOCTOR_NAME = "doctor_name";
    String CALL_STATE = "call_state";
    String PATIENT_ID = "patient_id";
    /**
     * Plain int -1, the same value as DEFAULT_MAX_RETRIES below.
     */
    int MINUS_ONE = -1;
    int LOCATION_REQUEST_CODE = 2;
    String COMING_FROM_HOME_FRAGMENT = "HomeFragment";
    String SMS_ORIGINATING_ADDRESS = "ATHAN";
    /**
     * The value is spelled differently from the constant's name. Anything keyed by this string
     * depends on the value exactly as written, so renaming the constant is harmless but editing
     * the string is not.
     */
    String GET_CLOUDINARY_DATA_FROM_SERVER = "get_cloudinray_data_from_server";
    String CLOUDINARY_URL = "cloudinary_url";
    String SECURE_URL = "secure_url";
    String PUBLIC_ID = "public_id";
    String FOLDER = "folder";
    String SIGNATURE = "signature";
    String LOCAL_IMAGE_PATH = "local_image_path";
    String PUBLIC_KEY_ERROR = "public_key_error";
    String PAST_APPOINTMENT_FETCHED = "past_appointment_fetched";
    /**
     * The value's spelling differs from the name's ("upcomimg"). Stored entries are keyed by the
     * value, so the string must stay exactly as written.
     */
    String UPCOMING_APPOINTMENT_FETCHED = "upcomimg_appointment_fetched";
    String CLOUDINARY_IMAGE_PATHS = "cloudinary_paths";
    String SELECTED_IMAGE_PATHS = "selected_paths";
    String APP_FOLDER_IMAGE_PATHS = "folder_paths";
    String CLOUDINARY_IMAGE_BUNDLE = "image_bundle";
    /**
     * yyyy-MM-dd, a literal T, hours through milliseconds (SSS), then a literal Z. Because the Z
     * is quoted, the pattern carries no zone of its own. A formatter built from it uses its own
     * time zone unless one is set on it.
     */
    String SERVER_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * The bar is not a pattern letter, so it is emitted as written. Output is day, short month,
     * year, the bar, then the 12-hour time with AM/PM.
     */
    String UPCOMING_DATE_TIME_APPOINTMENT_FORMAT = "dd MMM yyyy | hh:mm a";
    String PRISCRIPTION_OR_REPORT = "pres_or_report";
    String PRESCRIPTION_REPORT_DATE = "report_date";
    /**
     * The four-character text "null", not a null reference. An equals() test matches only a string
     * that literally spells null.
     */
    String STRING_NULL = "null";
    String ADDRESS_LIST = "addresses_list";
    /**
     * Month comes before day (MM/dd), unlike DATE_FORMAT's year-month-day order. The time is
     * 24-hour with seconds.
     */
    String COMPARED_DATE_FORMAT = "MM/dd/yyyy HH:mm:ss";
    String DATE_FORMAT = "yyyy-MM-dd";
    String STORE_APT_ID = "appt_id";

    int FOREGROUND_ID = 230;
    String APPOINTMENT_STATUS_PENDING = "In_Progress";
    /**
     * "Confirmed" is also the value of StatusConstants.APPOINTMENT_STATUS_CONFIRMED and
     * NotificationConstants.APPOINTMENT_STATUS_CONFIRMED, so equals() treats all three as the same
     * status.
     */
    String APPOINTMENT_STATUS_CONFIRMED = "Confirmed";
    /**
     * The quoted 'at' is output literally between the date and the 12-hour time.
     */
    String BOOKED_APPT_TIME_FORMAT = "MMM dd, yyyy 'at' hh:mm a";

    /**
     * Same string as the Android platform's connectivity-change broadcast action, so an
     * IntentFilter built from it matches that system broadcast.
     */
    String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    String UPDATE_DTM = "update_dtm";
    int CANCEL_ALARM_REQUEST_CODE = 50;

    /**
     * 30000 milliseconds is 30 seconds.
     */
    int DEFAULT_TIMEOUT_MS = 30000;
    /**
     * Same value as MINUS_ONE.
     */
    int DEFAULT_MAX_RETRIES = -1;

    /**
     * Plain int values, so sums such as ONE_SECOND + HALF_SECOND = 1500 stay in int arithmetic.
     */
    int ONE_SECOND = 1000;
    int HALF_SECOND = 500;
    int MAX_PROGRESS = 120;
    int EIGHT_HUNDRED_MILLISECONDS = 800;
    /**
     * Angle values are plain ints. For example, START_ANGLE plus SWEEP_ANGLE is 210 + 120 = 330,
     * and the two offsets differ by 480 − 300 = 180.
     */
    int FIRST_SWEEP_ANGLE_OFFSET = 300;
    int SECOND_SWEEP_ANGLE_OFFSET = 480;
    int START_ANGLE = 210;
    int SWEEP_ANGLE = 120;

    /**
     * Lower-case names, but these are constants like the rest. year holds the singular "Year",
     * while month holds the plural "Months".
     */
    String year = "Year";
    String month = "Months";
    String years = "Years";

    /**
     * Some values here also appear in other groups: "doctor_details" equals
     * EncryptedData.DOCTOR_DEATILS, and "unfavorite_doctor" equals
     * EncryptedData.UNFAVORITE_DOCTOR. A value alone therefore does not show which group it came
     * from.
     */
    interface AnalyticsConstants {
        String BOOK_FROM_DOCTOR_LIST = "book_from_doctor_list";
        String BOOK_FROM_DOCTOR_DETAILS = "book_from_doctor_details";
        String BOOK_FROM_APPOINTMENT = "book_from_appointment";
        String BOOK_FROM_FAVORITE = "book_from_favorite";
        String DOCTOR_RECOMMENDATIONS = "doctor_recommendations";
        String ALL_FEEDBACK = "all_feedback";
        String ALL_VISITING_CONSULTANT = "all_visiting_consultant";
        String ALL_TIMINGS = "all_timings";
        String ALL_DEGREES = "all_degrees";
        String ALL_EXPERIENCE = "all_experience";
        String ALL_SERVICES = "all_services";
        String ALL_MEMBERSHIPS = "all_memberships";
        String SHARE_FROM_DOCTOR_DETAILS = "share_from_doctor_details";
        String SHARE_FROM_NAVIGATION = "share_from_navigation";
        String VIEW_MAP = "view_map";
        String ALL_SPECIALIZATIONS = "all_specialization";
        String SEE_ALL_SPECIALIZATION = "see_all_specialization";
        String SEE_ALL_CLINIC = "see_all_clinic";
        String SEE_ALL_DOCTOR = "see_all_doctor";
        String CHANGE_LOCATION_FROM_HOME = "change_location_from_home";
        String CHANGE_LOCATION_FROM_DOCTOR_LIST = "change_location_from_doctor_list";
        String CURRENT_LOCATION = "current_location";
        String VIEW_APPOINTMENT_FROM_HOME = "view_appointment_from_home";
        String VIEW_PRESCRIPTIONS = "view_prescriptions";
        String VIEW_REPORTS = "view_reports";
        String VIEW_RECORDS = "view_records";
        String ADD_RECORDS_FROM_PROFILE = "add_records_from_profile";
        String VIEW_RECORDS_FROM_PROFILE = "view_records_from_profile";
        String ADD_PRIMARY_USER = "add_primary_user";
        String ADD_FIRST_MEMBER_FROM_LOGIN = "add_first_member_from_login";
        String SELECT_PRIMARY = "select_primary_from_login";
        String LOG_OUT = "log_out";
        String USER_SELECTION = "user_selection";
        String VIEW_PROFILE_FROM_HEADER = "view_profile_from_header";
        String FEEDBACK_SAVED = "feedback_saved";
        String VIEW_APPOINTMENTS_FROM_PROFILE = "view_appointments_from_profile";
        String ADD_MEMBER = "add_member";
        String CHANGE_ADMIN = "change_admin";
        String VIEW_RESCHEDULE_FROM_APPOINTMENT = "appointment_reschedule";
        String VIEW_CANCEL_FROM_APPOINTMENT = "appointment_cancel";
        String RESCHEDULE_CONFIRMED = "reschedule_confirmed";
        String CANCEL_CONFIRMED = "cancel_confirmed";
        String VIEW_PROFILE_FROM_MEMBER = "view_profile_from_member";
        String VIEW_TRACK_FROM_APPOINTMENT = "appointment_track";
        String CHOOSE_EXISTING_DOCTOR = "choose_existing_doctor";
        String SEARCH_BY_DOCTOR = "search_by_doctor";
        String SEARCH_BY_SPECIALIZATION = "search_by_specialization";
        String SEARCH_BY_CLINIC = "search_by_clinic";
        String DOCTOR_DETAILS = "doctor_details";
        String SELECT_MEMBER_FOR_ME = "select_member_for_me";
        String ADD_RECORDS = "add_records";
        String APPOINTMENT_FOR_OTHERS = "book_appointment_for_others";
        String NOT_ME = "book_appointment_for_not_me";
        String MEMBER_ADDED = "member_added";
        String SEARCH = "search";
        String DATE_SELECTED = "date_selected";
        String SLOT_SELECTED = "slot_selected";
        String APPOINTMENT_BOOK_FOR_ME = "appointment_book_for_me";
        /**
         * Holds "appointment_for_other", which differs from APPOINTMENT_FOR_OTHERS
         * ("book_appointment_for_others"), so these are two separate event names despite the
         * similar names.
         */
        String APPOINTMENT_BOOK_FOR_OTHERS = "appointment_for_other";
        String APPOINTMENT_BOOK_FOR_NEW_MEMBER = "appointment_book_for_new_member";
        String MEMBER_LIST = "member_list";
        String NOTIFICATION_IS_CONFIRMED = "receive_notification_confirm";
        String NOTIFICATION_IS_CANCEL_BY_PATIENT = "receive_notification_cancel_by_patient";
        String NOTIFICATION_IS_CANCEL_BY_DOCTOR = "receive_notification_cancel_by_doctor";
        String NOTIFICATION_IS_NO_SHOW = "receive_notification_no_show";
        /**
         * The with-id and without-id prescription events are separate strings, so each case is
         * logged under its own name.
         */
        String NOTIFICATION_IS_PRESCRIPTION_WITH_ID = "receive_notification_prescription_with_appt_id";
        String NOTIFICATION_IS_PRESCRIPTION_WITHOUT_ID = "receive_notification_prescription_without_appt_id";
        String NOTIFICATION_IS_DRAFTED = "receive_notification_drafted";
        String NOTIFICATION_IS_RESDRAFTED = "receive_notification_resdrafted";
        String NOTIFICATION_IS_REVISIT = "receive_notification_revisit";
        String NOTIFICATION_IS_ARRIVED = "receive_notification_arrive";
        String NOTIFICATION_IS_FEEDBACK = "receive_notification_feedback";
        String NOTIFICATION_DIAGNOSED_IMAGE = "notification_diagnosed_image";
        String NOTIFICATION_DIAGNOSED_RECORDS = "notification_diagnosed_records";
        String NOTIFICATION_RECORD_SHARED = "notification_record_shared";
        String ADD_REMINDER = "add_reminder";
        String EDIT_REMINDER = "edit_reminder";
        String FAVORITE_DOCTOR = "favorite_doctor";
        String RATE_APP = "rate_App";
        String UNFAVORITE_DOCTOR = "unfavorite_doctor";
        String EDIT_PROFILE = "edit_profile";
        String MERGE_MEMBER = "merge_member";
        String HEALTH_RECORDS_FROM_NAVIGATION = "health_records_from_navigation";
        String NEW_RECORDS_ADDED = "new_records_added";
        String RX_FROM_APPOINTMENT = "health_record_from_appointment";
        String SERVER_PUBLIC_KEY = "server_public_key";
        String HEALTH_RECORD_PATIENT_SELECTION = "health_record_patient_selection";
        String ENABLE_MEDICINE = "enable_medicine";
        String DISABLE_MEDICINE = "disable_medicine";
        String BEFORE_MEAL = "before_meal";
        String AFTER_MEAL = "after_meal";
        String DEFAULT_SELECTED = "default_selected";
        String CHANGE_TIMINGS_DIALER = "change_timings_dialer";
        String DEFAULT_TIMINGS = "change_default_timings";
        String DELETE_REMINDER = "delete_reminder";
        String NOTIFICATION_FEEDBACK = "notification_feedback";
        String NOTIFICATION_REVISIT = "notification_revisit";
        String NOTIFICATION_RESCHEDULE = "notification_reschedule";
        String NOTIFICATION_TRACK = "notification_track";
        String DOCTOR_OFFLINE = "doctor_offline";
        String UNABLE_TO_CONNECT_TO_CLINIC = "unable_to_connect_to_clinic";
        String PORTING = "porting";

    }

    /**
     * Two pairs in this group share a value, listed at each pair below. Editing one name of a pair
     * changes only that name, and the two then stop matching.
     */
    interface EncryptedData {
        String GET_PATIENT_FOR_NUMBER_OR_PAIENT_ID = "patient_from_number_id";
        String PATIENT_UPDATE_PROFILE = "update_profile";
        String POST_PRESCRIPTION_REPORT = "prescription_report";
        String POST_NEW_PATIENT = "patient";
        String PRESCRIPTION_REPORT_COUNT = "prescription_report_count";
        String GET_PRESCRIPTION_REPORT_IMAGE = "prescription_report_image";
        String DELETE_APPOINTMENT = "delete_appointment";
        String APPOINTMENT_FEEDBACK = "appointment_feedback";
        String RATE_FEEDBACK_KEY = "patientapp_feedback";
        String GET_UPCOMING_APPOINTMENT = "upcoming_appointment";
        String PAST_APPOINTMENT_KEY = "past_appointment";
        String APP_UPDATE = "app_update";
        String VIDEO_CALL_ACK = "video_call";
        String WHATSAPP_OTP = "otp";
        String BOOK_APPOINTMENT_FOR_PATIENT = "appointment_for_patient";
        String GET_OTP_CODE = "otp_phone";
        String DOCTOR_SEARCH_FOR_SPECIALITY = "speciality_doctor_list";
        String DOCTOR_SEARCH_BY_LOCATION = "doctor_search";
        String DOCTOR_DEATILS = "doctor_details";
        String DOCTOR_DETAILS_FOR_BOOK = "doctor_details_for_book";
        String UPDATE_TIME_ZONE_TO_SERVER = "pt_tmz";
        String GET_ALL_CLINIC = "all_clinic";
        String DOCTOR_DETAIL_LIST = "doctor_list";
        String DOCTOR_LIST_FOR_PHONE_NUMBER = "doctor_list_for_phone_number";
        String DOCTOR_DETAIL_LIST_INTERNATIONAL_SUPPORT = "doctors";
        String DOCTOR_SEARCH_RESULT_DATA = "doctor_search_result";
        String UPDATE_APPOINTMENT_FOR_PATIENT = "update_appointment";
        /**
         * Same value as DOCTOR_DETAILS_FOR_BOOK.
         */
        String GET_DOCTOR_AFTER_SEARCH = "doctor_details_for_book";
        String TRANSACTION = "transaction";
        String LAST_TWO_ADDED_RECORD_FOR_PATIENT = "health_records";
        String GET_NEW_DOCTOR = "new_doctor";
        String GET_NEW_PATIENT = "new_patient";
        String FCM_TOKEN = "fcm_token";
        String GET_APPOINTMENT_STATUS = "get_appointment_status";
        String APPOINTMENT = "appointment";
        /**
         * Same value as PAST_APPOINTMENT_KEY.
         */
        String GET_PAST_APPOINTMENT = "past_appointment";
        String PATIENT_SEARCH = "patient_search";
        String UPLOAD_TO_CLOUDINARY = "image_upload_cloudinary";
        String GET_NEAR_BY_DOCTOR = "nearbydoctor";
        String GET_DOCTOR_FAVORITE_LIST = "doctor_favorite_list";
        String POST_DOCTOR_FAVORITE = "post_doctor_favorite";
        String UNFAVORITE_DOCTOR = "unfavorite_doctor";
        String AMOUNT_PAYABLE = "amount_payable";
    }

    /**
     * This nested interface has the same simple name as android.content.SharedPreferences. In a
     * file that imports the platform type, this one must be written as
     * BelmelorConstants.SharedPreferences.
     */
    interface SharedPreferences {
        String LATITUDE = "latitude";
        String LONGITUDE = "longitude";
        String IS_NEARBY_SELECTED = "is_nearby_selected";
        String LOCALITY_LIST = "locality_list";
        String CITY_LIST = "city_list";
    }

    interface StatusConstants {
        /**
         * Inside this interface, PATIENT_ID ("appt_patient_id") hides the outer PATIENT_ID
         * ("patient_id"). From outside, each must be qualified, and the two values differ.
         */
        String PATIENT_ID = "appt_patient_id";
        String DOCTOR_ID = "appt_doctor_id";
        String STATUS = "status";
        String CANCEL_BY_PATIENT = "cancel_by_patient";
        String CANCEL_BY_PATIENT_MOBILE = "cancel_by_patient_from_mob";
        /**
         * Status values are case-sensitive and mix styles (Has_Arrived, NoShow, Draft). An
         * equals() test against them fails for any other casing.
         */
        String PATIENT_HAS_ARRIVED = "Has_Arrived";
        String BOOKED_APPOINTMENT = "Booked";
        String PATIENT_HAS_DIAGOSED = "Diagnosed";
        /**
         * Holds "Draft", the same value as NotificationConstants.PENDING_CANCELLED.
         */
        String APPOINTMENT_IN_PROGRESS = "Draft";
        String PATIENT_NO_SHOW = "NoShow";
        String CANCELED_BY_DOCTOR = "cancel_by_doctor";
        String APPOINTMENT_STATUS_CONFIRMED = "Confirmed";

        String TELE_DRAFT = "teleDraft";
        String TELE_DRAFT_AUTO_CANCEL = "teleDraftAutoCancel";
    }

    /**
     * Notification payload keys and values sit beside int identifiers. NOTIFICATION_ID (150),
     * APPOINTMENT_NOTIFICATION (420) and HEALTH_RECORD_NOTIFICATION (840) are three distinct ints.
     */
    interface NotificationConstants {
        String MESSAGE = "message";
        int NOTIFICATION_ID = 150;
        String APPOINTMENT_ID = "appointment_id";
        String APPT_DATE_TIME = "appointment_datetime";
        String DOCTOR_FULLNAME = "doctor_fullnm";
        String DOCTOR_NAME = "doctorname";
        /**
         * DOCTOR_ID and PATIENT_ID repeat StatusConstants' "appt_doctor_id" and "appt_patient_id".
         * DOCTOR_ID_TEXT is the separate key "doctor_id".
         */
        String DOCTOR_ID = "appt_doctor_id";
        String DOCTOR_GENDER = "DoctorGender";
        String PATIENT_FULL_NAME = "patient_fullnm";
        String PATIENT_ID = "appt_patient_id";
        String ADDRESS_ID = "appt_address_id";
        String MEMBER_ID = "member_id";
        String AUDIO_CONSULTATION = "voiceCall";
        String VIDEO_CONSULTATION = "videoCall";

        String TRACK = "track";
        String PHONE_NUMBER = "patient_phonenumber";
        String CATEGORY = "categorytype";
        String CANCEL = "cancel";
        String EXPRESS = "Express";
        String TITLE = "title";
        String CHAT = "chat";

        String PATIENT_NAME = "patient_firstname";
        String PATIENT_BLOOD_GROUP = "bloodgroup";
        String PATIENT_WEIGHT = "weight";
        String PATIENT_HEIGHT = "height";
        String PATIENT_SEX = "patient_gender";
        String PATIENT_DOB = "patient_dob";
        String PATIENT_AGE = "age";

        String BUILDER = "builder";

        String TOKEN = "token";
        /**
         * STATUS and PRESCRIPTION_STATUS are both "status". Whichever name reads a payload, it
         * gets the one value stored under that key.
         */
        String STATUS = "status";
        String IMAGE_URL = "image_url";
        String NORMAL = "Normal";
        /**
         * These three cancellation values equal StatusConstants.CANCELED_BY_DOCTOR,
         * CANCEL_BY_PATIENT and CANCEL_BY_PATIENT_MOBILE.
         */
        String CANCEL_BY_DOCTOR = "cancel_by_doctor";
        String CANCEL_BY_PATIENT = "cancel_by_patient";
        String CANCEL_BY_PATIENT_FROM_MOBILE = "cancel_by_patient_from_mob";
        String APPOINTMENT_TYPE = "appointment_type";
        String VIDEO = "video";
        String VOICE = "voice";
        String APPT_ACT_DATE_TIME = "actual_appointment_time";
        String IS_BOOKING_ALLOWED = "isbookingallowed";
        String APPOINTMENT_DURATION = "appointment_duration";
        String AMOUNT = "amount";
        String VIDEO_CALL_INCOMING = "video_call_incoming";
        String NORMAL_CALL_INCOMING = "normal_call_incoming";
        String VIDEO_CALL_MESSAGE = "video_call_message";
        String HIT_API = "hit_api";
        String IMAGE_PRESSED = "image_pressed";
        String CALL_ACCEPT = "call_accept";
        String CALL_REJECT = "call_rejection";
        String CALL_INTENT_DISMISS = "dismiss_intent";
        String REVISIT_DATE = "revisit_date";
        String REVISIT_TIME = "revisit_time";
        String MESSAGE_BODY = "message_body";
        String REVISIT_REMINDER = "revisit";
        String PRESCRIPTION_STATUS = "status";
        String PAYMENT = "payment";
        String PATIENT_PENDING_CHECK_IN = "pending_checkin";
        /**
         * Same strings as the matching StatusConstants entries: "Has_Arrived", "Diagnosed" and
         * "NoShow".
         */
        String PATIENT_HAS_ARRIVED = "Has_Arrived";
        String PATIENT_HAS_DIAGNOSED = "Diagnosed";
        String PATIENT_NO_SHOW = "NoShow";
        String RESCHEDULE_DRAFT = "ResDraft";
        String FEEDBACK = "feedback";
        String PENDING_CANCELLED = "Draft";
        String DOCTOR_ID_TEXT = "doctor_id";
        String BODY = "body";
        String NOTIFICATION_INTENT_FILTER = "notification_intent_filter";
        String APPOINTMENT_STATUS_CONFIRMED = "Confirmed";
        String CALL_DISCONNECT = "call_disconnect";
        String E_CONSULT = "e_consult";
        String PRESCRIPTION_OR_REPORT = "prescription_or_report";
        String NOTIFICATION_PRESCRIPTION = "notification_prescription";
        int HEALTH_RECORD_NOTIFICATION = 840;
        int APPOINTMENT_NOTIFICATION = 420;
        /**
         * Values 1 and 2 are distinct only from each other. LOCATION_REQUEST_CODE in the outer
         * interface is also 2.
         */
        int HEALTH_RECORD_UPLOADING_FAILED = 2;
        int HEALTH_RECORD_UPLOADING_COMPLETED = 1;
        String MYRECORDS = "myrecords";
        String ONLINE_PAYMENT_STATUS = "online_payment_status";
        String PAY_DUE = "pay_due";

        String ONLINE_PAYMENT_AVAILABLE = "online_payment_available";
        String NOTIFICATION_STOP_RING_TONE = "notification_stop_ring_tone";
        /**
         * "updatedtm" is also the value of PaytmConstants.UPDATEDTM.
         */
        String UPDATED_TIME = "updatedtm";
        String NOTIFICATION_TYPE = "notification_type";
        String NEW_FCM_MESSAGE = "fcm_message";
    }

    interface HealthRecordConstant {
        /**
         * Written in decimal as five million, which is less than 5 × 1024 × 1024 = 5,242,880. A
         * check against a byte count would reject sizes that fall between the two numbers.
         */
        int PDF_MAXIMUM_SIZE = 5000000;
        String CUSTOM_DIGITS = "P76346R86335T63465";
        String PDF = "pdf";
        String PRESCRIPTION = "prescription";
        String REPORT = "report";
    }

    // These values are defined by paytm
    interface PaytmPaymentMode {
        /**
         * Values are compared as exact, case-sensitive strings. The short codes are upper case,
         * while the labels use sentence case with spaces.
         */
        String CC = "CC";
        String PPI = "PPI";
        String NB = "NB";
        String DC = "DC";
        String UPI = "UPI";
        String CREDIT_CARD = "Credit card";
        String DEBIT_CARD = "Debit card";
        String NET_BANKING = "Net banking";
        String PAYTM_WALLET = "Paytm wallet";
        String POSTPAID = "Postpaid";
        String PAYTMCC = "PAYTMCC";
    }

    /**
     * Ordered int codes from 0 to 3. Any comparison with < or > depends on this order, so
     * renumbering affects every such comparison.
     */
    interface PaymentStatusValues {
        int NOT_PAID = 0;
        int PENDING = 1;
        int PAID = 2;
        int FAILED = 3;
    }

    interface PaytmConstants {

        /**
         * Every key here is upper case except UPDATEDTM, which is the lower-case "updatedtm" and
         * equals NotificationConstants.UPDATED_TIME.
         */
        String STATUS = "STATUS"; // status
        String RESPMSG = "RESPMSG";
        String RESPCODE = "RESPCODE";
        String ORDER_ID = "ORDERID";
        String TXNDATE = "TXNDATE";
        String GATEWAYNAME = "GATEWAYNAME";
        String UPDATEDTM = "updatedtm";
        /**
         * Outcome values sit beside key names in this group. All are plain strings, so only the
         * constant name tells them apart.
         */
        String PENDING = "PENDING"; // pending
        String TXN_FAILURE = "TXN_FAILURE"; // failure
        String TXN_SUCCESS = "TXN_SUCCESS"; // success

        String BANKNAME = "BANKNAME";
        String WALLET ="WALLET";
        String PAYMENTMODE = "PAYMENTMODE";
        String TXNAMOUNT = "TXNAMOUNT"; // amount

        /**
         * The value is "sever_problem"; anything keyed on it depends on that exact text.
         */
        String SERVER_PROBLEM = "sever_problem";
        String AUTO_CANCEL = "auto_cancel";
    }

    interface RazorPayConstants {
        /**
         * FAILURE is "failed", the same string as the outer FAILED. PENDING here is "issued", not
         * PaytmConstants.PENDING's "PENDING", so the two PENDING names cannot stand in for each
         * other.
         */
        String TRANSACTION_STATUS = "status";
        String FAILURE = "failed";
        String PENDING = "issued";
        String CAPTURED = "captured";
        String ORDER_ID = "order_id";
        String AMOUNT = "amount";
        String PAYMENT_MODE = "payment_mode";
        String TRANSACTION_TIME = "createdtm";
    }

    interface AccessToken{
        String ACCESS_TOKEN  = "X-access-token";
    }

    /**
     * Values are capitalised display-style names compared case-sensitively. ORTHOPEDIC and ORTHO
     * are two distinct strings, so matching one does not match the other.
     */
    interface SpecialityConstants{
        String PHYSICIAN = "Physician";
        String PEDIATRICIAN = "Pediatrician";
        String GYNAECOLOGIST = "Gynecologist";
        String OPTHALMOLOGIST = "Ophthalmologist";
        String ENT = "ENT";
        String ORTHOPEDIC = "Orthopedic";
        String ORTHO = "Ortho";
        String HOMEOPATHIC = "Homeopathic";
        String DENTIST = "Dentist";
        String DERMATOLOGIST = "Dermatologist";
    }

    interface ApiTag {
        /**
         * Some tags share values with EncryptedData keys: UPDATE_AAPT with
         * UPDATE_APPOINTMENT_FOR_PATIENT, DELETE_APPT with DELETE_APPOINTMENT, FCM_TOKEN with
         * FCM_TOKEN, and DOCTOR_SEARCH with DOCTOR_SEARCH_BY_LOCATION. FEEDBACK also equals
         * NotificationConstants.FEEDBACK.
         */
        String UPDATE_AAPT = "update_appointment";
        String FETCH_DOCTOR_LIST = "fetch_doctor_list";
        String FETCH_DOCTOR_DETAIL_LIST = "fetch_doctor_detail_list";
        String GET_PATIENT_LIST = "get_patient_list";
        String GET_HEALTH_RECORD = "get_health_record";
        String REQUEST_OTP = "request_otp";
        String GET_OTP_ON_WHATSAPP = "get_otp_on_whatsapp";
        String VERIFY_OTP_API_TAG = "verify_otp";
        String NEW_PATIENT_BOOK_APPT = "new_patient_book_appt";
        String EXIST_PATIENT_BOOK_APPT = "exist_patient_book_appt";
        String GET_SLOT_LIST = "get_slot_list";
        String GET_APPT_STATUS = "get_appt_status";
        String FETCH_PATIENT_BY_ID_AND_NUMBER = "fetch_patient_by_id_and_number";
        String FCM_TOKEN = "fcm_token";
        String CLOUDINARY_UPLOAD = "cloudnary_upload";
        String DOCTOR_SEARCH = "doctor_search";
        String VIDEO_CALL_ACK = "video_call_ack";
        String LATEST_HEALTH_RECORD_TWO = "get_latest_two_health_record";
        String FETCH_DOCTOR_LIST_BY_SEARCH = "fetch_doctor_list_by_search";
        String GET_APPOINTMENT_OF_PHONE_NUMBER = "get_appointment_of_phone_number";
        String DELETE_APPT = "delete_appointment";
        String FEEDBACK_APPT = "feedback_appt";
        String FEEDBACK = "feedback";
        String GET_UPDATE_TYPE = "get_update_type";
        String GET_IMAGE_DATA = "get_image_data";
        String GET_COMBINE_API_ON_DASHBOARD = "dashboard_api";
        String PATIENT_FEEDBACK = "patient_feedback";
        String POST_PRESCRIPTION = "post_prescription";
        String UPDATE_PATIENT = "update_patient";
        String CREATE_NEW_PATIENT = "create_new_patient";
    }

    interface UpdateType{
        /**
         * Capitalised values, so an equals() test against "immediate" or "flexible" fails.
         */
        String IMMEDIATE = "Immediate";
        String FLEXIBLE = "Flexible";
    }

    /**
     * Lower camel-case field names, but these are compile-time constants like the rest. Arrow and
     * view-all tags come in pairs; for example, upcomingAll is "upcoming_all_arrow" and
     * noUpcomingAll is "upcoming_view_all".
     */
    interface DashboardTag{
        String upcomingAll = "upcoming_all_arrow";
        String noUpcomingAll = "upcoming_view_all";
        String indianSearchFlow = "indian_search_flow";
        String internationalSearchFlow = "international_search_flow";
        String bookFlow = "book_flow";
        String latestAll = "latest_all_arrow";
        String noLatestAll = "latest_view_all";
        String lastAddedHealthRecordAll = "last_added_health_record_all_arrow";
        String noLastAddedHealthRecordAll = "last_added_health_record_all";
    }
}
