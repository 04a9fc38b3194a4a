/*
 * Shows one doctor's profile screen: name, district, profile picture, up to five clinic photos and
 * a pager of detail cards, with buttons to book, call or e-consult, and share. The host hands in
 * the doctor data and a progress dialog through sendData before the view is created; onCreateView
 * then binds the views, fills the header fields and creates the empty card adapter.
 * onActivityCreated starts a background task that turns the first two availability entries' day
 * bit masks and times into day-range and 12-hour time-range text in eight StringBuilder fields,
 * and collects the clinic image URLs. When the task completes on the main thread, it shows the
 * images, passes everything to the card adapter and dismisses the dialog. Clicks go through one
 * handler guarded by an 800 ms debounce, and list screens and the snackbar are delegated to the
 * host activity through HostInterface.
 */
package com.belmelor.patient.belmelor.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.BookAppointmentsActivity;
import com.belmelor.patient.belmelor.activity.DoctorDetailsActivity;
import com.belmelor.patient.belmelor.activity.PrescriptionImageActivity;
import com.belmelor.patient.belmelor.adapter.CardPagerAdapter;
import com.belmelor.patient.belmelor.adapter.SlidingImageAdapter;
import com.belmelor.patient.belmelor.helper.DateTimeUtils;
import com.belmelor.patient.belmelor.helper.ImageConverter;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.ShadowTransformer;
import com.belmelor.patient.belmelor.model.Addresses;
import com.belmelor.patient.belmelor.model.DoctorAvailabilityHour;
import com.belmelor.patient.belmelor.model.DoctorsJson;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * This fragment shows the details of the selected doctor in the listed view and other additional
 * details of the same.
 */

public class DoctorDetailsFragment extends Fragment implements View.OnClickListener,
        SlidingImageAdapter.ClinicImageListener, CardPagerAdapter.ViewPagerListener {

    // Debug Tag
    private static final String TAG = DoctorDetailsFragment.class.getSimpleName();

    /**
     * Bundle key under which newInstance stores the doctor as a Parcelable.
     */
    private static final String KEY_DOCTOR_DETAILS = "doctor_details";

    // View shown below the clinic images
    private View mView;

    //Responsible for back arrow in title bar
    private DoctorDetailsActivity mActivity;

    // Fragment interface object
    private HostInterface mHostInterface;

    //Doctor Json object
    private DoctorsJson mDoctorDetails;

    // Progress dialog
    private ProgressDialog mProgressDialog;

    /* Views names are self explanatory*/
    private TextView mDistrictText, mDoctorName;
    /**
     * Parent of the clinic image views; setImageViewVisible and setImageViewInvisible address its
     * children by index 0 to 5, so the layout needs at least six children.
     */
    private LinearLayout mClinicImageLayout;
    /**
     * The five clinic thumbnails are filled in list order by setClinicImage, and clicking them
     * opens the zoomed viewer at positions 0 to 4; the building image starts GONE and is shown
     * once any thumbnail finishes loading.
     */
    private ImageView mClinicImage1, mClinicImage2, mClinicImage3,
                                mClinicImage4, mClinicImage5, mBuildingImage, mDoctorImageView;

    /**
     * Created in onCreateView and used to log the book and share click events.
     */
    private FirebaseAnalytics mFireBaseAnalytics;
    /**
     * Book and call buttons; setValue relabels the call button for e-consult when booking and
     * tele-consult are both on.
     */
    private LinearLayout mBookLinearLayout, mCallLinearLayout;

    // boolean to prevent duplicate clicks
    private boolean isDoubleClick;

    /* * very long text strings created from clinic day and time fetched from server * */
    private StringBuilder mMorningDaysText,
                            mMorningTimeText,
                            mEveningDaysText,
                            mEveningTimeText,
                            mTeleEveningDaysText,
                            mTeleEveningTimeText;

    /**
     * Tele-consult counterparts of the clinic time strings; all eight builders stay null until
     * getDoctorTimings fills them, and they are handed to the card adapter as they stand.
     */
    private StringBuilder mTeleMorningDaysText, mTeleMorningTimeText;

    //Card adapter for viewpager and recyclerview to show listed content
    private CardPagerAdapter mCardAdapter;
    /**
     * Holds the detail cards; its adapter is attached only in sendDataToAdapter, after the
     * background task finishes.
     */
    private ViewPager mViewPager;

    //Array list to store clinic images wrt doctor
    private ArrayList<String> mClinicImageList;

    /*
     * Title bar back arrow click listener
     * */
    private View.OnClickListener mActionBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Leaves the screen through the activity's normal back handling.
            mActivity.onBackPressed();
        }
    };

    /**
     * Convert the time to 12 hr format
     * @param clinicTime hours and minutes
     * @param sessionIndex hours morning or evening
     */
    private void convertTimeTo12HourFormat(String clinicTime, int sessionIndex,
                                           StringBuilder clinicDays, boolean isStartTime,
                                           boolean isTeleConsult) {
        Log.d(TAG, "convertTimeTo12HourFormat(): Convert clinic timings into 12 hour format");
        String convertedTimings;
        // Parsing with "HH:mm" reads only the hour and minute, so a trailing ":ss" is ignored;
        // "14:30:00" becomes "02:30 PM" and "00:15:00" becomes "12:15 AM", with the AM/PM marker
        // following the default locale.
        SimpleDateFormat separatedTime = new SimpleDateFormat("HH:mm");
        SimpleDateFormat targetFormat = new SimpleDateFormat("hh:mm a");
        Date date = null;
        try {
            date = separatedTime.parse(clinicTime);
        } catch (ParseException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        convertedTimings = targetFormat.format(date);
        StringBuilder mTempText = new StringBuilder(convertedTimings);
        // Session 0 is the first availability entry (morning) and any other index the second
        // (evening); the start call seeds the time builder with "start - " and the end call
        // appends to that same builder, so the start call must come first, e.g. "02:00 PM - " then
        // "06:00 PM".
        if (sessionIndex == 0) {
            if (isTeleConsult) {
                // Start and end calls store the same days builder, so the second call only
                // reassigns it.
                mTeleMorningDaysText = clinicDays;
                if (isStartTime) {
                    mTeleMorningTimeText = mTempText.append(" - ");
                } else {
                    mTeleMorningTimeText = mTeleMorningTimeText.append(mTempText);
                }
            } else {
                mMorningDaysText = clinicDays;
                if (isStartTime) {
                    mMorningTimeText = mTempText.append(" - ");
                } else {
                    mMorningTimeText = mMorningTimeText.append(mTempText);
                }
            }
        } else {
            // evening session
            if (isTeleConsult) {
                mTeleEveningDaysText = clinicDays;
                if (isStartTime) {
                    mTeleEveningTimeText = mTempText.append(" - ");
                } else {
                    mTeleEveningTimeText = mTeleEveningTimeText.append(mTempText);
                }
            } else {
                mEveningDaysText = clinicDays;
                if (isStartTime) {
                    mEveningTimeText = mTempText.append(" - ");
                } else {
                    mEveningTimeText = mEveningTimeText.append(mTempText);
                }
            }
        }
    }

    /**
     * Get the days and timings from doctor hour object
     */
    private void getDoctorTimings(boolean isTeleConsult) {
        Log.d(TAG, "getDoctorTimings(): Calculating doctor clinic timings");
        if (mDoctorDetails == null){
            Log.d(TAG, "getDoctorTiming() mDectorDetails is null ");
            return;
        }
        // Day names are indexed 0 to 6 against the seven characters of the padded bit mask, so the
        // array needs at least seven entries.
        String[] week = mActivity.getResources().getStringArray(R.array.day_of_week);
        List<DoctorAvailabilityHour> doctorAvailabilityHourList;
        // Tele-consult and clinic hours are handled by separate calls, each filling its own set of
        // four builders.
        if (isTeleConsult) {
            doctorAvailabilityHourList = mDoctorDetails.getTeleConsultHrs();
        } else {
            doctorAvailabilityHourList = mDoctorDetails.getHours();
        }
        StringBuilder mStringBuilder;
        // The run counter is back at 0 after each entry, because index 6 can never extend a run
        // and so always closes an open one.
        int dayRepeat = 0;
        int lastIndex = 0;
        // Every entry's times are rewritten in place on the shared DoctorAvailabilityHour objects,
        // which sendDataToAdapter also passes to the card adapter, but only the first two entries
        // produce text.
        for (int timeCount = 0; timeCount < doctorAvailabilityHourList.size(); timeCount++) {
            // set start and end time in the selected time zone
            doctorAvailabilityHourList.get(timeCount).setStartTime(getStartTimeOrEndTime(
                    doctorAvailabilityHourList.get(timeCount).getStartTime(),
                    doctorAvailabilityHourList.get(timeCount), true));

            doctorAvailabilityHourList.get(timeCount).setEndTime(getStartTimeOrEndTime(
                    doctorAvailabilityHourList.get(timeCount).getEndTime(),
                    doctorAvailabilityHourList.get(timeCount), false));
            // Entry 0 fills the morning builders and entry 1 the evening builders.
            if (timeCount < 2) {
                mStringBuilder = new StringBuilder();
                // The days value is a bit mask written highest bit first, so after left-padding to
                // seven characters the bit worth 64 maps to week[0] and the bit worth 1 to
                // week[6]; e.g. 5 gives "101", padded to "0000101".
                String binary = Integer.toBinaryString(doctorAvailabilityHourList.get(timeCount).
                                                       getDays());
                StringBuilder binary1 = new StringBuilder(binary);
                // pad the day bit mask to seven days
                if(binary1.length() < 7){

                    // The length is captured before the loop because each insert grows binary1;
                    // inserting at i keeps all added zeros at the front, e.g. "101" gets zeros at
                    // positions 0 to 3.
                    int diff = binary1.length();
                    for (int i = 0; i < 7 - diff; i++) {
                        binary1.insert(i, '0');
                    }
                }
                // Trace for 124 ("1111100"): index 0 starts a run, appends week[0] and sets
                // lastIndex 0; indexes 1 to 3 raise dayRepeat to 4; index 4 is '1' followed by
                // '0', so the closing branch appends "-" and week[0+4]. Separate days are joined
                // with ", ", so "0000101" gives week[4] then ", " and week[6].
                for (int index = 0; index < binary1.length(); index++) {
                //if day is repeating
                    if (index <= 5 && binary1.charAt(index) == binary1.charAt(index + 1)
                            && binary1.charAt(index) == '1') {
                        dayRepeat++;
                        if (dayRepeat == 1) {
                            if (mStringBuilder.toString().equals("")) {
                                mStringBuilder.append(week[index]);
                            } else {
                                mStringBuilder.append(", ").append(week[index]);
                            }
                            lastIndex = index;
                        }
                    } else if ((dayRepeat == 0 && binary1.charAt(index) == '1')) {
                        // single day
                        if (mStringBuilder.toString().equals("")) {
                            mStringBuilder.append(week[index]);
                        } else {
                            mStringBuilder.append(", ").append(week[index]);
                        }
                    } else if (dayRepeat > 0) {
                        // end of a range of repeating days
                        lastIndex += dayRepeat;
                        mStringBuilder.append("-").append(week[lastIndex]);
                        dayRepeat = 0;
                    }
                }
                // set convert timings to text view
                setTimeToTextView(doctorAvailabilityHourList.get(timeCount).getStartTime(),
                        timeCount, mStringBuilder, true, isTeleConsult);
                setTimeToTextView(doctorAvailabilityHourList.get(timeCount).getEndTime(),
                        timeCount, mStringBuilder, false, isTeleConsult);
            }
        }
    }

    /*
     * Find the UTC / selected region timings
     * */
    private String getStartTimeOrEndTime(String selectedRegionTime, DoctorAvailabilityHour doctorAvailabilityHour, boolean isStartTime) {
        // When the helper returns a non-null zone, the time string is rebuilt from the entry's
        // long start or end value through getTime; when it returns null, the given string comes
        // back unchanged.
        String time = DateTimeUtils.getOtherThanISTTimeZone();
        if (time != null) {
            if (isStartTime)
                return doctorAvailabilityHour.getTime(doctorAvailabilityHour.getLongStartTime());
            else
                return doctorAvailabilityHour.getTime(doctorAvailabilityHour.getLongEndTime());
        } else
            return selectedRegionTime;
    }

    /**
     * Check the booking allowed or not and Handle Tele-consult or Call button on click event.
     */
    private void handleTeleConsultOrCall() {
        Log.d(TAG, "handleTeleConsultOrCall: ");
        // Booking needs both flags; the first address's id is parsed with Long.parseLong, so the
        // address list must be non-empty and the id numeric. This path passes true as the last
        // argument, where the book button passes false.
        if (mDoctorDetails.isTeleConsultationEnabled() && mDoctorDetails.isBookingAllowed()) {
            BookAppointmentsActivity.start(getActivity(),
                    mDoctorDetails.getDoctorId(), 0L, 0L,
                    Long.parseLong(mDoctorDetails.getAddress().get(0).getAddressId()), 0L, null, true);
        } else {
            // Otherwise the dialer opens pre-filled with the default number from resources;
            // ACTION_DIAL leaves placing the call to the user.
            Intent phoneCall = new Intent(Intent.ACTION_DIAL);
            phoneCall.setData(Uri.parse(mActivity.getResources().
                    getString(R.string.default_phone_no)));
            startActivity(phoneCall);
        }
    }

    /**
     * Initializing the adapter for cards/fragments to be shown
     */
    private void initCardView() {
        Log.d(TAG, "initCardView(): Initializing cards");
        // The adapter starts empty here; its data arrives in sendDataToAdapter once the background
        // task finishes.
        mCardAdapter = new CardPagerAdapter(mActivity.getSupportFragmentManager(),getContext(),
                                            this, mHostInterface, this);
    }

    /* *
        * Initializing required views
        * */
    private void initViews(View view) {
        Log.d(TAG, "initViews(): Initializing views");
        TextView shareImage;
        // The back arrow gets its own listener instead of onClick, so the double-click guard does
        // not apply to it.
        View mDoctorDetailsActionbar = view.findViewById(R.id.back_arrow);
        shareImage = view.findViewById(R.id.share_image);
        mDistrictText = view.findViewById(R.id.district_text);
        mDoctorName = view.findViewById(R.id.details_doctor_name);
        mBookLinearLayout = view.findViewById(R.id.book_linear_layout);
        mBookLinearLayout.setOnClickListener(this);
        mCallLinearLayout = view.findViewById(R.id.call_linear_layout);
        mCallLinearLayout.setOnClickListener(this);
        mClinicImageLayout = view.findViewById(R.id.clinic_image_layout);
        mView = view.findViewById(R.id.view_below_clinic_image);
        mBuildingImage = view.findViewById(R.id.clinic_building);
        // Stays hidden until the first clinic image finishes loading in setImageToImageView.
        mBuildingImage.setVisibility(View.GONE);
        mClinicImage1 = view.findViewById(R.id.clinic_image1);
        // The thumbnails and the share button all route to onClick, which tells them apart by view
        // id.
        mClinicImage1.setOnClickListener(this);
        mClinicImage2 = view.findViewById(R.id.clinic_image2);
        mClinicImage2.setOnClickListener(this);
        mClinicImage3 = view.findViewById(R.id.clinic_image3);
        mClinicImage3.setOnClickListener(this);
        mClinicImage4 = view.findViewById(R.id.clinic_image4);
        mClinicImage4.setOnClickListener(this);
        mClinicImage5 = view.findViewById(R.id.clinic_image5);
        mClinicImage5.setOnClickListener(this);
        mDoctorImageView = view.findViewById(R.id.doctor_profile_picture);
        mViewPager = view.findViewById(R.id.viewPager);
        shareImage.setOnClickListener(this);
        mDoctorDetailsActionbar.setOnClickListener(mActionBackListener);
    }

    /**
     * Method responsible for creating instance of the fragment and setting data in its bundle
     */
    public static DoctorDetailsFragment newInstance(DoctorsJson doctorDetailsRes) {
        Log.d(TAG, "newInstance(): newInstance called");
        // Builds the fragment and stores the doctor in its arguments under KEY_DOCTOR_DETAILS.
        DoctorDetailsFragment doctorDetailsFragment = new DoctorDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_DOCTOR_DETAILS, doctorDetailsRes);
        doctorDetailsFragment.setArguments(bundle);
        return doctorDetailsFragment;
    }

    /**
     * Send details of the doctor to be reflected in different detail cards
     */
    private void sendDataToAdapter() {
        Log.d(TAG, "sendDataToAdapter()");
        if(mDoctorDetails == null){
            return;
        }

        // The time builders passed here are the ones getDoctorTimings fills in the background
        // task, so this must run after that task, as onPostExecute ensures; any that were never
        // filled are passed as null.
        mCardAdapter.addDoctorDetails(mDoctorDetails.getService(), mDoctorDetails.getSpecialities(),
                mDoctorDetails.getDoctorMemberShipDetailses(),
                mDoctorDetails.getFeedBacks(), mDoctorDetails.getAddress(),
                mDoctorDetails.getHours(), mDoctorDetails.getEducation(),
                mDoctorDetails.getExperience(), mDoctorDetails.getYearOfExperience(),
                mDoctorDetails.getVisitingConsultants(),
                mMorningDaysText, mMorningTimeText, mEveningDaysText, mEveningTimeText,
                mTeleMorningDaysText, mTeleMorningTimeText, mTeleEveningDaysText,
                mTeleEveningTimeText, mDoctorDetails.getTeleConsultHrs(),
                mDoctorDetails.isTeleConsultationEnabled());
        mViewPager.setAdapter(mCardAdapter);
        ShadowTransformer mCardShadowTransformer = new ShadowTransformer(mViewPager, mCardAdapter);
        mViewPager.setPageTransformer(false, mCardShadowTransformer);
        // Keeps four pages on each side of the current card alive, so moving between cards does
        // not rebuild them.
        mViewPager.setOffscreenPageLimit(4);
        mCardShadowTransformer.enableScaling(true);
        // Dismisses the dialog handed in through sendData, so sendData must have supplied it by
        // now.
        mProgressDialog.dismiss();
    }

    /**
     * Asks the host to show the full list of reviews, services, specialities etc.
     */
    public void goToListFragment(String fragmentName) {
        Log.d(TAG, "goToListFragment(): Show review, services , specialization, feedback etc" +
                " when more than three");
        // Forwards the section name only while a host is attached; after onDetach the request is
        // dropped.
        if (mHostInterface != null) {
            mHostInterface.ReviewsServicesFragment(fragmentName);
        }
    }

    /**
     * Set clinic images to be shown on screen the details gathered from details array
     */
    private void setClinicImage() {
        Log.d(TAG, "setClinicImage(): Adding clinic images to the page");
        if (mClinicImageLayout != null && mView != null) {
            // Branches cover image counts from one to five; mView goes INVISIBLE when images show
            // and GONE when there are none.
            if (mClinicImageList != null && mClinicImageList.size() > 0) {
                mClinicImageLayout.setVisibility(View.VISIBLE);
                mView.setVisibility(View.INVISIBLE);
                // With n images, children 0 to n are made visible and n+1 to 5 hidden; e.g. two
                // images show children 0 to 2 and hide 3 to 5.
                if (mClinicImageList.size() == 1) {
                    setImageToImageView(mClinicImageList.
                            get(0), mClinicImage1);
                    setImageViewVisible(1);
                    setImageViewInvisible(2);
                } else if (mClinicImageList.size() == 2) {
                    setImageToImageView(mClinicImageList.get(0), mClinicImage1);
                    setImageToImageView(mClinicImageList.get(1), mClinicImage2);
                    setImageViewVisible(2);
                    setImageViewInvisible(3);
                } else if (mClinicImageList.size() == 3) {
                    setImageToImageView(mClinicImageList.get(0), mClinicImage1);
                    setImageToImageView(mClinicImageList.get(1), mClinicImage2);
                    setImageToImageView(mClinicImageList.get(2), mClinicImage3);
                    setImageViewVisible(3);
                    setImageViewInvisible(4);
                } else if (mClinicImageList.size() == 4) {
                    setImageToImageView(mClinicImageList.get(0), mClinicImage1);
                    setImageToImageView(mClinicImageList.get(1), mClinicImage2);
                    setImageToImageView(mClinicImageList.get(2), mClinicImage3);
                    setImageToImageView(mClinicImageList.get(3), mClinicImage4);
                    setImageViewVisible(4);
                    setImageViewInvisible(5);
                } else if (mClinicImageList.size() == 5) {
                    setImageToImageView(mClinicImageList.get(0), mClinicImage1);
                    setImageToImageView(mClinicImageList.get(1), mClinicImage2);
                    setImageToImageView(mClinicImageList.get(2), mClinicImage3);
                    setImageToImageView(mClinicImageList.get(3), mClinicImage4);
                    setImageToImageView(mClinicImageList.get(4), mClinicImage5);
                    // With five images, children 0 to 5 are all visible and nothing is hidden.
                    setImageViewVisible(5);
                }
            } else {
                // A null or empty list leaves the strip INVISIBLE, still taking space, while the
                // view below is removed from layout.
                mClinicImageLayout.setVisibility(View.INVISIBLE);
                mView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Method to set doctor profile image
     */
    private void setDoctorImage(ImageView mDoctorImage) {
        Log.d(TAG, "setDoctorImage()");
        // Only values starting with "h" are loaded as URLs; null or any other value shows the
        // default icon.
        if (mDoctorDetails.getDoctorImage() != null && mDoctorDetails.getDoctorImage().startsWith("h")) {

            Glide.with(mActivity)
                    .asBitmap()
                    .load(KeyUtils.makeUrlHttpsIfNot(mDoctorDetails.getDoctorImage()))
                    .apply(new RequestOptions().placeholder(R.drawable.ic_doctor_default_icon))
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // Returning false lets Glide's normal failure handling run.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // The bitmap is rounded and cropped using the 40dp dimension and set
                            // directly; returning true stops Glide from also placing the unrounded
                            // bitmap in the view.
                            mDoctorImage.setImageBitmap(ImageConverter.getRoundedCroppedBitmap(resource, mActivity.getResources().
                                    getDimensionPixelOffset(R.dimen.dimen_40dp)));
                            return true;
                        }

                    }).into(mDoctorImage);
        } else {
            // Shows the bundled default icon, disk-cached and without animation.
            Glide.with(mActivity).load(R.drawable.ic_doctor_default_icon).apply(new RequestOptions().placeholder(R.drawable.ic_doctor_default_icon).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL)).into(mDoctorImage);
        }
    }

    /**
     * Set the clinic image into the relative views
     */
    private void setImageToImageView(final String url, final ImageView clinicImages) {
        Log.d(TAG, "setImageToImageView()");
        // Each clinic image is loaded without the memory cache and without animation.
        Glide.with(this)
                .load(KeyUtils.makeUrlHttpsIfNot(url))
                .apply(new RequestOptions().dontAnimate().skipMemoryCache(true))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Sets the drawable itself and returns true so Glide does not set it
                        // again; the first successful load reveals the building image.
                        clinicImages.setImageDrawable(resource);
                        if (mBuildingImage.getVisibility() == View.INVISIBLE || mBuildingImage.getVisibility() == View.GONE) {
                            mBuildingImage.setVisibility(View.VISIBLE);
                        }
                        return true;
                    }

                })
                .into(clinicImages);
    }

    /**
     * Sets the clinic image invisible
     */
    private void setImageViewInvisible(int startIndex) {
        Log.d(TAG, "setImageViewInvisible(): Set visibility of the clinic images");
        // Hides children startIndex through 5 inclusive.
        for (int index = startIndex; index <= 5; index++) {
            mClinicImageLayout.getChildAt(index).setVisibility(View.GONE);
        }
    }

    /**
     * Sets the clinic image visible
     */
    private void setImageViewVisible(int endIndex) {
        Log.d(TAG, "setImageViewVisible(): Set visibility of the clinic images");
        // Shows children 0 through endIndex inclusive, so child 0 is visible whenever at least one
        // image exists.
        for (int visibility = 0; visibility <= endIndex; visibility++) {
            mClinicImageLayout.getChildAt(visibility).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set the timings of doctors clinic and the days he/she visits
     * @param timings hours and minutes
     * @param timeCount first or second value
     * @param mStringBuilder days wrt to index
     */
    private void setTimeToTextView(String timings, int timeCount,
                                   StringBuilder mStringBuilder, boolean isStartTime,
                                   boolean isTeleConsult) {
        Log.d(TAG, "setTimeToTextView(): Setting doctor clinic timings to text view");
        // The hour decides the path: 0 and 12 and above go through convertTimeTo12HourFormat. The AM
        // path drops the last three characters, so a trailing ":ss" is expected, and "09:30:00"
        // becomes "09:30 AM". Text whose part before the first colon is not a number makes
        // parseInt throw.
        String separatedTime[] = timings.split(":");
        if (Integer.parseInt(separatedTime[0]) >= 12 || Integer.parseInt(separatedTime[0]) == 0) {
            convertTimeTo12HourFormat(timings, timeCount, mStringBuilder, isStartTime,
                    isTeleConsult);
        } else {
            // For hours 1 to 11, the same session and start/end rules as convertTimeTo12HourFormat
            // apply, but the text is built by string slicing.
            if (timeCount == 0) {
                if (isTeleConsult) {
                    mTeleMorningDaysText = mStringBuilder;
                    StringBuilder mTempText = new StringBuilder(timings.substring(0,
                            timings.length() - 3).concat(" AM"));
                    if (isStartTime) {
                        mTeleMorningTimeText = mTempText.append(" - ");
                    } else {
                        // The end call appends to the builder left by the start call, e.g. "09:00
                        // AM - " plus "11:30 AM".
                        mTeleMorningTimeText = mTeleMorningTimeText.append(mTempText);
                    }
                } else {
                    mMorningDaysText = mStringBuilder;
                    StringBuilder mTempText = new StringBuilder(timings.substring(0,
                            timings.length() - 3).concat(" AM"));
                    if (isStartTime) {
                        mMorningTimeText = mTempText.append(" - ");
                    } else {
                        mMorningTimeText = mMorningTimeText.append(mTempText);
                    }
                }
            } else {
                // evening session
                if (isTeleConsult) {
                    mTeleEveningDaysText = mStringBuilder;
                    StringBuilder mTempText = new StringBuilder(timings.substring(0,
                            timings.length() - 3).concat(" AM"));
                    if (isStartTime) {
                        mTeleEveningTimeText = mTempText.append(" - ");
                    } else {
                        mTeleEveningTimeText = mTeleEveningTimeText.append(mTempText);
                    }
                } else {
                    mEveningDaysText = mStringBuilder;
                    StringBuilder mTempText = new StringBuilder(timings.substring(0,
                            timings.length() - 3).concat(" AM"));
                    if (isStartTime) {
                        mEveningTimeText = mTempText.append(" - ");
                    } else {
                        mEveningTimeText = mEveningTimeText.append(mTempText);
                    }
                }
            }
        }
    }

    /**
     * Set the values to the fields and set the data in fields
     */
    private void setValue() {
        // Without details, an alert shows the server-failure message, and its OK action leaves the
        // screen.
        if (mDoctorDetails == null) {
            Log.d(TAG, "initViews(): doctor details is null");
            KeyUtils.showAlertDialog(() -> mActivity.onBackPressed(), mActivity.getString(R.string.server_request_failure), mActivity, getResources().getString(R.string.ok));
            return;
        }
        if (mDoctorDetails.getAddress() != null && mDoctorDetails.getAddress().size() > 0) {
            // District text is the first address's location, upper-cased.
            mDistrictText.setText(KeyUtils.convertIntoUpperCase(mDoctorDetails.getAddress().get(0).getLocation()));
            mDistrictText.setTextColor(ContextCompat.getColor(mActivity, R.color.color_doctor_speciality));
        }

        mDoctorName.setText(KeyUtils.convertIntoUpperCase(mDoctorDetails.getFullName(true)));
        mDoctorName.setTextColor(ContextCompat.getColor(mActivity, R.color.black));
        if (!mDoctorDetails.isBookingAllowed()) {
            mBookLinearLayout.setVisibility(View.VISIBLE);
        } else if (mDoctorDetails.isTeleConsultationEnabled()) {
            TextView callText = mCallLinearLayout.findViewById(R.id.call_text);
            ImageView callImage = mCallLinearLayout.findViewById(R.id.call_image);
            callText.setText(mActivity.getResources().getString(R.string.econsult));
            callImage.setImageResource(R.drawable.ic_consulting);
        }

        setDoctorImage(mDoctorImageView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated():");
        // Started after the views exist, because onPostExecute writes into views bound in
        // onCreateView.
        new BackgroundOperation(this).execute();
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach(): onAttach called");
        try {
            // The host must implement HostInterface; a failed cast is only logged and leaves
            // mHostInterface null.
            mHostInterface = (HostInterface) context;
        } catch (ClassCastException e) {
            Log.d(TAG, "onAttach(): exception " + e);
        }
    }

    /**
     * View click listeners
     */
    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick():");
        // A click within 800 ms of the last handled one is dropped; a runnable posted on the
        // clicked view clears the flag.
        if (isDoubleClick) {
            return;
        }
        isDoubleClick = true;
        v.postDelayed(() -> isDoubleClick = false, 800L);

        if (v.getId() == mBookLinearLayout.getId()) {
            Log.d(TAG, "onClick(): Book layout clicked");
            KeyUtils.triggerClickEvent(mFireBaseAnalytics, "book_from_doctor_details");
            // Books against the first address, passing false as the last argument, unlike the
            // tele-consult path.
            BookAppointmentsActivity.start(getActivity(),
                    mDoctorDetails.getDoctorId(), 0L, 0L,
                    Long.parseLong(mDoctorDetails.getAddress().get(0).getAddressId()), 0L, null, false);
        } else if (v.getId() == mCallLinearLayout.getId()) {
            Log.d(TAG, "onClick(): Call layout clicked");
            handleTeleConsultOrCall();
        } else if (v.getId() == R.id.share_image) {
            Log.d(TAG, "onClick(): Share Image  clicked");
            KeyUtils.triggerClickEvent(mFireBaseAnalytics, "share_from_doctor_details");
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType(mActivity.getResources().getString(R.string.string_text_plain));
            // Html.fromHtml turns the anchor into a Spanned, and string concatenation keeps only
            // its text, so the shared message holds the plain link text.
            String playStoreLinkHtml="<a href=\""+mActivity.getResources().getString(R.string.play_store_link) +"\">" + mActivity.getResources().getString(R.string.play_store_link)+"</a>";

            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.doctor_name) + ": " + mDoctorName.getText().toString() + "\n" + getString(R.string.speciality) + ": " + mDoctorDetails.getCategorytype() + "\n" + getString(R.string.address) + ": " + mDoctorDetails.getAddress().get(0).getFullAddress() + "\n\n" + Html.fromHtml(playStoreLinkHtml));
            startActivity(Intent.createChooser(share, mActivity.getResources().getString(R.string.menu_share)));
        } else if (v.getId() == R.id.clinic_image1) {
            Log.d(TAG, "onClick(): 1st clinic image clicked");
            // Thumbnails 1 to 5 map to list positions 0 to 4.
            zoomClinicImage(0);
        } else if (v.getId() == R.id.clinic_image2) {
            Log.d(TAG, "onClick(): 2nd clinic image clicked");
            zoomClinicImage(1);
        } else if (v.getId() == R.id.clinic_image3) {
            Log.d(TAG, "onClick(): 3rd clinic image clicked");
            zoomClinicImage(2);
        } else if (v.getId() == R.id.clinic_image4) {
            Log.d(TAG, "onClick(): 4th clinic image clicked");
            zoomClinicImage(3);
        } else if (v.getId() == R.id.clinic_image5) {
            Log.d(TAG, "onClick(): 5th clinic image clicked");
            zoomClinicImage(4);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate(): onCreate called");
        super.onCreate(savedInstanceState);
        // The cast throws if the host activity is not a DoctorDetailsActivity.
        mActivity = (DoctorDetailsActivity) getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView(): onCreateView called");
        View rootView = inflater.inflate(R.layout.doctor_details_fragment, container, false);
        // Order matters: views are bound before setValue writes into them, and setValue reads
        // mDoctorDetails, so sendData must already have run; the adapter is created last for
        // onPostExecute to fill.
        mFireBaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
        initViews(rootView);
        setValue();
        initCardView();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach(): onDetach called");
        // Cleared so goToListFragment stops forwarding once the fragment is detached.
        mHostInterface = null;
    }

    /**
     * Prepare the clinic images in a separate list, keeping only the ones that start with "h"
     */
    public void prepareImageList() {
        Log.d(TAG, "prepareImageList(): Fetching images and adding to list");
        // Only the first address's images are used, and only entries starting with "h" are kept.
        if (mDoctorDetails != null && mDoctorDetails.getAddress() != null && mDoctorDetails.getAddress().size() > 0) {
            if (mDoctorDetails.getAddress().get(0).getClinicImage() != null) {
                ArrayList<String> imageList = mDoctorDetails.getAddress().get(0).getClinicImage().getClinicImageslist();
                if (imageList != null && imageList.size() > 0) {
                    // The list is created only when the source list is non-empty; otherwise it
                    // stays null and setClinicImage hides the strip.
                    mClinicImageList = new ArrayList<>();
                    for (int index = 0; index < imageList.size(); index++) {
                        if (imageList.get(index).startsWith("h")) {
                            mClinicImageList.add(imageList.get(index));
                        }
                    }
                }
            }
        }
    }

    /**
     * background thread holding weak reference of the parent class(DoctorDetailsFragment)
     */
    private static class BackgroundOperation extends AsyncTask<Void, Void, Void> {
        /**
         * A weak reference, so a pending task does not keep a finished fragment from being
         * collected; each step checks that it is still there.
         */
        WeakReference<DoctorDetailsFragment> fragmentRef;

        BackgroundOperation(DoctorDetailsFragment context) {
            fragmentRef = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Log.d(TAG, "INNER CLASS: BackgroundOperation, doInBackground()");
            // Runs on a worker thread: tele-consult timings first, then clinic timings, then the
            // image list.
            DoctorDetailsFragment fragment = fragmentRef.get();
            if (null != fragment) {
                fragment.getDoctorTimings(true);
                fragment.getDoctorTimings(false);
                fragment.prepareImageList();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Log.d(TAG, "INNER CLASS: BackgroundOperation, onPostExecute()");
            super.onPostExecute(aVoid);
            // Back on the main thread, the images are shown first, then the cards are built and
            // the progress dialog dismissed.
            DoctorDetailsFragment fragment = fragmentRef.get();
            if (null != fragment) {
                fragment.setClinicImage();
                fragment.sendDataToAdapter();
            }
        }
    }

    /**
     * Receives the doctor details and the progress dialog to dismiss once the data is shown.
     */
    public void sendData(DoctorsJson doctorDetails, ProgressDialog progressDialog) {
        Log.d(TAG, "sendData(): DoctorJson: " + doctorDetails);
        // Must be called before the view is created, since setValue, the background task and
        // sendDataToAdapter all read these fields.
        mProgressDialog = progressDialog;
        mDoctorDetails = doctorDetails;
    }

    /**
     * Set Viewpager wrt tab click
     */
    @Override
    public void setViewPager(int value) {
        Log.d(TAG, "setViewPager(): setCurrent page for view pager, Position is: " + value);
        // Called by the card adapter through ViewPagerListener to jump to the card for a tapped
        // tab.
        mViewPager.setCurrentItem(value);
    }

    /**
     * Interface implemented by the host activity
     */
    public interface HostInterface {
        /**
         * Asks the host to show the full list for the named section.
         */
        void ReviewsServicesFragment(String fragmentName);

        void showDoctorDestination(LatLng myLocation, ArrayList<Addresses> otherDestinations);

        /**
         * Called right after the clinic image viewer is opened.
         */
        void dismissSnackBar();
    }

    /**
     * - Listener that clicking the clinic image zoom the image
     * - position indicate at which position user click and set in the view pager accordingly.
     */
    @Override
    public void zoomClinicImage(int position) {
        Log.d(TAG, "zoomClinicImage(): Zoom the clinic image when clicked on it");
        // Opens the viewer only when images exist, passing the thumbnail position and "0" as its
        // third argument.
        if (mClinicImageList != null && mClinicImageList.size() > 0) {
            PrescriptionImageActivity.start(mActivity,
                           mClinicImageList, "0", position);
            mHostInterface.dismissSnackBar();
        }
    }

}
