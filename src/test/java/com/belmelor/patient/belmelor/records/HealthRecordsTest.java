/*
 * Drives the health records screen end to end against the stub server. Each test adds a report to
 * the server's store, logs in, opens the dashboard and switches its bottom navigation to health
 * records, then polls views with waitFor until the fragment's lists are filled. The first test
 * walks from the by-doctor list through the member spinner, the doctor's two-page pager, the
 * full-screen image activity and a PDF download that the test completes by hand. The second pins
 * the default time zone to UTC, and the third drives requests that fail after the screen is gone.
 * The added record is dropped after each test, and sDashboard carries the dashboard's controller
 * from the helper to the test that needs it.
 */
package com.belmelor.patient.belmelor.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belmelor.patient.belmelor.AppTest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.DashboardActivity;
import com.belmelor.patient.belmelor.activity.PrescriptionImageActivity;
import com.belmelor.stub.server.Store;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.TimeZone;

/**
 * Health records from the records screen the bottom navigation opens: a member's records by
 * doctor, a doctor's prescriptions and reports, an image full screen, a PDF downloaded and shown.
 */
public class HealthRecordsTest extends AppTest {

    /**
     * A minimal PDF body served as the report's media. ISO-8859-1 maps each of these characters to
     * a single byte, so the downloaded file holds exactly this content.
     */
    private static final byte[] PDF = "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.ISO_8859_1);

    /** The shared server keeps only the records it had. */
    @After
    public void dropAddedRecord() {
        synchronized (server.store()) {
            // Id 8101 is the record that openRecordsWithReport adds, so removing it leaves the
            // seeded records for the next test. The lock matches every other store edit in this
            // class.
            server.store().records.removeIf(record -> record.id == 8101);
        }
    }

    @Test
    public void memberRecordsByDoctorOpenToPrescriptionsReportsImagesAndPdf() throws Exception {
        synchronized (server.store()) {
            // The media key is the report page's path without its leading media/ segment. Once it
            // is stored, the download URL the app builds from the page finds content to return.
            server.store().media.put("test/report5001_1709632800_0.pdf", new Store.Media("application/pdf", PDF));
        }
        DashboardActivity activity = openRecordsWithReport("2024-03-05T10:00:00.000Z", "media/test/report5001_1709632800_0.pdf");

        // The primary member's records: one doctor, one prescription and one report.
        RecyclerView doctors = find(activity, R.id.health_record_by_doctor_recycler_view);
        // Waits until the list is bound and holds exactly one doctor row. The assertions below
        // read that row, so a missing or late row would fail them.
        waitFor(() -> doctors.getAdapter() != null && doctors.getChildCount() == 1);
        // The expected texts show the doctor's name with a Dr. prefix and singular labels for
        // counts of one.
        assertEquals("Dr. Neha Sharma", text(doctors.getChildAt(0), R.id.health_record_doctor_name));
        assertEquals("1 Prescription", text(doctors.getChildAt(0), R.id.number_of_prescription));
        assertEquals("1 Report", text(doctors.getChildAt(0), R.id.number_of_records));

        // The other member, chosen on the toolbar's member spinner.
        activity.mToolbarSpinner.setSelection(spinnerPosition(activity, "5002"));
        // Checking both names proves that the list was replaced by member 5002's doctors, not
        // merely extended. Switching back to 5001 must then restore the original doctor alone.
        waitFor(() -> shows(doctors, "Dr. Rahul Mehta") && !shows(doctors, "Dr. Neha Sharma"));
        activity.mToolbarSpinner.setSelection(spinnerPosition(activity, "5001"));
        waitFor(() -> shows(doctors, "Dr. Neha Sharma") && !shows(doctors, "Dr. Rahul Mehta"));

        // The doctor's prescriptions and reports.
        doctors.getChildAt(0).performClick();
        // Each find waits until the doctor's fragment has put that view on screen.
        ViewPager pager = find(activity, R.id.viewPager);
        RecyclerView prescriptions = find(activity, R.id.recycler_view);
        RecyclerView reports = find(activity, R.id.reports_recycler_view);
        // Both pager pages are bound before either list is used. Each holds one month row, built
        // from the one prescription and the one report.
        waitFor(() -> prescriptions.getChildCount() == 1 && reports.getChildCount() == 1);
        // Two pages hold the prescriptions and the reports, and the toolbar title switches to the
        // chosen doctor.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Dr. Neha Sharma", activity.mToolbarLogoTv.getText().toString());

        // A prescription image opens full screen.
        tile(prescriptions).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so the later wait for
        // the PDF viewer cannot be satisfied by this one.
        Intent imageIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrescriptionImageActivity.class.getName(), imageIntent.getComponent().getClassName());
        // Robolectric only records started activities, so the image screen is built by hand from
        // the recorded intent.
        PrescriptionImageActivity imageActivity = Robolectric.buildActivity(PrescriptionImageActivity.class, imageIntent).setup().get();
        ViewPager imagePager = imageActivity.findViewById(R.id.viewPager);
        assertEquals(1, imagePager.getAdapter().getCount());
        assertEquals(imageActivity.getString(R.string.menu_health_prescription), imageActivity.getSupportActionBar().getTitle());

        // The PDF report is downloaded, then shown in the device's PDF viewer.
        pager.setCurrentItem(1);
        tile(reports).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(DownloadManager.class));
        // Clicking a PDF report must queue exactly one download, which becomes request 0 below.
        assertEquals(1, downloads.getRequestCount());
        long id = 0; // Robolectric numbers downloads from 0
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
        assertTrue(request.getUri().toString().endsWith("media/test/report5001_1709632800_0.pdf"));
        // The request's destination is a file URI, and its path is where the app expects the
        // downloaded file.
        File destination = new File(Uri.parse(request.getDestination().toString()).getPath());
        // The shadow download manager only records the request, so the test fetches the URL itself
        // and writes the bytes to the destination.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.write(destination.toPath(), in.readAllBytes());
        }
        // Announces completion with the same download id, so the app can match the broadcast to
        // its request and open the file.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // The viewer is started from the broadcast's handling, so the test polls until an intent
        // is recorded.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The viewer must receive a content URI from the app's FileProvider authority for the
        // written file, not the raw file path.
        assertEquals(FileProvider.getUriForFile(activity, "com.belmelor.patient.belmelor.fileprovider", destination), viewer.getData());
    }

    /** Outside India each page shows the record's time converted once from India's zone. */
    @Test
    public void everyPageOfARecordShowsTheRecordsOwnDate() {
        // The default zone is process-wide, so it is saved here and restored in the finally block
        // even when an assertion fails.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // One report with two pages, created at 09:15 UTC on 20 Nov. Under UTC that instant
            // still falls on 20 Nov.
            DashboardActivity activity = openRecordsWithReport("2026-11-20T09:15:00.000Z", "media/test/page_1.pdf", "media/test/page_2.pdf");
            RecyclerView doctors = find(activity, R.id.health_record_by_doctor_recycler_view);
            waitFor(() -> shows(doctors, "Dr. Neha Sharma"));
            doctors.getChildAt(0).performClick();
            RecyclerView reports = find(activity, R.id.reports_recycler_view);
            waitFor(() -> reports.getChildCount() == 1);
            ViewGroup pages = reports.getChildAt(0).findViewById(R.id.linear_images);
            // Each page of the report gets its own tile in the month row.
            assertEquals(2, pages.getChildCount());
            // Both tiles must show the same date, so the date shown cannot differ from one page to
            // the next.
            assertEquals("20 Nov", text(pages.getChildAt(0), R.id.prescription_date_view));
            assertEquals("20 Nov", text(pages.getChildAt(1), R.id.prescription_date_view));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aRecordsListOrADoctorsRecordsThatFailAfterTheScreenClosedShowNothing() {
        // The helper stores the dashboard's controller in sDashboard, which failAfterLeaving
        // receives together with the action that triggers the request.
        openRecordsWithReport("2024-03-05T10:00:00.000Z", "media/test/report5001_1709632800_0.pdf");
        RecyclerView doctors = find(sDashboard.get(), R.id.health_record_by_doctor_recycler_view);
        waitFor(() -> shows(doctors, "Dr. Neha Sharma"));
        failAfterLeaving("api/getprescriptionsforadoctor", doctors.getChildAt(0)::performClick, sDashboard);

        // A second, fresh dashboard; its records tab selection is the action for the image request
        // case.
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        failAfterLeaving("api/getimage", () -> dashboard.get().mBottomNavigationView.setSelectedItemId(R.id.navigation_health_records), dashboard);
    }

    /** The dashboard that openRecordsWithReport started. */
    private static ActivityController<DashboardActivity> sDashboard;

    /**
     * Logged in on the seed's phone with a report of Dr. Neha Sharma for its primary member (id
     * 8101, dropped after the test) of these pages, the records screen opened.
     */
    private static DashboardActivity openRecordsWithReport(String created, String... pages) {
        // Logs in with the seed's phone number before the dashboard is built, so the dashboard
        // opens as that patient.
        loggedIn("9876543210");
        synchronized (server.store()) {
            // Patient 5001 and doctor 103 tie the report to the primary member and to Neha Sharma.
            // Each entry in pages becomes one of the report's images.
            Store.HealthRecord report = new Store.HealthRecord();
            report.id = 8101;
            report.patientId = 5001;
            report.doctorId = 103;
            report.doctorName = "Neha Sharma";
            report.createdtm = created;
            report.images.addAll(List.of(pages));
            server.store().records.add(report);
        }
        // Kept in the static field so that a test can hand the controller to failAfterLeaving.
        // Each call overwrites it.
        sDashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity activity = sDashboard.get();
        // Selecting the bottom navigation item switches the dashboard to the records fragment.
        activity.mBottomNavigationView.setSelectedItemId(R.id.navigation_health_records);
        return activity;
    }

    /** A view of the activity, once its fragment is on screen. */
    static <T extends View> T find(Activity activity, int id) {
        // The fragment attaches after the navigation change, so the lookup polls until the view
        // exists and then returns it.
        waitFor(() -> activity.findViewById(id) != null);
        return activity.findViewById(id);
    }

    /**
     * Scans the activity's position-to-member-id pairs for the given id and returns the matching
     * key. That key is passed to setSelection as a spinner position.
     */
    private static int spinnerPosition(DashboardActivity activity, String memberId) {
        for (int i = 0; i < activity.mMemberItemIdList.size(); i++) {
            if (memberId.equals(activity.mMemberItemIdList.valueAt(i))) {
                return activity.mMemberItemIdList.keyAt(i);
            }
        }
        // Fails the test with the member's id when the spinner has no such entry.
        throw new AssertionError("no member " + memberId + " on the spinner");
    }

    /**
     * Reads only the rows currently laid out. A doctor outside the visible rows counts as not
     * shown.
     */
    private static boolean shows(RecyclerView doctors, String doctor) {
        for (int i = 0; i < doctors.getChildCount(); i++) {
            if (text(doctors.getChildAt(i), R.id.health_record_doctor_name).equals(doctor)) {
                return true;
            }
        }
        return false;
    }

    private static String text(View row, int id) {
        // Assumes that the view with this id is a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The first tile of a list's first month. */
    private static View tile(RecyclerView list) {
        // Takes row 0's linear_images container and returns its first child.
        return ((ViewGroup) list.getChildAt(0).findViewById(R.id.linear_images)).getChildAt(0);
    }
}
