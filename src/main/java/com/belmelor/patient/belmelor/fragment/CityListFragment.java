/*
 * Loads the cities of one state from the server, lists them, and passes the chosen city back to
 * the host activity. newInstance puts the state name into the arguments. onCreate reads it and,
 * after a connectivity check, starts the request, and the Volley callbacks fill mCitiesArrayList
 * and rebuild the RecyclerView adapter. Showing the fragment again after it was hidden repeats the
 * check and the request, and hiding it clears the name and the list. The host must implement
 * CityItemNameInterface, which receives the chosen city joined to the state name.
 */
package com.belmelor.patient.belmelor.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.belmelor.patient.belmelor.adapter.CityListAdapter;
import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.belmelor.patient.belmelor.constants.UrlConstants;
import com.belmelor.patient.belmelor.helper.ConnectivityUtils;
import com.belmelor.patient.belmelor.helper.DialogUtils;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.model.Cities;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class CityListFragment extends Fragment implements CityListAdapter.CityListClick {

    /**
     * This string is both the arguments key and the placeholder in the district URL template that
     * the state name replaces.
     */
    private static final String KEY_STATE_NAME = "<State_Name>";
    String selectedStateName;
    /**
     * Each fetch fills this list, which is shared with the adapter. It is emptied before every
     * request, when the fragment is hidden, and when the no-internet dialog's action runs.
     */
    private List<Cities> mCitiesArrayList = new ArrayList<>();
    private RecyclerView mCityListRecyclerView;
    private TextView mNoResultView;
    private CityListAdapter mCityListAdapter;
    private Context mContext;
    private ProgressDialog mProgressDialog;
    private TextView mSelectedStateView;
    private View mView;
    private CityItemNameInterface mCityItemNameInterface;

    private void fetchDistrictListFromServer(final String stateName) {

        final String districtListURL = UrlConstants.GET_SEARCH_DISTRICT_URL;
        mCitiesArrayList.clear();
        // The placeholder is replaced by the state name, and the whole URL is then passed to
        // KeyUtils.replacingSpaceWithPercentileTwenty.
        final String url = KeyUtils.replacingSpaceWithPercentileTwenty(districtListURL.replace(KEY_STATE_NAME, stateName));

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray cities) {

                // A non-empty array shows the list views and the state label. An empty one hides
                // them and shows the no-result text.
                if (cities.length() > 0) {
                    mNoResultView.setVisibility(View.GONE);
                    mSelectedStateView.setVisibility(View.VISIBLE);
                    mSelectedStateView.setText(selectedStateName);
                    mCityListRecyclerView.setVisibility(View.VISIBLE);
                    mView.setVisibility(View.VISIBLE);
                    Gson gson = new Gson();
                    for (int i = 0; i < cities.length(); i++) {
                        try {
                            // Each element is read as a string and parsed by Gson into Cities. An
                            // element that getString rejects is reported to Crashlytics and
                            // skipped, so the list can be shorter than the array.
                            Cities city = gson.fromJson(cities.getString(i), Cities.class);
                            mCitiesArrayList.add(city);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                    // A new layout manager and adapter are built on every successful response, so
                    // the notify call that follows applies to an adapter that already holds the
                    // full list.
                    setAdapterData();
                    mCityListAdapter.notifyDataSetChanged();
                } else {
                    mCityListRecyclerView.setVisibility(View.GONE);
                    mSelectedStateView.setVisibility(View.GONE);
                    mNoResultView.setVisibility(View.VISIBLE);
                    mNoResultView.setText(mContext.getString(R.string.no_result_found));
                }

                // The progress dialog is dismissed on success and on failure alike.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                // On failure only the no-result view changes, now showing the failure text; the
                // list views keep whatever visibility they had.
                mNoResultView.setVisibility(View.VISIBLE);
                mNoResultView.setText(mContext.getString(R.string.server_request_failure));

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Each request sends the headers that KeyUtils.putTokenIntoHeader builds from the
                // attached context.
                return KeyUtils.putTokenIntoHeader(mContext);
            }
        };

        // The timeout is 30 seconds. With a maximum retry count of -1, Volley's DefaultRetryPolicy
        // gives up at the first timeout, so the request is sent once and the backoff multiplier of
        // 1.0 has no effect.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 1.0f));
        BelmelorPatientApplication.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    public static CityListFragment newInstance(String stateName) {

        CityListFragment districtListFragment = new CityListFragment();
        Bundle bundle = new Bundle();
        // The name travels in the arguments so that onCreate can read it back.
        bundle.putString(KEY_STATE_NAME, stateName);
        districtListFragment.setArguments(bundle);
        return districtListFragment;
    }

    private void setAdapterData() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mCityListRecyclerView.setLayoutManager(linearLayoutManager);
        mCityListAdapter = new CityListAdapter(this, mCitiesArrayList);
        mCityListRecyclerView.setAdapter(mCityListAdapter);
    }

    @Override
    public void CityItemClick(String cityName) {

        // The host gets the city and the state joined by a hyphen; for example, city Springfield
        // in state Ohio gives "Springfield-Ohio".
        mCityItemNameInterface.cityNameSelected(cityName + "-" + selectedStateName);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The host must implement CityItemNameInterface, or this cast throws a ClassCastException.
        // onDetach clears the reference.
        mCityItemNameInterface = (CityItemNameInterface) mContext;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            this.selectedStateName = getArguments().getString(KEY_STATE_NAME);
        }

        // This is the action for the no-internet dialog: it empties the list and leaves the
        // fragment through the activity's back handling.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                mCitiesArrayList.clear();
                getActivity().onBackPressed();
            }
        };

        // Without a connection no request is made and only the dialog is shown. Otherwise a
        // progress dialog stays up until one of the callbacks dismisses it.
        if (!ConnectivityUtils.isInternetAvailable(mContext)) {
            DialogUtils.noInternetAvailableDialog(runnable, mContext);
        } else {
            mProgressDialog = DialogUtils.showProgressDialog(mContext, getString(R.string.please_wait));
            fetchDistrictListFromServer(this.selectedStateName);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.city_list_fragment, container, false);
        mCityListRecyclerView = (RecyclerView) view.findViewById(R.id.citylist_recyclerview);
        mNoResultView = (TextView) view.findViewById(R.id.no_result_text);
        mSelectedStateView = (TextView) view.findViewById(R.id.selected_state);
        // mView is the container that the success path makes visible and that a re-show hides
        // before fetching again.
        mView = view.findViewById(R.id.city_view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCityItemNameInterface = null;
    }

    /*
This method will be called when city list fragment is shown or hidden
 */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // When the fragment is shown again, the old city view and state label are cleared before
        // the new request, so earlier results do not stay on screen while it loads.
        if (!hidden) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    mCitiesArrayList.clear();
                    getActivity().onBackPressed();
                }
            };

            if (!ConnectivityUtils.isInternetAvailable(mContext)) {
                DialogUtils.noInternetAvailableDialog(runnable, mContext);
            } else {
                mView.setVisibility(View.GONE);
                mSelectedStateView.setText("");
                mProgressDialog = DialogUtils.showProgressDialog(mContext, getString(R.string.please_wait));
                fetchDistrictListFromServer(this.selectedStateName);
            }
        } else {

            // Hiding forgets the state name and the cities. The next show fetches with whatever
            // selectedStateName holds then, which is empty unless something sets it in between.
            selectedStateName = "";
            mCitiesArrayList.clear();
        }
    }

    /**
     * The host activity implements this to receive the selected city in "city-state" form.
     */
    public interface CityItemNameInterface {

        void cityNameSelected(String cityName);
    }

}
