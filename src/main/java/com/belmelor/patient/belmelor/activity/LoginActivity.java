/*
 * Runs the login flow inside one container, switching between fragments that call back into the
 * activity through the interfaces it implements. The usual path is country and phone entry, then
 * an OTP sent by SMS or WhatsApp, then OTP check. After that comes either a list of patients on
 * the number to pick from, or a screen to add a patient or search clinic records, which can lead
 * to an OTP-confirmed porting. The flow ends by storing the session and opening the dashboard or,
 * when adding a member, by returning to the dashboard. Phone number, country and OTP channel live
 * in fields that onSaveInstanceState and restoreState carry over a recreation. The login button
 * and WhatsApp OTPs depend on a key exchange whose outcome arrives in onSuccess and onFailure.
 */
package com.belmelor.patient.belmelor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.adapter.PrimaryUserAdapter;
import com.belmelor.patient.belmelor.adapter.SelectCountryCodeAdapter;
import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.belmelor.patient.belmelor.constants.BelmelorConstants;
import com.belmelor.patient.belmelor.constants.UrlConstants;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.fragment.AddAndSearchFragment;
import com.belmelor.patient.belmelor.fragment.LoadingFragment;
import com.belmelor.patient.belmelor.fragment.LoginFragment;
import com.belmelor.patient.belmelor.fragment.OtpPortingFragment;
import com.belmelor.patient.belmelor.fragment.OtpVerifyFragment;
import com.belmelor.patient.belmelor.fragment.PrimaryUserFragment;
import com.belmelor.patient.belmelor.fragment.SearchPatientFragment;
import com.belmelor.patient.belmelor.fragment.SelectCountryCodeFragment;
import com.belmelor.patient.belmelor.fragment.TermsAndConditionsFragment;
import com.belmelor.patient.belmelor.helper.ApiInterface;
import com.belmelor.patient.belmelor.helper.EncodeDecodeInstance;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.helper.SessionManagerHelper;
import com.belmelor.patient.belmelor.model.PatientDetail;
import com.belmelor.patient.belmelor.model.SelectCountryCodeModel;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the login screens: phone number and OTP, then who the user is, or registering a patient
 * or claiming a clinic record. With add_member set it adds a member to the logged-in account.
 */
public class LoginActivity extends AppCompatActivity implements
        LoginFragment.OtpInterface,
        SelectCountryCodeAdapter.HostInterFace,
        OtpVerifyFragment.ResendOtpInterface,
        OtpVerifyFragment.SearchAndAddPrimaryUserInterface,
        OtpVerifyFragment.LoginInterFace,
        PrimaryUserFragment.ShowAddUserInterface,
        PrimaryUserAdapter.SelectPrimaryUserInterface,
        AddAndSearchFragment.AddSearchPatientAndAddNewPatientInterface,
        SearchPatientFragment.OtpPortingInterface,
        OtpPortingFragment.PortingMemberInterface,
        LoadingFragment.LoadInterface,
        ApiInterface {

    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Intent extra read in onCreate. When true, the flow starts at the add-and-search screen for
     * the logged-in number instead of the login form.
     */
    private static final String KEY_ADD_MEMBER = "add_member";
    /**
     * Bundle keys for the login state written in onSaveInstanceState and read back in
     * restoreState.
     */
    private static final String KEY_PHONE_NUMBER = "phone_number";
    private static final String KEY_COUNTRY_NAME = "country_name";
    private static final String KEY_COUNTRY_CODE_ID = "country_code_id";
    private static final String KEY_OTP_ON_WHATSAPP = "otp_on_whatsapp";

    /**
     * Set while the key exchange asked for by the login button runs.
     */
    public static boolean CHECK_PUBLIC_KEY_UPDATE;

    /*------ Fragments ------*/
    private LoginFragment mLoginFragment;
    private SelectCountryCodeFragment mSelectCountryCodeFragment;
    private TermsAndConditionsFragment mTermsAndConditionsFragment;
    private OtpVerifyFragment mOtpVerifyFragment;
    private PrimaryUserFragment mPrimaryUserFragment;
    private AddAndSearchFragment mAddAndSearchFragment;
    private SearchPatientFragment mSearchPatientFragment;
    private OtpPortingFragment mOtpPortingFragment;
    /**
     * The fragment that showFragment last showed. onBackPressed picks its step from this field,
     * and showFragment hides it before showing another.
     */
    private Fragment mCurrentFragment;

    /*------ Login state ------*/
    private SessionManagerHelper mSessionManagerHelper;
    private boolean mIsAddMember;
    /**
     * Channel chosen together with the phone number; requestOtp and every resend use it.
     */
    private boolean mIsOtpOnWhatsApp;
    private String mPhoneNumber;
    private String mSelectedCountryName;
    /**
     * Id of the country picked in the country list, passed to the add-and-search screens. It stays
     * 0 until a country is picked or restored.
     */
    private int mCountryCodeId;

    /**
     * Launches this activity without finishing the caller; onCreate reads addMember back from the
     * extra.
     */
    public static void start(Activity activity, boolean addMember) {
        Log.d(TAG, "start(), Add member: " + addMember);
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(KEY_ADD_MEMBER, addMember);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        mSessionManagerHelper = new SessionManagerHelper(this);
        mIsAddMember = getIntent().getBooleanExtra(KEY_ADD_MEMBER, false);
        // A saved session goes on to the dashboard; only adding a member uses these screens then.
        if (!mIsAddMember && mSessionManagerHelper.isLoggedIn()) {
            DashboardActivity.start(this);
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        // On recreation the system re-adds the fragments itself, so only fields and references are
        // taken back here. Adding new screens as well would stack duplicates in the container.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else if (mIsAddMember) {
            // Adding a member reuses the logged-in phone number from the session.
            mPhoneNumber = mSessionManagerHelper.getUserDetails().get(SessionManagerHelper.PREFERENCE_PUBLIC_PHONE_NUMBER);
            mAddAndSearchFragment = AddAndSearchFragment.newInstance(true, mPhoneNumber, null, mCountryCodeId);
            showFragment(mAddAndSearchFragment);
        } else {
            mLoginFragment = LoginFragment.newInstance();
            showFragment(mLoginFragment);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The fragment manager saves the fragments; only these activity fields need storing here.
        outState.putString(KEY_PHONE_NUMBER, mPhoneNumber);
        outState.putString(KEY_COUNTRY_NAME, mSelectedCountryName);
        outState.putInt(KEY_COUNTRY_CODE_ID, mCountryCodeId);
        outState.putBoolean(KEY_OTP_ON_WHATSAPP, mIsOtpOnWhatsApp);
    }

    /**
     * Takes back the login state and the fragments that the system restored after a recreation.
     */
    private void restoreState(Bundle savedInstanceState) {
        mPhoneNumber = savedInstanceState.getString(KEY_PHONE_NUMBER);
        mSelectedCountryName = savedInstanceState.getString(KEY_COUNTRY_NAME);
        mCountryCodeId = savedInstanceState.getInt(KEY_COUNTRY_CODE_ID);
        mIsOtpOnWhatsApp = savedInstanceState.getBoolean(KEY_OTP_ON_WHATSAPP);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Only fragments in the login container are screens of this flow; any others the
            // manager holds are skipped.
            if (fragment.getId() != R.id.login_container) {
                continue;
            }
            if (fragment instanceof LoginFragment) {
                mLoginFragment = (LoginFragment) fragment;
            } else if (fragment instanceof SelectCountryCodeFragment) {
                mSelectCountryCodeFragment = (SelectCountryCodeFragment) fragment;
            } else if (fragment instanceof TermsAndConditionsFragment) {
                mTermsAndConditionsFragment = (TermsAndConditionsFragment) fragment;
            } else if (fragment instanceof OtpVerifyFragment) {
                mOtpVerifyFragment = (OtpVerifyFragment) fragment;
            } else if (fragment instanceof PrimaryUserFragment) {
                mPrimaryUserFragment = (PrimaryUserFragment) fragment;
            } else if (fragment instanceof AddAndSearchFragment) {
                mAddAndSearchFragment = (AddAndSearchFragment) fragment;
            } else if (fragment instanceof SearchPatientFragment) {
                mSearchPatientFragment = (SearchPatientFragment) fragment;
            } else if (fragment instanceof OtpPortingFragment) {
                mOtpPortingFragment = (OtpPortingFragment) fragment;
            }
            // showFragment hides every screen but the current one, so the screen left unhidden is
            // where back handling resumes.
            if (!fragment.isHidden()) {
                mCurrentFragment = fragment;
            }
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Log.d(TAG, "onPostCreate()");
        // The login form's views exist from onStart on; it starts with the saved country code.
        if (mLoginFragment != null) {
            mLoginFragment.updateCountryCode(mSessionManagerHelper.getCountryCode());
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed(), Visible fragment: " + mCurrentFragment);
        // Back on the login form is left to checkInternetLayout; the activity does not finish from
        // here.
        if (mCurrentFragment == mLoginFragment) {
            mLoginFragment.checkInternetLayout();
        } else if (mCurrentFragment == mOtpVerifyFragment) {
            // The OTP screen gets the first chance to handle back. If it returns false, the login
            // form is shown.
            if (!mOtpVerifyFragment.OtpBackPressed()) {
                showFragment(mLoginFragment);
            }
        } else if (mCurrentFragment == mPrimaryUserFragment) {
            // The same holds for the patient list: false from it returns to the login form.
            if (!mPrimaryUserFragment.handledOnBackPressed()) {
                showFragment(mLoginFragment);
            }
        } else if (mCurrentFragment == mOtpPortingFragment) {
            // Porting steps back to the search results, and the search results step back to the
            // add-and-search screen. Both reuse fragments that are already added.
            showFragment(mSearchPatientFragment);
        } else if (mCurrentFragment == mSearchPatientFragment) {
            showFragment(mAddAndSearchFragment);
        } else if (mIsAddMember) {
            // In add-member mode, back from any remaining screen, including the first
            // add-and-search screen, closes the activity.
            finish();
        } else {
            // Terms, privacy, country codes and a new patient's name go back to the login form.
            showFragment(mLoginFragment);
        }
    }

    /*------ Fragments ------*/

    /**
     * Hides the visible fragment and shows this one, adding it the first time.
     */
    private void showFragment(Fragment fragment) {
        Log.d(TAG, "showFragment(), Fragment: " + fragment);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The current screen is hidden rather than removed, so returning to it keeps its input and
        // state.
        if (mCurrentFragment != null && mCurrentFragment != fragment) {
            transaction.hide(mCurrentFragment);
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.login_container, fragment);
        }
        // This also runs from fragment and network callbacks that can arrive after
        // onSaveInstanceState, where a plain commit would throw. A change committed that late can
        // be lost on recreation.
        transaction.commitAllowingStateLoss();
        // Set at once even though the commit runs later, so the next back press or showFragment
        // acts on the new screen.
        mCurrentFragment = fragment;
    }

    /**
     * Shows a new instance of a screen that is filled from its arguments, dropping the old one.
     */
    private void replaceFragment(Fragment oldFragment, Fragment newFragment) {
        Log.d(TAG, "replaceFragment(), Fragment: " + newFragment);
        if (oldFragment != null) {
            // Removed rather than hidden, because each caller builds a new instance from fresh
            // arguments.
            getSupportFragmentManager().beginTransaction().remove(oldFragment).commitAllowingStateLoss();
            if (mCurrentFragment == oldFragment) {
                // Cleared so that showFragment does not try to hide a fragment that is being
                // removed.
                mCurrentFragment = null;
            }
        }
        showFragment(newFragment);
    }

    /*------ Login form, terms and country code ------*/

    @Override
    public void showTermsConditionFragment(boolean isTermsAndConditions) {
        Log.d(TAG, "showTermsConditionFragment(), IsTermsAndConditions: " + isTermsAndConditions);
        if (mTermsAndConditionsFragment == null) {
            // One terms screen is reused for both terms and privacy; updateData switches which one
            // it shows.
            mTermsAndConditionsFragment = TermsAndConditionsFragment.newInstance(isTermsAndConditions);
        } else {
            mTermsAndConditionsFragment.updateData(isTermsAndConditions);
        }
        showFragment(mTermsAndConditionsFragment);
    }

    @Override
    public void showSelectCountryCodeFragment(String countryCode) {
        Log.d(TAG, "showSelectCountryCodeFragment(), CountryCode: " + countryCode);
        if (mSelectCountryCodeFragment == null) {
            mSelectCountryCodeFragment = SelectCountryCodeFragment.newInstance();
        }
        // Preselects the last picked country name, which is null until one is picked in this
        // activity or restored. The countryCode argument is only logged.
        mSelectCountryCodeFragment.updateCountryNameForPreSelectedName(mSelectedCountryName);
        showFragment(mSelectCountryCodeFragment);
    }

    @Override
    public void showLoginFragmentFromCountryCode(SelectCountryCodeModel selectCountryCodeModel) {
        Log.d(TAG, "showLoginFragmentFromCountryCode(), Country: " + selectCountryCodeModel.getCountryName());
        mSelectedCountryName = selectCountryCodeModel.getCountryName();
        mCountryCodeId = selectCountryCodeModel.getCountryId();
        // This saved code is what onPostCreate fills into the form and what the WhatsApp OTP
        // request sends.
        mSessionManagerHelper.saveSelectedCountryCode(selectCountryCodeModel.getCountryCode());
        showFragment(mLoginFragment);
        mLoginFragment.updateCountryCode(selectCountryCodeModel.getCountryCode());
    }

    @Override
    public void onClickLoginButtonUpdatePublicKeyToServer() {
        Log.d(TAG, "onClickLoginButtonUpdatePublicKeyToServer()");
        // Cleared again in onSuccess or onFailure once the exchange tagged REQUEST_OTP answers.
        CHECK_PUBLIC_KEY_UPDATE = true;
        // This activity is the ApiInterface, so the answer returns to onSuccess or onFailure with
        // the REQUEST_OTP tag. Both then call the login form's generate-OTP handler.
        KeyUtils.updatePublicKeyToServer(this, this, BelmelorConstants.ApiTag.REQUEST_OTP, null);
    }

    /*------ OTP ------*/

    @Override
    public void showOtpFragment(String mobileNumber, boolean isWhatsApp) {
        Log.d(TAG, "showOtpFragment(), IsWhatsApp: " + isWhatsApp);
        // Both values are stored before requestOtp, which reads them. They are kept for resends
        // and across recreation.
        mPhoneNumber = mobileNumber;
        mIsOtpOnWhatsApp = isWhatsApp;
        requestOtp();
        // The OTP screen is created once and given each later number, rather than rebuilt.
        if (mOtpVerifyFragment == null) {
            mOtpVerifyFragment = OtpVerifyFragment.newInstance(mobileNumber, false);
        } else {
            mOtpVerifyFragment.getUpdatedUserPhoneNumber(mobileNumber, false);
        }
        showFragment(mOtpVerifyFragment);
    }

    @Override
    public void resendOtpSms(String userPhoneNumber) {
        // The passed number is not used. The resend uses the number and channel stored by
        // showOtpFragment, so it goes out the same way as the first request.
        Log.d(TAG, "resendOtpSms()");
        requestOtp();
    }

    @Override
    public void loginAgain() {
        Log.d(TAG, "loginAgain()");
        showFragment(mLoginFragment);
    }

    /**
     * Asks the server to send an OTP to mPhoneNumber, by WhatsApp or by SMS as the user chose.
     */
    private void requestOtp() {
        Log.d(TAG, "requestOtp(), IsWhatsApp: " + mIsOtpOnWhatsApp);
        // SMS goes through KeyUtils directly. WhatsApp needs the symmetric key to encrypt the
        // body. Without the key, a key exchange tagged GET_OTP_ON_WHATSAPP runs first, and
        // onSuccess then calls this method again with the key in place. If that exchange fails,
        // onFailure ignores the tag and no OTP is requested.
        if (!mIsOtpOnWhatsApp) {
            new KeyUtils(this).requestForOTPSMS(mPhoneNumber, this, "null");
        } else if (KeyUtils.getSymmetricKey() == null) {
            KeyUtils.updatePublicKeyToServer(this, this, BelmelorConstants.ApiTag.GET_OTP_ON_WHATSAPP, null);
        } else {
            StringRequest request = new StringRequest(Request.Method.POST, UrlConstants.GET_OTP_ON_WHATSAPP,
                    response -> Log.d(TAG, "requestOtp(): Response is: " + response),
                    error -> Log.d(TAG, "requestOtp(): Error is: " + error.toString())) {
                @Override
                public Map<String, String> getHeaders() {
                    return KeyUtils.putTokenIntoHeader(LoginActivity.this);
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // The phone number and the saved country code go in one JSON object, encrypted
                    // with the symmetric key into a single parameter. If building or encrypting
                    // fails, the error is reported and the request is sent with whatever params
                    // were filled, possibly none.
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("patient_phone_number", mPhoneNumber);
                        jsonObject.put("country_code", mSessionManagerHelper.getCountryCode());
                        params.put(BelmelorConstants.EncryptedData.WHATSAPP_OTP,
                                EncodeDecodeInstance.getInstance(KeyUtils.getSymmetricKey()).encText(jsonObject.toString()));
                    } catch (Exception e) {
                        Log.d(TAG, "requestOtp(): Exception occurred: " + e.toString());
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    return params;
                }
            };
            // 30-second timeout. With a negative retry count, Volley's DefaultRetryPolicy allows
            // no retry, so one failure or timeout ends the request. Both the response and the
            // error are only logged.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            BelmelorPatientApplication.getInstance().addToRequestQueue(request);
        }
    }

    /*------ Who the user is ------*/

    @Override
    public void primaryUserPatientList(ArrayList<PatientDetail> primaryUser) {
        Log.d(TAG, "primaryUserPatientList(), Members: " + primaryUser.size());
        // Each patient list gets a new patient-list screen built from it, which replaces the
        // previous one.
        PrimaryUserFragment primaryUserFragment = PrimaryUserFragment.newInstance(primaryUser, false, null, false, false);
        replaceFragment(mPrimaryUserFragment, primaryUserFragment);
        // The field takes the new instance only after replaceFragment has removed the old one it
        // still pointed to.
        mPrimaryUserFragment = primaryUserFragment;
    }

    @Override
    public void primaryUserLogin(ArrayList<PatientDetail> memberList, int position, String memberId, boolean isFromAutoLogin) {
        Log.d(TAG, "primaryUserLogin(), Position: " + position);
        // Only the patient at position in memberList counts; memberId and isFromAutoLogin are not
        // used here.
        login(memberList.get(position).getPatientId());
    }

    @Override
    public void searchAndAddPatient(String userPhoneNumber) {
        Log.d(TAG, "searchAndAddPatient()");
        // Opens the add-and-search screen with no patient list.
        addPrimaryUser(userPhoneNumber, null);
    }

    @Override
    public void addPrimaryUser(String phoneNumber, ArrayList<PatientDetail> arrayList) {
        Log.d(TAG, "addPrimaryUser()");
        // false marks the normal login flow, unlike the add-member start in onCreate.
        AddAndSearchFragment addAndSearchFragment = AddAndSearchFragment.newInstance(false, phoneNumber, arrayList, mCountryCodeId);
        replaceFragment(mAddAndSearchFragment, addAndSearchFragment);
        mAddAndSearchFragment = addAndSearchFragment;
    }

    /**
     * Saves the session of the chosen patient and opens the dashboard.
     */
    private void login(long patientId) {
        Log.d(TAG, "login(), PatientId: " + patientId);
        // Stores mPhoneNumber with the patient id as text. finish then takes this activity off the
        // back stack, so back from the dashboard does not return here.
        mSessionManagerHelper.createLoginSession(mPhoneNumber, String.valueOf(patientId));
        DashboardActivity.start(this);
        finish();
    }

    /*------ New patient, clinic record search and porting ------*/

    @Override
    public void patientLogin(PatientDetail patientDetail) {
        Log.d(TAG, "patientLogin(), PatientId: " + patientDetail.getPatientId());
        // The profile is stored locally in both modes before the session or the member list uses
        // it.
        BelmelorDatabaseHelper.getInstance(this).saveProfile(patientDetail);
        if (mIsAddMember) {
            // The member list reloads on return, as after a porting.
            KeyUtils.mPatientIdAfterPorting = String.valueOf(patientDetail.getPatientId());
            // Tells the dashboard to reload its members. finish then returns to it and leaves the
            // existing session as it is.
            DashboardActivity.isPortingFinished = true;
            finish();
        } else {
            login(patientDetail.getPatientId());
        }
    }

    @Override
    public void backHandlingOnToolBar() {
        Log.d(TAG, "backHandlingOnToolBar()");
        // Toolbar back follows the same steps as the system back button.
        onBackPressed();
    }

    @Override
    public void searchPatient(ArrayList<PatientDetail> detailArrayList, String patientPhoneNumber, boolean memberAdded) {
        Log.d(TAG, "searchPatient(), Found: " + detailArrayList.size());
        // Each result list builds a new search screen, which back from porting returns to.
        SearchPatientFragment searchPatientFragment = SearchPatientFragment.newInstance(detailArrayList, patientPhoneNumber);
        replaceFragment(mSearchPatientFragment, searchPatientFragment);
        mSearchPatientFragment = searchPatientFragment;
    }

    @Override
    public void openOtpPorting(String phoneNumber, String patientId) {
        Log.d(TAG, "openOtpPorting(), PatientId: " + patientId);
        // Passes add-member mode on to the porting screen.
        OtpPortingFragment otpPortingFragment = OtpPortingFragment.newInstance(phoneNumber, patientId, mIsAddMember);
        replaceFragment(mOtpPortingFragment, otpPortingFragment);
        mOtpPortingFragment = otpPortingFragment;
    }

    @Override
    public void openFragmentAfterPorting() {
        Log.d(TAG, "openFragmentAfterPorting()");
        // Expects mPatientIdAfterPorting to hold the ported patient's id as digits; Long.parseLong
        // throws on null or any other text.
        login(Long.parseLong(KeyUtils.mPatientIdAfterPorting));
    }

    @Override
    public void moveToSearchFragment() {
        Log.d(TAG, "moveToSearchFragment()");
        // Returns to the existing search screen without rebuilding it.
        showFragment(mSearchPatientFragment);
    }

    /*------ Key exchange ------*/

    @Override
    public void onSuccess(JSONObject response, JSONObject requestParams, String tag) throws JSONException {
        Log.d(TAG, "onSuccess(), Tag: " + tag);
        // A finished WhatsApp key exchange retries the OTP request, which now finds the key.
        if (BelmelorConstants.ApiTag.GET_OTP_ON_WHATSAPP.equals(tag)) {
            requestOtp();
        } else {
            // Any other tag is treated as the login button's exchange: the flag is cleared and the
            // login form goes on to generate the OTP.
            CHECK_PUBLIC_KEY_UPDATE = false;
            mLoginFragment.onGenerateOtpButtonClick();
        }
    }

    @Override
    public void onFailure(VolleyError error, JSONObject requestParams, String tag) {
        Log.d(TAG, "onFailure(), Tag: " + tag);
        // Only the login button's exchange is handled here. After a failed WhatsApp exchange, no
        // OTP request is sent.
        if (BelmelorConstants.ApiTag.REQUEST_OTP.equals(tag)) {
            CHECK_PUBLIC_KEY_UPDATE = false;
            // The saved token now marks the failure, and the login form tells the user.
            mLoginFragment.onGenerateOtpButtonClick();
        }
    }
}
