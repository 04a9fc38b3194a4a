/*
 * Shows one "show all" list for a doctor, chosen by a mode string, such as timings, memberships,
 * degrees, services, specialities, feedback, experience or visiting places. onCreate reads the
 * doctor and the mode from the arguments. onCreateView then builds the toolbar and two adapters
 * over the list fields, fills those lists in populateData, and binds the adapters. In timings
 * mode, each availability entry's day bitmask becomes day-range text and its start and end times
 * become 12-hour text, with tele-consultation hours in a second list. getUpdatedData repeats the
 * fill for new data on an existing view.
 */
package com.belmelor.patient.belmelor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.DoctorDetailsActivity;
import com.belmelor.patient.belmelor.adapter.ReviewsAdapter;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.model.DoctorAvailabilityHour;
import com.belmelor.patient.belmelor.model.DoctorMemberShipDetails;
import com.belmelor.patient.belmelor.model.DoctorsJson;
import com.belmelor.patient.belmelor.model.Education;
import com.belmelor.patient.belmelor.model.Experience;
import com.belmelor.patient.belmelor.model.Feedback;
import com.belmelor.patient.belmelor.model.Service;
import com.belmelor.patient.belmelor.model.Speciality;
import com.belmelor.patient.belmelor.model.VisitingConsultant;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateMidnight;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class ReviewsServicesFragment extends Fragment {

    /**
     * The views are only set in initViews, so no method that touches them may run before
     * onCreateView.
     */
    private TextView mHeadingText, mSubHeading, mTeleHeading;
    private RecyclerView mServicesRecyclerView, mTeleRecyclerView;
    private static final String TAG = ReviewsServicesFragment.class.getSimpleName();
    /**
     * These four lists form two pairs (entry text and day or duration text), for the on-site and
     * tele lists. They are created once and only cleared and refilled in place, never reassigned,
     * because initViews hands these same objects to the adapters.
     */
    private List<String> mServicesReviewsList = new ArrayList<>();
    private List<String> mDaysList = new ArrayList<>();
    private List<String> mTeleServicesReviewsList = new ArrayList<>();
    private List<String> mTeleDaysList = new ArrayList<>();

    /**
     * Argument bundle keys; KEY_VIEW_ID carries the mode string that populateData compares, e.g.
     * "all_timings".
     */
    private static final String KEY_DOCTOR_DETAILS = "doctor_details";
    private static final String KEY_VIEW_ID = "view_id";
    /**
     * mTimeText and mTeleTimeText hold the "start - " prefix between the start-time call and the
     * end-time call for one row, so each row's start must be handled before its end.
     */
    private String mAllFlag, mTimeText, mTeleTimeText;
    private DoctorsJson mDoctorDetails;
    private ReviewsAdapter mReviewsAdapter, mTeleAdapter;

    private ActionBar mActionBar;
    private DoctorDetailsActivity mActivity;

    private View.OnClickListener mActionBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // requireNonNull throws a NullPointerException if the fragment is no longer attached
            // when the toolbar's navigation icon is tapped.
            Objects.requireNonNull(getActivity()).onBackPressed();
        }
    };

    /**
     * Called after populateData, so the adapters are bound once their lists hold the rows for the
     * current mode.
     */
    private void addAdapterToView() {
        Log.d(TAG, "addAdapterToView()");
        mServicesRecyclerView.setAdapter(mReviewsAdapter);
        mTeleRecyclerView.setAdapter(mTeleAdapter);
    }

    /***
     * This method will calculate experience year from start to end date
     * @param startDate - start date of work experience
     * @param endDate - end date of work experience
     *
     * @return experience years
     */
    private String calculateExperienceYears(String startDate, String endDate) {
        Log.d(TAG, "calculateExperienceYears(), StartDate: " + startDate + ", EndDate: " + endDate);

        String year, month, day;

        // Joda parses each string as a date; the Period is split into years, months and days only.
        // E.g. "2015-01-10" to "2017-04-10" gives 2 years, 3 months, 0 days.
        DateMidnight start = new DateMidnight(startDate);
        DateMidnight end = new DateMidnight(endDate);

        PeriodType type = PeriodType.yearMonthDay();
        Period period = new Period(start, end, type);

        int years = period.getYears();
        int months = period.getMonths();
        int days = period.getDays();

        // Suffixes are plural only above 1, so 0 stays singular: a zero-length period yields "0
        // day".
        if (period.getYears() > 1) {
            year = " yrs ";
        } else {
            year = " yr ";
        }

        if (period.getMonths() > 1) {
            month = " mnths";
        } else {
            month = " mnth";
        }

        if (period.getDays() > 1) {
            day = " days";
        } else {
            day = " day";
        }

        // Days are shown only when years and months are both zero. With the earlier example this
        // returns "2 yrs 3 mnths". Years alone keep the trailing space, e.g. "1 yr ".
        if ((years > 0) && (months > 0)) {
            return (years + year + months + month);
        } else if ((years == 0) && (months > 0)) {
            return (months + month);
        } else if ((years > 0) && (months == 0)) {
            return (years + year);
        } else if ((years == 0) && (months == 0)) {
            return (days + day);
        } else {
            // Reached only when years or months are negative, e.g. an end date before the start
            // date.
            return "";
        }
    }

    /***
     * This method will convert 24 hrs time format to 12 Hrs time format and
     * add to a particular time view : Start Time or End Time
     * @param Time24Hour - 24 hrs time format
     * @param position - item position
     * @param IsStart - start or end time
     * @param IsAvailability - tele consultation timing or on-site timing
     *
     */
    private void convertTimeTo12HourFormat(String Time24Hour, int position, boolean IsStart, boolean IsAvailability) {
        Log.d(TAG, "convertTimeTo12HourFormat(), Time24Hour: " + Time24Hour + ", IsStartTime: " + IsStart);
        SimpleDateFormat simpleDateFormat, timeFormat;
        Date date = null;
        String time = null;

        // Default-locale formats, so the AM/PM marker follows the device language.
        // DateFormat.parse reads from the start of the text and ignores what is left, so
        // "13:45:00" parses as 13:45 and prints as "01:45 PM".
        simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        try {
            date = simpleDateFormat.parse(Time24Hour);
        } catch (ParseException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        time = timeFormat.format(date);

        // A start call only stores the prefix. The end call inserts the finished "start - end"
        // text at position, which getDoctorTimings keeps equal to the current list size.
        if (IsAvailability) {
            if (IsStart) {
                mTeleTimeText = time + " - ";
            } else {
                mTeleServicesReviewsList.add(position, mTeleTimeText + time);
            }
        } else {
            if (IsStart) {
                mTimeText = time + " - ";
            } else {
                mServicesReviewsList.add(position, mTimeText + time);
            }
        }
    }
    /***
     * This method will get doctors on-site and tele consultation availability timings
     */
    private void getDoctorTimings() {
        Log.d(TAG, "getDoctorTimings(), Calculate doctor timings");

        // The tele list is shown only if tele consultation is on and has hours. Both subheadings
        // also need on-site hours, so a single list is never given a section heading.
        if (mDoctorDetails.isTeleConsultationEnabled() &&
                mDoctorDetails.getTeleConsultHrs().size() > 0) {
            if (mDoctorDetails.getHours() != null && mDoctorDetails.getHours().size() != 0) {
                mSubHeading.setVisibility(View.VISIBLE);
                mTeleHeading.setVisibility(View.VISIBLE);
            }
            mTeleRecyclerView.setVisibility(View.VISIBLE);
        }

        // Days is indexed by character position 0 to 6 of the padded bitmask, so the resource
        // array must have at least seven entries in that order.
        String[] Days = mActivity.getResources().getStringArray(R.array.day_of_week);
        List<DoctorAvailabilityHour> mDoctorAvailabilityHours = mDoctorDetails.getHours();

        // All four lists are cleared here so that repeated calls rebuild the rows instead of
        // appending to them. This also keeps each row index j equal to the list size at insert
        // time.
        mServicesReviewsList.clear();
        mDaysList.clear();
        mTeleServicesReviewsList.clear();
        mTeleDaysList.clear();

        for (int j = 0; j < mDoctorAvailabilityHours.size(); j++) {
            int Counter = 0;
            int start = 0;
            StringBuilder sbAvailableDays = new StringBuilder();
            // toBinaryString writes the highest bit first, so character i of the padded string is
            // bit 6-i of getDays().
            String DoctorAvailableDays = Integer.toBinaryString(mDoctorAvailabilityHours.get(j).getDays());
            StringBuilder sDays = new StringBuilder(DoctorAvailableDays);
            // Leading zeros pad the text to seven characters. E.g. 5 gives "101", which becomes
            // "0000101".
            if (sDays.length() < 7) {
                int len = sDays.length();
                for (int i = 0; i < 7 - len; i++) {
                    sDays.insert(i, '0');
                }
            }

            // Runs of two or more '1's become "first-last", and a lone '1' stands alone, with ", "
            // between groups. E.g. 62, padded to "0111110", yields Days[1]-Days[5], and 5 yields
            // Days[4], Days[6].
            for (int i = 0; i < sDays.length(); i++) {
                // The i <= 5 guard keeps charAt(i + 1) inside the seven characters. It also sends
                // i = 6 to the else branch, which closes a run ending on the last day, e.g.
                // "0000011" gives Days[5]-Days[6].
                if (i <= 5 && sDays.charAt(i) == sDays.charAt(i + 1) && sDays.charAt(i) == '1') {
                    Counter++;
                    if (Counter == 1) {
                        start = i;
                        if (sbAvailableDays.toString().equals("")) {
                            sbAvailableDays.append(Days[i]);
                        } else {
                            sbAvailableDays.append(", ").append(Days[i]);
                        }
                    }
                } else {
                    // Counter == 0 here means the day has no '1' neighbour to its right and starts
                    // no run, so it is listed on its own.
                    if (Counter == 0 && sDays.charAt(i) == '1') {
                        if (sbAvailableDays.toString().equals("")) {
                            sbAvailableDays.append(Days[i]);
                        } else {
                            sbAvailableDays.append(", ").append(Days[i]);
                        }
                    } else if (Counter > 0) {
                        // start + Counter is the index of the run's last day. A run from 1 with
                        // Counter 4 ends at Days[5].
                        start = start + Counter;
                        sbAvailableDays.append("-").append(Days[start]);
                        Counter = 0;
                    }
                }
            }
            // The day text and, below, the time text for row j are added in the same pass, so both
            // lists of the pair stay the same length.
            mDaysList.add(sbAvailableDays.toString());
            // Reset so a row never shows the previous row's start time if its start call does not
            // set the prefix.
            mTimeText = "";
            if (mDoctorAvailabilityHours.size() > 0) {
                DoctorAvailabilityHour mDoctorAvailabilityHour = mDoctorAvailabilityHours.get(j);
                setTimeToTextView(mDoctorAvailabilityHour.getStartTime(), j, true, false);
                setTimeToTextView(mDoctorAvailabilityHour.getEndTime(), j, false, false);
            }
        }

        List<DoctorAvailabilityHour> mAvailabilityHours = mDoctorDetails.getTeleConsultHrs();
        // The same day and time decoding as above, writing to the tele pair of lists and the tele
        // prefix instead.
        if (mDoctorDetails.isTeleConsultationEnabled() && mAvailabilityHours != null) {
            for (int j = 0; j < mAvailabilityHours.size(); j++) {
                int Counter = 0;
                int start = 0;
                StringBuilder sbAvailableDays = new StringBuilder();
                String DoctorAvailableDays = Integer.toBinaryString(mAvailabilityHours.get(j).getDays());
                StringBuilder sDays = new StringBuilder(DoctorAvailableDays);
                if (sDays.length() < 7) {
                    int len = sDays.length();
                    for (int i = 0; i < 7 - len; i++) {
                        sDays.insert(i, '0');
                    }
                }

                for (int i = 0; i < sDays.length(); i++) {
                    if (i <= 5 && sDays.charAt(i) == sDays.charAt(i + 1) && sDays.charAt(i) == '1') {
                        Counter++;
                        if (Counter == 1) {
                            start = i;
                            if (sbAvailableDays.toString().equals("")) {
                                sbAvailableDays.append(Days[i]);
                            } else {
                                sbAvailableDays.append(", ").append(Days[i]);
                            }
                        }
                    } else {
                        if (Counter == 0 && sDays.charAt(i) == '1') {
                            if (sbAvailableDays.toString().equals("")) {
                                sbAvailableDays.append(Days[i]);
                            } else {
                                sbAvailableDays.append(", ").append(Days[i]);
                            }
                        } else if (Counter > 0) {
                            start = start + Counter;
                            sbAvailableDays.append("-").append(Days[start]);
                            Counter = 0;
                        }
                    }
                }
                // The tele row's day text, matched by index with the time text that the two calls
                // below insert.
                mTeleDaysList.add(sbAvailableDays.toString());
                mTeleTimeText = "";
                if (mAvailabilityHours.size() > 0) {
                    DoctorAvailabilityHour mAvailabilityHour = mAvailabilityHours.get(j);
                    setTimeToTextView(mAvailabilityHour.getStartTime(), j, true, true);
                    setTimeToTextView(mAvailabilityHour.getEndTime(), j, false, true);
                }
            }
        }
    }

    /***
     * This method will create the fragment with the doctor details and view id as arguments
     */
    public static ReviewsServicesFragment newInstance(DoctorsJson DoctorDetails, String AllFlag) {
        Log.d(TAG, "newInstance()");
        // Data goes through fragment arguments rather than fields, so Android restores them when
        // it recreates the fragment, and onCreate reads them back.
        ReviewsServicesFragment mReviewsServicesFragment = new ReviewsServicesFragment();
        Bundle mArguments = new Bundle();
        mArguments.putParcelable(KEY_DOCTOR_DETAILS, DoctorDetails);
        mArguments.putString(KEY_VIEW_ID, AllFlag);
        mReviewsServicesFragment.setArguments(mArguments);
        return mReviewsServicesFragment;
    }

    /***
     * This method will fill the lists with the data for the selected view id
     */
    private void populateData() {
        Log.d(TAG, "populateData()");
        // Everything in the second section starts hidden; only getDoctorTimings can show it again,
        // so other modes display a single list.
        mSubHeading.setVisibility(View.GONE);
        mTeleHeading.setVisibility(View.GONE);
        mTeleRecyclerView.setVisibility(View.GONE);

        // Modes are matched ignoring case. An unknown mode fills nothing and leaves the heading
        // unchanged. Except for timings, the branches append without clearing, so callers clear
        // the lists first.
        if (mAllFlag.equalsIgnoreCase("all_timings")) {
            Log.d(TAG, "populateData(), Populate Data for ALL TIMINGS");
            mHeadingText.setText(R.string.all_timings);
            getDoctorTimings();
        } else if (mAllFlag.equalsIgnoreCase("all_memberships")) {
            Log.d(TAG, "populateData(), Populate Data for ALL MEMBERSHIP");
            mHeadingText.setText(R.string.all_membership);
            // Single-column modes fill only mServicesReviewsList; only timings and experience fill
            // the second list of the pair.
            for (int i = 0; i < mDoctorDetails.getDoctorMemberShipDetailses().size(); i++) {
                mServicesReviewsList.add(mDoctorDetails.getDoctorMemberShipDetailses().get(i).getMemberName());
            }
        } else if (mAllFlag.equalsIgnoreCase("all_degrees")) {
            Log.d(TAG, "populateData(), Populate Data for ALL DEGREES");
            mHeadingText.setText(R.string.all_degrees);
            for (int i = 0; i < mDoctorDetails.getEducation().size(); i++) {
                Education education = mDoctorDetails.getEducation().get(i);
                mServicesReviewsList.add(education.getDegree().getDegreeName());
            }
        } else if (mAllFlag.equalsIgnoreCase("all_services")) {
            Log.d(TAG, "populateData(), Populate Data for ALL SERVICES");
            mHeadingText.setText(R.string.all_services);

            for (int i = 0; i < mDoctorDetails.getService().size(); i++) {
                mServicesReviewsList.add(mDoctorDetails.getService().get(i).getServiceName());
            }
        } else if (mAllFlag.equalsIgnoreCase("all_specialization")) {
            Log.d(TAG, "populateData(), Populate Data for ALL SPECIALIZATION");
            mHeadingText.setText(R.string.all_specializations);
            for (int i = 0; i < mDoctorDetails.getSpecialities().size(); i++) {
                mServicesReviewsList.add(mDoctorDetails.getSpecialities().get(i).getSpecialityName());
            }
        } else if (mAllFlag.equalsIgnoreCase("all_feedback")) {
            Log.d(TAG, "populateData(), Populate Data for ALL FEEDBACK");
            mHeadingText.setText(R.string.all_reviews);
            for (int i = 0; i < mDoctorDetails.getFeedBacks().size(); i++) {
                mServicesReviewsList.add(mDoctorDetails.getFeedBacks().get(i).getFeedBackDetail());
            }
        } else if (mAllFlag.equalsIgnoreCase("all_experience")) {
            Log.d(TAG, "populateData(), Populate Data for ALL EXPERIENCE");
            mHeadingText.setText(R.string.all_experiences);
            // Each experience adds its organization and its duration text at the same index,
            // keeping the two on-site lists aligned.
            for (int i = 0; i < mDoctorDetails.getExperience().size(); i++) {
                Experience experience = mDoctorDetails.getExperience().get(i);
                mServicesReviewsList.add(mDoctorDetails.getExperience().get(i).getOrganizationName());
                mDaysList.add(calculateExperienceYears(experience.getStartDate(), experience.getEndDate()));
            }
        } else if (mAllFlag.equalsIgnoreCase("all_visiting_consultant")) {
            // With no visiting-consultant list, the heading is not set and no rows are added.
            if (mDoctorDetails.getVisitingConsultants() != null) {
                Log.d(TAG, "populateData(), Populate Data for ALL_VISITING_CONSULTANT");
                mHeadingText.setText(R.string.all_visiting_consultant_at);
                for (int i = 0; i < mDoctorDetails.getVisitingConsultants().size(); i++) {
                    mServicesReviewsList.add(mDoctorDetails.getVisitingConsultants().get(i).getVisitingPlace());
                }
            }
        }
    }

    private void setTimeToTextView(String Time, int position, boolean IsStartTime, boolean IsAvailability) {
        Log.d(TAG, "setTimeToTextView(), Time: " + Time + ", IsStartTime: " + IsStartTime);
        boolean TimeFormat;
        String CurrentTime = null;
        // Only the hour decides the path. Hours 1 to 11 keep the text and drop its last three
        // characters, so "09:30:00" becomes "09:30 AM". Hour 0 and hours 12 and above go through
        // SimpleDateFormat instead.
        String[] mTimeSplit = Time.split(":");
        // Integer.parseInt throws NumberFormatException if the text before the first colon is not
        // a plain number. E.g. "13:15:00" takes the SimpleDateFormat path and becomes "01:15 PM",
        // while "00:30:00" becomes "12:30 AM".
        int Hours = Integer.parseInt(mTimeSplit[0]);
        if (Hours >= 12 || Hours == 0) {
            TimeFormat = true;
        } else {
            TimeFormat = false;
            CurrentTime = Time.substring(0, Time.length() - 3).concat(" AM");
        }

        // The else half repeats convertTimeTo12HourFormat's store-prefix and insert-at-position
        // rules for the text already built above.
        if (TimeFormat) {
            convertTimeTo12HourFormat(Time, position, IsStartTime, IsAvailability);
        } else {
            if (IsAvailability) {
                if (IsStartTime) {
                    mTeleTimeText = CurrentTime + " - ";
                } else {
                    mTeleServicesReviewsList.add(position, mTeleTimeText + CurrentTime);
                }
            } else {
                if (IsStartTime) {
                    mTimeText = CurrentTime + " - ";
                } else {
                    mServicesReviewsList.add(position, mTimeText + CurrentTime);
                }
            }
        }
    }

    /***
     * This method will set the toolbar with back and home icon
     */
    private void setToolBarToggle() {
        // Shows the toolbar's up arrow. It is called only after initViews has checked that the
        // action bar is not null.
        Log.d(TAG, "setToolBarToggle()");
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(true);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach()");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host is cast to DoctorDetailsActivity, so the fragment must only be added to that
        // activity; initViews and getDoctorTimings rely on it.
        Log.d(TAG, "onCreate()");
        //Get the activity instance
        mActivity = (DoctorDetailsActivity) getActivity();
        // Without arguments, mDoctorDetails and mAllFlag stay null and onCreateView would fail on
        // them, so the fragment should be created through newInstance.
        if (getArguments() != null) {
            mDoctorDetails = getArguments().getParcelable(KEY_DOCTOR_DETAILS);
            mAllFlag = getArguments().getString(KEY_VIEW_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        // setHasOptionsMenu lets the fragment receive toolbar menu events.
        View mInflate = inflater.inflate(R.layout.fragment_doctor_details_show_all, container, false);
        setHasOptionsMenu(true);
        // Only the on-site pair is cleared here. In timings mode getDoctorTimings clears the tele
        // pair itself, and in the other modes the tele list stays hidden.
        mServicesReviewsList.clear();
        mDaysList.clear();
        // The order matters: initViews creates the views and adapters, populateData needs those
        // views, and the adapters are bound only after the lists are filled.
        initViews(mInflate);
        populateData();
        addAdapterToView();
        return mInflate;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach()");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged(), IsHidden: " + hidden);
    }

    /***
     * This method will update data and receive data from activity
     * populateData()
     */
    public void getUpdatedData(DoctorsJson DoctorDetails, String AllFlag) {
        Log.d(TAG, "getUpdatedData(), Populate Data for ALL EXPERIENCE");
        // It uses views and adapters made in onCreateView, so it must only be called after the
        // fragment's view exists.
        this.mDoctorDetails = DoctorDetails;
        this.mAllFlag = AllFlag;
        // All four lists are cleared because every mode except timings appends, and the tele pair
        // could still hold rows from an earlier timings mode.
        mServicesReviewsList.clear();
        mDaysList.clear();
        mTeleServicesReviewsList.clear();
        mTeleDaysList.clear();
        populateData();
        addAdapterToView();
        mReviewsAdapter.notifyDataSetChanged();
        mTeleAdapter.notifyDataSetChanged();
    }

    /***
     * This method will initialise the view
     * initViews() method
     */
    public void initViews(View v) {
        Log.d(TAG, "initViews(), Initializing views");
        Toolbar mToolbar = v.findViewById(R.id.toolbar_services);
        // The fragment's own toolbar becomes the activity's support action bar, so the title and
        // up button set here replace whatever the activity showed before.
        mActivity.setSupportActionBar(mToolbar);
        mActionBar = (mActivity).getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setTitle(KeyUtils.convertIntoUpperCase(mDoctorDetails.getFullName(true)));
            setToolBarToggle();
        }
        mToolbar.setNavigationOnClickListener(mActionBackListener);

        mHeadingText = v.findViewById(R.id.heading);
        mSubHeading = v.findViewById(R.id.sub_heading);
        mTeleHeading = v.findViewById(R.id.tele_heading);
        mServicesRecyclerView = v.findViewById(R.id.services_review_recycler);
        mTeleRecyclerView = v.findViewById(R.id.tele_services_review_recycler);

        // Each RecyclerView gets its own LinearLayoutManager, because one layout manager cannot be
        // attached to two RecyclerViews.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mServicesRecyclerView.setLayoutManager(linearLayoutManager);
        mTeleRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Each adapter gets its pair of list fields, so later changes to these lists are followed
        // by notifyDataSetChanged in getUpdatedData.
        mTeleAdapter = new ReviewsAdapter(mTeleServicesReviewsList, mTeleDaysList);
        mReviewsAdapter = new ReviewsAdapter(mServicesReviewsList, mDaysList);
    }
}
