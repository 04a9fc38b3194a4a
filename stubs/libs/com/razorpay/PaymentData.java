// Stand-in for Razorpay's checkout library (a billing service, not rebuilt here): the result of a
// payment, with only the members the app calls.
package com.razorpay;

public class PaymentData {

    private String orderId;

    public String getOrderId() {
        return orderId;
    }
}
