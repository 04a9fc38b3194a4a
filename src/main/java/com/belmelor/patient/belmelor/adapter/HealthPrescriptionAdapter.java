/*
 * Shows prescription or report files in rows: each position holds a list of ImagesDetails, and
 * each ImagesDetails holds a list of file links. For each entry, binding adds one tile per PDF and
 * one shared tile for all of its other images, stores each tile's links in mImagesDetailsHashMap,
 * and makes the adapter the tile click listener. onClick looks up the tapped tile in that map and
 * passes its links to the host's showPrescriptionImages. The creation timestamp fills the row's
 * month-year header and the tile's day label. updateDataToAdapter swaps the list and rebinds every
 * row.
 */
package com.belmelor.patient.belmelor.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.model.ImagesDetails;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class HealthPrescriptionAdapter extends RecyclerView.Adapter<HealthPrescriptionAdapter.MyViewHolder>
        implements View.OnClickListener {
    private static final String TAG = HealthPrescriptionAdapter.class.getSimpleName();
    private Activity mActivity;
    private List<List<ImagesDetails>> mPrescriptionOrReportImageList;
    private OnItemClickListener mItemListener;
    /**
     * Glide request manager supplied by the caller and used for every image tile.
     */
    private final RequestManager glide;
    /**
     * Maps each tile view to the links it opens; the entries for a holder's old tiles are removed
     * just before that holder is rebound.
     */
    private HashMap<View, ArrayList<String>> mImagesDetailsHashMap = new HashMap<>();
    private FirebaseAnalytics mFireBaseAnalytics;

    public HealthPrescriptionAdapter(List<List<ImagesDetails>> healthDataDetails, Activity mActivity, OnItemClickListener listener, RequestManager requestManager) {
        Log.i(TAG, "HealthPrescriptionAdapter()");
        this.glide = requestManager;
        this.mPrescriptionOrReportImageList = healthDataDetails;
        this.mActivity = mActivity;
        this.mItemListener = listener;
        this.mFireBaseAnalytics = FirebaseAnalytics.getInstance(mActivity);


    }

    @Override
    public int getItemCount() {
        Log.i(TAG, "getItemCount(): Size is: ");
        if (mPrescriptionOrReportImageList != null) {
            return mPrescriptionOrReportImageList.size();
        } else
            return 0;

    }

    @Override
    public void onBindViewHolder(@NonNull HealthPrescriptionAdapter.MyViewHolder viewHolder, int position) {
        Log.i(TAG, "onBindViewHolder(), Position is: " + position);
        // This has to run before removeAllViews, because the child views being removed are the map
        // keys.
        for (int k = 0; k < viewHolder.mLinearLayout.getChildCount(); k++) {
            mImagesDetailsHashMap.remove(viewHolder.mLinearLayout.getChildAt(k));
        }
        viewHolder.mLinearLayout.removeAllViews();
        // The header is cleared so that a row with no date it can parse does not keep the month of
        // the recycled row.
        viewHolder.monthYear.setText("");
        List<ImagesDetails> prescriptionImage = mPrescriptionOrReportImageList.get(position);
        for (int j = 0; j < prescriptionImage.size(); j++) {
            ArrayList<String> ImagesList = prescriptionImage.get(j).getPrescriptionImage();
            ArrayList<String> imagesLinks = new ArrayList<>();
            // The quoted 'Z' matches a literal letter, so the timestamp is read in the device's
            // default time zone.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            // Counts the non-PDF images of this entry; only the first of them creates a tile.
            int imageCount = 0;
            View imagesView = null;
            TextView dateImagesView = null;
            for (int i = 0; i < ImagesList.size(); i++) {
                // Each PDF gets its own one-element link list, so tapping a PDF tile opens only
                // that file.
                ArrayList<String> pdfLinks = new ArrayList<>();
                // Links equal to "NA", in any letter case, are skipped.
                if (!ImagesList.get(i).equalsIgnoreCase("NA")) {
                    // A link counts as a PDF when its extension matches the pdf_check string
                    // resource.
                    if (KeyUtils.getExtension(ImagesList.get(i)).equalsIgnoreCase(mActivity.getResources().getString(R.string.pdf_check))) {
                        View prescription_view = LayoutInflater.from(mActivity).inflate(R.layout.prescription_report_view, viewHolder.mLinearLayout, false);
                        pdfLinks.add(ImagesList.get(i));
                        ImageView reportsImageView = prescription_view.findViewById(R.id.prescription_report_view);
                        dateImagesView = prescription_view.findViewById(R.id.prescription_date_view);
                        reportsImageView.setImageResource(R.drawable.ic_pdf);
                        mImagesDetailsHashMap.put(prescription_view, pdfLinks);
                        prescription_view.setOnClickListener(this);
                        viewHolder.mLinearLayout.addView(prescription_view);
                    } else {
                        imagesLinks.add(ImagesList.get(i));
                        imageCount++;
                        // Only the first image gets a view; later images are added to its link list
                        if (imagesView == null) {
                            imagesView = LayoutInflater.from(mActivity).inflate(R.layout.prescription_report_view, viewHolder.mLinearLayout, false);
                            ImageView reportsImageView = imagesView.findViewById(R.id.prescription_report_view);
                            glide
                                    .load(KeyUtils.makeUrlHttpsIfNot(ImagesList.get(i)))
                                    .apply(new RequestOptions().placeholder(R.drawable.ic_prescription_placeholder)
                                            .dontAnimate()
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .centerCrop())
                                    .into(reportsImageView);
                            dateImagesView = imagesView.findViewById(R.id.prescription_date_view);
                        }
                        // The same list object is stored under the same tile every time and keeps
                        // growing, so an entry with three images gives one tile whose map value
                        // holds all three links.
                        mImagesDetailsHashMap.put(imagesView, imagesLinks);
                        // The tile is added and given its listener only once, on the first image.
                        if (imageCount <= 1) {
                            viewHolder.mLinearLayout.addView(imagesView);
                            imagesView.setOnClickListener(this);
                        }
                    }
                    // Dates are shown only for links starting with "h"; the day label goes to the
                    // most recently created tile, whether that tile is for a PDF or for images.
                    if (ImagesList.get(i).startsWith("h")) {
                        Date date = null;
                        try {
                            // A parse failure leaves date null, and the labels are left unset.
                            date = timeFormat.parse(prescriptionImage.get(j).getCreateDateTime(true));
                        } catch (ParseException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                        }
                        if (date != null) {
                            SimpleDateFormat monthYear = new SimpleDateFormat("MMM, yyyy", Locale.getDefault());
                            // Each dated link overwrites the header, so the row shows the month
                            // and year of the last dated link it processed.
                            viewHolder.monthYear.setText(monthYear.format(new Date(date.getTime())));
                            if (dateImagesView != null) {
                                SimpleDateFormat date1 = new SimpleDateFormat("dd MMM", Locale.getDefault());
                                dateImagesView.setText(date1.format(new Date(date.getTime())));
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        Log.i(TAG, "onClick()");
        // Taps on views that are not in the map do nothing.
        if (mImagesDetailsHashMap.containsKey(view)) {
            KeyUtils.triggerClickEvent(mFireBaseAnalytics, "view_prescriptions");
            mItemListener.showPrescriptionImages(mImagesDetailsHashMap.get(view));
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.i(TAG, "onCreateViewHolder(), ViewType: " + viewType);
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.healthprescription_from_server_recyclerview, parent, false);
        return new MyViewHolder(itemView);
    }

    /**
     * Replaces the list reference; notifyDataSetChanged then rebinds every visible row from the
     * new data.
     */
    public void updateDataToAdapter(List<List<ImagesDetails>> healthDataDetails) {
        Log.i(TAG, "updateDataToAdapter()");
        this.mPrescriptionOrReportImageList = healthDataDetails;
        this.notifyDataSetChanged();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView monthYear;
        private LinearLayout mLinearLayout;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            TextView doctorName = itemView.findViewById(R.id.doctor_name);
            monthYear = itemView.findViewById(R.id.month_year_format);
            // Container for the row's tiles, which is emptied and rebuilt on every bind.
            mLinearLayout = itemView.findViewById(R.id.linear_images);
        }
    }

    public interface OnItemClickListener {
        void showPrescriptionImages(ArrayList<String> prescriptionImagesList);

    }
}
