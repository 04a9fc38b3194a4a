/*
 * Shows a dialog that tracks one appointment: a greeting with the patient name, the booked time, a
 * one-hour countdown arc and a status message ending in the doctor's name. The host must hand over
 * the appointment through updateAppointmentInfo before the view is built, and the host activity
 * must implement ShowMyAppointmentFragmentInterFace. onCreateView fills the fixed views and,
 * through getMinuteTime, sets mMinutesLeft and mCount. onViewCreated then starts a Timer whose
 * ticks hop to the UI thread to refresh the minutes text, rebuild the message and advance the arc.
 * The timer stops when the count runs out, when the dialog is cancelled or on detach, and onResume
 * closes the dialog when the stored status is one of five listed values.
 */
package com.belmelor.patient.belmelor.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.DashboardActivity;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.helper.BackPressInterFace;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.model.CommonAppointment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public class TrackFragment extends DialogFragment implements BackPressInterFace {
    private static final String TAG = TrackFragment.class.getSimpleName();
    /**
     * The tick period is NUMBER_60 * SECOND_IN_MILLIS = 60000 ms, so each tick stands for one
     * minute.
     */
    private static final int SECOND_IN_MILLIS = 1000;
    /**
     * Serves both as the full scale passed to the arc and as the seconds factor of the tick
     * period.
     */
    private static final int NUMBER_60 = 60;
    /**
     * Minutes still to count down, shown in the time-left view and in the online-appointment
     * messages; stays 60 unless getMinuteTime sets it, and each tick decrements it.
     */
    private int mMinutesLeft = 60;
    /**
     * Created in timerCount and cancelled from the tick itself, from the dialog's cancel listener
     * and in onDetach.
     */
    private Timer mTimer;
    /**
     * Set by updateAppointmentInfo and read without a null check when the view is built and on
     * every tick, so it must be set before onCreateView runs.
     */
    private CommonAppointment mCommonAppointments;
    ImageView doctorImage;
    private TextView mPatientName, mActualAppointmentTimeView, mTimeLeftView, mMiddleTrackText;
    /**
     * Taken in onAttach and used for every string and dimension lookup.
     */
    private Context mContext;
    private TrackCircleSeekBar mTrackCircleSeekBar;
    /**
     * The attached host, cast in onAttach and cleared in onDetach; onCancel calls
     * showMyAppointment on it.
     */
    private ShowMyAppointmentFragmentInterFace mShowMyAppointmentFragmentInterFace;
    /**
     * Minutes already used out of the 60-step arc. getMinuteTime keeps mMinutesLeft + mCount == 60,
     * and each tick moves one minute from one to the other.
     */
    private int mCount = 0;


    /**
     * Splits the next hour into minutes left and minutes used. Only the hour and minute of each
     * time are compared, never the date. Example: appointment "14:30" gives 870, now 14:05 gives
     * 845, so mMinutesLeft = 25 and mCount = 35.
     */
    private void getMinuteTime(String appointmentTime) {
        Log.d(TAG, "getMinuteTime(), AppointmentTime: " + appointmentTime);
        int appointmentMinute;
        int currentMinute;

        // Current Time
        SimpleDateFormat currentTimeSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        // Now is formatted and parsed back with the same pattern before being reduced to HH:mm;
        // 'Z' is matched as literal text, not as a zone, so every step stays in the device's
        // default time zone, the same zone the booked time was read in.
        String currentTime = currentTimeSimpleDateFormat.format(new Date());

        // Appointment Time
        String[] appointmentTimeSplit = appointmentTime.split(":");
        // The caller passes HH:mm output, so index 0 is a 24-hour hour and index 1 the minute.
        // Example: "09:15" gives 9 * 60 + 15 = 555 minutes since midnight.
        int appointmentHour = Integer.parseInt(appointmentTimeSplit[0].trim());
        appointmentMinute = (appointmentHour * 60) + Integer.parseInt(appointmentTimeSplit[1].trim());

        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).parse(currentTime);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            String parsedDateInformat = simpleDateFormat.format(date);

            // Current Time Hour and Minutes
            String[] currentTimeSplit = parsedDateInformat.split(":");
            int currentHour = Integer.parseInt(currentTimeSplit[0].trim());
            currentMinute = (currentHour * 60) + Integer.parseInt(currentTimeSplit[1].trim());

            // Timer needs to run for 60 minutes or less than 60 minutes
            int differenceInMinutes = appointmentMinute - currentMinute;
            // Three cases keep both values inside 0..60: at or past the booked minute gives 0 left
            // and a full arc, more than an hour away caps at 60 left, otherwise the split in the
            // javadoc. Example: booked 16:00 and now 14:05 differ by 115, so mMinutesLeft = 60 and
            // mCount = 0.
            if (differenceInMinutes <= 0) {
                mMinutesLeft = 0;
                mCount = 60;
            } else if (differenceInMinutes > 60) {
                mCount = 0;
                mMinutesLeft = 60;
            } else {
                mMinutesLeft = differenceInMinutes;
                mCount = 60 - differenceInMinutes;
            }
        } catch (java.text.ParseException e) {
            // On a parse failure mMinutesLeft and mCount keep their previous values.
            Log.d(TAG, "getMinuteTime(), Exception occurred: " + e.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    private void initViews(View view) {
        Log.d(TAG, "initViews()");
        ImageView patientIcon = (ImageView) view.findViewById(R.id.patient_icon);
        doctorImage = (ImageView) view.findViewById(R.id.doctor_image);

        mActualAppointmentTimeView = (TextView) view.findViewById(R.id.appointment_time);

        mTimeLeftView = (TextView) view.findViewById(R.id.time_left);

        mTrackCircleSeekBar = (TrackCircleSeekBar) view.findViewById(R.id.circualSeekBar);

        mPatientName = (TextView) view.findViewById(R.id.hi_user_text);

        mMiddleTrackText = (TextView) view.findViewById(R.id.track_middle_text);
    }

    // method for setting am or pm with small text
    private CharSequence setAmOrPmInSmallText(String time) {
        Log.d(TAG, "setAmOrPmInSmallText(), Time is: " + time);
        // Expects the time and the am/pm marker separated by one space, as the "hh:mm a" pattern
        // in setAppointmentInfoToView produces. Example: "02:30 pm" becomes "02:30" at the 24sp
        // size, a space, and "PM" at the 16sp size.
        String[] timeArray = time.trim().split(" ");

        SpannableString hourSpannableString = new SpannableString(timeArray[0]);
        hourSpannableString.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelOffset(R.dimen.text_size_24sp)),
                0, timeArray[0].length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableString amPmSpannableString = new SpannableString(timeArray[1].toUpperCase());
        amPmSpannableString.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelOffset(R.dimen.text_size_16sp)),
                0, timeArray[1].length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return TextUtils.concat(hourSpannableString, " ", amPmSpannableString);
    }

    private void setDialogWindowAttribute() {
        Log.d(TAG, "setDialogWindowAttribute()");
        // Cancelling stops the countdown, resets the arc to 0 of 60 and closes the dialog.
        getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mTimer.cancel();
                mTrackCircleSeekBar.upDateArc(NUMBER_60, 0);
                dismiss();
            }
        });

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Builds the line above the doctor's name from how the actual time compares with the booked
     * time and from the status. Date.compareTo returns only -1, 0 or 1, so the three cases cover
     * every parsed pair. A status other than arrived or confirmed leaves the message empty, so
     * only the bold doctor name shows; a parse failure leaves the text view unchanged.
     */
    private void setMessageToView() {
        Log.d(TAG, "Method:setMessageToView() is called ");
        try {
            Date appointmentDateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).parse(mCommonAppointments.getAppointmentDateTime());
            Date appointmentActualDateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).parse(mCommonAppointments.getAppointmentActualDateTime());
            String appointmentStatus = mCommonAppointments.getAppointmentStatus();

            String startingMessage = "";
            switch (appointmentActualDateTime.compareTo(appointmentDateTime)) {
                // Actual time equal to the booked time: arrived gives the on-time text; confirmed
                // gives the countdown text for types containing voice, video or chat, and the
                // arrive-time text for other types or a null type.
                case 0:
                    if (appointmentStatus.equals(mContext.getResources().getString(R.string.status_arrived))) {
                        Log.d(TAG, "setAppointmentInfoToView(), Appointment is on-time");
                        startingMessage = mContext.getResources().getString(R.string.track_arrived_on_time) + "<br />";
                    } else if (appointmentStatus.equals(mContext.getResources().getString(R.string.status_confirmed))) {
                        Log.d(TAG, "setAppointmentInfoToView(), Arrive prior to appointment");
                        String appointmentType = mCommonAppointments.getAppointmentType();
                        if (appointmentType != null) {
                            // Called from the tick before the decrement, so this number matches
                            // the one the tick has just written to the time-left view.
                            if (appointmentType.contains("voice") || appointmentType.contains("video") || appointmentType.contains("chat")) {
                                startingMessage = mContext.getResources().getString(R.string.prefix_track) + " "
                                        + "<font color='#0088ab'><b>" + mMinutesLeft + " " + mContext.getResources().getString(R.string.minutes)
                                        + "</b></font>" + " " + mContext.getResources().getString(R.string.serfix_track) + "<br />";
                            } else {
                                startingMessage = mContext.getResources().getString(R.string.arrive) + " " + "<b>" + mContext.getResources().getString(R.string.time) + "</b>" + " " + mContext.getResources().getString(R.string.track_confirmed);
                            }
                        } else {
                            startingMessage = mContext.getResources().getString(R.string.arrive) + " " + "<b>" + mContext.getResources().getString(R.string.time) + "</b>" + " " + mContext.getResources().getString(R.string.track_confirmed);
                        }
                    }
                    break;

                // Actual time later than the booked time; arrived and confirmed share one message.
                case 1:
                    if (appointmentStatus.equals(mContext.getResources().getString(R.string.status_arrived))
                            || appointmentStatus.equals(mContext.getResources().getString(R.string.status_confirmed))) {
                        Log.d(TAG, "setAppointmentInfoToView(), Shortly seen by doctor");
                        startingMessage = mContext.getResources().getString(R.string.track_running_ahead) + "<br />";
                    }
                    break;

                // Actual time earlier than the booked time.
                case -1:
                    Log.d(TAG, "setAppointmentInfoToView(), Appointment running behind");

                    if (appointmentStatus.equals(mContext.getResources().getString(R.string.status_arrived))) {
                        // Positive here, because the actual time is the earlier one. Example: 1 h
                        // 25 min 10 s formats as " 1:25:10" and splits into " 1", "25" and "10".
                        long millis = appointmentDateTime.getTime() - appointmentActualDateTime.getTime();

                        String timeLeftString = String.format("%2d:%02d:%02d",
                                TimeUnit.MILLISECONDS.toHours(millis),
                                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(
                                        TimeUnit.MILLISECONDS.toHours(millis)),
                                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(
                                        TimeUnit.MILLISECONDS.toMinutes(millis)));
                        String[] timeLeftSplit = timeLeftString.split(":");
                        // the hour part is space-padded by %2d
                        if (timeLeftSplit[0].trim().equals("0")) {
                            startingMessage = mContext.getResources().getString(R.string.track_delayed) + " "
                                    + "<font color='#0088ab'><b>" + timeLeftSplit[1] + " " + mContext.getResources().getString(R.string.minutes)
                                    + "</b></font>" + " " + mContext.getResources().getString(R.string.with) + "<br />";
                        } else {
                            // The hour text keeps its pad space, e.g. " 1" from the example above.
                            startingMessage = mContext.getResources().getString(R.string.track_delayed) + " "
                                    + "<font color='#0088ab'><b>" + timeLeftSplit[0] + " " + mContext.getResources().getString(R.string.hours)
                                    + " " + timeLeftSplit[1] + " " + mContext.getResources().getString(R.string.minutes) + "</b></font>"
                                    + " " + mContext.getResources().getString(R.string.with) + "<br />";
                        }
                    }


                    // Confirmed gets the same type-based choice as in the equal-time case.
                    if (appointmentStatus.equals(mContext.getResources().getString(R.string.status_confirmed))) {
                        String appointmentType = mCommonAppointments.getAppointmentType();
                        if (appointmentType != null) {
                            if (appointmentType.contains("voice") || appointmentType.contains("video") || appointmentType.contains("chat")) {
                                startingMessage = mContext.getResources().getString(R.string.prefix_track) + " " +
                                        "<font color='#0088ab'><b>" + mMinutesLeft + " " + mContext.getResources().getString(R.string.minutes) + "</b></font>" + " " +
                                        mContext.getResources().getString(R.string.serfix_track) + "<br />";
                            } else {
                                startingMessage = mContext.getResources().getString(R.string.arrive) + " " + "<b>" + mContext.getResources().getString(R.string.time) + "</b>" + " " + mContext.getResources().getString(R.string.track_confirmed);
                            }
                        } else {
                            startingMessage = mContext.getResources().getString(R.string.arrive) + " " + "<b>" + mContext.getResources().getString(R.string.time) + "</b>" + " " + mContext.getResources().getString(R.string.track_confirmed);
                        }

                    }
                    break;
            }

            // Resource strings, minute counts and the uppercased doctor name are joined as HTML,
            // and Html.fromHtml renders the br, font and b tags built above.
            String spannableStartingMessage = "<font color='#494949'>" + startingMessage + "</font>" + " ";
            String doctorName = "<font color='#0088ab'>" + KeyUtils.convertIntoUpperCase(mCommonAppointments.getFullDoctorName()) + "</font>";
            String boldDoctorName = "<b>" + doctorName + "</b>";
            mMiddleTrackText.setText(Html.fromHtml(spannableStartingMessage + boldDoctorName));
        } catch (java.text.ParseException e) {
            Log.d(TAG, "setAppointmentInfoToView(), Exception occurred; " + e.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Schedules a fixed-delay task with no initial delay and a one-minute period on the Timer's
     * own thread. Example: with 25 left and 35 used, the first tick shows " 25 min", leaves 24 and
     * 36, and fills 36 of 60 arc steps.
     */
    private void timerCount() {
        Log.d(TAG, "timerCount()");
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ticks that arrive after the fragment has left its activity do nothing.
                if (getActivity() == null) {
                    return;
                }

                // Views may only be touched on the main thread, so the update is posted there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Once the count is below zero the timer is stopped without touching the
                        // views. Example: starting from 0 left, the first tick still shows " 0
                        // min" and leaves -1, and the next tick only cancels.
                        if (mMinutesLeft < 0) {
                            mTimer.cancel();
                        } else {
                            String timeLeft = " " + mMinutesLeft + " min";
                            mTimeLeftView.setText(timeLeft);
                            setMessageToView();
                            mMinutesLeft--;
                            ++mCount;
                            mTrackCircleSeekBar.upDateArc(NUMBER_60, mCount);
                        }
                    }
                });

                // Cancelling from inside the task lets the current run finish and schedules no
                // further ticks.
                if (mMinutesLeft == 0) {
                    mTimer.cancel();
                }
            }
        }, 0, NUMBER_60 * SECOND_IN_MILLIS);
    }

    /**
     * Looks up the stored status for this appointment through the database helper and closes the
     * dialog when it matches one of the five listed values; a null status keeps it open.
     * dismissAllowingStateLoss does not throw if the fragment state has already been saved.
     */
    public void checkForStatus() {
        Log.d(TAG, "checkForStatus()");
        BelmelorDatabaseHelper belmelorDatabaseHelper = BelmelorDatabaseHelper.getInstance(getContext());
        String statusApp = belmelorDatabaseHelper.getFeedBackAndStatus(mCommonAppointments.getAppointmentId(), false);
        if (null != statusApp) {
            if (statusApp.equals("cancel_by_patient")
                    || statusApp.equals("cancel_by_doctor")
                    || statusApp.equals("Diagnosed")
                    || statusApp.equals("NoShow")
                    || statusApp.equals("cancel_by_patient_from_mob")) {
                dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach");
        // Throws ClassCastException unless the host context implements the interface.
        mShowMyAppointmentFragmentInterFace = (ShowMyAppointmentFragmentInterFace) context;
        mContext = context;
    }

    @Override
    public void onBackPressHandle() {
        Log.d(TAG, "onBackPressHandle()");
        if (getActivity() != null) {
            // Assumes the host is DashboardActivity; the cast throws otherwise.
            DashboardActivity dashboardActivity = (DashboardActivity) getActivity();

            // A stored previous fragment is shown once and then cleared; without one,
            // mMyAppointmentsFragment is shown.
            if (dashboardActivity.mPreviousFragment != null) {
                Log.d(TAG, "onBackPressHandle(), Fragment other than My Appointments Fragment");
                dashboardActivity.mCurrentVisibleFragment = dashboardActivity.mPreviousFragment;
                dashboardActivity.mPreviousFragment = null;
            } else {
                Log.d(TAG, "onBackPressHandle(), My Appointments Fragment");
                dashboardActivity.mCurrentVisibleFragment = dashboardActivity.mMyAppointmentsFragment;
            }

            dashboardActivity.showFragment(dashboardActivity.mCurrentVisibleFragment);
            // Only when the appointments fragment ends up visible is its data reloaded, for
            // mAppointmentSpinnerPatientId.
            if (dashboardActivity.mCurrentVisibleFragment instanceof MyAppointmentsFragment) {
                dashboardActivity.mMyAppointmentsFragment.updateData(dashboardActivity.mAppointmentSpinnerPatientId, false);
            }
        }
    }

    @Override
    public void onCancel(@NotNull DialogInterface dialog) {
        super.onCancel(dialog);
        Log.d(TAG, "onCancel()");
        dismiss();
        mShowMyAppointmentFragmentInterFace.showMyAppointment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
    }

    @Override
    public void onCreateOptionMenuHandle() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        // inflate the layout
        View view = inflater.inflate(R.layout.track_fragment, container, false);
        // The order matters here. The window feature goes before content, the views go before any
        // text is set, and setAppointmentInfoToView fills mMinutesLeft before onViewCreated starts
        // the timer.
        setDialogWindowAttribute();
        initViews(view);
        // set appointment information to view
        setAppointmentInfoToView();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach()");
        mShowMyAppointmentFragmentInterFace = null;
        // The countdown ends with the tracker, however it was closed.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged(), IsHidden: " + hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        checkForStatus();
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");
        // Started here so the views and mMinutesLeft are ready before the first immediate tick.
        timerCount();
    }

    // method for setting appointment information views
    public void setAppointmentInfoToView() {
        // Needs mCommonAppointments, mContext and the views from initViews. The booked instant is
        // shown in 12-hour form and passed again as 24-hour "HH:mm" to getMinuteTime; if it fails
        // to parse, the time view stays empty and the countdown keeps its defaults of 60 left and
        // 0 used.
        Log.d(TAG, "setAppointmentInfoToView()");
        String spannableHi = "<font color ='#494949'>" + mContext.getResources().getString(R.string.hi) + "</font>";
        String spannablePatientName = "<font color='#0088ab'>" + KeyUtils.convertIntoUpperCase(mCommonAppointments.getPatientName()) + mContext.getResources().getString(R.string.comma) + "</font>";
        mPatientName.setText(Html.fromHtml(spannableHi + " " + "<b>" + spannablePatientName + "</b>"));

        // appointment time
        String appointmentDateTime = mCommonAppointments.getAppointmentDateTime();

        try {
            Date time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).parse(appointmentDateTime);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            String parsedDateInformat = simpleDateFormat.format(time);
            mActualAppointmentTimeView.setText(setAmOrPmInSmallText(parsedDateInformat));

            // Setting up the minute and hour for timer
            simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            getMinuteTime(simpleDateFormat.format(time));
        } catch (java.text.ParseException e) {
            Log.d(TAG, "setAppointmentInfoToView(), Exception occurred; " + e.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // doctor gender, result is not used
        if (mCommonAppointments.getDoctorGender() != null) {
            mCommonAppointments.getDoctorGender().trim().equals("Female");
        }

        doctorImage.setImageResource(R.drawable.ic_track_from_doctor);
    }

    // method for updating appointment information
    public void updateAppointmentInfo(CommonAppointment commonAppointment) {
        Log.d(TAG, "updateAppointmentInfo()");
        // Only stores the reference; nothing is redrawn, so a later call reaches the screen
        // through the next tick's message, not the greeting or time views.
        mCommonAppointments = commonAppointment;
    }

    // Interface fragment
    public interface ShowMyAppointmentFragmentInterFace {
        // method for showing my appointment
        void showMyAppointment();
    }
}
