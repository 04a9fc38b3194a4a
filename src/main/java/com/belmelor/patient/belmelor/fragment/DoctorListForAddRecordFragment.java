/*
 * Shows the doctors linked to the signed-in patient so that one can be picked for a new record,
 * and hands the pick back to the host activity. Loading starts in
 * startShimmerAndFetchDoctorDetailFromServer. It checks connectivity, shows a shimmer placeholder,
 * then posts the phone number, encrypted with the symmetric key from KeyUtils, to the doctor-list
 * endpoint. The reply is decrypted and parsed, then shown as a list, as a no-doctor message with a
 * search link, or as an error with a retry link. If no symmetric key exists yet, the public key is
 * sent first, and onSuccess restarts the fetch.
 */
package com.belmelor.patient.belmelor.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.DashboardActivity;
import com.belmelor.patient.belmelor.adapter.DoctorNameListAdapter;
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
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorListForAddRecordFragment extends Fragment implements
        DoctorNameListAdapter.DoctorNameInterFace, BackPressInterFace,View.OnClickListener, ApiInterface {

    private static final String TAG = DoctorListForAddRecordFragment.class.getSimpleName();
    /**
     * Set from the host context in onAttach and cleared in onDetach, as is
     * mPassDoctorNameAndIdInterface.
     */
    private HideDoctorListFragmentAndBackPressedHandle mHideDoctorListFragmentAndBackPressedHandle;
    private Activity mActivity;
    private RecyclerView mDoctorNameRecyclerView;
    private ShimmerFrameLayout mShimmerDoctorNameItemList;
    private TextView mTryAgain,mErrorMessage,mSearchDoctor;
    private PassDoctorNameAndIdInterface mPassDoctorNameAndIdInterface;

    /**
     * Set on a click and cleared 1000 ms later, so a second click within that second is ignored.
     */
    private boolean isDoubleClick;

    /**
     * Host callbacks for closing this list and for opening the search-doctor screen, given 1 for
     * the "91" country code and 2 for any other.
     */
    public interface HideDoctorListFragmentAndBackPressedHandle {
        void hideDoctorListFragmentAndBack();

        void openDoctorListFragmentForSearchDoctor(int countryCode);
    }

    /**
     * Receives the chosen doctor's converted name and its nonzero id.
     */
    public interface PassDoctorNameAndIdInterface {
        void passDoctorNameAndID(String doctorName, long doctorId);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context must implement both callback interfaces, or these casts throw
        // ClassCastException.
        mActivity = (Activity) context;
        mHideDoctorListFragmentAndBackPressedHandle = (HideDoctorListFragmentAndBackPressedHandle) context;
        mPassDoctorNameAndIdInterface = (PassDoctorNameAndIdInterface) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG,"onCreateView(): onCreateView called");
        View rootView = inflater.inflate(R.layout.fragment_doctor_list_for_add_records, container, false);

        initViews(rootView);
        // The fetch starts on every new view, and again from onHiddenChanged each time the
        // fragment is shown.
        startShimmerAndFetchDoctorDetailFromServer();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG,"onDetach: ");
        mHideDoctorListFragmentAndBackPressedHandle = null;
        mPassDoctorNameAndIdInterface = null;
    }
    @Override
    public void onCreateOptionMenuHandle() {
    }
    /**
     * Hides the current dashboard fragment, shows the previous one if there is one, then tells the
     * host to close the list; doctorName reuses this after a selection.
     */
    @Override
    public void onBackPressHandle() {
        Log.d(TAG, "onBackPressHandle: ");
        DashboardActivity dashboardActivity = (DashboardActivity) getActivity();
        if (dashboardActivity != null) {
            dashboardActivity.hideFragment(dashboardActivity.mCurrentVisibleFragment);
            if (dashboardActivity.mPreviousFragment != null)
            {
                dashboardActivity.showFragment(dashboardActivity.mPreviousFragment);
            }
        }
        mHideDoctorListFragmentAndBackPressedHandle.hideDoctorListFragmentAndBack();
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick: ");

        // The reset is posted on the clicked view, so it runs on the UI thread after 1000 ms.
        if (isDoubleClick) return;
        isDoubleClick = true;
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                isDoubleClick = false;
            }
        }, 1000);
        // Only messageForNoDoctorFound sets these tags on the search link. The tag sets the search
        // flow code passed to openDoctorListFragmentForSearchDoctor.
        if (v.getTag() != null) {
            String tag = v.getTag().toString();
            switch (tag) {
                case "international_search_flow":
                    Log.d(TAG, "onClick: search_doctor for international");
                    mHideDoctorListFragmentAndBackPressedHandle.openDoctorListFragmentForSearchDoctor(2);
                    break;
                case "indian_search_flow":
                    Log.d(TAG, "onClick: search_doctor for indian");
                    mHideDoctorListFragmentAndBackPressedHandle.openDoctorListFragmentForSearchDoctor(1);
                    break;
            }
        }
        // The retry link gets this listener only in errorHandle, and a retry runs the whole load
        // again.
        if (v.getId() == R.id.try_again) {
            Log.d(TAG, "onClick: try_again");
            startShimmerAndFetchDoctorDetailFromServer();
        }
    }

    /**
     * Called by DoctorNameListAdapter when a row is picked. A null entry or a doctor id of 0 is
     * ignored, so no name is passed and the screen stays open.
     */
    @Override
    public void doctorName(DoctorDetailList doctorDetailList) {
        Log.d(TAG,"doctorName(), RegisteredDoctor: " + doctorDetailList);
        if (doctorDetailList != null && doctorDetailList.getDoctorId()!= 0) {
            long doctorId = doctorDetailList.getDoctorId();
            // The name passed is the result of KeyUtils.convertIntoUpperCase, not the raw value.
            mPassDoctorNameAndIdInterface.passDoctorNameAndID(KeyUtils.convertIntoUpperCase(doctorDetailList.getDoctorName()), doctorId);
            onBackPressHandle();
        }
    }

    private void initViews(View rootView) {
        Log.d(TAG, "initViews: ");
        mDoctorNameRecyclerView = (RecyclerView) rootView.findViewById(R.id.doctor_list_recycler_view);
        mShimmerDoctorNameItemList = (ShimmerFrameLayout) rootView.findViewById(R.id.shimmer_layout);
        mTryAgain = (TextView) rootView.findViewById(R.id.try_again);
        mErrorMessage = (TextView) rootView.findViewById(R.id.error_message);
        mSearchDoctor = (TextView) rootView.findViewById(R.id.search_doctor);
    }

    /**
     * The tag matches the one given to updatePublicKeyToServer, so after the public key is sent
     * the fetch runs again, this time with a key available.
     */
    @Override
    public void onSuccess(JSONObject response, JSONObject requestParams, String tag) {
        Log.d(TAG, "onSuccess: ");
        switch (tag) {
            case "fetch_doctor_detail_list":
                Log.d(TAG, "onSuccess: FETCH_DOCTOR_DETAIL_LIST ");
                fetchDoctorDetailFromServer();
                break;
        }
    }

    /**
     * Any failed key request ends in the error state; the tag is not checked.
     */
    @Override
    public void onFailure(VolleyError error, JSONObject requestParams, String tag) {
        Log.d(TAG, "onFailure: ");
        errorHandle();
    }

    /**
     * Shows the retry link and whatever text mErrorMessage already holds. Callers set that text
     * first: the no-internet message, or the generic list error set before a fetch.
     */
    private void errorHandle() {
        Log.d(TAG, "errorHandle: ");
        // stopShimmer makes the list visible, so the list must be hidden after it, as done below.
        stopShimmer();
        mTryAgain.setVisibility(View.VISIBLE);
        mErrorMessage.setVisibility(View.VISIBLE);
        mSearchDoctor.setVisibility(View.GONE);
        mDoctorNameRecyclerView.setVisibility(View.GONE);
        mTryAgain.setOnClickListener(this);
    }

    /**
     * Used when the server returns an empty list. It replaces the error text with a prompt to book
     * an appointment and shows the search link.
     */
    private void messageForNoDoctorFound() {
        Log.d(TAG, "messageForNoDoctorFound: ");
        mSearchDoctor.setOnClickListener(this);
        // Resizes the message text. Example: at density 2.0 and font scale 1, text_size_14sp gives
        // 28 px, and 28 / 2.0 = 14, which setTextSize() applies as 14dp.
        mErrorMessage.setText(Html.fromHtml("<font color='#00000'>" + mActivity.getResources().getString(R.string.no_doctor_list_book_message_prefix) + "<br />" + "Please book your first appointment" + "</font>"));
        mErrorMessage.setVisibility(View.VISIBLE);
        mSearchDoctor.setVisibility(View.VISIBLE);
        int textSizeInPixel = mActivity.getResources().getDimensionPixelOffset(R.dimen.text_size_14sp);
        float textSize = ((float) textSizeInPixel) / mActivity.getResources().getDisplayMetrics().density;
        mErrorMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        SessionManagerHelper mSessionManager = new SessionManagerHelper(mActivity);
        // Example: a stored country code of "91" tags the link "indian_search_flow", which onClick
        // turns into search code 1; any other code gives code 2.
        if (mSessionManager.getCountryCode().equals("91"))
            mSearchDoctor.setTag("indian_search_flow");
        else
            mSearchDoctor.setTag("international_search_flow");
        // The list is hidden after stopShimmer, because stopShimmer makes it visible.
        stopShimmer();
        mDoctorNameRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Reloads each time the fragment goes from hidden to shown, so the list reflects server
     * changes made while it was hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            startShimmerAndFetchDoctorDetailFromServer();
        }
    }
    /**
     * A new layout manager and adapter are set on every call, so the rows fully replace any
     * earlier ones. The adapter calls back into doctorName.
     */
    private void initCustomDoctorNameRecyclerViewAndAdapter(ArrayList<DoctorDetailList> doctorDetailList) {
        Log.d(TAG, "initCustomDoctorNameRecyclerViewAndAdapter()");
        LinearLayoutManager doctorNameItemLayoutManager = new LinearLayoutManager(mActivity);
        mDoctorNameRecyclerView.setLayoutManager(doctorNameItemLayoutManager);
        mDoctorNameRecyclerView.setVisibility(View.VISIBLE);
        Log.d(TAG, "initCustomDoctorNameRecyclerViewAndAdapter: "+doctorDetailList.size());
        DoctorNameListAdapter doctorNameListAdapter = new DoctorNameListAdapter(doctorDetailList, this);
        mDoctorNameRecyclerView.setAdapter(doctorNameListAdapter);
    }
    /**
     * Does nothing unless the shimmer is running. When it is, it hides the placeholder and shows
     * the list, and callers that need the list hidden must hide it afterwards.
     */
    private void stopShimmer() {
        Log.d(TAG,"stopShimmer: ");
        if (mShimmerDoctorNameItemList.isShimmerStarted()) {
            mShimmerDoctorNameItemList.stopShimmer();
            mShimmerDoctorNameItemList.setVisibility(View.GONE);
            mDoctorNameRecyclerView.setVisibility(View.VISIBLE);

        }
    }
    private void startShimmerAndFetchDoctorDetailFromServer() {
        Log.d(TAG,"startShimmerAndFetchDoctorDetailFromServer: ");
        // All result views are hidden first, so only the placeholder or the new result shows.
        mSearchDoctor.setVisibility(View.GONE);
        mTryAgain.setVisibility(View.GONE);
        mErrorMessage.setVisibility(View.GONE);
        mDoctorNameRecyclerView.setVisibility(View.GONE);
        if (!ConnectivityUtils.isInternetAvailable(mActivity)) {
            mErrorMessage.setText(mActivity.getResources().getText(R.string.error_no_internet_Connection));
            errorHandle();
        } else {
            mShimmerDoctorNameItemList.setVisibility(View.VISIBLE);
            // startShimmer is posted to the current thread's looper, so it runs on a later pass,
            // after the placeholder has been made visible.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mShimmerDoctorNameItemList.startShimmer();
                }
            });
            // The generic error text is set before the request, so any later errorHandle call
            // shows it.
            mErrorMessage.setText(mActivity.getResources().getText(R.string.not_able_to_show_doctor_list));
            fetchDoctorDetailFromServer();
        }
    }
    /**
     * A missing symmetric key goes to the key exchange, which calls back into onSuccess. With a
     * key, it builds a JSON body holding patient_phone_number and queues an encrypted POST. Every
     * failure path here ends in errorHandle.
     */
    private synchronized void fetchDoctorDetailFromServer() {
        Log.d(TAG,"fetchDoctorDetailFromServer: ");

        byte[] symmetricKey = KeyUtils.getSymmetricKey();
        if (symmetricKey == null) {
            try {
                // Passing this and the tag makes the key exchange report to onSuccess or
                // onFailure.
                KeyUtils.updatePublicKeyToServer(mActivity, this, "fetch_doctor_detail_list", null);
            } catch (Exception e) {
                Log.d(TAG, "fetchDoctorDetailFromServer: " + e.toString());
                errorHandle();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            SessionManagerHelper sessionManagerHelper = new SessionManagerHelper(mActivity);
            // The phone number comes from the "phonenumber" entry of the stored user details.
            final String user_phone_number = sessionManagerHelper.getUserDetails().get("phonenumber");

            final JSONObject jsonObject = new JSONObject();
            Log.d(TAG, "fetchDoctorDetailFromServer: ");
            try {
                jsonObject.put("patient_phone_number", user_phone_number);
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
                errorHandle();
                Log.d(TAG, "fetchDoctorDetailFromServer: error ");
                return;
            }
            Log.d(TAG, "fetchDoctorDetailFromServer: ");
            StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, UrlConstants.GET_ALL_ASSOCIATED_DOCTORS_DETAILS_LIST, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "onResponse: " + response);
                    // The key is read again when the reply arrives, not taken from the enclosing
                    // scope.
                    byte[] symmetricKey = KeyUtils.getSymmetricKey();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The reply holds the encrypted list under "doctor_list", the same field
                        // name the request uses.
                        String appointment = jsonObject.getString("doctor_list");
                        String decryptedAppointment = EncodeDecodeInstance.getInstance(symmetricKey).decText(appointment);

                        // Parsing into a JSONArray rejects any decrypted text that is not a JSON
                        // array, which sends it to errorHandle. Gson then parses the same text
                        // into DoctorDetailList objects.
                        JSONArray jsonArray = new JSONArray(decryptedAppointment);
                        Log.d(TAG, " onResponse: " + jsonArray);
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<DoctorDetailList>>() {
                        }.getType();
                        ArrayList<DoctorDetailList> doctorDetailLists = gson.fromJson(decryptedAppointment, type);
                        // The shimmer is stopped before either branch, so both the list and the
                        // empty message appear without the placeholder.
                        stopShimmer();
                        if (doctorDetailLists.size() > 0) {
                            initCustomDoctorNameRecyclerViewAndAdapter(doctorDetailLists);
                        } else {
                            messageForNoDoctorFound();
                        }
                    } catch (Exception e) {
                        errorHandle();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "onErrorResponse: error -" + error.toString());
                    errorHandle();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return KeyUtils.putTokenIntoHeader(mActivity);
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<>();
                    byte[] symmetricKey = KeyUtils.getSymmetricKey();
                    try {
                        String encData = EncodeDecodeInstance.getInstance(symmetricKey).encText(jsonObject.toString());
                        Log.d(TAG, "Appt Encrypted: " + encData);
                        map.put("doctor_list", encData);
                    } catch (Exception e) {
                        Log.d(TAG, "fetchLastAddedRecordsFromNetwork :");
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        throw new RuntimeException(e);
                    }
                    return map;
                }
            };

            DefaultRetryPolicy policy = new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            jsonObjectRequest.setRetryPolicy(policy);
            // The request joins the shared application queue under this class's TAG.
            BelmelorPatientApplication.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
        }
    }
}
