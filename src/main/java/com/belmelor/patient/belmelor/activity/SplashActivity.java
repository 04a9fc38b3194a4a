/*
 * Runs the launch screen. It reads the saved phone number, then either loads the user's members
 * from the server and stores them in the local database on a background task, or, on a fresh
 * start, fetches only the app-update type, while a Google location client tries to find and store
 * the user's city. When no symmetric key exists yet, each request first goes through
 * KeyUtils.updatePublicKeyToServer and resumes in onSuccess or onFailure. A separate thread waits
 * on a CountDownLatch of two, then opens LoginActivity and finishes this screen. Counts come from
 * the update-type reply or error, from the 2.5-second timer in waitAndStartNewActivity, and from
 * onFailure.
 */
package com.belmelor.patient.belmelor.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.belmelor.patient.belmelor.constants.UrlConstants;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.helper.ApiInterface;
import com.belmelor.patient.belmelor.helper.EncodeDecodeInstance;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.helper.PreferencesHelper;
import com.belmelor.patient.belmelor.helper.SessionManagerHelper;
import com.belmelor.patient.belmelor.model.LatLongSingleton;
import com.belmelor.patient.belmelor.model.PatientDetail;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own Google API connection and failure callback, fused-location listener and
 * ApiInterface receiver for the key-exchange result, so all these callbacks land on this activity
 * instance.
 */
public class SplashActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks
        , GoogleApiClient.OnConnectionFailedListener, LocationListener, ApiInterface {
    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Milliseconds the timer thread sleeps before it releases one latch count; with the
     * update-type reply supplying the other count, the splash normally stays up for at least about
     * 2.5 seconds.
     */
    private static final int SPLASH_DISPLAY_LENGTH = 2500;
    protected GoogleApiClient googleApiClient;
    /**
     * Written by checkLocationPermission and searchForLocation just before they call
     * getCurrentLocation, which reads it without a null check.
     */
    protected Location lastLocation;
    /*------------------------- Intent ---------------------------------*/
    private Intent mIntent;
    /*---------------------------- CountDownLatch --------------------*/
    private CountDownLatch mCountDownLatch;
    /*---------------------- Helper Class Object ---------------------------*/
    private BelmelorDatabaseHelper mBelmelorDatabaseHelper;
    private SplashActivity mActivity;
    private SessionManagerHelper mSessionManagerHelper;
    /**
     * Null when the session holds no phone number, which onCreate treats as a fresh start rather
     * than a logged-in user.
     */
    String primaryPhoneNumber;
    /*---------------------------------------------------------------------------*/
    private LocationRequest mLocationRequest;
    /**
     * Set in setLocationRequest and again in onConnected; checkLocationPermission calls
     * isProviderEnabled on it without a null check, so it must be assigned before that method
     * runs.
     */
    LocationManager locationManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The weak reference is read at once while this activity is strongly held, so get()
        // returns this; mActivity is cleared in onDestroy, and the later null checks guard against
        // that.
        mActivity = (SplashActivity) new WeakReference<Context>(this).get();

        mBelmelorDatabaseHelper = BelmelorDatabaseHelper.getInstance(SplashActivity.this);
        Log.d(TAG, "onCreate(): onCreate called");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        mSessionManagerHelper = new SessionManagerHelper(mActivity);
        mIntent = getIntent();
        primaryPhoneNumber = getPrimaryPhoneNumber();
        // Must exist before OpenNewActivity starts, because that thread reads the field once and
        // skips navigation if it is null. The two counts normally come from the update-type
        // request finishing and the 2500 ms timer firing.
        mCountDownLatch = new CountDownLatch(2);

        OpenNewActivity mOpenNewActivity = new OpenNewActivity(this);
        mOpenNewActivity.start();
        /*--------------- Network Call ----------------------------*/
        if (null != primaryPhoneNumber) {
            Log.d(TAG, "onCreate(): Already logged in");
            fetchMemberListFromServer(primaryPhoneNumber);
            // Runs before the client is built and connected, so mLocationRequest and
            // locationManager are ready when onConnected or checkLocationPermission use them.
            setLocationRequest();
            buildGoogleApiClient();
            // connect() returns before the connection is made; the result arrives later in
            // onConnected or onConnectionFailed.
            googleApiClient.connect();
        } else {
            Log.d(TAG, "onCreate(): Logging fresh");
            fetchLatestVersionUpdateTypeFromServer();
            setLocationRequest();
            buildGoogleApiClient();
            googleApiClient.connect();
            // If the client has not connected yet, the location read inside is skipped, and
            // onConnected does its own search once the connection is up.
            checkLocationPermission();

        }
    }

    /**
     * Method to check the location permission, read the last known location and wait to open the next screen
     */
    private void checkLocationPermission() {

        Log.d(TAG, "checkLocationPermission(): checkLocationPermission called");
        // Location is read only when fine or coarse permission is granted; with both denied, the
        // method goes straight to the timer. The else branch is also taken when mActivity is null.
        // Every branch ends by starting the 2500 ms timer, so each call adds one latch count after
        // that delay.
        if (null != mActivity && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            /*---------------------- Open New Screen ----------------------*/
            waitAndStartNewActivity();
        } else {
            // All three conditions must hold: a GPS or network provider is enabled, the client is
            // connected, and the last known fix is non-null. The condition stores that fix in
            // lastLocation for getCurrentLocation to read.
            if ((locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) && googleApiClient.isConnected()
                    && (lastLocation = LocationServices.FusedLocationApi.getLastLocation(
                    googleApiClient)) != null) {

                getCurrentLocation();
            }
            waitAndStartNewActivity();
        }

    }

    /**
     * Method to fetch the latest version update type from server
     */
    private void fetchLatestVersionUpdateTypeFromServer() {
        Log.d(TAG, "fetchLatestVersionUpdateTypeFromServer():");

        // A null symmetric key means the key exchange has not happened. The public key is sent
        // first and, on success, onSuccess sees null request params and calls this method again.
        byte[] encryptedKey = KeyUtils.getSymmetricKey();
        if (encryptedKey == null) {

            /*-------------------- Public API name ---------------*/
            String apiName = "get_update_type";

            // Passing null params lets onSuccess tell this call apart from the member-list call,
            // which passes a phone number.
            KeyUtils.updatePublicKeyToServer(mActivity, SplashActivity.this, apiName, null);
        } else {
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    UrlConstants.GET_LATEST_VERSION_UPDATE_TYPE, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "fetchLatestVersionUpdateTypeFromServer(): Response is: " + response);
                    try {
                        // The reply wraps an encrypted app_update string; decrypted, it is a JSON
                        // array whose first object holds update_type.
                        JSONObject jsonObject = new JSONObject(response);
                        String data = EncodeDecodeInstance.getInstance(KeyUtils.getSymmetricKey()).decText
                                (jsonObject.getString("app_update"));

                        Log.d(TAG, "fetchLatestVersionUpdateTypeFromServer(): Decrypted data: " + data);
                        // Only the first element is read. Any value other than Flexible, compared
                        // ignoring case, saves 1, so "flexible" saves 0, while "Immediate" or any
                        // other word saves 1.
                        String updateType = new JSONArray(data).getJSONObject(0).getString("update_type");

                        // 1 = immediate update, 0 = flexible update
                        if (!updateType.equalsIgnoreCase("Flexible")) {
                            mSessionManagerHelper.saveUpdateType(1);
                        } else {
                            mSessionManagerHelper.saveUpdateType(0);
                        }
                    } catch (Exception e) {
                        // A parse or decryption failure leaves the saved update type unchanged;
                        // the latch is still counted down below.
                        Log.d(TAG, "fetchLatestVersionUpdateTypeFromServer(): Exception occurred after response: " + e.toString());
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    // A reply supplies one latch count whether or not it parsed; on a failed
                    // request, the error listener below supplies it instead.
                    mCountDownLatch.countDown();
                }
            },
                    new com.android.volley.Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "updatetype(): onErrorResponse is: " + error.toString());
                            // Now wait for thread
                            mCountDownLatch.countDown();


                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {

                    /*----------------------- Key Utils Class ---------------------*/

                    return KeyUtils.putTokenIntoHeader(mActivity);
                }

                /**
                 * Passing the encrypted request params
                 * */
                @Override
                protected Map<String, String> getParams() {
                    // Sends a single app_update field encrypted with the current symmetric key;
                    // the decryption and log that follow only echo it. If encryption throws, the
                    // map is sent empty.
                    HashMap<String, String> params = new HashMap<>();
                    byte[] symmetricKey = KeyUtils.getSymmetricKey();
                    try {
                        String encryptedData = EncodeDecodeInstance.getInstance(symmetricKey).encText("");
                        params.put("app_update", encryptedData);
                        String decryptedData = EncodeDecodeInstance.getInstance(symmetricKey).decText(encryptedData);
                        Log.d(TAG, "getEncryptedData(): Decrypted data: " + decryptedData);
                    } catch (Exception e) {
                        Log.d(TAG, "getEncryptedData(): Exception occurred: " + e.toString());
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                    return params;
                }
            };

            // Adding request to request queue
            strReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                    -1,
                    1.0F));
            // The policy set just above gives a 30-second timeout and a retry count of -1, so
            // Volley sends the request once and calls the error listener on timeout.
            BelmelorPatientApplication.getInstance().addToRequestQueue(strReq);

        }

    }

    /*--------------- Asynctask to keep app open till members data is being saved in the DB -------------*/
    private static class SaveMemberData extends AsyncTask<JSONArray, Void, String> {

        /**
         * Held weakly so a task still running after the activity is gone does not keep it alive;
         * both callbacks check for null.
         */
        WeakReference<SplashActivity> activityReference;

        SaveMemberData(SplashActivity context) {
            activityReference = new WeakReference<SplashActivity>(context);
        }

        @Override
        protected String doInBackground(JSONArray... jsonObjects) {

            Log.d(TAG, "INNER CLASS: SaveMemberData, doInBackground(): Saving member data to DB");

            SplashActivity activity = activityReference.get();

            JSONArray jsonArray = jsonObjects[0];

            Gson gson = new Gson();

            if (activity != null && jsonArray.toString() != null) {

                // Runs on the AsyncTask worker thread. Each element is parsed with Gson into a
                // PatientDetail and upserted by patient id: an existing row is updated, otherwise
                // a new profile is saved. A JSONException on one element is recorded and the loop
                // moves on to the next element.
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {

                        PatientDetail patientDeatils = gson.fromJson(jsonArray.getString(i), PatientDetail
                                .class);

                        Log.d(TAG, "Patient Deatils :" + patientDeatils);

                        if (activity.mBelmelorDatabaseHelper.checkForMemberExistence(String.valueOf
                                (patientDeatils.getPatientId())) > 0) {
                            activity.mBelmelorDatabaseHelper.updateMemberProfile(patientDeatils, null);
                        } else {
                            activity.mBelmelorDatabaseHelper.saveProfile(patientDeatils);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                }
            }
            return "1";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d(TAG, "INNER CLASS: SaveMemberData, onPostExecute()");
            SplashActivity activity = activityReference.get();
            // Runs on the main thread after the rows are written, so the location check and timer
            // start only once the database holds the fetched members.
            if (activity != null) {
                activity.startNewActivity();
            }
        }

    }

    /*-------------------------- Method to fetch members list of the user ------------------------------*/
    private void fetchMemberListFromServer(String primaryPhoneNumber) {
        Log.d(TAG, "fetchMemberListFromServer(): Fetching the list");
        byte[] encryptedKey = KeyUtils.getSymmetricKey();
        // Without a symmetric key, the phone number is wrapped in the key-exchange params;
        // onSuccess reads phone_number back and calls this method again with it.
        if (encryptedKey == null) {

            /*------------------------ Public API name ----------------------------*/
            String apiName = "get_patient_list";
            JSONObject obj = new JSONObject();
            try {

                obj.put("phone_number", primaryPhoneNumber);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            /*------------------------ Method to update key to server -------------*/

            KeyUtils.updatePublicKeyToServer(mActivity, SplashActivity.this, apiName, obj);
        } else {
            // Also fires the update-type request, which supplies one latch count; in the logged-in
            // path, that request starts only from here once a key exists.
            fetchLatestVersionUpdateTypeFromServer();
            String encryptedUrl;

            try {
                // The phone number is encrypted, URL-encoded as UTF-8 and put in place of the
                // <phone_number> token in the URL. If any step throws, no request is sent and the
                // flow falls back to the location check and timer through
                // handlePhoneNumberException.
                String encryptedNumber = EncodeDecodeInstance.getInstance(KeyUtils.getSymmetricKey()).encPhoneNumber(primaryPhoneNumber);

                /*------------------------ Add params to url -------------------------------*/

                encryptedUrl = UrlConstants.VERIFY_PATIENT_PHONE_NUMBER_URL.replace("<phone_number>", URLEncoder.encode
                        (encryptedNumber, "UTF-8"));
            } catch (Exception e) {
                Log.d(TAG, "fetchMemberListFromServer(): Exception occurred while encrypting URL, Exception is: " + e
                        .toString());
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                handlePhoneNumberException();
                return;
            }

            StringRequest strReq = new StringRequest(Request.Method.GET,
                    encryptedUrl, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "fetchMemberListFromServer(): Response is: " + response);
                    /*--------------------- Set is member fetch from network -----------*/
                    KeyUtils.isMemberFetchFromNetwork = true;
                    try {
                        // The network flag is set before parsing and reset in the catch, so it
                        // stays true only when the list was read. The decrypted patient_search
                        // value is a JSON array of members whose first element also carries the
                        // review and rating fields. An empty array throws on getJSONObject(0) and
                        // takes the catch path.
                        JSONObject jsObj = new JSONObject(response);
                        Log.d(TAG, "fetchMemberListFromServer(): encrypted data: " + jsObj.getString
                                ("patient_search"));
                        String data = EncodeDecodeInstance.getInstance(KeyUtils.getSymmetricKey()).decText
                                (jsObj.getString("patient_search"));
                        Log.d(TAG, "fetchMemberListFromServer(): Decrypted data: " + data);
                        /*---------------------- Get App last review---------------------------*/
                        JSONArray jsArr = new JSONArray(data);
                        JSONObject obj = jsArr.getJSONObject(0);
                        String lastReviewTime = obj.getString("lastreviewtime");
                        // The value is stored as a long, and the literal text "null" gives 0. For
                        // example, "1542" sets 1542, while a non-numeric string throws and lands
                        // in the catch.
                        if (null != lastReviewTime && !lastReviewTime.equals("null")) {
                            KeyUtils.mLastAppointmentId = Long.parseLong(lastReviewTime);
                        } else KeyUtils.mLastAppointmentId = 0;

                        /*-------------- Get Rating details ----------------------------*/
                        KeyUtils.mRatingPoint = obj.getInt("rating_points");
                        // rating_points and isratingallowed are required; a missing or mistyped
                        // key throws, and the member list is then not saved.
                        KeyUtils.mIsRatingAllowed = obj.getBoolean("isratingallowed");
                        /*------------------------ Call Asynctask ---------------------------*/
                        new SaveMemberData(SplashActivity.this).execute(jsArr);
                    } catch (Exception e) {
                        // On any parse failure, the members are not saved, and the flow goes
                        // straight to the location check or the timer instead of SaveMemberData.
                        Log.d(TAG, "fetchMemberListFromServer(): Exception occurred after response: " + e.toString
                                ());
                        /*--------------------- Set is member fetch from network -----------*/
                        KeyUtils.isMemberFetchFromNetwork = false;
                        FirebaseCrashlytics.getInstance().recordException(e);
                        /*--------------------- When an exception occurs, will search for location and open home activity ------------*/
                        if (!(getLocationFromSharedPref())) {
                            checkLocationPermission();
                        } else waitAndStartNewActivity();
                    }
                }
            },
                    new com.android.volley.Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed request is handled like an encryption failure: the network
                            // flag is cleared and the location check starts the timer.
                            Log.d(TAG, "fetchMemberListFromServer(): Error response: " + error.toString());
                            /*---------------- Handle the error like a phone number exception ----*/
                            handlePhoneNumberException();
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {

                    return KeyUtils.putTokenIntoHeader(mActivity);
                }

            };

            // Same policy as the update-type request: a 30-second timeout and no retry.
            strReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                    -1,
                    1.0F));
            BelmelorPatientApplication.getInstance().addToRequestQueue(strReq);

        }
    }

    /*------------------------- Method to fetch current location -------------------------*/
    private void getCurrentLocation() {

        Log.d(TAG, "getCurrentLocation(): Fetching current location");
        try {
            Geocoder geocoder;
            List<Address> addresses;
            // The geocoder is asked for at most one address for lastLocation. A null list skips
            // saving. An empty list throws on get(0) and, like a geocoder IOException, is only
            // logged, so the coordinates are then not stored either.
            geocoder = new Geocoder(mActivity, Locale.getDefault());
            double latitude = lastLocation.getLatitude();
            double longitude = lastLocation.getLongitude();
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null) {
                saveLocationInSharedPreferences(addresses.get(0).getLocality(), addresses.get(0).getSubLocality());
                // Coordinates go into the in-memory singleton and into preferences, and the
                // near-by flag is set. getLocationFromSharedPref later restores the singleton from
                // those preferences when that flag is true.
                LatLongSingleton latLongSingleton = LatLongSingleton.getInstance();

                /*----------- Get latitude and longitude object from fused location object ------*/
                latLongSingleton.setLatitude(latitude);
                latLongSingleton.setLongitude(longitude);
                /*------------- Save latitude and longitude in shared preference class ------------*/
                PreferencesHelper.writeLatLong(mActivity, String.valueOf(latitude), String.valueOf(longitude));
                PreferencesHelper.writeIsNearBySelected(mActivity, true);
            }

        } catch (Exception e) {
            Log.d(TAG, "getCurrentLocation(): Exception occurred: " + e.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /*------------------ Get Doctor and Address Id -----------------*/
    private void getDoctorIdAndAddressIdFromURL(String url) {
        Log.d(TAG, "Method :" +
                " getDoctorIdAndAddressIdFromURL() is called with url ->" + url);
        try {
            // Only digits and the characters . @ / # are kept. The doctor id lies between the last
            // "./" and the last "@", the address id between the last "@" and the last "#", and the
            // rest is a check flag. For example, "ab./12@34#0" becomes "./12@34#0", giving doctor
            // 12, address 34 and check 0, which opens DoctorDetailsActivity; any other check value
            // opens LoginActivity.
            url = url.replaceAll("[^0-9.@/#]", "");

            String doctorId = url.substring(url.lastIndexOf("./") + 2, url.lastIndexOf("@"));
            String addressId = url.substring(url.lastIndexOf("@") + 1, url.lastIndexOf("#"));
            String check = url.substring(url.lastIndexOf("#") + 1);
            Log.d(TAG, "getDoctorIdAndAddressId() doctorId ->" + doctorId +
                    " address id->" + addressId);
            if (check.equalsIgnoreCase("0"))
                DoctorDetailsActivity.start(mActivity, Long.parseLong(doctorId), Long.parseLong
                        (addressId));
            else
                LoginActivity.start(mActivity, false);
        } catch (Exception e) {
            // A missing "@" or "#", or an id that does not parse as a long, throws here, and
            // LoginActivity opens instead.
            Log.d(TAG, "getDoctorIdAndAddressId() error ->" + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            LoginActivity.start(mActivity, false);
        } finally {
            // finish() runs after whichever screen was started, including after an exception.
            finish();
        }

    }

    /*----------------------------- Method to fetch location from shared preferences ----------------*/
    private boolean getLocationFromSharedPref() {

        Log.d(TAG, "getLocationFromSharedPref()");
        // Returns true when a city or locality string is stored, even if no coordinates are, and
        // false when mActivity is null or both strings are missing. When the near-by flag is set
        // and both coordinate strings exist, it also parses them into LatLongSingleton.
        boolean isLocationSetInSharedPreference = false;
        if (null != mActivity) {
            String city = null, location = null;
            SharedPreferences sharedPreferences = PreferencesHelper.getSharedPreferences(mActivity);
            city = sharedPreferences.getString("city", null);
            location = sharedPreferences.getString("location", null);
            if (PreferencesHelper.getIsNearBySelected(this)) {
                LatLongSingleton latLongSingleton = LatLongSingleton.getInstance();
                String latitude = PreferencesHelper.getLatitude(this);
                String longitude = PreferencesHelper.getLongitude(this);
                if (null != latitude && null != longitude) {
                    latLongSingleton.setLatitude(Double.parseDouble(latitude));
                    latLongSingleton.setLongitude(Double.parseDouble(longitude));
                }

            }
            if (null != city || null != location)
                isLocationSetInSharedPreference = true;
        }
        return isLocationSetInSharedPreference;

    }

    /*------------------------ Method to fetch primary phone number -------------------------*/
    private String getPrimaryPhoneNumber() {

        Log.d(TAG, "getPrimaryPhoneNumber(): Fetch primary phone number");
        SessionManagerHelper sessionManagerHelper = new SessionManagerHelper(mActivity);

        // Returns the value under "phonenumber" in the session's user details, cast to String;
        // null here sends onCreate down the fresh-start branch.
        return (String) sessionManagerHelper.getUserDetails().get("phonenumber");
    }

    /*-------------------------- Method to handle phone number exception --------------------------*/
    private void handlePhoneNumberException() {
        Log.d(TAG, "handlePhoneNumberException() method is called");
        // Clears the network flag, reconnects the client if it exists and runs the location check,
        // which ends by starting the 2500 ms timer and so supplies one latch count.
        KeyUtils.isMemberFetchFromNetwork = false;
        if (null != googleApiClient)
            googleApiClient.connect();
        checkLocationPermission();
    }

    /*--------------------------- Save location of user in shared preferences -------------------------*/
    private void saveLocationInSharedPreferences(String location, String subLocality) {

        Log.d(TAG, "saveLocationInSharedPreferences():  Saving location in shared preferences");
        PreferencesHelper.writeLocationToSharedPreference(mActivity, location, subLocality);
    }

    /*-------------------- Method to search for location --------------------------------------------*/
    private void searchForLocation() {

        Log.d(TAG, "searchForLocation(): Searching for current location");
        // Does nothing when the activity is gone or neither location permission is granted.
        if (null == mActivity)
            return;
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        // A cached fix is geocoded at once; otherwise, updates are requested and delivered to
        // onLocationChanged on this activity.
        if ((lastLocation = LocationServices.FusedLocationApi.getLastLocation(
                googleApiClient)) != null) {

            getCurrentLocation();
        } else {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest, this.mActivity);

            // For a user who is not logged in, the location preferences are written with null
            // values while an update is awaited.
            if (!new SessionManagerHelper(mActivity).isLoggedIn()) {
                saveLocationInSharedPreferences(null, null);
            }

        }


    }

    /*------------------------------------- Setup location request -----------------------------*/
    private void setLocationRequest() {
        Log.d(TAG, "setLocationRequest(): setLocationRequest called");
        mLocationRequest = LocationRequest.create();
        // High accuracy, an update every 30 seconds and none faster than every 5 seconds; used
        // only when searchForLocation has no cached fix.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(30000);
        mLocationRequest.setFastestInterval(5000);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    /*--------------------------- Method to start new activity -----------------------*/
    private void startNewActivity() {

        Log.d(TAG, "startNewActivity()");
        // Called when SaveMemberData finishes. The timer starts either way: directly when a
        // location is stored, otherwise through the location check.
        if ((getLocationFromSharedPref())) {
            waitAndStartNewActivity();
        } else checkLocationPermission();

    }

    /*-------------------------- After delay open new activity and finish current ---------------*/
    private void startNextActivityAndFinishSplash() {
        Log.d(TAG, "startNextActivityAndFinishSplash(): startNextActivityAndFinishSplash called");
        // Runs on the OpenNewActivity thread, not the main thread, once the latch reaches zero; it
        // opens LoginActivity and closes the splash.
        LoginActivity.start(mActivity, false);
        finish();
    }

    /*-------------------------- Method to wait for some seconds and start new activity --------------*/
    private void waitAndStartNewActivity() {
        Log.d(TAG, "waitAndStartNewActivity(): waitAndStartNewActivity called");
        long startTs = System.nanoTime();
        // The sleep runs on its own thread so the main thread stays free; an interrupt skips the
        // count-down.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(SPLASH_DISPLAY_LENGTH);
                    mCountDownLatch.countDown();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy(): onDestroy called");
        // With mActivity cleared, the null checks in the location and preference methods return
        // early for callbacks that arrive after destruction.
        mActivity = null;
        mIntent = null;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        Log.d(TAG, "onConnected(): onConnected called");
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Searches only when nothing is stored in preferences and a GPS or network provider is on;
        // the search itself does not count down the latch.
        if ((!(getLocationFromSharedPref())) &&
                (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            searchForLocation();
        }


    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "onConnectionSuspended(): Cause: " + i);
        // Reconnects straight after a suspension so location callbacks can resume.
        if (null != googleApiClient)
            googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only logs; navigation does not depend on the client and still proceeds through the
        // latch.
        Log.i(TAG, "onConnectionFailed(): ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart(): onStart called");

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop(): onStop called");
        // onStart does not reconnect, so location lookups stop once the screen is stopped.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "onLocationChanged()");
        if (null == mActivity)
            return;


        // Geocodes the new fix to one address and stores its locality and sub-locality when the
        // list is non-empty. Unlike getCurrentLocation, it stores neither coordinates nor the
        // near-by flag.
        if (null != locationManager && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            Geocoder geocoder;
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            List<Address> addresses = null;
            geocoder = new Geocoder(mActivity, Locale.getDefault());

            try {
                addresses = geocoder.getFromLocation(latitude, longitude, 1);

                if (addresses != null && addresses.size() > 0)
                    saveLocationInSharedPreferences(addresses.get(0).getLocality(), addresses.get(0).getSubLocality());
            } catch (IOException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }

        }


    }

    @Override
    public void onSuccess(JSONObject response, JSONObject requestParams, String tag) throws
            JSONException {
        // KeyUtils calls back here after the key exchange. Null params mean the update-type
        // request started it; non-null params mean the member-list request did, and its phone
        // number is read back out.
        if (requestParams == null) {
            fetchLatestVersionUpdateTypeFromServer();
        } else fetchMemberListFromServer(requestParams.getString("phone_number"));
    }

    @Override
    public void onFailure(VolleyError error, JSONObject requestParams, String tag) {
        // Counts the latch once here, and handlePhoneNumberException adds the second count when
        // its timer fires, so after a failed key exchange the next screen opens about 2.5 seconds
        // later.
        mCountDownLatch.countDown();
        handlePhoneNumberException();
    }

    /*-------------------------- Method to build the google api client --------------------*/
    protected synchronized void buildGoogleApiClient() {
        Log.d(TAG, "buildGoogleApiClient(): Connecting Google API Client");
        // Needs mActivity already set, since it serves as both the builder context and the
        // callback target; onCreate assigns it first.
        googleApiClient = new GoogleApiClient.Builder(mActivity)
                .addConnectionCallbacks(mActivity)
                .addOnConnectionFailedListener(mActivity)
                .addApi(LocationServices.API)
                .build();
    }

    /*----------------------- Thread that opens the next screen once the latch is released --------------------------*/
    private class OpenNewActivity extends Thread {
        private final WeakReference<SplashActivity> splashActivityWeakReference;

        OpenNewActivity(SplashActivity splashActivityWeakReference) {
            this.splashActivityWeakReference = new WeakReference<SplashActivity>(splashActivityWeakReference);
        }

        public void run() {
            // Read once at the start of run; if the activity is already gone, the thread ends
            // without navigating.
            SplashActivity activity = splashActivityWeakReference.get();

            if (activity != null) {
                try {
                    if (activity.mCountDownLatch != null) {
                        Log.d(TAG, "CountDownLatch count " + activity.mCountDownLatch.getCount());
                        // Blocks this background thread until both counts arrive; an interrupt is
                        // logged and navigation is skipped.
                        activity.mCountDownLatch.await();
                        startNextActivityAndFinishSplash();
                    }

                } catch (InterruptedException e) {
                    Log.d(TAG, "Method :OpenNewActivity thread exception occurs :  " + e.toString());
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
                Log.d(TAG, "Method :OpenNewActivity thread");
            }
        }
    }
}
