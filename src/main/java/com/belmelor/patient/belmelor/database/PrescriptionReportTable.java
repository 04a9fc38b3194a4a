/*
 * Defines the SQL schema and column names for a local table of prescription and report images,
 * each row tying a member id and a doctor to a local image path, cloud path and image URI. The
 * table has no key or UNIQUE column, so inserting the same record twice stores two rows.
 */
package com.belmelor.patient.belmelor.database;

public interface PrescriptionReportTable {

    public static final String COLUMN_DATE="prescription_or_report_date";
    public static final String COLUMN_IS_PRESCRIPTION_OR_REPORT="prescription_or_report";
    public static final String COLUMN_IMAGE_PATH="prescription_report_imagePath";

    public static final String COLUMN_DOCTOR_ID="doctor_id";
    public static final String COLUMN_CLOUD_IMAGE_PATH="cloud_image_path";
    public static final String COLUMN_DOCTOR_NAME="doctor_name";
    public static final String COLUMN_IMAGE_URI_PATH="image_uri_path";

    public static final String COLUMN_MEMBER_ID="member_id";



    static final String NAME = "patient_prescription_report_detail";
    static final String CREATE_TABLE
            = "CREATE TABLE " + NAME + " ("
            + COLUMN_MEMBER_ID+" TEXT, "
            + COLUMN_IMAGE_PATH + " TEXT, "
            + COLUMN_DOCTOR_ID + " TEXT, "
            + COLUMN_DOCTOR_NAME+ " TEXT, "
            + COLUMN_CLOUD_IMAGE_PATH+ " TEXT, "
            + COLUMN_IS_PRESCRIPTION_OR_REPORT + " TEXT, "
            + COLUMN_IMAGE_URI_PATH + " TEXT, "
            + COLUMN_DATE + " TEXT"
            +");";

    /**
     * Lists all eight columns, with the date second rather than last as in CREATE_TABLE.
     */
    String[] PROJECTION = {COLUMN_MEMBER_ID,COLUMN_DATE,
             COLUMN_IS_PRESCRIPTION_OR_REPORT,
            COLUMN_IMAGE_PATH,
            COLUMN_DOCTOR_ID,COLUMN_CLOUD_IMAGE_PATH,COLUMN_DOCTOR_NAME,COLUMN_IMAGE_URI_PATH
    };
    static final String SQL_DROP_TABLE
            = "DROP TABLE IF EXISTS " + NAME;
}
