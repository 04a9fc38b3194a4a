/*
 * Defines the SQL schema and column names for a local table of patient profiles, one row per
 * patient id, covering contact details, demographics, photo locations and body measurements.
 * CREATE_TABLE, PROJECTION and SQL_DROP_TABLE are all built from NAME and these constants, so a
 * renamed constant changes the table and its queries together, and SQL_DROP_TABLE has to run
 * before CREATE_TABLE when an existing table is rebuilt.
 */
package com.belmelor.patient.belmelor.database;

public interface ProfileTable {
    static final String NAME = "patient";

    /**
     * Primary key of the table, so each patient id occurs once; the appointment table stores its
     * patient id under this same column name.
     */
    public static final String COLUMN_PATIENT_ID = "patientId";

    public static final String COLUMN_PHONE_NUMBER = "phone_number";

    public final static String COLUMN_PHONE_NUMBER_VERIFIED
            = "phone_number_verified";
    public static final String COLUMN_FIRST_NAME = "first_name";
    public static final String COLUMN_LAST_NAME = "last_name";
    public static final String COLUMN_FULL_NAME = "full_name";
    /**
     * Stored as INTEGER, unlike phone_number_verified, which is a TEXT column.
     */
    public static final String COLUMN_IS_PRIMARY_USER = "primary_patient";
    public static final String COLUMN_BLOOD_GROUP = "blood_group";
    public static final String COLUMN_GENDER = "gender";
    public static final String COLUMN_DATE_OF_BIRTH = "date_of_birth";
    /**
     * Age, height and weight are TEXT columns, so sorting on them compares strings: '9' sorts
     * after '10'.
     */
    public static final String COLUMN_AGE = "age";

    public static final String COLUMN_CITY = "city";
    public static final String COLUMN_COUNTRY = "country";
    public static final String COLUMN_EMAIL_ID = "email_id";
    public static final String COLUMN_LOCAL_PHOTO_URI = "local_photo_uri";
    public static final String COLUMN_CLOUD_PHOTO_URI = "cloud_photo_uri";
    public static final String COLUMN_REGRISTRATION_DATE
            = "patientSystemRegristrationDate";
    public static final String COLUMN_HEIGHT = "height";
    public static final String COLUMN_WEIGHT = "weight";

    static final String CREATE_TABLE
            = "CREATE TABLE " + NAME + " ("
            + COLUMN_PATIENT_ID + " TEXT PRIMARY KEY, "
            + COLUMN_PHONE_NUMBER + " TEXT, "
            + COLUMN_PHONE_NUMBER_VERIFIED + " TEXT, "
            + COLUMN_FIRST_NAME + " TEXT, "
            + COLUMN_LAST_NAME + " TEXT, "
            + COLUMN_FULL_NAME+" TEXT, "
            + COLUMN_IS_PRIMARY_USER + " INTEGER, "
            + COLUMN_BLOOD_GROUP + " TEXT, "
            + COLUMN_GENDER + " TEXT, "
            + COLUMN_DATE_OF_BIRTH + " TEXT, "
            + COLUMN_AGE + " TEXT, "
            + COLUMN_CITY + " TEXT, "
            + COLUMN_COUNTRY + " TEXT, "
            + COLUMN_EMAIL_ID+ " TEXT, "
            + COLUMN_LOCAL_PHOTO_URI + " TEXT, "
            + COLUMN_CLOUD_PHOTO_URI + " TEXT, "
            + COLUMN_REGRISTRATION_DATE + " TEXT, "
            + COLUMN_HEIGHT + " TEXT, "
            + COLUMN_WEIGHT + " TEXT"
            +");";


    /**
     * Lists all nineteen columns in its own order, with full_name last, so cursor column positions
     * follow this array rather than CREATE_TABLE.
     */
    String[] PROJECTION = {COLUMN_PATIENT_ID, COLUMN_PHONE_NUMBER,
            COLUMN_PHONE_NUMBER_VERIFIED, COLUMN_FIRST_NAME,
            COLUMN_LAST_NAME, COLUMN_BLOOD_GROUP, COLUMN_IS_PRIMARY_USER,
            COLUMN_GENDER, COLUMN_DATE_OF_BIRTH, COLUMN_AGE, COLUMN_CITY,COLUMN_EMAIL_ID, COLUMN_COUNTRY, COLUMN_LOCAL_PHOTO_URI,
            COLUMN_CLOUD_PHOTO_URI, COLUMN_REGRISTRATION_DATE, COLUMN_HEIGHT,
            COLUMN_WEIGHT, COLUMN_FULL_NAME
    };

    static final String SQL_DROP_TABLE
            = "DROP TABLE IF EXISTS " + NAME;
}
