/*
 * Shows one doctor's health records for one patient in two tabs, one for prescriptions and one for
 * reports. The records come from the server in encrypted form. onCreate reads the arguments and
 * creates both child fragments once. onCreateView wires up the pager and checks connectivity. When
 * the device is online, fetchPrescriptionNetworkData builds a URL from the encrypted ids, decrypts
 * the reply and parses it with Gson. It hands the list to both children, installs the pager
 * adapter and picks the starting tab. If no symmetric key exists yet, the fetch first starts a key
 * exchange and runs again from onSuccess. The host activity must be a DashboardActivity that also
 * implements the interaction interface, because onAttach and several methods cast to it.
 */
package com.belmelor.patient.belmelor.fragment;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.astuetz.PagerSlidingTabStrip;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.DashboardActivity;
import com.belmelor.patient.belmelor.adapter.HealthRecordsPagerAdapter;
import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.belmelor.patient.belmelor.constants.UrlConstants;
import com.belmelor.patient.belmelor.helper.ApiInterface;
import com.belmelor.patient.belmelor.helper.BackPressInterFace;
import com.belmelor.patient.belmelor.helper.ConnectivityUtils;
import com.belmelor.patient.belmelor.helper.DialogUtils;
import com.belmelor.patient.belmelor.helper.EncodeDecodeInstance;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.model.HealthRecordDoctorList;
import com.belmelor.patient.belmelor.model.HealthRecords;
import com.belmelor.patient.belmelor.model.ImageCount;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the back-press handler for the dashboard, the page-change listener for its own pager,
 * and the callback target of the key exchange that KeyUtils starts under the tag
 * get_health_record.
 */
public class HealthRecordsFragment extends Fragment implements BackPressInterFace, ViewPager.OnPageChangeListener, ApiInterface {

    private static final String TAG = HealthRecordsFragment.class.getSimpleName();
    /**
     * These argument keys are written by newInstance and read back by onCreate. The doctor list
     * itself is stored under the literal key health_record_data in both places.
     */
    private static final String MEMBER_ID_KEY = "member_id";
    private static final String DOCTOR_ID_KEY = "doctor_id";
    private static final String IS_PRESCRIPTION_KEY = "is_prescription";
    private static final String IS_COMING_AFTER_ADDING_RECORDS_KEY = "add_records_key";
    private static final String DOCTOR_NAME_KEY = "doctor_name";

    private Activity mActivity;
    private ViewPager mViewPager;
    private PagerSlidingTabStrip mSlidingTabStrip;
    private HealthPrescriptionFragment mHealthPrescriptionFragment;
    private HealthReportsFragment mHealthReportsFragment;
    /**
     * This starts as an empty object, but onCreate replaces it whenever arguments exist, so it can
     * become null. Whether it is null decides how the request URL is built and which tab
     * setCurrentItem opens.
     */
    private HealthRecordDoctorList mHealthRecordDoctorList = new HealthRecordDoctorList();
    /**
     * Built only when the decrypted array has at least one element. Both child fragments receive
     * this same list object.
     */
    private List<HealthRecords> mHealthRecordsList;
    /**
     * Can be overwritten by fetchPrescriptionNetworkData with the patient id taken from the doctor
     * list.
     */
    private String mMemberId;
    private String mDoctorId;
    private HealthRecordFragmentDashboardActivityInterAction mHealthRecordFragmentDashboardActivityInterAction;
    private View mInternetView;
    /**
     * Created only when it is null and set back to null at the end of each response, so repeated
     * connectivity checks never stack several spinners.
     */
    private ProgressDialog mProgressDialog;
    private String mDoctorName;
    /**
     * Read only when the doctor list is null and the screen is reached after adding records. A
     * value of 1 opens the prescriptions tab, 0 opens the reports tab, and any other value leaves
     * the page as it is.
     */
    private int mIsPrescription;
    private boolean mIsComingAfterAddingRecords;

    /**
     * Listens only between onResume and onPause. On each finished download it passes the id to the
     * host so the PDF can be shown, refreshes the prescription list and shows a toast.
     */
    private BroadcastReceiver mPdfDownloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive()");
            // If the intent carries no download id, the value -1 is passed on to the host
            // unchanged.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            mHealthRecordFragmentDashboardActivityInterAction.showPdfFromBroadcast(id);
            mHealthPrescriptionFragment.prescriptionAdapter.notifyDataSetChanged();
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.download_completed), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Implemented by the host activity. onAttach obtains it by casting the context, and onDetach
     * clears it.
     */
    public interface HealthRecordFragmentDashboardActivityInterAction {
        void showPdfFromBroadcast(long id);

        void disableAutoOpenPdf();

        void dismissSnackBarFromHealthRecordFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate(): onCreate called");
        // Without arguments, the fields keep their defaults: the doctor list stays the empty
        // object, the ids and name are null, the flag is false and mIsPrescription is 0.
        if (getArguments() != null) {
            mHealthRecordDoctorList = (HealthRecordDoctorList) getArguments().get("health_record_data");
            mMemberId = getArguments().getString(MEMBER_ID_KEY);
            mDoctorId = getArguments().getString(DOCTOR_ID_KEY);
            mIsPrescription = getArguments().getInt(IS_PRESCRIPTION_KEY);
            mIsComingAfterAddingRecords = getArguments().getBoolean(IS_COMING_AFTER_ADDING_RECORDS_KEY);
            mDoctorName = getArguments().getString(DOCTOR_NAME_KEY);
        }
        // The two children are created once here and reused for the fragment's whole life.
        // updateHealthRecordData clears them instead of replacing them, and every initAdapter call
        // passes these same instances.
        mHealthPrescriptionFragment = new HealthPrescriptionFragment();
        mHealthReportsFragment = new HealthReportsFragment();
    }

    @Override
    public void onCreateOptionMenuHandle() {
        Log.d(TAG, "onCreateOptionMenuHandle()");
        DashboardActivity dashboardActivity = (DashboardActivity) getActivity();
        dashboardActivity.mToolbarLogoTv.setText(KeyUtils.convertIntoUpperCase(mDoctorName));
        dashboardActivity.mToolbarLogoTv.setBackgroundResource(0);
        dashboardActivity.mToolbarRelativeLayout.setVisibility(View.GONE);
        dashboardActivity.mToolbarImageView.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView(): onCreateView called");
        View view = inflater.inflate(R.layout.fragment_health_records, container, false);
        mInternetView = view.findViewById(R.id.view_prescription_internet_layout);
        mSlidingTabStrip = view.findViewById(R.id.tabs);
        mViewPager = view.findViewById(R.id.viewPager);
        // Registering here routes tab changes to onPageSelected, which dismisses the host's snack
        // bar.
        mViewPager.addOnPageChangeListener(this);
        Button tryAgainBtn = view.findViewById(R.id.try_again);
        tryAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The offline panel is hidden first; the check below shows it again if the device
                // is still offline.
                mInternetView.setVisibility(View.GONE);
                checkForInternetConnection();
            }
        });
        // The first check runs while the view is being created, so the fetch and its progress
        // dialog start before the view is returned.
        checkForInternetConnection();
        return view;
    }

    /**
     * Switches between the offline panel and the tab strip plus pager. If the activity is already
     * gone, the views are still toggled, but the toolbar is left alone and no fetch starts.
     */
    private void checkForInternetConnection() {
        Log.d(TAG, "checkForInternetConnection(): Check for internet connection and set visibility of views");
        DashboardActivity dashboardActivity = (DashboardActivity) getActivity();
        if (!ConnectivityUtils.isInternetAvailable(mActivity)) {
            mSlidingTabStrip.setVisibility(View.GONE);
            mViewPager.setVisibility(View.GONE);
            mInternetView.setVisibility(View.VISIBLE);
            if (dashboardActivity == null) {
                return;
            }
            dashboardActivity.hideToolBarForDashboard();
        } else {
            mInternetView.setVisibility(View.GONE);
            mSlidingTabStrip.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.VISIBLE);
            if (dashboardActivity == null) {
                return;
            }
            dashboardActivity.showToolBarForDashboard();
            // Reusing an existing dialog keeps a retried check from opening a second spinner over
            // the first.
            if (mProgressDialog == null) {
                mProgressDialog = DialogUtils.showProgressDialog(getActivity(), getResources().getString(R.string.please_wait));
            }
            fetchPrescriptionNetworkData();
        }
    }

    /**
     * Fetches the encrypted health records of the doctor and patient from the server, decrypts them
     * into a list of HealthRecords and hands them to the child fragments of the view pager.
     */
    private void fetchPrescriptionNetworkData() {
        Log.d(TAG, "fetchPrescriptionNetworkData()");
        // The URL template holds the placeholders <doctor_id> and <patient_id>. Each is replaced
        // below with an id that is encrypted and then URL-encoded.
        String url = UrlConstants.GET_DOCTOR_PRESCRIPTION_IMAGE_URL;
        // Without a symmetric key, neither the ids nor the reply can be handled. The public key is
        // sent first, and onSuccess calls this method again; onFailure shows the failure alert.
        // The progress dialog stays open in the meantime.
        if (KeyUtils.getSymmetricKey() == null) {
            KeyUtils.updatePublicKeyToServer(mActivity, this, "get_health_record", null);
            return;
        }
        // When a doctor list is present, the patient id comes from the first non-empty count list,
        // checked in this order, or is the member's own id when all four are empty. The first
        // entry's patient id is used, and mMemberId is overwritten with it.
        if (mHealthRecordDoctorList != null) {
            String patientId = null;
            if (mHealthRecordDoctorList.getDoctoruploadedPrescriptionCount().size() > 0) {
                ArrayList<ImageCount> mList = mHealthRecordDoctorList.getDoctoruploadedPrescriptionCount();
                patientId = String.valueOf(mList.get(0).getImgPatientId());
            } else if (mHealthRecordDoctorList.getPatientUploadedPrescriptionCount().size() > 0) {
                ArrayList<ImageCount> mList = mHealthRecordDoctorList.getPatientUploadedPrescriptionCount();
                patientId = String.valueOf(mList.get(0).getImgPatientId());
            } else if (mHealthRecordDoctorList.getPatientUploadedReportCount().size() > 0) {
                ArrayList<ImageCount> list = mHealthRecordDoctorList.getPatientUploadedReportCount();
                patientId = String.valueOf(list.get(0).getImgPatientId());
            } else if (mHealthRecordDoctorList.getDoctorUploadedPrescriptionswithoutAppt().size() > 0) {
                ArrayList<ImageCount> list = mHealthRecordDoctorList.getDoctorUploadedPrescriptionswithoutAppt();
                patientId = String.valueOf(list.get(0).getImgPatientId());
            } else {
                patientId = mMemberId;
            }
            mMemberId = patientId;
            // In this branch the doctor id comes from the list itself, so mDoctorId is ignored.
            // For example, if the first two lists are empty and the patient-uploaded report list
            // starts with patient id 42, the URL is built with the encrypted form of "42".
            url = url.replace("<doctor_id>", getFinalEncryptedDoctorId(String.valueOf(mHealthRecordDoctorList.getDoctorId())));
            url = url.replace("<patient_id>", getFinalEncryptedPatientId(patientId));
        } else {
            // Without a doctor list, the ids exactly as they were passed in are used.
            url = url.replace("<doctor_id>", getFinalEncryptedDoctorId(mDoctorId));
            url = url.replace("<patient_id>", getFinalEncryptedPatientId(mMemberId));
        }
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "fetchPrescriptionNetworkData(): Response is: " + response);
                        try {
                            // The reply is a JSON object whose prescription_report_image field
                            // holds an encrypted JSON array. It is decrypted with the same
                            // symmetric key that encrypted the ids.
                            JSONObject jsonObject = new JSONObject(response);
                            String encryptedHealthRecordsData = jsonObject.getString("prescription_report_image");
                            Log.d(TAG, "fetchPrescriptionNetworkData(): encrypted data :" +
                                    encryptedHealthRecordsData);
                            String decryptedHealthRecordData =
                                    EncodeDecodeInstance.getInstance(KeyUtils.getSymmetricKey()).
                                            decText(encryptedHealthRecordsData);
                            String data = decryptedHealthRecordData;
                            Log.d(TAG, "fetchPrescriptionNetworkData(): Encrypted data is: " + data);
                            JSONArray jsonArray = new JSONArray(data);
                            // For an empty array, no list is built and neither the children nor
                            // the pager adapter are touched. The dialog is still dismissed further
                            // down.
                            if (jsonArray.length() > 0) {
                                mHealthRecordsList = new ArrayList<>();
                                Gson gson = new Gson();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each element is read separately, so a JSONException skips
                                    // only that element. A Gson parse error is not a JSONException
                                    // and falls through to the outer catch, which drops the rest
                                    // of the reply.
                                    try {
                                        HealthRecords data1 = gson.fromJson(jsonArray.getString(i), HealthRecords.class);
                                        mHealthRecordsList.add(data1);
                                    } catch (JSONException e) {
                                        Log.d(TAG, "fetchPrescriptionNetworkData(): Exception occurred " +
                                                "while adding records to list: " + e.toString());
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                        e.printStackTrace();
                                    }
                                }
                                // The children receive their data before the adapter is set.
                                // setCurrentItem, called inside initAdapter, then chooses the tab.
                                sendHealthRecordDataToChildFragments();
                                initAdapter();
                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                }
                            }
                        } catch (Exception e) {
                            Log.d(TAG, "fetchPrescriptionNetworkData(): Exception occurred: " +
                                    e.toString());
                            FirebaseCrashlytics.getInstance().recordException(e);
                            Log.d(TAG, e.toString());
                        }
                        // Runs at the end of every path through onResponse. Clearing the field
                        // lets the next connectivity check create a fresh dialog.
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "fetchPrescriptionNetworkData(): Error is: " + error.toString());
                // A network error, as decided by Volley, closes the spinner and shows the alert
                // that leaves this screen.
                errorHandleOfHealthRecordApi();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Every attempt of this request carries the authorisation headers that KeyUtils
                // builds from the activity.
                return KeyUtils.putTokenIntoHeader(mActivity);
            }
        };
        // Gives each attempt a 30 second timeout; this value, the retry count and the standard
        // backoff multiplier go into Volley's DefaultRetryPolicy.
        final int DEFAULT_TIMEOUT = 30000;
        int DEFAULT_MAX_RETRIES = -1;
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT,
                DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the application-wide Volley queue, so the listeners above run later, after
        // this method has returned.
        BelmelorPatientApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Shows an alert dialog if the API fails and goes back once it is confirmed
     */
    private void errorHandleOfHealthRecordApi() {
        // The dialog is closed before the alert is shown so the two do not overlap.
        if (mProgressDialog != null) mProgressDialog.dismiss();
        // A failure that arrives after the screen has gone shows nothing.
        if (!isAdded()) return;
        KeyUtils.showAlertDialog(new Runnable() {
            @Override
            public void run() {
                // Confirming the alert leaves the screen through the activity's back press, which
                // reaches onBackPressHandle.
                mActivity.onBackPressed();
            }
        }, getResources().getString(R.string.server_request_failure),
                mActivity, getResources().getString(R.string.ok));
    }

    /**
     * Encrypts the id with the current symmetric key, then URL-encodes it as UTF-8 so the
     * ciphertext can sit inside the URL. On any exception it logs, reports to Crashlytics and
     * returns null.
     */
    private String getFinalEncryptedDoctorId(String doctorId) {
        Log.d(TAG, "getFinalEncryptedDoctorId(): DoctorId: " + doctorId);
        String encryptedDoctorId = null;
        try {
            encryptedDoctorId = URLEncoder.encode(EncodeDecodeInstance.getInstance(KeyUtils.getSymmetricKey()).
                    encText(doctorId), "UTF-8");
            Log.d(TAG, "getFinalEncryptedDoctorId(): Encrypted Id: " + encryptedDoctorId);
        } catch (Exception e) {
            Log.d(TAG, "getFinalEncryptedDoctorId(): Exception occurred: " + e.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return encryptedDoctorId;
    }

    /**
     * Same steps as getFinalEncryptedDoctorId, applied to the patient id.
     */
    private String getFinalEncryptedPatientId(String patientId) {
        Log.d(TAG, "getFinalEncryptedPatientId(): PatientId: " + patientId);
        String encryptedPatientId = null;
        try {
            encryptedPatientId = URLEncoder.encode(EncodeDecodeInstance.getInstance(KeyUtils.getSymmetricKey()).
                    encText(patientId), "UTF-8");
            Log.d(TAG, "getFinalEncryptedPatientId(): Encrypted Id: " + encryptedPatientId);
        } catch (Exception e) {
            Log.d(TAG, "getFinalEncryptedPatientId(): Exception occurred: " + e.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return encryptedPatientId;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach(): onAttach called");
        // The context is kept both as the Activity used for resources, receivers and dialogs, and
        // as the interaction interface. A host that is not both fails here with a
        // ClassCastException.
        mActivity = (Activity) context;
        mHealthRecordFragmentDashboardActivityInterAction = (HealthRecordFragmentDashboardActivityInterAction) context;
    }

    /**
     * Builds a new adapter on every successful fetch, always around the same two children and the
     * child fragment manager, then binds and styles the tab strip.
     */
    private void initAdapter() {
        Log.d(TAG, "initAdapter(): Initializing views");

        final HealthRecordsPagerAdapter adapter = new HealthRecordsPagerAdapter(getChildFragmentManager(),
                mActivity, mHealthPrescriptionFragment, mHealthReportsFragment);
        mViewPager.setAdapter(adapter);
        // Page 0 is selected first; setCurrentItem at the end may then move the pager to page 1.
        mViewPager.setCurrentItem(0);
        mSlidingTabStrip.setShouldExpand(true);
        mSlidingTabStrip.setIndicatorColor(ContextCompat.getColor(mActivity, R.color.reminder_button_background));
        mSlidingTabStrip.setDividerColor(ContextCompat.getColor(mActivity, R.color.replaced_primary_color));
        mSlidingTabStrip.setViewPager(mViewPager);
        setCurrentItem();
    }

    /**
     * Points the existing fragment at a new doctor or member without recreating it. Both children
     * are emptied, the state is replaced, and the connectivity check runs again, which fetches
     * when the device is online. The arguments bundle is not changed.
     */
    public void updateHealthRecordData(HealthRecordDoctorList healthRecordDoctorList,
                                       String memberId, String doctorId, int isPrescription,
                                       boolean isComingAfterAddingRecords, String doctorName) {
        Log.d(TAG, "updateHealthRecordData(): MemberId: " + memberId + ", DoctorId: " + doctorId);
        mHealthPrescriptionFragment.clearAdapterData();
        mHealthReportsFragment.clearAdapterData();
        mHealthRecordDoctorList = healthRecordDoctorList;
        mMemberId = memberId;
        mDoctorId = doctorId;
        mIsPrescription = isPrescription;
        mIsComingAfterAddingRecords = isComingAfterAddingRecords;
        mDoctorName = doctorName;
        checkForInternetConnection();
    }

    /**
     * The values go into the arguments bundle so the fragment receives them in onCreate.
     */
    public static HealthRecordsFragment newInstance(HealthRecordDoctorList healthRecordsData,
                                                    String memberId, String doctorId, int isPrescription, boolean isComingAfterAddingRecords, String doctorName) {
        Log.d(TAG, "newInstance(): newInstance called");
        HealthRecordsFragment fragment = new HealthRecordsFragment();
        Bundle args = new Bundle();
        args.putParcelable("health_record_data", healthRecordsData);
        args.putString(MEMBER_ID_KEY, memberId);
        args.putString(DOCTOR_ID_KEY, doctorId);
        args.putInt(IS_PRESCRIPTION_KEY, isPrescription);
        args.putBoolean(IS_COMING_AFTER_ADDING_RECORDS_KEY, isComingAfterAddingRecords);
        args.putString(DOCTOR_NAME_KEY, doctorName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both children get the same list object, the prescription fragment through loadHealthRecords
     * and the reports fragment through loadHealthReportData.
     */
    private void sendHealthRecordDataToChildFragments() {
        Log.d(TAG, "sendHealthRecordDataToChildFragments(): Send Data to PagerAdapter Fragments");
        mHealthPrescriptionFragment.loadHealthRecords(mHealthRecordsList);
        mHealthReportsFragment.loadHealthReportData(mHealthRecordsList);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged(): Is Hidden: " + hidden);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the interface reference is dropped here; mActivity is kept.
        mHealthRecordFragmentDashboardActivityInterAction = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated(): onViewCreated called");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Selecting page 0 or page 1 dismisses the host's snack bar, and any other position does
        // nothing. The null checks test the child fragments, not the interface.
        switch (position) {
            case 0:
                if (mHealthReportsFragment != null)
                    mHealthRecordFragmentDashboardActivityInterAction.dismissSnackBarFromHealthRecordFragment();
                break;
            case 1:
                if (mHealthPrescriptionFragment != null)
                    mHealthRecordFragmentDashboardActivityInterAction.dismissSnackBarFromHealthRecordFragment();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * With a doctor list, the pager opens on prescriptions if any of the three prescription count
     * lists is non-empty, and on reports otherwise. For example, if only the patient-uploaded
     * report list has entries, the pager opens on tab 1. Without a doctor list, the page changes
     * only after records were added.
     */
    private void setCurrentItem() {
        Log.d(TAG, "setCurrentItem(): Set current page of view pager");
        if (mHealthRecordDoctorList == null) {
            if (!mIsComingAfterAddingRecords) return;
            if (mIsPrescription == 1) {
                if (mViewPager == null) return;
                mViewPager.setCurrentItem(0);
            } else if (mIsPrescription == 0) {
                if (mViewPager == null) return;
                mViewPager.setCurrentItem(1);
            }
            return;
        }
        if (mHealthRecordDoctorList.getDoctoruploadedPrescriptionCount().size() > 0 || mHealthRecordDoctorList.getPatientUploadedPrescriptionCount().size() > 0 || mHealthRecordDoctorList.getDoctorUploadedPrescriptionswithoutAppt().size() > 0) {
            if (mViewPager == null) return;
            mViewPager.setCurrentItem(0);
        } else {
            if (mViewPager == null) return;
            mViewPager.setCurrentItem(1);
        }
    }

    /**
     * Overriding onBackPressHandle method implementing from BackPressInterFace
     */
    @Override
    public void onBackPressHandle() {
        // Dismisses the snack bar and hides the current fragment, then shows the first match in
        // this order: the fragment recorded before an upload, the past appointment detail when
        // opened from feedback, the previous fragment, the health-records-by-doctor list, and
        // finally the dashboard.
        Log.d(TAG, "onBackPressHandle()");
        if (mViewPager.getCurrentItem() == 0) {
            if (mHealthPrescriptionFragment != null)
                mHealthRecordFragmentDashboardActivityInterAction.dismissSnackBarFromHealthRecordFragment();
        } else {
            if (mHealthReportsFragment != null)
                mHealthRecordFragmentDashboardActivityInterAction.dismissSnackBarFromHealthRecordFragment();
        }
        DashboardActivity dashboardActivity = (DashboardActivity) getActivity();
        if (dashboardActivity == null) {
            return;
        }
        dashboardActivity.hideFragment(dashboardActivity.mCurrentVisibleFragment);
        // This reference is used once and then cleared, so a later back press goes through the
        // other branches.
        if (dashboardActivity.mPreviousFragmentOnUploadingRecord != null) {
            if (dashboardActivity.mPreviousFragmentOnUploadingRecord == dashboardActivity.mDashboardFragment) {
                dashboardActivity.hideToolBarForDashboard();
            }
            dashboardActivity.showFragment(dashboardActivity.mPreviousFragmentOnUploadingRecord);
            dashboardActivity.mPreviousFragmentOnUploadingRecord = null;
        } else if (dashboardActivity.ismOpenFromFeedBack()) {
            dashboardActivity.hideToolBarForDashboard();
            dashboardActivity.showFragment(dashboardActivity.mPastAppointmentFragment);
            // The feedback flag is reset so the next back press does not return to past
            // appointments again.
            dashboardActivity.setmOpenFromFeedBack(false);
            if (dashboardActivity.mActionBar != null) {
                dashboardActivity.mToolbarLogoTv.setText(getResources().getString(R.string.past_detail));
                dashboardActivity.mToolbarLogoTv.setBackgroundResource(0);
            }
        } else {
            if (dashboardActivity.mPreviousFragment != null) {
                dashboardActivity.showToolBarForDashboard();
                // If there is an element of type myAppointments fragment, which will be the previous fragment.
                // Then reload the myAppointments data.
                if (dashboardActivity.mPreviousFragment instanceof MyAppointmentsFragment) {
                    // Show my appointments data based on the spinner position.
                    dashboardActivity.mMyAppointmentsFragment.updateData(dashboardActivity.mAppointmentSpinnerPatientId, true);
                }
                // The dashboard screen shows without the shared toolbar, so the toolbar is hidden
                // again after being shown above.
                if (dashboardActivity.mPreviousFragment instanceof DashboardFragment) {
                    dashboardActivity.hideToolBarForDashboard();
                }
                dashboardActivity.showFragment(dashboardActivity.mPreviousFragment);
            } else if (dashboardActivity.mHealthRecordsByDoctorFragment != null) {
                dashboardActivity.showToolBarForDashboard();
                dashboardActivity.showFragment(dashboardActivity.mHealthRecordsByDoctorFragment);
                if (dashboardActivity.mActionBar != null) {
                    dashboardActivity.setVisibilityViewsOfToolBar(getResources().getString(R.string.menu_health_records),
                            View.VISIBLE);
                    // Sets a right margin of 48dp on the toolbar's layout params while the health
                    // records list is shown.
                    dashboardActivity.mLayoutParams.setMargins(0, 0,
                            getResources().getDimensionPixelOffset(R.dimen.spacing_large_48dp),
                            0);
                }
            } else {
                dashboardActivity.showFragment(dashboardActivity.mDashboardFragment);
            }
        }
        // Both children are assigned in onCreate, so the host is told to stop opening PDFs
        // automatically after any back press on a created fragment.
        if (mHealthPrescriptionFragment != null && mHealthReportsFragment != null) {
            mHealthRecordFragmentDashboardActivityInterAction.disableAutoOpenPdf();
        }
    }

    @Override
    public void onSuccess(JSONObject response, JSONObject requestParams, String tag) {
        // The key exchange has finished, so the fetch runs again, now with a symmetric key
        // available. The response, parameters and tag are ignored.
        fetchPrescriptionNetworkData();
    }

    @Override
    public void onFailure(VolleyError error, JSONObject requestParams, String tag) {
        // A failed key exchange gives the same alert and back navigation as a failed records
        // request.
        errorHandleOfHealthRecordApi();
    }

    @Override
    public void onPause() {
        super.onPause();
        // This is paired with the registration in onResume, so download completions that arrive
        // while the fragment is paused are not received here.
        mActivity.unregisterReceiver(mPdfDownloadCompleteReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens for the DownloadManager completion broadcast for as long as the fragment is
        // resumed.
        mActivity.registerReceiver(mPdfDownloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
}
