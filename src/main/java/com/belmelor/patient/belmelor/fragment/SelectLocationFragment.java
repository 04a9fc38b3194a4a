/*
 * Lists the districts where doctors can be searched, hosted by the activity it casts to
 * DoctorSearchByLocationActivity. onCreateView registers the fragment for connectivity changes and
 * then either fetches districts with a Volley GET or, when offline, shows the no-internet text.
 * Gson parses the response into cityList behind a fixed "nearby" row, the list is sorted by
 * district from index 1 on, and initViews hands it to a new SelectLocalityAdapter. Every response
 * and error path ends in initViews, so the adapter is rebuilt each time, and a regained connection
 * triggers a fresh fetch that clears and refills the same list.
 */
package com.belmelor.patient.belmelor.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.belmelor.patient.belmelor.activity.DoctorSearchByLocationActivity;
import com.belmelor.patient.belmelor.adapter.SelectLocalityAdapter;
import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.belmelor.patient.belmelor.constants.UrlConstants;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.model.Cities;
import com.belmelor.patient.belmelor.receiver.InternetConnectivityReceiver;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class SelectLocationFragment extends Fragment implements InternetConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Shared by the fetch callbacks, sortCityList and the adapter, which receives this same list
     * object; once a fetch has started, index 0 holds the "nearby" row, and sorting leaves that
     * row out.
     */
    List<Cities> cityList = new ArrayList<>();
    RecyclerView localityRecyclerView;
    /**
     * Null until initViews first runs; the error callback relies on initViews having just assigned
     * it before it calls notifyDataSetChanged.
     */
    SelectLocalityAdapter localityAdapter;
    private static final String TAG = SelectLocationFragment.class.getSimpleName();
    /**
     * Created on the first fetch and kept afterwards; each callback path dismisses it without
     * clearing the field.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Captured in onCreate so the network callbacks can use the activity for strings, headers and
     * the adapter context once the request returns.
     */
    private Activity mActivity;
    private TextView mNoInternetTextView;

    public SelectLocationFragment() {
    }

    /**
     * Get list of all the locality for which doctor is available from the server
     */
    private void fetchLocalityFromServer() {

        Log.d(TAG, "fetchLocalityFromServer()");

        // The dialog is built only when none exists yet, so later fetches reuse the first
        // instance.
        if (mProgressDialog == null) {
            mProgressDialog = KeyUtils.showProgressDialog(mActivity, getResources().getString(R.string.please_wait));
        }
        // Clearing before the request leaves just the "nearby" row while the request runs; the
        // response handler clears the list again, so each response rebuilds it from a single
        // "nearby" row even when fetches overlap.
        cityList.clear();

        // add the nearby option to the list of localities
        cityList.add(new Cities(getString(R.string.nearby), false));

        String url = UrlConstants.GET_SEARCH_DISTRICT_URL;

        url = KeyUtils.replacingSpaceWithPercentileTwenty(url);

        // A GET with no body that expects a JSON array of district objects; Volley delivers both
        // callbacks on the main thread.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Log.d(TAG, "fetchLocalityFromServer(), Response is: " + response.toString());
                        cityList.clear();
                        // Uses the activity captured in onCreate rather than the fragment's own
                        // getString.
                        cityList.add(new Cities(mActivity.getString(R.string.nearby), false));
                        if (response.length() > 0) {

                            Gson gson = new Gson();
                            for (int i = 0; i < response.length(); i++) {

                                try {
                                    // Each array element is read as a string and parsed by Gson
                                    // into Cities, and an element that fails is skipped: five
                                    // elements with one bad entry yield four cities plus "nearby".
                                    Cities city = gson.fromJson(response.getString(i), Cities.class);
                                    cityList.add(city);
                                } catch (Exception e) {
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                    // The dialog is dismissed on a parse failure, but the loop
                                    // carries on with the remaining elements.
                                    if(mProgressDialog != null) {
                                        mProgressDialog.dismiss();
                                    }
                                    Log.d(TAG, "fetchLocalityFromServer(), Exception is: " + e.toString());
                                    e.printStackTrace();
                                }
                            }
                            // The "nearby" entry added above stays first: the adapter shows row 0 as
                            // its header.
                            sortCityList();
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                        } else {
                            // An empty array leaves only the "nearby" row, which initViews still
                            // shows.
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                        }
                        initViews();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.d(TAG, "fetchLocalityFromServer(), Error is: " + error.toString());
                        if(mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        initViews();
                        // At this point cityList holds only the "nearby" row added before the
                        // request, so the rebuilt list shows just that entry.
                        localityAdapter.notifyDataSetChanged();
                    }

                }) {
            @Override
            public Map<String, String> getHeaders() {
                return KeyUtils.putTokenIntoHeader(mActivity);
            }

        };

        // 30000 ms timeout. Volley's DefaultRetryPolicy retries only while its attempt count is at
        // most the maximum, so a maximum of -1 sends the first failure straight to the error
        // listener.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000, -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued on the application-wide request queue, so the callbacks can arrive after the
        // fragment's view is gone.
        BelmelorPatientApplication.getInstance().addToRequestQueue(jsonArrayRequest);

    }

    /**
     * Initialize views, called when the locality request is done (success or failure) or when there is no connection.
     */
    private void initViews() {

        Log.d(TAG, "initViews(), Initializing views");

        // A new layout manager and adapter are made on each call, so the list is rebuilt rather
        // than updated in place.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        localityRecyclerView.setLayoutManager(layoutManager);
        localityAdapter = new SelectLocalityAdapter(mActivity, cityList, this);
        localityRecyclerView.setAdapter(localityAdapter);
    }

    /**
     * Handles visibility of no internet layout
     * @param isConnected: flag which tells that internet is available or not
     * @param isConnectionTemporary: when true, the no internet text is shown after a short delay
     */
    private void internetLayoutVisibility(boolean isConnected, boolean isConnectionTemporary) {

        Log.d(TAG, "internetLayoutVisibility(), IsConnected: " + isConnected);
        // Hidden first, so a connected state clears any message shown earlier.
        mNoInternetTextView.setVisibility(View.GONE);
        if (!isConnected) {

            // When offline, the host activity's own progress dialog is dismissed so it does not
            // sit over the no-internet text.
            if(getActivity() != null && (((DoctorSearchByLocationActivity) getActivity()).getmProgressDialog() != null)) {
                ((DoctorSearchByLocationActivity) getActivity()).getmProgressDialog().dismiss();
            }

            // Example: checkConnection(true) shows the text 50 ms after the call.
            // checkConnection(false) and connectivity callbacks post it with a delay of 0, which
            // still runs only after the current message.
            int delay = isConnectionTemporary ? 50 : 0;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mNoInternetTextView.setVisibility(View.VISIBLE);
                }
            }, delay);
        }
    }

    /**
     * Create and return instance of this fragment
     * @return :- instance of this fragment
     */
    public static SelectLocationFragment newInstance() {

        Log.d(TAG, "newInstance()");
        SelectLocationFragment selectLocationFragment = new SelectLocationFragment();
        Bundle bundle = new Bundle();
        selectLocationFragment.setArguments(bundle);
        return selectLocationFragment;

    }

    /**
     * Sort list of cities based on their district name in ascending order
     */
    private void sortCityList() {

        Log.i(TAG, "sortCityList()");
        // Sorting the subList view reorders cityList itself from index 1 onward and leaves
        // "nearby" in place; when that row is the only entry, the sublist is empty and nothing
        // changes.
        Collections.sort(cityList.subList(1, cityList.size()), new Comparator<Cities>() {
            @Override
            public int compare(Cities cities, Cities t1) {

                // A null district sorts after every non-null one. The comparison is
                // case-sensitive String order, so "Pune" sorts before "nagpur".
                if(cities.getDistrict() != null && t1.getDistrict() != null) {
                    return cities.getDistrict().compareTo(t1.getDistrict());
                }
                if (cities.getDistrict() != null) {
                    return -1;
                }
                if (t1.getDistrict() != null) {
                    return 1;
                }

                return 0;
            }
        });
    }

    /**
     * Method checks if internet connection is available or not
     * returns true if available, false otherwise
     */
    public boolean checkConnection(boolean isConnectionTemporary) {

        Log.d(TAG, "checkConnection()");
        boolean isConnected = InternetConnectivityReceiver.isConnected();
        // Updates the no-internet text as a side effect, so callers get both the check and the
        // matching UI state.
        internetLayoutVisibility(isConnected, isConnectionTemporary);
        return isConnected;

    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        Log.d(TAG, "onAttach()");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView()");
        View view = inflater.inflate(R.layout.fragment_select_location, container, false);
        localityRecyclerView = view.findViewById(R.id.locality_list_recyclerview);
        mNoInternetTextView = view.findViewById(R.id.select_location_internet_textview);

        // Registered before the connection check, so a change that arrives while the first fetch
        // runs triggers its own fetch.
        BelmelorPatientApplication.getInstance().setConnectivityListener(this);
        if (checkConnection(false)) {
            fetchLocalityFromServer();
        } else {
            // Offline at creation, the adapter gets whatever cityList holds, which is empty on a
            // fresh instance because only a fetch adds the "nearby" row.
            initViews();
        }

        localityRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Returning false leaves the touch to the RecyclerView, so scrolling and row
                // clicks still work while the keyboard is hidden.
                KeyUtils.hideSoftKeyboard(mActivity, mNoInternetTextView);
                return false;
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the application-wide listener so no connectivity callback reaches this fragment
        // after it is destroyed.
        BelmelorPatientApplication.getInstance().setConnectivityListener(null);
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

    /**
     * Callback method when connectivity status changes
     * @param isConnected: flag which represents connectivity status
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {

        Log.d(TAG, "onNetworkConnectionChanged(), ISConnected: " + isConnected);

        // A disconnect shows the no-internet text and leaves the list alone; a reconnect hides the
        // text and refetches, which rebuilds the adapter.
        internetLayoutVisibility(isConnected, false);
        if (isConnected) {
            fetchLocalityFromServer();
        }
    }
}
