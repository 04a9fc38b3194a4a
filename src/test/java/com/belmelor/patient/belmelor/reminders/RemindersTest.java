/*
 * Drives medicine reminders end to end. Each test logs in, opens the reminders summary from the
 * dashboard's floating buttons, and then either fills the medicine form or fires scheduled alarms
 * through Robolectric's shadow alarm manager. Alarms are looked up by the request code of their
 * PendingIntent: MORNING_BEFORE_MEAL for the session alarm and SNOOZE for the snooze, and a null
 * lookup counts as cancelled. After every click that posts work, the main looper is drained with
 * idle() before dialogs, fragments or alarms are inspected. Touch helpers build raw MotionEvents
 * to drive the custom time dial and the alarm screen's glow pad.
 */
package com.belmelor.patient.belmelor.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelor.patient.belmelor.AppTest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.AlarmAlertActivity;
import com.belmelor.patient.belmelor.activity.DashboardActivity;
import com.belmelor.patient.belmelor.demoGlowPad.GlowPadView;
import com.belmelor.patient.belmelor.model.MedicineReminder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Medicine reminders from the dashboard of a logged-in patient: the summary, the medicine form,
 * the session timings and their alarms, and the alarm screen.
 */
public class RemindersTest extends AppTest {

    /**
     * Request codes of the scheduled PendingIntents. alarm() matches alarms by these codes.
     */
    private static final int MORNING_BEFORE_MEAL = 102;
    private static final int SNOOZE = 50;

    /**
     * Set fresh before each test.
     */
    private Application mApp;
    private DashboardActivity mActivity;

    @Before
    public void openReminders() {
        mApp = RuntimeEnvironment.getApplication();
        // Logging in before the dashboard is built lets the screen open as the seed patient.
        loggedIn("9876543210");
        // The device's alarm sound, which the alarm screen rings.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mApp, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        mActivity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Opens the dashboard's floating menu, then its reminders entry. The idle that follows
        // runs the posted fragment transaction.
        mActivity.findViewById(R.id.dashboard_fab).performClick();
        mActivity.findViewById(R.id.fab_reminders).performClick();
        idle();
    }

    @Test
    public void addEditDeleteMedicineAndSwitchSessionAlarm() {
        View summary = mActivity.mAddReminderFragment.getView();
        // A new login starts with no medicines, so the empty view is shown.
        assertTrue(summary.findViewById(R.id.no_medicines_view).isShown());

        summary.findViewById(R.id.fab_add_reminder).performClick();
        idle();
        // Saving an empty form must show the name error and keep the details fragment visible.
        save();
        assertNotNull(findText(root(), "Please enter Medicine Name"));
        assertTrue(mActivity.mReminderDetailsFragment.isVisible());

        fillMedicine("Crocin");
        save();
        assertTrue(mActivity.mAddReminderFragment.isVisible());
        // Saving returns to the summary with a 1.0 Tablet row at 8:00 and the morning before-meal
        // alarm scheduled.
        View row = row("Crocin");
        assertNotNull(findText(row, "1.0 Tablet"));
        assertNotNull(findText(row, "8:00"));
        assertNotNull(alarm(MORNING_BEFORE_MEAL));

        // The arrow reopens the form filled with the saved medicine. The fourth dosage button
        // changes the row to 3.0 Tablet.
        row.findViewById(R.id.arrow).performClick();
        idle();
        assertEquals("Crocin", ((EditText) mActivity.mReminderDetailsFragment.getView()
                .findViewById(R.id.medicine_name)).getText().toString());
        mActivity.mReminderDetailsFragment.getView().findViewById(R.id.dosage_btn_4).performClick();
        save();
        assertNotNull(findText(row("Crocin"), "3.0 Tablet"));

        Dialog timings = openMorningTimings();
        // Each tap on the before-meal switch toggles the session alarm: the first cancels it, the
        // second schedules it again.
        timings.findViewById(R.id.time_before_meal_switch).performClick();
        assertNull(alarm(MORNING_BEFORE_MEAL));
        timings.findViewById(R.id.time_before_meal_switch).performClick();
        assertNotNull(alarm(MORNING_BEFORE_MEAL));
        timings.findViewById(R.id.cancel).performClick();

        row("Crocin").findViewById(R.id.delete_alarm).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(findText(root(), "Crocin"));
        assertNull(alarm(MORNING_BEFORE_MEAL));
    }

    @Test
    public void changingTheDefaultTimeMovesTheAlarm() {
        addMedicine("Crocin");
        Dialog timings = openMorningTimings();
        // With value 88, dragDial touches the dial at -118 degrees, and the dialog must then read
        // 8:15 AM.
        dragDial(timings.findViewById(R.id.picker), 88);
        assertEquals("8:15 AM", ((TextView) timings.findViewById(R.id.before_meal)).getText().toString());
        timings.findViewById(R.id.ok_btn).performClick();
        idle();

        assertNotNull(findText(row("Crocin"), "8:15"));
        ShadowAlarmManager.ScheduledAlarm moved = alarm(MORNING_BEFORE_MEAL);
        // The alarm's trigger time, read in the default zone, must be 8:15.
        assertEquals("8:15", clockTime(moved.getTriggerAtMs()));
        // The alarm, once rung, is set again for the next day at the new time.
        alarmManager().fireAlarm(moved);
        idle();
        assertEquals("8:15", clockTime(alarm(MORNING_BEFORE_MEAL).getTriggerAtMs()));
    }

    @Test
    public void alarmScreenListsTheDueMedicinesAndSnoozesOrDismisses() {
        addMedicine("Crocin");
        AlarmAlertActivity alarmScreen = ring();
        View screen = alarmScreen.getWindow().getDecorView();
        assertNotNull(findText(screen, "Crocin"));
        assertNotNull(findText(screen, "Before meal"));
        // The alarm screen lists the due medicine, its meal timing and the patient's name.
        assertNotNull(findText(screen, "Mr Ravi Patil"));

        // Taken just before the drag, so that the snooze's trigger can be compared against it.
        long now = System.currentTimeMillis();
        drag(alarmScreen.findViewById(R.id.glow_pad_view), R.drawable.ic_alarm_snooze);
        assertTrue(alarmScreen.isFinishing());
        ShadowAlarmManager.ScheduledAlarm snooze = alarm(SNOOZE);
        // The snooze must fall about five minutes after now: within one minute of now + 300000 ms.
        assertTrue(Math.abs(snooze.getTriggerAtMs() - now - 5 * 60 * 1000) < 60 * 1000);
        // The snooze's saved intent carries the session it belongs to.
        assertEquals("MorningBeforeMeal", shadowOf(snooze.operation).getSavedIntent().getStringExtra("alarm_type"));

        // Firing the snooze and ringing again opens a new alarm screen. Dismissing from that
        // screen leaves no snooze alarm.
        alarmManager().fireAlarm(snooze);
        alarmScreen = ring();
        drag(alarmScreen.findViewById(R.id.glow_pad_view), R.drawable.ic_action_alarm_off);
        assertTrue(alarmScreen.isFinishing());
        assertNull(alarm(SNOOZE));
    }

    @Test
    public void aMedicineTakenMorningAndEveningIsListedInBothSessions() {
        mActivity.mAddReminderFragment.getView().findViewById(R.id.fab_add_reminder).performClick();
        idle();
        fillMedicine("Crocin");
        // Adds the evening session. Its time dialog's OK keeps the default time.
        mActivity.mReminderDetailsFragment.getView().findViewById(R.id.evening_time_layout).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        save();

        // Whatever the time of day, the medicine has a row in each of its two sessions.
        RecyclerView summary = mActivity.mAddReminderFragment.getView().findViewById(R.id.medicines_summary_list);
        List<String> times = new ArrayList<>();
        // Collects the time and session of every row that names the medicine.
        for (int i = 0; i < summary.getChildCount(); i++) {
            View row = summary.getChildAt(i);
            if (findText(row, "Crocin") != null) {
                times.add(((TextView) row.findViewById(R.id.reminder_time)).getText() + " "
                        + ((TextView) row.findViewById(R.id.shift_name)).getText());
            }
        }
        // Sorted so that the check does not depend on which session the summary lists first.
        Collections.sort(times);
        assertEquals(List.of("8:00 AM", "8:00 PM"), times);
    }

    @Test
    public void theAlarmRingsOnAfterAPauseAndSnoozesByItself() {
        addMedicine("Crocin");
        alarmManager().fireAlarm(alarm(MORNING_BEFORE_MEAL));
        idle();
        ActivityController<AlarmAlertActivity> alarmScreen = Robolectric.buildActivity(AlarmAlertActivity.class,
                shadowOf(mApp).getNextStartedActivity()).setup();
        // A pause and resume must not count as an answer, so no snooze is set.
        alarmScreen.pause().resume();
        assertNull(alarm(SNOOZE));

        // Left ringing for a minute, the screen snoozes the alarm and closes on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertNotNull(alarm(SNOOZE));
        assertTrue(alarmScreen.get().isFinishing());
    }

    @Test
    public void theStartDateShowsInTheDevicesLanguage() {
        Locale locale = Locale.getDefault();
        // Locale.setDefault is process-wide, so the previous locale is restored in the finally
        // block.
        Locale.setDefault(new Locale("hi", "IN"));
        try {
            mActivity.mAddReminderFragment.getView().findViewById(R.id.fab_add_reminder).performClick();
            idle();
            fillMedicine("Crocin");
            // The expected date is built with the same pattern and locale, so the month name is in
            // Hindi.
            String today = new SimpleDateFormat("dd-MMM", Locale.getDefault()).format(new Date());
            assertEquals(today, ((TextView) mActivity.mReminderDetailsFragment.getView()
                    .findViewById(R.id.start_date_calendar)).getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    /*------ Steps ------*/

    private void addMedicine(String name) {
        // Opens the form, fills it and saves it, leaving one medicine with its morning alarm.
        mActivity.mAddReminderFragment.getView().findViewById(R.id.fab_add_reminder).performClick();
        idle();
        fillMedicine(name);
        save();
    }

    /**
     * A tablet, one a dose, for five days from today, before meal in the morning at the default
     * time.
     */
    private void fillMedicine(String name) {
        View form = mActivity.mReminderDetailsFragment.getView();
        ((EditText) form.findViewById(R.id.medicine_name)).setText(name);
        // Clicks in form order. The last click opens the morning time dialog, which needs an idle
        // before getLatestDialog can find it.
        for (int id : new int[]{R.id.radiobutton_tablet, R.id.dosage_btn_2, R.id.duration_btn_3,
                R.id.start_date_today, R.id.radiobutton_before_meal, R.id.morning_time_layout}) {
            form.findViewById(id).performClick();
        }
        idle();
        // OK keeps the dialog's default time.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        idle();
    }

    private void save() {
        // The save item exists only once the form's menu is inflated. It is sent straight to
        // onOptionsItemSelected, the same path a toolbar tap takes.
        MenuItem save = mActivity.mToolbar.getMenu().findItem(R.id.action_save_reminder);
        assertNotNull(save);
        mActivity.onOptionsItemSelected(save);
        idle();
    }

    private Dialog openMorningTimings() {
        RecyclerView cards = mActivity.mAddReminderFragment.getView().findViewById(R.id.alarms_summary_list);
        // Card 0 is used as the morning session's card.
        cards.getChildAt(0).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Rings the morning alarm and opens the alarm screen the receiver starts.
     */
    private AlarmAlertActivity ring() {
        // Fires the morning alarm. The receiver starts the alarm screen, which is recorded on the
        // application.
        alarmManager().fireAlarm(alarm(MORNING_BEFORE_MEAL));
        idle();
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(AlarmAlertActivity.class.getName(), started.getComponent().getClassName());
        ArrayList<MedicineReminder> due = started.getParcelableArrayListExtra("medicines_list");
        // Exactly one medicine must be listed as due, the one that was added.
        assertEquals(1, due.size());
        // The alarm screen is built by hand from the recorded intent and is idled so that its
        // setup work runs.
        AlarmAlertActivity alarmScreen = Robolectric.buildActivity(AlarmAlertActivity.class, started).setup().get();
        idle();
        return alarmScreen;
    }

    /*------ Helpers ------*/

    private static void idle() {
        // Runs every task already queued on the main looper, without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View root() {
        return mActivity.getWindow().getDecorView();
    }

    private ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Returns the first scheduled alarm with this request code, or null when none is left. The
     * tests read null as cancelled.
     */
    private ShadowAlarmManager.ScheduledAlarm alarm(int requestCode) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
                return alarm;
            }
        }
        return null;
    }

    private static String clockTime(long millis) {
        // Uses the default zone and a 24-hour clock with no hour padding, e.g. 8:15 as "8:15" and
        // 20:05 as "20:05".
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.HOUR_OF_DAY) + ":" + String.format("%02d", calendar.get(Calendar.MINUTE));
    }

    /**
     * The summary row of the medicine, with the row's expandable part.
     */
    private View row(String medicine) {
        View name = findText(mActivity.mAddReminderFragment.getView().findViewById(R.id.medicines_summary_list), medicine);
        assertNotNull(medicine + " is not in the summary", name);
        View row = name;
        // Climbs from the matched text view through its parents until it reaches the list item, so
        // the row includes its expandable part.
        while (row.getId() != R.id.reminder_list_item) {
            row = (View) row.getParent();
        }
        return row;
    }

    /**
     * Drags the before-meal pointer of the time dial to a value of the dial's scale (0 to 236, 10
     * a quarter hour), touching the dial in the direction the dial draws that value.
     */
    private static void dragDial(View dial, float value) {
        // Values up to 27 are shifted by 243 and larger ones by -116. The 90 degrees taken off
        // turn the angle so that 0 points straight up, since y grows downward. For example, 88
        // gives 88 - 116 - 90 = -118 degrees and 10 gives 163 degrees.
        double degrees = (value <= 27 ? value + 243 : value - 116) - 90;
        // A point one third of the dial's width out from the centre.
        float radius = dial.getWidth() / 3f + 1;
        float x = dial.getWidth() / 2f + (float) (radius * Math.cos(Math.toRadians(degrees)));
        float y = dial.getHeight() / 2f + (float) (radius * Math.sin(Math.toRadians(degrees)));
        // Down, move and up all at the same point, a tap that the dial handles as a drag to that
        // angle.
        touch(dial, MotionEvent.ACTION_DOWN, x, y);
        touch(dial, MotionEvent.ACTION_MOVE, x, y);
        touch(dial, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Drags the alarm screen's handle from the middle onto the target showing the drawable.
     */
    private static void drag(GlowPadView glowPad, int drawable) {
        // If target 0 shows the drawable, the handle goes a quarter of the width across; otherwise
        // it goes three quarters across. Both drags stay at mid-height.
        float target = glowPad.getResourceIdForTarget(0) == drawable ? 0.25f : 0.75f;
        float y = glowPad.getHeight() / 2f;
        touch(glowPad, MotionEvent.ACTION_DOWN, glowPad.getWidth() / 2f, y);
        touch(glowPad, MotionEvent.ACTION_MOVE, glowPad.getWidth() * target, y);
        touch(glowPad, MotionEvent.ACTION_UP, glowPad.getWidth() * target, y);
        // Runs the work that the chosen target posts, such as finishing the screen.
        idle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are both now, with no meta keys. The event is recycled
        // once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
