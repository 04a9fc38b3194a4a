/*
 * Keeps the app's local SQLite store of patient profiles, booked appointments, favorite doctors,
 * medicine reminders, reminder session times, prescription or report images and notification ids,
 * behind one shared helper instance. Callers obtain that instance through initialize or
 * getInstance(Context) and then call query methods, which either hand back a raw Cursor that the
 * caller must close or map rows into model objects, and write methods that build ContentValues and
 * insert, update or delete. Appointment rows are sorted into upcoming and past purely by the
 * appointment_status string, and each method lists its own status set. An appointment's time is
 * stored twice, as the server text and as milliseconds in appointment_datetime_in_long, and the
 * range filters use only the millisecond column. Medicine reminder writes are followed by
 * ReminderUtility calls so that scheduled alarms follow the table. onCreate builds the schema and
 * onUpgrade migrates older files by rebuilding tables.
 */
package com.belmelor.patient.belmelor.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import com.belmelor.patient.belmelor.constants.ReminderConstants;
import com.belmelor.patient.belmelor.helper.DateTimeUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.helper.ReminderUtility;
import com.belmelor.patient.belmelor.helper.SessionManagerHelper;
import com.belmelor.patient.belmelor.model.BookAppointment;
import com.belmelor.patient.belmelor.model.BookAppointments;
import com.belmelor.patient.belmelor.model.CommonAppointment;
import com.belmelor.patient.belmelor.model.CompletePastAppointment;
import com.belmelor.patient.belmelor.model.DoctorFav;
import com.belmelor.patient.belmelor.model.FavoritesJson;
import com.belmelor.patient.belmelor.model.MedicineReminder;
import com.belmelor.patient.belmelor.model.PatientDetail;
import com.belmelor.patient.belmelor.model.ReportPrescription;
import com.belmelor.patient.belmelor.model.SearchDoctorJson;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

/**
 * As a SQLiteOpenHelper the database file is opened lazily on the first getReadableDatabase or
 * getWritableDatabase call, and onCreate or onUpgrade run inside that first call, not when the
 * helper is constructed.
 */
public class BelmelorDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = BelmelorDatabaseHelper.class.getSimpleName();
    private static final String DB_NAME = "belmelor";
    private static final String DB_SUFFIX = ".db";
    /**
     * The file name is DB_NAME plus DB_SUFFIX, giving "belmelor.db". DB_VERSION is compared with
     * the version stored in that file, so raising it triggers onUpgrade and needs a matching
     * oldVersion branch there.
     */
    private static final int DB_VERSION = 6;
    /**
     * Locale.getDefault() is read once when the class loads, and the suppression silences the lint
     * check about that. The 'Z' in the pattern is a quoted literal, not a zone field, so parsed
     * strings are read in the device's default time zone and the resulting milliseconds change
     * with that zone.
     */
    @SuppressLint("ConstantLocale")
    public static final SimpleDateFormat sTimeFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
    /**
     * Holds the single helper. initialize always replaces it, while getInstance(Context) only
     * fills it when it is still null.
     */
    private static BelmelorDatabaseHelper mInstance;
    /**
     * Shared by the medicine reminder methods to set, cancel and restart alarms after their table
     * changes.
     */
    private final ReminderUtility mReminderUtility = new ReminderUtility();

    /**
     * Private, so instances come only from initialize or getInstance(Context). The version passed
     * here is what makes SQLiteOpenHelper choose between onCreate and onUpgrade.
     */
    private BelmelorDatabaseHelper(Context context) {
        super(context, DB_NAME + DB_SUFFIX, null, DB_VERSION);
    }

    /**
     * Counts rows for one appointment id whose status is one of the five past statuses.
     * appointment_id is UNIQUE in both the created and the migrated BookAppointment table, so the
     * result is 0 or 1. try-with-resources closes the cursor even when reading the count throws.
     */
    private int fetchPastAppointmentAccToAppointmentId(String appointmentId) {
        Log.d(TAG, "fetchPastAppointmentAccToAppointmentId(), AppointmentId: " + appointmentId);
        int count = 0;
        try (Cursor cursor = getReadableDB().query("BookAppointment", BookAppointmentTable.PROJECTION,
                "( appointment_status in (?,?,?,?,?) AND appointment_id in (?) ) ",
                new String[]{"cancel_by_doctor",
                        "cancel_by_patient",
                        "cancel_by_patient_from_mob", "Diagnosed",
                        "NoShow", appointmentId}, null, null, null)) {
            if (cursor != null) {
                count = cursor.getCount();
            }
        }
        return count;
    }

    /**
     * Parses a server date-time string with DateTimeUtils' formatter and returns its epoch
     * milliseconds. setTimeInMillis replaces the whole calendar state, so the fields cleared above
     * do not carry into the result, which equals bookedDateTime.getTime(). A parse failure leaves
     * this method through the declared ParseException.
     */
    private long getBookedSlotTimeInMS(String time) throws ParseException {
        Log.d(TAG, "getBookedSlotTimeInMS(): Converting booked slot time ion milliseconds");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        Date bookedDateTime = DateTimeUtils.getServerDateFormatter().parse(time);
        Log.d(TAG, "getBookedSlotTimeInMS(): BookedDate.getTime() : " + bookedDateTime.getTime());
        calendar.setTimeInMillis(bookedDateTime.getTime());
        return calendar.getTimeInMillis();
    }

    /**
     * Runs a favorites query whose selection and arguments come from the caller, with one argument
     * per "?" in order. It returns a cursor already moved to the first row, or null after closing
     * the cursor when nothing matched. The caller closes a non-null result.
     */
    private Cursor getFavoriteFromDBQuery(String[] categoryType, String query) {
        Log.d(TAG, "getFavoriteFromDBQuery() is called");
        SQLiteDatabase db = getReadableDB();
        Cursor cursor = db.query("favdoctordetail", FavoriteDoctorTable.PROJECTION, query, categoryType, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
            } else {
                cursor.close();
                return null;
            }
        }
        return cursor;
    }

    /**
     * Counts favorites for one doctor and address pair. Because (_doctorId, addressId) is the
     * table's primary key, the count is 0 or 1, and saveFavoriteDoctorList uses it to choose
     * between update and insert.
     */
    private int getFavoriteList(long doctorId, long addressId) {
        Log.d(TAG, "getFavoriteList(), DoctorId: " + doctorId + ", AddressId: " + addressId);
        int count = 0;
        SQLiteDatabase db = getReadableDB();
        Cursor cursor = db.query("favdoctordetail", FavoriteDoctorTable.PROJECTION, "_doctorId=? AND addressId=?", new String[]{String.valueOf(doctorId), String.valueOf(addressId)}, null, null, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Returns the stored instance without creating one, so it is null until initialize or
     * getInstance(Context) has run.
     */
    public static BelmelorDatabaseHelper getInstance() {
        return mInstance;
    }

    /**
     * Creates the helper on the first call and afterwards returns the same object, so the context
     * passed on later calls is not used.
     */
    public static BelmelorDatabaseHelper getInstance(Context context) {
        Log.d(TAG, "getInstance()");
        if (mInstance == null) {
            mInstance = new BelmelorDatabaseHelper(context);
        }
        return mInstance;
    }

    /**
     * Expects a cursor already on its first row that has patientId and full_name columns. It reads
     * getCount() rows, closes the cursor, then sorts by name. Long.parseLong throws
     * NumberFormatException if a stored id is not numeric.
     */
    private List<PatientDetail> getPatientIdNameList(Cursor cursor) {
        Log.d(TAG, "getPatientIdNameList(), Get all patients id and name ");
        List<PatientDetail> patientDetailArrayList = new ArrayList<>();
        for (int i = 0; i < cursor.getCount(); i++) {
            PatientDetail patientDetail = new PatientDetail();
            patientDetail.setPatientId(Long.parseLong(cursor.getString(cursor.getColumnIndex("patientId"))));
            patientDetail.setFullName(cursor.getString(cursor.getColumnIndex("full_name")));
            patientDetailArrayList.add(patientDetail);
            cursor.moveToNext();
        }
        cursor.close();

        Collections.sort(patientDetailArrayList, new Comparator<PatientDetail>() {
            @Override
            public int compare(PatientDetail o1, PatientDetail o2) {
                // A pair where either name is null compares as equal, so such entries keep no
                // defined place. String.compareTo is case-sensitive: "Xy" sorts before "ab"
                // because upper-case letters have lower code points.
                if (o1.getFullName() != null && o2.getFullName() != null)
                    return o1.getFullName().compareTo(o2.getFullName());
                else return 0;
            }
        });

        return patientDetailArrayList;
    }

    /**
     * Reads the current row of a positioned cursor and returns the local URI at index 0 and the
     * cloud URI at index 1. fetchPatientImage callers depend on that order.
     */
    private ArrayList<String> getPatientImage(Cursor cursor) {
        Log.d(TAG, "getPatientImage()");
        ArrayList<String> list = new ArrayList<>();
        list.add(cursor.getString(cursor.getColumnIndex("local_photo_uri")));
        list.add(cursor.getString(cursor.getColumnIndex("cloud_photo_uri")));
        return list;
    }

    /**
     * Every write path in this class obtains its database through this wrapper.
     */
    private SQLiteDatabase getWritableDB() {
        return getWritableDatabase();
    }

    /**
     * Unlike getInstance(Context), this always builds a new helper and drops the reference to any
     * earlier one.
     */
    public static void initialize(Context context) {
        mInstance = new BelmelorDatabaseHelper(context);
    }

    /**
     * Stores one favorite from a search result using only the first address, so an empty address
     * list throws IndexOutOfBoundsException before anything is written. The stored category comes
     * from searchDoctorJson. Booleans are written as the text "true" or "false", and
     * is_address_live is always "true". insert returns -1 instead of throwing when the doctor and
     * address pair is already present, which leaves the existing row unchanged.
     */
    public void addFavoriteDoctor(SearchDoctorJson searchDoctorJson, String categoryType) {
        Log.d(TAG, "addFavoriteDoctor(), Speciality: "+categoryType);
        SQLiteDatabase db = getWritableDB();
        ContentValues cv = new ContentValues();
        cv.put("doctorImage", searchDoctorJson.getDoctorImage());
        cv.put("_doctorId", searchDoctorJson.getDoctorId());
        cv.put("name", searchDoctorJson.getFullName(false));
        cv.put("categoryType", searchDoctorJson.getCategorytype());
        cv.put("clinicName", searchDoctorJson.getAddress().get(0).getHouseNo());
        cv.put("doctorAddress", String.valueOf(searchDoctorJson.getAddress().get(0).getLocation()));
        cv.put("experience", searchDoctorJson.getYearOfExperience());
        cv.put("recommendations", searchDoctorJson.getRecommendations());
        cv.put("addressId", searchDoctorJson.getAddress().get(0).getAddressId());
        cv.put("isbookingallowed", String.valueOf(searchDoctorJson.isBookingAllowed()));
        cv.put("is_address_live", String.valueOf(true));
        db.insert("favdoctordetail", null, cv);
    }

    /**
     * ContentValues stores the boolean as integer 1 or 0 in primary_patient. isPrimaryMember and
     * setMemberDetails read it back as the text "1" or "0".
     */
    public void changePrimaryPatient(String patientId, boolean isPrimaryMember) {
        Log.d(TAG, "changePrimaryPatient(), PatientId: "+patientId+", PrimaryPatient: "+isPrimaryMember);
        SQLiteDatabase db = getWritableDB();
        String whereClause = "patientId=?";
        String[] whereArg = {patientId};

        ContentValues contentValue = new ContentValues();
        contentValue.put("primary_patient", isPrimaryMember);
        db.update("patient", contentValue, whereClause, whereArg);
    }

    /**
     * Returns 1 when the id is in patient (patientId is the primary key) and 0 otherwise. Any
     * exception while querying is printed and also yields 0.
     */
    public int checkForMemberExistence(String whereArg) {
        Log.d(TAG, "checkForMemberExistence(), PatientId: "+whereArg);
        SQLiteDatabase db = getReadableDB();
        int memberExist = 0;
        try {
            Cursor cursor = db.rawQuery("SELECT patientId FROM patient WHERE patientId = ? ", new String[]{whereArg});
            memberExist = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return memberExist;
    }

    /**
     * Empties six tables but leaves remindertime untouched, so reminder session times and their
     * enable flags survive. saveDefaultReminderTimes therefore does not reinsert its defaults
     * after this call.
     */
    public void clearAllTable() {
        Log.d(TAG, "clearAllTable()");
        SQLiteDatabase db = getWritableDB();
        db.delete("patient", null, null);
        db.delete("BookAppointment", null, null);
        db.delete("favdoctordetail", null, null);
        db.delete("medicinereminder", null, null);
        db.delete("patient_prescription_report_detail", null, null);
        db.delete("Notification", null, null);
    }

    /**
     * Returns the number of rows in patient, or 0 when the table is empty or the query yields no
     * cursor, the same value getNumberOfMember returns.
     */
    public int countMemberList() {
        Log.d(TAG, "countMemberList()");
        SQLiteDatabase db = getReadableDB();
        int count;
        Cursor cursor = db.query("patient", ProfileTable.PROJECTION, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getCount();
                cursor.close();
                return count;
            }
            cursor.close();
            return 0;
        } else {
            return 0;
        }
    }


    /**
     * Both the doctor and the address must match, so other addresses of the same doctor stay as
     * favorites.
     */
    public void deleteFavoriteDoctorDetail(String doctorId, String addressId) {
        Log.d(TAG, "deleteFavoriteDoctorDetail(), DoctorId: "+doctorId);
        SQLiteDatabase db = getWritableDB();
        String whereClause = "_doctorId=? AND addressId=?";
        String[] whereArg = {doctorId, addressId};
        db.delete("favdoctordetail", whereClause, whereArg);
    }

    /**
     * The reminder row is removed before ReminderUtility is called, so alarm handling that runs
     * afterwards works with the table as it is without this medicine.
     */
    public void deleteMedicineFromDB(Context context, String medicineName) {
        Log.d(TAG, "deleteMedicineFromDB(), MedicineName: "+medicineName);
        SQLiteDatabase db = getWritableDB();
        String whereClause = "medicine_name=?";
        db.delete("medicinereminder", whereClause, new String[]{medicineName});
        mReminderUtility.disableTimeOfDisableMedicine(context);
    }

    /**
     * Deletes through getReadableDatabase, which normally returns the same writable connection, so
     * the delete takes effect. It is paired with updateBookAppointmentMergedPatientId, which moves
     * that member's appointments to another patientId.
     */
    public void deleteMergedMember(String patientId) {
        Log.d(TAG, "deleteMergedMember(), MergeMemberId: "+patientId);
        SQLiteDatabase db = getReadableDB();
        String whereClause = "patientId=?";
        String[] whereArg = {patientId};
        db.delete("patient", whereClause, whereArg);
    }

    /**
     * Deletes all upcoming appointments
     */
    public void deleteUpcomingAppointment() {
        // Rows in the past statuses (cancelled, Diagnosed, NoShow) are kept; only the seven listed
        // statuses are removed.
        Log.d(TAG, "deleteUpcomingAppointment()");
        SQLiteDatabase db = getWritableDB();
        String whereClause = "( appointment_status in (?,?,?,?,?,?,?) )";
        String[] whereArg = {"Booked", "Confirmed", "Has_Arrived", "Draft", "ResDraft", "teleDraft", "teleDraftAutoCancel"};
        db.delete("BookAppointment", whereClause, whereArg);
    }

    /**
     * Sets isenable to 1 or 0 for the named medicine. When enabling, it reads the meal and session
     * flags back and asks ReminderUtility to arm the alarms; when disabling, it lets
     * ReminderUtility re-evaluate alarms. The enable path expects a row with that name: on an
     * empty cursor the column reads throw CursorIndexOutOfBoundsException.
     */
    public void enableOrDisableMedicineReminder(Context context, String medicineName, boolean status) {
        Log.d(TAG, "enableOrDisableMedicineReminder(), MedicineName: "+medicineName+", IsEnable: "+status);
        SQLiteDatabase db = getWritableDB();
        SQLiteDatabase db1 = getReadableDB();
        ContentValues contentValues = new ContentValues();
        contentValues.put("isenable", status);
        db.update("medicinereminder", contentValues, "medicine_name=?", new String[]{medicineName});

        if (status) {
            String query = "SELECT isbefore , ismorning , isafternoon , isevening , isnight FROM medicinereminder WHERE medicine_name=?";
            Cursor cursor = db1.rawQuery(query, new String[]{medicineName});
            cursor.moveToFirst();
            boolean isMorning = false, isNoon = false, isEvening = false, isNight = false;
            // The session columns are TEXT but hold the output of booleanToBinary. getInt converts
            // stored text such as "1" to 1, and any non-zero value counts as set.
            int isMorningBit = cursor.getInt(cursor.getColumnIndex("ismorning"));
            if (isMorningBit != 0) {
                isMorning = true;
            }
            int isAfterNoonBit = cursor.getInt(cursor.getColumnIndex("isafternoon"));
            if (isAfterNoonBit != 0) {
                isNoon = true;
            }
            int isEveningBit = cursor.getInt(cursor.getColumnIndex("isevening"));
            if (isEveningBit != 0) {
                isEvening = true;
            }
            int isNightBit = cursor.getInt(cursor.getColumnIndex("isnight"));
            if (isNightBit != 0) {
                isNight = true;
            }
            // isbefore is passed on as its raw integer, without mapping to a boolean, so
            // setTimerOnFirst receives whatever number the meal status was stored as.
            int isBeforeIsAfterBit = cursor.getInt(cursor.getColumnIndex("isbefore"));
            mReminderUtility.setTimerOnFirst(isBeforeIsAfterBit, isMorning, isNoon, isEvening, isNight, context);
            cursor.close();
        } else {
            mReminderUtility.disableTimeOfDisableMedicine(context);
        }
    }

    /**
     * Returns [local_photo_uri, cloud_photo_uri] for the patient, or null when there is no such
     * row or no cursor. Either URI can be null inside the list.
     */
    public ArrayList<String> fetchPatientImage(String patientId) {
        Log.d(TAG, "fetchPatientImage(), PatientId: "+patientId);
        SQLiteDatabase db = getReadableDB();

        Cursor cursor = db.query("patient", new String[]{"patientId", "cloud_photo_uri", "local_photo_uri"}, "patientId =?", new String[]{patientId}, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                ArrayList<String> list = getPatientImage(cursor);
                cursor.close();
                return list;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns members sorted by full name through getPatientIdNameList, which also closes the
     * cursor, or null when the patient table is empty.
     */
    public List<PatientDetail> getAllMemberPatientNameAndId() {
        Log.d(TAG, "getAllMemberPatientNameAndId()");
        SQLiteDatabase db = getReadableDB();
        Cursor cursor = db.query("patient", new String[]{"patientId", "full_name"}, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                return getPatientIdNameList(cursor);
            } else {
                cursor.close();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns actual_appointment_time for the id. It expects a matching row: with none,
     * moveToFirst fails and the column read throws CursorIndexOutOfBoundsException.
     */
    public String getAppointmentActualDateTime(long appointmentId) {
        Log.d(TAG, "hasAppointmentTimeChanged(), AppointmentId: "+appointmentId);
        SQLiteDatabase db = getReadableDB();
        String query = "appointment_id=?";
        String[] queryArg = {String.valueOf(appointmentId)};
        Cursor cursor = db.query("BookAppointment", BookAppointmentTable.PROJECTION, query, queryArg, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            String time = cursor.getString(cursor.getColumnIndex("actual_appointment_time"));
            cursor.close();
            return time;
        } else {
            return null;
        }
    }

    /**
     * Formats the given instant as a yyyy-MM-dd day in the Asia/Kolkata zone and matches it as a
     * substring of the stored appointment text, limited to four upcoming statuses and one doctor.
     * For instance an instant at 00:30 in that zone is 19:00 UTC on the previous day, and the
     * pattern uses the zone's day, not the UTC one. The cursor is returned unpositioned and the
     * caller closes it.
     */
    public Cursor getAppointmentListOnDateClick(long datInLong, long doctorId) {
        Log.d(TAG, "getAppointmentListOnDateClick(), MilliSeconds: "+datInLong+", DoctorId: "+doctorId);
        SQLiteDatabase db = getReadableDB();
        String query = "( appointment_status=? OR appointment_status=? OR appointment_status=? OR appointment_status=? )  AND appointment_datetime LIKE ? AND doctor_id=?";

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        String s = formatter.format(datInLong);

        String whereClause = "%" + s + "%";
        String[] queryArg = {"Booked", "Confirmed", "Has_Arrived", "Draft", whereClause, String.valueOf(doctorId)};

        return db.query("BookAppointment", BookAppointmentTable.PROJECTION, query, queryArg, null, null, null);
    }

    /**
     * Returns isrecommended for the appointment, 0 when no row matches, and 0 for a stored NULL
     * because getInt reads NULL as 0. updateRecommendation is what sets it to 1.
     */
    public int getAppointmentRecommendation(String appointmentId) {
        Log.d(TAG, "getAppointmentRecommendation(), AppointmentID: "+appointmentId);
        int recommendation = 0;
        SQLiteDatabase db = getReadableDB();
        String whereClause = "appointment_id =?";
        String[] whereArg = {appointmentId};
        Cursor cursor = db.query("BookAppointment", new String[]{"isrecommended"}, whereClause, whereArg, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                recommendation = cursor.getInt(cursor.getColumnIndex("isrecommended"));
                cursor.close();
            }
        }
        return recommendation;
    }

    /**
     * Only Has_Arrived, Confirmed or Booked rows count. The time is parsed from the
     * appointment_datetime text with the server formatter rather than taken from
     * appointment_datetime_in_long. It returns 0 when no such row exists, and a stored text the
     * formatter rejects ends in ParseException.
     */
    public long getAppointmentTimeInLong(String appointmentId) throws ParseException {
        Log.d(TAG, "getArrivedAppointmentTimeInLong(), AppointmentId: "+appointmentId);
        SQLiteDatabase db = getWritableDB();
        String query = "( appointment_id=? AND (appointment_status=? OR appointment_status=? OR appointment_status=? )) ";
        String[] queryArg = {appointmentId, "Has_Arrived", "Confirmed", "Booked"};
        Cursor cursor = db.query("BookAppointment", BookAppointmentTable.PROJECTION, query, queryArg, null, null, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            String appointmentTime = cursor.getString(cursor.getColumnIndex("appointment_datetime"));
            cursor.close();
            Date date = DateTimeUtils.getServerDateFormatter().parse(appointmentTime);
            return date.getTime();
        } else {
            cursor.close();
            return 0;
        }
    }

    /**
     * Same lookup as getAppointmentTimeInLong but restricted to Has_Arrived, so a Confirmed or
     * Booked appointment returns 0.
     */
    public long getArrivedAppointmentTimeInLong(String appointmentId) throws ParseException {
        Log.d(TAG, "getArrivedAppointmentTimeInLong(), AppointmentId: "+appointmentId);
        SQLiteDatabase db = getWritableDB();
        String query = "( appointment_id=? AND appointment_status=? ) ";
        String[] queryArg = {appointmentId, "Has_Arrived"};

        Cursor cursor = db.query("BookAppointment", BookAppointmentTable.PROJECTION, query, queryArg, null, null, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            String appointmentTime = cursor.getString(cursor.getColumnIndex("appointment_datetime"));
            cursor.close();
            Date date = DateTimeUtils.getServerDateFormatter().parse(appointmentTime);
            return date.getTime();
        } else {
            cursor.close();
            return 0;
        }
    }

    /**
     * Counts a patient's appointments in seven upcoming statuses whose millisecond time is at or
     * after the start of today in the device's time zone. Because the cutoff is midnight,
     * appointments earlier today still count. MILLISECOND is not cleared, so the cutoff lies
     * between 0 and 999 ms after midnight. For example, a call at 10:15:30.250 gives a cutoff of
     * 00:00:00.250 today.
     */
    public int getCountOfUpcomingAppointments(long patientId) {
        Log.d(TAG, "getCountOfUpcomingAppointments()");
        SQLiteDatabase db = getReadableDB();
        Calendar cs = Calendar.getInstance();
        long currentTime = new Date().getTime();
        cs.setTimeInMillis(currentTime);
        cs.set(Calendar.HOUR_OF_DAY, 0);
        cs.set(Calendar.MINUTE, 0);
        cs.set(Calendar.SECOND, 0);
        Log.i("Time", cs.getTime().toString());
        String query = "( appointment_status in (?,?,?,?,?,?,?) )  AND appointment_datetime_in_long >= ? AND patientId=?";

        String[] arg = new String[]{"Booked", "Confirmed",
                "Has_Arrived", "Draft", "ResDraft", "teleDraft",
                "teleDraftAutoCancel", String.valueOf(cs.getTimeInMillis()), String.valueOf(patientId)};
        Cursor cursor = db.query("BookAppointment", BookAppointmentTable.PROJECTION, query, arg, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int count = cursor.getCount();
                cursor.close();
                return count;
            } else {
                cursor.close();
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Returns every Diagnosed appointment whose mode_of_appointment is "mobileapp", unpositioned.
     * The caller closes the cursor.
     */
    public Cursor getDiagnosedAppointmentForRateMyApp() {
        Log.d(TAG, "getDiagnosedAppointmentForRateMyApp()");
        SQLiteDatabase db = getReadableDB();

        String query = "( appointment_status = ?  AND mode_of_appointment = ?)";

        String[] arg = new String[]{"Diagnosed", "mobileapp"};

        return db.query("BookAppointment", BookAppointmentTable.PROJECTION, query, arg, null, null, null);
    }

    /**
     * Builds one LIKE clause per specialty. All spaces are removed first, then the text is split
     * on "/". For example "Skin / Hair" becomes "Skin/Hair", giving arguments "%Skin%" and
     * "%Hair%" and the selection "categoryType LIKE ? OR categoryType LIKE ?". SQLite LIKE ignores
     * case only for ASCII letters, and a stored value matches only if it contains the space-free
     * text. The result comes from getFavoriteFromDBQuery: positioned, or null when nothing
     * matches.
     */
    public Cursor getFavoriteAccToSpeciality(String categoryType) {
        Log.d(TAG, "getFavoriteAccToSpeciality(), CategoryType: "+categoryType);
        String query;
        String[] doctorCategory;
        String commaSeparatedCategory = categoryType.replaceAll(" ", "");

        if (commaSeparatedCategory.contains("/")) {
            String[] commaSeparate = commaSeparatedCategory.split("/");

            doctorCategory = new String[commaSeparate.length];
            query = "";
            for (int i = 0; i < commaSeparate.length; i++) {
                doctorCategory[i] = "%" + commaSeparate[i] + "%";

                if (i == commaSeparate.length - 1) {
                    query = query.concat("categoryType LIKE ?");
                } else {
                    query = query.concat("categoryType LIKE ? OR ");
                }
            }
        } else {
            query = "categoryType LIKE ?";
            doctorCategory = new String[]{"%" + commaSeparatedCategory + "%"};

        }

        return getFavoriteFromDBQuery(doctorCategory, query);
    }

    /**
     * Every branch returns the cursor as queried, so the result may be empty and is never moved to
     * its first row. The caller closes it.
     */
    public Cursor getFavoriteDoctorDetail() {
        Log.d(TAG, "getFavoriteDoctorDetail()");
        SQLiteDatabase db = getReadableDB();
        Cursor cursor = db.query("favdoctordetail", FavoriteDoctorTable.PROJECTION, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() <= 0) {
                return cursor;
            }
            return cursor;
        } else {
            return cursor;
        }
    }

    /**
     * forFeedBack picks which of the two columns is read: true returns appointment_feedback and
     * false returns appointment_status. It returns null when the appointment is absent or the
     * column holds NULL, and the cursor is closed on every path.
     */
    public String getFeedBackAndStatus(String appointmentId, boolean forFeedBack) {
        Log.d(TAG, "getFeedBackAndStatus(), AppointmentID: "+appointmentId);
        String feedBackOrStatus = null;
        SQLiteDatabase db = getReadableDB();
        String whereClause = "appointment_id =?";
        String[] whereArg = {appointmentId};
        Cursor cursor = db.query("BookAppointment", new String[]{"appointment_feedback", "appointment_status"}, whereClause, whereArg, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int column = 0;
                if (forFeedBack) {
                    column = cursor.getColumnIndex("appointment_feedback");
                } else {
                    column = cursor.getColumnIndex("appointment_status");
                }
                feedBackOrStatus = cursor.getString(column);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return feedBackOrStatus;
    }

    /**
     * medicine_name is UNIQUE, so the cursor holds at most one row. It is returned unpositioned
     * and the caller closes it.
     */
    public Cursor getMedicineDetailsByName(String medicineName) {
        Log.d(TAG, "getMedicineDetailsByName(), MedicineName: "+medicineName);
        SQLiteDatabase db = getReadableDB();
        String whereClause = "medicine_name=?";
        return db.query("medicinereminder", MedicineReminderTable.PROJECTION, whereClause, new String[]{medicineName}, null, null, null);
    }

    /**
     * The argument is a complete SQL statement run with no bind arguments, so the caller is
     * responsible for its text and quoting. The cursor is unpositioned and the caller closes it.
     */
    public Cursor getMedicineDetailsByStatus(String query) {
        Log.d(TAG, "getMedicineDetailsByStatus(), Query is: "+query);
        SQLiteDatabase db = getReadableDB();
        return db.rawQuery(query, null);
    }

    /**
     * Reads every patient row and maps it through setMemberDetails, which returns null when the
     * table is empty and closes the cursor otherwise.
     */
    public ArrayList<PatientDetail> getMemberDetails() {
        Log.d(TAG, "getMemberDetails()");
        SQLiteDatabase db = getReadableDB();
        Cursor cursor = db.query("patient", ProfileTable.PROJECTION, null, null, null, null, null);
        return setMemberDetails(cursor);
    }

    /**
     * Returns {full_name, gender} for the member. It expects the row to exist, because a read on
     * an empty cursor throws CursorIndexOutOfBoundsException.
     */
    public String[] getMemberName(String whereArg) {
        Log.d(TAG, "getMemberName(), MemberId: "+whereArg);
        SQLiteDatabase db = getReadableDB();
        String whereClause = "patientId=?";
        String[] arg = {whereArg};
        Cursor cursor = db.query("patient", ProfileTable.PROJECTION, whereClause, arg, null, null, null);
        cursor.moveToFirst();
        String name = cursor.getString(cursor.getColumnIndex("full_name"));
        String gender = cursor.getString(cursor.getColumnIndex("gender"));
        cursor.close();
        return new String[]{name, gender};
    }

    /**
     * The cursor is moved to its first row only when a row exists, so callers must check
     * getCount() before reading. The caller closes it.
     */
    public Cursor getMemberNameAndImage(String patientId) {
        Log.d(TAG, "getMemberNameAndImage(), memberId: "+patientId);
        SQLiteDatabase db = getReadableDB();
        String whereClause = "patientId=?";
        Cursor cursor = db.query("patient", new String[]{"full_name", "cloud_photo_uri"}, whereClause, new String[]{patientId}, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
            }
        }
        return cursor;
    }

    /**
     * Returns the full profile projection for one patient, unpositioned, with zero or one rows
     * because patientId is the primary key.
     */
    public Cursor getMemberProfileDetail(String patientId) {
        Log.d(TAG, "getMemberProfileDetail(), MemberId: "+patientId);
        SQLiteDatabase db = getReadableDB();
        String profileDetailQuery = "patientId=?";
        String[] profileDetailArg = {patientId};
        return db.query("patient", ProfileTable.PROJECTION, profileDetailQuery, profileDetailArg, null, null, null);
    }

    /**
     * Returns all stored notification ids, unpositioned. Duplicates are possible because the
     * Notification table has no key.
     */
    public Cursor getNotificationIdsFromDb() {
        Log.d(TAG, "getNotificationIdsFromDb()");
        SQLiteDatabase db = getReadableDB();
        return db.query("Notification", NotificationTable.PROJECTION, null, null, null, null, null);
    }

    /**
     * Counts rows in patient; returns 0 if the query yields no cursor.
     */
    public int getNumberOfMember() {
        Log.d(TAG, "getNumberOfMember()");
        int count = 0;
        SQLiteDatabase db = getReadableDB();
        Cursor cursor = db.query("patient", ProfileTable.PROJECTION, null, null, null, null, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Picks the Diagnosed appointment with the greatest updatedtm. The column is TEXT, so ordering
     * is by string comparison, which follows time order only while every value has the same
     * fixed-width format. It returns the cursor unpositioned, or null after closing it when there
     * is none.
     */
    public Cursor getOnePastAppointmentDetail() {
        Log.d(TAG, "getOnePastAppointmentDetail()");
        SQLiteDatabase db = getReadableDB();
        String query = "appointment_status = ? ";
        String[] queryArg = new String[]{"Diagnosed"};
        Cursor cursor = db.query("BookAppointment", BookAppointmentTable.PROJECTION, query, queryArg, null, null, "updatedtm DESC", "1");
        if (cursor != null) {
            if (cursor.getCount() > 0) {

                return cursor;
            } else {
                cursor.close();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Picks the most recently updated appointment among seven upcoming statuses, compared as text
     * as in getOnePastAppointmentDetail. The cursor is unpositioned, or null when none match.
     */
    public Cursor getOneUpcomingAppointmentDetail() {
        Log.d(TAG, "getOneUpcomingAppointmentDetail()");
        SQLiteDatabase db = getReadableDB();
        String query = "appointment_status in (?,?,?,?,?,?,?)";
        String[] queryArg = new String[]{"Confirmed", "Has_Arrived", "Draft", "ResDraft", "Booked", "teleDraft", "teleDraftAutoCancel"};
        Cursor cursor = db.query("BookAppointment", BookAppointmentTable.PROJECTION, query, queryArg, null, null, "updatedtm DESC", "1");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                return cursor;
            } else {
                cursor.close();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Selects only five profile columns for every patient. The cursor is moved to its first row
     * only if rows exist, and the caller closes it.
     */
    public Cursor getPatientProfileWithParticularColumns() {
        Log.d(TAG, "getPatientProfileWithParticularColumns()");
        SQLiteDatabase db = getReadableDB();
        Cursor cursor = db.query("patient", new String[]{"patientId", "primary_patient", "gender", "full_name", "phone_number"}, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
            }
        }
        return cursor;
    }

    /**
     * Reads the id from the saved session map under "patientId", not from the database, so it is
     * null when that key is missing.
     */
    public String getPrimaryPatientId(Context context) {
        Log.d(TAG, "getPrimaryPatientId()");
        SessionManagerHelper sessionManagerHelper = new SessionManagerHelper(context);
        String patientId = null;
        Map<String, String> pref = sessionManagerHelper.getUserDetails();
        patientId = pref.get("patientId");
        return patientId;
    }

    /**
     * Reads the number from the session map under "phonenumber"; null when that key is absent.
     */
    public String getPrimaryPatientPhoneNumber(Context context) {
        Log.d(TAG, "getPrimaryPatientPhoneNumber()");
        SessionManagerHelper sessionManagerHelper = new SessionManagerHelper(context);
        String patientPhoneNumber;
        Map<String, String> pref = sessionManagerHelper.getUserDetails();
        patientPhoneNumber = pref.get("phonenumber");
        return patientPhoneNumber;
    }

    /**
     * The only synchronized query in this class. It returns a cursor on the patient's row, or null
     * when there is none. The caller closes a non-null cursor.
     */
    public synchronized Cursor getProfileWith(String whereArg) {
        Log.d(TAG, "getProfileWith(), PatientId: "+whereArg);
        SQLiteDatabase db = getReadableDB();
        String whereClause = "patientId =?";
        Cursor cursor = db.query("patient", ProfileTable.PROJECTION, whereClause, new String[]{whereArg}, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                return cursor;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Every query path uses this wrapper. Several write methods also use it, relying on
     * getReadableDatabase normally returning the writable connection.
     */
    public SQLiteDatabase getReadableDB() {
        return getReadableDatabase();
    }

    /**
     * All branches return the cursor itself, possibly empty and not positioned.
     */
    public Cursor getReminderMedicineDetails() {
        Log.d(TAG, "getReminderMedicineDetails()");
        SQLiteDatabase db = getReadableDB();
        Cursor cursor = db.query("medicinereminder", MedicineReminderTable.PROJECTION, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() <= 0) {
                return cursor;
            } else {
                return cursor;
            }
        } else {
            return cursor;
        }
    }

    /**
     * Returns null when remindertime is empty, for instance before saveDefaultReminderTimes has
     * run. Otherwise the cursor is unpositioned.
     */
    public Cursor getReminderTimeTableList() {
        Log.d(TAG, "getReminderTimeTableList()");
        SQLiteDatabase db = getReadableDB();
        Cursor cursor = db.query("remindertime", ReminderTimeTable.PROJECTION, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                return cursor;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Alarm_Status holds the session key, and the first matching row's Request_Code is returned.
     * The INTEGER column is read as text and parsed, and the result is 0 when no row matches.
     */
    public int getReqCodeForAlarmReceiver(String alarmReceiverAction) {
        Log.d(TAG, "getReqCodeForAlarmReceiver(), Session: "+alarmReceiverAction);
        SQLiteDatabase db = getReadableDB();
        String query = "SELECT Request_Code FROM remindertime WHERE Alarm_Status=?";
        Cursor cursor = db.rawQuery(query, new String[]{alarmReceiverAction});

        if (cursor != null) {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                int reqCode = Integer.parseInt(cursor.getString(cursor.getColumnIndex("Request_Code")));
                cursor.close();
                return reqCode;
            } else {
                return 0;
            }
        } else
            return 0;
    }

    /**
     * The selection keeps only rows in one of the five past statuses whose doctor_id is true as
     * a condition: non-null and converting to a number other than zero. GROUP BY yields one row
     * per doctor. SQLite does not fix which of that doctor's rows supplies the other columns, and
     * the ORDER BY sorts the resulting groups. Returns null when nothing matches; otherwise the
     * cursor is not yet positioned and the caller closes it.
     */
    public Cursor getUniqueDoctorFromPastAppointment() {
        // The first argument true adds DISTINCT to the SELECT. It sits on top of the GROUP BY on
        // doctor_id described above.
        Log.d(TAG, "getCountOfPastAppointmentDoctors()");
        SQLiteDatabase db = getReadableDB();
        Cursor cursor = db.query(true, "BookAppointment", BookAppointmentTable.PROJECTION, "doctor_id AND appointment_status in (?,?,?,?,?)", new String[]{"cancel_by_doctor", "cancel_by_patient", "cancel_by_patient_from_mob", "Diagnosed", "NoShow"}, "doctor_id", null, "updatedtm DESC", null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                Log.d(TAG, "getCountOfPastAppointmentDoctors: " + cursor.getCount());
                return cursor;
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * isUpcomingAppointments selects seven upcoming or five past statuses for one patient;
     * "patientId in (?)" with one argument is an equality test. It returns null when nothing
     * matches, otherwise an unpositioned cursor the caller closes.
     */
    public Cursor getUpcomingOrPastAppointmentDetail(String memberId, boolean isUpcomingAppointments) {
        Log.d(TAG, "getUpcomingOrPastAppointmentDetail(), PatientId: "+memberId+", IsUpcomingAppointment: "+isUpcomingAppointments);
        SQLiteDatabase db = getReadableDB();
        Cursor cursor = null;
        String patientId = memberId;


        String upcomingQuery = "( appointment_status in (?,?,?,?,?,?,?) AND patientId in (?) ) ";
        String[] upcomingQueryArgs = new String[]{"Confirmed", "Has_Arrived",
                "Draft", "teleDraft", "teleDraftAutoCancel",
                "ResDraft", "Booked", patientId};

        String pastQuery = "( appointment_status in (?,?,?,?,?) AND patientId in (?) ) ";
        String[] pastQueryArg = new String[]{"cancel_by_doctor",
                "Diagnosed", "NoShow",
                "cancel_by_patient",
                "cancel_by_patient_from_mob", patientId};

        String[] projection = BookAppointmentTable.PROJECTION;

        if (isUpcomingAppointments) {
            cursor = db.query("BookAppointment", projection, upcomingQuery, upcomingQueryArgs, null, null, null);
        } else {
            cursor = db.query("BookAppointment", projection, pastQuery, pastQueryArg, null, null, null);
        }

        if (cursor == null) {
            return null;
        }

        if (cursor.getCount() > 0) {
            return cursor;
        } else {
            return null;
        }
    }

    /**
     * Returns true when any row carries this appointment id, whatever its status.
     */
    public boolean hasAppointmentExist(String appointmentId) {
        Log.d(TAG, "hasAppointmentExist(), AppointmentID: "+appointmentId);
        SQLiteDatabase db = getReadableDB();
        boolean appointmentExist = false;
        String query = "appointment_id=?";
        String[] arg = {appointmentId};
        Cursor cursor = db.query("BookAppointment", BookAppointmentTable.PROJECTION, query, arg, null, null, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            appointmentExist = true;
        }
        cursor.close();
        return appointmentExist;
    }

    /**
     * Compares the stored text exactly, so the same instant written in a different format counts
     * as a change. It expects a row with a non-null appointment_datetime for the id.
     */
    public boolean hasAppointmentTimeChanged(String dateTime, String appointmentId) {
        Log.d(TAG, "hasAppointmentTimeChanged(), AppointmentTime: "+dateTime+", AppointmentId: "+appointmentId);
        SQLiteDatabase db = getReadableDB();
        boolean anyChangeInTime = false;
        String query = "appointment_id=?";
        String[] queryArg = {appointmentId};
        Cursor cursor = db.query("BookAppointment", BookAppointmentTable.PROJECTION, query, queryArg, null, null, null);
        cursor.moveToFirst();
        if (cursor.getString(cursor.getColumnIndex("appointment_datetime")).equals(dateTime)) {
            anyChangeInTime = false;
        } else {
            anyChangeInTime = true;
        }
        cursor.close();
        return anyChangeInTime;
    }

    /**
     * True when a patient row with this id exists, checked through the full profile projection.
     */
    public boolean hasPatientExist(String patientID) {
        Log.d(TAG, "hasPatientExist(), patientId: "+patientID);
        SQLiteDatabase db = getReadableDB();
        boolean whatToDo = false;
        String query = "patientId=?";
        String[] queryArg = {patientID};
        Cursor cursor = db.query("patient", ProfileTable.PROJECTION, query, queryArg, null, null, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            whatToDo = true;
        }
        cursor.close();
        return whatToDo;
    }

    /**
     * Unlike getCountOfUpcomingAppointments, the cutoff is the current instant, not midnight, and
     * only three statuses count. An appointment earlier today is therefore not upcoming here.
     */
    public boolean hasUpcomingAppointment(String whereArg) {
        Log.d(TAG, "hasUpcomingAppointment(), PatientId: "+whereArg);
        SQLiteDatabase db = getReadableDB();
        boolean isUpComingAppointment = false;
        String query = "( appointment_status=? OR appointment_status=? OR appointment_status=? )  AND patientId = ? AND appointment_datetime_in_long >= ?";
        String[] queryArg = {"Confirmed", "Has_Arrived", "Booked", whereArg, String.valueOf(new Date().getTime())};
        Cursor cursor = db.query("BookAppointment", BookAppointmentTable.PROJECTION, query, queryArg, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                isUpComingAppointment = true;
            }
            cursor.close();
        }
        return isUpComingAppointment;
    }

    /**
     * Starts at true and turns false only when the stored text is exactly "0". Booleans written
     * through ContentValues are stored as 1 or 0, so a stored 1 reads as "1" and gives true. It
     * expects the row to exist and the value to be non-null, since equals is called on it.
     */
    public boolean isPrimaryMember(String memberId) {
        Log.d(TAG, "isPrimaryMember(), MemberID: "+memberId);
        boolean isPrimaryMember = true;
        SQLiteDatabase db = getReadableDB();
        String query = "patientId=?";
        String[] queryArg = {memberId};
        Cursor cursor = db.query("patient", ProfileTable.PROJECTION, query, queryArg, null, null, null);
        cursor.moveToFirst();
        String whatToDo = cursor.getString(cursor.getColumnIndex("primary_patient"));

        if (whatToDo.equals("0")) {
            isPrimaryMember = false;
        }
        cursor.close();
        return isPrimaryMember;
    }

    /**
     * Checks six upcoming statuses; ResDraft is not among them. The cursor is returned
     * unpositioned, and callers test getCount() and close it.
     */
    public Cursor isUpcomingApptOfPatientForDoctor(String doctorId, String patientId) {
        Log.d(TAG, "isUpcomingApptOfPatientForDoctor(), DoctorId: "+doctorId+", PatientId: "+patientId);
        SQLiteDatabase db = getReadableDB();
        String query = "( appointment_status=? OR appointment_status=? OR appointment_status=? OR appointment_status=? OR appointment_status=? OR appointment_status=? )  AND patientId = ? AND doctor_id = ?";
        String[] queryArg = {"Confirmed", "Has_Arrived", "Draft", "Booked", "teleDraft", "teleDraftAutoCancel", patientId, doctorId};
        return db.query("BookAppointment", BookAppointmentTable.PROJECTION, query, queryArg, null, null, null);
    }

    /**
     * Runs only when the database file is new and creates all seven tables. The keys matter
     * elsewhere: patientId and medicine_name are unique, appointment_id is UNIQUE, and favorites
     * use (_doctorId, addressId) as primary key. Columns are always read by name, so the column
     * order here need not match the order in the migrated tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate(), SQLiteDataBase: "+db);
        String createPatientTable = "CREATE TABLE patient (patientId TEXT PRIMARY KEY, phone_number TEXT, phone_number_verified TEXT, first_name TEXT, last_name TEXT, full_name TEXT, primary_patient INTEGER, blood_group TEXT, gender TEXT, date_of_birth TEXT, age TEXT, city TEXT, country TEXT, email_id TEXT, local_photo_uri TEXT, cloud_photo_uri TEXT, patientSystemRegristrationDate TEXT, height TEXT, weight TEXT);";

        String book_appointment_table = "CREATE TABLE BookAppointment (doctor_id TEXT, patientId TEXT , address_id TEXT, doctor_image TEXT, doctor_clinic_name TEXT, appointment_duration TEXT, appointment_feedback TEXT, doctor_name TEXT, full_address TEXT, distance TEXT,actual_appointment_time TEXT, sex TEXT,appointment_datetime TEXT, updatedtm TEXT, mode_of_appointment TEXT, creation_date_time TEXT, appointment_id TEXT UNIQUE, appointment_datetime_in_long INTEGER, recommendation TEXT, isrecommended INTEGER, otp_status INTEGER, appointment_status TEXT,consulting_fee_detail TEXT,is_consulting_fee_paid TEXT,is_online_payment_available TEXT,appointment_type TEXT,is_booking_allowed TEXT,doctor_speciality TEXT,revisit_time TEXT,revisit_date TEXT );";

        String favorite_doctor_table = "CREATE TABLE favdoctordetail (_doctorId INTEGER, doctorImage TEXT, name TEXT, categoryType TEXT, doctorAddress TEXT, addressId INTEGER, recommendations INTEGER, experience INTEGER, clinicName TEXT, isbookingallowed TEXT, is_address_live TEXT, PRIMARY KEY (_doctorId, addressId));";


        String create_medicine_reminder = "CREATE TABLE medicinereminder (medicine_id INTEGER PRIMARY KEY AUTOINCREMENT, medicine_name TEXT UNIQUE, image_uri TEXT, type TEXT, dosage TEXT,start_date LONG,duration LONG,isbefore TEXT,ismorning TEXT,isafternoon TEXT,isevening TEXT,isnight TEXT,isenable BOOLEAN,isexpired BOOLEAN);";

        String create_reminder_time_table = "CREATE TABLE remindertime (Reminder_Time TEXT NOT NULL, Enable_disable_Status INTEGER, Request_Code INTEGER, Alarm_Status TEXT, Last_Modified_Date TEXT);";


        String create_prescription_report_table = "CREATE TABLE patient_prescription_report_detail (member_id TEXT, prescription_report_imagePath TEXT, doctor_id TEXT, doctor_name TEXT, cloud_image_path TEXT, prescription_or_report TEXT, image_uri_path TEXT, prescription_or_report_date TEXT);";


        // notification_id has no declared type, so SQLite stores each value with the type it was
        // given and applies no conversion.
        String create_notification_table = "CREATE TABLE Notification (notification_id );";

        db.execSQL(createPatientTable);
        db.execSQL(book_appointment_table);
        db.execSQL(favorite_doctor_table);
        db.execSQL(create_medicine_reminder);
        db.execSQL(create_reminder_time_table);
        db.execSQL(create_prescription_report_table);
        db.execSQL(create_notification_table);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade()");
        String query = "";

        // Databases older than version 3: rebuild appointment and favorite doctor tables
        if (oldVersion < 3) {

            query = "CREATE TABLE IF NOT EXISTS book_appointment_backup (patientId TEXT, doctor_id TEXT, address_id TEXT, doctor_image TEXT, doctor_clinic_name TEXT, doctor_name TEXT, full_address TEXT, distance TEXT, appointment_datetime TEXT, appointment_id TEXT UNIQUE, actual_appointment_time TEXT, appointment_datetime_in_long INTEGER, sex TEXT, appointment_status TEXT, updatedtm TEXT, mode_of_appointment TEXT, creation_date_time TEXT, appointment_duration TEXT, appointment_feedback TEXT, recommendation TEXT, isrecommended INTEGER, otp_status INTEGER, is_booking_allowed TEXT);";

            db.execSQL(query);

            // Existing appointments get the constant 'true' for the new is_booking_allowed column;
            // other columns are copied in the same order as the backup's column list.
            query = "INSERT INTO book_appointment_backup SELECT patientId, doctor_id, address_id, doctor_image, doctor_clinic_name, doctor_name, full_address, distance, appointment_datetime, appointment_id, actual_appointment_time, appointment_datetime_in_long, sex, appointment_status, updatedtm, mode_of_appointment, creation_date_time, appointment_duration, appointment_feedback, recommendation, isrecommended, otp_status, 'true' FROM BookAppointment";

            db.execSQL(query);

            query = "DROP TABLE IF EXISTS BookAppointment";
            db.execSQL(query);

            query = "ALTER TABLE book_appointment_backup RENAME TO BookAppointment";
            db.execSQL(query);

            query = "CREATE TABLE IF NOT EXISTS favorite_doctor_backup (doctorImage TEXT, _doctorId INTEGER, name TEXT, categoryType TEXT, doctorAddress TEXT, recommendations INTEGER, experience INTEGER, clinicName TEXT, addressId INTEGER, isbookingallowed TEXT, is_address_live TEXT, PRIMARY KEY(_doctorId,addressId));";

            db.execSQL(query);

            // This step already writes 'true' into both isbookingallowed and is_address_live, so
            // the else-if "< 4" step has nothing left to add when this one runs.
            query = "INSERT INTO favorite_doctor_backup SELECT doctorImage, _doctorId, name, categoryType, doctorAddress, recommendations, experience, clinicName, addressId, 'true', 'true' FROM favdoctordetail";

            db.execSQL(query);

            query = "DROP TABLE IF EXISTS favdoctordetail";
            db.execSQL(query);

            query = "ALTER TABLE favorite_doctor_backup RENAME TO favdoctordetail";
            db.execSQL(query);
        }

        // Upgrading to version 4: add the address live flag to favorite doctors
        else if (oldVersion < 4) {

            query = "CREATE TABLE IF NOT EXISTS favorite_doctor_backup (doctorImage TEXT, _doctorId INTEGER, name TEXT, categoryType TEXT, doctorAddress TEXT, recommendations INTEGER, experience INTEGER, clinicName TEXT, addressId INTEGER, isbookingallowed TEXT, is_address_live TEXT, PRIMARY KEY(_doctorId,addressId));";

            db.execSQL(query);

            // The existing isbookingallowed values are kept, and only is_address_live is filled
            // with 'true'.
            query = "INSERT INTO favorite_doctor_backup SELECT doctorImage, _doctorId, name, categoryType, doctorAddress, recommendations, experience, clinicName, addressId, isbookingallowed, 'true' FROM favdoctordetail";

            db.execSQL(query);

            query = "DROP TABLE IF EXISTS favdoctordetail";
            db.execSQL(query);

            query = "ALTER TABLE favorite_doctor_backup RENAME TO favdoctordetail";
            db.execSQL(query);
        }

        // Databases older than version 5: add consulting fee and payment columns
        if (oldVersion < 5) {

            query = "CREATE TABLE IF NOT EXISTS BookAppointment_backup (patientId TEXT, doctor_id TEXT, address_id TEXT, doctor_image TEXT, doctor_clinic_name TEXT, doctor_name TEXT, full_address TEXT, distance TEXT, appointment_datetime TEXT, appointment_id TEXT UNIQUE, actual_appointment_time TEXT,appointment_datetime_in_long INTEGER, sex TEXT, appointment_status TEXT, updatedtm TEXT, mode_of_appointment TEXT, creation_date_time TEXT, appointment_duration TEXT, appointment_feedback TEXT, recommendation TEXT, isrecommended INTEGER, otp_status INTEGER,is_booking_allowed TEXT, consulting_fee_detail TEXT, is_consulting_fee_paid TEXT, is_online_payment_available TEXT);";

            db.execSQL(query);

            // New fee columns are seeded with '0' for consulting_fee_detail and
            // is_consulting_fee_paid, and 'false' for is_online_payment_available.
            query = "INSERT INTO BookAppointment_backup SELECT patientId , doctor_id , address_id , doctor_image , doctor_clinic_name , doctor_name , full_address , distance , appointment_datetime , appointment_id , actual_appointment_time , appointment_datetime_in_long , sex , appointment_status , updatedtm , mode_of_appointment , creation_date_time , appointment_duration , appointment_feedback , recommendation , isrecommended , otp_status ,is_booking_allowed , '0' , '0' , 'false' FROM BookAppointment";

            db.execSQL(query);

            query = "DROP TABLE IF EXISTS BookAppointment";
            db.execSQL(query);

            query = "ALTER TABLE BookAppointment_backup RENAME TO BookAppointment";
            db.execSQL(query);
        }

        // Databases older than version 6: add appointment type, speciality and revisit columns
        if (oldVersion < 6) {

            query = "CREATE TABLE IF NOT EXISTS BookAppointment_backup (patientId TEXT, doctor_id TEXT, address_id TEXT, doctor_image TEXT, doctor_clinic_name TEXT, doctor_name TEXT, full_address TEXT, distance TEXT, appointment_datetime TEXT, appointment_id TEXT UNIQUE, actual_appointment_time TEXT,appointment_datetime_in_long INTEGER, sex TEXT, appointment_status TEXT, updatedtm TEXT, mode_of_appointment TEXT, creation_date_time TEXT, appointment_duration TEXT, appointment_feedback TEXT, recommendation TEXT, isrecommended INTEGER, otp_status INTEGER,is_booking_allowed TEXT, consulting_fee_detail TEXT, is_consulting_fee_paid TEXT, is_online_payment_available TEXT,appointment_type TEXT, doctor_speciality TEXT, revisit_date TEXT,revisit_time TEXT);";

            db.execSQL(query);

            // appointment_type starts as 'Normal' for existing rows, while doctor_speciality,
            // revisit_date and revisit_time start as NULL.
            query = "INSERT INTO BookAppointment_backup SELECT patientId , doctor_id , address_id , doctor_image , doctor_clinic_name , doctor_name , full_address , distance , appointment_datetime , appointment_id , actual_appointment_time , appointment_datetime_in_long , sex , appointment_status , updatedtm , mode_of_appointment , creation_date_time , appointment_duration , appointment_feedback , recommendation , isrecommended , otp_status ,is_booking_allowed , consulting_fee_detail , is_consulting_fee_paid , is_online_payment_available,'Normal',null ,null,null  FROM BookAppointment";

            db.execSQL(query);

            query = "DROP TABLE IF EXISTS BookAppointment";
            db.execSQL(query);

            query = "ALTER TABLE BookAppointment_backup RENAME TO BookAppointment";
            db.execSQL(query);
        }

    }

    /**
     * Maps a CommonAppointment onto a BookAppointment and saves it with saveBookAppointment,
     * forcing booking allowed and online payment available to true. saveBookAppointment sits
     * outside the try, so when a setter or getBookedSlotTimeInMS throws, the partly filled object
     * is still inserted. saveBookAppointment reparses appointment_datetime itself and does not
     * read the long value set here.
     */
    public void saveAppointmentDataToDB(CommonAppointment commonAppointment) {
        Log.d(TAG, "saveUpComingAppointmentDataToDB()");
        BookAppointment appointments = new BookAppointment();
        try {
            appointments.setBookingAllowed(true);
            appointments.setDoctorId(commonAppointment.getApptDoctorId());
            appointments.setAppointmentId(commonAppointment.getAppointmentId());
            appointments.setAddress(commonAppointment.getApptAddressId());
            appointments.setDoctorName(commonAppointment.getDoctorName());
            appointments.setAppointmentDateTime(commonAppointment.getAppointmentDateTime());
            appointments.setAppointmentActualDateTime(commonAppointment.getAppointmentActualDateTime());
            appointments.setAppointmentCreationDateTime(commonAppointment.getAppointmentCreationDateTime());
            appointments.setPatientId(commonAppointment.getPatientId());
            appointments.setAppointmentDateTimeLong(String.valueOf(getBookedSlotTimeInMS(commonAppointment.getAppointmentDateTime())));
            appointments.setAddressId(commonAppointment.getApptAddressId());
            appointments.setLastModifiedDateTime(commonAppointment.getLastModifiedDateTime());
            appointments.setAppointmentStatus(commonAppointment.getAppointmentStatus());
            appointments.setOnlinePaymentAvailable(true);
            appointments.setAppointmentType(commonAppointment.getAppointmentType());
            appointments.setDoctorSpeciality(commonAppointment.getDoctorSpeciality());
            appointments.setConsultFeePaid(commonAppointment.isConsultingFeePaid());
            appointments.setConsultingFee(commonAppointment.getConsultingFee());
        } catch (Exception exception) {
            Log.d(TAG, "saveBookAppointmentDetail(): Exception occurred");
            exception.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
        saveBookAppointment(appointments);
    }

    /**
     * Writes through the readable handle, which normally is the writable connection. The updated
     * row count is only logged, so a missing appointment is not reported.
     */
    public void saveAppointmentFeedback(String appointmentId, String feedBack) {
        Log.d(TAG, "saveAppointmentFeedback(), AppointmentId: "+appointmentId+", AppointmentFeedBack: "+feedBack);
        int rowEffected = 0;

        SQLiteDatabase writableDatabase = getReadableDB();

        ContentValues values = new ContentValues();
        values.put("appointment_feedback", feedBack);

        rowEffected = writableDatabase.update("BookAppointment", values, "appointment_id=?", new String[]{appointmentId});
        Log.d(TAG, "saveAppointmentFeedback(), Rows updated: " + rowEffected);
    }

    /**
     * Inserts one appointment row. Because appointment_id is UNIQUE, an existing id makes insert
     * return -1 and the stored row stays as it was, so changes to known appointments must go
     * through the update methods. When any getter or the parse throws part way, the insert still
     * runs with only the columns put before it. For example, a date the formatter rejects leaves
     * appointment_datetime_in_long and every later column unset, so they are NULL.
     */
    public void saveBookAppointment(BookAppointment bookAppointment) {
        Log.d(TAG, "saveBookAppointment()");
        SQLiteDatabase db = getWritableDB();
        ContentValues contentValues = new ContentValues();
        try {
            contentValues.put("doctor_id", bookAppointment.getDoctorId());
            contentValues.put("appointment_id", bookAppointment.getAppointmentId());
            contentValues.put("doctor_name", bookAppointment.getFullDoctorName());
            contentValues.put("full_address", bookAppointment.getAddress());
            contentValues.put("creation_date_time", bookAppointment.getAppointmentCreationDateTime());
            contentValues.put("appointment_datetime", bookAppointment.getAppointmentDateTime());

            contentValues.put("appointment_status", bookAppointment.getAppointmentStatus());
            contentValues.put("patientId", bookAppointment.getPatientId());
            contentValues.put("actual_appointment_time", bookAppointment.getAppointmentActualDateTime());
            contentValues.put("address_id", bookAppointment.getAddressId());
            contentValues.put("otp_status", bookAppointment.getOtpStatus());
            contentValues.put("appointment_datetime_in_long", sTimeFormatter.parse(bookAppointment.getAppointmentDateTime()).getTime());
            contentValues.put("updatedtm", bookAppointment.getLastModifiedDateTime());
            contentValues.put("is_booking_allowed", String.valueOf(bookAppointment.isBookingAllowed()));
            contentValues.put("consulting_fee_detail", bookAppointment.getConsultingFee());
            contentValues.put("is_consulting_fee_paid", bookAppointment.isConsultFeePaid());
            contentValues.put("is_online_payment_available", bookAppointment.isOnlinePaymentAvailable());
            contentValues.put("appointment_type", bookAppointment.getAppointmentType());
            contentValues.put("doctor_speciality", bookAppointment.getDoctorSpeciality());
            contentValues.put("appointment_duration", bookAppointment.getAppointmentDuration());
            contentValues.put("revisit_date", bookAppointment.getNextVisitDate());
            contentValues.put("revisit_time", bookAppointment.getNextVisitTime());
        } catch (Exception exception) {
            Log.d(TAG, "saveBookAppointment(), Exception occurred while saving booked appointment: " + exception.toString());
            exception.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
        long rowsInserted = db.insert("BookAppointment", null, contentValues);
        Log.d(TAG, "saveBookAppointment(), Rows Inserted: " + rowsInserted);
    }

    /**
     * Stores the eight session timings, switched off, with their alarm request codes, unless they
     * are stored already. The rows go in the order the reminder screens read them by position:
     * Night, Morning, AfterNoon, Evening, each before and then after meal.
     */
    public void saveDefaultReminderTimes() {
        Log.d(TAG, "saveDefaultReminderTimes()");
        SQLiteDatabase db = getWritableDB();
        // Any existing row, even one, skips the whole insert, so defaults never add to or repair a
        // partly filled table.
        if (DatabaseUtils.queryNumEntries(db, ReminderTimeTable.NAME) > 0) {
            return;
        }
        String[][] rows = {
                {ReminderConstants.Session.NIGHT_BM_TIME, "1:00", String.valueOf(ReminderConstants.NIGHT_BEFORE_MEAL_REQ_CODE)},
                {ReminderConstants.Session.NIGHT_AM_TIME, "1:30", String.valueOf(ReminderConstants.NIGHT_AFTER_MEAL_REQ_CODE)},
                {ReminderConstants.Session.MORNING_BM_TIME, "8:00", String.valueOf(ReminderConstants.MORNING_BEFORE_MEAL_REQ_CODE)},
                {ReminderConstants.Session.MORNING_AM_TIME, "9:00", String.valueOf(ReminderConstants.MORNING_AFTER_MEAL_REQ_CODE)},
                {ReminderConstants.Session.AFTERNOON_BM_TIME, "13:00", String.valueOf(ReminderConstants.AFTERNOON_BEFORE_MEAL_REQ_CODE)},
                {ReminderConstants.Session.AFTERNOON_AM_TIME, "14:00", String.valueOf(ReminderConstants.AFTERNOON_AFTER_MEAL_REQ_CODE)},
                {ReminderConstants.Session.EVENING_BM_TIME, "20:00", String.valueOf(ReminderConstants.EVENING_BEFORE_MEAL_REQ_CODE)},
                {ReminderConstants.Session.EVENING_AM_TIME, "21:00", String.valueOf(ReminderConstants.EVENING_AFTER_MEAL_REQ_CODE)}};
        for (String[] row : rows) {
            ContentValues cv = new ContentValues();
            cv.put(ReminderTimeTable.COLUMN_ALARM_TYPE, row[0]);
            cv.put(ReminderTimeTable.COLUMN_TIME, row[1]);
            cv.put(ReminderTimeTable.COLUMN_REQCODE, row[2]);
            // "0" marks the session as disabled. updateReminderTimeEnableBit writes "1" or "0",
            // and updateReminderTimeTable compares the stored value with "1".
            cv.put(ReminderTimeTable.COLUMN_ISENABLE, "0");
            db.insert(ReminderTimeTable.NAME, null, cv);
        }
    }

    /**
     * For each favorite, only the first DoctorFav and its first address are stored, so an empty
     * list throws IndexOutOfBoundsException. It upserts on the (_doctorId, addressId) pair: the
     * count from getFavoriteList chooses update when the pair exists and insert otherwise.
     * Favorites absent from the list are not removed.
     */
    public void saveFavoriteDoctorList(ArrayList<FavoritesJson> favoritesJsonArrayList) {
        Log.d(TAG, "saveFavoriteDoctorList(), Favorite list size: "+favoritesJsonArrayList.size());
        SQLiteDatabase db = getWritableDB();
        for (int i = 0; i < favoritesJsonArrayList.size(); i++) {
            FavoritesJson favoritesJson = favoritesJsonArrayList.get(i);
            List<DoctorFav> doctorFavs = favoritesJson.getDoctorFav();
            DoctorFav doctorFav = doctorFavs.get(0);

            int tableDataCount = getFavoriteList(favoritesJson.getFavDoctorId(), doctorFav.getAddress().get(0).getAddressId());
            String whereClause = "_doctorId=? AND addressId=?";
            String[] whereArg = {String.valueOf(favoritesJson.getFavDoctorId()), String.valueOf(doctorFav.getAddress().get(0).getAddressId())};

            ContentValues cv = new ContentValues();
            cv.put("doctorImage", doctorFav.getDoctorImage());
            cv.put("_doctorId", favoritesJson.getFavDoctorId());
            cv.put("name", doctorFav.getFullName(false));
            cv.put("categoryType", doctorFav.getCategoryType());
            cv.put("clinicName", doctorFav.getAddress().get(0).getHouseNum());
            cv.put("doctorAddress", doctorFav.getAddress().get(0).getLocation());
            cv.put("experience", doctorFav.getYearOfExperience());
            cv.put("recommendations", doctorFav.getRecommendations());
            cv.put("addressId", doctorFav.getAddress().get(0).getAddressId());
            cv.put("isbookingallowed", String.valueOf(doctorFav.isBookingAllowed()));
            cv.put("is_address_live", String.valueOf(doctorFav.getAddress().get(0).isAddressAlive()));

            if (tableDataCount > 0) {
                db.update("favdoctordetail", cv, whereClause, whereArg);
            } else {
                db.insert("favdoctordetail", null, cv);
            }
        }
    }

    /**
     * insertOrThrow makes a clash on the UNIQUE medicine_name throw instead of returning -1, and
     * the catch turns that into a short toast. Any other insert exception shows the same message.
     * The duration is stored in milliseconds converted from days, and the reminder starts enabled
     * and not expired. No alarm is scheduled here.
     */
    public void saveMedicineReminder(Context context, MedicineReminder medicineReminder) {
        Log.d(TAG, "saveMedicineReminder(), MedicineReminder: "+medicineReminder);
        SQLiteDatabase db = getWritableDB();
        ContentValues contentValues = new ContentValues();
        contentValues.put("medicine_name", medicineReminder.getMedicineName());
        contentValues.put("image_uri", medicineReminder.getImagePath());
        contentValues.put("type", medicineReminder.getMedicineType());
        contentValues.put("dosage", medicineReminder.getMedicineDose());
        contentValues.put("start_date", medicineReminder.getReminderStartDateInLong());
        contentValues.put("isbefore", medicineReminder.getMealStatus());
        contentValues.put("ismorning", medicineReminder.booleanToBinary(medicineReminder.getIsMorning()));
        contentValues.put("isafternoon", medicineReminder.booleanToBinary(medicineReminder.getIsAfterNoon()));
        contentValues.put("isevening", medicineReminder.booleanToBinary(medicineReminder.getIsEvening()));
        contentValues.put("isnight", medicineReminder.booleanToBinary(medicineReminder.getIsNight()));
        contentValues.put("duration", mReminderUtility.daysToMilliSeconds(medicineReminder.getMedicineDuration()));
        contentValues.put("isenable", "1");
        contentValues.put("isexpired", false);
        try {
            db.insertOrThrow("medicinereminder", null, contentValues);
        } catch (Exception exception) {
            Toast.makeText(context, "Medicine name already exist", Toast.LENGTH_SHORT).show();
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /**
     * The Notification table has no key, so the same id can be stored more than once. insert
     * reports SQL errors by returning -1 rather than throwing, so the catch handles only other
     * exceptions.
     */
    public void saveNotificationIdInDB(long appointmentId) {
        Log.d(TAG, "saveNotificationIdInDB(), AppointmentID: "+appointmentId);
        SQLiteDatabase db = getWritableDB();
        ContentValues cv = new ContentValues();
        cv.put("notification_id", appointmentId);
        try {
            db.insert("Notification", null, cv);
        } catch (Exception exception) {
            Log.d(TAG, "saveNotificationIdInDB(), Exception occurred: " + exception.toString());
            exception.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /**
     * Walks every appointment of every group and stores it keyed by appointment_id. Doctor fields
     * come from getPatientApptDoctor(), the clinic name only when an address is present, and the
     * feedback only from the first feedback entry. isrecommended is written as 1 or 0.
     */
    public void savePastAppointmentListToDB(ArrayList<CompletePastAppointment> completePastAppointmentArrayList) {
        Log.d(TAG, "savePastAppointmentListToDB(), Appointment list size: "+completePastAppointmentArrayList.size());
        SQLiteDatabase db = getWritableDB();
        for (int i = 0; i < completePastAppointmentArrayList.size(); i++) {
            if (completePastAppointmentArrayList.get(i).getPastApointmentArrayList().size() > 0) {
                for (int j = 0; j < completePastAppointmentArrayList.get(i).getPastApointmentArrayList().size(); j++) {
                    ContentValues contentValues = new ContentValues();
                    String appointmentID = String.valueOf(completePastAppointmentArrayList.get(i).getPastApointmentArrayList().get(j).getApptId());
                    String whereClause = "appointment_id=?";
                    String[] whereArg = {appointmentID};

                    contentValues.put("doctor_id", completePastAppointmentArrayList.get(i).getPastApointmentArrayList().get(j).getApptDoctorId());
                    contentValues.put("patientId", completePastAppointmentArrayList.get(i).getPastApointmentArrayList().get(j).getApptPatientId());
                    contentValues.put("appointment_datetime", completePastAppointmentArrayList.get(i).getPastApointmentArrayList().get(j).getAppointmentDateTime());
                    contentValues.put("actual_appointment_time", completePastAppointmentArrayList.get(i).getPastApointmentArrayList().get(j).getActualAppointmentTime());
                    contentValues.put("appointment_id", appointmentID);
                    contentValues.put("appointment_status", completePastAppointmentArrayList.get(i).getPastApointmentArrayList().get(j).getStatus());
                    contentValues.put("doctor_name", completePastAppointmentArrayList.get(i).getPastApointmentArrayList().get(j).getPatientApptDoctor().getFullDotorName());
                    contentValues.put("sex", completePastAppointmentArrayList.get(i).getPastApointmentArrayList().get(j).getPatientApptDoctor().getGender());
                    contentValues.put("updatedtm", completePastAppointmentArrayList.get(i).getPastApointmentArrayList().get(j).getUpdateDtm());
                    contentValues.put("mode_of_appointment", completePastAppointmentArrayList.get(i).getPastApointmentArrayList().get(j).getModeOfAppointment());
                    contentValues.put("creation_date_time", completePastAppointmentArrayList.get(i).getPastApointmentArrayList().get(j).getApptCreationDateTime());
                    contentValues.put("isrecommended", completePastAppointmentArrayList.get(i).getPastApointmentArrayList().get(j).isRecommended() ? 1 : 0);
                    Log.d("notaaa", completePastAppointmentArrayList.get(i).getPastApointmentArrayList().get(j).getAppointmentDateTime() + "  " + completePastAppointmentArrayList.get(i).getPastApointmentArrayList().get(j).getAppointment_duration());
                    contentValues.put("appointment_duration", String.valueOf(completePastAppointmentArrayList.get(i).getPastApointmentArrayList().get(j).getAppointment_duration()));
                    contentValues.put("recommendation", String.valueOf(completePastAppointmentArrayList.get(i).getPastApointmentArrayList().get(j).getReCommendation()));
                    contentValues.put("address_id", completePastAppointmentArrayList.get(i).getPastApointmentArrayList().get(j).getApptAddressId());
                    contentValues.put("doctor_image", completePastAppointmentArrayList.get(i).getPastApointmentArrayList().get(j).getPatientApptDoctor().getDoctorImage());
                    contentValues.put("is_booking_allowed", String.valueOf(completePastAppointmentArrayList.get(i).getPastApointmentArrayList().get(j).getPatientApptDoctor().isBookingAllowed()));
                    if (completePastAppointmentArrayList.get(i).getPastApointmentArrayList().get(j).getAddress() != null) {
                        contentValues.put("doctor_clinic_name", completePastAppointmentArrayList.get(i).getPastApointmentArrayList().get(j).getAddress().getHouseNo());
                    }
                    if (completePastAppointmentArrayList.get(i).getPastApointmentArrayList().get(j).getFeedBack() != null
                            && completePastAppointmentArrayList.get(i).getPastApointmentArrayList().get(j).getFeedBack().size() > 0) {
                        contentValues.put("appointment_feedback", completePastAppointmentArrayList.get(i).getPastApointmentArrayList().get(j).getFeedBack().get(0).getFeedBackDetails());
                    }
                    contentValues.put("consulting_fee_detail", completePastAppointmentArrayList.get(i).getPastApointmentArrayList().get(j).getConsultingFee());
                    contentValues.put("is_consulting_fee_paid", completePastAppointmentArrayList.get(i).getPastApointmentArrayList().get(j).isConsultFeePaid());
                    contentValues.put("is_online_payment_available", completePastAppointmentArrayList.get(i).getPastApointmentArrayList().get(j).getPatientApptDoctor().isOnlinePaymentAvailable());
                    contentValues.put("appointment_type", completePastAppointmentArrayList.get(i).getPastApointmentArrayList().get(j).getAppointmentType());
                    contentValues.put("doctor_speciality", completePastAppointmentArrayList.get(i).getPastApointmentArrayList().get(j).getPatientApptDoctor().getDoctorCategory());
                    contentValues.put("revisit_date", completePastAppointmentArrayList.get(i).getPastApointmentArrayList().get(j).getNextVisitDate());
                    contentValues.put("revisit_time", completePastAppointmentArrayList.get(i).getPastApointmentArrayList().get(j).getNextVisitTime());

                    // Insert only when no existing row was updated
                    long rowsUpdated = db.update("BookAppointment", contentValues, whereClause, whereArg);
                    if (rowsUpdated == 0) {
                        db.insert("BookAppointment", null, contentValues);
                    }
                }
            }
        }
    }

    /**
     * Plain insert with no key, so saving the same image twice gives two rows.
     * updatePrescriptionReportImage later finds rows by the local image path stored here.
     */
    public void savePrescriptionReportImage(ReportPrescription reportPrescription) {
        Log.d(TAG, "savePrescriptionReportImage(), ReportPrescription: "+reportPrescription);
        SQLiteDatabase db = getWritableDB();
        ContentValues cv = new ContentValues();
        cv.put("prescription_or_report_date", reportPrescription.getDate());
        cv.put("doctor_id", reportPrescription.getDoctorId());
        cv.put("doctor_name", reportPrescription.getDoctorName());
        cv.put("prescription_report_imagePath", reportPrescription.getLocalImagePath());
        cv.put("prescription_or_report", reportPrescription.getIsPrescriptionOrReport());
        cv.put("member_id", reportPrescription.getMemberId());
        cv.put("cloud_image_path", reportPrescription.getCloudImagePath());
        cv.put("image_uri_path", reportPrescription.getUriImagePath());
        db.insert("patient_prescription_report_detail", null, cv);
    }

    /**
     * Inserts a new patient row. A duplicate patientId makes insert return -1 and keeps the old
     * row. primary_patient is stored as 1 or 0.
     */
    public void saveProfile(PatientDetail patientDetail) {
        Log.d(TAG, "saveProfile()");
        SQLiteDatabase db = getWritableDB();
        ContentValues contentValues = new ContentValues();
        contentValues.put("patientId", patientDetail.getPatientId());
        contentValues.put("phone_number", patientDetail.getPatientPhoneNumber());
        contentValues.put("first_name", patientDetail.getPatientFirstName());
        contentValues.put("last_name", patientDetail.getPatientLastName());
        contentValues.put("full_name", patientDetail.getFullName());
        contentValues.put("blood_group", patientDetail.getBloodGroup());
        contentValues.put("gender", patientDetail.getSex());
        contentValues.put("email_id", patientDetail.getPatientEmailId());
        contentValues.put("primary_patient", patientDetail.isPrimaryUser());
        String bDayFullDate = patientDetail.getDateOfBirth();
        // A null date or one containing "1970-01-01" is stored as "NA". A value of the form
        // "yyyy-MM-ddTHH:mm:ss..." keeps only the part before "T", giving "yyyy-MM-dd".
        if (bDayFullDate != null && !bDayFullDate.contains("1970-01-01")) {
            if (bDayFullDate.contains("T")) {
                bDayFullDate = bDayFullDate.split("T")[0];
            }
        } else {
            bDayFullDate = "NA";
        }
        contentValues.put("date_of_birth", bDayFullDate);
        contentValues.put("age", patientDetail.getPatientAge());
        contentValues.put("weight", patientDetail.getPatientWeight());
        contentValues.put("height", patientDetail.getPatientHeight());
        contentValues.put("city", patientDetail.getCity());
        contentValues.put("cloud_photo_uri", patientDetail.getPatientImage());
        contentValues.put("patientSystemRegristrationDate", patientDetail.getPatientSystemRegristrationDate());
        db.insert("patient", null, contentValues);
    }

    /**
     * Does nothing for a null argument; otherwise it inserts one row, which is rejected with -1 if
     * the appointment_id is already stored. getStatus() must be non-null because equals is called
     * on it.
     */
    public void saveUpComingAppointmentDataToDB(BookAppointments obj_upcomingappointments) {
        Log.d(TAG, "saveUpComingAppointmentDataToDB()");
        SQLiteDatabase db = null;
        ContentValues contentValues = null;
        if (obj_upcomingappointments != null) {
            db = getWritableDB();
            contentValues = new ContentValues();
            contentValues.put("doctor_id", obj_upcomingappointments.getApptDoctorId());
            contentValues.put("patientId", obj_upcomingappointments.getApptPatientId());
            contentValues.put("appointment_datetime", obj_upcomingappointments.getAppointmentDateTime());
            contentValues.put("actual_appointment_time", obj_upcomingappointments.getActualAppointmentTime());
            contentValues.put("appointment_id", obj_upcomingappointments.getApptId());
            contentValues.put("appointment_status", obj_upcomingappointments.getStatus());
            contentValues.put("doctor_name", obj_upcomingappointments.getPatientApptDoctor().getFullDotorName());
            contentValues.put("sex", obj_upcomingappointments.getPatientApptDoctor().getGender());
            contentValues.put("updatedtm", obj_upcomingappointments.getUpdateDtm());
            contentValues.put("mode_of_appointment", obj_upcomingappointments.getModeOfAppointment());
            contentValues.put("creation_date_time", obj_upcomingappointments.getApptCreationDateTime());
            contentValues.put("address_id", obj_upcomingappointments.getApptAddressId());
            contentValues.put("doctor_image", obj_upcomingappointments.getPatientApptDoctor().getDoctorImage());
            contentValues.put("revisit_date", obj_upcomingappointments.getNextVisitDate());
            contentValues.put("revisit_time", obj_upcomingappointments.getNextVisitTime());

            if (obj_upcomingappointments.getStatus().equals("ResDraft")) {
                Log.i(BelmelorDatabaseHelper.class.getName(), obj_upcomingappointments.getStatus());
            }
            if (obj_upcomingappointments.getAddress() != null) {
                contentValues.put("doctor_clinic_name", obj_upcomingappointments.getAddress().getHouseNo());
            }
            try {
                // When parsing fails the millisecond column is left unset and stored as NULL.
                // Filters such as "appointment_datetime_in_long >= ?" are never true for NULL, so
                // that appointment drops out of the upcoming counts.
                contentValues.put("appointment_datetime_in_long", sTimeFormatter.parse(obj_upcomingappointments.getAppointmentDateTime()).getTime());
            } catch (ParseException e) {
                Log.d(TAG, "saveUpComingAppointmentDataToDB(), Exception occurred: " + e.toString());
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            contentValues.put("is_booking_allowed", String.valueOf(obj_upcomingappointments.getPatientApptDoctor().isBookingAllowed()));
            contentValues.put("consulting_fee_detail", obj_upcomingappointments.getConsultingFee());
            contentValues.put("is_consulting_fee_paid", obj_upcomingappointments.isConsultFeePaid());
            contentValues.put("is_online_payment_available", obj_upcomingappointments.getPatientApptDoctor().isOnlinePaymentAvailable());
            contentValues.put("appointment_type", obj_upcomingappointments.getAppointmentType());
            contentValues.put("doctor_speciality", obj_upcomingappointments.getPatientApptDoctor().getDoctorCategory());
            db.insert("BookAppointment", null, contentValues);
        }
    }

    /**
     * Removes the row for this appointment id, and the number of rows deleted is only logged.
     */
    public void setDataSetOfAppointmentTableFromFCM(long appointmentId) {
        Log.d(TAG, "setDataSetOfAppointmentTableFromFCM(), AppointmentID: " + appointmentId);
        SQLiteDatabase db = getWritableDB();
        // Define 'where' part of query.
        String selection = "appointment_id = ?";
        // Specify arguments in placeholder order.
        String[] selectionArgs = {"" + appointmentId};
        int result = db.delete("BookAppointment", selection, selectionArgs);
        Log.d(TAG, "setDataSetOfAppointmentTableFromFCM(), Result is: " + result);
    }

    /**
     * Maps every row of a patient cursor into PatientDetail objects. It returns null for a null or
     * empty cursor and closes the cursor only after reading rows. Each pass starts from getClone()
     * of the previous element before the setters run. patientId must parse as a long. height and
     * weight are TEXT read with getInt, so "170" gives 170 and text with no leading digits gives
     * 0.
     */
    public ArrayList<PatientDetail> setMemberDetails(Cursor cursor) {
        Log.d(TAG, "setMemberDetails()");
        ArrayList<PatientDetail> patientDetailArrayList = new ArrayList<PatientDetail>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                PatientDetail patientDetail = new PatientDetail();
                for (int i = 0; i < cursor.getCount(); i++) {
                    patientDetail = (PatientDetail) patientDetail.getClone();
                    patientDetail.setFullName(cursor.getString(cursor.getColumnIndex("full_name")));
                    patientDetail.setPatientFirstName(cursor.getString(cursor.getColumnIndex("first_name")));
                    patientDetail.setPatientLastName(cursor.getString(cursor.getColumnIndex("last_name")));
                    patientDetail.setPatientEmailId(cursor.getString(cursor.getColumnIndex("email_id")));
                    patientDetail.setPatientPhoneNumber(cursor.getString(cursor.getColumnIndex("phone_number")));
                    patientDetail.setPatientId(Long.parseLong(cursor.getString(cursor.getColumnIndex("patientId"))));
                    patientDetail.setSex(cursor.getString(cursor.getColumnIndex("gender")));
                    patientDetail.setPatientAge(cursor.getString(cursor.getColumnIndex("age")));
                    patientDetail.setBloodGroup(cursor.getString(cursor.getColumnIndex("blood_group")));
                    patientDetail.setDateOfBirth(cursor.getString(cursor.getColumnIndex("date_of_birth")));
                    patientDetail.setPatientHeight(cursor.getInt(cursor.getColumnIndex("height")));
                    patientDetail.setPatientWeight(cursor.getInt(cursor.getColumnIndex("weight")));
                    patientDetail.setCity(cursor.getString(cursor.getColumnIndex("city")));
                    patientDetail.setPatientImage(cursor.getString(cursor.getColumnIndex("cloud_photo_uri")));
                    patientDetail.setPhotoUriLocal(cursor.getString(cursor.getColumnIndex("local_photo_uri")));
                    patientDetail.setPatientSystemRegristrationDate(cursor.getString(cursor.getColumnIndex("patientSystemRegristrationDate")));
                    // Only the text "1" marks the primary user; primary_patient is written as 1 or
                    // 0 by saveProfile and updatePrimaryMember.
                    if ((cursor.getString(cursor.getColumnIndex("primary_patient"))).equals("1")) {
                        patientDetail.setisPrimaryUser(true);
                    } else {
                        patientDetail.setisPrimaryUser(false);
                    }
                    patientDetailArrayList.add(patientDetail);
                    cursor.moveToNext();
                }
                cursor.close();
            } else {
                return null;
            }
        } else {
            return null;
        }
        return patientDetailArrayList;
    }

    /**
     * Updates the date text and status, then the millisecond column. If parsing fails the text and
     * status still change but appointment_datetime_in_long keeps its old value, so the two time
     * columns no longer agree.
     */
    public void updateBookAppointmentDateAndTime(String appointmentId, String appointmentNewDateTime, String status) {
        Log.d(TAG, "updateBookAppointmentDateAndTime(), AppointmentID: "+appointmentId+
                ", AppointmentDateTime: "+appointmentNewDateTime+", Status: "+status);
        int rowEffected = 0;
        SQLiteDatabase writableDB = getWritableDB();

        String whereClause = "appointment_id=?";
        String[] whereArg = {appointmentId};

        ContentValues contentValue = new ContentValues();
        contentValue.put("appointment_datetime", appointmentNewDateTime);
        contentValue.put("appointment_status", status);
        try {
            contentValue.put("appointment_datetime_in_long", sTimeFormatter.parse(appointmentNewDateTime).getTime());
        } catch (ParseException e) {
            Log.d(TAG, "updateBookAppointmentDateAndTime(), Exception occurred while updating date and time: " + e.toString());
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        rowEffected = writableDB.update("BookAppointment", contentValue, whereClause, whereArg);
        Log.d(TAG, "updateBookAppointmentDateAndTime(), Rows updated: " + rowEffected);
    }

    /**
     * Rewrites patientId on every appointment of the merged member to the surviving member's id;
     * deleteMergedMember removes the merged member's profile.
     */
    public void updateBookAppointmentMergedPatientId(String patientId, String mergeMemberId) {
        Log.d(TAG, "updateBookAppointmentMergedPatientId(), MergedMemberId: "+mergeMemberId+", MergedIntoMemberId: " + patientId);
        SQLiteDatabase writableDB = getWritableDB();

        String whereClause = "patientId=?";
        String[] whereArg = {mergeMemberId};

        ContentValues contentValue = new ContentValues();
        contentValue.put("patientId", patientId);

        writableDB.update("BookAppointment", contentValue, whereClause, whereArg);
    }

    /**
     * Only appointment_status changes, and the affected row count is logged.
     */
    public void updateBookAppointmentStatus(String appointmentId, String status) {
        Log.d(TAG, "updateBookAppointmentStatus(), AppointmentId: "+appointmentId + ", Status: " + status);
        int rowEffected = 0;
        SQLiteDatabase writableDB = getWritableDB();

        String whereClause = "appointment_id=?";
        String[] whereArg = {appointmentId};

        ContentValues contentValue = new ContentValues();
        contentValue.put("appointment_status", status);
        rowEffected = writableDB.update("BookAppointment", contentValue, whereClause, whereArg);
        Log.d(TAG, "updateBookAppointmentStatus(), Rows updated: " + rowEffected);
    }

    /**
     * For every ResDraft row, deletes rows with the same appointment_id whose status is Confirmed
     * or Has_Arrived. The read cursor is walked by index and closed once at the end.
     */
    public void updateBookAppointmentTable() {
        Log.d(TAG, "updateBookAppointmentTable()");
        String query = "appointment_status =?";
        String[] arg = {"ResDraft"};
        Cursor cursor = getReadableDB().query("BookAppointment", BookAppointmentTable.PROJECTION, query, arg, null, null, null);
        cursor.moveToFirst();

        for (int i = 0; i < cursor.getCount(); i++) {
            String selection = "appointment_id = ?  AND (appointment_status = ? OR appointment_status = ?)";
            // Specify arguments in placeholder order.
            String[] selectionArgs = {cursor.getString(cursor.getColumnIndex("appointment_id"))
                    , "Confirmed"
                    , "Has_Arrived"};

            SQLiteDatabase db = getWritableDB();
            // Issue SQL statement.
            db.delete("BookAppointment", selection, selectionArgs);
            cursor.moveToNext();
        }
        cursor.close();
    }

    // update existing appointment in book appointment using appointment_id

    public void updateBookAppointmentTableFromNotificationReceiver(Map mapDataForBookAppointment) {
        Log.d(TAG, "updateBookAppointmentTableFromNotificationReceiver()");
        SQLiteDatabase writableDB = getWritableDB();

        String whereClause = "appointment_id=?";
        String[] whereArg = {Objects.requireNonNull(mapDataForBookAppointment.get("appointment_id")).toString()};

        ContentValues contentValue = new ContentValues();
        contentValue.put("appointment_status", Objects.requireNonNull(mapDataForBookAppointment.get("status")).toString());
        contentValue.put("appointment_datetime", Objects.requireNonNull(mapDataForBookAppointment.get("appointment_datetime")).toString());
        contentValue.put("patientId", Objects.requireNonNull(mapDataForBookAppointment.get("appt_patient_id")).toString());
        contentValue.put("address_id", Objects.requireNonNull(mapDataForBookAppointment.get("appt_address_id")).toString());

        if (mapDataForBookAppointment.containsKey("amount")) {
            contentValue.put("consulting_fee_detail", Objects.requireNonNull(mapDataForBookAppointment.get("amount")).toString());
        }
        if (mapDataForBookAppointment.containsKey("online_payment_status")) {
            contentValue.put("is_consulting_fee_paid", Objects.requireNonNull(mapDataForBookAppointment.get("online_payment_status")).toString());
        }
        if (mapDataForBookAppointment.containsKey("online_payment_available")) {
            contentValue.put("is_online_payment_available", Objects.requireNonNull(mapDataForBookAppointment.get("online_payment_available")).toString());
        }
        if (mapDataForBookAppointment.containsKey("appointment_type")) {
            contentValue.put("appointment_type", Objects.requireNonNull(mapDataForBookAppointment.get("appointment_type")).toString());
        }
        if (mapDataForBookAppointment.containsKey("revisit_date")) {
            contentValue.put("revisit_date", Objects.requireNonNull(mapDataForBookAppointment.get("revisit_date")).toString());
        }
        if (mapDataForBookAppointment.containsKey("revisit_time")) {
            contentValue.put("revisit_time", Objects.requireNonNull(mapDataForBookAppointment.get("revisit_time")).toString());
        }
        if (mapDataForBookAppointment.containsKey("categorytype")) {
            contentValue.put("doctor_speciality", Objects.requireNonNull(mapDataForBookAppointment.get("categorytype")).toString());
        }
        // Any exception in this block, such as a date the formatter rejects or a missing
        // appointment_duration reached by the second log line, is recorded and skipped, and the
        // update below still runs with whatever values were added before it.
        try {
            if (mapDataForBookAppointment.containsKey("appointment_datetime"))
                contentValue.put("appointment_datetime_in_long", sTimeFormatter.parse(String.valueOf(mapDataForBookAppointment.get("appointment_datetime"))).getTime());
            if (mapDataForBookAppointment.containsKey("updatedtm"))
                contentValue.put("updatedtm", String.valueOf(mapDataForBookAppointment.get("updatedtm")));

            Log.d("notaaau", Objects.requireNonNull(mapDataForBookAppointment.get("appointment_datetime")).toString());
            if (mapDataForBookAppointment.containsKey("appointment_duration"))
                contentValue.put("appointment_duration", Objects.requireNonNull(mapDataForBookAppointment.get("appointment_duration")).toString());
            Log.d("notaaau", Objects.requireNonNull(mapDataForBookAppointment.get("appointment_datetime")).toString() + "  " + Objects.requireNonNull(mapDataForBookAppointment.get("appointment_duration")).toString());
        } catch (Exception exception) {
            Log.d(TAG, "updateBookAppointmentTableFromNotificationReceiver(), Exception occurred: " + exception.toString());
            FirebaseCrashlytics.getInstance().recordException(exception);
        }

        writableDB.update("BookAppointment", contentValue, whereClause, whereArg);
    }

    /**
     * The text "1" goes into the BOOLEAN-declared column, which SQLite stores as the integer 1
     * through numeric affinity.
     */
    public void updateExpirationOfMedicine(String medicineName) {
        Log.d(TAG, "updateExpirationOfMedicine(), MedicineName: "+medicineName);
        SQLiteDatabase db = getWritableDB();
        ContentValues cv = new ContentValues();
        cv.put("isexpired", "1");
        db.update("medicinereminder", cv, "medicine_name = ?", new String[]{medicineName});
    }

    /**
     * The row is found by the old name and may receive a new one, so a rename is an update. A new
     * name already used by another row breaks the UNIQUE constraint and update throws
     * SQLiteConstraintException. The reminder is re-enabled and marked not expired. Alarms are
     * then re-evaluated through ReminderUtility after the row has changed.
     */
    public void updateMedicineDetails(String oldMedicineName, Context context, MedicineReminder medicineReminder) {
        Log.d(TAG, "updateMedicineDetails(), MedicineName: "+oldMedicineName+", MedicineReminder: "+oldMedicineName);
        SQLiteDatabase db = getWritableDB();
        ContentValues cv = new ContentValues();
        cv.put("medicine_name", medicineReminder.getMedicineName());
        cv.put("image_uri", medicineReminder.getImagePath());
        cv.put("type", medicineReminder.getMedicineType());
        cv.put("dosage", medicineReminder.getMedicineDose());
        cv.put("start_date", medicineReminder.getReminderStartDateInLong());
        cv.put("isbefore", medicineReminder.getMealStatus());
        cv.put("ismorning", medicineReminder.booleanToBinary(medicineReminder.getIsMorning()));
        cv.put("isafternoon", medicineReminder.booleanToBinary(medicineReminder.getIsAfterNoon()));
        cv.put("isevening", medicineReminder.booleanToBinary(medicineReminder.getIsEvening()));
        cv.put("isnight", medicineReminder.booleanToBinary(medicineReminder.getIsNight()));
        cv.put("duration", mReminderUtility.daysToMilliSeconds(medicineReminder.getMedicineDuration()));
        cv.put("isenable", true);
        cv.put("isexpired", false);
        db.update("medicinereminder", cv,
                "medicine_name = ?",
                new String[]{oldMedicineName});
        mReminderUtility.disableTimeOfDisableMedicine(context);
    }

    /**
     * The row is chosen by patientDetail.getPatientId(), and memberId only decides the scope. Name
     * and email are always written: full_name takes the first name and last_name is cleared. When
     * memberId is null, the birth date (normalised as in saveProfile), blood group, gender, age,
     * city, height, weight and both photo URIs are written too.
     */
    public void updateMemberProfile(PatientDetail patientDetail, String memberId) {
        Log.d(TAG, "updateMemberProfile(), PatientDetail: "+patientDetail);
        SQLiteDatabase db = getWritableDB();
        String whereClause = "patientId=?";
        String[] profileArg = {String.valueOf(patientDetail.getPatientId())};

        ContentValues values = new ContentValues();
        values.put("full_name", patientDetail.getPatientFirstName());
        values.put("first_name", patientDetail.getPatientFirstName());
        values.put("last_name", "");
        values.put("email_id", patientDetail.getPatientEmailId());

        if (memberId == null) {

            String bDayFullDate = patientDetail.getDateOfBirth();
            if (bDayFullDate != null && !bDayFullDate.trim().contains("1970-01-01")) {
                if (bDayFullDate.contains("T")) {
                    bDayFullDate = bDayFullDate.split("T")[0];
                }
            } else {
                bDayFullDate = "NA";
            }
            values.put("date_of_birth", bDayFullDate);

            values.put("blood_group", patientDetail.getBloodGroup());
            values.put("gender", patientDetail.getSex());
            values.put("age", patientDetail.getPatientAge());
            values.put("city", patientDetail.getCity());
            values.put("height", patientDetail.getPatientHeight());
            values.put("weight", patientDetail.getPatientWeight());

            values.put("local_photo_uri", patientDetail.getPhotoUriLocal());
            values.put("cloud_photo_uri", patientDetail.getPatientImage());
        }

        db.update("patient", values, whereClause, profileArg);
    }

    /**
     * Writes the names, gender, age, size, registration date, birth date and blood group from a
     * pushed profile. The photo URIs and email are not touched. The birth date is trimmed before
     * the "1970-01-01" test, and a value with "T" keeps only its date part.
     */
    public void updateMemberProfileFromNotification(PatientDetail patientDetail) {
        Log.d(TAG, "updateMemberProfileFromNotification(), PatientDetail: "+patientDetail);
        SQLiteDatabase db = getWritableDB();
        String whereClause = "patientId=?";
        String[] profileArg = {String.valueOf(patientDetail.getPatientId())};

        ContentValues values = new ContentValues();
        values.put("full_name", patientDetail.getFullName());
        values.put("first_name", patientDetail.getPatientFirstName());
        values.put("last_name", patientDetail.getPatientLastName());
        values.put("gender", patientDetail.getSex());
        values.put("age", patientDetail.getPatientAge());
        values.put("height", patientDetail.getPatientHeight());
        values.put("weight", patientDetail.getPatientWeight());
        values.put("patientSystemRegristrationDate", patientDetail.getPatientSystemRegristrationDate());


        String bDayFullDate = patientDetail.getDateOfBirth();
        if (bDayFullDate != null && !bDayFullDate.trim().contains("1970-01-01")) {
            if (!bDayFullDate.contains("T")) {
                values.put("date_of_birth", bDayFullDate);
            } else {
                bDayFullDate = bDayFullDate.split("T")[0];
                values.put("date_of_birth", bDayFullDate);
            }
        } else {
            bDayFullDate = "NA";
            values.put("date_of_birth", bDayFullDate);
        }


        values.put("blood_group", patientDetail.getBloodGroup());

        int result = db.update("patient", values, whereClause, profileArg);
        Log.d(TAG, "updateMemberProfileFromNotification(), Result is: " + result);
    }


    /**
     * Updates the fee, the paid flag and updatedtm for an existing appointment. If no row matched
     * and saveAppointment is true, the full appointment is inserted through
     * saveAppointmentDataToDB, so a payment event can create the row.
     */
    public void updatePaymentStatusInDb(CommonAppointment appointments, boolean saveAppointment) {
        Log.d(TAG, "Method: updatePaymentStatusInDb() is called" + "");
        int rowEffected = 0;
        SQLiteDatabase writableDB = getWritableDB();

        String whereClause = "appointment_id=?";
        String[] whereArg = {appointments.getAppointmentId()};
        ContentValues contentValue = new ContentValues();
        contentValue.put("is_consulting_fee_paid", appointments.isConsultingFeePaid());
        contentValue.put("consulting_fee_detail", appointments.getConsultingFee());
        contentValue.put("updatedtm", appointments.getLastModifiedDateTime());
        rowEffected = writableDB.update("BookAppointment", contentValue, whereClause, whereArg);

        if (rowEffected == 0 && saveAppointment) {
            saveAppointmentDataToDB(appointments);
        }
        Log.d(TAG, "updateBookAppointmentDateAndTime(), Rows updated: " + rowEffected);
    }

    /**
     * Rows are matched by local image path, so every row saved with that path gets the cloud path.
     */
    public void updatePrescriptionReportImage(ReportPrescription reportPrescription) {
        Log.d(TAG, "updatePrescriptionReportImage()");
        int rowEffected = 0;
        SQLiteDatabase writableDB = getWritableDB();

        String whereClause = "prescription_report_imagePath = ?";
        String[] whereArg = new String[]{reportPrescription.getLocalImagePath()};

        ContentValues contentValue = new ContentValues();
        contentValue.put("cloud_image_path", reportPrescription.getCloudImagePath());
        rowEffected = writableDB.update("patient_prescription_report_detail", contentValue, whereClause, whereArg);
        Log.d(TAG, "updatePrescriptionReportImage(), Rows updated is: " + rowEffected);
    }

    /**
     * Stores the flag as integer 1 or 0, the same write as changePrimaryPatient.
     */
    public void updatePrimaryMember(String patientId, boolean flag) {
        Log.d(TAG, "updatePrimaryMember(), PatientId: "+patientId+", IsPrimary: "+flag);
        SQLiteDatabase db = getWritableDB();
        ContentValues cv = new ContentValues();
        cv.put("primary_patient", flag);
        db.update("patient", cv, "patientId=?", new String[]{patientId});
    }

    /**
     * Sets isrecommended to 1 through the readable handle, which normally is the writable
     * connection. getAppointmentRecommendation reads it back.
     */
    public void updateRecommendation(String appointmentId) {
        Log.d(TAG, "updateRecommendation(), AppointmentID: "+appointmentId);
        SQLiteDatabase db = getReadableDB();
        ContentValues cv = new ContentValues();
        cv.put("isrecommended", 1);
        db.update("BookAppointment", cv, "appointment_id=?", new String[]{appointmentId});
    }


    /**
     * Writes "1" or "0" to Enable_disable_Status for the session row. INTEGER affinity stores
     * these as 1 and 0, and getString later returns "1" or "0", which updateReminderTimeTable
     * compares with "1".
     */
    public void updateReminderTimeEnableBit(boolean enable, String session) {
        Log.d(TAG, "updateReminderTimeEnableBit(), Session: "+session+", Status: "+enable);
        SQLiteDatabase db = getWritableDB();
        String whereClause = "Alarm_Status=?";
        String[] whereArg = {session};
        ContentValues cv = new ContentValues();
        String status = "";
        if (enable) {
            status = "1";
        } else {
            status = "0";
        }
        cv.put("Enable_disable_Status", status);
        db.update("remindertime", cv, whereClause, whereArg);
    }

    /**
     * count picks a session pair: 0 Morning, 1 AfterNoon, 2 Evening, 3 Night; any other value
     * changes nothing. For each of the two meal rows it stores the new time, reads the row back
     * and, when enabled, restarts its alarm with the stored request code and time. The same
     * ContentValues is reused, and the second put replaces Reminder_Time. Each row must already
     * exist, because reading an empty cursor throws.
     */
    public void updateReminderTimeTable(Context context, String beforeMealTime, String afterMealTime, int count) {
        Log.d(TAG, "updateReminderTimeTable(), BeforeMeal: "+beforeMealTime+", AfterMeal: "+afterMealTime+", Position: "+count);
        SQLiteDatabase db = getWritableDB();
        SQLiteDatabase db2 = getReadableDB();
        String whereClause = "Alarm_Status=?";
        String[] whereArg = new String[1];
        ContentValues cv = new ContentValues();
        Cursor cursor = null;
        switch (count) {
            case 0:
                whereArg[0] = "MorningBeforeMeal";
                cv.put("Reminder_Time", beforeMealTime);
                db.update("remindertime", cv, whereClause, whereArg);
                // The row is re-read after the update so the alarm restarts with the new
                // Reminder_Time and the row's own request code and enable flag.
                cursor = db2.query("remindertime", ReminderTimeTable.PROJECTION, whereClause, whereArg, null, null, null);
                cursor.moveToFirst();
                if (cursor.getString(cursor.getColumnIndex("Enable_disable_Status")).equals("1")) {
                    mReminderUtility.cancelAndStartAlarm(context, cursor.getInt(cursor.getColumnIndex("Request_Code"))
                            , cursor.getString(cursor.getColumnIndex("Alarm_Status"))
                            , cursor.getString(cursor.getColumnIndex("Reminder_Time")));
                }

                cursor.close();
                whereArg[0] = "MorningAfterMeal";
                cv.put("Reminder_Time", afterMealTime);
                db.update("remindertime", cv, whereClause, whereArg);
                cursor = db2.query("remindertime", ReminderTimeTable.PROJECTION, whereClause, whereArg, null, null, null);
                cursor.moveToFirst();
                if (cursor.getString(cursor.getColumnIndex("Enable_disable_Status")).equals("1")) {
                    mReminderUtility.cancelAndStartAlarm(context, cursor.getInt(cursor.getColumnIndex("Request_Code"))
                            , cursor.getString(cursor.getColumnIndex("Alarm_Status"))
                            , cursor.getString(cursor.getColumnIndex("Reminder_Time")));
                }
                break;
            case 1:
                // AfterNoon pair: same update, re-read and conditional alarm restart as in case 0.
                whereArg[0] = "AfterNoonBeforeMeal";
                cv.put("Reminder_Time", beforeMealTime);
                db.update("remindertime", cv, whereClause, whereArg);
                cursor = db2.query("remindertime", ReminderTimeTable.PROJECTION, whereClause, whereArg, null, null, null);
                cursor.moveToFirst();
                if (cursor.getString(cursor.getColumnIndex("Enable_disable_Status")).equals("1")) {
                    mReminderUtility.cancelAndStartAlarm(context, cursor.getInt(cursor.getColumnIndex("Request_Code"))
                            , cursor.getString(cursor.getColumnIndex("Alarm_Status"))
                            , cursor.getString(cursor.getColumnIndex("Reminder_Time")));
                }

                cursor.close();
                whereArg[0] = "AfterNoonAfterMeal";
                cv.put("Reminder_Time", afterMealTime);
                db.update("remindertime", cv, whereClause, whereArg);
                cursor = db2.query("remindertime", ReminderTimeTable.PROJECTION, whereClause, whereArg, null, null, null);
                cursor.moveToFirst();
                if (cursor.getString(cursor.getColumnIndex("Enable_disable_Status")).equals("1")) {
                    mReminderUtility.cancelAndStartAlarm(context, cursor.getInt(cursor.getColumnIndex("Request_Code"))
                            , cursor.getString(cursor.getColumnIndex("Alarm_Status"))
                            , cursor.getString(cursor.getColumnIndex("Reminder_Time")));
                }
                break;
            case 2:
                // Evening pair, handled like case 0.
                whereArg[0] = "EveningBeforeMeal";
                cv.put("Reminder_Time", beforeMealTime);
                db.update("remindertime", cv, whereClause, whereArg);
                cursor = db2.query("remindertime", ReminderTimeTable.PROJECTION, whereClause, whereArg, null, null, null);
                cursor.moveToFirst();
                if (cursor.getString(cursor.getColumnIndex("Enable_disable_Status")).equals("1")) {
                    mReminderUtility.cancelAndStartAlarm(context, cursor.getInt(cursor.getColumnIndex("Request_Code"))
                            , cursor.getString(cursor.getColumnIndex("Alarm_Status"))
                            , cursor.getString(cursor.getColumnIndex("Reminder_Time")));
                }

                cursor.close();
                whereArg[0] = "EveningAfterMeal";
                cv.put("Reminder_Time", afterMealTime);
                db.update("remindertime", cv, whereClause, whereArg);
                cursor = db2.query("remindertime", ReminderTimeTable.PROJECTION, whereClause, whereArg, null, null, null);
                cursor.moveToFirst();
                if (cursor.getString(cursor.getColumnIndex("Enable_disable_Status")).equals("1")) {
                    mReminderUtility.cancelAndStartAlarm(context, cursor.getInt(cursor.getColumnIndex("Request_Code"))
                            , cursor.getString(cursor.getColumnIndex("Alarm_Status"))
                            , cursor.getString(cursor.getColumnIndex("Reminder_Time")));
                }
                break;
            case 3:
                // Night pair, handled like case 0.
                whereArg[0] = "NightBeforeMeal";
                cv.put("Reminder_Time", beforeMealTime);
                db.update("remindertime", cv, whereClause, whereArg);
                cursor = db2.query("remindertime", ReminderTimeTable.PROJECTION, whereClause, whereArg, null, null, null);
                cursor.moveToFirst();
                if (cursor.getString(cursor.getColumnIndex("Enable_disable_Status")).equals("1")) {
                    mReminderUtility.cancelAndStartAlarm(context, cursor.getInt(cursor.getColumnIndex("Request_Code"))
                            , cursor.getString(cursor.getColumnIndex("Alarm_Status"))
                            , cursor.getString(cursor.getColumnIndex("Reminder_Time")));
                }

                cursor.close();
                whereArg[0] = "NightAfterMeal";
                cv.put("Reminder_Time", afterMealTime);
                db.update("remindertime", cv, whereClause, whereArg);
                cursor = db2.query("remindertime", ReminderTimeTable.PROJECTION, whereClause, whereArg, null, null, null);
                cursor.moveToFirst();
                if (cursor.getString(cursor.getColumnIndex("Enable_disable_Status")).equals("1")) {
                    mReminderUtility.cancelAndStartAlarm(context, cursor.getInt(cursor.getColumnIndex("Request_Code"))
                            , cursor.getString(cursor.getColumnIndex("Alarm_Status"))
                            , cursor.getString(cursor.getColumnIndex("Reminder_Time")));
                }

                break;
        }
        // Each case closes its before-meal cursor inline but leaves the after-meal cursor open;
        // this closes it. cursor stays null when count matched no case.
        if (cursor != null) {
            cursor.close();
        }
    }

}
