package com.belmelor.patient.belmelor.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.adapter.SearchResultListAdapter;
import com.belmelor.patient.belmelor.adapter.SeeAllSpecializationListAdapter;
import com.belmelor.patient.belmelor.fragment.DoctorListSearchFragment;
import com.belmelor.patient.belmelor.fragment.SearchResultFragment;
import com.belmelor.patient.belmelor.fragment.SeeAllFragment;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.helper.PreferencesHelper;
import com.bumptech.glide.manager.SupportRequestManagerFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * SearchActivity hosts the search fragments: search results, specialization list and doctor list.
 */
public class SearchActivity extends AppCompatActivity implements SearchResultListAdapter.ShowSearchListFragmentInterface, View.OnClickListener, SeeAllSpecializationListAdapter.ShowSpecializationInterface,
        DoctorListSearchFragment.DoctorListSearchInterface {


    private static final String KEY_ADD_DOCTOR_SEARCH_OR_SEARCH_RESULT_FRAGMENT = "add_doctor_search_or_search_result_fragment";
    private static final String KEY_SEARCH_BY_SPECIALITY_KEY = "speciality_name";
    private static final String TAG = SearchActivity.class.getSimpleName();

    private ActionBar mActionBar;
    private DoctorListSearchFragment mDoctorListSearchFragment;
    private SearchResultFragment mSearchResultFragment;
    private SeeAllFragment mSeeAllFragment;
    private Fragment mCurrentVisibleFragment;
    private FragmentManager mFragmentManager;
    private Toolbar mToolbar;
    private TextView mTitleTextView, mLocationTextView;
    private boolean mDoctorSearchBoolean; // This boolean controls the fragment flow
    private String mSpecialityName, mTitle;

    private boolean mShowSpecialityListBoolean;
    private FirebaseAnalytics mFireBaseAnalytics;
    private String mLocation, mCityName, mLocationName;


    /**
     * This actionbar back listener is for on back pressed of toolbar navigation icon
     */

    private View.OnClickListener mActionBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * This method simply add fragment to activity
     *
     * @param fragment Object of Fragment
     */
    private void addFragment(Fragment fragment) {
        Log.d(TAG, "addFragment(): addFragment called");
        // A fragment that is already added cannot be added again; the fragment manager throws
        // IllegalStateException if it is.
        if (!fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.search_activity_fragment_container, fragment).commit();
        }
    }

    /**
     * This is common method for search activity which retrieves current location
     */
    private void getCurrentLocation() {
        Log.d(TAG, "getCurrentLocation(): Fetching location");
        SharedPreferences cityNameSharedPreferences = PreferencesHelper.getSharedPreferences(this);
        mCityName = (cityNameSharedPreferences.getString("city", null));
        mLocationName = (cityNameSharedPreferences.getString("location", null));

        // Empty strings count as missing. The order of preference is location name, then city,
        // then the placeholder text, so mLocation is always assigned here.
        if (mLocationName != null && !mLocationName.equals("")) {
            mLocation = KeyUtils.convertIntoUpperCase(mLocationName);
        } else if (mCityName != null && !mCityName.equals("")) {
            mLocation = KeyUtils.convertIntoUpperCase(mCityName);
        } else {
            mLocation = getString(R.string.select_location);
        }
    }

    /**
     * This method hides fragment
     *
     * @param fragment Object of Fragment
     */
    private void hideFragment(Fragment fragment) {
        Log.d(TAG, "hideFragment(): hideFragment called");

        if (fragment == null) {
            return;
        }

        // Commits are asynchronous, so pending transactions are run right away so that the hide
        // has taken effect before the next show or add is committed.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.left_in, R.anim.right_out).hide(fragment).commit();
        mFragmentManager.executePendingTransactions();

    }

    private void initViews() {
        Log.d(TAG, "initViews(): Initializing views");
        mToolbar = findViewById(R.id.search_activity_toolbar);
        mTitleTextView = findViewById(R.id.title);
        mTitleTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(this, R.drawable.ic_drop_down_arrow_transparent), null);
        mTitleTextView.setOnClickListener(this);

        mLocationTextView = findViewById(R.id.location);
        mLocationTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(this, R.drawable.ic_drop_down_arrow_transparent), null);
        mLocationTextView.setOnClickListener(this);

        setToolBarConfiguration();

        // Called last, so mLocation is ready before the first onPrepareOptionsMenu pass writes it
        // into the location view.
        getCurrentLocation();
    }

    /**
     * This method is toolbar configuration method which sets toolbar and sets few properties of toolbar
     */
    private void setToolBarConfiguration() {

        Log.d(TAG, "setToolBarConfiguration(): Configuring toolbar");
        setSupportActionBar(mToolbar);
        mActionBar = getSupportActionBar();

        // getSupportActionBar can return null, so the up button is configured only when an action
        // bar exists.
        if (mActionBar != null) {
            setToolBarToggle();
        }
    }

    /**
     * This method is another toolbar configuration method
     */
    private void setToolBarToggle() {

        Log.d(TAG, "setToolBarToggle(): Configuring toolbar");
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(true);
    }

    /**
     * This method simply shows fragment
     *
     * @param fragment Object of Fragment
     */
    private void showFragment(Fragment fragment) {
        Log.d(TAG, "showFragment(): showFragment called");
        // This is set before the menu is invalidated so that onPrepareOptionsMenu sees the new
        // fragment when it updates the title and location views.
        mCurrentVisibleFragment = fragment;
        getSupportFragmentManager().beginTransaction().show(fragment).commit();
        // Runs the show immediately, so the fragment is visible by the time onPrepareOptionsMenu
        // redraws the toolbar for it.
        mFragmentManager.executePendingTransactions();
        supportInvalidateOptionsMenu();
    }

    /**
     * Shows the doctor list searching the given speciality or text, adding it the first time.
     *
     * @param searchString speciality or text to search doctors by
     */
    private void showDoctorListSearchFragment(String searchString) {
        Log.d(TAG, "showDoctorListSearchFragment(): " + searchString);
        hideFragment(mCurrentVisibleFragment);
        if (mDoctorListSearchFragment == null) {
            // mDoctorListSearchFragment and mCurrentVisibleFragment are filled in by
            // onAttachFragment once it attaches.
            DoctorListSearchFragment fragment = DoctorListSearchFragment.newInstance(1);
            fragment.getUpdatedSearchString(searchString);
            addFragment(fragment);
        } else {
            mDoctorListSearchFragment.getUpdatedSearchString(searchString);
            showFragment(mDoctorListSearchFragment);
            mCurrentVisibleFragment = mDoctorListSearchFragment;
        }
    }

    /**
     * This method is calling method of search activity which will be called from other activities/fragments to start search activity
     *
     * @param activity              Current running activity
     * @param value                 Boolean value which decides flow
     * @param specializationKeyname Name of the specialization for which search functionality is initiated
     */
    public static void start(Activity activity, boolean value, String specializationKeyname) {
        Log.d(TAG, "start(): start called");
        Intent searchIntent = new Intent(activity, SearchActivity.class);
        // This is stored as mDoctorSearchBoolean. When it is true, back from the doctor list
        // finishes the activity instead of switching fragments.
        searchIntent.putExtra(KEY_ADD_DOCTOR_SEARCH_OR_SEARCH_RESULT_FRAGMENT, value);
        searchIntent.putExtra(KEY_SEARCH_BY_SPECIALITY_KEY, specializationKeyname);

        activity.startActivity(searchIntent);
    }

    /**
     * this is common method which starts location activity to select location
     */
    private void startLocationActivity() {
        Log.d(TAG, "startLocationActivity(): Start DoctorSearchLocationActivity to select particular location");
        Intent intent = new Intent(getApplicationContext(), DoctorSearchByLocationActivity.class);
        intent.putExtra("CityName", mCityName);
        // The result comes back to onActivityResult with request code 2.
        startActivityForResult(intent, 2);
    }

    /**
     * This is callback method from other activities which provide result back to calling activity. In this case callback method from DoctorSearchByLocationActivity
     *
     * @param requestCode request code given while calling activity
     * @param resultCode  result returned by activity
     * @param data        any information returning activity wants to share
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult(): onActivityResult called");

        // Request code 2 matches the one used in startLocationActivity. A cancelled pick with no
        // data leaves the location unchanged.
        if (requestCode == 2 && data != null) {
            String locationName = data.getStringExtra("LocationName");
            String cityName = data.getStringExtra("CityName");

            // A non-empty location name takes priority over the city name. If both are empty or
            // missing, the previous mLocation is kept.
            if (locationName != null && !locationName.equals("")) {
                mLocation = KeyUtils.convertIntoUpperCase(locationName);
            } else if (cityName != null && !cityName.equals("")) {
                mLocation = KeyUtils.convertIntoUpperCase(cityName);
            }

            if (mLocation != null) {
                // A missing extra clears the stored value, so a city-only pick drops any earlier
                // location name before both are written to preferences.
                if (locationName != null) {
                    mLocationName = KeyUtils.convertIntoUpperCase(locationName);
                } else {
                    mLocationName = null;
                }

                if (cityName != null) {
                    mCityName = KeyUtils.convertIntoUpperCase(cityName);
                } else {
                    mCityName = null;
                }
                PreferencesHelper.writeLocationToSharedPreference(this, mCityName, mLocationName);


                // Update the list accordingly based on new location
                if (mSearchResultFragment != null) {
                    // Only the visible fragment is refreshed. Search results reload for the new
                    // location, while the doctor list only updates the label.
                    if (mCurrentVisibleFragment instanceof SearchResultFragment) {
                        mSearchResultFragment.loadData();
                        mLocationTextView.setText(mLocation);
                    }
                }

                if (mDoctorListSearchFragment != null) {
                    if (mCurrentVisibleFragment instanceof DoctorListSearchFragment) {
                        mLocationTextView.setText(mLocation);
                    }
                }
            }
        }
    }

    /**
     * This callback method is fragment lifecycle callback in which fragments are attached to search activity
     *
     * @param fragment attached fragment
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        Log.d(TAG, "onAttachFragment(): onAttachFragment called");
            supportInvalidateOptionsMenu();

        // Glide attaches its own request-manager fragment to the activity; it must never become
        // the visible fragment, or back navigation and the toolbar would follow a screen the user
        // cannot see.
        if (!(fragment instanceof SupportRequestManagerFragment)) {
            // The most recently attached fragment is treated as visible, so a freshly added
            // fragment becomes the one that back navigation and onPrepareOptionsMenu act on.
            mCurrentVisibleFragment = fragment;
        }
        if (fragment instanceof DoctorListSearchFragment) {
            mDoctorListSearchFragment = (DoctorListSearchFragment) fragment;
        } else if (fragment instanceof SearchResultFragment) {
            mSearchResultFragment = (SearchResultFragment) fragment;
        } else if (fragment instanceof SeeAllFragment) {
            mSeeAllFragment = (SeeAllFragment) fragment;
        }
    }

    /**
     * This method is onBackPressed method in which flow is defined to handle fragment back navigation
     */
    @Override
    public void onBackPressed() {

        Log.d(TAG, "onBackPressed(): onBackPressed called, Current Visible Fragment is: " + mCurrentVisibleFragment);
            supportInvalidateOptionsMenu();

        if (mCurrentVisibleFragment != null) {

            if (mCurrentVisibleFragment instanceof SeeAllFragment) {
                // Leaving the specialization list clears the flag, so a later doctor list opened
                // from the search results returns there.
                mShowSpecialityListBoolean = false;
                hideFragment(mCurrentVisibleFragment);
                showFragment(mSearchResultFragment);
                mCurrentVisibleFragment = mSearchResultFragment;
            } else if (mCurrentVisibleFragment instanceof DoctorListSearchFragment) {
                // When the activity was started straight into the doctor list, there is no earlier
                // fragment to return to, so back closes the activity.
                if (mDoctorSearchBoolean) {
                    super.onBackPressed();

                } else {
                    hideFragment(mCurrentVisibleFragment);
                    // This is true only when the doctor list was opened from the specialization
                    // list, so back goes to that list rather than to the search results.
                    if (mShowSpecialityListBoolean) {
                        showFragment(mSeeAllFragment);
                        mCurrentVisibleFragment = mSeeAllFragment;
                    } else {
                        showFragment(mSearchResultFragment);
                        mCurrentVisibleFragment = mSearchResultFragment;
                    }
                }
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
        // This is applied after every back press, including those that only swap fragments.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * This is callback method when user interacts with view
     *
     * @param v object of view
     */
    @Override
    public void onClick(View v) {

        Log.d(TAG, "onClick(): onClick called");
        if (v.getId() == R.id.location) {

            Log.d(TAG, "onClick(): On location clicked");
            // The analytics event is logged before the location picker opens.
            KeyUtils.triggerClickEvent(mFireBaseAnalytics, "change_location_from_doctor_list");
            startLocationActivity();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                }
            }, 100L);
        }
    }

    /**
     * This method is called when SearchActivity is created. It reads the intent extras and initializes the views
     *
     * @param savedInstanceState bundle object which returns any some state of previous object
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate(): onCreate called");
        setContentView(R.layout.search_result_activity_layout);
        mFireBaseAnalytics = FirebaseAnalytics.getInstance(this);

        if (getIntent() != null) {
            // The flag defaults to false when the extra is absent, which gives the
            // fragment-to-fragment back flow.
            mDoctorSearchBoolean = getIntent().getBooleanExtra(KEY_ADD_DOCTOR_SEARCH_OR_SEARCH_RESULT_FRAGMENT, false);
            mSpecialityName = getIntent().getStringExtra(KEY_SEARCH_BY_SPECIALITY_KEY);
        }

        // This must be set before any hide or show, because both methods call
        // executePendingTransactions on it.
        mFragmentManager = getSupportFragmentManager();

        initViews();
        // Started straight into the doctor list of a speciality
        if (mDoctorSearchBoolean) {
            showDoctorsList(mSpecialityName);
        }
    }

    /**
     * This method updates the toolbar title and location views according to the currently visible fragment
     *
     * @param menu Menu object
     * @return value of parent class method
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.d(TAG, "onPrepareOptionsMenu(): onPrepareOptionsMenu called");
        // Sent to onBackPressed so the toolbar's navigation icon follows the same fragment back
        // flow as the system back button.
        mToolbar.setNavigationOnClickListener(mActionBackListener);

        // Each visible fragment sets its own title and location views. With no visible fragment,
        // the views keep whatever state they had before.
        if (mCurrentVisibleFragment != null && mCurrentVisibleFragment instanceof DoctorListSearchFragment) {
            mTitleTextView.setVisibility(View.VISIBLE);
            mTitleTextView.setText(mSpecialityName);

            mLocationTextView.setVisibility(View.VISIBLE);
            mLocationTextView.setText(mLocation);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_drop_down_arrow_transparent);
            // The bounds are set explicitly because setCompoundDrawables uses the drawable's own
            // bounds. The doctor list sizes its arrow with dimen_location_arrow.
            drawable.setBounds(0, 0, (int) getResources().getDimension(R.dimen.dimen_location_arrow), (int) getResources().getDimension(R.dimen.dimen_location_arrow));
            mLocationTextView.setCompoundDrawables(null, null, drawable, null);

            // The title is not tappable-looking on this screen, so its drop-down arrow from
            // initViews is removed.
            mTitleTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        }
        if (mCurrentVisibleFragment != null && mCurrentVisibleFragment instanceof SearchResultFragment) {
            mTitleTextView.setVisibility(View.GONE);

            mLocationTextView.setVisibility(View.VISIBLE);
            mLocationTextView.setText(mLocation);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_drop_down_arrow_transparent);
            // The search results screen sizes its arrow with dimen_title_arrow instead of
            // dimen_location_arrow.
            drawable.setBounds(0, 0, (int) getResources().getDimension(R.dimen.dimen_title_arrow), (int) getResources().getDimension(R.dimen.dimen_title_arrow));
            mLocationTextView.setCompoundDrawables(null, null, drawable, null);
        }
        if (mCurrentVisibleFragment != null && mCurrentVisibleFragment instanceof SeeAllFragment) {
            mTitleTextView.setVisibility(View.VISIBLE);
            // mTitle comes from seeAllSpecializationSearchList, while the doctor list title uses
            // mSpecialityName.
            mTitleTextView.setText(mTitle);
            mTitleTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            mLocationTextView.setVisibility(View.GONE);
        }


        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * This method is called to see all doctors of a selected specialty; doctors list will be displayed in DoctorListSearchFragment
     *
     * @param title     name of specialty
     * @param valueName name of speciality selected to see all doctors
     */
    @Override
    public void seeAllDoctorsSearchList(String title, String valueName) {
        Log.d(TAG, "seeAllDoctorsSearchList(): Add or show DoctorSearchFragment to display list of doctors");
        mSpecialityName = title;
        // The speciality flag is left as it is, so back follows whatever route set it.
        showDoctorListSearchFragment(valueName.replaceAll("%20", " "));
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * This method is called to see all specializations matching the given search string
     *
     * @param title      name of speciality
     * @param speciality speciality keyname to filter specific speciality
     */
    @Override
    public void seeAllSpecializationSearchList(String title, String speciality) {
        Log.d(TAG, "seeAllSpecializationSearchList(): Add or show SeeAllFragment to display list of specializations");
        mTitle = title;
        hideFragment(mCurrentVisibleFragment);
        if (mSeeAllFragment == null) {
            // mSeeAllFragment and mCurrentVisibleFragment are filled in later by onAttachFragment
            // once this fragment attaches, not here.
            addFragment(SeeAllFragment.newInstance(speciality));
        } else {
            // The fragment is reused instead of re-created, so it needs the new search string
            // before it is shown.
            mSeeAllFragment.getUpdatedSearchString(speciality); // Fragment is already added, so pass it the updated search string
            showFragment(mSeeAllFragment);
            mCurrentVisibleFragment = mSeeAllFragment;
        }
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * This method is called when a speciality is selected to see the doctor list of that speciality
     *
     * @param speciality specialty keyname to filter particular specialty
     */
    @Override
    public void showDoctorsList(String speciality) {
        Log.d(TAG, "showDoctorsList(): Add or show DoctorSearchFragment to display list of particular type of speciality doctors.");
        KeyUtils.triggerClickEvent(mFireBaseAnalytics, "search_by_specialization");
        mSpecialityName = speciality;
        showDoctorListSearchFragment(speciality);
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
    /**
     * This method is called from the specialization list to show doctors based on specialty selection and doctors will be displayed in DoctorListSearchFragment
     *
     * @param speciality specialty name to show doctors of selected speciality
     */
    @Override
    public void showSpecializationDoctorsList(String speciality) {
        Log.d(TAG, "showSpecializationDoctorsList(): Show doctor list based on specialization");
        // Marks that the doctor list came from the specialization list, so onBackPressed returns
        // to SeeAllFragment.
        mShowSpecialityListBoolean = true;
        mSpecialityName = speciality;
        showDoctorListSearchFragment(speciality);
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void loadAppointmentFlow(long doctorId, int handleFor, long addressId, boolean intentToAppointment) {
        Log.d(TAG, "loadAppointmentFlow(), DoctorId: " + doctorId + ", AddressId: " + addressId + ", Tele: " + intentToAppointment);
        BookAppointmentsActivity.start(this, doctorId, 0, 0, addressId, 0, null, intentToAppointment);
    }

    @Override
    public void openDoctorDetailActivity(long doctorId, long addressId) {
        Log.d(TAG, "openDoctorDetailActivity(), DoctorId: " + doctorId + ", AddressId: " + addressId);
        DoctorDetailsActivity.start(this, doctorId, addressId);
    }
}
