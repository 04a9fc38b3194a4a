/*
 * Shows each MedicineReminder of a caller-supplied list as a row with its name, dose and a rounded
 * image. onCreateViewHolder inflates the medicine_list layout, and the holder looks up its three
 * views once; onBindViewHolder then fills them for a position. The image is loaded through Glide
 * as a bitmap. A reminder with an image path loads that path after KeyUtils.makeUrlHttpsIfNot; any
 * other reminder loads the drawable from getImageDrawable. In both cases the request listener
 * takes over the result and sets a copy from ImageConverter.getRoundedCroppedBitmap, sized from
 * the space_large56 dimension.
 */
package com.belmelor.patient.belmelor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.helper.ImageConverter;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.model.MedicineReminder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

/**
 * Class to be contains the methods to bind the view of medicine list
 */

public class MedicineListAdapter extends RecyclerView.Adapter<MedicineListAdapter.MedicinesNameViewHolder> {
    private static final String TAG = "MedicineListAdapter";
    private Context mContext;
    /**
     * Replaced by the constructor argument, so the adapter shows the caller's list object itself,
     * and the caller's changes to it appear once the RecyclerView is notified.
     */
    private ArrayList<MedicineReminder> medicineReminderTimes = new ArrayList<>();

    public MedicineListAdapter(Context Context, ArrayList<MedicineReminder> medicineReminderTime) {
        com.belmelor.patient.belmelor.helper.Log.i(TAG, "MedicineListAdapter()");
        medicineReminderTimes = medicineReminderTime;
        mContext = Context;
    }

    /**
     * Returns ic_add_records for any non-null type. A null type throws NullPointerException,
     * because a switch on a String calls hashCode on it.
     */
    private int getImageDrawable(String medicineType) {
        com.belmelor.patient.belmelor.helper.Log.i(TAG, "getImageDrawable(), MedicineType: " + medicineType);
        @DrawableRes int imageDrawable = R.drawable.ic_add_records;
        switch (medicineType) {
        }
        return imageDrawable;
    }

    @Override
    public int getItemCount() {
        com.belmelor.patient.belmelor.helper.Log.i(TAG, "getItemCount(), Count is: " + medicineReminderTimes.size());
        // Rows map one to one onto the reminders, with no extra rows.
        return medicineReminderTimes.size();
    }

    @Override
    public void onBindViewHolder(final MedicinesNameViewHolder holder, int position) {
        com.belmelor.patient.belmelor.helper.Log.i(TAG, "onBindViewHolder(), Position is: " + position);
        final MedicineReminder medicineItem = medicineReminderTimes.get(position);
        holder.medicineName.setText(medicineItem.getMedicineName());
        holder.medicineQuantity.setText(medicineItem.getMedicineDose());

        RequestBuilder<Bitmap> builder;
        // TextUtils.isEmpty is true for both null and "", so a reminder with no stored path takes
        // the drawable branch.
        if (!TextUtils.isEmpty(medicineItem.getImagePath())) {
            builder = Glide.with(mContext)
                    .asBitmap()
                    .load(KeyUtils.makeUrlHttpsIfNot(medicineItem.getImagePath()))
                    .apply(new RequestOptions().dontAnimate())
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // Returning false lets Glide go on with its own failure handling for
                            // the target, so nothing here replaces the image on error.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            holder.medicineImage.setImageBitmap(ImageConverter.getRoundedCroppedBitmap(resource, mContext.getResources().getDimensionPixelOffset(R.dimen.space_large56)));
                            // Returning true tells Glide the resource was handled, so Glide does
                            // not put the raw bitmap into the view; only the rounded copy set here
                            // is shown.
                            return true;
                        }
                    });
        } else {
            // Cancels any request still running for this recycled ImageView and clears its image,
            // so a photo requested for the row it showed before cannot appear after the drawable.
            Glide.with(mContext).clear(holder.medicineImage);
            builder = Glide.with(mContext)
                    .asBitmap()
                    .load(getImageDrawable(medicineItem.getMedicineType()))
                    .apply(new RequestOptions())
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // The bitmap Glide delivered is not used here: the same drawable
                            // resource is decoded again with BitmapFactory, and that copy is
                            // rounded and shown.
                            holder.medicineImage.setImageBitmap(ImageConverter.getRoundedCroppedBitmap(BitmapFactory.decodeResource(mContext.getResources(), getImageDrawable(medicineItem.getMedicineType())), mContext.getResources().getDimensionPixelOffset(R.dimen.space_large56)));
                            return true;
                        }
                    });
        }

        // Starts the chosen request for this row's ImageView; the visible image comes from the
        // listener, not from Glide setting the target.
        builder.into(holder.medicineImage);
    }

    @Override
    public MedicinesNameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        com.belmelor.patient.belmelor.helper.Log.i(TAG, "onCreateViewHolder(), ViewType: " + viewType);
        // attachToRoot is false because RecyclerView adds the row view itself, while passing the
        // parent still gives the row its layout params.
        View mainLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.medicine_list, parent, false);
        return new MedicinesNameViewHolder(mainLayout);
    }

    /**
     * Looks up the image, name and quantity views once per inflated row, so each later bind reuses
     * them.
     */
    class MedicinesNameViewHolder extends RecyclerView.ViewHolder {
        ImageView medicineImage;
        TextView medicineName, medicineQuantity;

        MedicinesNameViewHolder(View medicineListItem) {
            super(medicineListItem);
            medicineImage = medicineListItem.findViewById(R.id.medicine_image);
            medicineName = medicineListItem.findViewById(R.id.medicine_name);
            medicineQuantity = medicineListItem.findViewById(R.id.medicine_quantity);
        }
    }
}
