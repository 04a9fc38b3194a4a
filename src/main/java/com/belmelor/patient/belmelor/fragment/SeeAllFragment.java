/*
 * Fetches the specializations that match a search string from the server and lists them in a
 * RecyclerView. The search string comes from the arguments in onCreate and can be replaced later
 * through getUpdatedSearchString. fetchData runs once when the view is created and again each time
 * the fragment is un-hidden. Each run parses the JSON reply into mSpecializationsArrayList. The
 * mOnHiddenCalled flag then decides whether a new adapter is built or the existing one only gets
 * new data.
 */
package com.belmelor.patient.belmelor.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.adapter.SeeAllSpecializationListAdapter;
import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.belmelor.patient.belmelor.constants.UrlConstants;
import com.belmelor.patient.belmelor.helper.DialogUtils;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.model.Specializations;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

/* SeeAllFragment is used for showing the search data
 from the get all specializations api*/

public class SeeAllFragment extends Fragment {
    private static final String TAG = SeeAllFragment.class.getSimpleName();

    private static final String KEY_SEARCH_STRING = "search_string";

    private RecyclerView mRecyclerView;

    private ArrayList<Specializations> mSpecializationsArrayList;

    private String mSearchString;

    private ProgressDialog mProgressDialog;

    private SeeAllSpecializationListAdapter mSeeAllSpecializationListAdapter;

    /**
     * Set to true the first time the fragment is un-hidden and never reset, so every fetch after
     * that tries to reuse the adapter.
     */
    private boolean mOnHiddenCalled;


    // fetch the specializations data from rest api
    private void fetchData() {

        Log.d(TAG, "fetchData()");

        mProgressDialog = DialogUtils.showProgressDialog(getContext(), getString(R.string.please_wait));

        // mSearchString must be non-null here because toLowerCase is called on it. Its
        // lower-cased, encoded form replaces the "<searchstring>" placeholder in the URL.
        String fetchSymptomsUrl = UrlConstants.GET_ALL_SPECIALIZATIONS_URL.replace("<searchstring>", KeyUtils.encodeSearchText(mSearchString.toLowerCase()));

        StringRequest stringRequest = new StringRequest(Request.Method.GET, fetchSymptomsUrl,
                response -> {
                    Log.d(TAG, "fetchData(), Response is: " + response);
                    // The dialog is dismissed before parsing, so it closes even when the reply
                    // cannot be parsed.
                    mProgressDialog.dismiss();
                    try {
                        Gson gson = new Gson();
                        Type listType = new TypeToken<ArrayList<Specializations>>() {
                        }.getType();

                        // If the reply is not a JSON array of specializations, this throws and the
                        // catch below only logs and reports it to Crashlytics, leaving the
                        // previous list and adapter as they were.
                        mSpecializationsArrayList = gson.fromJson(response, listType);
                        // Once the fragment has been shown again, the adapter that the list shows
                        // is reused and only its data is swapped; without one a new one is set.
                        if (mOnHiddenCalled && mSeeAllSpecializationListAdapter != null
                                && mRecyclerView.getAdapter() == mSeeAllSpecializationListAdapter) {
                            mSeeAllSpecializationListAdapter.updateSpecializationData(mSpecializationsArrayList, mSearchString);
                        } else {
                            setAdapter();
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "fetchData(), Exception occurred: " + e.toString());
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                },
                error -> {
                    Log.d(TAG, "fetchData(), Error occurred: " + error.toString());
                    mProgressDialog.dismiss();
                    // A failure that arrives after the screen has gone shows nothing.
                    if (!isAdded()) {
                        return;
                    }
                    // Confirming the alert navigates back out of this screen.
                    KeyUtils.showAlertDialog(() -> getActivity().onBackPressed(), getString(R.string.server_request_failure), getContext(), getResources().getString(R.string.ok));
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // Volley asks for the headers when it sends the request, so the token is read from
                // KeyUtils at that moment.
                return KeyUtils.putTokenIntoHeader(getContext());
            }
        };

        int socketTimeout = 30000;// 30 seconds, no retries
        // The timeout is in milliseconds: 30000 gives the 30 seconds.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);

        // Add the request to the volley queue
        BelmelorPatientApplication.getInstance().addToRequestQueue(stringRequest);

    }

    /**
     * Needs a RecyclerView with id show_search_recycler_view in the inflated layout. The default
     * LinearLayoutManager gives a vertical list.
     */
    private void initViews(View view) {

        Log.d(TAG, "initViews(), Initializing views");

        mRecyclerView = view.findViewById(R.id.show_search_recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);

        Button tryAgain = view.findViewById(R.id.try_again);

        tryAgain.setOnClickListener(v -> {
        });
    }

    /**
     * The search string is kept in the arguments Bundle, which the framework restores when it
     * recreates the fragment, and onCreate reads it back.
     */
    public static SeeAllFragment newInstance(String searchString) {
        Log.d(TAG, "newInstance()");
        Bundle args = new Bundle();

        args.putString(KEY_SEARCH_STRING, searchString);

        SeeAllFragment fragment = new SeeAllFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private void setAdapter() {
        Log.d(TAG, "setAdapter()");

        // Builds a new adapter each call and keeps a reference, so later fetches can detect it
        // with an identity check on the RecyclerView's adapter.
        mSeeAllSpecializationListAdapter = new SeeAllSpecializationListAdapter(getActivity(), mSpecializationsArrayList, mSearchString);
        mRecyclerView.setAdapter(mSeeAllSpecializationListAdapter);
    }

    public void getUpdatedSearchString(String newSearchString) {
        Log.d(TAG, "getUpdatedSearchString(), SearchString: " + newSearchString);
        // Only stores the value. It takes effect on the next fetchData, when the fragment is
        // un-hidden again or its view is recreated.
        mSearchString = newSearchString;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        // Without arguments, mSearchString stays null.
        if (getArguments() != null) {
            mSearchString = getArguments().getString(KEY_SEARCH_STRING);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "onCreateView()");
        View view = inflater.inflate(R.layout.show_search_fragment_layout, container, false);

        // Initialize the view
        initViews(view);

        // get the data from server
        fetchData();

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged(), IsHidden: " + hidden);
        // Only becoming visible triggers a refetch. Hiding does nothing beyond the super call.
        if (!hidden) {
            mOnHiddenCalled = true;
            fetchData();
        }
    }
}
