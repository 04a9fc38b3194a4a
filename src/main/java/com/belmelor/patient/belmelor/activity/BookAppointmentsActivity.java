/*
 * Shows a doctor's bookable appointment slots for the coming seven days and lets the patient pick
 * one, either to book a new appointment or to reschedule an existing one, in clinic or by
 * teleconsultation. A repeating Timer calls refreshData, which starts a polling loader thread and
 * sends an encrypted POST. The Volley callbacks fill mDoctorsJson, the mean/buffer table and the
 * week's booked-slot bit table, then set isResponse or isError; the loader thread waits on those
 * flags and then rebuilds the screen on the UI thread. For the selected date the rebuild derives
 * the day's shift list from weekly hours, custom hours and neighbour-day shifts when the device's
 * time zone differs, with one tab and pager page per shift and slots cut from each hour by its
 * mean plus buffer. A slot is disabled when its bit is set, when it has ended, or when it starts
 * too close to now on the first date.
 */
package com.belmelor.patient.belmelor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.adapter.BookAppointmentDateAdapter;
import com.belmelor.patient.belmelor.adapter.BookAppointmentSlotAdapter;
import com.belmelor.patient.belmelor.adapter.ShiftsPagerAdapter;
import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.belmelor.patient.belmelor.constants.UrlConstants;
import com.belmelor.patient.belmelor.fragment.CircularLoaderDialogFragment;
import com.belmelor.patient.belmelor.fragment.RectangularProgressDialogFragment;
import com.belmelor.patient.belmelor.fragment.SlotFragment;
import com.belmelor.patient.belmelor.helper.ApiInterface;
import com.belmelor.patient.belmelor.helper.ApptDialogHelper;
import com.belmelor.patient.belmelor.helper.ConnectivityUtils;
import com.belmelor.patient.belmelor.helper.DateTimeUtils;
import com.belmelor.patient.belmelor.helper.DialogUtils;
import com.belmelor.patient.belmelor.helper.EncodeDecodeInstance;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.helper.SessionManagerHelper;
import com.belmelor.patient.belmelor.model.BookingWhileBatterySaverEnable;
import com.belmelor.patient.belmelor.model.CustomHours;
import com.belmelor.patient.belmelor.model.DoctorAvailabilityHour;
import com.belmelor.patient.belmelor.model.DoctorsJson;
import com.belmelor.patient.belmelor.model.HeartBeat;
import com.belmelor.patient.belmelor.model.MeanBuffers;
import com.belmelor.patient.belmelor.model.Slot;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookAppointmentsActivity extends AppCompatActivity implements BookingWhileBatterySaverEnable.RescheduleAppointmentAndBatterySavingModeEnabledInteraction,
        ApptDialogHelper.ShowProgressDialogBookActivityInteraction, BookAppointmentDateAdapter.DateClickListener,
        BookAppointmentSlotAdapter.OnSlotClickListener, ApptDialogHelper.DialogHelperInterface, ApiInterface

{
    public static final String TAG = BookAppointmentsActivity.class.getSimpleName();
    /**
     * Start-hour bounds for the shift tab labels in getDateClickEvent: before 11 is morning, 11 to
     * 14 afternoon, 15 to 19 evening and after 19 night, so each integer hour gets exactly one
     * label.
     */
    private static final int MAX_MORNING_TIME = 11;
    private static final int MAX_AFTERNOON_TIME = 15;
    private static final int MAX_EVENING_TIME = 19;
    /**
     * Number of meanN and bufferN keys read per day by getMeans and getBuffers, keys mean1 to
     * mean36; list index 0 holds mean1.
     */
    private static final int MEAN_AND_BUFFER_LENGTH = 36;
    private static final long EXTRA_GMT_TIME = 19800000;
    /**
     * Used both as the Timer period between refreshes and as the Volley request timeout in
     * fetchDoctorInfoFromNetwork.
     */
    private static final long TIME_DELAY_TO_DATA_REFRESH = 30 * 1000;
    private static final long MINUTE_IN_MILLISECOND = 60 * 1000;
    private static final long WEEK_IN_MILLISECOND = 7 * 24 * 60 * MINUTE_IN_MILLISECOND;
    private static final int UPCOMING_SEVEN_DAYS = 7;
    /**
     * Zero initial delay, so each new Timer runs its first refreshData at once.
     */
    private static final int TIME_DELAY = 0 * 1000;
    CircularLoaderDialogFragment loaderDialogFragment = new CircularLoaderDialogFragment();
    private TextView mDoctorName, mDescription, mDistrictLocation, mNoAppointmentView, mChooseTime;
    private CircleImageView mDoctorImage;
    private Dialog mDialog;
    private RecyclerView mDateRecyclerView;
    private TabLayout mBookAppointmentTabLayout;
    private Switch mTeleConsultSwitch;
    private long mAddressId;
    private long mDoctorId;
    private long mPatientId;
    private long mAppointmentId;
    /**
     * mApptDateTime, mDayIndex, mSelectedDay and mAdapterPosition hold the last date chosen
     * through getDateClickEvent; while mApptDateTime is 0 no date has been chosen yet, and
     * refreshDataAfterThirtySeconds uses that to pick the first date instead of reopening the last
     * one.
     */
    private long mApptDateTime;
    private int mDayIndex;
    private String mSelectedDay;
    /**
     * Reset for each date click; getFinalSlotArray sets it when it first moves the pager to a
     * shift that has a booked slot, so later shifts of the same date do not move it again.
     */
    private boolean isCurrentItemSet;
    private boolean isInternetAvailable = true;
    /**
     * isError and isResponse are written by the Volley callbacks and read by the loader thread,
     * which polls until either one is true; refreshData clears both before each fetch.
     */
    private boolean isError = false;
    private boolean isResponse = false;
    private boolean isLoaderThreadRunning = false;
    /**
     * True when the reception is online but the doctor is not sitting, or when booking is not
     * allowed; the loader thread then shows the offline state instead of slots, except that
     * teleconsultation with it enabled still shows slots.
     */
    private boolean isDoctorOfflineDuringShift = false;
    private boolean isTeleConsultationSelected = false;
    private RectangularProgressDialogFragment progressDialogFragment = new RectangularProgressDialogFragment();
    private boolean isRectangularDialogVisible;
    private long mAppointmentTime;
    private long mSlotTime;
    private String mAppointmentDateTime;
    private String mPrimaryUserPhoneNumber;
    private ArrayList<DoctorAvailabilityHour> mDoctorAvailabilityHourList;
    private List<String> mDoctorAvailableDaysList = new ArrayList<>();
    private long mDateTime;
    /**
     * Booked-slot table of the week as [day][hour], each int a bit set of that hour's slots. It is
     * the same array object as KeyUtils.bookedSlotsForWeek, so updateBookedSlotsArray changes
     * both. Null until a response carries a table for the current mode.
     */
    private int[][] bookedSlotsForWeek = null;
    private DoctorsJson mDoctorsJson;
    /**
     * Holds the doctor's custom hours, replaced by getShiftDetailsForDay with only those
     * overlapping the coming week, or with an empty list in teleconsultation mode.
     */
    private ArrayList<CustomHours> mCustomHourList;
    private ApptDialogHelper mApptDialogHelper;
    private ViewPager mBookAppointmentViewPager;
    private ProgressDialog mProgressDialog;
    /**
     * Set when the heartbeat has no booked-slot table for the current mode; the loader thread then
     * shows the loader's failure state instead of building slots.
     */
    private boolean noSlotsReceived = false;
    private int mAdapterPosition;
    private int mSelectedTabPosition;
    private String mApptStatus;

    private Timer mTimer;
    private BookAppointmentsActivity mActivity;

    private View.OnClickListener mActionBackListener = view -> {

        onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    };
    /**
     * Listens for local broadcasts with action notification_prescription. The message_body extra
     * is JSON with status and appointment_id, which is passed to the progress dialog only while
     * that dialog is shown. Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver mConfirmAppointmentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("notification_prescription"))
            {
                Log.d(TAG, "onReceive() : Broadcast Received");
                String body = intent.getStringExtra("message_body");
                JSONObject jObject;
                try {
                    jObject = new JSONObject(body);
                    String status = jObject.getString("status");
                    String appointmentId = jObject.getString("appointment_id");
                    // When the dialog is not visible the notification is dropped; a malformed body
                    // lands in the catch and is only recorded.
                    if (progressDialogFragment.isVisible()) {
                        progressDialogFragment.receiveStatusFromNotification(appointmentId,status);
                    }
                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Callers open the screen through this method. The extra keys must match those read in
     * onCreate, and an appointmentId of 0 means a new booking rather than a reschedule.
     */
    public static void start(Activity activity, long doctorId, long appointmentId, long patientId, long addressId, long apptTime, String status, boolean isTeleConsultationSelected)
    {
        Log.d(TAG, "start(): Activity started");
        Intent intent = new Intent(activity, BookAppointmentsActivity.class);
        intent.putExtra("appt_doctor_id", doctorId);
        intent.putExtra("appointment_id", appointmentId);
        intent.putExtra("appt_patient_id", patientId);
        intent.putExtra("appt_address_id", addressId);
        intent.putExtra("appointment_datetime", apptTime);
        intent.putExtra("status", status);
        intent.putExtra("e_consult", isTeleConsultationSelected);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "onCreate():  onCreate called");
        super.onCreate(savedInstanceState);
        mActivity = new WeakReference<>(this).get();
        setContentView(R.layout.new_activity_book_appointments);
        initViews();
        mFireBaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Without internet the extras and tab setup are skipped, so the ids stay 0 and
        // mBookAppointmentViewPager stays null, which keeps onStart from switching back to online
        // later.
        if (!ConnectivityUtils.isInternetAvailable(this))
        {
            Log.d(TAG, "onCreate():  Internet not available");
            isInternetAvailable = false;
        }
        else
        {
            isTeleConsultationSelected = getIntent().getBooleanExtra("e_consult", false);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
            mPrimaryUserPhoneNumber = (String) new SessionManagerHelper(mActivity).getUserDetails().get("phonenumber");
            // Missing extras default to 0; mAppointmentId decides between rescheduling (non-zero)
            // and booking (0) throughout the screen.
            mDoctorId = getIntent().getLongExtra("appt_doctor_id", 0);
            mAppointmentId = getIntent().getLongExtra("appointment_id", 0);
            mAddressId = getIntent().getLongExtra("appt_address_id", 0);
            mPatientId = getIntent().getLongExtra("appt_patient_id", 0);
            mAppointmentTime = getIntent().getLongExtra("appointment_datetime", 0);
            mApptStatus = getIntent().getStringExtra("status");
            // The quoted 'T' and 'Z' are literal text, so the string is the device's local time
            // followed by a Z; onSlotClicked rebuilds it for the chosen slot.
            mAppointmentDateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).format(new Date(mAppointmentTime));
            Log.i(TAG, "onCreate(): DoctorId: " + mDoctorId +", AppointmentId: " + mAppointmentId + ", AddressId: " + mAddressId +", PatientId: " + mPatientId +", AppointmentTime: " + mAppointmentTime);
            // The notification that opened this screen is cancelled; when the intent has no
            // notification_id, the default id is cancelled instead.
            int notificationId = getIntent().getIntExtra("notification_id", 102);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
            mBookAppointmentTabLayout = findViewById(R.id.book_appointment_tab_layout);
            View slidingTabStrip = mBookAppointmentTabLayout.getChildAt(0);

            // The tab strip is the TabLayout's first child; when it is a LinearLayout, a
            // 2-pixel-wide divider in the tabdivider color is drawn between tabs with 10 pixels of
            // padding.
            if (slidingTabStrip instanceof LinearLayout)
            {
                LinearLayout viewGroup = (LinearLayout) slidingTabStrip;
                viewGroup.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(ContextCompat.getColor(mActivity, R.color.tabdivider));
                drawable.setSize(2, mBookAppointmentTabLayout.getHeight());
                viewGroup.setDividerPadding(10);
                viewGroup.setDividerDrawable(drawable);
            }

            mBookAppointmentViewPager = findViewById(R.id.book_appointment_viewPager);
            // Pager swipes move the selected tab, and tab selections below move the pager, which
            // keeps both on the same shift. The selected position is remembered so that a rebuild
            // after a refresh returns to it.
            mBookAppointmentViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mBookAppointmentTabLayout));
            mBookAppointmentTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    Log.d(TAG, "onTabSelected():  Tab for shift (such as morning evening) selected");
                    mSelectedTabPosition = tab.getPosition();
                    mBookAppointmentViewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            if (mAppointmentId != 0)
            {
                //When an appointment is rescheduled, the teleconsultation switch is hidden.
                mTeleConsultSwitch.setVisibility(View.GONE);
            }
            else {
                //When a new appointment is booked, the teleconsultation switch is visible
                mTeleConsultSwitch.setVisibility(View.VISIBLE);
                // The switch starts from the e_consult extra; the listener is attached only after
                // setChecked, so this initial value does not trigger a refresh.
                mTeleConsultSwitch.setChecked(isTeleConsultationSelected);
                mTeleConsultSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
            }
        }

        // Registered even when offline, so onDestroy can always unregister it.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mConfirmAppointmentReceiver, new IntentFilter("notification_prescription"));
    }

    /**
     * Rebuilds mDoctorAvailabilityHourList with the shifts of one weekday and returns whether any
     * were found. dayIndex selects the weekday bit in each shift's days mask, and pageNumber is
     * how many days after today the date lies; it is used to drop today's ended shifts and as a
     * day offset when comparing later days' shift ends with now. The method also replaces
     * mCustomHourList and sets addShiftFromOtherDay, which slotStatus reads later, so it must run
     * before the slots of a date are built.
     */
    private boolean getShiftDetailsForDay(int dayIndex, int pageNumber)
    {
        Log.d(TAG, "getShiftDetailsForDay(): WhatDay = " + dayIndex);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        Date currentTime = new Date();
        calendar.setTimeInMillis(currentTime.getTime());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Midnight today in India time. The window up to endOfWeek, seven days later, keeps only
        // the custom hours that fall on dates the screen can show.
        long beginOfWeek = calendar.getTimeInMillis();
        long endOfWeek = beginOfWeek + WEEK_IN_MILLISECOND;
        long start, end;
        mCustomHourList = mDoctorsJson.getCustomHours();
        ArrayList<CustomHours> sameDayCustomHour = new ArrayList<>();
        // Custom hours apply only to clinic shifts; in teleconsultation mode the filtered list
        // stays empty, so no custom hour changes or adds a shift.
        if (!isTeleConsultationSelected) {
            for (int i = 0; i < mCustomHourList.size(); i++)
            {
                try {
                    start = getBookedSlotTimeInMS(mCustomHourList.get(i).getStartDate());
                    end = getBookedSlotTimeInMS(mCustomHourList.get(i).getEndDate());
                    // Overlap test: a custom hour starting on day 3 and ending on day 9 of the
                    // window is kept, and so is one that ends exactly at beginOfWeek. Entries
                    // whose dates fail to parse are skipped.
                    if (endOfWeek >= start && beginOfWeek <= end)
                    {
                        sameDayCustomHour.add(mCustomHourList.get(i));
                    }
                } catch (Exception e) {
                    Log.d(TAG, "getShiftDetailsForDay(): Exception is = " + e.toString());
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
        mCustomHourList = sameDayCustomHour;
        // Sorts the doctor's full hour list for the current mode by shift id, not
        // mDoctorAvailabilityHourList, so the loop below adds the day's shifts in shift-id order.
        sortDoctorShiftHourList();
        mDoctorAvailabilityHourList = new ArrayList<>();
        Date date = new Date();
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEE", Locale.getDefault());
        simpleDateformat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        String dayName = simpleDateformat.format(date);
        // Sign of the device's time zone offset relative to India: -1, 0 or 1. It is used below to
        // move shifts that cross midnight between neighbour days.
        int dayShift = checkDayShiftAccordingToTimeZone();
        List<DoctorAvailabilityHour> hours = isTeleConsultationSelected ? mDoctorsJson.getTeleConsultHrs() : mDoctorsJson.getHours();
        for (DoctorAvailabilityHour hour : hours)
        {
            boolean isShiftFound = false;
            // days is a weekday bitmask: with days 5 (binary 101) the shift runs on day indexes 0
            // and 2, and a dayIndex of 1 skips it.
            if ((hour.getDays() & (1 << dayIndex)) > 0) {
                for (CustomHours customHour : mCustomHourList)
                {
                    // A custom hour for this day and shift adds a copy of the shift; on the first
                    // page it does so only while the custom hour's end is not yet past, and on
                    // later pages whatever its end. Several matching custom hours add the shift
                    // several times.
                    if (customHour.getDays() == dayIndex && customHour.getShiftId() == hour.getShiftId() &&
                            (pageNumber != 0 || (customHour.getLongEndTime() + beginOfWeek + EXTRA_GMT_TIME >= new Date().getTime())))
                    {
                        isShiftFound = true;
                        setShiftDetail(hour);
                    }
                }

                Calendar calendar3 = Calendar.getInstance();
                calendar3.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
                long sysCurrentTime = calendar3.getTimeInMillis();
                if (!isShiftFound)
                {
                    // For today on the first page, the shift is skipped only when its end is at or
                    // before now and either today's short day name equals the first entry of
                    // day_of_week_reverse or the end equals now exactly; otherwise it is added.
                    if (dayIndex == 0 && pageNumber == 0) {
                        /*Decides whether the shift of today is still shown*/
                        if (dayName.equalsIgnoreCase(getResources().getStringArray(R.array.day_of_week_reverse)[0])
                                || hour.getLongEndTime() + beginOfWeek + EXTRA_GMT_TIME <= sysCurrentTime) {
                            long pageOffset = pageNumber * 24 * 60 * MINUTE_IN_MILLISECOND;
                            if (hour.getLongEndTime() + pageOffset + beginOfWeek + EXTRA_GMT_TIME <= sysCurrentTime
                                    && (dayName.equalsIgnoreCase(getResources().getStringArray(R.array.day_of_week_reverse)[0])
                                    || hour.getLongEndTime() + pageOffset + beginOfWeek + EXTRA_GMT_TIME >= sysCurrentTime)) {
                                continue;
                            }
                        }
                        setShiftDetail(hour);
                    }
                    else {
                        // For later dates the shift is added when its end, moved forward by
                        // pageNumber days, is still at or after now, or whenever the device's time
                        // zone differs from India.
                        if ((hour.getLongEndTime() + (pageNumber * 24 * 60 * MINUTE_IN_MILLISECOND) + beginOfWeek + EXTRA_GMT_TIME) >= sysCurrentTime
                                || dayShift !=0) {
                            setShiftDetail(hour);
                        }
                    }
                }
            }
        }

        // Cleared before the neighbour-day step, so only this call's result is left for
        // alterShiftTimeAccordingToTimeZoneOffSet.
        addShiftFromOtherDay = false;
        // Drops shifts that cross into another local day; the matching shifts of a neighbour day
        // are added back below.
        removeShiftsFromSameDay(dayShift);
        if (dayShift < 0) //add shift if dayShift is -1
        {
            // Takes the previous weekday, wrapping 0 to 6; for example, dayIndex 3 with dayShift
            // -1 reads day 2.
            int dayIndexPlus = (dayIndex == 0) ? 6 : (dayIndex + dayShift);
            List<DoctorAvailabilityHour> shiftList = getShiftListForDay(dayIndexPlus);
            if (shiftList.size() > 0) {
                for (int i = 0; i < shiftList.size(); ) {
                    // Keeps only the neighbour-day shifts whose start lies on a different day once
                    // converted to local time. i advances only when nothing was removed, since
                    // remove shifts the rest of the list down.
                    if (!hasDayChange(shiftList.get(i).getLongStartTime(), 1)) {
                        shiftList.remove(i);
                    } else {
                        i++;
                    }
                }
                sortDoctorShiftHourList(shiftList);
                for (int shiftIndex = 0; shiftIndex < shiftList.size(); shiftIndex++) {
                    DoctorAvailabilityHour shift = shiftList.get(shiftIndex);
                    // These are the shift objects from the doctor data itself, not copies, so the
                    // false same-day flag stays on them; slotStatus then moves their times by one
                    // day.
                    shift.setSameDay(false);
                    mDoctorAvailabilityHourList.add(shift);
                    addShiftFromOtherDay = true;
                }
            }
        }
        if (dayShift > 0) //add shift if dayShift is +1
        {
            // Takes the next weekday, wrapping 6 to 0; for example, dayIndex 2 with dayShift 1
            // reads day 3.
            int dayIndexMinus = (dayIndex == 6) ? 0 : (dayIndex + dayShift);
            List<DoctorAvailabilityHour> shiftList = getShiftListForDay(dayIndexMinus);
            if (shiftList.size() > 0)
            {
                for (int i = 0; i < shiftList.size(); )
                {
                    // Same filter on the end time: only next-day shifts that end on a different
                    // local day remain.
                    if (!hasDayChange(shiftList.get(i).getLongEndTime(), -1)) {
                        shiftList.remove(i);
                    } else {
                        i++;
                    }
                }
                sortDoctorShiftHourList(shiftList);
                // Inserted at the front from last to first, so they end up before the day's own
                // shifts and in shift-id order.
                for (int shiftIndex = shiftList.size() - 1; shiftIndex >= 0; shiftIndex--)
                {
                    DoctorAvailabilityHour shift = shiftList.get(shiftIndex);
                    shift.setSameDay(false);
                    mDoctorAvailabilityHourList.add(0, shift);
                    addShiftFromOtherDay = true;
                }
            }
        }
        // Again sorts the doctor's full hour list, which the borrowed objects belong to;
        // mDoctorAvailabilityHourList keeps its built order.
        sortDoctorShiftHourList();
        boolean isDoctorAvailable;
        // The return value only says whether at least one shift remains after all the steps above.
        if (mDoctorAvailabilityHourList.size() > 0) {
            isDoctorAvailable = true;
        } else {
            isDoctorAvailable = false;
        }
        Log.d(TAG, "getShiftDetailsForDay(): isDoctorAvailable = " + isDoctorAvailable);
        return isDoctorAvailable;
    }

    /**
     * Applies custom start and end times to the shift list already built for the day. It must run
     * after getShiftDetailsForDay, which filled both lists.
     */
    private void updateCustomShiftDetailsForDay(int dayIndex) {

        Log.i(TAG, "updateCustomShiftDetailsForDay(), WhatDay: " + dayIndex);
        List<CustomHours> matchedCustomShifts = new ArrayList<>();
        for (CustomHours customHours : mCustomHourList) {
            // Here days is compared as a plain weekday index, not as the bitmask used for weekly
            // hours.
            if (customHours.getDays() == dayIndex) {
                matchedCustomShifts.add(customHours);
            }
        }
        if (matchedCustomShifts.size() != 0) {
            compareAndUpdateToCustomShiftHours(matchedCustomShifts);
        }
    }

    /**
     * Every shift with the same id takes the custom hour's times; when several custom hours share
     * an id, the last one in the list wins.
     */
    private void compareAndUpdateToCustomShiftHours(List<CustomHours> matchedCustomShifts)
    {
        for (CustomHours customHours : matchedCustomShifts)
        {
            for (DoctorAvailabilityHour joinHours : mDoctorAvailabilityHourList) {
                if (customHours.getShiftId() == joinHours.getShiftId()) {
                    joinHours.setStartTime(customHours.getStartTime());
                    joinHours.setEndTime(customHours.getEndTime());
                }
            }
        }
        Log.i(TAG, "compareAndUpdateToCustomShiftHours()");
    }

    /**
     * Sets the available days into the date recyclerview and shows the slots of the selected date.
     * With an appointment to reschedule, the date of that appointment is selected at first.
     */
    private void refreshDataAfterThirtySeconds()
    {
        Log.d(TAG, "onRefreshData(): Checking for doctor availability");
        // The days list is rebuilt first. Because getShiftDetailsForDay runs for each of the seven
        // days, the shift list holds the last day's shifts until the date click below rebuilds it
        // for the chosen date.
        setDoctorAvailabilityDays();
        // A new date adapter is made on each refresh, but it is only put on the RecyclerView when
        // no date has been chosen yet; otherwise the existing adapter is notified (new bookings)
        // or kept as it is.
        BookAppointmentDateAdapter mDPresentDateClicked = new BookAppointmentDateAdapter(mActivity, mDoctorAvailableDaysList);
        setDoctorDetailInfoToViews();
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdfDd = new SimpleDateFormat("E", Locale.getDefault());
        Date presentDate = new Date();

        calendar.setTimeInMillis(presentDate.getTime());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Midnight today in the device's default time zone, the base for adapter positions.
        long startTime = calendar.getTimeInMillis();

        if (mAppointmentId != 0)  {
            calendar.setTimeInMillis(mAppointmentTime);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long appointmentDate = calendar.getTimeInMillis();
            // The clicked position is the whole number of days from today to the appointment's
            // date; for example, an appointment two days ahead highlights position 2.
            mDPresentDateClicked.setmClickedPosition(getDateAdaptorPosition(startTime, appointmentDate));
            int dayShift = checkDayShiftAccordingToTimeZone();
            // The short day name of the appointment's date is upper-cased so that
            // DateTimeUtils.getDayOfWeek can map it to a day index.
            String dayOfTheWeek = sdfDd.format(((dayShift != 0) ? appointmentDate : calendar.getTimeInMillis())).toUpperCase();
            boolean clickFromCalendar;
            int dayIndex;
            int adapterPosition;
            // The first time, the appointment's date is selected and scrolled to. On later
            // refreshes the date the user last chose is reopened without scrolling, so the tab
            // position is kept.
            if (mApptDateTime == 0) {
                mDateRecyclerView.setAdapter(mDPresentDateClicked);
                dayIndex = DateTimeUtils.getDayOfWeek(dayOfTheWeek);
                adapterPosition = getDateAdaptorPosition(startTime, appointmentDate);
                clickFromCalendar = true;
            } else {
                dayIndex = mDayIndex;
                dayOfTheWeek = mSelectedDay;
                adapterPosition = mAdapterPosition;
                appointmentDate = mApptDateTime;
                clickFromCalendar = false;
            }
            onDateClick(dayIndex, appointmentDate, dayOfTheWeek, adapterPosition, clickFromCalendar);
        }
        else
        {
            String dayOfTheWeek = sdfDd.format(calendar.getTimeInMillis()).toUpperCase();
            // For a new booking, a later refresh reopens the last chosen date; the first refresh
            // opens today at position 0 and scrolls to it.
            if (mApptDateTime != 0)
            {
                onDateClick(mDayIndex, mApptDateTime, mSelectedDay, mAdapterPosition, false);
                Objects.requireNonNull(mDateRecyclerView.getAdapter()).notifyDataSetChanged();
            }
            else
            {
                onDateClick(DateTimeUtils.getDayOfWeek(dayOfTheWeek), startTime, dayOfTheWeek, 0, true);
                mDateRecyclerView.setAdapter(mDPresentDateClicked);
            }

        }
    }

    /**
     * Set days on which doctor is available.
     */
    private void setDoctorAvailabilityDays() {
        Log.d(TAG, "setDoctorAvailabilityDays(): Sets days on which doctor is available");
        mDoctorAvailableDaysList.clear();
        // Each of the seven days from today is checked with its offset from today as the page
        // number, so today's ended shifts do not count. Day names come from day_of_week_reverse by
        // the same index.
        for (int day = 0; day < UPCOMING_SEVEN_DAYS; day++) {
            boolean hasShiftOnDay = getShiftDetailsForDay(day, day);
            String[] dayOfWeekNames = getResources().getStringArray(R.array.day_of_week_reverse);
            if (hasShiftOnDay) {
                mDoctorAvailableDaysList.add(dayOfWeekNames[day]);
            }
        }
        Log.i(TAG, "setDoctorAvailabilityDays(): DaysList is : " + mDoctorAvailableDaysList);
    }

    /**
     * In this we set the doctor details into views.
     */
    private void setDoctorDetailInfoToViews()
    {
        Log.d(TAG, "setDoctorDetailInfoToViews(): Setting the doctor details");
        // The image is only loaded while the activity is alive. A value starting with h is loaded
        // as a URL made https, and anything else shows the default doctor icon.
        if ((mActivity != null && !mActivity.isFinishing()))
        {
            if ((mDoctorsJson.getDoctorImage() != null) && mDoctorsJson.getDoctorImage().startsWith("h")) {
                Glide.with(mActivity).load(KeyUtils.makeUrlHttpsIfNot((mDoctorsJson.getDoctorImage()))).apply(new RequestOptions().placeholder(R.drawable.ic_doctor_default_icon).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL)).into(mDoctorImage);
            } else {
                Glide.with(mActivity).load(R.drawable.ic_doctor_default_icon).apply(new RequestOptions().placeholder(R.drawable.ic_doctor_default_icon).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL)).into(mDoctorImage);
            }
        }
        mDoctorName.setText(KeyUtils.convertIntoUpperCase((mDoctorsJson.getFullName(true))));
        // The first address fills the description and district; with no address, those views keep
        // their text.
        if (mDoctorsJson.getAddress() != null && mDoctorsJson.getAddress().size() > 0)
        {
            mDescription.setText((KeyUtils.convertIntoUpperCase((mDoctorsJson.getAddress().get(0).getHouseNo()))));
            mDistrictLocation.setText(KeyUtils.convertIntoUpperCase(mDoctorsJson.getAddress().get(0).getDistrict()));
        }
    }

    /**
     * Initializes the views of the screen and the click listener of the no appointment view.
     */
    private void initViews()
    {
        Log.d(TAG, "initViews(): Initializing the views");
        mDateRecyclerView = findViewById(R.id.book_appointment_date_recyclerview);
        mTeleConsultSwitch = findViewById(R.id.tele_consult_switch);
        setToolBarConfiguration();
        mDoctorImage = findViewById(R.id.doctor_image_view);
        mDoctorName = findViewById(R.id.doctor_name1);
        mDescription = findViewById(R.id.doctor_description);
        mDistrictLocation = findViewById(R.id.district_location);
        LinearLayoutManager debugRecyclerViewLayoutManager = new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
        mDateRecyclerView.setLayoutManager(debugRecyclerViewLayoutManager);
        mNoAppointmentView = findViewById(R.id.no_appointment);
        // Tapping the no-appointment message switches teleconsultation off when its text mentions
        // tele; unchecking fires mOnCheckedChangeListener, which restarts the refresh.
        mNoAppointmentView.setOnClickListener(v -> {
            if(mNoAppointmentView.getText().toString().toLowerCase().contains("tele")){
                mTeleConsultSwitch.setChecked(false);
            }
        });
        mChooseTime = findViewById(R.id.choose_time);
        mChooseTime.setText(getResources().getString(R.string.choose_time));
    }

    /**
     * Initialize Slot details list
     *
     * @param days   int index of the shift.
     * @param whatDay int position of the selected date.
     * @return ArrayList
     */
    private List<Slot> getSlot(int days, int whatDay)
    {
        Log.d(TAG, "getSlot(): Create slots according to different situations");
        // days is the position of the shift in mDoctorAvailabilityHourList, matching the pager
        // page. The shift's times are added to mDateTime, the selected date's base time, to give
        // absolute times.
        DoctorAvailabilityHour shiftAvailabilityHour = mDoctorAvailabilityHourList.get(days);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        Date currentTime = new Date();
        long sysCurrentTime = currentTime.getTime();
        Date date = new Date();
        calendar.setTimeInMillis(date.getTime());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Without any mean/buffer data no slot can be cut, so the shift shows an empty list.
        if (mDoctorsJson.getMeanBuffer().size() > 0)
        {
            Log.d(TAG, "getSlot(): Mean buffer is available");
            if (!mDoctorsJson.getIsDoctorSitting())
            {
                // dayCheck is true only when the doctor is not sitting and now lies inside this
                // shift; getFinalSlotArray then marks every slot booked unless teleconsultation is
                // selected. The other two cases differ only in passing false.
                if ((shiftAvailabilityHour.getLongStartTime() + mDateTime <= sysCurrentTime) && (shiftAvailabilityHour.getLongEndTime() + mDateTime > sysCurrentTime))
                {
                    /* Getting slot ArrayList */
                    /* Case 3 */
                    return getFinalSlotArray(slotStatus(shiftAvailabilityHour.isSameDay(), shiftAvailabilityHour.getLongStartTime() + mDateTime, shiftAvailabilityHour.getLongEndTime() + mDateTime, KeyUtils.getSelectedMeanBuffer(mDoctorsJson.getMeanBuffer(), mSelectedDay)), KeyUtils.getSelectedMeanBuffer(mDoctorsJson.getMeanBuffer(), mSelectedDay), days, true, whatDay);
                }
                else
                {
                    /* Case 1 */
                    /* Show available slots according to mean and buffer.*/
                    return getFinalSlotArray(slotStatus(shiftAvailabilityHour.isSameDay(), shiftAvailabilityHour.getLongStartTime() + mDateTime, shiftAvailabilityHour.getLongEndTime() + mDateTime, KeyUtils.getSelectedMeanBuffer(mDoctorsJson.getMeanBuffer(), mSelectedDay)), KeyUtils.getSelectedMeanBuffer(mDoctorsJson.getMeanBuffer(), mSelectedDay), days, false, whatDay);
                }
            }
            else
            {
                /* Get Slot ArrayList */
                /* Case 2 */
                return getFinalSlotArray(slotStatus(shiftAvailabilityHour.isSameDay(), shiftAvailabilityHour.getLongStartTime() + mDateTime, shiftAvailabilityHour.getLongEndTime() + mDateTime, KeyUtils.getSelectedMeanBuffer(mDoctorsJson.getMeanBuffer(), mSelectedDay)), KeyUtils.getSelectedMeanBuffer(mDoctorsJson.getMeanBuffer(), mSelectedDay), days, false, whatDay);
            }
        } else {
            Log.d(TAG, "getSlot(): No mean buffer is available");
            return new ArrayList<>(0);
        }
    }

    /**
     * Convert String date into milliseconds
     *
     * @param timeInString String of date.
     * @return The millisecond form of give string.
     */
    private long getBookedSlotTimeInMS(String timeInString) throws ParseException {
        // The midnight fields set first are replaced by setTimeInMillis, so the result is the
        // parsed instant itself. A string that does not parse throws, and the caller skips that
        // custom hour.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        SimpleDateFormat serverDateFormatter = DateTimeUtils.getServerDateFormatter();
        serverDateFormatter.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        Date bookedDate = serverDateFormatter.parse(timeInString);
        Log.d(TAG, "bookedDate.getTime() : " + bookedDate.getTime());

        calendar.setTimeInMillis(bookedDate.getTime());
        return calendar.getTimeInMillis();
    }

    /**
     * The method used to check whether the slot is booked or not.
     *
     * @param slot   Slot object of slot.
     * @param mean   int mean of slot.
     * @param buffer int buffer of slot.
     * @param hour   int hour position of the slot in the day.
     * @param whatDay int position of the selected date.
     * @return Boolean showing whether slot is booked or not.
     */
    private boolean getSlotStatus(Slot slot, int mean, int buffer, int hour, int whatDay)
    {
        Log.d(TAG, "getSlotStatus(): Fetching the status of the slot");
        boolean isBooked;

        // An empty week table means no booking data came back: the slot is shown as booked, and
        // the alert sends the user back.
        if (KeyUtils.bookedSlotsForWeek.length == 0)
        {
            KeyUtils.showAlertDialog(onBackPressedRunnable(), getResources().getString(R.string.server_request_failure), this, getResources().getString(R.string.ok));
            return true;
        }
        // The booked table is indexed by the slot's weekday and hour, and k is the slot's place
        // within that hour under this mean and buffer. For example, bits 0b0101 with k 2 shift to
        // 0b01, so the slot is booked; with k 1 it is free.
        long startTime = slot.getStartTime();
        int dayOfWeek = KeyUtils.getDayIndex(startTime);
        int bookedBits = KeyUtils.bookedSlotsForWeek[dayOfWeek][hour];
        int k = KeyUtils.calculatePositionInHour(startTime, mean, buffer);
        bookedBits >>= k;
        isBooked = ((bookedBits & 1) == 1);
        // A free slot on the first date can still be disabled by bufferTimeBeforeAppointment,
        // which is given mean plus buffer as its buffer.
        return !isBooked ? bufferTimeBeforeAppointment(slot, mean + buffer, whatDay) : isBooked;
    }

    /**
     * The method is used to check whether slot is too close to the current time to be booked.
     *
     * @param slot          slot object of given slot.
     * @param buffer        int buffer of slot.
     * @param clickedAdapter int position of the selected date, only the first date is checked.
     * @return Return boolean true if this slot is disabled.
     */
    private boolean bufferTimeBeforeAppointment(Slot slot, int buffer, int clickedAdapter) {

        // Only the first date (position 0, today) is checked; later dates never block a slot for
        // being close.
        if (clickedAdapter != 0) {
            return false;
        }

        Date currentDate = new Date();
        long sysCurrentTime = currentDate.getTime();
        long appointmentStart = slot.getStartTime();
        // Lower bound of 5 minutes, so the blocking window is at least 15 minutes.
        if (buffer < 5) {
            buffer = 5;
        }
        // A slot is blocked when it starts within three times the buffer from now, or has already
        // started. With mean 10 and buffer 2 the window is 36 minutes, so a slot 30 minutes away
        // is blocked and one 40 minutes away is not.
        return ((appointmentStart - sysCurrentTime) <= (buffer * 3 * MINUTE_IN_MILLISECOND));
    }

    /**
     * @param start Long start time of slot.
     * @param dayShift int offset of the day, only logged.
     * @return boolean to show whether the local time falls on another day than the given time.
     */
    public boolean hasDayChange(long start, int dayShift) {
        // Converts start by the local time zone offset and reports whether the day index changes;
        // dayShift only feeds the log. Callers use this to find shifts that cross midnight after
        // conversion.
        long localStart = start - DateTimeUtils.getLocalTimeZoneOffset();
        Log.d(TAG, "Method : hasDayChange() is being called with dayOffset :" + dayShift);
            return DateTimeUtils.getDayIndex(localStart) != DateTimeUtils.getDayIndex(start);
    }

    /**
     * Method to remove the shifts which cross into another day.
     *
     * @param dayShift : indicate the positive negative and zero, usually checks whether server and timezon difference is -1,1 or 0.
     */
    public void removeShiftsFromSameDay(int dayShift)
    {
        Log.d(TAG, "Method : getFirstShiftOfDay() is being called");

        // With a negative day shift, shifts whose end changes day are dropped; with a positive
        // one, those whose start changes day. After a removal i stays put, because the next
        // element has moved into that index.
        if (dayShift < 0)
        {
            for (int i = 0; i < mDoctorAvailabilityHourList.size(); ) {
                DoctorAvailabilityHour hour = mDoctorAvailabilityHourList.get(i);
                if (hasDayChange(hour.getLongEndTime(), 0)) {
                    mDoctorAvailabilityHourList.remove(hour);
                } else {
                    i++;
                }
            }
        }
        else if (dayShift > 0)
        {
            for (int i = 0; i < mDoctorAvailabilityHourList.size(); ) {
                DoctorAvailabilityHour hour = mDoctorAvailabilityHourList.get(i);
                if (hasDayChange(hour.getLongStartTime(), 0)) {
                    mDoctorAvailabilityHourList.remove(hour);
                } else {
                    i++;
                }
            }
        }
    }

    /**
     * Set by getShiftDetailsForDay when it borrows shifts from a neighbour day.
     * alterShiftTimeAccordingToTimeZoneOffSet moves times only while it is true, so it reflects
     * the last day built.
     */
    private boolean addShiftFromOtherDay = false;

    /**
     * Adds a copy of the given shift to the shift list of the day.
     *
     * @param shift : shift of the doctor.
     */
    private void setShiftDetail(DoctorAvailabilityHour shift) {
        // The copy takes only the address id, days, times and shift id; other fields of the new
        // object, such as the same-day flag, keep whatever DoctorAvailabilityHour sets by default.
        DoctorAvailabilityHour docterAvailability = new DoctorAvailabilityHour();
        docterAvailability.setAddressId(shift.getAddressId());
        docterAvailability.setDays(shift.getDays());
        docterAvailability.setEndTime(shift.getEndTime());
        docterAvailability.setShiftId(shift.getShiftId());
        docterAvailability.setStartTime(shift.getStartTime());
        mDoctorAvailabilityHourList.add(docterAvailability);
    }

    /**
     * This method returns ints list of mean.
     *
     * @param buffers : JSONObject holding the means of a day.
     * @return List of means converted into ints.
     * @throws JSONException
     */
    private List<Integer> getMeans(JSONObject buffers) throws JSONException {
        Log.d(TAG, "getMeans(): Saving mean to meanList: " + buffers.length());
        List<Integer> meanList = new ArrayList<>();
        // Reads mean1 to mean36 in order. A missing or non-numeric key throws JSONException, which
        // aborts the whole response in fetchDoctorInfoFromNetwork.
        for (int i = 1; i <= MEAN_AND_BUFFER_LENGTH; i++) {

            String meanKey = "mean" + i;
            meanList.add(buffers.getInt(meanKey));
        }
        return meanList;
    }

    /**
     * This method returns ints list of buffer.
     *
     * @param buffers : JSONObject buffers.
     * @return List of buffer converted into ints.
     * @throws JSONException
     */
    private List<Integer> getBuffers(JSONObject buffers) throws JSONException {
        Log.d(TAG, "getBuffers(): Saving buffer to bufferList: " + buffers.length());
        List<Integer> bufferList = new ArrayList<>();
        // Same as getMeans for buffer1 to buffer36, so index i of this list pairs with index i of
        // the mean list.
        for (int i = 1; i <= MEAN_AND_BUFFER_LENGTH; i++) {

            String bufferKey = "buffer" + i;
            bufferList.add(buffers.getInt(bufferKey));
        }
        return bufferList;
    }

    /**
     * Compares the time zone offset other than India with zero.
     *
     * @return 1, -1 or 0 according to the sign of the offset.
     */
    private int checkDayShiftAccordingToTimeZone()
    {
        Log.d(TAG, "checkDayShiftAccordingToTimeZone is being called");

        //checking day difference according to server and timeZone. According to server +- 1 day and 0 means same day.
        return Integer.compare(DateTimeUtils.getTimeZoneOtherthanIndia(), 0);
    }

    /**
     * @param dayFlag          : whether the shift belongs to the same day.
     * @param startTimeInMilli : start time of the shift.
     * @param endTimeInMilli   : end time of the shift.
     * @return start and end time, moved by one day when the shift is from another day.
     */
    private long[] alterShiftTimeAccordingToTimeZoneOffSet(boolean dayFlag, long startTimeInMilli, long endTimeInMilli)
    {
        Log.d(TAG, "Method : alterShiftTimeAccordingToTimeZoneOffSet() is being called : startTime :" + startTimeInMilli + "endTime: " + endTimeInMilli);

        // Times are returned unchanged unless neighbour-day shifts were added for the day being
        // shown and this shift is one of them, marked by a false dayFlag.
        long[] times = new long[]{startTimeInMilli, endTimeInMilli};
        if (addShiftFromOtherDay)
        {
            int dayShift = checkDayShiftAccordingToTimeZone();
            // A positive shift pulls a borrowed shift one day back and a negative one pushes it
            // one day forward; for example, a start of day 4 at 10:00 becomes day 3 at 10:00.
            if (dayShift > 0 && !dayFlag) {
                /* Moves the shift one day back */

                times[0] = startTimeInMilli - 86400000L;
                times[1] = endTimeInMilli - 86400000L;
            } else if (dayShift < 0 && !dayFlag) {

                /* Moves the shift one day forward */
                times[1] = endTimeInMilli + 86400000L;
                times[0] = startTimeInMilli + 86400000L;
            }
        }

        return times;
    }

    /**
     * Calculate the slot which is free or has been booked.
     *
     * @param dayFlag    :  whether the shift belongs to the same day.
     * @param startTime : long start time of given slot.
     * @param endTime   : long end time of given slot.
     * @param meanBuffer   : MeanBuffers of the selected day.
     * @return List of slot objects.
     */
    private List<Slot> slotStatus(boolean dayFlag, long startTime, long endTime, MeanBuffers meanBuffer)
    {
        Log.d(TAG, "slotStatus(): StartTime = " + startTime + ", endTime = " + endTime + ", meanBuffer = " + meanBuffer);

        if (startTime == -1L || endTime == -1L) {
            return new ArrayList<>(0);
        }
        long[] time = alterShiftTimeAccordingToTimeZoneOffSet(dayFlag, startTime, endTime);
        startTime = time[0];
        endTime = time[1];
        SimpleDateFormat targetDateFormat = new SimpleDateFormat("HH", Locale.getDefault());
        targetDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        // Whole hours in India time bound the loop. A shift ending exactly at midnight reads hour
        // 0 and is treated as ending in hour 23, so its last hours are still covered.
        int startingHourOfSlot = Integer.parseInt(targetDateFormat.format(startTime));
        int endingHourOfSlot = Integer.parseInt(targetDateFormat.format(endTime));
        if (endingHourOfSlot == 0) {
            endingHourOfSlot = 23;
        }
        List<Slot> slots = new ArrayList<>();

        List<Integer> meanList = meanBuffer.getMeanList();
        List<Integer> bufferList = meanBuffer.getBufferList();

        long startOfSlot, endOfSlot, slotLength = 0;
        int slotNumber = 0, slotLengthAll = 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        calendar.setTimeInMillis(startTime);
        // Truncates the start to the top of its hour, so 10:20:15 becomes 10:00:00. Slots are
        // therefore cut from the hour boundary, and those before the shift start are skipped
        // below.
        startOfSlot = (calendar.getTimeInMillis() - ((calendar.get(Calendar.MINUTE) * MINUTE_IN_MILLISECOND +
                calendar.get(Calendar.SECOND) * 1000 + calendar.get(Calendar.MILLISECOND))));

        for (int i = startingHourOfSlot; i <= endingHourOfSlot; i++) {

            // Hour i uses entry (i - 6) * 2 of the mean and buffer lists, so hour 6 reads index 0,
            // hour 10 index 8 and hour 23 index 34; hours below 6 have no entry.
            slotLengthAll = meanList.get((i - 6) * 2);
            slotLengthAll += bufferList.get((i - 6) * 2);
            // The hour is cut into 60 / (mean + buffer) slots, and the remainder goes to the last
            // one. For example, mean 10 plus buffer 3 gives 4 slots of 13, 13, 13 and 21 minutes,
            // together one hour.
            int slotLimit = 60 / slotLengthAll;
            slotLength = slotLengthAll * MINUTE_IN_MILLISECOND;
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));

            for (int j = 0; j < slotLimit; j++) {
                /* calculating slot length,start time and end time of slot*/
                if (j == slotLimit - 1) {
                    slotLength += (60 % (slotLengthAll)) * MINUTE_IN_MILLISECOND;
                }
                endOfSlot = startOfSlot + slotLength;
                // Slots that do not overlap the shift are skipped but still advance startOfSlot.
                // With a 10:20 start and 15-minute slots, the 10:00 slot is dropped and the 10:15
                // slot is kept because it overlaps; slotNumber counts only kept slots.
                if (!(startTime < endOfSlot && endTime > startOfSlot)) {
                    startOfSlot = endOfSlot;
                    continue;
                }
                Slot slot = new Slot();
                slot.setStartTime(startOfSlot);
                slot.setEndTime(endOfSlot);
                slot.setSlotNumber(slotNumber);
                long sysCurrentTime = calendar2.getTimeInMillis();
                // calendar2 holds the moment it was created, so a slot is marked booked once now
                // is past its start plus its length, that is, after it ended. The remainder added
                // to the last slot counts here too.
                if (sysCurrentTime > (slot.getStartTime() + slotLength)) {
                    slot.setBooked(true);
                } else {
                    slot.setBooked(false);
                }
                slots.add(slot);
                slotNumber++;
                startOfSlot = endOfSlot;
            }
        }
        Log.d(TAG, "slotStatus(): Slots: " + slots);
        return slots;
    }

    /**
     * @param slots : List of slots according slot position.
     * @return List of slots check slot isbooked or not.
     */
    private List<Slot> getFinalSlotArray(List<Slot> slots, MeanBuffers meanBuffer, int days, boolean dayCheck, int whatDay)
    {
        Log.d(TAG, "getFinalSlotArray(): Getting slot arrayList. Slot list size is: " + slots.size());
        List<Integer> meanList = meanBuffer.getMeanList();
        List<Integer> bufferList = meanBuffer.getBufferList();
        // Each slot is looked up by its start hour with the same (hour - 6) * 2 index as in
        // slotStatus. Booked marks from slotStatus are never cleared here, only added.
        for (int i = 0; i < slots.size(); i++) {
            Slot slot = slots.get(i);
            int startHour = KeyUtils.calculatePositionInDay(slot.getStartTime());
            int index = (startHour - 6) * 2;
            if (getSlotStatus((slot), meanList.get(index), bufferList.get(index), startHour, whatDay)) {
                slot.setBooked(true);
            }
            // In the current-shift case every clinic slot is blocked, while teleconsultation slots
            // keep their status.
            if (dayCheck && !isTeleConsultationSelected)
            {
                slot.setBooked(true);
            }
        }
        boolean isAnySlotBooked = false;
        for (Slot slot : slots) {
            if (slot.isBooked()) {
                isAnySlotBooked = true;
                break;
            }
        }

        // The pager moves once per date click, to the first shift built that has any booked slot;
        // getDateClickEvent sets the remembered tab after all shifts are built.
        if (isAnySlotBooked && !isCurrentItemSet) {
            isCurrentItemSet = true;
            mBookAppointmentViewPager.setCurrentItem(days);
        }
        return slots;
    }

    /**
     * Initialize TabLayout with parameter of user selected date.
     *
     * @param dayIndex          int day of the week index
     * @param apptDateTime      long time of user selected date
     * @param SelectedDay       String day selected by user
     * @param adapterPosition   int item click position of user
     */
    private void getDateClickEvent(int dayIndex, long apptDateTime, String SelectedDay, int adapterPosition)
    {
        Log.d(TAG, "getDateClickEvent(): DayIndex: " + dayIndex + ", ApptDateTime: " + apptDateTime + ", DaySelected: " + SelectedDay);
        // Stores the selection so a timed refresh can reopen it, and resets isCurrentItemSet for
        // the new date.
        mDayIndex = dayIndex;
        mApptDateTime = apptDateTime;
        mSelectedDay = SelectedDay;
        isCurrentItemSet = false;
        mAdapterPosition = adapterPosition;
        int tabPosition = mSelectedTabPosition;
        // The shift list is rebuilt for the date, adapterPosition days from today, before custom
        // times are applied. The boolean result is not used, since the list size is read below.
        getShiftDetailsForDay(dayIndex, adapterPosition);
        updateCustomShiftDetailsForDay(dayIndex);
        Log.i(TAG, String.valueOf(dayIndex));
        // Tabs and pager adapter are rebuilt from scratch with one page per shift, and all pages
        // are kept alive so every SlotFragment can receive its slots.
        mBookAppointmentTabLayout.removeAllTabs();
        int count = mDoctorAvailabilityHourList.size();
        ShiftsPagerAdapter adapter = new ShiftsPagerAdapter(getSupportFragmentManager(), count);
        mBookAppointmentViewPager.setAdapter(adapter);
        mBookAppointmentViewPager.setOffscreenPageLimit(count);

        // Slots are built only when the day has shifts and a booked-slot table exists for this
        // mode; otherwise the no-appointment message is shown.
        if ((count > 0) && bookedSlotsForWeek != null)
        {
            Log.d(TAG, "getDateClickEvent(): Slots are available");
            // mDateTime is the chosen date's time plus the local time zone offset. getSlot adds
            // each shift's times to it, and it is also passed to SlotFragment and the confirmation
            // screen.
            mDateTime = apptDateTime + DateTimeUtils.getLocalTimeZoneOffset();
            for (int i = 0; i < count; i++) {
                int timeZoneDifference = checkDayShiftAccordingToTimeZone();
                String[] times = mDoctorAvailabilityHourList.get(i).getStartTime().split(":");
                if (timeZoneDifference != 0) {
                    // When time zones differ, the hour used for the label comes from
                    // KeyUtils.calculatePositionInDays of the shift start, and the tab text is a
                    // plain shift number instead of a part of the day.
                    int availableDay = KeyUtils.calculatePositionInDays(mDoctorAvailabilityHourList.get(i).getLongStartTime());
                    times[0] = String.valueOf(availableDay);
                }
                if (timeZoneDifference == 0)
                {
                    // With matching time zones the start hour picks the label: 09:30 reads 9 and
                    // is morning, 14:00 is afternoon, 19:45 reads 19 and is evening, and 20:00 is
                    // night.
                    if (Integer.parseInt(times[0]) < MAX_MORNING_TIME) {
                        mBookAppointmentTabLayout.addTab(mBookAppointmentTabLayout.newTab().setText(getResources().getString(R.string.morning)));
                    }
                    if (Integer.parseInt(times[0]) >= MAX_MORNING_TIME && Integer.parseInt(times[0]) < MAX_AFTERNOON_TIME) {
                        mBookAppointmentTabLayout.addTab(mBookAppointmentTabLayout.newTab().setText(getResources().getString(R.string.afternoon)));
                    }
                    if (Integer.parseInt(times[0]) >= MAX_AFTERNOON_TIME && Integer.parseInt(times[0]) <= MAX_EVENING_TIME) {
                        mBookAppointmentTabLayout.addTab(mBookAppointmentTabLayout.newTab().setText(getResources().getString(R.string.evening)));
                    }
                    if (Integer.parseInt(times[0]) > MAX_EVENING_TIME) {
                        mBookAppointmentTabLayout.addTab(mBookAppointmentTabLayout.newTab().setText(getResources().getString(R.string.night)));
                    }
                }

                else
                {
                    // The four checks cover every hour, so here too exactly one tab is added per
                    // shift, named Shift1, Shift2 and so on in list order.
                    String shiftName = "Shift" + (i + 1);
                    if (Integer.parseInt(times[0]) < MAX_MORNING_TIME) {
                        mBookAppointmentTabLayout.addTab(mBookAppointmentTabLayout.newTab().setText(shiftName));
                    }
                    if (Integer.parseInt(times[0]) >= MAX_MORNING_TIME && Integer.parseInt(times[0]) < MAX_AFTERNOON_TIME) {
                        mBookAppointmentTabLayout.addTab(mBookAppointmentTabLayout.newTab().setText(shiftName));
                    }
                    if (Integer.parseInt(times[0]) >= MAX_AFTERNOON_TIME && Integer.parseInt(times[0]) <= MAX_EVENING_TIME) {
                        mBookAppointmentTabLayout.addTab(mBookAppointmentTabLayout.newTab().setText(shiftName));
                    }
                    if (Integer.parseInt(times[0]) > MAX_EVENING_TIME) {
                        mBookAppointmentTabLayout.addTab(mBookAppointmentTabLayout.newTab().setText(shiftName));
                    }
                }
                // The adapter may not have created the fragment yet; in that case no slots are
                // pushed to it in this pass.
                SlotFragment slotFragment = adapter.getFragment(i);
                if(slotFragment!=null){
                    slotFragment.updateAdapterData(getSlot(i, adapterPosition), mDateTime, mDoctorId);
                }
                mNoAppointmentView.setVisibility(View.GONE);
                mChooseTime.setVisibility(View.VISIBLE);
            }
            // Returns to the tab the user had, or to tab 0 after a scrolled date click reset it.
            mBookAppointmentViewPager.setCurrentItem(tabPosition);
        } else {
            Log.d(TAG, "getDateClickEvent(): No slots are available");
            mNoAppointmentView.setVisibility(View.VISIBLE);
            // && binds tighter than ||: the dialog appears when teleconsultation is selected but
            // disabled for this doctor, or when clinic mode is selected and the doctor has no
            // clinic hours. Any other empty day just reads clinic closed.
            if (isTeleConsultationSelected && !mDoctorsJson.isTeleConsultationEnabled() || !isTeleConsultationSelected && (mDoctorsJson.getHours() == null || mDoctorsJson.getHours().size() == 0))
            {
                String title, description;
                // Offered by the dialog: flips the mode with the listener detached, so setChecked
                // does not run mOnCheckedChangeListener, then restarts the timed refresh itself.
                Runnable runnable = () -> {
                    mTeleConsultSwitch.setOnCheckedChangeListener(null);
                    isTeleConsultationSelected = !isTeleConsultationSelected;
                    mTeleConsultSwitch.setChecked(isTeleConsultationSelected);
                    mTeleConsultSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
                    refreshDataTimer();
                };
                // The timed refresh is stopped while the dialog waits; the runnable starts a new
                // timer.
                if (mTimer != null)
                {
                    mTimer.cancel();
                }
                if (isTeleConsultationSelected){
                    description = getResources().getString(R.string.no_tele_shift_msg, KeyUtils.convertIntoUpperCase(mDoctorsJson.getFullName(true)));
                    title = getResources().getString(R.string.heading_no_tele_shift_msg);
                } else {
                    title = getResources().getString(R.string.heading_no_normal_shift_msg);
                    description = getResources().getString(R.string.no_normal_shift_msg, KeyUtils.convertIntoUpperCase(mDoctorsJson.getFullName(true)));
                }
                mDialog = DialogUtils.alertRectangularDialog(this, title, description, null, null, false,
                        null, null, true, runnable, false);
            } else {
                mNoAppointmentView.setText(getResources().getString(R.string.clinic_closed));
            }
            mNoAppointmentView.setGravity(Gravity.CENTER_VERTICAL);
            mChooseTime.setVisibility(View.GONE);
        }
    }

    /**
     * Get recycler view date adapter position.
     *
     * @param presentDate long millisecond of present date.
     * @param date    long millisecond of date.
     * @return int position of recycler view.
     */
    private int getDateAdaptorPosition(long presentDate, long date) {
        int days;

        // Whole days between the two midnights, truncated: a date 3 days ahead gives 3, and the
        // same day gives 0.
        days = (int) ((date - presentDate) / (24 * 60 * 60 * 1000));
        return days;
    }

    private void setMeanBuffer(DoctorsJson Json, String buffer) throws JSONException {
        Log.d(TAG, "setMeanBuffer(): Setting the buffer. Buffer size is: " + Json.getMeanBuffer().size());
        // Parses the raw meanBuffer string from the response as a JSON array with one object per
        // day. Each object holds day, mean1 to mean36, buffer1 to buffer36 and last_update, and
        // the result replaces the list Gson put into the doctor data.
        JSONArray meanBuffersList = new JSONArray(buffer);
        ArrayList<MeanBuffers> meanBufferList = new ArrayList<>(meanBuffersList.length());
        for (int i = 0; i < meanBuffersList.length(); i++) {
            JSONObject jsonObject = meanBuffersList.getJSONObject(i);
            MeanBuffers meanBuffers = new MeanBuffers();
            meanBuffers.setDay(jsonObject.getString("day"));
            meanBuffers.setMeanList(getMeans(jsonObject));
            meanBuffers.setBufferList(getBuffers(jsonObject));
            meanBuffers.setLastUpdated(jsonObject.getString("last_update"));
            meanBufferList.add(meanBuffers);
        }
        Json.setMeanBuffer(meanBufferList);
    }

    private FirebaseAnalytics mFireBaseAnalytics;

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed(): Handling when back button is clicked");
        // finish follows super, and the reverse slide animation applies to both the toolbar back
        // arrow and the system back.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void showProgressDialog() {
        Log.d(TAG, "showProgressDialog: ");
        // Kept in mProgressDialog so that rescheduledAppointmentStatusInBatterySavingMode can
        // close it with the result.
        mProgressDialog = DialogUtils.showProgressDialog(this, getResources().getString(R.string.wait_for_confirmation));
    }

    /**
     * Sets the switch listener according to which new data is refreshed from the server.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Switching to teleconsultation reuses the heartbeat already fetched and rebuilds at
            // once. Switching back to clinic cancels the timer and starts a new one, whose first
            // run fetches at once.
            isTeleConsultationSelected = isChecked;
            if (isTeleConsultationSelected) {
                HeartBeat heartBeat = mDoctorsJson.getHeartBeat();
                // The teleconsultation table is taken only when the doctor has it enabled;
                // otherwise the table is null and the day shows no slots. A missing table sets
                // noSlotsReceived.
                if (heartBeat.getBookedSlotsForWeek(isTeleConsultationSelected) != null) {
                    if (isTeleConsultationSelected && !mDoctorsJson.isTeleConsultationEnabled()) {
                        KeyUtils.bookedSlotsForWeek = null;
                    } else {
                        KeyUtils.bookedSlotsForWeek = heartBeat.getBookedSlotsForWeek(isTeleConsultationSelected);
                    }
                    bookedSlotsForWeek = KeyUtils.bookedSlotsForWeek;
                } else {
                    noSlotsReceived = true;
                }

            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "setOnCheckedChangeListener(): isResponse and doctorOnline so initializing views...");
                    if (!isTeleConsultationSelected) {
                        if (mTimer != null) {
                            mTimer.cancel();
                        }
                        refreshDataTimer();
                    } else {
                        refreshDataAfterThirtySeconds();
                    }
                }
            });
        }
    };

    /**
     * Runs on the Timer's thread once per period, so every timer tick brings a new loader thread
     * and, when online, a new fetch.
     */
    public void refreshData()
    {
        Log.d(TAG, "refreshData():  Refresh data and start loader thread");
        //Starts the loader thread to display the loader till response is received by the volley from the server
        startLoaderThread();
        // The same dialog fragment is reused, so it is shown only when not already visible.
        if (!loaderDialogFragment.isVisible()) {
            loaderDialogFragment.show(mActivity.getSupportFragmentManager(), "check");
        }
        // The flags are cleared before each fetch, so the loader thread waits for this fetch's
        // answer; without internet it ends through its internet check instead.
        if (isInternetAvailable) {
            Log.d(TAG, "refreshData():  Internet available");
            isError = false;
            isResponse = false;
            noSlotsReceived = false;
            fetchDoctorInfoFromNetwork();
        } else {
            Log.d(TAG, "refreshData():  Internet not available");
            isError = false;
            isResponse = false;
        }

    }

    /**
     * @return the shift list for indicated day.
     */
    public List<DoctorAvailabilityHour> getShiftListForDay(int dayIndex) {
        Log.d(TAG, "Method : getShiftListForDay() is being called : dayIndex is :  " + dayIndex);
        List<DoctorAvailabilityHour> shiftList = new ArrayList<>();
        // Returns an empty list before any doctor data has arrived.
        if (mDoctorsJson != null) {

            List<DoctorAvailabilityHour> doctorAvailabilityHours = (isTeleConsultationSelected ? mDoctorsJson.getTeleConsultHrs() : mDoctorsJson.getHours());
            for (DoctorAvailabilityHour hour : doctorAvailabilityHours) {
                if ((hour.getDays() & (1 << dayIndex)) > 0) {
                    shiftList.add(hour);
                }
            }
        }
        Log.d(TAG, " Method :getShiftListForDay() is being called - shiftList is : " + shiftList);
        return shiftList;
    }

    /**
     * Sorts the shifts of the doctor (normal or teleconsultation) on basis of the shift id.
     */
    private void sortDoctorShiftHourList() {
        Log.d(TAG, "sortDoctorShiftHourList(): Sorting the doctor shift list on basis of shiftID");
        // A shift id of 0 makes the pair compare equal, so such shifts are not ordered by id.
        Collections.sort(isTeleConsultationSelected ? mDoctorsJson.getTeleConsultHrs() : mDoctorsJson.getHours(), (firstShift, secondShift) -> {
            if (firstShift.getShiftId() != 0 && secondShift.getShiftId() != 0) {
                return Integer.compare(firstShift.getShiftId(), secondShift.getShiftId());
            }
            return 0;
        });
    }

    /**
     * Sorts the given shifts on basis of the shift id.
     */
    private void sortDoctorShiftHourList(List<DoctorAvailabilityHour> shiftList) {
        Log.d(TAG, "sortDoctorShiftHourList(): Sorting the doctor shift list on basis of shiftID");
        Collections.sort(shiftList, (firstShift, secondShift) -> {
            if (firstShift.getShiftId() != 0 && secondShift.getShiftId() != 0) {
                return Integer.compare(firstShift.getShiftId(), secondShift.getShiftId());
            }
            return 0;
        });
    }

    private void fetchDoctorInfoFromNetwork()
    {
        Log.d(TAG, "fetchDoctorInfoFromNetwork():  Fetch doctor info from server");
        // Without a symmetric key the public key is sent first. onSuccess then calls this method
        // again, and onFailure sets isError, which ends the loader thread's wait.
        if (KeyUtils.getSymmetricKey() == null) {
            KeyUtils.updatePublicKeyToServer(mActivity, this, "get_slot_list", null);
        } else {
            // The request body is this JSON, encrypted by getEncryptedData into the
            // doctor_details_for_book form field.
            JSONObject secureJson = new JSONObject();
            try {
                secureJson.put("doctor_id", mDoctorId);
                secureJson.put("address_id", mAddressId);
                secureJson.put("patient_phone_number", mPrimaryUserPhoneNumber);
                Log.d(TAG, "fetchDoctorInfoFromNetwork(): JSON Object: " + secureJson);
            } catch (JSONException e) {
                Log.d(TAG, "fetchDoctorInfoFromNetwork(): Exception occurred while encryption, Exception is: " + e.toString());
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                isError =  true;
                return;
            }
            StringRequest objectRequest = new StringRequest(Request.Method.POST, UrlConstants.GET_DOCTOR_DETAILS_FOR_BOOK,
                    response -> {
                        Log.d(TAG, "fetchDoctorInfoFromNetwork(): Response is: " + response);
                        String doctorDataStr = null;
                        JSONObject respSecure;
                        try {
                            respSecure = new JSONObject(response);
                            Log.d(TAG, "encrypted data :" + respSecure.getString("doctor_details_for_book"));
                            // The answer carries the encrypted doctor data under the same
                            // doctor_details_for_book key and is decrypted with the same symmetric
                            // key.
                            doctorDataStr = EncodeDecodeInstance.getInstance(KeyUtils.getSymmetricKey()).decText(respSecure.getString("doctor_details_for_book"));
                            Log.d(TAG, "fetchDoctorInfoFromNetwork(): Response after decryption: " + doctorDataStr);
                        }
                        catch (Exception e)
                        {
                            Log.d(TAG, "fetchDoctorInfoFromNetwork(): Exception occurred after response: " + e.toString());
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        // If reading or decrypting the response failed, doctorDataStr is still
                        // null. Gson returns null for it, the loader thread ends with an error and
                        // the alert below sends the user back.
                        mDoctorsJson = new Gson().fromJson(doctorDataStr, DoctorsJson.class);
                        if (mDoctorsJson == null) {
                            isError = true;
                            KeyUtils.showAlertDialog(onBackPressedRunnable(), getString(R.string.server_request_failure), mActivity, getResources().getString(R.string.ok));
                            return;
                        }
                        if (checkForTimeDifference()) {
                            isError = true;
                            KeyUtils.showAlertDialog(onBackPressedRunnable(), getString(R.string.time_difference), mActivity, getResources().getString(R.string.ok));
                            return;
                        }



                        Log.d(TAG, "doctorJson" + mDoctorsJson.getHours());
                        try {
                            JSONObject jObj = new JSONObject(doctorDataStr);
                            // A missing mean or buffer key throws before isResponse is set; the
                            // catch below then ends the loader thread's wait with an error.
                            setMeanBuffer(mDoctorsJson, jObj.getString("meanBuffer"));
                            HeartBeat heartBeat = mDoctorsJson.getHeartBeat();
                            // The week's booked table for the current mode is stored in KeyUtils
                            // and mirrored in the field; with teleconsultation selected but not
                            // enabled, it is set to null.
                            if (heartBeat.getBookedSlotsForWeek(isTeleConsultationSelected) != null) {
                                if (isTeleConsultationSelected && !mDoctorsJson.isTeleConsultationEnabled()) {
                                    KeyUtils.bookedSlotsForWeek = null;
                                } else {
                                    KeyUtils.bookedSlotsForWeek = heartBeat.getBookedSlotsForWeek(isTeleConsultationSelected);
                                }
                                bookedSlotsForWeek = KeyUtils.bookedSlotsForWeek;
                            } else {
                                noSlotsReceived = true;
                            }
                            // The same offline rule is computed again by the loader thread after
                            // its wait.
                            isDoctorOfflineDuringShift = mDoctorsJson.isReceptionOnline() && !mDoctorsJson.getIsDoctorSitting();
                            // isResponse is set only after the mean/buffer data and the table have
                            // been parsed, so the loader thread never builds slots from
                            // half-parsed data.
                            isResponse = true;
                            Log.d(TAG, "fetchDoctorInfoFromNetwork(): Is doctorOffline: " + isDoctorOfflineDuringShift);
                            Log.d(TAG, "fetchDoctorInfoFromNetwork(): BookedSlotsForWeek: " + Arrays.toString(bookedSlotsForWeek));
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
                            Date date = new Date();
                            calendar.setTimeInMillis(date.getTime());
                            calendar.set(Calendar.HOUR_OF_DAY, 0);
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.set(Calendar.SECOND, 0);
                            calendar.set(Calendar.MILLISECOND, 0);
                        } catch (Exception e) {
                            Log.d(TAG, "fetchDoctorInfoFromNetwork(): Exception occurred: " + e.toString());
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                            isError = true;
                        }

                    },
                    error -> {
                        Log.d(TAG, "fetchDoctorInfoFromNetwork(): onErrorResponse() Error occurred: " + error.toString());
                        // Any network error or timeout only sets isError; the loader thread shows
                        // the failure.
                        isError = true;
                        Log.d(BookAppointmentsActivity.class.getName(), " On Error is being called " + isError);
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    // Auth headers come from KeyUtils each time the request is sent.
                    return KeyUtils.putTokenIntoHeader(mActivity);
                }

                @Override
                protected Map<String, String> getParams() {
                    return getEncryptedData(secureJson);
                }
            };
            objectRequest.setRetryPolicy(new DefaultRetryPolicy((int) TIME_DELAY_TO_DATA_REFRESH, -1, 1));
            // Queued under TAG so onDestroy can cancel any request still running.
            BelmelorPatientApplication.getInstance().addToRequestQueue(objectRequest, TAG);
        }
    }

    private Runnable onBackPressedRunnable() {
        Log.d(TAG, "onBackPressedRunnable()");
        // Alerts get this runnable to close the screen with the usual back behaviour after OK.
        return this::onBackPressed;
    }

    private boolean checkForTimeDifference()
    {
        if (mDoctorsJson == null) {
            return true;
        }
        long serverTime;
        long timeDiff, systemTime;
        systemTime = (System.currentTimeMillis() + DateTimeUtils.getTimeZoneOffset());
        serverTime = mDoctorsJson.getServerTime();
        Log.d(TAG, "System time :" + systemTime + " Server Time : " + serverTime);
        if (systemTime > serverTime) {
            timeDiff = systemTime - serverTime;
        } else {
            timeDiff = serverTime - systemTime;
        }
        Log.d(TAG, "Time Difference : " + timeDiff);
        return false;
    }

    /**
     * On an encryption failure the map is returned empty, and the request goes out without the
     * doctor_details_for_book field.
     */
    private HashMap<String, String> getEncryptedData(JSONObject secureJson) {
        Log.d(TAG, "getEncryptedData(): Encrypt data and send to server");
        HashMap<String, String> params = new HashMap<>();
        byte[] key = KeyUtils.getSymmetricKey();
        try {
            final String encryptedData = EncodeDecodeInstance.getInstance(key).encText(secureJson.toString());
            Log.d(TAG, "getEncryptedData(): Encrypted data: " + encryptedData);
            params.put("doctor_details_for_book", encryptedData);
            String decryptedData = EncodeDecodeInstance.getInstance(key).decText(encryptedData);
            Log.d(TAG, "getEncryptedData(): Decrypted data: " + decryptedData);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.d(TAG, "getEncryptedData(): Exception occurred " + e.toString());
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Starts a new Thread that waits for the volley response from the server and displays the loader till response is received
     */
    private void startLoaderThread()
    {
        Log.d(TAG, "startLoaderThread()");
        // One new thread per refreshData call, so each refresh has its own waiter. It reads the
        // flags it shares with the Volley callbacks.
        new Thread(() -> {
            isLoaderThreadRunning = true;
            try {
                // The loader stays at least 3 seconds; after that the flags are checked once a
                // second until a response, an error or a loss of internet.
                Thread.sleep(3000);
                while (true) {
                    Log.d(TAG, "startLoaderThread(): Waiting for Error or Response from Volley");
                    if (isError || isResponse) {
                        break;
                    }

                    Log.d(TAG, "startLoaderThread(): Response is = " + isResponse + " isError = " + isError);
                    try {
                        Thread.sleep(1000);
                        // isInternetAvailable is set in onCreate and onStart. Once it is false,
                        // the loader dialog is told and the wait ends.
                        if (!isInternetAvailable) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, "startLoaderThread(): Internet Not Available");
                                    loaderDialogFragment.setIsInternetAvailable(false);
                                }
                            });
                            break;
                        }
                    } catch (InterruptedException e) {
                        Log.d(TAG, "startLoaderThread(): Interrupted Exception Occurred: " + e.toString());
                        e.printStackTrace();
                    }
                }
            } catch (InterruptedException e) {
                Log.d(TAG, "startLoaderThread(): Interrupted Exception Occurred: " + e.toString());
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            // Nothing more is shown when internet was lost, because the loader dialog already got
            // the offline state.
            if (isInternetAvailable) {
                Log.d(TAG, "startLoaderThread(): isInternetAvailable : true");
                if (!isError) {
                    // Read only when no error was flagged, since mDoctorsJson may be null after a
                    // failed response.
                    isDoctorOfflineDuringShift = mDoctorsJson.isReceptionOnline() && !mDoctorsJson.getIsDoctorSitting();
                }
                Log.d(TAG, "startLoaderThread(): isInternetAvailable: true; isDoctorOfflineDuringShift = " + isDoctorOfflineDuringShift);

                if (mDoctorsJson != null && !mDoctorsJson.isBookingAllowed()){
                    isDoctorOfflineDuringShift = true;
                }
                // Slots are shown only when a response arrived, booking is allowed, a table was
                // received, and either teleconsultation is selected and enabled or the doctor is
                // not offline. The UI is then rebuilt and the loader dismissed.
                if (isResponse && mDoctorsJson != null && mDoctorsJson.isBookingAllowed()  && ((isTeleConsultationSelected && mDoctorsJson.isTeleConsultationEnabled()) || !isDoctorOfflineDuringShift) && !noSlotsReceived) {
                        runOnUiThread(() -> {
                            Log.d(TAG, "startLoaderThread(): isResponse and doctorOnline so initializing views...");
                            refreshDataAfterThirtySeconds();
                        });
                        if ((mActivity != null && loaderDialogFragment != null)) {
                            loaderDialogFragment.dismissAllowingStateLoss();
                        }
                } else if(isError || isDoctorOfflineDuringShift || noSlotsReceived ) {
                    // Analytics record the offline event ahead of the error event. The loader
                    // dialog then receives the offline flag and the doctor data, which may be null
                    // after an error, to show its state.
                    runOnUiThread(() -> {

                        if (isDoctorOfflineDuringShift) {
                            KeyUtils.triggerClickEvent(mFireBaseAnalytics, "doctor_offline");
                        } else if (isError) {
                            KeyUtils.triggerClickEvent(mFireBaseAnalytics, "unable_to_connect_to_clinic");
                        }

                        // The one case handled differently is a doctor who is offline, with no
                        // error, while teleconsultation is selected but not enabled. For it, the
                        // same switch-mode dialog as in getDateClickEvent is shown and the loader
                        // is dismissed.
                        if (!(isDoctorOfflineDuringShift && !isError && isTeleConsultationSelected && !mDoctorsJson.isTeleConsultationEnabled())) {
                            loaderDialogFragment.setIsDoctorOfflineDuringShift(isDoctorOfflineDuringShift);
                            loaderDialogFragment.setServerResponse(mDoctorsJson);
                        } else {
                            String title, description;
                            Runnable runnable = () -> {
                                mTeleConsultSwitch.setOnCheckedChangeListener(null);
                                isTeleConsultationSelected = !isTeleConsultationSelected;
                                mTeleConsultSwitch.setChecked(isTeleConsultationSelected);
                                mTeleConsultSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
                                refreshDataTimer();
                            };
                            if (mTimer != null) {
                                mTimer.cancel();
                            }
                            if (isTeleConsultationSelected) {
                                description = getResources().getString(R.string.no_tele_shift_msg, KeyUtils.convertIntoUpperCase(mDoctorsJson.getFullName(true)));
                                title = getResources().getString(R.string.heading_no_tele_shift_msg);
                            } else {
                                title = getResources().getString(R.string.heading_no_normal_shift_msg);
                                description = getResources().getString(R.string.no_normal_shift_msg, KeyUtils.convertIntoUpperCase(mDoctorsJson.getFullName(true)));
                            }
                            mDialog = DialogUtils.alertRectangularDialog(this, title, description, null, null, false,
                                    null, null, true, runnable, false);
                            if ((mActivity != null && loaderDialogFragment != null)) {
                                loaderDialogFragment.dismissAllowingStateLoss();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void rectangularDialogIsActive() {
        isRectangularDialogVisible = true;
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart():  onStart called");
        super.onStart();
        // The connection is checked on each start; going offline only flips the flag, which the
        // next loader thread reports.
        if (!ConnectivityUtils.isInternetAvailable(mActivity)) {
            isInternetAvailable = false;
        } else if (!isInternetAvailable && mBookAppointmentViewPager != null) {
            // The connection is back on a screen that onCreate set up online, so the refresh and
            // the loader use it again.
            isInternetAvailable = true;
            loaderDialogFragment.setIsInternetAvailable(true);
        }

        // The refresh timer starts on every start unless a rectangular dialog has been reported
        // active through rectangularDialogIsActive.
        if (!isRectangularDialogVisible) {
            refreshDataTimer();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume(): onResume called");
        super.onResume();
        // A dialog left over from before the pause is closed on return.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause(): onPause called");
        super.onPause();
        // Refreshing stops while the screen is not in front; onStart starts a new timer.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy(): onDestroy() called");
        super.onDestroy();

        isRectangularDialogVisible = false;
        // Unregistering the receiver and cancelling the Volley requests tagged TAG stop callbacks
        // into this finished screen; mActivity is cleared last.
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mConfirmAppointmentReceiver);
        BelmelorPatientApplication.getInstance().cancelRequests(TAG);

        if (mTimer != null) {
            mTimer.cancel();
        }
        mActivity = null;
    }

    @Override
    public void onDateClick(int dayIndex, long apptDateTime, String dateSelectedToshow, int adapterPosition, boolean shouldScroll)
    {
        Log.d(TAG, "onDateClick(): DayIndex: " + dayIndex + ", ApptDateTime: " + apptDateTime + ", DaySelected: " + dateSelectedToshow + ", AdapterPosition:" + adapterPosition);
        // When shouldScroll is true, the list scrolls to the date and the tab resets to the first
        // shift; refreshes of an already chosen date pass false and keep the tab.
        if (shouldScroll) {
            mDateRecyclerView.scrollToPosition(adapterPosition);
            mSelectedTabPosition = 0;
        }
        KeyUtils.triggerClickEvent(mFireBaseAnalytics, "date_selected");
        if (mActivity != null)
        {
            // getDateClickEvent runs synchronously on this thread, so the wait dialog is shown and
            // dismissed around it.
            ProgressDialog progressDialog = DialogUtils.showProgressDialog(mActivity, getResources().getString(R.string.please_wait));
            getDateClickEvent(dayIndex, apptDateTime, dateSelectedToshow, adapterPosition);
            progressDialog.dismiss();
        }
    }

    @Override
    public void timerStart() {
        refreshDataTimer();
    }

    private void refreshDataTimer() {
        Log.d(TAG, "refreshDataTimer() is called");
        // Each call replaces mTimer with a new Timer whose first run is immediate and then repeats
        // every 30 seconds; the paths that restart refreshing from a dialog or the switch cancel
        // the old one first.
        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                //Refreshes the data every 30 seconds in a background thread
                Log.d(TAG, "Timer task start");
                refreshData();
            }
        }, TIME_DELAY, TIME_DELAY_TO_DATA_REFRESH);
    }

    @Override
    public void onSlotClicked(long slotClicked)
    {
        Log.d(TAG, "onSlotClicked(): Slot is clicked");
        mSlotTime = slotClicked;
        KeyUtils.triggerClickEvent(mFireBaseAnalytics, "slot_selected");
        mAppointmentDateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).format(new Date(slotClicked));
        // A reschedule stops the timed refresh and hands over to ApptDialogHelper. A new booking
        // opens ConfirmAppointmentActivity with the shift list, the mean/buffer data and the
        // chosen slot.
        if (mAppointmentId != 0)
        {
            makeRescheduleObject();

            if (mTimer != null)
            {
                mTimer.cancel();
            }
            showAlertBox(mDoctorsJson.getIsDoctorSitting());
        }

        else
        {
            Log.d(TAG, "onSlotClicked(): Opening Confirm appointment activity for booking");

            ConfirmAppointmentActivity.start(mActivity, mDoctorAvailabilityHourList, mDoctorsJson.getFullName(true), mDoctorsJson.getAddress().get(0).getFullAddress(), mDoctorsJson.getDoctorImage(), mDoctorsJson.getDoctorId(), mDateTime, slotClicked, mSelectedDay, mAppointmentId, mAddressId, mDoctorsJson.getIsDoctorSitting(), mDoctorsJson.getMeanBuffer(), mSelectedDay, mPatientId, mDoctorsJson.getConsultingFee(), mDoctorsJson.isOnlinePaymentAvailable(), isTeleConsultationSelected, mDoctorsJson.getConsultationModelArrayList(), mDoctorsJson.getCategorytype(), mDoctorsJson.isPaymentLinkEnabled());
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    /**
     * Initializes the setUp of Toolbar and Actionbar in activity screen.
     */
    public void setToolBarConfiguration() {
        Log.d(TAG, "setToolBarConfiguration(): Configuring toolbar");
        ConstraintLayout toolbarLayout = findViewById(R.id.toolbar_book_appointment);
        Toolbar toolbar = toolbarLayout.findViewById(R.id.upcomming_appointment_toolbar);
        TextView heading = toolbar.findViewById(R.id.toolbar_heading);
        heading.setText(getResources().getString(R.string.title_activity_select_slot));
        TextView allTextView = toolbar.findViewById(R.id.all);
        allTextView.setVisibility(View.GONE);
        View dropdown = toolbar.findViewById(R.id.all_arrow);
        dropdown.setVisibility(View.GONE);
        View backImageView = toolbar.findViewById(R.id.back_arrow);
        backImageView.setVisibility(View.VISIBLE);
        // The dimension already resolves to pixels with density and font scale applied, so it is
        // set as a pixel size.
        heading.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.dimen_18sp));
        backImageView.setOnClickListener(mActionBackListener);
    }

    @Override
    public void onFailure(VolleyError error, JSONObject requestParams, String tag) {
        // Called when sending the public key fails; isError lets the loader thread end its wait.
        isError = true;
    }

    @Override
    public void onSuccess(JSONObject response, JSONObject requestParams, String tag) {
        // fetchDoctorInfoFromNetwork runs again; it sends the request if a symmetric key is now
        // set, and otherwise starts another key exchange.
        fetchDoctorInfoFromNetwork();
    }

    /**
     * This is to create an object where all the details are stored how to reschedule the appointments from the booking screen.
     */
    private void makeRescheduleObject()
    {
        mApptDialogHelper = new ApptDialogHelper(mActivity);
        mApptDialogHelper.setAppointmentData(mAppointmentId, mSlotTime, mAppointmentDateTime);
        mApptDialogHelper.setMeanBuffers(mDoctorsJson.getMeanBuffer());
        mApptDialogHelper.setDoctorAvailabilityHourList(mDoctorAvailabilityHourList);
        mApptDialogHelper.setDoctorDetails(mDoctorsJson.getDoctorFullName(), mDoctorsJson.getAddress().get(0).getFullAddress(), mDoctorsJson.getDoctorId(), (int) mAddressId);
        mApptDialogHelper.setmPatientId(mPatientId);
        mApptDialogHelper.setSelectedDay(mSelectedDay);
        // An appointment opened with status Has_Arrived is flagged so the helper treats the
        // patient as arrived.
        if (mApptStatus != null && mApptStatus.equals("Has_Arrived")) {
            mApptDialogHelper.setArrivedStatus(true);
        }
    }

    /**
     * This is shows rectangular dialog according to the particular conditions and types of reschedule.
     * @param isDoctorSitting whether the doctor is sitting in the clinic
     */
    private void showAlertBox(boolean isDoctorSitting)
    {
        mApptDialogHelper.showAlertBox(mActivity, isDoctorSitting, mDoctorsJson.isOnlinePaymentAvailable(), mDoctorsJson.getConsultingFee());
    }

    /**
     * This method is the listener that is called when we reschedule while battery saver mode enabled.
     * @param rescheduleStatus status of the reschedule
     * @param rescheduleMessage message to show
     * @param rescheduleIcon icon to show
     * @param type type of the reschedule
     */
    @Override
    public void rescheduledAppointmentStatusInBatterySavingMode(String rescheduleStatus, String rescheduleMessage, Drawable rescheduleIcon, String type)
    {
        Log.d(TAG, "bookedAppointmentStatusInBatterySavingMode: ");
        // Closes the progress dialog opened by showProgressDialog and shows the reschedule
        // outcome.
        DialogUtils.dismissProgressDialog(mProgressDialog, mActivity, rescheduleStatus, mDoctorsJson.isOnlinePaymentAvailable(), rescheduleMessage, null, rescheduleIcon, type, false);
    }

    public void updateBookedSlotsArray(long slotStartTime, boolean isBooked) {
        Log.d(TAG, "updateBookedSlotsArray(): SlotStartTime: " + slotStartTime + ", IsBooked: " + isBooked);
        // Sets or clears one slot's bit in the booked table without a new fetch. The slot's
        // weekday and hour pick the int, and its place within the hour under the selected day's
        // mean and buffer picks the bit.
        MeanBuffers selectedMeanBuffer = KeyUtils.getSelectedMeanBuffer(mDoctorsJson.getMeanBuffer(), mSelectedDay);
        int dayIndex = KeyUtils.getDayIndex(slotStartTime);
        int hourPosition = KeyUtils.calculatePositionInDay(slotStartTime);
        List<Integer> meanList = selectedMeanBuffer.getMeanList();
        List<Integer> bufferList = selectedMeanBuffer.getBufferList();
        int index = (hourPosition - 6) * 2;
        int positionInHour = KeyUtils.calculatePositionInHour(slotStartTime, meanList.get(index), bufferList.get(index));
        // Each bit of an hour marks one slot of that hour as booked
        if (isBooked) {
            // With positionInHour 3, booking ORs in 8 (binary 1000) and freeing ANDs with its
            // complement, leaving the other slots of that hour as they were.
            bookedSlotsForWeek[dayIndex][hourPosition] = (1 << positionInHour) | bookedSlotsForWeek[dayIndex][hourPosition];
        } else {
            bookedSlotsForWeek[dayIndex][hourPosition] = ~(1 << positionInHour) & bookedSlotsForWeek[dayIndex][hourPosition];
        }
    }


}
