/*
 * Drives the dashboard's My Appointments screen under Robolectric against the shared stub server.
 * Each test adds its own appointments to the server's store, logs in, builds the dashboard, waits
 * for the app's sync flag, then taps cards, options and dialogs and checks both the lists and the
 * store. Every read or write of the store is inside synchronized on server.store(). That is the
 * same lock the server's answers take, so holding it can also delay a reply. setUp clears the sync
 * flag so that showMyAppointments waits for it to be set again. tearDown pauses any slot screen
 * and removes every appointment from FIRST_ID up.
 */
package com.belmelor.patient.belmelor.appointments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;


import com.belmelor.patient.belmelor.AppTest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.BookAppointmentsActivity;
import com.belmelor.patient.belmelor.activity.DashboardActivity;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.fragment.MyAppointmentsFragment;
import com.belmelor.patient.belmelor.fragment.RectangularProgressDialogFragment;
import com.belmelor.patient.belmelor.fragment.TrackFragment;
import com.belmelor.patient.belmelor.helper.DateTimeUtils;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.stub.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * My Appointments as the bottom navigation opens it after login, its lists synced from the server.
 */
public class MyAppointmentsTest extends AppTest {

    /**
     * The number openMyAppointments logs in with; the seeded members 5001 and 5002 belong to it.
     */
    private static final String PHONE = "9876543210";
    /** Ids of the appointments these tests add (the server's own start at 10001). */
    private static final long FIRST_ID = 9600;
    /**
     * The dashboard under test; the reschedule test replaces it with the one the slot screen's
     * close button starts.
     */
    private DashboardActivity mActivity;
    /**
     * Taken from the dashboard once My Appointments is selected; upcoming() and past() read their
     * lists from its view.
     */
    private MyAppointmentsFragment mFragment;
    /**
     * Set only by the reschedule test, so tearDown pauses it only when it is non-null.
     */
    private ActivityController<BookAppointmentsActivity> mSlotScreen;

    @Before
    public void setUp() {
        // The app sets this flag once the lists have synced; showMyAppointments waits for it, so
        // it must start each test false.
        KeyUtils.mShouldFetchPastAppointment = false;
    }

    @After
    public void tearDown() {
        // The slot screen's 30-second refresh thread stops when it is paused.
        if (mSlotScreen != null) {
            mSlotScreen.pause();
        }
        synchronized (server.store()) {
            // Only this class's appointments (ids of FIRST_ID and above) are removed, so the
            // server's seeded ones stay for the next test.
            server.store().appointments.removeIf(appointment -> appointment.id >= FIRST_ID);
        }
    }

    @Test
    public void upcomingAndPastAppointmentsFilteredByMember() {
        // An extra upcoming appointment for member 5002, so the member filter has something of
        // each member to keep or drop. Expected counts are computed from the store with count
        // rather than fixed.
        addAppointment(9601, 5002, 102, 1003, inIndia(3, 18, 0), "Confirmed");
        openMyAppointments();
        // With no member chosen, both members' appointments are listed.
        assertEquals(count(5001, true) + count(5002, true), upcoming().getAdapter().getItemCount());
        assertEquals(count(5001, false) + count(5002, false), past().getAdapter().getItemCount());

        // The lists reload after the spinner changes, so the new counts are waited for rather than
        // asserted at once.
        select("5002");
        waitFor(() -> upcoming().getAdapter().getItemCount() == count(5002, true)
                && past().getAdapter().getItemCount() == count(5002, false));
        for (View card : cards(upcoming())) {
            assertEquals("For Meera Patil", text(card, R.id.member_name));
        }
        // The spinner entry whose id is "0" lists both members again, as the following wait
        // checks.
        select("0");
        waitFor(() -> upcoming().getAdapter().getItemCount() == count(5001, true) + count(5002, true));
    }

    @Test
    public void cancelledAppointmentMovesToPast() {
        // Four days on at 11:00 India time: upcoming, and found by its date and hour.
        Instant time = inIndia(4, 11, 0);
        addAppointment(9602, 5001, 104, 1005, time, "Confirmed");
        openMyAppointments();
        int upcomingCount = upcoming().getAdapter().getItemCount();
        int pastCount = past().getAdapter().getItemCount();

        // The options rebind the list: the card is looked up again.
        tap(card(upcoming(), time).findViewById(R.id.options_image));
        tap(card(upcoming(), time).findViewById(R.id.cancel_layout));
        // Here the negative button is the one that goes on with the cancel, as the success text
        // checked next shows.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> dialogText().startsWith(mActivity.getString(R.string.successfully_cancelled)));
        // Closing the success alert; by then the lists are expected to have moved the card.
        dialogButton(DialogInterface.BUTTON_POSITIVE);

        synchronized (server.store()) {
            // The status the app sends when the patient cancels.
            assertEquals("cancel_by_patient_from_mob", server.store().appointment(9602).status);
        }
        assertEquals(upcomingCount - 1, upcoming().getAdapter().getItemCount());
        assertEquals(pastCount + 1, past().getAdapter().getItemCount());
        // The cancelled card is found in the past list by the same time and carries the
        // cancelled-by-patient label.
        assertEquals(mActivity.getString(R.string.cancel_by_patient), text(card(past(), time), R.id.cancel_noshow));
    }

    @Test
    public void trackShowsTheTimeLeft() {
        // Thirty-one minutes after the current whole minute. The track screen then shows 30 or 31
        // minutes, depending on whether the clock has passed into the next minute. Example: at
        // 10:15:40 the appointment is 10:46; read at 10:15 it is 31, at 10:16 it is 30.
        Instant time = Instant.now().truncatedTo(ChronoUnit.MINUTES).plus(31, ChronoUnit.MINUTES);
        addAppointment(9603, 5001, 105, 1007, time, "Confirmed");
        openMyAppointments();

        tap(card(upcoming(), time).findViewById(R.id.options_image));
        // Threads alive before Track opens; its countdown thread is an extra one, and the last
        // wait needs every thread then alive to be among these.
        List<Thread> timers = timerThreads();
        tap(card(upcoming(), time).findViewById(R.id.track_layout));
        // The Track dialog is looked up by the tag it is added with.
        TrackFragment track = (TrackFragment) mActivity.getSupportFragmentManager().findFragmentByTag("TAG_Track_Dialog");
        waitFor(() -> track.getView() != null && !text(track.getView(), R.id.time_left).isEmpty());
        // The screen compares hours and minutes only: past midnight the time is up.
        boolean sameDay = time.atZone(ZoneId.systemDefault()).toLocalDate().equals(LocalDate.now());
        // Example: at 23:45 the appointment falls at 00:16 the next day; sameDay is false and " 0
        // min" is expected.
        assertTrue(text(track.getView(), R.id.time_left).matches(sameDay ? " (30|31) min" : " 0 min"));
        assertEquals("Hi Ravi Patil,", text(track.getView(), R.id.hi_user_text));
        assertEquals(DateTimeFormatter.ofPattern("hh:mm a", Locale.getDefault()).format(time.atZone(ZoneId.systemDefault())),
                text(track.getView(), R.id.appointment_time));

        // Closing it shows the list again.
        track.getDialog().cancel();
        // Cancelling dismisses the dialog asynchronously, and the list is reloaded with every
        // upcoming appointment.
        waitFor(() -> track.getDialog() == null && upcoming().getAdapter().getItemCount() == count(5001, true) + count(5002, true));
        // The dashboard's record of the visible fragment returns to My Appointments.
        assertEquals(mFragment, mActivity.mCurrentVisibleFragment);
        // Its countdown ended with it.
        waitFor(() -> timers.containsAll(timerThreads()));
    }

    @Test
    public void healthRecordsSharedWithTheDoctorAndUnshared() {
        Instant time = inIndia(5, 10, 0);
        addAppointment(9604, 5001, 105, 1007, time, "Confirmed");
        openMyAppointments();
        // Kept from before the dialogs so its checked state can be read after them.
        CheckBox share = card(upcoming(), time).findViewById(R.id.share_health_record_check_box);

        // Ticking the box asks first; the positive button shares, and the server marks otpStatus
        // 1.
        tap(share);
        assertEquals(mActivity.getString(R.string.share_health_record_message), dialogText());
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> dialogText().equals(mActivity.getString(R.string.health_record_shared)));
        assertEquals(1, otpStatus(9604));

        // Unsharing asks first; "No" leaves the records shared.
        tap(share);
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        // Declining the revoke leaves the box ticked.
        assertTrue(share.isChecked());
        tap(share);
        assertEquals(mActivity.getString(R.string.revoke_health_record_message), dialogText());
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> dialogText().equals(mActivity.getString(R.string.health_record_revoked)));
        // A confirmed revoke sets otpStatus back to 0 on the server.
        assertEquals(0, otpStatus(9604));
    }

    @Test
    public void pastAppointmentFeedbackRecommendationAndBookAgain() {
        // Three days ago with status Diagnosed, so the appointment lands in the past list.
        Instant time = inIndia(-3, 12, 0);
        addAppointment(9605, 5001, 103, 1004, time, "Diagnosed");
        openMyAppointments();
        // Tapping a past card shows the past-appointment fragment in place of the list.
        tap(card(past(), time));
        View details = mActivity.mPastAppointmentFragment.getView();
        assertEquals(mActivity.mPastAppointmentFragment, mActivity.mCurrentVisibleFragment);
        assertEquals("Dr. Neha Sharma", text(details, R.id.doctor_name));

        // Feedback: an empty one is refused, a written one is sent.
        tap(details.findViewById(R.id.write_feedback_heading));
        // With the feedback box empty, done only shows the enter-feedback alert.
        tap(details.findViewById(R.id.done_image));
        assertEquals(mActivity.getString(R.string.enter_feedback), dialogText());
        ((EditText) details.findViewById(R.id.write_feedback)).setText("Clear advice");
        tap(details.findViewById(R.id.done_image));
        waitFor(() -> dialogText().equals(mActivity.getString(R.string.thanks_for_feedback)));
        // The sent text is shown back as the appointment's feedback.
        assertEquals("Clear advice", text(details, R.id.feedback));

        // Recommending the doctor counts once.
        tap(details.findViewById(R.id.like));
        waitFor(() -> dialogText().startsWith("Thanks for recommending"));
        // A second like gets the already-recommended message; the store shows the single
        // recommendation.
        tap(details.findViewById(R.id.like));
        assertEquals(mActivity.getString(R.string.appointment_recommended_msg), dialogText());
        synchronized (server.store()) {
            assertEquals("Clear advice", server.store().appointment(9605).feedback);
            assertTrue(server.store().appointment(9605).recommended);
        }

        // Book again: the doctor's slots at the same clinic, for the same member.
        tap(details.findViewById(R.id.book_appointment));
        // Book again starts the slot screen for this appointment's doctor, clinic and patient.
        Intent booking = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(BookAppointmentsActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals(103, booking.getLongExtra("appt_doctor_id", 0));
        assertEquals(1004, booking.getLongExtra("appt_address_id", 0));
        assertEquals(5001, booking.getLongExtra("appt_patient_id", 0));
        // The default of -1 is not returned, so appointment_id is present and set to 0.
        assertEquals(0, booking.getLongExtra("appointment_id", -1));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void rescheduledAppointmentMovesToTheNewSlot() {
        // Dr. Rahul Mehta, who is at his clinic (10 to 2, not on Sundays).
        int days = LocalDate.now(Store.IST).plusDays(6).getDayOfWeek() == DayOfWeek.SUNDAY ? 5 : 6;
        Instant time = inIndia(days, 10, 0);
        Instant newTime = inIndia(days, 11, 20);
        addAppointment(9606, 5002, 102, 1003, time, "Confirmed");
        openMyAppointments();
        tap(card(upcoming(), time).findViewById(R.id.options_image));
        tap(card(upcoming(), time).findViewById(R.id.reschedule_layout));

        // The doctor's slots; the new one, confirmed.
        mSlotScreen = Robolectric.buildActivity(BookAppointmentsActivity.class, shadowOf(mActivity).getNextStartedActivity()).setup();
        BookAppointmentsActivity slots = mSlotScreen.get();
        // slot taps the date strip's day, then finds the 11:20 slot formatted in the device's
        // zone.
        slot(slots, newTime).performClick();
        // The slot screen's confirmation is a platform AlertDialog, read through
        // ShadowAlertDialog, unlike the androidx alerts of alert().
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server must have the new time before the status screen's message is awaited.
        waitFor(() -> {
            synchronized (server.store()) {
                return server.store().appointment(9606).time.equals(newTime);
            }
        });
        // The status screen is the RectangularProgressDialogFragment among the slot screen's
        // fragments.
        DialogFragment status = (DialogFragment) slots.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof RectangularProgressDialogFragment).findFirst().get();
        TextView message = status.getDialog().findViewById(R.id.dialogMessage);
        View bar = status.getDialog().findViewById(R.id.rectangularProgressBar);
        // The bar needs a size before a bitmap for it can be made; createBitmap refuses a zero
        // width or height.
        waitFor(() -> bar.getWidth() > 0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            // The status screen's progress bar moves on as it is drawn.
            bar.draw(canvas);
            return message.getText().toString().startsWith("Appointment Successfully rescheduled");
        });

        // Closed, it goes back to the dashboard, where the appointment is at the new time.
        status.getDialog().findViewById(R.id.tryAgainButton).performClick();
        // Runs the click's posted work, which starts the dashboard.
        shadowOf(Looper.getMainLooper()).idle();
        Intent dashboard = shadowOf(slots).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        // Cleared again so the new dashboard's own sync is waited for, not the flag the previous
        // one left set.
        KeyUtils.mShouldFetchPastAppointment = false;
        mActivity = Robolectric.buildActivity(DashboardActivity.class, dashboard).setup().get();
        showMyAppointments();
        // Returns only once a card with the new date and 11:20 shows in the upcoming list.
        card(upcoming(), newTime);
        synchronized (server.store()) {
            assertEquals("Confirmed", server.store().appointment(9606).status);
        }
    }

    /** Outside India the appointment is stored at its own time, converted once from India's zone. */
    @Test
    public void upcomingAppointmentIsStoredAtItsTimeOutsideIndia() throws Exception {
        // The process default is restored in finally so later tests run in their usual zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            Instant time = inIndia(3, 18, 0);
            addAppointment(9607, 5001, 102, 1003, time, "Confirmed");
            openMyAppointments();
            // The card is matched in the device's zone, now UTC.
            card(upcoming(), time);
            // Converted once, read by the app's formatter (made in the zone the process started
            // in): for a process started in UTC, the appointment's instant.
            long converted = BelmelorDatabaseHelper.sTimeFormatter.parse(DateTimeUtils.getStandardTime(Store.fmt(time))).getTime();
            // Reads the stored long for this appointment straight from the app's database.
            assertEquals(converted, DatabaseUtils.longForQuery(BelmelorDatabaseHelper.getInstance(mActivity).getReadableDB(),
                    "SELECT appointment_datetime_in_long FROM BookAppointment WHERE appointment_id = 9607", null));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void feedbackIsSavedForItsAppointmentWhenAnotherOpensBeforeTheReply() {
        // Two past appointments, four and six days ago, with different doctors.
        Instant time = inIndia(-4, 12, 0);
        Instant otherTime = inIndia(-6, 12, 0);
        addAppointment(9608, 5001, 103, 1004, time, "Diagnosed");
        addAppointment(9609, 5001, 101, 1001, otherTime, "Diagnosed");
        openMyAppointments();
        tap(card(past(), time));
        View details = mActivity.mPastAppointmentFragment.getView();
        tap(details.findViewById(R.id.write_feedback_heading));
        ((EditText) details.findViewById(R.id.write_feedback)).setText("Clear advice");

        // Holding the store holds back the server's answer until the other appointment is open.
        synchronized (server.store()) {
            // The request goes out while the lock is held, so its reply waits until this block
            // ends.
            details.findViewById(R.id.done_image).performClick();
            // Back to the list, then the other appointment opens in the same details view.
            mActivity.onBackPressed();
            tap(card(past(), otherTime));
            // The details view now shows the other appointment's doctor.
            assertEquals("Dr. Asha Kulkarni", text(details, R.id.doctor_name));
        }
        waitFor(() -> dialogText().equals(mActivity.getString(R.string.thanks_for_feedback)));
        BelmelorDatabaseHelper db = BelmelorDatabaseHelper.getInstance(mActivity);
        // The feedback is saved for the appointment it was written for (9608), not the one open
        // when the reply came (9609).
        assertEquals("Clear advice", db.getFeedBackAndStatus("9608", true));
        assertNull(db.getFeedBackAndStatus("9609", true));
    }

    /*------ Helpers ------*/

    private void openMyAppointments() {
        // loggedIn and keyExchanged set up the session before the dashboard is built, so its sync
        // starts logged in.
        loggedIn(PHONE);
        keyExchanged();
        mActivity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        showMyAppointments();
    }

    /** My Appointments from the bottom navigation, once the lists are synced. */
    private void showMyAppointments() {
        // setUp (or the reschedule test) cleared the flag, so this waits for the app to set it
        // again after its sync.
        waitFor(() -> KeyUtils.mShouldFetchPastAppointment);
        mActivity.mBottomNavigationView.setSelectedItemId(R.id.navigation_my_appointments);
        mFragment = mActivity.mMyAppointmentsFragment;
        // Holds only once at least one upcoming card is listed, so each test needs an upcoming
        // appointment on the server.
        waitFor(() -> mFragment.getView() != null && upcoming().getAdapter().getItemCount() > 0);
    }

    private void select(String patientId) {
        // Keys of mMemberItemIdList are used as spinner positions and values are member ids. Every
        // match is selected, so with a repeated id the last match wins.
        for (int i = 0; i < mActivity.mMemberItemIdList.size(); i++) {
            if (mActivity.mMemberItemIdList.valueAt(i).equals(patientId)) {
                mActivity.mToolbarSpinner.setSelection(mActivity.mMemberItemIdList.keyAt(i));
            }
        }
    }

    private RecyclerView upcoming() {
        return mFragment.getView().findViewById(R.id.upcoming_appointments_recycler_view);
    }

    private RecyclerView past() {
        return mFragment.getView().findViewById(R.id.past_appointments_recycler_view);
    }

    /** Every card of the list, each brought into view in turn. */
    private static List<View> cards(RecyclerView list) {
        List<View> cards = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A RecyclerView binds only the rows in view, so each position is scrolled to and the
            // looper idled before its holder is read.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            cards.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return cards;
    }

    /**
     * The card of the appointment at this time (past cards show the date only), once the list
     * shows it: a load from before the lists' sync may land after it, the synced one follows.
     */
    private static View card(RecyclerView list, Instant time) {
        // The date and hour are formatted in the device's zone with the patterns the cards show.
        ZonedDateTime local = time.atZone(ZoneId.systemDefault());
        String date = DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.getDefault()).format(local);
        String hour = DateTimeFormatter.ofPattern("hh:mm a", Locale.getDefault()).format(local);
        // A one-element array lets the lambda hand the found card back.
        View[] card = new View[1];
        waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                // A row not yet laid out has no holder; the outer waitFor tries the whole list
                // again.
                if (holder == null) {
                    continue;
                }
                View item = holder.itemView;
                TextView itemHour = item.findViewById(R.id.appointment_time);
                // Past cards have no appointment_time view, so for them the date alone must match.
                if (text(item, R.id.appointment_date).equals(date) && (itemHour == null || text(item, R.id.appointment_time).equals(hour))) {
                    card[0] = item;
                    return true;
                }
            }
            return false;
        });
        return card[0];
    }

    /** The slot that starts at this time, on its date of the slot screen. */
    private static View slot(BookAppointmentsActivity slots, Instant time) {
        RecyclerView dates = slots.findViewById(R.id.book_appointment_date_recyclerview);
        waitFor(() -> dates.getAdapter() != null && dates.getChildCount() > 0);
        ZonedDateTime local = time.atZone(ZoneId.systemDefault());
        for (int i = 0; i < dates.getAdapter().getItemCount(); i++) {
            dates.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View date = dates.findViewHolderForAdapterPosition(i).itemView;
            // Dates are matched by day of month only, so the first strip entry with that number is
            // tapped.
            if (text(date, R.id.date).equals(DateTimeFormatter.ofPattern("dd").format(local))) {
                date.performClick();
                break;
            }
        }
        RecyclerView grid = slots.findViewById(R.id.slotfragment_recyclerview);
        String hour = DateTimeFormatter.ofPattern("hh:mm a", Locale.getDefault()).format(local);
        // The slot grid fills after the date tap, so it is waited on before searching.
        waitFor(() -> grid.getChildCount() > 0);
        // Only the grid's laid-out children are searched.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (text(grid.getChildAt(i), R.id.slot_text).equals(hour)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no slot " + hour);
    }

    /** A tap, then the time the screens' double-tap guard (800 ms) takes to pass. */
    private static void tap(View view) {
        // Idling a second runs the click's posted work and moves the clock past the 800 ms guard,
        // so the next tap counts.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The alert on top; the screens' "please wait" dialogs come and go under it. */
    private static AlertDialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Newest first, the first AlertDialog still showing is returned; dismissed alerts and
        // other dialogs are skipped.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) {
                return (AlertDialog) shown.get(i);
            }
        }
        // null when no alert shows; dialogText then returns "".
        return null;
    }

    private static void dialogButton(int which) {
        // Idling lets the button's handler and dismissal run before the caller goes on.
        alert().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogText() {
        // Both a missing alert and one without a message view give "".
        TextView message = alert() == null ? null : alert().findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The patient's appointments on the server that hold a slot (upcoming) or no longer do (past). */
    private static int count(long patientId, boolean upcoming) {
        synchronized (server.store()) {
            // The store's isActive decides upcoming (true) or past (false).
            return (int) server.store().appointments.stream()
                    .filter(a -> a.patientId == patientId && a.isActive() == upcoming).count();
        }
    }

    private static int otpStatus(long appointmentId) {
        synchronized (server.store()) {
            return server.store().appointment(appointmentId).otpStatus;
        }
    }

    /** The time in India (the doctors' and the server's zone) so many days from today. */
    private static Instant inIndia(int days, int hour, int minute) {
        // Example: inIndia(3, 18, 0) is 18:00 India time three days after India's current date,
        // which is 12:30 UTC that day.
        return LocalDate.now(Store.IST).plusDays(days).atTime(hour, minute).atZone(Store.IST).toInstant();
    }

    /** An appointment on the server. */
    private static void addAppointment(long id, long patientId, long doctorId, long addressId, Instant time, String status) {
        synchronized (server.store()) {
            // An id already in the store is left untouched, with its fields as they are.
            if (server.store().appointment(id) != null) {
                return;
            }
            Store.Appointment appointment = new Store.Appointment();
            appointment.id = id;
            appointment.patientId = patientId;
            appointment.doctorId = doctorId;
            appointment.addressId = addressId;
            appointment.time = time;
            appointment.status = status;
            // The fee is copied from the doctor's consulting_fee in the store.
            appointment.fee = server.store().doctor(doctorId).get("consulting_fee").getAsInt();
            server.store().appointments.add(appointment);
        }
    }
}
