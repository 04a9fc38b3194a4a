/*
 * Drives the login area through Robolectric activities against the stub server held by the base
 * test, checking both what the screen shows and what the server's store recorded. Every job starts
 * at the splash screen through splashGoesOn, whose returned intent is fed to LoginActivity. The
 * step helpers build on each other: loginForm opens the form, otpScreen enters a number, and
 * newNumber enters the OTP read back from the server. The store is shared across the whole run, so
 * every read or write of it happens inside synchronized (server.store()). Each test changes that
 * shared data only for phone numbers it alone uses, or restores the data afterwards.
 */
package com.belmelor.patient.belmelor.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.belmelor.patient.belmelor.AppTest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.DashboardActivity;
import com.belmelor.patient.belmelor.activity.LoginActivity;
import com.belmelor.patient.belmelor.activity.SplashActivity;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.fragment.AddAndSearchFragment;
import com.belmelor.patient.belmelor.fragment.LoginFragment;
import com.belmelor.patient.belmelor.fragment.OtpPortingFragment;
import com.belmelor.patient.belmelor.fragment.OtpVerifyFragment;
import com.belmelor.patient.belmelor.fragment.PrimaryUserFragment;
import com.belmelor.patient.belmelor.fragment.SearchPatientFragment;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.SessionManagerHelper;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Jobs of the login area, each run from the launcher screen against the stub server: the start,
 * logging in by OTP, choosing who the user is, registering or claiming a clinic record.
 */
public class LoginTest extends AppTest {

    /**
     * The seed's phone, whose family the server lists as Ravi Patil and Meera Patil (patient
     * 5002). Several tests use it, so they count OTP requests relative to the count just before
     * their own step rather than from zero.
     */
    private static final String SEED_PHONE = "9876543210";

    /**
     * Set by loginForm and kept so later steps, such as failAfterLeaving or the claim-screen
     * teardown, can drive that screen's lifecycle after it has done its part.
     */
    private ActivityController<LoginActivity> mLoginScreen;

    @Before
    public void newProcess() {
        // The static flag is cleared before every test, so every LoginActivity built in the test
        // runs with it off.
        LoginActivity.CHECK_PUBLIC_KEY_UPDATE = false;
    }

    /*------ Job 0: the app starts ------*/

    @Test
    public void appStartsWithTheUpdateTypeAndOpensTheLoginForm() {
        // The seed is the store's shared object, so the change made here is seen by every later
        // request until the finally block puts "Flexible" back.
        JsonObject seed = server.store().seed;
        synchronized (server.store()) {
            seed.addProperty("update_type", "Immediate");
        }
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, splashGoesOn()).setup().get();
            // "Immediate" in the seed reaches the session as update type 1.
            assertEquals(1, new SessionManagerHelper(login).getPreferenceUpdateType());
            waitFor(() -> visible(login) instanceof LoginFragment);
        } finally {
            synchronized (server.store()) {
                seed.addProperty("update_type", "Flexible");
            }
        }
    }

    @Test
    public void savedSessionFetchesTheMembersAndGoesToTheDashboard() {
        loggedIn(SEED_PHONE);
        // The flag is reset first, so the assert after splashGoesOn proves the splash screen set
        // it.
        KeyUtils.isMemberFetchFromNetwork = false;
        Intent next = splashGoesOn();
        assertTrue(KeyUtils.isMemberFetchFromNetwork);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // With a saved session the login screen forwards straight to the dashboard and finishes,
        // without showing any fragment.
        assertEquals(DashboardActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void appStartsWithNoServerReachable() throws Exception {
        // Binding port 0 takes a free port, and closing the socket right away leaves nothing
        // listening on it, so connections to it are refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Every request goes through a proxy that isn't there.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closedPort));
        // Java's default nonProxyHosts lets local addresses skip the proxy; emptying it sends even
        // local requests to the dead port.
        System.setProperty("http.nonProxyHosts", "");
        try {
            // Passes if the splash still hands over to LoginActivity after its 2.5 s with nothing
            // reachable.
            splashGoesOn();
        } finally {
            // Cleared in finally so later tests in the run reach the stub server again.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
    }

    /*------ Job 1: log in by phone number and OTP ------*/

    @Test
    public void logInWithTheOtpAfterAWrongNumberAndAWrongOtp() {
        LoginActivity login = loginForm();
        int requests = otpRequests(SEED_PHONE);
        // This number is refused on the device: the dialog shows, and the unchanged request count
        // shows nothing was sent for the seed phone.
        enterPhoneNumber(login, "5123456789");
        waitFor(() -> dialogText().contains(login.getString(R.string.text_for_invalid_phone_number)));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(requests, otpRequests(SEED_PHONE));

        enterPhoneNumber(login, SEED_PHONE);
        waitFor(() -> visible(login) instanceof OtpVerifyFragment && otpRequests(SEED_PHONE) > requests);
        String otp = server.lastOtp(SEED_PHONE);
        // Changes only the first digit so the code is wrong but the same length. For example, 4821
        // becomes 0821, and 0821 becomes 1821.
        enterOtp(login, (otp.charAt(0) == '0' ? "1" : "0") + otp.substring(1));
        waitFor(() -> dialogText().contains(login.getString(R.string.invalid_otp)));
        ShadowDialog.getLatestDialog().dismiss();

        enterOtp(login, otp);
        waitFor(() -> visible(login) instanceof PrimaryUserFragment);
        // Reaching the user picker is not enough; the test waits until both members of the seed
        // family are drawn anywhere on the screen.
        waitFor(() -> texts(login.getWindow().getDecorView()).containsAll(List.of("Ravi Patil", "Meera Patil")));
    }

    @Test
    public void resendIsAllowedTwice() {
        String phone = "9000000031";
        LoginActivity login = otpScreen(phone);
        int requests = otpRequests(phone);
        View resend = login.findViewById(R.id.btn_resend);
        // Each pass moves the main looper's clock 122 s so the countdown ends and resend shows.
        // Pass 1 expects requests + 1 and pass 2 expects requests + 2.
        for (int i = 1; i <= 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(122));
            assertTrue(resend.isShown());
            resend.performClick();
            // Copied into a local because the lambda can only capture an effectively final value,
            // not i.
            int expected = requests + i;
            waitFor(() -> otpRequests(phone) == expected);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(122));
        // A third resend is refused with a dialog, and the count stays at requests + 2.
        resend.performClick();
        waitFor(() -> dialogText().contains(login.getString(R.string.otp_retries_finished)));
        assertEquals(requests + 2, otpRequests(phone));
        // android.R.id.button1 is the dialog's positive button, which returns to the login form.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitFor(() -> visible(login) instanceof LoginFragment);
    }

    @Test
    public void anotherCountryCodeIsSavedAndItsOtpComesByWhatsApp() {
        String phone = "7700900123";
        LoginActivity login = loginForm();
        login.findViewById(R.id.select_country_code).performClick();
        waitFor(() -> findText(login.getWindow().getDecorView(), "United Kingdom") != null);
        ((View) findText(login.getWindow().getDecorView(), "United Kingdom").getParent()).performClick();
        waitFor(() -> visible(login) instanceof LoginFragment);
        // Choosing the country saves its code without the plus sign and shows "+44" before the
        // number field.
        assertEquals("44", new SessionManagerHelper(login).getCountryCode());
        assertEquals("+44", ((TextView) login.findViewById(R.id.text_before_mobile_number)).getText().toString());

        ((EditText) login.findViewById(R.id.mobile_number)).setText(phone);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        login.findViewById(R.id.btn_whatsaap_login).performClick();
        // This number is used by no other test, so its first OTP request brings the count to
        // exactly 1.
        waitFor(() -> visible(login) instanceof OtpVerifyFragment && otpRequests(phone) == 1);
    }

    @Test
    public void aCountryListOrTermsThatFailAfterTheScreenClosedShowNothing() {
        LoginActivity login = loginForm();
        failAfterLeaving("country_with_iso_code", login.findViewById(R.id.select_country_code)::performClick, mLoginScreen);
        // A fresh form is needed for the second case, and building it also replaces mLoginScreen
        // with the new screen's controller.
        LoginActivity again = loginForm();
        failAfterLeaving("getpatienttermsandcondition", again.findViewById(R.id.terms_and_conditions)::performClick, mLoginScreen);
    }

    @Test
    public void theOtpScreenStaysAloneWhenTheScreenIsRecreated() {
        String phone = "9000000032";
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, splashGoesOn()).setup();
        waitFor(() -> visible(controller.get()) instanceof LoginFragment);
        enterPhoneNumber(controller.get(), phone);
        waitFor(() -> visible(controller.get()) instanceof OtpVerifyFragment && otpRequests(phone) == 1);

        // Recreating rebuilds the activity from saved state, so the fragment manager may hold
        // restored fragments beside any the activity adds again.
        LoginActivity login = controller.recreate().get();
        List<Fragment> shown = new ArrayList<>();
        for (Fragment fragment : login.getSupportFragmentManager().getFragments()) {
            // Counts only unhidden fragments in the login container, so exactly one OTP screen
            // must be showing after the rebuild.
            if (fragment.getId() == R.id.login_container && !fragment.isHidden()) {
                shown.add(fragment);
            }
        }
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof OtpVerifyFragment);
        enterOtp(login, server.lastOtp(phone));
        // This number has no patients, so a correct OTP leads to the add-or-search screen rather
        // than the user picker.
        waitFor(() -> visible(login) instanceof AddAndSearchFragment);
    }

    /*------ Job 2: choose the primary user ------*/

    @Test
    public void choosingTheUserSavesTheSessionAndOpensTheDashboard() {
        LoginActivity login = otpScreen(SEED_PHONE);
        enterOtp(login, server.lastOtp(SEED_PHONE));
        waitFor(() -> findText(login.getWindow().getDecorView(), "Meera Patil") != null);
        findText(login.getWindow().getDecorView(), "Meera Patil").performClick();

        // Picking Meera saves the seed phone with her id 5002, and both members of the family go
        // into the local database.
        Map<String, String> session = new SessionManagerHelper(login).getUserDetails();
        assertEquals(SEED_PHONE, session.get("phonenumber"));
        assertEquals("5002", session.get("patientId"));
        assertEquals(2, BelmelorDatabaseHelper.getInstance(login).getMemberDetails().size());
        assertDashboardOpens(login);
    }

    /*------ Job 3: a number with no patients ------*/

    @Test
    public void aNewNumberRegistersItsPatient() {
        String phone = "9000000021";
        LoginActivity login = newNumber(phone);
        ((EditText) login.findViewById(R.id.patient_name_edit_text)).setText("Asha Rao");
        login.findViewById(R.id.done_button).performClick();
        waitFor(login::isFinishing);

        String patientId;
        synchronized (server.store()) {
            // The id the server gave the new patient is read from the first member it lists for
            // this phone.
            patientId = server.store().members(phone).get(0).get("patient_id").getAsString();
        }
        assertEquals(patientId, new SessionManagerHelper(login).getUserDetails().get("patientId"));
        assertEquals("Asha Rao", BelmelorDatabaseHelper.getInstance(login).getMemberDetails().get(0).getPatientFirstName());
        assertDashboardOpens(login);
    }

    @Test
    public void aNewNumberClaimsAClinicRecordWithThePortingOtp() {
        String phone = "9000000022";
        // Patient 6101 belongs to a different number, so claiming it needs the porting OTP that
        // the server sends to the new phone.
        LoginActivity login = searchClinicRecord(phone, 6101, "9000000023", "Nisha");
        findText(login.getWindow().getDecorView(), "Nisha").performClick();
        waitFor(() -> visible(login) instanceof OtpPortingFragment);

        enterOtp(login, server.lastPortingOtp(phone));
        waitFor(login::isFinishing);
        assertEquals("6101", new SessionManagerHelper(login).getUserDetails().get("patientId"));
        synchronized (server.store()) {
            // After the claim, the server holds the record under the new phone number.
            assertEquals(phone, server.store().patient(6101).get("patient_phone_number").getAsString());
        }
        assertDashboardOpens(login);
    }

    @Test
    public void resendOnTheClaimScreenSendsANewCodeAndClosingItStopsTheCountdown() throws Exception {
        String phone = "9000000026";
        LoginActivity login = searchClinicRecord(phone, 6102, "9000000027", "Kavya");
        // Taken before the claim screen opens, so any timer threads it starts are the ones not in
        // this list.
        List<Thread> timers = timerThreads();
        findText(login.getWindow().getDecorView(), "Kavya").performClick();
        waitFor(() -> visible(login) instanceof OtpPortingFragment);

        // Resend shows once the 25 seconds have run out.
        String first = server.lastPortingOtp(phone);
        View resend = visible(login).requireView().findViewById(R.id.btn_resend);
        waitFor(() -> resend.getVisibility() == View.VISIBLE);
        resend.performClick();
        waitFor(() -> !first.equals(server.lastPortingOtp(phone)));

        // Destroying the screen should stop the countdown. After 1.5 s of real time and a looper
        // idle, every timer thread still alive must be one that existed before.
        mLoginScreen.pause().stop().destroy();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> timers.containsAll(timerThreads()));
    }

    @Test
    public void aSearchTooLongForAnIdOrNumberIsRefusedWithAMessage() {
        LoginActivity login = newNumber("9000000024");
        ((SearchView) login.findViewById(R.id.patient_search_view)).setQuery("12345678901234567890", true);
        waitFor(() -> dialogText().contains(login.getString(R.string.wrong_patient_id_or_mobile_number)));
    }

    @Test
    public void addingAMemberKeepsTheSessionAndGoesBack() {
        String phone = "9000000041";
        // Adds patient 6201 as a copy of seed patient 5001 on its own phone, so this test's member
        // count starts at one.
        synchronized (server.store()) {
            JsonObject patient = server.store().patient(5001).deepCopy();
            patient.addProperty("patient_id", 6201);
            patient.addProperty("patient_phone_number", phone);
            server.store().patients.add(patient);
        }
        loggedIn(phone);
        // The add_member extra takes the login screen straight to the add screen of an already
        // logged-in number.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("add_member", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        waitFor(() -> visible(login) instanceof AddAndSearchFragment);
        ((EditText) login.findViewById(R.id.member_name_edit_text)).setText("Kavya Patil");
        login.findViewById(R.id.done_button).performClick();
        waitFor(login::isFinishing);
        // An empty list means no dialog was left showing, so no error was reported.
        assertEquals(List.of(), dialogText());

        // The session keeps the admin 6201. The server's second member is not primary, and no new
        // activity is started: the screen just finishes.
        assertEquals("6201", new SessionManagerHelper(login).getUserDetails().get("patientId"));
        synchronized (server.store()) {
            assertEquals(2, server.store().members(phone).size());
            assertFalse(server.store().members(phone).get(1).get("primary_patient").getAsBoolean());
        }
        assertEquals(2, BelmelorDatabaseHelper.getInstance(login).getMemberDetails().size());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /*------ Steps ------*/

    /**
     * Starts the launcher screen and returns what it opens, checking it waited its 2.5 s.
     */
    private Intent splashGoesOn() {
        // Uses the real clock, since waitFor is what lets the splash's delay pass. 2_500_000_000
        // ns is 2.5 s.
        long started = System.nanoTime();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A one-element array lets the lambda store the intent it found, which it could not do
        // with a local variable.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertTrue(System.nanoTime() - started >= 2_500_000_000L);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private LoginActivity loginForm() {
        mLoginScreen = Robolectric.buildActivity(LoginActivity.class, splashGoesOn()).setup();
        LoginActivity login = mLoginScreen.get();
        waitFor(() -> visible(login) instanceof LoginFragment);
        return login;
    }

    private LoginActivity otpScreen(String phone) {
        LoginActivity login = loginForm();
        int requests = otpRequests(phone);
        enterPhoneNumber(login, phone);
        waitFor(() -> visible(login) instanceof OtpVerifyFragment && otpRequests(phone) > requests);
        return login;
    }

    /**
     * Only for numbers with no patients: a number with a family goes to the user picker instead
     * and the wait would not end.
     */
    private LoginActivity newNumber(String phone) {
        LoginActivity login = otpScreen(phone);
        enterOtp(login, server.lastOtp(phone));
        waitFor(() -> visible(login) instanceof AddAndSearchFragment);
        return login;
    }

    /**
     * A new number's login that finds a clinic record of another number, a copy of the seed's
     * patient 5003 under the given id and first name, listed on the search screen.
     */
    private LoginActivity searchClinicRecord(String phone, long recordId, String recordPhone, String firstName) {
        // The record is copied from seed patient 5003 with a different phone, so the new number
        // finds it by searching that phone.
        synchronized (server.store()) {
            JsonObject record = server.store().patient(5003).deepCopy();
            record.addProperty("patient_id", recordId);
            record.addProperty("patient_phone_number", recordPhone);
            record.addProperty("patient_firstname", firstName);
            server.store().patients.add(record);
        }
        LoginActivity login = newNumber(phone);
        ((SearchView) login.findViewById(R.id.patient_search_view)).setQuery(recordPhone, true);
        waitFor(() -> visible(login) instanceof SearchPatientFragment && findText(login.getWindow().getDecorView(), firstName) != null);
        return login;
    }

    private static void enterPhoneNumber(LoginActivity login, String phone) {
        ((EditText) login.findViewById(R.id.mobile_number)).setText(phone);
        // Lets one second of main-looper time pass between typing and the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        login.findViewById(R.id.btn_login).performClick();
    }

    private static void enterOtp(LoginActivity login, String otp) {
        // Sets the code on every visible fragment. No button is pressed; the tests go on by
        // waiting for the next screen after the text is set.
        for (Fragment fragment : login.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                ((EditText) fragment.requireView().findViewById(R.id.otp_code)).setText(otp);
            }
        }
    }

    private static void assertDashboardOpens(LoginActivity login) {
        assertTrue(login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
    }

    /*------ What the screen shows ------*/

    private static Fragment visible(LoginActivity login) {
        // Returns the first visible fragment in the manager's order, or null when none is visible.
        for (Fragment fragment : login.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    private static int otpRequests(String phone) {
        synchronized (server.store()) {
            // A phone that never asked for an OTP counts as 0.
            return server.store().otpRequests.getOrDefault(phone, 0);
        }
    }

    private static List<String> dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Empty when there is no dialog or the latest one is no longer showing.
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : List.of();
    }

    /**
     * Walks the view tree depth first, taking a view's own text before its children's. isShown
     * drops views inside hidden parents.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.isShown() && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
