/*
 * Lets the user pick where to search and hands the pick back to the calling activity through
 * setResult. One container holds up to three fragments: a starting choice list, a city and
 * locality search list shown while the search box holds more than two characters, and a locality
 * list for one city. showOnly hides the others so just one is seen. Back steps from the locality
 * list to the list it was opened from, then from search to the starting list. Choices arrive
 * through the two adapter callbacks, and every choice but nearby is also saved as a recent search
 * in preferences before the activity finishes.
 */
package com.belmelor.patient.belmelor.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.adapter.LocalityAdapter;
import com.belmelor.patient.belmelor.adapter.SelectLocalityAdapter;
import com.belmelor.patient.belmelor.fragment.LocalityFragment;
import com.belmelor.patient.belmelor.fragment.SearchCityLocalityFragment;
import com.belmelor.patient.belmelor.fragment.SelectLocationFragment;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.helper.PreferencesHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Picks the location for a search (nearby, a recent one, a city, a locality) and returns
 * CityName and LocationName to its caller.
 */
public class DoctorSearchByLocationActivity extends AppCompatActivity implements SelectLocalityAdapter.OnItemClickListener,
        LocalityAdapter.SetLocalityNameInterface {

    private static final String TAG = DoctorSearchByLocationActivity.class.getSimpleName();
    /**
     * Length cap of the two parallel recent-search lists that saveRecentSearch writes.
     */
    private static final int MAX_RECENT_SEARCHES = 3;

    public View mClearImageView;
    private ProgressDialog mProgressDialog;
    private EditText mSearchEditText;
    private SelectLocationFragment mSelectLocationFragment;
    /**
     * Created on the first search of more than two characters, then reused for later searches.
     */
    private SearchCityLocalityFragment mSearchCityLocalityFragment;
    /**
     * Created for the first city whose localities are shown, then refilled through updatedData for
     * later cities.
     */
    private LocalityFragment mLocalityFragment;
    // The list a locality list was opened from, shown again on back.
    private Fragment mFragmentBeforeLocality;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate(), City: " + getIntent().getStringExtra("CityName"));
        setContentView(R.layout.activity_doctor_search_by_location);
        mClearImageView = findViewById(R.id.clear_search_image);
        // Clearing the text goes through the watcher below, so the empty-box handling in
        // searchCityOrLocality runs from here too.
        mClearImageView.setOnClickListener(v -> mSearchEditText.setText(""));
        findViewById(R.id.back_arrow).setOnClickListener(v -> onBackPressed());
        mSearchEditText = findViewById(R.id.location_search_text);
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on each edit, including the clears done by the clear icon and by back.
                // Because of the trim, spaces alone count as an empty box.
                searchCityOrLocality(s.toString().trim());
            }
        });
        mSelectLocationFragment = SelectLocationFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // After a recreation the fragment manager has already re-added the old fragments into the
        // container. Removing them first leaves only the new choice list, which is the one the
        // fields refer to.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            transaction.remove(restored);
        }
        transaction.add(R.id.location_container, mSelectLocationFragment).commit();
    }

    public ProgressDialog getmProgressDialog() {
        return mProgressDialog;
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed()");
        // From the locality list, back returns to the list recorded by showLocalities. From the
        // search list, clearing the box makes the watcher show the starting list. Otherwise the
        // activity finishes without calling setResult, so the caller gets RESULT_CANCELED.
        if (mLocalityFragment != null && mLocalityFragment.isVisible()) {
            showOnly(mFragmentBeforeLocality);
        } else if (mSearchCityLocalityFragment != null && mSearchCityLocalityFragment.isVisible()) {
            mSearchEditText.setText("");
        } else {
            super.onBackPressed();
        }
    }

    /*------ Fragments ------*/

    private void showOnly(Fragment fragment) {
        Log.d(TAG, "showOnly(), Fragment: " + fragment);
        // The keyboard is hidden only on a real switch. Showing the list already in view, as each
        // extra typed character does, leaves the keyboard open.
        if (!fragment.isVisible()) {
            KeyUtils.hideSoftKeyboard(this, mSearchEditText);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Only added fragments can be hidden; fragments not yet created are null and are skipped.
        for (Fragment other : new Fragment[]{mSelectLocationFragment, mSearchCityLocalityFragment, mLocalityFragment}) {
            if (other != null && other != fragment && other.isAdded()) {
                transaction.hide(other);
            }
        }
        // The first showing adds the fragment to the container; later showings only unhide it, so
        // its views and data stay.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.location_container, fragment);
        }
        transaction.commit();
    }

    /**
     * More than two characters search cities and localities; an empty box goes back to the list.
     */
    private void searchCityOrLocality(String searchString) {
        Log.d(TAG, "searchCityOrLocality(), SearchString: " + searchString);
        // Example: typing "de" changes nothing, "del" opens or refreshes the search list, and
        // deleting everything returns to the starting list. One or two characters leave whichever
        // list is in view as it is.
        if (searchString.isEmpty()) {
            mClearImageView.setVisibility(View.GONE);
            if (mSearchCityLocalityFragment != null) {
                // Asks the search list to reset its data and adapter before the starting list
                // replaces it.
                mSearchCityLocalityFragment.updateDataAndAdapter();
            }
            showOnly(mSelectLocationFragment);
        } else if (searchString.length() > 2) {
            if (mSearchCityLocalityFragment == null) {
                mSearchCityLocalityFragment = SearchCityLocalityFragment.newInstance(searchString);
            } else {
                // The first argument is true when the search begins from the starting list, and
                // false when the search list or a locality list is in view.
                mSearchCityLocalityFragment.updateSearchString(mSelectLocationFragment.isVisible(), searchString);
            }
            showOnly(mSearchCityLocalityFragment);
        }
    }

    private void showLocalities(String city) {
        Log.d(TAG, "showLocalities(), City: " + city);
        // Records the list to return to: the search list if it is in view, otherwise the starting
        // list. This is set before showOnly, so onBackPressed has a target whenever the locality
        // list is visible.
        mFragmentBeforeLocality = mSearchCityLocalityFragment != null && mSearchCityLocalityFragment.isVisible()
                ? mSearchCityLocalityFragment : mSelectLocationFragment;
        if (mLocalityFragment == null) {
            mLocalityFragment = LocalityFragment.newInstance(city);
        } else {
            mLocalityFragment.updatedData(city);
        }
        showOnly(mLocalityFragment);
    }

    /*------ Choices ------*/

    /**
     * 0 nearby, 1-3 a recent search, 4 a city: with localities ("") its locality list opens.
     */
    @Override
    public void onLocationItemClicked(int viewHolderId, String cityName, String localityName) {
        Log.d(TAG, "onLocationItemClicked(), Id: " + viewHolderId + ", City: " + cityName + ", Locality: " + localityName);
        // Example: id 0 returns the city with an empty locality and is not saved as a recent
        // search. Id 4 with a non-empty locality returns the city with "" as its locality. Ids 1
        // to 3 return both names as given and save them.
        if (viewHolderId == 0) {
            PreferencesHelper.writeIsNearBySelected(this, true);
            returnLocation(cityName, "");
        } else if (viewHolderId == 4 && localityName.isEmpty()) {
            showLocalities(cityName);
        } else {
            returnChosenLocation(cityName, viewHolderId == 4 ? "" : localityName);
        }
    }

    /**
     * A city found by the search opens its locality list; a locality is the choice.
     */
    @Override
    public void setLocalityName(String cityName, String localityName, boolean isCitySelected) {
        Log.d(TAG, "setLocalityName(), City: " + cityName + ", Locality: " + localityName + ", FromSearch: " + isCitySelected);
        // A null locality means a city was picked; isCitySelected is only logged.
        if (localityName == null) {
            showLocalities(cityName);
        } else {
            returnChosenLocation(cityName, localityName);
        }
    }

    private void returnChosenLocation(String cityName, String localityName) {
        Log.d(TAG, "returnChosenLocation()");
        // Clears the flag that choice 0 sets, so the stored flag follows the latest choice.
        PreferencesHelper.writeIsNearBySelected(this, false);
        saveRecentSearch(cityName, localityName);
        returnLocation(cityName, localityName);
    }

    private void returnLocation(String cityName, String localityName) {
        Log.d(TAG, "returnLocation(), City: " + cityName + ", Locality: " + localityName);
        Intent data = new Intent();
        data.putExtra("CityName", cityName);
        data.putExtra("LocationName", localityName);
        // The caller reads the two extras under these keys. For a nearby choice, LocationName is
        // empty.
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The choice goes first in the recent searches, at most three, without repeats.
     */
    private void saveRecentSearch(String cityName, String localityName) {
        Log.d(TAG, "saveRecentSearch()");
        ArrayList<String> cities = readList(PreferencesHelper.getRecentSearchCity(this));
        ArrayList<String> localities = readList(PreferencesHelper.getRecentSearchLocality(this));
        // The two lists are parallel, with the same index holding one search's city and locality.
        // Walking backwards lets remove(i) run without skipping the element that slides into index
        // i. String.valueOf turns a null stored locality into "null" instead of throwing.
        for (int i = cities.size() - 1; i >= 0; i--) {
            if (cities.get(i).equalsIgnoreCase(cityName) && String.valueOf(localities.get(i)).equalsIgnoreCase(localityName)) {
                cities.remove(i);
                localities.remove(i);
            }
        }
        cities.add(0, cityName);
        localities.add(0, localityName);
        // Example: recent A, B, C and choice B give B, A, C. Choice D gives D, A, B, C, which is
        // trimmed to D, A, B.
        while (cities.size() > MAX_RECENT_SEARCHES) {
            cities.remove(MAX_RECENT_SEARCHES);
            localities.remove(MAX_RECENT_SEARCHES);
        }
        PreferencesHelper.writeRecentSearchToPreferences(cities, localities, this);
    }

    private static ArrayList<String> readList(String json) {
        // Gson returns null for null or empty JSON. That case becomes an empty list, so callers
        // can add to it.
        ArrayList<String> list = new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());
        return list != null ? list : new ArrayList<>();
    }
}
