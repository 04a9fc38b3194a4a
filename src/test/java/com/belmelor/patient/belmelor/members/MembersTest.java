/*
 * Exercises the dashboard's family-member screens: the list, one member's view, editing with a
 * photo, changing the admin, merging by drag, and adding a member by name or by claiming a clinic
 * record. Each test makes a fresh family through newFamily, with ids and phone drawn from a shared
 * counter, then start logs that phone in and builds DashboardActivity. The helpers move through
 * the bottom navigation to the list, then the member view and the merge screen, reading fragments
 * straight from the activity's fields. With the choreographer paused, time moves only through
 * idle's 50 ms looper steps or waitFor. Store access happens under its lock, and serverPatient
 * hands back deep copies.
 */
package com.belmelor.patient.belmelor.members;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelor.patient.belmelor.AppTest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.DashboardActivity;
import com.belmelor.patient.belmelor.activity.LoginActivity;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.fragment.MemberProfileFragment;
import com.belmelor.patient.belmelor.fragment.MemberViewFragment;
import com.belmelor.patient.belmelor.fragment.MergeFragment;
import com.belmelor.patient.belmelor.fragment.PrimaryUserFragment;
import com.belmelor.stub.server.Store;
import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Family members, from a logged-in start. The server's state is shared by every test of
 * the run, so each test works on a family of its own: copies of the seed's 5001 (primary) and
 * 5002 on a fresh phone.
 */
public class MembersTest extends AppTest {

    /**
     * Static, so ids stay distinct across every test in the run. Starting at 770000, the first
     * family gets phone "9700770001" from format "97%08d", then primary 770002 and member 770003.
     */
    private static final AtomicLong NEXT = new AtomicLong(770000);

    /**
     * These are per test: newFamily sets the phone and the two ids, and start sets the controller
     * and the activity.
     */
    private String mPhone;
    private long mPrimaryId;
    private long mMemberId;
    private ActivityController<DashboardActivity> mController;
    private DashboardActivity mActivity;

    /**
     * Frames come as the clock moves on, as on a device: the merge screen's animations repeat for
     * as long as it shows.
     */
    @Before
    public void framesWithTheClock() {
        ShadowChoreographer.setPaused(true);
    }

    /*------ Jobs ------*/

    @Test
    public void seesTheMembersAndOpensOne() {
        startAsFamily();
        RecyclerView list = openMembers();
        assertEquals(2, list.getAdapter().getItemCount());
        // The admin is listed first, and its primary_patient view is selected.
        assertEquals("Ravi Patil", text(list, 0, R.id.member_name));
        assertTrue(list.getChildAt(0).findViewById(R.id.primary_patient).isSelected());
        assertEquals("Meera Patil", text(list, 1, R.id.member_name));

        // Clicking a row's image opens that member's view.
        list.getChildAt(1).findViewById(R.id.member_image).performClick();
        idle();
        assertTrue(mActivity.mCurrentVisibleFragment instanceof MemberViewFragment);
        View view = mActivity.mMemberViewFragment.getView();
        assertEquals(String.valueOf(mMemberId), text(view, R.id.member_id));
        assertEquals(mPhone, text(view, R.id.user_mobile_number));
        // Gender and blood group come from the seed's patient 5002, which was copied into this
        // family.
        assertEquals("Female", text(view, R.id.member_gender));
        assertEquals("O+", text(view, R.id.member_blood_group));
    }

    @Test
    public void editsAMembersDetailsAndPhoto() throws Exception {
        startAsFamily();
        openMember(1);
        shadowOf(mActivity).clickMenuItem(R.id.member_action_edit);
        idle();
        assertTrue(mActivity.mCurrentVisibleFragment instanceof MemberProfileFragment);
        View form = mActivity.mMemberProfileFragment.getView();

        // The name is required: an empty one is refused before anything is sent.
        ((EditText) form.findViewById(R.id.member_name)).setText("");
        shadowOf(mActivity).clickMenuItem(R.id.save_profile);
        waitFor(() -> isShown(mActivity.getString(R.string.text_for_valid_name)));
        // The empty name is refused with a message, and the server still holds the old name.
        assertEquals("Meera Patil", serverPatient(mMemberId).get("patient_firstname").getAsString());

        ((EditText) form.findViewById(R.id.member_name)).setText("Meera Shah");
        ((EditText) form.findViewById(R.id.member_city)).setText("Mumbai");
        choosePhoto(form);
        shadowOf(mActivity).clickMenuItem(R.id.save_profile);
        waitFor(() -> mActivity.mCurrentVisibleFragment instanceof MemberViewFragment);

        JsonObject patient = serverPatient(mMemberId);
        assertEquals("Meera Shah", patient.get("patient_firstname").getAsString());
        // A save updates both the first name and the full name on the server.
        assertEquals("Meera Shah", patient.get("patient_fullnm").getAsString());
        assertEquals("Mumbai", patient.get("city").getAsString());
        String image = patient.get("patient_image").getAsString();
        // The image URL is the base URL plus media/patients/<id>/<id>_ and then a suffix. The
        // store's media map is keyed by the part after "media/".
        assertTrue(image, image.startsWith(server.baseUrl() + "media/patients/" + mMemberId + "/" + mMemberId + "_"));
        synchronized (server.store()) {
            assertTrue(server.store().media.containsKey(image.substring((server.baseUrl() + "media/").length())));
        }
        assertEquals("Meera Shah", text(mActivity.mMemberViewFragment.getView(), R.id.member_name));

        mActivity.onBackPressed();
        RecyclerView list = membersList();
        // Going back shows the list again, where row 1 picks up the new name.
        waitFor(() -> "Meera Shah".equals(text(list, 1, R.id.member_name)));
    }

    @Test
    public void savesAnEmailWhoseDomainHasAHyphen() {
        startAsFamily();
        openMember(1);
        shadowOf(mActivity).clickMenuItem(R.id.member_action_edit);
        idle();
        View form = mActivity.mMemberProfileFragment.getView();

        ((EditText) form.findViewById(R.id.member_mail_id)).setText("meera.patil@my-clinic.in");
        shadowOf(mActivity).clickMenuItem(R.id.save_profile);
        // Stops on either outcome, so a refused email fails on the assert below instead of timing
        // out.
        waitFor(() -> mActivity.mCurrentVisibleFragment instanceof MemberViewFragment
                || isShown(mActivity.getString(R.string.text_for_valid_email)));
        assertEquals("meera.patil@my-clinic.in", serverPatient(mMemberId).get("patient_emailid").getAsString());
    }

    @Test
    public void makesAnotherMemberTheAdmin() {
        startAsFamily();
        RecyclerView list = openMembers();
        // Tapping a non-admin's primary marker asks for confirmation first.
        list.getChildAt(1).findViewById(R.id.primary_patient).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mActivity.getString(R.string.text_for_change_primary_patient), dialogMessage(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Confirming flips the flag on both patients on the server.
        waitFor(() -> serverPatient(mMemberId).get("primary_patient").getAsBoolean());
        assertFalse(serverPatient(mPrimaryId).get("primary_patient").getAsBoolean());
        // The list reorders so the new admin comes first and is the only row marked. The local
        // database agrees.
        waitFor(() -> "Meera Patil".equals(text(list, 0, R.id.member_name)));
        assertTrue(list.getChildAt(0).findViewById(R.id.primary_patient).isSelected());
        assertFalse(list.getChildAt(1).findViewById(R.id.primary_patient).isSelected());
        assertTrue(BelmelorDatabaseHelper.getInstance(mActivity).isPrimaryMember(String.valueOf(mMemberId)));
    }

    @Test
    public void mergesOneMemberIntoAnother() {
        startAsFamily();
        MergeFragment merge = openMerge(1);
        TextView member = merge.getView().findViewWithTag(String.valueOf(mMemberId));
        TextView primary = merge.getView().findViewWithTag(String.valueOf(mPrimaryId));

        // Pressing at x 10 and moving to x 60 starts the drag, which hides the dragged name.
        touch(member, MotionEvent.ACTION_DOWN, 10);
        touch(member, MotionEvent.ACTION_MOVE, 60);
        assertEquals(View.GONE, member.getVisibility());
        // The drop is delivered by hand to the admin's view, carrying the dragged view as local
        // state.
        primary.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(member).build());

        // The result dialog is recognised by its close button. By then the server has recorded the
        // member as merged.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_close) != null);
        synchronized (server.store()) {
            assertTrue(server.store().mergedPatientIds.contains(mMemberId));
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        idle();
        // Closing the dialog shows the surviving admin's view, and the list is left with one row.
        assertTrue(mActivity.mCurrentVisibleFragment instanceof MemberViewFragment);
        assertEquals(String.valueOf(mPrimaryId), text(mActivity.mMemberViewFragment.getView(), R.id.member_id));

        mActivity.onBackPressed();
        RecyclerView list = membersList();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(String.valueOf(mPrimaryId), text(list, 0, R.id.member_id));
    }

    @Test
    public void addsAMemberByClaimingAClinicRecord() {
        startAsFamily();
        long recordId = NEXT.incrementAndGet();
        // Format "96%08d" keeps record phones apart from the "97" family phones; for example,
        // 770005 gives "9600770005".
        String recordPhone = String.format("96%08d", NEXT.incrementAndGet());
        // One past appointment 20 days back and one upcoming appointment in 3 days, both under the
        // record.
        Store.Appointment past = appointment(recordId, -20, "Diagnosed");
        appointment(recordId, 3, "Confirmed");
        synchronized (server.store()) {
            JsonObject record = server.store().patient(5003).deepCopy();
            record.addProperty("patient_id", recordId);
            record.addProperty("patient_phone_number", recordPhone);
            record.addProperty("patient_firstname", "Kiran Joshi");
            record.addProperty("patient_fullnm", "Kiran Joshi");
            server.store().patients.add(record);
        }
        openMembers();
        shadowOf(mActivity).clickMenuItem(R.id.add_member);
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The dashboard is paused and stopped as if the login screen had covered it.
        mController.pause().stop();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        waitFor(() -> login.findViewById(R.id.patient_search_view) != null);
        ((SearchView) login.findViewById(R.id.patient_search_view)).setQuery(recordPhone, true);
        waitFor(() -> findText(login.getWindow().getDecorView(), "Kiran Joshi") != null);
        findText(login.getWindow().getDecorView(), "Kiran Joshi").performClick();
        // The porting OTP goes to the family's phone, not to the record's phone.
        waitFor(() -> server.lastPortingOtp(mPhone) != null && login.findViewById(R.id.otp_code) != null
                && login.findViewById(R.id.otp_code).isShown());
        ((EditText) login.findViewById(R.id.otp_code)).setText(server.lastPortingOtp(mPhone));
        waitFor(login::isFinishing);

        // Restarting the dashboard reloads the list to three members. The claimed record's past
        // and upcoming appointments reach the local database.
        mController.restart().resume();
        RecyclerView list = membersList();
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        assertNotNull(findText(list, "Kiran Joshi"));
        BelmelorDatabaseHelper helper = BelmelorDatabaseHelper.getInstance(mActivity);
        waitFor(() -> helper.hasAppointmentExist(String.valueOf(past.id))
                && helper.hasUpcomingAppointment(String.valueOf(recordId)));
        synchronized (server.store()) {
            assertEquals(3, server.store().members(mPhone).size());
        }
    }

    /*------ Rules ------*/

    /**
     * The admin, and a member with an upcoming appointment, are refused as soon as they are
     * touched; nothing is sent.
     */
    @Test
    public void aNewMemberIsInTheListOnReturn() {
        // Adds a member by name through the login screen opened from the add-member menu, then
        // checks that the resumed dashboard lists three rows.
        startAsFamily();
        openMembers();
        shadowOf(mActivity).clickMenuItem(R.id.add_member);
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        mController.pause().stop();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        waitFor(() -> login.findViewById(R.id.member_name_edit_text) != null);
        ((EditText) login.findViewById(R.id.member_name_edit_text)).setText("Kavya Patil");
        login.findViewById(R.id.done_button).performClick();
        waitFor(login::isFinishing);

        mController.restart().resume();
        RecyclerView list = membersList();
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        assertNotNull(findText(list, "Kavya Patil"));
    }

    @Test
    public void neitherTheAdminNorABookedMemberCanBeDropped() {
        mPhone = newFamily();
        // The booking is made before start, and the local database is waited on, so the dashboard
        // already knows of it when the merge screen opens.
        appointment(mMemberId, 2, "Confirmed");
        start();
        waitFor(() -> BelmelorDatabaseHelper.getInstance(mActivity).hasUpcomingAppointment(String.valueOf(mMemberId)));
        MergeFragment merge = openMerge(1);
        TextView from = merge.getView().findViewWithTag(String.valueOf(mMemberId));
        TextView to = merge.getView().findViewWithTag(String.valueOf(mPrimaryId));

        // Touching the admin is refused at once with a dialog, which is then dismissed.
        touch(to, MotionEvent.ACTION_DOWN, 10);
        assertEquals(mActivity.getString(R.string.cannot_merge_admin), dialogMessage(ShadowDialog.getLatestDialog()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The booked member is refused on touch and stays visible, so no drag starts. The server
        // never records a merge.
        touch(from, MotionEvent.ACTION_DOWN, 10);
        assertEquals(mActivity.getString(R.string.cannot_merge_with_upcoming_appointments),
                dialogMessage(ShadowDialog.getLatestDialog()));
        assertEquals(View.VISIBLE, from.getVisibility());
        synchronized (server.store()) {
            assertFalse(server.store().mergedPatientIds.contains(mMemberId));
        }
    }

    /*------ Helpers ------*/

    /**
     * A fresh phone with copies of the seed's Ravi (primary) and Meera Patil.
     */
    private String newFamily() {
        // For example, with the counter at 770000 this gives phone "9700770001", primary 770002
        // and member 770003.
        String phone = String.format("97%08d", NEXT.incrementAndGet());
        mPrimaryId = NEXT.incrementAndGet();
        mMemberId = NEXT.incrementAndGet();
        synchronized (server.store()) {
            JsonObject primary = server.store().patient(5001).deepCopy();
            primary.addProperty("patient_id", mPrimaryId);
            primary.addProperty("patient_phone_number", phone);
            JsonObject member = server.store().patient(5002).deepCopy();
            member.addProperty("patient_id", mMemberId);
            member.addProperty("patient_phone_number", phone);
            server.store().patients.add(primary);
            server.store().patients.add(member);
        }
        return phone;
    }

    /**
     * An appointment of this patient with doctor 101 at 10:00 so many days from today.
     */
    private static Store.Appointment appointment(long patientId, int inDays, String status) {
        Store.Appointment appointment = new Store.Appointment();
        appointment.id = NEXT.incrementAndGet();
        appointment.patientId = patientId;
        appointment.doctorId = 101;
        appointment.addressId = 1001;
        // 10:00 in Store.IST on today's date there, shifted by inDays; a negative inDays gives a
        // past appointment.
        appointment.time = LocalDate.now(Store.IST).plusDays(inDays).atTime(10, 0).atZone(Store.IST).toInstant();
        appointment.status = status;
        appointment.fee = 500;
        synchronized (server.store()) {
            server.store().appointments.add(appointment);
        }
        return appointment;
    }

    private void startAsFamily() {
        mPhone = newFamily();
        start();
    }

    private void start() {
        // The session and key state are put in place before the dashboard is built and set up.
        loggedIn(mPhone);
        keyExchanged();
        mController = Robolectric.buildActivity(DashboardActivity.class).setup();
        mActivity = mController.get();
        idle();
    }

    private RecyclerView openMembers() {
        mActivity.mBottomNavigationView.setSelectedItemId(R.id.navigation_members);
        RecyclerView list = membersList();
        // Waits until the list has items and every item has a laid-out row, so getChildAt works
        // for each position.
        waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() == list.getAdapter().getItemCount());
        return list;
    }

    private RecyclerView membersList() {
        // Idles first so pending fragment changes run before the view is read.
        idle();
        return mActivity.mMemberFragment.getView().findViewById(R.id.member_recycler_view);
    }

    private void openMember(int position) {
        openMembers().getChildAt(position).findViewById(R.id.member_image).performClick();
        idle();
    }

    /**
     * From the member at this position of the list: merge, and the only other member picked.
     */
    private MergeFragment openMerge(int position) {
        openMember(position);
        mActivity.mMemberViewFragment.getView().findViewById(R.id.merge_member).performClick();
        idle();
        assertTrue(mActivity.mCurrentVisibleFragment instanceof PrimaryUserFragment);
        RecyclerView picker = mActivity.mCurrentVisibleFragment.getView().findViewById(R.id.patient_list_recyler_view);
        // The family has only two people, so the picker lists exactly one other member.
        waitFor(() -> picker.getChildCount() == 1);
        picker.getChildAt(0).findViewById(R.id.patient_name_text_view).performClick();
        idle();
        assertTrue(mActivity.mCurrentVisibleFragment instanceof MergeFragment);
        return (MergeFragment) mActivity.mCurrentVisibleFragment;
    }

    /**
     * The photo chooser (request 200) answered with an image, then the crop screen run on it.
     */
    private void choosePhoto(View form) throws Exception {
        // Both permissions are granted up front, so the camera icon goes straight to the chooser
        // instead of a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        form.findViewById(R.id.member_camera_image_view).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(200, chooser.requestCode);
        File picked = new File(mActivity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 40×30 PNG written to the cache stands as the chosen image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(mActivity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The chosen image starts the crop screen for a result. It is built and created here, and
        // its own result is handed back to the dashboard.
        ShadowActivity.IntentForResult crop = shadowOf(mActivity).getNextStartedActivityForResult();
        Activity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        shadowOf(mActivity).receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(),
                shadowOf(cropScreen).getResultIntent());
        idle();
    }

    private JsonObject serverPatient(long id) {
        synchronized (server.store()) {
            // The copy is taken under the lock, so callers can read it after the lock is released.
            return server.store().patient(id).deepCopy();
        }
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // The event is at height 10 with no meta state. Recycling it after dispatch returns it to
        // the pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    private static String text(RecyclerView list, int position, int id) {
        View item = list.getChildAt(position);
        // Null when the row is not laid out yet, so waitFor conditions can keep polling.
        return item == null ? null : ((TextView) item.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String dialogMessage(Dialog dialog) {
        assertNotNull(dialog);
        // android.R.id.message is the message view of a platform or AppCompat alert dialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private boolean isShown(String message) {
        return findText(mActivity.getWindow().getDecorView(), message) != null;
    }

    private static void idle() {
        // Each call moves the main looper's clock 50 ms, which also lets the paused
        // choreographer's frames come.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
