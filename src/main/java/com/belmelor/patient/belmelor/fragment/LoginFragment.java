/*
 * Runs the login screen where the user picks a country code, types a mobile number and asks for an
 * OTP by SMS or, for codes other than "91", by WhatsApp. Every navigation goes to the host
 * activity through OtpInterface, so the host must implement it. Typing drives
 * loginButtonVisibilityLayout through a TextWatcher, and connectivity changes go through
 * checkConnection. A login tap passes through loginClickHandle, onGenerateOtpButtonClick and
 * checkValidPhoneNumber before showOtpFragment. The state these share is mMobileNumberDigits, set
 * by updateCountryCode, and the isGenerateOTPButtonClicked guard, which the host clears again. The
 * country code view's text is read everywhere with substring(1), which assumes a one-character "+"
 * prefix such as "+91".
 */
package com.belmelor.patient.belmelor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.LoginActivity;
import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.belmelor.patient.belmelor.helper.ConnectivityUtils;
import com.belmelor.patient.belmelor.helper.DialogUtils;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.helper.PreferencesHelper;
import com.belmelor.patient.belmelor.receiver.InternetConnectivityReceiver;

/**
 * Listens both for its own view clicks and for connectivity callbacks, which
 * BelmelorPatientApplication delivers while this fragment is registered as its listener.
 */
public class LoginFragment extends Fragment implements View.OnClickListener, InternetConnectivityReceiver.ConnectivityReceiverListener {
    private final static String TAG = LoginFragment.class.getSimpleName();
    /**
     * Set in onAttach. Terms, country picker, OTP screen and public-key update requests all go
     * through it.
     */
    private OtpInterface mOtpInterface;
    /**
     * mCountryCode holds text like "+91". Code comparisons strip the first character and match
     * against "91".
     */
    private EditText mMobileNumberView, mCountryCode;
    private LinearLayout mLoginParentLayout;
    private TextView mNoInternetTextView, mSelectCountryCode, mGetOtpOnTextView, mOr;
    private ProgressDialog mProgressDialog;
    private Activity mActivity;
    /**
     * mView is the full-screen no-internet layout. It is shown in place of mLoginParentLayout.
     */
    private View mView;
    /**
     * Overwritten with the field's current text by each login path before validation.
     */
    private String mUserPhoneNumber;
    private Button mLoginButton, mWhatsAppLoginButton;
    /**
     * Click debounce flag, set in onClick and cleared 800 ms later by mRunnable.
     */
    private boolean isDoubleClick;
    /**
     * Minimum length before the login buttons are enabled: 10 for "91" and 9 for any other code.
     * The text watcher also uses the value 9 to tell that non-91 mode is active.
     */
    private int mMobileNumberDigits = 10;
    private Runnable mRunnable;
    /**
     * Created at field initialization, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private Handler mHandler = new Handler();
    /**
     * Set once the OTP screen has been requested, and blocks a second request until
     * onHiddenChanged(false) or generateOtpButtonClickedBooleanHandle clears it.
     */
    private boolean isGenerateOTPButtonClicked;
    /**
     * Original country code background, captured before it is made transparent so that non-91
     * codes can restore it.
     */
    private Drawable mBackground;

    // Factory method
    public static LoginFragment newInstance() {
        Log.d(TAG, "newInstance(): newInstance called");
        return new LoginFragment();
    }

    // OTP interface
    public interface OtpInterface {
        /**
         * onClick passes true from the terms view and false from the privacy view.
         */
        void showTermsConditionFragment(boolean isPrivacyPolicy);

        /**
         * isTextFormat is false from the SMS path in checkValidPhoneNumber and true from the
         * WhatsApp path.
         */
        void showOtpFragment(String mobileNumber, boolean isTextFormat);

        /**
         * Receives the country code without its leading "+".
         */
        void showSelectCountryCodeFragment(String countryCode);

        /**
         * Requested by loginClickHandle when the symmetric key or token is missing or marked as an
         * error, unless LoginActivity.CHECK_PUBLIC_KEY_UPDATE is set.
         */
        void onClickLoginButtonUpdatePublicKeyToServer();
    }

    // This method calls when fragment is created and attached to the activity
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach(): onAttach called");
        // Assigned before the cast so the catch block can use its resources for the message. It is
        // later used for resources, dialogs and finish().
        mActivity = (Activity) context;
        try {
            // A host that does not implement OtpInterface fails here at attach time, with the
            // context's description plus a string resource as the message.
            mOtpInterface = (OtpInterface) context;
        } catch (ClassCastException castException) {
            throw new ClassCastException(context.toString() + mActivity.getResources().getString(R.string.login_exception_text));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated(): onActivityCreated called");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView(): onCreateView called ");
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated(): onViewCreated called");
        // Views must be bound before checkConnection, which reads mNoInternetTextView and
        // mMobileNumberView.
        initContentViews(view);
        // Register for connectivity changes
        BelmelorPatientApplication.getInstance().setConnectivityListener(this);
        // Applies the current connectivity state once, since the listener only reports later
        // changes.
        checkConnection();
        super.onViewCreated(view, savedInstanceState);
    }

    // This method controls overall views
    @SuppressLint("NewApi")
    private void initContentViews(View view) {
        Log.d(TAG, "initContentViews(): initializing views");
        // mView is the no-internet layout, kept hidden until showInternetLayout finds no
        // connection.
        mView = view.findViewById(R.id.login_internet_layout);
        mLoginParentLayout = view.findViewById(R.id.login_parent_layout);

        Button mTryAgainButton = view.findViewById(R.id.try_again);

        mNoInternetTextView = view.findViewById(R.id.login_no_internet_textview);
        TextView mTermsAndConditionsTextView = view.findViewById(R.id.terms_and_conditions);
        // OR-ing in UNDERLINE_TEXT_FLAG keeps the existing paint flags.
        mTermsAndConditionsTextView.setPaintFlags(mTermsAndConditionsTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        TextView mPrivacyTextView = view.findViewById(R.id.privacy_policy);
        mPrivacyTextView.setPaintFlags(mPrivacyTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mOr = view.findViewById(R.id.or);
        mGetOtpOnTextView = view.findViewById(R.id.get_otp_on);
        mMobileNumberView = view.findViewById(R.id.mobile_number);
        mCountryCode = view.findViewById(R.id.text_before_mobile_number);
        mCountryCode.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(mActivity, R.drawable.ic_phone_icon), null, null, null);
        mCountryCode.setTextColor(mActivity.getResources().getColor(R.color.aluminum));
        mCountryCode.setOnClickListener(this);
         // The background is captured before being replaced with transparent, so updateCountryCode
         // can put it back when a non-91 code is chosen.
         mBackground = mCountryCode.getBackground();
        mCountryCode.setBackgroundResource(R.color.transparent);
        mLoginButton = view.findViewById(R.id.btn_login);
        mWhatsAppLoginButton = view.findViewById(R.id.btn_whatsaap_login);
        mWhatsAppLoginButton.setVisibility(View.GONE);
        mSelectCountryCode = view.findViewById(R.id.select_country_code);
        mSelectCountryCode.setPaintFlags(mSelectCountryCode.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Strictly greater than LOLLIPOP, so the pressed-state elevation animation is removed from
        // API 22 upward only.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            mLoginButton.setStateListAnimator(null);
            mWhatsAppLoginButton.setStateListAnimator(null);
        }
        // Both buttons start disabled. Only the text watcher, setInternetLayoutVisibility or
        // updateCountryCode enable them, once enough digits are typed.
        mLoginButton.setEnabled(false);
        mWhatsAppLoginButton.setEnabled(false);

        mLoginButton.setOnClickListener(this);
        mWhatsAppLoginButton.setOnClickListener(this);
        mTryAgainButton.setOnClickListener(this);
        mTermsAndConditionsTextView.setOnClickListener(this);
        mPrivacyTextView.setOnClickListener(this);

        // Focus is given to the logo so the mobile number field does not receive initial focus.
        ImageView logoImageView = view.findViewById(R.id.logo_image_view);
        logoImageView.setFocusable(true);
        logoImageView.setFocusableInTouchMode(true);
        logoImageView.requestFocus();

        mSelectCountryCode.setOnClickListener(this);

        // The keyboard's Done action runs the same login path as the button, but only while
        // online.
        mMobileNumberView.setOnEditorActionListener((textView, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                Log.d(TAG, "onEditorAction(): Listener click when clicked on done button of keyboard");
                if (ConnectivityUtils.isInternetAvailable(mActivity)) {
                    loginClickHandle();
                }
            }
            // Returns true for every action, so the editor event is always consumed, Done or not.
            return true;
        });

        // To set the weight for layout
        LinearLayout.LayoutParams loginLayOutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        loginLayOutParams.weight = (float) 2.3;
        mLoginButton.setLayoutParams(loginLayOutParams);

        // Enables the login button once enough digits are entered
        mMobileNumberView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                Log.d(TAG, "beforeTextChanged(): When write mobile number on edit text");
                mMobileNumberView.setCursorVisible(true);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "onTextChanged(): When write mobile number on edit text");
                // The country code text is centered while the number is empty and dropped to the
                // bottom once there is input.
                if (mMobileNumberView.getText().length() < 1) {
                    mCountryCode.setGravity(Gravity.CENTER_VERTICAL);
                } else {
                    mCountryCode.setGravity(Gravity.BOTTOM);
                }

                // Below the minimum the buttons are disabled. At or above it they are enabled, but
                // only if online.
                if (mMobileNumberView.getText().length() < mMobileNumberDigits) {
                    loginButtonVisibilityLayout(false);
                } else {
                    // Hides the keyboard only when the field is full: 10 characters in 91 mode, or
                    // 15 in other mode. For example, with code "44" and 12 digits the buttons
                    // enable but the keyboard stays open.
                    if ((mMobileNumberView.getText().length() == 10 && mMobileNumberDigits != 9) ||
                            (mMobileNumberView.getText().length() == 15 && mMobileNumberDigits == 9)) {
                        KeyUtils.hideSoftKeyboard(mActivity, mLoginButton);
                        KeyUtils.hideSoftKeyboard(mActivity, mWhatsAppLoginButton);
                    }
                    // Offline leaves the button state unchanged instead of disabling it.
                    if (!ConnectivityUtils.isInternetAvailable(mActivity)) {
                        return;
                    }
                    loginButtonVisibilityLayout(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // On focus, the code text turns the active color for "91" and white for any other code. On
        // losing focus with an empty field it reverts to aluminum.
        mMobileNumberView.setOnFocusChangeListener((view1, hasFocus) -> {
            if (hasFocus) {
                mCountryCode.setTextColor(mCountryCode.getText().toString().substring(1).equals("91") ?
                        mActivity.getResources().getColor(R.color.active_color) :
                        mActivity.getResources().getColor(R.color.white));
            } else if (mMobileNumberView.getText().length() == 0) {
                mCountryCode.setTextColor(mActivity.getResources().getColor(R.color.aluminum));
            }
        });

    }

    // This method handles click events
    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick()");
        // One shared flag debounces every clickable view, so any click within 800 ms of the last
        // accepted one is dropped.
        if (isDoubleClick)
            return;
        isDoubleClick = true;
        // A new runnable is posted per accepted click. Only the latest reference is kept for
        // removal in onDestroy.
        mRunnable = () -> isDoubleClick = false;
        mHandler.postDelayed(mRunnable, 800);
        switch (view.getId()) {
            case R.id.privacy_policy:
                Log.d(TAG, "onClick(): privacy_policy button clicked");
                // showInternetLayout returns true when offline and shows the offline UI, so the
                // terms screen opens only when online.
                if (!showInternetLayout()) {
                    mOtpInterface.showTermsConditionFragment(false);
                }
                break;
            case R.id.text_before_mobile_number:
                Log.d(TAG, "onClick(): text_before_mobile_number button clicked");
                KeyUtils.hideSoftKeyboard(mActivity, view);
                // substring(1) drops the "+" before handing the code to the picker.
                mOtpInterface.showSelectCountryCodeFragment(mCountryCode.getText().toString().substring(1));
                break;
            case R.id.terms_and_conditions:
                Log.d(TAG, "onClick(): terms_and_conditions button clicked");
                if (!showInternetLayout()) {
                    mOtpInterface.showTermsConditionFragment(true);
                }
                break;
            case R.id.select_country_code:
                Log.d(TAG, "onClick(): select_country_code button clicked");
                KeyUtils.hideSoftKeyboard(mActivity, view);
                mOtpInterface.showSelectCountryCodeFragment(mCountryCode.getText().toString().substring(1));
                break;
            case R.id.try_again:
                Log.d(TAG, "onClick(): Try again button of internet layout clicked");
                // The offline layout is hidden first, then re-checked. If still offline,
                // showInternetLayout either shows it again or flashes the no-internet text.
                mView.setVisibility(View.GONE);
                showInternetLayout();
                break;
            case R.id.btn_login:
                Log.d(TAG, "onClick(): Login button clicked");
                loginClickHandle();
                break;
            case R.id.btn_whatsaap_login:
                // The WhatsApp button logs the same message as the SMS button.
                Log.d(TAG, "onClick(): Login button clicked");
                loginWhatsaapClickHandle();
                break;
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        Log.d(TAG, "onNetworkConnectionChanged(): IsConnected: " + isConnected);
        // Each change re-reads the receiver's state rather than trusting the passed flag alone.
        checkConnection();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        // Removes only the most recently posted debounce runnable. The listener is cleared so the
        // application stops calling back into this fragment.
        mHandler.removeCallbacks(mRunnable);
        BelmelorPatientApplication.getInstance().setConnectivityListener(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged(): IsHidden: " + hidden);
        // Becoming visible again clears the guard, allowing a fresh OTP request.
        if (!hidden) {
            Log.d(TAG, "onHiddenChanged: " + isGenerateOTPButtonClicked);
            isGenerateOTPButtonClicked=false;
        }
    }
    /**
     * This function is used for check connection is avilable or not.
     * If internet connection is not avilable Button login to be disable
     * Else enable
     */
    private void checkConnection() {
        Log.d(TAG, "checkConnection(): Checking internet connection");
        // Uses the receiver's static state, whereas the click paths query ConnectivityUtils
        // directly.
        boolean isConnected = InternetConnectivityReceiver.isConnected();
        setInternetLayoutVisibility(isConnected);
    }

    //  This method check Phone Number start from 9 or 8 or 7 or 6
    // If we not generate by whatsapp for other country code dont check Starting Number
    private void checkValidPhoneNumber() {
        Log.d(TAG, "checkValidPhoneNumber() is called");
        // Proceeds only while the login button is enabled, meaning enough digits and online when
        // last evaluated.
        if (mLoginButton.isEnabled()) {
            mUserPhoneNumber = mMobileNumberView.getText().toString();
            // If internet is not connected then show connection problem and do not show pin screen.
            if (!showInternetLayout()) {
                // The inner check rejects when the guard is set, or when the code is "91" and the
                // number does not start with 6–9. For example, "+91" with "5123456789" shows the
                // alert, while "+44" with "5123456789" passes through to showOtpFragment.
                if (isGenerateOTPButtonClicked || ((!mUserPhoneNumber.startsWith("9")) && (!mUserPhoneNumber.startsWith("8")) && (!mUserPhoneNumber.startsWith("7")) && (!mUserPhoneNumber.startsWith("6")))) {
                    if (isGenerateOTPButtonClicked || mCountryCode.getText().toString().substring(1).equals("91")) {
                        KeyUtils.alertMessage(mActivity.getResources().getString(R.string.text_for_invalid_phone_number), mActivity);
                        return;
                    }
                }
                // The guard is set before navigating, so repeated taps cannot open a second OTP
                // screen.
                isGenerateOTPButtonClicked = true;
                Log.d(TAG, "onGenerateOtpButtonClick(), Showing OTP fragment");
                mOtpInterface.showOtpFragment(mUserPhoneNumber,false);
            }
        }
    }

    /**
     * Enables or disables the login buttons.
     */
    private void loginButtonVisibilityLayout(Boolean enableStatus) {
        Log.d(TAG, "loginButtonVisibilityLayout() is called");
        // For "91" only the login button is restyled and the method returns early, skipping the
        // WhatsApp button and the final color filter.
        if (enableStatus) {
            mLoginButton.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.bg_login_btn));
            mLoginButton.setTextColor(ContextCompat.getColor(mActivity, R.color.active_color));
            mLoginButton.setEnabled(true);
            mCountryCode.setTextColor(mActivity.getResources().getColor(R.color.active_color));

            if (mCountryCode.getText().toString().substring(1).equals("91")) {
                return;
            }
            mWhatsAppLoginButton.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.bg_login_btn));
            mWhatsAppLoginButton.setEnabled(true);
            // In non-91 mode both buttons get white text with SMS and WhatsApp icons, and the code
            // text changes from the active color set above to white.
            mLoginButton.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
            mWhatsAppLoginButton.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
            mLoginButton.setCompoundDrawablesRelativeWithIntrinsicBounds(mActivity.getResources().getDrawable(R.drawable.ic_google_messages), null, null, null);
            mWhatsAppLoginButton.setCompoundDrawablesRelativeWithIntrinsicBounds(mActivity.getResources().getDrawable(R.drawable.ic_whatsapp), null, null, null);
            mCountryCode.setTextColor(mActivity.getResources().getColor(R.color.white));
        } else {
            mLoginButton.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.disable_bg_login_button));
            mLoginButton.setTextColor(ContextCompat.getColor(mActivity, R.color.disable_otp_text_color));
            mLoginButton.setEnabled(false);

            if (mCountryCode.getText().toString().substring(1).equals("91")) {
                return;
            }
            mWhatsAppLoginButton.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.disable_bg_login_button));
            mWhatsAppLoginButton.setTextColor(ContextCompat.getColor(mActivity, R.color.disable_otp_text_color));
            mWhatsAppLoginButton.setEnabled(false);
            mLoginButton.setCompoundDrawablesRelativeWithIntrinsicBounds(mActivity.getResources().getDrawable(R.drawable.ic_google_messages_disable), null, null, null);
            mWhatsAppLoginButton.setCompoundDrawablesRelativeWithIntrinsicBounds(mActivity.getResources().getDrawable(R.drawable.ic_whatsapp_disable), null, null, null);
        }
        // Tints the country code background white. It is reached only for codes other than "91".
        mCountryCode.getBackground().mutate().setColorFilter(ContextCompat.getColor(mActivity, R.color.white), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * This function handle click on lgoin button
     */
    private void loginClickHandle() {
        Log.d(TAG, "loginClickHandle() is called");
        // Checks the 6–9 prefix for "91" before any dialog is shown, so "9876543210" passes and
        // "1234567890" is rejected at once.
        mUserPhoneNumber = mMobileNumberView.getText().toString();
        if (mCountryCode.getText().toString().substring(1).equals("91")) {
            if ((!mUserPhoneNumber.startsWith("9")) && (!mUserPhoneNumber.startsWith("8")) && (!mUserPhoneNumber.startsWith("7")) && (!mUserPhoneNumber.startsWith("6"))) {
                KeyUtils.alertMessage(mActivity.getResources().getString(R.string.text_for_invalid_phone_number), mActivity);
                return;
            }
        }
        // Any earlier dialog is dismissed first so only one progress dialog is referenced.
        progressDialogDismiss();
        mProgressDialog = DialogUtils.showProgressDialog(mActivity, mActivity.getResources().getString(R.string.please_wait));
        byte[] symmetricKey = KeyUtils.getSymmetricKey();
        String tokenValue = PreferencesHelper.getStringParameter(mActivity, "token", null);
        // Token and symmetric key must be present
        if (symmetricKey != null && tokenValue != null && !tokenValue.contains("public_key_error")) {
            onGenerateOtpButtonClick();
        } else {
            // Key or token missing: ask the activity to update the public key on the server
            if (!LoginActivity.CHECK_PUBLIC_KEY_UPDATE){
                mOtpInterface.onClickLoginButtonUpdatePublicKeyToServer();
            }
        }
    }

    /**
     * This function handle click on whatsapp login button
     */
    private void loginWhatsaapClickHandle() {
        // The WhatsApp path skips the prefix check and the key and token checks. It only requires
        // the button to be enabled, a connection and a cleared guard.
        Log.d(TAG, "loginWhatsaapClickHandle: ");
        mUserPhoneNumber = mMobileNumberView.getText().toString();
        progressDialogDismiss();
        if (mWhatsAppLoginButton.isEnabled()) {
            mUserPhoneNumber = mMobileNumberView.getText().toString();
            // If internet is not connected then show connection problem and do not show pin screen.
            if (!showInternetLayout()) {
                // A set guard shows the invalid number alert instead of reopening the OTP screen.
                if (isGenerateOTPButtonClicked) {
                    KeyUtils.alertMessage(mActivity.getResources().getString(R.string.text_for_invalid_phone_number), mActivity);
                } else {
                    isGenerateOTPButtonClicked = true;
                    Log.d(TAG, "onGenerateOtpButtonClick(), Showing OTP fragment");
                    mOtpInterface.showOtpFragment(mUserPhoneNumber,true);
                }
            }
        }

    }

    /**
     * This function handle click on lgoin button
     */
    public void onGenerateOtpButtonClick() {
        // Public, and rechecks key and token itself before validating the number, so it does not
        // depend on the checks in loginClickHandle.
        Log.d(TAG, "onGenerateOtpButtonClick()");
        progressDialogDismiss();
        if (mActivity != null) {
            byte[] symmetricKey = KeyUtils.getSymmetricKey();
            String tokenValue = PreferencesHelper.getStringParameter(mActivity, "token", null);
            Log.d(TAG, "onGenerateOtpButtonClick(), Symmetric key present: " + (symmetricKey != null) + ", Token present: " + (tokenValue != null));

            // With a missing key or token it returns silently, after the progress dialog has
            // already been dismissed above.
            if (symmetricKey == null || tokenValue == null) {
                return;
            }
            Log.d(TAG, "error count: " + (tokenValue.contains("public_key_error") ? tokenValue : ""));
            // An error-flagged token shows a server failure dialog, except when it equals
            // "public_key_error1" ignoring case, which returns without a dialog.
            if (tokenValue.contains("public_key_error")) {
                if (!tokenValue.equalsIgnoreCase("public_key_error1")) {
                    KeyUtils.showAlertDialog(() -> {
                    }, mActivity.getResources().getString(R.string.server_request_failure), mActivity, getResources().getString(R.string.ok));
                }
                return;
            }
            Log.d(TAG, "onGenerateOtpButtonClick(), Symmetric key not null");
            // Reached only with a key and an unflagged token.
            checkValidPhoneNumber();
        }
    }

    /**
     * This function is used for dismiss progess dialog that is present
     */
    private void progressDialogDismiss() {
        Log.d(TAG, "progressDialogDismiss() is called");
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    /**
     * This function used for set internet connection visibility
     */
    private void setInternetLayoutVisibility(boolean isConnected) {
        Log.d(TAG, "setInternetLayoutVisibility(): IsConnected: " + isConnected);
        // Going online never disables the buttons. It enables them only when the field already
        // meets the minimum length.
        if (isConnected) {
            mNoInternetTextView.setVisibility(View.GONE);
            // Set Button Enable, if mobile number has the required digits
            if (mMobileNumberView.getText().length() >= mMobileNumberDigits) {
                loginButtonVisibilityLayout(true);
            }
        } else {
            // Going offline shows the banner and disables the buttons regardless of input.
            mNoInternetTextView.setVisibility(View.VISIBLE);
            // Disable bottom Button
            loginButtonVisibilityLayout(false);
        }
    }

    /**
     * Public. If the offline layout is already hidden it finishes the activity, otherwise it swaps
     * back to the login form.
     */
    public void checkInternetLayout() {
        Log.d(TAG, "checkInternetLayout()");
        if (mView.getVisibility() == View.GONE) {
            Log.d(TAG, "checkInternetLayout()inside if");
            mActivity.finish();
        } else {
            Log.d(TAG, "checkInternetLayout()inside else");
            mView.setVisibility(View.GONE);
            mLoginParentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This function used for manage visibility of the layout and check connection
     */
    private boolean showInternetLayout() {
        Log.d(TAG, "showInternetLayout(): Checking internet connection and setting the visibility of the layout");
        // Returns true when offline, which is what callers test before navigating.
        if (ConnectivityUtils.isInternetAvailable(mActivity)) {
            Log.d(TAG, "showInternetLayout(): Internet Available");
            mView.setVisibility(View.GONE);
            mLoginParentLayout.setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG, "showInternetLayout(): Internet not available");
            // The first offline hit replaces the form with the full offline layout. If the
            // no-internet text is already visible, it is hidden and re-shown after 50 ms, making
            // it flash.
            if (mNoInternetTextView.getVisibility() == View.GONE) {
                KeyUtils.hideSoftKeyboard(mActivity, mLoginButton);
                KeyUtils.hideSoftKeyboard(mActivity, mWhatsAppLoginButton);
                mLoginParentLayout.setVisibility(View.GONE);
                mView.setVisibility(View.VISIBLE);
            } else {
                mNoInternetTextView.setVisibility(View.GONE);
                new Handler().postDelayed(() -> mNoInternetTextView.setVisibility(View.VISIBLE), 50);
            }
            return true;
        }
        return false;
    }

    /**
     * This function used for changing the country code
     */
    public void updateCountryCode(String countryCode) {
        Log.d(TAG, "updateCountryCode: " + countryCode);
        mCountryCode.setText(String.format("+%s", countryCode));

        if (countryCode.equals("91")) {
            mMobileNumberDigits = 10;
            mMobileNumberView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            // Existing text longer than 10 characters is cut to its first 10, so switching from a
            // longer foreign number to "91" keeps only the leading digits.
            mMobileNumberView.setText(mMobileNumberView.getText().length() > 10 ? mMobileNumberView.getText().toString().substring(0, 10) : mMobileNumberView.getText().toString());
            // In 91 mode the code field is disabled, so the underlined select_country_code link is
            // the way to change it.
            mCountryCode.setEnabled(false);
            mCountryCode.setTextColor(mActivity.getResources().getColor(R.color.aluminum));
            // The original background is kept before being made transparent, so switching to
            // another country code can restore it below.
            if (mBackground == null) {
                mBackground=mCountryCode.getBackground();
            }
            mCountryCode.setBackgroundResource(R.color.transparent);
            mLoginButton.setText(mActivity.getResources().getString(R.string.generate_otp));
            mLoginButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            mWhatsAppLoginButton.setVisibility(View.GONE);
            mGetOtpOnTextView.setVisibility(View.GONE);
            mOr.setVisibility(View.GONE);
            mSelectCountryCode.setVisibility(View.VISIBLE);

            // To set the weight for layout
            LinearLayout.LayoutParams loginLayOutParams1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            loginLayOutParams1.weight = (float) 2.3;
            mLoginButton.setLayoutParams(loginLayOutParams1);
            // Adjusts the top margin of the buttons' parent row: 28dp in 91 mode and 10dp
            // otherwise.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ((LinearLayout) mLoginButton.getParent()).getLayoutParams();
            params.topMargin = mActivity.getResources().getDimensionPixelOffset(R.dimen.dimen_28dp);
        } else {
            // If country code number is other than 91 we Allow user to write 15 number.
            mMobileNumberDigits = 9;
            mMobileNumberView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
            mCountryCode.setEnabled(true);
            mCountryCode.setTextColor(mActivity.getResources().getColor(R.color.white));
            // Removing the key listener stops typing into the code field while it stays enabled
            // and clickable to open the picker.
            mCountryCode.setKeyListener(null);
            if (mBackground!=null){
                mCountryCode.setBackground(mBackground);
            }
            mLoginButton.setText(mActivity.getResources().getString(R.string.generate_otp_on_sms));
            mOr.setVisibility(View.VISIBLE);
            mWhatsAppLoginButton.setVisibility(View.VISIBLE);
            mGetOtpOnTextView.setVisibility(View.VISIBLE);
            mSelectCountryCode.setVisibility(View.GONE);
            // To set the weight for layout
            LinearLayout.LayoutParams loginLayOutParams1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            loginLayOutParams1.weight = (float) 1;
            mLoginButton.setLayoutParams(loginLayOutParams1);
            // The same params object with weight 1 is given to both buttons, so they split the row
            // equally.
            mWhatsAppLoginButton.setLayoutParams(loginLayOutParams1);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ((LinearLayout) mLoginButton.getParent()).getLayoutParams();
            params.topMargin = mActivity.getResources().getDimensionPixelOffset(R.dimen.dimen_10dp);
        }
        // Re-applies the enabled state under the new minimum. For example, switching from "91" to
        // "44" with 9 digits typed enables the buttons.
        loginButtonVisibilityLayout(mMobileNumberView.getText().length() < mMobileNumberDigits ? false : true);
    }

    /**
     * Public reset of the OTP guard, allowing the host to permit a new request.
     */
    public void generateOtpButtonClickedBooleanHandle() {
        Log.d(TAG, "generateOtpButtonClickedBooleanHandle: ");
        isGenerateOTPButtonClicked = false;
    }
}
