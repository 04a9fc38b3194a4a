/*
 * Lets a user book for a dependent by entering or picking a 10-digit mobile number, checking it,
 * and handing it to the host activity so the activity can show the OTP screen. onClick drives the
 * flow: it checks connectivity, format and that the number differs from the session's primary
 * number, then fires an encrypted OTP request and immediately calls the host's ShowOtpInterface. A
 * contact picked through the system picker fills the number field and the patient name; the
 * TextWatcher clears that name whenever the field drops below 10 characters. The host activity is
 * captured in onCreate, so views and callbacks rely on that call having run first.
 */
package com.belmelor.patient.belmelor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.belmelor.patient.belmelor.constants.UrlConstants;
import com.belmelor.patient.belmelor.helper.ApiInterface;
import com.belmelor.patient.belmelor.helper.ConnectivityUtils;
import com.belmelor.patient.belmelor.helper.EncodeDecodeInstance;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.helper.SessionManagerHelper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link Fragment} class for booking appointments for other dependents such as spouse or
 * child or parents. Activities hosting this fragment must implement the
 * {@link ShowOtpInterface} to open OtpFragment
 */
public class OtherPersonAppointmentFragment extends Fragment implements View.OnClickListener,
        TextWatcher, ApiInterface {

    // TAG for logging and debugging
    private static final String TAG = OtherPersonAppointmentFragment.class.getSimpleName();

    // Other variables
    private static final int PICK_CONTACT = 1;

    /**
     * Views are assigned in initViews, so they are null until onCreateView has run.
     */
    private EditText mMobileEditText;
    private Button mGenerateOtpButton;
    private RelativeLayout mRelativeLayoutParentFrame;
    private TextView mNoInternetTextView;

    // Interface to open OtpFragment
    private ShowOtpInterface mShowOtpInterface;

    /**
     * Passed to openOtpFragment. The name comes from a picked contact, and onTextChanged resets
     * both fields to an empty string once the number is shorter than 10 characters.
     */
    private String mPatientName, mPatientEmailId;

    // Activity referenced
    private Activity mActivity;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate(): onCreate called");
        mActivity = getActivity();
        // The host activity must implement ShowOtpInterface; otherwise this cast throws
        // ClassCastException as the fragment is created.
        mShowOtpInterface = (ShowOtpInterface) mActivity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView(): onCreateView called");
        View view = inflater.inflate(R.layout.fragment_other_person_appointment, container,
                false);
        initViews(view);
        return view;
    }

    /**
     * Method to check if the entered phone number is the same as the primary user's number
     */
    private boolean isNumberSameAsPrimary(String mobileNumber) {
        // Stays false when the session holds no phone number, so a number is only rejected as
        // primary on an exact string match with the stored one.
        boolean primaryNumberEnabled = false;
        Log.d(TAG, "isNumberSameAsPrimary(): PhoneNumber: " + mobileNumber);
        SessionManagerHelper sessionManagerHelper = new SessionManagerHelper(mActivity);
        HashMap<String, String> sessionValues = sessionManagerHelper.getUserDetails();
        String phoneNumberInSession = sessionValues.get("phonenumber");
        if (phoneNumberInSession != null) {
            primaryNumberEnabled = phoneNumberInSession.equals(mobileNumber);
        }
        return primaryNumberEnabled;
    }


    /**
     * Interface for {@link Activity} to inflate OtpFragment
     */
    public interface ShowOtpInterface {
        void openOtpFragment(String phoneNumber, String patientName, String patientEmailId);
    }

    /**
     * Method to create new instance for {@link OtherPersonAppointmentFragment}
     * @return returns the instance created
     */
    public static OtherPersonAppointmentFragment newInstance() {
        Log.d(TAG, "newInstance(): newInstance called");
        return new OtherPersonAppointmentFragment();
    }

    /**
     * Method to send SMS request using API call
     */
    private void requestForSMS(final String phoneNumber) {
        Log.d(TAG, "requestForSMS(): Requesting for OTP SMS");
        // Creating JSONObject
        final JSONObject object = new JSONObject();
        try {
            try {
                // The payload is built before the request is created and captured by getParams,
                // which encrypts it when Volley asks for the body.
                object.put("phone", phoneNumber);
                object.put("country_code", new SessionManagerHelper(mActivity).getCountryCode());
                object.put("token", "null");

            } catch (Exception e) {
                // A failed put is only logged and recorded, and the request still goes out with
                // whatever keys were added before the failure.
                Log.d(TAG, "requestForSMS: " + e.toString());
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            Log.d(TAG, "requestForSMS: " + object.toString());
        } catch (Exception e) {
            Log.d(TAG, "requestForSMS(): Exception occurred while encrypting URL, Exception is" +
                    ": " + e.toString());
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return;
        }
        String url = UrlConstants.REQUEST_FOR_OTP_URL;
        // Both listeners only log, so the screen gets no notice of whether the SMS request
        // succeeded or failed.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> Log.d(TAG, "requestForSMS(): Response is: " + response),
                error -> {
                    Log.d(TAG, "requestForSMS(): onErrorResponse is: " + error
                            .toString());
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = KeyUtils.putTokenIntoHeader(mActivity);
                return headers;
            }

            /**
             * Passing the encrypted request parameters
             */
            @Override
            protected Map<String, String> getParams() {
                // The whole JSON payload is encrypted with the symmetric key from KeyUtils and
                // sent as the single form field "otp_phone".
                String requestBody;

                Map<String, String> params = new HashMap<String, String>();
                byte[] keyByteArray = KeyUtils.getSymmetricKey();
                try {
                    requestBody = EncodeDecodeInstance.getInstance(keyByteArray)
                            .encText(object.toString());
                    Log.d(TAG, "Appt Encrypted: " + requestBody);
                    params.put("otp_phone", requestBody);
                    return params;
                } catch (Exception e) {
                    Log.d(TAG, "fetchupcomingapptFromNetwork");
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    // If encryption fails, an empty parameter map is posted instead of aborting
                    // the request.
                    params = new HashMap<String, String>();
                    return params;
                }
            }
        };
        // Making request retry policy in case where request does not go through
        final int MY_SOCKET_TIMEOUT_MS = 30000;
        // Gives each attempt a 30-second socket timeout with Volley's default backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Enqueued on the application-wide queue, so the call returns at once and the response
        // arrives later on the listeners above.
        BelmelorPatientApplication.getInstance().addToRequestQueue(stringRequest);
    }


    /**
     * Method to initialize views
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews(View view) {
        Log.d(TAG, "initViews(): Initializing views");

        // Initializing mobile editText
        mMobileEditText = view.findViewById(R.id.mobile_number_et);
        Drawable leftProfileDrawable = AppCompatResources.getDrawable(mActivity,
                R.drawable.ic_phone_icon);
        // Uses relative bounds, so the phone icon sits on the start side and mirrors in
        // right-to-left layouts.
        mMobileEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(leftProfileDrawable,
                null, null,
                null);


        // Initializing generate OTP button
        mGenerateOtpButton = view.findViewById(R.id.generate_otp_for_other_button);
        mGenerateOtpButton.setOnClickListener(this);

        // Setting on click listener
        ImageView backArrowIcon = view.findViewById(R.id.close_other_appointment_image);
        backArrowIcon.setOnClickListener(this);

        mRelativeLayoutParentFrame = view.findViewById(R.id.main_frame);
        mNoInternetTextView = view.findViewById(R.id.login_no_internet_textview);

        // Work on processing while selecting the contact icon
        ImageView contactImage = view.findViewById(R.id.contact_image);
        contactImage.setOnClickListener(this);


        // Adding text change listener in mobile number text field
        mMobileEditText.addTextChangedListener(this);

        // Any touch on the number field hides the no-internet message. Returning false leaves the
        // touch to the EditText so focus and cursor handling still work.
        mMobileEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mNoInternetTextView.getVisibility() == View.VISIBLE)
                    mNoInternetTextView.setVisibility(View.GONE);
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick()");
        // Built on every click, but only the generate-OTP branch uses it to show snackbars.
        KeyUtils keyUtils = new KeyUtils(mActivity);
        if (v.getId() == R.id.generate_otp_for_other_button) {
            if (ConnectivityUtils.isInternetAvailable(mActivity)) {
                mNoInternetTextView.setVisibility(View.GONE);
                Log.d(TAG, "onClick(): Generate OTP button clicked");
                String mobileNumber = mMobileEditText.getText().toString();
                // Example: "9876543210" is 10 characters and starts with 9, so it passes.
                // "5123456789" fails the prefix check and the field is cleared. A 9-digit entry
                // shows the invalid-number snackbar and keeps the text.
                if (mobileNumber.length() == 10) {
                    if (mobileNumber.startsWith("9") || mobileNumber.startsWith("8") || mobileNumber.startsWith
                            ("7") || mobileNumber.startsWith("6")) {
                        if (!isNumberSameAsPrimary(mobileNumber)) {
                            // The OTP screen opens straight after the request is queued, without
                            // waiting for the SMS response.
                            requestForSMS(mobileNumber);
                            mShowOtpInterface.openOtpFragment(mobileNumber, mPatientName, mPatientEmailId);
                        } else {
                            // Clearing the field fires onTextChanged, which also resets the stored
                            // patient name and email.
                            mMobileEditText.setText("");
                            keyUtils.setSnackBar(mRelativeLayoutParentFrame, getResources()
                                    .getString(R.string.enter_different_number_than_primary));
                        }
                    } else {
                        keyUtils.setSnackBar(mRelativeLayoutParentFrame, getResources()
                                .getString(R.string.text_for_invalid_phone_number));
                        mMobileEditText.setText("");
                    }
                } else {
                    keyUtils.setSnackBar(mRelativeLayoutParentFrame, getResources()
                            .getString(R.string.invalid_phone_number));
                }
            } else {
                // When offline, the keyboard is hidden so the no-internet message is not covered,
                // and no validation runs.
                KeyUtils.hideSoftKeyboard(mActivity, mGenerateOtpButton);
                mNoInternetTextView.setVisibility(View.VISIBLE);

            }
        } else if (v.getId() == R.id.close_other_appointment_image) {
            Log.d(TAG, "onClick(): Close Image clicked");
            mActivity.onBackPressed();
        } else if (v.getId() == R.id.contact_image) {
            Log.d(TAG, "onClick(): Contact image clicked");
            Intent contactIntent = new Intent(Intent.ACTION_PICK,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            // Picks from phone-number rows, so the returned URI points at a single number entry.
            // The result comes back through onActivityResult with PICK_CONTACT.
            startActivityForResult(contactIntent, PICK_CONTACT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult(): Request Code: " + requestCode + ", Result " +
                "Code: " + resultCode);
        // A cancelled pick returns a result other than RESULT_OK and leaves the field and name
        // unchanged.
        if ((requestCode == PICK_CONTACT) && (resultCode == Activity.RESULT_OK)) {
            getNameNumberAndEmailIdFromContact(data);

        }
    }

    /**
     * Method to extract the contact details and populates the edittext fields
     * @param data : Intent returned from the activity started for result
     */
    private void getNameNumberAndEmailIdFromContact(Intent data) {
        Log.d(TAG, "getNameNumberAndEmailIdFromContact()");
        Uri uri = data.getData();
        Cursor cursor = mActivity.getContentResolver().query(uri, null, null, null,
                null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {

                // The name is stored before the number is written. Each setText below fires
                // onTextChanged, which wipes the name again if the resulting text is shorter than
                // 10 characters.
                mPatientName = cursor.getString(cursor.getColumnIndex
                        (ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                String phoneNumber = cursor.getString(cursor.getColumnIndex
                        (ContactsContract.CommonDataKinds.Phone.NUMBER));

                String hasPhone = cursor.getString(cursor.getColumnIndex
                        (ContactsContract.Contacts.HAS_PHONE_NUMBER));

                // The flag is parsed as an integer, so rows that report no phone number are
                // skipped without changing the field.
                if (Integer.parseInt(hasPhone) > 0) {
                    // Numbers formatted with dots or dashes are rejected outright rather than
                    // stripped. The field is cleared and a toast asks for a valid number.
                    if (phoneNumber.contains(".") || phoneNumber.contains("-")) {
                        mMobileEditText.setText("");
                        Toast.makeText(mActivity, getResources().getString
                                (R.string.enter_valid_phone_number), Toast.LENGTH_LONG).show();
                        continue;

                    }
                    // When the number contains the country-code string, whitespace is removed and
                    // the first three characters are dropped.
                    if (phoneNumber.contains(getResources()
                            .getString(R.string.country_code))) {
                        // If the number contains the country code
                        mMobileEditText.setText(phoneNumber
                                .trim().replaceAll("\\s+", "")
                                .substring(3));
                    } else if (phoneNumber
                            .charAt(0) != '0') {
                        // If the number does not start with 0
                        mMobileEditText
                                .setText(phoneNumber
                                        .trim().replaceAll("\\s+",
                                                ""));
                    } else {
                        // If the number starts with 0
                        mMobileEditText
                                .setText(phoneNumber
                                        .trim().replaceAll("\\s+",
                                                "")
                                        .substring(1));
                    }
                }
            }
        }
        // Closed after every row has been read. If the cursor has several rows, the field and name
        // end up holding the last row that had a phone number.
        cursor.close();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.d(TAG, "onTextChanged(): On text change listener on mobile number edittext");
        // Example: deleting one digit from "9876543210" leaves 9 characters, so the picked name is
        // discarded. Reaching 10 characters hides the keyboard, since a full number has been
        // entered.
        if (s.toString().length() < 10) {
            mPatientName = "";
            mPatientEmailId = "";
        } else {
            KeyUtils.hideSoftKeyboard(mActivity, mGenerateOtpButton);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Clearing formatted mobile number in edit text
     */
    public void clearMobileText() {
        Log.d(TAG, "clearMobileText()");
        // Also clears the patient name and email through onTextChanged, because the new text is
        // empty.
        mMobileEditText.setText("");
    }

    @Override
    public void onSuccess(JSONObject response, JSONObject requestParams,
                          String tag) throws JSONException {
        // Throws JSONException if requestParams has no "phone_number" key, so the SMS request is
        // only resent when that key is present.
        Log.d(TAG, "Method : onSuccess() is being called");
        // A successful callback sends the OTP SMS again to the phone number taken from the
        // request params.
        String patientPhoneNumber = requestParams.getString("phone_number");
        requestForSMS(patientPhoneNumber);

    }

    @Override
    public void onFailure(VolleyError error, JSONObject requestParams, String tag) {
        // Failures are only logged, with no message to the user and no retry.
        Log.d(TAG, "onFailure() is being called");

    }
}
