// Stand-in for Razorpay's checkout library (a billing service, not rebuilt here), with only the
// members the app calls. It takes no payment: the activity that opened it (a
// PaymentResultWithDataListener) is told, on its main thread, that the payment failed.
package com.razorpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Checkout {

    public static final int PAYMENT_CANCELED = 0;

    private String keyId;

    public void setKeyID(String keyId) {
        this.keyId = keyId;
    }

    public void open(Activity activity, JSONObject options) {
        String orderId = options.optString("order_id", null);
        PaymentResultWithDataListener listener = (PaymentResultWithDataListener) activity;
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onPaymentError(PAYMENT_CANCELED, "Payment not completed", new PaymentData(orderId, null, null)));
    }
}
