/*
 * Drives the app's FCM messaging service with pushes built from the stub server's store, then
 * checks what the app did: the notifications it posted, the rows in its database, the screens its
 * taps open and the acknowledgements the server received. Each test first builds a logged-in
 * dashboard. push() then hands over a message and idles the main looper, and the assertions read
 * the Robolectric notification manager, the app database or started intents. The server's store is
 * shared with the app's requests, so each test reads and changes it under its lock. Tests that
 * change the store or the default time zone put them back in a finally block.
 */
package com.belmelor.patient.belmelor.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.telecom.Connection;
import android.telecom.PhoneAccount;
import android.telecom.TelecomManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belmelor.patient.belmelor.AppTest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.BookAppointmentsActivity;
import com.belmelor.patient.belmelor.activity.CallDialogActivity;
import com.belmelor.patient.belmelor.activity.DashboardActivity;
import com.belmelor.patient.belmelor.activity.PrescriptionImageActivity;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.fragment.PastAppointmentFragment;
import com.belmelor.patient.belmelor.fragment.TrackFragment;
import com.belmelor.patient.belmelor.helper.DateTimeUtils;
import com.belmelor.patient.belmelor.service.MyFireBaseMessagingService;
import com.belmelor.stub.server.Store;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/**
 * Push messages as FCM delivers them to the app's messaging service: appointment statuses, a
 * doctor's message, a prescription image, video calls.
 */
public class NotificationsTest extends AppTest {

    /**
     * The account's phone number; appointment pushes carry it as patient_phonenumber, and a
     * different number makes the app drop the message.
     */
    private static final String PHONE = "9876543210";

    /**
     * Notifications are read back from this manager's Robolectric shadow, by the ids the app posts
     * them under.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final NotificationManager mNotificationManager = mContext.getSystemService(NotificationManager.class);

    @Test
    public void appointmentStatusPushesNotifyStoreAndOpenTheirScreens() throws Exception {
        ActivityController<DashboardActivity> dashboard = dashboard();
        DashboardActivity activity = dashboard.get();
        BelmelorDatabaseHelper db = BelmelorDatabaseHelper.getInstance(mContext);
        Instant time;
        // Every access to the store in these tests locks on it, because the stub server reads and
        // writes it while answering the app.
        synchronized (server.store()) {
            time = server.store().appointment(7001).time;
        }

        // A message for another phone number is ignored.
        push(appointmentMessage("cancel_by_doctor", 7001, 5001, 101, 1001, time).put("patient_phonenumber", "9000000001"));
        assertTrue(shadowOf(mNotificationManager).getAllNotifications().isEmpty());
        // The status is still the seeded Confirmed, so the ignored message wrote nothing to the
        // database either.
        assertEquals("Confirmed", db.getFeedBackAndStatus("7001", false));

        // Confirmed at the same time, then at a new time; a tap opens the member's appointments.
        push(appointmentMessage("Confirmed", 7001, 5001, 101, 1001, time));
        assertEquals("Ravi Patil Confirm appointment", text(7001));
        // Only the time differs from the stored appointment, and the app words this as a
        // reschedule rather than a confirmation.
        push(appointmentMessage("Confirmed", 7001, 5001, 101, 1001, time.plus(Duration.ofHours(1))));
        assertEquals("Ravi Patil your appointment has been rescheduled", text(7001));
        // From here on every push carries the new hour. The next Confirmed push reads as a plain
        // confirmation again, which shows the app stored the moved time.
        time = time.plus(Duration.ofHours(1));
        push(appointmentMessage("Confirmed", 7001, 5001, 101, 1001, time));
        assertEquals("Ravi Patil Confirm appointment", text(7001));
        // tap() returns the dashboard intent the notification starts, and open() delivers it to
        // the running dashboard, as a tap does on a device.
        open(dashboard, tap(notification(7001).contentIntent));
        assertSame(activity.mMyAppointmentsFragment, activity.mCurrentVisibleFragment);
        assertEquals("5001", activity.mAppointmentSpinnerPatientId);

        // Arrived: Track opens the tracking of the appointment.
        push(appointmentMessage("Has_Arrived", 7001, 5001, 101, 1001, time));
        assertEquals("Has_Arrived", db.getFeedBackAndStatus("7001", false));
        assertTrue(text(7001).startsWith("Ravi Patil Welcome! You have arrived for your appointment with Asha Kulkarni at"));
        open(dashboard, tap(action(7001, "Track")));
        TrackFragment track = (TrackFragment) activity.getSupportFragmentManager().findFragmentByTag("TAG_Track_Dialog");
        assertNotNull(track);

        // Diagnosed: stored, no notification of its own.
        int shown = shadowOf(mNotificationManager).size();
        push(appointmentMessage("Diagnosed", 7001, 5001, 101, 1001, time));
        assertEquals("Diagnosed", db.getFeedBackAndStatus("7001", false));
        assertEquals(shown, shadowOf(mNotificationManager).size());

        // Feedback opens the past appointment with its feedback form.
        push(appointmentMessage("feedback", 7001, 5001, 101, 1001, time));
        assertEquals("Ravi Patil please tell us about your visit.", text(7001));
        open(dashboard, tap(action(7001, "Feedback")));
        assertTrue(activity.mCurrentVisibleFragment instanceof PastAppointmentFragment);

        // A clinic's appointment the app doesn't know yet, cancelled by the doctor: stored, and
        // Rebook opens the doctor's slots for the member.
        push(appointmentMessage("cancel_by_doctor", 7101, 5002, 102, 1003, time).put("patient_firstname", "Meera"));
        assertEquals("cancel_by_doctor", db.getFeedBackAndStatus("7101", false));
        assertEquals("Meera,  Dr. Rahul Mehta has cancelled your appointment.", text(7101));
        Intent rebook = tap(action(7101, "Rebook"));
        assertEquals(BookAppointmentsActivity.class.getName(), rebook.getComponent().getClassName());
        // Ids travel as long extras while the notification id is an int; reading with the wrong
        // type would return the default 0.
        assertEquals(102, rebook.getLongExtra("appt_doctor_id", 0));
        assertEquals(1003, rebook.getLongExtra("appt_address_id", 0));
        assertEquals(5002, rebook.getLongExtra("appt_patient_id", 0));
        assertEquals(7101, rebook.getIntExtra("notification_id", 0));
    }

    @Test
    public void aNewAppointmentsPushKeepsItsFeeApartFromItsPaymentFlags() throws Exception {
        dashboard();
        // Three distinct values would show a mix-up of columns. The flags are 1 and the fee 600,
        // so the query must give "600 1 1" in that order.
        push(appointmentMessage("cancel_by_doctor", 7102, 5002, 102, 1003, Instant.now())
                .put("amount", 600).put("online_payment_status", 1).put("online_payment_available", 1));
        assertEquals("600 1 1", DatabaseUtils.stringForQuery(BelmelorDatabaseHelper.getInstance(mContext).getReadableDB(),
                "SELECT consulting_fee_detail || ' ' || is_consulting_fee_paid || ' ' || is_online_payment_available"
                        + " FROM BookAppointment WHERE appointment_id = ?", new String[]{"7102"}));
    }

    @Test
    public void doctorMessageAndPrescriptionImageNotifyAndUpdateRecords() throws Exception {
        ActivityController<DashboardActivity> dashboard = dashboard();
        DashboardActivity activity = dashboard.get();
        BelmelorDatabaseHelper db = BelmelorDatabaseHelper.getInstance(mContext);
        Store.Appointment appointment;
        Instant time;
        // Created before the try so the finally block can remove it from the store even when the
        // test fails before it is added.
        Store.HealthRecord prescription = new Store.HealthRecord();
        synchronized (server.store()) {
            appointment = server.store().appointment(7001);
            time = appointment.time;
        }
        // The store is shared by all tests, so the finally block restores the appointment's time
        // and drops the added record for those that follow.
        try {
            // The doctor moved the appointment and says so: the message shows, the member's profile
            // follows it, and the appointments are fetched again.
            synchronized (server.store()) {
                // The server moves the appointment by two hours while the push still carries the
                // old time. The app can only learn the new time by fetching the appointments
                // again.
                appointment.time = time.plus(Duration.ofHours(2));
            }
            push(appointmentMessage("Confirmed", 7001, 5001, 101, 1001, time).put("weight", 72)
                    .put("title", "Dr. Asha Kulkarni").put("message", "Your appointment is now two hours later."));
            // The doctor's message is posted under id 100, apart from the appointment's own
            // notification.
            Notification message = notification(100);
            assertEquals("Dr. Asha Kulkarni", String.valueOf(message.extras.getCharSequence(Notification.EXTRA_TITLE)));
            assertEquals("Your appointment is now two hours later.", String.valueOf(message.extras.getCharSequence(Notification.EXTRA_TEXT)));
            Cursor profile = db.getProfileWith("5001");
            assertEquals(72, profile.getLong(profile.getColumnIndex("weight")));
            profile.close();
            // The moved time is converted the way the app stores it, so hasAppointmentTimeChanged
            // compares like with like.
            String moved = DateTimeUtils.getTimeAccordingToTimeZone(Store.fmt(time.plus(Duration.ofHours(2))));
            // The refetch runs off the main looper, so the test waits until saving is done and the
            // stored time equals the moved one.
            waitFor(() -> !DashboardActivity.isDoorCloseToSaveInDB && !db.hasAppointmentTimeChanged(moved, "7001"));

            // The doctor's prescription for the visit: the appointment is diagnosed, the newest
            // records show it, and the picture notification opens the image and the records.
            File image = File.createTempFile("prescription", ".png");
            image.deleteOnExit();
            // A real 40×40 PNG on disk, so image_url is a file URI the app can load.
            ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", image);
            synchronized (server.store()) {
                prescription.id = 8201;
                prescription.patientId = 5001;
                prescription.doctorId = 101;
                prescription.appointmentId = 7001;
                prescription.doctorName = "Asha Kulkarni";
                prescription.prescription = true;
                prescription.createdtm = Store.fmt(Instant.now());
                prescription.images.add("media/test/prescription7001_0.png");
                server.store().records.add(prescription);
            }
            String imageUrl = image.toURI().toString();
            // An arrival push with an image_url is the prescription case; the app stores Diagnosed
            // for it, not Has_Arrived.
            push(appointmentMessage("Has_Arrived", 7001, 5001, 101, 1001, time.plus(Duration.ofHours(2))).put("image_url", imageUrl));
            assertEquals("Diagnosed", db.getFeedBackAndStatus("7001", false));
            View records = activity.findViewById(R.id.home_last_added_records);
            waitFor(() -> textOf(records).contains("Prescription from Dr. Asha Kulkarni for Ravi Patil"));
            // The picture notification is awaited rather than checked right after the push,
            // because it is posted after work that one idle of the main looper doesn't finish.
            waitFor(() -> shadowOf(mNotificationManager).getNotification(7001) != null);
            assertEquals("Thank you for visiting Dr. Asha Kulkarni", text(7001));

            // tap() consumes the dashboard intent, so the next started activity is the image
            // screen the dashboard opens in turn.
            open(dashboard, tap(notification(7001).contentIntent));
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(PrescriptionImageActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(imageUrl, started.getStringArrayListExtra("prescription_details").get(0));

            // My records, also when the dashboard isn't running.
            dashboard.pause().stop().destroy();
            DashboardActivity restarted = Robolectric.buildActivity(DashboardActivity.class, tap(action(7001, "My records"))).setup().get();
            // Lets the new dashboard finish the work it posted while handling the intent before
            // its fragment is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(restarted.mHealthRecordsFragment, restarted.mCurrentVisibleFragment);
            assertEquals("Asha Kulkarni", restarted.mToolbarLogoTv.getText().toString());
        } finally {
            synchronized (server.store()) {
                appointment.time = time;
                server.store().records.remove(prescription);
            }
        }
    }

    @Test
    public void incomingVideoCallRingsAndIsAnsweredBusyEndedOrRejected() throws Exception {
        ActivityController<DashboardActivity> dashboard = dashboard();
        TelecomManager telecomManager = mContext.getSystemService(TelecomManager.class);
        ShadowTelecomManager telecom = shadowOf(telecomManager);
        ShadowVibrator vibrator = shadowOf(mContext.getSystemService(Vibrator.class));
        // The device's ringtone.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(30000, 0));

        // The doctor calls: the app's own phone account reports the call, telecom has the
        // connection service ring it and show its call screen.
        push(callMessage("room-1", "1"));
        // Fails unless exactly one incoming call was reported to telecom.
        ShadowTelecomManager.IncomingCallRecord record = telecom.getOnlyIncomingCall();
        assertTrue(telecomManager.getPhoneAccount(record.phoneAccount).hasCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED));
        // Robolectric asks the app's connection service for the connection, as telecom does when
        // it lets a self-managed call ring.
        Connection connection = telecom.allowIncomingCall(record);
        assertEquals("Dr.Asha Kulkarni", connection.getCallerDisplayName());
        assertTrue(vibrator.isVibrating());
        connection.onShowIncomingCallUi();
        // The ringing notification, id 10000, carries the call screen as its full-screen intent.
        Intent callScreen = shadowOf(notification(10000).fullScreenIntent).getSavedIntent();
        assertEquals(CallDialogActivity.class.getName(), callScreen.getComponent().getClassName());

        // Answered: the dashboard takes the call with its data, and the ringing stops.
        connection.onAnswer();
        // The answer is handled through posted work; idling runs it before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent answered = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("video_call_incoming", answered.getAction());
        Bundle call = answered.getBundleExtra("video_call_message");
        assertEquals("room-1", call.getString("room_name"));
        assertEquals("Asha Kulkarni", call.getString("doctor_name"));
        assertEquals("5001", call.getString("patient_id"));
        open(dashboard, answered);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("In a video call with Dr. Asha Kulkarni", textOf(dialog.findViewById(android.R.id.message)));
        // Answering removes the ringing notification and stops the vibration.
        assertNull(shadowOf(mNotificationManager).getNotification(10000));
        assertFalse(vibrator.isVibrating());

        // Another call meanwhile is answered busy and shown as missed.
        push(callMessage("room-2", "1"));
        // While a call is connected, a second call is acknowledged with call_status "2" and is
        // never reported to telecom.
        waitFor(() -> acknowledged("room-2", "2"));
        assertEquals("Missed video call", String.valueOf(notification(100).extras.getCharSequence(Notification.EXTRA_TITLE)));
        // Still only the first call reached telecom.
        assertEquals(1, telecom.getAllIncomingCalls().size());

        // The doctor ends the call.
        push(callMessage("room-1", "-1"));
        // An end pushed by the doctor is acknowledged with call_status "3"; the rejection below
        // gets "1".
        waitFor(() -> acknowledged("room-1", "3"));
        assertFalse(dialog.isShowing());
        assertFalse(DashboardActivity.isVideoCallConnected);

        // The next call is rejected on the call screen, shown over the locked phone.
        shadowOf(mContext.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        push(callMessage("room-3", "1"));
        // The connection for room-3 is the last call reported, since room-2's never reached
        // telecom.
        Connection rejected = telecom.allowIncomingCall(telecom.getLastIncomingCall());
        rejected.onShowIncomingCallUi();
        CallDialogActivity screen = Robolectric.buildActivity(CallDialogActivity.class,
                shadowOf(notification(10000).fullScreenIntent).getSavedIntent()).setup().get();
        // The call screen shows the name as "Dr Asha Kulkarni", without the period the
        // connection's display name has.
        assertEquals("Dr Asha Kulkarni", textOf(screen.findViewById(R.id.text_caller_name)));
        screen.findViewById(R.id.disconnect_action_fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> acknowledged("room-3", "1"));
        assertTrue(screen.isFinishing());
        assertEquals(Connection.STATE_DISCONNECTED, rejected.getState());
    }

    /** Outside India the arrival shows the appointment's time, sent in India's, in the device's zone. */
    @Test
    public void arrivalNotificationShowsTheAppointmentTimeInTheDevicesZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // UTC is set as the default zone before the dashboard starts, so the app formats times in
        // UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            dashboard();
            Instant time;
            synchronized (server.store()) {
                time = server.store().appointment(7001).time;
            }
            push(appointmentMessage("Has_Arrived", 7001, 5001, 101, 1001, time));
            // With the device on UTC, the expected text is the instant's UTC clock time in "hh:mm
            // a", formatted the way the app shows it.
            assertEquals("Ravi Patil Welcome! You have arrived for your appointment with Asha Kulkarni at "
                    + DateTimeFormatter.ofPattern("hh:mm a", Locale.getDefault()).format(time.atZone(ZoneOffset.UTC)), text(7001));
        } finally {
            // The default zone is JVM-wide, so it is restored for the tests that run later.
            TimeZone.setDefault(zone);
        }
    }

    /*------ Helpers ------*/

    /**
     * The dashboard as the splash and the login leave it (the key exchanged), with the
     * appointment lists stored.
     */
    private ActivityController<DashboardActivity> dashboard() {
        loggedIn(PHONE);
        keyExchanged();
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        // The flag is static and the dashboard clears it after storing the appointment lists;
        // later pushes are checked against those stored rows.
        waitFor(() -> !DashboardActivity.isDoorCloseToSaveInDB);
        return dashboard;
    }

    /**
     * An appointment-status push as the server sends it.
     */
    private static JSONObject appointmentMessage(String status, long appointmentId, long patientId, long doctorId,
                                                 long addressId, Instant time) throws Exception {
        JsonObject patient;
        JsonObject doctor;
        synchronized (server.store()) {
            patient = server.store().patient(patientId);
            doctor = server.store().doctor(doctorId);
        }
        // Ids go as strings, height and weight as numbers. The one instant fills both time fields,
        // so a caller moving the time moves both. Callers override a field by putting its key
        // again; for example patient_phonenumber at the first push.
        return new JSONObject()
                .put("status", status)
                .put("appointment_id", String.valueOf(appointmentId))
                .put("appt_patient_id", String.valueOf(patientId))
                .put("appt_doctor_id", String.valueOf(doctorId))
                .put("appt_address_id", String.valueOf(addressId))
                .put("appointment_datetime", Store.fmt(time))
                .put("actual_appointment_time", Store.fmt(time))
                .put("updatedtm", Store.fmt(Instant.now()))
                .put("appointment_type", "clinic")
                .put("isbookingallowed", true)
                .put("doctorname", doctor.get("firstname").getAsString() + " " + doctor.get("lastname").getAsString())
                .put("patient_phonenumber", PHONE)
                .put("patient_firstname", patient.get("patient_firstname").getAsString())
                .put("patient_fullnm", patient.get("patient_fullnm").getAsString())
                .put("patient_gender", patient.get("sex").getAsString())
                .put("age", patient.get("patient_age").getAsString())
                .put("patient_dob", patient.get("patient_dob").getAsString())
                .put("bloodgroup", patient.get("bloodgroup").getAsString())
                .put("height", patient.get("patient_height").getAsLong())
                .put("weight", patient.get("patient_weight").getAsLong());
    }

    /**
     * A doctor's video call push: status "1" calls, "-1" ends the call.
     */
    private static JSONObject callMessage(String room, String status) throws Exception {
        // Doctor 101 and patient 5001 are fixed, and acknowledged() matches acks against these
        // same ids; the token is derived from the room.
        return new JSONObject()
                .put("room_name", room)
                .put("token", "token-" + room)
                .put("status", status)
                .put("doctor_id", "101")
                .put("doctor_fullnm", "Asha Kulkarni")
                .put("patient_id", "5001")
                .put("appt_patient_id", "5001")
                .put("patient_phonenumber", PHONE);
    }

    /**
     * True only when one ack matches all four fields: room, call_status, doctor 101 and patient
     * 5001. For example, room-2 acked busy needs room_name "room-2" and call_status "2".
     */
    private static boolean acknowledged(String room, String callStatus) {
        synchronized (server.store()) {
            for (JsonObject ack : server.store().callAcks) {
                if (room.equals(ack.get("room_name").getAsString()) && callStatus.equals(ack.get("call_status").getAsString())
                        && "101".equals(ack.get("doctor_id").getAsString()) && "5001".equals(ack.get("patient_id").getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Hands the message to the app's messaging service as FCM would.
     */
    private static void push(JSONObject message) {
        // A new service instance is set up for each push, and the whole message travels as one
        // "body" data entry.
        Robolectric.setupService(MyFireBaseMessagingService.class).onMessageReceived(
                new RemoteMessage.Builder("100000000001@fcm.googleapis.com").addData("body", message.toString()).build());
        // Work the service posts to the main thread runs before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification notification(int id) {
        // Null when nothing is posted under the id or it was cancelled; the assertion message
        // names the id.
        Notification notification = shadowOf(mNotificationManager).getNotification(id);
        assertNotNull("notification " + id, notification);
        return notification;
    }

    private String text(int id) {
        // If the text extra is absent, String.valueOf gives "null", which no expected text equals.
        return String.valueOf(notification(id).extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private android.app.PendingIntent action(int id, String title) {
        for (Notification.Action action : notification(id).actions) {
            // Matches the action's title exactly; for example action(7001, "Track") returns the
            // Track button's intent.
            if (title.contentEquals(action.title)) {
                return action.actionIntent;
            }
        }
        // An action that isn't on the notification fails the test here rather than with a null
        // intent later.
        throw new AssertionError("no action " + title);
    }

    /**
     * A TextView gives its text, and a ViewGroup gives its children's text in order, each followed
     * by a newline. Any other view adds nothing, so a row's text can be searched with contains.
     */
    private static String textOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(textOf(((ViewGroup) view).getChildAt(i))).append('\n');
        }
        return text.toString();
    }

    private static void open(ActivityController<DashboardActivity> dashboard, Intent intent) {
        // newIntent calls the running dashboard's onNewIntent, as a tap does on a device with the
        // screen open.
        dashboard.newIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the notification (or its action) and returns the screen it starts.
     */
    private Intent tap(android.app.PendingIntent pendingIntent) throws Exception {
        pendingIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Taking the intent removes it from the started queue, so later reads see only what starts
        // afterwards.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", started);
        return started;
    }
}
