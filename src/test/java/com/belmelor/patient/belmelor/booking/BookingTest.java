/*
 * Books appointments through the app's own screens under Robolectric against the shared stub
 * server. The path runs from doctor details to the slot screen, then the confirm screen, then
 * either the live status dialog or the payment dialogs; a separate test covers the service that
 * follows a pending booking. Each screen is built from the intent the previous one started. Dates
 * and slots are found by their displayed text, and the status dialog's progress bar is drawn while
 * waiting so its status advances. A Before records the sizes of the store's appointment and
 * patient lists, and an After cuts both back to them and pauses every slot screen opened.
 */
package com.belmelor.patient.belmelor.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelor.patient.belmelor.AppTest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.BookAppointmentsActivity;
import com.belmelor.patient.belmelor.activity.ConfirmAppointmentActivity;
import com.belmelor.patient.belmelor.activity.DashboardActivity;
import com.belmelor.patient.belmelor.activity.DoctorDetailsActivity;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.fragment.MyAppointmentsFragment;
import com.belmelor.patient.belmelor.fragment.PaymentDetailsDialogFragment;
import com.belmelor.patient.belmelor.fragment.TransactionFailedDialogFragment;
import com.belmelor.patient.belmelor.model.BookAppointment;
import com.belmelor.patient.belmelor.service.CheckForConfirmAppt;
import com.belmelor.stub.server.Store;

import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * Booking from a doctor's details: a date and a slot on the slot screen, who it is for on the
 * confirm screen, then the live status or the payment.
 */
@Config(qualifiers = "w411dp-h891dp")
public class BookingTest extends AppTest {

    /**
     * India's zone: slot dates and times are chosen in it, while slot and date texts are matched
     * in the device's zone.
     */
    private static final ZoneId IST = ZoneId.of("Asia/Kolkata");

    /**
     * Store list sizes taken before each test; the After truncates to them, so tests only append
     * to these lists.
     */
    private int mAppointments;
    private int mPatients;

    @Before
    public void rememberServerState() {
        synchronized (server.store()) {
            // Read under the store lock, as every store access in these tests is.
            mAppointments = server.store().appointments.size();
            mPatients = server.store().patients.size();
        }
    }

    /** The slot screens a test opened: paused when it ends, which stops their 30-second refresh thread. */
    private static final List<ActivityController<BookAppointmentsActivity>> sSlotScreens = new ArrayList<>();

    /** The shared stub server is left with the appointments and patients it had. */
    @After
    public void leaveTheServerAsItWas() {
        // Pausing stops each slot screen's refresh thread, so it does not outlive its test.
        sSlotScreens.forEach(ActivityController::pause);
        sSlotScreens.clear();
        synchronized (server.store()) {
            // Clearing the tail sublist removes everything appended since the Before, in one step
            // on the list itself.
            server.store().appointments.subList(mAppointments, server.store().appointments.size()).clear();
            server.store().patients.subList(mPatients, server.store().patients.size()).clear();
        }
    }

    @Test
    public void bookForYourselfFollowsTheStatusToConfirmedAndTheDashboardShowsIt() {
        loggedIn("9876543210");
        // Someone else already has 10:20 two working days on with Dr. Rahul Mehta.
        LocalDate day = LocalDate.now(IST).plusDays(2);
        // Two days on, or three when that falls on a Sunday.
        if (day.getDayOfWeek() == java.time.DayOfWeek.SUNDAY) {
            day = day.plusDays(1);
        }
        // Example: for a Monday the taken slot is 10:20 India time, i.e. 04:50 UTC.
        long taken = day.atTime(10, 20).atZone(IST).toInstant().toEpochMilli();
        // Another patient's booking at that time makes the slot taken.
        addAppointment(5003, taken);

        // false taps the Book button rather than the tele-consult one.
        BookAppointmentsActivity slots = openSlots(102, 1003, false);
        RecyclerView grid = pickDate(slots, taken);
        View takenSlot = slot(grid, taken);
        // A taken slot is drawn light grey and tapping it starts no confirm screen.
        assertEquals(Color.LTGRAY, ((TextView) takenSlot.findViewById(R.id.slot_text)).getCurrentTextColor());
        takenSlot.performClick();
        assertNull(shadowOf(slots).getNextStartedActivity());
        // Twenty minutes later: 10:40, the next slot, still free.
        long free = taken + 20 * 60 * 1000;
        slot(grid, free).performClick();

        ConfirmAppointmentActivity confirm = confirmScreen(slots);
        confirm.findViewById(R.id.confirm_button).performClick();
        // waitForStatus draws the progress bar until the message reads this text.
        DialogFragment status = waitForStatus(confirm, "Your Appointment is confirmed successfully");
        // The store appends, so its last appointment is the booking just made.
        Store.Appointment booked = lastAppointment();
        assertEquals(5001, booked.patientId);
        assertEquals(free, booked.time.toEpochMilli());
        assertEquals("Confirmed", booked.status);

        // The status dialog's close button starts the dashboard and finishes the confirm screen,
        // once the looper is idled.
        status.getDialog().findViewById(R.id.tryAgainButton).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent dashboardIntent = shadowOf(confirm).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), dashboardIntent.getComponent().getClassName());
        assertTrue(confirm.isFinishing());
        // Built from that intent, the dashboard opens on My Appointments with its home fragment
        // hidden.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, dashboardIntent).setup().get();
        // My Appointments opens; the home screen's next appointment is the new one.
        assertTrue(dashboard.mCurrentVisibleFragment instanceof MyAppointmentsFragment);
        assertFalse(dashboard.mDashboardFragment.isVisible());
        TextView next = dashboard.findViewById(R.id.home_upcoming_appointment);
        // The home card fills in asynchronously, so it is waited on.
        waitFor(() -> next.getText().toString().contains("Rahul Mehta"));
        assertTrue(next.getText().toString().toUpperCase().contains("RAVI PATIL"));
    }

    @Test
    public void bookForAnotherNumberAfterItsOtpAndForANewMember() {
        loggedIn("9876543210");
        // 11:00 India time three days on, or on the Saturday before when that day is a Sunday.
        long first = workingDayAt(3, 11, 0);
        BookAppointmentsActivity slots = openSlots(102, 1003, false);
        RecyclerView grid = pickDate(slots, first);

        // Someone else, on a number with no patient yet: its OTP, then the patient's name.
        slot(grid, first).performClick();
        ConfirmAppointmentActivity confirm = confirmScreen(slots);
        ((RadioButton) confirm.findViewById(R.id.confirm_for_other)).setChecked(true);
        ((EditText) confirm.findViewById(R.id.mobile_number_et)).setText("9000000001");
        confirm.findViewById(R.id.generate_otp_for_other_button).performClick();
        // The OTP field may appear only after the request; server.lastOtp gives the code the stub
        // issued for that number.
        waitFor(() -> server.lastOtp("9000000001") != null && confirm.findViewById(R.id.otp_code) != null);
        ((EditText) confirm.findViewById(R.id.otp_code)).setText(server.lastOtp("9000000001"));
        // The new patient's name is asked in a dialog, filled in and confirmed by
        // enterNameAndConfirm.
        enterNameAndConfirm("Sunil Rao");
        waitForStatus(confirm, "Your Appointment is confirmed successfully");
        Store.Appointment forOther = lastAppointment();
        assertEquals(first, forOther.time.toEpochMilli());
        synchronized (server.store()) {
            // A patient with that name and number now exists on the server.
            assertEquals("Sunil Rao", server.store().patient(forOther.patientId).get("patient_firstname").getAsString());
            assertEquals("9000000001", server.store().patient(forOther.patientId).get("patient_phone_number").getAsString());
        }

        // A new member of the user's own number, added on the confirm screen.
        long second = first + 20 * 60 * 1000;
        slot(grid, second).performClick();
        ConfirmAppointmentActivity confirmMember = confirmScreen(slots);
        // Adds a member under the logged-in number instead of booking for the user.
        confirmMember.findViewById(R.id.add_primary_user_button).performClick();
        enterNameAndConfirm("Tara Patil");
        waitForStatus(confirmMember, "Your Appointment is confirmed successfully");
        Store.Appointment forMember = lastAppointment();
        assertEquals(second, forMember.time.toEpochMilli());
        synchronized (server.store()) {
            assertEquals("9876543210", server.store().patient(forMember.patientId).get("patient_phone_number").getAsString());
        }
        // The new member is also saved in the app's local database.
        assertTrue(BelmelorDatabaseHelper.getInstance(confirmMember).hasPatientExist(String.valueOf(forMember.patientId)));
    }

    @Test
    public void aRefreshThatFailsAfterTheSlotsLoadedOffersTryAgain() {
        loggedIn("9876543210");
        BookAppointmentsActivity slots = openSlots(102, 1003, false);
        // The stub answers this endpoint as unavailable, so the refresh of an already loaded
        // screen fails.
        server.unavailable.add("api/getdoctordetailsforbook_v2");
        slots.refreshData();
        waitFor(() -> {
            // The loader is the dialog fragment tagged "check"; its try-again button shows once
            // the failure is handled.
            DialogFragment loader = (DialogFragment) slots.getSupportFragmentManager().findFragmentByTag("check");
            return loader != null && loader.getDialog() != null && loader.getDialog().findViewById(R.id.tryAgainButton).isShown();
        });
    }

    @Test
    public void theSlotsLoadWhenTheConnectionReturnsToAScreenThatRestartedWithoutIt() {
        loggedIn("9876543210");
        BookAppointmentsActivity slots = openSlots(102, 1003, false);
        // The controller of the screen just opened, last in sSlotScreens.
        ActivityController<BookAppointmentsActivity> screen = sSlotScreens.get(sSlotScreens.size() - 1);
        ConnectivityManager connectivity = slots.getSystemService(ConnectivityManager.class);
        // Kept so the connection can be given back later.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        screen.pause().stop();
        // With no active network, the restarted screen cannot load its slots.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        screen.restart().resume();
        // The loader tells of the missing connection and may then be closed.
        waitFor(() -> slots.getSupportFragmentManager().findFragmentByTag("check") instanceof DialogFragment
                && ((DialogFragment) slots.getSupportFragmentManager().findFragmentByTag("check")).isCancelable());
        DialogFragment loader = (DialogFragment) slots.getSupportFragmentManager().findFragmentByTag("check");

        screen.pause().stop();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Restarted with the network back: the slots load and the loader is removed, with the
        // screen left open.
        screen.restart().resume();
        waitFor(() -> !loader.isAdded());
        assertFalse(slots.isFinishing());
    }

    @Test
    public void aSlotTakenWhileConfirmingIsRefused() {
        loggedIn("9876543210");
        // 12:00 four working days on.
        long time = workingDayAt(4, 12, 0);
        BookAppointmentsActivity slots = openSlots(102, 1003, false);
        slot(pickDate(slots, time), time).performClick();
        ConfirmAppointmentActivity confirm = confirmScreen(slots);
        // Another patient takes the same slot after the confirm screen opened but before it
        // confirms.
        addAppointment(5003, time);
        // The count after that booking; the refused confirm must not add to it.
        int appointments = server.store().appointments.size();

        confirm.findViewById(R.id.confirm_button).performClick();
        // The refusal shows in the status message and a toast.
        DialogFragment status = waitForStatus(confirm, "Error Retrieving appointment status, You'll be notified via SMS ");
        assertEquals("Seems like some other patient has already booked the slot, please try to book another slot", ShadowToast.getTextOfLatestToast());
        assertEquals(appointments, server.store().appointments.size());
        status.getDialog().findViewById(R.id.tryAgainButton).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Closing the status still goes to the dashboard.
        assertEquals(DashboardActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void teleConsultationShowsTheAmountBreakupAndAnUnpaidPaymentOffersRetry() {
        loggedIn("9876543210");
        // 18:20 India time tomorrow, a tele-consultation slot.
        long time = LocalDate.now(IST).plusDays(1).atTime(18, 20).atZone(IST).toInstant().toEpochMilli();
        BookAppointmentsActivity slots = openSlots(102, 1003, true);
        slot(pickDate(slots, time), time).performClick();
        ConfirmAppointmentActivity confirm = confirmScreen(slots);
        RadioGroup modes = confirm.findViewById(R.id.confirm_tele_mode_group);
        // Video consultation at 400 is preselected.
        assertEquals("Video consultation - Rs 400", ((RadioButton) modes.findViewById(modes.getCheckedRadioButtonId())).getText().toString());
        confirm.findViewById(R.id.confirm_button).performClick();

        // The amount breakup of the booked consultation.
        DialogFragment details = waitForDialog(confirm, PaymentDetailsDialogFragment.TAG);
        Store.Appointment booked = lastAppointment();
        assertEquals("teleDraft", booked.status);
        assertEquals("Rs 400", text(details, R.id.basic_amount_tv));
        // 400 for the consultation plus 8 gives the 408 total.
        assertEquals("Rs 8", text(details, R.id.internet_surffing_tv));
        assertEquals("Rs 408", text(details, R.id.total_amount_tv));
        details.getDialog().findViewById(R.id.pay_now).performClick();

        // The checkout takes no payment: the failed transaction, and its retry.
        DialogFragment failed = waitForDialog(confirm, TransactionFailedDialogFragment.TAG);
        waitFor(() -> text(failed, R.id.failed_reason).equals("Payment not completed"));
        assertEquals("Retry", text(failed, R.id.pay_now));
        // Without payment, the appointment stays a draft and its payment pending.
        assertEquals("teleDraft", booked.status);
        assertEquals(Store.PENDING, booked.paymentStatus);
        failed.getDialog().findViewById(R.id.pay_now).performClick();
        DialogFragment again = waitForDialog(confirm, PaymentDetailsDialogFragment.TAG);
        // Retry opens a new breakup dialog rather than reshowing the old one.
        assertTrue(again != details);
        assertEquals("Pay Rs 408", text(again, R.id.pay_now));
    }

    /** The checkout as it answers once the user has paid (test code only). */
    @Implements(Checkout.class)
    public static class PayingCheckout {
        @Implementation
        protected void open(Activity activity, JSONObject options) {
            // A missing order_id passes null on to capturePayment.
            String orderId = options.optString("order_id", null);
            String[] paid;
            synchronized (server.store()) {
                paid = server.store().capturePayment(orderId);
            }
            PaymentData data = new PaymentData(orderId, paid[0], paid[1]);
            new Handler(Looper.getMainLooper()).post(() -> ((PaymentResultWithDataListener) activity).onPaymentSuccess(paid[0], data));
        }
    }

    @Test
    @Config(shadows = PayingCheckout.class, instrumentedPackages = "com.razorpay")
    public void payNowFromMyAppointmentsPaidShowsTheSummary() {
        loggedIn("9876543210");
        // A video tele-consultation at 400, five days on at 19:00, set on the server before the
        // dashboard syncs.
        addAppointment(5001, LocalDate.now(IST).plusDays(5).atTime(19, 0).atZone(IST).toInstant().toEpochMilli());
        Store.Appointment appointment = lastAppointment();
        appointment.tele = true;
        appointment.type = "video";
        appointment.fee = 400;
        keyExchanged();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.mBottomNavigationView.setSelectedItemId(R.id.navigation_my_appointments);
        // payNow finds the first visible pay button among the upcoming list's laid-out cards.
        waitFor(() -> payNow(dashboard) != null);
        payNow(dashboard).performClick();

        DialogFragment details = waitForDialog(dashboard, PaymentDetailsDialogFragment.TAG);
        // The same 408 total as a fresh tele booking.
        waitFor(() -> text(details, R.id.pay_now).equals("Pay Rs 408"));
        details.getDialog().findViewById(R.id.pay_now).performClick();
        // The shadow's success leads to the payment summary, showing Success.
        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentByTag("payment_summary") != null
                && ((TextView) dashboard.findViewById(R.id.transaction_state)).getText().toString().equals("Success"));
        // The store records the payment as paid and the appointment as confirmed.
        assertEquals(Store.PAID, appointment.paymentStatus);
        assertEquals("Confirmed", appointment.status);
        dashboard.findViewById(R.id.save_tv).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // save_tv closes the summary fragment.
        assertNull(dashboard.getSupportFragmentManager().findFragmentByTag("payment_summary"));
    }

    @Test
    public void aBookingStillPendingIsCheckedUntilTheClinicConfirmsIt() {
        loggedIn("9876543210");
        long time = workingDayAt(2, 13, 0);
        addAppointment(5001, time);
        Store.Appointment pending = lastAppointment();
        // The server holds the booking as a draft.
        pending.status = "Draft";
        BookAppointment stored = new BookAppointment();
        stored.setAppointmentId(String.valueOf(pending.id));
        stored.setDoctorName("Rahul Mehta");
        stored.setPatientId("5001");
        stored.setAppointmentStatus("Draft");
        // The local copy's time uses the app's own database formatter, as the app's rows do.
        stored.setAppointmentDateTime(BelmelorDatabaseHelper.sTimeFormatter.format(new java.util.Date(time)));
        Context context = RuntimeEnvironment.getApplication();
        // The same booking saved locally as Draft; the service later reads its status from here.
        BelmelorDatabaseHelper.getInstance(context).saveBookAppointment(stored);
        List<String> statusBroadcasts = new ArrayList<>();
        // Collects message_body from each local broadcast of this action.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statusBroadcasts.add(intent.getStringExtra("message_body"));
            }
        }, new IntentFilter("notification_prescription"));

        // What the status screens start when their last check finds the booking still pending.
        Intent intent = new Intent(context, CheckForConfirmAppt.class);
        intent.putExtra("appointment_id", pending.id);
        intent.putExtra("appt_patient_id", 5001L);
        // Created and given one start command (flags 0, start id 1).
        CheckForConfirmAppt service = Robolectric.buildService(CheckForConfirmAppt.class, intent).create().startCommand(0, 1).get();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id comes from the app's resources, as the service posts it.
        int notificationId = context.getResources().getInteger(R.integer.appt_service_code);
        // While pending, the notification says the booking is on hold.
        assertEquals("Your appointment is on hold. We will confirm it shortly.",
                shadowOf(shadowOf(notifications).getNotification(notificationId)).getContentText().toString());

        // Waits until the local status turns Confirmed; getFeedBackAndStatus with false reads the
        // status.
        waitFor(() -> "Confirmed".equals(BelmelorDatabaseHelper.getInstance(context).getFeedBackAndStatus(String.valueOf(pending.id), false)));
        assertEquals("Your appointment is confirmed.", shadowOf(shadowOf(notifications).getNotification(notificationId)).getContentText().toString());
        // One broadcast, carrying the confirmed status, and the service stopped itself.
        assertEquals(1, statusBroadcasts.size());
        assertTrue(statusBroadcasts.get(0).contains("\"status\":\"Confirmed\""));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /*------ Helpers ------*/

    /** The pay button shown in My Appointments' upcoming list, if any. */
    private static View payNow(DashboardActivity dashboard) {
        // null when the list is not shown; only laid-out cards are searched.
        RecyclerView upcoming = dashboard.findViewById(R.id.upcoming_appointments_recycler_view);
        for (int i = 0; upcoming != null && i < upcoming.getChildCount(); i++) {
            if (upcoming.getChildAt(i).findViewById(R.id.pay_now).getVisibility() == View.VISIBLE) {
                return upcoming.getChildAt(i).findViewById(R.id.pay_now);
            }
        }
        return null;
    }

    private static DialogFragment waitForDialog(androidx.fragment.app.FragmentActivity confirm, String tag) {
        // Holds once the tagged fragment exists and has created its dialog, for any
        // FragmentActivity passed.
        waitFor(() -> confirm.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) confirm.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null);
        return (DialogFragment) confirm.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
    }

    /** The given India time some working days on (the clinic is closed on Sundays). */
    private static long workingDayAt(int days, int hour, int minute) {
        // A Sunday moves back to the Saturday before, unlike the first test, which moves forward.
        LocalDate day = LocalDate.now(IST).plusDays(days);
        if (day.getDayOfWeek() == java.time.DayOfWeek.SUNDAY) {
            day = day.minusDays(1);
        }
        return day.atTime(hour, minute).atZone(IST).toInstant().toEpochMilli();
    }

    private static void enterNameAndConfirm(String name) {
        // The name dialog is a platform AlertDialog; its EditText is found by walking the window's
        // view tree.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && editText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()) != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        editText(dialog.getWindow().getDecorView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static EditText editText(View view) {
        // Depth-first: the first EditText met in child order is returned, or null if there is
        // none.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText editText = editText(((ViewGroup) view).getChildAt(i));
            if (editText != null) {
                return editText;
            }
        }
        return null;
    }

    /** The status screen, waited on until it shows the text. */
    private static DialogFragment waitForStatus(ConfirmAppointmentActivity confirm, String text) {
        // The status dialog is added under the tag "RectangularProgressDialogFragment".
        waitFor(() -> confirm.getSupportFragmentManager().findFragmentByTag("RectangularProgressDialogFragment") != null);
        DialogFragment status = (DialogFragment) confirm.getSupportFragmentManager().findFragmentByTag("RectangularProgressDialogFragment");
        TextView message = status.getDialog().findViewById(R.id.dialogMessage);
        waitDrawing(status, () -> message.getText().toString().equals(text));
        return status;
    }

    private static void addAppointment(long patientId, long time) {
        synchronized (server.store()) {
            Store.Appointment appointment = new Store.Appointment();
            // Example: with 40 appointments in the store, the new id is 9940.
            appointment.id = 9900 + server.store().appointments.size();
            appointment.patientId = patientId;
            appointment.doctorId = 102;
            appointment.addressId = 1003;
            appointment.time = java.time.Instant.ofEpochMilli(time);
            appointment.status = "Confirmed";
            // A default fee of 600; the payment test sets its own afterwards.
            appointment.fee = 600;
            server.store().appointments.add(appointment);
        }
    }

    private static Store.Appointment lastAppointment() {
        synchronized (server.store()) {
            // The store appends new bookings, so the last element is the newest.
            return server.store().appointments.get(server.store().appointments.size() - 1);
        }
    }

    /** The doctor's details, then its Book (or tele-consult) button: the slot screen. */
    static BookAppointmentsActivity openSlots(long doctorId, long addressId, boolean tele) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoctorDetailsActivity.class);
        intent.putExtra("appt_doctor_id", doctorId);
        intent.putExtra("appt_address_id", addressId);
        DoctorDetailsActivity details = Robolectric.buildActivity(DoctorDetailsActivity.class, intent).setup().get();
        waitFor(() -> details.findViewById(R.id.book_linear_layout) != null);
        // tele picks the tele-consult button; either starts the slot screen.
        details.findViewById(tele ? R.id.call_linear_layout : R.id.book_linear_layout).performClick();
        // The slot screen is built from the intent the details screen started.
        ActivityController<BookAppointmentsActivity> controller = Robolectric.buildActivity(BookAppointmentsActivity.class,
                shadowOf(details).getNextStartedActivity()).setup();
        // Kept so the After pauses it.
        sSlotScreens.add(controller);
        BookAppointmentsActivity slots = controller.get();
        RecyclerView dates = slots.findViewById(R.id.book_appointment_date_recyclerview);
        // The date strip is loaded once it has an adapter and a laid-out child.
        waitFor(() -> dates.getAdapter() != null && dates.getChildCount() > 0);
        return slots;
    }

    /** Taps the date of the given time in the date strip: its slots. */
    static RecyclerView pickDate(BookAppointmentsActivity slots, long time) {
        // Day of month of the time, in the device's zone.
        String dayOfMonth = new SimpleDateFormat("dd", Locale.getDefault()).format(time);
        RecyclerView dates = slots.findViewById(R.id.book_appointment_date_recyclerview);
        for (int i = 0; i < dates.getAdapter().getItemCount(); i++) {
            dates.scrollToPosition(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = dates.findViewHolderForAdapterPosition(i);
            // The first strip entry with that day number is tapped.
            if (((TextView) holder.itemView.findViewById(R.id.date)).getText().toString().equals(dayOfMonth)) {
                holder.itemView.performClick();
                break;
            }
        }
        RecyclerView grid = slots.findViewById(R.id.slotfragment_recyclerview);
        // Tapping a date fills the slot grid, which is waited on.
        waitFor(() -> grid.getChildCount() > 0);
        return grid;
    }

    /** The grid's slot that starts at the given time. */
    static View slot(RecyclerView grid, long time) {
        // The slot label in the device's zone, e.g. "10:40 AM".
        String text = new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(time);
        // Only the grid's laid-out children are searched.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((TextView) grid.getChildAt(i).findViewById(R.id.slot_text)).getText().toString().equals(text)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no slot " + text);
    }

    static ConfirmAppointmentActivity confirmScreen(BookAppointmentsActivity slots) {
        Intent intent = shadowOf(slots).getNextStartedActivity();
        // Null when the slot tap started nothing, as with a taken slot.
        assertNotNull(intent);
        return Robolectric.buildActivity(ConfirmAppointmentActivity.class, intent).setup().get();
    }

    /** Waits as waitFor does, drawing the status screen's progress bar as the screen would. */
    static void waitDrawing(DialogFragment status, BooleanSupplier condition) {
        // The bar's width must be known before a bitmap of its size can be made.
        View bar = status.getDialog().findViewById(R.id.rectangularProgressBar);
        waitFor(() -> bar.getWidth() > 0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            // Each poll draws the bar once, which moves the status screen on.
            bar.draw(canvas);
            return condition.getAsBoolean();
        });
    }
}
