/*
 * Runs one screen for entering a medicine reminder or editing a stored one: name, picture, type,
 * dose, duration, start date, meal status and four daily time slots. Every listener writes into
 * the single MedicineReminder held in medicineReminder. saveMedicineReminderInfoToDatabase checks
 * the views, then inserts or updates the row through BelmelorDatabaseHelper, sets the first alarms
 * and calls back the host. Edit mode starts when a name arrives through newInstance or when
 * setDataOfMedicineOnArrowClick is called. The host must be a DashboardActivity that implements
 * ChangeTimeInterface, and onCreate must run before initViews, which reads medicineReminder and
 * shiftButtonData.
 */
package com.belmelor.patient.belmelor.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.DashboardActivity;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.helper.BackPressInterFace;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.helper.ReminderUtility;
import com.belmelor.patient.belmelor.model.MedicineReminder;
import com.belmelor.patient.belmelor.model.ShiftButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.theartofdev.edmodo.cropper.CropImage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as its own listener for clicks, for long clicks on the two duration step buttons and for
 * both radio groups. It takes the EasyPermissions callbacks for the storage request, and it takes
 * back presses from the host through BackPressInterFace.
 */
public class ReminderDetailsFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, View.OnLongClickListener, EasyPermissions.PermissionCallbacks, BackPressInterFace{
    /**
     * Passed to setSelected and setChecked when setEmptyViews switches the preset and toggle
     * buttons off.
     */
    private static final boolean BUTTON_STATE_NOT_SELECTED = false;
    /**
     * The working reminder that every listener fills. It is replaced by a fresh instance after a
     * save, after the user discards changes in the back dialog, and on a back press without
     * changes, so no reference to it should be held across those points.
     */
    public MedicineReminder medicineReminder;
    public EditText mMedicineNameView;
    /**
     * Written only in onBackPressHandle, from medicineReminder.ifValueChanged(); until then it
     * keeps the value from the previous back press.
     */
    public boolean ifChangesMade;//check if any changes are made to the views or not
    /**
     * True in edit mode, set by setDataOfMedicineOnArrowClick and cleared by setEmptyViews. It
     * chooses update over insert when saving, skips the duplicate-name check in the text watcher
     * and stops the layout listener's one-time scroll.
     */
    public boolean flagForUpdate;
    private Button dosage_btn_1,dosage_btn_2,dosage_btn_3,dosage_btn_4;

    private RadioGroup medicineTypeRadioGroup,mealStatusRadioGroup;
    private RadioButton mBeforeMealButton, mAfterMealButton;
    private Button duration_btn_1,duration_btn_2,duration_btn_3,duration_btn_4;
    private Button dosage_btn_subtract,dosage_btn_add;
    private Button duration_btn_subtract,duration_btn_add;
    private Button start_date_today,start_date_tomorrow,start_date_calender;
    private ImageView mMedicineImageView;
    private Context mContext;
    private String mMedicineName;
    private DashboardActivity mDashBoardActivity;
    private KeyUtils mKeyUtils;
    private ScrollView mScrollView;
    /**
     * Held false only while setMealStatus checks a radio button from code, so that
     * onCheckedChanged returns before resetShiftView and keeps the shifts just loaded for an
     * edited medicine.
     */
    private boolean layoutSet;
    /**
     * The name as it was loaded in edit mode. It is used as the key for the database update,
     * because the user may have changed the text in the name field since then.
     */
    private String mSelectedMedicineName;
    private BelmelorDatabaseHelper mBelmelorDatabaseHelper;
    private LinearLayout mDoseChangerLayout,mDurationChangerLayout;
    /**
     * Bundle key shared by newInstance, which writes the medicine name, and onCreate, which reads
     * it back into mMedicineName.
     */
    private static final String KEY_MEDICINE_NAME = "medicine_name";

    private LinearLayout mMorningShiftButton, mAfternoonShiftButton, mEveningShiftButton, mNightShiftButton;
    private TextView upperTextViewMorning, lowerTextViewMorning, upperTextViewAfternoon, lowerTextViewAfternoon,
            upperTextViewEvening, lowerTextViewEvening, upperTextViewNight, lowerTextViewNight;

    private static final String TAG = ReminderDetailsFragment.class.getSimpleName();

    /**
     * Keys are "Morning", "AfterNoon", "Evening" and "Night". selectShiftButton looks up exactly
     * these strings, so a caller passing any other key would get null from the map.
     */
    private Map<String, ShiftButton> shiftButtonData;
    private ChangeTimeInterface mChangeTimeInterface;
    private FirebaseAnalytics mFireBaseAnalytics;
    /**
     * Created with the fragment, so it posts to the looper of the thread that built the fragment;
     * ValueUpdater runs are queued on it.
     */
    private Handler valueLongPressedHandler = new Handler();
    /**
     * checkIfFieldsEmpty reads the checked state of these toggles, not their text, to decide
     * whether a dose or a duration has been chosen.
     */
    private ToggleButton dosage_btn_editable,duration_btn_editable;
    private View mShiftView; // layout shift view
    /**
     * When true, the next global layout with the shift view visible in add mode scrolls to the
     * bottom once. onCreate and onHiddenChanged set it back to true.
     */
    private boolean mScrollFlag = true;

    /**
     * Repeats a duration step while the add or subtract button is held. onLongClick posts the
     * first run, and each run changes the duration by one day and posts a new run 200 ms later.
     */
    private class ValueUpdater implements Runnable {

        @Override
        public void run() {
            String medicineDetails="INNER CLASS: ValueUpdater, run()";
            Log.d(TAG,medicineDetails);
            // Add is tested first, so if both buttons count as pressed only the increment happens.
            // Once neither button is pressed or selected, no new run is posted and the chain ends.
            if (duration_btn_add.isPressed() || duration_btn_add.isSelected()) {
                incrementDuration();
                Log.d(DashboardActivity.class.getName(),"Checkpoint 1");
                valueLongPressedHandler.postDelayed(new ValueUpdater(), 200);
            } else if (duration_btn_subtract.isPressed() || duration_btn_subtract.isSelected()) {
                decrementDuration();
                valueLongPressedHandler.postDelayed(new ValueUpdater(), 200);
            }
        }
    }

    /**
     * Sets an error on the name field when the typed text equals a medicine name already stored,
     * and checks again after every edit.
     */
    class GetCallFromMedicineEditView implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            String medicineDetails="INNER CLASS: ValueUpdater, afterTextChanged(): Listener implemented";
            Log.d(TAG,medicineDetails);
            // In edit mode the loaded name is already a stored row, so comparing it would always
            // flag the medicine against itself.
            if (!flagForUpdate) {
                Cursor cursor = mBelmelorDatabaseHelper.getReminderMedicineDetails();
                cursor.moveToFirst();
                // Walks the rows in order and clears the error on each name that does not match. A
                // later match still ends with the error set, because the loop breaks right after
                // setting it. An empty cursor runs no rounds and leaves the previous error state
                // as it was.
                for (int i = 0; i < cursor.getCount(); i++) {
                    String medName = cursor.getString(cursor.getColumnIndex("medicine_name"));
                    if (editable.toString().equals(medName)) {
                        mMedicineNameView.setError("Medicine Already in database");

                        break;//we don't need to go ahead now so return
                    } else {
                        mMedicineNameView.setError(null);
                    }
                    cursor.moveToNext();

                }
                // Closed on both the match and the no-match path, since the break only leaves the
                // loop.
                cursor.close();
            }


        }


    }

    /**
     * Handles the keyboard action key for the name field and the calendar button, moving focus to
     * the start-date calendar button instead of the next field.
     */
    class KeyListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
            String medicineDetails="INNER CLASS: KeyListener, onEditorAction()";
            Log.d(TAG,medicineDetails);

            switch (view.getId()) {
                case R.id.medicine_name:
                    medicineDetails="INNER CLASS: KeyListener, onEditorAction(): On Medicine Name";
                    Log.d(TAG,medicineDetails);
                    // Returning true marks the action as handled, so GO on the name field does
                    // nothing more.
                    if (i == EditorInfo.IME_ACTION_GO) {
                        return true;
                    }//no break here as we want to go into case R.id.start_date_calendar
                case R.id.start_date_calendar:
                    medicineDetails="INNER CLASS: KeyListener, onEditorAction(): Start Date Calendar";
                    Log.d(TAG,medicineDetails);
                    // Returning true keeps the default IME action, such as moving to the next
                    // field, from running after the focus change.
                    start_date_calender.requestFocus();
                    return true;
            }
            return false;
        }
    }

    /**
     * Fragments are recreated through a public no-argument constructor, so arguments must go
     * through newInstance and the Bundle, not through constructor parameters.
     */
    public ReminderDetailsFragment() {

    }

    // called to create new instance of this fragment
    public static ReminderDetailsFragment newInstance(String name) {
        String medicineDetails="newInstance(), Medicine Name: "+ name;
        Log.d(TAG,medicineDetails);

        ReminderDetailsFragment reminderDetailsFragment = new ReminderDetailsFragment();
        Bundle bundle = new Bundle();
        // A non-null name makes onCreateView load that medicine and open in edit mode; without
        // arguments the screen starts empty for adding.
        bundle.putString(KEY_MEDICINE_NAME, name);
        reminderDetailsFragment.setArguments(bundle);
        return reminderDetailsFragment;
    }

    /**
     * Must run after every view field is found in initViews, or a null field throws here. Only the
     * two duration step buttons also get the long-click listener that starts ValueUpdater.
     */
    private void setClickListeners() {
        String medicineDetails="setClickListeners()";
        Log.d(TAG,medicineDetails);

        medicineTypeRadioGroup.setOnCheckedChangeListener(this);
        mealStatusRadioGroup.setOnCheckedChangeListener(this);
        mMedicineImageView.setOnClickListener(this);
        dosage_btn_1.setOnClickListener(this);
        dosage_btn_2.setOnClickListener(this);
        dosage_btn_3.setOnClickListener(this);
        dosage_btn_4.setOnClickListener(this);
        dosage_btn_add.setOnClickListener(this);
        dosage_btn_subtract.setOnClickListener(this);

        duration_btn_1.setOnClickListener(this);
        duration_btn_2.setOnClickListener(this);
        duration_btn_3.setOnClickListener(this);
        duration_btn_4.setOnClickListener(this);

        duration_btn_add.setOnClickListener(this);
        duration_btn_add.setOnLongClickListener(this);
        duration_btn_subtract.setOnClickListener(this);
        duration_btn_subtract.setOnLongClickListener(this);
        start_date_today.setOnClickListener(this);
        start_date_tomorrow.setOnClickListener(this);
        start_date_calender.setOnClickListener(this);

        mMorningShiftButton.setOnClickListener(this);
        mNightShiftButton.setOnClickListener(this);
        mAfternoonShiftButton.setOnClickListener(this);
        mEveningShiftButton.setOnClickListener(this);
    }

    /**
     * initializes all the views by findViewById and
     * sets onclick listener on the views of the fragment
     * @param view
     */
    private void initViews(View view) {
        String medicineDetails="initViews(), Initializing views";
        Log.d(TAG,medicineDetails);
        // One listener instance serves the name field and is also matched against the calendar
        // button's id.
        KeyListener keyListener = new KeyListener();

        mScrollView = view.findViewById(R.id.reminder_details_scroll);
        mMedicineNameView = view.findViewById(R.id.medicine_name);
        mMedicineNameView.setOnEditorActionListener(keyListener);
        mMedicineNameView.addTextChangedListener(new GetCallFromMedicineEditView());//warns if the medicine name already exists

        mMedicineImageView = view.findViewById(R.id.camera_view);
        medicineTypeRadioGroup = view.findViewById(R.id.medicine_type_radiogroup);

        dosage_btn_1 = view.findViewById(R.id.dosage_btn_1);
        dosage_btn_2 = view.findViewById(R.id.dosage_btn_2);
        dosage_btn_3 = view.findViewById(R.id.dosage_btn_3);
        dosage_btn_4 = view.findViewById(R.id.dosage_btn_4);
        dosage_btn_subtract = view.findViewById(R.id.dosage_btn_substract);
        dosage_btn_editable = view.findViewById(R.id.dosage_btn_editable);
        // medicineReminder must already exist, so onCreate has to run before this; a fresh
        // reminder's dose and duration become the toggles' starting text.
        dosage_btn_editable.setText(medicineReminder.getMedicineDose());
        dosage_btn_add = view.findViewById(R.id.dosage_btn_add);


        duration_btn_1 = view.findViewById(R.id.duration_btn_1);
        duration_btn_2 = view.findViewById(R.id.duration_btn_2);
        duration_btn_3 = view.findViewById(R.id.duration_btn_3);
        duration_btn_4 = view.findViewById(R.id.duration_btn_4);
        duration_btn_editable = view.findViewById(R.id.duration_btn_editable);
        // The duration is an int number of days, shown as text on the toggle.
        duration_btn_editable.setText(String.valueOf(medicineReminder.getMedicineDuration()));
        duration_btn_add = view.findViewById(R.id.duration_btn_add);
        duration_btn_subtract = view.findViewById(R.id.duration_btn_substract);


        start_date_today = view.findViewById(R.id.start_date_today);
        start_date_tomorrow = view.findViewById(R.id.start_date_tomorrow);
        start_date_calender = view.findViewById(R.id.start_date_calendar);
        mealStatusRadioGroup = view.findViewById(R.id.meal_status_radiogroup);
        mBeforeMealButton = view.findViewById(R.id.radiobutton_before_meal);
        mAfterMealButton = view.findViewById(R.id.radiobutton_after_meal);
        mDoseChangerLayout = view.findViewById(R.id.dosage_changer);
        mDurationChangerLayout = view.findViewById(R.id.duration_changer);

        // The shift section stays GONE after setEmptyViews and becomes visible only when a meal
        // status radio button is checked.
        mShiftView = view.findViewById(R.id.include_shift);
        // Runs on every layout pass. In add mode, while the shift view is visible, it scrolls to
        // the bottom and clears the changed flag only once, until onCreate or onHiddenChanged
        // sets mScrollFlag again.
        mShiftView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mShiftView.getVisibility() == View.VISIBLE) {
                    if (!flagForUpdate) {
                        if (mScrollFlag) {
                            mScrollView.scrollTo(mScrollView.getScrollX(), mScrollView.getBottom());
                            mScrollFlag = false;
                            medicineReminder.setIfValueChanged(false);//we want to clear that yes there are no changes made
                        }
                    }
                }
            }
        });

        mMorningShiftButton = view.findViewById(R.id.morning_time_layout);
        mAfternoonShiftButton = view.findViewById(R.id.after_noon_layout);
        mEveningShiftButton = view.findViewById(R.id.evening_time_layout);
        mNightShiftButton = view.findViewById(R.id.night_time_layout);

        upperTextViewMorning = view.findViewById(R.id.morning_upper_textview);
        lowerTextViewMorning = view.findViewById(R.id.morning_lower_textview);
        upperTextViewAfternoon = view.findViewById(R.id.afternoon_upper_textview);
        lowerTextViewAfternoon = view.findViewById(R.id.afternoon_lower_textview);
        upperTextViewEvening = view.findViewById(R.id.evening_upper_textview);
        lowerTextViewEvening = view.findViewById(R.id.evening_lower_textview);
        upperTextViewNight = view.findViewById(R.id.night_upper_textview);
        lowerTextViewNight = view.findViewById(R.id.night_lower_textview);

        setClickListeners();

        // layoutSet must be true before the first meal-status check by the user, so that a change
        // of meal status clears the shifts.
        layoutSet = true;
        // Draws all four shift buttons in their off state and needs the text views above and
        // shiftButtonData from onCreate.
        resetShiftView();


    }

    /**
     * helper method. Loads the stored medicine with the given name and shows it in edit mode.
     *
     *
     * @param name is medicine name
     */
    public void setDataOfMedicineOnArrowClick(String name) {
        String medicineDetails="setDataOfMedicineOnArrowClick(), MedicineName: "+ name ;
        Log.d(TAG,medicineDetails);

        // setEmptyViews clears flagForUpdate, so the flag is set only afterwards. It must be true
        // before setDataOnAllFields writes the name, or the text watcher would flag the loaded
        // name as a duplicate.
        setEmptyViews();//set default values on all views
        flagForUpdate = true;
        resetShiftView();

        // Expects the name to match a stored row; the first row's columns are read without
        // checking whether moveToFirst succeeded.
        Cursor cursor = mBelmelorDatabaseHelper.getMedicineDetailsByName(name);
        cursor.moveToFirst();

        medicineReminder.setMedicineName(cursor.getString(cursor.getColumnIndex("medicine_name")));
        mSelectedMedicineName = medicineReminder.getMedicineName();

        medicineReminder.setImagePath(cursor.getString(cursor.getColumnIndex("image_uri")));
        medicineReminder.setMedicineDose(cursor.getString(cursor.getColumnIndex("dosage")));

        // The duration column holds milliseconds and is turned into whole days through
        // ReminderUtility before it goes on the duration toggle.
        long timeAsMillis = cursor.getLong(cursor.getColumnIndex("duration"));
        ReminderUtility reminderUtility = new ReminderUtility();
        int days = reminderUtility.milliSecondsToDays(timeAsMillis);
        medicineReminder.setMedicineDuration(days);

        medicineReminder.setReminderStartDate(cursor.getLong(cursor.getColumnIndex("start_date")));
        // The isbefore column feeds setMealStatus, which checks before-meal for "1" and after-meal
        // for "0".
        medicineReminder.setMealStatus(cursor.getString(cursor.getColumnIndex("isbefore")));
        medicineReminder.setMedicineType(cursor.getString(cursor.getColumnIndex("type")));

        // The four shift flags are loaded as strings; setSelectedShifts then turns on the button
        // for each flag that reads as true.
        medicineReminder.setIsMorning(cursor.getString(cursor.getColumnIndex("ismorning")));
        medicineReminder.setIsAfterNoon(cursor.getString(cursor.getColumnIndex("isafternoon")));
        medicineReminder.setIsEvening(cursor.getString(cursor.getColumnIndex("isevening")));
        medicineReminder.setIsNight(cursor.getString(cursor.getColumnIndex("isnight")));
        cursor.close();

        // Checking the radio buttons here fires onCheckedChanged, which writes the same type and
        // meal status back into the reminder.
        setDataOnAllFields(medicineReminder);

        medicineReminder.setIfValueChanged(false);//we want to clear that yes there are no changes made

    }//setDataOfMedicineOnArrowClick(String name)

    /**
     * Builds the four shift descriptions with their names and time ranges. They must exist before
     * initViews, because resetShiftView reads them while drawing the off state.
     */
    private void createShiftButtonData() {
        String medicineDetails="createShiftButtonData()";
        Log.d(TAG,medicineDetails);

        ShiftButton morning = new ShiftButton(getContext(), "Morning",
                "6AM TO 12PM");
        ShiftButton afterNoon = new ShiftButton(getContext(), "AfterNoon",
                "12PM TO 6PM");
        ShiftButton evening = new ShiftButton(getContext(), "Evening",
                "6PM TO 12AM");
        ShiftButton night = new ShiftButton(getContext(), "Night",
                "12AM TO 6AM");

        // A new map is built on each onCreate, replacing any earlier one.
        shiftButtonData = new HashMap<>();
        shiftButtonData.put("Morning", morning);
        shiftButtonData.put("AfterNoon", afterNoon);
        shiftButtonData.put("Evening", evening);
        shiftButtonData.put("Night", night);
    }

    /**
     * Turns all shift buttons off and clears the shift flags of the reminder.
     */
    private void resetShiftView() {
        String medicineDetails="resetShiftView()";
        Log.d(TAG,medicineDetails);

        // All four flags go to "0" first, so every getIs* call below returns false.
        medicineReminder.setIsMorning("0");
        medicineReminder.setIsAfterNoon("0");
        medicineReminder.setIsEvening("0");
        medicineReminder.setIsNight("0");

        // Passing the negated flag gives true here, which is selectShiftButton's off branch, so
        // each button shows its name, time range and upper icon.
        selectShiftButton("Morning",
                medicineReminder.getMealStatusAsBeforeAfterString(),
                !medicineReminder.getIsMorning(),
                upperTextViewMorning,
                lowerTextViewMorning);

        selectShiftButton("AfterNoon",
                medicineReminder.getMealStatusAsBeforeAfterString(),
                !medicineReminder.getIsAfterNoon(),
                upperTextViewAfternoon,
                lowerTextViewAfternoon);

        selectShiftButton("Evening",
                medicineReminder.getMealStatusAsBeforeAfterString(),
                !medicineReminder.getIsEvening(),
                upperTextViewEvening,
                lowerTextViewEvening);

        selectShiftButton("Night",
                medicineReminder.getMealStatusAsBeforeAfterString(),
                !medicineReminder.getIsNight(),
                upperTextViewNight,
                lowerTextViewNight);

        // Clears the change flag after these updates from code, so a reset alone never triggers
        // the save dialog on back press.
        medicineReminder.setIfValueChanged(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String methodDetails="onCreate(), onCreate called";
        Log.d(TAG,methodDetails);

        // One shared database helper for the activity; the text watcher, edit loading and saving
        // all query through it.
        mBelmelorDatabaseHelper = BelmelorDatabaseHelper.getInstance(getActivity());
        mScrollFlag = true;

        mContext = getActivity();
        // The host must be a DashboardActivity, or this cast throws; onClick and onBackPressHandle
        // reach its add-reminder fragment and toolbar fields.
        mDashBoardActivity = (DashboardActivity) getActivity();
        mKeyUtils = new KeyUtils(mContext);

        if (getArguments() != null) {
            mMedicineName = getArguments().getString(KEY_MEDICINE_NAME);
        }
        // The reminder and the shift map are created here, before onCreateView, because initViews
        // and resetShiftView read both.
        medicineReminder = new MedicineReminder();
        createShiftButtonData();

        mFireBaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    }

    /**
     * Shows all values of the given medicine on the views of this fragment.
     *
     * @param medicineReminder which will contain all the values for the medicine.
     */
    private void setDataOnAllFields(MedicineReminder medicineReminder) {
        String medicineDetails="setDataOnAllFields()";
        Log.d(TAG,medicineDetails);

        // Setting the text fires the name watcher, which skips the duplicate check because
        // flagForUpdate is already true in edit mode.
        mMedicineNameView.setText(medicineReminder.getMedicineName());
        setSelectedImage(medicineReminder.getImagePath());
        setSelectedMedicineType(medicineReminder.getMedicineType());
        setSelectedDose(medicineReminder.getMedicineDose());
        setSelectedDuration(medicineReminder.getMedicineDuration());
        setSelectedStartDate();
        // Meal status is set before the shifts, so the default times drawn on the turned-on shift
        // buttons use the loaded meal status.
        setMealStatus(medicineReminder.getMealStatus());

        setSelectedShifts(medicineReminder);
    }

    /**
     * Returns every view to the add state and leaves flagForUpdate false. The reminder's own dose,
     * duration and start date are left as they were.
     */
    public void setEmptyViews() {
        String medicineDetails="setEmptyViews()";
        Log.d(TAG,medicineDetails);

        mMedicineNameView.setText("");
        // clearCheck fires onCheckedChanged with -1, which matches no case, so the reminder keeps
        // its type and meal status.
        medicineTypeRadioGroup.clearCheck();

        mMedicineImageView.setImageResource(R.drawable.ic_camera);

        dosage_btn_1.setSelected(BUTTON_STATE_NOT_SELECTED);
        dosage_btn_2.setSelected(BUTTON_STATE_NOT_SELECTED);
        dosage_btn_3.setSelected(BUTTON_STATE_NOT_SELECTED);
        dosage_btn_editable.setChecked(BUTTON_STATE_NOT_SELECTED);

        duration_btn_1.setSelected(BUTTON_STATE_NOT_SELECTED);
        duration_btn_2.setSelected(BUTTON_STATE_NOT_SELECTED);
        duration_btn_3.setSelected(BUTTON_STATE_NOT_SELECTED);
        duration_btn_editable.setChecked(BUTTON_STATE_NOT_SELECTED);

        start_date_today.setSelected(BUTTON_STATE_NOT_SELECTED);
        start_date_tomorrow.setSelected(BUTTON_STATE_NOT_SELECTED);
        start_date_calender.setSelected(BUTTON_STATE_NOT_SELECTED);
        // Puts back the calendar label that setSelectedStartDate and the date buttons replace with
        // a date.
        start_date_calender.setText(mContext.getResources().getString(R.string.calendar_btn));
        start_date_calender.setTextColor(getResources().getColor(android.R.color.black));

        mealStatusRadioGroup.clearCheck();

        // With all four flags "0", setSelectedShifts turns no button on; the buttons keep their
        // current look until resetShiftView redraws them.
        medicineReminder.setIsMorning("0");
        medicineReminder.setIsAfterNoon("0");
        medicineReminder.setIsEvening("0");
        medicineReminder.setIsNight("0");
        setSelectedShifts(medicineReminder);
        // Hiding the shift section keeps the layout listener from scrolling until a meal status is
        // chosen again.
        mShiftView.setVisibility(View.GONE);

        flagForUpdate = false;//stays false until data of a stored medicine is loaded

        mBeforeMealButton.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
        mAfterMealButton.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
        medicineReminder.setIfValueChanged(false);//we want to clear that yes there are no changes made to the layout values.

    }

    private void setMealStatus(String mealStatus1) {
        String methodDetails="setMealStatus(), MealStatus: "+ mealStatus1;
        Log.d(TAG,methodDetails);

        // onCheckedChanged returns early while this is false, before resetShiftView, so the shifts
        // loaded for an edited medicine survive the radio check below.
        layoutSet = false;
        // "1" checks before-meal and "0" checks after-meal; any other value leaves the group as it
        // is. A null value throws on equals.
        if (mealStatus1.equals("1")) {
            mealStatusRadioGroup.check(R.id.radiobutton_before_meal);
        } else if (mealStatus1.equals("0")) {
            mealStatusRadioGroup.check(R.id.radiobutton_after_meal);
        }

        layoutSet = true;
    }

    private void setSelectedStartDate() {
        String methodDetails="setSelectedStartDate()";
        Log.d(TAG,methodDetails);

        // The start date string from the reminder replaces the calendar label, and the selected
        // state and white text mark it as chosen.
        start_date_calender.setText(medicineReminder.getReminderStartDate());
        start_date_calender.setSelected(true);
        start_date_calender.setTextColor(ContextCompat.getColor(mContext, android.R.color.white));
    }

    private void setSelectedDuration(int medicineDuration) {
        String methodDetails="setSelectedDuration(): Duration: "+ medicineDuration;
        Log.d(TAG,methodDetails);

        // Checking the toggle is what lets checkIfFieldsEmpty accept the duration.
        duration_btn_editable.setText(String.valueOf(medicineDuration));
        duration_btn_editable.setChecked(true);
        duration_btn_editable.setTextColor(ContextCompat.getColor(mContext, android.R.color.white));
    }

    private void setSelectedDose(String medicineDose) {
        String methodDetails="setSelectedDose(), Dose: "+ medicineDose;
        Log.d(TAG,methodDetails);

        // Checking the toggle is what lets checkIfFieldsEmpty accept the dose.
        dosage_btn_editable.setText(medicineDose);
        dosage_btn_editable.setChecked(true);
        dosage_btn_editable.setTextColor(ContextCompat.getColor(mContext, android.R.color.white));

    }

    private void setSelectedMedicineType(String type) {
        String methodDetails="setSelectedMedicineType(), MedicineType: "+type;
        Log.d(TAG,methodDetails);

        int pos;
        // Maps the stored type string to a position, then the position to a radio button id. The
        // strings must match the ones onCheckedChanged writes, e.g. "Syrup" goes to 2 and then to
        // the syrup button.
        switch (type) {
            case "Injection":
                pos = 3;
                break;
            case "Capsule":
                pos = 0;
                break;
            case "Tablet":
                pos = 1;
                break;
            case "Homeopath":
                pos = 5;
                break;
            case "Pills":
                pos = 4;
                break;
            case "Syrup":
                pos = 2;
                break;
            // An unknown type gives -1, which no case below matches, so no type is checked and
            // checkIfFieldsEmpty will ask for one.
            default:
                pos = -1;//flag
                break;
        }
        switch (pos) {
            case 0:
                medicineTypeRadioGroup.check(R.id.radiobutton_capsule);
                break;
            case 1:
                medicineTypeRadioGroup.check(R.id.radiobutton_tablet);
                break;
            case 2:
                medicineTypeRadioGroup.check(R.id.radiobutton_syrup);
                break;
            case 3:
                medicineTypeRadioGroup.check(R.id.radiobutton_injection);
                break;
            case 4:
                medicineTypeRadioGroup.check(R.id.radiobutton_pills);
                break;
            case 5:
                medicineTypeRadioGroup.check(R.id.radiobutton_homeopath);
                break;
        }
    }

    private void setSelectedImage(String medicineImageUri) {
        String methodDetails="setSelectedImage(), Path: "+ medicineImageUri;
        Log.d(TAG,methodDetails);

        // TextUtils.isEmpty is true for both null and "", so a reminder without a picture shows
        // the camera icon.
        if (!TextUtils.isEmpty(medicineImageUri)) {

            // The stored value is a file path written by onActivityResult; Uri.parse followed by
            // toString gives back the same string, which decodeFile reads as a path.
            Uri uri = Uri.parse(medicineImageUri);

            Bitmap b = getFormattedImageFromGallery(uri.toString());
            mMedicineImageView.setImageBitmap(b);

        } else {
            mMedicineImageView.setImageResource(R.drawable.ic_camera);
        }
    }

    private Bitmap getFormattedImageFromGallery(String uri) {
        String methodDetails="getFormattedImageFromGallery(), Path: "+ uri;
        Log.d(TAG,methodDetails);

        BitmapFactory.Options options = new BitmapFactory.Options();

        // down sizing image as it throws OutOfMemory Exception for larger
        // images
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the width and height are read into options and no
        // pixels are loaded.
        BitmapFactory.decodeFile(uri, options);
        int height = options.outHeight;
        int width = options.outWidth;

        int scale = 1;
        // Both limits use the same value, 56 dp turned into pixels by dpToPx.
        final int REQUIRED_WIDTH = dpToPx();
        final int REQUIRED_HEIGHT = dpToPx();


        // Doubles the sample scale while half of the scaled size still reaches the limit on both
        // sides. For a 4000 by 3000 image and a limit of 112, scale goes 1, 2, 4, 8, 16 and stops
        // at 16 because 3000/16/2 = 93 is below 112. The decoded bitmap is then about 250 by 187.
        while (true) {
            if ((width / scale) / 2 < REQUIRED_WIDTH
                    || (height / scale) / 2 < REQUIRED_HEIGHT)
                break;
            scale *= 2;
        }

        // The second decode uses the chosen power-of-two scale and loads the pixels.
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(uri, options);
    }

    /**
     * method to set selected shifts and whether it's morning, afternoon, night from the given reminder
     *
     * @param medicineReminder is MedicineReminder Pojo used to get data
     */
    private void setSelectedShifts(MedicineReminder medicineReminder) {
        String methodDetails="setSelectedShifts()";
        Log.d(TAG,methodDetails);

        // Only flags that read true are acted on, each by passing false to selectShiftButton,
        // which turns that button on; shifts with false flags are left as drawn.
        if (medicineReminder.getIsMorning()) {

            // The meal status is read from the field this.medicineReminder and the flags from the
            // parameter; both calls in this class pass the field itself.
            selectShiftButton("Morning",
                    this.medicineReminder.getMealStatusAsBeforeAfterString(),
                    !(medicineReminder.getIsMorning()),
                    upperTextViewMorning,
                    lowerTextViewMorning);
        }
        if (medicineReminder.getIsAfterNoon()) {

            selectShiftButton("AfterNoon",
                    this.medicineReminder.getMealStatusAsBeforeAfterString(),
                    !(medicineReminder.getIsAfterNoon()),
                    upperTextViewAfternoon,
                    lowerTextViewAfternoon);

        }
        if (medicineReminder.getIsEvening()) {
            selectShiftButton("Evening",
                    this.medicineReminder.getMealStatusAsBeforeAfterString(),
                    !medicineReminder.getIsEvening(),
                    upperTextViewEvening,
                    lowerTextViewEvening);

        }
        if (medicineReminder.getIsNight()) {
            selectShiftButton("Night",
                    this.medicineReminder.getMealStatusAsBeforeAfterString(),
                    !medicineReminder.getIsNight(),
                    upperTextViewNight,
                    lowerTextViewNight);

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        String methodDetails="onCreateView(), onCreateView called";
        Log.d(TAG,methodDetails);

        // Views are built and edit-mode data is loaded here, each time the view is created.
        View reminderDetailsFragmentView = inflater.inflate(R.layout.reminder_details_fragment, container, false);

        initViews(reminderDetailsFragmentView);
        // Called again in onHiddenChanged before the turned-on shift buttons are redrawn with
        // default times.
        ShiftButton.createDefaultAlarmTimesMap(getContext());
        mScrollView.smoothScrollTo(0, 0);

        if (mMedicineName != null) {
            // Loads after initViews, since setDataOfMedicineOnArrowClick writes into the views
            // found there.
            setDataOfMedicineOnArrowClick(mMedicineName);//edit mode: show the stored medicine
        }

        return reminderDetailsFragmentView;
    }//onCreateView

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String methodDetails="onViewCreated(), onViewCreated called";
        Log.d(TAG,methodDetails);
    }//onViewCreated

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String medicineDetails="onActivityCreated()";
        Log.d(TAG,medicineDetails);

    }//onActivityCreated

    @Override
    public void onResume() {
        super.onResume();
        String methodDetails="onResume(), onResume called";
        Log.d(TAG,methodDetails);

    }//onResume

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        String methodDetails="onAttach(), onAttach called";
        Log.d(TAG,methodDetails);

        // The host must implement ChangeTimeInterface, or this cast throws at attach time;
        // saveMedicineReminderInfoToDatabase calls it after each successful save.
        mChangeTimeInterface = (ChangeTimeInterface) context;
    }//onAttach

    @Override
    public Context getContext() {
        String methodDetails="getContext()";
        Log.d(TAG,methodDetails);

        return super.getContext();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        String methodDetails="setUserVisibleHint(), IsVisibleToUser: "+ isVisibleToUser;
        Log.d(TAG,methodDetails);

        // A page becoming visible clears the change flag, so values set from code before it
        // appears do not count as user edits.
        if (isVisibleToUser) {
            medicineReminder.setIfValueChanged(false);
        }
        Log.d(DashboardActivity.class.getName(),"value of ifchanged = " +medicineReminder.ifValueChanged());
    }

    /**
     * For each shift whose flag is set, redraws the button in the state it already has. A button
     * that is on gets the default time for the current meal status in its upper text again.
     */
    private void shiftViewOnFragmentShowUp() {
        String methodDetails="shiftViewOnFragmentShowUp()";
        Log.d(TAG,methodDetails);

        // Passing !isSelected() gives false for a selected button, so it is drawn on again; an
        // unselected button gets true and is drawn off.
        if (medicineReminder.getIsMorning()) {
            selectShiftButton("Morning",
                    medicineReminder.getMealStatusAsBeforeAfterString(),
                    !mMorningShiftButton.isSelected(),
                    upperTextViewMorning,
                    lowerTextViewMorning);
        }
        if (medicineReminder.getIsAfterNoon()) {
            selectShiftButton("AfterNoon",
                    medicineReminder.getMealStatusAsBeforeAfterString(),
                    !mAfternoonShiftButton.isSelected(),
                    upperTextViewAfternoon,
                    lowerTextViewAfternoon);
        }
        if (medicineReminder.getIsEvening()) {
            selectShiftButton("Evening",
                    medicineReminder.getMealStatusAsBeforeAfterString(),
                    !mEveningShiftButton.isSelected(),
                    upperTextViewEvening,
                    lowerTextViewEvening);
        }
        if (medicineReminder.getIsNight()) {
            selectShiftButton("Night",
                    medicineReminder.getMealStatusAsBeforeAfterString(),
                    !mNightShiftButton.isSelected(),
                    upperTextViewNight,
                    lowerTextViewNight);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Set before anything else, so the next layout with the shift view visible scrolls to the
        // bottom once more in add mode.
        mScrollFlag = true;
        super.onHiddenChanged(hidden);
        String medicineDetails="onHiddenChanged(), IsHidden: "+ hidden;
        Log.d(TAG,medicineDetails);

        if (!hidden) {
            Log.d(DashboardActivity.class.getName(),"The value of ifValueChanged in details = "+ medicineReminder.ifValueChanged());
            // Starts from the top each time the fragment is shown again.
            mScrollView.smoothScrollTo(0, 0);
            ShiftButton.createDefaultAlarmTimesMap(getContext());
            medicineReminder.setIfValueChanged(false);//we want to clear that yes there are no changes made to the views.  If we keep it to true, we will be prompted with dialog box even without any changes
            shiftViewOnFragmentShowUp();//shiftview must be shown upon showing fragment to user
        } else {
            // When hidden, the keyboard opened from the name field is closed.
            hideKeyboard(mMedicineNameView);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String methodDetails="onRequestPermissionsResult()";
        Log.d(TAG,methodDetails);

        // Hands the raw result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }//onRequestPermissionsResult()

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String medicineDetails="onActivityResult()";
        Log.d(TAG,medicineDetails);

        // Cancelled pickers and croppers return other result codes and are ignored.
        if (resultCode == Activity.RESULT_OK) {
            // 999 is the request code used by selectImage; the picked image goes straight to the
            // cropper instead of to the image view.
            if (requestCode == 999) {
                Uri imageUri = CropImage.getPickImageResultUri(getContext(), data);
                startCropImageActivity(imageUri);
            }

            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                Uri imageUri = result.getUri();

                // Only the cropped file's path is kept and shown, scaled down the same way as a
                // stored image.
                Bitmap b = getFormattedImageFromGallery(imageUri.getPath());
                mMedicineImageView.setImageBitmap(b);
                // Storing the path makes it the image_uri saved with the reminder, which
                // setSelectedImage reads back in edit mode.
                medicineReminder.setImagePath(imageUri.getPath());
            }//if request code for cropImageActivity
        }//if resultCode == RESULT_OK
    }//onActivityResult

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        String methodDetails="onPermissionsGranted()";
        Log.d(TAG,methodDetails);

        // Only a granted storage permission opens the image chooser; other granted permissions do
        // nothing here.
        if (perms.contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            selectImage();
        }
    }//onPermissionsGranted()

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        String methodDetails="onPermissionsDenied()";
        Log.d(TAG,methodDetails);

        // somePermissionPermanentlyDenied looks at the whole list on every round, so the toast
        // shows for the storage entry whenever any permission in the list is permanently denied.
        for (int i = 0; i < perms.size(); i++) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                if (perms.get(i).equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(mContext, "Go to settings and enable storage permissions", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }//onPermissionsDenied(int requestCode, List<String> perms)

    @Override
    public void onClick(View view) {
        String methodDetails="onClick()";
        Log.d(TAG,methodDetails);

        // Every click first closes the keyboard, so leaving the name field by tapping a button
        // hides it.
        hideKeyboard(view);

        switch (view.getId()){

            case R.id.camera_view:
                methodDetails="onClick(), On camera clicked";
                Log.d(TAG,methodDetails);
                checkCameraAndStoragePermission();
                break;
            case R.id.dosage_btn_1:
                methodDetails="onClick(), On dosage 1st button clicked";
                Log.d(TAG,methodDetails);

                // The four presets set the dose to 0.5, 1.0, 2.0 or 3.0 as strings and mark the
                // dose toggle as chosen.
                medicineReminder.setMedicineDose("0.5");
                dosage_btn_editable.setChecked(true);
                dosage_btn_editable.setTextColor(ContextCompat.getColor(mContext, android.R.color.white));
                dosage_btn_editable.setText(medicineReminder.getMedicineDose());
                // The shake animation on the dose row points the user to the value the preset just
                // changed.
                mDoseChangerLayout.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.shake_anim));
                break;

            case R.id.dosage_btn_2:
                methodDetails="onClick(), On dosage 2nd button clicked";
                Log.d(TAG,methodDetails);

                medicineReminder.setMedicineDose("1.0");
                dosage_btn_editable.setChecked(true);
                dosage_btn_editable.setTextColor(ContextCompat.getColor(mContext, android.R.color.white));
                dosage_btn_editable.setText(medicineReminder.getMedicineDose());
                mDoseChangerLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake_anim));
                break;
            case R.id.dosage_btn_3:
                methodDetails="onClick(), On dosage 3rd button clicked";
                Log.d(TAG,methodDetails);

                medicineReminder.setMedicineDose("2.0");
                dosage_btn_editable.setChecked(true);
                dosage_btn_editable.setTextColor(ContextCompat.getColor(mContext, android.R.color.white));
                dosage_btn_editable.setText(medicineReminder.getMedicineDose());
                mDoseChangerLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake_anim));
                break;
            case R.id.dosage_btn_4:
                methodDetails="onClick(), On dosage 4th button clicked";
                Log.d(TAG,methodDetails);

                medicineReminder.setMedicineDose("3.0");
                dosage_btn_editable.setChecked(true);
                dosage_btn_editable.setTextColor(ContextCompat.getColor(mContext, android.R.color.white));
                dosage_btn_editable.setText(medicineReminder.getMedicineDose());
                mDoseChangerLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake_anim));
                break;
            case R.id.dosage_btn_substract:
                methodDetails="onClick(), On dosage subtract button clicked";
                Log.d(TAG,methodDetails);

                // The current dose must parse as a double; "1.0" minus 0.5 is stored as "0.5", and
                // the value goes back to the reminder as a string.
                medicineReminder.setMedicineDose(String.valueOf(Double.parseDouble(medicineReminder.getMedicineDose()) - 0.5));
                dosage_btn_editable.setChecked(true);
                dosage_btn_editable.setTextColor(ContextCompat.getColor(mContext, android.R.color.white));
                dosage_btn_editable.setText(medicineReminder.getMedicineDose());
                break;
            case R.id.dosage_btn_add:
                methodDetails="onClick(), On dosage add button clicked";
                Log.d(TAG,methodDetails);

                medicineReminder.setMedicineDose(String.valueOf(Double.parseDouble(medicineReminder.getMedicineDose()) + 0.5));
                dosage_btn_editable.setChecked(true);
                dosage_btn_editable.setTextColor(ContextCompat.getColor(mContext, android.R.color.white));
                dosage_btn_editable.setText(medicineReminder.getMedicineDose());
                break;


            case R.id.duration_btn_1:
                methodDetails="onClick(), On actualAppointmentTime 1st button clicked";
                Log.d(TAG,methodDetails);

                // The four duration presets set 1, 3, 5 or 7 days and mark the duration toggle as
                // chosen.
                medicineReminder.setMedicineDuration(1);
                duration_btn_editable.setChecked(true);
                duration_btn_editable.setTextColor(ContextCompat.getColor(mContext,android.R.color.white));
                duration_btn_editable.setText(String.valueOf(medicineReminder.getMedicineDuration()));
                mDurationChangerLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.shake_anim));
                break;
            case R.id.duration_btn_2:
                methodDetails="onClick(), On actualAppointmentTime 2nd button clicked";
                Log.d(TAG,methodDetails);

                medicineReminder.setMedicineDuration(3);
                duration_btn_editable.setChecked(true);
                duration_btn_editable.setTextColor(ContextCompat.getColor(mContext,android.R.color.white));
                duration_btn_editable.setText(String.valueOf(medicineReminder.getMedicineDuration()));
                mDurationChangerLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.shake_anim));
                break;
            case R.id.duration_btn_3:
                methodDetails="onClick(), On actualAppointmentTime 3rd button clicked";
                Log.d(TAG,methodDetails);

                medicineReminder.setMedicineDuration(5);
                duration_btn_editable.setChecked(true);
                duration_btn_editable.setTextColor(ContextCompat.getColor(mContext,android.R.color.white));
                duration_btn_editable.setText(String.valueOf(medicineReminder.getMedicineDuration()));
                mDurationChangerLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.shake_anim));
                break;
            case R.id.duration_btn_4:
                methodDetails="onClick(), On actualAppointmentTime 4th button clicked";
                Log.d(TAG,methodDetails);

                medicineReminder.setMedicineDuration(7);
                duration_btn_editable.setChecked(true);
                duration_btn_editable.setTextColor(ContextCompat.getColor(mContext,android.R.color.white));
                duration_btn_editable.setText(String.valueOf(medicineReminder.getMedicineDuration()));
                mDurationChangerLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.shake_anim));
                break;
            case R.id.duration_btn_substract:
                methodDetails="onClick(), On actualAppointmentTime subtract clicked";
                Log.d(TAG,methodDetails);

                // A single tap changes the duration by one day; holding the button repeats this
                // through ValueUpdater.
                medicineReminder.setMedicineDuration(medicineReminder.getMedicineDuration() - 1);

                duration_btn_editable.setChecked(true);
                duration_btn_editable.setTextColor(ContextCompat.getColor(mContext,android.R.color.white));
                duration_btn_editable.setText(String.valueOf(medicineReminder.getMedicineDuration()));
                break;
            case R.id.duration_btn_add:
                methodDetails="onClick(), On actualAppointmentTime add clicked";
                Log.d(TAG,methodDetails);

                medicineReminder.setMedicineDuration(medicineReminder.getMedicineDuration() + 1);

                duration_btn_editable.setChecked(true);
                duration_btn_editable.setTextColor(ContextCompat.getColor(mContext,android.R.color.white));
                duration_btn_editable.setText(String.valueOf(medicineReminder.getMedicineDuration()));
                break;


            case R.id.start_date_today:
                methodDetails="onClick(), On start date clicked";
                Log.d(TAG,methodDetails);

                // Today is stored as the current time in milliseconds, with the time of day; the
                // button then shows the reminder's start date as a string.
                medicineReminder.setReminderStartDate(getStartDate(start_date_today));
                Log.d(DashboardActivity.class.getName(),medicineReminder.getReminderStartDate());

                // The calendar button shows the chosen date for the today and tomorrow buttons
                // too, so it is the only place the start date is displayed.
                start_date_calender.setSelected(true);
                start_date_calender.setTextColor(ContextCompat.getColor(mContext, android.R.color.white));
                start_date_calender.setText(medicineReminder.getReminderStartDate());
                break;
            case R.id.start_date_tomorrow:
                methodDetails="onClick(), On starrt date tomorrow clicked";
                Log.d(TAG,methodDetails);

                medicineReminder.setReminderStartDate(getStartDate(start_date_tomorrow));

                start_date_calender.setSelected(true);
                start_date_calender.setTextColor(ContextCompat.getColor(mContext, android.R.color.white));
                start_date_calender.setText(medicineReminder.getReminderStartDate());
                break;
            case R.id.start_date_calendar:
                methodDetails="onClick(), On start date calendar clicked";
                Log.d(TAG,methodDetails);
                // The button is marked as chosen before the picker opens, so it stays selected
                // even if the picker is dismissed.
                start_date_calender.setSelected(true);
                start_date_calender.setTextColor(ContextCompat.getColor(mContext, android.R.color.white));
                showDatePicker();
                break;
            case R.id.morning_time_layout:
                methodDetails="onClick(), On morning time clicked";
                Log.d(TAG,methodDetails);

                // Passes the current selected state, so selectShiftButton turns a selected button
                // off and an unselected one on; the flag below is read after this toggle.
                selectShiftButton("Morning",
                        medicineReminder.getMealStatusAsBeforeAfterString(),
                        mMorningShiftButton.isSelected(),
                        upperTextViewMorning,
                        lowerTextViewMorning);
                medicineReminder.setIsMorning(mMorningShiftButton.isSelected());

                if (mMorningShiftButton.isSelected()){
                    // Only turning a slot on opens the time dialog of the add-reminder fragment.
                    // The index 0 to 3 is the same one updateSessionCardByAddReminder uses to
                    // choose the slot's upper text.
                    mDashBoardActivity.mAddReminderFragment.createTimeSelectionDialog(0,true, medicineReminder.getMealStatusAsBeforeAfterString());
                }
                break;
            case R.id.after_noon_layout:
                methodDetails="onClick(), On afternoon time clicked";
                Log.d(TAG,methodDetails);

                selectShiftButton("AfterNoon",
                        medicineReminder.getMealStatusAsBeforeAfterString(),
                        mAfternoonShiftButton.isSelected(),
                        upperTextViewAfternoon,
                        lowerTextViewAfternoon);
                medicineReminder.setIsAfterNoon(mAfternoonShiftButton.isSelected());

                if (mAfternoonShiftButton.isSelected()){
                    mDashBoardActivity.mAddReminderFragment.createTimeSelectionDialog(1,true, medicineReminder.getMealStatusAsBeforeAfterString());
                }
                break;
            case R.id.evening_time_layout:
                methodDetails="onClick(), On evening time clicked";
                Log.d(TAG,methodDetails);

                selectShiftButton("Evening",
                        medicineReminder.getMealStatusAsBeforeAfterString(),
                        mEveningShiftButton.isSelected(),
                        upperTextViewEvening,
                        lowerTextViewEvening);
                medicineReminder.setIsEvening(mEveningShiftButton.isSelected());

                if (mEveningShiftButton.isSelected()){
                    mDashBoardActivity.mAddReminderFragment.createTimeSelectionDialog(2,true, medicineReminder.getMealStatusAsBeforeAfterString());
                }
                break;
            case R.id.night_time_layout:
                methodDetails="onClick(), On night time clicked";
                Log.d(TAG,methodDetails);

                selectShiftButton("Night",
                        medicineReminder.getMealStatusAsBeforeAfterString(),
                        mNightShiftButton.isSelected(),
                        upperTextViewNight,
                        lowerTextViewNight);
                medicineReminder.setIsNight(mNightShiftButton.isSelected());

                if (mNightShiftButton.isSelected()){
                    mDashBoardActivity.mAddReminderFragment.createTimeSelectionDialog(3,true, medicineReminder.getMealStatusAsBeforeAfterString());
                }
                break;
        }//switch(view.getId)
    }//onClick(View v)

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int radioButtonId) {
        String methodDetails="onCheckedChanged(), CheckedId: "+ radioButtonId;
        Log.d(TAG,methodDetails);

        // The keyboard is also closed for checks made from code, such as those in setMealStatus.
        hideKeyboard(radioGroup);

        switch (radioButtonId){

            // These type strings are what setSelectedMedicineType reads back when a stored
            // medicine is loaded, so both lists must stay the same.
            case R.id.radiobutton_capsule:{
                medicineReminder.setMedicineType("Capsule");
                break;
            }
            case R.id.radiobutton_tablet:{
                medicineReminder.setMedicineType("Tablet");
                break;
            }
            case R.id.radiobutton_syrup:{
                medicineReminder.setMedicineType("Syrup");
                break;
            }
            case R.id.radiobutton_injection:{
                medicineReminder.setMedicineType("Injection");
                break;
            }
            case R.id.radiobutton_pills:{
                medicineReminder.setMedicineType("Pills");
                break;
            }
            case R.id.radiobutton_homeopath:{
                medicineReminder.setMedicineType("Homeopath");
                break;
            }

            case R.id.radiobutton_before_meal: {

                // Each meal choice is logged as a Firebase Analytics event through KeyUtils.
                KeyUtils.triggerClickEvent(mFireBaseAnalytics,"before_meal");

                mShiftView.setVisibility(View.VISIBLE);
                mBeforeMealButton.setTextColor(ContextCompat.getColor(mContext, android.R.color.white));
                mAfterMealButton.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
                medicineReminder.setMealStatus("1");
                // Scrolls toward the bottom so the shift section, now visible, comes into view.
                mScrollView.scrollTo(mScrollView.getScrollX(), mScrollView.getBottom());


                if (!layoutSet) {//only in case if it isn't set we do this otherwise no point
                    return;
                }
                // A user change of meal status turns all four shifts off and clears their flags,
                // because the default time shown on a turned-on button depends on the meal status.
                resetShiftView();
                break;
            }
            case R.id.radiobutton_after_meal:{

                KeyUtils.triggerClickEvent(mFireBaseAnalytics,"after_meal");
                mShiftView.setVisibility(View.VISIBLE);

                mAfterMealButton.setTextColor(ContextCompat.getColor(mContext, android.R.color.white));
                mBeforeMealButton.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
                medicineReminder.setMealStatus("0");
                mScrollView.scrollTo(mScrollView.getScrollX(), mScrollView.getBottom());


                if (!layoutSet) {//only in case if it isn't set we do this otherwise no point
                    return;
                }
                resetShiftView();
                break;
            }

        }//switch(radioButtonId)

    }//onCheckedChanged(RadioGroup radioGroup, @IdRes int radioButtonId)

    private void hideKeyboard(View view) {
        String methodDetails = "hideKeyboard()";
        Log.d(TAG,methodDetails);

        // Forcing the window's soft input state to hidden keeps the keyboard from coming back on
        // its own, and the token call closes it now; the fragment must be attached, since
        // getActivity() is used.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }//hideKeyboard(View view)

    public int dpToPx() {
        String methodDetails = "dpToPx()";
        Log.d(TAG,methodDetails);

        // Turns 56 dp into pixels with the horizontal physical dpi: at an xdpi of 320 it gives 56
        // × 2 = 112, and at 160 it gives 56.
        return Math.round(56 * (getContext().getResources().getDisplayMetrics().xdpi / 160f));
    }//dpToPx()

    /**
     * Show date picker dialog and fetch the date picked. It then sets textView text to the date picked.
     */
    private void showDatePicker() {
        String medicineDetails="showDatePicker(): Shows calendar";
        Log.d(TAG,medicineDetails);

        Log.d(DashboardActivity.class.getName(),"This method is being called 1");
        // The picker opens on today's date.
        final Calendar cal = Calendar.getInstance();
        int cYear = cal.get(Calendar.YEAR);
        int cMonth = cal.get(Calendar.MONTH);
        int cDay = cal.get(Calendar.DATE);
        DatePickerDialog.OnDateSetListener datePicker = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar dateCalendar = Calendar.getInstance();
                // Only the date fields change; the time of day stays that of the current moment.
                dateCalendar.set(year, month, day);

                Date selectedDate = dateCalendar.getTime();
                // The button shows the short day-month form, while the reminder keeps the full
                // day-month-year string that checkIfFieldsEmpty and the database save read.
                SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MMM", Locale.getDefault());
                String selectedDateStr = sdf2.format(selectedDate);
                Log.d(DashboardActivity.class.getName(), " datepicker date is " + selectedDate.getTime());
                start_date_calender.setText(selectedDateStr);

                SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                String selectedDateString = sdf1.format(selectedDate);
                medicineReminder.setReminderStartDate(selectedDateString);
            }
        };
        Log.d(DashboardActivity.class.getName(),"This method is being called 2");

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), datePicker, cYear, cMonth, cDay);
        // The earliest date allowed is 10000 ms before now, so today can still be picked while
        // past days cannot.
        datePickerDialog.getDatePicker().setMinDate(new Date().getTime()-10000);

        datePickerDialog.setTitle("Start Date");
        datePickerDialog.show();
        Log.d(DashboardActivity.class.getName(),"This method is being called 3");

    }//showDatePicker()

    private long getStartDate(Button button) {

        String medicineDetails="getStartDate()";
        Log.d(TAG,medicineDetails);

        // For today the current instant is returned with its time of day.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        String sDate = sdf.format(new Date());

        Date date = new Date();
        Calendar cal = Calendar.getInstance();

        if (button.getId() == R.id.start_date_today) {
            Log.d(DashboardActivity.class.getName(), "value of date here for today is " + date.getTime());
            return date.getTime();//new Date().getTime() gives us today's value on millis after the epoch
        } else {

            try {
                // Formatting today to a day-month-year string and parsing it back sets the
                // calendar to local midnight, so tomorrow's value is midnight of the next day. If
                // parsing fails, the exception goes to Crashlytics and the calendar keeps the
                // current time.
                cal.setTime(sdf.parse(sDate));
            } catch (ParseException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
            cal.add(Calendar.DATE, 1);
            Log.d(DashboardActivity.class.getName(), "value of date here for tomorrow is " + cal.getTime().getTime());
            return cal.getTime().getTime();//date tomorrow in millis from epoch
        }

    }//getStartDate()

    private void checkCameraAndStoragePermission() {
        String methodDetails="checkCameraAndStoragePermission()";
        Log.d(TAG,methodDetails);

        String[] perms = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // Without the storage permission, requestPermissions is called with request code 333, and
        // onRequestPermissionsResult routes the answer back through EasyPermissions.
        if (EasyPermissions.hasPermissions(getContext(), perms)) {
            selectImage();
        } else {
            // Do not have permissions, request them now
            requestPermissions(perms, 333);
        }
    }//checkCameraAndStoragePermission()

    private void selectImage() {
        String methodDetails="selectImage()";
        Log.d(TAG,methodDetails);

        // The chooser offers camera and gallery sources; its result comes back to onActivityResult
        // under request code 999.
        Intent chooseImageIntent = CropImage.getPickImageChooserIntent(getContext(),
                "Select Medicine Image", false, true);
        startActivityForResult(chooseImageIntent, 999);
    }//selectImage()

    private void startCropImageActivity(Uri imageUri) {
        String methodDetails="startCropImageActivity(), ImageURI: "+ imageUri;
        Log.d(TAG,methodDetails);

        // The cropper reports back to this fragment's onActivityResult with
        // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri).start(
                mContext, this);
    }//startCropImageActivity(Uri imageUri)

    public void updateSessionCardByAddReminder(String MorningTimeToSet, int WhichCard) {
        String medicineDetails="updateSessionCardByAddReminder(), Which Card: "+ WhichCard;
        Log.d(TAG,medicineDetails);

        TextView upperTextView = null;

        // The card index matches the one onClick passes to createTimeSelectionDialog: 0 morning, 1
        // afternoon, 2 evening, and any other value the night card.
        switch (WhichCard) {
            case 0:
                upperTextView = upperTextViewMorning;
                break;

            case 1:
                upperTextView = upperTextViewAfternoon;
                break;

            case 2:
                upperTextView = upperTextViewEvening;
                break;

            default:
                upperTextView = upperTextViewNight;
                break;
        }
        // Only the upper text changes, replacing the default time that selectShiftButton drew when
        // the slot was turned on.
        upperTextView.setText(MorningTimeToSet);
    }

    private String antiOrPostMeridian(String timeInTwentyFourFormat){
        String methodDetails="antiOrPostMeridian(), TimeIn24Hours: "+ timeInTwentyFourFormat;
        Log.d(TAG,methodDetails);

        methodDetails="checkIfFieldsEmpty()";
        Log.d(TAG,methodDetails);

        String time = "";
        String antiOrPost = " AM";
        // Expects "hour:minute" with integer parts, or parsing throws.
        String[] timeSplit = timeInTwentyFourFormat.split(":");
        int hour = Integer.parseInt(timeSplit[0]);
        int min = Integer.parseInt(timeSplit[1]);
        // Hours from 12 to 23 are PM and hour 24 stays AM; hours 13 and above lose 12. For example
        // "13:05" gives "1:05 PM", "9:30" gives "9:30 AM" and "12:00" gives "12:00 PM".
        if (hour >= 12 && hour != 24){
            antiOrPost = " PM";
        }
        if (hour >= 13){
            hour = hour - 12;
        }
        // Minutes below 10 get a leading zero, so 5 is shown as "05" and 0 as "00".
        if (min < 10){
            time = hour + ":0" + min + antiOrPost;
        } else if (min != 0){
            time = hour + ":" + min + antiOrPost;
        } else if (min == 0){
            time = hour + ":" + min + "0" + antiOrPost;
        }
        return time;
    }

    /**
     * Checks that all fields of the reminder are filled and shows a snackbar
     * for the first one that is missing.
     *
     * @return true if all fields are filled and false if some field is empty.
     */
    private boolean checkIfFieldsEmpty() {
        String methodDetails="checkIfFieldsEmpty()";
        Log.d(TAG,methodDetails);

        // Closing the keyboard first keeps the snackbar from being covered.
        if (mMedicineNameView.isFocused()) {
            hideKeyboard(mMedicineNameView);
        }
        // Checks run in screen order and stop at the first gap, so only one snackbar shows per
        // save attempt.
        if (mMedicineNameView.getText().toString().equals("")) {
            mMedicineNameView.requestFocus();
            mKeyUtils.setSnackBar(mScrollView, "Please enter Medicine Name");
        } else if (medicineTypeRadioGroup.getCheckedRadioButtonId() == -1) {
            mKeyUtils.setSnackBar(mScrollView, "Please Select Medicine Type");
        } else if (!dosage_btn_editable.isChecked()) {
                mKeyUtils.setSnackBar(mScrollView, "Please Select Medicine Dosage");
        } else if(!duration_btn_editable.isChecked()){
            mKeyUtils.setSnackBar(mScrollView, "Please Select Medicine Duration");
        } else if (medicineReminder.getReminderStartDate().equals("")) {
            mKeyUtils.setSnackBar(mScrollView, "Please Select Start Date");
        } else if (mealStatusRadioGroup.getCheckedRadioButtonId() == -1) {
            mKeyUtils.setSnackBar(mScrollView, "Please Select either BeforeMeal or AfterMeal");
        } else if (!(mMorningShiftButton.isSelected() || mAfternoonShiftButton.isSelected()
                || mEveningShiftButton.isSelected() || mNightShiftButton.isSelected())) {
            mKeyUtils.setSnackBar(mScrollView, "Please Select Timings");
        } else {

            //all fields are properly filled
            return true;
        }
        return false;   // if we reach here means some fields are empty so we must return false.

    }


    public void showAlertDialogOnBackPressed() {

        String medicineDetails="showAlertDialogOnBackPressed()";
        Log.d(TAG,medicineDetails);

        // Asks the user whether to save before leaving; the answer decides between saving and
        // throwing the reminder away.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setMessage("Do you want to save the changes?");

        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Saving checks the fields first; if one is missing, a snackbar shows and nothing
                // is saved.
                saveMedicineReminderInfoToDatabase();
            }
        });
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The fresh reminder is marked unchanged, so a later onBackPressHandle call takes
                // its hide-and-switch branch instead of asking again.
                medicineReminder = new MedicineReminder();
                medicineReminder.setIfValueChanged(false);
                dialogInterface.cancel();
                getActivity().onBackPressed();
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    @Override
    public void onCreateOptionMenuHandle() {

    }

    /**
     * implemented from BackPressInterface
     */
    @Override
    public void onBackPressHandle() {

        String medicineDetails="onBackPressHandle()";
        Log.d(TAG,medicineDetails);

        // mContext is set from getActivity() in onCreate, so this is the same DashboardActivity
        // cast there.
        DashboardActivity dashboardActivity = (DashboardActivity) mContext;
        Log.d(DashboardActivity.class.getName(), "The value of ifChangesMade is " + ifChangesMade);
        // The first log line shows the value left from the previous back press; the flag is only
        // refreshed here.
        ifChangesMade = medicineReminder.ifValueChanged();
        Log.d(DashboardActivity.class.getName(), "The value of ifChangesMade is1 " + ifChangesMade);

        if (ifChangesMade) {
            showAlertDialogOnBackPressed();
        } else {
            // With nothing changed, the reminder is thrown away and the add-reminder fragment is
            // shown in place of the one now visible.
            medicineReminder = new MedicineReminder();

            dashboardActivity.hideFragment(dashboardActivity.mCurrentVisibleFragment);
            dashboardActivity.showFragment(dashboardActivity.mAddReminderFragment);
            // The toolbar title is reset only when the activity has an action bar.
            if (dashboardActivity.mActionBar != null) {
                dashboardActivity.mToolbarLogoTv.setText(getResources().getString(R.string.menu_add_reminders));
                dashboardActivity.mToolbarLogoTv.setBackgroundResource(0);
            }
        }
    }

    /**
     * Saves this medicine reminder to the database, or updates the stored one in edit mode,
     * then sets the first alarms and notifies the activity.
     */
    public void saveMedicineReminderInfoToDatabase() {

        String medicineDetails="saveMedicineReminderInfoToDatabase()";
        Log.d(TAG, medicineDetails);

        // Nothing is written unless every field passes; the reminder and views stay as they are
        // for another try.
        if (checkIfFieldsEmpty()) {
            medicineReminder.setMedicineName(mMedicineNameView.getText().toString()); // take the name as currently entered, it may have been changed in edit mode
            // In edit mode the row is found by the name as loaded, mSelectedMedicineName, while
            // the reminder carries the possibly edited name.
            if (flagForUpdate) {
                KeyUtils.triggerClickEvent(mFireBaseAnalytics,"edit_reminder");

                mBelmelorDatabaseHelper.updateMedicineDetails(mSelectedMedicineName, mContext, medicineReminder);
            } else {
                KeyUtils.triggerClickEvent(mFireBaseAnalytics,"add_reminder");

                mBelmelorDatabaseHelper.saveMedicineReminder(getContext(), medicineReminder);
            }
            ReminderUtility reminderUtility = new ReminderUtility();
            // The meal status "1" or "0" is passed as an int with the four slot states, read from
            // the buttons rather than the reminder flags.
            reminderUtility.setTimerOnFirst(Integer.parseInt(medicineReminder.getMealStatus()), mMorningShiftButton.isSelected(), mAfternoonShiftButton.isSelected(), mEveningShiftButton.isSelected(), mNightShiftButton.isSelected(), getContext());

            // The host learns of the save only after the database write and the first alarms are
            // set.
            mChangeTimeInterface.saveClickMedicineInfo();
            // A fresh reminder makes the next entry start from default values.
            medicineReminder = new MedicineReminder();
        }

    }

    /**
     * Selects/deselects shift button depending on what is selected an what is not.
     * deselect=turn off and select= turn on the buttons.
     *
     * @param ShiftTime    is the actual title of the button
     * @param mealStatus   is whether it is before meal or after meal
     * @param ButtonState  whether the button is turned on or off
     * @param upperView    which is the upper text view part
     * @param lowerView    which is the lower text view part
     */
    private void selectShiftButton(String ShiftTime,
                                   String mealStatus,
                                   Boolean ButtonState,
                                   TextView upperView,
                                   TextView lowerView) {
        String medicineDetails ="selectShiftButton(), ShiftTime: "+ ShiftTime+
                ", MealStatus: "+ mealStatus +
                ", ButtonState: "+ ButtonState;
        Log.d(TAG,medicineDetails);

        // The upper text view's parent is the slot's layout, the same view onClick reads
        // isSelected from, so its selected state tracks the drawn state.
        LinearLayout buttonLayout = (LinearLayout) upperView.getParent();
        // ButtonState means the button is on now: false draws it on, true draws it off. Callers
        // toggle by passing the current state and force a state by passing its opposite.
        if (!ButtonState) {
            //if button is not selected, turn it on
            upperView.setBackgroundResource(ShiftButton.BACKGROUND_COLOR_BUTTON_ON_UPPER);
            lowerView.setBackgroundResource(ShiftButton.BACKGROUND_COLOR_BUTTON_ON_LOWER);
            upperView.setTextColor(ContextCompat.getColor(mContext, ShiftButton.TEXT_COLOR_BUTTON_ON_UPPER));
            lowerView.setTextColor(ContextCompat.getColor(mContext, ShiftButton.TEXT_COLOR_BUTTON_ON_LOWER));

            Log.d(DashboardActivity.class.getName(), "Default Time is " + shiftButtonData.get(ShiftTime).getDefaultTime(mealStatus));
            // The on state shows the slot's default time for the given meal status, turned from
            // 24-hour text into AM/PM by antiOrPostMeridian.
            upperView.setText(antiOrPostMeridian(shiftButtonData.get(ShiftTime).getDefaultTime(mealStatus)));
            lowerView.setText(shiftButtonData.get(ShiftTime).getShiftName());

            upperView.setTextSize(16);
            lowerView.setTextSize(12);

            upperView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // When on, the lower text carries the slot's lower icon on its left and the upper text
            // carries none.
            lowerView.setCompoundDrawablesWithIntrinsicBounds(shiftButtonData.get(ShiftTime).getDrawableResourceIdLower(), 0, 0, 0);
            buttonLayout.setSelected(true);

        } else {
            //if button is selected, turn it off
            upperView.setBackgroundResource(ShiftButton.BACKGROUND_COLOR_BUTTON_OFF_UPPER);
            lowerView.setBackgroundResource(ShiftButton.BACKGROUND_COLOR_BUTTON_OFF_LOWER);
            upperView.setTextColor(ContextCompat.getColor(mContext, ShiftButton.TEXT_COLOR_BUTTON_OFF_LOWER));
            lowerView.setTextColor(ContextCompat.getColor(mContext, ShiftButton.TEXT_COLOR_BUTTON_OFF_LOWER));

            // The off state shows the slot name above and its time range below, e.g. "Morning"
            // over "6AM TO 12PM".
            upperView.setText(shiftButtonData.get(ShiftTime).getShiftName());
            lowerView.setText(shiftButtonData.get(ShiftTime).getTimeRange());

            upperView.setCompoundDrawablesWithIntrinsicBounds(0, shiftButtonData.get(ShiftTime).getDrawableResourceIdUpper(), 0, 0);
            lowerView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            upperView.setTextSize(12);
            lowerView.setTextSize(12);
            buttonLayout.setSelected(false);

        }
    }

    /**
     * The host implements this and is called once after each successful save.
     */
    public interface ChangeTimeInterface {
        void saveClickMedicineInfo();
    }

    @Override
    public boolean onLongClick(View view) {
        String methodDetails="onLongClick()";
        Log.d(TAG,methodDetails);

        hideKeyboard(view);
        switch (view.getId()) {

            case R.id.duration_btn_add:
                methodDetails="onLongClick(), Duration button add clicked";
                Log.d(TAG,methodDetails);
                duration_btn_editable.setChecked(true);
                duration_btn_editable.setTextColor(ContextCompat.getColor(mContext, android.R.color.white));
                // Posts the first ValueUpdater at once; it steps the duration by one day and keeps
                // stepping every 200 ms while the button stays pressed.
                valueLongPressedHandler.post(new ValueUpdater());
                break;
            case R.id.duration_btn_substract:
                methodDetails="onLongClick(), Duration button subtract clicked";
                Log.d(TAG,methodDetails);
                duration_btn_editable.setChecked(true);
                duration_btn_editable.setTextColor(ContextCompat.getColor(mContext, android.R.color.white));
                valueLongPressedHandler.post(new ValueUpdater());
                break;

        }

        return false;
    }

    private void incrementDuration() {
        String methodDetails="incrementDuration()";
        Log.d(TAG,methodDetails);

        // Used only by ValueUpdater. The reminder and the toggle text change together, but the
        // toggle's checked state is set by onLongClick before the repeats start.
        medicineReminder.setMedicineDuration(medicineReminder.getMedicineDuration() + 1);
        duration_btn_editable.setText(String.valueOf(medicineReminder.getMedicineDuration()));
    }

    private void decrementDuration() {
        String methodDetails="decrementDuration()";
        Log.d(TAG,methodDetails);

        // Each step lowers the duration by one day with no lower limit.
        medicineReminder.setMedicineDuration(medicineReminder.getMedicineDuration() - 1);
        duration_btn_editable.setText(String.valueOf(medicineReminder.getMedicineDuration()));
    }

}//ReminderDetailsFragment
