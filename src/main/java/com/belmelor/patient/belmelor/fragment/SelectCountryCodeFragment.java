/*
 * Loads the full country code list from the server once per showing and then filters it locally as
 * the user types. getCountryCodeListFromServer stores the parsed list in
 * mSelectCountryCodeModelArrayList. searchCountryTextLocally and updateDataToAdapter read that
 * list and push either a filtered copy or the whole list to the adapter. mSelectedCountryName goes
 * along with the whole list or any non-empty match, and is replaced by "" when nothing matches.
 * errorHandle switches between the list, the search container and the "no result" text based on
 * whether the list is loaded. mContext comes from onAttach and is used for the adapter, the layout
 * manager and resources, so onAttach must run before the views are built.
 */
package com.belmelor.patient.belmelor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.adapter.SelectCountryCodeAdapter;
import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.belmelor.patient.belmelor.constants.UrlConstants;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.model.SelectCountryCodeModel;
import com.belmelor.patient.belmelor.receiver.InternetConnectivityReceiver;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

/* This is used for searching the country code from the complete list
fetched from the country code list api */

public class SelectCountryCodeFragment extends Fragment {

    private static final String TAG = SelectCountryCodeFragment.class.getSimpleName();
    private EditText mCountryCodeEditText;
    private TextView mNoResultFound;
    private ProgressBar mProgressBar;
    private SelectCountryCodeAdapter mSelectCountryCodeAdapter;
    private Context mContext;
    private RecyclerView mServiceSearchRecyclerView;
    private LinearLayout mSearchParentView;
    /**
     * Default pre-selected country name, replaced by updateCountryNameForPreSelectedName and
     * passed to the adapter with each update that has a non-empty list.
     */
    private String mSelectedCountryName = "India";
    private ArrayList<SelectCountryCodeModel> mSelectCountryCodeModelArrayList;

    // Method of errorHandling
    private void errorHandle(boolean hideAllRequired) {
        // The true branch hides everything while a fresh load is pending. With false, a null or
        // empty list shows the "no result found" text. Otherwise the list and search container are
        // shown.
        if (hideAllRequired) {
            mServiceSearchRecyclerView.setVisibility(View.GONE);
            mNoResultFound.setVisibility(View.GONE);
            mSearchParentView.setVisibility(View.GONE);
        } else {
            if (mSelectCountryCodeModelArrayList == null || mSelectCountryCodeModelArrayList.size() == 0) {
                mNoResultFound.setVisibility(View.VISIBLE);
                mNoResultFound.setText(mContext.getResources().getString(R.string.no_result_found));
                mServiceSearchRecyclerView.setVisibility(View.GONE);
                mSearchParentView.setVisibility(View.GONE);
            } else {
                mServiceSearchRecyclerView.setVisibility(View.VISIBLE);
                mSearchParentView.setVisibility(View.VISIBLE);
                mNoResultFound.setVisibility(View.GONE);
            }
        }
    }

    // Getting the country code list from server
    private void getCountryCodeListFromServer() {
        mProgressBar.setVisibility(View.VISIBLE);

        // Spaces in the URL are replaced through KeyUtils before the request is built.
        String updatedCountryCodeURL = KeyUtils.replacingSpaceWithPercentileTwenty(UrlConstants.GET_COUNTRY_CODE);

        StringRequest searchRequest = new StringRequest(Request.Method.POST, updatedCountryCodeURL, (String response) -> {
            Log.d(TAG, "getCountryCodeListFromServer(), Response is: " + response);
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<SelectCountryCodeModel>>() {
                }.getType();
                // If parsing throws, the list keeps its previous value, which is null on the first
                // load, and the steps below still run.
                mSelectCountryCodeModelArrayList = gson.fromJson(response, type);
            } catch (Exception e) {
                Log.d(TAG, "getCountryCodeListFromServer(), Exception occurred: " + e.toString());
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
            // Runs whether or not parsing succeeded. A null or empty list ends on the "no result
            // found" text, and the adapter gets the whole list with no search string.
            errorHandle(false);
            updateDataToAdapter(null);
            mProgressBar.setVisibility(View.GONE);
        }, error -> {
            Log.d(TAG, "getCountryCodeListFromServer(), Error is: " + error.toString());
            mProgressBar.setVisibility(View.GONE);
            // A failure that arrives after the screen has gone shows nothing.
            if (!isAdded()) {
                return;
            }
            KeyUtils.showAlertDialog(() -> Objects.requireNonNull(getActivity()).onBackPressed(), getString(R.string.server_request_failure), getActivity(), getResources().getString(R.string.ok));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return KeyUtils.putTokenIntoHeader(getActivity());
            }
        };

        int socketTimeout = 30000;// 30 seconds, no retries
        // The timeout is in milliseconds: 30000 gives the 30 seconds.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        searchRequest.setRetryPolicy(policy);

        BelmelorPatientApplication.getInstance().addToRequestQueue(searchRequest);
    }

    // Initializing the views here
    private void initViews(View inflatedView) {

        // Initializing the view here
        mServiceSearchRecyclerView = inflatedView.findViewById(R.id.country_code_search_recycler_view);
        mProgressBar = inflatedView.findViewById(R.id.progress_bar);
        mSearchParentView = inflatedView.findViewById(R.id.search_country_code_view);
        mNoResultFound = inflatedView.findViewById(R.id.no_result_found);
        mCountryCodeEditText = inflatedView.findViewById(R.id.search_country_code_edittext_view);
        // The adapter is created and attached before the request is queued, so the response
        // handler always finds one to update.
        mSelectCountryCodeAdapter = new SelectCountryCodeAdapter(mContext);
        mServiceSearchRecyclerView.setAdapter(mSelectCountryCodeAdapter);
        mServiceSearchRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        ImageView imageViewForClearText = inflatedView.findViewById(R.id.clear_text);
        ImageView backImage = inflatedView.findViewById(R.id.back_arrow);

        backImage.setOnClickListener(v -> {
            // The keyboard is hidden before leaving so it does not stay open over the previous
            // screen.
            KeyUtils.hideSoftKeyboard(Objects.requireNonNull(getActivity()), backImage);
            Objects.requireNonNull(getActivity()).onBackPressed();
        });

        //First setting the imageViewForClearText to GONE
        imageViewForClearText.setVisibility(View.GONE);

        // Without a connection nothing is requested, and the alert's action navigates back.
        if (InternetConnectivityReceiver.isConnected()) {
            getCountryCodeListFromServer();
        } else {
            mProgressBar.setVisibility(View.GONE);
            KeyUtils.showAlertDialog(() -> Objects.requireNonNull(getActivity()).onBackPressed(), getString(R.string.error_no_internet_Connection), getActivity(), getResources().getString(R.string.ok));
        }

        // Handling the onClick of imageViewForClearText here
        imageViewForClearText.setOnClickListener(v -> {
            Log.d(TAG, "onClick() is being called image ");
            // Setting the text to "" also fires afterTextChanged, which hides the icon again and
            // shows the whole list.
            mCountryCodeEditText.setText("");
            mNoResultFound.setVisibility(View.GONE);
            setVisibilityOfClearImage(false, imageViewForClearText);
        });

        // Filter the country list locally as the search text changes

        mCountryCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                Log.d(TAG, "Method :afterTextChanged() is being called with s:" + s.toString());

                // The text is trimmed, so input that is only spaces counts as empty and shows the
                // whole list.
                String searchTextString = s.toString().trim();
                mCountryCodeEditText.setCursorVisible(true);

                if (searchTextString.equalsIgnoreCase("")) {
                    setVisibilityOfClearImage(false, imageViewForClearText);
                } else {
                    setVisibilityOfClearImage(true, imageViewForClearText);
                }

                // Text starting with one of these six characters is not searched, so the adapter
                // keeps its previous contents. For example, "+91" leaves the list unchanged.
                if (!(searchTextString.startsWith("-") || searchTextString.startsWith("_") ||
                        searchTextString.startsWith(",") || searchTextString.startsWith("+") ||
                        searchTextString.startsWith("/") || searchTextString.startsWith(")"))) {
                    searchCountryTextLocally(searchTextString);
                }
            }
        });

        // Listening to the onTouch event of country edit text view here
        mCountryCodeEditText.setOnTouchListener((v, event) -> {
            mCountryCodeEditText.setCursorVisible(true);
            // Returning false lets the EditText still handle the touch itself, for focus and
            // cursor placement.
            return false;
        });
        // Pass the current list to the adapter
        updateDataToAdapter(null);
    }

    // This is newInstance of the fragment
    public static SelectCountryCodeFragment newInstance() {
        return new SelectCountryCodeFragment();
    }

    // Searching result locally in all countries
    private void searchCountryTextLocally(String searchTextString) {
        // Any non-empty text clears the "no result" text first. A null list, an empty list or no
        // match all give the adapter null with an empty selected name and show the text again.
        if (searchTextString.length() > 0) {
            mNoResultFound.setVisibility(View.GONE);
            if (mSelectCountryCodeModelArrayList != null) {
                ArrayList<SelectCountryCodeModel> tempSelectCountryCodeModelArrayList = new ArrayList<>();
                if (mSelectCountryCodeModelArrayList.size() > 0) {
                    for (int i = 0; i < mSelectCountryCodeModelArrayList.size(); i++) {
                        SelectCountryCodeModel selectCountryCodeModel = mSelectCountryCodeModelArrayList.get(i);
                        // Matches case-insensitively on the country name joined to its ISO code.
                        // With "India" and "IN" the joined text is "indiain", so both "dia" and
                        // "ain" match, the latter across the join.
                        if ((selectCountryCodeModel.getCountryName() + selectCountryCodeModel.getIsoCodeName()).toLowerCase().contains(searchTextString.toLowerCase())) {
                            tempSelectCountryCodeModelArrayList.add(selectCountryCodeModel);
                        }
                    }
                    if (tempSelectCountryCodeModelArrayList.size() > 0) {
                        mSelectCountryCodeAdapter.updateData(searchTextString, tempSelectCountryCodeModelArrayList, mSelectedCountryName);
                    } else {
                        mSelectCountryCodeAdapter.updateData(searchTextString, null, "");
                        mNoResultFound.setVisibility(View.VISIBLE);
                    }
                } else {
                    mSelectCountryCodeAdapter.updateData(searchTextString, null, "");
                    mNoResultFound.setVisibility(View.VISIBLE);
                }
            } else {
                mSelectCountryCodeAdapter.updateData(searchTextString, null, "");
                mNoResultFound.setVisibility(View.VISIBLE);
            }
        } else {
            // Empty text restores the whole list with no search string and the pre-selected name.
            mSelectCountryCodeAdapter.updateData(null, mSelectCountryCodeModelArrayList, mSelectedCountryName);
        }
    }

    /*setting the visibility of the clear image view to GONE or VISIBLE
     depending upon whether the parameter visible is true or false
     respectively
     */
    private void setVisibilityOfClearImage(boolean visible, ImageView imageViewForClearText) {
        Log.d(TAG, "Method : setVisibilityOfClearImage() is being called");
        // True shows the icon and false sets it to GONE, so it also takes no layout space.
        imageViewForClearText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // Updates the adapter with the current SelectCountryCodeModel list
    private void updateDataToAdapter(String searchString) {
        Log.d(TAG, "Method : updateDataToAdapter() is being called ");
        if (mSelectCountryCodeAdapter != null) {
            // Before initViews has run the adapter is null and the call does nothing.
            mSelectCountryCodeAdapter.updateData(searchString, mSelectCountryCodeModelArrayList, mSelectedCountryName);
        }
    }

    /************************* Override methods of Fragment***************************************/

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for the adapter and for resource lookups in errorHandle.
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View inflatedView = inflater.inflate(R.layout.fragment_select_country_code, container, false);

        // Initialize the views here
        initViews(inflatedView);

        return inflatedView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Everything is hidden until the new reply arrives. Clearing the text fires
            // afterTextChanged, which shows the old list in the adapter in the meantime.
            errorHandle(true);
            mCountryCodeEditText.setText("");
            if (InternetConnectivityReceiver.isConnected()) {
                getCountryCodeListFromServer();
            } else {
                mProgressBar.setVisibility(View.GONE);
                KeyUtils.showAlertDialog(() -> Objects.requireNonNull(getActivity()).onBackPressed(), getString(R.string.error_no_internet_Connection), getActivity(), getResources().getString(R.string.ok));
            }
        }
    }

    public void updateCountryNameForPreSelectedName(String selectedCountryName) {
        Log.d(TAG, "updateCountryCodeForPreSelectedCode: " + selectedCountryName);
        // Only stored. The adapter sees it on the next update, from a text change or a new server
        // reply.
        mSelectedCountryName = selectedCountryName;
    }
}
