/*
 * Defines the SQL schema and column names for a local table of reminder times, each with an enable
 * state, request code, alarm status and last-modified date.
 */
package com.belmelor.patient.belmelor.database;

public interface ReminderTimeTable {
    static final String NAME = "remindertime";

    public static final String COLUMN_TIME="Reminder_Time";
    public static final String COLUMN_ISENABLE="Enable_disable_Status";
    public static final  String  COLUMN_REQCODE="Request_Code";
    public static final String COLUMN_ALARM_TYPE="Alarm_Status";
    public static final String COLUMN_LAST_MODIFIED="Last_Modified_Date";

    /**
     * Reminder_Time is NOT NULL, so an insert without a time fails.
     */
    static final String CREATE_TABLE
            = "CREATE TABLE " + NAME + " ("
            + COLUMN_TIME + " TEXT NOT NULL, "
            + COLUMN_ISENABLE + " INTEGER, "
            + COLUMN_REQCODE + " INTEGER, "
            + COLUMN_ALARM_TYPE + " TEXT, "
            + COLUMN_LAST_MODIFIED + " TEXT"
            +");";


    /**
     * Omits Last_Modified_Date, so reads through this projection do not return it.
     */
    String[] PROJECTION = {COLUMN_TIME,
            COLUMN_ISENABLE, COLUMN_REQCODE,
            COLUMN_ALARM_TYPE
    };

    static final String SQL_DROP_TABLE
            = "DROP TABLE IF EXISTS " + NAME;
}
