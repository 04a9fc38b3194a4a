/*
 * Shows a five-star rating dialog and sends the user either to an in-app feedback screen or to a
 * store page, depending on the stars chosen. Callers build it with an Activity context and call
 * setLastReviewTime, which either opens the dialog at once or first checks the latest diagnosed
 * appointment in the local database. showRateDialog builds the dialog, and initViews wires one
 * shared EventListener to the stars and the later button. The rate-us button gets that listener
 * only after a star is picked. KeyUtils.mLastAppointmentId records which appointment has already
 * raised the dialog.
 */
package com.belmelor.patient.belmelor.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.RateActivity;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.helper.ConnectivityUtils;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.helper.SessionManagerHelper;
import com.belmelor.patient.belmelor.helper.Utility;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

public
class RateUs {
    /**
     * Point value handed to setLastReviewTime; rateUs() sends it with the feedback instead of the
     * star count.
     */
    private int            mPoint;
    private TextView       rateUs;
    private TextView       mNoInternetTextView;
    private Dialog         dialog;
    private Context        context;
    /**
     * One listener instance serves every clickable view, so the star selection it holds is shared
     * by the whole dialog.
     */
    private EventListener  eventListener = new EventListener();
    private static final String TAG = "RateUs";

    private class EventListener implements View.OnClickListener {
        // @formatter:off
        ImageView[]  starImages;
        /**
         * Stays 0 until a star is clicked, and the rate-us button only becomes clickable after
         * that.
         */
        int          selectedStars;

        void setImageViews(ImageView[] pStarImages) { Log.d(TAG, "INNER CLASS: EventListener, setImageViews()"); starImages     = pStarImages; }

        @Override
        public void onClick(View view) {
            Log.d(TAG, "INNER CLASS: EventListener, onClick()");
            // The later button skips both branches below and reaches the dismiss at the end of the
            // method.
            int id = view.getId(); if(id == R.id.may_be_later) { Log.d(TAG, "INNER CLASS: EventListener, onClick(): May be later button clicked");
            } else if(id == R.id.rate_us)                          { Log.d(TAG, "INNER CLASS: EventListener, onClick(): Rate us button clicked");
                if (!ConnectivityUtils.isInternetAvailable(context)) {
                    mNoInternetTextView.setVisibility(View.VISIBLE);
                    // Without a connection the message stays visible for 1.5 seconds before the
                    // dialog closes, and the early return skips the immediate dismiss.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    }, 1500);
                    return;
                } else {
                    mNoInternetTextView.setVisibility(View.GONE);
                    rateUs();
                }

            } else {
                switch(id) {
                    case R.id.star_1st_image: Log.d(TAG, "INNER CLASS: EventListener, onClick(): 1st star image clicked"); selectStars(1); break;
                    case R.id.star_2st_image: Log.d(TAG, "INNER CLASS: EventListener, onClick(): 2nd star image clicked"); selectStars(2); break;
                    case R.id.star_3st_image: Log.d(TAG, "INNER CLASS: EventListener, onClick(): 3rd star image clicked"); selectStars(3); break;
                    case R.id.star_4st_image: Log.d(TAG, "INNER CLASS: EventListener, onClick(): 4th star image clicked"); selectStars(4); break;
                    case R.id.star_5st_image: Log.d(TAG, "INNER CLASS: EventListener, onClick(): 5th star image clicked"); selectStars(5); break;
                }
                // Star clicks return here so the dialog stays open for further changes.
                return;
            }
            dialog.dismiss();
        }

        /**
         * Needs setImageViews to have run first. For example, 3 marks stars 0 to 2 as selected and
         * clears stars 3 and 4, so picking a lower rating after a higher one updates correctly.
         */
        private void selectStars(int pTotalStars) {
            Log.d(TAG, "INNER CLASS: EventListener, selectStars()");
            // Highlights the button and activates it; a repeat call just sets the same listener
            // again.
            rateUs.setTextColor(context.getResources().getColor(R.color.rate_us));
            rateUs.setOnClickListener(eventListener);

            selectedStars = pTotalStars;
            for(int i = 0; i < pTotalStars; ++i) {
                starImages[i].setSelected(true);
            }

            for(int i = pTotalStars; i < 5; ++i) {
                starImages[i].setSelected(false);
            }
        }

        private void rateUs() {
            Log.d(TAG, "INNER CLASS: EventListener, rateUs()");
            Intent intent;
            // Ratings of 1 to 3 open the in-app feedback screen. Ratings of 4 or 5 post feedback
            // first and then open the store link.
            if(selectedStars < 4) { intent = new Intent(context, RateActivity.class);
            } else                { String primaryPhoneNumber = getPrimaryPhoneNumber();
                                             // Sends mPoint and the last appointment id from
                                             // KeyUtils together with the stored phone number.
                                             new Utility().postFeedback("", "", primaryPhoneNumber, true, KeyUtils.mLastAppointmentId, mPoint, context, false);
                                    intent = new Intent(Intent.ACTION_VIEW); intent.setData(Uri.parse(context.getResources().getString(R.string.play_store_link)));
            }
            context.startActivity(intent);
        }

        private String getPrimaryPhoneNumber () {
            Log.d(TAG, "getPrimaryPhoneNumber(): Fetch primary phone number");
            SessionManagerHelper sessionManagerHelper = new SessionManagerHelper(context);

            HashMap<String, String> session = sessionManagerHelper.getUserDetails();
            // Returns null if the session map has no "phonenumber" entry.
            return (session.get("phonenumber"));
        }
        // @formatter:on
    }

    public RateUs(Context pContext) {
        context = pContext;
    }

    private void initViews(Dialog pDialog) {
        Log.d(TAG, "initViews(), Initializing views");
        // Order matters: index i holds star i+1, which selectStars relies on.
        ImageView[] starImages = {
                pDialog.findViewById(R.id.star_1st_image), pDialog.findViewById(R.id.star_2st_image),
                pDialog.findViewById(R.id.star_3st_image), pDialog.findViewById(R.id.star_4st_image),
                pDialog.findViewById(R.id.star_5st_image)
        };

        rateUs = pDialog.findViewById(R.id.rate_us);
        TextView mayBeLater = pDialog.findViewById(R.id.may_be_later);
        mNoInternetTextView = pDialog.findViewById(R.id.rate_no_internet_textview);

        // The rate-us button is left without a listener here, so it does nothing until a star is
        // selected.
        for (int i = 0; i < 5;  ++i) {
            starImages[i].setOnClickListener(eventListener);
        }

        mayBeLater.setOnClickListener(eventListener);

        eventListener.setImageViews(starImages);
    }

    private void showRateDialog() {
        // @formatter:off
        Log.d(TAG, "showRateDialog()");
        // The cast means the context must be an Activity. The finishing check avoids showing a
        // dialog on an Activity that is closing.
        if (context != null && !((Activity) context).isFinishing()) {
            dialog = new Dialog(context);
            if (dialog.getWindow() != null) {
                // Android requires window features to be requested before setContentView.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }

            dialog.setContentView(R.layout.rate_my_app_dialog_layout);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.rate_this_app_dialog_background);

            initViews(dialog);

            dialog.show();

            // Replaces the drawable set before show, making the window background transparent once
            // the dialog is displayed.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // @formatter:on
    }

    public void setLastReviewTime(int pPoint, boolean pOnClickOfReview) {
        Log.d(TAG, "setLastReviewTime()");
        // The 'Z' is matched as a literal, so both times are parsed in the default time zone and
        // their difference stays consistent.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        mPoint = pPoint;
        // A click on a review control shows the dialog directly, with no appointment check.
        if(pOnClickOfReview) {
            showRateDialog();
        } else {
            // @formatter:off
            BelmelorDatabaseHelper   belmelorDatabaseHelper     = BelmelorDatabaseHelper.getInstance(context);
            Cursor                   diagnosedAppointmentCursor = belmelorDatabaseHelper.getDiagnosedAppointmentForRateMyApp();
            try {
                if (diagnosedAppointmentCursor != null && diagnosedAppointmentCursor.getCount() > 0) {
                    Log.d(TAG, "setLastReviewTime(), CursorCount: " + diagnosedAppointmentCursor.getCount());
                    diagnosedAppointmentCursor.moveToFirst();
                    String appointmentDateTime = diagnosedAppointmentCursor.getString(diagnosedAppointmentCursor.getColumnIndex("appointment_datetime"));
                    String appointmentActualTime = diagnosedAppointmentCursor.getString(diagnosedAppointmentCursor.getColumnIndex("actual_appointment_time"));
                    int appointmentId = diagnosedAppointmentCursor.getInt(diagnosedAppointmentCursor.getColumnIndex("appointment_id"));
                    // An unparsable or null date throws here. The catch records it and the finally
                    // still closes the cursor.
                    long appointmentTime = Objects.requireNonNull(sdf.parse(appointmentDateTime)).getTime();
                    long actualAppointmentTime = Objects.requireNonNull(sdf.parse(appointmentActualTime)).getTime();
                    // An appointment that has already raised the dialog is skipped.
                    if (appointmentId != KeyUtils.mLastAppointmentId) {
                        // Takes this branch only when the actual time is more than ten minutes
                        // before the scheduled time and pPoint is at most 5. For example,
                        // scheduled 10:00 and actual 09:45 gives 15 minutes.
                        if (actualAppointmentTime - appointmentTime < 0 && (appointmentTime - actualAppointmentTime > 10 * 60 * 1000) && (pPoint <= 5)) {
                            if (pPoint > 5) {
                                KeyUtils.mRatingPoint -= 2;
                                showRateDialog();
                            }
                        } else {
                            // Reached when the actual time is later, or at most ten minutes
                            // earlier, or when pPoint exceeds 5. For example, scheduled 10:00 and
                            // actual 10:05 gives a difference of +5 minutes.
                            showRateDialog();
                            // Storing the id stops the same appointment from showing the dialog
                            // again.
                            KeyUtils.mLastAppointmentId = appointmentId;
                        }
                    }
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {
                if (diagnosedAppointmentCursor != null) {
                    diagnosedAppointmentCursor.close();
                }
            }


        }

        // @formatter:on
    }
}
