/*
 * Builds the dashboard screen and keeps its cards current, leaving navigation and record fetching
 * to the host, which must implement DashboardFragmentInterface. onCreateView fills the appointment
 * cards from the database and asks the host to fetch records. The host hands those records back
 * later through setLastAddedRecords. Both steps repeat each time the fragment is shown again after
 * being hidden. Each clickable entry carries a tag, and onClick passes that tag to the host,
 * except for search, which starts SearchActivity itself.
 */
package com.belmelor.patient.belmelor.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.SearchActivity;
import com.belmelor.patient.belmelor.adapter.SpecialityListAdapter;
import com.belmelor.patient.belmelor.constants.BelmelorConstants;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.helper.DateTimeUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.model.LastAddedRecords;
import com.belmelor.patient.belmelor.model.PatientDetail;
import com.belmelor.patient.belmelor.model.SpecialityItemList;

import java.util.List;

/**
 * The home screen of DashboardActivity: search, specialities, the doctor lists, the next upcoming
 * and the last past appointment (from the database) and the latest health records (handed in by
 * the host). Each entry carries a BelmelorConstants.DashboardTag that the host opens.
 */
public class DashboardFragment extends Fragment implements View.OnClickListener, SpecialityListAdapter.OnItemClickListener {

    private static final String TAG = DashboardFragment.class.getSimpleName();
    private DashboardFragmentInterface mDashboardFragmentInterface;
    private TextView mUpcomingTitleTv;
    private TextView mUpcomingAppointmentTv;
    private TextView mLatestAppointmentTv;
    private LinearLayout mLastAddedRecordsLayout;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach()");
        // The cast throws ClassCastException if the host does not implement the interface.
        mDashboardFragmentInterface = (DashboardFragmentInterface) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        initViews(view);
        refreshAppointmentCards();
        mDashboardFragmentInterface.fetchLastAddedRecords();
        return view;
    }

    private void initViews(View view) {
        Log.d(TAG, "initViews()");
        Toolbar toolbar = view.findViewById(R.id.home_toolbar);
        toolbar.inflateMenu(R.menu.dashboard_menu);
        // Menu clicks go to the host's onOptionsItemSelected, and its result is returned as the
        // handled flag.
        toolbar.setOnMenuItemClickListener(item -> mDashboardFragmentInterface.onOptionsItemSelected(item));

        RecyclerView specialityRecyclerView = view.findViewById(R.id.speciality_recycler_view);
        // Specialities are shown in three columns, and their clicks come back through onItemClick.
        specialityRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        specialityRecyclerView.setAdapter(new SpecialityListAdapter(this, getContext()));

        mUpcomingTitleTv = view.findViewById(R.id.home_upcoming_title);
        mUpcomingAppointmentTv = view.findViewById(R.id.home_upcoming_appointment);
        mLatestAppointmentTv = view.findViewById(R.id.home_latest_appointment);
        mLastAddedRecordsLayout = view.findViewById(R.id.home_last_added_records);
        // These views are the clickable entries, and their tags are what onClick forwards.
        int[] entries = {R.id.home_search, R.id.home_my_doctors, R.id.home_indian_doctors, R.id.home_international_doctors,
                R.id.home_upcoming_appointment, R.id.home_latest_appointment, R.id.home_last_added_records};
        for (int entry : entries) {
            view.findViewById(entry).setOnClickListener(this);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged(), Hidden: " + hidden);
        // Runs only when the fragment becomes visible again, so the cards and records pick up
        // changes made on other screens.
        if (!hidden) {
            refreshAppointmentCards();
            mDashboardFragmentInterface.fetchLastAddedRecords();
        }
    }

    /**
     * Fills the appointment cards from the database.
     */
    public void refreshAppointmentCards() {
        Log.d(TAG, "refreshAppointmentCards()");
        // Does nothing until onCreateView has found the views, since the host can call this public
        // method at any time.
        if (mUpcomingAppointmentTv == null) {
            return;
        }
        BelmelorDatabaseHelper helper = BelmelorDatabaseHelper.getInstance(getContext());
        int upcomingCount = 0;
        // The count is summed over every member the helper returns, with one query per member.
        for (PatientDetail member : helper.getAllMemberPatientNameAndId()) {
            upcomingCount += helper.getCountOfUpcomingAppointments(member.getPatientId());
        }
        mUpcomingTitleTv.setText(getString(R.string.upcoming_appointments_count, upcomingCount));
        // The card's text and tag depend on whether an appointment was found, and the tag is what
        // onClick sends to the host.
        setAppointmentCard(mUpcomingAppointmentTv, helper.getOneUpcomingAppointmentDetail(), R.string.no_upcoming_appointments,
                BelmelorConstants.DashboardTag.upcomingAll, BelmelorConstants.DashboardTag.noUpcomingAll);
        setAppointmentCard(mLatestAppointmentTv, helper.getOnePastAppointmentDetail(), R.string.no_past_appointments,
                BelmelorConstants.DashboardTag.latestAll, BelmelorConstants.DashboardTag.noLatestAll);
    }

    private void setAppointmentCard(TextView card, Cursor cursor, int emptyText, String tag, String emptyTag) {
        // When no appointment is found, the card shows the empty text and carries the empty tag.
        if (cursor == null) {
            card.setText(emptyText);
            card.setTag(emptyTag);
            return;
        }
        // Only the first row is read.
        cursor.moveToFirst();
        String patientId = cursor.getString(cursor.getColumnIndex("patientId"));
        // The member's name is the first element of the array the helper returns for this
        // patientId.
        String memberName = BelmelorDatabaseHelper.getInstance(getContext()).getMemberName(patientId)[0];
        card.setText(getString(R.string.home_appointment_card,
                cursor.getString(cursor.getColumnIndex("doctor_name")),
                DateTimeUtils.getDateTimeForUI(cursor.getString(cursor.getColumnIndex("appointment_datetime"))),
                memberName,
                cursor.getString(cursor.getColumnIndex("appointment_status"))));
        card.setTag(tag);
        // The cursor is closed once it has been read; the null path has nothing to close.
        cursor.close();
    }

    /**
     * Shows the newest records the host fetched; null or empty shows the empty text.
     */
    public void setLastAddedRecords(List<LastAddedRecords> lastAddedRecords) {
        Log.d(TAG, "setLastAddedRecords()");
        if (mLastAddedRecordsLayout == null) {
            return;
        }
        // Previous rows are removed first, so repeated calls replace the list rather than add to
        // it.
        mLastAddedRecordsLayout.removeAllViews();
        boolean empty = lastAddedRecords == null || lastAddedRecords.isEmpty();
        // The tag records whether any record was shown, and it is sent to the host when the layout
        // is clicked.
        mLastAddedRecordsLayout.setTag(empty ? BelmelorConstants.DashboardTag.noLastAddedHealthRecordAll
                : BelmelorConstants.DashboardTag.lastAddedHealthRecordAll);
        // A title line always comes first, followed by one row per record showing its type,
        // doctor, patient and date.
        TextView title = new TextView(getContext());
        title.setText(empty ? R.string.no_records_added : R.string.my_records);
        mLastAddedRecordsLayout.addView(title);
        if (!empty) {
            for (LastAddedRecords record : lastAddedRecords) {
                TextView row = new TextView(getContext());
                row.setText(getString(R.string.home_record_row,
                        getString(record.isPrescription() ? R.string.prescription : R.string.report),
                        record.getDoctorFullName(), record.getPatientFullName(),
                        DateTimeUtils.getDate(record.getTimeAccordingToTimeZone())));
                mLastAddedRecordsLayout.addView(row);
            }
        }
    }

    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick(), Tag: " + view.getTag());
        if (view.getId() == R.id.home_search) {
            // Search opens with false and null, whereas a speciality click passes true and the
            // speciality's name resource id.
            SearchActivity.start(getActivity(), false, null);
        } else {
            // The cast expects a String tag, and a view without a tag hands null to the host.
            mDashboardFragmentInterface.openHomeEntry((String) view.getTag());
        }
    }

    @Override
    public void onItemClick(SpecialityItemList specItemList) {
        Log.d(TAG, "onItemClick(), Speciality: " + specItemList.getmSpecialityNameResid());
        SearchActivity.start(getActivity(), true, specItemList.getmSpecialityNameResid());
    }

    /*------ Host ------*/

    public interface DashboardFragmentInterface {
        /**
         * Opens the screen of a BelmelorConstants.DashboardTag entry.
         */
        void openHomeEntry(String dashboardTag);

        /**
         * Fetches the latest records and hands them to setLastAddedRecords.
         */
        void fetchLastAddedRecords();

        /**
         * The home's own toolbar menu is the host's options menu.
         */
        boolean onOptionsItemSelected(@NonNull MenuItem item);
    }
}
