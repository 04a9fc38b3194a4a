/*
 * Shows one doctor's profile for a doctor/address pair and lets the patient mark that doctor as a
 * favourite. onCreate reads the two ids, falling back to the static last-shown ids, and calls
 * fetchDoctorDetails. If no symmetric key exists yet, a key exchange runs first and its
 * ApiInterface callback starts the fetch again. The decrypted reply is parsed into DoctorsJson and
 * given to DoctorDetailsFragment, and the HostInterface methods swap ReviewsServicesFragment in
 * over it. The favourite icon posts an encrypted request and, on success, stores the doctor in the
 * local database.
 */
package com.belmelor.patient.belmelor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.belmelor.patient.belmelor.constants.UrlConstants;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.fragment.DoctorDetailsFragment;
import com.belmelor.patient.belmelor.fragment.ReviewsServicesFragment;
import com.belmelor.patient.belmelor.helper.ApiInterface;
import com.belmelor.patient.belmelor.helper.EncodeDecodeInstance;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.helper.SessionManagerHelper;
import com.belmelor.patient.belmelor.model.Addresses;
import com.belmelor.patient.belmelor.model.DoctorsJson;
import com.belmelor.patient.belmelor.model.SearchDoctorJson;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A doctor's profile at one of the doctor's addresses: fetches the details, shows them in
 * DoctorDetailsFragment and the "all" lists in ReviewsServicesFragment, and adds the doctor to the
 * favourites.
 */
public class DoctorDetailsActivity extends AppCompatActivity implements DoctorDetailsFragment.HostInterface, ApiInterface {

    private static final String TAG = DoctorDetailsActivity.class.getSimpleName();
    /**
     * Extra keys written by start and read back in onCreate; both extras are longs.
     */
    private static final String KEY_DOCTOR_ID = "appt_doctor_id";
    private static final String KEY_ADDRESS_ID = "appt_address_id";

    // The last doctor shown: a start without extras (after a failed booking) shows it again.
    private static long sDoctorId, sAddressId;

    private long mDoctorId, mAddressId;
    /**
     * Stays null until a fetch succeeds, and addDoctorToFavorite does nothing while it is null.
     */
    private DoctorsJson mDoctorDetails;
    /**
     * The decrypted JSON text is kept so that addDoctorToFavorite can parse it a second time, as
     * SearchDoctorJson, for the local favourites table.
     */
    private String mDoctorDetailsJson;
    private DoctorDetailsFragment mDoctorDetailsFragment;
    private ReviewsServicesFragment mReviewsServicesFragment;
    private ImageView mFavoriteImageView;
    /**
     * Shared by both requests and replaced each time one starts, so each response handler
     * dismisses the dialog it opened.
     */
    private ProgressDialog mProgressDialog;
    private Snackbar mSnackbar;

    public static void start(Activity activity, long doctorId, long addressId) {
        Log.d(TAG, "start(), DoctorId: " + doctorId + ", AddressId: " + addressId);
        Intent intent = new Intent(activity, DoctorDetailsActivity.class);
        intent.putExtra(KEY_DOCTOR_ID, doctorId);
        intent.putExtra(KEY_ADDRESS_ID, addressId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        setContentView(R.layout.activity_doctor_details);
        // Each missing extra falls back to the static value, and the chained assignment updates
        // it. For example, a start with 12/3 stores 12/3, and a later start without extras shows
        // doctor 12 at address 3 again.
        mDoctorId = sDoctorId = getIntent().getLongExtra(KEY_DOCTOR_ID, sDoctorId);
        mAddressId = sAddressId = getIntent().getLongExtra(KEY_ADDRESS_ID, sAddressId);
        mFavoriteImageView = findViewById(R.id.favorite_image);
        mFavoriteImageView.setOnClickListener(v -> addDoctorToFavorite());
        // A doctor id of 0 means there was no extra and no earlier doctor, since the static field
        // starts at 0, so there is nothing to load.
        if (mDoctorId == 0) {
            finish();
            return;
        }
        fetchDoctorDetails();
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed()");
        // Back first closes the reviews/services list, restoring the details and the favourite
        // icon hidden when the list opened; the activity closes only when the list isn't showing.
        if (mReviewsServicesFragment != null && mReviewsServicesFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().hide(mReviewsServicesFragment).show(mDoctorDetailsFragment).commit();
            mFavoriteImageView.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    /*------ Doctor details ------*/

    private void fetchDoctorDetails() {
        Log.d(TAG, "fetchDoctorDetails(), DoctorId: " + mDoctorId + ", AddressId: " + mAddressId);
        // Without a key, nothing can be decrypted. This activity is passed as the ApiInterface, so
        // onSuccess restarts this method once the key exists and onFailure shows the failure
        // dialog.
        if (KeyUtils.getSymmetricKey() == null) {
            KeyUtils.updatePublicKeyToServer(this, this, "get_doctor_details", null);
            return;
        }
        mProgressDialog = KeyUtils.showProgressDialog(this, getString(R.string.please_wait));
        // Both placeholders are filled from the ids, e.g. doctor 12 and address 3 put "12" and "3"
        // into the URL.
        String url = UrlConstants.GET_DOCTOR_DETAILS_URL.replace("<doctor_id>", String.valueOf(mDoctorId))
                .replace("<address_id>", String.valueOf(mAddressId));
        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            Log.d(TAG, "fetchDoctorDetails(), Response is: " + response);
            try {
                // The payload sits encrypted under "doctor_details_for_book". A missing field, a
                // decryption error or a Gson error all end in the catch, which shows the failure
                // dialog.
                mDoctorDetailsJson = EncodeDecodeInstance.getInstance(KeyUtils.getSymmetricKey())
                        .decText(new JSONObject(response).getString("doctor_details_for_book"));
                mDoctorDetails = new Gson().fromJson(mDoctorDetailsJson, DoctorsJson.class);
                showDoctorDetails();
            } catch (Exception e) {
                Log.d(TAG, "fetchDoctorDetails(), Exception occurred: " + e);
                FirebaseCrashlytics.getInstance().recordException(e);
                showFailure();
            }
        }, error -> {
            Log.d(TAG, "fetchDoctorDetails(), Error occurred: " + error);
            showFailure();
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return KeyUtils.putTokenIntoHeader(DoctorDetailsActivity.this);
            }
        };
        // Volley's DefaultRetryPolicy gets a 30000 ms timeout, -1 as the retry count and the
        // default backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        BelmelorPatientApplication.getInstance().addToRequestQueue(request);
    }

    private void showFailure() {
        Log.d(TAG, "showFailure()");
        // Null-checked because a failed key exchange reaches here before any progress dialog was
        // created.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // Pressing OK finishes the activity, because a profile that failed to load has nothing to
        // show.
        KeyUtils.showAlertDialog(this::finish, getString(R.string.server_request_failure), this, getString(R.string.ok));
    }

    /**
     * The fragment dismisses the progress dialog once its cards are in place.
     */
    private void showDoctorDetails() {
        Log.d(TAG, "showDoctorDetails()");
        mDoctorDetailsFragment = DoctorDetailsFragment.newInstance(mDoctorDetails);
        // The progress dialog is passed along so the fragment can dismiss it later; it stays up
        // until then.
        mDoctorDetailsFragment.sendData(mDoctorDetails, mProgressDialog);
        getSupportFragmentManager().beginTransaction().add(R.id.doctor_details_container, mDoctorDetailsFragment).commit();
        // The favourite state comes only from the local database, not from the server.
        mFavoriteImageView.setSelected(isFavoriteDoctor());
        mFavoriteImageView.setVisibility(View.VISIBLE);
    }

    /*------ DoctorDetailsFragment.HostInterface ------*/

    @Override
    public void ReviewsServicesFragment(String fragmentName) {
        Log.d(TAG, "ReviewsServicesFragment(), Flag: " + fragmentName);
        // The list fragment is created once. Later calls reuse it, pushing the current details and
        // the new fragmentName through getUpdatedData before showing it.
        if (mReviewsServicesFragment == null) {
            mReviewsServicesFragment = ReviewsServicesFragment.newInstance(mDoctorDetails, fragmentName);
            getSupportFragmentManager().beginTransaction().hide(mDoctorDetailsFragment)
                    .add(R.id.doctor_details_container, mReviewsServicesFragment).commit();
        } else {
            mReviewsServicesFragment.getUpdatedData(mDoctorDetails, fragmentName);
            getSupportFragmentManager().beginTransaction().hide(mDoctorDetailsFragment).show(mReviewsServicesFragment).commit();
        }
        // Hidden while the list shows; onBackPressed makes it visible again.
        mFavoriteImageView.setVisibility(View.GONE);
    }

    /**
     * Shows the doctor's place in a map application.
     */
    @Override
    public void showDoctorDestination(LatLng myLocation, ArrayList<Addresses> otherDestinations) {
        Log.d(TAG, "showDoctorDestination(), Location: " + myLocation);
        // Only myLocation is used. 40.1/-3.2 gives "geo:40.1,-3.2?q=40.1,-3.2", and a null
        // location opens nothing.
        if (myLocation != null) {
            String geo = myLocation.latitude + "," + myLocation.longitude;
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + geo + "?q=" + geo)));
        }
    }

    @Override
    public void dismissSnackBar() {
        Log.d(TAG, "dismissSnackBar()");
        // The snackbar exists only after a favourite was added in this activity.
        if (mSnackbar != null) {
            mSnackbar.dismiss();
        }
    }

    /*------ Favourites ------*/

    private boolean isFavoriteDoctor() {
        Log.d(TAG, "isFavoriteDoctor()");
        Cursor cursor = BelmelorDatabaseHelper.getInstance(this).getFavoriteDoctorDetail();
        boolean isFavorite = false;
        // Scans the favourite rows until one matches both ids. The same doctor saved at another
        // address doesn't count, and the loop stops at the first match.
        while (cursor != null && !isFavorite && cursor.moveToNext()) {
            isFavorite = cursor.getLong(cursor.getColumnIndex("_doctorId")) == mDoctorId
                    && cursor.getLong(cursor.getColumnIndex("addressId")) == mAddressId;
        }
        if (cursor != null) {
            cursor.close();
        }
        return isFavorite;
    }

    private void addDoctorToFavorite() {
        Log.d(TAG, "addDoctorToFavorite()");
        // An already selected icon or details not yet loaded leave nothing to do; there is no path
        // that removes a favourite here.
        if (mFavoriteImageView.isSelected() || mDoctorDetails == null) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("fav_doctor_id", String.valueOf(mDoctorId));
            // The patient is identified by the phone number in the session, and the clinic by the
            // first address in the fetched details rather than by mAddressId.
            params.put("fav_patient_id", new SessionManagerHelper(this).getUserDetails().get("phonenumber"));
            params.put("fav_clinic_id", mDoctorDetails.getAddress().get(0).getAddressId());
        } catch (JSONException e) {
            Log.d(TAG, "addDoctorToFavorite(), Exception occurred: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return;
        }
        // This replaces mProgressDialog, and both handlers below dismiss it before anything else.
        mProgressDialog = KeyUtils.showProgressDialog(this, getString(R.string.please_wait));
        StringRequest request = new StringRequest(Request.Method.POST, UrlConstants.POST_FAVORITE_DOCTOR_DETAIL_URL, response -> {
            Log.d(TAG, "addDoctorToFavorite(), Response is: " + response);
            mProgressDialog.dismiss();
            try {
                // The value is read only to check that the key exists; if it is missing, getString
                // throws and the catch shows the failure message without saving anything.
                new JSONObject(response).getString("post_doctor_favorite");
                SearchDoctorJson doctor = new Gson().fromJson(mDoctorDetailsJson, SearchDoctorJson.class);
                // The local row is written only after the server accepted the request, so
                // isFavoriteDoctor then finds it on the next visit.
                BelmelorDatabaseHelper.getInstance(this).addFavoriteDoctor(doctor, doctor.getCategorytype());
                mFavoriteImageView.setSelected(true);
                mSnackbar = Snackbar.make(mFavoriteImageView, doctor.getFullName(true) + " "
                        + getString(R.string.doctor_added_to_favorite_list), Snackbar.LENGTH_LONG);
                mSnackbar.show();
            } catch (Exception e) {
                Log.d(TAG, "addDoctorToFavorite(), Exception occurred: " + e);
                FirebaseCrashlytics.getInstance().recordException(e);
                KeyUtils.alertMessage(getString(R.string.server_request_failure), this);
            }
        }, error -> {
            Log.d(TAG, "addDoctorToFavorite(), Error occurred: " + error);
            mProgressDialog.dismiss();
            KeyUtils.alertMessage(getString(R.string.server_request_failure), this);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return KeyUtils.putTokenIntoHeader(DoctorDetailsActivity.this);
            }

            @Override
            protected Map<String, String> getParams() {
                // The params JSON is encrypted with the same symmetric key and sent as a form
                // field. If encryption throws, the request goes out with an empty body.
                HashMap<String, String> body = new HashMap<>();
                try {
                    body.put("post_doctor_favorite", EncodeDecodeInstance.getInstance(KeyUtils.getSymmetricKey()).encText(params.toString()));
                } catch (Exception e) {
                    Log.d(TAG, "addDoctorToFavorite(), Exception occurred while encrypting: " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                return body;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        BelmelorPatientApplication.getInstance().addToRequestQueue(request);
    }

    /*------ ApiInterface: the key exchange done, the details are fetched ------*/

    @Override
    public void onSuccess(JSONObject response, JSONObject requestParams, String tag) {
        // The response and tag don't change the outcome: the key now exists, so the fetch that was
        // waiting for it runs again.
        Log.d(TAG, "onSuccess(), Tag: " + tag);
        fetchDoctorDetails();
    }

    @Override
    public void onFailure(VolleyError error, JSONObject requestParams, String tag) {
        Log.d(TAG, "onFailure(), Tag: " + tag);
        // A failed key exchange ends like a failed fetch: an alert, then finish.
        showFailure();
    }
}
