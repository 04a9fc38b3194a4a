/*
 * Runs an as-you-type search screen: every edit of the search box goes through
 * compareSearchStringAndFetchData. That method clears the results for text of two characters or
 * fewer, or sends a Volley GET for longer text, built from the stored city and locality or from
 * the stored coordinates when nearby is selected. The reply carries an encrypted
 * doctor_search_result field that is decrypted, parsed with Gson, stripped of entries whose
 * address is not live, and grouped into doctor, clinic, specialization and service objects in
 * mObjectArrayList for the RecyclerView adapter. mSearchString marks the only query whose reply
 * may be shown, so replies for older text are dropped. mPreviousSearchString with
 * mIsSearchNotRequired skips requests for text that extends a query that returned nothing, and a
 * connectivity check before each search swaps the list for a try-again layout when offline.
 */
package com.belmelor.patient.belmelor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.adapter.SearchResultListAdapter;
import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.belmelor.patient.belmelor.constants.UrlConstants;
import com.belmelor.patient.belmelor.helper.ConnectivityUtils;
import com.belmelor.patient.belmelor.helper.EncodeDecodeInstance;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.helper.PreferencesHelper;
import com.belmelor.patient.belmelor.model.ClinicsName;
import com.belmelor.patient.belmelor.model.DoctorsName;
import com.belmelor.patient.belmelor.model.SearchResult;
import com.belmelor.patient.belmelor.model.Services;
import com.belmelor.patient.belmelor.model.Specializations;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the clear-search icon and the adapter's connectivity
 * callback, so both report back into this fragment.
 */
public class SearchResultFragment extends Fragment implements View.OnClickListener, SearchResultListAdapter.NoInternetConnectionInterface {

    private static final String TAG = SearchResultFragment.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private EditText mSearchViewEditText;
    private FirebaseAnalytics mFireBaseAnalytics;
    private SearchResultListAdapter mSearchResultListAdapter;
    /**
     * Handed to the adapter once in setAdapter; afterwards it is only cleared and refilled, never
     * reassigned, and after a reply it holds at most one group object per category, in the order
     * doctors, clinics, specializations, services.
     */
    private ArrayList<Object> mObjectArrayList = new ArrayList<>();
    private Activity mActivity;
    /**
     * The %20-joined form of the text last sent, or null after the box drops to two characters or
     * fewer; onResponse ignores any reply whose query differs from it.
     */
    private String mSearchString;
    /**
     * False until the first notifyAdapter call creates the adapter; after that, notifyAdapter only
     * refreshes the existing one.
     */
    private boolean mSecondTimeSearch;
    private TextView mNoResultFoundTextView;
    /**
     * True when the last applied reply had all four result lists null; with mPreviousSearchString
     * it lets longer text that begins with that query skip the request.
     */
    private boolean mIsSearchNotRequired;
    /**
     * Re-read from shared preferences on each fetch; a missing value is put into the URL as the
     * literal text "null".
     */
    private String mCity;
    private String mLocality;
    private ImageView mClearSearchImageView;
    private ProgressBar mSearchingProgressBar;
    /**
     * Raw box text of the last query sent, used for the prefix check; reset to null together with
     * mSearchString on short input.
     */
    private String mPreviousSearchString;
    /**
     * Internet-error layout holding the try-again button, shown in place of the list while
     * offline.
     */
    private View mView;
    private RelativeLayout mSearchResultParentLayout;
    private static final String KEY_LOCATION = "location";

    public static SearchResultFragment newInstance() {

        Log.d(TAG, "newInstance()");
        return new SearchResultFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host to be an Activity; onCreate and every later method rely on
        // mActivity, so it must be set here first.
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        mFireBaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged(), IsHidden: " + hidden);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "onCreateView()");
        View view = inflater.inflate(R.layout.search_result_fragment_layout, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {

        Log.d(TAG, "initViews(), Initializing views");
        mRecyclerView = view.findViewById(R.id.search_activity_recycler_view);
        mSearchViewEditText = view.findViewById(R.id.searchby_text);
        // Puts the search icon at the start edge of the box.
        mSearchViewEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(mActivity,R.drawable.ic_search_img), null,null,null);
        mNoResultFoundTextView = view.findViewById(R.id.no_result_found_text_view);
        mSearchingProgressBar = view.findViewById(R.id.search_progressbar);
        mClearSearchImageView = view.findViewById(R.id.clear_search);
        mClearSearchImageView.setOnClickListener(this);
        textChangeListener();
        // Any scroll state change, including the start of a drag, hides the keyboard.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

                KeyUtils.hideSoftKeyboard(mActivity, mNoResultFoundTextView);
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        mView = view.findViewById(R.id.search_result_internet_layout);
        mSearchResultParentLayout = view.findViewById(R.id.search_result_parent_layout);
        Button tryAgainButton = view.findViewById(R.id.try_again);
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                KeyUtils.hideSoftKeyboard(mActivity, mNoResultFoundTextView);
                mView.setVisibility(View.GONE);
                // Re-runs the search with the current box text, so the same length and prefix
                // rules apply as for typing.
                compareSearchStringAndFetchData(mSearchViewEditText.getText().toString());
            }
        });
    }

    private void textChangeListener() {

        mSearchViewEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                Log.d(TAG, "onTextChanged(), Text Change Listener on search text");
                // Fires on every character change, so each keystroke can queue a request; replies
                // overtaken by newer text are discarded in onResponse.
                compareSearchStringAndFetchData(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {

        Log.d(TAG, "onClick()");
        // Emptying the box fires onTextChanged with an empty string, which resets the query state
        // and hides the clear icon and progress bar.
        mSearchViewEditText.setText("");
    }

    private void compareSearchStringAndFetchData(CharSequence s) {

        Log.d(TAG, "compareSearchStringAndFetchData(), SearchString: " + s.toString());
        // Offline: the list and no-result text are hidden and the try-again layout is shown, with
        // no request made.
        if (!ConnectivityUtils.isInternetAvailable(mActivity)) {
            KeyUtils.hideSoftKeyboard(mActivity, mSearchViewEditText);
            mRecyclerView.setVisibility(View.GONE);
            mNoResultFoundTextView.setVisibility(View.GONE);
            mView.setVisibility(View.VISIBLE);
            mSearchResultParentLayout.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white));
        } else {
            mView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mNoResultFoundTextView.setVisibility(View.GONE);
            mSearchResultParentLayout.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.background_color));
            {
                // Clear-icon rules use the trimmed text: empty hides it and the progress bar, one
                // character shows it, two or more leave it as it was.
                if (s.toString().trim().equals(""))
                {
                    mSearchingProgressBar.setVisibility(View.GONE);
                    mClearSearchImageView.setVisibility(View.GONE);
                }
                else if(s.toString().trim().length() < 2)
                    mClearSearchImageView.setVisibility(View.VISIBLE);
                // Raw length is tested here but trimmed length below, so text such as "ab " (raw
                // 3, trimmed 2) takes neither branch and leaves the previous results and query
                // state untouched.
                if (s.toString().equals("") || s.toString().length() <= 2) {
                    Log.d(TAG, "compareSearchStringAndFetchData(), SearchString length is less than 2");
                    // Forgetting the last query means the next long input always sends a request;
                    // the emptied list is pushed to the adapter.
                    mPreviousSearchString = null;
                    mIsSearchNotRequired = false;
                    mObjectArrayList.clear();
                    mSearchString = null;
                    notifyAdapter();
                } else if (!s.toString().trim().equals("") && s.toString().trim().length() > 2) {
                    // The analytics event is logged on every qualifying edit, including those that
                    // skip the request.
                    KeyUtils.triggerClickEvent(mFireBaseAnalytics, "search");
                    // Example: "xyz" returned nothing, so "xyzw" starts with it and shows the
                    // no-result message without a request; text identical to "xyz" changes
                    // nothing.
                    if (mIsSearchNotRequired && mPreviousSearchString != null && s.toString().startsWith(mPreviousSearchString)) {
                        if (!s.toString().equals(mPreviousSearchString))
                            showNoResultMessage();
                    } else {
                        mPreviousSearchString = s.toString();
                        String searchString = handlingOfLocationOrSearchText(s.toString());
                        fetchSearchResult(searchString);
                        // Volley delivers the reply later, so this assignment is in place before
                        // onResponse compares against it.
                        mSearchString = searchString;

                    }
                }
            }
        }
    }

    /*This method joins the words of the input text with "%20"
     * for e.g. Input: Mumbai hospital, Output: Mumbai%20hospital*/
    private String handlingOfLocationOrSearchText(String searchString) {

        Log.d(TAG, "handlingOfLocationOrSearchText(), Text is: " + searchString);
        StringBuilder searchTextStringBuilder = new StringBuilder();
        // Splitting on single spaces keeps empty pieces, so "a  b" becomes "a%20%20b"; the trim
        // keeps leading and trailing spaces out.
        String[] texts = searchString.trim().split(" ");
        List<String> searchText = Arrays.asList(texts);
        // Every piece but the last is followed by %20 and the last is appended alone, so one-word
        // input comes back unchanged.
        for (int i = 0; i < searchText.size() - 1; i++) {

            searchTextStringBuilder.append(texts[i]).append("%20");
        }
        searchTextStringBuilder.append(texts[searchText.size() - 1]);
        return searchTextStringBuilder.toString();
    }

    private void fetchSearchResult(String searchString) {

        Log.d(TAG, "fetchSearchResult(), SearchText: " + searchString);
        getCurrentLocation();
        if (mCity == null)
            mCity = "null";
        if (mLocality == null)
            mLocality = "null";
        // The clear icon is hidden while the request is in flight; onResponse or onErrorResponse
        // shows it again.
        if (mClearSearchImageView.getVisibility() == View.VISIBLE)
            mClearSearchImageView.setVisibility(View.GONE);
        mSearchingProgressBar.setVisibility(View.VISIBLE);
        String searchUrl = null;
        // Nearby mode ignores city and locality and searches around the stored coordinates with a
        // fixed radius of "10".
        if (PreferencesHelper.getIsNearBySelected(mActivity)) {
            Log.d(TAG, "fetchSearchResult(), Fetch result when nearby is selected");
            searchUrl = UrlConstants.GET_SEARCH_RESULT_FOR_LAT_LONG.replace("<searchstring>", KeyUtils.encodeSearchText(searchString.toLowerCase())).
                    replace("<lat>", PreferencesHelper.getLatitude(mActivity))
                    .replace("<long>", PreferencesHelper.getLongitude(mActivity)).replace("<radius>", "10");

        } else {
            Log.d(TAG, "fetchSearchResult(), Fetch result when city or locality is selected: City: " + mCity + ", Locality: " + mLocality);
            searchUrl = UrlConstants.GET_SEARCH_RESULT_URL.replace("<searchstring>", KeyUtils.encodeSearchText(searchString.toLowerCase()))
                    .replace("<city>", mCity)
                    .replace("<locality>", mLocality);
            // Spaces coming from the city or locality values are replaced here; the search text
            // was already encoded.
            searchUrl = KeyUtils.replacingSpaceWithPercentileTwenty(searchUrl);

        }
        StringRequest stringRequest = new StringRequest(Request.Method.GET, searchUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d(TAG, "fetchSearchResult(), Response is: " + response);
                // Responses for text that is no longer the current search are ignored.
                if (!searchString.equals(mSearchString)) {
                    // If the box was cleared meanwhile, no later reply will hide the spinner, so
                    // it is hidden here; otherwise a newer request is still running and will hide
                    // it.
                    if (mSearchString == null)
                        mSearchingProgressBar.setVisibility(View.GONE);
                    return;
                }
                // Cleared before parsing, so a failed parse leaves the list empty, which the catch
                // block then pushes to the adapter.
                mObjectArrayList.clear();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d(TAG, "fetchSearchResult(): encrypted data :" + jsonObject.getString("doctor_search_result"));
                    // Only the doctor_search_result field is encrypted; it is decrypted with the
                    // symmetric key and then parsed both as a JSONObject and as a SearchResult.
                    String decryptedJsonString = EncodeDecodeInstance.getInstance(KeyUtils.getSymmetricKey()).decText(jsonObject.getString("doctor_search_result"));
                    Log.d(TAG, "fetchSearchResult(): Decrypted data" + decryptedJsonString);
                    JSONObject finalObject = new JSONObject(decryptedJsonString);
                    SearchResult searchResult = new Gson().fromJson(decryptedJsonString, SearchResult.class);
                    // Only all four lists being null counts as no result; lists that are present
                    // but empty fall through to the size checks below.
                    mIsSearchNotRequired = searchResult.getDoctorsName() == null && searchResult.getClinicsName() == null && searchResult.getSpecializations() == null && searchResult.getServices() == null;
                    if (mIsSearchNotRequired) {

                        showNoResultMessage();
                        //No result in this area
                    } else {

                        // Filtering can leave lists empty; the size checks below skip those, and
                        // if all four end up empty the no-result message is shown.
                        removeNotAliveDoctor(searchResult);
                        if(finalObject.length() > 0) {
                            if (searchResult.getDoctorsName() != null && searchResult.getDoctorsName().size() > 0) {
                                DoctorsName doctorsName = new DoctorsName();
                                doctorsName.setDoctorsNameArrayList(searchResult.getDoctorsName());
                                // Each group carries its list and the count sent by the server;
                                // the services group below carries only its list.
                                doctorsName.setDoctorsCount(searchResult.getDoctorsCount());
                                mObjectArrayList.add(doctorsName);
                            }
                            if (searchResult.getClinicsName() != null && searchResult.getClinicsName().size() > 0) {
                                ClinicsName clinicsName = new ClinicsName();
                                clinicsName.setClinicsNameArrayList(searchResult.getClinicsName());
                                clinicsName.setClinicsCount(searchResult.getClinicsCount());
                                mObjectArrayList.add(clinicsName);
                            }
                            if (searchResult.getSpecializations() != null && searchResult.getSpecializations().size() > 0) {
                                Specializations specializations = new Specializations();
                                specializations.setSpecializationsArrayList(searchResult.getSpecializations());
                                specializations.setSpecializationsCount(searchResult.getSpecializationsCount());
                                mObjectArrayList.add(specializations);
                            }
                            if (searchResult.getServices() != null && searchResult.getServices().size() > 0) {
                                Services services = new Services();
                                services.setServicesArrayList(searchResult.getServices());
                                mObjectArrayList.add(services);
                            }

                            if (mObjectArrayList != null && mObjectArrayList.size() > 0) {

                                notifyAdapter();
                            } else
                                showNoResultMessage();
                        }
                    }

                } catch (Exception e) {
                    Log.d(TAG, "fetchSearchResult(): Exception occurred after response, exception is: " + e.toString());
                    FirebaseCrashlytics.getInstance().recordException(e);
                    // The adapter exists only after the first notifyAdapter call, so before that
                    // there is nothing to refresh.
                    if (mSearchResultListAdapter != null)
                        mSearchResultListAdapter.notifyDataSetChanged();
                    showNoResultMessage();
                }
                // Reached after success, no-result and exception paths alike, but not for stale
                // replies, which returned earlier.
                mSearchingProgressBar.setVisibility(View.GONE);
                mClearSearchImageView.setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d(TAG, "fetchSearchResult(): Error occurred: " + error.toString());
                if(mActivity != null) {
                    // A visible spinner with a hidden clear icon marks a request still in flight;
                    // only then is the text replaced by the server-failure message, otherwise the
                    // text view keeps what it last showed.
                    if (mSearchingProgressBar.getVisibility() == View.VISIBLE && mClearSearchImageView.getVisibility() == View.GONE) {
                        mSearchingProgressBar.setVisibility(View.GONE);
                        mClearSearchImageView.setVisibility(View.VISIBLE);
                        mNoResultFoundTextView.setText(mActivity.getResources().getString(R.string.server_request_failure));
                    }
                }
                // Runs even when mActivity is null, so the list is always swapped for the message
                // text on error.
                mRecyclerView.setVisibility(View.GONE);
                mNoResultFoundTextView.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {

                // Headers come from KeyUtils on each request attempt.
                return KeyUtils.putTokenIntoHeader(mActivity);
            }
        };
        // A 30-second timeout; a maximum retry count of -1 means Volley does not retry a timed-out
        // request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 1.0F));
        BelmelorPatientApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /*This method shows "No result found" message when there is no result found*/
    private void showNoResultMessage() {
        Log.d(TAG, "showNoResultMessage()");
        // Fragment.getResources throws when the fragment is not attached, so replies arriving
        // after detachment change nothing here.
        if (isAdded()) {
            mRecyclerView.setVisibility(View.GONE);
            mNoResultFoundTextView.setVisibility(View.VISIBLE);
            mNoResultFoundTextView.setText(getResources().getString(R.string.no_result_found));

        }
    }

    /*This method notifies adapter on new set of data*/
    private void notifyAdapter() {

        Log.d(TAG, "notifyAdapter()");
        mRecyclerView.setVisibility(View.VISIBLE);
        mNoResultFoundTextView.setVisibility(View.GONE);
        // The first call builds the adapter around mObjectArrayList and mSearchString; later calls
        // only pass the current query and refresh.
        if (!mSecondTimeSearch) {
            setAdapter();
            mSecondTimeSearch = true;
        } else {
            // mSearchString may be null here when the box was just shortened.
            mSearchResultListAdapter.getUpdatedSearchStringAndLocation(mSearchString);
            mSearchResultListAdapter.notifyDataSetChanged();
        }
    }

    private void removeNotAliveDoctor(SearchResult searchResult) {

        Log.d(TAG, "removeNotAliveDoctor(): searchResult " + searchResult);
        if (searchResult == null) return;

        final ArrayList<DoctorsName> searchResultDoctors = searchResult.getDoctorsName();
        final ArrayList<ClinicsName> searchResultClinics = searchResult.getClinicsName();
        if (searchResultDoctors != null) {
            // The index advances only when an entry is kept, so removal does not skip the next
            // one: [live, dead, dead, live] checks index 1 twice and ends as [live, live].
            for (int i = 0; i < searchResultDoctors.size(); ) {
                if (!searchResultDoctors.get(i).isAddressLive())
                    searchResultDoctors.remove(i);
                else
                    i++;
            }
        }

        if (searchResultClinics != null) {
            for (int i = 0; i < searchResultClinics.size(); ) {
                if (!searchResultClinics.get(i).isAddressLive())
                    searchResultClinics.remove(i);
                else
                    i++;
            }
        }
    }

    /*This method would set the layout manager and adapter*/
    private void setAdapter() {

        Log.d(TAG, "setAdapter()");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter receives the query as it stands on first creation; later changes reach it
        // through getUpdatedSearchStringAndLocation.
        mSearchResultListAdapter = new SearchResultListAdapter(mActivity, mObjectArrayList, mSearchString,this);
        mRecyclerView.setAdapter(mSearchResultListAdapter);
    }

    public void getCurrentLocation() {
        Log.d(TAG, "getCurrentLocation()");
        SharedPreferences preferences = PreferencesHelper.getSharedPreferences(mActivity);
        // Reads the "city" and KEY_LOCATION preferences, overwriting any earlier values; either
        // may be null.
        mCity = preferences.getString("city", null);
        mLocality = preferences.getString(KEY_LOCATION, null);
    }

    @Override
    public void internetLayoutVisibility(boolean isInternetAvailable) {

        Log.d(TAG, "internetLayoutVisibility(), IsInternetAvailable: " + isInternetAvailable);
        if (isInternetAvailable) {
            mView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mNoResultFoundTextView.setVisibility(View.GONE);
            mSearchResultParentLayout.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.background_color));
        }else {
            mRecyclerView.setVisibility(View.GONE);
            mNoResultFoundTextView.setVisibility(View.GONE);
            mView.setVisibility(View.VISIBLE);
            mSearchResultParentLayout.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white));
        }
    }

    public void loadData() {

        Log.d(TAG, "loadData()");
       // Only repeats an existing query: null or empty means the box is short and there is nothing
       // to reload.
       if(mSearchString != null && !mSearchString.equals("")) {
           // Clearing the flag ensures a query that returned nothing before is asked again; since
           // mSearchString is already %20-joined, the reply passes the staleness check unless the
           // text changes meanwhile.
           mIsSearchNotRequired = false;
           fetchSearchResult(mSearchString);
       }
    }
}
