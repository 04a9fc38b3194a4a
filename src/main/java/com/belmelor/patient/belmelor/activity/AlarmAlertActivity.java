package com.belmelor.patient.belmelor.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.format.Time;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.adapter.MedicineListAdapter;
import com.belmelor.patient.belmelor.constants.BelmelorConstants;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.demoGlowPad.GlowPadView;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.helper.ReminderUtility;
import com.belmelor.patient.belmelor.killAlarmScreen.Exitor;
import com.belmelor.patient.belmelor.model.MedicineReminder;
import com.belmelor.patient.belmelor.receiver.AlarmReceiver;

import java.util.ArrayList;

/**
 * This class provides the Reminder Alarm which is visible over the lock screen
 * and to complete the {@link AlarmAlertActivity} user can either trigger
 * the Off or Snooze feature.
 */

public class AlarmAlertActivity extends AppCompatActivity {

    /**
     * @var {@link #TAG} Stores the name of this class
     * @var {@link #MAX_ITERATION_WITHOUT_ANY_ACTION} Maximum number of repeats without any action
     *                after which the alarm snoozes on its own
     * @var {@link #REPEAT_INTERVAL} Contain the interval value after which it again
     *                run the runnable
     * @var {@link #VIBRATION_TIME} Contain the time upto when vibration occurs
     * @var {@link #mRingtone} Ringtone which plays at the alarm time
     * @var {@link #mRunnable} Interface Runnable for running the handler
     * @var {@link #mHandler} Handle the runnable for setting the alarm for specified time
     * @var {@link #mGlowPadView} Custom view used by {@link AlarmAlertActivity} for Off and Snooze
     * @var {@link #vibrator} Vibrator which vibrate at the alarm time
     * @var {@link #mRecyclerView} Recyclerview item which contain the icon image of medicine for a single
     *                           alarm
     * @var {@link #mTimeCounter} Contain the numbers incrementing on every Runnable to check maximum
     *                           upto specified value there is no action taken by user
     * @var {@link #mMedicineRemindersList} ArrayList contain list of medicines for a single alarm
     * @var {@link #mSession} Contain the session(Morning, Afternoon, etc.) for the medicine's alarm
     * @var {@link #mTime} Contain the time (8:00 am, 2:00 pm, etc.) for the medicine's alarm
     * @var {@link #mPatientName} Stores the name of the user
     * @var {@link #mMealStatus} Stores whether the medicine is before_meal or after_meal
     * @run {@link #initViews()} Initialize the views
     */
    private static final String TAG = AlarmAlertActivity.class.getSimpleName();
    /**
     * With one tick every REPEAT_INTERVAL and mTimeCounter starting at 1, the 60th tick snoozes,
     * so the alarm rings for about 59 seconds (ticks at 0 s through 59 s) before snoozing on its
     * own.
     */
    private static final int MAX_ITERATION_WITHOUT_ANY_ACTION = 60;
    private static final long REPEAT_INTERVAL = 1000;
    /**
     * Length of each short buzz in milliseconds, repeated once per tick.
     */
    private static final long VIBRATION_TIME = 100;
    private RecyclerView mRecyclerView;
    private GlowPadView mGlowPadView;
    private Vibrator vibrator;
    private int mTimeCounter;
    private Handler mHandler;
    private Runnable mRunnable;
    private Ringtone mRingtone;
    private ArrayList<MedicineReminder> mMedicineRemindersList = null;
    private String mSession;
    private String mTime;
    private String mPatientName;
    private String mPatientGender;
    private TextView mMealStatus;
    /**
     * Starts {@link Exitor} in a new, cleared task that is excluded from recents,
     * so that the alarm screen is closed and hidden.
     */
    private void finishAndHide() {
        Log.d(TAG, "finishAndHide(): finishAndHide called");
        Intent intent = new Intent(this, Exitor.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    /** Method to turn the gender character which is passed as a parameter into a title.
     *  @param gender contain the character for male and female
     *  @return the Gender in String for display
     */
    private String getGender(String gender) {
        Log.d(TAG, "getGender(): Fetch gender");
        // Any code other than "M" or "F" gives an empty prefix. A null argument would throw, so
        // the caller checks for null first.
        switch (gender) {
            case "M":
                return "Mr ";
            case "F":
                return "Mrs ";
            default:
                return "";
        }
    }

    /**
     * Initialize the views like {@link #mRecyclerView} which lists the medicines of this alarm and
     * {@link #mGlowPadView} which is the custom made view to get the Off or Snooze action from the user
     */
    private void initViews() {
        Log.d(TAG, "initViews(): Initializing views");
        mRecyclerView = findViewById(R.id.medicine_name_recyclerview);
        mGlowPadView = findViewById(R.id.glow_pad_view);

        mGlowPadView.ping();
        mGlowPadView.setOnTriggerListener(new GlowPadView.OnTriggerListener() {
            @Override
            public void onGrabbed(View v, int handle) {
            }

            @Override
            public void onReleased(View v, int handle) {
            }

            @Override
            public void onGrabbedStateChange(View v, int handle) {
            }

            @Override
            public void onFinishFinalAnimation() {
            }

            @Override
            public void onTrigger(View v, int target) {
                int resId = mGlowPadView.getResourceIdForTarget(target);
                switch (resId) {
                    case R.drawable.ic_action_alarm_off:
                        // Request code 50 is the same one snooze() uses for its PendingIntent.
                        new ReminderUtility().cancelAlarm(BelmelorConstants.CANCEL_ALARM_REQUEST_CODE, AlarmAlertActivity.this);
                        break;
                    case R.drawable.ic_alarm_snooze:
                        snooze();
                        break;
                }

                // finishAndRemoveTask() exists only from Lollipop. Older versions close and hide
                // the screen through Exitor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                } else {
                    finishAndHide();
                }
            }
        });
        mMealStatus = findViewById(R.id.text_meal);
        TextView userName = findViewById(R.id.text_patient_name);
        // mPatientName must be at least one character, or substring(0, 1) throws. The first letter
        // is upper-cased, so "abc" with gender "M" shows "Mr Abc".
        userName.setText(((mPatientGender == null) ? "Mr/Mrs " : getGender(mPatientGender))
                + mPatientName.substring(0, 1).toUpperCase() +
                mPatientName.substring(1));
    }

    /**
     * This method will set the medicine list on the alarm and the meal status (Before meal when the
     * status is 1, otherwise After meal) on the specified placeholder for that view
     */
    private void setMedicineIcon() {
        Log.d(TAG, "setMedicineIcon()");
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        MedicineListAdapter medicineListAdapter =
                new MedicineListAdapter(this, mMedicineRemindersList);
        mRecyclerView.setAdapter(medicineListAdapter);
        Log.d(TAG, "LOG NULL " + mMedicineRemindersList.size());
        // The meal status is read from the first medicine only. The list must be non-null and
        // non-empty, and the value must parse as an integer, or parseInt throws.
        String isBefore = mMedicineRemindersList.get(0).getMealStatus();
        Log.d(TAG, "isBefore : " + isBefore);
        int status = Integer.parseInt(isBefore);
        if (status == 1) {
            mMealStatus.setCompoundDrawablesWithIntrinsicBounds
                    (ContextCompat.getDrawable(this, R.drawable.before_meal_new), null, null, null);
            mMealStatus.setText(getResources().getString(R.string.before_meal_text));
        } else {
            mMealStatus.setCompoundDrawablesWithIntrinsicBounds
                    (ContextCompat.getDrawable(this, R.drawable.after_meal_new), null, null, null);
            mMealStatus.setText(getResources().getString(R.string.after_meal_text));
        }
    }

    /**
     * Schedules the same alarm again five minutes from now through {@link AlarmManager}
     * and tells the user that the reminder was snoozed.
     */
    private void snooze() {
        Log.d(TAG, "snooze()");
        AlarmManager alarmManager =
                (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(this, AlarmReceiver.class);
        Bundle bundle = new Bundle();
        // Session and time are copied into the snooze broadcast so the alarm that fires again
        // carries the same details.
        bundle.putString("alarm_type", mSession);
        bundle.putString("alarm_time", mTime);
        alarmIntent.putExtras(bundle);

        // FLAG_UPDATE_CURRENT with the fixed request code 50 keeps a single snooze PendingIntent.
        // AlarmManager replaces any earlier alarm set for it, so snoozing again moves the alarm
        // rather than adding one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                BelmelorConstants.CANCEL_ALARM_REQUEST_CODE, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Time variable to get a specific time
        long currentTime = System.currentTimeMillis();
        // 300000 ms = 5 min × 60 s × 1000 ms.
        long alarmTime = currentTime + 300000;
        Time time = new Time();
        time.set(alarmTime);

        // On Jelly Bean, set() fires at the given time.
        if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) ||
                (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) ||
                (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            alarmManager.set(AlarmManager.RTC_WAKEUP
                    , alarmTime
                    , pendingIntent);
        }
        // From KitKat, set() may be delayed by the system, so setExact() is used to keep the
        // five-minute snooze on time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP
                            , alarmTime
                            , pendingIntent);
        }
        Toast.makeText(this, "Reminder Snoozed for 5 min",
                Toast.LENGTH_LONG).show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate(): onCreate called");
        // These flags show the alarm over the lock screen, wake the display and keep it on while
        // ringing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        setContentView(R.layout.alarm_alert);

        // The medicine list, session and time come from the intent that opened this screen. The
        // session and time are reused by snooze().
        mMedicineRemindersList = getIntent().getParcelableArrayListExtra("medicines_list");
        mSession = getIntent().getStringExtra("alarm_type");
        mTime = getIntent().getStringExtra("alarm_time");
        BelmelorDatabaseHelper myDatabase = BelmelorDatabaseHelper.getInstance(this);
        String patientId = myDatabase.getPrimaryPatientId(this);
        // Index 0 holds the name and index 1 the gender. Both must be read before initViews(),
        // which builds the greeting from them.
        String[] data = myDatabase.getMemberName(patientId);
        mPatientName = data[0];
        mPatientGender = data[1];
        initViews();
        // Runs after initViews() because it uses mRecyclerView and mMealStatus.
        setMedicineIcon();
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        mRingtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause(): onPause called");
        // mHandler and mRunnable are created in onStart(), which always runs before onPause().
        // Removing the callback stops the ringing loop.
        mRingtone.stop();
        vibrator.cancel();
        mHandler.removeCallbacks(mRunnable);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume(): onResume called");
        // mHandler and mRunnable are created in onStart(), which always runs before onResume().
        // Posting the callback starts the ringing loop again after every onPause().
        mHandler.post(mRunnable);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.d(TAG, "onStart(): onStart called");
        // The count restarts on every onStart(), so the auto-snooze limit applies again from the
        // start each time the screen returns.
        mTimeCounter = 1;

        mHandler = new Handler();
        mRunnable = new Runnable() {
            public void run() {
                Log.d(TAG, "inside runnable");
                mGlowPadView.mIsTouchOnView = true;
                mGlowPadView.ping();
                vibrator.vibrate(VIBRATION_TIME);
                mRingtone.play();

                // Tick 60 snoozes and closes instead of posting again. Earlier ticks post the next
                // tick first and then increment the counter.
                if (mTimeCounter == MAX_ITERATION_WITHOUT_ANY_ACTION) {
                    Log.d(TAG, "counter : " + mTimeCounter);
                    snooze();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        finishAndRemoveTask();
                    } else {
                        finishAndHide();
                    }
                } else {
                    mHandler.postDelayed(this, REPEAT_INTERVAL);
                    mTimeCounter++;
                }
            }
        };
    }
}
