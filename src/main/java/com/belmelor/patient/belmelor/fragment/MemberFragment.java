/*
 * Shows the patient profiles tied to one phone number as a two-column grid, loading them either
 * from the server or from the local database and always placing the primary patient first. On a
 * server load the phone number is encrypted into the URL, the encrypted reply is decrypted and
 * handed to a background task that writes each profile to the database before the list is
 * reordered on the main thread. The static flag KeyUtils.isMemberFetchFromNetwork decides between
 * the two sources, and the fragment acts as the callback for the key exchange that must finish
 * before any encrypted request. After a number port, the ported member's upcoming and past
 * appointments are also fetched and saved, each path setting a KeyUtils completion flag. All
 * requests share the fragment's TAG, so destroying the fragment cancels them together.
 */
package com.belmelor.patient.belmelor.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.DashboardActivity;
import com.belmelor.patient.belmelor.adapter.MemberListAdapter;
import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.belmelor.patient.belmelor.constants.UrlConstants;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.helper.ApiInterface;
import com.belmelor.patient.belmelor.helper.BackPressInterFace;
import com.belmelor.patient.belmelor.helper.ConnectivityUtils;
import com.belmelor.patient.belmelor.helper.EncodeDecodeInstance;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.helper.SessionManagerHelper;
import com.belmelor.patient.belmelor.model.CompleteBookAppointment;
import com.belmelor.patient.belmelor.model.CompletePastAppointment;
import com.belmelor.patient.belmelor.model.PatientDetail;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is responsible for maintaining the list of accounts created using the same
 * phone number
 **/

public class MemberFragment extends Fragment implements MemberListAdapter.ChangePrimaryPatientInterface,
        BackPressInterFace, ApiInterface {

    // The TAG for logs
    private static final String TAG = MemberFragment.class.getSimpleName();

    /**
     * Stays null until onPrepareOptionsMenu runs, so internetLayoutVisibility checks it before
     * showing or hiding the add-member item.
     */
    private MenuItem mAddMemberMenuItem;

    // Recycler view for the list items
    private RecyclerView mRecyclerView;

    // Progress dialog
    private ProgressDialog mProgressDialog;

    // Member phone number
    private String mPrimaryUserPhoneNumber;

    // Instance of adapter class
    MemberListAdapter memberAdapter;

    // Array list that will hold the member list details
    private ArrayList<PatientDetail> mMemberDetailList = new ArrayList<>();

    // Internet layout
    private View mInternetView;

    // The context
    private Context mContext;

    // The activity
    private Activity mActivity;

    //The BelmelorDatabase Helper
    private BelmelorDatabaseHelper mBelmelorDatabaseHelper;

    /**
     * This method is used to sort the member List and add the primary user at the first place
     * in member list.
     *
     * @param memberDetailList
     */
    private void addPrimaryPatientAtFirstPlace(ArrayList<PatientDetail> memberDetailList) {

        // The caller's list is read and its names are changed in place, while mMemberDetailList is
        // rebuilt from it; the two must be different list objects.
        Log.d(TAG, "addPrimaryPatientAtFirstPlace(): Rearranging member list");
        // Cleared first because the primary and the other members are added back below; callers
        // therefore pass a copy when the source is mMemberDetailList itself.
        mMemberDetailList.clear();
        PatientDetail primaryPatient = null;
        for (int connectionIndex = 0; connectionIndex < memberDetailList.size(); connectionIndex++) {

            String memberName = memberDetailList.get(connectionIndex).getFullName();
            // Names are upper-cased before sorting, so the ordering below does not depend on case.
            memberDetailList.get(connectionIndex).setFullName(KeyUtils.convertIntoUpperCase(memberName));
            if (memberDetailList.get(connectionIndex).isPrimaryUser()) {
                // If more than one entry is flagged primary, the last one seen is kept here and
                // the earlier ones are added to neither branch.
                primaryPatient = memberDetailList.get(connectionIndex);
                // When there is any change in primary patient, the primary user in session is updated.
                new SessionManagerHelper(mActivity)
                        .createLoginSession(primaryPatient.getPatientPhoneNumber(), String.valueOf(primaryPatient.getPatientId()));
            } else {
                // Only non-primary members are collected here so they can be sorted before the
                // primary is placed in front.
                mMemberDetailList.add(memberDetailList.get(connectionIndex));
            }
        }

        // Sorting the member list
        Collections.sort(mMemberDetailList, new Comparator<PatientDetail>() {
            // Orders by full name with String.compareTo; for example "ANNA" comes before "BEN".
            @Override
            public int compare(PatientDetail o1, PatientDetail o2) {
                // A pair with any null name is treated as equal, so such entries keep no
                // particular position relative to the other one.
                if ((o1.getFullName() != null) && (o2.getFullName() != null)) {
                    return o1.getFullName().compareTo(o2.getFullName());
                }
                return 0;
            }
        });

        // Adding the primary user to first position
        if (primaryPatient != null) {
            // Inserting at index 0 after sorting keeps the primary out of the alphabetical order;
            // with no primary found the list is only the sorted members.
            mMemberDetailList.add(0, primaryPatient);
        }

        // Scrolls to the top so the primary card at position 0 is in view after the data changes.
        mRecyclerView.scrollToPosition(0);
        // The adapter was built on mMemberDetailList, so this pushes the rebuilt list to the grid.
        memberAdapter.updateData(mMemberDetailList);
    }

    /**
     * This method is called to fetch the member list details from server using the patient phone number
     */
    private void fetchMemberListFromServer() {

        // Three outcomes end here: the list is parsed and saved in the background, or the failure
        // alert is shown, or the key exchange is started first.
        Log.d(TAG, "fetchMemberListFromServer()");
        // Without a symmetric key nothing can be encrypted, so the key is exchanged first with
        // this fragment as callback; onSuccess calls this method again and onFailure shows the
        // failure alert.
        if (KeyUtils.getSymmetricKey() == null) {
            KeyUtils.updatePublicKeyToServer(mActivity, this, "get_patient_list", null);
        } else {
            // Construct the server URL
            String url = UrlConstants.VERIFY_PATIENT_PHONE_NUMBER_URL;
            try {
                // The phone number is encrypted, then URL-encoded so any reserved characters in
                // the ciphertext survive inside the URL, and finally placed into the
                // "<phone_number>" slot of the URL.
                String encryptedPhoneNumber = EncodeDecodeInstance.getInstance(KeyUtils.getSymmetricKey()).encPhoneNumber(mPrimaryUserPhoneNumber);
                String urlEncodedPhoneNumber = URLEncoder.encode(encryptedPhoneNumber, "UTF-8");
                url = url.replace("<phone_number>", urlEncodedPhoneNumber);
            } catch (Exception e) {
                Log.d(TAG, "fetchMemberListFromServer(): Exception occurred while encrypting URL, Exception is: " + e.toString());
                FirebaseCrashlytics.getInstance().recordException(e);
                // Encryption failure stops here without sending a request, and the alert's OK
                // button takes the user back.
                handleVerifyPatientPhoneNumberCatchExceptionOrError();
                return;
            }
            // Request a string response from server
            StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // Set as soon as any response arrives, before parsing. It is cleared
                            // again if this response fails to decrypt or parse.
                            KeyUtils.isMemberFetchFromNetwork = true;
                            try {

                                // The reply is a JSON object whose "patient_search" field holds
                                // the encrypted member list; decrypting it yields a JSON array of
                                // profiles.
                                JSONObject responseObject = new JSONObject(response);
                                Log.d(TAG, "fetchMemberListFromServer(): encrypted data :" + responseObject.getString("patient_search"));
                                String reposonseData = responseObject.getString("patient_search");
                                String decryptedData = EncodeDecodeInstance.getInstance(KeyUtils.getSymmetricKey()).decText(reposonseData);
                                Log.d(TAG, "fetchMemberListFromServer(): Decrypted data: " + decryptedData);
                                JSONArray memberInfoJsonArray = new JSONArray(decryptedData);
                                // Parsing and database writes run in ServerOperation off the main
                                // thread; its onPostExecute then reorders the list on the main
                                // thread.
                                new ServerOperation(MemberFragment.this).execute(memberInfoJsonArray);
                            } catch (Exception e) {

                                FirebaseCrashlytics.getInstance().recordException(e);
                                // The flag is cleared so a later check queries the server again,
                                // and the failure alert is shown.
                                KeyUtils.isMemberFetchFromNetwork = false;
                                handleVerifyPatientPhoneNumberCatchExceptionOrError();
                                Log.d(TAG, "fetchMemberListFromServer(): Exception occurred during decryption: " + e.toString());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            Log.d(TAG, "fetchMemberListFromServer(): Error occurred: " + error.toString());
                            // Any network error, including a timeout, shows the same failure alert
                            // as an encryption or parse failure.
                            handleVerifyPatientPhoneNumberCatchExceptionOrError();
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    // Every request carries the headers built by KeyUtils from the context.
                    return KeyUtils.putTokenIntoHeader(mContext);

                }
            };
            // A 30000 ms timeout with a negative retry count, so Volley makes no further attempt
            // after the first timeout; the 1.0 backoff multiplier has no effect without retries.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000, -1,
                    1.0f));
            // Queued under TAG so onDestroy can cancel it along with the other requests of this
            // fragment.
            BelmelorPatientApplication.getInstance().addToRequestQueue(jsonObjectRequest, TAG);

        }
    }

    /**
     * The method is used to fetch past appointment details of ported member
     * @param patientId
     */
    private void fetchPastAppointmentForPortedMember(final String patientId) {

        // Whatever the outcome, this path ends by setting KeyUtils.mIsPastAppointmentSaveToDB to
        // true, on the save path only after the database write completes.
        Log.d(TAG, "fetchPastAppointmentForPortedMember(), PatientId: " + patientId);

        String url;
        try {
            // The patient id is encrypted and URL-encoded the same way as the phone number, then
            // placed into the "<patientid>" slot of the URL.
            String encryptedPatientId = EncodeDecodeInstance.getInstance(KeyUtils.getSymmetricKey()).encText(patientId);
            String urlEncodedPatientId = URLEncoder.encode(encryptedPatientId, "UTF-8");
            Log.d(TAG, "fetchPastAppointmentForPortedMember(), Encrypted patientId : " + urlEncodedPatientId);
            url = UrlConstants.GET_PAST_APPOINTMENTS_OF_PORTED_NUMBER;
            url = url.replace("<patientid>", urlEncodedPatientId);
        } catch (Exception e) {
            Log.d(TAG, "fetchPastAppointmentForPortedMember(), Exception while encryption: " + e.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
            // The flag is set even on failure so code waiting for the past appointments is not
            // left waiting.
            KeyUtils.mIsPastAppointmentSaveToDB = true;
            return;
        }

        // Request to get the past appointments of the ported member
        StringRequest requestForVerifyAppointment = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d(TAG, "fetchPastAppointmentForPortedMember(), In response: " + response);
                        // A bare "{}" reply means there is nothing to save, so the flag is set
                        // without parsing.
                        if (!response.equalsIgnoreCase("{}")) {

                            try {

                                JSONObject responseObject = new JSONObject(response);
                                // The "past_appointment" field holds the encrypted list; after
                                // decrypting, "[]" means an empty list and nothing is saved.
                                String reposonseData = responseObject.getString("past_appointment");
                                String decryptedData = EncodeDecodeInstance.getInstance(KeyUtils.getSymmetricKey()).decText(reposonseData);
                                Log.d(TAG, "fetchPastAppointmentForPortedMember(), Decrypted data: " + decryptedData);
                                if (!decryptedData.equalsIgnoreCase("[]")) {
                                    // The save runs in the background and sets the flag itself
                                    // after writing to the database.
                                    new SavePortingMemberPastAppointments().execute(decryptedData);
                                } else {
                                    KeyUtils.mIsPastAppointmentSaveToDB = true;
                                }
                            } catch (Exception e) {

                                Log.d(TAG, "fetchPastAppointmentForPortedMember(), Exception occurred in response: " + e.toString());
                                FirebaseCrashlytics.getInstance().recordException(e);
                                KeyUtils.mIsPastAppointmentSaveToDB = true;
                            }
                        } else {
                            KeyUtils.mIsPastAppointmentSaveToDB = true;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Show Error Log
                        Log.d(TAG, "fetchPastAppointmentForPortedMember(), onErrorResponse: " + error.toString());
                        // Network errors are only logged here; no alert is shown for this
                        // background fetch.
                        KeyUtils.mIsPastAppointmentSaveToDB = true;
                    }
                }
        ) {
            @Override
            public java.util.Map<String, String> getHeaders() {
                return KeyUtils.putTokenIntoHeader(mActivity);
            }
        };
        requestForVerifyAppointment.setRetryPolicy(new DefaultRetryPolicy(
                30000, -1,
                1.0f));

        BelmelorPatientApplication.getInstance().addToRequestQueue(requestForVerifyAppointment, TAG);
    }

    /**
     * The method is used to fetch the upcoming appointment details for ported patient
     * @param patientIdAfterPorting
     */
    private void fetchUpcomingAppointmentsForPortedMember(final String patientIdAfterPorting) {

        // Mirrors the past-appointment fetch but for upcoming appointments, reporting completion
        // through KeyUtils.mIsUpcomingAppointmentSaveToDB.
        Log.d(TAG, "fetchUpcomingAppointmentsForPortedMember(), PatientId: " + patientIdAfterPorting);

        String url;
        try {

            String encryptedPatientId = EncodeDecodeInstance.getInstance(KeyUtils.getSymmetricKey()).encText(patientIdAfterPorting);
            String urlEncodedPatientId = URLEncoder.encode(encryptedPatientId, "UTF-8");
            Log.d(TAG, "fetchUpcomingAppointmentsForPortedMember(), Encrypted patientId : " + urlEncodedPatientId);
            url = UrlConstants.GET_UPCOMING_APPOINTMENTS_OF_PORTED_MEMBER;
            // This URL uses the "<patient_id>" slot, spelled differently from the past-appointment
            // URL's slot.
            url = url.replace("<patient_id>", urlEncodedPatientId);
        } catch (Exception e) {
            Log.d(TAG, "fetchUpcomingAppointmentsForPortedMember(), Exception while encrypting: " + e.toString());
            KeyUtils.mIsUpcomingAppointmentSaveToDB = true;
            FirebaseCrashlytics.getInstance().recordException(e);
            return;
        }

        // Request a string response from server
        StringRequest jsonArrayRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d(TAG, "fetchUpcomingAppointmentsForPortedMember(), In response: " + response);
                        // As with past appointments, "{}" from the server or "[]" after decryption
                        // both mean no appointments, and only the flag is set.
                        if (!response.equalsIgnoreCase("{}")) {
                            try {

                                JSONObject responseObject = new JSONObject(response);
                                Log.d(TAG, "fetchUpcomingAppointmentsForPortedMember(), encrypted data :" + responseObject.getString("upcoming_appointment"));
                                String reposonseData = responseObject.getString("upcoming_appointment");
                                String decryptedData = EncodeDecodeInstance.getInstance(KeyUtils.getSymmetricKey()).decText(reposonseData);
                                Log.d(TAG, "fetchUpcomingAppointmentsForPortedMember(), Decrypted data: " + decryptedData);
                                if (!decryptedData.equalsIgnoreCase("[]")) {
                                    // The task receives this fragment so it can reach the
                                    // dashboard activity that performs the database save.
                                    new SavePortingMemberUpcomingAppointments(MemberFragment.this).execute(decryptedData);
                                } else {
                                    KeyUtils.mIsUpcomingAppointmentSaveToDB = true;
                                }

                            } catch (Exception e) {

                                Log.d(TAG, "fetchUpcomingAppointmentsForPortedMember(), Exception occurred in response: " + e.toString());
                                KeyUtils.mIsUpcomingAppointmentSaveToDB = true;
                                FirebaseCrashlytics.getInstance().recordException(e);

                            }

                        } else {
                            KeyUtils.mIsUpcomingAppointmentSaveToDB = true;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.d(TAG, "fetchUpcomingAppointmentDetailsFromNetwork(): onErrorResponse: " + error.toString());
                        KeyUtils.mIsUpcomingAppointmentSaveToDB = true;
                    }
                }
        ) {
            @Override
            public java.util.Map<String, String> getHeaders() {
                return KeyUtils.putTokenIntoHeader(mActivity);
            }
        };
        // Adding request to request queue
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000, -1,
                1.0f));
        BelmelorPatientApplication.getInstance().addToRequestQueue(jsonArrayRequest, TAG);

    }


    /**
     * This method is used to get a member list details from database and arrange
     * them in proper order
     */
    private void getMemberDataFromDatabase() {

        // Reads stored members only; nothing is fetched from the network here.
        Log.d(TAG, "getMemberDataFromDatabase(): Fetching member list from database");
        ArrayList<PatientDetail> memberDetailList = mBelmelorDatabaseHelper.getMemberDetails();

        // A null result from the database leaves the grid as it was, but the progress dialog is
        // still dismissed below.
        if (memberDetailList != null) {
            addPrimaryPatientAtFirstPlace(memberDetailList);
        }

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * This method is called when failure occurred is server or error occurred cathces exception
     * while encryption
     */
    private void handleVerifyPatientPhoneNumberCatchExceptionOrError() {

        // Shared failure path for encryption errors, server errors, unparseable replies and a
        // failed key exchange.
        Log.d(TAG, "handleVerifyPatientPhoneNumberCatchExceptionOrError() method is called");

        // Assumes a dialog was shown before the request; checkForNetworkData creates it before
        // calling fetchMemberListFromServer.
        mProgressDialog.dismiss();
        KeyUtils.showAlertDialog(new Runnable() {
            @Override
            public void run() {
                // Pressing OK triggers the activity's back handling, which leaves this screen.
                mActivity.onBackPressed();
            }
        }, getResources().getString(R.string.server_request_failure), mContext,getResources().getString(R.string.ok));

    }

    /**
     * The method is used to initialize all views and layouts
     * @param view
     */
    private void initViews(View view) {

        // Must run before checkForNetworkData because that method touches the recycler view and
        // internet layout set up here.
        Log.d(TAG, "initViews(): Initializing views");

        // Initialize recycler view
        mRecyclerView = (RecyclerView) view.findViewById(R.id.member_recycler_view);
        // Grid layout manager
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(mActivity, 2);
        // set layout manager to recycler view
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        // Initializing the adapter
        memberAdapter = new MemberListAdapter(mMemberDetailList, mActivity, this);
        // Setting adapter to recycler view
        mRecyclerView.setAdapter(memberAdapter);
        // Initialize the internet layout
        mInternetView = view.findViewById(R.id.member_internet_layout);

        // Try button
        Button internetTryAgainButton = (Button) view.findViewById(R.id.try_again);
        // The connectivity check is repeated because the first call only decides whether the
        // offline layout comes back.
        internetTryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the layout, then shows it again only if the device is still offline. When
                // online, the member list is loaded again.
                mInternetView.setVisibility(View.GONE);
                // If the device is still offline the offline layout is shown again and nothing is
                // loaded.
                internetLayoutVisibility(!ConnectivityUtils.isInternetAvailable(mActivity));
                if (ConnectivityUtils.isInternetAvailable(mActivity)) {
                    checkForNetworkData();
                }
            }
        });

    }

    /**
     * The method changes the primary patient
     * @param position Position of the new primary user
     */
    @Override
    public void changePrimaryPatient(int position) {

        // Assumes index 0 holds the current primary, which addPrimaryPatientAtFirstPlace ensures
        // whenever a primary exists.
        Log.d(TAG, "changePrimaryPatient(): Position is: " + position);
        // Example: with [P, ANNA, BEN] and position 2, P loses the flag and BEN gains it; the
        // reorder then gives [BEN, ANNA, P].
        mMemberDetailList.get(0).setisPrimaryUser(false);
        mMemberDetailList.get(position).setisPrimaryUser(true);
        // A copy is passed because addPrimaryPatientAtFirstPlace clears mMemberDetailList before
        // reading its argument; passing the field itself would leave the grid empty.
        addPrimaryPatientAtFirstPlace(new ArrayList<>(mMemberDetailList));
    }

    /**
     * Picks the source of the member list: the database once a server load has been received,
     * otherwise the server when online, then the database if it holds members, and the offline
     * layout as the last resort.
     */
    public void checkForNetworkData() {

        Log.d(TAG, "checkForNetworkData(): Fetch member list from network or DB");
        // Once a server reply has arrived, later calls read only the database instead of querying
        // the server again.
        if (KeyUtils.isMemberFetchFromNetwork) {
            // The dialog is shown here and dismissed at the end of getMemberDataFromDatabase.
            mProgressDialog = KeyUtils.showProgressDialog(mActivity, getResources().getString(R.string.please_wait));
            mInternetView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            getMemberDataFromDatabase();
        } else {
            if (ConnectivityUtils.isInternetAvailable(mContext)) {
                internetLayoutVisibility(false);
                // This dialog is dismissed by ServerOperation on success or by the failure handler
                // on error.
                mProgressDialog = KeyUtils.showProgressDialog(mActivity, getResources().getString(R.string.please_wait));
                fetchMemberListFromServer();
            } else if (mBelmelorDatabaseHelper.countMemberList() > 0) {
                getMemberDataFromDatabase();
            } else {
                // Offline with nothing stored, so only the retry layout can be shown.
                internetLayoutVisibility(true);
            }
        }
    }

    /**
     * The method is used to set internet layout visibility
     * @param isVisible
     */
    @Override
    public void internetLayoutVisibility(boolean isVisible) {

        // The list and the offline layout are never shown at the same time, and the add-member
        // item is shown only along with the list.
        Log.d(TAG, "internetLayoutVisibility(): Set the visibility of internet layout");
        if (isVisible) {
            mRecyclerView.setVisibility(View.GONE);
            mInternetView.setVisibility(View.VISIBLE);
            if (mAddMemberMenuItem != null) {
                mAddMemberMenuItem.setVisible(false);
            }
        } else {
            mInternetView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            if (mAddMemberMenuItem != null) {
                mAddMemberMenuItem.setVisible(true);
            }
        }
    }

    /**
     * The method handle the back press
     */
    @Override
    public void onBackPressHandle() {

        // A back press while the offline layout is visible only returns to the list instead of
        // leaving the screen.
        if (mInternetView.getVisibility() == View.VISIBLE) {
            internetLayoutVisibility(false);
        } else {
            // Reset the added member in dashboard to null
            DashboardActivity dashboardActivity = ((DashboardActivity) mActivity);
            // Otherwise the dashboard fragment replaces this one, the added-member id is cleared
            // and the toolbar is reset for the dashboard.
            dashboardActivity.hideFragment(dashboardActivity.mCurrentVisibleFragment);
            dashboardActivity.showFragment(dashboardActivity.mDashboardFragment);
            dashboardActivity.mAddedMemberId = null;
            if (dashboardActivity.mActionBar != null) {
                ((DashboardActivity) mActivity).setVisibilityViewsOfToolBar("", R.drawable.ic_athancare_logo_blue_small);
            }
            dashboardActivity.hideToolBarForDashboard();
        }
    }
    /**
     * The method is called to initialize variables created once on recreation of fragment
     *
     * @param savedInstanceState The saved instance state
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        // Runs once per fragment instance, before onCreateView, so the database helper and phone
        // number are ready before the first load.
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate(): onCreate called");

        // Initializing the BelmelorDatabaseHelper
        mBelmelorDatabaseHelper = BelmelorDatabaseHelper.getInstance(getContext());

        // Get the context
        mContext = getContext();

        // Get the activity
        mActivity = (Activity) getContext();

        //Get primary user phone number
        mPrimaryUserPhoneNumber = mBelmelorDatabaseHelper.getPrimaryPatientPhoneNumber(mContext);

    }

    /**
     * The method is used to called when separate screen's option menu is created
     */
    @Override
    public void onCreateOptionMenuHandle() {
    }

    /**
     * Inflates the layout, wires the views and starts the first load; initViews must come before
     * checkForNetworkData.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView(): onCreateView called");
        View view = inflater.inflate(R.layout.fragment_member_layout, container, false);
        // Needed so onPrepareOptionsMenu is called and the add-member item can be cached.
        setHasOptionsMenu(true);
        initViews(view);
        checkForNetworkData();


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every request queued under TAG so no callback runs against the destroyed
        // fragment.
        BelmelorPatientApplication.getInstance().cancelRequests(TAG);
    }

    @Override
    public void onFailure(VolleyError error, JSONObject requestParams, String tag) {

        // A failed key exchange ends in the same alert as a failed member request.
        handleVerifyPatientPhoneNumberCatchExceptionOrError();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Coming back into view reloads from the database, picking up changes made while the
        // fragment was hidden.
        super.onHiddenChanged(hidden);

        Log.d(TAG, "onHiddenChanged(): IsHidden:" + hidden);
        if (!hidden) {
            getMemberDataFromDatabase();
        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {

        super.onPrepareOptionsMenu(menu);

        Log.d(TAG, "onPrepareOptionsMenu(): onPrepareOptionsMenu called");
        // Caches the item so internetLayoutVisibility can toggle it later.
        mAddMemberMenuItem = menu.findItem(R.id.add_member);
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "onResume()");

        // After a number port, the member list is reloaded and the ported member's appointments
        // are fetched; both fetches use the patient id stored in KeyUtils.
        if (DashboardActivity.isPortingFinished) {

            checkForNetworkData();
            // call upcoming webservice for ported member
            fetchUpcomingAppointmentsForPortedMember(KeyUtils.mPatientIdAfterPorting);
            // call past appointment webservice for ported member
            fetchPastAppointmentForPortedMember(KeyUtils.mPatientIdAfterPorting);

            // Cleared so this work runs once per completed port and not on every resume.
            DashboardActivity.isPortingFinished = false;

        }
    }


    /**
     * The method is called on getting success response from server
     * @param response
     * @param requestParams
     * @param tag
     */
    @Override
    public void onSuccess(JSONObject response, JSONObject requestParams, String tag) {

        fetchMemberListFromServer();
    }

    /**
     * Static with a weak reference, so a running task does not keep a destroyed fragment in
     * memory.
     */
    private static class ServerOperation extends AsyncTask<JSONArray, Void, ArrayList<PatientDetail>> {

        WeakReference<MemberFragment> fragmentRef;

        // only retain a weak reference to the fragment
        ServerOperation(MemberFragment galleryFragment) {
            fragmentRef = new WeakReference<>(galleryFragment);
        }

        @Override
        protected ArrayList<PatientDetail> doInBackground(JSONArray... params) {

            Log.d(TAG, "INNER CLASS: ServerOperation, doInBackground()");
            if (fragmentRef != null) {

                MemberFragment memberFragment = fragmentRef.get();
                // If the fragment has been collected there is nothing to save into, so the task
                // does no work.
                if (memberFragment == null) {
                    return null;
                }
                // Getting the response JSON array
                JSONArray responseJsonArray = params[0];
                ArrayList<PatientDetail> memberDetailList = new ArrayList<>();
                // Creating a Gson object
                Gson gson = new Gson();

                Log.d(TAG, "INNER CLASS: ServerOperation, doInBackground(): Response is: " + responseJsonArray);
                // Iterate through each array from response JsonArray
                for (int connectionsIndex = 0; connectionsIndex < responseJsonArray.length(); connectionsIndex++) {

                    try {

                        // Fetching data from each JsonArray
                        PatientDetail patientDetail = gson.fromJson(responseJsonArray.getString(connectionsIndex), PatientDetail.class);
                        // Add details to database
                        int returnValue = memberFragment.mBelmelorDatabaseHelper.checkForMemberExistence(String.valueOf(patientDetail.getPatientId()));
                        // A positive count means the patient is already stored, so the profile is
                        // updated; otherwise it is inserted as a new row.
                        if (returnValue > 0) {
                            memberFragment.mBelmelorDatabaseHelper.updateMemberProfile(patientDetail, null);
                        } else {
                            memberFragment.mBelmelorDatabaseHelper.saveProfile(patientDetail);
                        }

                        // Each parsed profile is returned for display whether it was updated or
                        // inserted.
                        memberDetailList.add(patientDetail);

                    } catch (JSONException e) {
                        // A parse failure skips only that entry; the loop continues with the rest
                        // of the array.
                        Log.d(TAG, "INNER CLASS: ServerOperation, doInBackground(): Exception occurred: " + e.toString());
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }

                if (memberFragment.mProgressDialog != null) {
                    memberFragment.mProgressDialog.dismiss();
                }
                // The returned list is handed to onPostExecute on the main thread.
                return memberDetailList;
            } else {
                return null;
            }

        }

        @Override
        protected void onPostExecute(ArrayList<PatientDetail> memberDetail) {
            super.onPostExecute(memberDetail);

            Log.d(TAG, "INNER CLASS: ServerOperation, onPostExecute()");
            // The fragment may have been destroyed while the task ran, so it is looked up again
            // before touching the views.
            MemberFragment memberFragment = fragmentRef.get();
            if (memberFragment != null) {
                memberFragment.addPrimaryPatientAtFirstPlace(memberDetail);
            }

        }
    }

    /**
     * The async class to save the ported member data
     */
    private static class SavePortingMemberPastAppointments extends AsyncTask<String, Void, Void> {

        /**
         * Holds no fragment reference; it writes through the database helper's shared instance.
         */
        @Override
        protected Void doInBackground(String... params) {

            Log.d(TAG, "INNER CLASS: SavePortingMemberPastAppointments, doInBackground()");
            // Getting the response JSON array
            String responseJsonArray = params[0];

            try {

                // The decrypted text is parsed as a JSON array, with each entry mapped to an
                // appointment object by Gson.
                JSONArray jsonArrayAppointmentList = new JSONArray(responseJsonArray);
                // Creating a GSON instance
                Gson gson = new Gson();
                // Getting the list of appointment object from JSON OBJECT
                ArrayList<CompletePastAppointment> objectArrayList = new ArrayList<>();

                for (int index = 0; index < jsonArrayAppointmentList.length(); index++) {
                    CompletePastAppointment completePastAppointment = gson.fromJson(jsonArrayAppointmentList.getString(index), CompletePastAppointment.class);
                    objectArrayList.add(completePastAppointment);
                }

                BelmelorDatabaseHelper.getInstance().savePastAppointmentListToDB(objectArrayList);
                // Set only after the whole list has been written to the database.
                KeyUtils.mIsPastAppointmentSaveToDB = true;
            } catch (JSONException exception) {

                FirebaseCrashlytics.getInstance().recordException(exception);
                exception.printStackTrace();
            }

            return null;
        }


    }

    /**
     * The async class to save the ported member data
     */
    private static class SavePortingMemberUpcomingAppointments extends AsyncTask<String, Void, Void> {

        /**
         * Weak so the task does not keep the fragment alive; the fragment is needed only to reach
         * its activity.
         */
        WeakReference<MemberFragment> fragmentRef;

        // only retain a weak reference to the fragment
        SavePortingMemberUpcomingAppointments(MemberFragment galleryFragment) {
            fragmentRef = new WeakReference<>(galleryFragment);
        }

        @Override
        protected Void doInBackground(String... params) {

            Log.d(TAG, "INNER CLASS: SavePortingMemberUpcomingAppointments, doInBackground()");
            // Getting the response JSON array
            MemberFragment memberFragment = fragmentRef.get();
            // Without the fragment there is no activity to save through, so the task stops.
            if (memberFragment == null) {
                return null;
            }
            String responseJsonArray = params[0];

            try {
                JSONArray jsonArrayAppointmentList = new JSONArray(responseJsonArray);
                // Creating a GSON instance
                Gson gson = new Gson();
                // Getting the list of appointment object from JSON OBJECT
                ArrayList<CompleteBookAppointment> objectArrayList = new ArrayList<>();

                for (int index = 0; index < jsonArrayAppointmentList.length(); index++) {
                    CompleteBookAppointment completeBookAppointment = gson.fromJson(jsonArrayAppointmentList.getString(index), CompleteBookAppointment.class);
                    objectArrayList.add(completeBookAppointment);
                }

                ((DashboardActivity) memberFragment.mActivity).saveUpComingAppointmentListToDB(objectArrayList,true);
                // Set only after the activity has saved the whole list.
                KeyUtils.mIsUpcomingAppointmentSaveToDB = true;
            } catch (JSONException exception) {

                FirebaseCrashlytics.getInstance().recordException(exception);
                exception.printStackTrace();
            }

            return null;
        }

    }
}
