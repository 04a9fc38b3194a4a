/*
 * Runs a non-cancelable progress dialog that follows a new or rescheduled appointment until its
 * status is settled, then shows the outcome and sends the user to the next screen. A
 * RectangularProgressBarView animates through checkpoints, and each checkpoint callback may start
 * a worker thread that calls getAppointmentStatus. That method sends the encrypted appointment id
 * in a Volley GET and decrypts the reply, or first refreshes the key through the ApiInterface
 * callbacks. Poll results, push notifications and post outcomes all feed one-shot booked,
 * cancelled and pending flags, which drive the bar's marks, the message text and the buttons. The
 * host calls setAppointmentIDAndOnlinePaymentAvailableDoctor before showing the dialog, and
 * onDestroy picks the next screen from the flags.
 */
package com.belmelor.patient.belmelor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.BookAppointmentsActivity;
import com.belmelor.patient.belmelor.activity.ConfirmAppointmentActivity;
import com.belmelor.patient.belmelor.activity.DashboardActivity;
import com.belmelor.patient.belmelor.activity.DoctorDetailsActivity;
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
import com.belmelor.patient.belmelor.views.RectangularProgressBarView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class RectangularProgressDialogFragment extends DialogFragment implements ApiInterface {
    private static String TAG = RectangularProgressDialogFragment.class.getName();
    /**
     * Static flag other classes can read: set true in onCreateView, and false when the bar's
     * animation ends or the fragment is destroyed.
     */
    public static boolean isRectangularDialogFragmentRunning;
    /**
     * The booked and cancelled flags are set once and never cleared here. setIsAppointmentBooked
     * and setIsAppointmentCancelled ignore repeat calls, so the first result to arrive wins.
     */
    private boolean isAppointmentBooked = false;
    /**
     * When true, setButtonVisibilityParameters never shows the payment button.
     */
    private boolean isAppointmentBookedForOtherNumber = false;
    private boolean isAppointmentCancelled = false;
    private boolean isError;
    private boolean isResponse;
    /**
     * Epoch-millisecond times used for rescheduling. Initial is the stored slot, read from the
     * database in showDialogFragment. Final is the slot the user asked for. New is the time the
     * server reports back, and a reschedule counts as done only when New equals Final.
     */
    private long appointmentDateTimeInitial;
    private long appointmentDateTimeFinal;
    private long appointmentDateTimeNew;
    /**
     * Set only by showDialogFragment. It switches the success text, hides the payment button and
     * turns on the slot comparison in getAppointmentStatus.
     */
    private boolean isReschedule;
    /**
     * Used as dp, not pixels: convertDpToPixels turns 420 into 840 px at density 2.0. Once buttons
     * appear, the dialog grows to this height from the 368 dp set in onStart.
     */
    private int heightInPixelsWithButton = 420;
    /**
     * Shown at animation end when the booking was cancelled before path four; only the first
     * cancellation's text is kept.
     */
    private String errorMessageOnAppointmentCancelled;
    private TextView dialogMessage;
    private Button dialogButton, mShareRecordsButton, mPaymentButton;
    private String appointment_id;
    private String appointmentStatus;
    private RectangularProgressBarView rectangularProgressBarView;
    /**
     * Texts for dialogMessage. At checkpoint four, confirmed and rescheduleConfirmed get the
     * formatted appointment time appended.
     */
    private String slotNotAvailable = "We were unable to book the selected slot. Please try again";
    private String rescheduleFailed = "Cannot Reschedule";
    private String confirmed = "Your Appointment is confirmed successfully";
    private String rescheduleConfirmed = "Appointment Successfully rescheduled";
    private String serverError = "Server Error. Please Try Later";
    private BelmelorDatabaseHelper mBelmelorDatabaseHelper;
    /**
     * True when the status could not be retrieved; setButtonVisibilityParameters checks it before
     * any other flag.
     */
    private boolean isPostFailed;
    /**
     * Path the bar is on, from 1 to 4, advanced by the checkpoint callbacks.
     * receiveStatusFromNotification marks this checkpoint, and onAnimationEnd uses the value 4 to
     * pick the generic failure text.
     */
    private int currentPathNumber = 1;
    /**
     * Read in onDestroy to choose navigation; reset to false in onCreateView.
     */
    private boolean tryAgainClicked;
    /**
     * Set when a status check gives no final answer. Checkpoints two and three start the next
     * check only while it is true.
     */
    private boolean isStatusPending = false;
    /**
     * These button-press flags are read in onDestroy to choose which activity to start and which
     * extras to add.
     */
    private boolean isAddRecordsClicked;
    private boolean onCloseClicked = false;
    private boolean isPaymentButtonClicked = false;
    /**
     * Connectivity as reported by the host, not checked live. After a failed booking, onDestroy
     * uses it to choose between the dashboard and the doctor details screen.
     */
    private boolean isInternetAvailable;
    /**
     * The payment button shows only if this is true and the appointment type is non-null and
     * neither Normal nor Express.
     */
    private boolean onlinePaymentAvailableByDoctor;
    private String mAppointmentType;
    private long mPatientId;
    /**
     * Host activity, set in onCreateView only when the host is ConfirmAppointmentActivity or
     * BookAppointmentsActivity. It is used for connectivity checks and for starting the
     * confirmation service.
     */
    private Activity mActivity;
    private LinearLayout mButtonLinearLayout;
    /**
     * Close sets onCloseClicked and dismisses, so onDestroy sends a booked or pending user to the
     * dashboard.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d(TAG, "OnClickListener(), Close button clicked");
            closeButtonClicked();
        }
    };

    /**
     * Payment records the press, then takes the same close path, so onDestroy adds the payment
     * extras to the dashboard intent.
     */
    private View.OnClickListener mMakePaymentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "OnClickListener(), Close button clicked");
            paymentButtonClicked();
        }
    };

    /**
     * Try again sets the retry flag, which onDestroy reads to skip dashboard navigation. On
     * ConfirmAppointmentActivity it also presses back to the previous screen.
     */
    private View.OnClickListener tryAgainClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d(TAG, "OnClickListener(), Try again clicked");
            tryAgainClicked = true;
            isAddRecordsClicked = false;
            RectangularProgressDialogFragment.this.dismiss();
            if (getActivity() instanceof ConfirmAppointmentActivity) {
                getActivity().onBackPressed();
            }
        }
    };

    /**
     * Share records makes onDestroy open the dashboard on the health-record screen for mPatientId.
     * It also clears the static mIsHealthRecordsSelected flag on ConfirmAppointmentActivity.
     */
    private View.OnClickListener addRecordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d(TAG, "OnClickListener(), Add records button clicked");
            isAddRecordsClicked = true;
            ConfirmAppointmentActivity.mIsHealthRecordsSelected = false;
            RectangularProgressDialogFragment.this.dismiss();
        }
    };

    /**
     * Shared by the close and payment buttons. It resets the add-records choice and the static
     * health-records flag before dismissing, so onDestroy takes the dashboard branch rather than
     * the health-record one.
     */
    private void closeButtonClicked() {
        Log.d(TAG, "Method: closeButtonClicked() is called");
        onCloseClicked = true;
        isAddRecordsClicked = false;
        ConfirmAppointmentActivity.mIsHealthRecordsSelected = false;
        this.dismiss();
    }

    /**
     * Multiplies by the display density and truncates; for example, 320 dp at density 2.625 gives
     * 840 px.
     */
    private int convertDpToPixels(int dp) {
        Log.d(TAG, "Method: convertDpToPixels ; DP is: " + dp);
        return (int) (dp * (getResources().getDisplayMetrics().density));
    }

    /**
     * Called from worker threads and Volley callbacks, so the text update is posted to the UI
     * thread. Nothing happens once the fragment is detached.
     */
    private void displayText(final String text) {
        Log.d(TAG, "displayText(), Text is: " + text);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialogMessage.setText(text);
                }
            });
        }
    }

    /**
     * Handles a failed status request: the bar shows the checkpoint's post as failed and
     * appointmentStatus is cleared. At checkpoints 2 and 3, setIsPostFailed(false) reports the
     * post as successful again and the status is left pending, so the bar moves on to the next
     * check. At 4, setIsPostFailed(true) also cancels with the retrieval-error text.
     */
    private void errorCaseHandle(int checkPoint) { // Error case can be Internet, or other error
        rectangularProgressBarView.setIsPostSuccessful(false, checkPoint);
        isError = true;

        Log.d(TAG, "Method:getAppointmentStatus; Post Error 2nd or 3rd Checkpoint");

        appointmentStatus = null;
        switch (checkPoint) {
            case 2:
            case 3:
                setIsPostFailed(false, checkPoint);
                setStatusIsPending(checkPoint);
                break;
            case 4:
                setIsPostFailed(true, checkPoint);
                break;
        }
    }


    /**
     * Asks the server for the appointment status at checkpoint 2, 3 or 4, and turns the answer
     * into booked, cancelled or pending. It runs on the worker thread started by a checkpoint
     * callback, or from onSuccess after a key refresh.
     */
    private void getAppointmentStatus(final int CheckPointNumber) { // Check point number is the path number at which the progress bar stopped
        Log.d(TAG, "getAppointmentStatus(), CheckPointNumber: " + CheckPointNumber);
        if (mBelmelorDatabaseHelper == null) {
            mBelmelorDatabaseHelper = BelmelorDatabaseHelper.getInstance(getContext());
        }
        // The offline branch applies only while no outcome is known; otherwise the request path
        // below runs, even without a connection. Offline, checkpoints 2 and 3 stay pending with a
        // retry message, and checkpoint 4 fails.
        if (!ConnectivityUtils.isInternetAvailable(mActivity) && !isAppointmentBooked && !isAppointmentCancelled) {
            switch (CheckPointNumber) {
                case 2:
                case 3:
                    displayText("Lost Connection . Retrying....");
                    setIsPostFailed(false, CheckPointNumber);
                    setStatusIsPending(CheckPointNumber);
                    break;
                case 4:
                    setIsPostFailed(true, CheckPointNumber); // Means case is error
                    // setIsPostFailed(true) has already recorded its own cancellation message.
                    // This call therefore finds the flag set, and the poor-connection text is not
                    // stored.
                    setIsAppointmentCancelled("Error due to poor connection! You will be notified via SMS", CheckPointNumber);
                    break;
            }
        } else {
            String URL = null;
            Log.d(TAG, "getAppointmentStatus(), Appointment id is : " + appointment_id);
            // Without an id there is nothing to query. The post is shown as successful and the
            // status left pending, so the bar continues to the next checkpoint.
            if (appointment_id == null) {
                rectangularProgressBarView.setIsPostSuccessful(true, CheckPointNumber);
                setStatusIsPending(CheckPointNumber);
            } else {
                // With no session key yet, the key exchange runs first and carries the checkpoint
                // in its params. onSuccess then re-enters this method with that number, and
                // onFailure hands it to errorCaseHandle.
                if (KeyUtils.getSymmetricKey() == null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("check_point", CheckPointNumber);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    KeyUtils.updatePublicKeyToServer(getContext(), this, "get_appt_status", jsonObject);
                } else {
                    try {
                        Log.d(TAG, "getAppointmentStatus(), Appointment id is : " + appointment_id);
                        // The id is encrypted with the session key, then URL-encoded so the cipher
                        // text can sit in the URL, where it replaces the <appointment_id>
                        // placeholder.
                        String encodedAppointmentIdString = URLEncoder.encode(EncodeDecodeInstance.getInstance(KeyUtils.getSymmetricKey()).encText(
                                appointment_id), "UTF-8");
                        Log.d(TAG, "getAppointmentStatus(), URLs :" + encodedAppointmentIdString);
                        URL = UrlConstants.GET_APPOINTMENT_FOR_NOTIFICATION;
                        URL = URL.replace("<appointment_id>", encodedAppointmentIdString);
                    } catch (Exception e) {
                        // Any encryption failure cancels with a server error and stops the
                        // animation. URL stays null, so no request is sent.
                        Log.d(TAG, "getAppointmentStatus(), Exception occurred while encrypting, Exception is: " + e.toString());
                        FirebaseCrashlytics.getInstance().recordException(e);
                        setIsAppointmentCancelled("Error with server", CheckPointNumber);
                        rectangularProgressBarView.endAnimation();
                    }
                    if (URL != null && !URL.equals("")) {
                        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        Log.d(TAG, " getAppointmentStatus(), response of getAppointmentStatus api : " + response.toString());
                                        rectangularProgressBarView.setIsPostSuccessful(true, CheckPointNumber);
                                        isResponse = true;

                                        Log.d(TAG, "Method:getAppointmentStatus; Post Successful 2nd or 3rd Checkpoint");

                                        // An empty JSON object means the server gave no status for
                                        // this booking. It is treated as the slot being
                                        // unavailable and stored locally as In_Progress.
                                        if (response.toString().equalsIgnoreCase("{}")) {
                                            appointmentStatus = "In_Progress";
                                            setIsAppointmentCancelled(slotNotAvailable, CheckPointNumber);
                                            mBelmelorDatabaseHelper.updateBookAppointmentStatus(appointment_id, appointmentStatus);
                                        } else {
                                            try {
                                                Log.d(TAG, "Method:getAppointmentStatus; encrypted data :" + response.getString("get_appointment_status"));
                                                Log.d(TAG, "Method:getAppointmentStatus; response = " + response.toString());
                                                // The payload is an encrypted JSON string under
                                                // get_appointment_status; once decrypted, it must
                                                // hold status and appointment_datetime.
                                                String encryptedData = response.getString("get_appointment_status");
                                                String originalString = EncodeDecodeInstance.getInstance(KeyUtils.getSymmetricKey()).decText(encryptedData);
                                                Log.d(TAG, "Method:getAppointmentStatus; original text " + originalString);
                                                JSONObject jsonObject = new JSONObject(originalString);
                                                try {

                                                    appointmentStatus = jsonObject.getString("status");
                                                    String dateFromServer = jsonObject.getString("appointment_datetime");
                                                    // The server time is converted with DateTimeUtils
                                                    // and parsed with the shared formatter into epoch
                                                    // millis, which are then compared with the requested
                                                    // slot.
                                                    String dateAccordingToTimeZone = DateTimeUtils.getTimeAccordingToTimeZone(dateFromServer);
                                                    Date date1 = BelmelorDatabaseHelper.sTimeFormatter.parse(dateAccordingToTimeZone);
                                                    appointmentDateTimeNew = date1.getTime();

                                                    // These three statuses count as success. Any other
                                                    // value keeps the booking pending for the next
                                                    // checkpoint.
                                                    if (appointmentStatus.equals("Confirmed") || appointmentStatus.equals("Has_Arrived") || appointmentStatus.equals("Booked")) { // Appointment Confirmed
                                                        Log.d(TAG, "Method:getAppointmentStatus; Appointment Status: " + appointmentStatus);
                                                        if (isReschedule) {
                                                            Date date = new Date(appointmentDateTimeNew);
                                                            SimpleDateFormat df2 = new SimpleDateFormat("dd/MM/yy HH:mm");
                                                            df2.setTimeZone(TimeZone.getDefault());
                                                            String newTime = df2.format(date); // Date if it was not same

                                                            // The reschedule succeeded only if the new time
                                                            // matches the requested slot to the millisecond.
                                                            // Example: asked for 10:30 and the server reports
                                                            // 10:30, so it is booked; if the server still
                                                            // reports 09:00, the move failed and the text reads
                                                            // Cannot Reschedule for that time.
                                                            if (appointmentDateTimeNew == appointmentDateTimeFinal) {
                                                                setIsAppointmentBooked(CheckPointNumber); // Responsible for setting Check mark for Confirmed or rescheduled .
                                                                // The local slot array and the stored date are
                                                                // written only when
                                                                // KeyUtils.mIsResponseReceivedForReschedule is
                                                                // false. The status update below runs either way.
                                                                if (!KeyUtils.mIsResponseReceivedForReschedule) {
                                                                    updateBookedSlotsForWeek(appointmentDateTimeNew, true); // Reschedule success, update the new time slot as booked
                                                                    BelmelorDatabaseHelper.getInstance(mActivity).updateBookAppointmentDateAndTime(appointment_id, DateTimeUtils.getTimeAccordingToTimeZone(jsonObject.getString("appointment_datetime")), appointmentStatus); // Update the new time slot in the database
                                                                }
                                                                mBelmelorDatabaseHelper.updateBookAppointmentStatus(appointment_id, appointmentStatus);
                                                                Log.d(TAG, "Method:getAppointmentStatus; Appointment Booked in rescheduling");
                                                            } else {
                                                                // On a failed move, the local record takes the
                                                                // server's time, the original slot is marked booked
                                                                // again and the requested slot is freed.
                                                                setIsAppointmentCancelled(rescheduleFailed + " for " + newTime, CheckPointNumber);
                                                                mBelmelorDatabaseHelper.updateBookAppointmentDateAndTime(appointment_id, DateTimeUtils.getTimeAccordingToTimeZone(jsonObject.getString("appointment_datetime")), appointmentStatus);
                                                                updateBookedSlotsForWeek(appointmentDateTimeInitial, true); // Reschedule failed, roll back to old time slot
                                                                updateBookedSlotsForWeek(appointmentDateTimeFinal, false); // Unbook the scheduled slot of failed rescheduling
                                                                Log.d(TAG, "Method:getAppointmentStatus; Appointment drafted");
                                                            }
                                                        } else {
                                                            setIsAppointmentBooked(CheckPointNumber); // Responsible for setting Check mark for Confirmed or rescheduled .
                                                            mBelmelorDatabaseHelper.updateBookAppointmentStatus(appointment_id, appointmentStatus);
                                                            Log.d(TAG, "Method:getAppointmentStatus; Appointment Booked");
                                                        }
                                                    } else {
                                                        setStatusIsPending(CheckPointNumber);
                                                        Log.d(TAG, "Method:getAppointmentStatus; Status is Pending");
                                                    }
                                                } catch (JSONException | ParseException exception) {
                                                    // A missing field or an unparseable date counts as a
                                                    // failed retrieval: the post is marked failed, the
                                                    // booking is cancelled with the server error and the
                                                    // animation stops.
                                                    Log.d(TAG, "Exception Occurred " + exception.toString());
                                                    FirebaseCrashlytics.getInstance().recordException(exception);
                                                    setIsPostFailed(true, CheckPointNumber);
                                                    setIsAppointmentCancelled(serverError, CheckPointNumber);
                                                    rectangularProgressBarView.endAnimation();
                                                    exception.printStackTrace();
                                                }
                                            } catch (Exception e) {
                                                // Decryption errors and errors in the outer JSON are
                                                // handled the same way as the inner ones.
                                                Log.d(TAG, "Exception Occurred " + e.toString());
                                                FirebaseCrashlytics.getInstance().recordException(e);
                                                setIsPostFailed(true, CheckPointNumber);
                                                setIsAppointmentCancelled(serverError, CheckPointNumber);
                                                rectangularProgressBarView.endAnimation();
                                            }
                                            Log.d(RectangularProgressDialogFragment.class.getSimpleName(), "Method:getAppointmentStatus; Post Successful 2nd or 3rd Checkpoint done");
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) { // Error case can be Internet, or other error
                                        // Network and HTTP errors go to errorCaseHandle, which
                                        // keeps checkpoints 2 and 3 pending and fails at 4.
                                        Log.d(TAG, "getAppointmentStatus(), Error of getAppointmentStatus api");
                                        errorCaseHandle(CheckPointNumber);
                                    }
                                }) {
                            // Each request carries the auth token header built by KeyUtils.
                            @Override
                            public Map<String, String> getHeaders() {
                                Log.d(TAG, "Method: getAppointmentStatus; Call in Volley Header");
                                return KeyUtils.putTokenIntoHeader(getContext());
                            }
                        };
                        postRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        // Queued on the application-wide Volley queue. Volley delivers the
                        // listeners on the main thread, and displayText still posts its update to
                        // the UI thread.
                        BelmelorPatientApplication.getInstance().addToRequestQueue(postRequest);
                    }
                }
            }
        }
    }

    /**
     * Payment only adds a flag to the close path. onDestroy then passes payment_button_clicked and
     * the appointment id to the dashboard.
     */
    private void paymentButtonClicked() {
        Log.d(TAG, "Method: paymentButtonClicked() is called");
        isPaymentButtonClicked = true;
        closeButtonClicked();
    }

    /**
     * Appends the id to a JSON array of longs kept under appt_id in shared preferences. A missing
     * value starts a new list, and duplicates are not filtered. Example: if [12] is stored, adding
     * 15 writes [12,15].
     */
    private void saveApptIdInPreferences(Context mActivity, long appt_id) {
        Log.d(TAG, "Save Appt Id: saveApptIdInPreferences() ");
        SharedPreferences mSharedPreferences = PreferencesHelper.getSharedPreferences(mActivity);
        String key = "appt_id";
        String json = mSharedPreferences.getString(key, null);
        SharedPreferences.Editor mEditor = PreferencesHelper.getEditor(mActivity);
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<Long>>() {
        }.getType();
        ArrayList<Long> list = gson.fromJson(json, type);
        if (list == null)
            list = new ArrayList<>();
        list.add(appt_id);
        String json2 = new Gson().toJson(list);
        mEditor.putString(key, json2);
        mEditor.apply();
    }

    /**
     * The main button is shown in every outcome; only its text and listener change.
     */
    private void setButtonVisibility() {
        Log.d(TAG, "Method: setButtonVisibility");
        dialogButton.setVisibility(View.VISIBLE);
    }

    // Sets button visibility according to the appointment status
    private void setButtonVisibilityParameters() {
        // Chooses buttons from the flags in priority order: post failure first, then booked or
        // pending, then cancelled. Share records appears beside the main button, both at half
        // width by weight, only when health records were chosen and the booking is not for another
        // number. Otherwise the share button keeps its 160 dp width.
        Log.d(TAG, "Method: setButtonVisibilityParameters");
        setButtonVisibility(); // Set dialog button visibility

        LinearLayout.LayoutParams mShareButtonLayoutParam = (LinearLayout.LayoutParams) mShareRecordsButton.getLayoutParams();
        LinearLayout.LayoutParams mCloseButtonLayoutParam = (LinearLayout.LayoutParams) dialogButton.getLayoutParams();
        mShareButtonLayoutParam.width = (int) getResources().getDimension(R.dimen.dimen_160dp);


        if (isPostFailed) {
            // With a failed post and a live connection, the user can only close. Without a
            // connection, the button reads Close but uses the try-again listener.
            if (ConnectivityUtils.isInternetAvailable(Objects.requireNonNull(getContext()))) {
                if (!ConfirmAppointmentActivity.mIsOtherNumberSelected) {
                    if (ConfirmAppointmentActivity.mIsHealthRecordsSelected) {
                        mButtonLinearLayout.setWeightSum(1f);
                        mShareButtonLayoutParam.width = 0;
                        mCloseButtonLayoutParam.width = 0;
                        mShareButtonLayoutParam.weight = 0.5f;
                        mCloseButtonLayoutParam.weight = 0.5f;
                        mShareRecordsButton.setVisibility(View.VISIBLE);
                    }
                }
                dialogButton.setText(getString(R.string.close));
                dialogButton.setOnClickListener(closeClickListener);
            } else { // In case of no internet.
                mShareRecordsButton.setVisibility(View.GONE);
                dialogButton.setText(getString(R.string.close));
                dialogButton.setOnClickListener(tryAgainClickListener);
            }
        } else {
            // Pending is treated like booked: the user gets Close and, if eligible, the share
            // button.
            if (isAppointmentBooked || isStatusPending) {
                if (!ConfirmAppointmentActivity.mIsOtherNumberSelected) {
                    if (ConfirmAppointmentActivity.mIsHealthRecordsSelected) {
                        mButtonLinearLayout.setWeightSum(1f);
                        mShareButtonLayoutParam.width = 0;
                        mCloseButtonLayoutParam.width = 0;
                        mShareButtonLayoutParam.weight = 0.5f;
                        mCloseButtonLayoutParam.weight = 0.5f;
                        mShareRecordsButton.setVisibility(View.VISIBLE);
                        mButtonLinearLayout.setWeightSum(1f);
                    }
                }
                dialogButton.setText(getString(R.string.close));
                dialogButton.setOnClickListener(closeClickListener);
                if (!isAppointmentBookedForOtherNumber) {
                    // Payment needs all of the following: a confirmed booking that is not a
                    // reschedule, online payment by the doctor, a patient who is not another
                    // number, and a type other than Normal or Express, compared ignoring case.
                    if (isAppointmentBooked && !isReschedule && onlinePaymentAvailableByDoctor) {
                        if (!(mAppointmentType == null)) {
                            if (!(mAppointmentType.equalsIgnoreCase("Normal") || (mAppointmentType.equalsIgnoreCase("Express")))) {
                                mPaymentButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            } else if (isAppointmentCancelled) { // If appointment is not Success then try again
                // Only a cancelled booking gets Try again, which onDestroy treats as a request to
                // refresh or go back rather than leave.
                mShareRecordsButton.setVisibility(View.GONE);
                dialogButton.setText(getString(R.string.try_again));
                dialogButton.setOnClickListener(tryAgainClickListener);
            }
        }
    }

    /**
     * The first cancellation wins; later calls, such as a Draft notification after a timeout,
     * leave the message and marks untouched. The bar marks the checkpoint with -1, against 1 for
     * booked and 0 for pending.
     */
    private void setIsAppointmentCancelled(String errorMessageOnAppointmentCancelled, int checkPointNumber) {
        if (!isAppointmentCancelled) {
            this.errorMessageOnAppointmentCancelled = errorMessageOnAppointmentCancelled;
            Log.d(TAG, "setIsAppointmentCancelled(), CheckPointNumber: " + checkPointNumber);
            isAppointmentCancelled = true;
            rectangularProgressBarView.setAppointmentStatus(checkPointNumber, -1);
            rectangularProgressBarView.setCheckPointsInBatterySaver(checkPointNumber, false);

        } else {
            Log.d(TAG, "setIsAppointmentCancelled(), Notification Received for Appointment Cancelled");
        }
    }

    /**
     * Records whether status retrieval failed; a failure also cancels with the retrieval-error
     * text. The bar gets the inverse, so false reports the checkpoint's post as successful.
     */
    private void setIsPostFailed(boolean isFailed, int checkPointNumber) {
        Log.d(TAG, "setIsPostFailed(), IsPostFailed; " + isFailed + ", PathNumber: " + checkPointNumber);
        isPostFailed = isFailed;

        if (isPostFailed) {
            setIsAppointmentCancelled("Error Retrieving appointment status, You'll be notified via SMS ", checkPointNumber);
        }

        rectangularProgressBarView.setIsPostSuccessful(!isFailed, checkPointNumber);
    }

    /**
     * Sets the pending flag that lets checkpoints two and three start the next check, and marks
     * the checkpoint with 0 on the bar.
     */
    private void setStatusIsPending(int checkPointNumber) {
        Log.d(TAG, "setStatusIsPending; isPending = true");
        isStatusPending = true;
        rectangularProgressBarView.setAppointmentStatus(checkPointNumber, 0);
        rectangularProgressBarView.setCheckPointsInBatterySaver(checkPointNumber, true);
    }

    /**
     * Called at checkpoint four when there is no outcome yet. It hands the booking to the
     * CheckForConfirmAppt service and appends the id to the stored list. appointment_id must parse
     * as a long, or Long.parseLong throws.
     */
    private void startServiceForConfirmAppt() {
        if (appointment_id != null) {
            saveApptIdInPreferences(mActivity, Long.parseLong(appointment_id));
            Intent intent = new Intent(getActivity(), CheckForConfirmAppt.class);
            intent.putExtra("appointment_id", Long.parseLong(appointment_id));
            intent.putExtra("appt_patient_id", mPatientId);
            mActivity.startService(intent);
        }
    }

    /**
     * Passes slot booking changes to the host's updateBookedSlotsArray. For any other host,
     * nothing happens.
     */
    private void updateBookedSlotsForWeek(long appointmentTime, boolean status) { // Status will either true or false
        Log.d(TAG, "Method: updateBookedSlotsForWeek; AppointmentTime: " + appointmentTime + "Status: " + status);

        if (getActivity() instanceof ConfirmAppointmentActivity) {
            ((ConfirmAppointmentActivity) getActivity()).updateBookedSlotsArray(appointmentTime, status);
        } else if (getActivity() instanceof BookAppointmentsActivity) {
            ((BookAppointmentsActivity) getActivity()).updateBookedSlotsArray(appointmentTime, status);
        }
    }

    /**
     * Builds the dialog, wires the buttons and registers the bar's checkpoint callbacks, which
     * carry the whole status flow.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView(), onCreateView called");
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Android requires the title feature to be requested before content is added, so this
            // happens before inflation. The transparent background lets the layout draw its own
            // frame.
            Objects.requireNonNull(getDialog().getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        mBelmelorDatabaseHelper = BelmelorDatabaseHelper.getInstance(getContext());
        // The dialog cannot be cancelled until checkpoint four, so back or outside taps cannot
        // interrupt the status checks.
        setCancelable(false); // At this point not cancelable
        View view = inflater.inflate(R.layout.rectangular_progress_dialog_fragment, container, false);
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        rectangularProgressBarView = (RectangularProgressBarView) view.findViewById(R.id.rectangularProgressBar);
        dialogMessage = (TextView) view.findViewById(R.id.dialogMessage);
        dialogButton = (Button) view.findViewById(R.id.tryAgainButton);
        mShareRecordsButton = (Button) view.findViewById(R.id.share_records_button);
        mShareRecordsButton.setOnClickListener(addRecordClickListener);
        mPaymentButton = (Button) view.findViewById(R.id.payment_button);
        mPaymentButton.setOnClickListener(mMakePaymentListener);
        mButtonLinearLayout = (LinearLayout) view.findViewById(R.id.button_linear_layout);
        tryAgainClicked = false;
        displayText("Please Wait While We Confirm Your Appointment..."); // Initial Text
        // For any other host, mActivity stays null, yet the later connectivity checks and
        // startService use it.
        if (getActivity() != null && getActivity() instanceof ConfirmAppointmentActivity) {
            WeakReference<ConfirmAppointmentActivity> confirmAppointmentActivity = new WeakReference<>((ConfirmAppointmentActivity) getActivity());
            rectangularProgressBarView.setActivity(confirmAppointmentActivity.get());
            mActivity = confirmAppointmentActivity.get();
        } else if (getActivity() != null && getActivity() instanceof BookAppointmentsActivity) {
            WeakReference<BookAppointmentsActivity> bookAppointmentsActivity = new WeakReference<>((BookAppointmentsActivity) getActivity());
            rectangularProgressBarView.setActivity(bookAppointmentsActivity.get());
            mActivity = bookAppointmentsActivity.get();
        }

        isRectangularDialogFragmentRunning = true;
        // The bar fires these callbacks as it passes each checkpoint, and each one may start a
        // worker thread for the next status check.
        rectangularProgressBarView.setOnCheckPointReachedListener(new RectangularProgressBarView.OnCheckPointReachedListener() { // Implementing Call Back Interface.
            @Override
            public void onCheckPointOneReached() { // Start Background Thread
                Log.d(TAG, "onCheckPointOneReached()");
                // The thread is always created but started only while no outcome is known.
                // currentPathNumber advances either way.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getAppointmentStatus(2); // Get the appointment status
                    }
                });
                if (!isAppointmentBooked && !isAppointmentCancelled) { // Not Notified
                    thread.start();
                }
                currentPathNumber = 2;
            }

            @Override
            public void onCheckPointTwoReached() {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "onCheckPointTwoReached(), " +
                                "Get Appointment Status In Background Thread Running 2nd Stage; Appointment Neither Booked or Cancelled");
                        getAppointmentStatus(3);
                    }
                });
                // Unlike checkpoint one, this also needs isStatusPending, so a first check that
                // never answered does not trigger another.
                if (!isAppointmentBooked && !isAppointmentCancelled && isStatusPending) {
                    thread.start();
                }
                currentPathNumber = 3;
            }

            @Override
            public void onCheckPointThreeReached() {
                Log.d(TAG, "onCheckPointThreeReached()");
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getAppointmentStatus(4); // Get Appointment Status Again
                    }
                });
                if (!isAppointmentBooked && !isAppointmentCancelled) {
                    if (isStatusPending) {
                        thread.start();
                    }
                }
                currentPathNumber = 4;
            }

            @Override
            public void onCheckPointFourReached() {
                Log.d(TAG, "onCheckPointFourReached()");
                // requireNonNull throws if the dialog is gone; a dialog without a window simply
                // returns.
                if (Objects.requireNonNull(getDialog()).getWindow() == null) {
                    return;
                }

                Window window = Objects.requireNonNull(getDialog().getWindow());
                // The dialog grows to 320 x 420 dp to make room for the buttons, and can be
                // cancelled from here on.
                int heightInPixels = heightInPixelsWithButton;
                int widthInPixels = 320;
                window.setLayout(convertDpToPixels(widthInPixels), convertDpToPixels(heightInPixels));
                setButtonVisibilityParameters(); // Set Button visibility

                setCancelable(true);
                // With no outcome yet, the booking is handed to the background service. If booked,
                // the success text is followed by the server time in the pattern dd/MM/yy HH:mm.
                if (!isAppointmentBooked && !isAppointmentCancelled) {
                    displayText("We have taken your booking. Please wait while we confirm your appointment with the clinic");
                    startServiceForConfirmAppt();
                } else if (isAppointmentBooked) {
                    Date date = new Date(appointmentDateTimeNew);
                    SimpleDateFormat df2 = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.getDefault());
                    String newTime = df2.format(date);
                    displayText(isReschedule ? rescheduleConfirmed + newTime : confirmed + newTime);
                }
            }

            @Override
            public void onNoStatusReceived(int checkPoint) {
            }

            // At the final state, the running flag is cleared and the stored loader id is reset to
            // 0. Cancelling is blocked again so the user must press a button, and the outcome text
            // is shown without the time.
            @Override
            public void onAnimationEnd() {
                Log.d(TAG, " onAnimationEnd() called ");
                isRectangularDialogFragmentRunning = false;
                PreferencesHelper.writeLoaderAppointmentIdIntoPreferences(getContext(), 0L);
                setCancelable(false);
                setButtonVisibilityParameters(); // Set Button visibility
                Window window = Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow());
                int heightInPixels = heightInPixelsWithButton;
                int widthInPixels = 320;
                window.setLayout(convertDpToPixels(widthInPixels), convertDpToPixels(heightInPixels));
                if (isAppointmentCancelled) {
                    // A cancellation at path four gets a generic message; earlier paths show the
                    // stored reason.
                    displayText(currentPathNumber == 4 ? "Your Appointment could not be booked, Please try later or some other slot" : errorMessageOnAppointmentCancelled);
                }

                if (isAppointmentBooked) {
                    displayText(isReschedule ? rescheduleConfirmed : confirmed);
                }
            }

            @Override
            public void onNoPostResponseReceived(int checkPointNumber) {
                Log.d(TAG, " onNoPostResponseReceived() called ");
            }
        });

        dialogButton.setOnClickListener(tryAgainClickListener);
        return view;
    }

    /**
     * Chooses where to go after the dialog closes. The dashboard intent carries either the
     * health-record request for mPatientId or the book-appointment flag. If the bar is still
     * animating, the animation is stopped and the host finished without starting anything.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Method: onDestroy()");
        isRectangularDialogFragmentRunning = false;
        Intent intent = new Intent(getActivity(), DashboardActivity.class);
        if (isAddRecordsClicked) {
            intent.putExtra("open_health_record_flag", true);
            intent.putExtra("member_id_for_health_record", mPatientId);
        } else {
            intent.putExtra("Book_appt_flag", true);
        }
        if (!rectangularProgressBarView.isAnimationRunning()) {
            Log.d(TAG, "Method: onDestroy; animation is not running");
            // From ConfirmAppointmentActivity, share records or a booking go to the dashboard
            // (with payment extras if payment was pressed) and finish the host. A failure without
            // try again opens the dashboard when offline or doctor details when online. Try again
            // starts nothing, since its listener already pressed back.
            if (getActivity() instanceof ConfirmAppointmentActivity) {
                Log.d(TAG, "Method: onDestroy; Calling From ConfirmAppointmentActivity");
                if (isAddRecordsClicked) {
                    Log.d(TAG, "Method: onDestroy; Start Dashboard Activity");
                    startActivity(intent);
                    getActivity().finish();
                } else if (!isAppointmentBooked) { // if booking fails
                    if (!tryAgainClicked) {
                        Log.d(TAG, "Method: onDestroy; Appointment is not booked and try again button is not clicked ");
                        if (!isInternetAvailable) {
                            startActivity(intent);
                            Log.d(TAG, "Method: onDestroy; Appointment is not booked and try again button is not clicked, Internet is not available ");
                        } else {
                            startActivity(new Intent(getActivity(), DoctorDetailsActivity.class));
                            Log.d(TAG, "Method: onDestroy; Appointment is not booked and try again button is not clicked, Internet is available ");
                        }
                    }
                } else { // Appointment is Booked Start the DashBoard Activity
                    Log.d(TAG, "Method: onDestroy; Appointment is booked, start Dashboard Activity");
                    if (isPaymentButtonClicked) {
                        intent.putExtra("payment_button_clicked", 1);
                        intent.putExtra("booked_appointment_id_or_appointment", appointment_id);
                    }
                    startActivity(intent);
                    getActivity().finish();
                }
            }
            // From BookAppointmentsActivity, only Close after a booking or a pending status opens
            // the dashboard. Try again refreshes the host and keeps it open through the early
            // return; in every other case the host is finished.
            if (getActivity() instanceof BookAppointmentsActivity) {
                Log.d(TAG, "Method: onDestroy; Calling From BookAppointmentsActivity");
                if (isAppointmentBooked && onCloseClicked) {
                    Log.d(TAG, "Method: onDestroy; Appointment is booked, finish current Activity");
                    if (isPaymentButtonClicked) {
                        intent.putExtra("payment_button_clicked", 1);
                        intent.putExtra("booked_appointment_id_or_appointment", appointment_id);
                    }
                    startActivity(intent);
                } else if (tryAgainClicked) {
                    Log.d(TAG, "Method: onDestroy; Appointment is not booked, try again is clicked");
                    //Update Book Appt activity UI
                    ((BookAppointmentsActivity) getActivity()).refreshData();
                    return;
                } else if (isStatusPending && onCloseClicked) {
                    Log.d(TAG, "Method: onDestroy; Appointment is not booked, try again is not clicked");
                    startActivity(intent);
                }
                getActivity().finish();
            }
        } else {
            Log.d(TAG, "Method: onDestroy; animation is running");
            rectangularProgressBarView.endAnimation();
            Objects.requireNonNull(getActivity()).finish();
        }
    }

    /**
     * A failed key exchange is treated as a failed status request for the checkpoint carried in
     * requestParams.
     */
    @Override
    public void onFailure(VolleyError error, JSONObject requestParams, String tag) {
        try {
            errorCaseHandle(requestParams.getInt("check_point"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Initial size is 320 x 368 dp, before any buttons are shown.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "Method: onStart()");
        if (getDialog() == null) {
            return;
        }
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(convertDpToPixels(320), convertDpToPixels(368));
        }
    }

    /**
     * After the key exchange, this repeats the status query for the checkpoint saved in
     * requestParams, now that a key exists.
     */
    @Override
    public void onSuccess(JSONObject response, JSONObject requestParams, String tag) throws JSONException {
        getAppointmentStatus(requestParams.getInt("check_point"));
    }

    /**
     * A push notification can settle the booking before a poll does. With a matching id,
     * Confirmed, Has_Arrived or Booked marks it booked, Draft or ResDraft cancels it, and other
     * statuses are ignored. The mark goes on currentPathNumber. The appointment_id argument must
     * not be null, since equals is called on it.
     */
    public void receiveStatusFromNotification(String appointment_id, String appointmentStatus) {
        Log.d(TAG, "Method: receiveStatusFromNotification(): AppointmentId: " + appointment_id + ", AppointmentStatus: " + appointmentStatus);
        if (appointment_id.equals(this.appointment_id) && currentPathNumber < 5) {
            if (appointmentStatus.equals("Confirmed") || appointmentStatus.equals("Has_Arrived") || appointmentStatus.equals("Booked")) {
                setIsAppointmentBooked(currentPathNumber);
            } else if (appointmentStatus.equals("Draft") || appointmentStatus.equals("ResDraft")) {
                setIsAppointmentCancelled("Seems like some other patient has already booked the slot, please try to book another slot", currentPathNumber);
            }
        }
    }

    /**
     * Called before show: stores the id and payment data, and writes the id to preferences as the
     * active loader id, which onAnimationEnd resets to 0. The id must parse as a long.
     */
    public void setAppointmentIDAndOnlinePaymentAvailableDoctor(String appointment_id, Context context, boolean onlinePaymentAvailableByDoctor, String mAppointmentType, boolean isInternetAvailable) {
        Log.d(TAG, "setAppointmentIDAndOnlinePaymentAvailableDoctor(), AppointmentId: " + appointment_id);
        this.appointment_id = appointment_id;
        this.isInternetAvailable = isInternetAvailable;
        this.onlinePaymentAvailableByDoctor = onlinePaymentAvailableByDoctor;
        this.mAppointmentType = mAppointmentType;
        PreferencesHelper.writeLoaderAppointmentIdIntoPreferences(context, Long.parseLong(appointment_id));
    }

    /**
     * The first confirmation wins, and the bar marks the checkpoint with 1; later calls only log.
     */
    public void setIsAppointmentBooked(int checkPointNumber) {
        Log.d(TAG, " setIsAppointmentBooked() called ");
        if (!isAppointmentBooked) {
            isAppointmentBooked = true;
            rectangularProgressBarView.setAppointmentStatus(checkPointNumber, 1);
        } else {
            Log.d(TAG, "setIsAppointmentBooked(), Notification Received for confirmation");
        }
    }

    /**
     * Reports the result of the first post, at checkpoint 1. On failure the post is marked failed
     * and the booking cancelled. Because setIsPostFailed cancels first, its retrieval-error text
     * is the one kept.
     */
    public void setIsPost1Successful(boolean isPost1Successful) {
        Log.d(TAG, "Method: setIsPostSuccessful ; isPostSuccessful " + isPost1Successful);
        rectangularProgressBarView.setIsPostSuccessful(isPost1Successful, 1);
        rectangularProgressBarView.setCheckPointsInBatterySaver(1, isPost1Successful);
        if (!isPost1Successful) {
            setIsPostFailed(true, 1);
            setIsAppointmentCancelled("Error while retrieving appointment status! You will be notified via SMS", 1);
        }
    }

    /**
     * Sent as the service extra and used as the health-record member id in onDestroy.
     */
    public void setPatientId(long patientId) {
        Log.d(TAG, "Method: setPatientId ; PatientId: " + patientId);
        mPatientId = patientId;
    }

    /**
     * Adds the fragment in a transaction committed with state loss allowed, so showing after the
     * host saved its state does not throw. An IllegalStateException from the manager is logged and
     * reported.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        Log.d(TAG, "Method: show()");
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Log.d("ABSDIALOGFRAG", "Exception", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Entry point for reschedules: stores the requested slot, turns on reschedule mode and reads
     * the current slot for appointment_id from the database, so the id must already be set. On a
     * parse failure the error is reported and appointmentDateTimeInitial keeps its previous value.
     */
    public void showDialogFragment(long appointmentDateTimeFinal, FragmentManager fragmentManager) {
        Log.d(TAG, "showDialogFragment()");
        this.appointmentDateTimeFinal = appointmentDateTimeFinal;
        isReschedule = true;
        try {
            if (mBelmelorDatabaseHelper == null) {
                mBelmelorDatabaseHelper = BelmelorDatabaseHelper.getInstance(getContext());
            }
            appointmentDateTimeInitial = mBelmelorDatabaseHelper.getAppointmentTimeInLong(appointment_id);
            Log.d(TAG, "showDialogFragment(); isReschedule = true appointmentDateTimeInitial " + appointmentDateTimeInitial + " appointmentDateTimeFinal " + appointmentDateTimeFinal);
        } catch (ParseException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        show(fragmentManager, "Something");
    }
}
