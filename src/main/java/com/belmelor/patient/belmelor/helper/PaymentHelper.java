/*
 * One payment runs at a time through shared fields: each step stores what it fetched in
 * mAppointment, mPayableInfo or mTransactionInfo, and later steps read them. A second payment
 * started before the first finishes overwrites them. Every server call goes through postEncrypted,
 * whose callback gets an object, an empty object or null. The steps run as breakup, order,
 * checkout, result. onPaymentResult shows a screen at once and later updates it with the server's
 * verdict.
 */
package com.belmelor.patient.belmelor.helper;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.belmelor.patient.belmelor.constants.BelmelorConstants;
import com.belmelor.patient.belmelor.constants.UrlConstants;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.fragment.AppointmentSummaryFragment;
import com.belmelor.patient.belmelor.fragment.PaymentDetailsDialogFragment;
import com.belmelor.patient.belmelor.fragment.PaymentSummaryFragment;
import com.belmelor.patient.belmelor.fragment.TransactionFailedDialogFragment;
import com.belmelor.patient.belmelor.model.CommonAppointment;
import com.belmelor.patient.belmelor.model.PayableInfo;
import com.belmelor.patient.belmelor.model.TransactionInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The online payment of an appointment's fee, shared by the hosts of the payment dialogs:
 * ConfirmAppointmentActivity right after a tele-consultation is booked, and DashboardActivity for
 * "pay now" on an appointment. The amount breakup, the Razorpay order and checkout, the check of
 * the payment with the server, then the summary or the failed-transaction screen. The host
 * implements the dialogs' interfaces and Razorpay's PaymentResultWithDataListener and hands them
 * on here.
 */
public class PaymentHelper {

    private static final String TAG = PaymentHelper.class.getSimpleName();
    /**
     * Both summary fragments are added under this tag, so the verification callback and
     * closeSummary find whichever one is showing.
     */
    private static final String SUMMARY_TAG = "payment_summary";

    private final AppCompatActivity mActivity;
    /**
     * Passed to the payment dialog, and after a paid checkout it picks AppointmentSummaryFragment
     * over PaymentSummaryFragment.
     */
    private final boolean mIsConfirmActivity;
    /**
     * The appointment being paid; each public entry point sets it, and the verification callback
     * writes PAID or FAILED into it.
     */
    private CommonAppointment mAppointment;
    /**
     * Reset to null at each fetch, so a failed fetch leaves no earlier appointment's amount
     * behind.
     */
    private PayableInfo mPayableInfo;
    /**
     * The Razorpay order. It is reset before each order request, and null means the checkout
     * cannot open.
     */
    private TransactionInfo mTransactionInfo;

    public PaymentHelper(AppCompatActivity activity, boolean isConfirmActivity) {
        mActivity = activity;
        mIsConfirmActivity = isConfirmActivity;
    }

    /*------ Requests ------*/

    /**
     * POSTs the JSON encrypted as the one form field key, and hands on the answer's same key
     * decrypted: an empty object when the server refused ("{}"), null when the request failed.
     * Without a symmetric key the key exchange runs first.
     */
    public static void postEncrypted(Context context, String url, String key, JSONObject body, Consumer<JSONObject> onAnswer) {
        Log.d(TAG, "postEncrypted(), Url: " + url + ", Key: " + key);
        // Without a session key, the key exchange runs with this key and body as its tag and
        // parameters, and its success re-enters postEncrypted, which then finds the key; a failed
        // exchange hands the caller null.
        if (KeyUtils.getSymmetricKey() == null) {
            KeyUtils.updatePublicKeyToServer(context, new ApiInterface() {
                @Override
                public void onSuccess(JSONObject response, JSONObject requestParams, String tag) {
                    postEncrypted(context, url, key, body, onAnswer);
                }

                @Override
                public void onFailure(VolleyError error, JSONObject requestParams, String tag) {
                    onAnswer.accept(null);
                }
            }, key, body);
            return;
        }
        // The response is a JSON object whose field named key holds the encrypted result. The
        // literal {} becomes an empty object, and a parse or decrypt failure becomes null, so
        // callers check both answer != null and answer.length() > 0.
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            Log.d(TAG, "postEncrypted(), Response: " + response);
            JSONObject answer;
            try {
                answer = response.trim().equals("{}") ? new JSONObject()
                        : new JSONObject(EncodeDecodeInstance.getInstance(KeyUtils.getSymmetricKey()).decText(new JSONObject(response).getString(key)));
            } catch (Exception e) {
                Log.d(TAG, "postEncrypted(), Exception: " + e.toString());
                FirebaseCrashlytics.getInstance().recordException(e);
                answer = null;
            }
            onAnswer.accept(answer);
        }, error -> {
            // Network failures and HTTP error statuses both reach the caller as null.
            Log.d(TAG, "postEncrypted(), Error: " + error.toString());
            onAnswer.accept(null);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Headers are asked for when Volley sends the request, not when it is built.
                return KeyUtils.putTokenIntoHeader(context);
            }

            @Override
            protected Map<String, String> getParams() {
                // getParams runs at send time, so the body is encrypted with the key current then;
                // if encryption throws, the form goes out without the field.
                Map<String, String> params = new HashMap<>();
                try {
                    params.put(key, EncodeDecodeInstance.getInstance(KeyUtils.getSymmetricKey()).encText(body.toString()));
                } catch (Exception e) {
                    Log.d(TAG, "postEncrypted(), Exception while encrypting: " + e.toString());
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                return params;
            }
        };
        // A 30-second timeout; with a negative retry count Volley makes no second attempt, so a
        // timed-out request is not sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        BelmelorPatientApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * The breakup, order and cancel requests all send only this one field.
     */
    private JSONObject appointmentIdJson(CommonAppointment appointment) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appointment_id", appointment.getAppointmentId());
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return jsonObject;
    }

    /*------ Amount breakup ------*/

    /**
     * In the confirm screen the dialog reads the breakup and the order when it is created, so both
     * are fetched first; elsewhere the dialog is already up and gets the breakup when it arrives.
     */
    public void showPaymentDetails(CommonAppointment appointment) {
        Log.d(TAG, "showPaymentDetails(), AppointmentId: " + appointment.getAppointmentId());
        mAppointment = appointment;
        // The calls are chained so that the dialog opens only after both answers, with whatever
        // they gave: either result may be null if its request failed.
        fetchPayableAmount(appointment, () -> initiateTransaction(() -> {
            PaymentDetailsDialogFragment dialog = new PaymentDetailsDialogFragment();
            dialog.setmCommonAppointment(appointment, mIsConfirmActivity, mPayableInfo, mTransactionInfo);
            dialog.show(mActivity.getSupportFragmentManager(), PaymentDetailsDialogFragment.TAG);
        }));
    }

    /**
     * Asks for the amount breakup and shows it in the payment dialog if one is up, then runs next.
     */
    public void fetchPayableAmount(CommonAppointment appointment, Runnable next) {
        Log.d(TAG, "fetchPayableAmount(), AppointmentId: " + appointment.getAppointmentId());
        mAppointment = appointment;
        // Cleared first so that the dialog below can't be shown the breakup of a previous
        // appointment.
        mPayableInfo = null;
        postEncrypted(mActivity, UrlConstants.POST_PAYMENT_DETAILS, BelmelorConstants.EncryptedData.AMOUNT_PAYABLE, appointmentIdJson(appointment), answer -> {
            // A refusal (empty object) or a failure (null) leaves mPayableInfo null, which shows
            // the error text instead.
            if (answer != null && answer.length() > 0) {
                mPayableInfo = new Gson().fromJson(answer.toString(), PayableInfo.class);
            }
            PaymentDetailsDialogFragment dialog = (PaymentDetailsDialogFragment) findFragment(PaymentDetailsDialogFragment.TAG);
            // getView() is null before the dialog's view exists or after it is destroyed; then
            // there is nothing to update and the step is skipped.
            if (dialog != null && dialog.getView() != null) {
                if (mPayableInfo != null) {
                    // The middle amount is 0 in both calls; only the basic and additional amounts
                    // come from the breakup.
                    dialog.onErrorOrSucces(false, null, mPayableInfo.getBasicAmount(), 0, mPayableInfo.getAdditionalAmount());
                } else {
                    dialog.onErrorOrSucces(true, mActivity.getString(R.string.file_getting_error), 0, 0, 0);
                }
            }
            // next runs whatever the outcome, so showPaymentDetails still opens the dialog after a
            // failed breakup.
            if (next != null) {
                next.run();
            }
        });
    }

    /*------ Paying ------*/

    private void initiateTransaction(Runnable next) {
        Log.d(TAG, "initiateTransaction(), AppointmentId: " + mAppointment.getAppointmentId());
        // Reset so that a failed order request leaves null, which openCheckout turns into the
        // failure path.
        mTransactionInfo = null;
        postEncrypted(mActivity, UrlConstants.POST_INITIATE_RAZOR_PAY_TRANSACTION_URL, BelmelorConstants.EncryptedData.TRANSACTION, appointmentIdJson(mAppointment), answer -> {
            if (answer != null && answer.length() > 0) {
                mTransactionInfo = new Gson().fromJson(answer.toString(), TransactionInfo.class);
            }
            // Runs on success and failure alike; the next step tells them apart by whether
            // mTransactionInfo is null.
            next.run();
        });
    }

    /**
     * Pay in the payment dialog: the order it was shown with, or a new one, goes to the checkout.
     */
    public void payNow(CommonAppointment appointment, TransactionInfo transactionInfo) {
        Log.d(TAG, "payNow(), AppointmentId: " + appointment.getAppointmentId());
        mAppointment = appointment;
        // The payment dialog is closed before the checkout opens; dismissAllowingStateLoss does
        // not throw if the activity's state was already saved.
        Fragment dialog = findFragment(PaymentDetailsDialogFragment.TAG);
        if (dialog != null) {
            ((PaymentDetailsDialogFragment) dialog).dismissAllowingStateLoss();
        }
        // An order handed back by the dialog is reused, so the same Razorpay order id is paid; a
        // new order is created only when there is none.
        if (transactionInfo != null) {
            mTransactionInfo = transactionInfo;
            openCheckout();
        } else {
            initiateTransaction(this::openCheckout);
        }
    }

    private void openCheckout() {
        Log.d(TAG, "openCheckout()");
        // With no order there is no checkout: a PaymentData of nulls plus an error string leads
        // straight to the failed-transaction screen, and the server check still runs, with no
        // order or payment id.
        if (mTransactionInfo == null) {
            onPaymentResult(null, new PaymentData(null, null, null), mActivity.getString(R.string.server_request_failure));
            return;
        }
        Checkout checkout = new Checkout();
        // The Razorpay key id comes from the server with the order.
        checkout.setKeyID(mTransactionInfo.getKeyId());
        JSONObject options = new JSONObject();
        try {
            options.put("name", mTransactionInfo.getName());
            options.put("description", mTransactionInfo.getDescription());
            options.put("order_id", mTransactionInfo.getRazorPayOrderId());
            // The amount and currency go exactly as the order response gave them.
            options.put("amount", mTransactionInfo.getAmount());
            options.put("currency", mTransactionInfo.getCurrency());
            // The user's stored phone number prefills the checkout's contact field.
            options.put("prefill.contact", new SessionManagerHelper(mActivity).getUserDetails().get("phonenumber"));
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // open returns at once; nothing here waits for the payment result.
        checkout.open(mActivity, options);
    }

    /**
     * The checkout's answer (error null when it says paid) is checked with the server: a captured
     * payment shows the summary, anything else the failed-transaction screen with a retry.
     */
    public void onPaymentResult(String paymentId, PaymentData paymentData, String error) {
        Log.d(TAG, "onPaymentResult(), PaymentId: " + paymentId + ", Error: " + error);
        // The screen is chosen from the checkout's own answer before the server confirms; the
        // server's verdict only updates it afterwards.
        if (error == null) {
            // The summary is added with SUMMARY_TAG and committed at once, so the callback below
            // can look it up by tag.
            showFragment(mIsConfirmActivity ? new AppointmentSummaryFragment() : PaymentSummaryFragment.newInstance(), SUMMARY_TAG);
        } else {
            showTransactionFailed(mAppointment);
        }
        JSONObject body = new JSONObject();
        try {
            // The checkout's order id comes first, then the held order's. If both are null,
            // JSONObject.put removes the key, so the body is sent without it.
            body.put("razorpay_order_id", paymentData.getOrderId() != null ? paymentData.getOrderId()
                    : mTransactionInfo != null ? mTransactionInfo.getRazorPayOrderId() : null);
            body.put("razorpay_payment_id", paymentId);
            body.put("razorpay_signature", paymentData.getSignature());
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        postEncrypted(mActivity, UrlConstants.POST_CHECK_RAZOR_PAYMENT_URL, BelmelorConstants.EncryptedData.TRANSACTION, body, answer -> {
            // Only a status equal to CAPTURED counts. Null, a refusal ({}) or any other status
            // marks the fee FAILED, even when the summary is already showing.
            boolean isCaptured = answer != null && BelmelorConstants.RazorPayConstants.CAPTURED.equals(answer.optString(BelmelorConstants.RazorPayConstants.TRANSACTION_STATUS));
            mAppointment.setConsultingFeePaid(isCaptured ? BelmelorConstants.PaymentStatusValues.PAID : BelmelorConstants.PaymentStatusValues.FAILED);
            // The same status is written to the local database, whatever the outcome.
            BelmelorDatabaseHelper.getInstance(mActivity).updatePaymentStatusInDb(mAppointment, false);
            // Whichever summary was added is refreshed with the answer; if the failed screen was
            // shown instead, summary is null and neither branch runs.
            Fragment summary = findFragment(SUMMARY_TAG);
            if (summary instanceof AppointmentSummaryFragment) {
                ((AppointmentSummaryFragment) summary).refreshData(null, mAppointment, answer, paymentData, mTransactionInfo);
            } else if (summary instanceof PaymentSummaryFragment) {
                ((PaymentSummaryFragment) summary).refreshData(null, mAppointment, answer, paymentData, mTransactionInfo);
            }
            // The failed screen gets the checkout's error and the server's transaction time, or
            // null when there is no answer.
            Fragment failed = findFragment(TransactionFailedDialogFragment.TAG);
            if (failed != null) {
                ((TransactionFailedDialogFragment) failed).refreshData(error, answer != null ? answer.optString(BelmelorConstants.RazorPayConstants.TRANSACTION_TIME, null) : null);
            }
        });
    }

    /**
     * Shows the failed-transaction screen; its retry opens the payment dialog again.
     */
    public TransactionFailedDialogFragment showTransactionFailed(CommonAppointment appointment) {
        Log.d(TAG, "showTransactionFailed(), AppointmentId: " + appointment.getAppointmentId());
        TransactionFailedDialogFragment dialog = new TransactionFailedDialogFragment();
        dialog.setData(appointment);
        dialog.show(mActivity.getSupportFragmentManager(), TransactionFailedDialogFragment.TAG);
        // Running the pending transaction now makes the dialog findable by its tag straight away,
        // as onPaymentResult's callback expects.
        mActivity.getSupportFragmentManager().executePendingTransactions();
        return dialog;
    }

    /**
     * Leaving the confirm screen's payment unpaid: the held tele-consultation slot is given up.
     */
    public void cancelTemporaryAppointment(CommonAppointment appointment) {
        Log.d(TAG, "cancelTemporaryAppointment(), AppointmentId: " + appointment.getAppointmentId());
        postEncrypted(mActivity, UrlConstants.CANCEL_TEMP_APPOINTMENT, BelmelorConstants.EncryptedData.APPOINTMENT, appointmentIdJson(appointment), answer -> {
            // Only an answer that carries a status changes the local booking; a refusal or failure
            // leaves the database as it is.
            if (answer != null && answer.has("status")) {
                BelmelorDatabaseHelper.getInstance(mActivity).updateBookAppointmentStatus(appointment.getAppointmentId(), answer.optString("status"));
            }
        });
    }

    /*------ Screens ------*/

    private Fragment findFragment(String tag) {
        // Lookups go by tag in the activity's fragment manager, so each dialog and summary must be
        // added under its own TAG to be found.
        return mActivity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void showFragment(Fragment fragment, String tag) {
        // commitNow makes the fragment findable at once; the state-loss variant also runs after
        // the activity saved its state, but then the added fragment is not restored.
        mActivity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, tag).commitNowAllowingStateLoss();
    }

    /**
     * Takes the payment summary off the screen.
     */
    public void closeSummary() {
        Log.d(TAG, "closeSummary()");
        Fragment summary = findFragment(SUMMARY_TAG);
        if (summary != null) {
            // The commit is asynchronous, so the summary stays findable by tag until the
            // transaction runs.
            mActivity.getSupportFragmentManager().beginTransaction().remove(summary).commitAllowingStateLoss();
        }
    }
}
