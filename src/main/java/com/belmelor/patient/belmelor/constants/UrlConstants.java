/*
 * Holds the addresses of the server calls and payment pages, built by string concatenation when
 * the class loads. Most server addresses are BASE_URL_FOR_LOGIN plus a path. Path parameters
 * appear as angle-bracket placeholders, such as <phone_number>, which callers must replace before
 * sending. Paytm page and callback addresses come in production and staging pairs. The base is
 * read from the system property only once, during static initialization, so the property must be
 * set before this class is first touched.
 */
package com.belmelor.patient.belmelor.constants;

public class UrlConstants {

    /**
     * The production and staging addresses differ only in the host, securegw against
     * securegw-stage.
     */
    public static final String PAYTM_PAGE_PROD_URL = "https://securegw.paytm.in/theia/api/v1/showPaymentPage";
    public static final String PAYTM_PAGE_DEV_URL = "https://securegw-stage.paytm.in/theia/api/v1/showPaymentPage";

    /**
     * The <order_id> token in the query must be replaced with the order's id.
     */
    public static final String PAYTM_CALLBACKS_PROD_URL = "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=<order_id>";
    public static final String PAYTM_CALLBACKS_DEV_URL = "https://securegw-stage.paytm.in/theia/paytmCallback?ORDER_ID=<order_id>";

    /**
     * The server's address comes from the system property belmelor.base_url, so that runs and tests
     * can point it at a local server. BASE_URL already ends in "api/", but the endpoints below build
     * on BASE_URL_FOR_LOGIN and add "api/" themselves. Moving them onto BASE_URL would repeat that segment.
     */
    private static final String BASE_URL_FOR_LOGIN = System.getProperty("belmelor.base_url", "https://patient-api.example/");
    private static final String BASE_URL = BASE_URL_FOR_LOGIN + "api/";

    public static final String SET_LOCAL_TIME_ZONE_TO_SERVER = BASE_URL_FOR_LOGIN + "api/patient/update_timezone";
    /**
     * These two paths end in _prod and are separate from the initiate_transaction and
     * check_transc_status paths further down.
     */
    public static final String POST_INITIATE_PAYTM_TRANSACTION_DEBUG_PROD_URL = BASE_URL_FOR_LOGIN + "api/initiate_transaction_prod";
    public static final String POST_TRANSACTION_STATUS__DEBUG_PROD_URL = BASE_URL_FOR_LOGIN + "api/check_transc_status_prod";
    /**
     * Points at the _v2 path, while POST_BOOKING_APPOINTMENT_FOR_TELE_CONSULT_URL uses the path
     * without the suffix.
     */
    public static final String POST_BOOKING_APPOINTMENT_FOR_TELE_CONSULT_DEV_ENVI_PAYTM_PROD_URL = BASE_URL_FOR_LOGIN + "api/patient/create_new_teleconsultation_appt_v2";
    public static final String POST_CHECK_RAZOR_PAYMENT_URL = BASE_URL_FOR_LOGIN + "api/patient/check_razor_payment";
    public static final String POST_NEW_PATIENT_ID = BASE_URL_FOR_LOGIN + "api/patient/create_new_patient";
    public static final String POST_FEEDBACK_URL = BASE_URL_FOR_LOGIN + "api/postappointmentfeedback";
    /**
     * The placeholder matches PHONE_NUMBER exactly, so replace(PHONE_NUMBER, number) fills it in.
     */
    public static final String GET_SIGN_OUT_URL = BASE_URL_FOR_LOGIN + "api/signoutpatientapp/<phone_number>";
    public static final String POST_PAYMENT_DETAILS = BASE_URL_FOR_LOGIN + "api/patient/get_payable_amount_breakup";
    public static final String POST_UPDATE_HEALTH_RECORD_STATUS = BASE_URL_FOR_LOGIN + "api/updatehealthrecordsstatus";
    public static final String POST_FAVORITE_DOCTOR_DETAIL_URL = BASE_URL_FOR_LOGIN + "api/postpatientfavorite";
    public static final String DELETE_FAVORITE_DOCTOR_DETAIL_URL = BASE_URL_FOR_LOGIN + "api/DeleteFavorite";
    public static final String POST_UPDATE_PROFILE_URL = BASE_URL_FOR_LOGIN + "api/updatepatient";
    public static final String POST_BOOKING_APPOINTMENT_URL = BASE_URL_FOR_LOGIN + "api/postnewappointments_patientapp";
    /**
     * There are three placeholders, in the order search string, city, locality, and each must be
     * replaced.
     */
    public static final String GET_ALL_CLINICS_URL = BASE_URL_FOR_LOGIN + "api/getallclinics_v2/<searchstring>/<city>/<locality>";
    public static final String GET_PATIENT_PRIVACY_POLICY = BASE_URL_FOR_LOGIN + "getpatientprivacypolicy";
    public static final String GET_TERMS_AND_CONDITIONS =BASE_URL_FOR_LOGIN + "getpatienttermsandcondition";
    public static final String GET_ALL_DOCTORS_DETAILS_LIST = BASE_URL_FOR_LOGIN + "api/get_doctor_list_v2";
    public static final String GET_ALL_DOCTORS_DETAILS_INTERNATIONAL_SUPPORT_LIST = BASE_URL_FOR_LOGIN + "api/patient/international_doctors";
    public static final String GET_ALL_ASSOCIATED_DOCTORS_DETAILS_LIST = BASE_URL_FOR_LOGIN + "api/get_doctor_list";
    public static final String GET_ALL_SPECIALIZATIONS_URL = BASE_URL_FOR_LOGIN + "api/getallspecializations/<searchstring>";
    public static final String GET_DOCTOR_DETAILS_FOR_BOOK = BASE_URL_FOR_LOGIN + "api/getdoctordetailsforbook_v2";
    public static final String POST_PATIENT_PRESCIPTION_URL = BASE_URL_FOR_LOGIN + "api/postPatientPrescription";
    /**
     * The placeholders are camel case, <searchString> and <phoneNumber>, so a replacement must
     * match that exact spelling.
     */
    public static final String GET_DOCTOR_LIST_FOR_PATIENT = BASE_URL_FOR_LOGIN + "api/getdoctorbynameforpatientappimageupload/<searchString>/<phoneNumber>";
    public static final String GET_SUPPORT_DETAILS_POLICY = BASE_URL_FOR_LOGIN + "get_app_support";
    public static final String POST_INITIATE_PAYTM_TRANSACTION_URL = BASE_URL_FOR_LOGIN + "api/initiate_transaction";
    /**
     * The path contains a hyphen, "razor-pay", unlike the other payment paths.
     */
    public static final String POST_INITIATE_RAZOR_PAY_TRANSACTION_URL = BASE_URL_FOR_LOGIN + "api/razor-pay/initialize_transac";
    public static final String POST_TRANSACTION_STATUS_URL = BASE_URL_FOR_LOGIN + "api/check_transc_status";
    public static final String POST_BOOKING_APPOINTMENT_FOR_TELE_CONSULT_URL = BASE_URL_FOR_LOGIN + "api/patient/create_new_teleconsultation_appt";
    /**
     * The porting pair share the phone and port id placeholders; the confirmation adds <otpnumber>
     * after them.
     */
    public static final String GET_FOR_PORTING = BASE_URL_FOR_LOGIN + "api/portpatient/<phonenum>/<portpatientid>";
    public static final String GET_CONFIRMATION_OF_PORTING = BASE_URL_FOR_LOGIN + "api/confirmporting/<phonenum>/<portpatientid>/<otpnumber>";
    public static final String POST_RATE_FEEDBACK = BASE_URL_FOR_LOGIN + "api/feedbackforPatientApp";
    public static final String GET_CLOUDINARY_DATA_V3= BASE_URL_FOR_LOGIN + "api/getcloudinarysignature_v3";
    public static final String POST_FCM_TOKEN= BASE_URL_FOR_LOGIN + "api/postpatientappkey";
    public static final String POST_VIDEO_CALL_ACK_TO_SERVER = BASE_URL_FOR_LOGIN + "api/send_participant_status";
    /**
     * Uses <patientid> with no underscore, while other addresses here use <patient_id>.
     */
    public static final String GET_PRESCRIPTION_REPORT_COUNT_BY_PATIENT_ID_URL = BASE_URL_FOR_LOGIN + "api/getimage/<patientid>";
    /**
     * The <doctor_id> token matches DOCTOR_ID, so the same replace call fills it.
     */
    public static final String GET_DOCTOR_PRESCRIPTION_IMAGE_URL = BASE_URL_FOR_LOGIN + "api/getprescriptionsforadoctor/<doctor_id>/<patient_id>";
    public static final String GET_UPCOMING_APPOINTMENTS_OF_PORTED_MEMBER = BASE_URL_FOR_LOGIN + "api/getappointmentbypatientid/<patient_id>";
    public static final String GET_SEARCH_RESULT_URL = BASE_URL_FOR_LOGIN + "api/SearchByDoctor_CategoryandClinic_v2/<searchstring>/<city>/<locality>";
    public static final String DOCTOR_SEARCH_BY_LOCATION = BASE_URL_FOR_LOGIN + "api/getdoctorbynamedistrictlocation_v2/<search_string>/<city>/<locality>";
    public static final String SPECIALITY_SEARCH_BY_LOCATION = BASE_URL_FOR_LOGIN + "api/getdoctorSearchbycategorydistrictlocation_v2/<speciality>/<city>/<locality>";
    /**
     * The placeholder order is radius, latitude, longitude, speciality.
     */
    public static final String DOCTOR_SEARCH_BY_LATITUDE_LONGITUDE = BASE_URL_FOR_LOGIN + "api/getnearbydoctor/<radius>/<latitude>/<longitude>/<speciality>";
    /**
     * An absolute address that does not depend on the system property.
     */
    public static final String GET_MAP_ROUTE_URL = "https://maps.googleapis.com/maps/api/directions/";
    public static final String GET_PAST_APPOINTMENT_URL = BASE_URL_FOR_LOGIN + "api/patient/getpastappointmentlistforpatient_v2";
    public static final String GET_UPCOMING_APPOINTMENTS_URL = BASE_URL_FOR_LOGIN + "api/getappointmentbypatientnumber_v2";
    /**
     * The phone number and the OTP both travel in the path.
     */
    public static final String VERIFY_OTP_URL = BASE_URL_FOR_LOGIN + "api/verifyotp/<phoneNumber>/<otp>";
    public static final String POST_UPDATE_BOOKING_APPOINTMENT_URL = BASE_URL_FOR_LOGIN + "api/postupdateappointmentsbypatient";
    public static final String GET_DOCTOR_RECOMMENDATION_URL = BASE_URL_FOR_LOGIN + "api/updaterecommendations/<doctor_id>/<appointment_id>";
    public static final String GET_APPOINTMENT_FOR_NOTIFICATION = BASE_URL_FOR_LOGIN + "api/getappointmentstatus/<appointment_id>";
    public static final String POST_BOOKING_APPOINTMENT_FOR_ADD_MEMBER_URL = BASE_URL_FOR_LOGIN + "api/createappointmentfornewPatient";
    public static final String GET_DOCTOR_DETAILS_URL = BASE_URL_FOR_LOGIN + "api/getdoctordetailsaftersearch/<doctor_id>/<address_id>";
    public static final String GET_DOCTOR_ID_FOR_PATIENT = BASE_URL_FOR_LOGIN + "api/getDoctorincaseofOtherPatientapp/<doctor_name>";
    public static final String GET_PAST_APPOINTMENTS_OF_PORTED_NUMBER = BASE_URL_FOR_LOGIN + "api/getdiagnosedlistfor_patientid/<patientid>";
    /**
     * The colon sits inside the brackets, as in "<:topid>", so a replacement target must include
     * it.
     */
    public static final String MERGE_MEMBER = BASE_URL_FOR_LOGIN + "api/mergepatient/<:topid>/<:frompid>";
    /**
     * Here radius comes last, after search string, lat and long;
     * DOCTOR_SEARCH_BY_LATITUDE_LONGITUDE puts it first.
     */
    public static final String GET_SEE_ALL_DOCTOR_FOR_LAT_LONG = BASE_URL_FOR_LOGIN + "api/getdoctorbynamedistrictlocation_v3/<searchstring>/<lat>/<long>/<radius>";
    public static final String GET_SEE_ALL_CLINICS_FOR_LAT_LONG = BASE_URL_FOR_LOGIN + "api/getallclinics_v3/<searchstring>/<lat>/<long>/<radius>";
    public static final String GET_SEARCH_RESULT_FOR_LAT_LONG = BASE_URL_FOR_LOGIN + "api/Search_v3/<searchstring>/<lat>/<long>/<radius>";
    public static final String GET_SEARCH_DISTRICT_URL = BASE_URL_FOR_LOGIN + "api/getdistrict_v3";
    /**
     * The single placeholder is spelled <City_Name>, with capitals and an underscore.
     */
    public static final String GET_LOCALITY_URL = BASE_URL_FOR_LOGIN + "api/getlocation_pincode_v2/<City_Name>";
    public static final String GET_LOCALITY_AND_CITY = BASE_URL_FOR_LOGIN + "api/getdistrict_location/<searchstring>";
    public static final String VERIFY_PATIENT_PHONE_NUMBER_URL = BASE_URL_FOR_LOGIN + "api/getpatientsearch/<phone_number>";
    public static final String GET_COUNTRY_CODE = BASE_URL_FOR_LOGIN + "country_with_iso_code";
    public static final String REQUEST_FOR_OTP_URL = BASE_URL_FOR_LOGIN + "api/patient/get_otp";
    public static final String GET_OTP_ON_WHATSAPP = BASE_URL_FOR_LOGIN + "api/patient/get_otp_whatsapp";
    public static final String FAVORITES_SEARCH_URL = BASE_URL_FOR_LOGIN + "api/getpatientfavorite/<patient_number>";
    /**
     * The path has no "api/" segment and uses mixed case.
     */
    public static final String POST_PUBLIC_KEY_TO_SERVER = BASE_URL_FOR_LOGIN +"UpdateDeviceSecurityDetails";
    public static final String GET_LATEST_VERSION_UPDATE_TYPE = BASE_URL_FOR_LOGIN +"api/patientapp/latest-update";
    public static final String GET_LATEST_TWO_RECORDS_URL = BASE_URL_FOR_LOGIN +"api/get_patient_health_records";
    public static final String GET_PATIENT_BY_NUMBER_OR_PATIENT_ID = BASE_URL_FOR_LOGIN +"api/getpatientbynumberorpatientid/<phonenumber>/<patientid>";
    public static final String CANCEL_TEMP_APPOINTMENT = BASE_URL_FOR_LOGIN +"api/patient/cancel_temp_appointment";
    public static final String DELETE_APPOINTMENT_URL = BASE_URL_FOR_LOGIN +"api/deleteappointment";
    /**
     * Replacement tokens: DOCTOR_ID matches the placeholders in GET_DOCTOR_PRESCRIPTION_IMAGE_URL,
     * GET_DOCTOR_RECOMMENDATION_URL and GET_DOCTOR_DETAILS_URL. PHONE_NUMBER matches
     * GET_SIGN_OUT_URL and VERIFY_PATIENT_PHONE_NUMBER_URL. Tokens spelled differently, such as
     * <phoneNumber> or <phonenum>, are not matched by these constants.
     */
    public static final String DOCTOR_ID = "<doctor_id>";
    public static final String PHONE_NUMBER = "<phone_number>";

}
