/*
 * Shows one row per doctor in the patient's health records, with the doctor's photo, name, a
 * combined prescription count and a report count, and passes a tapped row back to the host. The
 * context given to the constructor does three jobs: it is the Glide and resources source, it
 * supplies the Firebase Analytics instance, and it receives clicks. The list is held by reference.
 * Binding and clicks both read it at the holder's position, and updateAdapter swaps it and rebinds
 * every row.
 */
package com.belmelor.patient.belmelor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.helper.ImageConverter;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.model.HealthRecordDoctorList;
import com.belmelor.patient.belmelor.model.ImageCount;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

/*
 * Adapter class for health Record of doctor.
 *
 */

public class HealthRecordsByDoctorAdapter extends RecyclerView.Adapter<HealthRecordsByDoctorAdapter.ViewHolder> {

    private static final String TAG = HealthRecordsByDoctorAdapter.class.getSimpleName();
    private List<HealthRecordDoctorList> mHealthRecordDoctorLists;
    private OpenHealthRecordInterFace mOpenHealthRecordInterFace;
    private Context mContext;
    private FirebaseAnalytics mFireBaseAnalytics;

    /**
     * Implemented by the host context; it receives the whole record of the tapped doctor.
     */
    public interface OpenHealthRecordInterFace {
        void moveToHealthRecord(HealthRecordDoctorList healthRecordDoctorList);
    }

    public HealthRecordsByDoctorAdapter(Context context, List<HealthRecordDoctorList> healthRecordDoctorLists) {
        Log.i(TAG, "HealthRecordsByDoctorAdapter()");
        this.mContext = context;
        this.mHealthRecordDoctorLists = healthRecordDoctorLists;
        // The cast throws ClassCastException unless the context implements
        // OpenHealthRecordInterFace, and this is the adapter's only way to report clicks.
        mOpenHealthRecordInterFace = (OpenHealthRecordInterFace) context;
        mFireBaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public int getItemCount() {
        Log.i(TAG, "getItemCount(), Count is: " + mHealthRecordDoctorLists.size());
        // The list is read directly, so a null list passed to the constructor or to updateAdapter
        // throws here.
        return mHealthRecordDoctorLists.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView doctorName;
        TextView prescriptionCount;
        TextView recordCount;
        ImageView doctorImage;

        public ViewHolder(View view) {
            super(view);
            // The whole row view is the click target, not a single child.
            view.setOnClickListener(this);
            doctorName = view.findViewById(R.id.health_record_doctor_name);
            prescriptionCount = (TextView) view.findViewById(R.id.number_of_prescription);
            recordCount = (TextView) view.findViewById(R.id.number_of_records);
            doctorImage = (ImageView) view.findViewById(R.id.doctor_image);
        }

        @Override
        public void onClick(View view) {
            Log.i(TAG, "INNER CLASS: ViewHolder, onClick()");
            // NO_POSITION occurs while the row is being removed or before a data change is laid
            // out; returning early avoids get(-1) and also skips the analytics event.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            KeyUtils.triggerClickEvent(mFireBaseAnalytics, "view_records");
            mOpenHealthRecordInterFace.moveToHealthRecord(mHealthRecordDoctorLists.get(getAdapterPosition()));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        Log.i(TAG, "onBindViewHolder(), Position is: " + position);
        final HealthRecordDoctorList healthRecordDoctorList = mHealthRecordDoctorLists.get(position);

        // Loading doctor Image using Glide Library
        {
            // Doctor Image
            String doctorImage = healthRecordDoctorList.getDoctorImage();
            // Only strings starting with "h" are sent to Glide as remote addresses, after passing
            // through makeUrlHttpsIfNot; null or any other value falls through to the bundled
            // default icon.
            if (doctorImage != null && doctorImage.startsWith("h")) {
                // Glide.with(...).into(...) on the same ImageView replaces any request still
                // pending from an earlier bind of this recycled holder.
                Glide.with(mContext)
                        .asBitmap()
                        .load(KeyUtils.makeUrlHttpsIfNot(doctorImage))
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.ic_doctor_default_icon)
                                .dontAnimate()
                                .skipMemoryCache(true))
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Bitmap> target, boolean b) {
                                // Returning false lets Glide handle the failure as usual on the
                                // target.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
                                // The listener sets a copy of the bitmap, rounded and cropped to
                                // the space_large56 size in pixels. Returning true then stops
                                // Glide from also putting the square bitmap into the view.
                                holder.doctorImage.setImageBitmap(ImageConverter.getRoundedCroppedBitmap(bitmap, mContext.getResources().getDimensionPixelOffset(R.dimen.space_large56)));
                                return true;
                            }
                        })
                        .into(holder.doctorImage);
            } else {
                Glide.with(mContext)
                        .load(R.drawable.ic_doctor_default_icon)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.ic_doctor_default_icon)
                                .dontAnimate()
                                .diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(holder.doctorImage);
            }
        }

        // Doctor Name
        holder.doctorName.setText(KeyUtils.convertIntoUpperCase(healthRecordDoctorList.getFullName(true)));

        // Count of Images uploaded either by doctor or by patient for particular doctor
        {
            // imageProjectionCount is the running total; imageCount only holds the most recently
            // parsed value.
            int imageProjectionCount = 0;
            int imageCount = 0;

            // Each of the three lists contributes only its first element's count string, and an
            // empty list contributes 0. For example, without-appointment "2", doctor-uploaded "3"
            // and patient-uploaded "1" give 2 + 3 + 1 = 6, shown as "6 " plus the prescription
            // string. Integer.parseInt throws NumberFormatException for any string that is not a
            // decimal int.
            if (healthRecordDoctorList.getDoctorUploadedPrescriptionswithoutAppt().size() > 0) {
                String strImageCount = healthRecordDoctorList.getDoctorUploadedPrescriptionswithoutAppt().get(0).getPrescriptionCount();
                imageProjectionCount = Integer.parseInt(strImageCount);
            }

            if (healthRecordDoctorList.getDoctoruploadedPrescriptionCount().size() > 0) {
                String strImageCount = healthRecordDoctorList.getDoctoruploadedPrescriptionCount().get(0).getPrescriptionCount();
                imageCount = Integer.parseInt(strImageCount);
                imageProjectionCount += imageCount;
            }

            if (healthRecordDoctorList.getPatientUploadedPrescriptionCount().size() > 0) {
                String strImageCount = healthRecordDoctorList.getPatientUploadedPrescriptionCount().get(0).getPrescriptionCount();
                imageCount = Integer.parseInt(strImageCount);
                imageProjectionCount += imageCount;
            }

            String prescriptionCount = mContext.getResources().getString(R.string.prescription);
            // The label comes from one string resource and stays the same whatever the number is.
            String str = imageProjectionCount + " " + prescriptionCount;
            holder.prescriptionCount.setText(str);
        }

        {
            String str;
            // The report count string is shown as received, without parsing; an empty list shows
            // "0" followed by the report string.
            if (healthRecordDoctorList.getPatientUploadedReportCount().size() > 0) {
                String strImageCount = healthRecordDoctorList.getPatientUploadedReportCount().get(0).getPrescriptionCount();
                String report = mContext.getResources().getString(R.string.report);
                str = strImageCount + " " + report;
            } else {
                String report = mContext.getResources().getString(R.string.report);
                str = 0 + " " + report;
            }
            holder.recordCount.setText(str);
        }
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        Log.i(TAG, "onCreateViewHolder(), ViewType: " + viewType);
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.health_record_by_doctor_item_list, viewGroup, false);
        return new ViewHolder(view);
    }

    public void updateAdapter(List<HealthRecordDoctorList> healthRecordDoctorLists) {
        mHealthRecordDoctorLists = healthRecordDoctorLists;
        // The reference is replaced, so later edits to the old list no longer reach the adapter;
        // notifyDataSetChanged rebinds every visible row.
        notifyDataSetChanged();
    }
}
