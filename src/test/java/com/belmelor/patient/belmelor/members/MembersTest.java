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
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelor.patient.belmelor.AppTest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.DashboardActivity;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.fragment.MemberProfileFragment;
import com.belmelor.patient.belmelor.fragment.MemberViewFragment;
import com.belmelor.patient.belmelor.fragment.MergeFragment;
import com.belmelor.patient.belmelor.fragment.PrimaryUserFragment;
import com.belmelor.patient.belmelor.helper.ApiInterface;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.stub.server.Store;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Family members (issue 9), from a logged-in start. The server's state is shared by every test of
 * the run, so each test works on a family of its own: copies of the seed's 5001 (primary) and
 * 5002 on a fresh phone.
 */
public class MembersTest extends AppTest {

    private static final AtomicLong NEXT = new AtomicLong(770000);

    private String mPhone;
    private long mPrimaryId;
    private long mMemberId;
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
        assertEquals("Ravi Patil", text(list, 0, R.id.member_name));
        assertTrue(list.getChildAt(0).findViewById(R.id.primary_patient).isSelected());
        assertEquals("Meera Patil", text(list, 1, R.id.member_name));

        list.getChildAt(1).findViewById(R.id.member_image).performClick();
        idle();
        assertTrue(mActivity.mCurrentVisibleFragment instanceof MemberViewFragment);
        View view = mActivity.mMemberViewFragment.getView();
        assertEquals("Meera", text(view, R.id.member_name));
        assertEquals(String.valueOf(mMemberId), text(view, R.id.member_id));
        assertEquals(mPhone, text(view, R.id.user_mobile_number));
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
        idle();
        assertTrue(isShown(mActivity.getString(R.string.text_for_valid_name)));
        assertEquals("Meera", serverPatient(mMemberId).get("patient_firstname").getAsString());

        ((EditText) form.findViewById(R.id.member_name)).setText("Meera Shah");
        ((EditText) form.findViewById(R.id.member_city)).setText("Mumbai");
        choosePhoto(form);
        shadowOf(mActivity).clickMenuItem(R.id.save_profile);
        waitFor(() -> mActivity.mCurrentVisibleFragment instanceof MemberViewFragment);

        JsonObject patient = serverPatient(mMemberId);
        assertEquals("Meera Shah", patient.get("patient_firstname").getAsString());
        assertEquals("Mumbai", patient.get("city").getAsString());
        String image = patient.get("patient_image").getAsString();
        assertTrue(image, image.startsWith(server.baseUrl() + "media/patients/" + mMemberId + "/" + mMemberId + "_"));
        synchronized (server.store()) {
            assertTrue(server.store().media.containsKey(image.substring((server.baseUrl() + "media/").length())));
        }
        assertEquals("Meera Shah", text(mActivity.mMemberViewFragment.getView(), R.id.member_name));

        mActivity.onBackPressed();
        RecyclerView list = membersList();
        waitFor(() -> "Meera Shah".equals(text(list, 1, R.id.member_name)));
    }

    @Test
    public void makesAnotherMemberTheAdmin() {
        startAsFamily();
        RecyclerView list = openMembers();
        list.getChildAt(1).findViewById(R.id.primary_patient).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mActivity.getString(R.string.text_for_change_primary_patient), dialogMessage(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> serverPatient(mMemberId).get("primary_patient").getAsBoolean());
        assertFalse(serverPatient(mPrimaryId).get("primary_patient").getAsBoolean());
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
        assertEquals("Meera", member.getText().toString());
        assertEquals("Ravi", primary.getText().toString());

        touch(member, MotionEvent.ACTION_DOWN, 10);
        touch(member, MotionEvent.ACTION_MOVE, 60);
        assertEquals(View.GONE, member.getVisibility());
        primary.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(member).build());

        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_close) != null);
        synchronized (server.store()) {
            assertTrue(server.store().mergedPatientIds.contains(mMemberId));
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        idle();
        assertTrue(mActivity.mCurrentVisibleFragment instanceof MemberViewFragment);
        assertEquals(String.valueOf(mPrimaryId), text(mActivity.mMemberViewFragment.getView(), R.id.member_id));

        mActivity.onBackPressed();
        RecyclerView list = membersList();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(String.valueOf(mPrimaryId), text(list, 0, R.id.member_id));
    }

    /*------ Rules ------*/

    /**
     * The admin, and a member with an upcoming appointment, are refused as soon as they are
     * touched; nothing is sent.
     */
    @Test
    public void neitherTheAdminNorABookedMemberCanBeDropped() {
        mPhone = newFamily();
        Store.Appointment booked = new Store.Appointment();
        synchronized (server.store()) {
            booked.id = NEXT.incrementAndGet();
            booked.patientId = mMemberId;
            booked.doctorId = 101;
            booked.addressId = 1001;
            booked.time = Instant.now().plusSeconds(2 * 86400);
            booked.status = "Confirmed";
            booked.fee = 500;
            server.store().appointments.add(booked);
        }
        start();
        waitFor(() -> BelmelorDatabaseHelper.getInstance(mActivity).hasUpcomingAppointment(String.valueOf(mMemberId)));
        MergeFragment merge = openMerge(1);
        TextView from = merge.getView().findViewWithTag(String.valueOf(mMemberId));
        TextView to = merge.getView().findViewWithTag(String.valueOf(mPrimaryId));

        touch(to, MotionEvent.ACTION_DOWN, 10);
        assertEquals(mActivity.getString(R.string.cannot_merge_admin), dialogMessage(ShadowDialog.getLatestDialog()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        touch(from, MotionEvent.ACTION_DOWN, 10);
        assertEquals(mActivity.getString(R.string.cannot_merge_with_upcoming_appointments),
                dialogMessage(ShadowDialog.getLatestDialog()));
        assertTrue(from.getVisibility() == View.VISIBLE);
        synchronized (server.store()) {
            assertFalse(server.store().mergedPatientIds.contains(mMemberId));
        }
    }

    /*------ Helpers ------*/

    /**
     * A fresh phone with copies of the seed's Ravi (primary) and Meera Patil.
     */
    private String newFamily() {
        String phone = "97" + (NEXT.incrementAndGet() % 100000000L);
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

    private void startAsFamily() {
        mPhone = newFamily();
        start();
    }

    private void start() {
        loggedIn(mPhone);
        // The key and session the login screens leave behind.
        KeyUtils.updatePublicKeyToServer(RuntimeEnvironment.getApplication(), new ApiInterface() {
            @Override
            public void onSuccess(JSONObject response, JSONObject requestParams, String tag) {
            }

            @Override
            public void onFailure(VolleyError error, JSONObject requestParams, String tag) {
            }
        }, "", null);
        waitFor(() -> KeyUtils.getSymmetricKey() != null);
        mActivity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        idle();
    }

    private RecyclerView openMembers() {
        mActivity.mBottomNavigationView.setSelectedItemId(R.id.navigation_members);
        RecyclerView list = membersList();
        waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() == list.getAdapter().getItemCount());
        return list;
    }

    private RecyclerView membersList() {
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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        form.findViewById(R.id.member_camera_image_view).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(200, chooser.requestCode);
        File picked = new File(mActivity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(mActivity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(mActivity).getNextStartedActivityForResult();
        Activity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        shadowOf(mActivity).receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(),
                shadowOf(cropScreen).getResultIntent());
        idle();
    }

    private JsonObject serverPatient(long id) {
        synchronized (server.store()) {
            return server.store().patient(id).deepCopy();
        }
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    private static String text(RecyclerView list, int position, int id) {
        View item = list.getChildAt(position);
        return item == null ? null : ((TextView) item.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String dialogMessage(Dialog dialog) {
        assertNotNull(dialog);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private boolean isShown(String message) {
        return findText(mActivity.getWindow().getDecorView(), message);
    }

    private static boolean findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (findText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
