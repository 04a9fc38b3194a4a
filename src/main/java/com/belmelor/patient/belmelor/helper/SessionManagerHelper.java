/*
 * Stores the login session and a few app settings in one private SharedPreferences file. All saves
 * share a single editor made in the constructor. Each save writes its keys and commits
 * synchronously, so the value is on disk when the call returns, and getters read with a fixed
 * default for an unset key. logoutUser clears every key in the file, settings included, and then
 * opens the login screen.
 */
package com.belmelor.patient.belmelor.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.belmelor.patient.belmelor.activity.LoginActivity;

import java.util.HashMap;

public class SessionManagerHelper {

    private static final String TAG = SessionManagerHelper.class.getSimpleName() ;

    public static final String PREFERENCE_UPDATE_TYPE = "update_type";

    public static final String PREFERENCE_SUPPORT_PHONE_NUMBER = "supportPhonenumber";

    public static final String PREFERENCE_PAYTM_SERVER = "paytm_server";

    public static final String PREFERENCE_PUBLIC_PHONE_NUMBER = "phonenumber";

    public static final String PREFERENCE_PUBLIC_PATIENT_ID = "patientId";

    public static final String PREFERENCE_SELECT_COUNTRY_CODE = "country_code";

    private static final String KEY_ADD_MEMBER = "add_member";

    private static final String IS_LOGIN = "IsLoggedIn";

    private static final String PREF_NAME = "UserLoginPref";

    private SharedPreferences mSharedPref;

    // Editor for Shared preferences
    private SharedPreferences.Editor editor;

    // Context
    private Context mContext;

    /**
     * The editor is kept for reuse and each saving method calls commit itself, so the lint warning
     * about an uncommitted edit is suppressed.
     */
    @SuppressLint("CommitPrefEdits")
    public SessionManagerHelper(Context context) {
        this.mContext = context;
        mSharedPref = context.getSharedPreferences(PREF_NAME, 0); // 0 - for private mode
        editor = mSharedPref.edit();
    }

    /**
     * The login flag, phone number and patient id are written in a single commit, so isLoggedIn
     * and getUserDetails change together.
     */
    public void createLoginSession(String phoneNumber, String patientId) {

        Log.d(TAG, "createLoginSession(), PhoneNumber: " + phoneNumber + ", PatientId: " + patientId) ;

        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(PREFERENCE_PUBLIC_PHONE_NUMBER, phoneNumber);


        editor.putString(PREFERENCE_PUBLIC_PATIENT_ID, patientId);
        editor.commit();
    }

    public String getCountryCode(){

        // Falls back to "91" when no code has been saved.
        return  mSharedPref.getString(PREFERENCE_SELECT_COUNTRY_CODE, "91");
    }

    public boolean getPreferencePaytmServer(){

        Log.d(TAG, "getPreferencePaytmServer()") ;

        return mSharedPref.getBoolean(PREFERENCE_PAYTM_SERVER, false);
    }

    public int getPreferenceUpdateType(){

        Log.d(TAG, "getPreferencePaytmServer()") ;

        return mSharedPref.getInt(PREFERENCE_UPDATE_TYPE, 0);
    }

    public String getSupportPhoneNumber(){

        Log.d(TAG, "getSupportPhoneNumber()") ;

        return mSharedPref.getString(PREFERENCE_SUPPORT_PHONE_NUMBER,"5550100000");
    }

    /**
     * Get stored session data
     */
    public HashMap<String, String> getUserDetails() {

        // Both values are null before createLoginSession and after logoutUser; the map's keys are
        // the same public constants used for storage.
        Log.d(TAG, "getUserDetails()") ;

        HashMap<String, String> loginDetails = new HashMap<>();

        // user phone number
        loginDetails.put(PREFERENCE_PUBLIC_PHONE_NUMBER, mSharedPref.getString(PREFERENCE_PUBLIC_PHONE_NUMBER, null));
        // user patientId
        loginDetails.put(PREFERENCE_PUBLIC_PATIENT_ID, mSharedPref.getString(PREFERENCE_PUBLIC_PATIENT_ID, null));

        // return login model loginDetails
        return loginDetails;
    }

    /**
     * Clear session details
     */
    public void logoutUser() {

        // clear removes every key in this file, so the country code, update type, server flag and
        // support number all revert to their getter defaults.
        Log.d(TAG, "logoutUser()") ;

        // Clearing all preferences value
        editor.clear();
        editor.commit();

        // After logout redirect user to LoginActivity
        Intent accountsIntent = new Intent(mContext, LoginActivity.class);
        // NEW_TASK lets startActivity work when mContext isn't an Activity, and CLEAR_TOP removes
        // activities above an existing LoginActivity in its task.
        accountsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        accountsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        accountsIntent.putExtra(KEY_ADD_MEMBER, false);
        // Starting login activity
        mContext.startActivity(accountsIntent);
    }

    public void saveSelectedCountryCode(String updateType) {

        Log.d(TAG, "saveUpdateType(), updateType: " + updateType) ;

        // Saved as text, which getCountryCode reads back.
        editor.putString(PREFERENCE_SELECT_COUNTRY_CODE, updateType);

        editor.commit();
    }

    public void savePaytmEnviroment(boolean type) {

        Log.d(TAG, "savePaytmEnviroment(), PhoneNumber: " + type) ;

        editor.putBoolean(PREFERENCE_PAYTM_SERVER, type);

        editor.commit();
    }

    public void saveSupportDetails(String phoneNumber) {

        Log.d(TAG, "saveSupportDetails(), PhoneNumber: " + phoneNumber) ;

        editor.putString(PREFERENCE_SUPPORT_PHONE_NUMBER, phoneNumber);

        editor.commit();
    }

    public void saveUpdateType(int updateType) {

        Log.d(TAG, "saveUpdateType(), updateType: " + updateType) ;

        editor.putInt(PREFERENCE_UPDATE_TYPE, updateType);

        editor.commit();
    }

    /**
     * Quick check for login
     **/
    // Get Login State
    public boolean isLoggedIn() {

        // True only between createLoginSession and the next logoutUser; an unset flag reads as
        // false.
        Log.d(TAG, "isLoggedIn()") ;

        return mSharedPref.getBoolean(IS_LOGIN, false);
    }
}
