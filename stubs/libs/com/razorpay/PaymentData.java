// Stand-in for Razorpay's checkout library (a billing service, not rebuilt here): the result of a
// payment, with only the members the app calls.
package com.razorpay;

public class PaymentData {

    private String orderId;
    private String paymentId;
    private String signature;

    public PaymentData(String orderId, String paymentId, String signature) {
        this.orderId = orderId;
        this.paymentId = paymentId;
        this.signature = signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getSignature() {
        return signature;
    }
}
