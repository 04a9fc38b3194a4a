package com.belmelor.patient.belmelor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.BookAppointmentsActivity;
import com.belmelor.patient.belmelor.adapter.BookAppointmentSlotAdapter;
import com.belmelor.patient.belmelor.helper.DateTimeUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.model.Slot;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * This fragment is use for showing appointment slot of a single day.
 */
public class SlotFragment extends Fragment {

    /**
     * Grid column count.
     */
    private static final int NUMBER_OF_GRID = 4;
    private static final String TAG = SlotFragment.class.getSimpleName();

    private RecyclerView mRecyclerView;
    private BookAppointmentSlotAdapter mAdapter;

    public SlotFragment() {
    }

    /**
     * Method initialize all views
     * @param view: View on which all views will be initialized
     */
    private void initViews(View view) {

        Log.d(TAG, "initViews()");
        mRecyclerView = view.findViewById(R.id.slotfragment_recyclerview);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), NUMBER_OF_GRID);
        mRecyclerView.setLayoutManager(layoutManager);

        // Starts empty until updateAdapterData fills it; the host must be a
        // BookAppointmentsActivity, or this cast throws.
        mAdapter = new BookAppointmentSlotAdapter(getActivity(), new ArrayList<Slot>(0), (BookAppointmentsActivity) getActivity());
        mRecyclerView.setAdapter(mAdapter);

    }

    /**
     * Create and return instance of this fragment
     * @return :- instance of this fragment
     */
    public static SlotFragment newInstance() {

        Log.d(TAG, "newInstance()");
        SlotFragment slotFragment = new SlotFragment();
        // No arguments bundle is set; all data arrives later through updateAdapterData.
        return slotFragment;
    }

    /**
     * Remove all slots that do not start on the same day as the given time (corrected by the time zone offset)
     * @param slotModelList: List of slots
     */
    private void updateSlotAccordingToTime(List<Slot> slotModelList, long currentTime) {

        // With a zero offset, no slot is removed and the list passes through unfiltered.
        if (DateTimeUtils.getTimeZoneOffset() == 0) {
            return;
        }
        long correctTime = currentTime - DateTimeUtils.getTimeZoneOffset();

        // The index advances only when nothing is removed, since remove(i) shifts the next slot
        // into position i.
        for (int i = 0; i < slotModelList.size(); ) {

            int day = DateTimeUtils.getDayIndex(slotModelList.get(i).getStartTime());
            int currentDay = DateTimeUtils.getDayIndex(correctTime);

            if (day != currentDay) {
                // Removes from the caller's list in place, so the caller sees the filtered list
                // afterwards.
                slotModelList.remove(i);
            } else {
                i++;
            }
        }
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach()");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView()");
        View view = inflater.inflate(R.layout.fragment_morning, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDetach() {

        super.onDetach();
        Log.d(TAG, "onDetach()");
    }

    /**
     * Method update adapter data after filtering the slots by day, then scrolls the list
     * @param slotList: List of all slots
     * @param currentTime: current time
     * @param index: value passed on to the adapter
     */
    public void updateAdapterData(List<Slot> slotList, long currentTime, long index) {

        Log.d(TAG, "updateAdapterData()");
        // Must run before the adapter update so the adapter only receives slots on the corrected
        // current day.
        updateSlotAccordingToTime(slotList, currentTime);
        mAdapter.updateAdapterData(slotList, currentTime, index);
        // Scroll to the adapter's selected item position.
        mRecyclerView.smoothScrollToPosition(mAdapter.getAdapterPosition());

    }
}
