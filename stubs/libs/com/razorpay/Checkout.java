// Stand-in for Razorpay's checkout library (a billing service, not rebuilt here), with only the
// members the app calls. It takes no payment: the activity that opened it (a
// PaymentResultWithDataListener) is told, on its main thread, that the payment failed. Only test
// code may set `payment` to make it answer paid.
package com.razorpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.function.Function;

public class Checkout {

    public static final int PAYMENT_CANCELED = 0;

    /** Test code only: the payment made for an order id, or null for none (the default). */
    public static Function<String, PaymentData> payment = orderId -> null;

    private String keyId;

    public void setKeyID(String keyId) {
        this.keyId = keyId;
    }

    public void open(Activity activity, JSONObject options) {
        String orderId = options.optString("order_id", null);
        PaymentData paid = keyId == null ? null : payment.apply(orderId);
        PaymentResultWithDataListener listener = (PaymentResultWithDataListener) activity;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (paid != null) {
                listener.onPaymentSuccess(paid.getPaymentId(), paid);
            } else {
                listener.onPaymentError(PAYMENT_CANCELED, "Payment not completed", new PaymentData(orderId, null, null));
            }
        });
    }
}
