/*
 * Shows a payment-failure dialog that opens with a visible progress bar and a blank reason, and is
 * filled in when the owner calls refreshData with a reason and a creation time. The owner passes
 * the appointment through setData, and the host activity must implement
 * TransactionFailedDialogFragmentInteraction. Tapping the retry button closes the dialog and asks
 * the host to open the payment details for that appointment, but only while ConnectivityUtils
 * reports internet; otherwise a toast is shown and the dialog stays open.
 */
package com.belmelor.patient.belmelor.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.helper.ConnectivityUtils;
import com.belmelor.patient.belmelor.helper.DateTimeUtils;
import com.belmelor.patient.belmelor.model.CommonAppointment;

import org.jetbrains.annotations.NotNull;

public class TransactionFailedDialogFragment extends DialogFragment {
    public static final String TAG = TransactionFailedDialogFragment.class.getSimpleName();
    private Context mContext;
    private TextView mPayNowTv, mFailedAmountTextView, mTransactionTimeTextView, mFailedReasonTextView;
    private ProgressBar mProgressBar;
    private CommonAppointment mCommonAppointment;
    private TransactionFailedDialogFragmentInteraction mTransactionFailedDialogFragmentInteraction;

    private void initViews(View view) {
        mFailedAmountTextView = view.findViewById(R.id.failed_amount_tv);
        mFailedReasonTextView = view.findViewById(R.id.failed_reason);
        mTransactionTimeTextView = view.findViewById(R.id.date_tv);
        mPayNowTv = view.findViewById(R.id.pay_now);
        mProgressBar = view.findViewById(R.id.progress_bar);
        // Stays visible until refreshData hides it.
        mProgressBar.setVisibility(View.VISIBLE);

        mPayNowTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConnectivityUtils.isInternetAvailable(mContext)) {
                    // Dismissed first, then the host gets the appointment from setData, which is
                    // null if setData was never called.
                    dismissAllowingStateLoss();
                    mTransactionFailedDialogFragmentInteraction.openPaymentDetailsDialog(mCommonAppointment);
                } else {
                    Toast.makeText(mContext, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void setDialogHeightAndWidth() {
        Log.d(TAG, "Method : setDialogHeightAndWidth() called - in which set dialog height and width ");
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copies the current window attributes so only the size changes: full width, height fitted
        // to content. Does nothing when there is no dialog.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            params.copyFrom(window.getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    private void setDialogWindowAttribute() {
        if (getDialog() == null) {
            return;
        }
        // Both a touch outside and the back key cancel the dialog, and onCancel here only logs.
        getDialog().setCanceledOnTouchOutside(true);
        setCancelable(true);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    private void setText(String mReason, String creationTime) {
        Log.d(TAG, "Method: setText() is called");
        // INVISIBLE hides the amount but keeps its space in the layout, and the button is
        // relabelled with the retry string.
        mFailedAmountTextView.setVisibility(View.INVISIBLE);
        mPayNowTv.setText(mContext.getResources().getString(R.string.retry));

        // A null reason shows the fallback error text and clears the date; a reason with a null
        // time shows an empty date.
        if (null != mReason) {
            mFailedReasonTextView.setText(mReason);
            mTransactionTimeTextView.setText(null != creationTime ? DateTimeUtils.getDateAndMonth(creationTime) : "");
        } else {
            mFailedReasonTextView.setText(mContext.getResources().getString(R.string.file_getting_error));
            mTransactionTimeTextView.setText("");
        }
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        mContext = context;
        mTransactionFailedDialogFragmentInteraction = (TransactionFailedDialogFragmentInteraction) context;
    }

    @Override
    public void onCancel(@NotNull DialogInterface dialog) {
        super.onCancel(dialog);
        Log.d(TAG, "on cancel is called");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.payment_failed_dialog, container, false);
        setDialogWindowAttribute();
        initViews(view);
        // setText with nulls sets the button label and hides the amount, then the fallback error
        // text is replaced by a single space until data arrives.
        setText(null, null);
        mFailedReasonTextView.setText(" ");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied here and again after each refreshData.
        setDialogHeightAndWidth();
    }

    // method for data updating
    public void refreshData(String mReason, String creationTime) {
        Log.d(TAG, "Method: refreshData() is called");
        // Touches views created in onCreateView, so it must only be called once the view exists.
        mProgressBar.setVisibility(View.GONE);
        setText(mReason, creationTime);
        setDialogHeightAndWidth();
    }

    // method for setting the appointment to retry the payment for
    public void setData(CommonAppointment mCommonAppointment) {
        this.mCommonAppointment = mCommonAppointment;
    }


    public interface TransactionFailedDialogFragmentInteraction {
        void openPaymentDetailsDialog(CommonAppointment mCommonAppointment);
    }

}
