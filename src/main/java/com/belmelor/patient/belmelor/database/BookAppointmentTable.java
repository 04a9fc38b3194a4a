/*
 * Defines the SQL schema and column names for a local table of booked appointments, one row per
 * appointment with its doctor, clinic, address, timing, fee and follow-up details. CREATE_TABLE,
 * PROJECTION and SQL_DROP_TABLE are all built from NAME and the column constants, so renaming a
 * constant changes the table and every query that uses it together. CREATE_TABLE has no IF NOT
 * EXISTS and fails on an existing table, so SQL_DROP_TABLE has to run first when the table is
 * rebuilt.
 */
package com.belmelor.patient.belmelor.database;

/**
 * View Upcoming Appointment
 */

public interface BookAppointmentTable {

    /**
     * Interface fields are implicitly public, static and final, so NAME and the SQL strings below
     * are constants shared by all code that reads or writes this table.
     */
    static final String NAME = "BookAppointment";

    public static final String COLUMN_DOCTOR_ID="doctor_id";
    /**
     * Uses the same column name, patientId, as ProfileTable.COLUMN_PATIENT_ID, which is the key of
     * the patient table.
     */
    public static final String COLUMN_PATIENT_IDS = "patientId";
    public static final String COLUMN_ADDRESS_ID="address_id";
    public static final String COLUMN_DOCTOR_IMAGE="doctor_image";
    public static final String COLUMN_CLINIC_NAME="doctor_clinic_name";
    public static final String COLUMN_APPOINTMENT_DURATION="appointment_duration";
    public static final String COLUMN_APPOINTMENT_FEEDBACK="appointment_feedback";
    public static final String COLUMN_DOCTOR_NAME="doctor_name";
    public static final String COLUMN_ADDRESS="full_address";
    public static final String COLUMN_DISTANCE="distance";
    public static final String COLUMN_ACTUAL_DATE_TIME="actual_appointment_time";
    public static final String COLUMN_DOCTOR_GENDER="sex";
    public static final String COLUMN_APPOINTMENT_TIME="appointment_datetime";
    public static final String COLUMN_LAST_UPDATED_TIME="updatedtm";
    public static final String COLUMN_MODE_OF_APPOINTMENT="mode_of_appointment";
    public static final String COLUMN_CREATION_DATE_TIME="creation_date_time";
    /**
     * Declared TEXT UNIQUE in CREATE_TABLE, so inserting a second row with an appointment id that
     * is already stored breaks the constraint, while rows whose id is null are not checked against
     * each other.
     */
    public static final String COLUMN_APPOINTMENT_ID="appointment_id";

    /**
     * Stored as INTEGER, unlike the TEXT appointment_datetime column, so ordering and range
     * filters on it compare numbers: as numbers 9 sorts before 10, but as text '10' sorts before
     * '9'.
     */
    public static final String COLUMN_LONG_APPOINTMENT_DATE_TIME="appointment_datetime_in_long";
    /**
     * Declared INTEGER, as isrecommended is, while the is_ flags further down are TEXT columns.
     */
    public static final String COLUMN_SHARE_HEALTH_RECORD_STATUS="otp_status";
    public static final String COLUMN_APPOINTMENT_STATUS
            = "appointment_status";
    public static final String COLOUMN_RECOMMENDATION="recommendation";
    public static final String COLUMN_ISRECOMMENDED="isrecommended";
    public static final String COLUMN_CONSULTING_FEE="consulting_fee_detail";
    public static final String COLUMN_IS_CONSULTING_FEE_PAID="is_consulting_fee_paid";

    public static final String COLUMN_IS_ONLINE_PAYMENT_AVAILABLE="is_online_payment_available";
    public static final String COLUMN_APPOINTMENT_TYPE="appointment_type";
    public static final String COLUMN_IS_BOOKING_ALLOWED="is_booking_allowed";
    public static final String COLUMN_DOCTOR_CATEGORY="doctor_speciality";

    public static final String COLUMN_EXPECTED_REVISIT_TIME = "revisit_time";
    public static final String COLUMN_EXPECTED_REVISIT_DATE = "revisit_date";

    /**
     * Table Structure for downloading  data
     */
    static final String CREATE_TABLE
            = "CREATE TABLE " + NAME + " ("
            + COLUMN_DOCTOR_ID + " TEXT, "
            + COLUMN_PATIENT_IDS + " TEXT , "
            + COLUMN_ADDRESS_ID + " TEXT, "
            + COLUMN_DOCTOR_IMAGE + " TEXT, "
            + COLUMN_CLINIC_NAME + " TEXT, "
            + COLUMN_APPOINTMENT_DURATION + " TEXT, "
            + COLUMN_APPOINTMENT_FEEDBACK + " TEXT, "
            + COLUMN_DOCTOR_NAME + " TEXT, "
            + COLUMN_ADDRESS + " TEXT, "
            + COLUMN_DISTANCE + " TEXT,"
            + COLUMN_ACTUAL_DATE_TIME + " TEXT, "
            + COLUMN_DOCTOR_GENDER + " TEXT,"
            + COLUMN_APPOINTMENT_TIME + " TEXT, "
            + COLUMN_LAST_UPDATED_TIME + " TEXT, "
            + COLUMN_MODE_OF_APPOINTMENT + " TEXT, "
            + COLUMN_CREATION_DATE_TIME + " TEXT, "
            + COLUMN_APPOINTMENT_ID + " TEXT UNIQUE, "

            + COLUMN_LONG_APPOINTMENT_DATE_TIME+" INTEGER, "
            + COLOUMN_RECOMMENDATION+" TEXT, "
            + COLUMN_ISRECOMMENDED+" INTEGER, "
            + COLUMN_SHARE_HEALTH_RECORD_STATUS+" INTEGER, "
            + COLUMN_APPOINTMENT_STATUS + " TEXT,"
            + COLUMN_CONSULTING_FEE+" TEXT,"
            + COLUMN_IS_CONSULTING_FEE_PAID+" TEXT,"
            + COLUMN_IS_ONLINE_PAYMENT_AVAILABLE+" TEXT,"
            + COLUMN_APPOINTMENT_TYPE+" TEXT,"
            + COLUMN_IS_BOOKING_ALLOWED+" TEXT,"
            + COLUMN_DOCTOR_CATEGORY+" TEXT,"
            + COLUMN_EXPECTED_REVISIT_TIME+" TEXT,"
            + COLUMN_EXPECTED_REVISIT_DATE+" TEXT"
            +" );";


    /**
     * Names all thirty columns of the table, in an order different from CREATE_TABLE, so a cursor
     * from a query using this array numbers its columns in this order.
     */
    String[] PROJECTION = {
            COLUMN_DOCTOR_ID, COLUMN_DOCTOR_NAME,
            COLUMN_ADDRESS, COLUMN_APPOINTMENT_FEEDBACK,
            COLUMN_DISTANCE, COLUMN_APPOINTMENT_TIME,
            COLUMN_APPOINTMENT_ID, COLUMN_APPOINTMENT_STATUS,
            COLUMN_ACTUAL_DATE_TIME, COLUMN_DOCTOR_GENDER,
            COLUMN_PATIENT_IDS, COLUMN_LAST_UPDATED_TIME,
            COLUMN_MODE_OF_APPOINTMENT, COLUMN_CREATION_DATE_TIME,
            COLUMN_APPOINTMENT_DURATION, COLOUMN_RECOMMENDATION,
            COLUMN_ISRECOMMENDED, COLUMN_ADDRESS_ID,
            COLUMN_DOCTOR_IMAGE, COLUMN_CLINIC_NAME,
            COLUMN_LONG_APPOINTMENT_DATE_TIME,COLUMN_SHARE_HEALTH_RECORD_STATUS
            , COLUMN_IS_BOOKING_ALLOWED, COLUMN_CONSULTING_FEE,
            COLUMN_IS_CONSULTING_FEE_PAID, COLUMN_IS_ONLINE_PAYMENT_AVAILABLE
            , COLUMN_APPOINTMENT_TYPE, COLUMN_DOCTOR_CATEGORY
            , COLUMN_EXPECTED_REVISIT_DATE, COLUMN_EXPECTED_REVISIT_TIME
    };

    /**
     * IF EXISTS lets the drop succeed on a database where the table was never created, so a drop
     * followed by CREATE_TABLE works on both fresh and existing databases.
     */
    static final String SQL_DROP_TABLE
            = "DROP TABLE IF EXISTS " + NAME;


}
