package com.belmelor.patient.belmelor.fragment;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.belmelor.patient.belmelor.constants.UrlConstants;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.helper.ConnectivityUtils;
import com.belmelor.patient.belmelor.helper.EncodeDecodeInstance;
import com.belmelor.patient.belmelor.helper.ImageConverter;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.SessionManagerHelper;
import com.belmelor.patient.belmelor.views.CircleView;
import com.belmelor.patient.belmelor.views.CustomArrowView;
import com.belmelor.patient.belmelor.views.MergeAnimation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.URLEncoder;
import java.util.Map;

/**
 * MergeFragment extends Fragment, used to combine members profile
 *
 * This class is used to merge one member into another by dragging it onto the other member, with an animated arrow between them.
 */
public class MergeFragment extends Fragment {

    // Tag for logging
    private static final String TAG = MergeFragment.class.getSimpleName();

    // Keys for the fragment arguments.
    private static final String KEY_FROM_MEMBER_ID = "from_member_id";
    private static final String KEY_TO_MEMBER_ID = "to_member_id";

    // Text view of the member to merge from
    private TextView mFromMemberTextView;

    // Text view of the member to merge into
    private TextView mToMemberTextView;

    private LinearLayout mDotLinearLayout;

    private RelativeLayout mMergeRelativeLayout;

    // Callback used to disable the back navigation while merging
    DisableMergeBackInterface mDisableMergeBackInterface;

    // Instance of AlertDialog, used to show the alert dialog when merging not possible.
    private AlertDialog mAlertDialog;

    // Instance of FirebaseAnalytics, used to trigger the Event.
    private FirebaseAnalytics mFirebaseAnalytics;

    // View moved to the center after a merge; its animation is cleared when the fragment is shown again.
    private View mAnimatedView;
    private MergeAnimation mMergeAnimation;

    private Handler mHandler;

    // Animated arrow view and circle view in the center of the screen.
    private CustomArrowView mCustomArrowView;
    private CircleView mCircleView;

    // Reference of the ProgressDialog, used for showing the progressDialog
    private ProgressDialog mProgressDialog;

    // Instance of BelmelorDatabaseHelper, used for performing database operation.
    private BelmelorDatabaseHelper mBelmelorDatabaseHelper;
    private ShowProfileOfMergedMemberInterface mShowProfileOfMergedMemberInterface;

    // Instance of the TextView view.
    private TextView mMemberText;

    // Reference of the member id after performing touch event.
    private String mMemberId;

    // Raw x position of the touch when it went down, used to detect the start of a drag.
    private float mInitialXPositionOfView;

    // Runnable that repeats the arrow animation.
    private Runnable mAnimationRunnable;

    // Id of the member to merge from.
    private String mFromMemberId;

    // Id of the member to merge into.
    private String mToMemberId;

    // Instance of the View which refer to Internet not available.
    private View mInternetView;

    // Instance of Circle Radius center X and center Y.
    private float mRadius;
    private int mCenterX;
    private int mCenterY;

    // Instance of the from TextView point X, Y and To TextView Point X, Y
    private int mFromPointX;
    private int mFromPointY;
    private int mToPointX;
    private int mToPointY;

    // Instance of the activity
    private Activity mActivity;

    // Dialog used for showing the Merging Success message
    private Dialog mMergeSuccessDialog;

    // Boolean Flag, used for validated the drop area correct or not.
    private boolean mDropActionPerformed;
    private boolean mDragActionStarted;

    // Flag when then dropped member is primary or not
    private boolean mDroppedMemberIsPrimary;

    // Instance of the drop target
    private TextView mDropTarget;


    /**
     *  Creates the fragment with the ids of the members to merge as arguments.
     *
     * @param fromId String
     * @param toId String
     * @return MergeFragment
     */
    public static MergeFragment newInstance(String fromId, String toId) {
        Log.d(TAG, "newInstance() method called");
        MergeFragment fragment = new MergeFragment();
        Bundle args = new Bundle();
        args.putString(KEY_FROM_MEMBER_ID, fromId);
        args.putString(KEY_TO_MEMBER_ID, toId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Attaches the fragment to a context.
     *
     * @param context Context of the fragment's host.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement DisableMergeBackInterface, or the cast throws
        // ClassCastException.
        mDisableMergeBackInterface = (DisableMergeBackInterface) context;
    }

    /**
     * Sets the ids of the members to merge.
     *
     * @param fromId Reference to fromID
     * @param toId reference to toID
     */
    public void getMemberId(String fromId, String toId){
        // Takes effect the next time member details are fetched, for example when the fragment is
        // shown again.
        mFromMemberId = fromId;
        mToMemberId = toId;
    }

    /**
     * Called when the fragment is created.
     *
     * @param savedInstanceState If the fragment is being re-created from
     *                           a previous saved state, this is the state.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate() method called");

        mActivity = getActivity();
        mBelmelorDatabaseHelper = BelmelorDatabaseHelper.getInstance(mActivity);
        // The activity must also implement ShowProfileOfMergedMemberInterface.
        mShowProfileOfMergedMemberInterface = (ShowProfileOfMergedMemberInterface) mActivity;
        // Without arguments both ids stay null until getMemberId is called.
        if (getArguments() != null) {
            mFromMemberId = getArguments().getString(KEY_FROM_MEMBER_ID);
            mToMemberId = getArguments().getString(KEY_TO_MEMBER_ID);
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
        mHandler = new Handler();
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from Previous state.
     *
     * @return view of fragment.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "onCreateView() method called");
        View view = inflater.inflate(R.layout.fragment_merge_layout, container, false);
        // Views must exist before fetchMemberDetailFromDatabase writes names and tags into them.
        initViews(view);
        fetchMemberDetailFromDatabase();
        return view;
    }

    /**
     * Method used to hide/show the different fragment.
     *
     * @param hidden boolean, if true then the fragment is hidden otherwise it is shown
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged() method called with hidden value: " + hidden);
        // The fragment is shown again.
        if (!hidden) {

            // Hide the no internet view and show the merge views.
            makeInternetViewInvisible();

            mDisableMergeBackInterface.disableBackWhenMerging(false);
            // Show both member views again.
            mToMemberTextView.setVisibility(View.VISIBLE);

            mFromMemberTextView.setVisibility(View.VISIBLE);

            // Stop the animation on the animation view.
            if (mAnimatedView != null){
                mAnimatedView.clearAnimation();
            }

            // Ids may have been changed through getMemberId or a merge, so names, images and tags
            // are read again.
            fetchMemberDetailFromDatabase();

            // Setting the listeners and positions of both text views
            setListenerOnTextView();
            setTextViewPosition();

            startAnimation();

        }
        // The fragment is hidden.
        else {
            mCustomArrowView.clearAnimation();
            mCustomArrowView.setAttributes(0, 0,0, false);
            mHandler.removeCallbacks(mAnimationRunnable);

            // Restores the normal size in case the fragment was hidden while a drop target was
            // enlarged.
            zoomShrinkView(mFromMemberTextView, 1, 1);
            zoomShrinkView(mToMemberTextView, 1, 1);
            mMemberId = null; //Resetting the member id.

        }

    }
    /**
     * Called when the Fragment as no longer Resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause() method called");
        mCustomArrowView.clearAnimation();
        mCustomArrowView.setAttributes(0, 0, 0, false);
        mHandler.removeCallbacks(mAnimationRunnable);
    }

    /**
     * Called when the fragment is visible to the user and actively running.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume() method called");
        // Start the animation after going back from background
        if (ConnectivityUtils.isInternetAvailable(mActivity) && isVisible()){
            // The arrow loop is not restarted behind a visible success dialog.
            if (mMergeSuccessDialog == null || !mMergeSuccessDialog.isShowing()){
                startAnimation();
            }
        }
    }

    /**
     * Initialize the view.
     *
     * @param view view of the fragment.
     */
    private void initViews(View view) {
        Log.d(TAG, "Initialize the views");
        ImageView dotImageView = view.findViewById(R.id.round_dot);
        dotImageView.setColorFilter(getResources().getColor(R.color.black));
        // From member Text View.
        mFromMemberTextView = view.findViewById(R.id.from_member_text_view);
        Drawable drawable1 = ContextCompat.getDrawable(getActivity(), R.drawable.ic_profile_pic);
        mFromMemberTextView.setCompoundDrawablesWithIntrinsicBounds(null, drawable1, null, null);

        // To member Text View.
        mToMemberTextView =view.findViewById(R.id.to_member_text_view);
        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_profile_pic);
        mToMemberTextView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

        // Provisional tags; fetchMemberDetailFromDatabase may swap them once primary status is
        // known.
        mFromMemberTextView.setTag(mFromMemberId);
        mToMemberTextView.setTag(mToMemberId);

        // Internet View.
        mInternetView = view.findViewById(R.id.merge_internet_layout);
        mMemberText = view.findViewById(R.id.merge_member_text);

        mDotLinearLayout = view.findViewById(R.id.dot_linear_layout);
        mMergeRelativeLayout = view.findViewById(R.id.image_merge_relative_layout);

        Button tryAgainButton = view.findViewById(R.id.try_again);
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Hidden first, then shown again only if the connection is still missing.
                mInternetView.setVisibility(View.GONE);

                if (!ConnectivityUtils.isInternetAvailable(mActivity)) {
                    makeInternetViewVisible();

                } else {
                    startAnimation();
                    // Enable drag and touch listener
                    // otherwise it will disabled after internet not found alert view.
                    setListenerOnTextView();
                    makeInternetViewInvisible();
                }
            }
        });

        mCustomArrowView = view.findViewById(R.id.merge_layout);
        mCircleView = view.findViewById(R.id.circle_view);

        // Assign the From and To Text View Position.
        calculateTextViewPosition();
        setTextViewPosition();

        setListenerOnTextView();
    }

    /**
     * Method used for reading the names and images of both members from the database.
     */
    private void fetchMemberDetailFromDatabase(){
        Log.d(TAG, "fetchMemberDetailFromDatabase");

        Cursor cursorFrom = mBelmelorDatabaseHelper.getMemberNameAndImage(mFromMemberId);
        Cursor cursorTo = mBelmelorDatabaseHelper.getMemberNameAndImage(mToMemberId);

        String fullNameFrom = null;
        String fullNameTo = null;

        String imageUrlFrom = null;
        String imageUrlTo = null;

        if (cursorFrom != null && cursorTo != null){

            if (cursorFrom.getCount() > 0){
                fullNameFrom = KeyUtils.convertIntoUpperCase(cursorFrom.getString(cursorFrom.getColumnIndex("full_name")));
                imageUrlFrom = cursorFrom.getString(cursorFrom.getColumnIndex("cloud_photo_uri"));
                cursorFrom.close();
            }

            if (cursorTo.getCount() > 0){
                fullNameTo = KeyUtils.convertIntoUpperCase(cursorTo.getString(cursorTo.getColumnIndex("full_name")));
                imageUrlTo = cursorTo.getString(cursorTo.getColumnIndex("cloud_photo_uri"));
                cursorTo.close();
            }

            // Keep the order unless only the to member is the primary member, then swap the members
            if (mBelmelorDatabaseHelper.isPrimaryMember(mFromMemberId) || !mBelmelorDatabaseHelper.isPrimaryMember(mToMemberId)) {

                // Setting the from member data to the from text view.
                mFromMemberTextView.setText(fullNameFrom);
                mFromMemberTextView.setTag(mFromMemberId);

                // Setting the to member data to the to text view.
                mToMemberTextView.setText(fullNameTo);
                mToMemberTextView.setTag(mToMemberId);

                // Passing instance in which image change with respect to the member view.
                setImageToTextView(imageUrlFrom, imageUrlTo);
            }
            else {

                // Setting the to member data to the from text view.
                mFromMemberTextView.setText(fullNameTo);
                mFromMemberTextView.setTag(mToMemberId);

                // Setting the from member data to the to text view.
                mToMemberTextView.setText(fullNameFrom);
                mToMemberTextView.setTag(mFromMemberId);

                // Passing instance in which image change with respect to the member view.
                setImageToTextView(imageUrlTo, imageUrlFrom);
            }
        }

        cursorFrom.close();
        cursorTo.close();
    }

    /**
     * Method used for change the image of the textview.
     */
    private void setImageToTextView(String imageUrlFrom, String imageUrlTo){
        Log.d(TAG, "setImageToTextView");

        // Image of the from text view, falling back to the default profile picture
        setFromImageToView(imageUrlFrom != null && imageUrlFrom.startsWith("h") ? imageUrlFrom : getResources().getResourceEntryName(R.drawable.ic_profile_pic));

        // Image of the to text view, falling back to the default profile picture
        if (imageUrlTo != null && imageUrlTo.startsWith("h")) {
            setToImageToView(imageUrlTo);
        } else {
            setToImageToView(getResources().getResourceEntryName(R.drawable.ic_profile_pic));
        }
    }

    /**
     * Method used for change the image of the textview based on other member.
     */
    private void setFromImageToView(String imageUrlFrom){
        if (imageUrlFrom != null && imageUrlFrom.startsWith("h")) {
            // Replaces only the top compound drawable, keeping the name text, with the picture
            // rounded and cropped to 96dp.
            Glide.with(this).asBitmap().load(imageUrlFrom)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_profile_pic)
                            .dontAnimate())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull final Bitmap profilePicture, @Nullable Transition<? super Bitmap> transition) {

                            mFromMemberTextView.setCompoundDrawablesWithIntrinsicBounds(null,
                                    new BitmapDrawable(mFromMemberTextView.getResources(),
                                            ImageConverter.getRoundedCroppedBitmap(profilePicture,
                                                    getResources().getDimensionPixelOffset(R.dimen.dimen_96dp))),
                                    null,
                                    null);
                        }
                    });
        } else {
            Glide.with(this).asBitmap().load(imageUrlFrom)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_profile_pic)
                            .dontAnimate())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            mFromMemberTextView.setCompoundDrawablesWithIntrinsicBounds(null,
                                    getResources().getDrawable(R.drawable.ic_profile_pic),
                                    null,
                                    null);
                        }

                        @Override
                        public void onResourceReady(@NonNull final Bitmap profilePicture, @Nullable Transition<? super Bitmap> transition) {
                            mFromMemberTextView.setCompoundDrawablesWithIntrinsicBounds(null,
                                    new BitmapDrawable(mFromMemberTextView.getResources(),
                                            ImageConverter.getRoundedCroppedBitmap(profilePicture,
                                                    getResources().getDimensionPixelOffset(R.dimen.dimen_96dp))),
                                    null,
                                    null);
                        }
                    });
        }
    }

    /**
     * Method used for change the image of the textview based on other member.
     */
    private void setToImageToView(String imageUrlTo) {

        if (imageUrlTo != null && imageUrlTo.startsWith("h")) {
            Glide.with(this).asBitmap().load(imageUrlTo)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_profile_pic)
                            .dontAnimate())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull final Bitmap profilePicture, @Nullable Transition<? super Bitmap> transition) {

                            mToMemberTextView.setCompoundDrawablesWithIntrinsicBounds(null,
                                    new BitmapDrawable(mToMemberTextView.getResources(),
                                            ImageConverter.getRoundedCroppedBitmap(profilePicture,
                                                    getResources().getDimensionPixelOffset(R.dimen.dimen_96dp))),
                                    null,
                                    null);
                        }
                    });
        } else {
            Glide.with(this).asBitmap().load(imageUrlTo)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_profile_pic)
                            .dontAnimate())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            mToMemberTextView.setCompoundDrawablesWithIntrinsicBounds(null,
                                    getResources().getDrawable(R.drawable.ic_profile_pic),
                                    null,
                                    null);
                        }

                        @Override
                        public void onResourceReady(@NonNull final Bitmap profilePicture, @Nullable Transition<? super Bitmap> transition) {
                            mToMemberTextView.setCompoundDrawablesWithIntrinsicBounds(null,
                                    new BitmapDrawable(mToMemberTextView.getResources(),
                                            ImageConverter.getRoundedCroppedBitmap(profilePicture,
                                                    getResources().getDimensionPixelOffset(R.dimen.dimen_96dp))),
                                    null,
                                    null);
                        }
                    });
        }
    }


    /**
     * Method used for calculating the textViews position via following Formula
     * r = C Radius
     * x1 = h + r Cos X degree
     * y1 = k + r Sin X degree
     * Here (h, k) is center of circle and x1 & y1 is the point.
     */
    private void calculateTextViewPosition(){

        Log.d(TAG, "calculateTextViewPosition");

        // Converted with the system density, not the activity's resources; both give the same
        // value unless the app overrides density.
        int toolbarSize = (int) (56 * Resources.getSystem().getDisplayMetrics().density);
        int ic_bottom_nav_icon = (int) (24 * Resources.getSystem().getDisplayMetrics().density);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        // Bisection of the screen to locate the center of screen
        mCenterY = (height - toolbarSize - ic_bottom_nav_icon) / 2;
        mCenterX = width / 2;

        // mCenterX / 2 is integer division before the value is widened to float, so a width of
        // 1082 gives centre 541 and radius 270, not 270.5.
        mRadius = mCenterX / 2;

        // Both member points lie at 45 degrees on the circle: r / 2 * sqrt(2) equals r * cos 45.
        // The from member sits upper right and the to member lower left. With width 1080, r is
        // 270, (int) r / 2 is 135, and the offset is 190.9, so x1 is 730 here and 349 for the
        // second view.
        int x1FirstTextView = (int) (mCenterX + (Math.sqrt(2) * ((int) mRadius / 2))); // X1
        int y2FirstTextView = (int) (mCenterY - (Math.sqrt(2) * ((int) mRadius / 2))); // Y2

        int x1SecondTextView = (int) (mCenterX - (Math.sqrt(2) * ((int) mRadius / 2))); // X1
        int y2SecondTextView = (int) (mCenterY + (Math.sqrt(2) * ((int) mRadius / 2))); // Y2

        int scale = (int) (getResources().getDimension(R.dimen.dimen_100dp) / 2);

        // Position x, y of the From TextView
        // Note: Offset by half the view size so that the view is centered on the point.
        mFromPointX = x1FirstTextView - scale;
        mFromPointY = y2FirstTextView - scale;

        // Position x, y of the To TextView
        // Note: Offset by half the view size so that the view is centered on the point.
        mToPointX = x1SecondTextView - scale;
        mToPointY = y2SecondTextView - scale;
    }
    /**
     * Method used for setting the textView position.
     */
    private void setTextViewPosition(){

        Log.d(TAG, "setTextViewPosition");
        mCircleView.setData(mRadius, mCenterX, mCenterY, true);

        RelativeLayout.LayoutParams textViewLayoutParams = (RelativeLayout.LayoutParams) mFromMemberTextView.getLayoutParams();
        // Positions are left/top margins inside the RelativeLayout, so these views must keep
        // RelativeLayout.LayoutParams.
        textViewLayoutParams.setMargins(mFromPointX, mFromPointY, 0,0);
        mFromMemberTextView.setLayoutParams(textViewLayoutParams);

        RelativeLayout.LayoutParams dependentTextViewLayoutParams = (RelativeLayout.LayoutParams) mToMemberTextView.getLayoutParams();
        dependentTextViewLayoutParams.setMargins(mToPointX, mToPointY, 0,0);
        mToMemberTextView.setLayoutParams(dependentTextViewLayoutParams);
    }

    /*
     * Disable the touch and drag operation on both member text views and show the message, unless it is the no internet message.
     */
    public void removeListeners(String message){
        Log.d(TAG, "removeListeners");

        mFromMemberTextView.setOnDragListener(null);
        mFromMemberTextView.setOnTouchListener(null);
        mToMemberTextView.setOnTouchListener(null);
        mToMemberTextView.setOnDragListener(null);

        // The no-internet case shows the internet view instead of a dialog. Try again reattaches
        // the listeners there.
        if (!message.equals(getString(R.string.connect_to_internet_connection))) {
            mAlertDialog = KeyUtils.showAlertDialog(new Runnable() {
                @Override
                public void run() {
                    // Dismissing the alert restores dragging and the arrow loop.
                    setListenerOnTextView();
                    startAnimation();
                    mAlertDialog.dismiss();
                }
            }, message, mActivity, getResources().getString(R.string.ok));
        }
    }

    /**
     * Method used for assigned the listener on the TextView
     * OnTouchListener used for starting to drag a member view.
     * OnDragListener used for handling the drop of a member view onto the other member view.
     */
    private void setListenerOnTextView(){
        Log.d(TAG, "setListenerOnTextView");
        mFromMemberTextView.setOnTouchListener(new OnViewTouchListener());
        mFromMemberTextView.setOnDragListener(new ViewDragListener());
        mToMemberTextView.setOnTouchListener(new OnViewTouchListener());
        mToMemberTextView.setOnDragListener(new ViewDragListener());
    }

    /**
     * Interface used to disable the back press while a member is being merged.
     */
    public interface DisableMergeBackInterface {
        void disableBackWhenMerging(boolean status);
    }

    /**
     * Interface used for show the result of profile whose data are merging to another Member, in the parent activity.
     */
    public interface ShowProfileOfMergedMemberInterface {
        void showProfileOfMember(String memberId, boolean isPrimary);
    }

    /**
     * Inner class that implement View.onTouchListener
     * used for Merging one Member to another Member.
     */
    private class OnViewTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(@NonNull View dragView, MotionEvent event) {
            Log.d(TAG, "onTouch called");
            switch (event.getAction()) {
                // Pressed Action
                case MotionEvent.ACTION_DOWN:

                    Log.d(TAG, "onTouch Action Down");
                    // Remember the id of the touched member.
                    mMemberId = (String) dragView.getTag();
                    Log.d(TAG, "Member Id: " + mMemberId);
                    mCustomArrowView.clearAnimation();
                    mCustomArrowView.setAttributes(0, 0, 0, false);
                    mHandler.removeCallbacks(mAnimationRunnable);
                    if (!ConnectivityUtils.isInternetAvailable(mActivity)){
                        removeListeners(getString(R.string.connect_to_internet_connection));
                        makeInternetViewVisible();

                    } else {
                        makeInternetViewInvisible();
                        if (!mBelmelorDatabaseHelper.isPrimaryMember(mMemberId)) {
                            if (!mBelmelorDatabaseHelper.hasUpcomingAppointment(mMemberId)){
                                // Only a mergeable member records a start position. Members that
                                // cannot be merged get an alert, and their listeners are removed
                                // until it is dismissed.
                                mInitialXPositionOfView = event.getRawX();
                            }
                            else {
                                removeListeners(getString(R.string.cannot_merge_with_upcoming_appointments));
                            }
                        } else {
                            removeListeners(getString(R.string.cannot_merge_admin));
                        }
                    }
                    break;

                // Moving Action
                case MotionEvent.ACTION_MOVE:
                    Log.d(TAG, "onTouch Action Move");
                    // The database is checked again on every move, so a member that is primary or
                    // has an upcoming appointment is never dragged.
                    if (mBelmelorDatabaseHelper.isPrimaryMember(mMemberId) || mBelmelorDatabaseHelper.hasUpcomingAppointment(mMemberId)) {
                        setTextViewPosition();
                        mCustomArrowView.clearAnimation();
                        mCustomArrowView.setAttributes(0, 0,0, false);
                        mHandler.removeCallbacks(mAnimationRunnable);

                        startAnimation();
                    } else {
                        // The member can be merged, so start dragging it with empty clip data
                        ClipData emptyData = ClipData.newPlainText("","");

                        // The dragged view itself is passed as local state to the drag listener
                        View.DragShadowBuilder dragShadowBuilder = new View.DragShadowBuilder(dragView);

                        // Difference between the initial x position and current x position of the view.
                        float diffOfXPosition = event.getRawX() - mInitialXPositionOfView;
                        float absDiffOfXPosition = diffOfXPosition < 0 ? -diffOfXPosition : diffOfXPosition;

                        // If difference between initial and current position more than 20 than dragging will started.
                        if (absDiffOfXPosition > 20) {
                            Log.d(TAG, "onTouch start dragging");
                            // The view is hidden so only the drag shadow is visible. reset() shows
                            // it again when the drag is cancelled or fails.
                            dragView.setVisibility(View.GONE);
                            // The dragged view itself is the local state that onDrag reads back
                            // with getLocalState().
                            dragView.startDrag(emptyData, dragShadowBuilder, dragView, 0);
                        }
                    }
                    break;

                // Released Action
                case MotionEvent.ACTION_UP:
                    Log.d(TAG, "onTouch Action Up");
                    // After a drag has started, the up event is left alone; the drag-ended
                    // handling restores the view. The flag is set by every onDrag call and cleared
                    // when a drag ends without a drop and after a merge succeeds or fails.
                    if (mDragActionStarted)
                        break;
                    dragView.setVisibility(View.VISIBLE);
                    startAnimation();
                    break;
            }

            // Consuming every event keeps the move and up events coming to this view.
            return true;
        }
    }

    /**
     * Class responsible for merge the second member id to first member id
     * and change merging layout after merging is complete.
     */
    @SuppressLint("NewApi")
    private class ViewDragListener implements View.OnDragListener {

        @Override
        public boolean onDrag(@NonNull View dropTargetView, DragEvent event) {
            Log.d(TAG, "onDrag" + event);
            mDragActionStarted = true;

            // Get the Drop View
            View draggingView = (View) event.getLocalState();

            // The view receiving this drag event is the drop target.
            mDropTarget = (TextView) dropTargetView;
            final TextView draggedView = (TextView) draggingView;
            // Handles each of the expected events
            switch (event.getAction()) {

                // Drag started
                case DragEvent.ACTION_DRAG_STARTED:
                    // Nothing to do, the event is accepted.
                    break;

                // Indicate the user has moved the draggable object into the bounding box of this view.
                case DragEvent.ACTION_DRAG_ENTERED:
                    Log.d(TAG, "onDrag action entered");
                    // Enlarges the drop target while the shadow is over it; 1 restores the normal
                    // size.
                    zoomShrinkView(mDropTarget, 1.2f, 1.2f);
                    break;

                // Indicate the user has moved the draggable object out the bounding box of this view.
                case DragEvent.ACTION_DRAG_EXITED:
                    Log.d(TAG, "onDrag action exited");
                    zoomShrinkView(mDropTarget, 1, 1);
                    break;

                case DragEvent.ACTION_DRAG_ENDED:
                    // ACTION_DRAG_ENDED reaches both registered views. After an accepted drop the
                    // flag stops them from showing the dragged view again and restarting the arrow
                    // while the request runs.
                    if (mDropActionPerformed)
                        break;
                    Log.d(TAG, "onDrag action ended");
                    mDragActionStarted = false;
                    reset(draggedView);
                    startAnimation();
                    break;

                case DragEvent.ACTION_DROP:
                    Log.d(TAG, "onDrag action drop");

                    // Make the dropped draggingView Invisible.
                    if (draggedView == null)
                        break;
                    draggedView.setVisibility(View.GONE);
                    // The member ids are stored as tags.
                    String dropLabelTag = mDropTarget.getTag().toString();
                    String draggingLabelTag = draggedView.getTag().toString();

                    // Don't allow drop on same labels tags.
                    if (dropLabelTag.equals(draggingLabelTag)) {
                        reset(draggedView);

                        // Restart the arrow animation.
                        startAnimation();
                        break;
                    }

                    // Disable the BackPressed
                    mDisableMergeBackInterface.disableBackWhenMerging(true);

                    // Mark the drop as performed so that the drag end is ignored.
                    mDropActionPerformed = true;

                    // Making Drop target Typeface normal
                    mDropTarget.setTypeface(Typeface.DEFAULT);
                    // Disable drag and touch listener for both textviews.
                    draggedView.setOnDragListener(null);
                    draggedView.setOnTouchListener(null);

                    mDropTarget.setOnTouchListener(null);
                    mDropTarget.setOnDragListener(null);

                    // The dragged member is merged into the drop target. Both fields are
                    // overwritten here, so later steps use the direction the user actually
                    // dragged, not the fragment arguments.
                    mFromMemberId = (String) draggedView.getTag();
                    // Captured at drop time and read again in the response callback and the
                    // success dialog.
                    mDroppedMemberIsPrimary = mBelmelorDatabaseHelper.isPrimaryMember(mFromMemberId);
                    mToMemberId = (String) mDropTarget.getTag();

                    // Send the merge request to the server
                    mergeMemberServerRequest(mFromMemberId, mToMemberId, draggedView);

                    break;
            }
            // Returning true for ACTION_DRAG_STARTED registers this view for the rest of the drag,
            // so both member views receive the later events.
            return true;
        }
    }

    /**
     *  Server Request of Move Member to another Member
     */
    private void mergeMemberServerRequest(final String fromMemberId, final String toMemberId, final TextView dragTextView) {

        Log.d(TAG, "mergeMemberServerRequest");
        mProgressDialog = KeyUtils.showProgressDialog(mActivity, getResources().getString(R.string.text_for_member_merge_request));

        String url;
        try {
            byte[] symmetricKey = KeyUtils.getSymmetricKey();
            // The to id goes first in the path and the from id second. Both are encrypted with the
            // same symmetric key and URL-encoded before substitution.
            String encryptedPrimaryMemberId = EncodeDecodeInstance.getInstance(symmetricKey).encText(toMemberId);
            String encryptedMemberId = EncodeDecodeInstance.getInstance(symmetricKey).encText(fromMemberId);


            url = UrlConstants.MERGE_MEMBER.replace("<:topid>", URLEncoder.encode(encryptedPrimaryMemberId, "UTF-8"))
                    .replace("<:frompid>", URLEncoder.encode(encryptedMemberId, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            handleMergeMemberToIdFromIdCatchExceptionOrError(dragTextView, 0);
            return;
        }

        StringRequest mergeMemberRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG,"onResponse");

                mProgressDialog.dismiss();

            // Trigger the event for firebase analytics.
                KeyUtils.triggerClickEvent(mFirebaseAnalytics, "merge_member");

                // When the removed member was the primary one, primary status and the login
                // session move to the member that is kept. The stored phone number is reused.
                if (mDroppedMemberIsPrimary) {
                    mBelmelorDatabaseHelper.changePrimaryPatient(toMemberId, true);

                    // Update the login session with the new primary member.
                    SessionManagerHelper sessionManagerHelper = new SessionManagerHelper(mActivity);
                    String mobileNum = (String) sessionManagerHelper.getUserDetails().get("phonenumber");
                    sessionManagerHelper.createLoginSession(mobileNum, toMemberId);
                }
                // Appointments are reassigned to the kept member before the merged member's row is
                // deleted.
                mBelmelorDatabaseHelper.updateBookAppointmentMergedPatientId(toMemberId, fromMemberId);
                mBelmelorDatabaseHelper.deleteMergedMember(fromMemberId);
                // mDropTarget is the view of the kept member; it is the one moved to the centre.
                moveImageViewToCenterOfScreen(mDropTarget);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG,"onErrorResponse");
                Log.d(TAG,error.toString());
                handleMergeMemberToIdFromIdCatchExceptionOrError(dragTextView,
                        error.networkResponse != null ? error.networkResponse.statusCode : 0);
            }

        }){
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                return KeyUtils.putTokenIntoHeader(mActivity);
            }
        };

        // 30 s per attempt.
        int socketTimeout = 30000;//Request timeout in milliseconds
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, -1, 1.0F);
        mergeMemberRequest.setRetryPolicy(retryPolicy);

        BelmelorPatientApplication.getInstance().addToRequestQueue(mergeMemberRequest);
    }

    /**
     * Handle the catch Exception or Server Error of the merge member request.
     *
     * @param dragTextView TextView
     * @param httpErrorCode int
     */
    private void handleMergeMemberToIdFromIdCatchExceptionOrError(final TextView dragTextView, int httpErrorCode) {

        Log.d(TAG, "handleMergeMemberToIdFromIdCatchExceptionOrError() is called");

        mProgressDialog.dismiss();
        Runnable okRunnable = new Runnable() {
            @Override
            public void run() {

                // Undoes the drop state: back is enabled and mDropActionPerformed is cleared so
                // later drag ends are handled. The hidden view is shown again, the listeners that
                // were removed on drop are reattached, and the arrow loop restarts.
                mDisableMergeBackInterface.disableBackWhenMerging(false);

                mDropActionPerformed = false;
                mDragActionStarted = false;
                reset(dragTextView);
                setListenerOnTextView();
                startAnimation();
            }
        };
        // Only 422 gets the business-logic message. Every other status, including 0 for no
        // response or a local exception, gets the generic failure message.
        KeyUtils.showAlertDialog(okRunnable,httpErrorCode == 422 ? getResources().getString(R.string.due_to_some_business_logic_error) : getResources().getString(R.string.server_request_failure), mActivity, getResources().getString(R.string.ok));
    }

    /**
     * Start the Animation.
     * After the particular duration the animation run again.
     */
    private void startAnimation(){

        // A new runnable is stored on every call; the stop calls remove whichever one is in this
        // field.
        mAnimationRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "animation start");
                mMergeAnimation = new MergeAnimation(mCustomArrowView, mRadius, mCenterX, mCenterY, mFromMemberTextView, mToMemberTextView);
                mMergeAnimation.setDuration(6000);
                mCustomArrowView.startAnimation(mMergeAnimation);
                // The delay equals the animation duration, so each run starts as the previous one
                // ends. The loop continues until removeCallbacks is called with the current
                // mAnimationRunnable, as done in onPause, on hide, on touch down and when the
                // internet view is shown.
                mHandler.postDelayed(mAnimationRunnable, 6000);
            }
        };

        mHandler.post(mAnimationRunnable);
    }


    /**
     * Show the Merging Dialog.
     */
    private void customMergeDialog(){

        Runnable delayRunnable = new Runnable() {
            @Override
            public void run() {
                mMergeSuccessDialog = new Dialog(mActivity);
                mMergeSuccessDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                mMergeSuccessDialog.setContentView(R.layout.dialog_layout);

                TextView successOrFailMessage = mMergeSuccessDialog.findViewById(R.id.appoinment_confirmed);
                successOrFailMessage.setText(getResources().getString(R.string.merge_successfully));

                Button btnOk = mMergeSuccessDialog.findViewById(R.id.btn_close);
                mMergeSuccessDialog.setCancelable(false);
                mMergeSuccessDialog.setCanceledOnTouchOutside(false);
                btnOk.setText(getResources().getString(R.string.close));

                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMergeSuccessDialog.dismiss();
                        // Opens the kept member's profile and passes whether the removed member
                        // had been primary.
                        mShowProfileOfMergedMemberInterface.showProfileOfMember(mToMemberId,mDroppedMemberIsPrimary);
                    }
                });
                mMergeSuccessDialog.show();
            }
        };
        // The success dialog appears 1 s after the move-to-centre animation ends.
        mHandler.postDelayed(delayRunnable, 1000);
    }

    /**
     * Zoom in and zoom out the  textview
     *
     * @param view animated object
     * @param x scaleX value
     * @param y scaleY value
     */
    private void zoomShrinkView(@NonNull final TextView view, float x, float y) {
        // The scale values are absolute targets, not factors of the current scale.
        PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat("scaleX", x);
        PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat("scaleY", y);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, holderX, holderY);
        animator.setDuration(610);
        animator.start();
    }

    /**
     * This method makes the given view visible again.
     */
    private void reset(final TextView view) {
        // Posted, so the visibility change runs after the current drag event has been dispatched.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Method used for making invisible the InternetView and making visible TextView and animation view
     */
    private void makeInternetViewInvisible(){
        Log.d(TAG, "makeInternetViewInvisible");
        mInternetView.setVisibility(View.GONE);
        mMemberText.setVisibility(View.VISIBLE);
        mDotLinearLayout.setVisibility(View.VISIBLE);
        mMergeRelativeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Method used for making visible the InternetView and making invisible TextView and animation view
     */
    private void makeInternetViewVisible(){
        Log.d(TAG, "makeInternetViewVisible");
        // Stops the arrow loop before the merge views are hidden.
        mCustomArrowView.clearAnimation();
        mCustomArrowView.setAttributes(0,0,0,false);
        mHandler.removeCallbacks(mAnimationRunnable);
        mMemberText.setVisibility(View.GONE);
        mDotLinearLayout.setVisibility(View.GONE);
        mMergeRelativeLayout.setVisibility(View.GONE);
        mInternetView.setVisibility(View.VISIBLE);
    }

    /**
     * Method used for moving the merged member's TextView to the center of the screen after merging member from one to another member.
     * @param animatedView View
     */
    private void moveImageViewToCenterOfScreen(View animatedView) {

        Log.d(TAG, "moveImageViewToCenterOfScreen");
        mCircleView.setData(mRadius, mCenterX, mCenterY, false);

        // Clears both drag flags so the next drag and drop are handled from the start.
        mDropActionPerformed = mDragActionStarted = false;                                                                                                                     // Make the flag to false for further merging actions.
        mAnimatedView = animatedView;                                                                                                                                          // Reference of the view .

        int scale = (int) (getResources().getDimension(R.dimen.dimen_100dp) / 2);
        float firstPointX = 0, firstPointY = 0, secondPointX = 0, secondPointY = 0;

        // Get the Current View.
        switch (animatedView.getId()) {
            case R.id.from_member_text_view:
                // Moves the from view's centre (mFromPointX + scale, mFromPointY + scale) onto the
                // screen centre. With centre (540, 840) and view centre (730, 649), the view
                // shifts by -190 in x and +191 in y.
                secondPointX = -((mFromPointX + scale) - mCenterX);
                secondPointY = (mFromPointY + scale) - mCenterY;
                secondPointY = -secondPointY;
                break;

            case R.id.to_member_text_view:
                // Top-left corner a 100dp view needs for its centre to sit on the screen centre;
                // the delta is taken from the view's current left margin.
                firstPointX = mCenterX - scale;
                firstPointY = mCenterY - scale;
                secondPointX = firstPointX - mToPointX;
                secondPointY = firstPointY - mFromPointY;
                secondPointY = -secondPointY;
                break;
        }

        // TranslateAnimation deltas are relative to the view's laid-out position. setFillAfter
        // keeps it drawn at the end point while its layout does not move, which is why
        // onHiddenChanged clears the animation on mAnimatedView.
        TranslateAnimation animation = new TranslateAnimation(0, secondPointX, 0, secondPointY);
        animation.setDuration(1000);
        animation.setFillAfter(true);
        animatedView.startAnimation(animation);

        // The animation only begins on the next draw pass, so a listener attached after
        // startAnimation still receives onAnimationEnd.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                customMergeDialog();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

}
