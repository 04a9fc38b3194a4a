/*
 * Drives the dashboard activity under Robolectric against the test server's store and checks the
 * home screen, navigation to search and fragments, the about texts, both rating paths and log out.
 * The helpers start a dashboard, fire toolbar menu items, collect on-screen text and read the
 * store's feedback list. After clicks the tests idle the main looper so posted work runs before
 * asserting, and they use waitFor where server answers arrive later. Every read of the store holds
 * the store's monitor, the same lock the log-out test holds to keep the server from answering.
 */
package com.belmelor.patient.belmelor.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.belmelor.patient.belmelor.AppTest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.DashboardActivity;
import com.belmelor.patient.belmelor.activity.LoginActivity;
import com.belmelor.patient.belmelor.activity.RateActivity;
import com.belmelor.patient.belmelor.activity.SearchActivity;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.fragment.AboutUs;
import com.belmelor.patient.belmelor.fragment.DoctorListSearchFragment;
import com.belmelor.patient.belmelor.fragment.MyAppointmentsFragment;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.PreferencesHelper;
import com.belmelor.patient.belmelor.helper.SessionManagerHelper;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Set;

/**
 * The dashboard of a logged-in user against the stub server: the home screen, about, rating the
 * app and log out.
 */
public class DashboardTest extends AppTest {

    /**
     * Used both to log in and to find this patient's feedback and member rows in the store.
     */
    private static final String PHONE = "9876543210";

    /** Answers still on their way belong to this test's activities; none reaches the next test. */
    private static DashboardActivity startDashboard() {
        // Both set-up calls run before buildActivity, so the activity's first requests already see
        // them.
        loggedIn(PHONE);
        keyExchanged();
        // setup() takes the activity through create, start, resume and visible; idle then runs the
        // tasks posted during that start-up.
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Picks an entry of the home screen's menu. */
    private static void homeMenu(DashboardActivity activity, int itemId) {
        Toolbar toolbar = activity.findViewById(R.id.home_toolbar);
        // Runs the item's action as if the user chose it (flags 0), and the idle lets the
        // resulting fragment or dialog change land before the caller checks.
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first join of every TextView's text, each followed by a newline; a TextView is not
     * searched further, and other non-group views add nothing. For example, a layout holding
     * TextViews "A" and "B" gives "A\nB\n".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    private static int feedbackCount() {
        synchronized (server.store()) {
            return server.store().appFeedback.size();
        }
    }

    /**
     * Throws on an empty list, so callers first wait for the count to rise.
     */
    private static JsonObject lastFeedback() {
        synchronized (server.store()) {
            List<JsonObject> feedback = server.store().appFeedback;
            return feedback.get(feedback.size() - 1);
        }
    }

    /** Rates the app from the home menu with the given stars and presses rate us. */
    private static void rate(DashboardActivity activity, int starId) {
        homeMenu(activity, R.id.menu_rate_us);
        // The rating dialog is the newest one shown, opened by the menu item just fired.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(starId).performClick();
        dialog.findViewById(R.id.rate_us).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeShowsTheLatestRecordsAndNextAppointmentAndOpensItsEntries() {
        DashboardActivity activity = startDashboard();
        View records = activity.findViewById(R.id.home_last_added_records);
        // The records arrive asynchronously, so this waits for one name; once it appears the
        // second is asserted directly.
        waitFor(() -> texts(records).contains("Rahul Mehta"));
        assertTrue(texts(records).contains("Neha Sharma"));
        TextView upcoming = activity.findViewById(R.id.home_upcoming_appointment);
        waitFor(() -> upcoming.getText().toString().contains("Asha Kulkarni"));

        activity.findViewById(R.id.home_search).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees the next start
        // in order.
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        RecyclerView specialities = activity.findViewById(R.id.speciality_recycler_view);
        // Position 5 must already be laid out; otherwise findViewHolderForAdapterPosition returns
        // null and this line throws.
        specialities.findViewHolderForAdapterPosition(5).itemView.performClick();
        assertEquals("Physician", shadowOf(activity).getNextStartedActivity().getStringExtra("speciality_name"));

        activity.findViewById(R.id.home_international_doctors).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.mCurrentVisibleFragment instanceof DoctorListSearchFragment);
        // Back from the fragment must return to the dashboard fragment itself, not just to any
        // fragment.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.mDashboardFragment, activity.mCurrentVisibleFragment);

        upcoming.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.mCurrentVisibleFragment instanceof MyAppointmentsFragment);
    }

    @Test
    public void aSecondQuickTapOnASpecialityOpensItsSearchOnlyOnce() {
        DashboardActivity activity = startDashboard();
        RecyclerView specialities = activity.findViewById(R.id.speciality_recycler_view);
        View physician = specialities.findViewHolderForAdapterPosition(5).itemView;
        // No layout comes between the taps
        physician.performClick();
        physician.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Physician", shadowOf(activity).getNextStartedActivity().getStringExtra("speciality_name"));
        // A second intent here would mean the double tap started the search twice.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aboutShowsTheServersTermsAndPrivacy() {
        DashboardActivity activity = startDashboard();
        homeMenu(activity, R.id.menu_about_us);
        assertTrue(activity.mCurrentVisibleFragment instanceof AboutUs);
        TextView document = activity.findViewById(R.id.justify_text_view);
        // Both are read once under the lock into locals that the waitFor lambdas capture.
        String terms, privacy;
        synchronized (server.store()) {
            terms = server.store().seed.get("terms").getAsString();
            privacy = server.store().seed.get("privacy").getAsString();
        }

        activity.findViewById(R.id.terms).performClick();
        waitFor(() -> document.getText().toString().equals(terms));
        // Back from the terms text returns to the about screen, where the privacy button is
        // clicked next.
        activity.onBackPressed();
        activity.findViewById(R.id.privacy).performClick();
        waitFor(() -> document.getText().toString().equals(privacy));

        activity.onBackPressed();
        // Two more backs leave the about screen and land on the dashboard fragment.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.mDashboardFragment, activity.mCurrentVisibleFragment);
    }

    @Test
    public void fiveStarsPostTheRatingAndOpenTheStore() {
        DashboardActivity activity = startDashboard();
        // The check is relative to this count, so entries already in the list don't matter.
        int before = feedbackCount();
        rate(activity, R.id.star_5st_image);

        waitFor(() -> feedbackCount() == before + 1);
        assertEquals(PHONE, lastFeedback().get("patient_phone_number").getAsString());
        // A five-star rating is sent with isratingallowed true, and the store link is opened as an
        // ACTION_VIEW intent.
        assertTrue(lastFeedback().get("isratingallowed").getAsBoolean());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(activity.getString(R.string.play_store_link), store.getDataString());
    }

    @Test
    public void twoStarsOpenTheFeedbackFormWhichRefusesAnEmptyForm() {
        DashboardActivity activity = startDashboard();
        rate(activity, R.id.star_2st_image);
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(RateActivity.class.getName(), form.getComponent().getClassName());
        // Robolectric only records started intents, so the feedback form is built by hand from the
        // recorded intent.
        RateActivity rateActivity = Robolectric.buildActivity(RateActivity.class, form).setup().get();
        int before = feedbackCount();

        rateActivity.findViewById(R.id.rate_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The warning is searched for anywhere in the window, and the form must stay open.
        assertTrue(texts(rateActivity.getWindow().getDecorView()).contains(rateActivity.getString(R.string.please_fill_the_feedback_form)));
        assertFalse(rateActivity.isFinishing());

        rateActivity.findViewById(R.id.rate_list_text5).performClick();
        TextView text = rateActivity.findViewById(R.id.rate_multiline);
        // Choosing option 5 shows the free-text field.
        assertEquals(View.VISIBLE, text.getVisibility());
        text.setText("Show clinic photos");
        rateActivity.findViewById(R.id.rate_submit).performClick();
        // The form closes at once on submit, while the post reaches the store later.
        assertTrue(rateActivity.isFinishing());
        waitFor(() -> feedbackCount() == before + 1);
        assertEquals(rateActivity.getString(R.string.rate_option_5), lastFeedback().get("feature").getAsString());
        assertEquals("Show clinic photos", lastFeedback().get("description").getAsString());
        // Feedback sent from this form carries isratingallowed false.
        assertFalse(lastFeedback().get("isratingallowed").getAsBoolean());
    }

    @Test
    public void theFeedbackFormPostsNoFreeTextOnceAnotherOptionIsPicked() {
        DashboardActivity activity = startDashboard();
        rate(activity, R.id.star_2st_image);
        RateActivity rateActivity = Robolectric.buildActivity(RateActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        int before = feedbackCount();

        rateActivity.findViewById(R.id.rate_list_text5).performClick();
        ((TextView) rateActivity.findViewById(R.id.rate_multiline)).setText("Show clinic photos");
        // Picking option 2 after typing under option 5 must drop that text from the post.
        rateActivity.findViewById(R.id.rate_list_text2).performClick();
        rateActivity.findViewById(R.id.rate_submit).performClick();
        waitFor(() -> feedbackCount() == before + 1);
        assertEquals(rateActivity.getString(R.string.rate_option_2), lastFeedback().get("feature").getAsString());
        // The description is sent as an empty string, not left out.
        assertEquals("", lastFeedback().get("description").getAsString());
    }

    /** The log-out question: the last alert shown (a list's progress dialog may come after it). */
    private static AlertDialog logOutConfirmation() {
        Dialog confirm = null;
        // Keeps the last AlertDialog among all shown dialogs; if none was shown it returns null
        // and the caller's getButton fails.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                confirm = dialog;
            }
        }
        return (AlertDialog) confirm;
    }

    @Test
    public void logOutSignsOutAndReturnsToLoginWithTheSessionCleared() {
        loggedIn(PHONE);
        keyExchanged();
        // Captured before the activity exists, so the set covers the requests this test sends; the
        // test later waits for it to empty.
        Set<Request<?>> open = openRequests();
        DashboardActivity activity;
        // The server answers nothing meanwhile: the log-out comes while the appointment lists load.
        synchronized (server.store()) {
            // Giving each member a device key makes its clearing by the sign-out visible
            // afterwards.
            server.store().members(PHONE).forEach(member -> member.addProperty("patientappkey", "device-token"));
            // The activity is built, and the log-out confirmed, while the store lock is held, so
            // no list request is answered before the log-out.
            activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
            homeMenu(activity, R.id.menu_log_out);
            logOutConfirmation().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }

        waitFor(activity::isFinishing);
        // Waiting until no request is open means the sign-out has reached the store before it is
        // inspected.
        waitFor(open::isEmpty);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        synchronized (server.store()) {
            server.store().members(PHONE).forEach(member -> assertTrue(member.get("patientappkey").isJsonNull()));
        }
        // The session flag, the local member table, the saved token and the symmetric key must all
        // be cleared.
        assertFalse(new SessionManagerHelper(activity).isLoggedIn());
        assertEquals(0, BelmelorDatabaseHelper.getInstance(activity).countMemberList());
        assertNull(PreferencesHelper.getSharedPreferences(activity).getString(PreferencesHelper.PREFERENCE_TOKEN, null));
        assertNull(KeyUtils.getSymmetricKey());
    }

    @Test
    public void logOutStillClearsTheSessionWhenTheServerRefusesTheSignOut() {
        DashboardActivity activity = startDashboard();
        // The test expects this saved token to make the server refuse the sign-out, yet the
        // session must still end and Login must open.
        PreferencesHelper.saveToken(activity, "expired");
        homeMenu(activity, R.id.menu_log_out);
        logOutConfirmation().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(activity::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new SessionManagerHelper(activity).isLoggedIn());
    }
}
