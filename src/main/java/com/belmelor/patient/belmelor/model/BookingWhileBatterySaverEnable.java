/*
 * Polls the server for the outcome of a booking or reschedule that has already been posted, and
 * reports it to the screen that created this object. A caller sets the appointment id and patient
 * id, then calls setIsPostSuccessful(true). getAppointmentStatus then fetches the encrypted
 * status; when no symmetric key exists it first registers a key through KeyUtils, and onSuccess
 * restarts the fetch. Pending, empty or failed results go through setStatusIsPending or
 * setIsAppointmentCancelled, which share checkpointNumber so that at most four extra polls happen
 * before a final message. A confirmed result goes to setIsAppointmentBooked, whose flag stops
 * further polling and messages.
 */
package com.belmelor.patient.belmelor.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.BookAppointmentsActivity;
import com.belmelor.patient.belmelor.activity.ConfirmAppointmentActivity;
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
import com.belmelor.patient.belmelor.service.CheckForConfirmAppt;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ApiInterface so that it can be passed as the callback for the key exchange started in
 * getAppointmentStatus.
 */
public class BookingWhileBatterySaverEnable implements ApiInterface {
    private static final String TAG = BookingWhileBatterySaverEnable.class.getSimpleName();
    private Activity mActivity;
    private String mAppointment_Id;
    private String mAppointmentType;
    /**
     * Once true, getAppointmentStatus sends no more requests, and setIsAppointmentCancelled and
     * setIsAppointmentBooked only log.
     */
    private boolean mIsAppointmentBooked = false;
    /**
     * mAppointmentDateTimeInitial is the stored time before a reschedule, read from the database.
     * mAppointmentDateTimeFinal is the requested time given to the constructor.
     * appointmentDateTimeNew is the server's time in milliseconds, and it is compared directly
     * with the requested time.
     */
    private long mAppointmentDateTimeInitial, mAppointmentDateTimeFinal, appointmentDateTimeNew;
    private BelmelorDatabaseHelper mBelmelorDatabaseHelper;
    private boolean mIsReschedule;
    private long mPatientId;
    private String appointmentStatus;
    private boolean isOtherNumber;
    /**
     * Counts the extra status polls made so far and is shared by the pending path and the error
     * path. It rises from 0 to at most 4; at 4 both paths stop polling and show a final message
     * instead.
     */
    private int checkpointNumber = 0;

    /**
     * Prefix of the message shown when the server keeps a different time than the one requested;
     * the formatted server time is appended after " for ".
     */
    private String rescheduleFailed = "Cannot Reschedule";

    private ConfirmAppointmentAndBatterySavingModeEnabledInteraction
            mBookAppointmentAndBatterySavingModeEnabledInteraction;
    private RescheduleAppointmentAndBatterySavingModeEnabledInteraction
            mRescheduleAppointmentAndBatterySavingModeEnabledInteraction;

    /**
     * The context must be an Activity, or the cast throws. For ConfirmAppointmentActivity or
     * BookAppointmentsActivity it must also implement the matching interface, and only that one
     * listener is set, so any other activity gets no callbacks. A timeInLong of 0 leaves the
     * requested time at 0.
     */
    public BookingWhileBatterySaverEnable(long timeInLong, Context context, boolean isReschedule) {
        Log.d(TAG ,"BookingWhileBatterySaverEnable");
        if (timeInLong != 0)
            mAppointmentDateTimeFinal = timeInLong;
        mIsReschedule = isReschedule;
        mActivity = (Activity) context;
        if (context instanceof ConfirmAppointmentActivity)
            mBookAppointmentAndBatterySavingModeEnabledInteraction =
                    (ConfirmAppointmentAndBatterySavingModeEnabledInteraction) context;
        if (context instanceof BookAppointmentsActivity)
            mRescheduleAppointmentAndBatterySavingModeEnabledInteraction =
                    (RescheduleAppointmentAndBatterySavingModeEnabledInteraction) context;
    }

    /**
     * Called after the key exchange started in getAppointmentStatus succeeds, so the status fetch
     * runs again with the new key without advancing checkpointNumber.
     */
    @Override
    public void onSuccess(JSONObject response, JSONObject requestParams, String tag) {
        getAppointmentStatus();
    }

    @Override
    public void onFailure(VolleyError error, JSONObject requestParams, String tag) {
        // A failed key exchange counts as a server error and takes the shared retry path.
        setIsAppointmentCancelled("Error with server");
        appointmentStatus = null;
    }

    /**
     * Sends a final message to whichever listener matches the activity type; the type checks keep
     * it from calling a listener the constructor never set.
     */
    private void displayText(String text, Drawable icon, String status) {
        Log.d(TAG, "displayText: ");
        if (mActivity instanceof ConfirmAppointmentActivity) {

            mBookAppointmentAndBatterySavingModeEnabledInteraction.bookedAppointmentStatusInBatterySavingMode(text,
                    mAppointment_Id, icon, status, mAppointmentType, isOtherNumber);
        }
        if (mActivity instanceof BookAppointmentsActivity) {

            mRescheduleAppointmentAndBatterySavingModeEnabledInteraction.rescheduledAppointmentStatusInBatterySavingMode(text,
                    mAppointment_Id, icon, status);
        }
    }

    /**
     * Needs mAppointment_Id set through setAppointmentID first. When online and not yet booked, it
     * sends one encrypted GET, or, with no symmetric key, registers a key and waits for onSuccess
     * or onFailure. When offline, or once booked, it goes straight to setIsAppointmentCancelled,
     * which either retries or only logs.
     */
    private void getAppointmentStatus() {
        Log.d(TAG, "getAppointmentStatus: ");
        if (mBelmelorDatabaseHelper == null)
            mBelmelorDatabaseHelper = BelmelorDatabaseHelper.getInstance(mActivity);

        if (ConnectivityUtils.isInternetAvailable(mActivity) && !mIsAppointmentBooked) {
            byte[] mSymmetricKey = KeyUtils.getSymmetricKey();
            String appointment_url = null;
            if (mSymmetricKey == null)
                KeyUtils.updatePublicKeyToServer(mActivity, this, "get_appt_status", null);
            else {
                try {
                    Log.d(TAG, "getAppointmentStatus(), Appointment id is : " + mAppointment_Id);
                    // The id is encrypted with the symmetric key and URL-encoded so that the
                    // ciphertext can be substituted into the URL template.
                    String mEncryptedAppointment_Id = URLEncoder.encode(EncodeDecodeInstance.getInstance(KeyUtils.getSymmetricKey()).encText(mAppointment_Id), "UTF-8");
                    Log.d(TAG, "getAppointmentStatus(), URLs :" + mEncryptedAppointment_Id);
                    appointment_url = UrlConstants.GET_APPOINTMENT_FOR_NOTIFICATION.replace("<appointment_id>", mEncryptedAppointment_Id);
                } catch (Exception e) {
                    // When encryption fails, appointment_url stays null, so no request is sent and
                    // only the retry path scheduled here runs.
                    Log.d(TAG, "getAppointmentStatus(), Exception occurred while encrypting, Exception is: " + e.toString());
                    FirebaseCrashlytics.getInstance().recordException(e);
                    setIsAppointmentCancelled("Error with server");
                }

                if (appointment_url != null && !appointment_url.equals("")) {
                    JsonObjectRequest jsonObjectRequestForAppointment = new JsonObjectRequest(Request.Method.GET,
                            appointment_url
                            , null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d(TAG, " getAppointmentStatus(), response of getAppointmentStatus api : " + response
                                    .toString());
                            // An empty object means the server has no result yet. The status is
                            // stored as In_Progress, and an empty text is passed. After the last
                            // retry, that empty text selects the pending message and starts
                            // CheckForConfirmAppt rather than showing an error.
                            if (response.toString().equalsIgnoreCase("{}")) {
                                appointmentStatus = "In_Progress";
                                mBelmelorDatabaseHelper.updateBookAppointmentStatus(mAppointment_Id, appointmentStatus);
                                setIsAppointmentCancelled("");
                            } else {
                                try {
                                    Log.d(TAG, "Method:getAppointmentStatus; encrypted data :"
                                            + response.getString("get_appointment_status"));
                                    Log.d(TAG, "Method:getAppointmentStatus; response = " + response.toString());
                                    // The payload under get_appointment_status is decrypted with
                                    // the same symmetric key and parsed as JSON holding status and
                                    // appointment_datetime.
                                    String originalText = EncodeDecodeInstance.getInstance(KeyUtils.getSymmetricKey())
                                            .decText(response.getString("get_appointment_status"));
                                    Log.d(TAG, "Method:getAppointmentStatus; original text " + originalText);
                                    JSONObject appointment_details = new JSONObject(originalText);

                                    try {
                                        appointmentStatus = appointment_details.getString("status");
                                        // DateTimeUtils shifts the server datetime to the local
                                        // time zone, and the database formatter parses it into
                                        // milliseconds comparable with mAppointmentDateTimeFinal.
                                        appointmentDateTimeNew = BelmelorDatabaseHelper.sTimeFormatter.parse(DateTimeUtils.getTimeAccordingToTimeZone(appointment_details.getString("appointment_datetime"))).getTime();
                                        // Only Confirmed, Has_Arrived and Booked count as settled;
                                        // any other status is handed to setStatusIsPending to be
                                        // polled again.
                                        if (!appointmentStatus.equals("Confirmed")
                                                && !appointmentStatus.equals("Has_Arrived")
                                                && !appointmentStatus.equals("Booked")) {
                                            setStatusIsPending();
                                            Log.d(TAG, "Method:getAppointmentStatus; Status is Pending");
                                        } else {
                                            Log.d(TAG, "Method:getAppointmentStatus; Appointment Status: " + appointmentStatus);
                                            if (mIsReschedule) {    // For Reschedule API
                                                // Loads the pre-reschedule time, which is needed
                                                // below when a differing server time is handled.
                                                setAppointmentInitialDateTime();
                                                // The server time is formatted as dd/MM/yy HH:mm
                                                // only for the failure text. The comparison below is
                                                // exact to the millisecond, so a server time one
                                                // minute away from the requested one counts as a
                                                // different time.
                                                Date date = new Date(appointmentDateTimeNew);
                                                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy HH:mm");
                                                String formatted = dateFormat.format(date);
                                                if (appointmentDateTimeNew != mAppointmentDateTimeFinal) {  // to check
                                                    // the time is changed or not
                                                    mBelmelorDatabaseHelper.updateBookAppointmentDateAndTime
                                                            (mAppointment_Id, appointment_details.
                                                                    getString("appointment_datetime"), appointmentStatus);
                                                    // The server kept another time. The local record
                                                    // takes the server time, and booked slots are
                                                    // updated with the initial time and true, then the
                                                    // requested time and false. The failure text then
                                                    // goes through the retry path, so each later poll
                                                    // that sees the same time repeats these updates.
                                                    updateBookedSlotsForWeek(mAppointmentDateTimeInitial, true);
                                                    updateBookedSlotsForWeek(mAppointmentDateTimeFinal, false);
                                                    Log.d(TAG, "Method:getAppointmentStatus; Appointment drafted");
                                                    setIsAppointmentCancelled(rescheduleFailed
                                                            + " for " + formatted);
                                                } else {
                                                    // The slot and stored date are updated only while
                                                    // KeyUtils.mIsResponseReceivedForReschedule is
                                                    // false; otherwise only the status below is stored.
                                                    if (!KeyUtils.mIsResponseReceivedForReschedule) {
                                                        updateBookedSlotsForWeek(appointmentDateTimeNew, true);// true means add
                                                        BelmelorDatabaseHelper.getInstance(mActivity
                                                        ).updateBookAppointmentDateAndTime(mAppointment_Id,
                                                                appointment_details.getString("appointment_datetime"), appointmentStatus);
                                                    }
                                                    mBelmelorDatabaseHelper.updateBookAppointmentStatus(mAppointment_Id, appointmentStatus);
                                                    Log.d(TAG, "Method:getAppointmentStatus; Appointment Booked in rescheduling");
                                                    setIsAppointmentBooked();
                                                }
                                            } else {   // for appointment booking API
                                                // A new booking has no time to compare, so storing
                                                // the status and reporting success is enough.
                                                mBelmelorDatabaseHelper.updateBookAppointmentStatus(mAppointment_Id, appointmentStatus);
                                                Log.d(TAG, "Method:getAppointmentStatus; Appointment Booked");
                                                setIsAppointmentBooked();
                                            }
                                        }
                                    } catch (JSONException | ParseException e) {
                                        Log.d(TAG, "Exception Occurred " + e.toString());
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                        e.printStackTrace();
                                        setIsAppointmentCancelled("Error with server");
                                        appointmentStatus = null;
                                    }
                                } catch (Exception e) {
                                    Log.d(TAG, "Exception Occurred " + e.toString());
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                    setIsAppointmentCancelled("Error with server");
                                    appointmentStatus = null;
                                }
                                // Reached after every non-empty response, whichever outcome it led
                                // to.
                                Log.d(BookingWhileBatterySaverEnable.class.getSimpleName(), "Method:getAppointmentStatus; Post Successful 2nd or 3rd Checkpoint done");
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "getAppointmentStatus(), Error of getAppointmentStatus api");
                            setIsAppointmentCancelled("Error with server");
                            appointmentStatus = null;
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() {
                            Log.d(TAG, "Method: getAppointmentStatus; Call in Volley Header");
                            return KeyUtils.putTokenIntoHeader(mActivity);
                        }
                    };
                    // Sets a 10-second timeout. With a negative retry count Volley makes no
                    // retries of its own, so repeats come only from checkpointNumber.
                    jsonObjectRequestForAppointment.setRetryPolicy(new DefaultRetryPolicy(10000, -1,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    // The request runs asynchronously on the application's shared queue, and its
                    // outcome arrives in the listeners above.
                    BelmelorPatientApplication.getInstance().addToRequestQueue(jsonObjectRequestForAppointment);
                }
            }
        } else {
            // Being offline counts as a failure with the no-internet text, so the check retries
            // every 2 seconds until the last checkpoint shows that text.
            setIsAppointmentCancelled(mActivity.getResources().getString(R.string.error_no_internet_Connection));
        }
    }

    /**
     * Appends the id to a Gson list of longs stored under appt_id. A missing preference makes Gson
     * return null, which starts a new list. An id already in the list is added again.
     */
    private void saveApptIdInPreferences(Context context, long appt_id) {
        Log.d(TAG, "Save Appt Id: saveApptIdInPreferences() ");
        String appt_string = PreferencesHelper.getSharedPreferences(context).getString("appt_id", null);
        SharedPreferences.Editor editor = PreferencesHelper.getEditor(context);
        ArrayList<Long> listString = new Gson().fromJson(appt_string, new TypeToken<ArrayList<Long>>() {
        }.getType());
        if (listString == null)
            listString = new ArrayList<>();
        listString.add(appt_id);
        editor.putString("appt_id", new Gson().toJson(listString));
        editor.apply();
    }

    /**
     * Reads the stored appointment time. On a ParseException the previous value stays, which is 0
     * if it was never set.
     */
    private void setAppointmentInitialDateTime() {
        Log.d(TAG, "setAppointmentInitialDateTime: ");
        if (mBelmelorDatabaseHelper == null)
            mBelmelorDatabaseHelper = BelmelorDatabaseHelper.getInstance(mActivity);

        try {
            mAppointmentDateTimeInitial = mBelmelorDatabaseHelper.
                    getAppointmentTimeInLong(mAppointment_Id);
            Log.d(TAG, "showDialogFragment(); isReschedule = true " +
                    "appointmentDateTimeInitial " + mAppointmentDateTimeInitial + " appointmentDateTimeFinal "
            );
        } catch (ParseException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Reports success once. The first call sets the flag and sends the confirm text with the tick
     * icon and the hurry status; later calls only log.
     */
    private void setIsAppointmentBooked() {
        Log.d(TAG, " setIsAppointmentBooked() called ");
        if (!mIsAppointmentBooked) {
            mIsAppointmentBooked = true;

            if (mActivity instanceof ConfirmAppointmentActivity) {
                mBookAppointmentAndBatterySavingModeEnabledInteraction.bookedAppointmentStatusInBatterySavingMode
                        (mActivity.getResources().getString(R.string.confirm_appointment),
                                mAppointment_Id, mActivity.getResources().getDrawable(R.drawable.ic_tik_with_circle),
                                mActivity.getResources().getString(R.string.hurry), mAppointmentType, isOtherNumber);
            }
            if (mActivity instanceof BookAppointmentsActivity) {
                mRescheduleAppointmentAndBatterySavingModeEnabledInteraction.rescheduledAppointmentStatusInBatterySavingMode
                        (mActivity.getResources().getString(R.string.confirm_appointment),
                                mAppointment_Id, mActivity.getResources().getDrawable(R.drawable.ic_tik_with_circle), mActivity.getResources()
                                        .getString(R.string.hurry));
            }
        } else
            Log.d(TAG, "setIsAppointmentBooked(), Notification Received for confirmation");
    }

    /**
     * Shared retry path for errors and empty results. While checkpointNumber is below 4, it counts
     * up and polls again after 2000 ms. On a call made at 4, it shows the text with the alert
     * icon, or, for empty text, shows the pending message and starts the service. For example,
     * failures at checkpoints 0 to 3 give four delayed polls, so at most five requests run before
     * the final message.
     */
    private void setIsAppointmentCancelled(String text) {
        Log.d(TAG, "setIsAppointmentCancelled: ");
        if (!mIsAppointmentBooked) {
            if (checkpointNumber < 4) {
                Log.d(TAG, "setIsAppointmentCancelled: " + checkpointNumber);
                checkpointNumber++;
                // retry the status check after a short delay
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getAppointmentStatus();
                        handler.removeCallbacks(this);
                    }
                }, 2000);
            } else if (checkpointNumber == 4) {
                // This condition holds whenever text is non-empty, whatever mIsReschedule is.
                if ((mIsReschedule && !text.equals("")) || !text.equals("")) {
                    displayText(text, mActivity.getResources().getDrawable(R.drawable.ic_alert),
                            mActivity.getResources().getString(R.string.network_error_heading));
                } else {
                    Log.d(TAG, "setIsAppointmentCancelled: " + "We have taken your booking. Please wait while we confirm your appointment with the clinic");
                    displayText("We have taken your booking. Please wait while we confirm your appointment with the clinic",
                            mActivity.getResources().getDrawable(R.drawable.ic_pending),
                            mActivity.getResources().getString(R.string.hold));
                    startServiceForConfirmAppt();
                }
            }
        } else
            Log.d(TAG, "setIsAppointmentCancelled(), Notification Received for Appointment Cancelled");
    }

    /**
     * Unlike the error path, this polls again at once with no delay while checkpointNumber is
     * below 4. At 4 it shows the pending booking or pending reschedule message, depending on the
     * activity.
     */
    private void setStatusIsPending() {
        Log.d(TAG, "setStatusIsPending; isPending = true");

        if (checkpointNumber < 4) {
            Log.d(TAG, "setStatusIsPending: " + checkpointNumber);
            checkpointNumber++;
            getAppointmentStatus();
        } else {
            if (mActivity instanceof ConfirmAppointmentActivity) {
                Log.d(TAG, "setStatusIsPending:ConfirmAppointmentActivity ");
                mBookAppointmentAndBatterySavingModeEnabledInteraction.bookedAppointmentStatusInBatterySavingMode
                        (mActivity.getResources().getString(R.string.pending_appointment_msg),
                                mAppointment_Id, mActivity.getResources().getDrawable(R.drawable.ic_pending),
                                mActivity.getResources().getString(R.string.hold), mAppointmentType, isOtherNumber);
            }
            if (mActivity instanceof BookAppointmentsActivity) {
                Log.d(TAG, "setStatusIsPending: BookAppointmentsActivity");
                mRescheduleAppointmentAndBatterySavingModeEnabledInteraction.rescheduledAppointmentStatusInBatterySavingMode
                        (mActivity.getResources().getString(R.string.pending_rechedule_msg),
                                mAppointment_Id, mActivity.getResources().getDrawable(R.drawable.ic_pending),
                                mActivity.getResources().getString(R.string.hold));
            }
        }
    }

    /**
     * Runs only when an id is set. The id must parse as a long; it is saved to preferences and
     * passed with the patient id to CheckForConfirmAppt. mPatientId is 0 if setPatientId was never
     * called.
     */
    private void startServiceForConfirmAppt() {
        Log.d(TAG, "startServiceForConfirmAppt: ");
        if (mAppointment_Id != null) {
            saveApptIdInPreferences(mActivity, Long.parseLong(mAppointment_Id));
            Intent intent = new Intent(mActivity, CheckForConfirmAppt.class);
            intent.putExtra("appointment_id", Long.parseLong(mAppointment_Id));
            intent.putExtra("appt_patient_id", mPatientId);
            mActivity.startService(intent);
        }
    }

    /**
     * Must run before any status check. The id must be a numeric string, because it is parsed as a
     * long here for the loader preference and later for the service.
     */
    public void setAppointmentID(String appointment_id, Activity activity, String appointmentType, boolean isOtherNumber) {
        Log.d(TAG, "setAppointmentID(), AppointmentId: " + appointment_id);
        mAppointment_Id = appointment_id;
        PreferencesHelper.writeLoaderAppointmentIdIntoPreferences(
                activity, Long.parseLong(appointment_id));
        mAppointmentType = appointmentType;
        this.isOtherNumber = isOtherNumber;
    }

    /**
     * Entry point after the booking or reschedule post. Passing false does nothing; passing true
     * starts the first status check at the current checkpoint.
     */
    public void setIsPostSuccessful(boolean postSuccessful) {
        Log.d(TAG, "setIsPostSuccessful: ");
        if (postSuccessful)
            getAppointmentStatus();
    }

    public void setPatientId(long patientId) {
        Log.d(TAG, "Method: setPatientId ; PatientId: " + patientId);
        mPatientId = patientId;
    }

    /**
     * Passes the time and flag to the activity's updateBookedSlotsArray; for any other activity
     * nothing happens.
     */
    private void updateBookedSlotsForWeek(long appointmentDatetime, boolean isDelete) {
        Log.d(TAG, "Method: updateBookedSlotsForWeek; AppointmentTime: " + appointmentDatetime + "Status: " + isDelete);
        if (mActivity instanceof ConfirmAppointmentActivity)
            ((ConfirmAppointmentActivity) mActivity).updateBookedSlotsArray(appointmentDatetime, isDelete);
        else if (mActivity instanceof BookAppointmentsActivity)
            ((BookAppointmentsActivity) mActivity).updateBookedSlotsArray(appointmentDatetime, isDelete);
    }

    /**
     * The constructor casts a ConfirmAppointmentActivity to this type, and it receives the result
     * text, icon, status heading, appointment type and other-number flag.
     */
    public interface ConfirmAppointmentAndBatterySavingModeEnabledInteraction {
        void bookedAppointmentStatusInBatterySavingMode
                (String text, String appointment_id, Drawable icon, String status, String appointmentType,
                 boolean isOtherNumber);
    }

    /**
     * The constructor casts a BookAppointmentsActivity to this type, and it receives the
     * reschedule result text, appointment id, icon and status heading.
     */
    public interface RescheduleAppointmentAndBatterySavingModeEnabledInteraction {
        void rescheduledAppointmentStatusInBatterySavingMode
                (String text, String appointment_id, Drawable icon, String status);
    }

}
