/*
 * Walks the records screen through adding a health record: picking an image from a fake MediaStore
 * or a PDF document, choosing member, doctor and date, then submitting. Each submit starts the
 * upload service, which the test runs by hand before checking the stub server's store and the list
 * by doctor. A content provider registered under the "media" authority answers the picker's
 * MediaStore query with one image file written before each test. A shadow of ContextImpl parcels
 * each foreground-service intent, so the service sees only what the intent held at start. Records
 * added to the shared store are removed after each test.
 */
package com.belmelor.patient.belmelor.records;

import static com.belmelor.patient.belmelor.records.HealthRecordsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelor.patient.belmelor.AppTest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.DashboardActivity;
import com.belmelor.patient.belmelor.photopicker.activity.PickImageActivity;
import com.belmelor.patient.belmelor.service.GetNotificationService;
import com.belmelor.stub.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

/**
 * Adding a prescription or a report from the records screen: images picked from the device or a
 * PDF, the member and the doctor chosen, the upload service's work, the record in the list.
 */
@Config(shadows = AddRecordTest.ServiceStartsParcelled.class)
public class AddRecordTest extends AppTest {

    /** As on a device, a started service gets a copy of the intent made at the start. */
    @Implements(className = "android.app.ContextImpl")
    public static class ServiceStartsParcelled extends ShadowContextImpl {
        @Implementation
        @Override
        protected ComponentName startForegroundService(Intent service) {
            // A write and read through a Parcel gives the service its own copy. Later changes to
            // the original intent don't reach the service, and extras that can't be parcelled fail
            // here as on a device.
            Parcel parcel = Parcel.obtain();
            service.writeToParcel(parcel, 0);
            // The parcel must be rewound to its start before the copy is read back.
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            return super.startForegroundService(copy);
        }
    }

    /**
     * The bytes of the image file that the fake MediaStore lists.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    /** The device's images as MediaStore lists them. */
    public static class DeviceImages extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself. openRecords sets the file before
         * registering the provider.
         */
        static File image;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Every query gets the same single row holding only the DATA path, whatever URI,
            // projection or selection it asks for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{image.getAbsolutePath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private DashboardActivity activity;
    private RecyclerView doctors;
    /**
     * Number of records in the store before the test, so the records the test adds can be dropped
     * afterwards.
     */
    private int seedRecords;

    @Before
    public void openRecords() throws IOException {
        synchronized (server.store()) {
            seedRecords = server.store().records.size();
        }
        loggedIn("9876543210");
        // The file lives in the app's external files dir, which the picker can read once the
        // storage permission is granted below.
        DeviceImages.image = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "scan.png");
        Files.write(DeviceImages.image.toPath(), PNG);
        // Registered under MediaStore's authority, so the picker's image queries reach
        // DeviceImages.
        Robolectric.setupContentProvider(DeviceImages.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        activity.mBottomNavigationView.setSelectedItemId(R.id.navigation_health_records);
        doctors = find(activity, R.id.health_record_by_doctor_recycler_view);
        // The list by doctor fills asynchronously. rowOf and the counts read its rows later, so it
        // must be populated first.
        waitFor(() -> doctors.getChildCount() > 0);
    }

    /** The shared server keeps only the records it had. */
    @After
    public void dropAddedRecords() {
        synchronized (server.store()) {
            // Uploads append to the end of the list, so clearing from seedRecords onward removes
            // exactly what the test added.
            server.store().records.subList(seedRecords, server.store().records.size()).clear();
        }
    }

    @Test
    public void imagesAndPdfAddedForMemberAndDoctorUploadAndShowInList() throws IOException {
        // An image of the device, as a prescription of Meera by a doctor of the family's appointments.
        pickImage();
        chooseMember("MEERA PATIL");
        chooseDoctor("Asha Kulkarni");
        chooseDate();
        submitAndUpload();
        waitFor(() -> rowOf("Asha Kulkarni") != null);
        // The doctor's row counts the new image as one prescription.
        assertEquals("1 Prescription", text(rowOf("Asha Kulkarni"), R.id.number_of_prescription));
        // The upload appends its record last, so the newest record is the image just uploaded.
        Store.HealthRecord image = newest();
        assertEquals(5002, image.patientId);
        assertTrue(image.prescription);
        // The stored path names the member (5002), a number and the image index 0, then the
        // extension.
        assertTrue(image.images.get(0).matches(".*/patients/5002/prescription5002_\\d+_0\\.png"));

        // A PDF, as a report for the same doctor.
        File pdf = new File(activity.getCacheDir(), "lab.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.ISO_8859_1));
        clickMenu(R.id.add_record);
        // Option 2 of the add-record dialog opens the system document picker, checked by the
        // action on the next line.
        chooseOption(2);
        ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.intent.getAction());
        shadowOf(activity).receiveResult(open.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        chooseMember("MEERA PATIL");
        chooseDoctor("Asha Kulkarni");
        chooseDate();
        // Switches the record type to report; without it the PDF would be stored as a
        // prescription.
        addRecordView(R.id.reports_btn).performClick();
        submitAndUpload();
        // Awaited because the row updates after the upload; the row already exists from the first
        // upload.
        waitFor(() -> text(rowOf("Asha Kulkarni"), R.id.number_of_records).equals("1 Report"));
        Store.HealthRecord report = newest();
        assertEquals(101, report.doctorId);
        assertTrue(!report.prescription && report.images.get(0).matches(".*/report5002_\\d+_0\\.pdf"));
    }

    @Test
    public void submitWithoutDoctorIsRefused() {
        pickImage();
        chooseMember("MEERA PATIL");
        chooseDate();
        clickMenu(R.id.submit_record);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = alert.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.alert_text_to_fill_detail), message.getText().toString());
        // Under the alert, no upload service may have been started by the refused submit.
        waitFor(() -> true);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /** "Add record", "choose from library", the device's image picked. */
    private void pickImage() {
        clickMenu(R.id.add_record);
        // Option 1 opens the app's own picker. Its grid shows one image because DeviceImages
        // returns one row.
        chooseOption(1);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        PickImageActivity picker = Robolectric.buildActivity(PickImageActivity.class, pick.intent).setup().get();
        GridView images = picker.findViewById(R.id.pick_image_grid);
        assertEquals(1, images.getCount());
        // Selects the image at position 0; the done button then returns it as the picker's result.
        images.performItemClick(null, 0, 0);
        picker.findViewById(R.id.pick_image_done_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Hands the picker's result intent to the dashboard as the answer to its request.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    private void chooseOption(int option) {
        // The dialog may appear only after posted work, so the test waits until an AlertDialog is
        // showing before clicking the list item at the given position.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
    }

    private void chooseMember(String name) {
        addRecordView(R.id.select_a_member_btn).performClick();
        RecyclerView members = find(activity, R.id.patient_list_recyler_view);
        // More than one row is awaited because the list holds several family members; with only
        // one, a member could still be loading.
        waitFor(() -> members.getChildCount() > 1);
        for (int i = 0; i < members.getChildCount(); i++) {
            TextView member = members.getChildAt(i).findViewById(R.id.patient_name_text_view);
            // Compared without case, since the list shows the name in its own case. Every matching
            // row is clicked, not just the first.
            if (member.getText().toString().equalsIgnoreCase(name)) {
                member.performClick();
            }
        }
        // The choice is done only when the button shows the member's name.
        waitFor(() -> ((TextView) addRecordView(R.id.select_a_member_btn)).getText().toString().equalsIgnoreCase(name));
    }

    /** Picks the doctor on the list of the member's doctors. */
    private void chooseDoctor(String name) {
        addRecordView(R.id.doctor_name).performClick();
        RecyclerView list = find(activity, R.id.doctor_list_recycler_view);
        waitFor(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.doctor_name).equalsIgnoreCase(name)) {
                list.getChildAt(i).performClick();
            }
        }
        waitFor(() -> ((TextView) addRecordView(R.id.doctor_name)).getText().toString().equalsIgnoreCase(name));
    }

    private void chooseDate() {
        addRecordView(R.id.calender).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePickerDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ((TextView) addRecordView(R.id.calender)).getText().length() > 0);
    }

    /** Submits, then runs the upload service the record started, as the system would. */
    private void submitAndUpload() {
        clickMenu(R.id.submit_record);
        // Peeking waits without taking the intent, which the next line then removes from the
        // queue.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GetNotificationService.class.getName(), upload.getComponent().getClassName());
        // Runs the service with the intent the app started, already parcelled by
        // ServiceStartsParcelled; startCommand passes flags 0 and start id 1.
        Robolectric.buildService(GetNotificationService.class, upload).create().startCommand(0, 1);
    }

    private void clickMenu(int id) {
        // The menu item appears only once the current screen has set up the toolbar.
        waitFor(() -> activity.mToolbar.getMenu().findItem(id) != null);
        activity.mToolbar.getMenu().performIdentifierAction(id, 0);
    }

    private View addRecordView(int id) {
        // The add-record fragment's view exists only after its transaction runs, so lookups wait
        // for it.
        waitFor(() -> activity.mAddPrescriptionReportFragment.getView() != null);
        return activity.mAddPrescriptionReportFragment.getView().findViewById(id);
    }

    private View rowOf(String doctor) {
        for (int i = 0; i < doctors.getChildCount(); i++) {
            // Rows show the name with "Dr. " in front, so rowOf("Asha Kulkarni") looks for "Dr.
            // Asha Kulkarni". It returns null when no row matches, which waitFor keeps polling.
            if (text(doctors.getChildAt(i), R.id.health_record_doctor_name).equalsIgnoreCase("Dr. " + doctor)) {
                return doctors.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Store.HealthRecord newest() {
        synchronized (server.store()) {
            // The last record in the store is the most recently added one.
            return server.store().records.get(server.store().records.size() - 1);
        }
    }
}
