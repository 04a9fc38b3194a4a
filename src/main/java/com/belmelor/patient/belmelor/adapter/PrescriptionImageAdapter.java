/*
 * Shows a swipeable pager of prescription images, one page per URL string in the list. Each page
 * is inflated from a row layout and holds a zoomable image view and a progress bar. Glide fetches
 * the image as a bitmap sized to the display, then hands it to the zoomable view. If the load
 * fails, an alert is shown, and its OK action asks the host context to go back through
 * OnBackPressedInterface. Pages are keyed by their own root view.
 */
package com.belmelor.patient.belmelor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.helper.DialogUtils;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

/**
 * The adapter also registers itself as the touch listener of each image view, but returns false,
 * so touches are never consumed.
 */
public class PrescriptionImageAdapter extends PagerAdapter implements View.OnTouchListener {
    private ArrayList<String> mImagesDetails;
    private LayoutInflater inflater;
    private Context mContext;
    private static final String TAG = MemberListAdapter.class.getSimpleName();
    private final RequestManager glide;
    private OnBackPressedInterface mOnBackPressedInterface;

    public PrescriptionImageAdapter(ArrayList<String> mImagesDetails, Context context, RequestManager glide) {
        Log.i(TAG, "PrescriptionImageAdapter()");
        this.glide = glide;
        this.mImagesDetails = mImagesDetails;
        inflater = LayoutInflater.from(context);
        mContext = context;
        // Precondition: the context must implement OnBackPressedInterface, or this cast throws
        // ClassCastException when the adapter is built.
        mOnBackPressedInterface = ((OnBackPressedInterface) context);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Log.i(TAG, "destroyItem(), Position is: " + position);
        // The key object is the page view itself, as returned by instantiateItem, so it can be
        // removed directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        Log.i(TAG, "getCount(), Count is: " + mImagesDetails.size());
        return mImagesDetails.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        Log.i(TAG, "getItemPosition()");
        // POSITION_NONE marks every existing page as stale, so notifyDataSetChanged makes the
        // ViewPager destroy and re-create all pages rather than keep old ones.
        return POSITION_NONE;
    }

    @SuppressLint("ClickableViewAccessibility")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Log.i(TAG, "instantiateItem(), Position is: " + position);
        View view = inflater.inflate(R.layout.prescription_recycler_row, container, false);

        SubsamplingScaleImageView mPrescriptionImage = view.findViewById(R.id.prescription_full_image);
        mPrescriptionImage.setOnTouchListener(this);
        ProgressBar progressBar = view.findViewById(R.id.progressBar);
        // The spinner starts visible and is hidden only by a non-zero width, a loaded bitmap or a
        // failed load; a null URL leaves it spinning.
        progressBar.setVisibility(View.VISIBLE);

        if (mImagesDetails.get(position) != null) {
            // A freshly inflated view normally has width 0, so this check only skips the load when
            // the view already reports a laid-out width.
            if (mPrescriptionImage.getWidth() > 0) {
                progressBar.setVisibility(View.GONE);
            } else {
                try {
                    glide
                            .asBitmap()
                            .load(KeyUtils.makeUrlHttpsIfNot(mImagesDetails.get(position)))
                            .transition(GenericTransitionOptions.with(R.anim.fading_effect)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(new SimpleTarget<Bitmap>(DialogUtils.getDisplayWidth(mContext), DialogUtils.getDisplayHeight(mContext)) {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            mPrescriptionImage.setImage(ImageSource.bitmap(resource));
                            // Allows zooming up to ten times the base scale, so small handwriting
                            // can be read.
                            mPrescriptionImage.setMaxScale(10f);
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            progressBar.setVisibility(View.GONE);
                            // The Runnable runs when the dialog's OK button is pressed, and sends
                            // the user back through the host.
                            KeyUtils.showAlertDialog(new Runnable() {
                                @Override
                                public void run() {
                                    mOnBackPressedInterface.backPressed();
                                }
                            }, mContext.getString(R.string.server_request_failure), mContext, mContext.getResources().getString(R.string.ok));
                        }
                    });
                } catch (Exception e) {
                    // Any exception while building the request is logged and reported to
                    // Crashlytics; the page is still added below, showing the spinner with no
                    // image.
                    Log.i(TAG, "instantiateItem(), Exception occurred: " + e.toString());
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        }
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        Log.i(TAG, "isViewFromObject()");
        // Works because instantiateItem returns the page view itself as the key object.
        return view.equals(object);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves touch handling to the image view itself, so pan and zoom keep
        // working.
        return false;
    }

    public interface OnBackPressedInterface {
        void backPressed();
    }

}
