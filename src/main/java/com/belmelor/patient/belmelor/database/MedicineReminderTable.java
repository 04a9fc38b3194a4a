/*
 * Defines the SQL schema and column names for a local table of medicine reminders, one row per
 * medicine with its dose, start date, duration and time-of-day flags. The create, projection and
 * drop statements are built from NAME and the column constants, and the drop uses IF EXISTS, so it
 * can precede CREATE_TABLE on any database.
 */
package com.belmelor.patient.belmelor.database;

public interface MedicineReminderTable {
    static final String NAME = "medicinereminder";

    public static final String COLUMN_MEDICINE_ID="medicine_id";
    public static final String COLUMN_MEDICINE_NAME="medicine_name";
    public static final String COLUMN_IMAGE_URI="image_uri";
    public static final String COLUMN_TYPE="type";
    public static final String COLUMN_DOSE="dosage";
    public static final String COLUMN_START_DATE="start_date";
    public static final String COLUMN_DURATION="duration";
    public static final String COLUMN_ISBEFORE="isbefore";
    public static final String COLUMN_ISMORNING="ismorning";
    public static final String COLUMN_ISAFTERNOON="isafternoon";
    public static final String COLUMN_ISEVENING="isevening";
    public static final String COLUMN_ISNIGHT="isnight";
    public static final String COLUMN_ISENABLE="isenable";
    public static final String COLUMN_ISEXPIRED="isexpired";

    /**
     * medicine_id is assigned by the database on insert, and medicine_name is UNIQUE, so two
     * reminders with the same medicine name cannot both be stored. Under SQLite's type-affinity
     * rules the declared LONG and BOOLEAN types act as NUMERIC.
     */
    static final String CREATE_TABLE
            = "CREATE TABLE " + NAME + " ("
            + COLUMN_MEDICINE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_MEDICINE_NAME + " TEXT UNIQUE, "
            + COLUMN_IMAGE_URI + " TEXT, "
            + COLUMN_TYPE + " TEXT, "
            + COLUMN_DOSE + " TEXT,"
            + COLUMN_START_DATE + " LONG,"
            + COLUMN_DURATION + " LONG,"
            + COLUMN_ISBEFORE + " TEXT,"
            + COLUMN_ISMORNING + " TEXT,"
            + COLUMN_ISAFTERNOON + " TEXT,"
            + COLUMN_ISEVENING + " TEXT,"
            + COLUMN_ISNIGHT + " TEXT,"
            + COLUMN_ISENABLE + " BOOLEAN,"
            + COLUMN_ISEXPIRED + " BOOLEAN"
            +");";


    /**
     * Omits medicine_id, so rows read through this projection carry no row key.
     */
    String[] PROJECTION = {COLUMN_MEDICINE_NAME,
            COLUMN_IMAGE_URI, COLUMN_TYPE,
            COLUMN_DOSE, COLUMN_START_DATE,
            COLUMN_DURATION, COLUMN_ISBEFORE,
            COLUMN_ISMORNING, COLUMN_ISAFTERNOON,
            COLUMN_ISEVENING, COLUMN_ISNIGHT,
            COLUMN_ISENABLE, COLUMN_ISEXPIRED
    };

    static final String SQL_DROP_TABLE
            = "DROP TABLE IF EXISTS " + NAME;



}
