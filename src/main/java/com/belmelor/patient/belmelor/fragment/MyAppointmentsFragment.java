/*
 * Shows the appointments stored in the local database in two lists, upcoming in a horizontal row
 * and past in a vertical list, either for every stored patient profile or for one selected
 * patient. Loading starts in onViewCreated or updateData: an AsyncTask runs fetchAndSetData off
 * the main thread to refill the two shared ArrayLists and set mIsAllSelected. Then, on the main
 * thread, prepareUpcomingAndPastAppointmentList hands the lists to the adapters and picks the app
 * bar layout. The patient to load comes from mMemberId, which is set by the fragment arguments or
 * updateData and falls back to a saved preference when null. A cancel goes from the upcoming
 * adapter through cancelAppointment to the host's DashboardInteractionInterface, and its outcome
 * arrives through the public getResponseForMyAppointments or getErrorForMyAppointments, which
 * update the database, reload the past list and dismiss the shared progress dialog.
 */
package com.belmelor.patient.belmelor.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.DashboardActivity;
import com.belmelor.patient.belmelor.adapter.PastAppointmentAdapter;
import com.belmelor.patient.belmelor.adapter.UpcomingAppointmentAdapter;
import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.helper.BackPressInterFace;
import com.belmelor.patient.belmelor.helper.DialogUtils;
import com.belmelor.patient.belmelor.helper.EncodeDecodeInstance;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.helper.PreferencesHelper;
import com.belmelor.patient.belmelor.model.CommonAppointment;
import com.belmelor.patient.belmelor.receiver.InternetConnectivityReceiver;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/* This class shows Upcoming and past appointments for a particular patient. By default the appointments are shown for 'All' the patient Ids
 * */

public class MyAppointmentsFragment extends Fragment implements
        UpcomingAppointmentAdapter.CancelAppointmentInterface, InternetConnectivityReceiver.ConnectivityReceiverListener, BackPressInterFace {

    /**
     * Bundle keys written by newInstance. They are read back in onCreate, and again in
     * fetchUpcomingAppointmentData while mMemberId is still null.
     */
    private static final String KEY_MEMBER_ID = "member_id";
    private static final String KEY_OPEN_FROM_NOTIFICATION = "open_from_notification";
    private static final String TAG = MyAppointmentsFragment.class.getSimpleName();

    /**
     * Patient selector for loading. Null means use the id saved in preferences. In
     * fetchAndSetData, "0", "All" and "HomeFragment" all load every patient, and any other value
     * is looked up as one patient's id.
     */
    private String mMemberId;
    /**
     * When true, fetchAndSetData does not write mMemberId to preferences, so opening from a
     * notification leaves the saved filter unchanged.
     */
    private boolean mIsComingFromNotification;
    private UpcomingAppointmentAdapter mUpcomingAdapter;
    private BelmelorDatabaseHelper mBelmelorDatabaseHelper;
    /**
     * Shared by onCreateView, cancelAppointment and updateData, each of which replaces it with a
     * newly shown dialog. It is dismissed in prepareUpcomingAndPastAppointmentList or after a
     * cancel response.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Set in onAttach by casting the host context. It carries the cancel, payment-details and
     * failed-transaction requests out of this fragment.
     */
    private DashboardInteractionInterface mDashboardInteractionInterface;
    private AppCompatActivity mActivity;
    /**
     * Upcoming appointments. The same list object goes to UpcomingAppointmentAdapter in initViews
     * and to updateUpcomingData later. Every fetch clears and refills it in place on the AsyncTask
     * thread rather than replacing it.
     */
    private ArrayList<CommonAppointment> mCommonAppointmentArrayList = new ArrayList<>();
    /**
     * Past appointments, shared with PastAppointmentAdapter in the same way as the upcoming list.
     * fetchUpcomingAppointmentData clears it too, not only fetchPastAppointmentData.
     */
    private ArrayList<CommonAppointment> mCommonPastAppointmentArrayList = new ArrayList<>();
    private RecyclerView mUpcomingAppointmentRecyclerView, mPastAppointmentRecyclerView;
    private TextView mNoInternetTextview, mPastAppointmentTitleTv, mPastAppointmentToolbar;
    private ProgressBar mPastAppointmentProgressBar;
    /**
     * Status string read from the last successful cancel response and written to the database for
     * that appointment id.
     */
    private String mAppointmentStatus;
    private PastAppointmentAdapter mPastAdapter;
    private LinearLayoutManager mPastLayoutManager;
    /**
     * True after fetchAndSetData loaded all patients and false after it loaded a single patient.
     * The adapters receive it with each data update.
     */
    private boolean mIsAllSelected;
    /**
     * While true, hiding the fragment keeps the lists instead of clearing them. Showing the
     * fragment again resets it to false.
     */
    private boolean mComingFromShare;
    private AppBarLayout mAppBarLayout;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    /**
     * Scroll flags the collapsing toolbar had when the view was built. They are restored when both
     * lists have items, after the upcoming-only layout set them to 0.
     */
    private int scrollFlags;
    /**
     * Layout params of the filter icon frame. Its CoordinatorLayout behavior is removed or set
     * depending on which lists have items.
     */
    private CoordinatorLayout.LayoutParams params;
    private CoordinatorLayout mCoordinatorLayout;
    /**
     * The toolbar is hidden while the app bar offset lies between VERTICAL_OFFSET_MIN and
     * VERTICAL_OFFSET_MAX inclusive. For example, -300 hides it, while 0 or -600 shows it.
     */
    private int VERTICAL_OFFSET_MAX = -20;
    private int VERTICAL_OFFSET_MIN = -589;
    /**
     * Stays null when the host cannot be cast to DashboardActivity, because onAttach catches that
     * cast.
     */
    private DashboardActivity mDashboardActivity;

    // By default blank constructor must be there for proper working.
    public MyAppointmentsFragment() {
    }

    private void checkAppointmentsForPortedMember() {
        // Polls once per second on a Handler bound to the calling thread's looper until both
        // KeyUtils save flags are true. It then starts the background load and clears
        // mIsMemberPorted so later loads skip the wait. It reposts itself with no retry limit
        // while either flag stays false.
        Log.d(TAG, "checkAppointmentsForPortedMember()");
        new Handler().postDelayed(() -> {
            if (KeyUtils.mIsUpcomingAppointmentSaveToDB && KeyUtils.mIsPastAppointmentSaveToDB) {
                fetchDataInBackground();
                KeyUtils.mIsMemberPorted = false;
            } else {
                checkAppointmentsForPortedMember();
            }
        }, 1000);
    }

    private void checkConnection() {
        // Uses mNoInternetTextview through internetLayoutVisibility, so it may only run after
        // initViews.
        Log.i(TAG, "checkConnection()");
        internetLayoutVisibility(InternetConnectivityReceiver.isConnected(), false);
    }

    /* This method fetches data from DB for the patient id saved in preferences when there is no argument (when opening fragment from box click), otherwise it goes with the argument received. */
    private synchronized void fetchAndSetData() {
        // Runs on the AsyncTask worker thread and only reads the database into the two lists,
        // touching no views. The single-patient paths append without clearing, so both lists must
        // already be empty on entry; onCreate, updateData and onHiddenChanged clear them. A null
        // profile cursor returns early and leaves mIsAllSelected unchanged.
        Log.i(TAG, "fetchAndSetData(): PatientId: " + mMemberId);
        // Check on patient id received in arguments.
        if (null == mMemberId) {
            Log.i(TAG, "fetchAndSetData(): Fetching data for patient Id saved in shared preferences");
            // Check on patient id in saved preferences.
            if (PreferencesHelper.getAppointmentPatientIdFromPreferences(mActivity).equals("0") ||
                    PreferencesHelper.getAppointmentPatientIdFromPreferences(mActivity).equals(getString(R.string.all))) {
                Log.i(TAG, "fetchAndSetData(): Fetching data for 'all' saved in shared preferences");

                // To Fetch data for all.
                PreferencesHelper.writeAppointmentSelectedPatientIdPreferences(mActivity, "All");
                // Reading back the value just written sets mMemberId to "All", so later calls take
                // the all-patients path without consulting preferences again. A saved "0" is also
                // normalized to "All" here.
                mMemberId = PreferencesHelper.getAppointmentPatientIdFromPreferences(mActivity);
                // Upcoming must load before past, because fetchUpcomingAppointmentData clears the
                // past list too. Reversing the two calls would leave the past list empty.
                fetchUpcomingAppointmentData();
                fetchPastAppointmentData();
            } else {
                Log.i(TAG, "fetchAndSetData(): Fetching data for 'member Id' saved in shared preferences");

                // Get profile for particular id saved in preferences
                Cursor cursor = mBelmelorDatabaseHelper.
                        getProfileWith(PreferencesHelper.getAppointmentPatientIdFromPreferences(mActivity));

                // No profile row for the saved id means no query is made, and the lists stay as
                // they were.
                if (null == cursor) {
                    return;
                }

                // Positions the profile cursor on its first row. fetchAppointmentDataFromDB copies
                // the patient name, gender and phone from that current row into every appointment
                // it builds.
                cursor.moveToFirst();
                // Past and upcoming are loaded from the same profile cursor, and each is sorted
                // right after it is filled. Each sort touches only its own list.
                fetchAppointmentDataFromDB(false, PreferencesHelper.getAppointmentPatientIdFromPreferences(mActivity), cursor);
                sortPastAppointmentList();

                fetchAppointmentDataFromDB(true, PreferencesHelper.getAppointmentPatientIdFromPreferences(mActivity), cursor);
                sortUpComingAppointmentList();

                // Closed only after both loads, since both read patient columns from it.
                cursor.close();

                // Marks a single-patient result. The return skips the all-patients assignment at
                // the end of the method.
                mIsAllSelected = false;
                return;
            }
        } else {
            Log.i(TAG, "fetchAndSetData(): Fetching data for particular patient Id");

            // Write patient id to preferences if id is not 0 and not HomeFragment.
            if (!mMemberId.equals("0") && !mMemberId.equals("HomeFragment") && !mIsComingFromNotification) {
                PreferencesHelper.writeAppointmentSelectedPatientIdPreferences(mActivity, mMemberId);
            }

            // "HomeFragment", "All" and "0" all load every patient.
            if (mMemberId.equals("HomeFragment") || mMemberId.equals("All") || mMemberId.equals("0")) {
                Log.i(TAG, "fetchAndSetData(): Fetching data for 'all'");
                fetchUpcomingAppointmentData();
                // For "HomeFragment", past appointments load only when
                // KeyUtils.mShouldFetchPastAppointment is true. Otherwise the past list stays
                // empty, and prepareUpcomingAndPastAppointmentList shows a progress bar until
                // updatePastAppointmentData fills it.
                if (!mMemberId.equals("HomeFragment") || KeyUtils.mShouldFetchPastAppointment) {
                    fetchPastAppointmentData();
                }
            } else {
                Log.i(TAG, "fetchAndSetData(): Fetching data for particular 'id'");

                // To fetch data for particular patient Id.
                Cursor cursor = mBelmelorDatabaseHelper.getProfileWith(mMemberId);

                if (null == cursor) {
                    return;
                }

                cursor.moveToFirst();
                fetchAppointmentDataFromDB(false, mMemberId, cursor);
                sortPastAppointmentList();

                fetchAppointmentDataFromDB(true, mMemberId, cursor);
                sortUpComingAppointmentList();

                cursor.close();

                mIsAllSelected = false;
                return;
            }
        }
        // Reached only by the all-patients paths, which fall through from both branches above.
        mIsAllSelected = true;
    }

    /* This method fetches the appointments of a particular patient from database and adds them to the upcoming or past list. */
    private void fetchAppointmentDataFromDB(boolean isUpcomingAppointment, String patientId, Cursor cursor) {
        // Builds one CommonAppointment per row of the appointment cursor and appends it to the
        // upcoming or past list chosen by the flag. It neither clears nor sorts. A null or empty
        // appointment cursor adds nothing. Unlike the all-patients loader, it sets the appointment
        // duration for both upcoming and past entries.
        Log.i(TAG, "fetchAppointmentDataFromDB(): IsUpcomingAppointment: " + isUpcomingAppointment + ", PatientId: " + patientId);
        Cursor cursorAppointment = mBelmelorDatabaseHelper.getUpcomingOrPastAppointmentDetail(patientId, isUpcomingAppointment);
        if (null != cursorAppointment) {
            cursorAppointment.moveToFirst();

            for (int i = 0; i < cursorAppointment.getCount(); i++) {
                CommonAppointment commonAppointment = new CommonAppointment();
                commonAppointment.setAppointmentId(cursorAppointment.getString(cursorAppointment.getColumnIndex("appointment_id")));
                commonAppointment.setApptDoctorId(cursorAppointment.getString(cursorAppointment.getColumnIndex("doctor_id")));
                commonAppointment.setPatientId(cursorAppointment.getString(cursorAppointment.getColumnIndex("patientId")));
                commonAppointment.setAppointmentActualDateTime(cursorAppointment.getString(cursorAppointment.getColumnIndex("actual_appointment_time")));
                commonAppointment.setAppointmentDateTime(cursorAppointment.getString(cursorAppointment.getColumnIndex("appointment_datetime")));
                commonAppointment.setAppointmentCreationDateTime(cursorAppointment.getString(cursorAppointment.getColumnIndex("creation_date_time")));
                commonAppointment.setAppointmentStatus(cursorAppointment.getString(cursorAppointment.getColumnIndex("appointment_status")));
                commonAppointment.setLastModifiedDateTime(cursorAppointment.getString(cursorAppointment.getColumnIndex("updatedtm")));
                commonAppointment.setNextVisitDate(cursorAppointment.getString(cursorAppointment.getColumnIndex("revisit_date")));
                commonAppointment.setNextVisitTime(cursorAppointment.getString(cursorAppointment.getColumnIndex("revisit_time")));
                commonAppointment.setDoctorName(cursorAppointment.getString(cursorAppointment.getColumnIndex("doctor_name")));
                commonAppointment.setDoctorSpeciality(cursorAppointment.getString(cursorAppointment.getColumnIndex("doctor_speciality")));
                commonAppointment.setAppointmentDuration(cursorAppointment.getString((cursorAppointment.getColumnIndex("appointment_duration"))));
                commonAppointment.setApptAddressId(cursorAppointment.getString(cursorAppointment.getColumnIndex("address_id")));
                commonAppointment.setDoctorImage(cursorAppointment.getString(cursorAppointment.getColumnIndex("doctor_image")));
                commonAppointment.setClinicName(cursorAppointment.getString(cursorAppointment.getColumnIndex("doctor_clinic_name")));
                commonAppointment.setDoctorGender(cursorAppointment.getString(cursorAppointment.getColumnIndex("sex")));
                // Patient fields come from the caller's profile cursor, which must already sit on
                // a row. Only the appointment fields come from the appointment cursor.
                commonAppointment.setPatientName(cursor.getString(cursor.getColumnIndex("full_name")));
                commonAppointment.setPatientGender(cursor.getString(cursor.getColumnIndex("gender")));
                commonAppointment.setPatientPhoneNumber(cursor.getString(cursor.getColumnIndex("phone_number")));
                commonAppointment.setIsBookingAllowed(cursorAppointment.getString(cursorAppointment.getColumnIndex("is_booking_allowed")));
                commonAppointment.setAppointmentType(cursorAppointment.getString(cursorAppointment.getColumnIndex("appointment_type")));
                commonAppointment.setConsultingFee(cursorAppointment.getInt(cursorAppointment.getColumnIndex("consulting_fee_detail")));
                commonAppointment.setConsultingFeePaid(cursorAppointment.getInt(cursorAppointment.getColumnIndex("is_consulting_fee_paid")));

                // Any stored value other than 1 maps to false.
                if (cursorAppointment.getInt(cursorAppointment.getColumnIndex("is_online_payment_available")) == 1) {
                    commonAppointment.setOnlinePaymentAvailable(true);
                } else {
                    commonAppointment.setOnlinePaymentAvailable(false);
                }

                if (isUpcomingAppointment) {
                    mCommonAppointmentArrayList.add(commonAppointment);
                } else {
                    mCommonPastAppointmentArrayList.add(commonAppointment);
                }
                // The loop runs getCount() times and steps the cursor once per pass, so each row
                // is read exactly once.
                cursorAppointment.moveToNext();
            }
            cursorAppointment.close();
        }
    }

    private synchronized void fetchDataInBackground() {
        // Each call starts a new AsyncTask. AsyncTask.execute runs tasks one after another on a
        // single background thread, so overlapping calls queue rather than load in parallel.
        Log.d(TAG, "fetchDataInBackground()");
        new AsyncPastAndUpcomingAppointmentDataQuery(this).execute();
    }

    private synchronized void fetchPastAppointmentData() {
        // Clears only the past list, loads past appointments for every stored patient, then sorts
        // them newest first.
        Log.i(TAG, "fetchPastAppointmentData()");
        mCommonPastAppointmentArrayList.clear();
        fetchUpcomingOrPastAppointmentDataFromDB(false);
        sortPastAppointmentList();
    }

    private synchronized void fetchUpcomingAppointmentData() {
        // Clears both lists before loading, which is why callers that also want past appointments
        // must call fetchPastAppointmentData after this method.
        Log.i(TAG, "fetchUpcomingAppointmentData()");
        // Get patient id and boolean from bundle.
        if (null != getArguments() && null == mMemberId) {
            // When arguments exist and no member id is set yet, this reads mMemberId and
            // mIsComingFromNotification from the values given to newInstance. A value set by
            // updateData, or by fetchAndSetData just before this call, is kept.
            mMemberId = getArguments().getString(KEY_MEMBER_ID);
            mIsComingFromNotification = getArguments().getBoolean(KEY_OPEN_FROM_NOTIFICATION);
        }
        mCommonPastAppointmentArrayList.clear();
        mCommonAppointmentArrayList.clear();
        fetchUpcomingOrPastAppointmentDataFromDB(true);
        sortUpComingAppointmentList();
    }

    private synchronized void fetchUpcomingOrPastAppointmentDataFromDB(Boolean isUpcomingAppointment) {
        // Walks every profile returned by getPatientProfileWithParticularColumns and queries each
        // patient's appointments of the requested kind, appending to the matching list. For
        // example, two profiles with three and one past appointments yield four entries grouped by
        // patient; the caller's sort then reorders them by date.
        Log.i(TAG, "fetchUpcomingOrPastAppointmentDataFromDB(): IsUpcomingAppointment: " + isUpcomingAppointment);
        Cursor cursorIndividualPatient = mBelmelorDatabaseHelper.getPatientProfileWithParticularColumns();
        if (null != cursorIndividualPatient) {
            cursorIndividualPatient.moveToFirst();

            for (int i = 0; i < cursorIndividualPatient.getCount(); i++) {
                String patientId = cursorIndividualPatient.getString(cursorIndividualPatient.getColumnIndex("patientId"));
                // One query per patient, made while the outer profile cursor is still open.
                Cursor cursorAppointment = mBelmelorDatabaseHelper.getUpcomingOrPastAppointmentDetail(patientId, isUpcomingAppointment);

                if (null != cursorAppointment) {
                    cursorAppointment.moveToFirst();
                    // The finally closes the appointment cursor even if a column read throws
                    // part-way through the rows.
                    try {
                        for (int j = 0; j < cursorAppointment.getCount(); j++) {
                            CommonAppointment commonAppointment = new CommonAppointment();
                            commonAppointment.setAppointmentId(cursorAppointment.getString(cursorAppointment.getColumnIndex("appointment_id")));
                            commonAppointment.setApptDoctorId(cursorAppointment.getString(cursorAppointment.getColumnIndex("doctor_id")));
                            commonAppointment.setPatientId(cursorAppointment.getString(cursorAppointment.getColumnIndex("patientId")));
                            commonAppointment.setAppointmentActualDateTime(cursorAppointment.getString(cursorAppointment.getColumnIndex("actual_appointment_time")));
                            commonAppointment.setAppointmentDateTime(cursorAppointment.getString(cursorAppointment.getColumnIndex("appointment_datetime")));
                            commonAppointment.setAppointmentCreationDateTime(cursorAppointment.getString(cursorAppointment.getColumnIndex("creation_date_time")));
                            commonAppointment.setAppointmentStatus(cursorAppointment.getString(cursorAppointment.getColumnIndex("appointment_status")));
                            commonAppointment.setLastModifiedDateTime(cursorAppointment.getString(cursorAppointment.getColumnIndex("updatedtm")));
                            commonAppointment.setNextVisitDate(cursorAppointment.getString(cursorAppointment.getColumnIndex("revisit_date")));
                            commonAppointment.setNextVisitTime(cursorAppointment.getString(cursorAppointment.getColumnIndex("revisit_time")));
                            commonAppointment.setDoctorName(cursorAppointment.getString(cursorAppointment.getColumnIndex("doctor_name")));
                            commonAppointment.setDoctorGender(cursorAppointment.getString(cursorAppointment.getColumnIndex("sex")));
                            commonAppointment.setApptAddressId(cursorAppointment.getString(cursorAppointment.getColumnIndex("address_id")));
                            commonAppointment.setDoctorImage(cursorAppointment.getString(cursorAppointment.getColumnIndex("doctor_image")));
                            commonAppointment.setClinicName(cursorAppointment.getString(cursorAppointment.getColumnIndex("doctor_clinic_name")));
                            commonAppointment.setPatientName(cursorIndividualPatient.getString(cursorIndividualPatient.getColumnIndex("full_name")));
                            commonAppointment.setPatientGender(cursorIndividualPatient.getString(cursorIndividualPatient.getColumnIndex("gender")));
                            commonAppointment.setPatientPhoneNumber(cursorIndividualPatient.getString(cursorIndividualPatient.getColumnIndex("phone_number")));
                            commonAppointment.setIsBookingAllowed(cursorAppointment.getString(cursorAppointment.getColumnIndex("is_booking_allowed")));
                            commonAppointment.setConsultingFee(cursorAppointment.getInt(cursorAppointment.getColumnIndex("consulting_fee_detail")));
                            commonAppointment.setAppointmentType(cursorAppointment.getString(cursorAppointment.getColumnIndex("appointment_type")));
                            commonAppointment.setConsultingFeePaid(cursorAppointment.getInt(cursorAppointment.getColumnIndex("is_consulting_fee_paid")));
                            commonAppointment.setDoctorSpeciality(cursorAppointment.getString(cursorAppointment.getColumnIndex("doctor_speciality")));

                            if (cursorAppointment.getInt(cursorAppointment.getColumnIndex("is_online_payment_available")) == 1) {
                                commonAppointment.setOnlinePaymentAvailable(true);
                            } else {
                                commonAppointment.setOnlinePaymentAvailable(false);
                            }

                            if (isUpcomingAppointment) {
                                mCommonAppointmentArrayList.add(commonAppointment);
                            } else {
                                // In this path the duration is copied only for past appointments;
                                // upcoming entries leave it unset.
                                commonAppointment.setAppointmentDuration(cursorAppointment.getString((cursorAppointment.getColumnIndex("appointment_duration"))));
                                mCommonPastAppointmentArrayList.add(commonAppointment);
                            }
                            cursorAppointment.moveToNext();
                        }
                    } finally {
                        cursorAppointment.close();
                    }
                }
                cursorIndividualPatient.moveToNext();
            }
            // The profile cursor is closed after every patient's appointments have been read.
            cursorIndividualPatient.close();
        }
    }

    private String getUpdateAppointmentEncryptedDataFromServer(String data) {
        // Returns null on any failure: invalid JSON, a missing "update_appointment" field, or an
        // exception from decryption. Every failure is logged and sent to Crashlytics. Callers
        // treat null as an unusable response.
        String decryptedData = null;
        Log.i(TAG, "getUpdateAppointmentEncryptedDataFromServer(): Response: " + data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            Log.d(TAG, "getUpdateAppointmentEncryptedDataFromServer(): encrypted data :" + jsonObject.getString("update_appointment"));
            // The "update_appointment" field holds ciphertext, which is decrypted with the app's
            // symmetric key from KeyUtils.
            decryptedData = EncodeDecodeInstance.getInstance(KeyUtils.getSymmetricKey()).
                    decText(jsonObject.getString("update_appointment"));
            Log.i(TAG, "getUpdateAppointmentEncryptedDataFromServer(): Decrypted data: " + decryptedData);
        } catch (Exception e) {
            Log.i(TAG, "getUpdateAppointmentEncryptedDataFromServer(): Exception occurred: "+e.toString() );
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return decryptedData;
    }

    private void initViews(View view) {
        // Looks up all views, attaches the adapters to the live list objects, and captures the
        // layout params that upcomingListRecyclerViewVisibleOrHide later changes. Because of that,
        // it must run before any method that touches those fields.
        Log.i(TAG, "initViews(): Initializing Views");
        mNoInternetTextview = view.findViewById(R.id.appointments_internet_textview);
        FrameLayout filterIconLayout = view.findViewById(R.id.appointment_frame_layout);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        mPastAppointmentRecyclerView = view.findViewById(R.id.past_appointments_recycler_view);
        mPastAppointmentProgressBar = view.findViewById(R.id.past_appointments_progress_bar);
        mUpcomingAppointmentRecyclerView = view.findViewById(R.id.upcoming_appointments_recycler_view);
        // Layout manager for upcoming appointment recycler view.
        LinearLayoutManager mUpcomingLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        // Layout manager for past appointment recycler view.
        mPastLayoutManager = new LinearLayoutManager(mActivity);
        // Upcoming appointments scroll horizontally, while past ones use the default vertical
        // LinearLayoutManager.
        mUpcomingAppointmentRecyclerView.setLayoutManager(mUpcomingLayoutManager);
        mUpcomingAdapter = new UpcomingAppointmentAdapter(mActivity, this,
                mCommonAppointmentArrayList, mIsAllSelected, Glide.with(this));
        mUpcomingAppointmentRecyclerView.setAdapter(mUpcomingAdapter);
        mPastAppointmentRecyclerView.setLayoutManager(mPastLayoutManager);
        mPastAdapter = new PastAppointmentAdapter(mActivity, mCommonPastAppointmentArrayList);
        // swapAdapter with true also removes and recycles any views already held by the
        // RecyclerView.
        mPastAppointmentRecyclerView.swapAdapter(mPastAdapter, true);
        mCollapsingToolbarLayout = view.findViewById(R.id.collapsing_toolbar);
        mAppBarLayout = view.findViewById(R.id.app_bar);

        mAppBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            Log.d(TAG, "vertical offset is " + verticalOffset);
            // Hides the toolbar through the middle of the collapse range and shows it when the bar
            // is near fully expanded or fully collapsed.
            toolbar.setVisibility(verticalOffset <= VERTICAL_OFFSET_MAX && verticalOffset >= VERTICAL_OFFSET_MIN ? View.GONE : View.VISIBLE);
        });

        // Captured before upcomingListRecyclerViewVisibleOrHide can set the flags to 0, so the
        // saved scrollFlags hold the layout's original value.
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) mCollapsingToolbarLayout.getLayoutParams();
        // Store scroll flags in a variable.
        scrollFlags = layoutParams.getScrollFlags();
        // Layout param for filter icon layout.
        params = (CoordinatorLayout.LayoutParams) filterIconLayout.getLayoutParams();
        mCoordinatorLayout = view.findViewById(R.id.coordinator_layout);
        mPastAppointmentTitleTv = view.findViewById(R.id.past_title);
        mPastAppointmentToolbar = view.findViewById(R.id.past_appointment_toolbar);
        // Applies the layout for whatever the lists hold now.
        // prepareUpcomingAndPastAppointmentList applies it again once the load finishes.
        upcomingListRecyclerViewVisibleOrHide();
    }

    // Static factory to get a new instance of the class with the given arguments.
    public static MyAppointmentsFragment newInstance(String mMemberId, boolean isComingFromNotification) {
        Log.d(TAG,"newInstance()");
        MyAppointmentsFragment myAppointmentsFragment = new MyAppointmentsFragment();
        Bundle bundle = new Bundle();
        // Whatever is stored here survives re-creation of the fragment. onCreate copies it back
        // into mMemberId and mIsComingFromNotification.
        bundle.putString(KEY_MEMBER_ID, mMemberId);
        bundle.putBoolean(KEY_OPEN_FROM_NOTIFICATION, isComingFromNotification);
        myAppointmentsFragment.setArguments(bundle);
        return myAppointmentsFragment;
    }

    /* This method prepares the appointment list and remove the progress bar when coming to the fragment. */
    private void prepareUpcomingAndPastAppointmentList() {
        // Runs on the main thread from the AsyncTask's onPostExecute, after fetchAndSetData has
        // filled the lists.
        Log.i(TAG, "prepareUpcomingAndPastAppointmentList()");

        // The adapters exist only after initViews. Without them, the lists are not pushed to the
        // views, but the dialog and scroll steps below still run.
        if (null != mUpcomingAdapter && null != mPastAdapter) {
            upcomingListRecyclerViewVisibleOrHide();
            mUpcomingAdapter.updateUpcomingData(mCommonAppointmentArrayList, mIsAllSelected);
            mPastAdapter.updatePastData(mCommonPastAppointmentArrayList, mIsAllSelected);
        }

        // With no upcoming appointments the dialog closes at once. Otherwise a separate thread
        // waits 500 ms before dismissing it, so the dialog stays up briefly while the list
        // renders.
        if (mCommonAppointmentArrayList.size() == 0) {
            // Dismiss progress bar if there are no appointments.
            if (null != mProgressDialog)
                mProgressDialog.dismiss();
        } else {
            // Run thread to keep progress bar visible for 500 ms and then dismiss after 500 ms.
            new Thread(() -> {
                try {
                    Thread.sleep(500);
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                } catch (InterruptedException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }

            }).start();
        }
        // When past loading was deferred, a progress bar stands in for the past list until
        // updatePastAppointmentData swaps them back.
        if (!KeyUtils.mShouldFetchPastAppointment) {
            mPastAppointmentProgressBar.setVisibility(View.VISIBLE);
            mPastAppointmentRecyclerView.setVisibility(View.GONE);
        }
        // Resets the past list to its top and expands the app bar, so newly loaded data is seen
        // from the start.
        mPastLayoutManager.scrollToPositionWithOffset(0, 0);
        mAppBarLayout.setExpanded(true);
    }

    private void refreshAdapter() {
        Log.i(TAG, "refreshAdapter()");
        // Only non-empty lists are refreshed. Clearing the recycled view pool makes the
        // RecyclerView bind fresh view holders instead of reusing cached ones.
        if (null != mUpcomingAdapter && null != mPastAdapter) {
            if (mCommonAppointmentArrayList.size() > 0) {
                mUpcomingAppointmentRecyclerView.getRecycledViewPool().clear();
                mUpcomingAdapter.notifyDataSetChanged();
            }
            if (mCommonPastAppointmentArrayList.size() > 0) {
                mPastAppointmentRecyclerView.getRecycledViewPool().clear();
                mPastAdapter.notifyDataSetChanged();
            }
        }
    }

    private void sortPastAppointmentList() {
        Log.i(TAG, "sortPastAppointmentList()");
        // Sort the list so that the recent dates appointments can come on first.
        Collections.sort(mCommonPastAppointmentArrayList, (o1, o2) -> {
            // Compares the date-time strings character by character, with o2 first for descending
            // order. The order is chronological only when every value uses the same fixed-width,
            // year-first format. A null on either side compares as equal.
            if (o1.getAppointmentDateTime() != null && o2.getAppointmentDateTime() != null) {
                return o2.getAppointmentDateTime().compareTo(o1.getAppointmentDateTime());
            }
            return 0;
        });
    }

    private void sortUpComingAppointmentList() {
        Log.i(TAG, "sortUpComingAppointmentList()");
        // Sort the list so that the nearest appointments come first.
        Collections.sort(mCommonAppointmentArrayList, (o1, o2) -> {
            // Ascending order of the same string comparison, so the soonest appointment sorts
            // first. Nulls again compare as equal.
            if (o1.getAppointmentDateTime() != null && o2.getAppointmentDateTime() != null) {
                return o1.getAppointmentDateTime().compareTo(o2.getAppointmentDateTime());
            }
            return 0;
        });
    }

    /* This method hide the upcoming appointment list when that list is empty. */
    private void upcomingListRecyclerViewVisibleOrHide() {
        Log.i(TAG, "upcomingListRecyclerViewVisibleOrHide()");
        // Chooses one of four layouts from the list sizes: both empty, only past, only upcoming,
        // or both. It uses views from initViews, so it must not run before them.
        AppBarLayout.LayoutParams layoutParams =
                (AppBarLayout.LayoutParams) mCollapsingToolbarLayout.getLayoutParams();
        // No appointments at all: the whole coordinator is hidden and the past title shows the "no
        // appointments" text.
        if (mCommonPastAppointmentArrayList.size() == 0 && mCommonAppointmentArrayList.size() == 0) {
            mPastAppointmentTitleTv.setVisibility(View.VISIBLE);
            mPastAppointmentTitleTv.setText(getResources().getString(R.string.no_appointments));
            mCoordinatorLayout.setVisibility(View.GONE);
        } else if (mCommonAppointmentArrayList.size() == 0 && mCommonPastAppointmentArrayList.size() > 0) {
            mCoordinatorLayout.setVisibility(View.VISIBLE);
            params.setBehavior(null);
            mPastAppointmentRecyclerView.requestLayout();
            mAppBarLayout.setVisibility(View.GONE);
            mPastAppointmentTitleTv.setVisibility(View.VISIBLE);
            mPastAppointmentTitleTv.setText(getResources().getString(R.string.past_appointments));
        } else if (mCommonPastAppointmentArrayList.size() == 0) {
            mCoordinatorLayout.setVisibility(View.VISIBLE);
            mAppBarLayout.setVisibility(View.VISIBLE);
            layoutParams.setScrollFlags(0);
            mCollapsingToolbarLayout.setLayoutParams(layoutParams);
            params.setBehavior(new AppBarLayout.ScrollingViewBehavior());
            mPastAppointmentToolbar.setVisibility(View.GONE);
            mPastAppointmentTitleTv.setVisibility(View.GONE);
        } else {
            // Both lists have items: the original scroll flags are restored, so the upcoming area
            // collapses again while the past list scrolls.
            mCoordinatorLayout.setVisibility(View.VISIBLE);
            layoutParams.setScrollFlags(scrollFlags);
            mCollapsingToolbarLayout.setLayoutParams(layoutParams);
            params.setBehavior(new AppBarLayout.ScrollingViewBehavior());
            mPastAppointmentTitleTv.setVisibility(View.GONE);
            mAppBarLayout.setVisibility(View.VISIBLE);
            mPastAppointmentToolbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void cancelAppointment(CommonAppointment commonAppointment) {
        // Called by the upcoming adapter. The progress dialog shown here is dismissed in
        // getResponseForMyAppointments or getErrorForMyAppointments once the host reports back.
        Log.i(TAG, "cancelAppointment(): When clicked on Cancel button to cancel appointment");
        mProgressDialog = DialogUtils.showProgressDialog(mActivity, getResources().getString(R.string.please_wait));
        mDashboardInteractionInterface.postUpdatePatientBookingInfoSaveAppointmentFragment(commonAppointment, true);
    }

    public void getErrorForMyAppointments() {
        // Expects mProgressDialog to be the one shown by cancelAppointment.
        Log.d(TAG, "getErrorForMyAppointments: ");
        mProgressDialog.dismiss();
        KeyUtils.alertMessage(getResources().getString(R.string.server_request_failure), mActivity);
    }

    public void getResponseForMyAppointments(String result, CommonAppointment commonAppointment,
                                             long appointmentId, String appointmentDateTime, String typeOfFix) {
        // Handles a cancel reply. An empty object is taken as a refusal. Otherwise the decrypted
        // status is stored, the item is removed from the upcoming list, the past list is reloaded
        // for the current selection, and a confirmation naming the appointment type and date is
        // shown.
        Log.d(TAG, "getResponseForMyAppointments: ");
        if (result.equalsIgnoreCase("{}")) {
            mProgressDialog.dismiss();
            KeyUtils.alertMessage(getResources().getString(R.string.unable_to_cancel), mActivity);
        } else {
            // A null result, meaning the decryption or parse failed, only dismisses the dialog in
            // the else branch below.
            String decData = getUpdateAppointmentEncryptedDataFromServer(result);
            Log.i(TAG, "postUpdatePatientBookingInfoSave(): Decrypted data is: " + decData);

            if (decData != null) {
                try {
                    JSONObject reader = new JSONObject(decData);
                    // Remove item from list, so that it can get refreshed.
                    mCommonAppointmentArrayList.remove(commonAppointment);
                    mUpcomingAppointmentRecyclerView.getRecycledViewPool().clear();
                    mUpcomingAdapter.notifyDataSetChanged();
                    mAppointmentStatus = reader.getString("status");
                    // The status is stored under the appointment id given by the caller, not an id
                    // taken from the reply.
                    mBelmelorDatabaseHelper.updateBookAppointmentStatus(String.valueOf(appointmentId),
                            mAppointmentStatus);
                } catch (JSONException e) {
                    Log.i(TAG, "postUpdatePatientBookingInfoSave(): Exception occurred: "+e.toString() );
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
                // If the JSON fails to parse or lacks "status", no status is written to the
                // database.
                mCommonPastAppointmentArrayList.clear();
                // Unlike fetchAndSetData, this check also treats null and the text "null" as all
                // patients.
                if (mMemberId == null || mMemberId.equals("0") || mMemberId.equals("All")
                        || mMemberId.equals("null") || mMemberId.equals("HomeFragment")) {
                    // fetchPastAppointmentData clears, reloads and sorts the past list on its own.
                    fetchPastAppointmentData();
                } else {
                    // For one patient, the past list was cleared above, so this refill starts from
                    // empty. It is then sorted newest first.
                    Cursor cursor = mBelmelorDatabaseHelper.getProfileWith(mMemberId);
                    if (null != cursor) {
                        cursor.moveToFirst();
                        fetchAppointmentDataFromDB(false, mMemberId, cursor);
                        cursor.close();
                    }
                    sortPastAppointmentList();
                }

                // invisible Upcoming Appointment List when click on cancel button, If Upcoming
                // appointment List is empty.
                upcomingListRecyclerViewVisibleOrHide();
                // Dismissed only after the layout has been reapplied for the new list sizes.
                mProgressDialog.dismiss();

                // Refreshes the past list's views. It is handed to KeyUtils.showAlertDialog
                // together with the confirmation message.
                Runnable runnable = () -> {
                    mPastAppointmentRecyclerView.getRecycledViewPool().clear();
                    mPastAdapter.notifyDataSetChanged();
                };
                // The 'Z' in the pattern is matched as literal text, so the time is read in the
                // device's default time zone. The result is reformatted as month, day, year, and a
                // 12-hour time with AM or PM.
                SimpleDateFormat inputFormat =
                        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
                // If parsing fails, outputDate stays null and string concatenation puts the text
                // "null" into the message.
                String outputDate = null;
                try {
                    Date appointmentDate = inputFormat.parse(appointmentDateTime);
                    long tmp = Objects.requireNonNull(appointmentDate).getTime();
                    outputDate =
                            new SimpleDateFormat("MMM dd, yyyy 'at' hh:mm a", Locale.getDefault()).format(new Date(tmp));
                } catch (ParseException e) {
                    Log.i(TAG, "postUpdatePatientBookingInfoSave(): Exception occurred during conversion of date time: "+e.toString() );
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
                KeyUtils.showAlertDialog(runnable, getString(R.string.successfully_cancelled) + " " +
                        KeyUtils.convertIntoUpperCase(typeOfFix) + " dated " + outputDate, mActivity, getResources().getString(R.string.ok));
            } else {
                mProgressDialog.dismiss();
            }
        }
    }

    @Override
    public void internetLayoutVisibility(boolean isConnected, boolean shouldDelay) {
        Log.i(TAG, "internetLayoutVisibility(): IsConnected: " + isConnected);
        // Always hides the message first, so a later "connected" call clears an earlier
        // "disconnected" one.
        mNoInternetTextview.setVisibility(View.GONE);
        if (!isConnected) {
            // Even a 0 ms delay posts the show to a later pass of the main looper, not the current
            // one.
            int startMilisecond = 0;
            if (shouldDelay) {
                startMilisecond = 50;
            }
            new Handler().postDelayed(() -> mNoInternetTextview.setVisibility(View.VISIBLE), startMilisecond);
        }
    }

    public void isComingFromShare(boolean isComingFromShare) {
        // Set before the fragment is hidden so that onHiddenChanged keeps the loaded lists.
        mComingFromShare = isComingFromShare;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // The first two casts throw if the host lacks those types. Only the DashboardActivity cast
        // is caught, which leaves mDashboardActivity null.
        super.onAttach(context);
        Log.i(TAG, "onAttach(): onAttach called");
        mActivity = (AppCompatActivity) context;
        mDashboardInteractionInterface = (DashboardInteractionInterface) context;
        try {
            mDashboardActivity = (DashboardActivity) context;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressHandle() {
        // Casts mActivity directly, so this handler assumes a DashboardActivity host. It hides
        // this fragment and returns to the remembered previous fragment, or, failing that, to the
        // member view or the dashboard.
        Log.i(TAG,"onBackPressHandle()");
        DashboardActivity act = (DashboardActivity) mActivity;
        // Hide currently visible fragment.
        act.hideFragment(act.mCurrentVisibleFragment);
        // A remembered previous fragment takes priority and is cleared once shown, so the next
        // back press takes the fallback branch.
        if (null != act.mPreviousFragment) {
            if (act.mDashboardFragment == act.mPreviousFragment) {
                act.hideToolBarForDashboard();
            }
            act.showFragment(act.mPreviousFragment);
            act.mPreviousFragment = null;
        } else {
            if (act.ismMemberAppointment()) {
                act.setmMemberAppointment(false);
                // Checks bottom navigation item 2 to match the member view being shown.
                act.mBottomNavigationView.getMenu().getItem(2).setChecked(true);
                act.showFragment(act.mMemberViewFragment);
            } else {
                act.showFragment(act.mDashboardFragment);
                act.hideToolBarForDashboard();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the arguments, obtains the shared database helper, and empties both lists, so the
        // first fetchAndSetData starts from empty lists.
        super.onCreate(savedInstanceState);
        Log.d(TAG,"onCreate()");
        // Get id from bundle.
        if (null != getArguments()) {
            mMemberId = getArguments().getString(KEY_MEMBER_ID);
            mIsComingFromNotification = getArguments().getBoolean(KEY_OPEN_FROM_NOTIFICATION);
        }
        mBelmelorDatabaseHelper = BelmelorDatabaseHelper.getInstance(getContext());
        mCommonPastAppointmentArrayList.clear();
        mCommonAppointmentArrayList.clear();
    }

    @Override
    public void onCreateOptionMenuHandle() {
        // Fills the toolbar spinner and selects the entry for the patient whose appointments are
        // shown. The item listener is detached around setSelection so that this programmatic
        // selection does not fire the activity's appointment filter.
        Log.i(TAG,"onCreateOptionMenuHandle(): onCreateOptionMenuHandle called");
        // Initialize spinner adapter.
        List<String> spinnerList = mDashboardActivity.setAppointmentSpinnerList();
        ArrayAdapter<String> appointmentSpinnerAdapter = new ArrayAdapter<String>(mDashboardActivity,
                R.layout.spinner_item, spinnerList) {
            @NonNull
            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                // In the drop-down, the row at the activity's remembered selected position is
                // drawn white and all other rows use the jumbo color.
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if (position == mDashboardActivity.mSelectedAppointmentSpinnerPosition) {
                    // Set the item text color if it's at selected position.
                    tv.setTextColor(getResources().getColor(R.color.white));
                } else {
                    tv.setTextColor(getResources().getColor(R.color.jumbo));
                }
                return view;
            }
        };
        appointmentSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mDashboardActivity.mToolbarSpinner.setAdapter(appointmentSpinnerAdapter);

        // "0" stands for all patients; it is also the spinner id used when opened from the home
        // screen.
        String patientId = "0";
        String spinnerPatientId = null;
        if (!mDashboardActivity.isAppointmentOpenFromHomeFragment()) {
            // The id comes from the past-appointments screen, then from a notification, and
            // otherwise from preferences, in that order of priority.
            if (mDashboardActivity.ismIsComingFromPastToMyAppointments()) {
                patientId = mDashboardActivity.mAppointmentSpinnerPatientId;
            } else if (mDashboardActivity.ismIsAppointmentOpenFromNotification()) {
                patientId = mDashboardActivity.getmPatientIdFromNotification();
            } else {
                patientId = PreferencesHelper.getAppointmentPatientIdFromPreferences(mDashboardActivity);
            }
            // Maps the patient id to a spinner position by searching the activity's key-to-id
            // list. For example, an entry with key 3 and value "P7" makes patientId "P7" select
            // position 3.
            for (int i = 0; i < mDashboardActivity.mMemberItemIdList.size(); i++) {
                if (mDashboardActivity.mMemberItemIdList.valueAt(i).equals(patientId)) {
                    spinnerPatientId = String.valueOf(mDashboardActivity.mMemberItemIdList.keyAt(i));
                    break;
                }
            }
            mDashboardActivity.mToolbarSpinner.setOnItemSelectedListener(null);
            appointmentSpinnerAdapter.notifyDataSetChanged();
            // "All" or an id with no spinner entry falls back to position 0, and the activity's
            // spinner id is set to "0".
            if (null == spinnerPatientId || patientId.equals("All")) {
                mDashboardActivity.mAppointmentSpinnerPatientId = "0";
                mDashboardActivity.mToolbarSpinner.setSelection(0, false);
            } else {
                mDashboardActivity.mAppointmentSpinnerPatientId = patientId;
                mDashboardActivity.mToolbarSpinner.setSelection(Integer.parseInt(spinnerPatientId), false);
            }
        } else {
            mDashboardActivity.mAppointmentSpinnerPatientId = "0";
            mDashboardActivity.mToolbarSpinner.setOnItemSelectedListener(null);
            appointmentSpinnerAdapter.notifyDataSetChanged();
            mDashboardActivity.mToolbarSpinner.setSelection(0, false);
        }
        // Records the position actually selected, which the drop-down view uses for highlighting.
        mDashboardActivity.setmSelectedAppointmentSpinnerPosition(mDashboardActivity.mToolbarSpinner.getSelectedItemPosition());
        mDashboardActivity.mToolbarSpinner.setOnItemSelectedListener(mDashboardActivity.mMyAppointmentsSpinnerListener);
        // Puts the filter icon on the right side of the selected spinner text.
        TextView mSpinnerText = (TextView) mDashboardActivity.mToolbarSpinner.getSelectedView();
        mSpinnerText.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mActivity,
                R.drawable.ic_filter), null);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The progress dialog opens before any data exists. initViews must come before
        // checkConnection, which reads the no-internet text view that initViews looks up.
        Log.d(TAG,"onCreateView()");
        // Set layout using inflater.
        View view = inflater.inflate(R.layout.my_appointments_fragment, container, false);

        // Show progress dialog.
        mProgressDialog = DialogUtils.showProgressDialog(mActivity, getResources().getString(R.string.please_wait));
        initViews(view);
        // Set network interface listener.
        BelmelorPatientApplication.getInstance().setConnectivityListener(this);
        // Shows the offline message at once if there is no connection now; later changes arrive
        // through onNetworkConnectionChanged.
        checkConnection();
        refreshAdapter();
        return view;
    }

    @Override
    public void onDestroy() {
        // Cancels a still-visible dialog and clears the application's connectivity listener, so no
        // callbacks reach this fragment after destruction.
        super.onDestroy();
        Log.i(TAG, "onDestroy(): onDestroy called");
        // Cancel progress dialog.
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
        // Stop receiving network interface listener callbacks.
        BelmelorPatientApplication.getInstance().setConnectivityListener(null);
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        Log.i(TAG, "onHiddenChanged(): IsHidden: " + isHidden);
        // When hidden, hide the no internet message and clear the lists. Else set the internet listener back and check connection.
        if (isHidden) {
            if (!mComingFromShare) {
                internetLayoutVisibility(true, false);
                mCommonAppointmentArrayList.clear();
                mCommonPastAppointmentArrayList.clear();
                upcomingListRecyclerViewVisibleOrHide();
                mUpcomingAppointmentRecyclerView.getRecycledViewPool().clear();
                mPastAppointmentRecyclerView.getRecycledViewPool().clear();
                mPastAdapter.notifyDataSetChanged();
                mUpcomingAdapter.notifyDataSetChanged();
            }
        } else {
            // Showing the fragment clears the share flag and re-registers as the connectivity
            // listener. It does not reload data.
            mComingFromShare = false;
            BelmelorPatientApplication.getInstance().setConnectivityListener(this);
            checkConnection();
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        Log.i(TAG, "onNetworkConnectionChanged(): IsConnected: " + isConnected);
        // Connectivity callback registered with the application; it updates the offline message
        // with no delay.
        internetLayoutVisibility(isConnected, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the load only once the view exists, so onPostExecute can update views. A ported
        // member waits for the KeyUtils save flags first.
        Log.d(TAG, "onViewCreated() called");
        if (KeyUtils.mIsMemberPorted) {
            Log.d(TAG, "onViewCreated(), MemberPorted: " + KeyUtils.mIsMemberPorted);
            checkAppointmentsForPortedMember();
        } else {
            Log.d(TAG, "onViewCreated(), MemberPorted: " + KeyUtils.mIsMemberPorted);
            fetchDataInBackground();
        }

        // Enables the fragment's options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void openPaymentDetailsDialog(CommonAppointment commonAppointment) {
        // Forwards the adapter's request to the host unchanged.
        Log.d(TAG,"method: openPaymentDetailsDialog() is called");
        mDashboardInteractionInterface.openPaymentDetailsDialog(commonAppointment);
    }

    @Override
    public void openTransactionFailedScreen(CommonAppointment commonAppointment) {
        // Forwards the adapter's request to the host unchanged.
        Log.d(TAG,"method: openTransactionFailedScreen() is called");
        mDashboardInteractionInterface.openTransactionFailedScreen(commonAppointment);
    }

    /* This method updates the appointments data based on patient Id received when clicking the item from spinner list or box(upcoming appointments section) or from push notification.
     *  And again sets the list of appointments for the particular patient Id.
     * */
    public void updateData(String patientId, boolean isComingFromNotification) {
        Log.i(TAG, "updateData(): Patient Id: " + patientId + "," + " IsComingFromNotification: " + isComingFromNotification);
        // The old dialog is dismissed before its reference is replaced, so it cannot remain on
        // screen without a handle.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        mProgressDialog = DialogUtils.showProgressDialog(mActivity, getResources().getString(R.string.please_wait));
        // The views may not exist yet, so each list is refreshed only when both its RecyclerView
        // and its adapter are set.
        if (null != mPastAppointmentRecyclerView && null != mPastAdapter) {
            mPastAppointmentRecyclerView.getRecycledViewPool().clear();
            mPastAdapter.notifyDataSetChanged();
        }
        if (null != mUpcomingAppointmentRecyclerView && null != mUpcomingAdapter) {
            mUpcomingAppointmentRecyclerView.getRecycledViewPool().clear();
            mUpcomingAdapter.notifyDataSetChanged();
        }
        // Both lists are emptied before the next load, as required by the single-patient paths of
        // fetchAndSetData.
        mCommonAppointmentArrayList.clear();
        mCommonPastAppointmentArrayList.clear();
        // Assigned directly, so the argument read in fetchUpcomingAppointmentData, which runs only
        // while mMemberId is null, cannot overwrite it.
        mMemberId = patientId;
        refreshAdapter();
        mIsComingFromNotification = isComingFromNotification;
        if (KeyUtils.mIsMemberPorted) {
            checkAppointmentsForPortedMember();
        } else {
            // The background load starts one second later on the main looper, unless a ported
            // member makes it wait for the save flags instead.
            new Handler().postDelayed(this::fetchDataInBackground, 1000);
        }
    }

    /* This method reloads the past appointment data from database and refreshes the past list. */
    public void updatePastAppointmentData(String patientId) {
        // Reloads past appointments for every stored patient whatever patientId is given. The
        // argument only matters when it is "HomeFragment", which becomes the selector. It needs
        // the views and adapters from initViews.
        Log.i(TAG, "updatePastAppointmentData(): PatientId is: " + patientId);
        fetchPastAppointmentData();
        mIsAllSelected = true;

        if (patientId.equals("HomeFragment")) {
            mMemberId = "HomeFragment";
        }
        upcomingListRecyclerViewVisibleOrHide();
        mPastAdapter.updatePastData(mCommonPastAppointmentArrayList, mIsAllSelected);

        // Reverses the placeholder set in prepareUpcomingAndPastAppointmentList when past loading
        // was deferred.
        if (mPastAppointmentProgressBar.getVisibility() == View.VISIBLE) {
            // Disable the progress bar of the list and set the list as visible.
            mPastAppointmentProgressBar.setVisibility(View.GONE);
            mPastAppointmentRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Implemented by the host activity. The fragment reaches it only through the reference set in
     * onAttach.
     */
    public interface DashboardInteractionInterface {
        void postUpdatePatientBookingInfoSaveAppointmentFragment(CommonAppointment commonAppointment, boolean isSetForAllPatientId);
        void openPaymentDetailsDialog(CommonAppointment commonAppointment);
        void openTransactionFailedScreen(CommonAppointment commonAppointment);
    }

    /**
     * Loads data without keeping the fragment alive. Both steps hold only a weak reference, and if
     * the fragment has been collected, both do nothing.
     */
    private static class AsyncPastAndUpcomingAppointmentDataQuery extends AsyncTask<Void, Void, Void> {

        /**
         * Read again in each step, since the fragment may be collected between doInBackground and
         * onPostExecute.
         */
        WeakReference<MyAppointmentsFragment> myAppointmentsFragmentWeakReference;

        AsyncPastAndUpcomingAppointmentDataQuery(MyAppointmentsFragment myAppointmentsFragment) {
            myAppointmentsFragmentWeakReference = new WeakReference<>(myAppointmentsFragment);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the main thread, so fetchAndSetData only fills lists and must not touch
            // views.
            MyAppointmentsFragment myAppointmentsFragment = myAppointmentsFragmentWeakReference.get();
            if (myAppointmentsFragment != null) {
                Log.i(TAG,"INNER CLASS: AsyncPastAndUpcomingAppointmentDataQuery, doInBackground()");
                myAppointmentsFragment.fetchAndSetData();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread, where it is allowed to update adapters, views and the
            // progress dialog.
            MyAppointmentsFragment myAppointmentsFragment = myAppointmentsFragmentWeakReference.get();
            if (myAppointmentsFragment != null) {
                Log.i(TAG,"INNER CLASS: AsyncPastAndUpcomingAppointmentDataQuery, onPostExecute()");
                myAppointmentsFragment.prepareUpcomingAndPastAppointmentList();
            }
        }
    }
}
