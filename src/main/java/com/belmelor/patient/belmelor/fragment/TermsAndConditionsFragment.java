/*
 * Shows either the terms and conditions or the privacy policy inside LoginActivity, chosen by a
 * boolean argument that newInstance sets and onCreate reads. onCreateView finds the views,
 * installs the toolbar as the activity's action bar and starts a Volley GET. The same flag picks
 * the key under which the first object of the returned array supplies the text. A failure shows an
 * alert whose button navigates back. updateData switches the flag on an existing instance and
 * refetches, while onHiddenChanged clears the text on hide and scrolls to the top on show.
 */
package com.belmelor.patient.belmelor.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.LoginActivity;
import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.belmelor.patient.belmelor.constants.UrlConstants;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Map;

import me.biubiubiu.justifytext.library.JustifyTextView;

import org.json.JSONArray;
import org.json.JSONException;

public class TermsAndConditionsFragment extends Fragment {

    private static final String TAG = TermsAndConditionsFragment.class.getSimpleName();
    private static final String KEY_TERMS_AND_CONDITIONS = "terms_and_conditions";
    private ProgressBar mProgressBar;
    private JustifyTextView mTextView;
    private boolean mIsTermsAndConditions;
    private Toolbar mTermsAndConditionsToolbar;
    private ActionBar mActionBar;
    /**
     * Cast from getActivity() in onCreate, so the host must be a LoginActivity; it supplies the
     * action bar and back navigation.
     */
    private LoginActivity mActivity;
    private TextView mToolbarHeading;
    private ScrollView mTermsConditionsScrollView;


    /**
     * Hides the up arrow, shows it again after 800 ms and triggers back navigation at once.
     * mActionBar must already be set, and setToolbarView sets it before this listener is attached.
     */
    private View.OnClickListener mActionBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            mActionBar.setDisplayHomeAsUpEnabled(false);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mActionBar.setDisplayHomeAsUpEnabled(true);
                    handler.removeCallbacks(this);
                }
            }, 800);
            mActivity.onBackPressed();
        }
    };

    public TermsAndConditionsFragment() {
    }

    /**
     * Fetch terms and conditions or privacy and policy according to the given flag
     */
    private void fetchTermsOrPrivacyFromNetwork(boolean isTermsAndConditions) {

        Log.d(TAG, "fetchTermsFromNetwork(), IsTermsAndConditions: " + isTermsAndConditions);
        // Shown for each fetch, including those from updateData, and hidden by both callbacks.
        mProgressBar.setVisibility(View.VISIBLE);

        // Example: true selects GET_TERMS_AND_CONDITIONS and false selects
        // GET_PATIENT_PRIVACY_POLICY; the same flag later picks the JSON key.
        String url = isTermsAndConditions ? UrlConstants.GET_TERMS_AND_CONDITIONS : UrlConstants.GET_PATIENT_PRIVACY_POLICY;
        url = KeyUtils.replacingSpaceWithPercentileTwenty(url);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Log.d(TAG, "fetchTermsFromNetwork(), Response is: " + response.toString());
                        String responseText = null;
                        if (response.length() > 0) {

                            try {
                                // Only element 0 is read: with true the text comes from its
                                // "termsandcondition" field, with false from
                                // "patient_privacypolicy". A missing field or a non-object element
                                // throws JSONException and leaves the previous text in place, and
                                // an empty array also leaves it unchanged.
                                responseText = response.getJSONObject(0).getString(isTermsAndConditions ? "termsandcondition" : "patient_privacypolicy");
                                mTextView.setText(responseText);
                            } catch (JSONException e) {

                                Log.d(TAG, "fetchTermsFromNetwork(), Exception occurred: " + e.toString());
                                FirebaseCrashlytics.getInstance().recordException(e);
                                e.printStackTrace();
                            }
                        }

                        // Reached on every success path, including an empty array or a parse
                        // failure.
                        mProgressBar.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.d(TAG, "fetchTermsFromNetwork(), Error is: " + error.toString());
                        // Hidden before the isAdded check, so the bar is hidden even when no alert
                        // follows.
                        mProgressBar.setVisibility(View.GONE);
                        // A failure that arrives after the screen has gone shows nothing.
                        if (!isAdded()) {
                            return;
                        }

                        // The alert's single button runs mActivity.onBackPressed, leaving the
                        // screen instead of retrying.
                        KeyUtils.showAlertDialog(new Runnable() {
                            @Override
                            public void run() {
                                mActivity.onBackPressed();
                            }
                        }, getString(R.string.server_request_failure), getActivity(), getResources().getString(R.string.ok));
                    }

                }) {
            @Override
            public Map<String, String> getHeaders() {
                // Volley builds the headers when it sends the request, using getActivity() rather
                // than the stored mActivity.
                return KeyUtils.putTokenIntoHeader(getActivity());
            }

        };

        // 30000 ms timeout with a maximum retry count of -1, which under Volley's
        // DefaultRetryPolicy means no retry.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000, -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        BelmelorPatientApplication.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Initialize views
     */
    private void initViews(View view) {

        Log.d(TAG, "initViews(), Initializing views");
        mTermsAndConditionsToolbar = view.findViewById(R.id.terms_conditions_toolbar);
        mTextView = view.findViewById(R.id.justify_terms_text_view);
        mToolbarHeading = view.findViewById(R.id.heading);
        mTermsConditionsScrollView = view.findViewById(R.id.terms_conditions_scroll_view);
        mProgressBar = view.findViewById(R.id.login_terms_progress_bar);
        // Stays hidden until the fetch starts; onCreateView runs initViews before the fetch.
        mProgressBar.setVisibility(View.GONE);
        // Relies on mIsTermsAndConditions having been read in onCreate, which runs before
        // onCreateView.
        setToolbarHeading();
    }

    /**
     * Create instance of TermsAndConditionsFragment by passing boolean value
     *
     * @param isTermsAndConditions: boolean value, true then terms and conditions, else privacy policy
     * @return :- instance of TermsAndConditionsFragment
     */
    public static TermsAndConditionsFragment newInstance(boolean isTermsAndConditions) {

        Log.d(TAG, "newInstance(), isTermsAndConditions: " + isTermsAndConditions);
        TermsAndConditionsFragment termsAndConditionsFragment = new TermsAndConditionsFragment();
        Bundle bundle = new Bundle();
        // Read back in onCreate to choose the document.
        bundle.putBoolean(KEY_TERMS_AND_CONDITIONS, isTermsAndConditions);
        termsAndConditionsFragment.setArguments(bundle);
        return termsAndConditionsFragment;
    }

    /**
     * Set toolbar action listener
     */
    private void setToolBarToggle() {

        Log.d(TAG, "setToolBarToggle(), Configuring toolbar");
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(true);
        // Attached only when an action bar exists, because setToolbarView calls setToolBarToggle
        // inside its null check.
        mTermsAndConditionsToolbar.setNavigationOnClickListener(mActionBackListener);
    }

    /**
     * Set toolbar heading
     */
    private void setToolbarHeading() {

        mToolbarHeading.setText(mIsTermsAndConditions ? getString(R.string.terms_conditions) : getString(R.string.privacy_policy));
    }

    /**
     * Configure toolbar
     */
    private void setToolbarView() {

        Log.d(TAG, "setToolbarView(), Configuring toolbar");
        // setSupportActionBar has to come first; getSupportActionBar then returns the action bar
        // built around this toolbar.
        mActivity.setSupportActionBar(mTermsAndConditionsToolbar);
        mActionBar = mActivity.getSupportActionBar();
        if (mActionBar != null) {
            setToolBarToggle();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate(), onCreate called");
        mActivity = (LoginActivity) getActivity();
        // Without arguments the flag keeps its default of false, which selects the privacy policy.
        if (getArguments() != null) {
            mIsTermsAndConditions = getArguments().getBoolean(KEY_TERMS_AND_CONDITIONS);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView(), onCreateView called");
        View view = inflater.inflate(R.layout.fragment_terms_and_conditions, container, false);
        initViews(view);
        // The order matters: setToolbarView needs the toolbar found by initViews, and the fetch
        // needs mProgressBar and mTextView.
        setToolbarView();
        fetchTermsOrPrivacyFromNetwork(mIsTermsAndConditions);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Shown again: the text starts from the top.
            mTermsConditionsScrollView.scrollTo(0, 0);
        } else {
            // On hide the old text is cleared, so when updateData reloads the fragment it stays
            // blank until the new response arrives.
            mTextView.setText("");
        }
    }

    /**
     * Update data of fragment by again fetching data from server
     *
     * @param isTermsAndConditions: boolean value
     */
    public void updateData(boolean isTermsAndConditions) {

        Log.d(TAG, "updateData(), IsTermsAndConditions: " + isTermsAndConditions);
        // Must run after onCreateView, since the helpers write to mToolbarHeading, mProgressBar
        // and mTextView. The heading changes at once, while the body waits for the network.
        this.mIsTermsAndConditions = isTermsAndConditions;
        setToolbarHeading();
        fetchTermsOrPrivacyFromNetwork(this.mIsTermsAndConditions);
    }
}
