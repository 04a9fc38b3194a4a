/*
 * Lists the localities of one city, fetched from the server, with a first entry for the whole
 * city, and lets the user go back to change the city. The city comes from the arguments set by
 * newInstance and is fetched in onCreate; updatedData swaps in another city and fetches again.
 * Each fetch clears mList, adds the whole-city entry, appends every locality the server returns,
 * and hands the list to a LocalityAdapter, which is created on the first non-empty reply. A reply
 * that arrives after the city has changed is ignored, and a progress dialog covers each request.
 */
package com.belmelor.patient.belmelor.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.adapter.LocalityAdapter;
import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.belmelor.patient.belmelor.constants.UrlConstants;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.model.Locality;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class LocalityFragment extends Fragment implements View.OnClickListener {
    /**
     * Serves both as the argument key in newInstance and as the placeholder replaced by the city
     * name in the locality URL.
     */
    private static final String CITY_KEY = "<City_Name>";
    private static final String TAG = LocalityFragment.class.getSimpleName();
    private RelativeLayout mChangeCityLayout;
    private RecyclerView mLocalityRecyclerView;
    private LocalityAdapter mLocalityAdapter;
    private List<Locality> mList = new ArrayList<>();
    /**
     * City whose localities are shown; replies are checked against it to drop stale ones.
     */
    String city;
    private Activity mActivity;
    /**
     * Progress dialog of the most recent request, closed once its reply is handled or the request
     * fails.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Calling an API in order to get locality name from City Name
     */
    private void fetchLocalityFromServer() {
        Log.d(TAG, "fetchLocalityFromServer(): Fetching locality when clicked on city");
        // Clearing first means each city's list starts fresh, with the whole-city entry always at
        // index 0.
        mList.clear();
        mProgressDialog = KeyUtils.showProgressDialog(mActivity, getResources().getString(R.string.please_wait));
        String url = UrlConstants.GET_LOCALITY_URL;
        // Replace spaces in url with %20
        url = KeyUtils.replacingSpaceWithPercentileTwenty(url.replace(CITY_KEY, city));
        // The whole-city row is built from the all_of string and the city in upper case, with an
        // empty second value.
        Locality locality = new Locality(getString(R.string.all_of) + " " + KeyUtils.convertIntoUpperCase(city), "");
        mList.add(locality);
        // Captured so the reply can tell whether it still matches the current city.
        final String requestedCity = city;
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d(TAG, "fetchLocalityFromServer(): Response is: " + response);
                // A late reply for a city that has since been replaced is dropped.
                if (!requestedCity.equals(city)) {
                    return;
                }
                try {
                    if (response.length() > 0) {
                        Gson gson = new Gson();
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                // Each element is parsed on its own, so one bad element is logged
                                // and skipped while the rest are still added.
                                Locality locality1 = gson.fromJson(response.getString(i), Locality.class);
                                mList.add(locality1);
                            } catch (JSONException e) {
                                Log.d(TAG, "fetchLocalityFromServer(): Exception occurred while preparing locality list: " + e.toString());
                                FirebaseCrashlytics.getInstance().recordException(e);
                                e.printStackTrace();
                            }
                        }
                        // The first non-empty reply creates the adapter; later replies pass the
                        // new city and list to the existing one.
                        if (mLocalityAdapter == null) {
                            mLocalityAdapter = new LocalityAdapter(getActivity(), city, mList, null);
                            mLocalityRecyclerView.setAdapter(mLocalityAdapter);
                        } else {
                            mLocalityAdapter.updateData(city, mList, null);
                        }
                        mProgressDialog.dismiss();
                    } else {
                        // An adapter shown for an earlier city now shows this city's list, which
                        // holds only its "all of" entry.
                        if (mLocalityAdapter != null) {
                            mLocalityAdapter.updateData(city, mList, null);
                        }
                        mProgressDialog.dismiss();
                    }
                } catch (Exception e) {
                    // Any other failure while building the list still closes the progress dialog.
                    Log.d(TAG, "fetchLocalityFromServer(): Exception occurred: " + e.toString());
                    FirebaseCrashlytics.getInstance().recordException(e);
                    mProgressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "fetchLocalityFromServer(): Error occurred: " + error.toString());
                // The dialog is dismissed before the isAdded check, so it closes even when no
                // alert can be shown.
                mProgressDialog.dismiss();
                // A failure that arrives after the screen has gone shows nothing.
                if (!isAdded()) {
                    return;
                }
                KeyUtils.alertMessage(getString(R.string.server_request_failure), mActivity);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Adds the token headers built by KeyUtils for the activity to the request.
                return KeyUtils.putTokenIntoHeader(mActivity);
            }
        };
        // The timeout is 20 * 1500 = 30000 ms, and a maximum retry count of -1 means Volley makes
        // no retry after the first attempt fails.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1500, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        BelmelorPatientApplication.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * initializing other views through the id and add action listeners
     */
    private void initViews(View view) {
        Log.d(TAG, "initViews(): Initializing Views");
        mChangeCityLayout = view.findViewById(R.id.change_city_layout);
        mChangeCityLayout.setOnClickListener(this);
        mLocalityRecyclerView = view.findViewById(R.id.locality_recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLocalityRecyclerView.setLayoutManager(mLayoutManager);
        // Hides the keyboard on any touch on the list, and returning false lets the recycler view
        // still handle the scroll or tap.
        mLocalityRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyUtils.hideSoftKeyboard(mActivity, mChangeCityLayout);
                return false;
            }
        });
    }

    /**
     * Instance of Fragment and set initial data in Bundle
     */
    public static LocalityFragment newInstance(String city) {
        Log.d(TAG, "newInstance(): newInstance called");
        LocalityFragment mFragment = new LocalityFragment();
        Bundle mBundle = new Bundle();
        // Stored under the same key that onCreate reads.
        mBundle.putString(CITY_KEY, city);
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick()");
        if (view.getId() == R.id.change_city_layout) {
            Log.d(TAG, "onClick(): Change City clicked");
            // Changing the city goes back to the previous screen through the activity's back
            // handling.
            mActivity.onBackPressed();
        }
    }

    /**
     * Read the city argument and fetch its localities
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate(): onCreate called");
        // The fetch runs in onCreate, before the view exists, and Volley delivers the reply later
        // on the main thread.
        if (getArguments() != null) {
            city = getArguments().getString(CITY_KEY);
        }
        // Must be set before the fetch, which uses it for the progress dialog, the headers and the
        // alerts.
        mActivity = getActivity();
        // Calling an API in order to get locality name from City Name
        fetchLocalityFromServer();
    }

    /**
     * inflate the locality layout
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView(): onCreateView called");
        View view = inflater.inflate(R.layout.fragment_locality, container, false);
        initViews(view);
        return view;
    }

    /**
     * update the city and fetch its localities
     */
    public void updatedData(String city) {
        Log.d(TAG, "updatedData(): City is: " + city);
        // Setting the field before fetching makes any reply still pending for the previous city
        // fail the requestedCity check and be dropped.
        this.city = city;
        // Calling an API in order to get locality name from City Name
        fetchLocalityFromServer();
    }
}
