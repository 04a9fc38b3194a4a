/*
 * Static wrapper over a single private SharedPreferences file named by USER_PREFERENCES. Each
 * reader goes through getSharedPreferences and each writer through getEditor, so every key handled
 * here lives in that one file. Every writer except clearSharedPreferences uses apply, which saves
 * in the background; clearSharedPreferences uses commit. Keys cover the auth token, selected
 * patient IDs, appointment fetch flags, the rating flag, call state, location, and recent search
 * lists, the last of which are stored as Gson JSON text.
 */
package com.belmelor.patient.belmelor.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.google.gson.Gson;

import java.util.ArrayList;

/*
        This class is used to abstract the operation done on SharedPreferences
 */
public class PreferencesHelper {
    private static final String TAG = PreferencesHelper.class.getSimpleName();
    /**
     * Private constructor, because the class is used only through static methods.
     */
    private PreferencesHelper() {

    }

    private static final String USER_PREFERENCES = "belmelorUser";

    /**
     * Public so that other code can read the token key directly from the same file.
     */
    public static final String PREFERENCE_TOKEN = "token";

    public static final String SESSION = "session";

    /**
     * Key for the patient chosen for an appointment; it reads back as "0" when never written.
     */
    private static final String PATIENT_ID_PREFRENCES = "selectedPatientId";

    private static final String APPOINTMENT_ID_LOADER_PREFERENCES = "appointmentIdLoader";

    private static final String HEALTH_RECORD_PATIENT_ID_PREFERENCES = "healthRecordPatientId";

    /**
     * Holds the flag written by writeForRating and read by getRatingFlag.
     */
    private static final String RATING_DIRTY = "rating_dirty";

    private static final String RATING_FIRST = "rating_first";

    public static final String DIAGNOSED_DATA = "diagnosed_data";

    /**
     * Package-private, so only helpers in this package can set the rating flag.
     */
    static void writeForRating(Context context, boolean isDirty) {
        Log.d(TAG, "writeForRating(), RatingAllowed is: " + isDirty);
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(RATING_DIRTY, isDirty);
        editor.apply();
    }

    public static void clearLocationSharedPreferences(Context context) {
        Log.d(TAG, "clearLocationSharedPreferences()");
        // Clears only the location keys. It is asynchronous through apply.
        getSharedPreferences(context).edit().remove("latitude").remove("longitude")
                .remove("city").remove("location").apply();
    }

    // Used for the notifications

    public static void clearNotificationData(Context context) {
        Log.d(TAG, "clearNotificationData()");
        SharedPreferences.Editor editor = getEditor(context);
        // Putting null for a key removes it from the file, so "builder" reads back as absent
        // afterwards.
        editor.putString("builder", null);
        editor.apply();
    }

    /*
        Use to clear all the data inside the SharedPreferences
     */
    public static void clearSharedPreferences(Context context) {
        Log.d(TAG, "clearSharedPreferences()");
        SharedPreferences.Editor editor = getEditor(context);
        // commit writes synchronously and returns once stored, unlike the apply used elsewhere; it
        // wipes every key in the file, including the token.
        editor.clear().commit();
    }

    public static String getAppointmentPatientIdFromPreferences(Context context) {
        Log.d(TAG, "getAppointmentPatientIdFromPreferences()");
        // Returns the string "0" when no patient has been chosen.
        return getSharedPreferences(context).getString(PATIENT_ID_PREFRENCES, "0");
    }

    public static boolean getCallConnected(Context context) {
        Log.d(TAG, "getRecentSearchLocality()");
        // False until saveCallState has stored a value.
        return getSharedPreferences(context).getBoolean("call_state", false);
    }

    /**
     * Each call returns a new editor, and its changes are kept only when that editor's apply or
     * commit is called.
     */
    public static SharedPreferences.Editor getEditor(Context context) {
        Log.d(TAG, "getEditor()");
        return getSharedPreferences(context).edit();
    }

    public static String getHealthRecordPatientIdFromPreferences(Context context) {
        Log.d(TAG, "getHealthRecordPatientIdFromPreferences()");
        // Java evaluates the default argument before the lookup, so the database query for the
        // primary patient runs on every call, even when an ID is stored.
        return getSharedPreferences(context).getString(HEALTH_RECORD_PATIENT_ID_PREFERENCES,
                BelmelorDatabaseHelper.getInstance(context).getPrimaryPatientId(context));
    }

    // Checks if Near by is selected or not
    public static boolean getIsNearBySelected(Context context) {
        Log.d(TAG, "getIsNearBySelected()");
        return getSharedPreferences(context).getBoolean("is_nearby_selected", false);
    }

    public static String getLatitude(Context context) {
        Log.d(TAG, "getLatitude()");
        // null means writeLatLong has not saved a value, or clearLocationSharedPreferences has
        // removed it.
        return getSharedPreferences(context).getString("latitude", null);

    }

    public static long getLoaderAppointmentId(Context context) {
        Log.d(TAG, "getLoaderAppointmentId()");
        // Yields 0 when no appointment ID has been written.
        return getSharedPreferences(context).getLong(APPOINTMENT_ID_LOADER_PREFERENCES, 0);
    }

    public static String getLongitude(Context context) {
        Log.d(TAG, "getLongitude()");
        return getSharedPreferences(context).getString("longitude", null);
    }

    // Returns whether the rating flag is set
    public static boolean getRatingFlag(Context context) {
        Log.d(TAG, "getRatingFlag()");
        // False until writeForRating stores a value.
        return getSharedPreferences(context).getBoolean(RATING_DIRTY, false);
    }

    public static String getRecentSearchCity(Context context) {
        Log.d(TAG, "getRecentSearchCity()");
        // Returns the raw Gson JSON text written by writeRecentSearchToPreferences, not a parsed
        // list; it is null when absent.
        return getSharedPreferences(context).getString("city_list", null);
    }

    public static String getRecentSearchLocality(Context context) {
        Log.d(TAG, "getRecentSearchLocality()");
        return getSharedPreferences(context).getString("locality_list", null);
    }

    /**
     * Gets a shared preferences instance
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        Log.d(TAG, "getSharedPreferences()");
        // MODE_PRIVATE keeps the file accessible only to this app.
        return context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String getStringParameter(Context context, String parameter, String defaultValue) {
        Log.d(TAG, "getStringParameter(), Key is: " + parameter);
        // Generic read for any key in the file, returning the caller's default when the key is
        // missing.
        return getSharedPreferences(context).getString(parameter, defaultValue);
    }

    public static void saveCallState(Context context, boolean isConnected) {
        Log.d(TAG, "Method : saveCallState() is being called");

        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean("call_state", isConnected);
        editor.apply();
    }

    //Saving the token in the shared preferences
    public static void saveToken(Context context, String token) {
        Log.d(TAG, "saveToken()");
        // A null context makes this call do nothing instead of throwing; the other methods here
        // have no such check.
        if (context != null) {
            SharedPreferences.Editor editor = getEditor(context);
            editor.putString(PREFERENCE_TOKEN, token);
            editor.apply();
        }
    }

    public static void writeAppointmentSelectedPatientIdPreferences(Context context, String patientId) {
        Log.d(TAG, "writeAppointmentSelectedPatientIdPreferences(), PatientId: " + patientId);
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(PATIENT_ID_PREFRENCES, patientId);
        editor.apply();
    }

    public static void writeHealthRecordPatientIdToPreferences(Context context, String healthRecordPatientId) {
        Log.d(TAG, "writeHealthRecordPatientIdToPreferences(), PatientId: " + healthRecordPatientId);
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(HEALTH_RECORD_PATIENT_ID_PREFERENCES, healthRecordPatientId);
        editor.apply();
    }

    /**
     * writing flag to SharedPreferences that indicates whether the past appointment were fetched
     * from the network or not
     */
    public static void writeIfPastAppointmentFetchFromNetwork(Context context,
                                                              boolean isPastAppointmentFetched) {
        Log.d(TAG, "writeIfPastAppointmentFetchFromNetwork(), IsPastAppointmentFetched: " + isPastAppointmentFetched);
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean("past_appointment_fetched", isPastAppointmentFetched);
        editor.apply();
    }

    /**
     * writing flag to SharedPreferences that indicates whether the upcoming appointment were fetched
     * from the network or not
     */
    public static void writeIfUpcomingAppointmentFetchFromNetwork(Context context,
                                                                  boolean isUpcomingAppointmentFetched) {
        Log.d(TAG, "writeIfAppointmentFetchFromNetwork(), IsUpcomingAppointmentFetched: " + isUpcomingAppointmentFetched);
        SharedPreferences.Editor editor = getEditor(context);
        // Readers must use this key string exactly as written to find the flag.
        editor.putBoolean("upcomimg_appointment_fetched", isUpcomingAppointmentFetched);
        editor.apply();
    }

    /**
     * Write a preference indicating if NearBy is selected
     */
    public static void writeIsNearBySelected(Context context, boolean isNearBySelected) {
        Log.d(TAG, "writeIsNearBySelected(), IsNearBySelected: " + isNearBySelected);
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean("is_nearby_selected", isNearBySelected);
        editor.apply();
    }

    /**
     * Write the selected latitude and longitude into shared preferences
     */
    public static void writeLatLong(Context context, String lat, String lng) {
        Log.d(TAG, "writeLatLong(), Latitude: " + lat + ", Longitude: " + lng);
        SharedPreferences.Editor editor = getEditor(context);
        // Both values are stored as strings, so they keep whatever precision the caller's text
        // holds, and both keys go in one apply.
        editor.putString("latitude", lat);
        editor.putString("longitude", lng);
        editor.apply();
    }

    /**
     * Writing the appointmentId from which the activity was launched
     */
    public static void writeLoaderAppointmentIdIntoPreferences(Context context, long appointmentId) {
        Log.d(TAG, "writeLoaderAppointmentIdIntoPreferences(), AppointmentId: " + appointmentId);
        SharedPreferences.Editor editor = getEditor(context);
        // Read back by getLoaderAppointmentId, which yields 0 when no value is set.
        editor.putLong(APPOINTMENT_ID_LOADER_PREFERENCES, appointmentId);
        editor.apply();
    }

    /**
     * Write the selected locality and city into shared preferences
     */
    public static void writeLocationToSharedPreference(Context context, String city, String location) {
        Log.d(TAG, "writeLocationToSharedPreference(), City: " + city + ", Locality: " + location);
        SharedPreferences.Editor editor = getEditor(context);
        // Both of these keys are among those removed by clearLocationSharedPreferences.
        editor.putString("city", city);
        editor.putString("location", location);
        editor.apply();
    }

    /**
     * Write recent search to preferences
     */
    public static void writeRecentSearchToPreferences(ArrayList<String> listCity,
                                                      ArrayList<String> listLocality,
                                                      Context context) {
        Log.d(TAG, "writeRecentSearchToPreferences()");
        SharedPreferences.Editor editor = getEditor(context);
        Gson gson = new Gson();
        // Each list is serialized with Gson, e.g. a list of "a" and "b" is stored as the text
        // ["a","b"], and a null list is stored as the text null.
        String json = gson.toJson(listCity);
        String jsonLoc = gson.toJson(listLocality);
        editor.putString("city_list", json);
        editor.putString("locality_list", jsonLoc);
        // Both lists are saved in one apply, so readers see them updated together.
        editor.apply();
    }
}
