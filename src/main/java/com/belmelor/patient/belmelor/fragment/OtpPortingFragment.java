/*
 * Shows a screen where the user enters a porting code sent to a phone number, counts down before a
 * resend is offered, and sends the completed code to the server to fetch and store the patient
 * profile. Arguments from newInstance are read in onCreate, and onViewCreated sets up the views
 * and starts the one-second countdown. The text watcher calls sendOtpForPorting once six
 * characters are present. Phone number, patient id and code are encrypted with the KeyUtils
 * symmetric key, URL-encoded and put into URL templates for Volley GET requests that carry the
 * token header. mSecondsLeft and mTimer are shared by the countdown, the resend button and the
 * hide/show handling.
 */
package com.belmelor.patient.belmelor.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.DashboardActivity;
import com.belmelor.patient.belmelor.activity.LoginActivity;
import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.belmelor.patient.belmelor.constants.UrlConstants;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.helper.ConnectivityUtils;
import com.belmelor.patient.belmelor.helper.EncodeDecodeInstance;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.model.PatientDetail;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class OtpPortingFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = OtpPortingFragment.class.getSimpleName();
    private Activity mActivity;
    private EditText mOtpCode;
    private TextView mOtpText;
    private TextView mOtpLowerText;
    private Button mResend;
    private ProgressDialog mProgressDialog;
    private String mUserPhoneNumber;
    private String mPatientId;
    /**
     * Chooses what happens after a successful port: true finishes the activity, false calls the
     * host through PortingMemberInterface.
     */
    private boolean mIsComingFromMemberFragment;

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String KEY_PHONE_NUMBER = "user_phone_number";
    private static final String KEY_PATIENT_ID = "patient_id";
    private static final String KEY_COMING_FROM_MEMBER = "coming_from_member";

    private Timer mTimer;
    /**
     * Countdown value, reset to 25 here, in onClick and in onHiddenChanged, and decremented by
     * each timer tick on the UI thread.
     */
    private int mSecondsLeft = 25;
    /**
     * Last text of the code field, set by the text watcher and by start.
     */
    private String mVerificationcode;
    /**
     * Set only when the host is LoginActivity; used only on the non-member success path.
     */
    private PortingMemberInterface mPortingMemberInterface;
    private ImageView mLogoImageView;
    private ScrollView mOtpScrollView;

    /**
     * The watcher submits only when the field holds exactly this many characters.
     */
    private static final int OTP_CODE_LENGTH = 6;

    /**
     * Shows the logo and applies the gradient background and button selector; called once from
     * initContentViews.
     */
    private void changeViewsForOtherAppointment() {
        mLogoImageView.setVisibility(View.VISIBLE);
        mOtpScrollView.setBackground(getResources().getDrawable(R.drawable.login_gradient));
        mResend.setBackground(getResources().getDrawable(R.drawable.bg_book_btn_selector));
    }

    /**
     * Must run before timerCount, because every tick writes to mOtpLowerText and mResend.
     */
    private void initContentViews(View view) {
        mOtpText = view.findViewById(R.id.otp_text);
        mOtpCode = view.findViewById(R.id.otp_code);
        mOtpLowerText = view.findViewById(R.id.otp_lower_text);
        mResend = view.findViewById(R.id.btn_resend);
        mResend.setOnClickListener(this);

        mLogoImageView = view.findViewById(R.id.logo_name);
        mOtpScrollView = view.findViewById(R.id.otp_scroll_view);
        // Tints the code field's background white; onHiddenChanged applies the same tint again.
        mOtpCode.getBackground().setColorFilter(getResources().getColor(R.color.white),
                PorterDuff.Mode.SRC_IN);
        changeViewsForOtherAppointment();
        setDynamicText();
        editText();
        KeyUtils.hideSoftKeyboard(getActivity(), mOtpText);
    }

    @Override
    public void onClick(View view) {
        // Resend asks for a new code, resets the countdown and hides the button until it reaches
        // zero again. The old timer may not have seen zero yet, so it is cancelled here.
        if (view.getId() == R.id.btn_resend) {
            mOtpCode.getText().clear();
            mSecondsLeft = 25;
            mResend.setVisibility(View.GONE);
            mTimer.cancel();
            timerCount();
            // Sent after the countdown restarts, so the button stays hidden even if encoding fails
            // and no request goes out.
            requestNewOtp();
        }
    }

    /**
     * Asks for a new porting code, as the patient search asked for the first one.
     */
    private void requestNewOtp() {
        final byte[] symmetricKey = KeyUtils.getSymmetricKey();
        String url;
        try {
            // The GET_FOR_PORTING template has placeholders for the encrypted, URL-encoded phone
            // number and patient id.
            url = UrlConstants.GET_FOR_PORTING
                    .replace("<phonenum>", URLEncoder.encode(EncodeDecodeInstance.getInstance(symmetricKey).encText(mUserPhoneNumber), "UTF-8"))
                    .replace("<portpatientid>", URLEncoder.encode(EncodeDecodeInstance.getInstance(symmetricKey).encText(mPatientId), "UTF-8"));
        } catch (Exception e) {
            // On an encoding failure the exception is only recorded, and no request is queued.
            FirebaseCrashlytics.getInstance().recordException(e);
            return;
        }
        // A success response is only logged and not parsed. Any Volley error shows the
        // unable-to-port alert.
        StringRequest otpRequest = new StringRequest(Request.Method.GET, url,
                response -> Log.d(TAG, "requestNewOtp(), Response is: " + response),
                error -> KeyUtils.alertMessage(mActivity.getString(R.string.unable_to_port), mActivity)) {
            @Override
            public Map<String, String> getHeaders() {
                // Each request carries the token header built by KeyUtils.
                return KeyUtils.putTokenIntoHeader(mActivity);
            }
        };
        // 30 s timeout. With a retry count below zero, Volley's retry check fails on the first
        // timeout, so the request is not repeated.
        otpRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        BelmelorPatientApplication.getInstance().addToRequestQueue(otpRequest);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_otp_verify, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Cached for the request callbacks and for the timer ticks, which post to this activity's
        // UI thread.
        mActivity = getActivity();
        initContentViews(view);
        timerCount();
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Stores the values as fragment arguments, which the framework keeps when it re-creates the
     * fragment. isComingFromPatient is stored under the member key.
     */
    public static OtpPortingFragment newInstance(String phone, String patientId,
            boolean isComingFromPatient) {
        OtpPortingFragment otpVerifyFragment = new OtpPortingFragment();
        Bundle b = new Bundle();
        b.putString(KEY_PHONE_NUMBER, phone);
        b.putString(KEY_PATIENT_ID, patientId);
        b.putBoolean(KEY_COMING_FROM_MEMBER, isComingFromPatient);
        otpVerifyFragment.setArguments(b);
        return otpVerifyFragment;
    }

    /**
     * Non-cancelable dialog that only the OK button closes. The code is not resent afterward; the
     * watcher submits again only when the field text changes and holds six characters.
     */
    private void noInternetAvailableDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.error_no_internet_Connection));
        builder.setMessage(getResources().getString(R.string.connect_to_internet_connection))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok).toUpperCase(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Confirms the port with the entered code. Every exit path (encoding failure, parse failure,
     * success, network error) dismisses the progress dialog opened here.
     */
    private void sendOtpForPorting(final String otpNumber, String phoneNumber,
            String patientId) {
        final String phone_number, patient_id, otp_number;
        final byte[] symmetricKey = KeyUtils.getSymmetricKey();
        // Placeholders are replaced with the encrypted, URL-encoded values
        String url = UrlConstants.GET_CONFIRMATION_OF_PORTING;
        // Shown before encryption, so the catch below must dismiss it.
        mProgressDialog = KeyUtils
                .showProgressDialog(getActivity(), getResources().getString(R.string.please_wait));
        try {
            phone_number = EncodeDecodeInstance.getInstance(symmetricKey).encText(phoneNumber);
            patient_id = EncodeDecodeInstance.getInstance(symmetricKey).encText(patientId);
            otp_number = EncodeDecodeInstance.getInstance(symmetricKey).encText(otpNumber);
            String encodeURLPhone = URLEncoder.encode(phone_number, "UTF-8");
            final String encodeURLPatient = URLEncoder.encode(patient_id, "UTF-8");
            String encodeURLOtp = URLEncoder.encode(otp_number, "UTF-8");

            url = url.replace("<phonenum>", encodeURLPhone);
            url = url.replace("<portpatientid>", encodeURLPatient);
            url = url.replace("<otpnumber>", encodeURLOtp);
        } catch (Exception e) {
            mProgressDialog.dismiss();
            FirebaseCrashlytics.getInstance().recordException(e);
            return;
        }
        StringRequest jsonRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject portingResponse = null;
                        PatientDetail patientDetail = new PatientDetail();
                        try {
                            // The outer JSON holds the field "portingrequest", whose value is an
                            // encrypted string.
                            portingResponse = new JSONObject(response);
                            final byte[] symmetricKey = KeyUtils.getSymmetricKey();
                            mProgressDialog.dismiss();
                            String decryptResponseResult = EncodeDecodeInstance
                                    .getInstance(symmetricKey)
                                    .decText(portingResponse.getString("portingrequest"));
                            // The decrypted text is itself JSON with the profile fields. A missing
                            // key or a bad number throws, so the catch returns without saving
                            // anything, and the countdown keeps running.
                            portingResponse = new JSONObject(decryptResponseResult);
                            // The id arrives as text and is parsed to a long, e.g. "42" becomes
                            // 42.
                            patientDetail.setPatientId(Long
                                    .parseLong(portingResponse.getString("patient_id")));
                            patientDetail.setPatientPhoneNumber(
                                    portingResponse.getString("patient_phone_number"));
                            patientDetail
                                    .setPatientFirstName(
                                            portingResponse.getString("patient_firstname"));
                            patientDetail
                                    .setPatientLastName(
                                            portingResponse.getString("patient_lastname"));
                            patientDetail.setFullName(
                                    portingResponse.getString("patient_fullnm"));
                            // Only the exact text "null" becomes a Java null; the comparison is
                            // case-sensitive.
                            if (portingResponse.getString("sex")
                                    .equals("null")) {
                                patientDetail.setSex(null);
                            } else {
                                patientDetail.setSex(portingResponse.getString("sex"));
                            }
                            // Any case of "null" gives "0", e.g. "NULL" gives "0" and "34" stays
                            // "34".
                            patientDetail.setPatientAge(
                                    portingResponse.getString("patient_age")
                                            .equalsIgnoreCase("null") ? "0" :
                                            portingResponse.getString("patient_age"));
                            patientDetail.setDateOfBirth(
                                    portingResponse.getString("patient_dob"));
                            // org.json converts numbers and numeric strings to long by truncation,
                            // so 170.5 becomes 170.
                            patientDetail.setPatientHeight(
                                    portingResponse.getLong("patient_height"));
                            patientDetail.setPatientWeight(
                                    portingResponse.getLong("patient_weight"));
                            patientDetail.setBloodGroup(
                                    portingResponse.getString("bloodgroup"));
                            patientDetail.setCity(
                                    portingResponse.getString("city"));
                            patientDetail.setPatientEmailId(
                                    portingResponse.getString("patient_emailid"));
                            patientDetail.setisPrimaryUser(
                                    portingResponse.getBoolean("primary_patient"));
                            patientDetail.setPatientImage(
                                    portingResponse.getString("patient_image"));
                        } catch (Exception e) {
                            mProgressDialog.dismiss();
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                            return;
                        }
                        // The ported id is kept as text in a static KeyUtils field once parsing
                        // has succeeded.
                        KeyUtils.mPatientIdAfterPorting = String.valueOf(patientDetail.getPatientId());
                        BelmelorDatabaseHelper databaseHelper = BelmelorDatabaseHelper
                                .getInstance(mActivity);
                        // The profile is saved before the timer stops and before navigation, so
                        // the next screen already finds it stored.
                        databaseHelper.saveProfile(patientDetail);
                        // Stops further countdown ticks once the port has succeeded.
                        mTimer.cancel();
                        // In the member flow, two static flags are set and the host activity is
                        // finished. Otherwise the host interface opens the next fragment.
                        if (mIsComingFromMemberFragment) {
                            DashboardActivity.isPortingFinished = true;
                            KeyUtils.mIsMemberPorted = true;
                            mActivity.finish();
                        } else {
                            mPortingMemberInterface.openFragmentAfterPorting();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error only closes the dialog. No message is shown, and the
                        // code stays in the field.
                        mProgressDialog.dismiss();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return KeyUtils.putTokenIntoHeader(mActivity);
            }
        };
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        BelmelorPatientApplication.getInstance().addToRequestQueue(jsonRequest);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields stay null and false unless setInfoForOtp supplies them.
        if (getArguments() != null) {
            mUserPhoneNumber = getArguments().getString(KEY_PHONE_NUMBER);
            mPatientId = getArguments().getString(KEY_PATIENT_ID);
            mIsComingFromMemberFragment = getArguments().getBoolean(KEY_COMING_FROM_MEMBER);
        }
    }

    /**
     * Builds the heading with the phone number in parentheses, e.g. "… (5551234)", and hides the
     * resend button until the countdown ends.
     */
    private void setDynamicText() {
        String textToShow = getResources().getString(R.string.opt_toptext_start) + " (" + mUserPhoneNumber + ")";
        mOtpText.setText(textToShow);
        mResend.setVisibility(View.GONE);
    }

    /**
     * Creates a new Timer on each call. The first tick runs at once, then one runs every 1000 ms
     * on the timer thread, and each tick posts its view work to the UI thread. From 25, the first
     * tick shows 25 and leaves 24; the tick that shows 1 leaves 0 and reveals the resend button.
     */
    private void timerCount() {
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A tick posted just before the fragment went away finds no views.
                        if (!isAdded()) {
                            return;
                        }
                        // The number is wrapped in a font tag so Html.fromHtml draws it in colour.
                        String seconds_remaining =
                                "<font color='#0088ab'>" + String.valueOf(mSecondsLeft) + "</font>";
                        // The first line is the start text; the second is the label, the coloured
                        // seconds and the end text.
                        mOtpLowerText.setText(Html.fromHtml(
                                getResources().getString(R.string.otp_lowertext_start) + " <br />"
                                        + getResources()
                                        .getString(R.string.otp_text) + " " + seconds_remaining
                                        + " " + getResources()
                                        .getString(R.string.otp_lowertext_end)));
                        mSecondsLeft--;
                        // Once the count drops below one, the countdown text is replaced by the
                        // plain message and the resend button becomes visible.
                        if (mSecondsLeft < 1) {
                            mResend.setVisibility(View.VISIBLE);
                            mOtpLowerText
                                    .setText(getResources().getString(R.string.otp_lowertext));
                        }
                    }
                });
                // Read on the timer thread right after the UI work is posted, and stops this timer
                // when the count reads zero.
                if (mSecondsLeft == 0) {
                    mTimer.cancel();
                }
            }
        }, 0, 1000);
    }

    /**
     * Submits on exactly six characters. Shorter or longer text does nothing, and clearing the
     * field fires the watcher with length zero.
     */
    public void editText() {
        mOtpCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Reads the whole field on every edit rather than only the changed range.
                mVerificationcode = mOtpCode.getText().toString();
                if (mVerificationcode.length() == OTP_CODE_LENGTH) {
                    // Checks connectivity before sending; without a connection, only the dialog is
                    // shown.
                    if (!ConnectivityUtils.isInternetAvailable(getContext())) {
                        noInternetAvailableDialog();
                    } else {
                        KeyUtils.hideSoftKeyboard(getActivity(), mOtpCode);
                        sendOtpForPorting(mVerificationcode, mUserPhoneNumber, mPatientId);
                    }
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts other than LoginActivity leave the interface unset.
        if (context instanceof LoginActivity) {
            mPortingMemberInterface = (PortingMemberInterface) context;
        }
    }

    /**
     * Fills the code field. setText triggers the watcher, so a six-character code is submitted the
     * same way as a typed one.
     */
    public void start(String verificationcode) {
        mVerificationcode = verificationcode;
        mOtpCode.setText(verificationcode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown posts to this fragment's views, which go with it.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * When shown again, clears the code, restarts the countdown from 25 with a new timer,
     * refreshes the heading and moves focus to it. When hidden, stops the timer and hides the
     * keyboard.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Clearing fires the watcher with an empty field, which sends nothing.
            mOtpCode.getText().clear();
            mSecondsLeft = 25;
            setDynamicText();
            timerCount();
            mOtpText.setFocusable(true);
            mOtpText.setFocusableInTouchMode(true);
            mOtpText.requestFocus();
            mOtpCode.getBackground().setColorFilter(getResources().getColor(R.color.white),
                    PorterDuff.Mode.SRC_IN);
        } else {
            mTimer.cancel();
            KeyUtils.hideSoftKeyboard(getActivity(), mOtpText);
        }
    }

    /**
     * Replaces the phone number, patient id and flow flag. The heading shows the new number only
     * after setDynamicText next runs, e.g. in onHiddenChanged(false).
     */
    public void setInfoForOtp(String userPhone, String patientId, boolean coming_from_member) {
        mUserPhoneNumber = userPhone;
        mPatientId = patientId;
        mIsComingFromMemberFragment = coming_from_member;
    }

    /**
     * Implemented by the host to continue after a successful non-member port.
     */
    public interface PortingMemberInterface {
        void openFragmentAfterPorting();
    }
}
