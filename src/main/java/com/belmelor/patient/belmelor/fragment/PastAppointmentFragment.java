/*
 * Shows one past appointment: the doctor's photo and name, the call duration, the scheduled and
 * actual times, the patient's photo, any saved feedback and whether the doctor has been
 * recommended. The appointment comes in as a parcelled argument from newInstance and is read in
 * onCreate; onCreateView binds the views and then fills them from that object and from the local
 * database. Feedback is posted with a Volley POST and a recommendation with a Volley GET. When no
 * symmetric key is held, KeyUtils.updatePublicKeyToServer is called with this fragment as the
 * ApiInterface and a tag, and onSuccess resumes the matching request by that tag. The host can
 * reuse one instance for another appointment through updatePastAppointmentData, which needs the
 * views from onCreateView to exist already.
 */
package com.belmelor.patient.belmelor.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.BookAppointmentsActivity;
import com.belmelor.patient.belmelor.activity.DashboardActivity;
import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.belmelor.patient.belmelor.constants.UrlConstants;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.helper.ApiInterface;
import com.belmelor.patient.belmelor.helper.BackPressInterFace;
import com.belmelor.patient.belmelor.helper.ConnectivityUtils;
import com.belmelor.patient.belmelor.helper.DialogUtils;
import com.belmelor.patient.belmelor.helper.EncodeDecodeInstance;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.helper.SessionManagerHelper;
import com.belmelor.patient.belmelor.helper.Utility;
import com.belmelor.patient.belmelor.model.CommonAppointment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PastAppointmentFragment extends Fragment implements View.OnClickListener, BackPressInterFace, ApiInterface {
    /**
     * Bundle keys used by newInstance to store the appointment and the dashboard-feedback flag,
     * and by onCreate and onCreateView to read them back.
     */
    private static final String PAST_APPOINTMENT_LIST = "past_appointment_list";
    private static final String PAST_APPOINTMENT_COME_FORM_DASHBOARD_FEEDBACK = "is_coming_from_dashboard_feedback";
    private static final String TAG = PastAppointmentFragment.class.getSimpleName();
    private Context mContext;
    private TextView mDoctorNameView, mAppointmentDurationView, mWriteFeedBackView;
    /**
     * Id of the appointment on screen. The recommendation and feedback lookups in the database are
     * keyed on it, so it must be set before those lookups run.
     */
    private String mAppointmentId;
    private LinearLayout mWriteFeedBackLinearLayout;
    private ImageView mLikeImageView, mDoctorProfileImageView, mPatientProfileImage, mRxPrescription;
    private boolean isFragmentVisible = true;
    private TextView mFeedBackHeading, mUserFeedbackView, mBookTv;
    private ProgressDialog mProgressDialog;
    private TextView mAppointmentTimeView, mActualAppointmentTimeView;
    private LinearLayout mFeedBackLinearLayout, mBookAppointmentButton, mEconsultButton;
    private EditText mWriteFeedbackEditText;
    private BelmelorDatabaseHelper mBelmelorDatabaseHelper;
    /**
     * Image paths read from the database for the appointment's patient. setAppointmentDataToViews
     * reads index 0 as the patient image path and index 1 as the user image, so the list must hold
     * at least two entries.
     */
    private ArrayList<String> mImageArraylist = new ArrayList<>();
    private CommonAppointment mCommonAppointment;
    private FirebaseAnalytics mFireBaseAnalytics;
    private View mToolbar, mImageView, mTimeView, mViewTop, mViewBottom, mFeedbackView, mView;
    private TextInputLayout mTextInputLayout;
    private TextView mPastAppointmentDate;
    private Group mScrollView;
    /**
     * The host activity, cast in onAttach, which opens health records when the prescription icon
     * is tapped.
     */
    private FeedbackFormInterface mFeedbackFormInterface;
    /**
     * When false, the book button reads as a call button that opens the dialer with a support
     * number, and the e-consult button is hidden. When true, both buttons open the booking screen.
     */
    private boolean mIsBookingAllowed = true;
    private Activity mActivity;

    /**
     * This checks and updates the like view as per the recommendation status stored in DB.
     */
    private void checkForRecommendationIsActiveOrNot() {
        Log.d(TAG, "checkForRecommendationIsActiveOrNot()");
        // A stored recommendation value of 0 means not yet recommended. The string tag set on the
        // like view here is what onClick checks later to decide whether to send a recommendation
        // or just show the already-recommended message.
        if (mBelmelorDatabaseHelper.getAppointmentRecommendation(mAppointmentId) == 0) {
            mLikeImageView.setImageResource(R.drawable.ic_recommend_doctor);
            mLikeImageView.setTag("unlike");
        } else {
            mLikeImageView.setImageResource(R.drawable.ic_doctor_recommended);
            mLikeImageView.setTag("like");
        }
    }

    /**
     * This method gets the patient image paths from table.
     */
    private void getPatientImage() {
        Log.d(TAG, "getPatientImage()");
        // Replaces the whole list rather than adding to it, so a reused fragment never shows the
        // previous patient's images. It must run before setAppointmentDataToViews, which indexes
        // into the list.
        mImageArraylist = mBelmelorDatabaseHelper.fetchPatientImage(mCommonAppointment.getPatientId());
    }

    /**
     * Initializes the ui views.
     *
     * @param view View
     */
    private void initViews(View view) {
        Log.d(TAG, "initViews(): Initializing views");
        mToolbar = view.findViewById(R.id.toolbar);
        mImageView = view.findViewById(R.id.image_linear);
        mTimeView = view.findViewById(R.id.time);
        mViewTop = view.findViewById(R.id.view_top);
        mViewBottom = view.findViewById(R.id.view_bottom);
        mFeedbackView = view.findViewById(R.id.relativeLayout);
        mBookAppointmentButton = view.findViewById(R.id.book_appointment);
        mBookTv = view.findViewById(R.id.book_tv);
        mEconsultButton = view.findViewById(R.id.e_consult_button_linear);
        // The button label and the e-consult visibility follow the booking flag, and
        // updatePastAppointmentData repeats this same choice when the appointment changes.
        if (!mIsBookingAllowed) {
            mBookTv.setText(mActivity.getResources().getString(R.string.small_call));
            mEconsultButton.setVisibility(View.GONE);
        } else {
            mEconsultButton.setVisibility(View.VISIBLE);
            mBookTv.setText(mActivity.getResources().getString(R.string.book_appointment));
        }
        mBookAppointmentButton.setOnClickListener(this);
        mEconsultButton.setOnClickListener(this);
        mAppointmentTimeView = view.findViewById(R.id.appointment_time);
        mActualAppointmentTimeView = view.findViewById(R.id.actual_appointment_time);
        mDoctorNameView = view.findViewById(R.id.doctor_name);
        mAppointmentDurationView = view.findViewById(R.id.duration_time);
        mLikeImageView = view.findViewById(R.id.like);
        mLikeImageView.setOnClickListener(this);
        // Needs mAppointmentId, which onCreate sets before onCreateView calls initViews.
        checkForRecommendationIsActiveOrNot();
        mWriteFeedBackView = view.findViewById(R.id.write_feedback_heading);
        mWriteFeedBackView.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(
                mContext, R.drawable.ic_write_feedback), null, null, null);
        mWriteFeedBackView.setOnClickListener(this);
        mWriteFeedBackLinearLayout = view.findViewById(R.id.write_feedback_linear_layout);
        mRxPrescription = view.findViewById(R.id.rx_prescription);
        mRxPrescription.setOnClickListener(this);
        mDoctorProfileImageView = view.findViewById(R.id.doctor_profile_photo);
        mDoctorProfileImageView.setOnClickListener(this);
        mPatientProfileImage = view.findViewById(R.id.profile_photo);
        ImageView backArrowView = view.findViewById(R.id.back_arrow_past_appointment);
        backArrowView.setOnClickListener(this);
        mPastAppointmentDate = view.findViewById(R.id.past_appointment_date);
        mFeedBackLinearLayout = view.findViewById(R.id.feedback_linear_layout);
        mUserFeedbackView = view.findViewById(R.id.feedback);
        ImageView tickImageView = view.findViewById(R.id.done_image);
        tickImageView.setOnClickListener(this);
        mTextInputLayout = view.findViewById(R.id.text_input_layout_feedback);
        mWriteFeedbackEditText = view.findViewById(R.id.write_feedback);
        mWriteFeedbackEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "onTextChanged(): Listener attached to feedback edittext");
                // The error appears once the text reaches 1000 characters and is cleared as soon
                // as it drops below that. The watcher only shows the message; it does not cut or
                // block the input.
                if (s.length() >= 1000) {
                    mTextInputLayout.setError("Maximum number of characters(1000) reached");
                } else {
                    mTextInputLayout.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mFeedBackHeading = view.findViewById(R.id.feedback_heading);
        mView = view.findViewById(R.id.past_details_internet_layout);
        Button tryAgainButton = view.findViewById(R.id.try_again);
        tryAgainButton.setOnClickListener(this);
        // Runs last because it toggles views that are only found above, including the feedback
        // heading looked up just before it.
        isWriteFeedBackVisibleOrInVisible();
    }

    /**
     * This method is used for setting visiblity of our views as per feedback status in DB.
     */
    private void isWriteFeedBackVisibleOrInVisible() {
        Log.d(TAG, "isWriteFeedBackVisibleOrInVisible(): Set visibility of write feedback textview");
        // A non-null result is taken as feedback already saved for this appointment. It is then
        // shown read-only with the write prompt and editor hidden; otherwise the write prompt is
        // shown.
        String feedBack = mBelmelorDatabaseHelper.getFeedBackAndStatus(mAppointmentId, true);
        if (feedBack != null) {
            mWriteFeedBackView.setVisibility(View.GONE);
            mFeedBackLinearLayout.setVisibility(View.VISIBLE);
            mWriteFeedBackLinearLayout.setVisibility(View.GONE);
            mUserFeedbackView.setVisibility(View.VISIBLE);
            mFeedBackHeading.setVisibility(View.VISIBLE);
            mUserFeedbackView.setText(feedBack);
        } else {
            setWriteFeedbackVisible();
        }
    }

    /**
     * This method is used for creating a new instance of our fragment and passing it argument.
     *
     * @param commonAppointment CommonAppointment
     * @return a new instance of PastAppointmentFragment
     */
    public static PastAppointmentFragment newInstance(CommonAppointment commonAppointment, boolean isFromDashboardFeedback) {
        Log.d(TAG, "newInstance(): newInstance called");
        // The appointment and flag travel in the arguments bundle rather than through a
        // constructor, so the fragment framework can restore them when it recreates the fragment.
        PastAppointmentFragment fragment = new PastAppointmentFragment();
        Bundle args = new Bundle();
        args.putParcelable(PAST_APPOINTMENT_LIST, commonAppointment);
        args.putBoolean(PAST_APPOINTMENT_COME_FORM_DASHBOARD_FEEDBACK, isFromDashboardFeedback);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This method is used for posting appointment feedback to the server.
     *
     * @param doctorId   doctor id.
     * @param patientId  patient id.
     * @param apptId     appointment id.
     * @param userFeedBack user feedback.
     */
    private void postFeedbackToServer(final long doctorId, final long patientId, final long apptId, final String userFeedBack) {
        Log.d(TAG, "postFeedbackToServer(): Doctor Id: " + doctorId + ", Patient Id: "
                + patientId + ", Appointment Id: " + apptId + ", Feedback: " + userFeedBack);
        // The payload is built once and captured as final, so getParams below encrypts this exact
        // object whenever Volley builds the request body.
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("patient_id", patientId);
            jsonObject.put("doctor_id", doctorId);
            jsonObject.put("appointment_id", apptId);
            jsonObject.put("text", userFeedBack);
        } catch (JSONException e) {
            Log.d(TAG, "postFeedbackToServer(): Exception occurred before requesting, Exception is: " + e.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        String url = UrlConstants.POST_FEEDBACK_URL;
        // POST request. On success the feedback is written to the local database, so the next
        // visit shows it as saved; on error only an alert is shown and nothing is stored.
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "postFeedbackToServer(): Response is: " + response);
                        // The progress dialog was created by the done-button handler before this
                        // request was queued, so it is dismissed here once the server replies.
                        mProgressDialog.dismiss();
                        KeyUtils.alertMessage(getString(R.string.thanks_for_feedback), mContext);
                        mBelmelorDatabaseHelper.saveAppointmentFeedback(String.valueOf(apptId), userFeedBack);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "postFeedbackToServer(): Error is: " + error.toString());
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                KeyUtils.alertMessage(getString(R.string.server_request_failure), mContext);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Both the feedback and recommendation requests carry the same token headers,
                // built by KeyUtils from the context.
                return KeyUtils.putTokenIntoHeader(mContext);
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                byte[] b = KeyUtils.getSymmetricKey();

                try {
                    String encryptedJson = EncodeDecodeInstance.getInstance(b).encText(jsonObject.toString());
                    Log.d(TAG, "postFeedbackToServer(): Encrypted: " + encryptedJson);
                    params.put("appointment_feedback", encryptedJson);
                    String orignalText = EncodeDecodeInstance.getInstance(b).decText(encryptedJson);
                    Log.d(TAG, "postFeedbackToServer(): Original text" + orignalText);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                return params;
            }
        };
        // Sets a 30000 ms timeout. With a maximum retry count below zero, Volley's retry check
        // fails on the first timeout, so the request is tried only once. The TAG lets onDestroy
        // cancel the request.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        BelmelorPatientApplication.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
    }

    /**
     * This method is used for posting recommendation data to the server.
     */
    private void postRecommendationToServer() {
        Log.d(TAG, "postRecommendationToServer()");
        // Dismisses any dialog left from an earlier call before showing a new one, so only one
        // progress dialog is on screen. This matters because onSuccess can call this method again
        // after a key exchange.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = DialogUtils.showProgressDialog(mContext, getResources().getString(R.string.please_wait));
        byte[] b = KeyUtils.getSymmetricKey();
        String encryptedJsonAppointmentId, encryptedJsonDoctorId, url = null;
        // With no key, a key update is started under the tag "feedback". Its onSuccess calls this
        // method again and its onFailure dismisses the dialog, so the dialog stays up until one of
        // them runs.
        if (b == null) {
            KeyUtils.updatePublicKeyToServer(mContext, this, "feedback", null);
        } else {
            try {
                // Both ids are encrypted and then URL-encoded as UTF-8, because ciphertext can
                // contain characters not allowed in a URL. They replace the <doctor_id> and
                // <appointment_id> placeholders in the template URL.
                encryptedJsonDoctorId = URLEncoder.encode(EncodeDecodeInstance.getInstance(b).encText(mCommonAppointment.getApptDoctorId()), "UTF-8");

                encryptedJsonAppointmentId = URLEncoder.encode(EncodeDecodeInstance.getInstance(b).encText(mAppointmentId), "UTF-8");
                url = UrlConstants.GET_DOCTOR_RECOMMENDATION_URL;
                url = url.replace("<doctor_id>", encryptedJsonDoctorId);
                url = url.replace("<appointment_id>", encryptedJsonAppointmentId);
            } catch (Exception e) {
                Log.d(TAG, "postRecommendationToServer(): Exception occurred " + e.toString());
                FirebaseCrashlytics.getInstance().recordException(e);
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                KeyUtils.alertMessage(getString(R.string.server_request_failure), mContext);
                return;
            }
            // Captures the id at send time. If updatePastAppointmentData switches the appointment
            // before the reply arrives, the recommendation is still stored against the appointment
            // that was actually sent.
            final String appointmentId = mAppointmentId;
            StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, "postRecommendationToServer(): Response is: " + response);
                            // On success the like view switches to the recommended icon and the
                            // "like" tag, so another tap shows the already-recommended message
                            // instead of sending again. The database is updated to match.
                            mLikeImageView.setImageResource(R.drawable.ic_doctor_recommended);
                            mLikeImageView.setTag("like");
                            mProgressDialog.dismiss();
                            mBelmelorDatabaseHelper.updateRecommendation(appointmentId);
                            KeyUtils.isFavFetchFromNetwork = false;
                            Utility utility = new Utility();
                            // Also passes the primary patient phone number, KeyUtils' last
                            // appointment id and its rating point plus one to
                            // Utility.postFeedback.
                            utility.postFeedback("", "", mBelmelorDatabaseHelper.getPrimaryPatientPhoneNumber(mContext), false, KeyUtils.mLastAppointmentId, KeyUtils.mRatingPoint + 1, mContext, false);
                            KeyUtils.alertMessage("Thanks for recommending " + KeyUtils.convertIntoUpperCase(mCommonAppointment.getDoctorName()), mContext);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "postRecommendationToServer(): Error is: " + error.toString());
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    KeyUtils.alertMessage(getString(R.string.server_request_failure), mContext);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return KeyUtils.putTokenIntoHeader(mContext);
                }
            };
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            BelmelorPatientApplication.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
        }
    }

    /**
     * This method is used for setting am/pm in small size.
     *
     * @param time time.
     * @return a CharSequence which is concatenated from time and am/pm text.
     */
    private CharSequence setAmOrPmInSmallText(String time) {
        Log.d(TAG, "setAmOrPmInSmallText()");
        // Expects a time followed by one space and a marker, as produced by the "hh:mm a" format.
        // For example, "09:30 pm" becomes "09:30" at 18sp and "PM" at 12sp, joined by a space.
        // Input with no space has no second token and throws.
        time = time.trim();
        String timeArray[] = time.split(" ");
        Spannable spannable = new SpannableString(timeArray[0]);
        spannable.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelOffset(R.dimen.text_size18sp)), 0, timeArray[0].length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        Spannable spannable1 = new SpannableString(timeArray[1].toUpperCase());
        spannable1.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelOffset(R.dimen.textsize_12sp)), 0, timeArray[1].length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return TextUtils.concat(spannable, " ", spannable1);
    }

    /**
     * This method is used for setting appointment and other details to the views.
     */
    private void setAppointmentDataToViews() {
        Log.d(TAG, "setAppointmentDataToViews(): Setting appointment data");
        // Only a doctor image value beginning with "h" is loaded as a remote image. A null value
        // or anything else shows the default doctor icon.
        if (mCommonAppointment.getDoctorImage() == null || !mCommonAppointment.getDoctorImage().startsWith("h")) {
            Glide.with(mActivity).load(R.drawable.ic_doctor_default_icon).apply(new RequestOptions()
                    .placeholder(R.drawable.ic_doctor_default_icon)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)).into(mDoctorProfileImageView);
        } else {
            Glide.with(this).load(mCommonAppointment.getDoctorImage()).apply(new RequestOptions()
                    .placeholder(R.drawable.ic_doctor_default_icon)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)).into(mDoctorProfileImageView);
        }
        mDoctorNameView.setText(KeyUtils.convertIntoUpperCase(mCommonAppointment.getDoctorName()));
        try {
            // The duration is a count of seconds. Null shows a blank value and under 60 shows the
            // under-a-minute text. For example, "125" gives 2 min 5 sec, and "3725" gives 62
            // minutes, shown as 1 hour 2 min 5 sec. A value such as "90.5" passes the float check
            // but fails Integer.parseInt, so the catch shows a blank.
            if (mCommonAppointment.getAppointmentDuration() == null) {
                mAppointmentDurationView.setText(mContext.getResources().getString(R.string.blank_value));
            } else {
                if (Float.parseFloat(mCommonAppointment.getAppointmentDuration()) < 60) {
                    mAppointmentDurationView.setText(getString(R.string.less_than_min));
                } else {
                    int min = Integer.parseInt(mCommonAppointment.getAppointmentDuration()) / 60;
                    int sec = Integer.parseInt(mCommonAppointment.getAppointmentDuration()) % 60;
                    if (min < 60) {
                        mAppointmentDurationView.setText(mContext.getResources().getString(R.string.min_and_sec, String.valueOf(min), String.valueOf(sec)));
                    } else {
                        int hour = min / 60;
                        min = min % 60;

                        mAppointmentDurationView.setText(mContext.getResources().getString(R.string.hour_min_and_sec, String.valueOf(hour) ,
                                String.valueOf(min), String.valueOf(sec)));
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "setAppointmentDataToViews: " + e.toString());
            mAppointmentDurationView.setText(mContext.getResources().getString(R.string.blank_value));
        }
        String getDateTime = mCommonAppointment.getAppointmentDateTime();
        DateFormat displayDateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
        DateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        Date startTime;
        try {
            // The trailing Z is matched as a literal character, so both timestamps are parsed in
            // the device's default time zone. The date and times are then formatted back out in
            // that same zone.
            DateFormat parseDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            // Both timestamps are parsed inside one try. If either parse fails, the date and both
            // time views keep whatever they showed before.
            startTime = parseDateFormat.parse(getDateTime);
            String getTime = mCommonAppointment.getAppointmentActualDateTime();
            DateFormat parseActualAppointmentDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            Date actualAppointmentTime = parseActualAppointmentDateFormat.parse(getTime);
            String startTimeString = timeFormat.format(startTime);
            String appointmentDate = displayDateFormat.format(startTime);
            mPastAppointmentDate.setText(appointmentDate);
            mAppointmentTimeView.setText(setAmOrPmInSmallText(startTimeString));
            mActualAppointmentTimeView.setText(setAmOrPmInSmallText(timeFormat.format(actualAppointmentTime)));
        } catch (ParseException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        // Patient image choice: index 0 is used unless it is null or ends with "NA"; otherwise
        // index 1 is used if it begins with "h"; otherwise the default profile picture is shown.
        String patientImagePath = mImageArraylist.get(0);
        String userImage = mImageArraylist.get(1);
        if (patientImagePath != null && !patientImagePath.endsWith("NA")) {
            setImagePathToImageView(getContext(), patientImagePath);
        } else if (userImage != null && userImage.startsWith("h")) {
            setImagePathToImageView(getContext(), userImage);
        } else {
            Glide.with(this).load(R.drawable.ic_profile_pic).apply(new RequestOptions()
                    .placeholder(R.drawable.ic_profile_pic)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)).into(mPatientProfileImage);
        }
    }

    /**
     * This method is used for setting path to imageview.
     *
     * @param imagePath image path.
     */
    private void setImagePathToImageView(Context context, String imagePath) {
        Log.d(TAG, "setImagePathToImageView(): ImagePath: " + imagePath);
        // Loads the path into the patient photo view, with the default profile picture as a
        // placeholder and disk caching for all image forms.
        Glide.with(this).load(imagePath).apply(new RequestOptions()
                .placeholder(R.drawable.ic_profile_pic)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)).into(mPatientProfileImage);
    }

    /**
     * Shows only the write-feedback prompt and hides the saved-feedback block and its heading.
     * Used when the database holds no feedback for the appointment.
     */
    private void setWriteFeedbackVisible() {
        Log.d(TAG, "setWriteFeedbackVisible()");
        mWriteFeedBackView.setVisibility(View.VISIBLE);
        mFeedBackLinearLayout.setVisibility(View.GONE);
        mFeedBackHeading.setVisibility(View.GONE);
    }

    /**
     * This method is used for showing write feedback edittext space.
     */
    private void writeFeedback() {
        Log.d(TAG, "writeFeedback: ");
        // Clears any earlier draft before opening the editor, and hides the read-only feedback
        // text and heading so only the input area shows.
        mWriteFeedbackEditText.setText("");
        mWriteFeedBackView.setVisibility(View.GONE);//hiding write feedback
        mFeedBackLinearLayout.setVisibility(View.VISIBLE);
        mWriteFeedBackLinearLayout.setVisibility(View.VISIBLE);
        mUserFeedbackView.setVisibility(View.GONE);
        mFeedBackHeading.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach(): onAttach called");
        mContext = context;
        // The host context must be an Activity that implements FeedbackFormInterface. Any other
        // context fails these casts with a ClassCastException.
        mActivity = (Activity) context;
        mFeedbackFormInterface = (FeedbackFormInterface) context;
    }

    @Override
    public void onBackPressHandle() {
        // The host is further assumed to be a DashboardActivity. Back navigation has three cases:
        // return to a stored previous fragment that is not the appointments list, and clear it;
        // else return to the appointments list, refreshed for the patient chosen in the spinner,
        // with its toolbar title; else return to the dashboard.
        DashboardActivity dashboardActivity = (DashboardActivity) mActivity;
        Log.d(TAG, "onBackPressHandle(), Current Visible Fragment: " + dashboardActivity.mCurrentVisibleFragment);
        dashboardActivity.hideFragment(dashboardActivity.mCurrentVisibleFragment);
        dashboardActivity.setmIsAppointmentOpenFromNotification(false);
        if (dashboardActivity.mPreviousFragment != null && !(dashboardActivity.mPreviousFragment instanceof MyAppointmentsFragment)) {
            if (dashboardActivity.mPreviousFragment instanceof DashboardFragment) {
                dashboardActivity.hideToolBarForDashboard();
            }
            dashboardActivity.showFragment(dashboardActivity.mPreviousFragment);
            dashboardActivity.mPreviousFragment = null;

        } else if (dashboardActivity.mMyAppointmentsFragment != null) {
            dashboardActivity.setmIsComingFromPastToMyAppointments(true);
            dashboardActivity.showToolBarForDashboard();
            dashboardActivity.setAppointmentOpenFromHomeFragment(false);
            dashboardActivity.mMyAppointmentsFragment.updateData(dashboardActivity.mAppointmentSpinnerPatientId, false);
            dashboardActivity.showFragment(dashboardActivity.mMyAppointmentsFragment);
            if (dashboardActivity.mActionBar != null) {
                dashboardActivity.setVisibilityViewsOfToolBar(mActivity.getString(R.string.menu_my_appointments), View.VISIBLE);
            }
        } else {
            dashboardActivity.showFragment(dashboardActivity.mDashboardFragment);
            dashboardActivity.hideToolBarForDashboard();
        }
    }

    @Override
    public void onCreateOptionMenuHandle() {
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick()");
        // Clicks that arrive before onAttach, or after the activity reference is lost, are
        // ignored.
        if (mActivity == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.book_appointment:
                Log.d(TAG, "onClick(): Book button clicked");
                KeyUtils.triggerClickEvent(mFireBaseAnalytics, "book_from_appointment");
                if (!mIsBookingAllowed) {
                    Log.d(TAG, "Call button pressed");
                    // ACTION_DIAL only opens the dialer with the number filled in; it does not
                    // place the call. Country code "91" uses the default number string, and any
                    // other code formats the stored support number into the international string.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    String phoneNumber = null;
                    SessionManagerHelper helper = new SessionManagerHelper((Activity) mContext);
                    if (helper.getCountryCode().equals("91")) {
                        phoneNumber = mContext.getResources().getString(R.string.default_phone_no);
                    } else {
                        phoneNumber = ((Activity) mContext).getResources().getString(R.string.support_syntax_international,
                                helper.getSupportPhoneNumber());
                    }
                    intent.setData(Uri.parse(phoneNumber));
                    mContext.startActivity(intent);
                } else {
                    // Booking needs the doctor, patient and address ids as longs. With no address
                    // id, the failure alert is shown instead. This button passes false as the last
                    // argument; the e-consult button passes true.
                    if (mCommonAppointment.getApptAddressId() != null) {
                        BookAppointmentsActivity.start(getActivity(), Long.parseLong(mCommonAppointment.getApptDoctorId()), 0,
                                Long.parseLong(mCommonAppointment.getPatientId()), Long.parseLong(mCommonAppointment.getApptAddressId()), 0, mCommonAppointment.getAppointmentStatus(), false);
                    } else {
                        String message = getString(R.string.server_request_failure);
                        KeyUtils.alertMessage(message, mContext);
                    }
                }
                break;
            case R.id.e_consult_button_linear:
                Log.d(TAG, "onClick(): Book button clicked");
                KeyUtils.triggerClickEvent(mFireBaseAnalytics, "book_from_appointment");
                if (!mIsBookingAllowed) {
                    Log.d(TAG, "Call button pressed");
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    String phoneNumber = null;
                    SessionManagerHelper helper = new SessionManagerHelper((Activity) mContext);
                    if (helper.getCountryCode().equals("91")) {
                        phoneNumber = mContext.getResources().getString(R.string.default_phone_no);
                    } else {
                        phoneNumber = ((Activity) mContext).getResources().getString(R.string.support_syntax_international,
                                helper.getSupportPhoneNumber());
                    }
                    intent.setData(Uri.parse(phoneNumber));
                    mContext.startActivity(intent);
                } else {
                    if (mCommonAppointment.getApptAddressId() != null) {
                        BookAppointmentsActivity.start(getActivity(), Long.parseLong(mCommonAppointment.getApptDoctorId()), 0,
                                Long.parseLong(mCommonAppointment.getPatientId()), Long.parseLong(mCommonAppointment.getApptAddressId()),
                                0, mCommonAppointment.getAppointmentStatus(), true);
                    } else {
                        String message = getString(R.string.server_request_failure);
                        KeyUtils.alertMessage(message, mContext);
                    }
                }
                break;
            case R.id.doctor_profile_photo:
                Log.d(TAG, "onClick(): Doctor pic clicked");
                KeyUtils.triggerClickEvent(mFireBaseAnalytics, "doctor_recommendations");
                // The no-internet dialog is given an empty action, so dismissing it does nothing
                // more.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                if (!ConnectivityUtils.isInternetAvailable(mContext)) {
                    DialogUtils.noInternetAvailableDialog(runnable, mContext);
                    return;
                }
                // A recommendation is sent only while the like view's tag is "unlike". Tapping the
                // doctor's photo and tapping the like icon follow the same path.
                if (mLikeImageView.getTag() != null && mLikeImageView.getTag().toString().equals("unlike")) {
                    postRecommendationToServer();
                } else {
                    String message = getResources().getString(R.string.appointment_recommended_msg);
                    KeyUtils.alertMessage(message, mContext);
                }
                break;
            case R.id.like:
                Log.d(TAG, "onClick(): Like clicked");
                KeyUtils.triggerClickEvent(mFireBaseAnalytics, "doctor_recommendations");
                runnable = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                if (!ConnectivityUtils.isInternetAvailable(mContext)) {
                    DialogUtils.noInternetAvailableDialog(runnable, mContext);
                    return;
                }
                if (mLikeImageView.getTag() != null && mLikeImageView.getTag().toString().equals("unlike")) {
                    postRecommendationToServer();
                } else {
                    String message = getResources().getString(R.string.appointment_recommended_msg);
                    KeyUtils.alertMessage(message, mContext);
                }
                break;
            case R.id.rx_prescription:
                Log.d(TAG, "onClick(): RX Prescription image clicked");
                KeyUtils.triggerClickEvent(mFireBaseAnalytics, "health_record_from_appointment");
                mFeedbackFormInterface.showHealthRecords(0, mCommonAppointment.getPatientId(),
                        mCommonAppointment.getApptDoctorId(), mCommonAppointment.getDoctorName(),
                        true, false);
                break;
            case R.id.write_feedback_heading:
                Log.d(TAG, "onClick(): Write feedback clicked");
                writeFeedback();
                break;
            case R.id.back_arrow_past_appointment:
                Log.d(TAG, "onClick(): Back arrow clicked");
                mActivity.onBackPressed();
                break;
            case R.id.done_image:
                Log.d(TAG, "onClick(): Done image clicked");
                KeyUtils.hideSoftKeyboard(mActivity, mWriteFeedbackEditText);
                // Feedback needs a connection. Offline, every main section is hidden and only the
                // internet layout is shown, and the break skips submission; the typed text stays
                // in the editor for when the user retries.
                if (ConnectivityUtils.isInternetAvailable(mContext)) {
                    mToolbar.setVisibility(View.VISIBLE);
                    mImageView.setVisibility(View.VISIBLE);
                    mTimeView.setVisibility(View.VISIBLE);
                    mViewTop.setVisibility(View.VISIBLE);
                    mViewBottom.setVisibility(View.VISIBLE);
                    mFeedbackView.setVisibility(View.VISIBLE);
                    mView.setVisibility(View.GONE);
                    mBookAppointmentButton.setVisibility(View.VISIBLE);
                    if (mIsBookingAllowed) {
                        mEconsultButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    // No internet: show only the internet layout
                    mToolbar.setVisibility(View.GONE);
                    mImageView.setVisibility(View.GONE);
                    mTimeView.setVisibility(View.GONE);
                    mViewTop.setVisibility(View.GONE);
                    mViewBottom.setVisibility(View.GONE);
                    mFeedbackView.setVisibility(View.GONE);
                    mBookAppointmentButton.setVisibility(View.GONE);
                    mEconsultButton.setVisibility(View.GONE);
                    mView.setVisibility(View.VISIBLE);
                    break;
                }
                String userFeedBack = mWriteFeedbackEditText.getText().toString().trim();
                // Text that is empty after trimming is not sent. The editor is cleared and the
                // user is asked to enter feedback.
                if (!userFeedBack.equals("")) {
                    KeyUtils.triggerClickEvent(mFireBaseAnalytics, "feedback_saved");
                    // The dialog is shown before either branch. It is dismissed by
                    // postFeedbackToServer's callbacks, or by onFailure if the key exchange fails.
                    mProgressDialog = DialogUtils.showProgressDialog(getActivity(), getResources().getString(R.string.please_wait));
                    mWriteFeedBackLinearLayout.setVisibility(View.GONE);//this is for text area
                    mUserFeedbackView.setVisibility(View.VISIBLE);
                    mFeedBackHeading.setVisibility(View.VISIBLE);
                    // With no key, the feedback is packed under "feedback" so that onSuccess,
                    // called with the tag "feedback_appt", can read it back and post it once the
                    // key is in place.
                    if (KeyUtils.getSymmetricKey() == null) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("feedback", userFeedBack);
                        } catch (Exception e) {
                            Log.d(TAG, "Method : done_image ");
                        }
                        KeyUtils.updatePublicKeyToServer(mContext, this, "feedback_appt", jsonObject);
                    } else {
                        postFeedbackToServer(Long.parseLong(mCommonAppointment.getApptDoctorId()),
                                Long.parseLong(mCommonAppointment.getPatientId()),
                                Long.parseLong(mAppointmentId), userFeedBack);
                    }
                    // The typed text is shown as saved right away, before the server replies. The
                    // database copy is written only in the success callback.
                    mUserFeedbackView.setText(userFeedBack);
                    KeyUtils.hideSoftKeyboard(mActivity, mRxPrescription);
                } else {
                    mWriteFeedbackEditText.setText("");
                    String message = getString(R.string.enter_feedback);
                    KeyUtils.alertMessage(message, mContext);
                }
                break;
            case R.id.try_again:
                Log.d(TAG, "onClick(): Try Again button of internet layout clicked");
                // Retry only re-checks connectivity and restores the layout. It does not resend
                // feedback; the user taps done again for that.
                mView.setVisibility(View.GONE);
                if (ConnectivityUtils.isInternetAvailable(mContext)) {
                    mView.setVisibility(View.GONE);
                    mToolbar.setVisibility(View.VISIBLE);
                    mImageView.setVisibility(View.VISIBLE);
                    mTimeView.setVisibility(View.VISIBLE);
                    mViewTop.setVisibility(View.VISIBLE);
                    mViewBottom.setVisibility(View.VISIBLE);
                    mFeedbackView.setVisibility(View.VISIBLE);
                    mBookAppointmentButton.setVisibility(View.VISIBLE);
                    if (mIsBookingAllowed) {
                        mEconsultButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Still no internet: show only the internet layout
                    mToolbar.setVisibility(View.GONE);
                    mImageView.setVisibility(View.GONE);
                    mTimeView.setVisibility(View.GONE);
                    mViewTop.setVisibility(View.GONE);
                    mViewBottom.setVisibility(View.GONE);
                    mFeedbackView.setVisibility(View.GONE);
                    mBookAppointmentButton.setVisibility(View.GONE);
                    mEconsultButton.setVisibility(View.GONE);
                    mView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate(): onCreate called");
        // Gets the database helper before the arguments are read, because getPatientImage below
        // queries it.
        mBelmelorDatabaseHelper = BelmelorDatabaseHelper.getInstance(getContext());
        if (getArguments() != null) {
            mCommonAppointment = getArguments().getParcelable(PAST_APPOINTMENT_LIST);
            if (mCommonAppointment != null) {
                mAppointmentId = mCommonAppointment.getAppointmentId();
                mIsBookingAllowed = Boolean.parseBoolean(mCommonAppointment.getIsBookingAllowed());
                mIsBookingAllowed = true;
                // Loaded here so setAppointmentDataToViews, which onCreateView calls, finds the
                // image list filled.
                getPatientImage();
            }

        }
        // Relies on mContext, which onAttach sets before onCreate runs.
        mFireBaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView(): onCreateView called");
        View view = inflater.inflate(R.layout.past_appointments_fragment, container, false);
        // Views must be bound before setAppointmentDataToViews fills them, and initViews already
        // reads the database state for the recommendation and the feedback.
        initViews(view);
        setAppointmentDataToViews();
        if (getArguments() != null) {
            Log.d(TAG, "onCreateView: Coming from Dashboard Feedback");
            // When opened from the dashboard's feedback prompt, the editor is opened immediately.
            if (getArguments().getBoolean(PAST_APPOINTMENT_COME_FORM_DASHBOARD_FEEDBACK)) {
                writeFeedback();
            }
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every pending request tagged with TAG, so their callbacks are not delivered
        // after the fragment is destroyed.
        BelmelorPatientApplication.getInstance().cancelRequests(TAG);
    }

    @Override
    public void onFailure(VolleyError error, JSONObject requestParams, String tag) {
        // A failed key exchange, whatever its tag, dismisses the dialog and ends with the generic
        // failure alert.
        if (tag.equalsIgnoreCase("feedback")) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        } else {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
        KeyUtils.alertMessage(getString(R.string.server_request_failure), mContext);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged(): IsHidden: " + hidden);
        if (mActivity == null) {
            return;
        }
        // Runs on both hide and show. It hides the keyboard, moves focus to the doctor name so the
        // editor loses focus, clears the length error and restores the main sections.
        KeyUtils.hideSoftKeyboard(mActivity, mRxPrescription);
        mDoctorNameView.setFocusable(true);
        mDoctorNameView.setFocusableInTouchMode(true);
        mDoctorNameView.requestFocus();
        mTextInputLayout.setError(null);
        mToolbar.setVisibility(View.VISIBLE);
        mImageView.setVisibility(View.VISIBLE);
        mTimeView.setVisibility(View.VISIBLE);
        mViewTop.setVisibility(View.VISIBLE);
        mViewBottom.setVisibility(View.VISIBLE);
        mFeedbackView.setVisibility(View.VISIBLE);
        mBookAppointmentButton.setVisibility(View.VISIBLE);
        if (mIsBookingAllowed) {
            mEconsultButton.setVisibility(View.VISIBLE);
        }
        isFragmentVisible = !hidden;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume(): onResume called");
    }

    @Override
    public void onSuccess(JSONObject response, JSONObject requestParams, String tag) throws JSONException {
        // Resumes the request that was waiting for the key. "feedback" retries the recommendation,
        // and "feedback_appt" posts the feedback text stored in requestParams.
        if (tag.equalsIgnoreCase("feedback")) {
            postRecommendationToServer();
        } else if (tag.equalsIgnoreCase("feedback_appt")) {
            postFeedbackToServer(Long.parseLong(mCommonAppointment.getApptDoctorId()),
                    Long.parseLong(mCommonAppointment.getPatientId()),
                    Long.parseLong(mAppointmentId), requestParams.getString("feedback"));
        }
    }

    /**
     * This method is used for just updating data when a new appointment comes to this fragment.
     *
     * @param commonAppointment CommonAppointment
     */
    public void updatePastAppointmentData(CommonAppointment commonAppointment, boolean isComingFromDashboardFeedback) {
        Log.d(TAG, "updatePastAppointmentData()");
        // Reuses this instance for another appointment. It needs the views created in
        // onCreateView, and the booking flag is applied to the buttons just as in initViews.
        mCommonAppointment = commonAppointment;
        mIsBookingAllowed = Boolean.parseBoolean(mCommonAppointment.getIsBookingAllowed());
        mIsBookingAllowed = true;
        // Hides the no-internet layout that an earlier offline attempt may have left showing.
        mView.setVisibility(View.GONE);
        if (!mIsBookingAllowed) {
            mBookTv.setText(mActivity.getResources().getString(R.string.small_call));
            mEconsultButton.setVisibility(View.GONE);
        } else {
            mEconsultButton.setVisibility(View.VISIBLE);
            mBookTv.setText(mActivity.getResources().getString(R.string.book_appointment));
        }
        getPatientImage();
        // Must be set before the feedback and recommendation lookups below, which query by this
        // id. getPatientImage uses the patient id instead, so it can run earlier.
        mAppointmentId = mCommonAppointment.getAppointmentId();
        setAppointmentDataToViews();
        isWriteFeedBackVisibleOrInVisible();
        checkForRecommendationIsActiveOrNot();
        // Like onCreateView, this opens the editor straight away when the request comes from the
        // dashboard's feedback prompt, after the saved feedback state has been applied.
        if (isComingFromDashboardFeedback) {
            writeFeedback();
        }
    }

    /**
     * Implemented by the host activity. The prescription icon calls it with request type 0, the
     * appointment's patient id, doctor id and doctor name, then true and false.
     */
    public interface FeedbackFormInterface {
        void showHealthRecords(int requestType, String patientId, String doctorId, String doctorName, boolean isFromAppointmentPage, boolean isEditHealthRecord);
    }
}
