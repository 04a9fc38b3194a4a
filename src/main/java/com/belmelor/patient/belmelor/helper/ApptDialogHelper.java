/*
 * Asks the user to confirm moving an existing appointment to a new slot and, on Yes, sends the
 * change to the server and stores the result locally. The host activity first fills in doctor,
 * patient, appointment, day, availability and buffer data through the setters. showAlertBox may
 * run the same-shift check, then shows a progress fragment or a battery-saver tracker and calls
 * postUpdatePatientBookingInfoSave. That method either starts a key exchange, whose onSuccess
 * calls it again, or sets the slot bit in the shared weekly bitmap and posts the encrypted update;
 * the response is decrypted and saved, and an error clears the bit.
 */
package com.belmelor.patient.belmelor.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.BookAppointmentsActivity;
import com.belmelor.patient.belmelor.activity.ConfirmAppointmentActivity;
import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.belmelor.patient.belmelor.constants.UrlConstants;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.fragment.RectangularProgressDialogFragment;
import com.belmelor.patient.belmelor.model.BookAppointment;
import com.belmelor.patient.belmelor.model.BookingWhileBatterySaverEnable;
import com.belmelor.patient.belmelor.model.DoctorAvailabilityHour;
import com.belmelor.patient.belmelor.model.MeanBuffers;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one reschedule's data between the setter calls and the asynchronous response, and receives
 * the key-exchange callbacks through ApiInterface.
 */
public class ApptDialogHelper implements ApiInterface {

	private static final String TAG = ApptDialogHelper.class.getName();
	/**
	 * Set only in battery-saver mode, by casting the dialog's context when it is a
	 * BookAppointmentsActivity.
	 */
	private ShowProgressDialogBookActivityInteraction mShowProgressDialogBookActivityInteraction;
	/**
	 * Set only in battery-saver mode, by casting the dialog's context when it is a
	 * ConfirmAppointmentActivity.
	 */
	private ShowProgressDialogConfirmActivityInteraction mShowProgressDialogConfirmActivityInteraction;
	/**
	 * Shown when battery saver is off. Whether it is visible when the response arrives decides if
	 * results go to it or to mBookingWhileBatterySaverEnable.
	 */
	private RectangularProgressDialogFragment progressDialogFragment = new RectangularProgressDialogFragment();

	/**
	 * Stays null with the ConfirmActInterface constructor; calls on it are guarded by
	 * isActivityBookAppointment, which is true only for a BookAppointmentsActivity.
	 */
	private ApptDialogHelper.DialogHelperInterface mDialogHelperInterface;

	/**
	 * Created in battery-saver mode, or lazily in the response handler when the fragment is not
	 * visible.
	 */
	private BookingWhileBatterySaverEnable mBookingWhileBatterySaverEnable;

	private AppCompatActivity mActivity;
	private FirebaseAnalytics mFireBaseAnalytics;
	private FragmentManager mFragmentManager;

	private List<DoctorAvailabilityHour> mDoctorAvailabilityHourList;
	private List<MeanBuffers> mMeanBuffers;

	private long mPatientId;
	private long mAppointmentId;
	private long mSlotTime;
	/**
	 * Parsed from mAppointmentDateTime when Yes is pressed and passed to both progress objects.
	 */
	private long mAppointmentDateTimeFinal;
	private long mDoctorId;
	private long mAddressId;

	private String mAppointmentDateTime;
	private String mDoctorAddress;
	private String mDoctorName;

	/**
	 * Key used to pick the MeanBuffers entry when a slot bit is set or cleared.
	 */
	private String mSelectedDay;

	/**
	 * When true, showAlertBox runs the same-shift check first.
	 */
	private boolean mIsArrived;

	private boolean isActivityBookAppointment;

	private static final long EXTRA_GMT_TIME = 19800000; // in millis milli*60sec*60min*5.5hour where 5.5 is extra GMT time

	/**
	 * The argument must be an AppCompatActivity or the cast throws. mDialogHelperInterface stays
	 * null here, so the No button and rectangularDialogIsActive skip their callbacks.
	 */
	public ApptDialogHelper(ConfirmActInterface confirmActInterface) {
		mActivity = (AppCompatActivity) confirmActInterface;
		setFragmentManager();
		initFireBaseAnalytics(mActivity);
	}

	/**
	 * The implementer must also be an AppCompatActivity, since it is cast to one.
	 */
	public ApptDialogHelper(DialogHelperInterface dialogHelperInterface) {
		this.mDialogHelperInterface = dialogHelperInterface;
		mActivity = (AppCompatActivity) mDialogHelperInterface;
		if (mDialogHelperInterface instanceof BookAppointmentsActivity) {
			isActivityBookAppointment = true;
		}
		setFragmentManager();
		initFireBaseAnalytics(mActivity);
	}

	/**
	 * Reads the "update_appointment" field of the JSON response and decrypts it with the current
	 * symmetric key. Any failure, such as bad JSON, a missing field or a decrypt error, is logged
	 * to Crashlytics and yields null.
	 */
	private String getUpdateAppointmentEncryptedDataFromServer(String response) {
		Log.d(TAG, "getUpdateAppointmentEncryptedDataFromServer(): Response is: " + response);
		String decryptedString = null;
		try {
			JSONObject mRes_json = new JSONObject(response);
			decryptedString = EncodeDecodeInstance.getInstance(KeyUtils.getSymmetricKey()).decText(mRes_json.getString("update_appointment"));
			Log.d(TAG, "getUpdateAppointmentEncryptedDataFromServer(): Decrypted data " + decryptedString);
		} catch(Exception e) {
			Log.d(TAG, "getUpdateAppointmentEncryptedDataFromServer(): Exception occurred " + e.toString());
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return decryptedString;
	}

	private void initFireBaseAnalytics(Context context) {
		mFireBaseAnalytics = FirebaseAnalytics.getInstance(context);
	}

	/**
	 * Refuses a reschedule only when the old arrived time, the new slot and the current time all
	 * fall inside one availability window of the new slot's day. It relies on mAppointmentId,
	 * mSlotTime and mDoctorAvailabilityHourList being set. It shows its own toast before returning
	 * false.
	 */
	private boolean isReschedulePossible(Context mContext) {
		Log.d(TAG, "isReschedulePossible(): Checking if reschedule is possible (If the shift is not same)");
		try {
			long oldAppointmentTime = BelmelorDatabaseHelper.getInstance(mContext).getArrivedAppointmentTimeInLong(String.valueOf(mAppointmentId));
			// Zero means no arrived time is stored for this appointment, so the reschedule is
			// allowed without checking windows.
			if(oldAppointmentTime != 0) {
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				long currentTime = new Date().getTime();
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(mSlotTime);
				if (sdf1.format(cal.getTime()).equals(sdf1.format(currentTime))) {
					cal.setTimeInMillis(new Date().getTime());
				}
				// Clears the time of day, giving local midnight of the slot's day. EXTRA_GMT_TIME
				// is then added, and each window's start and end are offsets from that base.
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				long selectedDay = cal.getTimeInMillis();
				selectedDay += EXTRA_GMT_TIME;
				for (DoctorAvailabilityHour info : mDoctorAvailabilityHourList) {
					Log.d(TAG, "CurrentTime = " + currentTime + " StartTime = " + (info.getLongStartTime() + selectedDay) + " EndTime = " + (info.getLongEndTime() + selectedDay));
					// Each window is half-open, [start, end). For example, with a window from
					// base+S to base+E, an old time at base+S and the current time before base+E,
					// a new slot at base+E or later passes this window.
					if (currentTime < (info.getLongEndTime() + selectedDay) && currentTime >= (info.getLongStartTime() + selectedDay) && mSlotTime < (info.getLongEndTime() + selectedDay) && mSlotTime >= (info.getLongStartTime() + selectedDay) && oldAppointmentTime < (info.getLongEndTime() + selectedDay) && oldAppointmentTime >= (info.getLongStartTime() + selectedDay)) {
						Toast.makeText(mActivity, mActivity.getResources().getString(R.string.cant_reschedule), Toast.LENGTH_LONG).show();
						return false;
					}
				}
			}
			// Reached when the list has no window containing all three times.
			return true;
		} catch (ParseException e) {
			Toast.makeText(mActivity, "can't reschedule", Toast.LENGTH_SHORT).show();
			Log.d(TAG, "isReschedulePossible(): Exception Occur");
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Sends one reschedule. The slot and the flag values feed the key-exchange payload, and
	 * consultingFees and onlinePaymentAvailableDoctor are passed on to saveBookAppointmentDetail
	 * when the response is saved.
	 */
	private void postUpdatePatientBookingInfoSave(final long doctorID, final long patientID, final long addressId, final String appointmentDateTime, final String status, final long appointmentID, final String actualApptTime, final String updateDtm, final long slot, final boolean onlinePaymentAvailableDoctor, final int consultingFees){
		Log.d(TAG, "postUpdatePatientBookingInfoSave(): DoctorId: " + doctorID + ", PatientId: " + patientID + ", AddressId: " + addressId + ", ModeOfAppointment: mobileapp, AppointmentDateTime: " + appointmentDateTime + ", Status: " + status + ", AppointmentId: " + appointmentID + ", ActualTime: " + actualApptTime + ", UpdateDtm: " + updateDtm);
		// With no symmetric key yet, the fields go to the key exchange with this helper as
		// callback. onSuccess reads back exactly these keys and calls this method again. No slot
		// bit is set and nothing is posted on this pass.
		if(KeyUtils.getSymmetricKey() == null) {
			JSONObject object = new JSONObject();
			try {
				object.put("appt_patient_id", patientID);
				object.put("appt_doctor_id", doctorID);
				object.put("appointment_datetime", appointmentDateTime);
				object.put("status", status);
				object.put("appt_address_id", addressId);
				object.put("appointment_id", appointmentID);
				object.put("actual_appointment_time", actualApptTime);
				object.put("updatedtm", updateDtm);
				object.put("consulting_fee", consultingFees);
				object.put("online_payment_available", onlinePaymentAvailableDoctor);
				object.put("slot", slot);
			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
			KeyUtils.updatePublicKeyToServer(mActivity, this, "update_appointment", object);
		} else {
			//Update the booked slot array
			updateBookedSlotsArray(slot, true);

			// The slot bit is set just before this, so the weekly bitmap posted below already
			// includes the new slot. The error listener clears it again.
			final JSONObject appointmentInJsonObject = new JSONObject();
			try {
				appointmentInJsonObject.put("appt_patient_id", patientID);
				appointmentInJsonObject.put("appt_doctor_id", doctorID);
				appointmentInJsonObject.put("mode_of_appointment", "mobileapp");
				appointmentInJsonObject.put("appointment_datetime", appointmentDateTime);
				appointmentInJsonObject.put("status", status);
				appointmentInJsonObject.put("appt_address_id", addressId);
				appointmentInJsonObject.put("appointment_id", appointmentID);
				appointmentInJsonObject.put("actual_appointment_time", actualApptTime);
				appointmentInJsonObject.put("updatedtm", updateDtm);
				// Sends the whole shared weekly bitmap, not only the changed slot.
				appointmentInJsonObject.put("booked_slots_for_week", KeyUtils.getJSONArray(KeyUtils.bookedSlotsForWeek));
				appointmentInJsonObject.put("otp_status", 0);
				appointmentInJsonObject.put("fees_paid", 0);
				// The zone offset is sent only when DateTimeUtils reports a zone other than IST.
				if (DateTimeUtils.getOtherThanISTTimeZone() != null) {
					appointmentInJsonObject.put("zone_offset", DateTimeUtils.getOtherThanISTTimeZone());
				}
				Log.d(TAG, "postUpdatePatientBookingInfoSave(): JSON Object is: " + appointmentInJsonObject.toString());
			} catch (JSONException exception) {
				Log.d(TAG, "postUpdatePatientBookingInfoSave(): Exception occurred: " + exception.toString());
				FirebaseCrashlytics.getInstance().recordException(exception);
				exception.printStackTrace();
			}

			StringRequest postRequest = new StringRequest(Request.Method.POST, UrlConstants.POST_UPDATE_BOOKING_APPOINTMENT_URL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, "postUpdatePatientBookingInfoSave(): Response is: " + response);
						// A literal empty JSON object is read as a refusal: nothing is saved and
						// no success is reported to either progress object.
						if (response.equalsIgnoreCase("{}")) {
							Log.d(TAG, "postUpdatePatientBookingInfoSave(): In Response: Cannot create appointment" + response);
							Toast.makeText(mActivity, "Sorry, can't create appointment for same day", Toast.LENGTH_SHORT).show();
						} else {
							String result = getUpdateAppointmentEncryptedDataFromServer(response);
							Log.d(TAG, "postUpdatePatientBookingInfoSave(): Decrypted data " + result);
							// A null result skips saving but still reaches the success signalling
							// below.
							if (result != null) {
								try {
									JSONObject mJSONObject = new JSONObject(result);
									saveBookAppointmentDetail(mJSONObject, consultingFees, onlinePaymentAvailableDoctor);
									// When the fragment is showing, it gets the patient id.
									// Otherwise the battery-saver tracker is pointed at the
									// appointment id from the response.
									if (progressDialogFragment.isVisible()) {
										progressDialogFragment.setPatientId(patientID);
									} else {
										// The tracker may not exist yet if the fragment was used
										// but is no longer visible. It is then created with the
										// old appointment id first.
										if (mBookingWhileBatterySaverEnable == null) {
											mBookingWhileBatterySaverEnable = new BookingWhileBatterySaverEnable(mAppointmentDateTimeFinal, mActivity, true);
											mBookingWhileBatterySaverEnable.setAppointmentID(String.valueOf(mAppointmentId), mActivity, null, false);
										}
										mBookingWhileBatterySaverEnable.setAppointmentID(mJSONObject.getString("appointment_id"), mActivity, null, false);
									}
								} catch (JSONException exp) {
									Log.d(TAG, "postUpdatePatientBookingInfoSave(): Exception occurs: " + exp.toString());
									FirebaseCrashlytics.getInstance().recordException(exp);
									exp.printStackTrace();
								}
							}
							// Success goes to the visible fragment, or else to the tracker,
							// created lazily as above.
							if (progressDialogFragment.isVisible()) {
								progressDialogFragment.setIsPost1Successful(true);
							} else {
								if (mBookingWhileBatterySaverEnable == null) {
									mBookingWhileBatterySaverEnable = new BookingWhileBatterySaverEnable(mAppointmentDateTimeFinal, mActivity, true);
									mBookingWhileBatterySaverEnable.setAppointmentID(String.valueOf(mAppointmentId), mActivity, null, false);
								}
								mBookingWhileBatterySaverEnable.setIsPostSuccessful(true);
							}
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(TAG, "postUpdatePatientBookingInfoSave(): onErrorResponse: " + error.toString());
						// Resets the shared response flag and removes the bit set before sending,
						// so the local bitmap drops the failed slot.
						KeyUtils.mIsResponseReceivedForReschedule = false;
						updateBookedSlotsArray(slot, false);
						if (progressDialogFragment.isVisible())
							progressDialogFragment.setIsPost1Successful(false);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				return putTokenIntoHeader();
			}

			// Encrypts the JSON built above with the symmetric key read at send time. If
			// encryption fails, the map goes out empty. The decrypted copy is only logged.
			@Override
			protected Map<String, String> getParams() {
				HashMap<String, String> params = new HashMap<>();
				byte[] symKey = KeyUtils.getSymmetricKey();
				try {
					String encodedString = EncodeDecodeInstance.getInstance(symKey).encText(appointmentInJsonObject.toString());
					Log.d(TAG, "postUpdatePatientBookingInfoSave(): Appointment Encrypted: " + encodedString);
					params.put("update_appointment", encodedString);
					String decodedString = EncodeDecodeInstance.getInstance(symKey).decText(encodedString);
					Log.d(TAG, "postUpdatePatientBookingInfoSave(): Appointment Decrypted: " + decodedString);
				} catch (Exception e) {
					Log.d(TAG, "postUpdatePatientBookingInfoSave(): Exception occurs " + e.toString());
					FirebaseCrashlytics.getInstance().recordException(e);
					e.printStackTrace();
				}
				return params;
			}
		};
		// A 30-second timeout with a retry count of -1: Volley's retry check fails after the first
		// timeout, so the request is never resent.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		BelmelorPatientApplication.getInstance().addToRequestQueue(postRequest);
		}
	}

	/**
	 * The token comes from the preferences key "token". If none is stored, the header value is
	 * null.
	 */
	private Map<String, String> putTokenIntoHeader() {
		Log.d(TAG, "putTokenIntoHeader(): Assigning the token to header");
		HashMap<String, String> headers = new HashMap<>();
		String token = PreferencesHelper.getStringParameter(mActivity, "token", null);
		headers.put("X-access-token", token);
		return headers;
	}

	/**
	 * Builds a BookAppointment from the server's ids, status and update time, plus the doctor and
	 * date fields held by this helper. Field errors inside the try are logged and leave those
	 * fields unset.
	 */
	private void saveBookAppointmentDetail(JSONObject jsonObject, int consultingFees, boolean onlinePaymentAvailableDoctor) throws JSONException {
		Log.d(TAG, "saveBookAppointmentDetail(): Response is: " + jsonObject.toString());
		BookAppointment bookAppointment = new BookAppointment();
		try {
			bookAppointment.setDoctorId(jsonObject.getString("appt_doctor_id"));
			bookAppointment.setAppointmentId(jsonObject.getString("appointment_id"));
			bookAppointment.setAddress(mDoctorAddress);
			bookAppointment.setDoctorName(mDoctorName);
			bookAppointment.setAppointmentDateTime(mAppointmentDateTime);
			bookAppointment.setAppointmentDateTimeLong(mAppointmentDateTime);
			bookAppointment.setPatientId(String.valueOf(mPatientId));
			bookAppointment.setAppointmentStatus(jsonObject.getString("status"));
			bookAppointment.setLastModifiedDateTime(DateTimeUtils.getTimeAccordingToTimeZone(jsonObject.getString("updatedtm")));
			bookAppointment.setBookingAllowed(true);
		} catch (JSONException jse) {
			Log.d(TAG, "saveBookAppointmentDetail(): Exception occurred " + jse.toString());
			FirebaseCrashlytics.getInstance().recordException(jse);
			jse.printStackTrace();
		}
		// This getString is outside the try, so a missing appointment_id throws to the caller. A
		// matching id updates only the date/time and status of the existing row; any other id is
		// saved as a new booking.
		if(jsonObject.getString("appointment_id").equals(String.valueOf(mAppointmentId))) {
			// Update Booking appointment detail if appointment already exists
			Log.d(TAG, "saveBookAppointmentDetail(): Update Booking appointment detail if appointment already exists");
			BelmelorDatabaseHelper.getInstance(mActivity).updateBookAppointmentDateAndTime(bookAppointment.getAppointmentId(), bookAppointment.getAppointmentDateTime(), bookAppointment.getAppointmentStatus());
		} else {
			// Save Booking appointment detail if appointment does not exists
			Log.d(TAG, "saveBookAppointmentDetail(): Save Booking appointment detail if appointment does not exists");
			BelmelorDatabaseHelper.getInstance(mActivity).saveBookAppointment(bookAppointment);
		}
		// Set only after the database write; both error paths reset it to false.
		KeyUtils.mIsResponseReceivedForReschedule = true;
	}

	private void setFragmentManager() {
		mFragmentManager = mActivity.getSupportFragmentManager();
	}

	/**
	 * Sets or clears one bit in the shared weekly bitmap, indexed by the slot's day and hour. The
	 * bit position within the hour comes from that hour's mean and buffer values for mSelectedDay.
	 */
	private void updateBookedSlotsArray(long selectedSlot, boolean forAddOrDelete) {
		Log.d(TAG, "updateBookedSlotsArray(): SlotStartTime: " + selectedSlot + ", IsBooked: " + forAddOrDelete);
		MeanBuffers selectMeanBuffer = KeyUtils.getSelectedMeanBuffer(mMeanBuffers, mSelectedDay);
		int day_of_week_index = KeyUtils.getDayIndex(selectedSlot);
		int hour_of_day_index = KeyUtils.calculatePositionInDay(selectedSlot);
		List<Integer> meanList = selectMeanBuffer.getMeanList();
		List<Integer> bufferList = selectMeanBuffer.getBufferList();
		// The mean and buffer lists are read at (hour index − 6) * 2; for example, hour index 9
		// gives startIndex 6. An hour index below 6 gives a negative index, and get throws.
		int startIndex = (hour_of_day_index - 6) * 2;
		int interval_of_meanAndBuff = KeyUtils.calculatePositionInHour(selectedSlot, meanList.get(startIndex), bufferList.get(startIndex));
		// With position 3 the mask is 1<<3 = 8. OR sets that bit to mark the slot booked; AND with
		// ~8 clears it and leaves the others.
		if(forAddOrDelete)
			KeyUtils.bookedSlotsForWeek[day_of_week_index][hour_of_day_index] = KeyUtils.bookedSlotsForWeek[day_of_week_index][hour_of_day_index] | (1 << interval_of_meanAndBuff);
		else
			KeyUtils.bookedSlotsForWeek[day_of_week_index][hour_of_day_index] = KeyUtils.bookedSlotsForWeek[day_of_week_index][hour_of_day_index] & ~(1 << interval_of_meanAndBuff);
	}

	public void setArrivedStatus(boolean arrivedStatus) {
		mIsArrived = arrivedStatus;
	}

	/**
	 * addressId widens from int to long.
	 */
	public void setDoctorDetails(String doctorName, String doctorAddress, long docId, int addressId) {
		mDoctorAddress = doctorAddress;
		mDoctorName = doctorName;
		mDoctorId = docId;
		mAddressId = addressId;
	}

	/**
	 * appointmentDateTime must parse with BelmelorDatabaseHelper.sTimeFormatter, or the Yes button
	 * only shows an error toast and sends nothing.
	 */
	public void setAppointmentData(long appointmentId, long slotTime, String appointmentDateTime) {
		mAppointmentId = appointmentId;
		mSlotTime = slotTime;
		mAppointmentDateTime = appointmentDateTime;
	}

	public void setmPatientId(long patientId) {
		mPatientId = patientId;
	}

	public void setSelectedDay(String selectedDay) {
		mSelectedDay = selectedDay;
	}

	public void setDoctorAvailabilityHourList(List<DoctorAvailabilityHour> doctorAvailabilityHourList) {
		mDoctorAvailabilityHourList = doctorAvailabilityHourList;
	}

	public void setMeanBuffers(List<MeanBuffers> meanBuffers) {
		mMeanBuffers = meanBuffers;
	}

	/**
	 * Shows the confirmation dialog for the slot in mSlotTime. The setters must have run first.
	 * The context is used for the dialog and, in battery-saver mode, cast to the activity's
	 * progress interface.
	 */
	public void showAlertBox(Context context, final boolean isAppointmentDraft, final boolean onlinePaymentAvailableDoctor, final int consultingFees) {
		Log.d(TAG, "alertMessageForConfirmationBooking(): Message to ask for booking confirmation");
		// The same-shift check runs only for arrived appointments.
		if (mIsArrived) {
			if (!isReschedulePossible(mActivity)) {
				return;
			}
		}
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy 'at' hh:mm a", Locale.getDefault());
		String time = sdf.format(new Date(mSlotTime));
		AlertDialog.Builder alertDialogBuilders = new AlertDialog.Builder(context);
		alertDialogBuilders.setTitle(mActivity.getString(R.string.reschedule));
		// Not cancelable, so only the two buttons close the dialog.
		alertDialogBuilders.setMessage(mActivity.getString(R.string.is_appt_to_reschedule) + " " + time).setCancelable(false)
				.setNegativeButton(R.string.no_text,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								// Restarts the book activity's timer when the user declines;
								// skipped for other hosts.
								if (isActivityBookAppointment)
									mDialogHelperInterface.timerStart();
							}
						})
				.setPositiveButton(R.string.yes_text,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								KeyUtils.triggerClickEvent(mFireBaseAnalytics, "reschedule_confirmed");
								SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
								Date date = new Date();
								String updatetime = format.format(date);
								// Draft bookings keep the "Draft" status; all others are sent as
								// "Confirmed".
								String status = isAppointmentDraft ? "Draft" : "Confirmed";
								try {
									Date date1 = BelmelorDatabaseHelper.sTimeFormatter.parse(mAppointmentDateTime);
									mAppointmentDateTimeFinal = date1.getTime();
									// In battery-saver mode, the activity's own progress dialog is
									// shown and a fresh tracker follows the result. Otherwise the
									// rectangular fragment is shown and receives the result.
									if(KeyUtils.isPowerSaveModeEnable(mActivity)) {
										if (context instanceof BookAppointmentsActivity) {
											mShowProgressDialogBookActivityInteraction = (ShowProgressDialogBookActivityInteraction) context;
											mShowProgressDialogBookActivityInteraction.showProgressDialog();
										}
										if (context instanceof ConfirmAppointmentActivity) {
											mShowProgressDialogConfirmActivityInteraction = (ShowProgressDialogConfirmActivityInteraction) context;
											mShowProgressDialogConfirmActivityInteraction.showProgressDialog();
										}
										mBookingWhileBatterySaverEnable = new BookingWhileBatterySaverEnable(mAppointmentDateTimeFinal, mActivity, true);
										mBookingWhileBatterySaverEnable.setAppointmentID(String.valueOf(mAppointmentId), mActivity, null, false);
									} else {
										progressDialogFragment.setAppointmentIDAndOnlinePaymentAvailableDoctor(String.valueOf(mAppointmentId), mActivity, onlinePaymentAvailableDoctor, null, false);
										progressDialogFragment.showDialogFragment(mAppointmentDateTimeFinal, mFragmentManager);
										if (isActivityBookAppointment) {
											mDialogHelperInterface.rectangularDialogIsActive();
										}
									}
									// Falls back to the new date/time when the database has no
									// actual time for this appointment.
									String actualAppointmentDateTime = BelmelorDatabaseHelper.getInstance().getAppointmentActualDateTime(mAppointmentId);
									postUpdatePatientBookingInfoSave(mDoctorId, mPatientId, mAddressId, mAppointmentDateTime, status, mAppointmentId, actualAppointmentDateTime == null ? mAppointmentDateTime : actualAppointmentDateTime, updatetime, mSlotTime, onlinePaymentAvailableDoctor, consultingFees);
								} catch (ParseException parseException) {
									Log.d(TAG, "showAlertBox: Exception occurs: " + parseException.toString());
									Toast.makeText(mActivity, "can't reschedule", Toast.LENGTH_SHORT).show();
									FirebaseCrashlytics.getInstance().recordException(parseException);
									parseException.printStackTrace();
								}
								// Dismissed whether or not the parse succeeded.
								dialog.dismiss();
							}
						});
        	AlertDialog alert = alertDialogBuilders.create();
        alert.show();
	}

	@Override
	public void onSuccess(JSONObject response, JSONObject requestParams, String tag) throws JSONException {
		// Only the "update_appointment" exchange is handled. The same fields are read back from
		// the request params and passed in again.
		if(tag.equalsIgnoreCase("update_appointment")) {
			// If the key is still missing, this call goes back to the key exchange rather than
			// posting.
			postUpdatePatientBookingInfoSave(requestParams.getLong("appt_doctor_id"),requestParams.getLong("appt_patient_id"), requestParams.getLong("appt_address_id"), requestParams.getString("appointment_datetime"), requestParams.getString("status"), requestParams.getLong("appointment_id"),requestParams.getString("actual_appointment_time"), requestParams.getString("updatedtm"), requestParams.getLong("slot"), requestParams.getBoolean("online_payment_available"), requestParams.getInt("consulting_fee"));
		}
	}

	@Override
	public void onFailure(VolleyError error, JSONObject requestParams, String tag) {
		// Resets the shared flag and clears the bit for mSlotTime, then reports failure to the
		// fragment if it is showing.
		KeyUtils.mIsResponseReceivedForReschedule = false;
		updateBookedSlotsArray(mSlotTime, false);
		if (progressDialogFragment.isVisible())
			progressDialogFragment.setIsPost1Successful(false);
	}

	/**
	 * Implemented by the book activity to show its own progress UI in battery-saver mode.
	 */
	public interface ShowProgressDialogBookActivityInteraction {
		void showProgressDialog();
	}

	/**
	 * Implemented by the confirm activity to show its own progress UI in battery-saver mode.
	 */
	public interface ShowProgressDialogConfirmActivityInteraction {
		void showProgressDialog();
	}

	/**
	 * Callbacks into the book activity: restarting its timer after No, and noting that the
	 * rectangular dialog is showing.
	 */
	public interface DialogHelperInterface {
		void timerStart();
		void rectangularDialogIsActive();
	}

	/**
	 * Marker for hosts that use the ConfirmActInterface constructor.
	 */
	public interface ConfirmActInterface {

	}
}
