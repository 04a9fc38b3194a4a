/*
 * Builds the swipeable cards of a doctor's details screen. The first card holds an address map,
 * consultation timings and summary counts. Up to four more cards follow, each pairing two lists:
 * services with experience, feedback with specialities, memberships with degrees, and visiting
 * consultants on their own. addDoctorDetails must run before the pager asks for pages, because it
 * fixes the card count and sizes mViews. instantiateItem inflates one of two layouts and bind
 * fills it; for the first card, a map callback starts an AsyncTask that resolves the address to a
 * position off the main thread and then places a marker. Clicks on "all" headings, summary blocks,
 * the map or its marker go back to the hosting fragment, its host interface or the
 * ViewPagerListener.
 */
package com.belmelor.patient.belmelor.adapter;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.constants.CardAdapter;
import com.belmelor.patient.belmelor.fragment.DoctorDetailsFragment;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.model.Addresses;
import com.belmelor.patient.belmelor.model.DoctorAvailabilityHour;
import com.belmelor.patient.belmelor.model.DoctorMemberShipDetails;
import com.belmelor.patient.belmelor.model.Education;
import com.belmelor.patient.belmelor.model.Experience;
import com.belmelor.patient.belmelor.model.Feedback;
import com.belmelor.patient.belmelor.model.Service;
import com.belmelor.patient.belmelor.model.Speciality;
import com.belmelor.patient.belmelor.model.VisitingConsultant;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.joda.time.DateMidnight;
import org.joda.time.Period;
import org.joda.time.PeriodType;

/**
 * CardPagerAdapter.java Adapter used for card items
 */
@SuppressWarnings("SameParameterValue")
public class CardPagerAdapter extends PagerAdapter implements CardAdapter, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, View.OnClickListener {

    private static final String TAG = CardPagerAdapter.class.getSimpleName();
    /**
     * Static, so every adapter instance shares it; generateViewId hands out its values starting at
     * 1.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
    /**
     * One slot per card, indexed by pager position: addDoctorDetails fills it with nulls,
     * instantiateItem stores the card and destroyItem sets the slot back to null.
     */
    private List<CardView> mViews;
    /**
     * Elevation of the first inflated card, 0 until then; every card's maximum elevation is this
     * value times MAX_ELEVATION_FACTOR.
     */
    private float mBaseElevation;
    private ArrayList<Service> mServicesList;
    private ArrayList<Speciality> mSpecialityList;
    private ArrayList<DoctorMemberShipDetails> mMemberShipList;
    private ArrayList<Feedback> mFeedbackList;
    private ArrayList<Addresses> mAddressesList;
    /**
     * Clinic timings; setTimingsViewsVisibility calls size() on this list before any null check,
     * so it must be set before the first card is bound.
     */
    private List<DoctorAvailabilityHour> mAvailabilityHour;
    /**
     * Tele consultation timings, consulted only when isTeleEnabled is true.
     */
    private List<DoctorAvailabilityHour> mTelAvailabilityHour;
    private ImageView mTimingImageView;
    private TextView mTimingHeading, mAllTimings;
    private LinearLayout mEveningLinearLayout;
    /**
     * Null until the map callback delivers the map; createLatLongForAddress and
     * addUISettingsForMap do nothing while it is null.
     */
    private GoogleMap mDoctorAddressMap;
    /**
     * Timing text views of the address card, looked up by initViews for position 0.
     */
    private TextView mMorningTimeText, mEveningTimeText, mMorningDaysText, mEveningDaysText;
    /**
     * These and the secondary-card fields below point at the views of whichever card initViews ran
     * on last, so bind must fill them right after initViews for the same view.
     */
    private TextView mUpperPartHeading, mLowerPartHeading, mUpperPartFirstTv, mUpperPartSecondTv;
    private TextView mUpperPartThirdTv, mLowerPartFirstTv;
    private LinearLayout mUpperPartFirstLinear, mUpperPartSecondLinear, mUpperPartThirdLinear;
    private LinearLayout mLowerPartFirstLinear, mLowerPartSecondLinear, mLowerPartThirdLinear;
    private LinearLayout mUpperPartLinearLayout, mLowerPartLinearLayout;
    private TextView mLowerPartSecondTv, mLowerPartThirdTv;
    /**
     * Divider between the upper and lower halves of the secondary card being bound, shown only
     * when both halves have content.
     */
    private View middleView;
    private Context mContext;
    private DoctorDetailsFragment mFragment;
    /**
     * mCardCount begins at 1 for the address card, which is always present; the two positions hold
     * where the degree and feedback cards were bound and stay 0 until then.
     */
    private int mDegreeCardPosition, mFeedbackCardPosition, mCardCount = 1;
    /**
     * mExperienceCardPosition is the pager position of the services/experience card;
     * mExperienceYear is shown as a number on the first card.
     */
    private int mExperienceCardPosition, mExperienceYear;
    /**
     * Each flag is set once its card kind has been bound; bind checks them in a fixed order to
     * pick the card for the current call, and nothing in this class clears them.
     */
    private boolean mIsServicesCardVisible, mIsMembershipCardVisible, mIsAddressCardVisible;
    private boolean mIsSpecializationCardVisible, mIsVisitingConsultantVisible;
    /**
     * Ids of the "all" headings, assigned while binding; onClick compares the clicked view's id
     * against them, and each stays 0 until its card is bound.
     */
    private int KEY_ALL_SERVICES, KEY_ALL_REVIEWS, KEY_ALL_MEMBERSHIP, KEY_ALL_SPECIAL, KEY_ALL_EXPERIENCE;
    private int KEY_ALL_VISITING_CONSULTANT, KEY_ALL_DEGREES;
    private Marker mMarker;
    private DoctorDetailsFragment.HostInterface mHost;
    private FragmentManager mFragmentManager;
    /**
     * Last resolved position of the first address; the map and marker handlers pass it to the
     * host, so it stays null until createLatLongForAddress resolves one.
     */
    private LatLng mLatLng;
    private FirebaseAnalytics mFireBaseAnalytics;
    private ArrayList<Experience> mExperienceList;
    private ArrayList<Education> mEducationList;
    private TextView mUpperAllHeading, mLowerAllHeading, mExperienceFirstTv, mExperienceSecondTv;
    private TextView mExperienceThirdTv;
    private ArrayList<VisitingConsultant> mVisitingConsultantList;
    private ViewPagerListener mListener;
    /**
     * Progress bar of the first card's map: shown when the map is ready, hidden once the marker is
     * placed.
     */
    private ProgressBar mProgressBar;

    // Separate for Morning and Evening Available days and time
    private StringBuilder mMorningDays, mMorningTime, mEveningDays, mEveningTime;
    /**
     * Tele consultation counterparts, shown on the first card only when there are no clinic
     * timings and tele consultation is enabled.
     */
    private StringBuilder mTeleMorningDays, mTeleMorningTime, mTeleEveningDays, mTeleEveningTime;
    /**
     * Whether tele consultation timings may be used at all.
     */
    private boolean isTeleEnabled;

    /**
     * Constructor
     *
     * @param fragmentManager FragmentManager object
     * @param context Context object
     * @param fragment DoctorDetailsFragment object
     * @param host HostInterface object
     * @param listener ViewPagerListener object
     */
    public CardPagerAdapter(FragmentManager fragmentManager, Context context, DoctorDetailsFragment fragment, DoctorDetailsFragment.HostInterface host, ViewPagerListener listener) {
        // Only stores references; nothing is inflated until the pager asks for pages, and the card
        // count stays 1 until addDoctorDetails runs.
        Log.d(TAG, "CardPagerAdapter()");
        mViews = new ArrayList<>();
        mFragmentManager = fragmentManager;
        mContext = context;
        mFragment = fragment;
        mHost = host;
        // Analytics instance used for every click event this adapter logs.
        mFireBaseAnalytics = FirebaseAnalytics.getInstance(context);
        mListener = listener;
    }

    /**
     * Add ui setting for google map
     *
     * @param latlng Latlong object
     */
    private void addUISettingsForMap(LatLng latlng) {
        // Called from CreateMapInBackground.onPostExecute on the main thread, after a position has
        // been resolved.
        Log.d(TAG, "addUISettingsForMap(), LatLong: " + latlng);
        if (mDoctorAddressMap != null) {
            mProgressBar.setVisibility(View.GONE);
            // add marker at given position if given
            mMarker = mDoctorAddressMap.addMarker(new MarkerOptions().position(latlng).title("").visible(true));
            mMarker.setDraggable(true);

            //add camera position
            CameraPosition cameraPosition = new CameraPosition.Builder().target(latlng).zoom(12).build();
            mDoctorAddressMap.getUiSettings().setZoomControlsEnabled(false);
            mDoctorAddressMap.getUiSettings().setAllGesturesEnabled(false);
            mDoctorAddressMap.getUiSettings().setRotateGesturesEnabled(false);
            mDoctorAddressMap.getUiSettings().setTiltGesturesEnabled(false);
            mDoctorAddressMap.getUiSettings().setZoomGesturesEnabled(false);

            //set camera position
            mDoctorAddressMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            //set on map click listener
            mDoctorAddressMap.setOnMapClickListener(this);
        }
    }

    /**
     * Bind values on ui element
     *
     * @param view CardView on business card doctor object
     */
    private void bind(View view, int position) {
        // Card content is chosen by the flags, not by the position. The first call fills the
        // address card. Each later call fills the first card kind whose flag is still clear and
        // whose lists have items, in the order services/experience, feedback/specialities,
        // memberships/degrees, visiting consultants. So the n-th call to bind gets the n-th card
        // kind whatever its position, matching the count built in addDoctorDetails.
        Log.d(TAG, "bind(), Position: " + position);
        // Init all ui element
        initViews(view, position);
        // for first position
        if (!mIsAddressCardVisible) {
            // These ids exist only in the position-0 layout, so this branch relies on the first
            // bind call being for position 0.
            TextView address = view.findViewById(R.id.address);
            TextView experienceCount = view.findViewById(R.id.experienceCount);
            TextView experienceYear = view.findViewById(R.id.year);
            TextView feedbackCount = view.findViewById(R.id.feedback_count);
            TextView titlePlus = view.findViewById(R.id.plus);
            TextView degree = view.findViewById(R.id.degree);
            RelativeLayout experienceLayout = view.findViewById(R.id.experience_relative_layout);
            // The three summary blocks move the pager to the matching secondary card; see onClick.
            experienceLayout.setOnClickListener(this);
            RelativeLayout feedbackLayout = view.findViewById(R.id.feedback_relative_layout);
            feedbackLayout.setOnClickListener(this);
            RelativeLayout degreeLayout = view.findViewById(R.id.degree_relative_layout);
            degreeLayout.setOnClickListener(this);
            LinearLayout andMoreLayout = view.findViewById(R.id.and_more_layout);

            // Only the first address is shown.
            if (mAddressesList != null && mAddressesList.size() > 0) {
                String fullAddress = mAddressesList.get(0).getFullAddresses();
                address.setText(KeyUtils.convertIntoUpperCase(fullAddress));
            }

            // Clinic timings take priority; tele timings fill the same text views only when the
            // clinic list is null or empty.
            if (mAvailabilityHour != null && mAvailabilityHour.size() > 0) {
                if (mMorningDays != null)
                    mMorningDaysText.setText(mMorningDays.toString());
                if (mMorningTime != null)
                    mMorningTimeText.setText(mMorningTime.toString().toUpperCase());
                if (mEveningDays != null)
                    mEveningDaysText.setText(mEveningDays.toString());
                if (mEveningTime != null)
                    mEveningTimeText.setText(mEveningTime.toString().toUpperCase());
            } else {
                if (isTeleEnabled && mTelAvailabilityHour != null && mTelAvailabilityHour.size() > 0) {
                    if (mTeleMorningDays != null)
                        mMorningDaysText.setText(mTeleMorningDays.toString());
                    if (mTeleMorningTime != null)
                        mMorningTimeText.setText(mTeleMorningTime.toString().toUpperCase());
                    if (mTeleEveningDays != null)
                        mEveningDaysText.setText(mTeleEveningDays.toString());
                    if (mTeleEveningTime != null)
                        mEveningTimeText.setText(mTeleEveningTime.toString().toUpperCase());
                }
            }
            // Chooses which timing rows and the "all timings" link are visible from the list sizes
            // alone, regardless of the texts set above.
            setTimingsViewsVisibility();
            experienceCount.setText(String.valueOf(mExperienceYear));
            // The plural label is used only above 1, so both 0 and 1 show the singular.
            experienceYear.setText(mExperienceYear > 1 ? mContext.getString(R.string.years) : mContext.getString(R.string.year));

            if (mFeedbackList != null && mFeedbackList.size() > 0) {
                feedbackCount.setText(String.valueOf(mFeedbackList.size()));

                // Check the size of feedback and hide or show plus sign
                titlePlus.setVisibility(mFeedbackList.size() > 10 ? View.VISIBLE : View.GONE);
            } else {
                feedbackCount.setText("0");
                //if no feedback then hide the plus sign
                titlePlus.setVisibility(View.GONE);
            }

            // Shows the first degree whose type, trimmed, equals the masters string ignoring case;
            // if none matches, the first degree in the list is shown. The list is still in its
            // original order here, since sortList runs only when the degrees card is bound later.
            boolean checkHaveMaster = false;
            if (mEducationList != null && mEducationList.size() > 0) {
                loop:
                for (int index = 0; index < mEducationList.size(); index++) {
                    Education education = mEducationList.get(index);
                    if (education.getDegree().getDegreeType().trim().equalsIgnoreCase(mContext.getString(R.string.masters))) {
                        checkHaveMaster = true;
                        degree.setText(education.getDegree().getDegreeName());
                        break loop;
                    }
                }

                // The "and more" hint shows only when there is more than one degree.
                if (mEducationList.size() == 1) {
                    andMoreLayout.setVisibility(View.GONE);
                } else {
                    andMoreLayout.setVisibility(View.VISIBLE);
                }
                if (!checkHaveMaster)
                    degree.setText(mEducationList.get(0).getDegree().getDegreeName());
            }
            // Mark the address card as shown so the next position binds the following card
            mIsAddressCardVisible = true;
            // services / experience card, shown if either list has items
        } else if (!mIsServicesCardVisible && (!(mServicesList == null || mServicesList.size() <= 0) || !(mExperienceList == null || mExperienceList.size() <= 0))) {
            // check whether service  list is null or not
            if (mServicesList != null && mServicesList.size() > 0) {
                //set upper part layout visible
                mUpperPartLinearLayout.setVisibility(View.VISIBLE);
                // set upper part heading
                mUpperPartHeading.setText(mContext.getResources().getString(R.string.services_search_list_title));
                // set id to textview and check for other card which i will have always different view
                mUpperAllHeading.setId(generateViewId());
                // The generated id replaces the layout id, so onClick can match this heading only
                // through KEY_ALL_SERVICES.
                KEY_ALL_SERVICES = mUpperAllHeading.getId();

                //check whether service list have only one object or not
                if (mServicesList.size() >= 1) {
                    // set value of the service one
                    mUpperPartFirstTv.setText(KeyUtils.convertIntoUpperCase(mServicesList.get(0).getServiceName()));
                    // make visible first upper layout
                    mUpperPartFirstLinear.setVisibility(View.VISIBLE);
                    //check whether service list have two object or not
                    if (mServicesList.size() > 1) {
                        //set value in to the second service
                        mUpperPartSecondTv.setText(KeyUtils.convertIntoUpperCase(mServicesList.get(1).getServiceName()));
                        mUpperPartSecondLinear.setVisibility(View.VISIBLE);
                        if (mServicesList.size() > 2) {
                            //set value in to the third service
                            mUpperPartThirdTv.setText(KeyUtils.convertIntoUpperCase(mServicesList.get(2).getServiceName()));
                            mUpperPartThirdLinear.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // The "all" link appears only with more than three items; exactly three fills
                // every row without it.
                if (mServicesList.size() > 3) {
                    // if service list size is greater than 3 then show heading all services
                    mUpperAllHeading.setVisibility(View.VISIBLE);
                    mUpperAllHeading.setText(mContext.getResources().getString(R.string.all_services));
                    mUpperAllHeading.setOnClickListener(this);
                }
            }
            // Check for experience list
            if (mExperienceList != null && mExperienceList.size() > 0) {
                // The duration column is shown again here because initViews hides it on every
                // secondary card.
                mLowerPartLinearLayout.setVisibility(View.VISIBLE);
                mLowerPartHeading.setText(mContext.getResources().getString(R.string.experience));
                mExperienceFirstTv.setVisibility(View.VISIBLE);
                mExperienceSecondTv.setVisibility(View.VISIBLE);
                mExperienceThirdTv.setVisibility(View.VISIBLE);
                if (mExperienceList.size() >= 1) {
                    mLowerPartFirstTv.setText(KeyUtils.convertIntoUpperCase(mExperienceList.get(0).getOrganizationName()));
                    // Each row shows the organization and the span from its start date to its end
                    // date, as formatted by calculateExperienceYears.
                    mExperienceFirstTv.setText(calculateExperienceYears(mExperienceList.get(0).getStartDate(), mExperienceList.get(0).getEndDate()));
                    mLowerPartFirstLinear.setVisibility(View.VISIBLE);
                    if (mExperienceList.size() > 1) {
                        mLowerPartSecondTv.setText(KeyUtils.convertIntoUpperCase(mExperienceList.get(1).getOrganizationName()));
                        mExperienceSecondTv.setText(calculateExperienceYears(mExperienceList.get(1).getStartDate(), mExperienceList.get(1).getEndDate()));
                        mLowerPartSecondLinear.setVisibility(View.VISIBLE);
                        if (mExperienceList.size() > 2) {
                            mLowerPartThirdTv.setText(KeyUtils.convertIntoUpperCase(mExperienceList.get(2).getOrganizationName()));
                            mExperienceThirdTv.setText(calculateExperienceYears(mExperienceList.get(2).getStartDate(), mExperienceList.get(2).getEndDate()));
                            mLowerPartThirdLinear.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if (mExperienceList.size() > 3) {
                    mLowerAllHeading.setVisibility(View.VISIBLE);
                    mLowerAllHeading.setText(mContext.getResources().getString(R.string.all_experiences));
                    mLowerAllHeading.setOnClickListener(this);
                    // No id is generated for the lower heading here, so this key takes whatever id
                    // the heading carries from the layout.
                    KEY_ALL_EXPERIENCE = mLowerAllHeading.getId();
                }
            }

            // Checking the service and experience list size and making view visible.
            if (mServicesList != null && mServicesList.size() > 0 && mExperienceList != null && mExperienceList.size() > 0) {
                // The divider appears only when both halves are filled.
                middleView.setVisibility(View.VISIBLE);
            } else {
                middleView.setVisibility(View.GONE);
            }

            // Recorded so the experience block on the first card can move the pager here.
            mExperienceCardPosition = position;
            mIsServicesCardVisible = true;

        }else if(!mIsSpecializationCardVisible && (!(mFeedbackList == null || mFeedbackList.size() <= 0) || !(mSpecialityList == null || mSpecialityList.size() <= 0))) {
            // Feedback rows show the review text unchanged, without upper-casing.
            if (mFeedbackList != null && mFeedbackList.size() > 0) {
                mUpperPartLinearLayout.setVisibility(View.VISIBLE);
                mUpperPartHeading.setText(mContext.getResources().getString(R.string.feedback_reviews));
                mUpperAllHeading.setId(generateViewId());
                KEY_ALL_REVIEWS = mUpperAllHeading.getId();
                if (mFeedbackList.size() >= 1) {
                    mUpperPartFirstTv.setText(mFeedbackList.get(0).getFeedBackDetail());
                    mUpperPartFirstLinear.setVisibility(View.VISIBLE);
                    if (mFeedbackList.size() > 1) {
                        mUpperPartSecondTv.setText(mFeedbackList.get(1).getFeedBackDetail());
                        mUpperPartSecondLinear.setVisibility(View.VISIBLE);
                        if (mFeedbackList.size() > 2) {
                            mUpperPartThirdTv.setText(mFeedbackList.get(2).getFeedBackDetail());
                            mUpperPartThirdLinear.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if (mFeedbackList.size() > 3) {
                    mUpperAllHeading.setVisibility(View.VISIBLE);
                    mUpperAllHeading.setText(mContext.getResources().getString(R.string.all_reviews));
                    mUpperAllHeading.setOnClickListener(this);
                }
            }
            if (mSpecialityList != null && mSpecialityList.size() > 0) {
                mLowerPartLinearLayout.setVisibility(View.VISIBLE);
                mLowerPartHeading.setText(mContext.getResources().getString(R.string.specializations_search_list_title));
                // The duration column belongs only to experience rows, so it stays hidden for
                // specialities.
                mExperienceFirstTv.setVisibility(View.GONE);
                mExperienceSecondTv.setVisibility(View.GONE);
                mExperienceThirdTv.setVisibility(View.GONE);
                mLowerAllHeading.setId(generateViewId());
                KEY_ALL_SPECIAL = mLowerAllHeading.getId();
                if (mSpecialityList.size() >= 1) {
                    mLowerPartFirstTv.setText(KeyUtils.convertIntoUpperCase(mSpecialityList.get(0).getSpecialityName()));
                    mLowerPartFirstLinear.setVisibility(View.VISIBLE);
                    if (mSpecialityList.size() > 1) {
                        mLowerPartSecondTv.setText(KeyUtils.convertIntoUpperCase(mSpecialityList.get(1).getSpecialityName()));
                        mLowerPartSecondLinear.setVisibility(View.VISIBLE);
                        if (mSpecialityList.size() > 2) {
                            mLowerPartThirdTv.setText(KeyUtils.convertIntoUpperCase(mSpecialityList.get(2).getSpecialityName()));
                            mLowerPartThirdLinear.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if (mSpecialityList.size() > 3) {
                    mLowerAllHeading.setVisibility(View.VISIBLE);
                    mLowerAllHeading.setText(mContext.getResources().getString(R.string.all_specializations));
                    mLowerAllHeading.setOnClickListener(this);
                }
            }
            // Checking the feedback and speciality list size and making view visible.
            if (mFeedbackList != null && mFeedbackList.size() > 0 && mSpecialityList != null && mSpecialityList.size() > 0) {
                middleView.setVisibility(View.VISIBLE);
            } else {
                middleView.setVisibility(View.GONE);
            }
            mIsSpecializationCardVisible = true;
            // Target of the feedback block on the first card.
            mFeedbackCardPosition = position;
        } else if (!mIsMembershipCardVisible && (!(mMemberShipList == null || mMemberShipList.size() <= 0) || !(mEducationList == null || mEducationList.size() <= 0))) {
            if (mMemberShipList != null && mMemberShipList.size() > 0) {
                mUpperPartLinearLayout.setVisibility(View.VISIBLE);
                mUpperPartHeading.setText(mContext.getResources().getString(R.string.membership));
                mUpperAllHeading.setId(generateViewId());
                KEY_ALL_MEMBERSHIP = mUpperAllHeading.getId();
                if (mMemberShipList.size() >= 1) {
                    mUpperPartFirstTv.setText(mMemberShipList.get(0).getMemberName());
                    mUpperPartFirstLinear.setVisibility(View.VISIBLE);
                    if (mMemberShipList.size() > 1) {
                        mUpperPartSecondTv.setText(mMemberShipList.get(1).getMemberName());
                        mUpperPartSecondLinear.setVisibility(View.VISIBLE);
                        if (mMemberShipList.size() > 2) {
                            mUpperPartThirdTv.setText(mMemberShipList.get(2).getMemberName());
                            mUpperPartThirdLinear.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if (mMemberShipList.size() > 3) {
                    mUpperAllHeading.setVisibility(View.VISIBLE);
                    mUpperAllHeading.setText(mContext.getResources().getString(R.string.all_membership));
                    mUpperAllHeading.setOnClickListener(this);
                }
            }
            if (mEducationList != null && mEducationList.size() > 0) {
                mLowerPartLinearLayout.setVisibility(View.VISIBLE);
                mLowerPartHeading.setText(mContext.getResources().getString(R.string.degree_search_list_title));
                mExperienceFirstTv.setVisibility(View.GONE);
                mExperienceSecondTv.setVisibility(View.GONE);
                mExperienceThirdTv.setVisibility(View.GONE);
                mLowerAllHeading.setId(generateViewId());
                KEY_ALL_DEGREES = mLowerAllHeading.getId();
                // Sorting reorders the list object that was passed to addDoctorDetails, since the
                // field holds that same reference; the rows then show the first three degrees in
                // degree-type order.
                sortList();
                if (mEducationList.size() >= 1) {
                    mLowerPartFirstTv.setText(mEducationList.get(0).getDegree().getDegreeName());
                    mLowerPartFirstLinear.setVisibility(View.VISIBLE);
                    if (mEducationList.size() > 1) {
                        mLowerPartSecondTv.setText(mEducationList.get(1).getDegree().getDegreeName());
                        mLowerPartSecondLinear.setVisibility(View.VISIBLE);
                        if (mEducationList.size() > 2) {
                            mLowerPartThirdTv.setText(mEducationList.get(2).getDegree().getDegreeName());
                            mLowerPartThirdLinear.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if (mEducationList.size() > 3) {
                    mLowerAllHeading.setVisibility(View.VISIBLE);
                    mLowerAllHeading.setText(mContext.getResources().getString(R.string.all_degrees));
                    mLowerAllHeading.setOnClickListener(this);
                }
            }
            // Checking the membership and education list size and making view visible.
            if (mMemberShipList != null && mMemberShipList.size() > 0 && mEducationList != null && mEducationList.size() > 0) {
                middleView.setVisibility(View.VISIBLE);
            } else {
                middleView.setVisibility(View.GONE);
            }
            mIsMembershipCardVisible = true;
            // Target of the degree block on the first card.
            mDegreeCardPosition = position;
        // Show visiting consultant if any
        } else if (!mIsVisitingConsultantVisible && mVisitingConsultantList != null && mVisitingConsultantList.size() > 0) {
            // Visiting consultants use only the upper half; the lower half is never made visible
            // and the divider is hidden below.
            mUpperPartLinearLayout.setVisibility(View.VISIBLE);
            mUpperPartHeading.setText(mContext.getResources().getString(R.string.visiting_consultant));
            mUpperAllHeading.setId(generateViewId());
            KEY_ALL_VISITING_CONSULTANT = mUpperAllHeading.getId();
            // Always true, given the size check on the branch above.
            if (mVisitingConsultantList.size() > 0) {
                mUpperPartFirstTv.setText(mVisitingConsultantList.get(0).getVisitingPlace());
                mUpperPartFirstLinear.setVisibility(View.VISIBLE);
                if (mVisitingConsultantList.size() > 1) {
                    mUpperPartSecondTv.setText(mVisitingConsultantList.get(1).getVisitingPlace());
                    mUpperPartSecondLinear.setVisibility(View.VISIBLE);
                    if (mVisitingConsultantList.size() > 2) {
                        mUpperPartThirdTv.setText(mVisitingConsultantList.get(2).getVisitingPlace());
                        mUpperPartThirdLinear.setVisibility(View.VISIBLE);
                    }
                }
            }
            if (mVisitingConsultantList.size() > 3) {
                mUpperAllHeading.setVisibility(View.VISIBLE);
                mUpperAllHeading.setText(mContext.getResources().getString(R.string.all_visiting_consultant));
                mUpperAllHeading.setOnClickListener(this);
            }
            middleView.setVisibility(View.GONE);
            mIsVisitingConsultantVisible = true;
        }
    }

    /**
     * Calculate experience year based on start date and end date
     *
     * @param startDate starting date
     * @param endDate end date
     * @return experience year
     */
    private String calculateExperienceYears(String startDate, String endDate) {
        // Both strings are parsed by Joda-Time's string conversion for DateMidnight, so they must
        // be in a form it accepts; otherwise the constructor throws and the exception reaches
        // bind.
        Log.d(TAG, "calculateExperienceYears(), StartDate: " + startDate + ", EndDate: " + endDate);
        DateMidnight birthdate = new DateMidnight(startDate);
        DateMidnight now = new DateMidnight(endDate);
        // yearMonthDay splits the span into years, months and days with no weeks, so the day part
        // can run up to a month's length.
        PeriodType type = PeriodType.yearMonthDay();
        Period period = new Period(birthdate, now, type);
        int years = period.getYears();
        int months = period.getMonths();
        int days = period.getDays();
        String year;
        String month;
        String day;
        String value;
        // The singular is used for exactly 1 or less, so 0 days reads "0 day".
        year = period.getYears() > 1 ? " yrs " : " yr ";
        month = period.getMonths() > 1 ? " months" : " month";
        day = period.getDays() > 1 ? " days" : " day";

        // Worked example: a span of 2 years, 1 month and 23 days gives "2 yrs 1 month", because
        // days are dropped once years or months are present; 0 years, 0 months and 5 days gives "5
        // days".
        if (years > 0 && months > 0) {
            value = years + year + months + month;
        } else if (years == 0 && months > 0) {
            value = months + month;
        } else if (years > 0 && months == 0) {
            value = years + year;
        } else if (years == 0 && months == 0) {
            value = days + day;
        } else {
            // Reached only when years or months come out negative, that is when the end date lies
            // before the start date.
            value = "";
        }
        return value;
    }

    /**
     * Create lat long on doctor address
     */
    private LatLng createLatLongForAddress() {
        // Runs on the AsyncTask worker thread and looks only at the first address. Stored
        // coordinates are parsed when both are present. When either is null or exactly "0", the
        // full address text is geocoded, asking for at most as many results as there are
        // addresses, and the first result is kept. The result is also stored in mLatLng for the
        // map click handlers; if nothing is resolved, the earlier value (null at first) is
        // returned.
        Log.d(TAG, "createLatLongForAddress()");
        try {
            if (mDoctorAddressMap != null) {
                String latitude = mAddressesList.get(0).getLatitude();
                String longitude = mAddressesList.get(0).getLongitude();
                if (latitude == null || longitude == null || latitude.equals("0") || longitude.equals("0")) {
                    List<Address> addresses;
                    Geocoder geocoder = new Geocoder(mContext);

                    try {
                        addresses = geocoder.getFromLocationName(mAddressesList.get(0).getFullAddress(), mAddressesList.size());

                        if (addresses.size() > 0) {
                            double latitudeDouble = addresses.get(0).getLatitude();
                            double longitudeDouble = addresses.get(0).getLongitude();
                            mLatLng = new LatLng(latitudeDouble, longitudeDouble);
                        }

                    } catch (IOException e) {
                        // A geocoder I/O failure leaves mLatLng unchanged, so no marker is placed
                        // while it is still null.
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                } else {
                    // A parse failure lands in the outer catch, as do an empty address list and
                    // any other runtime exception.
                    mLatLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return mLatLng;
    }

    /**
     * Generate id for view for duplicate object
     *
     * @return - id value
     */
    private static int generateViewId() {
        // Lock-free: reads the counter, computes the next value and retries if another thread
        // changed the counter in between, so two callers racing on the same value cannot both take
        // it. Example: with the counter at 5 the call returns 5 and leaves 6; at 0x00FFFFFF it
        // returns that value and leaves 1.
        Log.d(TAG, "generateViewId()");
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Initialization of ui elements
     */
    private void initViews(View view, int position) {
        // Looks up views in the given card and stores them in fields, overwriting the previous
        // card's references: position 0 uses the address layout ids, and any other position uses
        // the ids of the shared secondary layout.
        Log.d(TAG, "initViews(): view " + view + " position " + position);
        if (position == 0) {
            //Address
            mMorningTimeText = view.findViewById(R.id.morning_time);
            mEveningTimeText = view.findViewById(R.id.evening_time);
            mMorningDaysText = view.findViewById(R.id.morning_day_of_week);
            mEveningDaysText = view.findViewById(R.id.evening_day_of_week);
            mAllTimings = view.findViewById(R.id.alltimings_text);
            // onClick dispatches this link by its layout id.
            mAllTimings.setOnClickListener(this);
            mTimingHeading = view.findViewById(R.id.timingID);
            mTimingImageView = (ImageView) view.findViewById(R.id.image_clock);
            mEveningLinearLayout = view.findViewById(R.id.evening_layout);

        } else {
            middleView = view.findViewById(R.id.middle_view);
            mUpperPartLinearLayout = view.findViewById(R.id.upper_part_layout);
            mUpperPartHeading = view.findViewById(R.id.upper_part_heading);
            mUpperPartFirstTv = view.findViewById(R.id.upper_part_first_textview);
            mUpperPartSecondTv = view.findViewById(R.id.upper_part_second_textview);
            mUpperPartThirdTv = view.findViewById(R.id.upper_part_third_textview);
            mUpperPartFirstLinear = view.findViewById(R.id.upper_part_first_linear);
            mUpperPartSecondLinear = view.findViewById(R.id.upper_part_second_linear);
            mUpperPartThirdLinear = view.findViewById(R.id.upper_part_third_linear);
            mUpperAllHeading = view.findViewById(R.id.upper_all_heading);
            mLowerPartLinearLayout = view.findViewById(R.id.lower_part_layout);
            mLowerPartHeading = view.findViewById(R.id.lower_part_heading);
            mLowerPartFirstTv = view.findViewById(R.id.lower_part_first_textview);
            mLowerPartSecondTv = view.findViewById(R.id.lower_part_second_textview);
            mLowerPartThirdTv = view.findViewById(R.id.lower_part_third_textview);
            mLowerPartFirstLinear = view.findViewById(R.id.lower_part_first_linear);
            mLowerPartSecondLinear = view.findViewById(R.id.lower_part_second_linear);
            mLowerPartThirdLinear = view.findViewById(R.id.lower_part_third_linear);
            mLowerAllHeading = view.findViewById(R.id.lower_all_heading);
            mExperienceFirstTv = view.findViewById(R.id.lower_part_first_textview_experience_year);
            mExperienceSecondTv = view.findViewById(R.id.lower_part_second_textview_experience_year);
            mExperienceThirdTv = view.findViewById(R.id.lower_part_third_textview_experience_year);
            // Duration texts start hidden; only the experience half of a card shows them again.
            mExperienceFirstTv.setVisibility(View.GONE);
            mExperienceSecondTv.setVisibility(View.GONE);
            mExperienceThirdTv.setVisibility(View.GONE);
        }
    }

    /**
     * Make address morning/evening available time and day view visible or gone
     */
    private void setTimingsViewsVisibility() {
        // Cases by clinic timing count n and tele count t, where t counts only when tele is
        // enabled and, for the evening row, only when n is 0. With no timings the whole block is
        // hidden. Above 2 shows the evening row and "all timings". Exactly 2 shows the evening
        // row, plus "all timings" only when tele timings exist. With 1, the evening row is hidden
        // and "all timings" shows only when tele timings exist. Example: n = 2 with tele disabled
        // shows the morning and evening rows but no link.
        Log.d(TAG, "setTimingsViewsVisibility()");

        // When tele is enabled and the clinic list is empty, the tele list's size is read before
        // any null check, so it must be non-null in that case.
        if (mAvailabilityHour.size() > 0 || (isTeleEnabled && mTelAvailabilityHour.size() > 0)) {
            mTimingHeading.setVisibility(View.VISIBLE);
            mTimingImageView.setVisibility(View.VISIBLE);
            mMorningTimeText.setVisibility(View.VISIBLE);
            mMorningDaysText.setVisibility(View.VISIBLE);

            if (mAvailabilityHour.size() > 2 || (mAvailabilityHour.size() == 0 && isTeleEnabled && mTelAvailabilityHour.size() > 2)) {
                mEveningLinearLayout.setVisibility(View.VISIBLE);
                mEveningTimeText.setVisibility(View.VISIBLE);
                mEveningDaysText.setVisibility(View.VISIBLE);
            } else if (mAvailabilityHour.size() == 2 || (mAvailabilityHour.size() == 0 && isTeleEnabled && mTelAvailabilityHour.size() == 2)) {
                mEveningLinearLayout.setVisibility(View.VISIBLE);
                mEveningTimeText.setVisibility(View.VISIBLE);
                mEveningDaysText.setVisibility(View.VISIBLE);
                // "All timings" is only offered when tele consultation timings exist
                if (!isTeleEnabled || mTelAvailabilityHour == null || mTelAvailabilityHour.size() <= 0) {
                    mAllTimings.setVisibility(View.GONE);
                    return;
                }
            } else {
                mEveningLinearLayout.setVisibility(View.GONE);
                mEveningTimeText.setVisibility(View.GONE);
                mEveningDaysText.setVisibility(View.GONE);
                if (isTeleEnabled) {
                    if (mTelAvailabilityHour != null && mTelAvailabilityHour.size() > 0) {
                        mAllTimings.setVisibility(View.VISIBLE);
                    } else {
                        mAllTimings.setVisibility(View.GONE);
                    }
                } else {
                    mAllTimings.setVisibility(View.GONE);
                }
                return;
            }
            // Reached from the "more than two" case, and from the "exactly two" case when tele
            // timings exist.
            mAllTimings.setVisibility(View.VISIBLE);
        } else {
            mTimingHeading.setVisibility(View.GONE);
            mTimingImageView.setVisibility(View.GONE);
            mMorningTimeText.setVisibility(View.GONE);
            mMorningDaysText.setVisibility(View.GONE);
            mAllTimings.setVisibility(View.GONE);
            mEveningLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sort degree list
     */
    private void sortList() {
        // Orders by degree type with String.compareTo, which is case-sensitive; a pair where
        // either type is null counts as equal. Collections.sort is stable, so equal entries keep
        // their relative order.
        Log.d(TAG, "sortList(): Sorting degree list");
        Collections.sort(mEducationList, new Comparator<Education>() {
            @Override
            public int compare(Education lhs, Education rhs) {
                if(lhs.getDegree().getDegreeType() != null && rhs.getDegree().getDegreeType() != null)
                    return lhs.getDegree().getDegreeType().compareTo(rhs.getDegree().getDegreeType());
                else
                    return 0;
            }
        });
    }

    /**
     * Stores the doctor details and counts the cards to show
     */
    public void addDoctorDetails(ArrayList<Service> servicesList, ArrayList<Speciality> specialityList, ArrayList<DoctorMemberShipDetails> memberShipList, ArrayList<Feedback> feedbackList, ArrayList<Addresses> addressesList, ArrayList<DoctorAvailabilityHour> availabilityHour, ArrayList<Education> educationList, ArrayList<Experience> experienceList, int experienceYear, ArrayList<VisitingConsultant> visitingConsultantList, StringBuilder morningDays, StringBuilder morningTime, StringBuilder eveningDays, StringBuilder eveningTime, StringBuilder telemorningDays, StringBuilder telemorningTime, StringBuilder teleeveningDays, StringBuilder teleeveningTime, ArrayList<DoctorAvailabilityHour> telAvailabilityHours, boolean isTeleEnabled){
        // Stores references to the caller's lists and builders, not copies, then counts cards: 1
        // for the address card, one for each pair that has a non-empty list (services or
        // experience, feedback or specialities, memberships or degrees), and one for visiting
        // consultants. Example: experience only, 5 reviews, no memberships or degrees and 1
        // visiting consultant give 1 + 1 + 1 + 0 + 1 = 4.
        Log.d(TAG, "addDoctorDetails()");
        mServicesList = servicesList;
        mSpecialityList = specialityList;
        mMemberShipList = memberShipList;
        mFeedbackList = feedbackList;
        mAddressesList = addressesList;
        mAvailabilityHour = availabilityHour;
        mTelAvailabilityHour = telAvailabilityHours;
        mVisitingConsultantList = visitingConsultantList;
        mEducationList = educationList;
        mExperienceList = experienceList;
        mExperienceYear = experienceYear;
        mMorningDays = morningDays;
        mMorningTime = morningTime;
        mEveningDays = eveningDays;
        mEveningTime = eveningTime;
        mTeleMorningDays = telemorningDays;
        mTeleMorningTime = telemorningTime;
        mTeleEveningDays = teleeveningDays;
        mTeleEveningTime = teleeveningTime;
        this.isTeleEnabled = isTeleEnabled;

        // Each pair adds at most one card because both lists share a single card in bind.
        if (!(mServicesList == null || mServicesList.size() <= 0)) {
            mCardCount++;
        } else if (!(mExperienceList == null || mExperienceList.size() <= 0)) {
            mCardCount++;
        }

        if (!(mFeedbackList == null || mFeedbackList.size() <= 0)) {
            mCardCount++;
        } else if (!(mSpecialityList == null || mSpecialityList.size() <= 0)) {
            mCardCount++;
        }

        if (!(mMemberShipList == null || mMemberShipList.size() <= 0)) {
            mCardCount++;
        } else if (!(mEducationList == null || mEducationList.size() <= 0)) {
            mCardCount++;
        }
        if (!(mVisitingConsultantList == null || mVisitingConsultantList.size() <= 0)) {
            mCardCount++;
        }
        // The null placeholders let instantiateItem and destroyItem call set(position) for any
        // position below the count. mCardCount is not reset, so calling this method again adds to
        // the earlier count and appends more slots.
        for (int i = 0; i < mCardCount; i++) {
            mViews.add(null);
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, Object object) {
        // deleting object
        Log.d(TAG, "destroyItem(), Position: " + position);
        // The object is the root view that instantiateItem returned, so it can be removed
        // directly; clearing the slot makes getCardViewAt return null for this position.
        container.removeView((View) object);
        mViews.set(position, null);
    }

    @Override
    public float getBaseElevation() {
        //getting elevation of cardview
        Log.d(TAG, "getBaseElevation()");
        // 0 until the first card has been instantiated.
        return mBaseElevation;
    }

    @Override
    public CardView getCardViewAt(int position) {
        // getting card view on given position
        Log.d(TAG, "getCardViewAt(), Position: " + position);
        // Null for a position whose page has not been instantiated yet or has been destroyed.
        return mViews.get(position);
    }

    @Override
    public int getCount() {
        // total number of card
        Log.d(TAG, "getCount(), Count is: " + mCardCount);
        // Set by addDoctorDetails; it is 1 before that.
        return mCardCount;
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Needs addDoctorDetails to have run: mViews.set at the end requires a slot for this
        // position.
        Log.d(TAG, "instantiateItem(), Position: " + position);
        // initialized card layout and set on particular position
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View view;
        if (position == 0) {
            // if position is 0 then it contains the card details of doctor
            view = inflater.inflate(R.layout.card_pager_adapter_layout, container, false);
            // Only the first layout has the map progress bar; onMapReady and addUISettingsForMap
            // use it and assume this card has been inflated.
            mProgressBar = (ProgressBar) view.findViewById(R.id.map_progress_bar);
        } else {
            //if position is not 0 then card will be for experience,membership and services card
            view = inflater.inflate(R.layout.other_card_pager_adapter_layout, container, false);
        }
        // added the layout to view pager
        container.addView(view);
        // set all details in to card
        bind(view, position);
        // get access of cardview from view
        CardView cardView = view.findViewById(R.id.doctor_detail);
        // if position is 0 then it means that it is map card
        if (position == 0) {
            // setting the google map to view
            SupportMapFragment mapFragment = (SupportMapFragment) mFragmentManager.findFragmentById(R.id.map_address);
            // The map fragment is found by id through the constructor's FragmentManager, not in
            // the inflated view. The map arrives asynchronously, the position lookup then runs in
            // a background task, and addUISettingsForMap adds the marker afterwards.
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    // set visible to progress bar
                    mProgressBar.setVisibility(View.VISIBLE);
                    // getting GoogleMap object in to mDoctorAddressMap
                    mDoctorAddressMap = map;
                    if (mDoctorAddressMap != null) {
                        mDoctorAddressMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                        // initialized the AsyncTask for drawing the map in background
                        CreateMapInBackground createMapInBackground = new CreateMapInBackground(CardPagerAdapter.this);
                        // The geocoder call is synchronous, so the lookup runs off the main
                        // thread.
                        createMapInBackground.execute();
                    }
                }
            });
        }
        // Set initial card elevation
        if (mBaseElevation == 0)
            mBaseElevation = cardView.getCardElevation();

        // Set maximum card elevation
        cardView.setMaxCardElevation(mBaseElevation * MAX_ELEVATION_FACTOR);
        // Stored so getCardViewAt can return this card while it is instantiated.
        mViews.set(position, cardView);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, Object object) {
        Log.d(TAG, "isViewFromObject()");
        // Pages are identified by their root view, which is the object instantiateItem returns.
        return view == object;
    }

    @Override
    public void onClick(View v) {
        // "All" headings open a full list through the fragment, using a key string that is also
        // logged to analytics. The first card's summary blocks instead move the pager to the card
        // position recorded in bind. A view whose id matches no branch is ignored.
        Log.d(TAG, "onClick()");
        String contentValue;
        // check if click is on services all
        if (v.getId() == KEY_ALL_SERVICES) {
            Log.d(TAG, "onClick(), All Services clicked");
            contentValue = "all_services";
            KeyUtils.triggerClickEvent(mFireBaseAnalytics,contentValue);
            mFragment.goToListFragment(contentValue);
            // check if click is on Reviews all
        } else if (v.getId() == KEY_ALL_REVIEWS) {
            Log.d(TAG, "onClick(), All Reviews clicked");
            contentValue = "all_feedback";
            KeyUtils.triggerClickEvent(mFireBaseAnalytics,contentValue);
            mFragment.goToListFragment(contentValue);
            // check if click is on Membership all
        } else if (v.getId() == KEY_ALL_MEMBERSHIP) {
            Log.d(TAG, "onClick(), All Membership clicked");
            contentValue = "all_memberships";
            KeyUtils.triggerClickEvent(mFireBaseAnalytics,contentValue);
            mFragment.goToListFragment(contentValue);
            // check if click is on Specialization all
        } else if (v.getId() == KEY_ALL_SPECIAL) {
            Log.d(TAG, "onClick(), All Specialization clicked");
            contentValue = "all_specialization";
            KeyUtils.triggerClickEvent(mFireBaseAnalytics,contentValue);
            mFragment.goToListFragment(contentValue);
            // check if click is on Timings all
        } else if (v.getId() == R.id.alltimings_text) {
            Log.d(TAG, "onClick(), All Timings clicked");
            contentValue = "all_timings";
            KeyUtils.triggerClickEvent(mFireBaseAnalytics,contentValue);
            mFragment.goToListFragment(contentValue);
            //check if click is on Experience layout
        } else if (v.getId() == R.id.experience_relative_layout) {
            Log.d(TAG, "onClick(), Experience layout clicked");
            // Returns without moving when the list is empty; the same guard applies to feedback
            // and degrees below.
            if (mExperienceList.size() <= 0)
                return;
            mListener.setViewPager(mExperienceCardPosition);
            //check if click is on Feedback layout
        } else if (v.getId() == R.id.feedback_relative_layout) {
            Log.d(TAG, "onClick(), Feedback layout clicked");
            if (mFeedbackList.size() <= 0)
                return;
            mListener.setViewPager(mFeedbackCardPosition);
            //   check if click is on Degree layout
        } else if (v.getId() == R.id.degree_relative_layout) {
            Log.d(TAG, "onClick(), Degree layout clicked");
            if (mEducationList.size() <= 0)
                return;
            mListener.setViewPager(mDegreeCardPosition);
            // check if click is on Experience all
        } else if (v.getId() == KEY_ALL_EXPERIENCE) {
            Log.d(TAG, "onClick(), All Experience clicked");
            contentValue = "all_experience";
            KeyUtils.triggerClickEvent(mFireBaseAnalytics,contentValue);
            mFragment.goToListFragment(contentValue);
            // check if click is on Visiting consultant all
        }else if (v.getId() == KEY_ALL_VISITING_CONSULTANT) {
            Log.d(TAG, "onClick(), All Experience clicked");
            contentValue = "all_visiting_consultant";
            KeyUtils.triggerClickEvent(mFireBaseAnalytics,contentValue);
            mFragment.goToListFragment(contentValue);
            // check if click is on Degrees all
        } else if (v.getId() == KEY_ALL_DEGREES) {
            Log.d(TAG, "onClick(), All Degrees clicked");
            contentValue = "all_degrees";
            KeyUtils.triggerClickEvent(mFireBaseAnalytics,contentValue);
            mFragment.goToListFragment(contentValue);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Ignores the tapped point and sends the resolved position in mLatLng, together with the
        // address list, to the host.
        Log.d(TAG, "onMapClick(), LatLong: " + latLng);
        KeyUtils.triggerClickEvent(mFireBaseAnalytics,"view_map");
        if (mHost != null)
            mHost.showDoctorDestination(mLatLng, mAddressesList);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returns true, consuming the tap, only for this adapter's marker and only when a host is
        // set; otherwise false leaves the map's default marker handling in place.
        Log.d(TAG, "onMarkerClick()");
        if (marker.equals(mMarker))
            if (mHost != null) {
                mHost.showDoctorDestination(mLatLng, mAddressesList);
                return true;
            }
        return false;
    }

    // inner class to create a google map
    private static class CreateMapInBackground extends AsyncTask<Void, Void, LatLng> {

        /**
         * Holds the adapter weakly, so the running task does not keep it reachable.
         */
        WeakReference<CardPagerAdapter> adapterRef;

        CreateMapInBackground(CardPagerAdapter adapter) {
            this.adapterRef = new WeakReference<>(adapter);
        }

        @Override
        protected LatLng doInBackground(Void... params) {
            Log.d(TAG, "INNER CLASS: CreateMapInBackground, doInBackground()");
            // Runs on a worker thread; createLatLongForAddress catches its own exceptions and
            // returns null when no position is known.
            return adapterRef.get().createLatLongForAddress();
        }

        @Override
        protected void onPostExecute(LatLng latLng) {
            Log.d(TAG, "INNER CLASS: CreateMapInBackground, onPostExecute()");
            // Runs on the main thread, where the marker and camera changes in addUISettingsForMap
            // are made; a null result leaves the map without a marker and the progress bar
            // showing.
            super.onPostExecute(latLng);
            if (latLng != null)
                adapterRef.get().addUISettingsForMap(latLng);
        }

    }

    //Interface for call in doctor details fragment
    public interface ViewPagerListener {
        /**
         * Called from onClick with a pager position that bind recorded for a secondary card.
         */
        void setViewPager(int cardPosition);
    }
}
