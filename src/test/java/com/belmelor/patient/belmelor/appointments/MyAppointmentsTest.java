package com.belmelor.patient.belmelor.appointments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;

import com.belmelor.patient.belmelor.AppTest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.DashboardActivity;
import com.belmelor.patient.belmelor.fragment.MyAppointmentsFragment;
import com.belmelor.patient.belmelor.helper.ApiInterface;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.stub.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDateTime;

/**
 * My Appointments as the bottom navigation opens it after login, its lists synced from the server.
 */
public class MyAppointmentsTest extends AppTest {

    private static final String PHONE = "9876543210";
    private DashboardActivity mActivity;
    private MyAppointmentsFragment mFragment;

    @Before
    public void setUp() {
        KeyUtils.mShouldFetchPastAppointment = false;
    }

    @Test
    public void upcomingAndPastAppointmentsFilteredByMember() {
        addAppointment(9601, 5002, 102, 1003, LocalDateTime.now().plusDays(3).withHour(18).withMinute(0), "Confirmed");
        openMyAppointments();
        assertEquals(count(5001, true) + count(5002, true), upcoming().getAdapter().getItemCount());
        assertEquals(count(5001, false) + count(5002, false), past().getAdapter().getItemCount());

        select("5002");
        waitFor(() -> upcoming().getAdapter().getItemCount() == count(5002, true)
                && past().getAdapter().getItemCount() == count(5002, false));
        for (int i = 0; i < upcoming().getChildCount(); i++) {
            assertEquals("For MEERA PATIL", text(upcoming().getChildAt(i), R.id.member_name));
        }
        select("0");
        waitFor(() -> upcoming().getAdapter().getItemCount() == count(5001, true) + count(5002, true));
    }

    /*------ Helpers ------*/

    private void openMyAppointments() {
        loggedIn(PHONE);
        // The key the login screens leave behind.
        if (KeyUtils.getSymmetricKey() == null) {
            KeyUtils.updatePublicKeyToServer(RuntimeEnvironment.getApplication(), new ApiInterface() {
                @Override
                public void onSuccess(JSONObject response, JSONObject requestParams, String tag) {
                }

                @Override
                public void onFailure(VolleyError error, JSONObject requestParams, String tag) {
                }
            }, "", null);
            waitFor(() -> KeyUtils.getSymmetricKey() != null);
        }
        mActivity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        waitFor(() -> KeyUtils.mShouldFetchPastAppointment);
        mActivity.mBottomNavigationView.setSelectedItemId(R.id.navigation_my_appointments);
        mFragment = mActivity.mMyAppointmentsFragment;
        waitFor(() -> mFragment.getView() != null && upcoming().getAdapter().getItemCount() > 0);
    }

    private void select(String patientId) {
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

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The patient's appointments on the server that hold a slot (upcoming) or no longer do (past). */
    private static int count(long patientId, boolean upcoming) {
        synchronized (server.store()) {
            return (int) server.store().appointments.stream()
                    .filter(a -> a.patientId == patientId && a.isActive() == upcoming).count();
        }
    }

    /** An appointment on the server at this wall-clock time of the device. */
    private static void addAppointment(long id, long patientId, long doctorId, long addressId, LocalDateTime time, String status) {
        synchronized (server.store()) {
            if (server.store().appointment(id) != null) {
                return;
            }
            Store.Appointment appointment = new Store.Appointment();
            appointment.id = id;
            appointment.patientId = patientId;
            appointment.doctorId = doctorId;
            appointment.addressId = addressId;
            appointment.time = time.withSecond(0).withNano(0).atZone(Store.IST).toInstant();
            appointment.status = status;
            appointment.fee = server.store().doctor(doctorId).get("consulting_fee").getAsInt();
            server.store().appointments.add(appointment);
        }
    }
}
