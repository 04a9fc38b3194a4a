package com.belmelor.patient.belmelor.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belmelor.patient.belmelor.AppTest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.DashboardActivity;
import com.belmelor.patient.belmelor.activity.PrescriptionImageActivity;
import com.belmelor.stub.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;

/**
 * Health records from the records screen the bottom navigation opens: a member's records by
 * doctor, a doctor's prescriptions and reports, an image full screen, a PDF downloaded and shown.
 */
public class HealthRecordsTest extends AppTest {

    private static final byte[] PDF = "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.ISO_8859_1);

    @Test
    public void memberRecordsByDoctorOpenToPrescriptionsReportsImagesAndPdf() throws Exception {
        loggedIn("9876543210");
        synchronized (server.store()) {
            Store.HealthRecord report = new Store.HealthRecord();
            report.id = 8101;
            report.patientId = 5001;
            report.doctorId = 103;
            report.doctorName = "Neha Sharma";
            report.createdtm = "2024-03-05T10:00:00.000Z";
            report.images.add("media/test/report5001_1709632800_0.pdf");
            server.store().records.add(report);
            server.store().media.put("test/report5001_1709632800_0.pdf", new Store.Media("application/pdf", PDF));
        }
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        activity.showHealthRecordsByDoctor(null, false);

        // The primary member's records: one doctor, one prescription and one report.
        RecyclerView doctors = activity.findViewById(R.id.health_record_by_doctor_recycler_view);
        waitFor(() -> doctors.getAdapter() != null && doctors.getChildCount() == 1);
        assertEquals("DR. NEHA SHARMA", text(doctors.getChildAt(0), R.id.health_record_doctor_name));
        assertEquals("1 Prescription", text(doctors.getChildAt(0), R.id.number_of_prescription));
        assertEquals("1 Report", text(doctors.getChildAt(0), R.id.number_of_records));

        // The other member, chosen on the toolbar's member spinner.
        int meera = activity.mMemberItemIdList.indexOfValue("5002");
        activity.mToolbarSpinner.setSelection(activity.mMemberItemIdList.keyAt(meera));
        waitFor(() -> doctors.getChildCount() == 1
                && text(doctors.getChildAt(0), R.id.health_record_doctor_name).equals("DR. RAHUL MEHTA"));
        activity.mToolbarSpinner.setSelection(activity.mMemberItemIdList.keyAt(activity.mMemberItemIdList.indexOfValue("5001")));
        waitFor(() -> text(doctors.getChildAt(0), R.id.health_record_doctor_name).equals("DR. NEHA SHARMA"));

        // The doctor's prescriptions and reports.
        doctors.getChildAt(0).performClick();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        RecyclerView prescriptions = activity.findViewById(R.id.recycler_view);
        RecyclerView reports = activity.findViewById(R.id.reports_recycler_view);
        waitFor(() -> prescriptions != null && reports != null && prescriptions.getChildCount() == 1 && reports.getChildCount() == 1);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("DR. NEHA SHARMA", activity.mToolbarLogoTv.getText().toString());

        // A prescription image opens full screen.
        tile(prescriptions).performClick();
        Intent imageIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrescriptionImageActivity.class.getName(), imageIntent.getComponent().getClassName());
        PrescriptionImageActivity imageActivity = Robolectric.buildActivity(PrescriptionImageActivity.class, imageIntent).setup().get();
        ViewPager imagePager = imageActivity.findViewById(R.id.viewPager);
        assertEquals(1, imagePager.getAdapter().getCount());
        assertEquals(imageActivity.getString(R.string.menu_health_prescription), imageActivity.getSupportActionBar().getTitle());

        // The PDF report is downloaded, then shown in the device's PDF viewer.
        pager.setCurrentItem(1);
        tile(reports).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(DownloadManager.class));
        assertEquals(1, downloads.getRequestCount());
        long id = 1;
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
        assertTrue(request.getUri().toString().endsWith("media/test/report5001_1709632800_0.pdf"));
        File destination = new File(Uri.parse(request.getDestination().toString()).getPath());
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.write(destination.toPath(), in.readAllBytes());
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        try (InputStream in = activity.getContentResolver().openInputStream(viewer.getData())) {
            assertNotNull(in);
            assertEquals(new String(PDF, StandardCharsets.ISO_8859_1), new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The first tile of a list's first month. */
    private static View tile(RecyclerView list) {
        return ((ViewGroup) list.getChildAt(0).findViewById(R.id.linear_images)).getChildAt(0);
    }
}
