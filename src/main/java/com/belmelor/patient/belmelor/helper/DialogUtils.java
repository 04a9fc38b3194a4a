/*
 * Builds the app's dialogs: custom dialogs on the custom_permission_dialog layout, whose image,
 * heading, description and two buttons (allow and not_allow) are filled per case, plus AlertDialog
 * and ProgressDialog helpers. When only one button is kept, not_allow is hidden and setLayout
 * re-anchors allow to the layout's start. Many button handlers dismiss the dialog, finish the
 * calling activity and start DashboardActivity, passing Book_appt_flag and, for payment,
 * appointment extras. dismissProgressDialog links a spinner from showProgressDialog to the result
 * dialog that follows it.
 */
package com.belmelor.patient.belmelor.helper;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.DashboardActivity;

public class DialogUtils {
    private static final String TAG = "DialogUtils";

    /**
     * Picks buttons from three flags. With isSlotSelection, the buttons are select slot, which
     * dismisses and runs refreshSlots, and close, which returns to the dashboard without
     * Book_appt_flag; refreshSlots must then be non-null. Otherwise one buttonText button is
     * shown, except when the user is not on iPhone, the type is neither null, Normal nor Express,
     * isConfirmAppointment is set and message equals the confirm_appointment text; only that case
     * adds make payment. The dialog is returned already shown.
     */
    public static Dialog alertRectangularDialog(Activity activity, String title, String message, String buttonText, String bookedAppointmentType, boolean isConfirmAppointment, String appointmentType, Drawable drawable, boolean isSlotSelection, Runnable refreshSlots, boolean isIphoneUser) {
        Log.i(TAG, "alertDialog()");

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_permission_dialog);

        ImageView imageView = dialog.findViewById(R.id.image_view);

        // A null drawable hides the image instead of leaving an empty slot.
        if (drawable == null) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setImageDrawable(drawable);
            imageView.setVisibility(View.VISIBLE);
        }

        TextView titleTV = dialog.findViewById(R.id.heading);
        // A null title hides the heading.
        if (title == null) {
            titleTV.setVisibility(View.GONE);
        }else {
            titleTV.setText(title);
        }
        
        TextView messageTV = dialog.findViewById(R.id.description);
        messageTV.setText(message);

        TextView notAllow = dialog.findViewById(R.id.not_allow);
        TextView allow = dialog.findViewById(R.id.allow);

        // Back and outside touch are both disabled, so a button handler is the only way to close
        // this dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        
        // Used by make payment and select slot. In the payment case it finishes the activity and
        // opens the dashboard with payment_button_clicked set to 1 and the appointment value under
        // booked_appointment_id_or_appointment.
        View.OnClickListener confirmButtonClick = v -> {
            dialog.dismiss();
            if (!isSlotSelection) {
                activity.finish();
                Intent intent = new Intent(activity, DashboardActivity.class);
                intent.putExtra("Book_appt_flag", true);
                intent.putExtra("payment_button_clicked", 1);
                intent.putExtra("booked_appointment_id_or_appointment", bookedAppointmentType);
                activity.startActivity(intent);
            } else {
                // if select slot
                refreshSlots.run();
            }
        };


        // Always finishes the activity and opens the dashboard; Book_appt_flag is added only
        // outside slot selection.
        View.OnClickListener cancelButtonClick = v -> {
            dialog.dismiss();
            activity.finish();
            Intent intent = new Intent(activity, DashboardActivity.class);
            if( ! isSlotSelection ) {
                intent.putExtra("Book_appt_flag", true);
            }
            activity.startActivity(intent);
        };

        if (!isSlotSelection) {
            // appointmentType == null is tested before equalsIgnoreCase, so a null type reaches
            // the single-button branch without throwing; iPhone users get one button for every
            // type.
            if((isIphoneUser || appointmentType == null || appointmentType.equalsIgnoreCase("Normal")) || appointmentType.equalsIgnoreCase("Express") ){
                allow.setText(buttonText);
                notAllow.setVisibility(View.GONE);
                setLayout(dialog.findViewById(R.id.main_layout), allow);
                allow.setOnClickListener(cancelButtonClick);
            } else {
                // show payment dialog
                if(isConfirmAppointment){
                    // message is compared, ignoring case, with the confirm_appointment text, so a
                    // null message would throw here and callers on this path must pass one.
                    if(message.equalsIgnoreCase(activity.getResources().getString(R.string.confirm_appointment))) {
                        allow.setText(activity.getResources().getString(R.string.make_payment));
                        notAllow.setText(buttonText);
                        allow.setOnClickListener(confirmButtonClick);
                        notAllow.setOnClickListener(cancelButtonClick);
                    }else {
                        allow.setText(buttonText);
                        notAllow.setVisibility(View.GONE);
                        setLayout(dialog.findViewById(R.id.main_layout), allow);
                        allow.setOnClickListener(cancelButtonClick);
                    }
                }else {
                    allow.setText(buttonText);
                    notAllow.setVisibility(View.GONE);
                    setLayout(dialog.findViewById(R.id.main_layout), allow);
                    allow.setOnClickListener(cancelButtonClick);
                }
            }

        } else {
            allow.setText(activity.getResources().getString(R.string.select_slot));
            notAllow.setText(activity.getResources().getString(R.string.close));
            allow.setOnClickListener(confirmButtonClick);
            notAllow.setOnClickListener(cancelButtonClick);
        }
        dialog.show();
        return dialog;
    }

    /**
     * Simpler variant with the alert icon and one button, dismissible by outside touch. With
     * finishAndOpenDashboard false the button only dismisses; with true it also finishes the
     * activity and opens the dashboard with Book_appt_flag.
     */
    public static void alertRectangularDialog(Activity activity, String title, String message, String buttonText, boolean finishAndOpenDashboard) {
        Log.i(TAG, "alertDialog()");

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_permission_dialog);


        ImageView imageView = dialog.findViewById(R.id.image_view);
        imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_alert));
        imageView.setVisibility(View.VISIBLE);

        TextView titleTV = dialog.findViewById(R.id.heading);
        TextView messageTV = dialog.findViewById(R.id.description);
        TextView notAllow = dialog.findViewById(R.id.not_allow);
        notAllow.setVisibility(View.GONE);
        TextView allow = dialog.findViewById(R.id.allow);

        // Runs after not_allow is hidden, so the lone allow button is re-anchored at the layout's
        // start.
        setLayout( dialog.findViewById(R.id.main_layout),allow);
        titleTV.setText(title);
        messageTV.setText(message);

        dialog.setCanceledOnTouchOutside(true);
        allow.setText(buttonText);
        allow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if( finishAndOpenDashboard ){
                    activity.finish();
                    Intent intent = new Intent(activity, DashboardActivity.class);
                    intent.putExtra("Book_appt_flag", true);
                    activity.startActivity(intent);
                }
            }
        });

        dialog.show();
    }

    /**
     * Dismisses the spinner only if it exists and is showing, then always shows the result dialog
     * with an OK button. appointmentMissingFlag is passed as isConfirmAppointment and
     * bookedAppointmentId as bookedAppointmentType; slot selection is off, so the null
     * refreshSlots is never run.
     */
    public static void dismissProgressDialog(ProgressDialog progressDialog, Activity activity, String message, boolean appointmentMissingFlag, String bookedAppointmentId, String appointmentType, Drawable drawable, String title, boolean isIPhoneUser) {
        Log.d(TAG, "dismissProgressDialog: ");
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        DialogUtils.alertRectangularDialog(activity, title,
                message, activity.getResources().getString(R.string.ok), bookedAppointmentId, appointmentMissingFlag, appointmentType, drawable, false, null, isIPhoneUser);
    }

    /**
     * Pixels from the context's resources, not dp; getDisplayWidth reads the same metrics.
     */
    public static int getDisplayHeight(Context context) {
        Log.d(TAG, "getDisplayHeight()");

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.heightPixels;
    }

    public static int getDisplayWidth(Context context) {
        Log.d(TAG, "getDisplayWidth()");

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels;
    }

    /**
     * Not cancelable, so the OK button is the only exit; it cancels the dialog and then runs
     * retryConnection, which must not be null.
     */
    public static void noInternetAvailableDialog(final Runnable retryConnection, Context context) {
        Log.d(TAG, "noInternetAvailableDialog()");
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(context.getResources().getString(R.string.error_no_internet_Connection));
        dialogBuilder.setMessage(context.getResources().getString(R.string.connect_to_internet_connection))
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.ok).toUpperCase(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        retryConnection.run();
                    }
                });
        final AlertDialog alert = dialogBuilder.create();

        alert.show();
    }

    /**
     * Clones the layout's current constraints first so applyTo keeps them and changes only the
     * text view's start edge, connected to the parent's start with zero margin. Constraints are
     * keyed by id, so both views need one.
     */
    public static void setLayout(ConstraintLayout constraintLayout, TextView textView){
        ConstraintSet set = new ConstraintSet();
        set.clone(constraintLayout);
        set.connect(textView.getId(), ConstraintSet.START, constraintLayout.getId(), ConstraintSet.START,0);
        set.applyTo(constraintLayout);
    }

    /**
     * Shows statusDetails with a single yes button; back and outside touch do nothing, and the
     * button closes the dialog as AlertDialog buttons do.
     */
    public static void showAlertForAppointmentStatus(String statusDetails, Activity activity) {
        Log.d(TAG, "showAppointmentStatus(), Message is: " + statusDetails);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(statusDetails);
        builder.setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        builder.setCancelable(true);
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Like showAlertForAppointmentStatus, but yes also finishes the activity and opens the
     * dashboard with Book_appt_flag.
     */
    private static void showAppointmentStatus(String statusDetails, Activity activity) {
        Log.d(TAG, "showAppointmentStatus(), Message is: " + statusDetails);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(statusDetails);
        builder.setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        builder.setCancelable(true);
                        activity.finish();
                        Intent intent = new Intent(activity, DashboardActivity.class);
                        intent.putExtra("Book_appt_flag", true);
                        activity.startActivity(intent);
                    }
                });
        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }

    /**
     * Fixed pending-payment notice with the pending icon, closable by back, outside touch or the
     * single OK button, and returned already shown.
     */
    public static Dialog showPendingDialogBox(Activity activity) {
        Log.i(TAG, "alertDialog()");

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_permission_dialog);


        ImageView imageView = dialog.findViewById(R.id.image_view);
        imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_pending));
        imageView.setVisibility(View.VISIBLE);

        TextView titleTV = dialog.findViewById(R.id.heading);
        titleTV.setText(activity.getResources().getString(R.string.important_message));
        TextView messageTV = dialog.findViewById(R.id.description);
        messageTV.setText(activity.getResources().getString(R.string.pending_appointment_payment_msg));

        TextView notAllow = dialog.findViewById(R.id.not_allow);
        TextView allow = dialog.findViewById(R.id.allow);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        View.OnClickListener buttonClick = v -> dialog.dismiss();

        allow.setText(activity.getResources().getString(R.string.ok));
        notAllow.setVisibility(View.GONE);
        setLayout(dialog.findViewById(R.id.main_layout), allow);
        allow.setOnClickListener(buttonClick);

        dialog.show();
        return dialog;
    }

    /**
     * Indeterminate spinner the user cannot cancel, so the caller must keep the returned dialog
     * and dismiss it, for example through dismissProgressDialog.
     */
    public static ProgressDialog showProgressDialog(Context context, String textToDisplay) {
        Log.d(TAG, "showProgressDialog(), TextToDisplay: " + textToDisplay);

        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(textToDisplay);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();

        return progressDialog;
    }
}
