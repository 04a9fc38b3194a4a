/*
 * Shows a payment breakdown dialog for an appointment, listing the basic amount, GST, handling
 * charge and their total, with a pay button labelled with that total. The host context must
 * implement PaymentDetailsInterface, because onAttach casts it; pay, retry, close-icon and
 * back-press events are all forwarded to that host. setmCommonAppointment must be called before
 * the view is created. In confirm mode, onCreateView fills the amounts from PayableInfo straight
 * away; otherwise the host later calls onErrorOrSucces to show either the amounts or an error with
 * a retry link.
 */
package com.belmelor.patient.belmelor.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.model.CommonAppointment;
import com.belmelor.patient.belmelor.model.PayableInfo;
import com.belmelor.patient.belmelor.model.TransactionInfo;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class PaymentDetailsDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = PaymentDetailsDialogFragment.class.getSimpleName();
    private CommonAppointment mCommonAppointment;
    private TextView mTotalTv, mHandlingChargeAmountTv,mPayTextView, mTotalAmount, mHandlingChargeLabelTv, mBasicAmountTv, mBasicTextView, mGstAmountTv, mGstTextView,mErrorTv,mRetryTv;
    private View mSumDivider;
    private Context mContext;
    private PaymentDetailsInterface mPaymentDetailsInterface;
    /**
     * When true, the dialog cannot be cancelled, the close icon is shown, back and close both ask
     * the host for an alert, and the amounts are filled in as soon as the view is built.
     */
    private boolean isConfirmActivity;
    private ProgressBar mLoadingProgressBar;
    private PayableInfo mPayableInfo;
    private TransactionInfo mTransactionInfo;


    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        mContext = context;
        // The cast throws ClassCastException if the host does not implement
        // PaymentDetailsInterface, so the dialog can only be attached to such a context.
        mPaymentDetailsInterface = ((PaymentDetailsInterface) mContext);
    }

    @Override
    public void onCancel(@NotNull DialogInterface dialog) {
        super.onCancel(dialog);
        Log.d(TAG, "on cancel is called");

    }

    /**
     * onCreateView reads isConfirmActivity and mPayableInfo, so this must run before the dialog is
     * shown. The values live only in fields.
     */
    public void setmCommonAppointment(CommonAppointment mCommonAppointments, boolean isConfirmActivity, PayableInfo payableInfo,TransactionInfo transactionInfo) {
        mCommonAppointment = mCommonAppointments;
        this.isConfirmActivity = isConfirmActivity;
        mPayableInfo = payableInfo;
        mTransactionInfo = transactionInfo;
    }

    private void initViews(View view) {

        mLoadingProgressBar = view.findViewById(R.id.progress_bar);
        mErrorTv = view.findViewById(R.id.error_tv);
        mBasicAmountTv = view.findViewById(R.id.basic_amount_tv);
        mBasicTextView = view.findViewById(R.id.basic_amount);
        mGstAmountTv = view.findViewById(R.id.gst_price_tv);
        mGstTextView = view.findViewById(R.id.gst_price);
        mHandlingChargeAmountTv = view.findViewById(R.id.internet_surffing_tv);
        mHandlingChargeLabelTv = view.findViewById(R.id.internet_surffing);
        mPayTextView = view.findViewById(R.id.pay_now);
        mTotalAmount= view.findViewById(R.id.total_amount_tv);
        mTotalTv = view.findViewById(R.id.total_amount);
        mSumDivider = view.findViewById(R.id.sum_view);
        mRetryTv = view.findViewById(R.id.retry_tv);

        ImageView mCloseIcon = view.findViewById(R.id.close_icon);
        // The close icon exists only in confirm mode, where outside touches cannot dismiss the
        // dialog.
        mCloseIcon.setVisibility(isConfirmActivity?View.VISIBLE:View.GONE);

        mCloseIcon.setOnClickListener(this);
        mRetryTv.setOnClickListener(this);
        mPayTextView.setOnClickListener(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // onBackPressed does not call super, so back never dismisses this dialog. In confirm mode
        // the host is asked to show its alert; otherwise back does nothing.
        return new Dialog(mContext, getTheme()) {
            @Override
            public void onBackPressed() {
                if (mPaymentDetailsInterface != null && isConfirmActivity) {
                    mPaymentDetailsInterface.showAlertDialogBox(mCommonAppointment);
                }
            }
        };
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.fragment_payment_details_dialog_box, container, false);
        // Window attributes are set before initViews. requestWindowFeature must happen before the
        // dialog's content is set, which the fragment does after onCreateView returns.
        setDialogWindowAttribute();
        initViews(mView);

        if(isConfirmActivity) {
            try {
                // GST is passed as 0 here. If mPayableInfo is null or a getter throws, the catch
                // shows the error text and retry link instead of amounts.
                onErrorOrSucces(false, null, mPayableInfo.getBasicAmount(), 0, mPayableInfo.getAdditionalAmount());
            }catch (Exception e){
                Log.d(TAG,"exception"+e.toString());
                onErrorOrSucces(true, getResources().getString(R.string.file_getting_error),0,0,0);

            }
        }
        return mView;
    }

    private void setDialogWindowAttribute() {
        if (getDialog() == null) {
            return;
        }
        // Non-confirm mode lets a touch outside the dialog dismiss it. Confirm mode forces the
        // user through pay or close.
        if (!isConfirmActivity) {
            getDialog().setCanceledOnTouchOutside(true);
            setCancelable(true);
        } else {
            getDialog().setCanceledOnTouchOutside(false);
            setCancelable(false);
        }

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own background define the dialog's
        // visible shape. requireNonNull throws if the dialog has no window.
        Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The width is reapplied on every resume because the window can be recreated or resized
        // while paused.
        setDialogHeightAndWidth();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.pay_now) {
            if (mPaymentDetailsInterface != null) {
                mPaymentDetailsInterface.payNowButtonClicked(mCommonAppointment, mTransactionInfo, mPayableInfo);
            }

        } else if (view.getId() == R.id.retry_tv) {
            if (mPaymentDetailsInterface != null) {
                // Retry returns the view to its loading state, with amounts hidden and the spinner
                // shown. The host is then expected to reload and call onErrorOrSucces again.
                setVisibilityOn(View.GONE);
                setDialogHeightAndWidth();
                mPaymentDetailsInterface.retryClicked(mCommonAppointment);
            }

        } else if (view.getId() == R.id.close_icon) {
            if (mPaymentDetailsInterface != null) {
                mPaymentDetailsInterface.showAlertDialogBox(mCommonAppointment);
            }
        }
    }

    /**
     * On error, only the spinner is hidden and the message plus retry link are shown; the earlier
     * amount views keep their state. On success, the three amounts are summed as ints, so basic
     * 500, gst 0 and handling 20 give 520. That total is formatted into both the total row and the
     * pay button label.
     */
    public void onErrorOrSucces(boolean isError, String message, int basicAmount, int gstAmount, int handlingChargeAmount) {
        Log.d(TAG, "Method: onErrorOrSucces() is called");
        if (isError) {
            mLoadingProgressBar.setVisibility(View.GONE);
            mErrorTv.setVisibility(View.VISIBLE);
            mRetryTv.setVisibility(View.VISIBLE);
            mErrorTv.setText(message);
        } else {
            setVisibilityOn(View.VISIBLE);
            mBasicAmountTv.setText(mContext.getResources().getString(R.string.payment_syntax,String.valueOf(basicAmount)));
            mGstAmountTv.setText(mContext.getResources().getString(R.string.payment_syntax,String.valueOf(gstAmount)));
            mHandlingChargeAmountTv.setText(mContext.getResources().getString(R.string.payment_syntax,String.valueOf(handlingChargeAmount)));
            int total = basicAmount + gstAmount + handlingChargeAmount;
            mTotalAmount.setText(mContext.getResources().getString(R.string.payment_syntax, String.valueOf(total)));
            mPayTextView.setText(mContext.getResources().getString(R.string.pay_now_syntax, String.valueOf(total)));

        }
        // The content height changes between the loading, error and amount states, so the size is
        // reapplied with wrap-content height.
        setDialogHeightAndWidth();
    }

    private void setDialogHeightAndWidth() {
        Log.d(TAG, "Method : setDialogHeightAndWidth() called - in which set dialog height and width ");
        // Current attributes are copied first so that only width and height change while gravity,
        // flags and the rest stay as they were.
        WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
        if (getDialog() != null) {
            Window mWindow = getDialog().getWindow();
            mLayoutParams.copyFrom(mWindow.getAttributes());
            // A fixed 350dp width keeps the dialog the same size whatever its content.
            mLayoutParams.width = mContext.getResources().getDimensionPixelOffset(R.dimen.dimen_350dp);
            mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mWindow.setAttributes(mLayoutParams);
        }
    }

    /**
     * GONE gives the loading state (amount rows hidden, spinner visible) and VISIBLE gives the
     * loaded state (rows shown, spinner hidden). Either way the error text and retry link are
     * hidden.
     */
    private void setVisibilityOn(int visibilityOn) {
        mBasicTextView.setVisibility(visibilityOn);
        mBasicAmountTv.setVisibility(visibilityOn);
        mHandlingChargeLabelTv.setVisibility(visibilityOn);
        mHandlingChargeAmountTv.setVisibility(visibilityOn);
        mTotalTv.setVisibility(visibilityOn);
        mTotalAmount.setVisibility(visibilityOn);
        mSumDivider.setVisibility(visibilityOn);
        mPayTextView.setVisibility(visibilityOn);
        mErrorTv.setVisibility(View.GONE);
        mRetryTv.setVisibility(View.GONE);
        if (visibilityOn == View.VISIBLE) {
            mLoadingProgressBar.setVisibility(View.GONE);
        } else {
            mLoadingProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lets the host tell which appointment an open dialog belongs to.
     */
    public CommonAppointment getAppointment() {
        return mCommonAppointment;
    }

    /**
     * Callbacks the host must provide. Every call passes the appointment set through
     * setmCommonAppointment, which may be null if that setter was never called.
     */
    public interface PaymentDetailsInterface {
        void payNowButtonClicked(CommonAppointment appointment, TransactionInfo transactionInfo, PayableInfo payableInfo);

        void retryClicked(CommonAppointment appointment);

        void showAlertDialogBox(CommonAppointment appointment);
    }
}
