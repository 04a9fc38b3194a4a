/*
 * Shows the result of an appointment payment: amount, status with an animated icon, date and time,
 * the doctor paid, and how the payment was made. The host activity must implement
 * AppointmentSummaryFragmentInterface, because onAttach casts the context to it. The host can call
 * setData before the view exists. onCreateView then either fills the screen straight from the
 * stored bundle or shows a loading state with spinner and shimmer. The host later calls
 * refreshData with an order JSON object or with payment data plus transaction info. refreshData
 * leaves the loading state through startAndStopShimmer(false) and fills each view, so the views
 * and mContext must exist before it runs.
 */
package com.belmelor.patient.belmelor.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.helper.DateTimeUtils;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.model.CommonAppointment;
import com.belmelor.patient.belmelor.model.TransactionInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.razorpay.PaymentData;
import com.victor.loading.rotate.RotateLoading;

import org.json.JSONObject;

public class AppointmentSummaryFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = AppointmentSummaryFragment.class.getSimpleName();
    /**
     * Host callback, taken from the context in onAttach; onClick uses it to report that the screen
     * should close.
     */
    private AppointmentSummaryFragmentInterface mAppointmentSummaryFragmentInterface;
    private RotateLoading mApptSummaryRotateLoading;
    private TextView mApptSummaryDoctorNameTv, mApptSummaryTimeTv,
            mApptSummaryDateTv, mApptSummaryCloseTextView, mApptSummaryDoctorSpeciality,
            mApptSummaryPatientName, mApptSummaryOrderIdTextView, mApptSummaryPaymentAmountTv, mAppoitmentSummaryStatusTextView,
            mApptSummaryPaymentModeTv, mHeadingTv;

    private ImageView mApptSummaryStatusImageView, mFilter, mApptSummaryPaymentInfoImageView,
            mApptSummaryDoctorImageView, mApptSummaryTypeImageView;
    private ShimmerFrameLayout mApptSummaryPaymentInfoShimmerLayout, mApptSummaryDoctorInfoShimmerLayout;
    private Context mContext;
    private View mApptSummaryPaymentInfoView, mApptSummaryDoctorInfoView, mApptSummaryDoctorInfoDividerView, mApptSummaryPaymentInfoDividerView;
    /**
     * Set on each accepted click and cleared 800 ms later by a posted Runnable, so onClick ignores
     * taps inside that window.
     */
    private boolean isDoubleClick;

    /**
     * Source of the doctor, patient, date, time and type shown on screen; set by setData or
     * refreshData and read again in onClick to work out the close result.
     */
    private CommonAppointment mCommonAppointment;

    /**
     * Bundle stored by setData before the view exists; initViewsOfApptSummaryScreen checks whether
     * it is null to choose between the loading state and an immediate refreshData.
     */
    private Bundle mBundle;

    public AppointmentSummaryFragment() {
        // Required empty public constructor
    }

    /**
     * Grows a hidden view from 1 px to its natural height. It returns at once if the view is
     * already visible, so callers must hide the view first. Measuring with UNSPECIFIED specs gives
     * the height the content wants, whatever the parent allows. The duration is twice the height
     * in dp: 48 px at density 2.0 is 24 dp, which gives 48 ms.
     */
    private void expand(final View v) {
        Log.d(TAG, "Method: expand is called");
        if (v.getVisibility() == View.VISIBLE) {
            return;
        }
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The height follows the elapsed fraction: with a target of 200 px, time 0.25
                // gives 50 px. requestLayout makes the parent measure the view again on each
                // frame.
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
        a.setDuration((int) ((targetHeight / v.getContext().getResources().getDisplayMetrics().density)) * 2);
        v.startAnimation(a);
    }

    /**
     * Maps a payment mode code to a display label. Only CC and DC put the bank name in front, so
     * ("CC", "X Bank") gives "X Bank - Credit card". Matching is case-sensitive, and any code not
     * listed falls to the wallet label. A null mode would throw in the switch, so refreshData
     * checks for null before calling this.
     */
    private String getPaymentMode(String mode, String bankName) {
        switch (mode) {
            case "CC":
                return bankName + " - " + "Credit card";

            case "DC":
                return bankName + " - " + "Debit card";

            case "NB":
                return "Net banking";

            case "UPI":
                return "UPI";

            case "PAYTMCC":
                return "Postpaid";
            default:
                return "Paytm wallet";
        }
    }

    /**
     * Turns a status from any source into label text and an icon. The uppercase gateway codes and
     * the lowercase JSON statuses map to the same success, failed and pending results.
     * "sever_problem" is the value refreshData sets itself when no status is known. Null or an
     * unknown status gives a pair of nulls, which clears both the text and the image.
     */
    private Pair<String, Drawable> getStatusForUI(String status) {
        Resources res = mContext.getResources();
        if (status == null)
            return new Pair<>(null, null);
        switch (status) {
            case "TXN_SUCCESS":
            case "captured":
                return new Pair<>(res.getString(R.string.success), res.getDrawable(R.drawable.ic_success));
            case "TXN_FAILURE":
            case "failed":
                return new Pair<>(res.getString(R.string.failed_text), res.getDrawable(R.drawable.ic_signs_failed));
            case "PENDING":
            case "issued":
                return new Pair<>(res.getString(R.string.pending_appointment_payment_msg), res.getDrawable(R.drawable.ic_pending));
            case "sever_problem":
                return new Pair<>(res.getString(R.string.server_problem), res.getDrawable(R.drawable.ic_pending));
            case "auto_cancel":
                return new Pair<>(res.getString(R.string.session_time_out), res.getDrawable(R.drawable.ic_signs_failed));
        }
        return new Pair<>(null, null);
    }

    /**
     * Finds every view once. The doctor_info and payment_info blocks reuse the same child ids, so
     * each child is looked up inside its own block. mContext from onAttach is needed for the
     * heading strings.
     */
    private void initViewsOfApptSummaryScreen(View view) {

        mApptSummaryRotateLoading = view.findViewById(R.id.rotate_loading);

        mApptSummaryStatusImageView = view.findViewById(R.id.transaction_status_image);

        mAppoitmentSummaryStatusTextView = view.findViewById(R.id.appointment_summary_status);

        mApptSummaryPaymentAmountTv = view.findViewById(R.id.payment_text_view);

        mApptSummaryTimeTv = view.findViewById(R.id.appointment_time_text_view);

        mApptSummaryDateTv = view.findViewById(R.id.date_text_view);

        mApptSummaryTypeImageView = view.findViewById(R.id.appointment_type_image);

        mApptSummaryDoctorInfoShimmerLayout = view.findViewById(R.id.doctor_info_shimmer);

        mApptSummaryDoctorInfoView = view.findViewById(R.id.doctor_info);
        mApptSummaryDoctorImageView = mApptSummaryDoctorInfoView.findViewById(R.id.image_view);
        mHeadingTv = mApptSummaryDoctorInfoView.findViewById(R.id.heading_text);
        mHeadingTv.setText(mContext.getResources().getString(R.string.paid_to));
        mApptSummaryDoctorNameTv = mApptSummaryDoctorInfoView.findViewById(R.id.sub_heading_text_view);
        mApptSummaryPatientName = mApptSummaryDoctorInfoView.findViewById(R.id.description_text_view);

        mApptSummaryDoctorSpeciality = mApptSummaryDoctorInfoView.findViewById(R.id.doctor_speciality);

        mApptSummaryPaymentInfoShimmerLayout = view.findViewById(R.id.payment_info_shimmer);

        mApptSummaryPaymentInfoView = view.findViewById(R.id.payment_info);
        mApptSummaryPaymentInfoImageView = mApptSummaryPaymentInfoView.findViewById(R.id.image_view);
        TextView textView1 = mApptSummaryPaymentInfoView.findViewById(R.id.heading_text);
        textView1.setText(mContext.getResources().getString(R.string.debited_from));
        mApptSummaryPaymentModeTv = mApptSummaryPaymentInfoView.findViewById(R.id.sub_heading_text_view);
        mApptSummaryOrderIdTextView = mApptSummaryPaymentInfoView.findViewById(R.id.description_text_view);

        mApptSummaryCloseTextView = view.findViewById(R.id.save_tv);
        mApptSummaryCloseTextView.setOnClickListener(this);

        mApptSummaryDoctorInfoDividerView = view.findViewById(R.id.doctor_info_divider);
        mApptSummaryPaymentInfoDividerView = view.findViewById(R.id.payment_info_divider);

        // With no stored bundle, the screen waits in the loading state until the host calls
        // refreshData. With a bundle, it fills at once from the stored appointment and passes
        // nulls for the other sources, because the bundle branch ignores them.
        if (mBundle == null) {
            startAndStopShimmer(true);
        } else {
            refreshData(mBundle, mCommonAppointment, null, null, null);
        }
    }

    public static AppointmentSummaryFragment newInstance() {

        return new AppointmentSummaryFragment();
    }

    /**
     * Picks the icon by substring, testing voice, then video, then chat. A type containing both
     * "voice" and "video" therefore shows the call icon, and null or any other type shows the
     * clock. It reads mCommonAppointment, so refreshData sets that field first.
     */
    private void setAppointmentTypeOnView() {
        Log.d(TAG, "Method: setAppointmentTypeOnView() is called");
        String apptType = mCommonAppointment.getAppointmentType();
        Drawable drawable = null;
        mApptSummaryTypeImageView.setVisibility(View.VISIBLE);
        if (apptType != null) {
            if (apptType.contains("voice")) {
                drawable = mContext.getResources().getDrawable(R.drawable.call_icon);
                mApptSummaryTypeImageView.setImageDrawable(drawable);
            } else if (apptType.contains("video")) {
                drawable = mContext.getResources().getDrawable(R.drawable.video_icon);
                mApptSummaryTypeImageView.setImageDrawable(drawable);
            } else if (apptType.contains("chat")) {
                drawable = mContext.getResources().getDrawable(R.drawable.message_icon);
                mApptSummaryTypeImageView.setImageDrawable(drawable);
            } else {
                drawable = mContext.getResources().getDrawable(R.drawable.ic_clock);
                mApptSummaryTypeImageView.setImageDrawable(drawable);
            }
        } else {
            drawable = mContext.getResources().getDrawable(R.drawable.ic_clock);
            mApptSummaryTypeImageView.setImageDrawable(drawable);
        }
    }

    private void setVisibility() {
        mFilter.setVisibility(View.GONE);
    }

    /**
     * The context is kept for every resource lookup. If it does not implement
     * AppointmentSummaryFragmentInterface, the cast throws ClassCastException during attach.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        mContext = context;
        mAppointmentSummaryFragmentInterface = (AppointmentSummaryFragmentInterface) context;
        super.onAttach(context);
    }

    /**
     * Ignores clicks during the 800 ms debounce window. The close button reports true when the
     * appointment status contains "cancel" in any case or equals "Diagnosed" ignoring case:
     * "Cancelled" gives true, while "Booked" or null gives false. The amount view only has this
     * listener in the failed state, and tapping it shows a toast.
     */
    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick: ");
        if (isDoubleClick)
            return;
        isDoubleClick = true;
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                isDoubleClick = false;
            }
        }, 800);
        if (view.getId() == R.id.save_tv) {
            mAppointmentSummaryFragmentInterface.closeAppointmentSummaryScreen((mCommonAppointment.getAppointmentStatus() != null) && (((mCommonAppointment.getAppointmentStatus().toLowerCase().contains("cancel")) || (mCommonAppointment.getAppointmentStatus().equalsIgnoreCase("Diagnosed")))) ? true : false);
        } else if (view.getId() == R.id.payment_text_view) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.transaction_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The views must be found here before refreshData can fill them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.appointment_summary_layout, container, false);
        initViewsOfApptSummaryScreen(view);
        return view;
    }

    /**
     * Fills the screen from one of three sources, in this order of priority: the bundle parameter
     * (which shadows the field), then the orderDetails JSON, then paymentData with
     * transactionInfo. The values start as empty strings. An exception while reading is logged and
     * keeps whatever was read before it, and the screen is still filled afterwards.
     */
    public void refreshData(Bundle mBundle, CommonAppointment mCommonAppointment, JSONObject orderDetails, PaymentData paymentData, TransactionInfo transactionInfo) {
        Log.d(TAG, "Method: refreshData() is called");
        // Stored first so that onClick and setAppointmentTypeOnView see this appointment.
        this.mCommonAppointment = mCommonAppointment;

        String orderId = "", amount = "", status = "", bankName = "", paymentMode = "";
        try {
            if (mBundle != null) {
                orderId = mBundle.getString("ORDERID");
                paymentMode = mBundle.getString("PAYMENTMODE");
                amount = mBundle.getString("TXNAMOUNT");
                mBundle.getString("TXNDATE");
                status = mBundle.getString("STATUS");
                bankName = mBundle.getString("BANKNAME");
            } else {
                // Each JSON key is read only if present. A missing status becomes "sever_problem",
                // which shows the server-problem text with the pending icon.
                if (orderDetails != null) {
                    if (orderDetails.has("order_id")) {
                        orderId = orderDetails.getString("order_id");
                    }
                    if (orderDetails.has("payment_mode")) {
                        paymentMode = orderDetails.getString("payment_mode");
                    }
                    if (orderDetails.has("amount"))
                        amount = orderDetails.getString("amount");
                    if (orderDetails.has("createdtm")) {
                        orderDetails.getString("createdtm");
                    }
                    if (orderDetails.has("status"))
                        status = orderDetails.getString("status");
                    else
                        status = "sever_problem";
                } else {
                    Log.d(TAG, paymentData.getOrderId() + "  " + transactionInfo.getAmount() + "  ");
                    orderId = paymentData.getOrderId();
                    paymentMode = null;
                    // The transaction amount is divided by 100 before formatting, so 50000 is
                    // shown as 500.
                    amount = String.valueOf(transactionInfo.getAmount() / 100);
                    // No status is reported on this path
                    status = "sever_problem";
                }
                // bankName is cleared on both non-bundle paths. Only getPaymentMode uses it, and
                // only the bundle branch calls that method.
                bankName = null;
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception occur " + e.toString());
        }
        // Leaving the loading state makes the status image visible, which is why it is hidden
        // again just below.
        startAndStopShimmer(false);
        mApptSummaryPaymentAmountTv.setText(mContext.getResources().getString(R.string.rs_syntax, KeyUtils.setTotalAmountInRupees(amount, Boolean.TRUE).toString()));
        Pair<String, Drawable> uiStatus = getStatusForUI(status);
        mAppoitmentSummaryStatusTextView.setText(uiStatus.first);
        mApptSummaryStatusImageView.setImageDrawable(uiStatus.second);
        // expand returns early on a visible view, so hiding the icon first is what lets it animate
        // open.
        mApptSummaryStatusImageView.setVisibility(View.GONE);
        expand(mApptSummaryStatusImageView);
        mApptSummaryTimeTv.setText(DateTimeUtils.getTime(mCommonAppointment.getAppointmentDateTime()));
        mApptSummaryDateTv.setText(DateTimeUtils.getDate(mCommonAppointment.getAppointmentDateTime()));
        // A failure is TXN_FAILURE, failed or auto_cancel, in any case. It changes the heading,
        // hides the payment block and its divider, dims the doctor block to 60% and makes the
        // amount clickable with a failure icon. The else branch undoes each of these, because
        // refreshData can run again on the same views.
        if ((status != null) && (status.equalsIgnoreCase("TXN_FAILURE") || status.equalsIgnoreCase("failed") || status.equalsIgnoreCase("auto_cancel"))) {
            mHeadingTv.setText(mContext.getResources().getString(R.string.payment_failed));
            mApptSummaryPaymentAmountTv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                    mContext.getResources().getDrawable(R.drawable.ic_transaction_failed_icon), null);
            mApptSummaryPaymentInfoView.setVisibility(View.GONE);
            mApptSummaryPaymentAmountTv.setOnClickListener(this);
            mApptSummaryPaymentInfoDividerView.setVisibility(View.GONE);
            mApptSummaryDoctorInfoView.setAlpha(0.6f);
        } else {
            mApptSummaryPaymentAmountTv.setOnClickListener(null);
            mApptSummaryPaymentAmountTv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                    null, null);
            mHeadingTv.setText(mContext.getResources().getString(R.string.paid_to));
            mApptSummaryDoctorInfoView.setAlpha(1.0f);
            mApptSummaryPaymentInfoView.setVisibility(View.VISIBLE);
            mApptSummaryPaymentInfoDividerView.setVisibility(View.VISIBLE);
            mApptSummaryOrderIdTextView.setText(String.format("%s ", mContext.getResources().getString(R.string.oder_id_syntax,
                    orderId)));
            // Bundle data shows the mapped label and a card icon for CC or DC, or the other icon
            // for any other mode. Other sources show the raw mode in upper case with the Razorpay
            // icon, or "--" when no mode is known.
            if (mBundle != null) {
                mApptSummaryPaymentModeTv.setText(paymentMode != null ? getPaymentMode(paymentMode, bankName) : "--");
                if (paymentMode != null && (paymentMode.equalsIgnoreCase("CC") || paymentMode.equalsIgnoreCase("DC")))
                    mApptSummaryPaymentInfoImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_card));
                else
                    mApptSummaryPaymentInfoImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_paytm));
            } else {
                mApptSummaryPaymentModeTv.setText(paymentMode != null ? KeyUtils.convertIntoUpperCase(paymentMode) : "--");
                mApptSummaryPaymentInfoImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_razorpay));
            }
        }
        mApptSummaryDoctorNameTv.setText(KeyUtils.convertIntoUpperCase(mCommonAppointment.getDoctorName()));
        mApptSummaryDoctorSpeciality.setText(KeyUtils.convertIntoUpperCase(mCommonAppointment.getDoctorSpeciality()));
        // An empty or null name uses INVISIBLE, so the row keeps its layout space.
        if ((mCommonAppointment.getPatientName() != null) && (!mCommonAppointment.getPatientName().equalsIgnoreCase(""))) {
            mApptSummaryPatientName.setVisibility(View.VISIBLE);
            mApptSummaryPatientName.setText(mContext.getResources().getString(R.string.for_name, KeyUtils.convertIntoUpperCase(mCommonAppointment.getPatientName()) + " "));
        } else {
            mApptSummaryPatientName.setVisibility(View.INVISIBLE);
        }

        RequestBuilder<Drawable> builder;
        RequestOptions options;
        // Only strings starting with "h" are loaded as URLs, passed through
        // KeyUtils.makeUrlHttpsIfNot. Anything else loads the default doctor drawable centred
        // inside. Both requests use that same drawable as placeholder and cache on disk with
        // strategy ALL.
        if ((mCommonAppointment.getDoctorImage() != null) && (mCommonAppointment.getDoctorImage().startsWith("h"))) {
            builder = Glide.with(mContext).load(KeyUtils.makeUrlHttpsIfNot(mCommonAppointment.getDoctorImage()));
            options = new RequestOptions()
                    .placeholder(R.drawable.ic_doctor_default_icon)
                    .dontAnimate()
                    .centerCrop();
        } else {
            builder = Glide.with(mContext).load(Integer.valueOf(R.drawable.ic_doctor_default_icon));
            options = new RequestOptions()
                    .placeholder(R.drawable.ic_doctor_default_icon)
                    .dontAnimate()
                    .centerInside();
        }
        builder.apply(options.diskCacheStrategy(DiskCacheStrategy.ALL)).into(mApptSummaryDoctorImageView);

        // Runs last; startAndStopShimmer(false) has already made the type icon visible.
        setAppointmentTypeOnView();
    }

    /**
     * Only stores the bundle and appointment and touches no view. Call it before the view is
     * created for initViewsOfApptSummaryScreen to fill the screen from the bundle. A later call
     * has no visible effect until refreshData runs.
     */
    public void setData(Bundle mBundle, CommonAppointment appointment) {
        Log.d(TAG, "Method: setData() is called");
        this.mBundle = mBundle;
        this.mCommonAppointment = appointment;
    }

    /**
     * true shows the loading state: the spinner and both shimmers run, the real blocks and close
     * button are gone, and a waiting message replaces the status. false reverses each of these
     * toggles and clears the status text and date, which refreshData then fills.
     */
    public void startAndStopShimmer(boolean flag) {
        Log.d(TAG, "method: startAndStopShimmer() is called");
        if (flag) {
            mApptSummaryTypeImageView.setVisibility(View.GONE);
            mAppoitmentSummaryStatusTextView.setTextColor(mContext.getResources().getColor(R.color.text_color));
            mAppoitmentSummaryStatusTextView.setText(mContext.getResources().getString(R.string.alert_message_for_transaction));
            mApptSummaryTimeTv.setVisibility(View.INVISIBLE);
            mApptSummaryDateTv.setText("");
            mApptSummaryPaymentAmountTv.setVisibility(View.INVISIBLE);
            mApptSummaryStatusImageView.setVisibility(View.GONE);
            mApptSummaryRotateLoading.start();

            mApptSummaryDoctorInfoShimmerLayout.setVisibility(View.VISIBLE);
            mApptSummaryDoctorInfoView.setVisibility(View.GONE);
            mApptSummaryDoctorInfoShimmerLayout.startShimmer();

            mApptSummaryPaymentInfoShimmerLayout.setVisibility(View.VISIBLE);
            mApptSummaryPaymentInfoView.setVisibility(View.GONE);
            mApptSummaryPaymentInfoShimmerLayout.startShimmer();
            mApptSummaryPaymentInfoDividerView.setVisibility(View.INVISIBLE);
            mApptSummaryDoctorInfoDividerView.setVisibility(View.INVISIBLE);
            mApptSummaryCloseTextView.setVisibility(View.GONE);
        } else {
            mApptSummaryPaymentInfoDividerView.setVisibility(View.VISIBLE);
            mApptSummaryDoctorInfoDividerView.setVisibility(View.VISIBLE);
            mApptSummaryTypeImageView.setVisibility(View.VISIBLE);
            mAppoitmentSummaryStatusTextView.setTextColor(mContext.getResources().getColor(R.color.black));
            mAppoitmentSummaryStatusTextView.setText("");
            mApptSummaryDateTv.setText("");
            mApptSummaryTimeTv.setVisibility(View.VISIBLE);
            mApptSummaryPaymentAmountTv.setVisibility(View.VISIBLE);
            mApptSummaryStatusImageView.setVisibility(View.VISIBLE);
            mApptSummaryRotateLoading.stop();

            mApptSummaryDoctorInfoShimmerLayout.setVisibility(View.GONE);
            mApptSummaryDoctorInfoView.setVisibility(View.VISIBLE);
            mApptSummaryDoctorInfoShimmerLayout.stopShimmer();

            mApptSummaryPaymentInfoShimmerLayout.setVisibility(View.GONE);
            mApptSummaryPaymentInfoView.setVisibility(View.VISIBLE);
            mApptSummaryPaymentInfoShimmerLayout.stopShimmer();

            mApptSummaryCloseTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Implemented by the host activity. The status passed is true when the appointment was
     * cancelled or diagnosed, as worked out in onClick.
     */
    public interface AppointmentSummaryFragmentInterface {
        void closeAppointmentSummaryScreen(boolean status);
    }
}
