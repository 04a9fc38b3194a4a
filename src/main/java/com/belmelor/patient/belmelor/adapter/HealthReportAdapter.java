/*
 * Lays out rows of prescription or report files. Each row is a list of entries, and each entry
 * holds a list of file paths. When a row is bound, each entry gets one tile per PDF path plus a
 * single shared tile for all its other paths, which shows the first of them through the injected
 * Glide RequestManager. A map from tile view to path list links binding to clicks: onClick looks
 * up the tapped tile, logs an analytics event and passes the tile's paths to OnItemClickListener.
 * A holder's map entries are removed when it is rebound or recycled, while its child tiles are
 * still attached.
 */
package com.belmelor.patient.belmelor.adapter;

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

/*
 * Adapter showing the prescription or report images, grouped per entry.
 */

public class HealthReportAdapter extends RecyclerView.Adapter<HealthReportAdapter.MyViewHolder> implements View.OnClickListener {

    private static final String TAG = HealthRecordsPagerAdapter.class.getSimpleName();
    private List<List<ImagesDetails>> mPrescriptionOrReportImageList;
    private final RequestManager glide;
    private Activity mActivity;
    private OnItemClickListener mItemListener;
    private FirebaseAnalytics mFireBaseAnalytics;

    /**
     * Keys are tile views, matched by identity. Each value lists the paths opened by a tap: one
     * path for a PDF tile, or every non-PDF path of the entry for a shared image tile.
     */
    private HashMap<View, ArrayList<String>> mImagesDetailsHashMap1 = new HashMap<>();

    public HealthReportAdapter(List<List<ImagesDetails>> prescriptionOrReportImageList, Activity activity, OnItemClickListener itemListener, RequestManager glide) {
        Log.i(TAG, "HealthReportAdapter()");
        this.glide = glide;
        mPrescriptionOrReportImageList = prescriptionOrReportImageList;
        mActivity = activity;
        mItemListener = itemListener;
        mFireBaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    @Override
    public int getItemCount() {
        Log.i(TAG, "getItemCount(), Called:");
        // A null list counts as empty instead of throwing.
        return mPrescriptionOrReportImageList != null ? mPrescriptionOrReportImageList.size() : 0;
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView monthYear;
        private LinearLayout mLinearLayout;

        MyViewHolder(View View) {
            super(View);
            TextView doctorName = View.findViewById(R.id.doctor_name);
            monthYear = View.findViewById(R.id.month_year_format);
            mLinearLayout = View.findViewById(R.id.linear_images);
        }
    }

    public interface OnItemClickListener {
        void showPrescriptionImages(ArrayList<String> prescriptionImages);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Log.i(TAG, "onBindViewHolder(), Position is: " + position);
        // Map keys are found through the children still attached, so this must run before
        // removeAllViews below; otherwise the old tiles would stay in the map.
        clearViewEntries(holder);
        // Reset because only a parsed date on an "h" path sets the header again.
        holder.monthYear.setText("");
        holder.mLinearLayout.removeAllViews(); // Since we are reusing holder we need to remove all view already added..

        List<ImagesDetails> imagesDetailsList = mPrescriptionOrReportImageList.get(position);
        // Each entry starts with its own empty shared tile, counter, date view and list of non-PDF
        // paths.
        for (int i = 0; i < imagesDetailsList.size(); i++) {

            View viewImages = null;
            int count = 0;
            TextView prescriptionDateView = null;
            @SuppressWarnings("unchecked")
            ArrayList<String> imageFilePath = imagesDetailsList.get(i).getPrescriptionImage();
            ArrayList<String> imageFilePath1 = new ArrayList<>();

            // The Z is a literal character in this pattern, so the text is read as a time in the
            // device's default time zone.
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            // Example: paths [a.jpg, b.pdf, c.png] give two tiles in this order: a shared tile
            // showing a.jpg that opens [a.jpg, c.png], then a PDF tile that opens [b.pdf].
            for (int k = 0; k < imageFilePath.size(); k++) {


                // First we will check if extension is of type PDF, If extension is of type PDF then we will create view for PDF.
                String tempFileExtension = KeyUtils.getExtension(imageFilePath.get(k));  // get file extension.

                // Case-insensitive match against the R.string.pdf_check resource. A match gets a
                // tile of its own, with the PDF icon and a list holding just that path.
                if (tempFileExtension.equalsIgnoreCase(mActivity.getResources().getString(R.string.pdf_check))) {  // If extension is PDF then

                    ArrayList<String> pdfImageFilePath = new ArrayList<>(); //we will create new ArrayList which will store only one PDF ImageFilePath.
                    LayoutInflater vi = LayoutInflater.from(mActivity);    // to create R.layout.prescription_report_view

                    View viewPdf = vi.inflate(R.layout.prescription_report_view, holder.mLinearLayout, false);
                    pdfImageFilePath.add(imageFilePath.get(k));
                    ImageView viewImage = viewPdf.findViewById(R.id.prescription_report_view);
                    prescriptionDateView = viewPdf.findViewById(R.id.prescription_date_view);
                    viewImage.setImageResource(R.drawable.ic_pdf);
                    mImagesDetailsHashMap1.put(viewPdf, pdfImageFilePath);  // Along with PDF view , we will set ArrayList to HashMap which contains all view.
                    viewPdf.setOnClickListener(this);
                    holder.mLinearLayout.addView(viewPdf);

                } else {


                    // If image is not pdf than it can be any image.
                    imageFilePath1.add(imageFilePath.get(k));
                    ++count;
                    // Only the first non-PDF path inflates the shared tile and loads a thumbnail,
                    // center-cropped and disk-cached; later non-PDF paths are only appended to
                    // imageFilePath1.
                    if (viewImages == null) {
                        // Inflate one view shared by all non-PDF images of this entry.
                        LayoutInflater vi = LayoutInflater.from(mActivity);
                        viewImages = vi.inflate(R.layout.prescription_report_view, holder.mLinearLayout, false);
                        ImageView viewImage = viewImages.findViewById(R.id.prescription_report_view);
                        glide.load(KeyUtils.makeUrlHttpsIfNot(imageFilePath.get(k)))
                                .apply(new RequestOptions()
                                        .placeholder(R.drawable.ic_prescription_placeholder)
                                        .dontAnimate()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .centerCrop()
                                ).into(viewImage);
                        prescriptionDateView = viewImages.findViewById(R.id.prescription_date_view);
                    }
                    // This repeats for every non-PDF path with the same key and the same list
                    // object, so each shared tile has exactly one map entry, and its list grows as
                    // paths are appended.
                    mImagesDetailsHashMap1.put(viewImages, imageFilePath1);
                    // count is 1 only for the first non-PDF path, so the tile is added and wired
                    // once; adding it again would throw IllegalStateException because it already
                    // has a parent.
                    if (count <= 1) {   // the shared view is added only once.
                        // Add the view to the layout.
                        holder.mLinearLayout.addView(viewImages);

                        viewImages.setOnClickListener(this);

                    }
                }

                // Dates are applied only for paths starting with "h", and the entry's creation
                // time is parsed again for each such path.
                if (imageFilePath.get(k).startsWith("h")) {
                    Date date = null;
                    try {
                        date = simpleDateFormat1.parse(imagesDetailsList.get(i).getCreateDateTime(true));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    if (date != null) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM, yyyy", Locale.getDefault());
                        // Every applied date overwrites the header, so it ends up showing the
                        // month and year of the last entry in the row that has an "h" path and a
                        // date that parses.
                        holder.monthYear.setText(dateFormat.format(new Date(date.getTime())));
                        // Day and month go to whichever date view was assigned last in this entry,
                        // either a PDF tile's or the shared tile's.
                        if (prescriptionDateView != null) {
                            SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd MMM", Locale.getDefault());
                            prescriptionDateView.setText(dateFormat1.format(new Date(date.getTime())));
                        }
                    }
                }
            }

        }

    }

    @Override
    public void onViewRecycled(@NonNull MyViewHolder holder) {
        super.onViewRecycled(holder);
        // Removes the map entries of a holder leaving the screen, so detached tiles and their path
        // lists are not kept.
        clearViewEntries(holder);
    }

    private void clearViewEntries(MyViewHolder holder) {
        for (int c = 0; c < holder.mLinearLayout.getChildCount(); c++) {
            mImagesDetailsHashMap1.remove(holder.mLinearLayout.getChildAt(c));
        }
    }

    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick()");
        // Views missing from the map are ignored, and no analytics event is logged for them.
        if (mImagesDetailsHashMap1.containsKey(view)) {
            KeyUtils.triggerClickEvent(mFireBaseAnalytics, "view_reports");
            mItemListener.showPrescriptionImages(mImagesDetailsHashMap1.get(view));
        }
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        Log.i(TAG, "onCreateViewHolder(), ViewType: " + viewType);
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.healthprescription_from_server_recyclerview, viewGroup, false);
        return new MyViewHolder(view);
    }

    public void updateDataToAdapter(List<List<ImagesDetails>> prescriptionOrReportImageList) {
        Log.i(TAG, "updateDataToAdapter()");
        mPrescriptionOrReportImageList = prescriptionOrReportImageList;
        // Only the reference is swapped; the rebind triggered here clears and rebuilds the map
        // entries of each bound row.
        notifyDataSetChanged();
    }
}
