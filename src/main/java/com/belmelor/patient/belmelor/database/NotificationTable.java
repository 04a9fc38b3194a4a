/*
 * Defines the name, single column and SQL statements for a local notification table.
 */
package com.belmelor.patient.belmelor.database;

public interface NotificationTable {
    static final String NAME = "Notification";

    /**
     * CREATE_TABLE declares this column with no type, so SQLite keeps each value in the type it
     * was given.
     */
    public static final String NOTIFICATION_ID
            = "notification_id";

    /**
     * Table Structure for downloading  data
     */
    static final String CREATE_TABLE
            = "CREATE TABLE " + NAME + " ("
            + NOTIFICATION_ID + " );";

    String[] PROJECTION = {
            NOTIFICATION_ID,
    };

    static final String SQL_DROP_TABLE
            = "DROP TABLE IF EXISTS " + NAME;

}
