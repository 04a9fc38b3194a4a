/*
 * Shows a non-cancelable loading dialog with an animated loader and a message, then switches it to
 * an error state when the host reports a lost connection or a failed server response. onCreateView
 * inflates the layout and init resets it to the waiting state, onStart sizes the window, and the
 * public setters change its state from outside. The try again button returns the dialog to waiting
 * and asks the host BookAppointmentsActivity to refresh. The isInternetAvailable and isResponse
 * flags are shared with onDestroy, which finishes the host activity when either one marks a
 * failure.
 */
package com.belmelor.patient.belmelor.fragment;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.BookAppointmentsActivity;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.model.DoctorsJson;
import com.belmelor.patient.belmelor.views.CircularAnimatedLoader;

/**
 * CircularLoaderDialogFragment is a fragment which extends DialogFragment and will show a CircularLoaderView
 */

public class CircularLoaderDialogFragment extends DialogFragment implements View.OnClickListener {

    private static String TAG = CircularLoaderDialogFragment.class.getName();
    /**
     * setIsInternetAvailable and setServerResponse choose among these messages, and init puts back
     * pleaseWaitMessage.
     */
    String unableToConnectMessage = "Unable to Connect to Clinic Please Try Again... ";
    String internetErrorMessage = "Internet Connection Error";
    String pleaseWaitMessage = "Please Wait While we connect to the doctor";
    String doctorOfflineMessage = "Doctor is Offline, Please try later";
    String clinicNotAcceptingMessage = "This clinic is currently not accepting online appointments. Please call clinic directly to take prior appointment";
    //Contains the instance of the CircularAnimatedLoader
    CircularAnimatedLoader circularAnimatedLoader;
    TextView loaderMessageView;
    Button tryAgainButton;
    //Hold the Current Root View
    View rootView;
    //Check to see if internet is available or not
    boolean isInternetAvailable = true;
    //Check to see if we hae got a response from the server or not
    boolean isResponse = true;
    /**
     * The host sets this before setServerResponse, where it decides the message and whether the
     * try again button appears.
     */
    boolean isDoctorOfflineDuringShift;
    Dialog dialog;
    /**
     * These heights are in dp and go through convertDpToPixels before use: the smaller one fits
     * the dialog without the button, and the larger one leaves room for it.
     */
    private int heightInPixelsDefault = 340;
    private int heightInPixelsWithButton = 420;
    /**
     * This is the height in dp that onStart and the try again handler apply. It starts at 340, so
     * a retry shrinks the dialog back to its size without the button.
     */
    int dialogHeightInPixels = 340;
    private DoctorsJson mDoctorsJson;

    public CircularLoaderDialogFragment() {
        // Default Constructor
    }

    /*
    This method will convert DP to pixels
     */
    private int convertDpToPixels(int dp) {
        Log.d(TAG, "convertDpToPixels(); dp = " + dp);
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The dp value is multiplied by the display density and truncated. At density 2.75, 340 dp
        // gives 935 px and 320 dp gives 880 px.
        return (int) (dp * metrics.density);
    }

    private void init(View rootView) {

        Log.d(TAG, "init(): Initializing views");
        // Every init, including one run by a retry, makes the dialog non-cancelable again; only
        // the error paths set it back to cancelable.
        setCancelable(false);
        circularAnimatedLoader = (CircularAnimatedLoader) rootView.findViewById(R.id.circularAnimatedLoader);
        loaderMessageView = (TextView) rootView.findViewById(R.id.loaderMessage);
        tryAgainButton = (Button) rootView.findViewById(R.id.tryAgainButton);
        loaderMessageView.setText(pleaseWaitMessage);
        setTryButtonVisibility(false);
        // This applies a flag that setIsInternetAvailable may have stored before the views
        // existed.
        circularAnimatedLoader.setIsInternetAvailable(isInternetAvailable);
        tryAgainButton.setOnClickListener(this);
    }

    /*
    This method shows the try again button if the given flag is true and hides it otherwise
     */
    private void setTryButtonVisibility(boolean isVisible) {
        Log.d(TAG, "setTryButtonVisibility(): Set visibility of try again button on internet view");
        tryAgainButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /*
        This method is for handling the click events of the fragment contained views
         */
    @Override
    public void onClick(View v) {

        Log.d(TAG, "onClick()");
        if (v.getId() == R.id.tryAgainButton) {

            Log.d(TAG,"onClick(): - Try Again Button clicked");
            // Running init again restores the waiting message, hides the button and makes the
            // dialog non-cancelable. isResponse is reset so that onDestroy no longer finishes the
            // activity for the earlier failure.
            init(rootView);
            isResponse = true;
            // The animation restarts, then the host activity fetches again; the host must be a
            // BookAppointmentsActivity for the cast. The window shrinks back to
            // dialogHeightInPixels because the error state may have grown it to the button height.
            circularAnimatedLoader.restartView();
            ((BookAppointmentsActivity) getActivity()).refreshData();
            if (getDialog().getWindow() != null)
                getDialog().getWindow().setLayout(convertDpToPixels(320), convertDpToPixels(dialogHeightInPixels));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView(): onCreateView called");
        //Remove the title of the fragment
        if (getDialog().getWindow() != null) {
            // The title feature has to be requested before the dialog's content is set, so it is
            // done here rather than in onStart. The window's default background is replaced with
            // transparent.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        rootView = inflater.inflate(R.layout.circular_loader_dialog_fragment, container, false);
        init(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy(); onDestroy called");
        // Dismissing the dialog while it is in an error state, either no internet or a failed
        // response, also closes the host activity.
        if (!isInternetAvailable || !isResponse) {
            Log.d(TAG, "Method: onDestroy; isInternetAvailable = " + isInternetAvailable + " isResponse = " + isResponse);
            getActivity().finish();
        }
    }

    /*
   This method will be called when this fragment is shown or hidden
    */
    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.d(TAG, "onHiddenChanged(); hidden = " + hidden);
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart(); onStart called");
        if (getDialog() != null) {
            dialog = getDialog();
            if (dialog.getWindow() != null) {
                // The window is set to 320 dp wide and dialogHeightInPixels dp tall, converted to
                // pixels. This also stores the dialog in the field that setServerResponse resizes.
                dialog.getWindow().setLayout(convertDpToPixels(320), convertDpToPixels(dialogHeightInPixels));
            }
        }
    }

    /*
        This method will be called when this fragment is stopped
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop(); onStop called");
    }

    /*
   This method marks whether the doctor is offline during the doctor's shift
    */
    public void setIsDoctorOfflineDuringShift(boolean isDoctorOffline) {
        Log.d(TAG, "setIsDoctorOfflineDuringShift(); isDoctorOffline = " + isDoctorOffline);
        this.isDoctorOfflineDuringShift = isDoctorOffline;
    }

    public void setIsInternetAvailable(boolean isInternetAvailable) {
        Log.d(TAG, "setIsInternetAvailable(); isInternetAvailable = " + isInternetAvailable);
        this.isInternetAvailable = isInternetAvailable;
        // The flag is always stored, but the views are updated only after onCreateView has run.
        // Only the false case changes the message and allows cancelling, so passing true later
        // does not restore the waiting text.
        if (circularAnimatedLoader != null) {
            Log.d(TAG, "setIsInternetAvailable(); isInternetAvailable = " + isInternetAvailable + " Circular Animated Loader is not null");
            circularAnimatedLoader.setIsInternetAvailable(isInternetAvailable);
            if (!isInternetAvailable) {
                loaderMessageView.setText(internetErrorMessage);
                setCancelable(true);
            }
        }
    }

    /*
    This method will be called when a response has been received from the server
     */
    public void setServerResponse(DoctorsJson doctorsJson) {
        Log.d(TAG, "setServerResponse(); isResponse = false");
        this.mDoctorsJson = doctorsJson;
        // A false isResponse marks a failed or refused response, which onDestroy treats as a
        // reason to finish the activity. The loader gets the same false flag that a lost
        // connection gives it.
        isResponse = false;
        circularAnimatedLoader.setIsInternetAvailable(false);
        // The button appears only when the doctor is not marked offline, and the height follows:
        // 420 dp with the button, 340 dp without. This needs the views from onCreateView and the
        // dialog field set in onStart.
        setTryButtonVisibility(!isDoctorOfflineDuringShift);
        if (isAdded() && dialog.getWindow() != null)
            dialog.getWindow().setLayout(convertDpToPixels(320), convertDpToPixels(isDoctorOfflineDuringShift ? heightInPixelsDefault : heightInPixelsWithButton));
        // If the doctor is offline during the shift, a non-null response that allows booking shows
        // doctorOfflineMessage, and a null response or one that refuses booking shows
        // clinicNotAcceptingMessage. Otherwise unableToConnectMessage is shown. For example,
        // offline true with isBookingAllowed false gives the clinic message.
        loaderMessageView.setText(isDoctorOfflineDuringShift ? mDoctorsJson != null && mDoctorsJson.isBookingAllowed() ? doctorOfflineMessage : clinicNotAcceptingMessage : unableToConnectMessage);
        setCancelable(true);
    }

}
