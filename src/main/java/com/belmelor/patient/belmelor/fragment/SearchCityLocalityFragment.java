/*
 * Shows city and locality suggestions for a search string, fetched with Volley and listed in a
 * RecyclerView. onCreate reads the string from the arguments and caches the activity. onCreateView
 * builds the views, opens a wait dialog and runs compareSearchStringAndFetchData, which the host
 * also reaches through updateSearchString. That check may skip the request; otherwise
 * fetchLocalityAndCity parses the reply into the shared list, sorts it and updates the adapter.
 * mIsSearchRequired and mPreviousSearchString carry the last request's outcome into the next
 * check, and the check dismisses mProgressDialog, so the dialog must exist before the check first
 * runs.
 */
package com.belmelor.patient.belmelor.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.DoctorSearchByLocationActivity;
import com.belmelor.patient.belmelor.adapter.LocalityAdapter;
import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.belmelor.patient.belmelor.constants.UrlConstants;
import com.belmelor.patient.belmelor.helper.ConnectivityUtils;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.model.CityAndLocality;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchCityLocalityFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = SearchCityLocalityFragment.class.getSimpleName();
    /**
     * Argument key written by newInstance and read back in onCreate.
     */
    public static String SEARCH_KEY = "search_key";

    private RecyclerView mRecyclerView;

    /**
     * Despite its name, this is the no-internet layout that holds the try-again button, shown in
     * place of the list while offline.
     */
    private View mView;
    private LocalityAdapter mLocalityAdapter;
    /**
     * One list instance for the fragment's life: each reply clears and refills it,
     * updateDataAndAdapter empties it, and the adapter is given this same list.
     */
    private List<CityAndLocality> mCityLocalityList = new ArrayList<>();
    /**
     * The latest search string, taken from the arguments or from updateSearchString; the try-again
     * button searches it again.
     */
    private String mSearchString;
    /**
     * Created in onCreateView before the first check; compareSearchStringAndFetchData and both
     * response listeners dismiss it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Set false when a reply is "[]" or the request fails, and true when results arrive or a reset
     * is asked for. While it is false, a string that starts with mPreviousSearchString sends no
     * request: after "abc" returns "[]", typing "abcd" shows the no-result text at once.
     */
    private boolean mIsSearchRequired = true;
    /**
     * The last string actually sent to the server; the prefix test compares against it.
     */
    private String mPreviousSearchString;
    private TextView mNoResultFoundTextView;
    /**
     * Held from onCreate and used as the context for connectivity checks, headers and dialogs.
     */
    private Activity mActivity;
    /**
     * True from the moment the failure alert is shown until its button is pressed.
     */
    private boolean mIsAlertShow;

    /**
     * Offline, this shows only the internet layout (mView) and hides the list and the no-result
     * text. Online, it sends a request only for strings longer than 2 characters. A null string or
     * one of 0 to 2 characters keeps the views set above, sends nothing and closes the dialog.
     */
    private void compareSearchStringAndFetchData(String searchString) {
        Log.d(TAG, "compareSearchStringAndFetchData(), SearchString: " + searchString);
        // The host must be DoctorSearchByLocationActivity because its clear-image view is touched
        // below; any other host throws ClassCastException here.
        DoctorSearchByLocationActivity activity = (DoctorSearchByLocationActivity) mActivity;

        if (!ConnectivityUtils.isInternetAvailable(mActivity)) {
            mProgressDialog.dismiss();
            KeyUtils.hideSoftKeyboard(mActivity, mRecyclerView);
            mRecyclerView.setVisibility(View.GONE);
            mNoResultFoundTextView.setVisibility(View.GONE);
            mView.setVisibility(View.VISIBLE);
        } else {
            mView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mNoResultFoundTextView.setVisibility(View.GONE);
            // Online, the host's clear button is shown even when the string is too short to send.
            activity.mClearImageView.setVisibility(View.VISIBLE);

            if (searchString != null && !searchString.equals("") && searchString.length() > 2) {

                if (mIsSearchRequired) {
                    Log.d(TAG, "compareSearchStringAndFetchData(), IsSearchReq: true");
                } else {
                    Log.d(TAG, "compareSearchStringAndFetchData(), IsSearchReq: false");
                    // A longer query that extends one which already found nothing cannot find anything either
                    if (mPreviousSearchString != null && searchString.startsWith(mPreviousSearchString)) {
                        mProgressDialog.dismiss();
                        // Repeating the exact previous string only closes the dialog and leaves
                        // the list visible as set above; only a strictly longer string switches to
                        // the no-result text, so "abc" again keeps the list, while "abcd" shows
                        // no-result.
                        if (!searchString.equals(mPreviousSearchString)) {
                            mRecyclerView.setVisibility(View.GONE);
                            mNoResultFoundTextView.setVisibility(View.VISIBLE);
                        }

                        return;
                    }
                }

                // Recorded before the request, so the next prefix check compares with what was
                // sent, whatever the reply turns out to be.
                mPreviousSearchString = searchString;
                mSearchString = searchString;
                fetchLocalityAndCity(searchString);
            } else {
                // Nothing is sent, so nothing else would close the wait dialog.
                mProgressDialog.dismiss();
            }

        }
    }

    /**
     * Builds the GET URL from the query and sends it with the token header through the
     * application's queue. On reply it fills mCityLocalityList or shows the no-result text, and
     * both listeners close the wait dialog.
     */
    private void fetchLocalityAndCity(String searchString) {
        Log.d(TAG, "fetchLocalityAndCity(), SearchString: " + searchString);

        // Spaces in the query are converted by KeyUtils, and the rest encoded, before it is
        // substituted into the path.
        String url = UrlConstants.GET_LOCALITY_AND_CITY
                .replace("<searchstring>", KeyUtils.encodeSearchText(KeyUtils.replacingSpaceWithPercentileTwenty(searchString)));

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "fetchLocalityAndCity(), Response is: " + response);
                // Cleared for every reply, so results from different queries never mix.
                mCityLocalityList.clear();
                try {
                    // The empty case is detected by the exact text "[]"; any other reply goes
                    // through JSON parsing.
                    if (!response.equals("[]")) {
                        mNoResultFoundTextView.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        // Results re-enable requests, so strings that extend this query are
                        // fetched again.
                        mIsSearchRequired = true;
                        JSONArray jsonArray = new JSONArray(response);

                        Gson gson = new Gson();
                        Log.d(TAG, "fetchLocalityAndCity(), ListSize is: " + mCityLocalityList.size());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                // Each element is taken back as JSON text and parsed by Gson into
                                // CityAndLocality; a failure on one element is logged and skipped,
                                // and the rest are kept.
                                String jsonObject = jsonArray.getString(i);
                                CityAndLocality cityAndLocality = gson.fromJson(jsonObject, CityAndLocality.class);
                                mCityLocalityList.add(cityAndLocality);
                            } catch (JSONException e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                e.printStackTrace();
                            }
                        }

                        Log.d(TAG, "fetchLocalityAndCity(), ListSize after adding is: " + mCityLocalityList.size());
                        // Sorting happens before the adapter update, so the list appears in sorted
                        // order.
                        sortList();
                        notifyAdapter();
                    } else {
                        // Marks this query as empty, so compareSearchStringAndFetchData can skip
                        // strings that extend it.
                        mIsSearchRequired = false;
                        mRecyclerView.setVisibility(View.GONE);
                        mNoResultFoundTextView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    Log.d(TAG, "fetchLocalityAndCity(), Excpetion occurred: " + e.toString());
                    FirebaseCrashlytics.getInstance().recordException(e);
                    mNoResultFoundTextView.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "fetchLocalityAndCity(), Error occurred: " + error.toString());
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                // A failed request is treated like an empty one for the prefix test, so strings
                // that extend the failed one are not sent while this stays false.
                mIsSearchRequired = false;
                // mIsAlertShow keeps at most one failure alert open. The mActivity check avoids
                // building a dialog without a context, and a failure that arrives after the screen
                // has gone shows nothing.
                if (!mIsAlertShow && mActivity != null && isAdded()) {
                    showAlert(getString(R.string.server_request_failure));
                }
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() {
                return KeyUtils.putTokenIntoHeader(mActivity);
            }
        };

        // 30000 ms timeout per attempt; with a maximum retry count of -1, Volley makes no retry,
        // so only a single attempt is made.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        BelmelorPatientApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Creates the fragment with the initial search string stored in its arguments, which onCreate
     * reads back.
     */
    public static SearchCityLocalityFragment newInstance(String searchString) {
        Log.d(TAG, "newInstance(), SearchString: " + searchString);
        Bundle bundle = new Bundle();
        SearchCityLocalityFragment fragment = new SearchCityLocalityFragment();
        bundle.putString(SEARCH_KEY, searchString);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * The first call creates the adapter on the shared list and attaches it, so mRecyclerView must
     * already be set; later calls pass the same list to updateData.
     */
    private void notifyAdapter() {
        Log.d(TAG, "notifyAdapter(), Update recycler view adapter");
        if (mLocalityAdapter == null) {
            mLocalityAdapter = new LocalityAdapter(getActivity(), "", null, mCityLocalityList);
            mRecyclerView.setAdapter(mLocalityAdapter);
        } else {
            mLocalityAdapter.updateData("", null, mCityLocalityList);
        }
    }

    /**
     * Shows a non-cancelable alert and raises mIsAlertShow once it is shown; only the button press
     * lowers the flag, so further failures show nothing until then.
     */
    private void showAlert(String message) {
        Log.d(TAG, "alertMessage(), Message is: " + message);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(message);
        builder.setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mIsAlertShow = false;
                        builder.setCancelable(true);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
        mIsAlertShow = true;
    }

    /**
     * Sorts the shared list in place by getSearchResult using String.compareTo, which is
     * case-sensitive: "Pune" sorts before "pune" because 'P' (80) is less than 'p' (112). A null
     * result on either side compares as equal.
     */
    private void sortList() {
        Log.d(TAG, "sortList(), Sort Search Result");
        Collections.sort(mCityLocalityList, new Comparator<CityAndLocality>() {
            public int compare(CityAndLocality object1, CityAndLocality object2) {
                String data1 = null;
                String data2 = null;

                if(object1.getSearchResult() != null) {
                    data1 = object1.getSearchResult();
                } else {
                    return 0;
                }

                if(object2.getSearchResult() != null) {
                    data2 = object2.getSearchResult();
                } else {
                    return 0;
                }

                return data1.compareTo(data2);

            }
        });
    }

    /**
     * Looks up the list, the no-result text and the retry layout, and wires the retry button. It
     * must run before any check, because the check uses all of these fields.
     */
    public void initViews(View view) {
        Log.d(TAG, "initViews(): Initializing views");
        mView = view.findViewById(R.id.search_city_locality_internet_layout);
        Button tryAgain = view.findViewById(R.id.try_again);
        tryAgain.setOnClickListener(this);
        mRecyclerView = view.findViewById(R.id.search_city_locality_recycler_view);
        mNoResultFoundTextView = view.findViewById(R.id.no_result_text_for_city_locality);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick()");
        // Rechecks connectivity itself, so a press while still offline keeps only the retry layout
        // visible and never calls compareSearchStringAndFetchData.
        if (v.getId() == R.id.try_again) {
            Log.d(TAG, "onClick(), Try again clicked");
            mView.setVisibility(View.GONE);
            if (ConnectivityUtils.isInternetAvailable(mActivity)) {
                mView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                mNoResultFoundTextView.setVisibility(View.GONE);
                // The wait dialog is not reopened here, so a retried request runs without it.
                compareSearchStringAndFetchData(mSearchString);
            } else {
                mRecyclerView.setVisibility(View.GONE);
                mNoResultFoundTextView.setVisibility(View.GONE);
                mView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        if(getArguments() != null) {
            mSearchString = getArguments().getString(SEARCH_KEY);
        }

        // Cached here and used for every later context need, including the cast in
        // compareSearchStringAndFetchData.
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "onCreateView()");

        View view =  inflater.inflate(R.layout.fragment_search_city_locality, container, false);

        initViews(view);

        // Opened before the check because every branch of compareSearchStringAndFetchData
        // dismisses it; when a request is sent, its listener closes the dialog instead.
        mProgressDialog = KeyUtils.showProgressDialog(mActivity, getString(R.string.please_wait));
        compareSearchStringAndFetchData(mSearchString);
        return view;
    }

    /**
     * Resets the search state: it clears the prefix memory, re-enables requests, empties the list
     * and refreshes the adapter. It needs the views from onCreateView, because notifyAdapter may
     * attach a new adapter.
     */
    public void updateDataAndAdapter() {
        Log.d(TAG, "updateDataAndAdapter()");
        mPreviousSearchString = null;
        mIsSearchRequired = true;
        mCityLocalityList.clear();
        mSearchString = null;
        notifyAdapter();
    }

    /**
     * Called by the host with each new string. When isSelectLocationFragmentVisible is true,
     * mIsSearchRequired is forced true, so the string is sent even if it extends one that returned
     * nothing.
     */
    public void updateSearchString(boolean isSelectLocationFragmentVisible, String searchString) {
        Log.d(TAG, "updateSearchString(), IsSelectLocationFragmentVisible: " + isSelectLocationFragmentVisible + ", SearchString: " + searchString);
        mSearchString = searchString;
        if (isSelectLocationFragmentVisible) {
            mIsSearchRequired = true;
        }
        compareSearchStringAndFetchData(searchString);
    }

}
