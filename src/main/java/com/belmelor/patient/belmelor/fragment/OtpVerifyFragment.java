package com.belmelor.patient.belmelor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.ConfirmAppointmentActivity;
import com.belmelor.patient.belmelor.activity.LoginActivity;
import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.belmelor.patient.belmelor.constants.UrlConstants;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.helper.ApiInterface;
import com.belmelor.patient.belmelor.helper.ConnectivityUtils;
import com.belmelor.patient.belmelor.helper.DateTimeUtils;
import com.belmelor.patient.belmelor.helper.EncodeDecodeInstance;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.helper.PreferencesHelper;
import com.belmelor.patient.belmelor.model.PatientDetail;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OTP Fragment used to verify phone number with otp code
 *
 */
public class OtpVerifyFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, ApiInterface
{

	public interface ResendOtpInterface
	{
		void resendOtpSms(String userPhoneNumber);
	}

	public interface SearchAndAddPrimaryUserInterface
	{
		void searchAndAddPatient(String mUserPhoneNumber);

		void primaryUserPatientList(ArrayList<PatientDetail> primaryUser);
	}

	public interface LoginInterFace
	{
		void loginAgain();
	}

	public interface ConfirmOthersAppointmentInterface
	{
		void sendPatientInfoToActivity(long patientId, String mUserPhoneNumber);
		void sendPatientListToActivity(ArrayList<PatientDetail> patientDetails, String mUserPhoneNumber);
	}

	/**
	 * HTTP status that marks a wrong OTP in the error path.
	 */
	private static final int INVALID_OTP_STATUS_CODE = 444;

	private static final String KEY_IS_COMING_FROM_CONFIRM_APPOINTMENT = "coming_from_confirm_appointment";

	private static final String KEY_PHONE_NUMBER = "user_phone_number";

	/**
	 * Field length that triggers automatic verification.
	 */
	private static final int OTP_CODE_LENGTH = 6;
	private static final String TAG = OtpVerifyFragment.class.getSimpleName();

	private Activity mActivity;
	private ConfirmOthersAppointmentInterface mConfirmOthersAppointmentInterface;

	/**
	 * Seconds left on the countdown; otpResendCounter is the value it resets to.
	 */
	private int mCountdown = 120;
	/**
	 * Resend presses since the last reset.
	 */
	private int mCountForResendButton = 0;
	/**
	 * Six-character submissions since the last reset.
	 */
	private int mCountToEnterOtp = 0;

	private FirebaseAnalytics mFireBaseAnalytics;
	private Handler mHandler;
	private boolean mIsComingFromConfirmAppointment;
	private LoginInterFace mLoginInterFace;
	private ImageView mLogoImageView;

	private TextInputLayout mMobileTextInputLayout;
	private ScrollView mOtpScrollView;
	private EditText mOtpCode;
	private ResendOtpInterface mResendOtpInterface;
	private Button mResend;

	/**
	 * Each tick shows mCountdown, then decrements and reposts only while it is 0 or more. Starting
	 * from 120, the text counts 120 down to 0. About 121 seconds in, a tick sees -1, shows the
	 * resend button and posts nothing further, so the timer stops at -1.
	 */
	private Runnable mRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			timerCount();
			if (mCountdown >= 0)
			{
				mCountdown--;
				Log.d(TAG, "value of i after decrementing: " + mCountdown);
				mHandler.postDelayed(this, 1000);
			}

			if (mCountdown < -1)
			{
				Log.d(TAG, "Removing callbacks, Value of i: " + mCountdown);
				mHandler.removeCallbacks(this);
			}
		}
	};

	private ArrayList<PatientDetail> mPrimaryUserPatientList = new ArrayList<PatientDetail>();
	private ProgressDialog mProgressDialog;
	private int otpResendCounter = 120;
	private TextView mOtpLowerText;
	private TextView mOtpText;

	private SearchAndAddPrimaryUserInterface mSearchAndAddPrimaryUserInterface;

	private View mView;

	private String mUserPhoneNumber;

	private String mVerificationCode;

	/**
	 * Runs the database writes off the main thread and holds the fragment only weakly, so the task
	 * does not keep it alive.
	 */
	private static class SaveMemberDetails extends AsyncTask<Void, Void, String>
	{
		private WeakReference<OtpVerifyFragment> weakReference;

		SaveMemberDetails(OtpVerifyFragment otpVerifyFragment)
		{
			weakReference = new WeakReference<OtpVerifyFragment>(otpVerifyFragment);
		}

		@Override
		protected String doInBackground(Void... params)
		{
			OtpVerifyFragment otpVerifyFragment = weakReference.get();
			Log.d(TAG, "INNER CLASS: SaveMemberDetails, doInBackground()");
			if (otpVerifyFragment == null)
			{
				return null;
			}
			otpVerifyFragment.saveDetailsToDB();
			return "1";
		}

		@Override
		protected void onPostExecute(String string)
		{
			super.onPostExecute(string);
			OtpVerifyFragment otpVerifyFragment = weakReference.get();
			Log.d(TAG, "INNER CLASS: SaveMemberDetails, onPostExecute()");
			if (otpVerifyFragment == null)
			{
				return;
			}
			otpVerifyFragment.mSearchAndAddPrimaryUserInterface.primaryUserPatientList(otpVerifyFragment.mPrimaryUserPatientList);
		}
	}

	/**
	 * Change background and resend button styling for other appointment
	 */
	private void changeViewsForOtherAppointment()
	{
		Log.d(TAG, "changeViewsForOtherAppointment(): Change Background of OTP screen");

		if (mIsComingFromConfirmAppointment)
		{
			mLogoImageView.setVisibility(View.GONE);
			mOtpScrollView.setBackgroundColor(mActivity.getResources().getColor(R.color.confirm_appointment_background));
			mResend.setBackground(mActivity.getResources().getDrawable(R.drawable.add_member_button_bg));
		}
		else
		{
			mLogoImageView.setVisibility(View.VISIBLE);
			mOtpScrollView.setBackground(mActivity.getResources().getDrawable(R.drawable.login_gradient));
			mResend.setBackground(mActivity.getResources().getDrawable(R.drawable.bg_book_btn_selector));
		}

	}

	/**
	 * As soon as the OTP is entered automatically verify it with the server
     * An interface- TextWatcher used to watch changes for verification code - auto fetch code
	 */
	private void editText()
	{
		mOtpCode.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				Log.d(TAG, "afterTextChanged(): Listener applied on OTP edittext");

				mVerificationCode = mOtpCode.getText().toString();

				// Verification starts as soon as exactly six characters are present, whether typed
				// or set by start().
				if (mVerificationCode.length() == OTP_CODE_LENGTH)
				{
					mCountToEnterOtp++;

					if (!showInternetLayout())
					{
						// The literal "null" tells verifyOtp to encrypt the code typed in the
						// field instead of a passed token.
						verifyOtp("null");
					}
				}
			}
		});

	}

	/**
	 * Initializes the views of the OTP screen
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initContentViews(View view)
	{
		Log.d(TAG, "initContentViews(): Initializing views");

		mView = view.findViewById(R.id.otp_internet_layout);
		Button tryAgainButton = (Button) view.findViewById(R.id.try_again);
		tryAgainButton.setOnClickListener(this);

		mOtpText = (TextView) view.findViewById(R.id.otp_text);
		mOtpCode = (EditText) view.findViewById(R.id.otp_code);
		mOtpLowerText = (TextView) view.findViewById(R.id.otp_lower_text);
		mResend = (Button) view.findViewById(R.id.btn_resend);
		mResend.setOnClickListener(this);
		mLogoImageView = (ImageView) view.findViewById(R.id.logo_name);

		mOtpScrollView = (ScrollView) view.findViewById(R.id.otp_scroll_view);

		mMobileTextInputLayout = (TextInputLayout) view.findViewById(R.id.mobile_text_input_layout);
		changeViewsForOtherAppointment();
		setDynamicText();
		editText();

		//To hide keyboard if entered/navigate from the next activity - to remove keyboard focus
		KeyUtils.hideSoftKeyboard(mActivity, mOtpText);

		//to allow touch event on the otp edit text - onTouch() fires
		mOtpCode.setOnTouchListener(this);
	}

	/**
	 * Creates the fragment with its arguments
     *
     * @param status
	 *       condition to check whether coming from book appointment or not
     *
     * @param userPhoneNumber mobile no.
     *
     * @return instance of OTP fragment
	 */
	public static OtpVerifyFragment newInstance(String userPhoneNumber, boolean status)
	{

		Log.d(TAG, "newInstance(): newInstance called");

		OtpVerifyFragment otpVerifyFragment = new OtpVerifyFragment();

		// Bundle used to pass values
		Bundle fragmentBundle = new Bundle();

		// Kept in the arguments Bundle so onCreate can read them back if the fragment is
		// recreated.
		fragmentBundle.putString(KEY_PHONE_NUMBER, userPhoneNumber);
		fragmentBundle.putBoolean(KEY_IS_COMING_FROM_CONFIRM_APPOINTMENT, status);
		otpVerifyFragment.setArguments(fragmentBundle);
		return otpVerifyFragment;
	}

	/**
	 * Save member/patient details to local database
	 */
	private void saveDetailsToDB()
	{
		Log.d(TAG, "saveDetailsToDB()");

		// Names are stored upper-cased as the first name with an empty last name, and the
		// registration date is moved to the local time zone. Entries are changed in place, so the
		// list later handed to the host carries these values.
		BelmelorDatabaseHelper belmelorDatabaseHelper =  BelmelorDatabaseHelper.getInstance(mActivity);
		for (int i = 0; i < mPrimaryUserPatientList.size(); i++)
		{
			PatientDetail patientDetail = mPrimaryUserPatientList.get(i);

			String memberName = patientDetail.getFullName();

			memberName = KeyUtils.convertIntoUpperCase(memberName);
			patientDetail.setPatientFirstName(memberName);
			patientDetail.setPatientLastName("");
			patientDetail.setFullName(memberName);

			patientDetail.setPatientSystemRegristrationDate(DateTimeUtils.getTimeAccordingToTimeZone(patientDetail.getPatientSystemRegristrationDate()));

			belmelorDatabaseHelper.saveProfile(patientDetail);
		}
	}

	/**
	 * set dynamic text of message for user's mobile no.
	 */
	private void setDynamicText()
	{
		Log.d(TAG, "setDynamicText()");

		String topText = (mActivity.getResources().getString(R.string.opt_toptext_start) + " " + "(" + mUserPhoneNumber + ")");
		mOtpText.setText(topText);
		// Resend stays hidden until the countdown passes 0.
		mResend.setVisibility(View.GONE);
	}

	/**
	 * Clears the OTP field and the error shown below it when the OTP is incorrect
	 */
	private void setErrorNullOnNameEditText()
	{
		Log.d(TAG, "setErrorNullOnNameEditText(): Removing the error below name field (Error shows when OTP is incorrect is empty)");
		mOtpCode.setText("");
		mMobileTextInputLayout.setError(null);
		mMobileTextInputLayout.setErrorEnabled(false);
	}

	/**
	 * Shows the no-internet layout in place of the OTP views when there is no connection
     *
     * @return true if the no-internet layout is shown
	 */
	private boolean showInternetLayout()
	{
		Log.d(TAG, "showInternetLayout()");
		//	if there is no internet then show layout and then show interface on click of try again
		if (ConnectivityUtils.isInternetAvailable(mActivity))
		{
			mView.setVisibility(View.GONE);
			mOtpScrollView.setVisibility(View.VISIBLE);//internet available show edittext and buttons
			return false;
		}
		KeyUtils.hideSoftKeyboard(mActivity, mOtpCode);
		mOtpScrollView.setVisibility(View.GONE);//internet not available hide them
		mView.setVisibility(View.VISIBLE);//show corresponding layout
		return true;
	}

	/**
	 * START POINT - start the timer from the otp fragment
     * Start the runnable used in the mHandler
	 */
	private void startTimer()
	{
		if (mHandler != null)
		{
			mHandler.post(mRunnable);// Starting the runnable by posting through Handler
		}
	}

	/**
	 * Called from the timer runnable
     * Displays time left in otp fragment
     *
	 */
	private void timerCount()
	{
		String value1 = String.valueOf(mCountdown);
		// Only the number is wrapped in white font markup. Once it is negative, the whole text is
		// replaced by otp_lowertext and the resend button is shown.
		String value = "<font color='#ffffff'>" + value1 + "</font>";
		mOtpLowerText.setText(Html.fromHtml(mActivity.getResources().getString(R.string.otp_lowertext_start) + " <br />" + mActivity.getResources().getString(R.string.otp_text) + " " + value + " "
				+ mActivity.getResources().getString(R.string.otp_lowertext_end)));
		if (mCountdown < 0)
		{
			KeyUtils.hideSoftKeyboard(mActivity, mOtpText);
			mResend.setVisibility(View.VISIBLE);// If timer ends, user will be able to click on the resend button
			mOtpLowerText.setText(mActivity.getResources().getString(R.string.otp_lowertext));
		}
	}

	/**
	 * create  HTTP request object, add it to the request queue, and supply the access token through getHeaders()
	 *
     * Verify otp as per the mobile number entered through ACCESS TOKEN
     *
     * @param token
	 *      OTP to verify, or "null" to use the entered verification code
	 */
	private void verifyOtp(final String token)
	{
		Log.d(TAG, "verifyOtp()");


		if (!mIsComingFromConfirmAppointment)
		{
			// Only the login flow collects patients in this list. Clearing it first stops a
			// repeated verify from adding the same patients twice.
			mPrimaryUserPatientList.clear();
		}
		if (mProgressDialog != null)
		{
			mProgressDialog.dismiss();
		}
		mProgressDialog = KeyUtils.showProgressDialog(mActivity, mActivity.getResources().getString(R.string.please_wait));

		//Without a symmetric key, the public key is sent to the server first
		if (KeyUtils.getSymmetricKey() == null)
		{
			try
			{
				JSONObject dataToUpdate =  new JSONObject();
				dataToUpdate.put("token",token);

				// The key exchange reports back through onSuccess, which calls verifyOtp again
				// with the "token" value from its response.
				KeyUtils.updatePublicKeyToServer(mActivity, this, "verify_otp", dataToUpdate);
			}
			catch (Exception exception)
			{
				FirebaseCrashlytics.getInstance().recordException(exception);
			}
		}
		else
		{
			String url;
			try
			{
				byte[] symmetricKey = KeyUtils.getSymmetricKey();
				String otp  = "";
				if(!token.equals("null"))
				{
					otp =  URLEncoder.encode(EncodeDecodeInstance.getInstance(symmetricKey).encText(token), "UTF-8");
				}
				else
				{
					otp = URLEncoder.encode(EncodeDecodeInstance.getInstance(symmetricKey).encText(mVerificationCode), "UTF-8");
				}
				Log.d(TAG, " OTp  :" + otp);

				String urlToAppend = UrlConstants.VERIFY_OTP_URL;
				// Phone number and OTP are both encrypted, then URL-encoded so each ciphertext
				// stays inside its own path segment.
				url = urlToAppend.replace("<phoneNumber>", URLEncoder
						.encode(EncodeDecodeInstance.getInstance(symmetricKey).encPhoneNumber(mUserPhoneNumber), "UTF-8"))
						.replace("<otp>", otp);
			}
			catch (Exception exception)
			{
				Log.d(TAG, "verifyOtp(): Exception occurred while encrypting URL, Exception is: " + exception.toString());
				exception.printStackTrace();
				mProgressDialog.dismiss();
				FirebaseCrashlytics.getInstance().recordException(exception);
				KeyUtils.alertMessage(mActivity.getResources().getString(R.string.server_request_failure), mActivity);
				mHandler.removeCallbacks(mRunnable);
				return;
			}

			StringRequest request = new StringRequest(StringRequest.Method.GET, url, response -> {

				Log.d(TAG, "verifyOtp(): Response is: " + response);

				if ((getActivity() != null) && isAdded())
				{
					mProgressDialog.dismiss();

					// A wrong OTP can come back as a success body equal to this string, with case
					// ignored, as well as status 444 in the error path.
					String invalidOtp = mActivity.getResources().getString(R.string.invalid_otp);

					//Invalid OTP
					if (response.equalsIgnoreCase(invalidOtp))
					{
						Log.d(TAG, "verifyOtp(): Invalid OTP");
						KeyUtils.hideSoftKeyboard(mActivity, mOtpText);
						mMobileTextInputLayout.setErrorEnabled(true);
						mMobileTextInputLayout.setError(mActivity.getResources().getString(R.string.otp_alert_message));
						//Clear the entered OTP
						mOtpCode.setText("");
						// mCountToEnterOtp counts six-character submissions, so the seventh
						// rejected code ends the flow with a dialog that goes back. Clearing the
						// field above fires the watcher with length 0, so no new request is sent.
						if (mCountToEnterOtp > 6)
						{
							KeyUtils.showAlertDialog(() -> mActivity.onBackPressed(), getString(R.string.otp_retries_finished), mActivity, getResources().getString(R.string.ok));
						}
					}

					else
					{
						//Handle the response after a short delay
						new Handler().postDelayed(() -> {
							//Success - access token is valid

							//Empty Array - No Members added
							if (response.equalsIgnoreCase("[]"))
							{
									// A bare "[]" body means the number has no members yet. The
									// confirm flow then gets patient id 0 and the login flow goes
									// on to add the first member.
									if (mIsComingFromConfirmAppointment)
									{
										mConfirmOthersAppointmentInterface.sendPatientInfoToActivity(0, mUserPhoneNumber);
									}
									else
									{
										KeyUtils.triggerClickEvent(mFireBaseAnalytics, "add_first_member_from_login");
										mSearchAndAddPrimaryUserInterface.searchAndAddPatient(mUserPhoneNumber);
									}
							}

							//Array of patient details
							else
							{
								try
								{
									// Otherwise the body is an object whose "patients" field holds
									// the encrypted JSON list of patients.
									final JSONObject jsonObject = new JSONObject(response);

									Log.d(TAG, "verifyOtp(): encrypted data :" + jsonObject.getString("patients"));
									byte[] symmetricKey = KeyUtils.getSymmetricKey();
									String decryptedData = EncodeDecodeInstance.getInstance(symmetricKey).decText(jsonObject.getString("patients"));
									Log.d(TAG, "verifyOtp():" + jsonObject.getString("patients"));
									Log.d(TAG, "verifyOtp(): Decrypted data: " + decryptedData);
									String emptyList = "[]";
									final ArrayList<PatientDetail> patientDetails = new Gson().fromJson(decryptedData,
											new TypeToken<ArrayList<PatientDetail>>()
									{
									}.getType());

									// A decrypted empty list leads to no callback at all.
									if (!decryptedData.equals(emptyList))
									{
											if (mIsComingFromConfirmAppointment)
											{
												mConfirmOthersAppointmentInterface.sendPatientListToActivity(patientDetails, mUserPhoneNumber);
											}
											else
											{
												// Patients are saved off the main thread, and the
												// host receives the list only after the save
												// finishes.
												mPrimaryUserPatientList.addAll(patientDetails);
												new SaveMemberDetails(this).execute();
											}

									}
								}

								catch (Exception exception)
								{
									Log.d(TAG, "verifyOtp(): Exception occurred: " + exception.toString());
									FirebaseCrashlytics.getInstance().recordException(exception);
									exception.printStackTrace();
								}

							}
						}, 500);

					}
				}
				// Any response other than an invalid-OTP reply stops the countdown where it is.
				if (!response.equalsIgnoreCase(mActivity.getResources().getString(R.string.invalid_otp)))
				{
					mHandler.removeCallbacks(mRunnable);
				}
			}, error -> {
				Log.d(TAG, "verifyOtp(): Error is: " + error.toString());
				verifyOtpErrorShow(error);
			})
			{
				@Override
				public Map<String, String> getHeaders()
				{
					Map<String, String> map = new HashMap<>();
					// The access token comes from preferences key "token".
					map.put("X-access-token", PreferencesHelper.getStringParameter(mActivity, "token", null));
					return map;
				}
			};

			// Volley retries only while the retry count is at most this maximum, so -1 means one
			// attempt with a 30 second timeout and no retry.
			request.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			BelmelorPatientApplication.getInstance().addToRequestQueue(request);
		}
	}

	/**
     *  show a pop-up message alertMessage()
	 */
	private void verifyOtpErrorShow(VolleyError error)
	{
		mProgressDialog.dismiss();

		final NetworkResponse networkResponse = error.networkResponse;
		String string;
		// Status 444 is checked first, so it is reported as an invalid OTP whatever kind of
		// VolleyError carries it.
		if (networkResponse != null && networkResponse.statusCode == INVALID_OTP_STATUS_CODE)
		{
			// HTTP Status Code: INVALID Status code - Invalid Otp
			string = mActivity.getResources().getString(R.string.invalid_otp);
		}
		else if (error instanceof NetworkError)
		{
			// Network Error, General Alert
			string = mActivity.getResources().getString(R.string.connect_to_internet_connection);
		}
		else
		{
			// other connection problem
			string = mActivity.getResources().getString(R.string.server_request_failure);
		}
		KeyUtils.alertMessage(string, mActivity);
	}

	/**
	 * Hides the no-internet layout if it is shown
	 * @return true if the back press was handled here
     */
	public boolean OtpBackPressed()
	{
		Log.d(TAG, "OtpBackPressed()");

		// Returns true only when it had to hide the no-internet layout, so the host should then
		// skip its own back handling.
		if (mView.getVisibility() == View.GONE)
		{
			return false;
		}
		mView.setVisibility(View.GONE);
		mOtpScrollView.setVisibility(View.VISIBLE);
		return true;
	}

	/**
	 * Prepares this fragment for another number: clears the field and its error and resets both
	 * attempt counters.
	 */
	public void getUpdatedUserPhoneNumber(String userPhoneNumber, boolean isComingFromConfirmAppointment)
	{
		Log.d(TAG, "getUpdatedUserPhoneNumber(): UserPhoneNumber: " + userPhoneNumber + ", IsComingFromConfirmAppointment: " + isComingFromConfirmAppointment);

		setErrorNullOnNameEditText();

		mCountForResendButton = 0;
		mCountToEnterOtp = 0;
		mUserPhoneNumber = userPhoneNumber;
		mIsComingFromConfirmAppointment = isComingFromConfirmAppointment;
		mActivity = getActivity();
	}

	/**
	 * Called when the fragment is first attached to its activity
	 */
	@Override
	public void onAttach(@NonNull Context context)
	{
		super.onAttach(context);

		Log.d(TAG, "onAttach(): onAttach called");

		try
		{
			// Every host must implement ResendOtpInterface. The other callbacks are set only for
			// LoginActivity or ConfirmAppointmentActivity and stay null otherwise, so the
			// confirm-appointment flag has to match the host.
			mResendOtpInterface = (ResendOtpInterface) context;
			mActivity = ((Activity) context);
			if (context instanceof LoginActivity)
			{
				mSearchAndAddPrimaryUserInterface = (SearchAndAddPrimaryUserInterface) context;
				mLoginInterFace = (LoginInterFace) context;
			}
			if(context instanceof ConfirmAppointmentActivity)
			{
				mConfirmOthersAppointmentInterface =(ConfirmOthersAppointmentInterface) context;
			}
		}
		catch (ClassCastException exception)
		{
			// Rethrows with a message naming the host that lacks an interface.
			throw new ClassCastException(context.toString() + mActivity.getResources().getString(R.string.otp_exception_text));
		}
	}

	/**
	 * Called when a view has been clicked.
     * takes the click events of view
	 */
	@Override
	public void onClick(View view)
	{
		Log.d(TAG, "onClick(): onClick called");

		switch (view.getId())
		{
			case R.id.btn_resend:
				KeyUtils.hideSoftKeyboard(mActivity, mOtpText);
				//Remove error message if OTP is incorrect
				setErrorNullOnNameEditText();
				//Resend the OTP
				Log.d(TAG, "onClick(): Resend button clicked");
				mCountForResendButton++;
				// The counter rises before the check, so two resends are allowed. The third press
				// shows the retries-finished dialog and goes back.
				if (mCountForResendButton < 3)// if limit is reached don't send sms.
				{
					if (!showInternetLayout())
					{
						mResendOtpInterface.resendOtpSms(mUserPhoneNumber); //If no Internet --> dont resend otp
						mOtpCode.getText().clear();
						// Restarts the countdown from otpResendCounter (120). The button only
						// shows once the previous countdown has run out.
						mCountdown = otpResendCounter;
						mResend.setVisibility(View.GONE);
						startTimer();
					}
				}
				else
				{
					KeyUtils.showAlertDialog(() -> mActivity.onBackPressed(), getString(R.string.otp_retries_finished), mActivity, getResources().getString(R.string.ok));
				}
				break;

			case R.id.try_again:

				Log.d(TAG, "onClick(): Try again of internet layout clicked");
				mView.setVisibility(View.GONE);
				// Hiding first and then re-checking shows either the OTP views or the no-internet
				// layout again.
				showInternetLayout();//to allow the user to click on back (updating ui) and user to allow the user to check for new internet
				break;
		}
	}

	/**
	 * called to do initial creation of a fragment.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate(): onCreate called");

		if(getArguments()!=null)
		{
			mUserPhoneNumber = getArguments().getString(KEY_PHONE_NUMBER);
			mIsComingFromConfirmAppointment = getArguments().getBoolean(KEY_IS_COMING_FROM_CONFIRM_APPOINTMENT);
		}
	}

	/**
	 * Called to have the fragment instantiate its user interface view
	 */
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreateView(): onCreateView called");
		return inflater.inflate(R.layout.fragment_otp_verify, container, false);
	}

	/**
	 * onFailure callback to be invoked when api-request is not successful.
     * @param error - Volley error
     * @param requestParams - verify otp request
     * @param tag - request tag
	 */
    @Override
    public void onFailure(VolleyError error, JSONObject requestParams, String tag)
    {
		// Failures of the key exchange arrive here and get the same messages as failed verify
		// requests.
		verifyOtpErrorShow(error);
    }

	/**
	 * Called when the hidden state (as returned by isHidden() of the fragment has changed.
	 * Fragments start out not hidden; this will be called whenever the fragment changes state from that.
	 */
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		Log.d(TAG, "onHiddenChanged(): IsHidden: " + hidden);
		mView.setVisibility(View.GONE);
		mOtpScrollView.setVisibility(View.VISIBLE);
		// Every visibility change brings the OTP views back over the no-internet layout. Showing
		// restarts the countdown at 120 and refreshes the header, and hiding stops the timer.
		if (!hidden)
		{
			setErrorNullOnNameEditText();
			mOtpCode.getText().clear();

			mCountdown = otpResendCounter;
			setDynamicText();
			startTimer();

			mOtpText.setFocusable(true);
			mOtpText.setFocusableInTouchMode(true);
			// Focus goes to the header text so the code field does not start focused.
			mOtpText.requestFocus();
		}
		else
		{
			mHandler.removeCallbacks(mRunnable);
			KeyUtils.hideSoftKeyboard(mActivity, mOtpText); //keyboard in otp fragment
		}

	}

	/**
	 * onSuccess callback to be invoked when api-call is successful.
     * @param response - response Json received from the api call
     * @param requestParams - verify otp request, holding the token for access verification
     * @param tag - request tag
	 */
    @Override
    public void onSuccess(JSONObject response, final JSONObject requestParams, final String tag) throws JSONException
    {
		verifyOtp(requestParams.getString("token"));
    }

	/**
	 * Called when a touch event is dispatched to a view. This allows listeners to get a chance to respond before the target view.
     */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (mOtpCode.getText().length() == 0)
		{
			//Remove error below name field - it shows when OTP incorrect - and again otp screen is resent
			setErrorNullOnNameEditText();
		}
		// Returning false lets the EditText still handle the touch itself.
		return false;
	}

	/**
	 * Called immediately after onCreateView
	 */
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{

		Log.d(TAG, "onViewCreated(): onViewCreated called");

		mFireBaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
		initContentViews(view);
		// The handler is created after the views and before startTimer, because startTimer does
		// nothing while it is null.
		mHandler = new Handler();
		startTimer();
		super.onViewCreated(view, savedInstanceState);

	}

	/**
     * START POINT
     * start the process of assigning verification code
     *
     * @param verificationCode
	 *            Verification code used to verify OTP
     * @param token
     *            token as verification code
	 */
	public void start(String verificationCode, String token)
	{

		Log.d(TAG, "start(): Verification Code received");

		if (verificationCode == null)
		{
			return;
		}
		// "itsToken" marks the token path. Any other code is written into the field, and the text
		// watcher sends it once it has six characters.
		if (verificationCode.equals("itsToken"))
		{
			verifyOtp(token);
		}
		else
		{
			mVerificationCode = verificationCode;
			mOtpCode.setText(verificationCode);
		}

	}

}
