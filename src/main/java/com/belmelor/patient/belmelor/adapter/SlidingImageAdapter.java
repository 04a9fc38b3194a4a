/*
 * Supplies ViewPager pages for a list of image addresses, inflating one layout per page with an
 * image view and a progress bar. Pages load through the given Glide RequestManager with full disk
 * caching and a fade transition. When the first entry has the pdf extension, every page shows a
 * PDF icon instead. Unless the adapter was opened from add-prescription-report, tapping a page
 * reports its position through ClinicImageListener. No pager state is saved or restored.
 */
package com.belmelor.patient.belmelor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

public class SlidingImageAdapter extends PagerAdapter {

    private static final String TAG = SlidingImageAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    /**
     * Entries may be null. A null entry starts no load, and its progress bar stays visible.
     */
    private ArrayList<CharSequence> IMAGES;
    private RequestManager glide;
    private Context mContext;
    private boolean mIsOpenFromAddPrescriptionReport;

    private ClinicImageListener mClinicImageListener;

    public interface ClinicImageListener{
        void zoomClinicImage(int position);
    }

    public SlidingImageAdapter(Context context, ArrayList<CharSequence> IMAGES, RequestManager mGlide,
                               ClinicImageListener clinicImageListener,
                               boolean isOpenFromAddPrescriptionReport) {
        Log.i(TAG, "SlidingImageAdapter()");
        this.IMAGES = IMAGES;
        glide = mGlide;
        mIsOpenFromAddPrescriptionReport =isOpenFromAddPrescriptionReport;
        mClinicImageListener =clinicImageListener;
        inflater = LayoutInflater.from(context);
        mContext = context;

    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Log.i(TAG, "destroyItem(), Position is: " + position);
        // object is the layout that instantiateItem returned, so removing it undoes the addView
        // done there.
        container.removeView((View) object);
    }


    @Override
    public int getCount() {
        Log.i(TAG, "getCount(), Count is: " + IMAGES.size());
        return IMAGES.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup view, int position) {
        Log.i(TAG, "instantiateItem(), Position is: " + position);

        View imageLayout = inflater.inflate(R.layout.sliding_images_layout, view, false);
        final ImageView imageView = imageLayout.findViewById(R.id.image);
        // Tapping opens the zoom only when not opened from add-prescription-report. The listener
        // receives the position of the tapped page.
        if (!mIsOpenFromAddPrescriptionReport) {
            final int clickedPosition = position;
            imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClinicImageListener.zoomClinicImage(clickedPosition);
                }
            });
        }
        final ProgressBar progressBar = imageLayout.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        Log.d(TAG, "images" + IMAGES);
        // Only the first entry's extension is compared with the pdf_check string. If it matches,
        // every page shows the PDF icon, whatever its own entry holds.
        if (KeyUtils.getExtension(IMAGES.get(0).toString()).equalsIgnoreCase(mContext.getResources().getString(R.string.pdf_check))) {
            imageView.setImageResource(R.drawable.ic_pdf);
            progressBar.setVisibility(View.GONE);
        } else {
            if (IMAGES.get(position) != null) {
                // The listener hides the progress bar on both outcomes. Returning false on failure
                // lets Glide carry on with its usual failure handling for the target. Returning
                // true on success tells Glide the listener has already set the bitmap itself.
                glide.asBitmap().load(IMAGES.get(position)).transition(GenericTransitionOptions.with(R.anim.fading_effect)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                progressBar.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                imageView.setImageBitmap(resource);
                                progressBar.setVisibility(View.GONE);
                                return true;
                            }
                        }).into(imageView);
            }
        }

        // The layout added here is also the returned page key, which isViewFromObject and
        // destroyItem rely on.
        view.addView(imageLayout, 0);

        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        Log.i(TAG, "isViewFromObject()");
        // A view belongs to a page only when it is the exact layout that instantiateItem returned
        // for it.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        Log.i(TAG, "saveState()");
        return null;
    }

}
