/*
 * Shows doctors to a patient, either as one full list (mode 0) or through a search box (modes 1
 * and 2, which differ only in the intnl_search flag sent). Each request is a Volley POST whose
 * body is encrypted with the symmetric key from KeyUtils. When no key is held, the fragment first
 * calls KeyUtils.updatePublicKeyToServer with itself as the callback and an api name, and
 * onSuccess reruns the matching fetch. Responses are decrypted, parsed with Gson into
 * mDoctorDetailLists and shown through the adapter, a no-results message or the error and
 * try-again views, with a shimmer placeholder during loading. The host must implement
 * DoctorListSearchInterface, which receives item taps, and the mode comes from arguments set by
 * newInstance.
 */
package com.belmelor.patient.belmelor.fragment;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.DashboardActivity;
import com.belmelor.patient.belmelor.adapter.DoctorListSearchAdapter;
import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.belmelor.patient.belmelor.constants.UrlConstants;
import com.belmelor.patient.belmelor.helper.ApiInterface;
import com.belmelor.patient.belmelor.helper.BackPressInterFace;
import com.belmelor.patient.belmelor.helper.ConnectivityUtils;
import com.belmelor.patient.belmelor.helper.EncodeDecodeInstance;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.helper.SessionManagerHelper;
import com.belmelor.patient.belmelor.model.DoctorDetailList;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorListSearchFragment extends Fragment implements DoctorListSearchAdapter.OnItemClickListener, BackPressInterFace,
        View.OnClickListener, ApiInterface {

    /**
     * Used both as the log tag and as the tag under which requests join the application's Volley
     * queue.
     */
    private static final String TAG = DoctorListSearchFragment.class.getSimpleName();
    private static final String HANDLE_FOR_DOCTOR_LIST_API = "handle_for_doctor_list_api";
    /**
     * Key for the search text inside the JSON handed to KeyUtils.updatePublicKeyToServer, which
     * onSuccess reads back to rerun the search.
     */
    private static final String SEARCH_STRING = "search_string";

    private ShimmerFrameLayout mShimmerDoctorNameItemList;
    private RecyclerView mDoctorNameRecyclerView;
    private EditText mSearchDoctor;
    private ImageView mImageClearView;
    private LinearLayout mSearchLinearLayout;
    private TextView mTryAgain, mErrorMessage;

    /**
     * Set for one second by onClick so that repeat taps in that window are ignored.
     */
    private boolean isDoubleClick;
    /**
     * Mode from the arguments: 0 loads the full list with the search box hidden, 1 searches with
     * intnl_search false, 2 searches with intnl_search true; any other value loads nothing.
     */
    private int mHandleForDoctorListApi;
    private Activity mActivity;
    private DoctorListSearchAdapter mDoctorNameListAdapter;
    /**
     * Replaced as a whole by each successful response and still null when initViews builds the
     * adapter; the adapter receives it later through updateList.
     */
    private ArrayList<DoctorDetailList> mDoctorDetailLists;
    /**
     * Set in onAttach from the host and cleared in onDetach.
     */
    private DoctorListSearchInterface mDoctorListSearchInterface;
    private ImageView mBackArrow;
    /**
     * Text handed in through getUpdatedSearchString and typed into the box on each setup that is
     * not a retry.
     */
    private String mSearchString;
    /**
     * Kept so the previous watcher can be removed before a new one is added; otherwise each setup
     * would stack another watcher and one keystroke would start several searches.
     */
    private TextWatcher mSearchTextWatcher;
    /**
     * Newest query sent; search responses and errors for any other query are dropped.
     */
    private String mLastSearchString;


    /**
     * Callers set mErrorMessage's text beforehand, for example the no-connection text or the text
     * set just before a fetch starts. stopShimmer runs first because it makes the list visible,
     * and the list is hidden again afterwards.
     */
    private void errorHandle() {
        Log.d(TAG, "errorHandle: ");
        stopShimmer();
        mTryAgain.setVisibility(VISIBLE);
        mErrorMessage.setVisibility(VISIBLE);
        mDoctorNameRecyclerView.setVisibility(GONE);
        mTryAgain.setOnClickListener(this);
    }

    /**
     * Mode 0 path: posts the session's phone number and shows every doctor returned.
     */
    private synchronized void fetchDoctorDetailFromServer() {
        Log.d(TAG, "fetchDoctorDetailFromServer: ");
        byte[] symmetricKey = KeyUtils.getSymmetricKey();
        // Without a key the list is fetched later: onSuccess with "fetch_doctor_list" calls this
        // method again once the key exchange succeeds.
        if (symmetricKey == null) {
            try {
                KeyUtils.updatePublicKeyToServer(mActivity, this, "fetch_doctor_list", null);
            } catch (Exception e) {
                Log.d(TAG, "fetchDoctorDetailFromServer: ");
                errorHandle();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            SessionManagerHelper sessionManagerHelper = new SessionManagerHelper(mActivity);
            HashMap<String, String> user = sessionManagerHelper.getUserDetails();
            // Android's JSONObject.put drops the key when the value is null, so a missing phone
            // number sends an object without it.
            final String phoneNumber = user.get("phonenumber");
            JSONObject params = new JSONObject();
            Log.d(TAG, "fetchDoctorDetailFromServer: ");
            try {
                params.put("patient_phone_number", phoneNumber);
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
                errorHandle();
                Log.d(TAG, "fetchDoctorDetailFromServer: error ");
                return;
            }
            Log.d(TAG, "fetchDoctorDetailFromServer: ");
            // The body is a JSON object whose "doctor_list" field holds encrypted text that
            // decrypts to a JSON array. The JSONArray parse throws when that text is not an array,
            // which sends control to errorHandle.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstants.GET_ALL_DOCTORS_DETAILS_LIST, response -> {
                Log.d(TAG, "onResponse: " + response);
                byte[] symmetricKey1 = KeyUtils.getSymmetricKey();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    EncodeDecodeInstance instance = EncodeDecodeInstance.getInstance(symmetricKey1);
                    response = instance.decText(jsonObject.getString("doctor_list"));
                    JSONArray jsonArray = new JSONArray(response);
                    Log.d(TAG, " onResponse: " + jsonArray);
                    Type listType = new DoctorListTypeToken(this).getType();
                    mDoctorDetailLists = new Gson().fromJson(response, listType);
                    stopShimmer();
                    if (mDoctorDetailLists.size() > 0) {
                        setDoctorDetailListIntoAdapter();
                    } else {
                        messageForNoDoctorFound();
                    }
                } catch (Exception e) {
                    // Any failure in parsing, decrypting or display ends in the try-again view.
                    errorHandle();
                    e.printStackTrace();
                }
            }, error -> {
                Log.d(TAG, "onErrorResponse: error -" + error.toString());
                errorHandle();
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    // Each attempt carries the token headers built by KeyUtils from the current
                    // activity.
                    return KeyUtils.putTokenIntoHeader(mActivity);
                }

                // Volley calls this while building the request body. If encryption throws, the
                // request fails and its error listener handles it.
                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> params2 = new HashMap<>();
                    EncodeDecodeInstance instance;
                    byte[] symmetricKey2 = KeyUtils.getSymmetricKey();
                    String strEncrypted;
                    try {
                        instance = EncodeDecodeInstance.getInstance(symmetricKey2);
                        strEncrypted = instance.encText(params.toString());
                        Log.d(TAG, "Appt Encrypted: " + strEncrypted);
                        params2.put("doctor_list", strEncrypted);
                    } catch (Exception e) {
                        Log.d(TAG, "fetchLastAddedRecordsFromNetwork :");
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        throw new RuntimeException(e);
                    }
                    return params2;
                }
            };
            // Each attempt times out after 30 seconds, and with a max retry count of -1 Volley
            // makes no further attempt once the first one fails.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            BelmelorPatientApplication.getInstance().addToRequestQueue(stringRequest, TAG);
        }

    }


    /**
     * Search path for modes 1 and 2. searchString is captured by both listeners so that each
     * response can be matched against mLastSearchString.
     */
    private synchronized void fetchInternationalDoctorDetailFromServer(String searchString) {
        Log.d(TAG, "fetchInternationalDoctorDetailFromServer: ");
        // Recorded before any branch, including the key exchange, so that any reply to an earlier
        // query is recognised as stale.
        mLastSearchString = searchString;
        byte[] symmetricKey = KeyUtils.getSymmetricKey();
        if (symmetricKey == null) {
            try {
                // The query travels with the key-exchange call so that onSuccess can resend it
                // unchanged.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(SEARCH_STRING, searchString);
                KeyUtils.updatePublicKeyToServer(mActivity, this, "fetch_doctor_list_by_search", jsonObject);
            } catch (Exception e) {
                Log.d(TAG, "fetchInternationalDoctorDetailFromServer: " + e.toString());
                errorHandle();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {

            JSONObject params = new JSONObject();
            Log.d(TAG, "fetchDoctorDetailFromServer: ");
            try {
                // Mode 1 sends false; every other mode reaching here sends true.
                if (mHandleForDoctorListApi == 1) {
                    params.put("intnl_search", false);
                } else {
                    params.put("intnl_search", true);
                }
                params.put("search_str", searchString);
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
                errorHandle();
                Log.d(TAG, "fetchDoctorDetailFromServer: error ");
                return;
            }
            Log.d(TAG, "fetchInternationalDoctorDetailFromServer: ");

            // The response is wrapped twice: "doctors" decrypts to an object whose "doctor_list"
            // array is serialised again and handed to Gson.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstants.GET_ALL_DOCTORS_DETAILS_INTERNATIONAL_SUPPORT_LIST, response -> {
                Log.d(TAG, "onResponse: " + response);
                // Example: typing "car" and then "card" sends two requests; if the reply for "car"
                // comes last, mLastSearchString is "card", so that reply is ignored and the "card"
                // results stay on screen.
                if (!searchString.equals(mLastSearchString)) {
                    return;
                }
                byte[] symmetricKey1 = KeyUtils.getSymmetricKey();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    EncodeDecodeInstance instance = EncodeDecodeInstance.getInstance(symmetricKey1);
                    response = instance.decText(jsonObject.getString("doctors"));
                    jsonObject = new JSONObject(response);
                    response = jsonObject.getJSONArray("doctor_list").toString();
                    JSONArray jsonArray = new JSONArray(response);
                    Log.d(TAG, " onResponse: " + jsonArray);
                    Type listType = new InternationalDoctorListTypeToken(this).getType();
                    mDoctorDetailLists = new Gson().fromJson(response, listType);
                    stopShimmer();
                    if (mDoctorDetailLists.size() > 0) {
                        setDoctorDetailListIntoAdapter();
                    } else {
                        messageForNoDoctorFound();
                    }
                } catch (Exception e) {
                    Log.d(TAG, "fetchInternationalDoctorDetailFromServer: error" + e.toString());
                    errorHandle();
                    e.printStackTrace();
                }
            }, error -> {
                Log.d(TAG, "fetchInternationalDoctorDetailFromServer: error -" + error.toString());
                // A failure for an older query is ignored so it cannot cover results or loading
                // for the newest one.
                if (!searchString.equals(mLastSearchString)) {
                    return;
                }
                errorHandle();
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    return KeyUtils.putTokenIntoHeader(mActivity);
                }

                @Override
                protected Map<String, String> getParams() {
                    // Volley calls this while building the body; the key is read again at that
                    // point and the encrypted parameters go in the form field "doctors".
                    HashMap<String, String> params2 = new HashMap<>();
                    EncodeDecodeInstance instance;
                    byte[] symmetricKey2 = KeyUtils.getSymmetricKey();
                    String strEncrypted;
                    try {
                        instance = EncodeDecodeInstance.getInstance(symmetricKey2);
                        strEncrypted = instance.encText(params.toString());
                        Log.d(TAG, "Appt Encrypted: " + strEncrypted);
                        params2.put("doctors", strEncrypted);
                    } catch (Exception e) {
                        Log.d(TAG, "fetchInternationalDoctorDetailFromServer :" + e.toString());
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        throw new RuntimeException(e);
                    }
                    return params2;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            BelmelorPatientApplication.getInstance().addToRequestQueue(stringRequest, TAG);
        }

    }

    /**
     * Clears the result and error areas before a load; the shimmer is left alone.
     */
    private void hideViews() {
        Log.d(TAG, "hideViews: ");
        mTryAgain.setVisibility(GONE);
        mErrorMessage.setVisibility(GONE);
        mDoctorNameRecyclerView.setVisibility(GONE);
    }

    /**
     * The adapter is created here but only attached to the RecyclerView once results arrive.
     */
    private void initViews(View view) {
        Log.d(TAG, "initViews: ");
        mShimmerDoctorNameItemList = view.findViewById(R.id.shimmer_layout);
        mDoctorNameRecyclerView = view.findViewById(R.id.doctor_list_recycler_view);
        mTryAgain = view.findViewById(R.id.try_again);
        mErrorMessage = view.findViewById(R.id.error_message);
        mSearchLinearLayout = view.findViewById(R.id.search_doctor);
        mSearchDoctor = view.findViewById(R.id.search_doctor_name_edittext_view);
        mBackArrow = view.findViewById(R.id.back_arrow);
        mBackArrow.setOnClickListener(this);
        mImageClearView = view.findViewById(R.id.clear_text);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        mDoctorNameRecyclerView.setLayoutManager(linearLayoutManager);
        mDoctorNameListAdapter = new DoctorListSearchAdapter(getContext(), mDoctorDetailLists, this);
    }

    private void messageForNoDoctorFound() {
        Log.d(TAG, "messageForNoDoctorFound: ");
        // Mode 0 shows the server-failure text for an empty list; the search modes show
        // no_doctor_list_found, which afterTextChanged matches in order to hide it again.
        mErrorMessage.setText(mHandleForDoctorListApi == 0 ? mActivity.getResources().getString(R.string.server_request_failure) :
                mActivity.getResources().getString(R.string.no_doctor_list_found));
        // The dimension already resolves to pixels with density and font scale applied, so it is
        // set as a pixel size.
        mErrorMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimensionPixelOffset(R.dimen.text_size_14sp));
        stopShimmer();
        mErrorMessage.setVisibility(VISIBLE);
        mDoctorNameRecyclerView.setVisibility(GONE);
    }

    /**
     * Create a newInstance of this fragment and include all information you want to pass onto this fragment
     *
     * @return a new instance of DoctorListSearchFragment fragment
     */
    public static DoctorListSearchFragment newInstance(int handleForDoctorListApi) {
        // The mode goes into the arguments Bundle, which the framework restores when it recreates
        // the fragment.
        Log.d(TAG, "newInstance(): newInstance called");
        DoctorListSearchFragment fragment = new DoctorListSearchFragment();
        Bundle args = new Bundle();
        args.putInt(HANDLE_FOR_DOCTOR_LIST_API, handleForDoctorListApi);
        fragment.setArguments(args);
        return fragment;
    }

    private void setDoctorDetailListIntoAdapter() {
        Log.d(TAG, "setDoctorDetailListIntoAdapter()");
        if (mErrorMessage.getVisibility() == VISIBLE || mTryAgain.getVisibility() == VISIBLE) {
            mErrorMessage.setVisibility(GONE);
            mTryAgain.setVisibility(GONE);
        }
        mDoctorNameRecyclerView.setVisibility(VISIBLE);
        // The adapter is set again on every result, after updateList has given it the new list.
        mDoctorNameListAdapter.updateList(mDoctorDetailLists);
        mDoctorNameRecyclerView.setAdapter(mDoctorNameListAdapter);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setListenersForSearchViewAndFetchDoctorDetailForInternationalDoctorList(boolean onViewCreatedCalled) {
        Log.d(TAG, "setListenersForSearchView: " + mHandleForDoctorListApi);
        mImageClearView.setVisibility(GONE);
        if (!onViewCreatedCalled) {
            // Runs before the old watcher is removed, so that watcher sees the empty text and
            // hides the clear icon and any no-results message.
            mSearchDoctor.setText("");
        } else if (mSearchDoctor.getText().toString().trim().length() > 2) {
            fetchInternationalDoctorDetailFromServer(mSearchDoctor.getText().toString().trim());
            mImageClearView.setVisibility(VISIBLE);
        }
        // Emptying the text also fires the watcher, which hides the icon again.
        mImageClearView.setOnClickListener(v -> {
            Log.d(TAG, "onClick() is being called image ");
            mSearchDoctor.setText("");
            setVisibilityOfClearImage(false, mImageClearView);
        });

        if (mSearchTextWatcher != null) {
            mSearchDoctor.removeTextChangedListener(mSearchTextWatcher);
        }
        mSearchTextWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //No Impact
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //No Impact
            }

            @Override
            public void afterTextChanged(final Editable s) {
                Log.d(TAG, "Method :afterTextChanged() is being called with s:" + s.toString());
                String searchString = s.toString().trim();
                mSearchDoctor.setCursorVisible(true);
                if (searchString.equalsIgnoreCase("")) {
                    setVisibilityOfClearImage(false, mImageClearView);
                } else {
                    setVisibilityOfClearImage(true, mImageClearView);
                }
                // Only trimmed text of three or more characters searches: "ca" does nothing, "car"
                // fetches.
                if (searchString.length() > 2) {
                    // The old results are hidden at once so they are not shown beside the new
                    // query.
                    mDoctorNameRecyclerView.setVisibility(GONE);
                    if (!ConnectivityUtils.isInternetAvailable(mActivity)) {
                        mErrorMessage.setText(mActivity.getResources().getText(R.string.error_no_internet_Connection));
                        errorHandle();
                    } else {
                        hideViews();
                        // A running shimmer is left alone, so that fast typing keeps one animation
                        // going instead of restarting it.
                        if (!mShimmerDoctorNameItemList.isShimmerStarted()) {
                            mShimmerDoctorNameItemList.setVisibility(VISIBLE);
                            new Handler().post(() -> {
                                mShimmerDoctorNameItemList.startShimmer();
                            });
                        }
                        // Preset so that a failure of this fetch shows this text through
                        // errorHandle.
                        mErrorMessage.setText(mActivity.getResources().getText(R.string.not_able_to_show_doctor_list));
                        fetchInternationalDoctorDetailFromServer(searchString);
                    }
                } else if (mErrorMessage.getVisibility() == VISIBLE && mErrorMessage.getText().toString()
                        .equalsIgnoreCase(mActivity.getResources().getString(R.string.no_doctor_list_found))) {
                    Log.d(TAG, "afterTextChanged: hide mErrorMessage");
                    mErrorMessage.setVisibility(GONE);
                }
            }
        };
        mSearchDoctor.addTextChangedListener(mSearchTextWatcher);

        // Returning false lets the EditText still handle the touch itself, for focus and cursor
        // placement.
        mSearchDoctor.setOnTouchListener((view, motionEvent) -> {
            mSearchDoctor.setCursorVisible(true);
            return false;
        });
        // A text handed in by the host is searched as if it had been typed.
        if (!onViewCreatedCalled && mSearchString != null) {
            mSearchDoctor.setText(mSearchString);
        }
    }

    /**
     * Hands the fragment a speciality or search text; it is searched the next time the list is
     * created or shown again.
     */
    public void getUpdatedSearchString(String searchString) {
        Log.d(TAG, "getUpdatedSearchString(), SearchString: " + searchString);
        mSearchString = searchString;
    }

    /**
     * Shows the given view when visibility is true and removes it from the layout otherwise.
     */
    private void setVisibilityOfClearImage(boolean visibility, ImageView imageView) {
        Log.d(TAG, "Method : setVisibilityOfClearImage() is being called");
        int visibilityInt = visibility ? VISIBLE : GONE;
        imageView.setVisibility(visibilityInt);
    }

    /**
     * Shared entry for onCreateView, onHiddenChanged and try again, which picks the path by mode.
     */
    private void startShimmerAndFetchDoctorDetailFromServer(boolean onViewCreatedCalled) {
        Log.d(TAG, "startShimmerAndFetchDoctorDetailFromServer: ");
        hideViews();
        if (!ConnectivityUtils.isInternetAvailable(mActivity)) {
            mErrorMessage.setText(mActivity.getResources().getText(R.string.error_no_internet_Connection));
            errorHandle();
            // Emptying the box also fires any watcher still attached, which hides the clear icon.
            mSearchDoctor.setText("");
        } else {

            // The search modes show the box and fetch only when the setup finds or types in text.
            if (mHandleForDoctorListApi == 2 || mHandleForDoctorListApi == 1) {
                mSearchLinearLayout.setVisibility(VISIBLE);
                setListenersForSearchViewAndFetchDoctorDetailForInternationalDoctorList(onViewCreatedCalled);
            }
            // Mode 0 starts the shimmer and loads at once.
            if (mHandleForDoctorListApi == 0) {
                mSearchLinearLayout.setVisibility(GONE);
                mShimmerDoctorNameItemList.setVisibility(VISIBLE);
                new Handler().post(() -> {
                    mShimmerDoctorNameItemList.startShimmer();
                });
                mErrorMessage.setText(mActivity.getResources().getText(R.string.not_able_to_show_doctor_list));
                fetchDoctorDetailFromServer();
            }
        }
    }

    /**
     * Acts only when the shimmer is running. It makes the list visible, so error paths call it
     * first and hide the list afterwards.
     */
    private void stopShimmer() {
        Log.d(TAG, "stopShimmer: ");
        if (mShimmerDoctorNameItemList.isShimmerStarted()) {
            mShimmerDoctorNameItemList.stopShimmer();
            mShimmerDoctorNameItemList.setVisibility(GONE);
            mDoctorNameRecyclerView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void bookAppointment(DoctorDetailList doctorDetailList, boolean intent) {
        Log.d(TAG, "bookAppointment: ");
        // The list always opens the appointment flow with handleFor set to 0.
        mDoctorListSearchInterface.loadAppointmentFlow(doctorDetailList.getDoctorId(), 0, doctorDetailList.getAddressId(), intent);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be an Activity that implements DoctorListSearchInterface; any other host
        // makes these casts throw ClassCastException.
        mActivity = (Activity) context;
        mDoctorListSearchInterface = (DoctorListSearchInterface) context;
    }

    @Override
    public void onBackPressHandle() {
        Log.d(TAG, "onBackPressHandle()");
        // The cast throws for any other host, which is why onClick checks the host type before
        // calling this.
        DashboardActivity dashboardActivity = (DashboardActivity) getActivity();
        if (dashboardActivity == null) {
            return;
        }
        // Hides whatever fragment the dashboard has marked as visible, then shows the dashboard
        // fragment with an empty title and no toolbar.
        dashboardActivity.hideFragment(dashboardActivity.mCurrentVisibleFragment);
        final DashboardFragment mDashboardFragment = dashboardActivity.mDashboardFragment;
        if (mDashboardFragment != null) {
            dashboardActivity.showFragment(mDashboardFragment);
            if (dashboardActivity.mActionBar != null) {
                dashboardActivity.mToolbarRelativeLayout.setVisibility(INVISIBLE);
                dashboardActivity.mActionBar.setTitle("");
            }
            dashboardActivity.hideToolBarForDashboard();
        }

    }

    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick: ");
        // Example: a second tap 400 ms after the first is dropped; after 1000 ms the flag is
        // cleared by the posted reset.
        if (isDoubleClick) {
            return;
        } else {
            isDoubleClick = true;
            view.postDelayed(() -> {
                isDoubleClick = false;
            }, 1000);
        }
        switch (view.getId()) {
            case R.id.try_again:
                Log.d(TAG, "onClick: try_again");
                // true marks a retry, so the current search text is searched again instead of
                // being cleared.
                startShimmerAndFetchDoctorDetailFromServer(true);
                break;

            case R.id.back_arrow:
                Log.d(TAG, "onClick: back_arrow");
                KeyUtils.hideSoftKeyboard(mActivity, mBackArrow);
                // Another host (SearchActivity) goes back its own way.
                if (mActivity instanceof DashboardActivity) {
                    onBackPressHandle();
                } else {
                    mActivity.onBackPressed();
                }
                break;
        }
    }

    /**
     * No options menu is set up for this fragment.
     */
    @Override
    public void onCreateOptionMenuHandle() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView(): onCreateView called");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_doctor_list_search, container, false);
        initViews(view);
        if (getArguments() != null) {
            // The mode has to be read before the load starts below, because the load picks its
            // path from it.
            mHandleForDoctorListApi = getArguments().getInt(HANDLE_FOR_DOCTOR_LIST_API);
        }
        startShimmerAndFetchDoctorDetailFromServer(false);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mDoctorListSearchInterface = null;
    }

    @Override
    public void onFailure(VolleyError volleyError, JSONObject requestParams, String apiName) {
        Log.d(TAG, "onFailure: ");
        // Reached when the key exchange fails; no api name is examined, so both fetch paths end in
        // the error view.
        errorHandle();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged: ");
        if (!hidden) {
            // Each time the fragment is shown again it reloads as a fresh setup, emptying the box
            // and typing in mSearchString if one was set.
            startShimmerAndFetchDoctorDetailFromServer(false);
        }
    }

    @Override
    public void onSuccess(JSONObject responseJson, JSONObject requestParams, String apiName) throws JSONException {
        Log.d(TAG, "onSuccess: ");
        switch (apiName) {
            case "fetch_doctor_list":
                Log.d(TAG, "onSuccess: FETCH_DOCTOR_LIST ");
                fetchDoctorDetailFromServer();
                break;

            case "fetch_doctor_list_by_search":
                Log.d(TAG, "onSuccess: FETCH_DOCTOR_LIST_BY_SEARCH ");
                // requestParams carries the query under SEARCH_STRING, which is read as a String.
                fetchInternationalDoctorDetailFromServer(requestParams.get(SEARCH_STRING).toString());
                break;
        }
    }

    @Override
    public void showDoctorDetail(DoctorDetailList doctorDetailList) {
        Log.d(TAG, "showDoctorDetail: ");
        // Only the doctor and address ids are passed on; the host opens the detail screen.
        mDoctorListSearchInterface.openDoctorDetailActivity(doctorDetailList.getDoctorId(),
                doctorDetailList.getAddressId());
    }

    /**
     * Implemented by the host activity and used only from taps on list items.
     */
    public interface DoctorListSearchInterface {
        void loadAppointmentFlow(long doctorId, int handleFor, long addressId, boolean intentToAppointment);
        void openDoctorDetailActivity(long doctorId, long addressId);
    }
}
