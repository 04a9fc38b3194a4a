/*
 * Shows a patient's uploaded reports as a list grouped by month, and sends a tap on a report
 * either to a PDF viewer in the host activity or to a full-screen image screen. Data enters
 * through loadHealthReportData. It copies the first record's uploaded reports into
 * mImagesDetailsList, sorts them newest first, and then splits them into mImagesDetailsListOfList,
 * one inner list per month. The adapter and the empty-state text are then updated from that
 * grouped list. The data may arrive before or after the view exists; if it comes first,
 * initAdapter later hands the groups already built to the adapter. The host activity must
 * implement HealthReportsDashboardActivityInteraction.
 */
package com.belmelor.patient.belmelor.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.PrescriptionImageActivity;
import com.belmelor.patient.belmelor.adapter.HealthReportAdapter;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.model.HealthRecords;
import com.belmelor.patient.belmelor.model.ImagesDetails;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HealthReportsFragment extends Fragment implements HealthReportAdapter.OnItemClickListener {

    private static final String TAG = HealthReportsFragment.class.getSimpleName();
    private Activity mActivity;
    /**
     * Flat copy of the first record's uploaded reports, rebuilt on each load and kept sorted
     * newest first with undated reports last.
     */
    private List<ImagesDetails> mImagesDetailsList = new ArrayList<>();
    /**
     * One inner list per month of mImagesDetailsList, holding only reports with at least one image
     * path starting with "h". It stays null until the first load, and hideOrShowRecyclerView
     * treats null differently from an empty list.
     */
    private List<List<ImagesDetails>> mImagesDetailsListOfList;
    /**
     * Last list passed to loadHealthReportData; only its first element is read.
     */
    private List<HealthRecords> mHealthRecordDoctorList = new ArrayList<>();
    private HealthReportAdapter mHealthReportAdapter;
    private TextView mNoReportTv;
    private RecyclerView mReportRecyclerView;
    private HealthReportsDashboardActivityInteraction mHealthReportsDashboardActivityInteraction;

    /**
     * Groups the sorted reports into one list per month and year,
     * keeping only reports that have an image path starting with "h"
     */
    private void createMonthAndYearWiseList() {
        Log.d(TAG, "createMonthAndYearWiseList(): Create list for each month for every year");
        List<ImagesDetails> singleMonthAndYearList;
        mImagesDetailsListOfList = new ArrayList<>();
        for (int i = 0; i < mImagesDetailsList.size(); i++) {
            singleMonthAndYearList = new ArrayList<>();

            // Undated reports start no group, and because sorting puts them last they are never
            // added to any group.
            if (mImagesDetailsList.get(i).getCreateDateTime(false) != null) {
                // Groups key on the first seven characters of the date, so every date must be at
                // least that long or substring throws.
                String date = mImagesDetailsList.get(i).getCreateDateTime(false).substring(0, 7);
                // index of the last report belonging to the current month
                int lastIndexOfMonth = i;
                // Shares i with the outer loop and advances it through every consecutive report
                // with the same key; the first report with a different key ends the scan.
                for (; i < mImagesDetailsList.size(); i++) {
                    if (mImagesDetailsList.get(i).getCreateDateTime(false) != null) {
                        final String currDate = mImagesDetailsList.get(i).getCreateDateTime(false).substring(0, 7);
                        if (date.equals(currDate)) {
                            // A report is added once, on its first image path starting with "h"; a
                            // report with no such path still belongs to the month but is left out.
                            for (int j = 0; j < mImagesDetailsList.get(i).getPrescriptionImage().size(); j++) {
                                if (mImagesDetailsList.get(i).getPrescriptionImage().get(j).startsWith("h")) {
                                    singleMonthAndYearList.add(mImagesDetailsList.get(i));
                                    break;
                                }
                            }
                            lastIndexOfMonth = i;
                        } else {
                            break;
                        }
                    }
                }
                // A month whose reports all lack such a path adds no empty group.
                if (singleMonthAndYearList.size() > 0) {
                    mImagesDetailsListOfList.add(singleMonthAndYearList);
                }
                // Steps back to the month's last report so the outer i++ lands on the first report
                // of the next month. For example, with keys A, A, B the scan stops at index 2, i
                // is set to 1, and the outer loop resumes at 2 with key B.
                i = lastIndexOfMonth;
            }
        }
    }

    /**
     * visible or not visible the report recycler view and show the HealthNoReports
     */
    private void hideOrShowRecyclerView(boolean isDataLoadingFirstTime) {
        Log.d(TAG, "hideOrShowRecyclerView(): Set recycler view visibility");
        // Only a built but empty grouping shows the no-reports text; a null grouping, before any
        // data has loaded, leaves the list visible.
        if (mImagesDetailsListOfList != null && mImagesDetailsListOfList.size() == 0) {
            mReportRecyclerView.setVisibility(View.GONE);
            mNoReportTv.setVisibility(View.VISIBLE);
        } else {
            mReportRecyclerView.setVisibility(View.VISIBLE);
            mNoReportTv.setVisibility(View.GONE);

            // notify the data of adapter and set in recycler view when data is change
            if (isDataLoadingFirstTime || mImagesDetailsListOfList != null) {
                mHealthReportAdapter.updateDataToAdapter(mImagesDetailsListOfList);
            }
        }
    }

    /**
     * create adapter and also set in recycler view
     */
    private void initAdapter() {
        Log.d(TAG, "initAdapter(): Initializing adapter for recycler view");
        // The adapter may receive a null grouping when the view is created before any data
        // arrives; Glide.with(this) ties image loading to this fragment's lifecycle.
        mHealthReportAdapter = new HealthReportAdapter(mImagesDetailsListOfList, getActivity(), this, Glide.with(this));
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mReportRecyclerView.setLayoutManager(mLayoutManager);
        mReportRecyclerView.setAdapter(mHealthReportAdapter);
        // Applies any groups that loadHealthReportData built while no adapter existed yet.
        hideOrShowRecyclerView(false);
    }

    /**
     * initializing the views
     */
    private void initViews(View view) {
        Log.d(TAG, "initViews(): Initializing views");
        mNoReportTv = view.findViewById(R.id.no_reports);
        mReportRecyclerView = view.findViewById(R.id.reports_recycler_view);
        // The views must be found before initAdapter, which uses mReportRecyclerView.
        initAdapter();
    }

    /**
     * Prepare Image List for sorting (Remove old Older Data)
     */
    private void prepareAndSortReportImageList() {
        Log.d(TAG, "prepareAndSortReportImageList()Image list preparing and sorting");
        mImagesDetailsList.clear();
        // Assumes at least one record, which loadHealthReportData checks before calling. When the
        // first record has no uploaded reports, the flat list stays empty, grouping gives an empty
        // list, and the no-reports text shows.
        if (mHealthRecordDoctorList.get(0).getPatientUploadedReportCount().size() > 0) {

            for (int i = 0; i < mHealthRecordDoctorList.get(0).getPatientUploadedReportCount().size(); i++) {
                // Copies only the date, doctor id, patient id and image paths into a new
                // ImagesDetails per report.
                ImagesDetails imagesDetails = new ImagesDetails();
                imagesDetails.setCreateDateTime(mHealthRecordDoctorList.get(0).getPatientUploadedReportCount().get(i).getCreateDateTime(false));
                imagesDetails.setImgDoctorId(mHealthRecordDoctorList.get(0).getPatientUploadedReportCount().get(i).getImgDoctorId());
                imagesDetails.setImgPatientId(mHealthRecordDoctorList.get(0).getPatientUploadedReportCount().get(i).getImgPatientId());
                imagesDetails.setPrescriptionImage(mHealthRecordDoctorList.get(0).getPatientUploadedReportCount().get(i).getPrescriptionImage());
                mImagesDetailsList.add(imagesDetails);
            }

            sortReportImageList();
        }
    }

    /**
     * sort the report list on the basis of created date and time
     */
    private void sortReportImageList() {
        Log.d(TAG, "sortReportImageList(): Sort report list on basis of date");
        Collections.sort(mImagesDetailsList, new Comparator<ImagesDetails>() {
            @Override
            public int compare(ImagesDetails imagesDetails1, ImagesDetails imagesDetails2) {
                if (imagesDetails1.getCreateDateTime(false) != null && imagesDetails2.getCreateDateTime(false) != null) {
                    // Comparing the date strings in reverse puts the lexically larger date string
                    // first.
                    return imagesDetails2.getCreateDateTime(false).compareTo(imagesDetails1.getCreateDateTime(false));
                }
                // Reports without a create date are placed after all dated reports.
                if (imagesDetails1.getCreateDateTime(false) != null) {
                    return -1;
                }
                // Two undated reports compare equal, and because Collections.sort is stable they
                // keep their relative order.
                return imagesDetails2.getCreateDateTime(false) != null ? 1 : 0;
            }
        });
    }

    /**
     * Empties the grouped list in place and asks the adapter to redraw. It does not change the
     * visibility of the no-reports text, and its null checks allow calling it before the view or
     * any data exists.
     */
    void clearAdapterData() {
        Log.d(TAG, "clearAdapterData()");
        if (mImagesDetailsListOfList != null) {
            mImagesDetailsListOfList.clear();
        }

        if (mHealthReportAdapter != null) {
            mHealthReportAdapter.notifyDataSetChanged();
        }
    }

    /**
     * set the new data of list and also notify with the adapter UI
     */
    void loadHealthReportData(List<HealthRecords> healthRecords) {
        Log.d(TAG, "getHealthReportData()");
        this.mHealthRecordDoctorList = healthRecords;

        // decides the visible of recyclerView or not based on the list array size
        if (mHealthRecordDoctorList != null && mHealthRecordDoctorList.size() > 0) {
            // Sort the report list, newest first
            prepareAndSortReportImageList();
            createMonthAndYearWiseList();
            // Before onCreateView the adapter does not exist yet; initAdapter then shows the
            // groups built here.
            if (mHealthReportAdapter != null) {
                hideOrShowRecyclerView(true);
            }
        }
    }

    /**
     * Initializing Interaction
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement HealthReportsDashboardActivityInteraction, otherwise this cast
        // throws ClassCastException at attach time.
        this.mHealthReportsDashboardActivityInteraction = (HealthReportsDashboardActivityInteraction) context;
    }

    /**
     * Initializing on create
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate(): onCreate called");
        super.onCreate(savedInstanceState);

        // Kept for showPrescriptionImages, which reads the PDF extension string from its
        // resources.
        mActivity = getActivity();
    }

    /**
     * set the layout
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView(): onCreateView called");
        View view = inflater.inflate(R.layout.fragment_health_reports, parent, false);

        initViews(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Released when the fragment leaves its host activity.
        mHealthReportsDashboardActivityInteraction = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged(): IsHidden: " + hidden);
    }

    /**
     * Open a pdf report, or show the images of reports full screen and can zoom
     */
    @Override
    public void showPrescriptionImages(ArrayList<String> imagesPathList) {
        Log.d(TAG, "showPrescriptionImages(): Show Reports zoomed when clicked on it");
        // Only the first path decides. If its extension matches the pdf_check string, ignoring
        // case, that single file goes to the host activity along with the recycler view.
        // Otherwise, including when the list is empty, all paths go to PrescriptionImageActivity.
        if (imagesPathList.size() > 0 && KeyUtils.getExtension(imagesPathList.get(0)).equalsIgnoreCase(mActivity.getResources().getString(R.string.pdf_check))) {
            mHealthReportsDashboardActivityInteraction.openPdfFromHealthReports(imagesPathList.get(0), mReportRecyclerView);
        } else {
            PrescriptionImageActivity.start(getActivity(), imagesPathList, "2", 0);
        }
    }

    /**
     * Implemented by the host activity to open a PDF report; the view passed in is this fragment's
     * recycler view.
     */
    public interface HealthReportsDashboardActivityInteraction {
        void openPdfFromHealthReports(String pdfPath, View view);
    }
}
