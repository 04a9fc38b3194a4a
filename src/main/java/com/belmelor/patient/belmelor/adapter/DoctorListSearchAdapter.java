/*
 * Binds each DoctorDetailList of a search result into a row showing photo, name, clinic,
 * experience, speciality, location and fees, and sends taps back to the screen through
 * OnItemClickListener. RecyclerView calls onCreateViewHolder to inflate a row and build a
 * DoctorsViewHolder, which looks up its views once; it then calls onBindViewHolder to fill those
 * views for a position. The list reference is shared by binding and by the holder's click handler,
 * so both read whatever updateList last stored. A click whose view id matches one of the handled
 * ids logs an analytics event and then calls the listener.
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
import com.belmelor.patient.belmelor.model.DoctorDetailList;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class for doctor search list
 */
public class DoctorListSearchAdapter extends RecyclerView.Adapter<DoctorListSearchAdapter.DoctorsViewHolder> {

    private static final String TAG = "DoctorListSearchAdapter";
    private Context mContext;
    /**
     * Backing data for binding and click lookup; it may be null, in which case getItemCount
     * reports 0 and nothing is bound.
     */
    private List<DoctorDetailList> mDoctorListItem;
    /**
     * Receives booking and detail requests from the holder's onClick, which calls it without a
     * null check, so it must be set before any click arrives.
     */
    private OnItemClickListener mItemListener;
    /**
     * Used only to send click events through KeyUtils.triggerClickEvent.
     */
    private FirebaseAnalytics mFireBaseAnalytics;

    /**
     * Callbacks for the screen that hosts the list; the bookAppointment flag is true for the
     * teleconsult button and false for the clinic button.
     */
    public interface OnItemClickListener {
        void bookAppointment(DoctorDetailList item, boolean isTeleConsult);
        void showDoctorDetail(DoctorDetailList doctorDetailList);
    }

    /**
     * The list is stored by reference, so later changes the caller makes to it are seen here once
     * the adapter is notified.
     */
    public DoctorListSearchAdapter(Context context, ArrayList<DoctorDetailList> doctorListItem, OnItemClickListener itemListener) {
        Log.d(TAG, "DoctorSearchListAdapter");
        this.mContext = context;
        this.mItemListener = itemListener;
        this.mDoctorListItem = doctorListItem;
        this.mFireBaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    }

    @Override
    public int getItemCount() {
        Log.d(TAG, "getItemCount(), Size is: " + (mDoctorListItem != null ? mDoctorListItem.size() : 0));
        // A null list counts as empty, so RecyclerView never asks for a bind in that case.
        return  mDoctorListItem != null ? mDoctorListItem.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull final DoctorsViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder(), Position: " + position);

        final DoctorDetailList item = mDoctorListItem.get(position);
        // Both branches set every property they touch because holders are recycled: a disabled
        // look left by one doctor would otherwise stay on the next doctor bound into the same row.
        if (!item.isBookingAllowed()){
            holder.mBookAppointment.setEnabled(false);
            holder.mBookTeleConsult.setEnabled(false);

            holder.mBookAppointment.setAlpha(0.8f);
            holder.mBookAppointment.setTextColor(mContext.getResources().getColor(R.color.oil));
            holder.mBookAppointment.setBackground(mContext.getResources().getDrawable(R.drawable.disable_buttom_border));

            holder.mBookTeleConsult.setAlpha(0.8f);
            holder.mBookTeleConsult.setTextColor(mContext.getResources().getColor(R.color.oil));
            holder.mBookTeleConsult.setBackground(mContext.getResources().getDrawable(R.drawable.disable_buttom_border));
        } else {
            holder.mBookAppointment.setEnabled(true);
            holder.mBookTeleConsult.setEnabled(true);

            holder.mBookAppointment.setAlpha(1.0f);
            holder.mBookAppointment.setTextColor(mContext.getResources().getColor(R.color.replaced_primary_color));
            holder.mBookAppointment.setBackground(mContext.getResources().getDrawable(R.drawable.revisit_book));

            holder.mBookTeleConsult.setAlpha(1.0f);
            holder.mBookTeleConsult.setTextColor(mContext.getResources().getColor(R.color.replaced_primary_color));
            holder.mBookTeleConsult.setBackground(mContext.getResources().getDrawable(R.drawable.revisit_book));

            holder.mBookAppointment.setText(mContext.getResources().getString(R.string.book_text));
        }

        // Teleconsult icons, fees and button are shown or hidden as a group; the price list below
        // then decides whether each fee label stays visible.
        if (item.isTeleConsultationEnabled()){
            Log.d(TAG, "onBindViewHolder: Teleconsultation Enabled " + item.isTeleConsultationEnabled());
            holder.mAudioImage.setVisibility(View.VISIBLE);
            holder.mAudioFees.setVisibility(View.VISIBLE);

            holder.mVideoImage.setVisibility(View.VISIBLE);
            holder.mVideoFees.setVisibility(View.VISIBLE);
            holder.mBookTeleConsult.setVisibility(View.VISIBLE);

            if (item.getConsultationModelArrayList() != null && item.getConsultationModelArrayList().size() > 0){
                // First entry holds the audio price, second the video price
                try {
                    // Any exception here, such as a failing getPrice, lands in the catch and hides
                    // only the audio fee.
                    String audioCharge = String.valueOf(item.getConsultationModelArrayList().get(0).getPrice());
                    holder.mAudioFees.setText(String.format("%s %s",
                            mContext.getResources().getString(R.string.Rs), audioCharge));
                } catch (Exception e) {
                    Log.d(TAG, "onBindViewHolder: " + e.toString());
                    holder.mAudioFees.setVisibility(View.GONE);
                }

                try {
                    // With a one-entry list, get(1) throws IndexOutOfBoundsException, so the video
                    // fee is hidden while the video icon stays visible; with two entries, both
                    // fees show the Rs string followed by the price.
                    String videoCharge = String.valueOf(item.getConsultationModelArrayList().get(1).getPrice());
                    holder.mVideoFees.setText(String.format("%s %s",
                            mContext.getResources().getString(R.string.Rs), videoCharge));
                } catch (Exception e) {
                    Log.d(TAG, "onBindViewHolder: " + e.toString());
                    holder.mVideoFees.setVisibility(View.GONE);
                }
            } else {
                // A null or empty price list hides both fee labels but keeps the icons and the
                // teleconsult button.
                holder.mAudioFees.setVisibility(View.GONE);
                holder.mVideoFees.setVisibility(View.GONE);
            }
        }  else {
            holder.mAudioImage.setVisibility(View.GONE);
            holder.mAudioFees.setVisibility(View.GONE);

            holder.mVideoImage.setVisibility(View.GONE);
            holder.mVideoFees.setVisibility(View.GONE);
            holder.mBookTeleConsult.setVisibility(View.GONE);
        }

        String url = item.getDoctorImage();
        RequestBuilder<?> requestBuilder;
        // Only non-null values starting with 'h' are fetched from the network; any other value
        // falls back to the bundled default icon.
        if (url != null && url.startsWith("h")) {

            // Loaded as a Bitmap so the listener can crop it before it is displayed.
            requestBuilder = Glide.with(mContext)
                    .asBitmap()
                    .load(KeyUtils.makeUrlHttpsIfNot(url))
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_doctor_default_icon)
                            .dontAnimate())
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // Returning false lets Glide handle the failure itself.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // Writes to the holder captured in this bind, passing the bitmap
                            // through ImageConverter.getRoundedCroppedBitmap with the
                            // space_large56 dimension in pixels.
                            holder.mDoctorImageView.setImageBitmap(ImageConverter.getRoundedCroppedBitmap(resource,
                                    mContext.getResources()
                                            .getDimensionPixelOffset(R.dimen.space_large56)));

                            // Returning true tells Glide the resource is handled, so Glide does
                            // not also set the uncropped bitmap on the view.
                            return true;
                        }
                    });
        } else {
            // Clearing first cancels any photo request still pending for this recycled view, so a
            // previous doctor's image cannot arrive after the default icon is shown.
            Glide.with(mContext).clear(holder.mDoctorImageView);
            requestBuilder = Glide.with(mContext)
                    .load(R.drawable.ic_doctor_default_icon)
                    .apply(new RequestOptions().placeholder(R.drawable.ic_doctor_default_icon)
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.ALL));
        }
        // Starting a request into the view also replaces any earlier request Glide was tracking
        // for that view.
        requestBuilder.into(holder.mDoctorImageView);

        // A missing name shows "--/--" with no Dr tag, rather than the tag followed by an empty
        // name.
        holder.mDoctorName.setText(item.getDoctorName() != null ? String.format("%s %s",
                mContext.getResources().getString(R.string.dr_tag), KeyUtils.convertIntoUpperCase(item.getDoctorName())) :
                "--/--");

        holder.mClinicName.setText(item.getDoctorClinicName() != null ?
                KeyUtils.convertIntoUpperCase(item.getDoctorClinicName()) : "--/--");

        // The value is joined with the upper-cased years label and a trailing comma; an experience
        // of 5 gives "5 ", then the label, then ",".
        String experience = item.getDoctorExperience() + " "
                + KeyUtils.convertIntoUpperCase(mContext.getString(R.string.years_exp)) + ",";
        holder.mExperience.setText(experience);

        holder.mSpeciality.setText(item.getDoctorSpecilization() != null ?
                KeyUtils.convertIntoUpperCase(item.getDoctorSpecilization()) : "--/--");

        // The address needs both parts; if either one is null the whole field shows "--/--".
        if (item.getDoctorLocation() != null && item.getDoctorCity() != null) {
            String location = KeyUtils.convertIntoUpperCase(item.getDoctorLocation()) + ", " +
                    KeyUtils.convertIntoUpperCase(item.getDoctorCity());
            holder.mClinicAddress.setText(location);
        } else {
            holder.mClinicAddress.setText("--/--");
        }

        // The "Clinic:" prefix is fixed text in the format string, while the currency label comes
        // from resources.
        holder.mFees.setText(item.getDoctorConsultingFee() != null ?
                String.format("Clinic: %s %s", mContext.getResources().getString(R.string.Rs), item.getDoctorConsultingFee())
                : "--/--");

    }

    /**
     * Updating the doctor list
     *
     * @param list Doctor list
     */
    public void updateList(ArrayList<DoctorDetailList> list) {
        // Only swaps the reference; the adapter is not notified here, so rows change only after
        // the caller notifies it.
        mDoctorListItem = list;
    }

    @NonNull
    @Override
    public DoctorsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        Log.i(TAG, "onCreateViewHolder, ViewType: " + viewType);
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params while leaving it to RecyclerView to attach.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_doctor_search_item_list, viewGroup, false);
        return new DoctorsViewHolder(view);
    }

    /**
     * View holder for a doctor search item
     */
    class DoctorsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mDoctorName, mExperience, mClinicAddress, mClinicName,
                mSpeciality, mFees;
        private ImageView mDoctorImageView, mAudioImage, mVideoImage;
        private TextView mAudioFees, mVideoFees, mBookAppointment, mBookTeleConsult;

        /**
         * Looks up every child view once per holder so each bind can reuse them; the holder itself
         * is the click listener for the row and for both booking buttons.
         */
        DoctorsViewHolder(View itemView) {
            super(itemView);
            Log.d(TAG, "DoctorsViewHolder: ");
            /*On click listener*/
            itemView.setOnClickListener(this);
            mDoctorImageView = itemView.findViewById(R.id.search_doctor_imageView);
            mDoctorName = itemView.findViewById(R.id.doctor_name);
            mExperience = itemView.findViewById(R.id.experience);
            mClinicAddress = itemView.findViewById(R.id.clinic_address);
            mClinicName = itemView.findViewById(R.id.clinic_name);
            mSpeciality = itemView.findViewById(R.id.doctor_speciality);
            mFees = itemView.findViewById(R.id.fees_clinic);

            mAudioImage = itemView.findViewById(R.id.appointment_type_audio);
            mVideoImage = itemView.findViewById(R.id.appointment_type_video);
            mAudioFees = itemView.findViewById(R.id.fees_tele_call);
            mVideoFees = itemView.findViewById(R.id.fees_tele_video);

            mBookAppointment = itemView.findViewById(R.id.btn_book_appointment_clinic);
            mBookTeleConsult = itemView.findViewById(R.id.btn_book_appointment_tele);

            mBookAppointment.setOnClickListener(this);
            mBookTeleConsult.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick()");
            // A holder that is being removed or is not yet laid out reports NO_POSITION; returning
            // early avoids calling get(-1) on the list.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // The clicked view's id selects the action; a row click reaches showDoctorDetail only
            // when the row's root view has the doctor_list_card_view id, and any other id does
            // nothing.
            switch (v.getId()) {

                case R.id.btn_book_appointment_tele:
                    Log.d(TAG, "onClick(), Tele Book button clicked");
                    KeyUtils.triggerClickEvent(mFireBaseAnalytics, "book_from_doctor_list");
                    // The doctor is looked up at click time rather than captured at bind time, so
                    // the current position is used after inserts or removals.
                    mItemListener.bookAppointment(mDoctorListItem.get(getAdapterPosition()), true);
                    break;

                case R.id.btn_book_appointment_clinic:
                    Log.d(TAG, "onClick(), Book button clicked");
                    KeyUtils.triggerClickEvent(mFireBaseAnalytics, "book_from_doctor_list");
                    mItemListener.bookAppointment(mDoctorListItem.get(getAdapterPosition()), false);
                    break;

                case R.id.doctor_list_card_view:
                    Log.d(TAG, "onClick() Doctor Item clicked");
                    KeyUtils.triggerClickEvent(mFireBaseAnalytics, "doctor_details");
                    mItemListener.showDoctorDetail(mDoctorListItem.get(getAdapterPosition()));
                    break;
            }
        }
    }

}
