/*
 * Shows the user's medicine reminders as one list (current-session, upcoming, expired and disabled
 * entries, in that order) and a two-column grid of eight default reminder times, one per session
 * and meal slot. A dialog with a circular dial and two enable switches lets the user edit one
 * session's before-meal and after-meal times. createTimeSelectionDialog stores the dialog's state
 * in fields that onClick and onCheckedChanged read later. On OK the chosen times are written to
 * the reminder time table and both lists are reloaded from the database. The host context must
 * implement AddReminderInterface and be a DashboardActivity, and showOnlyDefaultTimings also casts
 * it to InvalidateOptionsMenuInterface.
 */
package com.belmelor.patient.belmelor.fragment;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.DashboardActivity;
import com.belmelor.patient.belmelor.adapter.DefaultTimingsListAdapter;
import com.belmelor.patient.belmelor.adapter.MedicineSummaryListAdapter;
import com.belmelor.patient.belmelor.constants.BelmelorConstants;
import com.belmelor.patient.belmelor.constants.ReminderConstants;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.helper.BackPressInterFace;
import com.belmelor.patient.belmelor.helper.DateComparator;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.helper.ReminderUtility;
import com.belmelor.patient.belmelor.model.CommonMedicineReminder;
import com.belmelor.patient.belmelor.model.MedicineReminder;
import com.belmelor.patient.belmelor.model.ReminderTime;
import com.belmelor.patient.belmelor.model.ShiftButton;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as the listener for both adapters, for the dialog's switches, dial and buttons, and for
 * the host's back-press handling, so each callback below reads and writes the shared fields
 * instead of getting its context through arguments.
 */
public class AddReminderFragment extends Fragment implements MedicineSummaryListAdapter.ArrowClickInterface, MedicineSummaryListAdapter.AlarmDeleteDisableInterface
        , DefaultTimingsListAdapter.ShiftAdapterInterface, CompoundButton.OnCheckedChangeListener, HoloCircleSeekBarView.OnCircleSeekBarChangeListener, View.OnClickListener,
        BackPressInterFace {
    /**
     * Set when this screen is opened from the reminder details screen. It limits the view to the
     * timings grid, changes the menu and title, and makes the details screen the back target;
     * onBackPressHandle resets it to false.
     */
    public boolean comingFromDetailsFragment = false;
    private static final String TAG = AddReminderFragment.class.getSimpleName();
    /**
     * Adapter for the eight default timings. It is built over the same mReminderTimeList instance
     * and gets fresh data from initializeListFromCursor.
     */
    public DefaultTimingsListAdapter mDefaultTimingsListAdapter;
    private FirebaseAnalytics mFireBaseAnalytics;
    /**
     * Merged list handed to the summary adapter: enabled entries, then upcoming, expired and
     * disabled ones, rebuilt by fetchRemindersFromDatabase.
     */
    private List<CommonMedicineReminder> mMedicineSummaryList = new ArrayList<>();
    private AddReminderInterface mAddReminderInterface;
    private ReminderUtility mReminderUtility;
    private BelmelorDatabaseHelper mBelmelorDatabaseHelper;
    private MedicineSummaryListAdapter mMedicineSummaryListAdapter;
    private Context mContext;
    private Dialog mTimeSelectionDialog;
    /**
     * Dial positions for the morning and evening dials. Index i is 6:00 plus 15·i minutes, so the
     * 25 entries run from 6:00 at index 0 to 12:00 at index 24; for example, index 9 is 8:15. The
     * session adds the AM or PM suffix.
     */
    private String[] oddTime = {"6:00", "6:15", "6:30", "6:45", "7:00", "7:15", "7:30", "7:45", "8:00", "8:15", "8:30", "8:45", "9:00", "9:15", "9:30", "9:45", "10:00", "10:15", "10:30", "10:45", "11:00", "11:15", "11:30", "11:45", "12:00"};
    /**
     * Dial positions for the afternoon and night dials, from 12:00 at index 0 to 6:00 at index 24
     * in 15-minute steps. Index 4 is 1:00 because the hour wraps after 12:45.
     */
    private String[] evenTime = {"12:00", "12:15", "12:30", "12:45", "1:00", "1:15", "1:30", "1:45", "2:00", "2:15", "2:30", "2:45", "3:00", "3:15", "3:30", "3:45", "4:00", "4:15", "4:30", "4:45", "5:00", "5:15", "5:30", "5:45", "6:00"};
    private TextView mDialogCancelButton, mDialogOkButton, mHeaderTitle;
    private SwitchCompat mBeforeMealSwitch, mAfterMealSwitch;
    private HoloCircleSeekBarView mHoloCircleSeekBar;
    /**
     * A field, not a local, used as the loop counter while stored times are matched to dial
     * positions; it is reset to 0 after each search.
     */
    private int mInit;
    private TextView mBeforeMealText, mAfterMealText, mPlusText;
    /**
     * Session being edited in the open dialog, as set by initViewOfDialog: 0 morning, 1 afternoon,
     * 2 evening, 3 night. onClick chooses the time conversion by this value.
     */
    private int mDialogChoice;
    private TextView mSummary;
    private CoordinatorLayout mCoordinatorLayout;
    private RecyclerView mMedicineSummaryView, mAlarmsSummaryView;
    /**
     * False while initViewOfDialog sets the switches from the database, so those programmatic
     * setChecked calls skip the alarm logic in onCheckedChanged.
     */
    private boolean mSwitchUpdateFlag;
    /**
     * Session position of the open dialog (0–3), which the switch listener passes to the alarm
     * enable and disable methods.
     */
    private int mAdapterPosition;
    /**
     * The value "BeforeMeal" makes OK report the before-meal text to the details callback; any
     * other value reports the after-meal text.
     */
    private String mMealType;
    /**
     * When true, OK also sends the new time to the host through updateSessionCardOnRemDetails.
     */
    private boolean mComingFromDetail;
    private MedicineReminder mMedicineReminder;
    /**
     * Maps a session name plus meal type, such as "MorningBeforeMeal", to that slot's display
     * time. It is rebuilt from ShiftButton on every list load.
     */
    private Map<String, String> mReminderTimesMap;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * These buckets are filled query by query in fetchRemindersFromDatabase and then joined into
     * mMedicineSummaryList; fetchMedicineSummaryFromDb clears all of them at the start of each
     * rebuild.
     */
    private List<CommonMedicineReminder> mMedicineSummaryEnabledList = new ArrayList<>();
    private List<CommonMedicineReminder> mMedicineSummaryDisabledList = new ArrayList<>();
    private List<CommonMedicineReminder> mMedicineSummaryExpiredList = new ArrayList<>();
    private List<CommonMedicineReminder> mMedicineSummaryUpcomingList = new ArrayList<>();
    private AppBarLayout.LayoutParams collapsingParams;
    private FloatingActionButton floatingActionButton;
    private AppBarLayout mAppBarLayout;
    /**
     * The eight default timing rows in table order: rows 0–1 are night, 2–3 morning, 4–5 afternoon
     * and 6–7 evening, each pair with before-meal first. The dialog's fixed cursor positions and
     * the slot walk in fetchRemindersFromDatabase depend on this order.
     */
    private ArrayList<ReminderTime> mReminderTimeList = new ArrayList<>();
    private TextView defaultTimingText;

    /**
     * Taken from the host context in showOnlyDefaultTimings so the options menu can be rebuilt.
     */
    private InvalidateOptionsMenuInterface mInvalidate;

    /**
     * Casts the context to AddReminderInterface, so a host that does not implement it fails here
     * with ClassCastException. Other methods later cast the same context to DashboardActivity and
     * InvalidateOptionsMenuInterface.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach(): onAttach called");
        mAddReminderInterface = (AddReminderInterface) context;
        mContext = context;
    }

    /**
     * Gets the shared database helper before onCreateView, which needs it to choose the visible
     * layout and load the lists. setHasOptionsMenu lets onCreateOptionsMenu run for this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate(): onCreate called");
        mMedicineReminder = new MedicineReminder();
        mReminderUtility = new ReminderUtility();
        mBelmelorDatabaseHelper = BelmelorDatabaseHelper.getInstance(getContext());
        setHasOptionsMenu(true);
    }

    /**
     * initViews must run first because setViewVisibility and the list loads write into the views
     * and adapters it creates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView(): onCreateView called");
        View view = inflater.inflate(R.layout.fragment_add_reminder, container, false);
        mFireBaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        initViews(view);
        setViewVisibility();
        // Fills the timing grid and, if any medicine rows exist, the summary list.
        initializeListFromCursor();
        mReminderTimesMap = ShiftButton.createDefaultAlarmTimesMap(getContext());
        return view;
    }

    /**
     * Clears the host reference taken in onAttach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach(): onDetach called");
        mAddReminderInterface = null;
    }

    /**
     * Runs when the host shows or hides this fragment. The summary list is cleared on every
     * change. When the fragment is shown, data is reloaded only if medicines exist; otherwise the
     * adapter is notified with the emptied list, and setViewVisibility has already switched to the
     * placeholder.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged(): onHiddenChanged called, Hidden is: " + hidden);
        mMedicineSummaryList.clear();
        if (!hidden) {
            if (setViewVisibility()) {
                initializeListFromCursor();
                mReminderTimesMap = ShiftButton.createDefaultAlarmTimesMap(getContext());
                // initializeListFromCursor has already built the summary when medicines exist;
                // this call clears the buckets and builds the same list again.
                fetchMedicineSummaryFromDb();
            }
            // Applied after the reload so the details-mode layout overrides what setViewVisibility
            // just set.
            if(comingFromDetailsFragment)
            {
                showOnlyDefaultTimings();
            }
            // Needed on both paths because the list was cleared above.
            mMedicineSummaryListAdapter.notifyDataSetChanged();
            // Expanding the app bar and scrolling to the first entry makes each show start at the
            // top.
            mAppBarLayout.setExpanded(true);
            mLinearLayoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    /**
     * Hides the fragment the activity marks as visible, then shows the screen this one came from.
     * That is the reminder details fragment when comingFromDetailsFragment is set, and the flag is
     * cleared so the next back goes to the dashboard; otherwise it is the dashboard fragment.
     */
    @Override
    public void onBackPressHandle() {
        Log.d(TAG, "onBackPressHandle(): onBackPressHandle called");
        DashboardActivity mDashboardActivity = (DashboardActivity) mContext;
        mDashboardActivity.hideFragment(mDashboardActivity.mCurrentVisibleFragment);
        Fragment fragmentToBeShown;
        if(comingFromDetailsFragment) {
            comingFromDetailsFragment = false;
            fragmentToBeShown = mDashboardActivity.mReminderDetailsFragment;
        }else fragmentToBeShown = mDashboardActivity.mDashboardFragment;
        mDashboardActivity.showFragment(fragmentToBeShown);
        mDashboardActivity.hideToolBarForDashboard();
    }

    /**
     * Left empty; the menu is built in onCreateOptionsMenu.
     */
    @Override
    public void onCreateOptionMenuHandle() {

    }

    /**
     * Inflates the reminder menu and sets the toolbar title only in details mode; in normal mode
     * nothing is added here. showOnlyDefaultTimings invalidates the menu so this runs again after
     * the flag is set.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu(): onCreateOptionsMenu called");
        if (comingFromDetailsFragment){
            DashboardActivity dashboardActivity = (DashboardActivity) mContext;
            inflater.inflate(R.menu.reminder_menu, menu);
            dashboardActivity.mToolbarLogoTv.setText("Default Reminder Timings");
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Looks up the views and wires both lists. Default timings go in a grid over
     * mReminderTimeList, and medicines go in a vertical list whose adapter gets this fragment for
     * both its arrow and its delete/disable callbacks.
     */
    private void initViews(View v) {
        Log.d(TAG, "initViews(): Initializing the views");
        floatingActionButton = v.findViewById(R.id.fab_add_reminder);
        mPlusText = v.findViewById(R.id.no_medicines_view);
        mCoordinatorLayout = v.findViewById(R.id.coordinator_layout);
        mSummary = v.findViewById(R.id.summary_text);
        floatingActionButton.setOnClickListener(this);
        CollapsingToolbarLayout collapsingToolbarLayout = v.findViewById(R.id.reminder_collapsing_toolbar);
        collapsingParams = (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
        mAlarmsSummaryView = v.findViewById(R.id.alarms_summary_list);
        mAppBarLayout = v.findViewById(R.id.app_bar);
        // Two columns, so each session's before-meal and after-meal timings can share a row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        mAlarmsSummaryView.setLayoutManager(gridLayoutManager);
        // The adapter is built over the list instance that initializeListFromCursor later clears
        // and refills, so the grid sees that data.
        mDefaultTimingsListAdapter = new DefaultTimingsListAdapter(mContext, this, mReminderTimeList);
        mAlarmsSummaryView.setAdapter(mDefaultTimingsListAdapter);
        mMedicineSummaryView = v.findViewById(R.id.medicines_summary_list);
        // This fragment is passed twice, once as ArrowClickInterface and once as
        // AlarmDeleteDisableInterface.
        mMedicineSummaryListAdapter = new MedicineSummaryListAdapter(mContext, this, this);
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mMedicineSummaryView.setLayoutManager(mLinearLayoutManager);
        mMedicineSummaryView.setAdapter(mMedicineSummaryListAdapter);
        defaultTimingText = v.findViewById(R.id.default_reminder_timings_textview);

    }

    /**
     * Details-mode layout: only the default timings grid stays visible. The medicine list, summary
     * header, placeholder, add button and grid heading are hidden.
     */
    private void showOnlyDefaultTimings() {
        Log.d(TAG, "showOnlyDefaultTimings(): showOnlyDefaultTimings called");
        mMedicineSummaryView.setVisibility(View.GONE);
        mSummary.setVisibility(View.GONE);
        mPlusText.setVisibility(View.GONE);
        mCoordinatorLayout.setVisibility(View.VISIBLE);
        mCoordinatorLayout.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_DEFAULT);
        floatingActionButton.setVisibility(View.GONE);
        defaultTimingText.setVisibility(View.GONE);
        mAlarmsSummaryView.setVisibility(View.VISIBLE);
        // The host must implement InvalidateOptionsMenuInterface because the context is cast here;
        // invalidating lets onCreateOptionsMenu add the details menu.
        mInvalidate = (InvalidateOptionsMenuInterface) mContext;
        mInvalidate.invalidate();
    }

    /**
     * Returns true and shows the main layout when the reminder medicine table has at least one
     * row. With zero rows it shows the placeholder and returns false. The cursor is closed on both
     * paths.
     */
    public boolean setViewVisibility() {
        Log.d(TAG, "setViewVisibility(): Setting the visibility");
        Cursor cursor = mBelmelorDatabaseHelper.getReminderMedicineDetails();
        if (cursor.getCount() == 0) {
            mCoordinatorLayout.setVisibility(View.GONE);
            mPlusText.setVisibility(View.VISIBLE);
            cursor.close();
            return false;
        }
        mCoordinatorLayout.setVisibility(View.VISIBLE);
        mPlusText.setVisibility(View.GONE);
        cursor.close();
        return true;
    }

    /**
     * Rebuilds mReminderTimeList from the reminder time table, one ReminderTime per row in cursor
     * order, and passes it to the grid adapter. It rebuilds the medicine summary only when the
     * reminder medicine table has rows; otherwise mMedicineSummaryList keeps its contents. A null
     * cursor skips both loads and only sends the current summary list again.
     */
    public void initializeListFromCursor() {
        Log.d(TAG, "initializeListFromCursor(): initializeListFromCursor called");
        // Cleared first so repeated calls do not append duplicate timing rows.
        mReminderTimeList.clear();
        Cursor cursor = mBelmelorDatabaseHelper.getReminderTimeTableList();
        if (cursor != null) {
            Log.d(TAG, "initializeListFromCursor(): initializeListFromCursor called, Cursor is: " + cursor.getCount());
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                ReminderTime reminderTime
                        = new ReminderTime();
                // Alarm_Status holds the session type string, which ReminderTime later decodes
                // into a meal status and a shift.
                reminderTime.setTime(cursor.getString(cursor.getColumnIndex("Reminder_Time")));
                reminderTime.setSessionType(cursor.getString(cursor.getColumnIndex("Alarm_Status")));
                reminderTime.setmEnableFlag(cursor.getString(cursor.getColumnIndex("Enable_disable_Status")));
                mReminderTimeList.add(reminderTime);
                Log.d(DashboardActivity.class.getName(), "the times are now changing.." + mReminderTimeList.get(i).getTime());
                Log.d(DashboardActivity.class.getName(), "the flags are now changing.." + mReminderTimeList.get(i).getEnableFlag());
                cursor.moveToNext();
            }
            cursor.close();

            // Guards calls made before initViews has created the adapters.
            if (mDefaultTimingsListAdapter != null) {
                mDefaultTimingsListAdapter.setListData(mReminderTimeList);
            }
            // Reuses the variable for the medicine table; the summary is rebuilt only when that
            // table has rows.
            cursor = mBelmelorDatabaseHelper.getReminderMedicineDetails();
            if (cursor.getCount() > 0) {
                fetchMedicineSummaryFromDb();
            }
            cursor.close();
        }
        if (mMedicineSummaryListAdapter != null) {
            mMedicineSummaryListAdapter.setListData(mMedicineSummaryList);
        }
    }

    /**
     * Records which session (position 0–3) is being edited, whether the caller is the details
     * screen, and the meal type, then builds a new dialog. initViewOfDialog must run before the
     * buttons are used because it assigns mDialogOkButton and mDialogCancelButton. When
     * comingFromDetails is true, mealType must be non-null because onClick switches on it.
     */
    public void createTimeSelectionDialog(int position, boolean comingFromDetails, String mealType) {
        Log.d(TAG, "createTimeSelectionDialog(): Position: " + position + ", ComingFromDetails: " + comingFromDetails + ", MealType: " + mealType);
        this.mComingFromDetail = comingFromDetails;
        this.mMealType = mealType;
        this.mAdapterPosition = position;
        mTimeSelectionDialog = new Dialog(mContext, R.style.myCoolDialog);
        mTimeSelectionDialog.requestWindowFeature(1);
        mTimeSelectionDialog.setContentView(R.layout.time_selection_dialog_layout);
        // A touch outside closes the dialog without saving, the same as Cancel.
        mTimeSelectionDialog.setCanceledOnTouchOutside(true);
        initViewOfDialog(mTimeSelectionDialog, position);
        mDialogOkButton.setText(mContext.getResources().getString(R.string.ok));
        mDialogOkButton.setOnClickListener(this);
        mDialogCancelButton.setOnClickListener(this);
        mTimeSelectionDialog.show();
    }

    /**
     * Fills the dialog from one session's two rows in the reminder time table. Each switch is set
     * from Enable_disable_Status ("1" is on). Each stored time is converted to 12-hour form and
     * looked up in the session's dial array; the matched indices place the dial handles, and the
     * texts get an AM or PM suffix. A time that matches no entry keeps index 0 and the text the
     * layout already had.
     */
    private void initViewOfDialog(Dialog mTimeSelectionDialog, int position) {
        Log.d(TAG, "initViewOfDialog(): Position: " + position);
        // The switch listeners are attached before the switches are set, so this flag stops those
        // setChecked calls from changing alarms; it is raised again at the end.
        mSwitchUpdateFlag = false;
        int session = 0;
        int before = 0;
        int after = 0;
        Cursor cursor = mBelmelorDatabaseHelper.getReminderTimeTableList();
        mHoloCircleSeekBar = mTimeSelectionDialog.findViewById(R.id.picker);
        mHoloCircleSeekBar.passFragmentReference(this);
        mBeforeMealText = mTimeSelectionDialog.findViewById(R.id.before_meal);
        mBeforeMealSwitch = mTimeSelectionDialog.findViewById(R.id.time_before_meal_switch);
        mBeforeMealSwitch.setOnCheckedChangeListener(this);
        mAfterMealText = mTimeSelectionDialog.findViewById(R.id.after_meal);
        mAfterMealSwitch = mTimeSelectionDialog.findViewById(R.id.time_after_meal_switch);
        mAfterMealSwitch.setOnCheckedChangeListener(this);
        mHeaderTitle = mTimeSelectionDialog.findViewById(R.id.header_layout);
        // Session positions map to cursor rows, before-meal first: 0 morning uses rows 2 and 3, 1
        // afternoon rows 4 and 5, 2 evening rows 6 and 7, and 3 night rows 0 and 1.
        switch (position) {
            case 0:
                session = 0;
                mDialogChoice = session;
                mHoloCircleSeekBar.setDialerShiftHeading("Morning");
                mHeaderTitle.setText("Morning");
                mHeaderTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_morning_white, 0, 0, 0);
                mHeaderTitle.setCompoundDrawablePadding(8);
                if (cursor != null) {
                    // Row 2 is the morning before-meal slot and row 3 the morning after-meal slot.
                    cursor.moveToPosition(2);
                    if (cursor.getString(cursor.getColumnIndex("Enable_disable_Status")).equals("1"))
                        mBeforeMealSwitch.setChecked(true);
                    else mBeforeMealSwitch.setChecked(false);
                    String time = cursor.getString(cursor.getColumnIndex("Reminder_Time"));
                    time = mReminderUtility.get12HourFormatTime(time);
                    cursor.moveToPosition(3);
                    if (cursor.getString(cursor.getColumnIndex("Enable_disable_Status")).equals("1"))
                        mAfterMealSwitch.setChecked(true);
                    else mAfterMealSwitch.setChecked(false);
                    String timeAfter = cursor.getString(cursor.getColumnIndex("Reminder_Time"));
                    timeAfter = mReminderUtility.get12HourFormatTime(timeAfter);
                    boolean findBefore = true;
                    boolean findAfter = true;
                    // Example: a before-meal time that converts to "8:15" matches oddTime[9], so
                    // before becomes 9 and the text becomes "8:15" plus the AM string. The find
                    // flags keep only the first match, and the suffixed string no longer equals
                    // any entry.
                    for (mInit = 0; mInit < oddTime.length; mInit++) {
                        if (time.equals(oddTime[mInit])) {
                            if (findBefore) {
                                findBefore = false;
                                time = time + " " + mContext.getString(R.string.am);
                                mBeforeMealText.setText(time);
                                before = mInit;
                            }
                        }
                        if (timeAfter.equals(oddTime[mInit])) {
                            if (findAfter) {
                                findAfter = false;
                                // A morning after-meal time of 12:00 is noon, so it takes PM while
                                // every other morning entry takes AM.
                                if (timeAfter.equals("12:00")) {
                                    timeAfter = timeAfter + " " + mContext.getString(R.string.pm);
                                } else timeAfter = timeAfter + " " + mContext.getString(R.string.am);
                                mAfterMealText.setText(timeAfter);
                                after = mInit;
                            }
                        }
                    }
                }
                // Places both dial handles at the matched indices; a time that was not found stays
                // at 0.
                mHoloCircleSeekBar.setTimeFromDialerFrag(before, after);
                mInit = 0;
                break;
            case 1:
                session = 1;
                mDialogChoice = session;
                mHoloCircleSeekBar.setDialerShiftHeading("AfterNoon");
                mHeaderTitle.setText("AfterNoon");
                mHeaderTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_afternoon_white, 0, 0, 0);
                mHeaderTitle.setCompoundDrawablePadding(8);
                if (cursor != null) {
                    cursor.moveToPosition(4);
                    if (cursor.getString(cursor.getColumnIndex("Enable_disable_Status")).equals("1"))
                        mBeforeMealSwitch.setChecked(true);
                    else mBeforeMealSwitch.setChecked(false);
                    String time = cursor.getString(cursor.getColumnIndex("Reminder_Time"));
                    time = mReminderUtility.get12HourFormatTime(time);
                    cursor.moveToPosition(5);
                    if (cursor.getString(cursor.getColumnIndex("Enable_disable_Status")).equals("1"))
                        mAfterMealSwitch.setChecked(true);
                    else mAfterMealSwitch.setChecked(false);
                    String timeAfter = cursor.getString(cursor.getColumnIndex("Reminder_Time"));
                    timeAfter = mReminderUtility.get12HourFormatTime(timeAfter);
                    boolean findBefore = true;
                    boolean findAfter = true;
                    // All afternoon matches take PM, including 12:00 at index 0 and 6:00 at index
                    // 24.
                    for (mInit = 0; mInit < evenTime.length; mInit++) {
                        if (time.equals(evenTime[mInit])) {
                            if (findBefore) {
                                findBefore = false;
                                time = time + " " + mContext.getString(R.string.pm);
                                mBeforeMealText.setText(time);
                                before = mInit;
                            }
                        }
                        if (timeAfter.equals(evenTime[mInit])) {
                            if (findAfter) {
                                findAfter = false;
                                timeAfter = timeAfter + " " + mContext.getString(R.string.pm);
                                mAfterMealText.setText(timeAfter);
                                after = mInit;
                            }
                        }
                    }
                }
                mHoloCircleSeekBar.setTimeFromDialerFrag(before, after);
                mInit = 0;
                break;
            case 2:
                session = 2;
                mDialogChoice = session;
                mHoloCircleSeekBar.setDialerShiftHeading("Evening");
                mHeaderTitle.setText("Evening");
                mHeaderTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_evening_white, 0, 0, 0);
                mHeaderTitle.setCompoundDrawablePadding(8);
                if (cursor != null) {
                    cursor.moveToPosition(6);
                    if (cursor.getString(cursor.getColumnIndex("Enable_disable_Status")).equals("1"))
                        mBeforeMealSwitch.setChecked(true);
                    else mBeforeMealSwitch.setChecked(false);
                    String time = cursor.getString(cursor.getColumnIndex("Reminder_Time"));
                    time = mReminderUtility.get12HourFormatTime(time);
                    cursor.moveToPosition(7);
                    if (cursor.getString(cursor.getColumnIndex("Enable_disable_Status")).equals("1"))
                        mAfterMealSwitch.setChecked(true);
                    else mAfterMealSwitch.setChecked(false);
                    String timeAfter = cursor.getString(cursor.getColumnIndex("Reminder_Time"));
                    timeAfter = mReminderUtility.get12HourFormatTime(timeAfter);
                    boolean findBefore = true;
                    boolean findAfter = true;
                    // Evening reuses the 6:00–12:00 array with PM, but an after-meal 12:00 here is
                    // midnight and takes AM.
                    for (mInit = 0; mInit < oddTime.length; mInit++) {
                        if (time.equals(oddTime[mInit])) {
                            if (findBefore) {
                                findBefore = false;
                                time = time + " " + mContext.getString(R.string.pm);
                                mBeforeMealText.setText(time);
                                before = mInit;
                            }
                        }
                        if (timeAfter.equals(oddTime[mInit])) {
                            if (findAfter) {
                                findAfter = false;
                                if (timeAfter.equals("12:00")) {
                                    timeAfter = timeAfter + " " + mContext.getString(R.string.am);
                                } else timeAfter = timeAfter + " " + mContext.getString(R.string.pm);
                                mAfterMealText.setText(timeAfter);
                                after = mInit;
                            }
                        }
                    }
                }
                mHoloCircleSeekBar.setTimeFromDialerFrag(before, after);
                mInit = 0;
                break;
            case 3:
                session = 3;
                mDialogChoice = session;
                mHoloCircleSeekBar.setDialerShiftHeading("Night");
                mHeaderTitle.setText("Night");
                mHeaderTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_night_white, 0, 0, 0);
                mHeaderTitle.setCompoundDrawablePadding(10);
                if (cursor != null) {
                    cursor.moveToPosition(0);
                    if (cursor.getString(cursor.getColumnIndex("Enable_disable_Status")).equals("1"))
                        mBeforeMealSwitch.setChecked(true);
                    else mBeforeMealSwitch.setChecked(false);
                    String time = cursor.getString(cursor.getColumnIndex("Reminder_Time"));
                    // Only the night before-meal time drops everything after its first space
                    // before conversion; the after-meal time is converted whole.
                    time = mReminderUtility.get12HourFormatTime(time.split(" ")[0]);
                    cursor.moveToPosition(1);
                    if (cursor.getString(cursor.getColumnIndex("Enable_disable_Status")).equals("1"))
                        mAfterMealSwitch.setChecked(true);
                    else mAfterMealSwitch.setChecked(false);
                    String timeAfter = cursor.getString(cursor.getColumnIndex("Reminder_Time"));
                    timeAfter = mReminderUtility.get12HourFormatTime(timeAfter);
                    boolean findBefore = true;
                    boolean findAfter = true;
                    // Night reuses the 12:00–6:00 array and labels every match AM.
                    for (mInit = 0; mInit < evenTime.length; mInit++) {
                        if (time.equals(evenTime[mInit])) {
                            if (findBefore) {
                                findBefore = false;
                                time = time + " " + mContext.getString(R.string.am);
                                mBeforeMealText.setText(time);
                                before = mInit;
                            }
                        }
                        if (timeAfter.equals(evenTime[mInit])) {
                            if (findAfter) {
                                findAfter = false;
                                timeAfter = timeAfter + " " + mContext.getString(R.string.am);
                                mAfterMealText.setText(timeAfter);
                                after = mInit;
                            }
                        }
                    }
                }
                mHoloCircleSeekBar.setTimeFromDialerFrag(before, after);
                mInit = 0;
                break;
        }
        // With a null cursor the switches stay as they are and both dial indices stay at 0.
        if (cursor != null) cursor.close();
        // The buttons are looked up here, after the session setup, so createTimeSelectionDialog
        // can use them once this returns.
        mDialogOkButton = mTimeSelectionDialog.findViewById(R.id.ok_btn);
        mDialogCancelButton = mTimeSelectionDialog.findViewById(R.id.cancel);
        // From here on, switch toggles by the user enable or disable alarms.
        mSwitchUpdateFlag = true;
    }

    /**
     * Called by the dial as a handle moves. The period name chooses an array and a suffix, and
     * progress indexes that array directly, so it must stay within 0–24. mealType "BM" updates the
     * before-meal text and "AM" the after-meal text; any other code, or an unknown period that
     * leaves check at 4, changes nothing.
     */
    @Override
    public void onProgressChanged(HoloCircleSeekBarView seekArc, int progress, String mealType, String timePeriod) {
        Log.d(TAG, "onProgressChanged(): Seekbar: " + seekArc + ", Progress: " + progress + ", Meal: " + mealType + ", Session: " + timePeriod);
        // These check numbers differ from mDialogChoice: here 1 is Evening and 2 is AfterNoon.
        int check = 4;
        switch (timePeriod) {
            case "Morning":
                check = 0;
                break;
            case "AfterNoon":
                check = 2;
                break;
            case "Night":
                check = 3;
                break;
            case "Evening":
                check = 1;
                break;
            default:
                break;
        }
        switch (check) {
            case 0:
                switch (mealType) {
                    case "BM":
                        // Example: progress 6 gives "7:30" plus the AM string.
                        String time = oddTime[progress] + " " + getString(R.string.am);
                        mBeforeMealText.setText(time);
                        break;
                    case "AM":
                        if (oddTime[progress].equals("12:00")) {
                            String timeafter = oddTime[progress] + " " + getString(R.string.pm);
                            mAfterMealText.setText(timeafter);
                        } else {
                            String timeafter = oddTime[progress] + " " + getString(R.string.am);
                            mAfterMealText.setText(timeafter);
                        }
                        break;
                }
                break;
            case 1:
                switch (mealType) {
                    case "BM":
                        // Evening labels use PM, except an after-meal 12:00, which takes AM.
                        String time = oddTime[progress] + " " + getString(R.string.pm);
                        mBeforeMealText.setText(time);
                        break;
                    case "AM":
                        if (oddTime[progress].equals("12:00")) {
                            String timeafter = oddTime[progress] + " " + getString(R.string.am);
                            mAfterMealText.setText(timeafter);
                        } else {
                            String timeafter = oddTime[progress] + " " + getString(R.string.pm);
                            mAfterMealText.setText(timeafter);
                        }
                        break;
                }
                break;
            case 2:
                // The localized text is set first and then replaced by a fixed " PM" suffix
                switch (mealType) {
                    case "BM":
                        String time = evenTime[progress] + " " + getString(R.string.pm);
                        mBeforeMealText.setText(time);
                        mBeforeMealText.setText(evenTime[progress] + " PM");
                        break;
                    case "AM":
                        String timeafter = evenTime[progress] + " " + getString(R.string.pm);
                        mAfterMealText.setText(timeafter);
                        mAfterMealText.setText(evenTime[progress] + " PM");
                        break;
                }
                break;
            case 3:
                switch (mealType) {
                    case "BM":
                        // Night labels every position AM, the same rule initViewOfDialog uses for
                        // night.
                        String time = evenTime[progress] + " " + getString(R.string.am);
                        mBeforeMealText.setText(time);
                        break;
                    case "AM":
                        String timeafter = evenTime[progress] + " " + getString(R.string.am);
                        mAfterMealText.setText(timeafter);
                        break;
                }
                break;
        }
    }

    /**
     * Forwards the adapter's request to the host's addNewMedicine and passes comingFrom through
     * unchanged, null included.
     */
    @Override
    public void moveAddMedicineScreen(String comingFrom, Context context) {
        Log.d(TAG, "moveAddMedicineScreen()");
        if (comingFrom == null) mAddReminderInterface.addNewMedicine(null);
        else {
            mAddReminderInterface.addNewMedicine(comingFrom);
        }
    }

    /**
     * Implemented by the host context, which onAttach casts to this type. addNewMedicine is called
     * with null from the add button and with the adapter's argument from moveAddMedicineScreen.
     * updateSessionCardOnRemDetails gets the displayed time text with its AM/PM suffix and the
     * session index 0–3.
     */
    public interface AddReminderInterface {
        void addNewMedicine(String comingFrom);

        void updateSessionCardOnRemDetails(String session, int position);
    }

    /**
     * Deletes through the database helper by medicine name, then rebuilds the summary buckets and
     * the list.
     */
    @Override
    public void alarmDelete(CommonMedicineReminder commonMedicineReminderModel) {
        Log.d(TAG, "alarmDelete()");
        String nameMed = commonMedicineReminderModel.getMedicineName();
        mBelmelorDatabaseHelper.deleteMedicineFromDB(mContext, nameMed);
        fetchMedicineSummaryFromDb();
    }

    /**
     * A flag of 0 disables the named medicine's reminder and any other value enables it; the
     * summary is then rebuilt from the database.
     */
    @Override
    public void alarmEnableDisable(CommonMedicineReminder commonMedicineReminderModel, int flag) {
        Log.d(TAG, "alarmEnableDisable()");
        if (flag == 0)
            mBelmelorDatabaseHelper.enableOrDisableMedicineReminder(getContext(), commonMedicineReminderModel.getMedicineName(), false);
        else
            mBelmelorDatabaseHelper.enableOrDisableMedicineReminder(getContext(), commonMedicineReminderModel.getMedicineName(), true);
        fetchMedicineSummaryFromDb();
    }

    /**
     * Implemented by the host. showOnlyDefaultTimings calls invalidate after switching to details
     * mode so the options menu is rebuilt.
     */
    public interface InvalidateOptionsMenuInterface {
        void invalidate();
    }

    /**
     * Does nothing while mSwitchUpdateFlag is false. Otherwise the before-meal switch maps to diff
     * false and the after-meal switch to diff true. Turning a switch off disables that slot for
     * mAdapterPosition. Turning it on schedules the slot only if matching medicines exist.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.d(TAG, "onCheckedChanged(): IsChecked: " + isChecked);
        if (mSwitchUpdateFlag) {
            boolean diff = false;
            boolean flag = false;
            switch (buttonView.getId()) {
                case R.id.time_before_meal_switch:
                    diff = false;
                    flag = mBeforeMealSwitch.isChecked();
                    if (!flag) {
                        disableAlarmFromCardSwitch(diff, mAdapterPosition);
                        // After the slot is disabled, a second cancel runs under the shared
                        // CANCEL_ALARM_REQUEST_CODE.
                        mReminderUtility.cancelAlarm(BelmelorConstants.CANCEL_ALARM_REQUEST_CODE, getContext());
                    } else
                        setAlarmFromCardSwitch(diff, mAdapterPosition);
                    break;
                case R.id.time_after_meal_switch:
                    diff = true;
                    flag = mAfterMealSwitch.isChecked();
                    if (!flag) {
                        disableAlarmFromCardSwitch(diff, mAdapterPosition);
                        mReminderUtility.cancelAlarm(BelmelorConstants.CANCEL_ALARM_REQUEST_CODE, getContext());
                    } else
                        setAlarmFromCardSwitch(diff, mAdapterPosition);
                    break;
            }
        }
    }

    /**
     * For positions 0–3 (morning, afternoon, evening, night), clears the enable bit of the
     * matching reminder time row, named by session plus meal, and cancels the alarm under that
     * slot's request code. false selects before-meal and true after-meal; any other position does
     * nothing.
     */
    @Override
    public void disableAlarmFromCardSwitch(boolean differentiateBeforeAfter, int position) {
        Log.d(TAG, "disableAlarmFromCardSwitch(): BeforeOrAfter: " + differentiateBeforeAfter + ", Position: " + position);
        switch (position) {
            case 0:
                if (!differentiateBeforeAfter) {
                    mBelmelorDatabaseHelper.updateReminderTimeEnableBit(false, "MorningBeforeMeal");
                    mReminderUtility.cancelAlarm(ReminderConstants.MORNING_BEFORE_MEAL_REQ_CODE, getContext());
                } else {
                    mBelmelorDatabaseHelper.updateReminderTimeEnableBit(false, "MorningAfterMeal");
                    mReminderUtility.cancelAlarm(ReminderConstants.MORNING_AFTER_MEAL_REQ_CODE, getContext());
                }
                break;
            case 1:
                if (!differentiateBeforeAfter) {
                    mBelmelorDatabaseHelper.updateReminderTimeEnableBit(false, "AfterNoonBeforeMeal");
                    mReminderUtility.cancelAlarm(ReminderConstants.AFTERNOON_BEFORE_MEAL_REQ_CODE, getContext());
                } else {
                    mBelmelorDatabaseHelper.updateReminderTimeEnableBit(false, "AfterNoonAfterMeal");
                    mReminderUtility.cancelAlarm(ReminderConstants.AFTERNOON_AFTER_MEAL_REQ_CODE, getContext());
                }
                break;
            case 2:
                if (!differentiateBeforeAfter) {
                    mBelmelorDatabaseHelper.updateReminderTimeEnableBit(false, "EveningBeforeMeal");
                    mReminderUtility.cancelAlarm(ReminderConstants.EVENING_BEFORE_MEAL_REQ_CODE, getContext());

                } else {
                    mBelmelorDatabaseHelper.updateReminderTimeEnableBit(false, "EveningAfterMeal");
                    mReminderUtility.cancelAlarm(ReminderConstants.EVENING_AFTER_MEAL_REQ_CODE, getContext());
                }
                break;
            case 3:
                if (!differentiateBeforeAfter) {
                    mBelmelorDatabaseHelper.updateReminderTimeEnableBit(false, "NightBeforeMeal");
                    mReminderUtility.cancelAlarm(ReminderConstants.NIGHT_BEFORE_MEAL_REQ_CODE, getContext());
                } else {
                    mBelmelorDatabaseHelper.updateReminderTimeEnableBit(false, "NightAfterMeal");
                    mReminderUtility.cancelAlarm(ReminderConstants.NIGHT_AFTER_MEAL_REQ_CODE, getContext());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Schedules a slot's alarm only when at least one medicine for that session and meal is
     * enabled and not expired; with none, it closes the cursor and returns without scheduling.
     * setTimerOnFirst gets 1 for before-meal or 0 for after-meal, followed by exactly one true
     * flag among morning, afternoon, evening and night, in that order.
     */
    @Override
    public void setAlarmFromCardSwitch(boolean differentiateBeforeAfter, int position) {
        Log.d(TAG, "setAlarmFromCardSwitch(): BeforeOrAfter: " + differentiateBeforeAfter + ", Position: " + position);
        Cursor mCursor;
        switch (position) {
            case 0:
                if (!differentiateBeforeAfter) {
                    // isbefore '1' with ismorning '1' selects the morning before-meal medicines
                    // that are enabled and not expired.
                    mCursor = mBelmelorDatabaseHelper.getMedicineDetailsByStatus("SELECT medicine_name FROM medicinereminder WHERE isbefore = '1'  AND ismorning = '1'  AND isexpired = '0'  AND isenable = '1' ");
                    mCursor.moveToFirst();
                    // The early return closes the cursor itself because it skips the close after
                    // the branch.
                    if (mCursor.getCount() <= 0) {
                        mCursor.close();
                        return;
                    }
                    mReminderUtility.setTimerOnFirst(1, true, false, false,
                            false, getContext());
                } else {
                    mCursor = mBelmelorDatabaseHelper.getMedicineDetailsByStatus("SELECT medicine_name FROM medicinereminder WHERE isbefore = '0'  AND ismorning = '1'  AND isexpired = '0'  AND isenable = '1' ");
                    mCursor.moveToFirst();
                    if (mCursor.getCount() <= 0) {
                        mCursor.close();
                        return;
                    }
                    mReminderUtility.setTimerOnFirst(0, true, false, false,
                            false, getContext());
                }
                mCursor.close();
                break;
            case 1:
                if (!differentiateBeforeAfter) {
                    mCursor = mBelmelorDatabaseHelper.getMedicineDetailsByStatus("SELECT medicine_name FROM medicinereminder WHERE isbefore = '1'  AND isafternoon = '1'  AND isexpired = '0'  AND isenable = '1' ");
                    mCursor.moveToFirst();
                    if (mCursor.getCount() <= 0) {
                        mCursor.close();
                        return;
                    }
                    mReminderUtility.setTimerOnFirst(1, false, true,
                            false, false, getContext());
                } else {
                    mCursor = mBelmelorDatabaseHelper.getMedicineDetailsByStatus("SELECT medicine_name FROM medicinereminder WHERE isbefore = '0'  AND isafternoon = '1'  AND isexpired = '0'  AND isenable = '1' ");
                    mCursor.moveToFirst();
                    if (mCursor.getCount() <= 0) {
                        mCursor.close();
                        return;
                    }
                    mReminderUtility.setTimerOnFirst(0, false, true,
                            false, false, getContext());
                }
                mCursor.close();
                break;
            case 2:
                if (!differentiateBeforeAfter) {
                    mCursor = mBelmelorDatabaseHelper.getMedicineDetailsByStatus("SELECT medicine_name FROM medicinereminder WHERE isbefore = '1'  AND isevening = '1'  AND isexpired = '0'  AND isenable = '1' ");
                    mCursor.moveToFirst();
                    if (mCursor.getCount() <= 0) {
                        mCursor.close();
                        return;
                    }
                    mReminderUtility.setTimerOnFirst(1, false, false, true,
                            false, getContext());

                } else {
                    mCursor = mBelmelorDatabaseHelper.getMedicineDetailsByStatus("SELECT medicine_name FROM medicinereminder WHERE isbefore = '0'  AND isevening = '1'  AND isexpired = '0'  AND isenable = '1' ");
                    mCursor.moveToFirst();
                    if (mCursor.getCount() <= 0) {
                        mCursor.close();
                        return;
                    }
                    mReminderUtility.setTimerOnFirst(0, false, false, true,
                            false, getContext());

                }
                mCursor.close();
                break;
            case 3:
                if (!differentiateBeforeAfter) {
                    mCursor = mBelmelorDatabaseHelper.getMedicineDetailsByStatus("SELECT medicine_name FROM medicinereminder WHERE isbefore = '1'  AND isnight = '1'  AND isexpired = '0'  AND isenable = '1' ");
                    mCursor.moveToFirst();
                    if (mCursor.getCount() <= 0) {
                        mCursor.close();
                        return;
                    }
                    mReminderUtility.setTimerOnFirst(1, false, false, false,
                            true, getContext());
                } else {
                    mCursor = mBelmelorDatabaseHelper.getMedicineDetailsByStatus("SELECT medicine_name FROM medicinereminder WHERE isbefore = '0'  AND isnight = '1'  AND isexpired = '0'  AND isenable = '1' ");
                    mCursor.moveToFirst();
                    if (mCursor.getCount() <= 0) {
                        mCursor.close();
                        return;
                    }
                    mReminderUtility.setTimerOnFirst(0, false, false, false,
                            true, getContext());
                }
                mCursor.close();
                break;
            default:
                break;
        }
    }

    /**
     * Entry point from the timings grid. It opens the dialog with comingFromDetails false and no
     * meal type, so OK never calls the details callback, then tells the summary adapter to refresh
     * its values.
     */
    @Override
    public void showTimeSelectionDialog(int position) {
        Log.d(TAG, "showTimeSelectionDialog()");
        createTimeSelectionDialog(position, false, null);
        mMedicineSummaryListAdapter.setUpdateValues();
    }

    /**
     * Handles the add button and the dialog's Cancel and OK. OK strips the AM/PM suffix from both
     * texts by splitting at the first space, stores the times for the session, reports to the
     * details screen when needed, then reloads timings and summary before closing the dialog.
     */
    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick(): onClick called");
        switch (view.getId()) {
            case R.id.fab_add_reminder:
                Log.d(TAG, "onClick(): FAB clicked");
                mAddReminderInterface.addNewMedicine(null);
                break;
            case R.id.cancel:
                Log.d(TAG, "onClick(): Cancel clicked");
                mTimeSelectionDialog.dismiss();
                break;
            case R.id.ok_btn:
                Log.d(TAG, "onClick(): Ok button clicked");
                // Logs an analytics click event before anything is saved.
                KeyUtils.triggerClickEvent(mFireBaseAnalytics, "change_timings_dialer");
                switch (mDialogChoice) {
                    case 0:
                        // Morning times are stored as shown, for example "8:15" from "8:15 AM".
                        mBelmelorDatabaseHelper.updateReminderTimeTable(getContext(), mBeforeMealText.getText().toString().split(" ")[0],
                                mAfterMealText.getText().toString().split(" ")[0], 0);
                        break;
                    case 1:
                        // Afternoon text goes through get24HourFormatTime with session 1; the
                        // result holds the before-meal time at index 0 and the after-meal time at
                        // index 1.
                        String[] timeArr = mReminderUtility.get24HourFormatTime(mBeforeMealText.getText().toString().split(" ")[0],
                                mAfterMealText.getText().toString().split(" ")[0], 1);
                        mBelmelorDatabaseHelper.updateReminderTimeTable(getContext(), timeArr[0],
                                timeArr[1], 1);
                        break;
                    case 2:
                        // Evening uses session 2 for the same conversion.
                        String[] timeArrObj = mReminderUtility.get24HourFormatTime(mBeforeMealText.getText().toString().split(" ")[0],
                                mAfterMealText.getText().toString().split(" ")[0], 2);
                        // In details mode the evening case reports the chosen text here, before
                        // its row is written; the shared block after the switch reports it again.
                        if (mComingFromDetail) {
                            int pos = 0;
                            switch (mMealType) {
                                case "BeforeMeal":
                                    pos = 0;
                                    break;
                                default:
                                    pos = 1;
                                    break;
                            }
                            if (pos == 0) {
                                mAddReminderInterface.updateSessionCardOnRemDetails(String.valueOf(mBeforeMealText.getText()), mDialogChoice);
                            } else
                                mAddReminderInterface.updateSessionCardOnRemDetails(String.valueOf(mAfterMealText.getText()), mDialogChoice);
                        }
                        mBelmelorDatabaseHelper.updateReminderTimeTable(getContext(), timeArrObj[0],
                                timeArrObj[1], 2);
                        break;
                    case 3:
                        // Night keeps the hour as shown except 12: "12:00" becomes "24:00", and
                        // any other minute of the 12 o'clock hour becomes hour 0, so "12:30" is
                        // stored as "0:30". The after-meal time is stored as shown.
                        String mBeforeString = mBeforeMealText.getText().toString().split(" ")[0];
                        String mAfterString = mAfterMealText.getText().toString().split(" ")[0];
                        String[] splitBeforeTimes = mBeforeString.split(":");
                        int mBeforeHourValue = Integer.parseInt(splitBeforeTimes[0]);
                        String mBeforeMinuteValue = splitBeforeTimes[1];
                        if (mBeforeHourValue == 12) {
                            if (mBeforeMinuteValue.equals("00")) {
                                mBeforeHourValue = 24;
                            } else {
                                mBeforeHourValue = 0;
                            }
                            mBeforeString = String.valueOf(mBeforeHourValue) + ":" + splitBeforeTimes[1];
                            mBelmelorDatabaseHelper.updateReminderTimeTable(getContext(), mBeforeString,
                                    mAfterMealText.getText().toString().split(" ")[0], 3);
                        } else {
                            mBelmelorDatabaseHelper.updateReminderTimeTable(getContext(), mBeforeMealText.getText().toString().split(" ")[0],
                                    mAfterMealText.getText().toString().split(" ")[0], 3);
                        }
                        break;
                    default:
                        break;
                }
                // Any mMealType other than "BeforeMeal" reports the after-meal text; a String
                // switch needs mMealType to be non-null here.
                if (mComingFromDetail) {
                    int pos = 0;
                    switch (mMealType) {
                        case "BeforeMeal":
                            pos = 0;
                            break;
                        default:
                            pos = 1;
                            break;
                    }
                    if (pos == 0) {
                        mAddReminderInterface.updateSessionCardOnRemDetails(String.valueOf(mBeforeMealText.getText()), mDialogChoice);
                    } else
                        mAddReminderInterface.updateSessionCardOnRemDetails(String.valueOf(mAfterMealText.getText()), mDialogChoice);
                }
                // Reload order: the timings list from the table first, then the grid adapter's own
                // cursor, then both adapters are notified.
                initializeListFromCursor();
                mDefaultTimingsListAdapter.initializeCursor();
                mDefaultTimingsListAdapter.notifyDataSetChanged();
                mMedicineSummaryListAdapter.notifyDataSetChanged();
                Log.d(TAG, "onClick(): Cancel clicked");
                mTimeSelectionDialog.dismiss();
                break;
        }
    }

    /**
     * Fetches and Populates medicine details from database for medicine summary list
     */
    private void fetchMedicineSummaryFromDb() {
        // Clears the merged list and all four buckets so each call rebuilds from scratch.
        // fetchRemindersFromDatabase always returns 1, so the empty check always runs; an empty
        // result lets setViewVisibility switch to the placeholder when the medicine table has no
        // rows.
        Log.d(TAG, "fetchMedicineSummaryFromDb(): fetchMedicineSummaryFromDb called");
        mMedicineSummaryList.clear();
        mMedicineSummaryEnabledList.clear();
        mMedicineSummaryDisabledList.clear();
        mMedicineSummaryExpiredList.clear();
        mMedicineSummaryUpcomingList.clear();
        int fetchRemindersFromDb = fetchRemindersFromDatabase();
        if (fetchRemindersFromDb != -1) {
            if (mMedicineSummaryList.isEmpty()) {
                setViewVisibility();
            }
        }
    }

    /**
     * Initiates fetching reminders from database and adds to list
     *
     * @return 1 once the lists are populated
     */
    private int fetchRemindersFromDatabase() {
        // Walks the eight session-meal slots starting at the current one. For each slot it queries
        // active, enabled medicines and tags them with that slot's ReminderTime. It then runs
        // status queries for upcoming, expired, disabled and disabled-upcoming rows. The enabled
        // bucket keeps query order and the other three are sorted by DateComparator. All four are
        // joined as enabled, upcoming, expired, disabled and handed to the summary adapter.
        Log.d(TAG, "fetchRemindersFromDatabase()");
        boolean mealStatus;
        int isMorning, isAfternoon, isEvening, isNight;

        // fetches position of current session
        int index = getPositionOfCurrentSession();
        // Milliseconds since the epoch, compared in SQL with start_date and with start_date +
        // duration.
        long currentDate = (new Date()).getTime();

        Log.d(DashboardActivity.class.getName(), "again The value of i is " + index);
        // fetches meal status: true for before meal
        mealStatus = mReminderTimeList.get(index).getMealStatusFromSessionType(mReminderTimeList.get(index).getSessionType());
        // fetches shift of current session in integer array
        /*
            [0] - Morning
            [1] - AfterNoon
            [2] - Evening
            [3] - Night
         */
        int[] shiftTypes = mReminderTimeList.get(index).getShiftFromSessionType(mReminderTimeList.get(index).getSessionType());
        // Shift values go into the query as they are: -1 leaves that column out of the filter and
        // any other value must match exactly.
        isMorning = shiftTypes[0];
        isAfternoon = shiftTypes[1];
        isEvening = shiftTypes[2];
        isNight = shiftTypes[3];

        // Initiates the session types and passes cursor and session to methods
        SessionTypeFlags sessionTypeFlags = new SessionTypeFlags();
        sessionTypeFlags.setIsUpcoming(false);
        sessionTypeFlags.setIsExpired(false);
        sessionTypeFlags.setIsEnabled(true);
        Cursor cursor=null;
        Log.d(DashboardActivity.class.getName(), "The value of current date is " + (new Date()));

        // Each pass queries one slot and then flips the meal. When the flip returns to
        // before-meal, the shift moves on Morning → AfterNoon → Evening → Night → Morning and the
        // old shift is set to -1. This follows table order, so (index + i) % 8 names the same
        // slot. Example: index 3 (morning, after meal) queries morning after-meal with row 3, then
        // afternoon before-meal with row 4, and so on through row 2.
        for(int i=0; i<8; i++) {
            sessionTypeFlags.setIsMorning(isMorning);
            sessionTypeFlags.setIsAfterNoon(isAfternoon);
            sessionTypeFlags.setIsEvening(isEvening);
            sessionTypeFlags.setIsNight(isNight);

            cursor = fetchMedCursor(mealStatus, currentDate, sessionTypeFlags);
            // addFetchedMedicinesToList closes the cursor, including one with no rows.
            addFetchedMedicinesToList(cursor, mealStatus, mReminderTimeList.get((index + i) % 8), sessionTypeFlags);
            mealStatus = !mealStatus;
            if (isMorning == 1 && mealStatus) {
                isMorning = -1;
                isAfternoon = 1;
            } else if (isAfternoon == 1 && mealStatus) {
                isAfternoon = -1;
                isEvening = 1;
            } else if (isEvening == 1 && mealStatus) {
                isNight = 1;
                isEvening = -1;
            } else if (isNight == 1 && mealStatus) {
                isNight = -1;
                isMorning = 1;
            }
        }

        // Enabled medicines whose start date is still ahead. After eight flips mealStatus is back
        // at its starting value, and the status queries filter only on isenable and dates, so the
        // shift flags left by the loop do not narrow them. A cursor with no rows is closed here;
        // otherwise addFetchedMedicinesToList closes it.
        sessionTypeFlags.setIsUpcoming(true);
        cursor = fetchMedCursor(mealStatus, currentDate, sessionTypeFlags);
        if(cursor.getCount() > 0) {
            addFetchedMedicinesToList(cursor, mealStatus, mReminderTimeList.get(index), sessionTypeFlags);
        } else cursor.close();

        // Enabled medicines whose start_date + duration has passed. The upcoming flag is turned
        // off because fetchMedCursor tests it first.
        sessionTypeFlags.setIsExpired(true);
        sessionTypeFlags.setIsUpcoming(false);
        cursor = fetchMedCursor(mealStatus, currentDate, sessionTypeFlags);
        if(cursor.getCount() > 0) {
            addFetchedMedicinesToList(cursor, mealStatus, mReminderTimeList.get(index), sessionTypeFlags);
        } else cursor.close();

        // Disabled medicines that have started, including those whose duration has ended.
        sessionTypeFlags.setIsEnabled(false);
        sessionTypeFlags.setIsExpired(false);
        cursor = fetchMedCursor(mealStatus, currentDate, sessionTypeFlags);
        if(cursor.getCount() > 0) {
            addFetchedMedicinesToList(cursor, mealStatus, mReminderTimeList.get(index), sessionTypeFlags);
        } else cursor.close();
        // Disabled medicines that have not started yet. addFetchedMedicinesToList tests expired
        // first and then upcoming, so these go into the upcoming bucket rather than the disabled
        // one.
        sessionTypeFlags.setIsEnabled(false);
        sessionTypeFlags.setIsExpired(false);
        sessionTypeFlags.setIsUpcoming(true);
        cursor = fetchMedCursor(mealStatus, currentDate, sessionTypeFlags);
        if(cursor.getCount() > 0) {
            addFetchedMedicinesToList(cursor, mealStatus, mReminderTimeList.get(index), sessionTypeFlags);
        } else cursor.close();
        // The enabled bucket is not sorted, so it stays in slot order from the current session
        // onward.
        Collections.sort(mMedicineSummaryDisabledList, new DateComparator());
        Collections.sort(mMedicineSummaryExpiredList, new DateComparator());
        Collections.sort(mMedicineSummaryUpcomingList, new DateComparator());

        // The join order sets the display order: enabled, upcoming, expired, disabled.
        mMedicineSummaryList.addAll(mMedicineSummaryEnabledList);
        Log.d(DashboardActivity.class.getName(), "print list " + mMedicineSummaryDisabledList.toString());
        mMedicineSummaryList.addAll(mMedicineSummaryUpcomingList);
        mMedicineSummaryList.addAll(mMedicineSummaryExpiredList);
        mMedicineSummaryList.addAll(mMedicineSummaryDisabledList);

        Log.d(AddReminderFragment.class.getName(), "The size of mMedicineSummaryList is " + mMedicineSummaryList.size());

        // The adapter gets the same list instance, which the next fetch clears.
        mMedicineSummaryListAdapter.setListData(mMedicineSummaryList);
        return 1;
    }

    /**
     * Fetches cursor on basis of the session values
     *
     * @param isBeforeMeal True if before meal cursor is required else false
     * @param sessionTypeFlags Flags for session type
     * @return Cursor with given parameters
     */
    private Cursor fetchMedCursor(boolean isBeforeMeal, long currentDate, SessionTypeFlags sessionTypeFlags) {
        // Picks one of four queries by testing the flags in this order: upcoming, expired,
        // disabled, then active. Active means start_date <= now and start_date + duration >= now.
        // For example, with start 1000, duration 500 and now 1500 a row is still active, and only
        // at 1501 does it count as expired. Values are joined into the SQL text, and
        // booleanToString turns the flags into 1 or 0.
        Log.d(TAG, "fetchMedCursor(): MealStatus: " + ", CurrentDate: " + currentDate + ", SessionFlags: " + sessionTypeFlags);
        SQLiteDatabase sqLiteDatabase = BelmelorDatabaseHelper.getInstance(mContext).getReadableDB();
        String query;
        if(sessionTypeFlags.getIsUpcoming()) {
            query = "SELECT * FROM " +
                    "medicinereminder" + " WHERE " +
                    "isenable" + " = " + booleanToString(sessionTypeFlags.getIsEnabled()) +
                    " AND " + "start_date" + " > " + currentDate;
        }
        else if (sessionTypeFlags.getIsExpired()) {
            query = "SELECT * FROM " +
                    "medicinereminder" + " WHERE " +
                    "isenable" + " = " + booleanToString(sessionTypeFlags.getIsEnabled()) +
                    " AND " + "start_date" + " + " + "duration" + " < " + currentDate;
        } else if (!sessionTypeFlags.getIsEnabled()) {
            query = "SELECT * FROM " +
                    "medicinereminder" + " WHERE " +
                    "isenable" + " = " + booleanToString(sessionTypeFlags.getIsEnabled()) +
                    " AND " + "start_date" + " <= " + currentDate;
        } else {
            // Only the active query filters on the shift columns and on isbefore.
            query = "SELECT * FROM " +
                    "medicinereminder" + " WHERE " + "start_date"
                    + " <= " + currentDate + " AND " + "start_date" + " + " + "duration" + " >= " + currentDate + " AND ";

            // Each shift clause ends with AND, and the isenable clause added below always
            // completes it.
            if(sessionTypeFlags.getIsMorning() != -1) {
                query += "ismorning" + " = " + sessionTypeFlags.getIsMorning() + " AND ";
            }
            if(sessionTypeFlags.getIsAfterNoon() != -1) {
                query += "isafternoon" + " = " + sessionTypeFlags.getIsAfterNoon() + " AND ";
            }
            if(sessionTypeFlags.getIsEvening() != -1) {
                query += "isevening" + " = " + sessionTypeFlags.getIsEvening() + " AND ";
            }
            if(sessionTypeFlags.getIsNight() != -1) {
                query += "isnight" + " = " + sessionTypeFlags.getIsNight() + " AND ";
            }
            query += "isenable" + " = " + booleanToString(sessionTypeFlags.getIsEnabled()) +
                    " AND " + "isbefore" + " = " + booleanToString(isBeforeMeal);
        }
        return sqLiteDatabase.rawQuery(query, null);
    }

    /**
     * Adds medicines queried from database to medicinesummarylist
     * @param cursor Cursor which contains the details of medicines from database
     * @param isBeforeMeal True if the medicines are taken before the meal
     */
    private void addFetchedMedicinesToList(Cursor cursor, Boolean isBeforeMeal, ReminderTime reminderTime, SessionTypeFlags sessionTypeFlags) {
        // Turns each row into a CommonMedicineReminder and puts it in one bucket, testing expired,
        // then upcoming, then disabled, and otherwise enabled. Enabled rows take their reminder
        // time from the session and meal of the current pass; for example, "Night" + "AfterMeal"
        // gives the key "NightAfterMeal". The other buckets look up each row's own columns through
        // getAlarmTimeForOtherThanEnabled.
        Log.d(TAG, "fetchRemindersFromDatabase(): MealStatus: " + isBeforeMeal +
                ", ReminderTime: " + reminderTime + ", SessionFlags: " + sessionTypeFlags);
        // Rebuilt on every call; getAlarmTimeForOtherThanEnabled reads the map built here.
        mReminderTimesMap = ShiftButton.createDefaultAlarmTimesMap(getContext());

        String mealStatus = "";
        String mSessionType = "";

        if (isBeforeMeal) {
            mealStatus = "BeforeMeal";
        } else {
            mealStatus = "AfterMeal";
        }

        // If no shift flag is 1, mSessionType stays empty and the key is just the meal type.
        if (sessionTypeFlags.getIsMorning() == 1) {
            mSessionType = "Morning";
        } else if (sessionTypeFlags.getIsAfterNoon() == 1) {
            mSessionType = "AfterNoon";
        } else if (sessionTypeFlags.getIsEvening() == 1) {
            mSessionType = "Evening";
        } else if (sessionTypeFlags.getIsNight() == 1) {
            mSessionType = "Night";
        }
        Log.d(DashboardActivity.class.getName(), "The value of mSessionType " + mSessionType + " " + "Meal Status" + mealStatus);
        // The key is built once per call, so every row from one cursor shares the same slot time
        // unless its bucket replaces it.
        String key = mSessionType + mealStatus;
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); ++i) {
            CommonMedicineReminder commonMedicineReminderModel = new CommonMedicineReminder();
            commonMedicineReminderModel.setMedicineName(cursor.getString(cursor.getColumnIndex("medicine_name")));
            commonMedicineReminderModel.setMedicineDose(cursor.getString(cursor.getColumnIndex("dosage")));
            // duration is stored in milliseconds and shown in days.
            commonMedicineReminderModel.setMedicineDuration(mReminderUtility.milliSecondsToDays(cursor.getLong(cursor.getColumnIndex("duration"))));
            commonMedicineReminderModel.setAlarmEnableDisable(cursor.getString(cursor.getColumnIndex("isenable")));
            commonMedicineReminderModel.setReminderTime(mReminderTimesMap.get(key));
            commonMedicineReminderModel.setReminderDate(mReminderUtility.dateLongToString(cursor.getLong(cursor.getColumnIndex("start_date"))));
            commonMedicineReminderModel.setNumberOfTimes(calculateNumberOfTimes(cursor));
            commonMedicineReminderModel.setMedicineType(cursor.getString(cursor.getColumnIndex("type")));
            // Stored as the text "true" or "false".
            commonMedicineReminderModel.setAfterBeforeMeal(String.valueOf(isBeforeMeal));
            // The enable flag comes from the slot's ReminderTime; for the status buckets that slot
            // is the current one, not the row's own session.
            commonMedicineReminderModel.setTimerEnableDisable(reminderTime.getEnableFlag());
            // Expired is tested before upcoming, so an expired-flagged cursor never reaches the
            // upcoming branch.
            if (sessionTypeFlags.getIsExpired()) {
                commonMedicineReminderModel.setSession("Expired");
                String alarmTime = getAlarmTimeForOtherThanEnabled(cursor);
                commonMedicineReminderModel.setReminderTime(alarmTime);
                mMedicineSummaryExpiredList.add(commonMedicineReminderModel);
            } else if (sessionTypeFlags.getIsUpcoming()) {
                commonMedicineReminderModel.setSession("Upcoming");
                String alarmTime = getAlarmTimeForOtherThanEnabled(cursor);
                commonMedicineReminderModel.setReminderTime(alarmTime);
                Log.d(DashboardActivity.class.getName(), "The name of upcoming medicine is " + commonMedicineReminderModel.getMedicineName());
                mMedicineSummaryUpcomingList.add(commonMedicineReminderModel);
            } else if (!sessionTypeFlags.getIsEnabled()) {
                commonMedicineReminderModel.setSession("Disabled");
                String alarmTime = getAlarmTimeForOtherThanEnabled(cursor);
                commonMedicineReminderModel.setReminderTime(alarmTime);
                mMedicineSummaryDisabledList.add(commonMedicineReminderModel);
            } else {
                commonMedicineReminderModel.setSession(mSessionType);
                mMedicineSummaryEnabledList.add(commonMedicineReminderModel);
            }
            cursor.moveToNext();
        }
        cursor.close();

    }

    /**
     * Calculates number of times the medicine has to be taken
     *
     * @param cursor Cursor positioned on the medicine row
     * @return "Once" or the count followed by " Times"
     */
    private String calculateNumberOfTimes(Cursor cursor) {
        // Counts the session columns equal to "1": one gives "Once", three gives "3 Times", and a
        // row with none gives "0 Times".
        Log.d(TAG, "calculateNumberOfTimes()");
        int count = 0;
        if (cursor.getString(cursor.getColumnIndex("ismorning")).equals("1"))
            ++count;
        if (cursor.getString(cursor.getColumnIndex("isafternoon")).equals("1"))
            ++count;
        if (cursor.getString(cursor.getColumnIndex("isevening")).equals("1"))
            ++count;
        if (cursor.getString(cursor.getColumnIndex("isnight")).equals("1"))
            ++count;
        if (count == 1)
            return "Once";
        return String.valueOf(count) + " Times";
    }

    /**
     * @param enable Value to convert
     * @return "1" for true, "0" for false
     */
    private String booleanToString(Boolean enable) {
        // Produces the 1/0 literals used in the isenable and isbefore comparisons of
        // fetchMedCursor.
        Log.d(TAG, "booleanToString(): Converting boolean to string");
        if (!enable) {
            return "0";
        }
        return "1";
    }

    /**
     * Fetches the time at which alarm is set on basis of session and meal from a given cursor
     *
     * @param cursor Cursor positioned on the medicine row
     * @return String representing the time at which alarm is set
     */
    private String getAlarmTimeForOtherThanEnabled(Cursor cursor) {
        // Takes the first session column equal to "1", checked in the order morning, afternoon,
        // evening, night, so a medicine taken morning and night shows its morning time.
        Log.d(TAG, "getAlarmTimeForOtherThanEnabled()");
        // Falls back to the morning session when no session flag is set
        String session = "Morning";
        boolean isMorning = cursor.getString(cursor.getColumnIndex("ismorning")).equals("1");
        if (isMorning) {
            session = "Morning";
        } else if (cursor.getString(cursor.getColumnIndex("isafternoon")).equals("1")) {
            session = "AfterNoon";

        } else if (cursor.getString(cursor.getColumnIndex("isevening")).equals("1")) {
            session = "Evening";

        } else if (cursor.getString(cursor.getColumnIndex("isnight")).equals("1")) {
            session = "Night";
        }

        // isbefore "1" gives BeforeMeal and any other value AfterMeal, matching the key format of
        // mReminderTimesMap.
        String mealType = cursor.getString(cursor.getColumnIndex("isbefore")).equals("1") ? "BeforeMeal" : "AfterMeal";
        String key = session + mealType;
        return mReminderTimesMap.get(key);
    }

    /**
     * Carries the query and bucket selectors between fetchRemindersFromDatabase, fetchMedCursor
     * and addFetchedMedicinesToList. A shift value of 1 marks the shift being queried and -1
     * leaves that column out of the query. The boxed Boolean flags start as null and their readers
     * unbox them, so all three must be set before the first fetchMedCursor call, as
     * fetchRemindersFromDatabase does.
     */
    private class SessionTypeFlags{
        private int isMorning;
        private int isNight;
        private int isAfterNoon;
        private int isEvening;
        private Boolean isEnabled;
        private Boolean isExpired;
        private Boolean isUpComing;

        private Boolean getIsEnabled() {
            return isEnabled;
        }

        private void setIsEnabled(Boolean isEnabled) {
            this.isEnabled = isEnabled;
        }

        private Boolean getIsExpired() {
            return isExpired;
        }

        private void setIsExpired(Boolean isExpired) {
            this.isExpired = isExpired;
        }

        private Boolean getIsUpcoming() {
            return isUpComing;
        }

        private void setIsUpcoming(Boolean upComing) {
            isUpComing = upComing;
        }

        private int getIsAfterNoon() {
            return isAfterNoon;
        }

        private int getIsEvening() {
            return isEvening;
        }

        private int getIsMorning() {
            return isMorning;
        }

        private int getIsNight() {
            return isNight;
        }

        private void setIsAfterNoon(int afterNoon) {
            isAfterNoon = afterNoon;
        }

        private void setIsEvening(int evening) {
            isEvening = evening;
        }

        private void setIsMorning(int morning) {
            isMorning = morning;
        }

        private void setIsNight(int night) {
            isNight = night;
        }
    }
    /**
     * Turns a time of day into an hhmm integer with the default-locale formatter. For example,
     * 07:05 becomes "0705" and then 705, and 18:30 becomes 1830, so a larger number is later in
     * the day.
     */
    private int getTimeIn24HoursFormat(Date date) {
        Log.d(TAG, "getTimeIn24HoursFormat()");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String temp = "";
        temp = simpleDateFormat.format(date);
        temp = temp.replace(":", "");
        return Integer.parseInt(temp);
    }

    /**
     * Returns the index of the first of the eight stored times, in table order, whose hhmm value
     * is at or after the current time. If every slot is earlier, the index stays 0.
     * mReminderTimeList must hold at least eight entries.
     */
    private int getPositionOfCurrentSession() {
        Log.d(TAG, "getPositionOfCurrentSession()");
        Date currentDate = new Date();
        int currentDateIn24Hours = getTimeIn24HoursFormat(currentDate);
        int index = 0;
        for (int i = 0; i < 8; ++i) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm", Locale.getDefault());
            Date dbDate = null;
            try {
                dbDate = simpleDateFormat.parse(mReminderTimeList.get(i).getTime());
                Log.d(DashboardActivity.class.getName(), "value of saved time is " + mReminderTimeList.get(i).getTime());
                Log.d(DashboardActivity.class.getName(), "The value of dbDate is " + dbDate.toString());
            } catch (ParseException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            int dbDateIn24Hours = getTimeIn24HoursFormat(dbDate);
            Log.d(DashboardActivity.class.getName(), "The value of i is " + i + " The value of currentTime is " + currentDateIn24Hours + " The value of dbTime is " + dbDateIn24Hours);
            // Equality counts, so at 13:00 a slot stored for 13:00 is chosen as the current one.
            if (currentDateIn24Hours - dbDateIn24Hours <= 0) {
                Log.d(DashboardActivity.class.getName(), "The value of i is " + i + " The value of currentTime is " + currentDateIn24Hours + " The value of dbTime is " + dbDateIn24Hours);
                index = i;
                break;
            }
        }
        return index;
    }
}
