/*
 * Shows a grid of family member cards and lets the user switch which member is the primary
 * patient. onBindViewHolder fills each card from mMemberDetailList, drawing either a remote photo
 * or initials, and marks the primary member. A tap on the primary badge checks connectivity and
 * the stored session, then asks for confirmation through a dialog. saveIsPrimaryPatientToServer
 * then posts the encrypted profile. If no symmetric key exists yet, it first has KeyUtils update
 * the public key, and the ApiInterface callbacks re-enter the save. On success the local database,
 * the session and both host interfaces are updated so the list and dashboard show the new primary
 * member.
 */
package com.belmelor.patient.belmelor.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.belmelor.patient.belmelor.constants.UrlConstants;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.helper.ApiInterface;
import com.belmelor.patient.belmelor.helper.ConnectivityUtils;
import com.belmelor.patient.belmelor.helper.DateTimeUtils;
import com.belmelor.patient.belmelor.helper.DialogUtils;
import com.belmelor.patient.belmelor.helper.EncodeDecodeInstance;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.helper.SessionManagerHelper;
import com.belmelor.patient.belmelor.model.PatientDetail;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberListAdapter extends RecyclerView.Adapter<MemberListAdapter.MemberViewHolder>
        implements ApiInterface {

    /**
     * Log tag taken from the class name, so it follows a rename of the class.
     */
    private static final String TAG = MemberListAdapter.class.getSimpleName();
    /**
     * Backing list for the grid; it is held by reference, not copied, and updateData swaps it
     * wholesale.
     */
    private ArrayList<PatientDetail> mMemberDetailList;
    private Activity mActivity;
    /**
     * Both this and mChangePrimaryPatientOnDashboard are cast from the Activity in the
     * constructor, so the hosting Activity must implement those interfaces or construction throws
     * ClassCastException.
     */
    private AddMemberViewFragmentInterface mAddMemberViewFragmentInterface;
    private ChangePrimaryPatientInterface mChangePrimaryPatientInterface;
    private ChangePrimaryPatientOnDashboard mChangePrimaryPatientOnDashboard;
    /**
     * One flag for the whole adapter, so a tap on any card blocks taps on every other card for the
     * 800 ms window set in onClick.
     */
    private boolean isDoubleClick;
    private int mScreenWidth;
    /**
     * All three are captured in onClick and read later by the confirmation dialog and the network
     * response, so a primary change only works after onClick has filled them.
     */
    private String mChangedPrimaryPatientId, mPreviousPrimaryPatientId, mPhoneNumber;
    private BelmelorDatabaseHelper mBelmelorDatabaseHelper;
    private SessionManagerHelper mSessionManagerHelper;
    /**
     * Replaced on each save attempt; the network callbacks dismiss whichever dialog is current at
     * that time.
     */
    private ProgressDialog progressDialog;
    /**
     * Adapter position of the member whose badge was last tapped, captured in onClick before the
     * dialog opens.
     */
    private int mPosition;
    private FirebaseAnalytics mFireBaseAnalytics;

    /**
     * changePrimaryPatientInterface is passed separately, while the other two listeners must be
     * implemented by activity itself.
     */
    public MemberListAdapter(ArrayList<PatientDetail> memberDetailList, Activity activity,
                             ChangePrimaryPatientInterface changePrimaryPatientInterface) {
        Log.i(TAG, "MemberListAdapter()");
        this.mMemberDetailList = memberDetailList;
        this.mActivity = activity;
        mAddMemberViewFragmentInterface = (AddMemberViewFragmentInterface) activity;
        mChangePrimaryPatientInterface = changePrimaryPatientInterface;
        mChangePrimaryPatientOnDashboard = (ChangePrimaryPatientOnDashboard) activity;
        mBelmelorDatabaseHelper = BelmelorDatabaseHelper.getInstance(mActivity);
        mFireBaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView simply shows nothing instead of failing.
        Log.d(TAG, "getItemCount(), Size is: " + (mMemberDetailList != null ? mMemberDetailList.size() : 0));
        return (mMemberDetailList != null ? mMemberDetailList.size() : 0);
    }

    @Override
    public void onBindViewHolder(@NonNull MemberViewHolder holder, int position) {
        Log.i(TAG, "onBindViewHolder(), Position is: " + position);

        // A photo value beginning with "h" is treated as a web URL (http or https). Anything else,
        // including null, falls to the initials branch.
        if (mMemberDetailList.get(position).getPatientImage() != null
                && mMemberDetailList.get(position).getPatientImage().startsWith("h")) {

            if (mMemberDetailList.get(position).getPatientImage() != null
                    && mMemberDetailList.get(position).getPatientImage().startsWith("h")) {
                // The URL is forced to https before loading. The image is center-cropped to
                // 200x200 and all cache strategies are on, so rebinding a recycled card reuses the
                // cached bitmap.
                Glide.with(mActivity)
                        .load(KeyUtils.makeUrlHttpsIfNot(mMemberDetailList.get(position).getPatientImage()))
                        .apply(new RequestOptions().centerCrop()
                                .override(200, 200)
                                .diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(holder.mMemberImageView);
            }
            holder.mMemberImageView.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.member_image_gradient));
            holder.mMemberImageView.setSelected(false);
            // Initials are hidden rather than removed, so the card keeps its layout size.
            holder.mMemberStartAlphabetTextView.setVisibility(View.INVISIBLE);
        } else {
            holder.mMemberStartAlphabetTextView.setVisibility(View.VISIBLE);
            // Clearing the drawable stops a recycled holder from still showing a photo that
            // belonged to another member.
            holder.mMemberImageView.setImageDrawable(null);
            holder.mMemberImageView.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.member_image_gradient));
            holder.mMemberImageView.setSelected(true);
            // For a name "ab cd" the initials become "AC"; for a single word "abc" the whole word
            // "ABC" is shown.
            String firstAlphabet = getFirstAlphabetFromMemberName(position);
            holder.mMemberStartAlphabetTextView.setText(firstAlphabet);
        }

        // Every branch sets both the selected state and the text colour, because recycled holders
        // keep whatever the previous member had.
        if (mMemberDetailList.get(position).isPrimaryUser()) {
            holder.mPrimaryPatientView.setSelected(true);
            holder.mPrimaryPatientView.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
        } else {
            holder.mPrimaryPatientView.setSelected(false);
            holder.mPrimaryPatientView.setTextColor(ContextCompat.getColor(mActivity,
                    R.color.replaced_primary_color));
        }

        String fullName = mMemberDetailList.get(position).getFullName();
        holder.mMemberNameTextView.setText(KeyUtils.convertIntoUpperCase(fullName));
        // The id is written into a TextView, and onClick later reads it back from there as the
        // member to promote.
        holder.mMemberIdTextView.setText(String.valueOf(mMemberDetailList.get(position).getPatientId()));
    }

    @NonNull
    @Override
    public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.i(TAG, "onCreateViewHolder(), ViewType: " + viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.member_list_layout,
                parent, false);
        // Must run before the ViewHolder is built, because its constructor sizes the image from
        // mScreenWidth.
        mScreenWidth = getScreenSize();
        return new MemberViewHolder(view);
    }

    /**
     * Reached only through the public-key update started in saveIsPrimaryPatientToServer, which is
     * the only place this adapter registers itself as the callback.
     */
    @Override
    public void onFailure(VolleyError error, JSONObject requestParams, String tag) {
        progressDialog.dismiss();
        KeyUtils.alertMessage(mActivity.getString(R.string.server_request_failure), mActivity);
    }

    @Override
    public void onSuccess(JSONObject response,
                          JSONObject requestParams,
                          String tag) throws JSONException {
        // After the key update succeeds, the save is retried with the id and position stored in
        // the request object, and this time the key should be present.
        if (tag.equalsIgnoreCase("update_patient")) {
            saveIsPrimaryPatientToServer(requestParams.getString("patient_id"),
                    requestParams.getInt("position"));
        }
    }

    public class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mMemberImageView;
        private TextView mMemberNameTextView, mMemberStartAlphabetTextView, mPrimaryPatientView;
        private TextView mMemberIdTextView;
        private CardView mBackgroundView;

        MemberViewHolder(View itemView) {
            super(itemView);
            mBackgroundView = (CardView) itemView.findViewById(R.id.image_card_view);
            mMemberImageView = (ImageView) itemView.findViewById(R.id.member_image);
            mMemberImageView.setOnClickListener(this);
            mMemberNameTextView = (TextView) itemView.findViewById(R.id.member_name);
            mMemberIdTextView = (TextView) itemView.findViewById(R.id.member_id);
            mMemberStartAlphabetTextView = (TextView) itemView.findViewById(R.id.start_alphabet_text_view);
            mPrimaryPatientView = (TextView) itemView.findViewById(R.id.primary_patient);
            mPrimaryPatientView.setOnClickListener(this);
            // Two cards fit across the screen: with a 1080 px width, (1080 - 32) / 2 - 70 = 454 px
            // for both the image and its card.
            mMemberImageView.getLayoutParams().height = (mScreenWidth - 32) / 2 - 70;
            mBackgroundView.getLayoutParams().height = (mScreenWidth - 32) / 2 - 70;
        }

        @Override
        public void onClick(View view) {
            Log.i(TAG, "INNER CLASS: MemberViewHolder, onClick()");
            // Ignores repeat taps until the delayed runnable clears the flag 800 ms later.
            if (isDoubleClick) {
                return;
            }
            isDoubleClick = true;
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isDoubleClick = false;
                }
            }, 800);

            // Checked after the guard is set; a card being removed or rebound has no position, and
            // reading the list with it would fail.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            int id = view.getId();
            if (id == R.id.member_image) {
                Log.i(TAG, "INNER CLASS: MemberViewHolder, onClick(): Member image clicked");
                KeyUtils.triggerClickEvent(mFireBaseAnalytics, "view_profile_from_member");
                // Passes the member id as a string plus whether that member is already primary, so
                // the host can open the profile view in the right mode.
                mAddMemberViewFragmentInterface.addMemberViewFragment(String.valueOf(mMemberDetailList.get(getAdapterPosition()).getPatientId()),
                        mMemberDetailList.get(getAdapterPosition()).isPrimaryUser());
            } else if (id == R.id.primary_patient) {
                Log.i(TAG, "INNER CLASS: MemberViewHolder, onClick(): Primary Patient Icon clicked");
                if (ConnectivityUtils.isInternetAvailable(mActivity)) {
                    mChangePrimaryPatientInterface.internetLayoutVisibility(false);
                    // Compared as strings with the session's stored patientId; when they match,
                    // the user is told that member is already primary and no request is sent.
                    mChangedPrimaryPatientId = mMemberIdTextView.getText().toString();
                    mPosition = getAdapterPosition();
                    // Stored in a field because the network success handler later calls
                    // createLoginSession on this same helper.
                    mSessionManagerHelper = new SessionManagerHelper(mActivity);
                    HashMap<String, String> user = mSessionManagerHelper.getUserDetails();
                    mPreviousPrimaryPatientId = user.get("patientId");
                    mPhoneNumber = user.get("phonenumber");
                    if (mChangedPrimaryPatientId.equals(mPreviousPrimaryPatientId))
                        KeyUtils.alertMessage(mActivity.getString(R.string.already_admin),
                                mActivity);
                    else {
                        alertMessage();
                    }
                } else {
                    // With no connection the host is asked to show its offline layout and no state
                    // is captured.
                    mChangePrimaryPatientInterface.internetLayoutVisibility(true);
                }
            }
        }
    }

    /**
     * Replaces the reference and redraws everything with notifyDataSetChanged; a null argument
     * would fail at the size log before assignment.
     */
    public void updateData(ArrayList<PatientDetail> patientDetailArrayList) {
        Log.d(TAG, "updateData(), List size: " + patientDetailArrayList.size());
        mMemberDetailList = patientDetailArrayList;
        notifyDataSetChanged();
    }

    /**
     * Asks the user to confirm the change; only the positive button starts the save, using the id
     * and position captured by onClick.
     */
    private void alertMessage() {
        Log.i(TAG, "alertMessage()");
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(mActivity.getResources().getString(R.string.text_for_change_primary_patient))
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        saveIsPrimaryPatientToServer(mChangedPrimaryPatientId, mPosition);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        builder.setCancelable(true);
                    }
                }).setCancelable(true);
        AlertDialog alert = builder.create();
        alert.setTitle(mActivity.getResources().getString(R.string.title_for_change_primary_user));
        alert.show();
    }

    /**
     * Returns the default display's width in pixels, used only to size the card images.
     */
    private int getScreenSize() {
        Log.i(TAG, "getScreenSize()");
        int width = 0;
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        return width;
    }

    private String getFirstAlphabetFromMemberName(int position) {
        Log.i(TAG, "getFirstAlphabetFromMemberName(), Position is: " + position);
        StringBuilder alphabet = new StringBuilder();
        String[] alphabetArray;
        // Splitting on single spaces leaves empty strings for repeated spaces, which the loops
        // skip; a name made only of spaces splits into an empty array and yields "".
        alphabetArray = mMemberDetailList.get(position).getFullName().split(" ");
        List<String> list = Arrays.asList(alphabetArray);
        // A single word is kept whole rather than reduced to its first letter.
        if (list.size() == 1) {
            for (String aList : alphabetArray) {
                if (!aList.equals("")) {
                    alphabet.append(aList);
                }
            }
        } else if (list.size() > 1) {
            for (String aList : alphabetArray) {
                if (!aList.equals("")) {
                    alphabet.append(aList.substring(0, 1));
                }
            }
        } else {
            for (String aList : alphabetArray) {
                if (!aList.equals("")) {
                    alphabet.append(aList.substring(0, 2));
                }
            }
        }
        // Upper-cased after joining, so lower-case names still show capital initials.
        return alphabet.toString().toUpperCase();
    }

    private void saveIsPrimaryPatientToServer(final String primaryPatientId, final int position) {
        Log.i(TAG, "saveIsPrimaryPatientToServer(), PrimaryPatientId: " + primaryPatientId + ", Position: " + position);
        // Any dialog still showing from an earlier attempt is dismissed first, so only one
        // progress dialog is on screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        progressDialog = DialogUtils.showProgressDialog(
                mActivity,
                mActivity.getResources().getString(R.string.request_for_primary));
        byte[] SYMMETRIC_KEY = KeyUtils.getSymmetricKey();
        // Without a symmetric key the profile cannot be encrypted, so the id and position are
        // packed into a JSON object. A public-key exchange is started with tag "update_patient",
        // and onSuccess calls back into this method once it completes.
        if (SYMMETRIC_KEY == null) {
            JSONObject object = new JSONObject();
            try {
                object.put("patient_id", primaryPatientId);
                object.put("position", position);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            KeyUtils.updatePublicKeyToServer(mActivity,
                    MemberListAdapter.this,
                    "update_patient",
                    object);
        } else {
            final JSONObject jsonObjectForUpdate = new JSONObject();
            // Profile fields are read from the list entry at mPosition, the card tapped in
            // onClick, and sent back unchanged except for the primary flag.
            PatientDetail patientDetail = mMemberDetailList.get(mPosition);
            try {
                jsonObjectForUpdate.put("patient_image", patientDetail.getPatientImage());
                // primaryPatientId must parse as a long here, since the server receives the id as
                // a number.
                jsonObjectForUpdate.put("patient_id", Long.valueOf(primaryPatientId));
                jsonObjectForUpdate.put("patient_fullnm", patientDetail.getFullName());
                jsonObjectForUpdate.put("patient_firstname", patientDetail.getPatientFirstName());
                jsonObjectForUpdate.put("patient_lastname", patientDetail.getPatientLastName());
                jsonObjectForUpdate.put("patient_emailid", patientDetail.getPatientEmailId());
                jsonObjectForUpdate.put("bloodgroup", patientDetail.getBloodGroup());
                jsonObjectForUpdate.put("sex", patientDetail.getSex());
                jsonObjectForUpdate.put("patient_dob", patientDetail.getDateOfBirth());
                jsonObjectForUpdate.put("patient_age", patientDetail.getPatientAge());
                jsonObjectForUpdate.put("city", patientDetail.getCity());
                jsonObjectForUpdate.put("patient_height", patientDetail.getPatientHeight());
                jsonObjectForUpdate.put("patient_weight", patientDetail.getPatientWeight());
                // The phone number comes from the session read in onClick, not from the list
                // entry.
                jsonObjectForUpdate.put("patient_phone_number", mPhoneNumber);
                jsonObjectForUpdate.put("patient_system_registration_date", patientDetail.getPatientSystemRegristrationDate());
                jsonObjectForUpdate.put("primary_patient", true);
                // zone_offset is sent only when the helper returns a non-null value.
                if (DateTimeUtils.getOtherThanISTTimeZone() != null) {
                    jsonObjectForUpdate.put("zone_offset", DateTimeUtils.getOtherThanISTTimeZone());
                }

                Log.i(TAG, "saveIsPrimaryPatientToServer(), JSON Object: " + jsonObjectForUpdate);
            } catch (JSONException e) {
                Log.i(TAG, "saveIsPrimaryPatientToServer(), Exception occurred before requesting: " + e.toString());
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    UrlConstants.POST_UPDATE_PROFILE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.i(TAG, "saveIsPrimaryPatientToServer(), Response is: " + response);
                            KeyUtils.triggerClickEvent(mFireBaseAnalytics, "change_admin");
                            // The previous primary member is demoted before the new one is
                            // promoted, so the local database ends with one primary flag.
                            mBelmelorDatabaseHelper.changePrimaryPatient(mPreviousPrimaryPatientId, false);
                            mBelmelorDatabaseHelper.changePrimaryPatient(primaryPatientId, true);
                            // Rewrites the login session with the new patient id, so later
                            // comparisons in onClick see the new primary member.
                            mSessionManagerHelper.createLoginSession(mPhoneNumber, primaryPatientId);
                            // Lets the host move the primary badge to the card at position; the
                            // dashboard listener then refreshes the header name and image.
                            mChangePrimaryPatientInterface.changePrimaryPatient(position);
                            mChangePrimaryPatientOnDashboard.changePrimaryPatientNameAndImageOnDashboard();
                            progressDialog.dismiss();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i(TAG, "saveIsPrimaryPatientToServer(), Error is: " + error);
                    progressDialog.dismiss();
                    KeyUtils.alertMessage(mActivity.getString(R.string.server_request_failure), mActivity);
                }
            }) {
                // The whole profile JSON is encrypted with a symmetric key fetched at send time
                // and sent as the single form field update_profile. The encrypted text is
                // decrypted back only to log it.
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    byte[] symmetricKey = KeyUtils.getSymmetricKey();
                    try {
                        String enc = null;
                        enc = EncodeDecodeInstance.getInstance(symmetricKey).encText(jsonObjectForUpdate.toString());
                        Log.d(TAG, "saveIsPrimaryPatientToServer(): Encrypted: " + enc);
                        params.put("update_profile",
                                EncodeDecodeInstance.getInstance(symmetricKey).encText(jsonObjectForUpdate.toString()));
                        String original = EncodeDecodeInstance.getInstance(symmetricKey).decText(enc);
                        Log.d(TAG, "saveIsPrimaryPatientToServer(): Original " + original);
                    } catch (Exception e) {
                        Log.i(TAG, "saveIsPrimaryPatientToServer(), Exception occurred: " + e.toString());
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                    return params;
                }

                // Authentication headers come from KeyUtils, built from the activity context.
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = KeyUtils.putTokenIntoHeader(mActivity);
                    return headers;
                }
            };
            // A 30-second timeout with a retry count below zero, so Volley sends the request once
            // and reports a timeout through the error listener.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    -1,
                    1.0F));
            BelmelorPatientApplication.getInstance().addToRequestQueue(stringRequest);
        }
    }

    /**
     * Implemented by the hosting Activity; opens the profile of the tapped member.
     */
    public interface AddMemberViewFragmentInterface {
        void addMemberViewFragment(String patientId, boolean isPrimaryPatient);
    }

    /**
     * Supplied by the caller; updates the list after a primary change and toggles the no-internet
     * layout.
     */
    public interface ChangePrimaryPatientInterface {
        void changePrimaryPatient(int pos);

        void internetLayoutVisibility(boolean internetStatus);
    }

    /**
     * Implemented by the hosting Activity; refreshes the dashboard header after the primary member
     * changes.
     */
    public interface ChangePrimaryPatientOnDashboard {
        void changePrimaryPatientNameAndImageOnDashboard();
    }
}
