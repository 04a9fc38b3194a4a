/*
 * Runs a screen where the user either adds a family member by typed name or looks up an existing
 * patient by ID or mobile number, and hands each result to the host activity through the nested
 * callback interface. Name entry goes onClick, then isNewMember, then fetchNewPatientId, which
 * posts encrypted JSON and passes each created patient to patientLogin. Search text goes
 * onQueryTextSubmit, then dataFetchFromServer, then getDataFromSearchView, then
 * fetchPatientByNumberOrPatientId, ending at searchPatient. Both requests need KeyUtils' symmetric
 * key; without it they start a key exchange and resume through onSuccess or onFailure by request
 * tag. mProgressDialog and mDoneButton's clickability are shared across these flows and are reset
 * on failure paths.
 */
package com.belmelor.patient.belmelor.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.belmelor.patient.belmelor.constants.UrlConstants;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.helper.ApiInterface;
import com.belmelor.patient.belmelor.helper.ConnectivityUtils;
import com.belmelor.patient.belmelor.helper.DateTimeUtils;
import com.belmelor.patient.belmelor.helper.DialogUtils;
import com.belmelor.patient.belmelor.helper.EncodeDecodeInstance;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.helper.SessionManagerHelper;
import com.belmelor.patient.belmelor.helper.Utility;
import com.belmelor.patient.belmelor.model.PatientDetail;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAndSearchFragment extends Fragment
        implements View.OnClickListener, SearchView.OnQueryTextListener, TextWatcher, ApiInterface {

    /**
     * Also serves as the Volley request tag, so onDestroy can cancel every request this fragment
     * queued.
     */
    private static final String TAG = AddAndSearchFragment.class.getSimpleName();
    /**
     * These four argument keys are written by newInstance and read back in onCreate; the two sides
     * must stay in step.
     */
    private static final String KEY_MEMBER_ADD = "member_added";
    private static final String KEY_PATIENT_PHONE_NUMBER = "patient_phone_number";
    private static final String KEY_PATIENT_LIST = "patient_list";
    private static final String COUNTRY_CODE_ID = "country_code_id";
    /**
     * Splits search input: shorter text is looked up as a patient ID, text of exactly this length
     * as a mobile number, and longer text matches neither branch in getDataFromSearchView.
     */
    private static final int MOBILE_NUMBER_LENGTH = 10;
    /**
     * Reused result buffer, cleared before each search and before creating a member, then handed
     * to searchPatient.
     */
    private ArrayList<PatientDetail> mPatientDetailArrayList = new ArrayList<>();
    private Activity mActivity;
    /**
     * Sent as is_primary when creating a patient; initViews sets it true for the first member
     * after login and false when adding from the member screen.
     */
    private boolean mIsPrimary;
    private EditText mPatientName;
    private EditText mMemberName;
    public ScrollView mScrollView;
    private TextView mHeadingTextView;
    private Button mDoneButton;
    private Toolbar mToolbar;
    /**
     * Chooses the mode: which name field is shown, whether the toolbar appears, and whether the
     * primary flag of the existing primary member gets cleared after creation.
     */
    private boolean mMemberAdded;
    private TextInputLayout mMemberTextInputLayout;
    public View mInternetView;
    /**
     * Comes from the arguments and may be null; isNewMember then fills it from the database, and
     * updateMemberList reads it to find the primary entry.
     */
    private ArrayList<PatientDetail> mPatientDetailsList;
    private String mPatientPhoneNumber;
    private String mPatientFirstName;
    private String mPatientLastName;
    /**
     * Holds the latest search text; it is updated on every keystroke but only acted on at submit.
     */
    private String mSearchViewText;
    private AddSearchPatientAndAddNewPatientInterface mAddSearchPatientAndAddNewPatientInterface;
    /**
     * Shared by both request flows and replaced whenever a new dialog is shown, so callbacks
     * dismiss whichever dialog is current.
     */
    private ProgressDialog mProgressDialog;
    private TextInputLayout mTextInputLayout;
    private ActionBar mActionBar;
    private FirebaseAnalytics mFireBaseAnalytics;
    private BelmelorDatabaseHelper mBelmelorDatabaseHelper;
    /**
     * Sent in the create request only when the session country code is not "91".
     */
    private int mCountryCodeId;

    /**
     * Runs updateMemberList off the main thread because it writes to the database; the weak
     * reference keeps a pending task from holding the fragment in memory.
     */
    private static class UpdatePrimary extends AsyncTask<Void,Void,Void>{

        WeakReference<AddAndSearchFragment> fragmentRef;

        UpdatePrimary(AddAndSearchFragment addAndSearchFragment){
            fragmentRef = new WeakReference<>(addAndSearchFragment);
        }

        @Override
        protected Void doInBackground(Void... nothing) {
            Log.d(TAG,"INNER CLASS: UpdatePrimary, doInBackground()");
            fragmentRef.get().updateMemberList();
            return null;
        }


    }

    /**
     * Packs the four values into the argument bundle so they survive fragment recreation; onCreate
     * unpacks them with the same keys.
     */
    public static AddAndSearchFragment newInstance(boolean memberAdded, String patientPhoneNumber,ArrayList<PatientDetail> patientDetailsList,int countryCodeId) {
        Log.d(TAG, "newInstance(): newInstance called");
        Bundle bundle = new Bundle();
        AddAndSearchFragment addAndSearchFragment = new AddAndSearchFragment();
        bundle.putBoolean(KEY_MEMBER_ADD, memberAdded);
        bundle.putString(KEY_PATIENT_PHONE_NUMBER, patientPhoneNumber);
        bundle.putParcelableArrayList(KEY_PATIENT_LIST,patientDetailsList);
        bundle.putInt(COUNTRY_CODE_ID,countryCodeId);
        addAndSearchFragment.setArguments(bundle);
        return addAndSearchFragment;

    }

    /**
     * Required by TextWatcher; only onTextChanged does work.
     */
    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    /**
     * Validates search text before any request. Example: "12345", not the user's own number,
     * parses to 12345, and if no stored member has that ID it goes on to getDataFromSearchView;
     * "abc" fails parsing and shows the wrong-ID alert instead.
     */
    private void dataFetchFromServer() {

        // requireNonNull throws if the fragment is no longer attached to a context.
        if(ConnectivityUtils.isInternetAvailable(Objects.requireNonNull(getContext())))
        {
            mInternetView.setVisibility(View.GONE);
            mScrollView.setVisibility(View.VISIBLE);
            if (mSearchViewText != null && !mSearchViewText.equals("")) {
                SessionManagerHelper sessionManagerHelper = new SessionManagerHelper(getContext());
                // Compares against the phone number saved in the session, so the user cannot
                // search for their own primary number.
                if (mSearchViewText.equals(sessionManagerHelper.getUserDetails().get("phonenumber"))) {
                    KeyUtils.alertMessage(getString(R.string.enter_number_other_than_primary), getContext());
                } else {
                    boolean memberIdExists;
                    try {
                        // Long.parseLong rejects non-digit text and values beyond the long range;
                        // both are reported as a wrong ID. A ten-digit phone number is parsed and
                        // checked against member IDs here too.
                        memberIdExists = isMemberIdExist(Long.parseLong(mSearchViewText));
                    } catch (NumberFormatException e) {
                        KeyUtils.alertMessage(getString(R.string.wrong_patient_id_or_mobile_number), getContext());
                        return;
                    }
                    // An ID already stored as a member triggers an alert instead of a network
                    // request.
                    if (!memberIdExists)
                        getDataFromSearchView();
                    else KeyUtils.alertMessage(getString(R.string.enter_different_id), getContext());
                }
            } else {
                KeyUtils.alertMessage("Please enter patient id or Mobile number", getContext());
            }
        }
        else{
            mScrollView.setVisibility(View.GONE);
            mInternetView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates a member on the server: builds a JSON body, encrypts it when Volley asks for params,
     * posts it, and on status 200 decodes the patient_created array into PatientDetail objects.
     */
    private void fetchNewPatientId() {
        Log.d(TAG, "fetchNewPatientId(): Fetching patient id for new member");
        // Without a key, starts the key exchange tagged "create_new_patient"; onSuccess calls this
        // method again and onFailure resets the dialog and button.
        if(KeyUtils.getSymmetricKey()==null)
        {
            KeyUtils.updatePublicKeyToServer(mActivity,this,"create_new_patient",null);
            return;
        }
        // JSONObject.put with a null value removes the key, so the empty string keeps
        // patient_lastname present in the body.
        if(mPatientLastName == null)
            mPatientLastName = "";

        boolean isPrimary = mIsPrimary;
        Log.d(TAG, "fetchNewPatientId: country code "+mCountryCodeId);
        String timezone = TimeZone.getDefault().getID();
        String url = UrlConstants.POST_NEW_PATIENT_ID;
        final JSONObject jsonObject = new JSONObject();
        Log.d(TAG, "fetchNewPatientId: url  "+url);
        try {

            jsonObject.put("patient_firstname", mPatientFirstName);
            jsonObject.put("patient_lastname", mPatientLastName);
            jsonObject.put("patient_phone_number", mPatientPhoneNumber);
            jsonObject.put("is_primary", isPrimary);

            SessionManagerHelper sessionManagerHelper = new SessionManagerHelper(mActivity);
            if(!sessionManagerHelper.getCountryCode().equalsIgnoreCase("91") ){
                //Do not send these details if default country is India
                jsonObject.put("country_code_id", mCountryCodeId);
                jsonObject.put("timezone", timezone);
                // Zone offset is added only when the helper returns a value; country and timezone
                // are sent regardless inside this branch.
                if (DateTimeUtils.getOtherThanISTTimeZone() != null) {
                    jsonObject.put("zone_offset", DateTimeUtils.getOtherThanISTTimeZone());
                }
            }
        } catch (Exception e) {
            // Any failure while building the body leaves through the shared reset, which dismisses
            // the dialog and re-enables Done.
            Log.d(TAG, "fetchNewPatientId(): Exception occurred while encrypting URL, Exception is: " + e.toString());
            handleGetPatientPhoneNumberException();
            return;
        }
        Log.d(TAG, "fetchNewPatientId: jsonObject"+jsonObject.toString());
        // Response nesting: outer JSON field "patient" holds ciphertext, which is decrypted with
        // the current key into inner JSON carrying "status" and "patient_created".
        StringRequest postVolleyCall = new StringRequest(Request.Method.POST, url, response -> {
            Log.d(TAG, "fetchNewPatientId(): Response is: " + response);
            try {
                JSONObject jsonObject1 = new JSONObject(response);
                Log.d(TAG, "fetchNewPatientId(): encrypted data :" + jsonObject1.getString("patient"));
                String message = EncodeDecodeInstance.getInstance(KeyUtils.getSymmetricKey()).decText(jsonObject1.getString("patient"));
                Log.d(TAG, "fetchNewPatientId(): Decrypted data is: " + message);
                JSONObject emrResponseJsonObject = new JSONObject(message);
                // equals(200) compares against an Integer, so the status must be parsed as a JSON
                // integer; a string "200" would fall to the failure branch.
                if (emrResponseJsonObject.get("status").equals(200)) {
                    String body = emrResponseJsonObject.getJSONArray("patient_created").toString();
                    JSONArray jsonArray = new JSONArray(body);
                    Gson gson = new Gson();
                    // For each created patient this logs an analytics event, dismisses the dialog
                    // and calls patientLogin, so an array with two entries triggers two logins.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {

                            KeyUtils.triggerClickEvent(mFireBaseAnalytics, "member_added");

                            PatientDetail patientDetail = gson.fromJson(jsonArray.getString(i), PatientDetail.class);
                            mProgressDialog.dismiss();
                            // Only for the first member after login with a supplied list: the
                            // existing primary's flag is cleared in the database on a background
                            // thread.
                            if(!mMemberAdded && mPatientDetailsList!=null){
                                new UpdatePrimary(AddAndSearchFragment.this).execute();
                            }
                            mAddSearchPatientAndAddNewPatientInterface.patientLogin(patientDetail);
                        } catch (JSONException e) {
                            Log.d(TAG, "fetchNewPatientId(): Exception is: " + e.toString());
                            mProgressDialog.dismiss();
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                        }
                    }
                    // After the loop, posts feedback through Utility with the primary patient's
                    // phone number from the database, KeyUtils' last appointment ID and its rating
                    // point plus one.
                    Utility utility = new Utility();
                    utility.postFeedback("", "", mBelmelorDatabaseHelper.
                                    getPrimaryPatientPhoneNumber(mActivity),
                            false, KeyUtils.mLastAppointmentId, KeyUtils.mRatingPoint + 1,getActivity(),true);

                } else {
                    // Any status other than 200 is shown as a server failure and re-enables Done.
                    handleGetPatientPhoneNumberException();
                }

            } catch (Exception e) {
                Log.d(TAG, "fetchNewPatientId(): Exception is: " + e.toString());
                FirebaseCrashlytics.getInstance().recordException(e);
                handleGetPatientPhoneNumberException();
            }
        }, error -> {
            Log.d(TAG, "fetchNewPatientId(): Error is: " + error.toString());
            handleGetPatientPhoneNumberException();
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Authorization headers come from KeyUtils for every attempt.
                return KeyUtils.putTokenIntoHeader(getContext());
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the body, so encryption uses whatever key is
                // held at send time; the body is the single form field "patient". If encryption
                // throws, an empty map is returned and the request still goes out.
                Map<String, String> encryptedObject = new HashMap<>();
                byte[] secretKeyString = KeyUtils.getSymmetricKey();
                try {
                    String enc = EncodeDecodeInstance.getInstance(secretKeyString).encText(jsonObject.toString());
                    Log.d(TAG, "Appt Encrypted: " + enc);
                    encryptedObject.put("patient", enc);
                } catch (Exception e) {
                    Log.d(TAG, "fetchNewPatientId(): Exception is: " + e.toString());
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    mProgressDialog.dismiss();
                }
                return encryptedObject;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Log.d(TAG, "parseNetworkResponse: " + response);
                return super.parseNetworkResponse(response);
            }
        };
        // Thirty-second timeout with a negative retry count, so Volley does not resend after the
        // first attempt fails.
        postVolleyCall.setRetryPolicy(new DefaultRetryPolicy(30000, -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued under TAG so onDestroy's cancel covers it.
        BelmelorPatientApplication.getInstance().addToRequestQueue(postVolleyCall, TAG);
    }

    /**
     * Looks up a patient by phone number and patient ID together; both values are always sent,
     * each encrypted separately, and callers fill the unused one with "000".
     */
    private void fetchPatientByNumberOrPatientId(String userNumber, String patientID) {

        Log.d(TAG, "fetchPatientByNumberOrPatientId(): PhoneNumber: " + userNumber + ", Patient ID: " + patientID);
        // Dismisses any earlier dialog first so two progress dialogs never stack.
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        mProgressDialog = DialogUtils.showProgressDialog(getContext(), getString(R.string.please_wait));
        mPatientDetailArrayList.clear();
        byte[] secretKeyString = KeyUtils.getSymmetricKey();
        // Without a key, both inputs are saved in the JSON handed to the key exchange; onSuccess
        // reads "phone_number" and "patient_id" back and calls this method again.
        if(secretKeyString==null)
        {
            try
            {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("phone_number",userNumber);
                jsonObject.put("patient_id",patientID);
                KeyUtils.updatePublicKeyToServer(mActivity,this,"fetch_patient_by_id_and_number",jsonObject);
            }catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        else {
            String url;
            try {
                // Ciphertext is URL-encoded because it is placed in the URL path or query, where
                // reserved characters would break the request.
                String userNumberEncrypted = URLEncoder.encode(EncodeDecodeInstance.getInstance(secretKeyString).encText(patientID), "UTF-8");
                Log.d(TAG, " URLs :" + userNumberEncrypted);
                // The phone number uses encPhoneNumber while the ID uses encText; each replaces
                // its own placeholder in the URL template.
                url = UrlConstants.GET_PATIENT_BY_NUMBER_OR_PATIENT_ID.replace("<phonenumber>", URLEncoder.encode(EncodeDecodeInstance.getInstance(secretKeyString).encPhoneNumber(userNumber), "UTF-8")).replace("<patientid>", userNumberEncrypted);
            } catch (Exception e) {
                Log.d(TAG, "fetchPatientByNumberOrPatientId(): Exception is: " + e.toString());
                FirebaseCrashlytics.getInstance().recordException(e);
                mProgressDialog.dismiss();
                KeyUtils.alertMessage(getString(R.string.server_request_failure), mActivity);
                return;
            }
            StringRequest getVolleyCall = new StringRequest(Request.Method.GET, url, response -> {
                Log.d(TAG, "fetchPatientByNumberOrPatientId(): Response is: " + response);
                mProgressDialog.dismiss();
                try {
                    JSONObject jsonObject1 = new JSONObject(response);
                    Log.d(TAG, "fetchPatientByNumberOrPatientId(): encrypted data :" + jsonObject1.getString("patient_from_number_id"));
                    String message = EncodeDecodeInstance.getInstance(KeyUtils.getSymmetricKey()).decText(jsonObject1.getString("patient_from_number_id"));
                    Log.d(TAG, "fetchPatientByNumberOrPatientId(): Decrypted data is: " + message);
                    // A decrypted empty JSON array means nothing matched, so no callback fires and
                    // the wrong-ID alert is shown.
                    if (message.equals("[]")) {
                        KeyUtils.alertMessage(getString(R.string.wrong_patient_id_or_mobile_number), mActivity);
                    } else {
                        // The anonymous TypeToken keeps the generic List<PatientDetail> type,
                        // which Gson needs to build typed elements.
                        Type listType = new TypeToken<List<PatientDetail>>() {
                        }.getType();
                        List<PatientDetail> patientDetailList = new Gson().fromJson(message, listType);
                        mPatientDetailArrayList.addAll(patientDetailList);
                        // The host receives the freshly filled list plus the phone number and mode
                        // from the arguments.
                        mAddSearchPatientAndAddNewPatientInterface.searchPatient(mPatientDetailArrayList, mPatientPhoneNumber, mMemberAdded);
                    }
                } catch (Exception e) {
                    Log.d(TAG, "fetchPatientByNumberOrPatientId(): Exception occurred: " + e.toString());
                    FirebaseCrashlytics.getInstance().recordException(e);
                    KeyUtils.alertMessage(getString(R.string.server_request_failure), mActivity);
                }
            }, error -> {
                Log.d(TAG, "fetchPatientByNumberOrPatientId(): Error is: " + error.toString());
                mProgressDialog.dismiss();
                KeyUtils.alertMessage(getString(R.string.server_request_failure), mActivity);
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return KeyUtils.putTokenIntoHeader(getContext());
                }
            };

            getVolleyCall.setRetryPolicy(new DefaultRetryPolicy(30000, -1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            BelmelorPatientApplication.getInstance().addToRequestQueue(getVolleyCall, TAG);
        }
    }

    /**
     * Routes by length. Example: "4821" has four characters, so it is sent as the patient ID with
     * phone "000"; "9876543210" has ten, so it is sent as the phone with ID "000"; eleven or more
     * characters send nothing and show no dialog.
     */
    private void getDataFromSearchView() {
        Log.d(TAG, "getDataFromSearchView(): Fetch data");
        if (mSearchViewText != null && mSearchViewText.length() < MOBILE_NUMBER_LENGTH) {
            fetchPatientByNumberOrPatientId("000", mSearchViewText);
        } else if (mSearchViewText != null && mSearchViewText.length() == MOBILE_NUMBER_LENGTH) {
            fetchPatientByNumberOrPatientId(mSearchViewText, "000");
        }
    }

    /**
     * Shared reset for the create flow and its key-exchange failure: dismiss the dialog, make Done
     * clickable again, show the server failure alert.
     */
    private void handleGetPatientPhoneNumberException() {
        Log.d(TAG, "handleGetPatientPhoneNumberException() is called");
        mProgressDialog.dismiss();
        mDoneButton.setClickable(true);
        KeyUtils.alertMessage(getString(R.string.server_request_failure), mActivity);
    }

    /**
     * Binds views and listeners, then configures one of two modes from mMemberAdded; it must run
     * after onCreate has read the arguments.
     */
    private void initViews(View view) {
        Log.d(TAG, "initViews(): Initializing views");
        mToolbar = view.findViewById(R.id.add_search_tool_bar);
        mScrollView = view.findViewById(R.id.add_search_scroll_view);
        mPatientName = view.findViewById(R.id.patient_name_edit_text);
        mPatientName.addTextChangedListener(this);
        mMemberName = view.findViewById(R.id.member_name_edit_text);
        mMemberName.addTextChangedListener(this);
        mHeadingTextView = view.findViewById(R.id.member_text);
        mDoneButton = view.findViewById(R.id.done_button);
        mDoneButton.setOnClickListener(this);
        mTextInputLayout = view.findViewById(R.id.text_input_layout_add_first_member);
        mMemberTextInputLayout = view.findViewById(R.id.text_input_layout_add_member);
        // Defaults to primary; the member-screen branch below overrides it to false.
        mIsPrimary = true;
        mInternetView = view.findViewById(R.id.add_search_internet_layout);
        view.findViewById(R.id.try_again).setOnClickListener(this);
        SearchView searchView = view.findViewById(R.id.patient_search_view);
        searchView.setOnQueryTextListener(this);

        if (mMemberAdded) {
            Log.d(TAG, "initViews(): Adding member from member screen");
            // Connectivity is checked on entry only in member mode; the other mode shows the form
            // until Done or a search.
            if(ConnectivityUtils.isInternetAvailable(Objects.requireNonNull(getContext()))) {
                mScrollView.setVisibility(View.VISIBLE);
                mInternetView.setVisibility(View.GONE);
            }
            else {
                mScrollView.setVisibility(View.GONE);
                mInternetView.setVisibility(View.VISIBLE);
            }
            mMemberTextInputLayout.setVisibility(View.VISIBLE);
            mTextInputLayout.setVisibility(View.GONE);
            mIsPrimary = false;
            mScrollView.setBackgroundColor(Color.WHITE);
            mHeadingTextView.setTextColor(Color.BLACK);
            mToolbar.setVisibility(View.VISIBLE);
            // The host must be an AppCompatActivity, because the toolbar is installed as its
            // support action bar.
            AppCompatActivity appCompatActivity = (AppCompatActivity) mActivity;
            appCompatActivity.setSupportActionBar(mToolbar);
            mActionBar = appCompatActivity.getSupportActionBar();
            if (mActionBar != null) {
                setToolBarToggle();
                mActionBar.setTitle(getResources().getString(R.string.add_member_tool_bar_heading));
            }
            // The navigation icon calls the same host back handler as the home option in
            // onOptionsItemSelected.
            mToolbar.setNavigationOnClickListener(view1 -> mAddSearchPatientAndAddNewPatientInterface.backHandlingOnToolBar());
        } else {
            Log.d(TAG, "initViews(): Adding member just after login");
            mMemberTextInputLayout.setVisibility(View.GONE);
            mTextInputLayout.setVisibility(View.VISIBLE);
            mHeadingTextView.setTextColor(Color.WHITE);
        }
        KeyUtils.hideSoftKeyboard(mActivity, mPatientName);
    }

    /**
     * Linear scan of stored member details comparing IDs as longs; a null list counts as no match.
     */
    private boolean isMemberIdExist(long memberId) {
        ArrayList<PatientDetail> patientDetailArrayList = BelmelorDatabaseHelper.getInstance().getMemberDetails();
        if (patientDetailArrayList != null)
            for (int i = 0; i < patientDetailArrayList.size(); i++) {
                if (memberId == patientDetailArrayList.get(i).getPatientId()) {
                    return true;
                }
            }
        return false;
    }

    /**
     * Treats names as duplicates when they match after removing all whitespace and ignoring case.
     * Example: "Ab  C" becomes "AbC", which equals "abc", so the method returns false.
     */
    private boolean isNewMember(String patientName) {
        Log.d(TAG, "isNewMember(): Checking if the member is not an existing one");
            if (mPatientDetailsList == null)
            {
                // Loads once from the database and caches the result in the field, which
                // updateMemberList and the UpdatePrimary check then also read.
                mPatientDetailsList = (ArrayList<PatientDetail>) mBelmelorDatabaseHelper.getAllMemberPatientNameAndId();
            }
        if (mPatientDetailsList != null) {
                for (int i = 0; i < mPatientDetailsList.size(); i++) {
                    if (mPatientDetailsList.get(i).getFullName().trim().replaceAll("\\s+", "").
                            equalsIgnoreCase(patientName.trim().replaceAll("\\s+", "")))
                        return false;
                }
            }
        return true;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The activity is kept as the context for dialogs, alerts and requests used after
        // attachment.
        mActivity = (Activity) context;
    }

    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick(): onClick called");
        switch (view.getId()) {
            case R.id.done_button:
                Log.d(TAG, "onClick(): Done button clicked");
                // The dialog is shown and Done disabled before any checks; each branch below
                // either starts a request or dismisses the dialog and re-enables Done.
                mProgressDialog = KeyUtils.showProgressDialog(mActivity,getResources().getString(R.string.please_wait));
                mDoneButton.setClickable(false);
                KeyUtils.hideSoftKeyboard(mActivity, mDoneButton);
                if(ConnectivityUtils.isInternetAvailable(mActivity)) {
                    mInternetView.setVisibility(View.GONE);
                    mScrollView.setVisibility(View.VISIBLE);
                    String patientName;
                    if (mMemberTextInputLayout.getVisibility() == View.VISIBLE)
                        patientName = mMemberName.getText().toString().trim();
                    else
                        patientName = mPatientName.getText().toString().trim();
                    // Trimmed names need at least three characters; "Al" shows the name error on
                    // whichever input layout is visible.
                    if (patientName.length() > 2) {
                        // The whole trimmed name is stored as the first name.
                        setPatientFirstAndLastName(patientName);
                        if (isNewMember(patientName)) {
                            Log.d(TAG, "onClick(): Adding new member");
                            mPatientDetailArrayList.clear();
                            fetchNewPatientId();
                        } else {

                            mProgressDialog.dismiss();
                            mDoneButton.setClickable(true);
                            KeyUtils.alertMessage(getResources().getString(R.string.text_for_member_exist), mActivity);

                        }
                    } else {
                        if (mMemberTextInputLayout.getVisibility() == View.VISIBLE) {
                            mProgressDialog.dismiss();
                            mDoneButton.setClickable(true);
                            mMemberTextInputLayout.setError(getString(R.string.text_for_member_name));
                        } else {
                            mProgressDialog.dismiss();
                            mDoneButton.setClickable(true);
                            mTextInputLayout.setError(getString(R.string.text_for_member_name));
                        }
                    }
                }
                else {
                    mDoneButton.setClickable(true);
                    mProgressDialog.dismiss();
                    mScrollView.setVisibility(View.GONE);
                    mInternetView.setVisibility(View.VISIBLE);
                }
                break;
                // Rechecks connectivity and shows either the form or the no-internet view again.
                case R.id.try_again:
                    Log.d(TAG, "try_again(): Try again clicked when internet is gone");
                    mInternetView.setVisibility(View.GONE);
                    if(ConnectivityUtils.isInternetAvailable(mActivity)) {
                        mInternetView.setVisibility(View.GONE);
                        mScrollView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mScrollView.setVisibility(View.GONE);
                        mInternetView.setVisibility(View.VISIBLE);
                    }
                    break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate(): onCreate called");
        if (getArguments() != null) {
            mMemberAdded = getArguments().getBoolean(KEY_MEMBER_ADD);
            mPatientPhoneNumber = getArguments().getString(KEY_PATIENT_PHONE_NUMBER);
            mPatientDetailsList = getArguments().getParcelableArrayList(KEY_PATIENT_LIST);
            mCountryCodeId = getArguments().getInt(COUNTRY_CODE_ID);
        }
        // The callback cast means the host context must implement the nested interface, or a
        // ClassCastException is thrown here.
        mBelmelorDatabaseHelper = BelmelorDatabaseHelper.getInstance(getContext());
        mAddSearchPatientAndAddNewPatientInterface = (AddSearchPatientAndAddNewPatientInterface) getContext();
        mFireBaseAnalytics = FirebaseAnalytics.getInstance(Objects.requireNonNull(getContext()));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView(): onCreateView called");
        View addAndSearchView = inflater.inflate(R.layout.add_and_search_layout, container, false);
        initViews(addAndSearchView);
        return addAndSearchView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels all requests queued under TAG so no response reaches a destroyed fragment.
        BelmelorPatientApplication.getInstance().cancelRequests(TAG);
    }

    /**
     * Called when a key exchange started by this fragment fails; the tag says which flow to reset.
     */
    @Override
    public void onFailure(VolleyError error, JSONObject data, String requestTag) {
        switch (requestTag){
            case "fetch_patient_by_id_and_number":
                mProgressDialog.dismiss();
                KeyUtils.alertMessage(getString(R.string.server_request_failure), mActivity);
                break;
            case "create_new_patient":
                handleGetPatientPhoneNumberException();
                break;

        }
    }

    /**
     * Re-enables Done when the fragment is hidden, and re-shows the toolbar in member mode when it
     * becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged(): Hidden is: " + hidden);
        if (hidden) {
            mDoneButton.setClickable(true);
        } else {
            if (mMemberAdded) {
                mToolbar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected(): onOptionsItemSelected called");
        int id = item.getItemId();
        // The home (up) item defers back handling to the host.
        if (id == android.R.id.home) {
            mAddSearchPatientAndAddNewPatientInterface.backHandlingOnToolBar();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only records text; no request is made until submit.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        Log.d(TAG, "onQueryTextChange(): onQueryTextChange called");
        mSearchViewText = newText;
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.d(TAG, "onQueryTextSubmit(): onQueryTextSubmit called");
        mSearchViewText = query;
        dataFetchFromServer();
        return true;
    }

    /**
     * Resumes the flow named by the tag once a key exchange succeeds; params is the JSON passed
     * when the exchange was started.
     */
    @Override
    public void onSuccess(JSONObject data, JSONObject params, String requestTag) {
        switch (requestTag) {
            case "fetch_patient_by_id_and_number":
                try {
                    // Reads back the two values stored before the exchange so the lookup repeats
                    // with the same inputs.
                    fetchPatientByNumberOrPatientId(params.getString("phone_number"),params.getString("patient_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "create_new_patient":
                fetchNewPatientId();
                break;
        }
    }

    /**
     * Flags names at 50 characters or more on whichever input layout is visible, whichever field
     * fired; a 49-character name clears the error.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        Log.d(TAG, "onTextChanged(): onTextChangedListener called");
        TextInputLayout textInputLayout;
        if (mTextInputLayout.getVisibility() == View.VISIBLE)
            textInputLayout = mTextInputLayout;
        else
            textInputLayout = mMemberTextInputLayout;
        if (charSequence.length() >= 50)
            textInputLayout.setError(getString(R.string.max_char50_reached));
        else
            textInputLayout.setError(null);
    }

    /**
     * Stores the whole name as the first name; the last name stays as set elsewhere.
     */
    private void setPatientFirstAndLastName(String patientName) {
        Log.d(TAG, "setPatientFirstAndLastName()");
        mPatientFirstName = patientName;
    }

    /**
     * Shows the up arrow so the home item reaches onOptionsItemSelected.
     */
    private void setToolBarToggle() {
        Log.d(TAG, "setToolBarToggle(): Configuring toolbar");
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(true);
    }

    /**
     * Implemented by the host activity, which onCreate casts to this type.
     */
    public interface AddSearchPatientAndAddNewPatientInterface {
        void patientLogin(PatientDetail patientDetail);
        void backHandlingOnToolBar();
        void searchPatient(ArrayList<PatientDetail> detailArrayList, String patientPhoneNumber, boolean memberAdded);
    }

     /**
      * Runs on UpdatePrimary's background thread: finds the first entry flagged primary, falling
      * back to the first entry when none is flagged, and clears that member's primary flag in the
      * database.
      */
     private void updateMemberList(){

        Log.d(TAG,"updateMemberList()");

        if(!mMemberAdded && mPatientDetailsList!=null)
        {
            int index = 0;
            for(int i=0;i<mPatientDetailsList.size();i++){
                if(mPatientDetailsList.get(i).isPrimaryUser()){
                    index = i;
                    break;
                }
            }
            mBelmelorDatabaseHelper.updatePrimaryMember(String.valueOf(mPatientDetailsList.get(index).getPatientId()),false);
        }
    }
}
