/*
 * Shows patients by first name and photo, and turns a tap on a name into an encrypted GET request
 * built from the GET_FOR_PORTING URL template. A tap marks the name selected, opens a progress
 * dialog and calls sendRequestForOtp. On a Volley success the dialog closes, the host gets the
 * phone number and patient ID through ShowFragmentInterface, and the selection is cleared.
 * Encryption failures and network errors both go to handlePhoneNumPatientIdCatchExceptionOrError,
 * which shows an alert whose OK button leaves the screen. The dialog and the tapped name view are
 * adapter fields shared between the click and these callbacks.
 */
package com.belmelor.patient.belmelor.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.belmelor.patient.belmelor.constants.UrlConstants;
import com.belmelor.patient.belmelor.helper.EncodeDecodeInstance;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.model.PatientDetail;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

public class SearchPatientAdapter extends RecyclerView.Adapter<SearchPatientAdapter.PatientViewHolder> {
    public static Boolean mPatientNameSelected=false;

    /**
     * Implemented by the host; it receives the constructor's phone number and the tapped row's
     * patient ID only after the server answers successfully.
     */
    public interface ShowFragmentInterface{
        void showLoadingFragment(String mSenderPhoneNumber, String clickedPatientID);
    }

    /**
     * Kept by reference from the constructor; a null list makes getItemCount return 0, so no rows
     * are bound.
     */
    private ArrayList<PatientDetail> mPatientDetailArrayList;

    private Activity mActivity;

    private String mPatientPhoneNumber;

    /**
     * Holds the name view of the row tapped last, and both outcome handlers clear its selection
     * through it. A second row tapped before the first request answers takes over this slot.
     */
    private TextView mNameTextView;

    /**
     * Replaced on each tap and dismissed by whichever handler runs, so the handlers depend on a
     * tap having set it first.
     */
    private ProgressDialog mProgressDialog;

    private ShowFragmentInterface mShowFragmentInterface;

    private static final String TAG = SearchPatientAdapter.class.getSimpleName();

    public SearchPatientAdapter(Activity activity, ArrayList<PatientDetail> patientDetail, ShowFragmentInterface showFragmentInterface, String patientPhoneNumber) {
        Log.i(TAG,"SearchPatientAdapter()");
        this.mActivity=activity;
        this.mPatientDetailArrayList=patientDetail;
        this.mShowFragmentInterface=showFragmentInterface;
        this.mPatientPhoneNumber=patientPhoneNumber;
    }

    @Override
    public PatientViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Log.i(TAG,"onCreateViewHolder(), ViewType: "+i);
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.primary_patient_list_item, viewGroup, false);
        return new PatientViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PatientViewHolder mHolder, int position) {
        Log.i(TAG,"onBindViewHolder(), Position is: "+position);
        if (null != mPatientDetailArrayList ) {

            PatientDetail patientDetails = mPatientDetailArrayList.get(position);
            mHolder.mPatientNameTextView.setText(mPatientDetailArrayList.get(position).getPatientFirstName());
            mHolder.mPatientId = String.valueOf(patientDetails.getPatientId());
            // A non-null image string that does not start with "h" (so not an http or https
            // address) is replaced by the bundled profile drawable. A null image falls through to
            // the else branch and is handed to Glide as is.
            if (patientDetails.getPatientImage() != null && !patientDetails.getPatientImage().startsWith("h")) {
                Glide.with(mActivity)
                        .load(R.drawable.ic_profile_pic)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.ic_profile_pic)
                                .dontAnimate()
                                .diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(mHolder.mPatientImageView);
            } else {
                Glide.with(mActivity)
                        .load(patientDetails.getPatientImage())
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.ic_profile_pic)
                                .dontAnimate()
                                .diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(mHolder.mPatientImageView);
            }
        }
        // Bound positions are never -1, so every bind clears the name's selected state, which
        // onClick treats as a request still pending.
        mHolder.mPatientNameTextView.setSelected((-1 == position) ? true : false);
    }

    @Override
    public int getItemCount() {
        Log.i(TAG,"getItemCount(), Count is: "+(mPatientDetailArrayList != null ? mPatientDetailArrayList.size(): 0));
        return null != mPatientDetailArrayList ? mPatientDetailArrayList.size() : 0;
    }


    class PatientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mPatientNameTextView;

        private String mPatientId;

        private CircleImageView mPatientImageView;

        PatientViewHolder(View view) {
            super(view);
            mPatientNameTextView = view.findViewById(R.id.patient_name_text_view);
            mPatientNameTextView.setOnClickListener(this);
            mPatientImageView = view.findViewById(R.id.patient_image_view);
        }
        @Override
        public void onClick(View view) {
            // The selected flag is the guard against duplicate requests: while a row's request is
            // pending, further taps on it do nothing until a response or error clears it.
            if (view.getId()==R.id.patient_name_text_view) {
                // Stored before the request goes out because the response and error handlers clear
                // the selection through this field, not through the holder.
                mNameTextView = (TextView) view;
                if (!mPatientNameTextView.isSelected()) {
                    mPatientNameTextView.setSelected(true);
                    mProgressDialog = KeyUtils.showProgressDialog(mActivity, mActivity.getResources().getString(R.string.please_wait));
                    sendRequestForOtp(mPatientPhoneNumber, mPatientId);
                }
            }
        }
    }
    /**
     * Encrypts both values with the symmetric key from KeyUtils and URL-encodes the results so
     * reserved characters survive in the URL. The results replace the <phonenum> and
     * <portpatientid> placeholders. It relies on onClick having already set mProgressDialog and
     * mNameTextView.
     */
    private void sendRequestForOtp(final String senderPhoneNumber, final String patientId) {
        Log.i(TAG, "sendRequestForOtp(), SenderPhoneNumber: " + senderPhoneNumber + ", " + "PatientId: " + patientId);
        byte[] mSymmetricKey = KeyUtils.getSymmetricKey();
        String encryptedSenderPhoneNumber, encryptedPatientId;
        String url = "";
        try {
            encryptedSenderPhoneNumber = EncodeDecodeInstance.getInstance(mSymmetricKey).encText(senderPhoneNumber);
            encryptedPatientId = EncodeDecodeInstance.getInstance(mSymmetricKey).encText(patientId);
            encryptedSenderPhoneNumber = URLEncoder.encode(encryptedSenderPhoneNumber, "UTF-8");
            encryptedPatientId = URLEncoder.encode(encryptedPatientId, "UTF-8");
            url = UrlConstants.GET_FOR_PORTING.replace("<phonenum>", encryptedSenderPhoneNumber).replace("<portpatientid>", encryptedPatientId);
        } catch (Exception e) {
            Log.i(TAG, "sendOtpForPorting(), Exception occurred during encryption, Exception is: " + e.toString());
            handlePhoneNumPatientIdCatchExceptionOrError();
            FirebaseCrashlytics.getInstance().recordException(e);
            return;
        }
        StringRequest mStringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                Log.i(TAG, "sendOtpForPorting(), Response is: " + response);
                mProgressDialog.dismiss();
                mShowFragmentInterface.showLoadingFragment(senderPhoneNumber, patientId);
                mNameTextView.setSelected(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "sendOtpForPorting(), Error is: " + error.toString());
                handlePhoneNumPatientIdCatchExceptionOrError();
            }
        }) {

            // Headers are built by KeyUtils from the activity each time Volley sends the request.
            @Override
            public Map<String, String> getHeaders() {
                return KeyUtils.putTokenIntoHeader(mActivity);
            }
        };

        // Sets a 30 000 ms timeout, and a retry count of -1 leaves Volley no retry attempt. A
        // timeout therefore goes straight to onErrorResponse.
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        BelmelorPatientApplication.getInstance().addToRequestQueue(mStringRequest);
    }
    /**
     * Shared by the encryption catch and the Volley error listener. The alert's OK runnable calls
     * onBackPressed on the activity.
     */
    private void handlePhoneNumPatientIdCatchExceptionOrError() {
        Log.d(TAG, "handlePhoneNumPatientIdCatchExceptionOrError() is called");
        mProgressDialog.dismiss();
        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                mActivity.onBackPressed();
            }
        };
        mNameTextView.setSelected(false);
        KeyUtils.showAlertDialog(mRunnable, mActivity.getString(R.string.unable_to_port), mActivity, mActivity.getResources().getString(R.string.ok));
    }
}
