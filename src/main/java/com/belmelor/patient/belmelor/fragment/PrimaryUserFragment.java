/*
 * Shows a list of patient members in a RecyclerView and lets the user pick one or start adding a
 * new member. newInstance packs the list and mode flags into arguments, onCreate merges them with
 * members read from the database, and onCreateView calls initViews, which upper-cases names,
 * orders the list and builds the PrimaryUserAdapter. Three modes share the same fields: selection
 * mode (opened from health record, or given a member id), confirm-appointment mode, and the
 * default primary-user mode; layout, click and connectivity handling all branch on them. Add
 * requests go to the host activity through one of two nested interfaces bound in onAttach.
 */
package com.belmelor.patient.belmelor.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.ConfirmAppointmentActivity;
import com.belmelor.patient.belmelor.activity.LoginActivity;
import com.belmelor.patient.belmelor.adapter.PrimaryUserAdapter;
import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.helper.ConnectivityUtils;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.model.PatientDetail;
import com.belmelor.patient.belmelor.receiver.InternetConnectivityReceiver;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Fragment to display primary users to select a particular member by Primary user
 */
public class PrimaryUserFragment extends Fragment implements View.OnClickListener,
        InternetConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Log tag, the simple class name.
     */
    private static final String TAG = PrimaryUserFragment.class.getSimpleName();

    // Interface variables
    private AddMemberInterface mAddMemberInterface;
    /**
     * Only one of these is bound, depending on the host activity type in onAttach; the other stays
     * null.
     */
    private ShowAddUserInterface mShowAddUserInterface;

    // Adapter object with patient details
    private PrimaryUserAdapter mPrimaryUserAdapter;

    // Database helper class object
    private BelmelorDatabaseHelper mBelmelorDatabaseHelper;

    // Context of current Fragment
    private Context mContext;

    // Layout Params
    private RelativeLayout.LayoutParams recyclerViewLayoutParams;
    /**
     * Captured in initViews so setViewsHeightAndVisibility can change margins later without
     * looking the views up again.
     */
    private RelativeLayout.LayoutParams headingLayoutParams;
    /**
     * Outer container, recoloured for health record and confirm-appointment modes.
     */
    private RelativeLayout relativeLayout;
    /**
     * Holds the member list; hidden while the no-internet layout is shown.
     */
    private RelativeLayout innerRelativeLayout;

    // View to show no internet
    private View mView;

    // The parent activity object
    private Activity mActivity;

    // To track analytics events
    private FirebaseAnalytics mFireBaseAnalytics;

    // Linear layout containing three dots
    private LinearLayout mDotLinearLayout;

    // Linear layout containing three dots below recycler view
    private LinearLayout mDotLinearLayoutBelowRecycler;

    /**
     * Close icon, visible only in confirm-appointment mode, where it triggers the activity's back
     * handling.
     */
    private ImageView mCloseImageView;

    /**
     * Heading whose text depends on the mode, and which is hidden in selection mode.
     */
    private TextView mHeaderTextView;

    /**
     * Small offline notice used only in selection mode, unlike the full-screen no-internet layout
     * held in mView.
     */
    private TextView mNoInternetTextView;

    // Button to add primary user
    private Button mAddPrimaryUserButton;

    // Flag to check whether open from health record or not
    private boolean mFlagOpenFromHealthRecord;

    // Patient detail list of member
    private ArrayList<PatientDetail> mPrimaryUserPatientList = new ArrayList<>();

    // Keys to fetch values from bundle
    private static final String KEY_PRIMARY_USER_PATIENT_LIST = "primary_user_patient_list";
    /**
     * newInstance writes and onCreate reads these keys, so the two must stay in step.
     */
    private static final String KEY_OPEN_FROM_HEALTH_RECORD = "health_record";
    private static final String KEY_MEMBER_ID_TO_MERGE = "member_id";
    private static final String KEY_IS_PRIMARY_MEMBER = "is_primary_member";
    /**
     * KEY_IS_PRIMARY_MEMBER is written by newInstance, but onCreate does not keep the value it
     * reads back.
     */
    private static final String KEY_COMING_FROM_CONFIRM = "is_coming_from_confirm";

    // Id of the previously selected member, excluded from the list
    private String mMemberId;

    // Flag to check whether opened from confirm appointment activity
    private boolean mIsComingFromConfirmAppointment;

    /**
     * Upper-cases each entry's full name and first name, then moves the entry flagged as primary
     * (the last one, if several are flagged) to index 0. The primary entry is taken out of
     * mPrimaryUserPatientList before sorting and inserted afterwards, so it leads the list
     * whatever its name. Example: [CARL, ANNA(primary), BEN] becomes [ANNA, BEN, CARL]. Both
     * callers pass mPrimaryUserPatientList itself. Running it again does not duplicate the primary
     * entry, because it is removed before being re-added.
     */
    private void addPrimaryPatientAtFirstPlace(ArrayList<PatientDetail> patientDetailList) {
        Log.d(TAG, "addPrimaryPatientAtFirstPlace()");
        PatientDetail primaryPatientDetailObject = null;
        for (int index = 0; index < patientDetailList.size(); index++) {
            patientDetailList.get(index).setFullName(KeyUtils.convertIntoUpperCase(patientDetailList.get(
                    index).getFullName()));
            String strPatientFirstName = patientDetailList.get(index).getPatientFirstName();
            patientDetailList.get(index).setPatientFirstName(
                    KeyUtils.convertIntoUpperCase(strPatientFirstName));
            if (patientDetailList.get(index).isPrimaryUser()) {
                primaryPatientDetailObject = patientDetailList.get(index);
                mPrimaryUserPatientList.remove(primaryPatientDetailObject);
            }
        }
        // Sorting happens after the primary entry is removed, so its name has no effect on where
        // it ends up.
        sortPrimaryList();
        if (primaryPatientDetailObject != null) {
            mPrimaryUserPatientList.add(0, primaryPatientDetailObject);
        }
    }

    /**
     * To check the internet connectivity
     */
    private void checkConnection() {
        Log.d(TAG, "checkConnection(), Checking internet connection");
        boolean isConnected = InternetConnectivityReceiver.isConnected();

        // The offline text view is only relevant in selection mode; in the other modes
        // connectivity is handled by the full no-internet layout on button clicks.
        if (mFlagOpenFromHealthRecord || mMemberId != null) {
            setInternetTextViewVisibility(isConnected);
        }
    }

    /**
     * Convert the first name and last name of the patients of primary user to upper case
     *
     * @param patientDetailArrayList : patient detail list of primary users
     */
    private void convertNameToUpperCase(ArrayList<PatientDetail> patientDetailArrayList) {
        Log.d(TAG, "convertNameToUpperCase()");
        // Last names are upper-cased here but not in addPrimaryPatientAtFirstPlace, so any path
        // that displays last names should run this method first.
        for (int index = 0; index < patientDetailArrayList.size(); index++) {
            patientDetailArrayList.get(index).setFullName(KeyUtils.convertIntoUpperCase(patientDetailArrayList.get(index).getFullName()));
            String strPatientFirstName = patientDetailArrayList.get(index).getPatientFirstName();
            String strPatientLastName = patientDetailArrayList.get(index).getPatientLastName();

            patientDetailArrayList.get(index).setPatientFirstName(KeyUtils.convertIntoUpperCase(strPatientFirstName));
            patientDetailArrayList.get(index).setPatientLastName(KeyUtils.convertIntoUpperCase(strPatientLastName));
        }
    }

    /**
     * To initialize all the views
     *
     * @param view : root view
     */
    private void initViews(View view) {
        Log.d(TAG, "initViews(), Initializing views ");

        // The try-again button sits inside the no-internet layout; its click re-runs
        // showInternetLayout.
        Button tryAgainButton = view.findViewById(R.id.try_again);
        tryAgainButton.setOnClickListener(this);

        mView = view.findViewById(R.id.primary_user_internet_layout);

        mNoInternetTextView = view.findViewById(R.id.primary_user_no_internet_textview);

        mAddPrimaryUserButton = view.findViewById(R.id.add_primary_user_button);

        relativeLayout = view.findViewById(R.id.primary_user_relative_layout);

        innerRelativeLayout = view.findViewById(R.id.primary_user_inner_relative_layout);

        mDotLinearLayoutBelowRecycler = view.findViewById(R.id.dot_linear_layout_below_recycler);

        mHeaderTextView = view.findViewById(R.id.primary_user_text);

        mDotLinearLayout = view.findViewById(R.id.dot_linear_layout);

        mCloseImageView = view.findViewById(R.id.close_member_list_image);

        mCloseImageView.setOnClickListener(this);

        View rightView = view.findViewById(R.id.dot_right_view);
        View leftView = view.findViewById(R.id.dot_left_view);
        ImageView middleView = view.findViewById(R.id.round_dot);
        // Health record mode switches the header, dots and background to black on transparent, so
        // the list can overlay the calling screen.
        if (mFlagOpenFromHealthRecord) {
            mHeaderTextView.setText(getResources().getString(R.string.select_member_text));
            mHeaderTextView.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            rightView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.black));
            leftView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.black));
            middleView.setColorFilter(ContextCompat.getColor(mContext, R.color.black));
            relativeLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
        } else {
            if (mIsComingFromConfirmAppointment) {
                mHeaderTextView.setText(getResources().getString(R.string.select_member_text));
            } else {
                mHeaderTextView.setText(getResources().getText(R.string.primary_user_text));
            }
        }

        RecyclerView patientListRecyclerView = view.findViewById(R.id.patient_list_recyler_view);
        mAddPrimaryUserButton = view.findViewById(R.id.add_primary_user_button);

        headingLayoutParams = (RelativeLayout.LayoutParams) mHeaderTextView.getLayoutParams();
        recyclerViewLayoutParams = (RelativeLayout.LayoutParams) patientListRecyclerView.getLayoutParams();
        mAddPrimaryUserButton.getLayoutParams();

        // These lines set default-mode values first. setViewsHeightAndVisibility, called after
        // them, overrides them for confirm-appointment mode, so it must stay after these
        // assignments.
        mDotLinearLayoutBelowRecycler.setVisibility(View.GONE);
        mAddPrimaryUserButton.setText(getString(R.string.add_primary_user));
        mAddPrimaryUserButton.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_book_btn_selector));
        mCloseImageView.setVisibility(View.GONE);
        mAddPrimaryUserButton.setWidth(387);
        recyclerViewLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        setViewsHeightAndVisibility();

        mAddPrimaryUserButton.setOnClickListener(this);

        patientListRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        // Names must be upper-cased before sorting, because the comparator uses case-sensitive
        // String.compareTo and upper-casing makes the order alphabetical regardless of input case.
        convertNameToUpperCase(mPrimaryUserPatientList);

        // Confirm-appointment mode pins the primary user to the top; the other modes use plain
        // name order.
        if (mIsComingFromConfirmAppointment) {
            addPrimaryPatientAtFirstPlace(mPrimaryUserPatientList);
        } else {
            sortPrimaryList();
        }

        // The adapter gets the same list instance, so later in-place changes to
        // mPrimaryUserPatientList show up after notifyDataSetChanged.
        mPrimaryUserAdapter = new PrimaryUserAdapter(this, mPrimaryUserPatientList, (Activity) mContext, mFlagOpenFromHealthRecord, mMemberId, mIsComingFromConfirmAppointment);

        patientListRecyclerView.setAdapter(mPrimaryUserAdapter);

        KeyUtils.hideSoftKeyboard(Objects.requireNonNull(getActivity()), mAddPrimaryUserButton);

    }

    /**
     * To return an instance of the PrimaryUserFragment to this class to manipulate with fragment
     * object
     */
    public static PrimaryUserFragment newInstance(ArrayList<PatientDetail> patientList, boolean flagOpenFromHealthRecord, String patientId, boolean isPrimaryMember, boolean isComingFromConfirm) {
        // Creates the fragment with its mode and data in the arguments Bundle, so they survive the
        // framework re-creating it; onCreate reads them back.
        Log.d(TAG, "newInstance(), IsOpenFromHealthRecord: " + flagOpenFromHealthRecord + ", PatientId: " + patientId+", IsPrimaryMember: "+isPrimaryMember + ", IsComingFromConfirmAppointment: " + isComingFromConfirm);
        Bundle bundle = new Bundle();
        PrimaryUserFragment primaryUserFragment = new PrimaryUserFragment();
        bundle.putParcelableArrayList(KEY_PRIMARY_USER_PATIENT_LIST, patientList);
        bundle.putBoolean(KEY_OPEN_FROM_HEALTH_RECORD, flagOpenFromHealthRecord);
        bundle.putString(KEY_MEMBER_ID_TO_MERGE, patientId);
        bundle.putBoolean(KEY_IS_PRIMARY_MEMBER, isPrimaryMember);
        bundle.putBoolean(KEY_COMING_FROM_CONFIRM, isComingFromConfirm);
        primaryUserFragment.setArguments(bundle);
        return primaryUserFragment;
    }

    /**
     * To remove previous member selected from the list when trying to open primary user list from
     * health record
     *
     * @param patientDetailsFromDatabaseArrayList : patient detail list from database
     */
    private void removeSelectedPreviousMemberFromList(ArrayList<PatientDetail> patientDetailsFromDatabaseArrayList) {
        // Removes from mPrimaryUserPatientList every entry whose patient id, as a string, equals
        // mMemberId, so a member cannot be picked to merge with itself. Example: mMemberId "42"
        // removes the entry with getPatientId() 42. The caller must make sure mMemberId is
        // non-null; both callers check it first.
        Log.d(TAG, "removeSelectedPreviousMemberFromList()");
        if (patientDetailsFromDatabaseArrayList != null) {
            for (int index = 0; index < patientDetailsFromDatabaseArrayList.size(); index++) {
                // List.remove(Object) drops the first element equal to the given entry.
                if (mMemberId.equals(String.valueOf(patientDetailsFromDatabaseArrayList.get(index).getPatientId()))) {
                    mPrimaryUserPatientList.remove(patientDetailsFromDatabaseArrayList.get(index));
                }
            }
        }
    }

    /**
     * To set the heights and visibility of various views
     */
    private void setViewsHeightAndVisibility() {
        // Selection mode shows only the list: heading, dots and add button are hidden, and the
        // list gets a 48dp top and 16dp bottom margin.
        if (mFlagOpenFromHealthRecord || mMemberId != null) {
            mHeaderTextView.setVisibility(View.GONE);
            mDotLinearLayout.setVisibility(View.GONE);
            mAddPrimaryUserButton.setVisibility(View.GONE);
            recyclerViewLayoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.spacing_large_48dp), 0, (int) getResources().getDimension(R.dimen.dimen_16dp));
        } else {
            mHeaderTextView.setVisibility(View.VISIBLE);
            mDotLinearLayout.setVisibility(View.VISIBLE);
            mAddPrimaryUserButton.setVisibility(View.VISIBLE);
            // Confirm-appointment mode shows the second row of dots, an "add member" label with
            // its own background and the close icon, and clears the heading's top margin.
            if (mIsComingFromConfirmAppointment) {

                mDotLinearLayoutBelowRecycler.setVisibility(View.VISIBLE);
                mAddPrimaryUserButton.setText(getString(R.string.add_member_text));

                relativeLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.confirm_appointment_background));

                mAddPrimaryUserButton.setBackground(ContextCompat.getDrawable(mContext, R.drawable.add_member_button_bg));
                mCloseImageView.setVisibility(View.VISIBLE);

                headingLayoutParams.setMargins(0, 0, 0, 0);
                recyclerViewLayoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.spacing_triple_24dp), 0, (int) getResources().getDimension(R.dimen.dimen_40dp));
            } else {
                headingLayoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.spacing_large_48dp), 0, 0);
                recyclerViewLayoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.spacing_triple_24dp), 0, (int) getResources().getDimension(R.dimen.spacing_triple_24dp));
            }
        }
    }

    /**
     * Sorts mPrimaryUserPatientList in place by full name. If either name is null the comparator
     * returns 0, so such entries count as equal to everything and are not moved relative to their
     * neighbours.
     */
    private void sortPrimaryList() {
        Log.d(TAG, "sortPrimaryList()");
        Collections.sort(mPrimaryUserPatientList, new Comparator<PatientDetail>() {
            @Override
            public int compare(PatientDetail primaryUserPatient, PatientDetail secondaryPatient) {
                if (primaryUserPatient.getFullName() != null && secondaryPatient.getFullName() != null) {
                    return primaryUserPatient.getFullName().compareTo(secondaryPatient.getFullName());
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Check the internet connectivity on select member from the list of members by Primary user
     *
     * @return : true if internet is connected else false
     */
    public boolean checkConnectionOnSelectMember() {
        // Public so other code can query connectivity without going through the fragment's views.
        return InternetConnectivityReceiver.isConnected();
    }

    /**
     * @return : handled on back press or not
     */
    public boolean handledOnBackPressed() {
        // Returns true when it dismissed the no-internet layout, meaning the back press was used
        // up here and the host should not navigate away.
        Log.d(TAG, "handledOnBackPressed()");
        boolean handledOnBackPressed = false;
        if (mView.getVisibility() == View.VISIBLE) {
            mView.setVisibility(View.GONE);
            innerRelativeLayout.setVisibility(View.VISIBLE);
            // The add button stays hidden after the layout is dismissed, even in the modes where
            // showInternetLayout would show it.
            mAddPrimaryUserButton.setVisibility(View.GONE);
            handledOnBackPressed = true;
        }

        return handledOnBackPressed;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach(), onAttach called");
        mContext = context;
        // The host context is assumed to be an Activity; the cast throws otherwise.
        mActivity = (Activity) context;
        // The add-button branches in onClick call these interfaces without null checks.
        // Confirm-appointment mode needs a ConfirmAppointmentActivity host, and the other modes
        // need a LoginActivity host.
        if (context instanceof ConfirmAppointmentActivity) {
            mAddMemberInterface = (AddMemberInterface) context;
        }
        if (context instanceof LoginActivity) {
            mShowAddUserInterface = (ShowAddUserInterface) mContext;
        }
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick()");
        switch (v.getId()) {
            case R.id.add_primary_user_button:

                Log.d(TAG, "onClick(), Add primary user button clicked");
                KeyUtils.triggerClickEvent(mFireBaseAnalytics, "add_primary_user");

                // showInternetLayout returns true when offline, so the add flow below runs only
                // when the device is online.
                boolean isNetworkAvailable = showInternetLayout();
                if (!isNetworkAvailable) {
                    // At most seven members: with 6 listed, adding goes ahead; with 7, the limit
                    // alert is shown.
                    if (mPrimaryUserPatientList.size() < 7) {
                        if (mIsComingFromConfirmAppointment) {
                            // Called with -1 before handing off to the activity.
                            mPrimaryUserAdapter.clearSelectedPosition(-1);
                            // The phone number comes from index 0, which in this mode is the
                            // primary user placed first by addPrimaryPatientAtFirstPlace. The list
                            // must not be empty.
                            mAddMemberInterface.addMemberForAppointment(
                                    mPrimaryUserPatientList.get(0).getPatientPhoneNumber());
                        } else {
                            // Here index 0 is just the first entry in name order; the activity
                            // also receives the whole list.
                            String patientPhoneNumber = mPrimaryUserPatientList.get(0).getPatientPhoneNumber();
                            mShowAddUserInterface.addPrimaryUser(patientPhoneNumber, mPrimaryUserPatientList);
                        }
                    } else {
                        KeyUtils.alertMessageWithTitle(getString(R.string.max_members_reached), mContext, getString(R.string.limit_reached));
                    }
                }

                break;

            case R.id.try_again:
                Log.d(TAG, "onClick(), Try again clicked");
                // The layout is hidden first, and showInternetLayout then re-checks and shows
                // either the list or the no-internet layout again.
                mView.setVisibility(View.GONE);
                showInternetLayout();
                break;

            case R.id.close_member_list_image:
                Log.d(TAG, "onClick(), Close member list image clicked");
                // Leaves through the activity's back handling, so the host's own back logic runs.
                mActivity.onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate(), onCreate called");
        mBelmelorDatabaseHelper = BelmelorDatabaseHelper.getInstance(this.getContext());
        // The database list becomes the working list. A null result keeps the empty list set at
        // the field.
        ArrayList<PatientDetail> patientDetailArrayList = mBelmelorDatabaseHelper.getMemberDetails();
        if (patientDetailArrayList != null) {
            mPrimaryUserPatientList = patientDetailArrayList;
        }
        if (getArguments() != null) {
            mFlagOpenFromHealthRecord = getArguments().getBoolean(KEY_OPEN_FROM_HEALTH_RECORD);
            mMemberId = getArguments().getString(KEY_MEMBER_ID_TO_MERGE);
            getArguments().getBoolean(KEY_IS_PRIMARY_MEMBER);
            mIsComingFromConfirmAppointment = getArguments().getBoolean(KEY_COMING_FROM_CONFIRM);
            // The removal happens on the database list. In default mode the arguments list
            // replaces it just below, so the exclusion only lasts when opened from health record.
            if (mMemberId != null) {
                removeSelectedPreviousMemberFromList(patientDetailArrayList);
            }
            if (!mFlagOpenFromHealthRecord) {
                // Outside health record mode the caller's list takes priority over the database
                // list.
                mPrimaryUserPatientList = getArguments().getParcelableArrayList(KEY_PRIMARY_USER_PATIENT_LIST);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "onCreateView(), onCreateView called");
        View view = inflater.inflate(R.layout.primay_user_layout, container, false);
        // Analytics must be ready before any click reaches onClick, which logs the add-button
        // event.
        mFireBaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        initViews(view);
        // The application holds the connectivity listener, so this fragment now gets
        // onNetworkConnectionChanged calls; checkConnection then sets the initial offline text
        // state.
        BelmelorPatientApplication.getInstance().setConnectivityListener(this);
        checkConnection();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the listener so the application does not call back into a destroyed fragment's
        // views.
        BelmelorPatientApplication.getInstance().setConnectivityListener(null);
    }

    /**
     * Hides the no internet text view and, when the fragment becomes visible again, refreshes
     * the member list
     *
     * @param hidden : whether hidden or not
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged(): IsHidden: " + hidden);
        // The offline text is hidden on every visibility change; checkConnection below shows it
        // again if still offline.
        mNoInternetTextView.setVisibility(View.GONE);
        if (!hidden) {

            // Registers again on becoming visible, so this fragment is again the application's
            // listener while it is shown.
            BelmelorPatientApplication.getInstance().setConnectivityListener(this);

            // Selection mode reloads from the database so that members added meanwhile appear,
            // repeating the upper-case, sort and exclusion steps used at creation.
            if (mFlagOpenFromHealthRecord || mMemberId != null) {
                ArrayList<PatientDetail> patientDetailArrayList = mBelmelorDatabaseHelper.getMemberDetails();
                if (patientDetailArrayList != null) {
                    mPrimaryUserPatientList = patientDetailArrayList;
                    convertNameToUpperCase(mPrimaryUserPatientList);
                    sortPrimaryList();
                    if (mMemberId != null) {
                        removeSelectedPreviousMemberFromList(patientDetailArrayList);
                    }

                }
                mPrimaryUserAdapter.updateData(mPrimaryUserPatientList, mFlagOpenFromHealthRecord, mMemberId, mIsComingFromConfirmAppointment);
            } else {
                if (mIsComingFromConfirmAppointment) {
                    // Confirm mode re-pins the primary user, because the list may have changed
                    // while the fragment was hidden.
                    addPrimaryPatientAtFirstPlace(mPrimaryUserPatientList);
                    mPrimaryUserAdapter.updateData(mPrimaryUserPatientList, mFlagOpenFromHealthRecord, mMemberId, mIsComingFromConfirmAppointment);
                }
            }
            // Runs in every visible case, including default mode where the list was not reloaded.
            mPrimaryUserAdapter.notifyDataSetChanged();

            checkConnection();
        }
    }

    /**
     * Listener to check the internet connectivity
     *
     * @param isConnected : whether connected to internet or not
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        Log.d(TAG, "onNetworkConnectionChanged(), IsConnected: " + isConnected);
        // Uses the same selection-mode gate as checkConnection, so live changes and the initial
        // check behave alike.
        if (mFlagOpenFromHealthRecord || mMemberId != null) {
            setInternetTextViewVisibility(isConnected);
        }
    }

    /**
     * To show/hide No internet Text view based on the connectivity
     */
    public void setInternetTextViewVisibility(boolean isConnected) {
        Log.d(TAG, "setInternetTextViewVisibility(), IsConnected: " + isConnected);
        // Offline shows the text and online hides it.
        mNoInternetTextView.setVisibility(!isConnected ? View.VISIBLE : View.GONE);
    }

    /**
     * To show the no internet layout
     *
     * @return : true if the no internet layout is shown, false if internet is available
     */
    public boolean showInternetLayout() {
        Log.d(TAG, "showInternetLayout()");
        // This check goes through ConnectivityUtils, whereas checkConnection uses
        // InternetConnectivityReceiver.
        boolean isInternetAvailable = ConnectivityUtils.isInternetAvailable(mContext);
        // Online shows the list and offline shows the no-internet layout. The add button is hidden
        // offline and in member-selection mode.
        if (isInternetAvailable) {
            mView.setVisibility(View.GONE);
            innerRelativeLayout.setVisibility(View.VISIBLE);
            mAddPrimaryUserButton.setVisibility(mFlagOpenFromHealthRecord || mMemberId != null ? View.GONE : View.VISIBLE);
            return false;
        } else {
            innerRelativeLayout.setVisibility(View.GONE);
            mAddPrimaryUserButton.setVisibility(View.GONE);
            mView.setVisibility(View.VISIBLE);
            return true;
        }
    }

    /**
     * To update the member details in primary user list
     *
     * @param flagOpenHealthRecord  : whether opened from health record
     * @param memberId              : member id to merge
     * @param isFromConfirmActivity : whether opened from confirm appointment activity
     * @param patientDetailList     : detail list of patients
     */
    public void updatePatientDetailList(boolean flagOpenHealthRecord, String memberId, boolean isFromConfirmActivity, List<PatientDetail> patientDetailList) {
        // Replaces the mode and data of an existing fragment without re-creating it. The layout is
        // reapplied and the adapter is given the new list, but names are not upper-cased or sorted
        // here.
        Log.d(TAG, "updatePatientDetailList(), OpenFromHealthRecord: " + flagOpenHealthRecord + ", MemberId: " + memberId + ", IsComingFromConfirmAppointment: " + isFromConfirmActivity);
        mFlagOpenFromHealthRecord = flagOpenHealthRecord;
        mMemberId = memberId;
        mIsComingFromConfirmAppointment = isFromConfirmActivity;
        // The cast requires the caller to pass an ArrayList; any other List implementation throws
        // ClassCastException.
        mPrimaryUserPatientList = (ArrayList<PatientDetail>) patientDetailList;
        setViewsHeightAndVisibility();
        mPrimaryUserAdapter.updateData(mPrimaryUserPatientList, mFlagOpenFromHealthRecord, mMemberId, mIsComingFromConfirmAppointment);
    }

    /**
     * Implemented by ConfirmAppointmentActivity to add a member for the appointment
     */
    public interface AddMemberInterface {
        /**
         * Receives the phone number of the first list entry, the primary user in
         * confirm-appointment mode.
         */
        void addMemberForAppointment(String phoneNumber);
    }

    /**
     * Implemented by LoginActivity to add a primary user
     */
    public interface ShowAddUserInterface {
        /**
         * Receives the first entry's phone number and the current member list, the same instance
         * the fragment keeps showing.
         */
        void addPrimaryUser(String phoneNumber, ArrayList<PatientDetail> arrayList);
    }
}
