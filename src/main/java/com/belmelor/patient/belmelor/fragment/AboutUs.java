/*
 * Shows the app's about page and, on request, the terms-and-conditions or privacy-policy text
 * fetched from the server, inside a fragment hosted by DashboardActivity. Three layouts share one
 * view: the about content, the document screen and a no-connection screen. toggleScreens makes one
 * of them visible, records it in mScreenPosition and sets the activity's toolbar title. A tap on
 * terms or privacy sets mPrivacyClicked, checks connectivity, switches screens and starts a Volley
 * request whose response fills the justified text view. Back presses go from the document or
 * no-connection screen to the about screen, and from there out of the fragment to the previously
 * shown one, re-checking the matching bottom navigation item.
 */
package com.belmelor.patient.belmelor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.DashboardActivity;
import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.belmelor.patient.belmelor.constants.UrlConstants;
import com.belmelor.patient.belmelor.helper.BackPressInterFace;
import com.belmelor.patient.belmelor.helper.ConnectivityUtils;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Map;

import me.biubiubiu.justifytext.library.JustifyTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the privacy, terms and try-again views, and as a
 * BackPressInterFace so the activity can hand back presses to onBackPressHandle.
 */
public class AboutUs extends Fragment implements BackPressInterFace, View.OnClickListener {

    public static final String TAG = AboutUs.class.getSimpleName();
    /**
     * Screen codes stored in mScreenPosition; toggleScreens matches them by their literal values
     * 0, 1 and 2, so changing a value here means changing its case there too.
     */
    private final int CONDITIONS = 0;
    private final int INTERNET = 1;
    private final int ABOUT = 2;
    /**
     * Set in onAttach only when the host is a DashboardActivity and cleared in onDetach, which is
     * why callbacks check it for null.
     */
    private DashboardActivity mDashBoardActivity;
    private JustifyTextView mTermsAndConditionsTextView;
    /**
     * True after the privacy view was tapped, false after terms; try-again uses it to pick which
     * document to reload, and the response listener uses it to drop answers for the other
     * document.
     */
    private boolean mPrivacyClicked;
    private ProgressBar mProgressBar;
    private LinearLayout mTermsAndPrivacyLayout;
    private LinearLayout mInternetLayout;
    private ScrollView mAboutUsLayout;
    /**
     * Last screen code passed to toggleScreens; onBackPressHandle reads it to choose between
     * returning to the about screen and leaving the fragment.
     */
    private int mScreenPosition;
    private ScrollView mScrollView;
    private View.OnClickListener mActionBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mDashBoardActivity != null) {
                mDashBoardActivity.onBackPressed();
            }
        }
    };

    /**
     * Creates the fragment without an argument bundle, since it needs no input to start.
     */
    public static AboutUs newInstance() {
        Log.d(TAG, "newInstance(): newInstance called");
        return new AboutUs();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Any other host leaves the reference null.
        if (context instanceof DashboardActivity) {
            mDashBoardActivity = (DashboardActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mDashBoardActivity = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate(): onCreate called");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView(): onCreateView called");
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View currentView = inflater.inflate(R.layout.app_description, container, false);
        initViewLayouts(currentView);
        return currentView;
    }

    private void initViewLayouts(View currentView) {
        mAboutUsLayout = currentView.findViewById(R.id.about_us);
        mTermsAndPrivacyLayout = currentView.findViewById(R.id.fragment_terms_and_conditions);
        mInternetLayout =  currentView.findViewById(R.id.about_us_internet_layout);

        mTermsAndConditionsTextView = currentView.findViewById(R.id.justify_text_view);
        JustifyTextView mDescriptionJustifyTextView = currentView.findViewById(R.id.about_content);

        mProgressBar = currentView.findViewById(R.id.terms_progress_bar);
        // Hidden until a document request starts.
        mProgressBar.setVisibility(View.GONE);
        // Appends a trailing newline to the about text taken from the layout before setting it
        // back.
        String about = mDescriptionJustifyTextView.getText().toString();
        about += "\n";
        mDescriptionJustifyTextView.setText(about);

        TextView privacyTv = currentView.findViewById(R.id.privacy);
        // Places the arrow drawable on the end side of the label, which follows the layout
        // direction.
        privacyTv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(mDashBoardActivity, R.drawable.arrow_black), null);
        privacyTv.setOnClickListener(this);

        TextView termsTv = currentView.findViewById(R.id.terms);
        termsTv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(mDashBoardActivity, R.drawable.arrow_black), null);
        termsTv.setOnClickListener(this);

        TextView tryAgain = currentView.findViewById(R.id.try_again);
        tryAgain.setOnClickListener(this);

        TextView version = currentView.findViewById(R.id.version_no);
        // The format puts the version label resource before the fixed number 1.7.4.
        version.setText(String.format("%s 1.7.4", getResources().getString(R.string.version)));
        mScrollView = currentView.findViewById(R.id.about_us_scroll_view);
    }

    /**
     * Clearing the text first keeps the previous document from showing while the new one loads;
     * togglePage true requests terms, false requests privacy.
     */
    private void doBackGroundWork(boolean togglePage) {
        mTermsAndConditionsTextView.setText("");
        fetchTermsOrPrivacyFromNetwork(togglePage);
    }

    private void fetchTermsOrPrivacyFromNetwork(boolean fetchTerms) {
        Log.d(TAG, "fetchTermsFromNetwork()");
        String url = fetchTerms ? UrlConstants.GET_TERMS_AND_CONDITIONS : UrlConstants.GET_PATIENT_PRIVACY_POLICY;
        url = KeyUtils.replacingSpaceWithPercentileTwenty(url);
        // The spinner stays until a current response or an error hides it; a response dropped as
        // stale leaves it for the newer request to clear.
        mProgressBar.setVisibility(View.VISIBLE);
        Request<JSONArray> jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d(TAG, "fetchTermsFromNetwork(), Response is: " + response.toString());
                // A response for the document that is no longer selected is ignored.
                if (fetchTerms == mPrivacyClicked) {
                    // For example, a terms request (fetchTerms true) that finishes after the user
                    // tapped privacy meets mPrivacyClicked true, so it returns here without
                    // touching the text or the spinner.
                    return;
                }
                String key = "termsandcondition";
                // An empty array leaves the cleared text blank and only hides the spinner;
                // otherwise the first object holds the document under the key for the requested
                // type.
                if (response.length() > 0) {
                    try {
                        JSONObject object = response.getJSONObject(0);
                        key = fetchTerms ? "termsandcondition" : "patient_privacypolicy";
                        String temp = object.getString(key);
                        mTermsAndConditionsTextView.setText(temp);
                        mScrollView.scrollTo(0, 0);
                    } catch (JSONException e) {
                        Log.d(TAG, "fetchTermsFromNetwork(), Exception occurred: " + e.toString());
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }
                mProgressBar.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "fetchTermsFromNetwork(), Error is: " + error.toString());
                mProgressBar.setVisibility(View.GONE);

                // Dismissing the failure dialog runs the activity's back handling, if the fragment
                // is still attached.
                Runnable onPositiveBtnClick = new Runnable() {
                    @Override
                    public void run() {
                        if (mDashBoardActivity != null) {
                            mDashBoardActivity.onBackPressed();
                        }
                    }
                };
                if (mDashBoardActivity != null) {
                    KeyUtils.showAlertDialog(onPositiveBtnClick, getString(R.string.server_request_failure), mDashBoardActivity, getResources().getString(R.string.ok));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Each request carries the token headers KeyUtils builds from the current
                // activity.
                return KeyUtils.putTokenIntoHeader(getActivity());
            }
        };

        // 30-second timeout; with a maximum retry count of -1, Volley's DefaultRetryPolicy has no
        // attempt left after the first failure, so a timeout goes straight to the error listener.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the request queue held by the application instance.
        BelmelorPatientApplication.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick: ");
        // An open floating action menu is closed before the click itself is handled.
        if (mDashBoardActivity.mIsFabOpen) {
            mDashBoardActivity.animateFAB();
        }
        if (mDashBoardActivity == null) {
            Log.d(TAG, "onClick() mDashboardActivity is null");
            return;
        }
        String title;
        // The privacy and terms branches differ only in the flag, title and document requested;
        // without connectivity they show the no-connection screen and make no request.
        if (v.getId() == R.id.privacy) {
            Log.d(TAG, "onClick: " + mDashBoardActivity.mPreviousFragment);
            mPrivacyClicked = true;
            if (!ConnectivityUtils.isInternetAvailable(mDashBoardActivity)) {
                title = getString(R.string.privacy);
                toggleScreens(INTERNET, title);
            } else {
                title = getString(R.string.privacy);
                toggleScreens(CONDITIONS, title);
                doBackGroundWork(false);
            }
        } else if (v.getId() == R.id.terms) {
            Log.d(TAG, "onClick: " + mDashBoardActivity.mPreviousFragment);
            mPrivacyClicked = false;
            if (!ConnectivityUtils.isInternetAvailable(mDashBoardActivity)) {
                title = getString(R.string.terms_conditions);
                toggleScreens(INTERNET, title);
            } else {
                title = getString(R.string.terms_conditions);
                toggleScreens(CONDITIONS, title);
                doBackGroundWork(true);
            }
        } else if (v.getId() == R.id.try_again) {
            // Try-again stays on the no-connection screen while still offline, and otherwise
            // reloads whichever document was last chosen.
            if (!ConnectivityUtils.isInternetAvailable(mDashBoardActivity)) {
                return;
            }
            if (!mPrivacyClicked) {
                title = getString(R.string.terms);
                toggleScreens(CONDITIONS, title);
                doBackGroundWork(true);
            } else {
                title = getString(R.string.privacy);
                toggleScreens(CONDITIONS, title);
                doBackGroundWork(false);
            }
        }
    }

    /**
     * Hides all three layouts and shows the dashboard toolbar first, so only the chosen layout
     * ends up visible; the no-connection case then hides the toolbar again. An unknown code leaves
     * every layout hidden but still records the code and title.
     */
    private void toggleScreens(int screenPosition, String title) {
        mAboutUsLayout.setVisibility(View.GONE);
        mInternetLayout.setVisibility(View.GONE);
        mDashBoardActivity.showToolBarForDashboard();
        mTermsAndPrivacyLayout.setVisibility(View.GONE);
        mScreenPosition = screenPosition;
        switch (screenPosition) {
            case 0:
                //Visibility TermsAndPrivacyLayout on
                mTermsAndPrivacyLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                //Visibility InternetLayout on
                mInternetLayout.setVisibility(View.VISIBLE);
                mDashBoardActivity.hideToolBarForDashboard();
                break;
            case 2:
                //Visibility AboutUsLayout on
                mAboutUsLayout.setVisibility(View.VISIBLE);
                break;
        }
        mDashBoardActivity.mToolbarLogoTv.setText(title);

    }

    @Override
    public void onCreateOptionMenuHandle() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again it starts from the about screen, whatever screen
        // it was left on.
        if (!hidden) {
            toggleScreens(ABOUT, getString(R.string.about_us));
        }
    }

    @Override
    public void onBackPressHandle() {
        Log.d(TAG, "onBackPressHandle(), Current Visible Fragment: " + mDashBoardActivity.mCurrentVisibleFragment);
        // From a document or no-connection screen, back returns to the about screen; only from the
        // about screen does it leave the fragment.
        switch (mScreenPosition) {
            case ABOUT:
                exitAboutUsFragment();
                break;

            case CONDITIONS:
            case INTERNET:
                toggleScreens(ABOUT, getString(R.string.about_us));
                break;
        }
    }

    private void exitAboutUsFragment() {
        // Hides the fragment the activity marks as visible, then shows the previous fragment
        // unless there is none or it is the dashboard, in which case the dashboard is shown with
        // its toolbar hidden.
        mDashBoardActivity.hideFragment(mDashBoardActivity.mCurrentVisibleFragment);
        if (mDashBoardActivity.mPreviousFragment != null && mDashBoardActivity.mPreviousFragment != mDashBoardActivity.mDashboardFragment) {

            handleNavigationItemSelected();

            mDashBoardActivity.showFragment(mDashBoardActivity.mPreviousFragment);
        } else {
            mDashBoardActivity.showFragment(mDashBoardActivity.mDashboardFragment);
            mDashBoardActivity.hideToolBarForDashboard();
        }
    }

    private void handleNavigationItemSelected() {
        Log.d(TAG, "handleNavigationItemSelected: ");
        // Checks the bottom navigation item for the previous fragment's section: index 1 for
        // health records, 2 for member screens, 0 for appointments; any other fragment leaves the
        // selection unchanged.
        if (mDashBoardActivity.mPreviousFragment instanceof HealthRecordsFragment || mDashBoardActivity.mPreviousFragment instanceof HealthRecordsByDoctorFragment) {
            mDashBoardActivity.mBottomNavigationView.getMenu().getItem(1).setChecked(true);
        }
        if (mDashBoardActivity.mPreviousFragment instanceof MemberProfileFragment
                || mDashBoardActivity.mPreviousFragment instanceof MemberFragment
                || mDashBoardActivity.mPreviousFragment instanceof MemberViewFragment) {
            mDashBoardActivity.mBottomNavigationView.getMenu().getItem(2).setChecked(true);
        }
        if (mDashBoardActivity.mPreviousFragment instanceof MyAppointmentsFragment) {
            mDashBoardActivity.mBottomNavigationView.getMenu().getItem(0).setChecked(true);
        }
    }
}
