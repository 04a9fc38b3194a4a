/*
 * Shows a patient's prescription uploads as a list grouped by month. The host calls
 * loadHealthRecords, which copies three prescription lists from the first record into
 * mImagesDetailsList and sorts them newest first. It then splits them into month groups in
 * mImagesDetailsListOfList, and hideOrShowRecyclerView either hands the groups to the adapter or
 * shows the empty-state text. A tap in the adapter calls showPrescriptionImages, which either
 * passes the first document to the host activity or starts PrescriptionImageActivity. The host
 * activity must implement HealthPrescriptionDashboardActivityInteraction.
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
import com.belmelor.patient.belmelor.adapter.HealthPrescriptionAdapter;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.model.HealthRecords;
import com.belmelor.patient.belmelor.model.ImagesDetails;
import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HealthPrescriptionFragment extends Fragment implements HealthPrescriptionAdapter.OnItemClickListener {

    private static final String TAG = HealthPrescriptionFragment.class.getSimpleName();

    private RecyclerView mHealthPrescriptionRecyclerView;
    private TextView mNoPrescriptionTv;
    /**
     * Records from the last loadHealthRecords call. It starts empty and is then replaced by the
     * caller's list reference, and only index 0 is ever read.
     */
    private List<HealthRecords> mHealthRecordsList;
    /**
     * Flat list of every prescription entry from the three sources, sorted newest first and
     * rebuilt in place on each load.
     */
    private List<ImagesDetails> mImagesDetailsList = new ArrayList<>();
    /**
     * Month groups built from the flat list, each a run of adjacent entries whose dates share
     * their first seven characters. It stays null until the first grouping, which is why its uses
     * are null-checked.
     */
    private List<List<ImagesDetails>> mImagesDetailsListOfList;
    private Activity mActivity;
    /**
     * Created in onCreateView, so it is null until the view exists; loadHealthRecords skips the
     * adapter update in that case.
     */
    HealthPrescriptionAdapter prescriptionAdapter;
    private HealthPrescriptionDashboardActivityInteraction mHealthPrescriptionDashboardActivityInteraction;

    public HealthPrescriptionFragment() {
        mHealthRecordsList = new ArrayList<>();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A context that is not an Activity is reported to Crashlytics and leaves mActivity null,
        // and showPrescriptionImages relies on mActivity for resources.
        try {
            this.mActivity = (Activity) context;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

        // This cast sits outside the try block, so a host that does not implement the interface
        // throws ClassCastException during attach.
        mHealthPrescriptionDashboardActivityInteraction = (HealthPrescriptionDashboardActivityInteraction) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate(): onCreate called");
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView(): onCreateView called");
        View view = inflater.inflate(R.layout.fragment_health_prescription, container, false);
        mNoPrescriptionTv = view.findViewById(R.id.no_prescription);
        mHealthPrescriptionRecyclerView = view.findViewById(R.id.recycler_view);
        initAdapter();

        return view;
    }

    /**
     * Splits the sorted flat list into runs of adjacent entries with equal date prefixes. It
     * relies on the sort, because entries of one month that are not adjacent would end up in
     * separate groups.
     */
    private void createMonthAndYearWiseList()
    {
        Log.d(TAG, "createMonthAndYearWiseList(): Prepare list for each month of a year");
        mImagesDetailsListOfList = new ArrayList<>();
        mImagesDetailsListOfList.clear();
        List<ImagesDetails> imagesList;

        for (int i = 0; i < mImagesDetailsList.size(); i++)
        {
            imagesList = new ArrayList<>();

            if (mImagesDetailsList.get(i).getCreateDateTime(false) != null)
            {
                // Each non-null date must be at least seven characters long, or substring throws.
                String date = mImagesDetailsList.get(i).getCreateDateTime(false).substring(0, 7);
                // j2 tracks the last index of the current run, and the outer loop resumes after
                // it. Example: if entries 0 and 1 share a prefix and entry 2 does not, the inner
                // loop takes 0 and 1, sets j2 to 1 and breaks at 2. Then i becomes 1, and the for
                // increment starts the next group at 2.
                int j2 = i;

                //check whether [0, 7] dates are equal or not on the basis of [YYYY-MM]
                for (int j = j2; j < mImagesDetailsList.size(); j++)
                {
                    // Entries with a null date are stepped over without ending the run or moving
                    // j2. The sort puts them last, so they are only passed after all dated ones.
                    if (mImagesDetailsList.get(j).getCreateDateTime(false) != null)
                    {
                        if (date.equals(mImagesDetailsList.get(j).getCreateDateTime(false).substring(0, 7))) {

                            // An entry joins the group only if at least one of its image strings
                            // begins with a lowercase "h". The break keeps it from being added
                            // once per matching image.
                            for (int k = 0; k < mImagesDetailsList.get(j).getPrescriptionImage().size(); k++) {
                                if (mImagesDetailsList.get(j).getPrescriptionImage().get(k).startsWith("h")) {
                                    imagesList.add(mImagesDetailsList.get(j));
                                    break;
                                }
                            }
                            j2 = j;
                        } else
                            break;
                    }
                }

                i = j2;
                // If every entry in a run fails that test, no group is produced, so that month is
                // left out.
                if (imagesList.size() > 0)
                    mImagesDetailsListOfList.add(imagesList);
            }
        }
    }

    /**
     * Whether to update data to recyclerview and set visibility
     * @param updateData boolean
     */
    private void hideOrShowRecyclerView(boolean updateData)
    {
        Log.d(TAG, "hideOrShowRecyclerView(): Whether to update data to recyclerview and set visibility");
        // A null group list, meaning nothing has been loaded yet, takes the else branch and shows
        // the recycler view rather than the empty-state text.
        if (mImagesDetailsListOfList != null && mImagesDetailsListOfList.size() == 0)
        {
            mHealthPrescriptionRecyclerView.setVisibility(View.GONE);
            mNoPrescriptionTv.setVisibility(View.VISIBLE);
        }
        else
        {
            mHealthPrescriptionRecyclerView.setVisibility(View.VISIBLE);
            mNoPrescriptionTv.setVisibility(View.GONE);
            // initAdapter passes false because the adapter it just built already holds the current
            // groups.
            if (updateData)
            {
                prescriptionAdapter.updateDataToAdapter(mImagesDetailsListOfList);
            }
        }
    }

    private void initAdapter()
    {
        Log.d(TAG, "initAdapter(): Initialize recycler view adapter");
        // Receives the current group list. This is null if no data arrived before the view was
        // created, or the already built groups if loadHealthRecords ran first.
        prescriptionAdapter = new HealthPrescriptionAdapter(mImagesDetailsListOfList, getActivity(), this, Glide.with(this));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mHealthPrescriptionRecyclerView.setLayoutManager(layoutManager);
        mHealthPrescriptionRecyclerView.setAdapter(prescriptionAdapter);
        hideOrShowRecyclerView(false);
    }

    private void prepareAndSortPrescriptionImageList()
    {
        Log.d(TAG, "prepareAndSortPrescriptionImageList(): Prepare prescription list and sort on basis of date");
        // Cleared first so that a reload does not append to the previous entries.
        mImagesDetailsList.clear();
        /*Patient uploaded prescription image*/
        if (mHealthRecordsList.get(0).getPatientUploadedPrescriptionCount().size() > 0) {
            for (int i = 0; i < mHealthRecordsList.get(0).getPatientUploadedPrescriptionCount().size(); i++) {
                // Each source entry is copied into a new ImagesDetails holding its date, doctor
                // id, patient id and image list. The two doctor lists below are copied the same
                // way.
                ImagesDetails imagesDetails = new ImagesDetails();
                imagesDetails.setCreateDateTime(mHealthRecordsList.get(0).getPatientUploadedPrescriptionCount().get(i).getCreateDateTime(false));
                imagesDetails.setImgDoctorId(mHealthRecordsList.get(0).getPatientUploadedPrescriptionCount().get(i).getImgDoctorId());
                imagesDetails.setImgPatientId(mHealthRecordsList.get(0).getPatientUploadedPrescriptionCount().get(i).getImgPatientId());
                imagesDetails.setPrescriptionImage(mHealthRecordsList.get(0).getPatientUploadedPrescriptionCount().get(i).getPrescriptionImage());
                mImagesDetailsList.add(imagesDetails);
            }
        }
        if (mHealthRecordsList.get(0).getDoctoruploadedPrescriptionCount().size() > 0) {
            for (int i = 0; i < mHealthRecordsList.get(0).getDoctoruploadedPrescriptionCount().size(); i++) {
                ImagesDetails imagesDetails = new ImagesDetails();
                imagesDetails.setCreateDateTime(mHealthRecordsList.get(0).getDoctoruploadedPrescriptionCount().get(i).getCreateDateTime(false));
                imagesDetails.setImgDoctorId(mHealthRecordsList.get(0).getDoctoruploadedPrescriptionCount().get(i).getImgDoctorId());
                imagesDetails.setImgPatientId(mHealthRecordsList.get(0).getDoctoruploadedPrescriptionCount().get(i).getImgPatientId());
                imagesDetails.setPrescriptionImage(mHealthRecordsList.get(0).getDoctoruploadedPrescriptionCount().get(i).getPrescriptionImage());
                mImagesDetailsList.add(imagesDetails);
            }
        }


        // Entries are appended in the order patient, doctor, then doctor-without-appointment.
        // Collections.sort is stable, so entries with equal date strings keep this source order.
        if (mHealthRecordsList.get(0).getDoctorUploadedPrescriptionswithoutAppt().size() > 0) {
            for (int i = 0; i < mHealthRecordsList.get(0).getDoctorUploadedPrescriptionswithoutAppt().size(); i++) {
                ImagesDetails imagesDetails = new ImagesDetails();
                imagesDetails.setCreateDateTime(mHealthRecordsList.get(0).getDoctorUploadedPrescriptionswithoutAppt().get(i).getCreateDateTime(false));
                imagesDetails.setImgDoctorId(mHealthRecordsList.get(0).getDoctorUploadedPrescriptionswithoutAppt().get(i).getImgDoctorId());
                imagesDetails.setImgPatientId(mHealthRecordsList.get(0).getDoctorUploadedPrescriptionswithoutAppt().get(i).getImgPatientId());
                imagesDetails.setPrescriptionImage(mHealthRecordsList.get(0).getDoctorUploadedPrescriptionswithoutAppt().get(i).getPrescriptionImage());
                mImagesDetailsList.add(imagesDetails);
            }
        }

        sortPrescriptionImageList();
    }

    private void sortPrescriptionImageList()
    {
        Log.d(TAG, "sortPrescriptionImageList(): Sort prescription list on basis of date");
        // Sorts in place. Grouping only joins adjacent entries, so this must run before
        // createMonthAndYearWiseList.
        Collections.sort(mImagesDetailsList, new Comparator<ImagesDetails>() {
            @Override
            public int compare(ImagesDetails o1, ImagesDetails o2) {
                // Dates are compared as strings in descending order, which puts the newest first
                // only when they are formatted year-first. Entries with a null date go last.
                if (o1.getCreateDateTime(false) != null && o2.getCreateDateTime(false) != null) {
                    return o2.getCreateDateTime(false).compareTo(o1.getCreateDateTime(false));
                }
                if (o1.getCreateDateTime(false) != null)
                    return -1;
                if (o2.getCreateDateTime(false) != null)
                    return 1;
                return 0;
            }
        });
    }

    /**
     * Empties the group list in place and redraws the adapter, but does not call
     * hideOrShowRecyclerView, so the empty-state text is not shown. It does nothing before the
     * first grouping or before the view exists.
     */
    void clearAdapterData()
    {
        Log.d(TAG, "clearAdapterData(): Clear Recycler view Adapter and notify");
        if (mImagesDetailsListOfList != null && prescriptionAdapter != null) {
            mImagesDetailsListOfList.clear();
            prescriptionAdapter.notifyDataSetChanged();
        }
    }
    void loadHealthRecords(List<HealthRecords> healthRecord)
    {
        Log.d(TAG, "getHealthPrescriptionRecordData(): Fetch healthRecord list");
        mHealthRecordsList.clear();
        // From here the field refers to the caller's list itself. An empty list leaves the
        // previous flat list and groups unchanged.
        mHealthRecordsList = healthRecord;

        /*Check for null */
        if(mHealthRecordsList!=null && mHealthRecordsList.size()>0) {
            prepareAndSortPrescriptionImageList();
            createMonthAndYearWiseList();
            // When the view has not been created yet, the groups are kept and initAdapter hands
            // them to the new adapter later.
            if (prescriptionAdapter != null)
                hideOrShowRecyclerView(true);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged(): Hidden: " + hidden);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Because this reference is cleared here, showPrescriptionImages can reach the host only
        // while the fragment is attached.
        mHealthPrescriptionDashboardActivityInteraction = null;
    }

    @Override
    public void showPrescriptionImages(ArrayList<String> documentsList) {
        /*shows prescription image on click*/
        Log.d(TAG, "showPrescriptionImages(): Show zoomed image of prescription when clicked on it");
        // Only the first document decides the branch. If its extension matches the pdf_check
        // string resource, ignoring case, that single document goes to the host with the recycler
        // view. Otherwise, including for an empty list, the whole list is passed to
        // PrescriptionImageActivity.start with the arguments "1" and 0.
        if (documentsList.size() > 0 && KeyUtils.getExtension(documentsList.get(0)).equalsIgnoreCase(mActivity.getResources().getString(R.string.pdf_check))) {
            mHealthPrescriptionDashboardActivityInteraction.openPdfFromHealthPrescription(documentsList.get(0), mHealthPrescriptionRecyclerView);
        } else
            PrescriptionImageActivity.start(getActivity(), documentsList, "1", 0);
    }

    /**
     * Callback the host activity must implement. When the first tapped document matches the
     * pdf_check extension, it receives that document string and the recycler view.
     */
    public interface HealthPrescriptionDashboardActivityInteraction
    {
        void openPdfFromHealthPrescription(String uri, View view);
    }
}
