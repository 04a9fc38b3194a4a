package com.belmelor.patient.belmelor.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.DashboardActivity;
import com.belmelor.patient.belmelor.adapter.HealthRecordsByDoctorAdapter;
import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.belmelor.patient.belmelor.constants.UrlConstants;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.helper.ApiInterface;
import com.belmelor.patient.belmelor.helper.BackPressInterFace;
import com.belmelor.patient.belmelor.helper.ConnectivityUtils;
import com.belmelor.patient.belmelor.helper.DialogUtils;
import com.belmelor.patient.belmelor.helper.EncodeDecodeInstance;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.helper.PreferencesHelper;
import com.belmelor.patient.belmelor.model.HealthRecordDoctorList;
import com.belmelor.patient.belmelor.model.PatientDetail;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the fragment that will show the list of records shared by the doctors.
 */

public class HealthRecordsByDoctorFragment extends Fragment implements BackPressInterFace, ApiInterface {

    private static final String TAG = HealthRecordsByDoctorFragment.class.getSimpleName();

    private ProgressDialog mProgressDialog;

    private List<HealthRecordDoctorList> mHealthRecordDoctorLists;

    private Context mContext;

    private TextView mNoResultView;

    private HealthRecordsByDoctorAdapter mHealthRecordsByDoctorAdapter;

    private RecyclerView mHealthRecordsByDoctorRecyclerView;

    private static final String KEY_MEMBER_ID = "member_id";
    private static final String KEY_FROM_MEMBER_PROFILE = "from_member_profile";
    /**
     * Null means fetchData falls back to the patient id last stored in preferences.
     */
    private String mMemberId;
    private boolean mFromMemberProfile;

    /**
     * True once a fetch attempt has ended: the offline branch, a handled response, or the error
     * alert. updatePatientId starts a fetch for a non-null id only while this is true, so a second
     * request is not queued behind a pending one.
     */
    private boolean mIfExecuteUpdateMethod;

    private LinearLayout mParentLayout;

    /**
     * The offline layout with the try-again button; mParentLayout holds the list. Each finished
     * fetch shows exactly one of them.
     */
    private View mView;

    // Interface to handle on back pressed activity
    public interface BackPressedInterface {
        void callingBackPressedManually();
    }
    /**
     * Set from the host context in onAttach and cleared in onDetach.
     */
    private BackPressedInterface mBackPressedInterface;

    /**
     * This fetch data from server depending on whether to open for certain patient id
     * or default patient id open for all case
     */
    private void fetchData() {
        Log.d(TAG, "fetchData(): Fetching health records from server");
        String patientId;
        // A member id from the arguments or from updatePatientId takes priority over the stored
        // id.
        if(mMemberId != null) {
            Log.d(TAG, "fetchData(): Open from member's profile");
            patientId = mMemberId;
        } else {
            Log.d(TAG, "fetchData(): Open from navigation drawer or confirm appointment after booking");
            patientId = PreferencesHelper.getHealthRecordPatientIdFromPreferences(mContext);
        }

        // Hit the api to fetch data from the server
        fetchPrescribedDoctorListByPatientIdFromServer(patientId);
    }

    /**
     * This will hit the api to fetch the list of doctors who prescribed records
     * for the given patient
     *
     * @param patientId the patientId
     */
    private void fetchPrescribedDoctorListByPatientIdFromServer(final String patientId) {
        Log.d(TAG, "fetchPrescribedDoctorListByPatientIdFromServer(): Patient Id is: " + patientId);

        // getActivity() is null when detached, so the toolbar calls below are guarded.
        final DashboardActivity activity = (DashboardActivity) getActivity();

        // Check if the internet is available or not
        if(!ConnectivityUtils.isInternetAvailable(mContext)) {
            if(mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            mParentLayout.clearAnimation();
            mView.clearAnimation();

            mParentLayout.setVisibility(View.GONE);

            if (activity != null) {
                // Hide the toolbar
                activity.hideToolBarForDashboard();
            }
            mView.setVisibility(View.VISIBLE);

            // Offline counts as a finished attempt, so a later member switch can fetch again.
            mIfExecuteUpdateMethod = true;

            ((DashboardActivity)mContext).mToolbarImageView.setVisibility(View.GONE);
        } else {
            if (activity != null) {
                // Show the toolbar with the spinner
                activity.showToolBarForDashboardForMyAppointmentSpinner();
            }

            ((DashboardActivity)mContext).mToolbarImageView.setVisibility(View.VISIBLE);

            // Check if symmetric key is null
            if (KeyUtils.getSymmetricKey() == null) {
                // Without a symmetric key the patient id can't be encrypted, so the public key is
                // sent first. The outcome returns through onSuccess, which re-enters this method
                // with the returned patient_id, or through onFailure, which shows the failure
                // alert. The progress dialog stays up meanwhile.
                try {
                    // Prepare request parameters
                    JSONObject requestParams = new JSONObject();
                    requestParams.put("patient_id", patientId);

                    // Update public key to server
                    KeyUtils.updatePublicKeyToServer(mContext, this, "get_image_data", requestParams);
                } catch (Exception exception) {
                    // A failure to build the parameters is only recorded. No request is sent, and
                    // the dialog is not dismissed here.
                    FirebaseCrashlytics.getInstance().recordException(exception);
                }

            } else {
                String url;
                // Encrypt the patient id
                try {
                    mView.clearAnimation();
                    mParentLayout.clearAnimation();

                    // Get the encrypted patient id
                    String encryptedPatientId = URLEncoder.encode(EncodeDecodeInstance.getInstance(KeyUtils.getSymmetricKey()).encText(patientId), "UTF-8");

                    Log.d(TAG, "fetchPrescribedDoctorListByPatientIdFromServer(): Encrypted data: " + encryptedPatientId);

                    // Prepare the url
                    url = UrlConstants.GET_PRESCRIPTION_REPORT_COUNT_BY_PATIENT_ID_URL.replace("<patientid>", encryptedPatientId);
                } catch (Exception e) {
                    Log.d(TAG, "fetchPrescribedDoctorListByPatientIdFromServer(): Exception occurred while encrypting, Exception is: " + e.toString());
                    e.printStackTrace();

                    // An encryption failure ends the fetch with the same alert as a network error.
                    handlePatientIdCatchExceptionOrError();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    return;
                }

                // Prepare the request
                // Request a string response from the provided URL.
                StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "fetchPrescribedDoctorListByPatientIdFromServer(): Response is: " + response);

                        // Hide the progress dialog
                        if(mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }

                        try {
                            // Parse the json object
                            JSONObject responseObject = new JSONObject(response);

                            // The value under this key is ciphertext. Once decrypted it must parse
                            // as a JSON array, or the outer catch drops the response.
                            Log.d(TAG, "fetchPrescribedDoctorListByPatientIdFromServer(): encrypted data :"+responseObject.getString("prescription_report_count"));

                            // Decrypt the response
                            String decryptedData = EncodeDecodeInstance.getInstance(KeyUtils.getSymmetricKey()).decText(responseObject.getString("prescription_report_count"));

                            Log.d(TAG, "fetchPrescribedDoctorListByPatientIdFromServer(): Decrypted data: " + decryptedData);

                            // Parse the json array
                            JSONArray healthRecordsArray = new JSONArray(decryptedData);

                            // Stored only after the payload decrypts and parses as an array. The
                            // fallback id in fetchData is therefore always one that returned a
                            // readable list.
                            PreferencesHelper.writeHealthRecordPatientIdToPreferences(mContext, patientId);

                            // An empty array shows the no-result text; the adapter keeps whatever
                            // it held before.
                            if(healthRecordsArray.length() > 0) {
                                Gson gson = new Gson();

                                // Initialize the health record doctor lists
                                mHealthRecordDoctorLists = new ArrayList<>();

                                // Iterate till the length of the array and check the result
                                for (int i = 0; i < healthRecordsArray.length(); i++) {
                                    try {
                                        // Fetch the object
                                        HealthRecordDoctorList healthRecordDoctorList = gson.fromJson(healthRecordsArray.getString(i), HealthRecordDoctorList.class);

                                        // Add to the list
                                        mHealthRecordDoctorLists.add(healthRecordDoctorList);

                                    } catch (JSONException exception) {
                                        Log.d(TAG, "fetchPrescribedDoctorListByPatientIdFromServer(): Exception occurred while creating health record list: " + exception.toString());
                                        exception.printStackTrace();

                                        FirebaseCrashlytics.getInstance().recordException(exception);
                                    }

                                    // Sort the appointment list by first name
                                    sortAppointmentList();
                                }

                                // Check if health records adapter is null or not
                                if(mHealthRecordsByDoctorAdapter != null) {
                                    // Update the adapter
                                    mHealthRecordsByDoctorAdapter.updateAdapter(mHealthRecordDoctorLists);
                                } else {
                                    // Initialize the health records adapter
                                    mHealthRecordsByDoctorAdapter = new HealthRecordsByDoctorAdapter(mContext, mHealthRecordDoctorLists);

                                    // Set the adapter
                                    mHealthRecordsByDoctorRecyclerView.setAdapter(mHealthRecordsByDoctorAdapter);
                                }

                                // Hide the no result view and display the recycler view
                                mNoResultView.setVisibility(View.GONE);
                                mHealthRecordsByDoctorRecyclerView.setVisibility(View.VISIBLE);

                                mView.setVisibility(View.GONE);
                                mParentLayout.setVisibility(View.VISIBLE);


                                // Hide the progress dialog
                                if(mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                }

                            } else {
                                mView.setVisibility(View.GONE);
                                mParentLayout.setVisibility(View.VISIBLE);

                                mNoResultView.setVisibility(View.VISIBLE);
                                mHealthRecordsByDoctorRecyclerView.setVisibility(View.GONE);

                                // Hide the progress dialog
                                if(mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                }
                            }

                            mIfExecuteUpdateMethod = true;

                        } catch (Exception exception) {
                            Log.d(TAG, "fetchPrescribedDoctorListByPatientIdFromServer(): Exception occurred: " + exception.toString());

                            FirebaseCrashlytics.getInstance().recordException(exception);
                            // An answer that can't be read ends the fetch as a network error does.
                            handlePatientIdCatchExceptionOrError();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "fetchPrescribedDoctorListByPatientIdFromServer(): Error occurred: " + error.toString());

                        handlePatientIdCatchExceptionOrError();
                    }
                }) {

                    @Override
                    public Map<String, String> getHeaders() {
                        return KeyUtils.putTokenIntoHeader(mContext);
                    }
                };

                // 30000 ms socket timeout. A max retry count of -1 means Volley makes only the
                // first attempt, so the 1.0 backoff multiplier never comes into play.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 1.0f));

                // Add the request to the RequestQueue.
                BelmelorPatientApplication.getInstance().addToRequestQueue(stringRequest);
            }
        }
    }

    /**
     * Shared end point for encryption errors, Volley errors and key-exchange failures. Returns at
     * once if the fragment was never attached, since the alert and both back paths need the
     * context, and shows no alert once the fragment has left.
     */
    private void handlePatientIdCatchExceptionOrError() {
        Log.d(TAG, "handlePatientIdCatchExceptionOrError() is called");

        if(mContext == null) {
            return;
        }

        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // A failure that arrives after the screen has gone shows nothing.
        if (!isAdded()) {
            return;
        }

        KeyUtils.showAlertDialog(new Runnable() {
            @Override
            public void run() {
                // Only a screen opened from a member's profile with a concrete member id goes back
                // through the host interface. Every other case uses the dashboard's own back
                // handling.
                if(mMemberId != null && mFromMemberProfile) {
                    mBackPressedInterface.callingBackPressedManually();
                } else {
                    ((DashboardActivity) mContext).onBackPressed();
                }
            }
        }, getString(R.string.server_request_failure), mContext, getResources().getString(R.string.ok));

        // Lets the next updatePatientId with a non-null id start a new fetch.
        mIfExecuteUpdateMethod = true;
    }



    /**
     * This will initialize all the views
     *
     * @param view the root view of the fragment
     */
    private void initViews(View view) {
        Log.d(TAG, "initViews(): Initializing views");

        // Fetch the no result view
        mNoResultView = view.findViewById(R.id.no_result);

        // Fetch the health records recycler view
        mHealthRecordsByDoctorRecyclerView = view.findViewById(R.id.health_record_by_doctor_recycler_view);

        // Initialize the linear layout manager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);

        // Set the layout manager
        mHealthRecordsByDoctorRecyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * This will create the health records by doctor fragment by accepting
     * the certain patient id
     *
     * @param patientId the patientId is the certain patient id
     * @return the health records by doctor fragment instance
     */
    public static HealthRecordsByDoctorFragment newInstance(String patientId, boolean fromMemberProfile) {
        // A null patientId makes fetchData use the id stored in preferences.
        Log.d(TAG, "newInstance(): newInstance called");

        HealthRecordsByDoctorFragment healthRecordsByDoctorFragment = new HealthRecordsByDoctorFragment();

        // Set the patient id
        Bundle bundle = new Bundle();
        bundle.putString(KEY_MEMBER_ID, patientId);
        bundle.putBoolean(KEY_FROM_MEMBER_PROFILE, fromMemberProfile);
        healthRecordsByDoctorFragment.setArguments(bundle);

        return healthRecordsByDoctorFragment;
    }

    /**
     * This will sort the appointment list by first name
     */
    private void sortAppointmentList() {
        Log.d(TAG, "sortAppointmentList()");

        Collections.sort(mHealthRecordDoctorLists, new Comparator<HealthRecordDoctorList>() {
            public int compare(HealthRecordDoctorList prescribedDoctorList1, HealthRecordDoctorList prescribedDoctorList2) {
                // Pairs where either first name is null compare as equal. compareTo is
                // case-sensitive, so "Zoe" sorts before "adam" because uppercase letters have
                // lower char values.
                if(prescribedDoctorList1.getFirstName() != null && prescribedDoctorList2.getFirstName() != null) {
                    return prescribedDoctorList1.getFirstName().compareTo(prescribedDoctorList2.getFirstName());
                } else {
                    return 0;
                }
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach(): onAttach called");

        // Fetch the interface
        mBackPressedInterface = (BackPressedInterface) context;

        // Fetch the context
        mContext = context;
    }

    @Override
    public void onBackPressHandle() {
        Log.d(TAG, "onBackPressHandle()");

        // Fetch the dashboard activity
        DashboardActivity dashboardActivity = (DashboardActivity) getActivity();

        // Nothing to restore when the fragment is not attached to an activity.
        if (dashboardActivity == null) {
            return;
        }

        // Hide the current visible fragment
        dashboardActivity.hideFragment(dashboardActivity.mCurrentVisibleFragment);

        // Check if the health records is opening from members fragment
        if (dashboardActivity.ismMemberRecords()) {
            // Set member record to false
            dashboardActivity.setmMemberRecords(false);
            dashboardActivity.mBottomNavigationView.getMenu().getItem(2).setChecked(true);

            // Show the member view fragment
            dashboardActivity.showFragment(dashboardActivity.mMemberViewFragment);

        } else if (dashboardActivity.mDashboardFragment != null) {
            // Show the dashboard fragment
            dashboardActivity.showFragment(dashboardActivity.mDashboardFragment);

            if (dashboardActivity.mActionBar != null) {
                dashboardActivity.mToolbarRelativeLayout.setVisibility(View.INVISIBLE);
                dashboardActivity.mActionBar.setTitle("");
            }

            // Hide the toolbar
            dashboardActivity.hideToolBarForDashboard();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate(): onCreate called");

        // Fetch from the arguments
        if(getArguments() != null) {
            mMemberId= getArguments().getString(KEY_MEMBER_ID);
            mFromMemberProfile = getArguments().getBoolean(KEY_FROM_MEMBER_PROFILE);
        }

        // Initialize variable
        mIfExecuteUpdateMethod = false;

        // Show the Please wait dialog
        mProgressDialog = DialogUtils.showProgressDialog(mContext, getResources().getString(R.string.please_wait));

        // Initialize variable
        mIfExecuteUpdateMethod = false;

    }

    @Override
    public void onCreateOptionMenuHandle() {


        Log.d(TAG, "onCreateOptionMenuHandle()");

        // Fetch the dashboard activity
        final DashboardActivity dashboardActivity = (DashboardActivity) getActivity();

        if (dashboardActivity == null) {
            return;
        }

        // Fetch the list of all member name and id from the database
        List<PatientDetail> patientDetailList = BelmelorDatabaseHelper.getInstance(getActivity()).getAllMemberPatientNameAndId();

        // Initialize the sparse array of member item id
        dashboardActivity.mMemberItemIdList = new SparseArray<>();

        // Initialize the list of members
        List<String> members = new ArrayList<>();

        // Iterate till the length of member name and id list
        for (int i = 0; i < patientDetailList.size(); i++) {
            // Add the member to the list after converting into upper case
            members.add(KeyUtils.convertIntoUpperCase(patientDetailList.get(i).getFullName()));

            // Put entry to the member list with key as the iterating value and value as the patient id
            dashboardActivity.mMemberItemIdList.put(i, String.valueOf(patientDetailList.get(i).getPatientId()));
        }

        // Initialize the adapter
        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(dashboardActivity, R.layout.spinner_item, members);

        // Set the drop down resource
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        // Set the adapter
        dashboardActivity.mToolbarSpinner.setAdapter(dataAdapter);

        // Fetch the member id
        dashboardActivity.mHealthRecordsSpinnerId = dashboardActivity.isHealthRecordOpenFromMemberFragment() ? dashboardActivity.mSelectedProfileMemberId : (!dashboardActivity.isHealthOpenFromNavigation() && dashboardActivity.ismIsHealthRecordOpenFromConfirmAppointment() ? String.valueOf(dashboardActivity.mMemberIdFromConfirmAppointment) : PreferencesHelper.getHealthRecordPatientIdFromPreferences(dashboardActivity));

        // Key of the spinner position to select; stays at the last key if no member matches
        int id = -1;

        // Iterate till the size of sparse array
        for (int i = 0; i < dashboardActivity.mMemberItemIdList.size(); i++) {
            // Fetch the key
            id = dashboardActivity.mMemberItemIdList.keyAt(i);

            // Check if the member id and health record spinner id is the same or not
            if (dashboardActivity.mMemberItemIdList.get(id).equals(dashboardActivity.mHealthRecordsSpinnerId)) {
                // Keys run 0..n-1 and match spinner positions. If nothing matches, id is left at
                // the last key: with member ids 5 and 9 and a spinner id of "7", position 1 is
                // selected. id stays -1 only when there are no members.
                break;
            }
        }

        // Set the spinner listener to null
        dashboardActivity.mToolbarSpinner.setOnItemSelectedListener(null);

        // Notify the data adapter
        dataAdapter.notifyDataSetChanged();

        if (id != -1) {
            dashboardActivity.mToolbarSpinner.setSelection(id, false);
        }

        // Set the spinner listener
        dashboardActivity.mToolbarSpinner.setOnItemSelectedListener(dashboardActivity.mHealthRecordsSpinnerListener);

        ((TextView) dashboardActivity.mToolbarSpinner.getSelectedView()).setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mContext, R.drawable.ic_filter), null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach(): onDetach called");

        // Nullify the interface
        mBackPressedInterface = null;
    }

    @Override
    public void onFailure(VolleyError error, JSONObject requestParams, String tag) {
        // A key-exchange failure ends the same way as a request error.
        handlePatientIdCatchExceptionOrError();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged(): Hidden is: " + hidden);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView(): onCreateView called");

        View view = inflater.inflate(R.layout.fragment_health_records_by_doctor, container, false);

        // Both layouts are looked up before fetchData, because its offline branch uses them at
        // once.
        mView = view.findViewById(R.id.health_record_internet_layout);
        mParentLayout = view.findViewById(R.id.parent_layout);

        Button tryAgainButton = view.findViewById(R.id.try_again);
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the device is still offline, fetchData shows this layout again.
                mView.setVisibility(View.GONE);
                fetchData();
            }
        });

        // fetchData runs before initViews. This works only because the recycler and no-result
        // views are touched in the Volley response, which is delivered later on the main thread.
        // The offline branch uses only mView and mParentLayout.
        fetchData();
        initViews(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume(): onResume called");
    }

    @Override
    public void onSuccess(JSONObject response, JSONObject requestParams, String tag) throws JSONException {
        // The patient id comes from the request params, not from the key-exchange response.
        fetchPrescribedDoctorListByPatientIdFromServer(requestParams.getString("patient_id"));
    }

    /**
     * This will show the internet layout and hide the toolbar
     */
    public void setInternetLayoutVisibility() {
        // Only the offline layout is shown; mParentLayout's visibility is left as it is.
        mView.setVisibility(View.VISIBLE);

        DashboardActivity activity = (DashboardActivity) getActivity();

        if (activity != null) {
            // Hide the toolbar
            activity.hideToolBarForDashboard();
        }
    }

    /**
     * A null patientId always refetches with the stored id and clears mMemberId. A non-null id is
     * applied only when the previous fetch has ended; otherwise the call changes nothing but the
     * offline layout.
     */
    public void updatePatientId(String patientId, boolean fromMemberProfile) {
        Log.d(TAG, "updatePatientId()");

        if(ConnectivityUtils.isInternetAvailable(mContext)) {
            // The offline layout is hidden only when the network is back.
            if(mView.getVisibility() == View.VISIBLE) {
                mView.setVisibility(View.GONE);
            }
        }

        if (patientId == null) {
            mIfExecuteUpdateMethod = false;
            // Make the member id to null
            mMemberId = null;

            mFromMemberProfile = fromMemberProfile;

            // Reuses an existing dialog rather than creating a second one.
            if(mProgressDialog == null) {
                // Show the Please wait dialog
                mProgressDialog = DialogUtils.showProgressDialog(mContext, getResources().getString(R.string.please_wait));
            }

            fetchData();
        } else if (mIfExecuteUpdateMethod) {
            mIfExecuteUpdateMethod = false;

            mMemberId = patientId;

            mFromMemberProfile = fromMemberProfile;

            mView.setVisibility(View.GONE);

            // "All" records the id but fetches nothing, so the flag is set again at once and the
            // next member's id is applied.
            if(!patientId.equals("All")) {
                // Show the Please wait dialog
                mProgressDialog = DialogUtils.showProgressDialog(mContext, getResources().getString(R.string.please_wait));

                // Fetch the health records for certain patient id
                fetchPrescribedDoctorListByPatientIdFromServer(patientId);
            } else {
                mIfExecuteUpdateMethod = true;
            }
        }
    }
}
