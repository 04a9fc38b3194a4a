/*
 * Carries payment-order details returned as JSON: amounts, order and offer ids, entity, currency,
 * receipt, key id, merchant name and description. It also holds the mid and txnToken values and a
 * flag recording whether they exist. Gson fills the fields through the SerializedName keys, and
 * setters let callers change them. writeToParcel and the Parcel constructor pass the whole record
 * between Android components through CREATOR.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TransactionInfo implements Parcelable {
    /**
     * amount, amountPaid and amount_due are parsed as int, so a fractional JSON number makes Gson
     * throw instead of being stored.
     */
    @SerializedName("amount")
    private int amount;
    /**
     * Without a SerializedName, Gson binds this field to a JSON key spelled exactly
     * "paytmInfoExist". When that key is missing the field keeps its default of false.
     */
    private boolean paytmInfoExist;
    @SerializedName("mid")
    private String MID;
    @SerializedName("txnToken")
    private String token;
    @SerializedName("order_id")
    private String orderId;
    /**
     * The JSON key "id" fills razorPayOrderId, while "order_id" fills orderId, so the two order
     * ids come from different keys.
     */
    @SerializedName("id")
    private String razorPayOrderId;
    @SerializedName("entity")
    private String entity;
    @SerializedName("amount_paid")
    private int amountPaid;
    @SerializedName("amount_due")
    private int amount_due;
    @SerializedName("currency")
    private String currency;
    @SerializedName("receipt")
    private String receipt;
    @SerializedName("offer_id")
    private String offerId;
    @SerializedName("key_id")
    private String keyId;
    @SerializedName("merchant_name")
    private String name;
    @SerializedName("description")
    private String description;

    public int getAmount() {
        return amount;
    }

    public int getAmountPaid() {
        return amountPaid;
    }

    public int getAmount_due() {
        return amount_due;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDescription() {
        return description;
    }

    public String getEntity() {
        return entity;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getName() {
        return name;
    }

    public String getOfferId() {
        return offerId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getReceipt() {
        return receipt;
    }

    public String getRazorPayOrderId() {
        return razorPayOrderId;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setAmountPaid(int amountPaid) {
        this.amountPaid = amountPaid;
    }

    public void setAmount_due(int amount_due) {
        this.amount_due = amount_due;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setRazorPayOrderId(String razorPayOrderId) {
        this.razorPayOrderId = razorPayOrderId;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }


    public boolean isPaytmInfoExist() {
        return paytmInfoExist;
    }

    public String getMID() {
        return MID;
    }

    public String getToken() {
        return token;
    }

    public void setPaytmInfoExist(boolean paytmInfoExist) {
        this.paytmInfoExist = paytmInfoExist;
    }

    public void setMID(String MID) {
        this.MID = MID;
    }

    public void setToken(String token) {
        this.token = token;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(amount);
        // The flag is written as a single byte, 1 or 0, and the constructor turns any nonzero byte
        // back into true.
        dest.writeByte((byte) (paytmInfoExist ? 1 : 0));
        dest.writeString(MID);
        dest.writeString(token);
        dest.writeString(orderId);
        dest.writeString(razorPayOrderId);
        dest.writeString(entity);
        dest.writeInt(amountPaid);
        dest.writeInt(amount_due);
        dest.writeString(currency);
        dest.writeString(receipt);
        dest.writeString(offerId);
        dest.writeString(keyId);
        dest.writeString(name);
        dest.writeString(description);

    }

    /**
     * Reads all fifteen values in exactly the order writeToParcel writes them, including the ints
     * and the flag byte. Adding or moving a field on one side only shifts every later read, for
     * example reading a string where an int was written.
     */
    protected TransactionInfo(Parcel in) {
        amount = in.readInt();
        paytmInfoExist = in.readByte() != 0;
        MID = in.readString();
        token = in.readString();
        orderId = in.readString();
        razorPayOrderId = in.readString();
        entity = in.readString();
        amountPaid = in.readInt();
        amount_due = in.readInt();
        currency = in.readString();
        receipt = in.readString();
        offerId = in.readString();
        keyId = in.readString();
        name = in.readString();
        description = in.readString();
    }

    public static final Creator<TransactionInfo> CREATOR = new Creator<TransactionInfo>() {
        @Override
        public TransactionInfo createFromParcel(Parcel in) {
            return new TransactionInfo(in);
        }

        @Override
        public TransactionInfo[] newArray(int size) {
            return new TransactionInfo[size];
        }
    };

}
