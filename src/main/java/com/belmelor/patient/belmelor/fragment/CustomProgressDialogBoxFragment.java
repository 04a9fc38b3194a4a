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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.belmelor.patient.belmelor.R;

import org.jetbrains.annotations.NotNull;

/**
 * This class will be used for Custom Progress Dialog Display
 */

public class CustomProgressDialogBoxFragment extends DialogFragment {

    public static final String TAG = CustomProgressDialogBoxFragment.class.getSimpleName();
    private Context mContext;
    private TextView mLoadingTextView;

    /**
     * initViews(View mView) - In this method all the necessary views will get initialized.
     */
    private void initViews(View mView) {

        mLoadingTextView = (TextView) mView.findViewById(R.id.loading_text_view);
    }


    /**
     * setDialogHeightAndWidth() --> In this method to set proper dialog height and width
     */
    private void setDialogHeightAndWidth() {

        // Copies the current window attributes, then stretches the dialog to full width with
        // content height. Runs from onResume, so it is reapplied each time the fragment resumes.
        Log.d(TAG, "Method : setDialogHeightAndWidth() called - in which set dialog height and width ");
        WindowManager.LayoutParams mWindowManager = new WindowManager.LayoutParams();
        if (getDialog() != null) {
            Window mDialogWindow = getDialog().getWindow();
            mWindowManager.copyFrom(mDialogWindow.getAttributes());
            mWindowManager.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mWindowManager.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mDialogWindow.setAttributes(mWindowManager);
        }

    }

    /**
     * Makes the dialog non-cancelable and removes its title bar
     */
    private void setDialogWindowAttribute() {
        // There is no dialog when the fragment is used as a plain embedded fragment, so nothing is
        // configured then.
        if (getDialog() == null)
            return;


        getDialog().setCanceledOnTouchOutside(false);
        setCancelable(false);
        // Requested from onCreateView, before the dialog receives its content view.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

    }

    /**
     * setText() --> In this method - we are setting the required loading text into text view
     * which we have ( Please Wait.... )
     */
    private void setText() {

        Log.d(TAG, "Method: setText() is called");
        // Reads the string through the context stored in onAttach, which always runs before
        // onCreateView.
        mLoadingTextView.setText(mContext.getResources().getString(R.string.please_wait));

    }


    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCancel(@NotNull DialogInterface dialog) {
        super.onCancel(dialog);
        Log.d(TAG, "on cancel is called");
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.fragment_custom_dialog_box, container, false);
        setDialogWindowAttribute();
        initViews(mView);
        setText();
        return mView;
    }


    @Override
    public void onResume() {

        super.onResume();
        setDialogHeightAndWidth();
    }


}
