/*
 * Shows the result of an appointment payment: status, amount, date, the doctor paid, the
 * appointment slot and how the payment was made. The data arrives in one of two ways. A caller can
 * store a Bundle of gateway result keys through setData before the view is built, and it is
 * rendered during view creation. Otherwise the screen shows shimmer placeholders and a spinner
 * until refreshData is called with JSON content, or with PaymentData and TransactionInfo. The
 * close button reports back to the host through PaymentSummaryFragmentInterface, which the host
 * context must implement.
 */
package com.belmelor.patient.belmelor.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.helper.DateTimeUtils;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.model.CommonAppointment;
import com.belmelor.patient.belmelor.model.TransactionInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.razorpay.PaymentData;
import com.victor.loading.rotate.RotateLoading;

import org.json.JSONObject;

/**
 * Renders one payment outcome at a time; refreshData can be called again, and it resets every view
 * whose visibility or alpha depends on the status.
 */
public class PaymentSummaryFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = PaymentSummaryFragment.class.getSimpleName();

    /**
     * Set only by setData. If it is non-null when the views are created, the screen is filled at
     * once from keys such as ORDERID, TXNAMOUNT and STATUS instead of showing placeholders.
     */
    private Bundle mBundle;
    private TextView mTransactionTextView, mTransactionDateTimeTv;
    private TextView mTransactionAmountTv;
    private ImageView mTransactionStatusImageView;
    private ImageView mTransactionStatusVerificationImageView;
    private PaymentSummaryFragmentInterface mPaymentSummaryFragmentInterface;
    /**
     * True for 800 ms after a handled click; any click in that window returns early, so a quick
     * double tap closes the screen only once.
     */
    private boolean isDoubleClick;
    private RotateLoading mRotateLoading;
    /**
     * Read by refreshData, setAppointmentTypeOnView and onClick without a null check, so it must
     * be set through setData or refreshData before any of them runs.
     */
    private CommonAppointment mCommonAppointment;
    private TextView mAppointmentDateTimeTv;
    private TextView mDoctorNameTv;
    private TextView mAppointmentTypeTv;
    private ImageView mDoctorImageView;
    private TextView mDoctorSpeciality;
    private TextView mPaymentModeTv;
    private TextView mOrderIdTextView;
    private TextView mPatientName;
    private ImageView mPaymentInfoImageView;
    /**
     * Captured in onAttach; every resource lookup and Glide load goes through it, so views are
     * only populated after attachment.
     */
    private Context mContext;
    private ImageView mAppointmentTypeImageView;
    private TextView mCloseTextView;
    private TextView mHeadingTv;
    private ImageView mFilter;
    private View mTransactionDividerView;
    private View mPaymentInfoDividerView;
    private View mDoctorInfoDividerView;
    private View mApptInfoDividerView;
    /**
     * Each shimmer layout pairs with one content view below; startAndStopShimmer shows one of each
     * pair and hides the other.
     */
    private ShimmerFrameLayout mApptInfoShimmerLayout;
    private ShimmerFrameLayout mDoctorInfoShimmerLayout;
    private ShimmerFrameLayout mPaymentInfoShimmerLayout;
    private View mDoctorInfoView;
    private View mApptInfoView;
    private View mPaymentInfoView;

    @Override
    public void onAttach(@NonNull Context context) {
        mContext = context;
        mPaymentSummaryFragmentInterface = (PaymentSummaryFragmentInterface) context;
        super.onAttach(context);
    }

    /**
     * Takes no arguments; data comes later through setData or refreshData.
     */
    public static PaymentSummaryFragment newInstance() {
        return new PaymentSummaryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View view = inflater.inflate(R.layout.transaction_summary_layout, container, false);
        initViewsOfTransactionSummaryScreen(view);
        return view;
    }

    /**
     * The doctor, appointment and payment sections reuse the same child ids (image_view,
     * heading_text, sub_heading_text_view, description_text_view). So each lookup is scoped to its
     * section view to reach the right instance rather than the first match in the whole layout.
     */
    private void initViewsOfTransactionSummaryScreen(View view) {
        mRotateLoading = view.findViewById(R.id.rotate_loading);
        mTransactionStatusImageView =  view.findViewById(R.id.transaction_status_image);
        mTransactionTextView = view.findViewById(R.id.transaction_state);
        mTransactionAmountTv = view.findViewById(R.id.amount_paid);
        mTransactionDateTimeTv = view.findViewById(R.id.transaction_date_time);
        mTransactionStatusVerificationImageView = view.findViewById(R.id.transaction_status_verification_image);
        mDoctorInfoShimmerLayout = view.findViewById(R.id.doctor_info_shimmer);
        mDoctorInfoView = view.findViewById(R.id.doctor_info);
        mDoctorImageView = mDoctorInfoView.findViewById(R.id.image_view);
        mHeadingTv = mDoctorInfoView.findViewById(R.id.heading_text);
        mHeadingTv.setText(mContext.getResources().getString(R.string.paid_to));
        mDoctorNameTv = mDoctorInfoView.findViewById(R.id.sub_heading_text_view);
        mPatientName = mDoctorInfoView.findViewById(R.id.description_text_view);
        mDoctorSpeciality = mDoctorInfoView.findViewById(R.id.doctor_speciality);
        mApptInfoShimmerLayout = view.findViewById(R.id.appointment_info_shimmer);
        mApptInfoView = view.findViewById(R.id.appointment_info);
        mAppointmentTypeImageView = mApptInfoView.findViewById(R.id.image_view);
        TextView headingTextView = mApptInfoView.findViewById(R.id.heading_text);
        headingTextView.setText(mContext.getResources().getString(R.string.appointment_date_and_time));
        // Restyles only the appointment section heading. getDimension already returns pixels, so
        // the size is applied with COMPLEX_UNIT_PX to avoid scaling it a second time.
        headingTextView.setBackgroundResource(0);
        headingTextView.setTextColor(getResources().getColor(R.color.color_feedback_patinet_name));
        headingTextView.setTypeface(ResourcesCompat.getFont(mContext,R.font.proxima_nova_semi_bold));
        headingTextView.setPadding(0,0,0,0);
        headingTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dimen_14sp));
        mAppointmentDateTimeTv = mApptInfoView.findViewById(R.id.sub_heading_text_view);
        mAppointmentTypeTv = mApptInfoView.findViewById(R.id.appointment_type_tv);
        mPaymentInfoShimmerLayout = view.findViewById(R.id.payment_info_shimmer);
        mPaymentInfoView = view.findViewById(R.id.payment_info);
        mPaymentInfoImageView = mPaymentInfoView.findViewById(R.id.image_view);
        TextView paymentInfoHeadingTextView = mPaymentInfoView.findViewById(R.id.heading_text);
        paymentInfoHeadingTextView.setText(mContext.getResources().getString(R.string.debited_from));
        mPaymentModeTv = mPaymentInfoView.findViewById(R.id.sub_heading_text_view);
        mOrderIdTextView = mPaymentInfoView.findViewById(R.id.description_text_view);
        mCloseTextView = view.findViewById(R.id.save_tv);
        mCloseTextView.setOnClickListener(this);
        mTransactionDividerView = view.findViewById(R.id.divider);
        mApptInfoDividerView = view.findViewById(R.id.appointment_info_divider);
        mDoctorInfoDividerView = view.findViewById(R.id.doctor_info_divider);
        mPaymentInfoDividerView = view.findViewById(R.id.payment_info_divider);
        // With no stored bundle the screen waits in the loading state for a later refreshData
        // call. With one, it renders now, passing null for the JSON and payment objects, which the
        // bundle branch never reads.
        if(mBundle == null){
            startAndStopShimmer(true);
        }else{
            refreshData(mBundle,mCommonAppointment, null, null, null);
        }

    }

    /**
     * The parameter mBundle shadows the field; everything below uses the parameter. A non-null
     * bundle selects the gateway-key path. A null bundle selects the JSON path, and with null
     * content it falls back to data and info. isJsonReceived tells DateTimeUtils which date format
     * txnDate is in.
     */
    public void refreshData(Bundle mBundle, CommonAppointment appointment, JSONObject content, PaymentData data, TransactionInfo info){
        Log.d(TAG, "Method: refreshData() is called");
        mCommonAppointment = appointment;
        // Start empty, but Bundle.getString returns null for absent keys, so after the bundle
        // branch any of these can be null; later lines check for that.
        String orderId = "";
        String txnAmount = "";
        String txnDate = "";
        String status = "";
        String paymentMode = "";
        String bankName = "";
        boolean isJsonReceived = false;
        if(mBundle != null) {
            orderId = mBundle.getString("ORDERID");
            paymentMode = mBundle.getString("PAYMENTMODE");
            txnAmount = mBundle.getString("TXNAMOUNT");
            txnDate = mBundle.getString("TXNDATE");
            status = mBundle.getString("STATUS");
            bankName = mBundle.getString("BANKNAME");
        }else {
            isJsonReceived = true;
            try {
                // JSON fields are copied only when present, so absent ones keep their empty
                // defaults. A missing status becomes "sever_problem", which getStatusForUI turns
                // into the server-problem message.
                if (content != null) {
                    if(content.has("order_id")){
                        orderId = content.getString("order_id");
                    }
                    if(content.has("payment_mode")){
                        paymentMode = content.getString("payment_mode");
                    }
                    if(content.has("amount")){
                        txnAmount = content.getString("amount");
                    }
                    if(content.has("createdtm")) {
                        txnDate = content.getString("createdtm");
                    }
                    if(content.has("status")) {
                        status = content.getString("status");
                    }else{
                        status = "sever_problem";
                    }
                } else {
                    // With neither bundle nor JSON, only the order id and amount are known. The
                    // amount from TransactionInfo is divided by 100 before display, paymentMode is
                    // null so the mode shows "--", and the status is forced to "sever_problem".
                    Log.d(TAG, data.getOrderId() + "  " + info.getAmount() + "  ");
                    orderId = data.getOrderId();
                    paymentMode = null;
                    txnAmount = String.valueOf((info.getAmount()) / 100);
                    status = "sever_problem";
                }
            }catch (Exception e){
                // An exception here only stops further field reads; values assigned before it are
                // kept and the screen is still rendered.
                Log.d(TAG,"Exception occur "+e.toString());
            }
        }

        // Runs first because it makes the dividers, status image and content sections visible and
        // clears the status text; the lines after it then override per status.
        startAndStopShimmer(false);
        mTransactionAmountTv.setText(KeyUtils.setTotalAmountInRupees(txnAmount, Boolean.TRUE));
        Pair<String, Drawable> transactionStatus = getStatusForUI(status);
        mTransactionTextView.setText(transactionStatus.first);
        mTransactionStatusImageView.setImageDrawable(transactionStatus.second);
        // Hidden on purpose so that expand, which returns early for a visible view, runs its
        // grow-in animation.
        mTransactionStatusImageView.setVisibility(View.GONE);
        expand(mTransactionStatusImageView);
        // A null or empty date shows "--" instead of being passed to the formatter.
        mTransactionDateTimeTv.setText(txnDate != null && !txnDate.equalsIgnoreCase("") ? DateTimeUtils.getPaytmDateTimeForUI(txnDate,isJsonReceived) : "--");
        // Matched case-insensitively, while getStatusForUI matches case-sensitively. On failure
        // the payment section, its divider and the verification icon are hidden, the heading
        // changes, and the doctor and appointment sections drop to 60% opacity. The else branch
        // restores all of these for a later successful refresh.
        if(status != null && (status.equalsIgnoreCase("TXN_FAILURE") || status.equalsIgnoreCase("failed"))){
            mPaymentInfoView.setVisibility(View.GONE);
            mHeadingTv.setText(mContext.getResources().getString(R.string.payment_failed ));
            mPaymentInfoDividerView.setVisibility(View.GONE);
            mTransactionStatusVerificationImageView.setVisibility(View.GONE);
            mDoctorInfoView.setAlpha(0.6f);
            mApptInfoView.setAlpha(0.6f);
        }else {
            mDoctorInfoView.setAlpha(1.0f);
            mApptInfoView.setAlpha(1.0f);
            mHeadingTv.setText(mContext.getResources().getString(R.string.paid_to));
            mPaymentInfoView.setVisibility(View.VISIBLE);
            mPaymentInfoDividerView.setVisibility(View.VISIBLE);
            mTransactionStatusVerificationImageView.setVisibility(View.VISIBLE);
            mTransactionStatusVerificationImageView.setImageDrawable(transactionStatus.second);
            mOrderIdTextView.setText(String.format("%s ", mContext.getResources().getString(R.string.oder_id_syntax, orderId)));
            // A null bundle means the JSON or fallback path: the mode is upper-cased and the
            // Razorpay icon shown. With a bundle, the code is mapped by getPaymentMode, and "CC"
            // or "DC" gets the card icon while every other code gets the Paytm icon.
            if (mBundle == null) {
                mPaymentModeTv.setText(paymentMode != null ? KeyUtils.convertIntoUpperCase(paymentMode) : "--");
                mPaymentInfoImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_razorpay));
            } else {
                mPaymentModeTv.setText(paymentMode != null ? getPaymentMode(paymentMode, bankName) : "--");
                if (paymentMode != null && (paymentMode.equalsIgnoreCase("CC") || paymentMode.equalsIgnoreCase("DC"))) {
                    mPaymentInfoImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_card));
                } else {
                    mPaymentInfoImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_paytm));
                }
            }
        }
        // Doctor and appointment details are filled for every status, including failures.
        mDoctorNameTv.setText(KeyUtils.convertIntoUpperCase(mCommonAppointment.getDoctorName()));
        mDoctorSpeciality.setText(KeyUtils.convertIntoUpperCase(mCommonAppointment.getDoctorSpeciality()));
        if(mCommonAppointment.getPatientName() != null && !mCommonAppointment.getPatientName().equalsIgnoreCase("")) {
            mPatientName.setVisibility(View.VISIBLE);
            mPatientName.setText(mContext.getResources().getString(R.string.for_name, KeyUtils.convertIntoUpperCase(mCommonAppointment.getPatientName()) + " "));
        }else{
            mPatientName.setVisibility(View.INVISIBLE);
        }
        // Only a value starting with "h" is treated as a URL and loaded, after
        // KeyUtils.makeUrlHttpsIfNot, with center crop. Anything else, including null, loads the
        // bundled default icon with centerInside.
        if (mCommonAppointment.getDoctorImage() != null && mCommonAppointment.getDoctorImage().startsWith("h")) {
            Glide.with(mContext)
                    .load(KeyUtils.makeUrlHttpsIfNot(mCommonAppointment.getDoctorImage()))
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_doctor_default_icon)
                            .dontAnimate()
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(mDoctorImageView);
        } else {
            Glide.with(mContext)
                    .load(R.drawable.ic_doctor_default_icon)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_doctor_default_icon)
                            .dontAnimate()
                            .centerInside()
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(mDoctorImageView);
        }
        mAppointmentDateTimeTv.setText(DateTimeUtils.getDateTimeForUI(mCommonAppointment.getAppointmentDateTime()));
        // The appointment type row is filled last, from mCommonAppointment.
        setAppointmentTypeOnView();
    }

    /**
     * Maps a gateway mode code to display text; for example "CC" gives the bank name followed by "
     * - Credit card". Any other code, including an empty string, falls through to "Paytm wallet".
     * Callers check for null first, because a switch on a null String throws.
     */
    private String getPaymentMode(String paymentMode, String bankName) {
        switch (paymentMode) {
            case "CC" :
                return bankName + " - " + "Credit card";
            case "DC" :
                return bankName + " - " + "Debit card";
            case "NB" :
                return "Net banking";
            case "UPI" :
                return "UPI";
            case "PAYTMCC" :
                return "Postpaid";
            default:
                return "Paytm wallet";
        }
    }

    /**
     * Grows a hidden view from 1 px to its natural height. A view that is already VISIBLE is left
     * alone, so callers hide it first to get the animation.
     */
    private void expand(final View v) {
        Log.d(TAG, "Method: expand is called");
        if (v.getVisibility() == View.VISIBLE) {
            return;
        }
        // Measuring with UNSPECIFIED in both directions gives the view's natural size, with no
        // constraint from its parent.
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the final frame the exact target height is used, because the int cast of
                // targetHeight * interpolatedTime could otherwise fall short.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? targetHeight
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // Duration is 2 ms per dp of height, with the dp value truncated before doubling; for
        // example, 96 px at density 2.0 gives 48 dp and 96 ms.
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density) * 2);
        v.startAnimation(a);
    }


    /**
     * Turns a status into display text and icon. Bundle codes (TXN_FAILURE, TXN_SUCCESS, PENDING)
     * and JSON codes (failed, captured, issued) share branches. Matching is exact and
     * case-sensitive. A null or unrecognised status returns a Pair of nulls, which clears the
     * status text and image.
     */
    private Pair<String, Drawable> getStatusForUI(String status) {
        Resources resources = mContext.getResources();
        if (status != null) {
            switch (status) {
                case "TXN_FAILURE":
                    //fallthrough
                case "failed" :
                    return new Pair<>(resources.getString(R.string.failed_text), resources.getDrawable(R.drawable.ic_signs_failed));
                case "TXN_SUCCESS":
                    //fallthrough
                case "captured" :
                    return new Pair<>(resources.getString(R.string.success), resources.getDrawable(R.drawable.ic_success));
                case "PENDING":
                    //fallthrough
                case "issued" :
                    return new Pair<>(resources.getString(R.string.pending_appointment_payment_msg), resources.getDrawable(R.drawable.ic_pending));
                case "sever_problem":
                    return new Pair<>(resources.getString(R.string.server_problem), resources.getDrawable(R.drawable.ic_pending));
            }
        }

        return new Pair<>(null, null);
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG,"onClick: ");
        if(isDoubleClick) return;
        isDoubleClick = true;
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                isDoubleClick = false;
            }
        },800);
        if(v.getId() == R.id.save_tv){
            // Passes true when the appointment status contains "cancel" in any case or equals
            // "Diagnosed" ignoring case, and false otherwise, including when the status is null.
            mPaymentSummaryFragmentInterface.closePaymentSummaryScreen(
                    mCommonAppointment.getAppointmentStatus() != null
                            && (mCommonAppointment.getAppointmentStatus().toLowerCase().contains("cancel")
                            || mCommonAppointment.getAppointmentStatus().equalsIgnoreCase("Diagnosed")));
        }
    }

    private void setVisibility(){
        mFilter.setVisibility(View.GONE);
    }

    /**
     * Only stores the values and redraws nothing. To affect the first render it must run before
     * onCreateView; after that, refreshData is the way to update the screen.
     */
    public void setData(Bundle bundle, CommonAppointment commonAppointment) {
        Log.d(TAG,"Method: setData() is called");
        mBundle = bundle;
        mCommonAppointment = commonAppointment;
    }

    /**
     * Switches the whole screen between loading and content. It touches views found in
     * initViewsOfTransactionSummaryScreen, so it can only run after onCreateView.
     */
    public void startAndStopShimmer(boolean shouldStartShimmer) {
        Log.d(TAG,"method: startAndStopShimmer() is called");
        if(shouldStartShimmer){
            // Loading state: shows a waiting message, spins the loader, shows the shimmer
            // placeholders, and hides the amount, date, content sections, dividers and close
            // button so the screen cannot be dismissed mid-load.
            mTransactionTextView.setTextColor(mContext.getResources().getColor(R.color.text_color));
            mTransactionTextView.setText(mContext.getResources().getString(R.string.alert_message_for_transaction));
            mTransactionDateTimeTv.setVisibility(View.INVISIBLE);
            mTransactionAmountTv.setVisibility(View.INVISIBLE);
            mTransactionStatusImageView.setVisibility(View.GONE);
            mRotateLoading.start();
            mDoctorInfoShimmerLayout.setVisibility(View.VISIBLE);
            mDoctorInfoView.setVisibility(View.GONE);
            mDoctorInfoShimmerLayout.startShimmer();
            mApptInfoShimmerLayout.setVisibility(View.VISIBLE);
            mApptInfoView.setVisibility(View.GONE);
            mApptInfoShimmerLayout.startShimmer();
            mPaymentInfoShimmerLayout.setVisibility(View.VISIBLE);
            mPaymentInfoView.setVisibility(View.GONE);
            mPaymentInfoShimmerLayout.startShimmer();
            mTransactionStatusVerificationImageView.setVisibility(View.GONE);
            mTransactionDividerView.setVisibility(View.INVISIBLE);
            mPaymentInfoDividerView.setVisibility(View.INVISIBLE);
            mDoctorInfoDividerView.setVisibility(View.INVISIBLE);
            mApptInfoDividerView.setVisibility(View.INVISIBLE);
            mCloseTextView.setVisibility(View.GONE);
        }else{
            mTransactionDividerView.setVisibility(View.VISIBLE);
            mPaymentInfoDividerView.setVisibility(View.VISIBLE);
            mDoctorInfoDividerView.setVisibility(View.VISIBLE);
            mApptInfoDividerView.setVisibility(View.VISIBLE);
            mTransactionTextView.setTextColor(mContext.getResources().getColor(R.color.black));
            // Cleared here; refreshData sets the final status text right after calling this.
            mTransactionTextView.setText("");
            mTransactionDateTimeTv.setVisibility(View.VISIBLE);
            mTransactionAmountTv.setVisibility(View.VISIBLE);
            mTransactionStatusImageView.setVisibility(View.VISIBLE);
            mRotateLoading.stop();
            mDoctorInfoShimmerLayout.setVisibility(View.GONE);
            mDoctorInfoView.setVisibility(View.VISIBLE);
            mDoctorInfoShimmerLayout.stopShimmer();
            mApptInfoShimmerLayout.setVisibility(View.GONE);
            mApptInfoView.setVisibility(View.VISIBLE);
            mApptInfoShimmerLayout.stopShimmer();
            mPaymentInfoShimmerLayout.setVisibility(View.GONE);
            mPaymentInfoView.setVisibility(View.VISIBLE);
            mPaymentInfoShimmerLayout.stopShimmer();
            mCloseTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Substrings are checked in order (voice, then video, then chat), so a type containing both
     * "voice" and "video" is shown as audio. Other non-null types are shown as-is with the clock
     * icon; null shows the blank-value string.
     */
    private void setAppointmentTypeOnView(){
        Log.d(TAG,"Method: setAppointmentTypeOnView() is called");
        String appointmentType = mCommonAppointment.getAppointmentType();
        if (appointmentType != null) {
            if (appointmentType.contains("voice")) {
                mAppointmentTypeTv.setText(mContext.getResources().getString(R.string.audio_consultation_text));
                mAppointmentTypeImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.call_icon));
            } else if (appointmentType.contains("video")) {
                mAppointmentTypeTv.setText(mContext.getResources().getString(R.string.video_consultation_text));
                mAppointmentTypeImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_icon));
            } else if (appointmentType.contains("chat")) {
                mAppointmentTypeTv.setText(mContext.getResources().getString(R.string.chat_consultation_text));
                mAppointmentTypeImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.message_icon));
            }else{
                mAppointmentTypeTv.setText(appointmentType);
                mAppointmentTypeImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_clock));
            }
        }else {
            mAppointmentTypeImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_clock));
            mAppointmentTypeTv.setText(mContext.getResources().getString(R.string.blank_value));
        }
    }
    
    /**
     * Implemented by the hosting context. The flag tells it whether the appointment is cancelled
     * or diagnosed, so it can decide whether to reload data after the screen closes.
     */
    public interface PaymentSummaryFragmentInterface{
        void closePaymentSummaryScreen(boolean shouldRefreshData);
    }


}
