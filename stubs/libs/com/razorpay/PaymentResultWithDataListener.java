// Stand-in for Razorpay's checkout library (a billing service, not rebuilt here): what the activity
// that opened the checkout is told.
package com.razorpay;

public interface PaymentResultWithDataListener {

    void onPaymentSuccess(String razorpayPaymentId, PaymentData paymentData);

    void onPaymentError(int code, String response, PaymentData paymentData);
}
