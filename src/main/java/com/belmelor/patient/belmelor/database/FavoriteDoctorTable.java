/*
 * Defines the SQL schema and column names for a local table of favourite doctors, keyed by the
 * pair of doctor id and address id. CREATE_TABLE, PROJECTION and SQL_DROP_TABLE are all built from
 * NAME and the column constants, and the drop has to run before the create when the table is
 * rebuilt, since CREATE_TABLE fails on an existing table.
 */
package com.belmelor.patient.belmelor.database;

public interface FavoriteDoctorTable {

    static final String NAME = "favdoctordetail";


    public static final String COLUMN_ID="_doctorId";

    public static final String COLUMN_NAME = "name";

    public static final String COLUMN_CATEGORY_TYPE = "categoryType";
    public static final String COLUMN_ADDRESS = "doctorAddress";
    public static final String COLUMN_DOCTOR_IMAGE="doctorImage";

    public static final String COLUMN_ADDRESS_ID="addressId";
    public static final String COLUMN_RECOMMENDATIONS="recommendations";
    public static final String COLUMN_EXPERIENCE="experience";
    public static final String COLUMN_CLINIC_NAME="clinicName";
   public static final String COLUMN_IS_BOOKING_ALLOWED="isbookingallowed";
    public static final String COLUMN_IS_ADDRESS_LIVE="is_address_live";

    /**
     * The composite primary key lets one doctor appear once per address: rows keyed (5, 1) and (5,
     * 2) can coexist, but inserting a second (5, 1) conflicts.
     */
    static final String CREATE_TABLE
            = "CREATE TABLE " + NAME + " ("
            + COLUMN_ID+" INTEGER, "
            + COLUMN_DOCTOR_IMAGE+" TEXT, "
            + COLUMN_NAME + " TEXT, "
            + COLUMN_CATEGORY_TYPE + " TEXT, "
            + COLUMN_ADDRESS + " TEXT, "
            + COLUMN_ADDRESS_ID + " INTEGER, "
            + COLUMN_RECOMMENDATIONS + " INTEGER, "
            + COLUMN_EXPERIENCE + " INTEGER, "
            + COLUMN_CLINIC_NAME + " TEXT, "
              + COLUMN_IS_BOOKING_ALLOWED + " TEXT, "
            + COLUMN_IS_ADDRESS_LIVE + " TEXT, "
            + "PRIMARY KEY ("+COLUMN_ID+", "+COLUMN_ADDRESS_ID+")"

            +");";

    /**
     * Lists all eleven columns, putting addressId after clinicName rather than in its CREATE_TABLE
     * position.
     */
    String[] PROJECTION = {
            COLUMN_ID,COLUMN_DOCTOR_IMAGE, COLUMN_NAME,
            COLUMN_CATEGORY_TYPE,
            COLUMN_ADDRESS, COLUMN_RECOMMENDATIONS,
            COLUMN_EXPERIENCE,  COLUMN_CLINIC_NAME
           , COLUMN_ADDRESS_ID,COLUMN_IS_BOOKING_ALLOWED
            ,COLUMN_IS_ADDRESS_LIVE

    };

    static final String SQL_DROP_TABLE
            = "DROP TABLE IF EXISTS " + NAME;
}
