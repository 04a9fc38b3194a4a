/*
 * Lists patients passed in through the arguments, and can look patients up on the server by a
 * 4-character patient ID or a 10-character mobile number. The lookup encrypts both values with the
 * symmetric key from KeyUtils and sends a GET through the application queue. It then decrypts the
 * "patients" field of the reply and refills the list the adapter already holds. The host activity
 * must implement OtpPortingInterface, since adapter selections reach it through
 * showLoadingFragment. getUpdatedData swaps in a new list and adapter, and alertMessage reports
 * bad input or failures using mErrorResponse and the adapter's selection flag.
 */
package com.belmelor.patient.belmelor.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.belmelor.patient.belmelor.adapter.SearchPatientAdapter;
import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.belmelor.patient.belmelor.constants.UrlConstants;
import com.belmelor.patient.belmelor.helper.EncodeDecodeInstance;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.model.PatientDetail;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SearchPatientFragment extends Fragment implements View.OnClickListener, SearchPatientAdapter.ShowFragmentInterface {

    private static final String TAG = SearchPatientFragment.class.getSimpleName();
    /**
     * Comes from the arguments or from getUpdatedData; the adapter holds this same list, so the
     * lookup's clear and addAll show up after notifyDataSetChanged.
     */
    private ArrayList<PatientDetail> mPatientDetailArrayList;
    /**
     * Set true by an encryption failure or a failed request; while it is true, alertMessage shows
     * the wrong ID or number text ahead of any other message.
     */
    private boolean mErrorResponse;
    private static final String KEY_PATIENT_LIST = "patient_detail_list";
    private static final String KEY_PHONE_NUMBER = "patient_phone_number";
    private String mPatientPhoneNumber;
    /**
     * The search text length decides its meaning: 4 characters is a patient ID, 10 is a mobile
     * number, and anything else raises an alert.
     */
    private static final int PATIENT_ID_LENGTH = 4;
    private static final int MOBILE_NUMBER_LENGTH = 10;
    private String mSearchViewText;
    /**
     * The host activity, cast in onAttach; it receives the selection forwarded by
     * showLoadingFragment.
     */
    private OtpPortingInterface mOtpPortingInterface;
    private Context mContext;
    private RecyclerView mPatientListRecyclerView;
    private SearchPatientAdapter mSearchPatientAdapter;

    /**
     * Picks one message by priority: a recorded error first, then the adapter's static flag for an
     * unselected patient name, otherwise a general search hint. The final setCancelable(true) on
     * the builder overrides the earlier false, so the dialog can be dismissed without pressing the
     * button.
     */
    private void alertMessage() {
        Log.d(TAG, "alertMessage()");
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        if(mErrorResponse) {
            builder.setMessage(getResources().getString(R.string.wrong_patient_id_or_mobile_number));
        } else if(!SearchPatientAdapter.mPatientNameSelected) {
            builder.setMessage(getResources().getString(R.string.text_to_select_patient_name));
        } else {
            builder.setMessage(getResources().getString(R.string.search_alert_message));
        }

        builder.setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        builder.setCancelable(true);
                    }
                })
                .setCancelable(true);
        AlertDialog alert = builder.create();
        alert.setTitle(getResources().getString(R.string.alert_title));
        alert.show();
    }

    /**
     * Both values are encrypted, then URL-encoded because the ciphertext is placed into the URL in
     * place of its placeholder. The caller passes "000" for the field it is not searching. Any
     * exception here records an error, shows the alert and sends nothing.
     */
    private void fetchPatientByNumberOrPatientId(String phoneNumber, String patientID) {
        Log.d(TAG, "fetchPatientByNumberOrPatientId(), PhoneNumber: " + phoneNumber + ", PatientId: " + patientID);
        // Cleared before the request, so each lookup replaces earlier results rather than adding
        // to them.
        mPatientDetailArrayList.clear();
        byte[] symmetricKey = KeyUtils.getSymmetricKey();
        String url;

        try {
            patientID = EncodeDecodeInstance.getInstance(symmetricKey).encText(patientID);
            patientID = URLEncoder.encode(patientID, "UTF-8");
            Log.d(TAG, " URLs :" + patientID);
            phoneNumber = EncodeDecodeInstance.getInstance(symmetricKey).encPhoneNumber(phoneNumber);
            phoneNumber = URLEncoder.encode(phoneNumber, "UTF-8");

            String baseUrl = UrlConstants.GET_PATIENT_BY_NUMBER_OR_PATIENT_ID;
            url = baseUrl.replace("<phonenumber>", phoneNumber).replace("<patientid>", patientID);
        } catch (Exception e) {
            Log.d(TAG, "fetchPatientByNumberOrPatientId(), Exception occurred while encryption, Exception is: "+ e.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
            mErrorResponse = true;
            alertMessage();
            return;
        }

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "fetchPatientByNumberOrPatientId(), Response is: "+ response);

                        try {
                            // The reply is a JSON object whose "patients" string holds the
                            // encrypted list. After decryption it is JSON text parsed as
                            // List<PatientDetail>, with the TypeToken carrying the generic element
                            // type that Gson needs.
                            JSONObject jsonObject = new JSONObject(response);
                            response = jsonObject.getString("patients");

                            response = EncodeDecodeInstance.getInstance(KeyUtils.getSymmetricKey()).decText(response);
                            Log.d(TAG, "fetchPatientByNumberOrPatientId(), Decrypted data: "+ response);
                            Gson gson = new Gson();
                            Type listType = new TypeToken<List<PatientDetail>>() {}.getType();
                            List<PatientDetail> eventDtoList = gson.fromJson(response, listType);
                            mPatientDetailArrayList.addAll(eventDtoList);
                        } catch (Exception e) {
                            Log.d(TAG, "fetchPatientByNumberOrPatientId(), Exception occurred while decrypting, Exception is: "+ e.toString());
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        // Runs on success and failure alike, so a failed parse shows an empty
                        // list.
                        mSearchPatientAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "fetchPatientByNumberOrPatientId(), Error is: "+ error.toString());
                // A network or server failure shows the wrong ID or number alert.
                mErrorResponse = true;
                alertMessage();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() {
                // The token header is built for each request from the fragment's context.
                return KeyUtils.putTokenIntoHeader(getContext());
            }
        };

        // Same 30000 ms timeout as the other lookups; a maximum retry count of -1 leaves Volley no
        // retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        BelmelorPatientApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * For example, "1234" searches as a patient ID with phone "000", "9876543210" searches as a
     * phone number with ID "000", and null or "12345" only shows the alert.
     */
    private void getDataFromSearchView() {
        Log.d(TAG, "getDataFromSearchView()");
        if(mSearchViewText != null && mSearchViewText.length() == PATIENT_ID_LENGTH) {
            fetchPatientByNumberOrPatientId("000", mSearchViewText);
        } else if(mSearchViewText != null && mSearchViewText.length() == MOBILE_NUMBER_LENGTH) {
            fetchPatientByNumberOrPatientId(mSearchViewText, "000");
        } else {
            alertMessage();
        }
    }

    /**
     * Runs from onCreateView and must come before getUpdatedData, which replaces the adapter on
     * this RecyclerView.
     */
    private void initViews(View view) {
        Log.d(TAG, "initViews(), Initializing views");
        mPatientListRecyclerView = view.findViewById(R.id.patient_recycler_view);
        setAdapterData();
    }

    /**
     * Stores the patient list as parcelables, together with the phone number, in the arguments
     * that onCreate reads.
     */
    public static SearchPatientFragment newInstance(ArrayList<PatientDetail> patientDetailList, String phoneNumber) {
        Log.d(TAG, "newInstance()");
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(KEY_PATIENT_LIST, patientDetailList);
        bundle.putString(KEY_PHONE_NUMBER, phoneNumber);

        SearchPatientFragment searchPatientFragment = new SearchPatientFragment();
        searchPatientFragment.setArguments(bundle);

        return searchPatientFragment;
    }

    /**
     * The adapter receives the fragment itself as its ShowFragmentInterface, along with the same
     * list reference held in mPatientDetailArrayList.
     */
    private void setAdapterData() {
        Log.d(TAG, "setAdapterData()");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mPatientListRecyclerView.setLayoutManager(linearLayoutManager);
        mSearchPatientAdapter = new SearchPatientAdapter(getActivity(), mPatientDetailArrayList, this, mPatientPhoneNumber);
        mPatientListRecyclerView.setAdapter(mSearchPatientAdapter);
    }

    /**
     * Replaces the list reference and builds a new adapter for it, so later lookups clear and fill
     * the new list. The view must already exist for mPatientListRecyclerView to be set.
     */
    public void getUpdatedData(ArrayList<PatientDetail> patientDetailArrayList, String phoneNumber) {
        Log.d(TAG, "getUpdatedData()");
        mPatientDetailArrayList = patientDetailArrayList;
        mPatientPhoneNumber = phoneNumber;
        mSearchPatientAdapter = new SearchPatientAdapter(getActivity(), mPatientDetailArrayList, this, mPatientPhoneNumber);
        mPatientListRecyclerView.setAdapter(mSearchPatientAdapter);
    }

    /**
     * mContext is set before the cast, so it stays usable even if the host does not implement
     * OtpPortingInterface; that failure is only logged, and the interface stays null.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            mContext = context;
            mOtpPortingInterface = (OtpPortingInterface) context;
        } catch (Exception e) {
            Log.d(TAG, "onAttach(): exception " + e);
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick()");
    }

    /**
     * Without arguments, the list and phone number stay null, and the adapter is built on a null
     * list.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        if (getArguments() != null) {
            mPatientDetailArrayList = getArguments().getParcelableArrayList(KEY_PATIENT_LIST);
            mPatientPhoneNumber = getArguments().getString(KEY_PHONE_NUMBER);
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "onCreateView()");

        View view =  inflater.inflate(R.layout.search_patient_layout, container, false);

        initViews(view);

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged(), IsHidden: " + hidden);
    }

    /**
     * The adapter's callback is forwarded unchanged to the host's openOtpPorting.
     */
    @Override
    public void showLoadingFragment(String phoneNumber, String patientId) {
        mOtpPortingInterface.openOtpPorting(phoneNumber, patientId);
    }

    /**
     * Implemented by the host activity to receive the phone number and patient ID chosen in the
     * list.
     */
    public interface OtpPortingInterface {
        void openOtpPorting(String phoneNumber, String patientId);
    }

}
