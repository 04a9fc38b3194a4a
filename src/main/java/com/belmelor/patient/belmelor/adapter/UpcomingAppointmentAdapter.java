/*
 * Shows a list of upcoming appointments as RecyclerView cards, filling each with the formatted
 * date and time, a status label, the doctor's photo and name, the patient name, a
 * consultation-type icon and a payment area styled by payment state. Taps are handled by the view
 * holder, which opens doctor details, rescheduling, a cancel confirmation, a tracking dialog or
 * payment screens through CancelAppointmentInterface, or posts an encrypted health-record sharing
 * change with Volley. The adapter fields mClickedPosition and mIsMemberLayoutVisible record the
 * one card whose options row is open, and onBindViewHolder rebuilds that state after each
 * notifyDataSetChanged.
 */
package com.belmelor.patient.belmelor.adapter;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.BookAppointmentsActivity;
import com.belmelor.patient.belmelor.activity.DashboardActivity;
import com.belmelor.patient.belmelor.activity.DoctorDetailsActivity;
import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.belmelor.patient.belmelor.constants.UrlConstants;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.fragment.TrackFragment;
import com.belmelor.patient.belmelor.helper.ConnectivityUtils;
import com.belmelor.patient.belmelor.helper.DateTimeUtils;
import com.belmelor.patient.belmelor.helper.DialogUtils;
import com.belmelor.patient.belmelor.helper.EncodeDecodeInstance;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.model.CommonAppointment;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the appointment list plus the expansion and click-throttle state; every holder reads and
 * writes these outer fields, so one value is shared by all rows rather than kept per card.
 */
public class UpcomingAppointmentAdapter extends RecyclerView.Adapter<UpcomingAppointmentAdapter.UpcomingViewHolder> {

    private static final String TAG = UpcomingAppointmentAdapter.class.getSimpleName();
    /**
     * Receives cancel, offline, payment and failed-transaction events; the adapter hands these off
     * and does not act on them itself.
     */
    private CancelAppointmentInterface mCancelAppointmentInterface;
    /**
     * After construction this holds the caller's own list object, since the constructor and
     * updateUpcomingData assign the passed list directly.
     */
    private ArrayList<CommonAppointment> mUpcomingAppointmentArrayList = new ArrayList<>();
    /**
     * Glide request manager supplied by the caller, used only to load doctor photos into each
     * card.
     */
    private RequestManager mGlide;
    /**
     * Analytics instance taken from the activity, used to log taps on doctor details, cancel,
     * reschedule and track.
     */
    private FirebaseAnalytics mFireBaseAnalytics;
    /**
     * Context for resources, dialogs and activity starts; openTrackAppointmentFragment casts it to
     * DashboardActivity, so tracking needs the adapter to be created with that activity.
     */
    private AppCompatActivity mActivity;
    /**
     * True when the options tap on the mClickedPosition row last showed the member panel, false
     * when it showed the options row; other rows ignore it.
     */
    private boolean mIsMemberLayoutVisible;
    /**
     * Adapter position of the last options-image tap, or -1 for none; reset to -1 by
     * updateUpcomingData and after a confirmed cancel so no card reopens expanded.
     */
    private int mClickedPosition = -1;
    private boolean mIsAllSelected;
    /**
     * Latest dialog built by alertDialogForNoStatus or alertCancelMessage; each call overwrites
     * it, so only the newest dialog is referenced.
     */
    private AlertDialog mAlertDialog;

    // boolean flag to check if doubleClick is true or false
    private boolean isDoubleClick;

    /**
     * Stagger in milliseconds between the fade-ins in animateDownImage: reschedule starts at 0 ms,
     * cancel at 100 ms.
     */
    private static final int ANIMATE_DURATION = 100;

    /**
     * @param activity                   Variable to store activity
     * @param cancelAppointmentInterface Interface to cancel appointment
     * @param upcomingAppointmentList    List of upcoming appointments
     */
    public UpcomingAppointmentAdapter(AppCompatActivity activity, CancelAppointmentInterface cancelAppointmentInterface,
                                      ArrayList<CommonAppointment> upcomingAppointmentList, boolean isAllSelected, RequestManager mGlide) {
        Log.i(TAG, "UpcomingAppointmentAdapter(), Upcoming appointment list size: " + mUpcomingAppointmentArrayList.size() +
                ", IsAllSelected: " + isAllSelected);
        // clear() runs on the field's initial empty list before it is replaced, so the caller's
        // list is never emptied.
        mUpcomingAppointmentArrayList.clear();
        mCancelAppointmentInterface = cancelAppointmentInterface;
        this.mGlide = mGlide;
        mActivity = activity;
        mUpcomingAppointmentArrayList = upcomingAppointmentList;
        mIsAllSelected = isAllSelected;
        mFireBaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    @Override
    @NonNull
    public UpcomingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.i(TAG, "onCreateViewHolder(), ViewType: " + viewType);

        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.upcoming_appointment_cardlayout,
                parent, false);

        return new UpcomingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UpcomingViewHolder holder, int position) {
        Log.i(TAG, "onBindViewHolder(), Position: " + position);
        CommonAppointment upcomingAppointment = mUpcomingAppointmentArrayList.get(position);

        //Date and time conversion to our format
        String appointmentDate = upcomingAppointment.getAppointmentDateTime();
        String formattedTime;
        String formattedDate;

        try {

            // The quoted 'Z' is matched as literal text, so the value is read in the device's
            // default time zone; since formatting uses the same zone, a time part of 14:05:00.000
            // always shows as 02:05 PM in an English locale.
            java.text.DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            // A string that does not match the pattern throws ParseException and jumps to the
            // catch block.
            Date serverDate = dateFormat.parse(appointmentDate);

            long when = serverDate.getTime();

            SimpleDateFormat timeFormatter = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            formattedTime = timeFormatter.format(serverDate);

            SimpleDateFormat dateFormatter = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
            formattedDate = dateFormatter.format(serverDate);
            // The time and date are set only when parsing succeeds; on failure these two views
            // keep whatever text the recycled holder already had.
            holder.mAppointmentTimeView.setText(formattedTime);
            holder.mAppointmentDateView.setText(formattedDate);
        } catch (ParseException exception) {
            Log.i(TAG, "onBindViewHolder(), Exception occurred: " + exception.toString());

            FirebaseCrashlytics.getInstance().recordException(exception);
            exception.printStackTrace();
        }
        
        // Payment details run before the status switch, so for Confirmed, Has_Arrived and Booked
        // the switch re-enables the options image that payment state 1 disables.
        showPaymentRelatedDetails(holder, upcomingAppointment);

        // Matching is exact and case-sensitive; any other status, including lower-case variants,
        // falls to the pending default.
        switch (upcomingAppointment.getAppointmentStatus()) {
            case "Confirmed":
                Log.i(TAG, "onBindViewHolder(), Appointment status confirmed: ");
                holder.mDoctorClinicName.setText(mActivity.getString(R.string.confirmed));
                holder.mDoctorClinicName.setCompoundDrawablesWithIntrinsicBounds(mActivity.getResources()
                        .getDrawable(R.drawable.ic_appointment_confirmed), null, null, null);
                // With the selected flag and this listener set, the options image can expand the
                // card; Confirmed is the only status that also marks the reschedule layout as
                // selected.
                holder.mOptionImageView.setSelected(true);
                holder.mRescheduleLinearLayout.setSelected(true);
                holder.mOptionImageView.setOnClickListener(holder);
                break;

            case "Has_Arrived":
                Log.i(TAG, "onBindViewHolder(), Appointment status has arrived: ");
                holder.mDoctorClinicName.setText(mActivity.getString(R.string.arrived));
                holder.mRescheduleLinearLayout.setSelected(false);
                holder.mDoctorClinicName.setCompoundDrawablesWithIntrinsicBounds(mActivity.getResources()
                        .getDrawable(R.drawable.ic_appointment_arrived), null, null, null);
                holder.mOptionImageView.setSelected(true);
                holder.mOptionImageView.setOnClickListener(holder);
                break;

            // Booked shows the same confirmed text and icon as Confirmed, but leaves the
            // reschedule layout unselected.
            case "Booked":
                Log.i(TAG, "onBindViewHolder(), Appointment status has arrived: ");
                holder.mDoctorClinicName.setText(mActivity.getString(R.string.confirmed));
                holder.mRescheduleLinearLayout.setSelected(false);
                holder.mDoctorClinicName.setCompoundDrawablesWithIntrinsicBounds(mActivity.getResources()
                        .getDrawable(R.drawable.ic_appointment_confirmed), null, null, null);
                holder.mOptionImageView.setSelected(true);
                holder.mOptionImageView.setOnClickListener(holder);
                break;

            // Unknown statuses get no options listener, so the card cannot be expanded, and the
            // pay text is forced visible even if showPaymentRelatedDetails just hid it.
            default:
                Log.i(TAG, "onBindViewHolder(), Default case: ");
                holder.mDoctorClinicName.setText(mActivity.getString(R.string.pending));
                holder.mDoctorClinicName.setCompoundDrawablesWithIntrinsicBounds(mActivity.getResources()
                        .getDrawable(R.drawable.ic_pending_red_icon), null, null, null);
                holder.mOptionImageView.setSelected(false);
                holder.mRescheduleLinearLayout.setSelected(false);
                holder.mOptionImageView.setOnClickListener(null);
                holder.mPayInfoTextView.setVisibility(View.VISIBLE);
        }

        // parseBoolean is true only for "true" in any letter case; null or any other text shows
        // the call option instead of reschedule.
        if (Boolean.parseBoolean(upcomingAppointment.getIsBookingAllowed())) {
            holder.mRescheduleImage.setImageResource(R.drawable.ic_appointment_reschedule);
            holder.mRescheduleTextView.setText(mActivity.getResources().getString(R.string.reschedule_appointment));
        } else {
            holder.mRescheduleImage.setImageResource(R.drawable.ic_call_reschedule);
            holder.mRescheduleTextView.setText(mActivity.getResources().getString(R.string.small_call));
        }

        String upperString = KeyUtils.convertIntoUpperCase(upcomingAppointment.getDoctorName());
        holder.mDoctorNameView.setText(upperString);
        // A null path or one not starting with "h", such as a relative file path, shows the
        // bundled default icon; otherwise the path goes through makeUrlHttpsIfNot before loading.
        if (upcomingAppointment.getDoctorImage() == null || !upcomingAppointment.getDoctorImage().startsWith("h")) {
            mGlide.load(R.drawable.ic_doctor_default_icon)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_doctor_default_icon)
                            .dontAnimate()).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)).into(holder.mDoctorProfileImageView);
        } else {
            String imagePath = KeyUtils.makeUrlHttpsIfNot(upcomingAppointment.getDoctorImage());
            mGlide.load(imagePath)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_doctor_default_icon)
                            .dontAnimate()
                            .centerCrop()).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)).into(holder.mDoctorProfileImageView);
        }

        // Underline and patient name are made visible on every bind, so a recycled holder never
        // keeps them hidden.
        holder.mUnderLineView.setVisibility(View.VISIBLE);
        holder.mPatientNameView.setVisibility(View.VISIBLE);
        String memberName = KeyUtils.convertIntoUpperCase(upcomingAppointment.getPatientName());
        // The upper-cased patient name is prefixed with "For " to form the card's patient line.
        memberName = "For " + memberName;
        holder.mPatientNameView.setText(memberName);
        setAppointmentTypeOnView(upcomingAppointment, holder.mAppointmentTypeImageView);

        //Checking if 'position' was clicked, then open member relative layout or it's options
        if (mClickedPosition == position) {
            //Checking if member relative layout was visible or not
            if (mIsMemberLayoutVisible) {
                //Hiding options and showing member relative layout
                holder.mOptionsLinearLayout.setVisibility(View.GONE);
                holder.mMemberRelativeLayout.setVisibility(View.VISIBLE);
                // This animation replays whenever the clicked row is rebound, including right
                // after the notifyDataSetChanged in onClick.
                Animation imageAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_backward_90);
                holder.mOptionImageView.startAnimation(imageAnimation);
            } else {
                //Hiding member relative layout and showing options
                holder.mMemberRelativeLayout.setVisibility(View.GONE);
                holder.mOptionsLinearLayout.setVisibility(View.VISIBLE);
                Animation imageAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_forward_90);
                holder.mOptionImageView.startAnimation(imageAnimation);

                // Both option buttons are forced visible here because animateDownImage hides them
                // before staggering their reappearance.
                holder.mCancelLinearLayout.setVisibility(View.VISIBLE);
                holder.mRescheduleLinearLayout.setVisibility(View.VISIBLE);
            }

        } else {
            //Hiding options and showing member relative layout
            holder.mOptionsLinearLayout.setVisibility(View.GONE);
            // Every row except mClickedPosition is collapsed to the member panel, which keeps at
            // most one card showing its options.
            holder.mMemberRelativeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses the type icon by case-sensitive substring checks in the order voice, video, chat:
     * "video_chat" gets the video icon because video is tested first, while "Voice" hides the icon
     * because no check matches.
     */
    private void setAppointmentTypeOnView(CommonAppointment upcomingAppointment, ImageView mAppointmentTypeImageView) {
        Log.d(TAG, "Method: setAppointmentTypeOnView() is called");
        String appointmentType = upcomingAppointment.getAppointmentType();
        if (appointmentType != null) {
            mAppointmentTypeImageView.setVisibility(View.VISIBLE);

            if (appointmentType.contains("voice"))
                mAppointmentTypeImageView.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.call_icon));
            else if (appointmentType.contains("video"))
                mAppointmentTypeImageView.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.video_icon));
            else if (appointmentType.contains("chat"))
                mAppointmentTypeImageView.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.message_icon));
            else {
                mAppointmentTypeImageView.setVisibility(View.GONE);
            }

        } else {
            mAppointmentTypeImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Pay-view clicks are enabled first, and each branch that must not take payment turns them off
     * again, so every bind leaves the listener in a defined state.
     */
    private void showPaymentRelatedDetails(@NonNull UpcomingViewHolder holder, CommonAppointment upcomingAppointment) {
        Log.d(TAG, "Method: showPaymentRelatedDetails() is called");
        holder.setOnClickListnerOnPayView(true);
        // The payment area is hidden when the fee is 0, when the status text contains lower-case
        // "pending", or when online payment is unavailable unless state is 2; for example a 500
        // fee, status Confirmed, no online payment but state 2 still shows the paid amount.
        if (upcomingAppointment.getConsultingFee() == 0 || upcomingAppointment.getAppointmentStatus().contains("pending") ||
                (!upcomingAppointment.isOnlinePaymentAvailable() && !(upcomingAppointment.isConsultingFeePaid() == 2))) {
            holder.mPayInfoTextView.setVisibility(View.GONE);
            holder.mPaymentStatus.setVisibility(View.GONE);
            holder.mInfoImageView.setVisibility(View.GONE);
            holder.mPaymentView.setVisibility(View.GONE);
            holder.setOnClickListnerOnPayView(false);
            return;
        }

        /*
         * Payment state of the appointment:
         *          0  -- not paid, press to pay online.
         *          1  -- payment pending, pay view disabled.
         *          2  -- paid online, shows the paid price in blue.
         *          3  -- transaction failed, press to pay online.
         */
        int isPaymentPaid = upcomingAppointment.isConsultingFeePaid();
        // From here the area is shown, and the switch below styles it per state; values outside 0
        // to 3 keep whatever styling the recycled holder had.
        holder.mPaymentView.setVisibility(View.VISIBLE);
        holder.mPayInfoTextView.setVisibility(View.VISIBLE);

        switch (isPaymentPaid) {
            case 0: {
                holder.mPayInfoTextView.setAlpha(1f);
                holder.mInfoImageView.setVisibility(View.GONE);
                holder.mPaymentStatus.setVisibility(View.GONE);
                holder.mPayInfoTextView.setTextColor(mActivity.getResources().getColor(R.color.replaced_primary_color));
                holder.mPayInfoTextView.setBackground(mActivity.getDrawable(R.drawable.revisit_book));
                holder.mPayInfoTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                holder.mPayInfoTextView.setText(mActivity.getResources().getString(R.string.pay_now_syntax, String.valueOf(upcomingAppointment.getConsultingFee())));
                break;

            }
            // State 1 disables paying, shows the info icon and, except for teleDraft, a pending
            // label.
            case 1: {
                holder.mPayInfoTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                // teleDraft appointments hide the pending label while still showing the greyed pay
                // text and info icon.
                if (upcomingAppointment.getAppointmentStatus().equalsIgnoreCase("teleDraft")) {
                    holder.mPaymentStatus.setVisibility(View.GONE);
                } else {
                    holder.mPaymentStatus.setTextColor(ContextCompat.getColor(mActivity, R.color.reschedule_button));
                    holder.mPaymentStatus.setVisibility(View.VISIBLE);
                    holder.mPaymentStatus.setText(mActivity.getResources().getString(R.string.pending));
                }
                holder.mInfoImageView.setVisibility(View.VISIBLE);
                holder.mPayInfoTextView.setText(mActivity.getResources().getString(R.string.pay_now_syntax, String.valueOf(upcomingAppointment.getConsultingFee())));
                holder.mPayInfoTextView.setAlpha(0.8f);
                holder.mPayInfoTextView.setTextColor(mActivity.getResources().getColor(R.color.oil));
                holder.mPayInfoTextView.setBackground(mActivity.getResources().getDrawable(R.drawable.disable_buttom_border));
                holder.setOnClickListnerOnPayView(false);

                // Pending payment also locks the options image, but the status switch in
                // onBindViewHolder runs afterwards and can re-enable it.
                holder.mOptionImageView.setSelected(false);
                holder.mRescheduleLinearLayout.setSelected(false);
                holder.mOptionImageView.setOnClickListener(null);
                break;

            }
            // Paid state shows the fee after a currency icon in blue, with no button background
            // and no click.
            case 2: {
                holder.mPayInfoTextView.setAlpha(1f);
                holder.mPayInfoTextView.setBackground(null);
                holder.mPaymentStatus.setVisibility(View.GONE);
                holder.mInfoImageView.setVisibility(View.GONE);
                holder.mPayInfoTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(mActivity.getResources().getDrawable(R.drawable.ic_rupee_for_my_appo), null,
                        null, null);
                holder.mPayInfoTextView.setTextColor(mActivity.getResources().getColor(R.color.text_blue));
                // MessageFormat applies number grouping, so a fee of 1500 appears as " 1,500" in
                // an English locale, the leading space separating it from the icon.
                holder.mPayInfoTextView.setText(MessageFormat.format(" {0}", upcomingAppointment.getConsultingFee()));
                holder.setOnClickListnerOnPayView(false);
                break;

            }
            // Failed state keeps the pay click enabled and shows the failed label; onClick detects
            // this state by reading that label back from mPaymentStatus.
            case 3: {
                holder.mPayInfoTextView.setAlpha(1f);
                holder.mInfoImageView.setVisibility(View.GONE);
                holder.mPaymentStatus.setTextColor(ContextCompat.getColor(mActivity, R.color.transaction_failed_e25e5e));
                // The failure icon is placed at the end of the pay text, unlike the paid state's
                // start-side currency icon.
                holder.mPayInfoTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, mActivity.getResources().getDrawable(R.drawable.transaction_failed_icon_upcoming_card_adapter), null);
                holder.mPayInfoTextView.setText(mActivity.getResources().getString(R.string.pay_now_syntax, String.valueOf(upcomingAppointment.getConsultingFee())));
                holder.mPaymentStatus.setVisibility(View.VISIBLE);
                holder.mPaymentStatus.setTextColor(ContextCompat.getColor(mActivity, R.color.transaction_failed_e25e5e));
                holder.mPaymentStatus.setText(mActivity.getResources().getString(R.string.failed_msg));
                break;
            }
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Called by RecyclerView on every layout pass, so this log line repeats often.
        Log.i(TAG, "onBindViewHolder(), Count is: " + mUpcomingAppointmentArrayList.size());

        return mUpcomingAppointmentArrayList.size();
    }

    /**
     * Function to update upcoming item arraylist
     *
     * @param upcomingItemList New item list
     */
    public void updateUpcomingData(ArrayList<CommonAppointment> upcomingItemList, boolean isAllSelected) {
        // Swaps in a new list and redraws every row; passing null throws at the size() call in the
        // log.
        Log.i(TAG, "updateUpcomingData(), Upcoming Arraylist Size is: " + upcomingItemList.size() +
                ", IsAllSelcted: " + isAllSelected);

        // Positions from the old list do not carry over, so the expanded-row marker is cleared
        // before redrawing.
        mClickedPosition = -1;
        mUpcomingAppointmentArrayList = upcomingItemList;
        mIsAllSelected = isAllSelected;
        notifyDataSetChanged();
    }

    /**
     * Interface class to cancel appointment
     */
    public interface CancelAppointmentInterface {
        /**
         * Function to cancel appointment
         *
         * @param upcomingAppointment upcoming appointment model
         */
        void cancelAppointment(CommonAppointment upcomingAppointment);

        /**
         * Function to open internet layout
         *
         * @param isOpen     This is make internet layout visible or gone
         * @param canFromOpt This is for cancel function
         */
        void internetLayoutVisibility(boolean isOpen, boolean canFromOpt);

        /**
         * Called for pay taps in every shown payment state except when the card displays the
         * failed label.
         */
        void openPaymentDetailsDialog(CommonAppointment upcomingAppointment);

        /**
         * @param upcomingAppointment appointment whose payment transaction failed
         */
        void openTransactionFailedScreen(CommonAppointment upcomingAppointment);

    }

    /**
     * Inner class for holder view
     */
    class UpcomingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Label whose text switches between reschedule and call depending on getIsBookingAllowed.
         */
        private TextView mRescheduleTextView;
        private ImageView mRescheduleImage;
        /**
         * Despite its name this view shows the appointment status text and status icon.
         */
        private TextView mDoctorClinicName;
        private TextView mAppointmentDateView;
        private TextView mDoctorNameView;
        private ImageView mAppointmentTypeImageView;
        private TextView mAppointmentTimeView;
        private TextView mPatientNameView;

        /**
         * Row holding the reschedule, cancel and track buttons, shown when the card is expanded.
         */
        private LinearLayout mOptionsLinearLayout;
        /**
         * Panel with the patient details, shown when the card is collapsed; its visibility is what
         * onClick tests to decide which way to toggle.
         */
        private ConstraintLayout mMemberRelativeLayout;
        private LinearLayout mRescheduleLinearLayout;
        private LinearLayout mCancelLinearLayout;
        private ImageView mOptionImageView;
        /**
         * Health-record sharing box; its checked state is read both when posting and when the
         * server replies.
         */
        private CheckBox mCheckBox;
        private ImageView mDoctorProfileImageView;
        private LinearLayout mTrackLayout;
        private TextView mTrackTextView;
        private ImageView mInfoImageView;
        /**
         * Pay button text; its click listener is attached or removed on every bind by
         * setOnClickListnerOnPayView rather than in the constructor.
         */
        private TextView mPayInfoTextView;
        private TextView mPaymentStatus; //Received & pending
        private LinearLayout mPaymentView;
        private View mUnderLineView;


        /**
         * Looks up all card views once and registers this holder as the click listener for every
         * tappable view except the pay text.
         */
        UpcomingViewHolder(View itemView) {
            super(itemView);

            mRescheduleTextView = itemView.findViewById(R.id.reschedule_tv);
            mRescheduleImage = itemView.findViewById(R.id.reschedule_image);
            mDoctorClinicName = itemView.findViewById(R.id.doctor_type);
            mAppointmentDateView = itemView.findViewById(R.id.appointment_date);
            mDoctorNameView = itemView.findViewById(R.id.doctor_name);
            mAppointmentTypeImageView = itemView.findViewById(R.id.appointment_type_tv);
            mAppointmentTimeView = itemView.findViewById(R.id.appointment_time);
            mPatientNameView = itemView.findViewById(R.id.member_name);
            mPayInfoTextView = itemView.findViewById(R.id.pay_now);
            mPaymentView = itemView.findViewById(R.id.linearLayout_two);
            mPaymentStatus = itemView.findViewById(R.id.payment_status);
            // Keeps the patient line to one line, cutting long names with an ellipsis at the end.
            mPatientNameView.setEllipsize(TextUtils.TruncateAt.END);
            mPatientNameView.setHorizontallyScrolling(false);
            mPatientNameView.setSingleLine();

            mDoctorProfileImageView = itemView.findViewById(R.id.doctor_profile_photo);
            mDoctorProfileImageView.setOnClickListener(this);
            mDoctorNameView.setOnClickListener(this);
            mRescheduleLinearLayout = itemView.findViewById(R.id.reschedule_layout);
            mCancelLinearLayout = itemView.findViewById(R.id.cancel_layout);
            mTrackLayout = itemView.findViewById(R.id.track_layout);

            mMemberRelativeLayout = itemView.findViewById(R.id.member_linear);
            mOptionsLinearLayout = itemView.findViewById(R.id.options_linear);

            mOptionImageView = itemView.findViewById(R.id.options_image);
            mInfoImageView = itemView.findViewById(R.id.info_image);
            mUnderLineView = itemView.findViewById(R.id.underline_view);

            mCheckBox = itemView.findViewById(R.id.share_health_record_check_box);

            mInfoImageView.setOnClickListener(this);
            mCheckBox.setOnClickListener(this);
            mRescheduleLinearLayout.setOnClickListener(this);
            mCancelLinearLayout.setOnClickListener(this);
            mOptionImageView.setOnClickListener(this);
            mTrackLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            Log.i(TAG, "INNER CLASS: UpcomingViewHolder(), onClick()");
            // preventing double, using threshold of 800 ms
            if (isDoubleClick) {
                return;
            }
            // isDoubleClick is an adapter field, so a tap on any card blocks taps on all cards
            // until the posted runnable clears it 800 ms later.
            isDoubleClick = true;

            // The reset is posted on the tapped view itself, so it runs on the main thread after
            // the delay.
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isDoubleClick = false;
                }
            }, 800L);

            // Ids with no case here, such as an unhandled view, only set the throttle flag.
            switch (v.getId()) {
                case R.id.doctor_profile_photo:
                    Log.i(TAG, "INNER CLASS: UpcomingViewHolder, onClick(), Doctor image clicked");
                    KeyUtils.triggerClickEvent(mFireBaseAnalytics, "doctor_details");
                    // Both ids are stored as strings and parsed to longs before starting the
                    // doctor details screen.
                    showDoctorDetails(Long.valueOf(mUpcomingAppointmentArrayList.get(getAdapterPosition()).getApptDoctorId()),
                            Long.parseLong(mUpcomingAppointmentArrayList.get(getAdapterPosition()).getApptAddressId()));
                    break;

                case R.id.doctor_name:
                    Log.i(TAG, "INNER CLASS: UpcomingViewHolder, onClick(), Doctor name clicked");
                    KeyUtils.triggerClickEvent(mFireBaseAnalytics, "doctor_details");
                    showDoctorDetails(Long.valueOf(mUpcomingAppointmentArrayList.get(getAdapterPosition()).getApptDoctorId()),
                            Long.parseLong(mUpcomingAppointmentArrayList.get(getAdapterPosition()).getApptAddressId()));
                    break;

                case R.id.options_image:
                    Log.i(TAG, "INNER CLASS: UpcomingViewHolder, onClick(), Options image clicked");
                    //Storing clicked position, for rotating image on adapter visible
                    mClickedPosition = getAdapterPosition();

                    // The current panel visibility decides the direction: member panel shown means
                    // expand to options, otherwise collapse back.
                    if (mMemberRelativeLayout.getVisibility() == View.VISIBLE) {
                        //If member layout was visible, showing options
                        mMemberRelativeLayout.setVisibility(View.GONE);
                        mOptionsLinearLayout.setVisibility(View.VISIBLE);
                        mIsMemberLayoutVisible = false;
                        Animation imageAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_forward_90);
                        mOptionImageView.startAnimation(imageAnimation);

                        // Expanding also staggers the fade-in of the reschedule and cancel
                        // buttons.
                        animateDownImage();

                    } else {
                        //If member layout wasn't visible, showing member layout
                        mOptionsLinearLayout.setVisibility(View.GONE);
                        mMemberRelativeLayout.setVisibility(View.VISIBLE);
                        mIsMemberLayoutVisible = true;
                        Animation imageAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_backward_90);
                        mOptionImageView.startAnimation(imageAnimation);
                    }

                    // Redraws every row so onBindViewHolder collapses any previously open card and
                    // replays this card's state.
                    notifyDataSetChanged();
                    break;
                case R.id.info_image:
                    Log.d(TAG, "info_image clicked");
                    // The info icon is visible only in payment state 1, so this dialog is reached
                    // only for pending payments.
                    DialogUtils.showPendingDialogBox(mActivity);
                    break;

                case R.id.cancel_layout:
                    Log.i(TAG, "INNER CLASS: UpcomingViewHolder, onClick(), Cancel layout clicked");
                    KeyUtils.triggerClickEvent(mFireBaseAnalytics, "appointment_cancel");
                    // Without a connection the host is told to show its offline layout, with the
                    // second flag marking that the request came from cancel.
                    if (ConnectivityUtils.isInternetAvailable(mActivity)) {
                        //If internet is available
                        alertCancelMessage();
                    } else {
                        //If internet is not available
                        mCancelAppointmentInterface.internetLayoutVisibility(false, true);
                    }
                    break;

                case R.id.reschedule_layout:
                    Log.i(TAG, "INNER CLASS: UpcomingViewHolder, onClick(), Reschedule layout clicked");
                    KeyUtils.triggerClickEvent(mFireBaseAnalytics, "appointment_reschedule");
                    // Rescheduling is refused for Has_Arrived appointments, which get an
                    // explanatory alert instead.
                    if (!mUpcomingAppointmentArrayList.get(getAdapterPosition()).getAppointmentStatus().equals("Has_Arrived")) {
                        try {
                            // Passes doctor, appointment, patient and address ids as longs, the
                            // appointment time in milliseconds, the status, and true only when the
                            // type is non-null and neither Normal nor Express in any letter case.
                            BookAppointmentsActivity.start(mActivity, Long.parseLong(mUpcomingAppointmentArrayList.get(getAdapterPosition()).getApptDoctorId()),
                                    Long.parseLong(mUpcomingAppointmentArrayList.get(getAdapterPosition()).getAppointmentId()),
                                    Long.parseLong(mUpcomingAppointmentArrayList.get(getAdapterPosition()).getPatientId()),
                                    Long.parseLong(mUpcomingAppointmentArrayList.get(getAdapterPosition()).getApptAddressId()),
                                    BelmelorDatabaseHelper.sTimeFormatter.parse(mUpcomingAppointmentArrayList.get(getAdapterPosition()).getAppointmentDateTime()).getTime(),
                                    mUpcomingAppointmentArrayList.get(getAdapterPosition()).getAppointmentStatus(),
                                    mUpcomingAppointmentArrayList.get(getAdapterPosition()).getAppointmentType() != null
                                            && !mUpcomingAppointmentArrayList.get(getAdapterPosition()).getAppointmentType().equalsIgnoreCase("Normal")
                                            && !mUpcomingAppointmentArrayList.get(getAdapterPosition()).getAppointmentType().equalsIgnoreCase("Express"));
                        } catch (ParseException e) {

                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                        }
                    } else {
                        // Alert text comes from the cant_reschedule_arrived_status_appointment
                        // string.
                        DialogUtils.showAlertForAppointmentStatus(mActivity.getResources().getString(R.string.cant_reschedule_arrived_status_appointment),
                                mActivity);
                    }
                    break;

                case R.id.share_health_record_check_box:
                    Log.i(TAG, "INNER CLASS: UpcomingViewHolder, onClick(), Share health record check box clicked");
                    // The box has already changed; Yes posts its new state, No turns it back.
                    OtpValidation otpValidation = new OtpValidation();
                    otpValidation.holder = this;
                    // The box has already toggled when this runs, so 1 records a share request and
                    // 0 a revoke.
                    otpValidation.otpValidation = mCheckBox.isChecked() ? 1 : 0;
                    // The message asked matches the new box state: share text when now checked,
                    // revoke text otherwise.
                    KeyUtils.showAlertDialogWithYesAndNoButton(otpValidation, mActivity.getString(mCheckBox.isChecked()
                            ? R.string.share_health_record_message : R.string.revoke_health_record_message), mActivity, mCheckBox);
                    break;

                case R.id.track_layout:
                    Log.i(TAG, "INNER CLASS: UpcomingViewHolder, onClick(), Track layout clicked");
                    KeyUtils.triggerClickEvent(mFireBaseAnalytics, "appointment_track");
                    // Tracking is decided by appointment time inside openTrackAppointmentFragment.
                    openTrackAppointmentFragment();
                    break;

                case R.id.pay_now:
                    Log.d(TAG, "Method: onClicked() is called with pay_now");
                    // A tap during a layout change can arrive when the holder has no position; it
                    // is ignored then.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;

                    TextView payNowView = (TextView) v;
                    //Transaction screen for failed payment.
                    if (mPaymentStatus.getText().toString().equalsIgnoreCase(
                            mActivity.getResources().getString(R.string.failed_msg)) && mPaymentStatus.getVisibility() == View.VISIBLE) {
                        // The failed branch is chosen only when the status label is visible and
                        // reads the failed message, which only payment state 3 sets.
                        mCancelAppointmentInterface.openTransactionFailedScreen(mUpcomingAppointmentArrayList.get(getAdapterPosition()));
                    } else {
                        //Normal case, when payment is pending or payment is not yet done.
                        mCancelAppointmentInterface.openPaymentDetailsDialog(mUpcomingAppointmentArrayList.get(getAdapterPosition()));
                    }
                    break;
            }
        }

        /**
         * Attaches this holder as the pay text's listener when flag is true, otherwise removes any
         * listener so taps do nothing.
         */
        private void setOnClickListnerOnPayView(boolean flag) {
            if (flag) {
                mPayInfoTextView.setOnClickListener(this);
            } else {
                mPayInfoTextView.setOnClickListener(null);
            }
        }

        /**
         * Runnable handed to the yes/no dialog helper; when run it posts the sharing state
         * recorded in otpValidation for the holder's current row.
         */
        class OtpValidation implements Runnable {
            /**
             * 1 for share and 0 for revoke, fixed when the dialog is opened.
             */
            private int otpValidation;
            private CheckBox checkBox;
            /**
             * Set right after construction in onClick; run and invalidateCheckBox both dereference
             * it.
             */
            UpcomingViewHolder holder;

            /**
             * Flips the holder's check box to the opposite state, undoing the tap that opened the
             * dialog.
             */
            public void invalidateCheckBox() {
                if (holder.mCheckBox.isChecked())
                    holder.mCheckBox.setChecked(false);
                else
                    holder.mCheckBox.setChecked(true);
            }

            @Override
            public void run() {
                // The appointment is looked up by the holder's position at run time, through
                // getOuterAdapter, rather than captured when the dialog opened.
                holder.postHealthRecordStatus(
                        holder.getOuterAdapter().mUpcomingAppointmentArrayList.get(holder.getAdapterPosition()), otpValidation);
            }
        }


        /**
         * Builds a JSON body with the appointment id and the share flag, encrypts it into a form
         * parameter and queues a POST; the reply handlers read mCheckBox, so its state must still
         * match the request when the reply arrives.
         */
        void postHealthRecordStatus(final CommonAppointment upcomingAppointment, int otpValidation) {

            JSONObject jsonObject = new JSONObject();
            try {
                // If put throws, the object may be sent with fewer fields; the request is queued
                // either way.
                jsonObject.put("appointment_id", upcomingAppointment.getAppointmentId());
                jsonObject.put("otp_validation", otpValidation);

                Log.d(TAG, "postUpdatePatientBookingInfoSave(): JSON Object is: " + jsonObject.toString());

            } catch (JSONException ex) {
                Log.d(TAG, "postUpdatePatientBookingInfoSave(): Exception occured: " + ex.toString());

                FirebaseCrashlytics.getInstance().recordException(ex);
                ex.printStackTrace();
            }

            // Volley calls these listeners on the main thread, which lets them touch the check box
            // and show dialogs directly.
            StringRequest updateAppointmentDataRequest = new StringRequest(Request.Method.POST, UrlConstants.POST_UPDATE_HEALTH_RECORD_STATUS,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            String str;

                            // The success text is picked from the box state at reply time: shared
                            // when checked, revoked otherwise.
                            if (mCheckBox.isChecked()) {
                                str = mActivity.getString(R.string.health_record_shared);
                            } else {
                                str = mActivity.getString(R.string.health_record_revoked);
                            }
                            KeyUtils.alertMessage(str, mActivity);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the box is flipped back so it again reflects the state the server
                    // last accepted.
                    if (mCheckBox.isChecked())
                        mCheckBox.setChecked(false);
                    else
                        mCheckBox.setChecked(true);

                    KeyUtils.alertMessage(mActivity.getString(R.string.error_in_sharing_health_record), mActivity);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    // Each request carries the auth token headers built from the activity.
                    return KeyUtils.putTokenIntoHeader(mActivity);
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // getParams is called by Volley when the body is built, so encryption happens
                    // on the request thread, not when the request is queued.
                    byte[] key = KeyUtils.getSymmetricKey();

                    try {
                        // The whole JSON is encrypted with the symmetric key and sent as the
                        // single update_appointment field.
                        String appointmentString = EncodeDecodeInstance.getInstance(key).encText(jsonObject.toString());
                        Log.d(TAG, "postUpdatePatientBookingInfoSave(): Appointment Encrypted: " + appointmentString);

                        params.put("update_appointment", appointmentString);
                        // Decrypting the value just encrypted only feeds the debug log; params
                        // already hold the encrypted text.
                        appointmentString = EncodeDecodeInstance.getInstance(key).decText(appointmentString);
                        Log.d(TAG, "postUpdatePatientBookingInfoSave(): Appointment Decrypted: " + appointmentString);
                    } catch (Exception e) {
                        Log.d(TAG, "postUpdatePatientBookingInfoSave(): Exception occurs " + e.toString());
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                    return params;
                }
            };
            // 30000 ms timeout with a retry count of -1 means the first timeout or error is final,
            // and the backoff multiplier of 1.0 never applies.
            updateAppointmentDataRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 1.0f));
            // The request joins the application-wide Volley queue, so it outlives this holder
            // being recycled.
            BelmelorPatientApplication.getInstance().addToRequestQueue(updateAppointmentDataRequest);
        }

        /**
         * Function to start Display Doctor Details Activity
         *
         * @param doctorId record id
         */
        private void showDoctorDetails(final Long doctorId, final long addressId) {
            Log.i(TAG, "INNER CLASS: UpcomingViewHolder(), showDoctorDetails(), DoctorId: " + doctorId + ", AddressId: " + addressId);

            // Starts the doctor details activity on top of the current activity with the doctor
            // and address ids.
            DoctorDetailsActivity.start(mActivity, doctorId, addressId);
        }

        /**
         * Function to open track appointment fragment
         */
        private void openTrackAppointmentFragment() {
            Log.i(TAG, "INNER CLASS: UpcomingViewHolder, openTrackAppointmentFragment()");

            // The time string is read once and used for both the open check and the passed-time
            // check.
            String appointmentTime = mUpcomingAppointmentArrayList.get(getAdapterPosition()).getAppointmentDateTime();
            // When tracking is not open, the alert distinguishes an appointment whose time has
            // passed from one that is still ahead.
            boolean isOpenTrackAppointment = DateTimeUtils.iSOpenTrackAppointment(appointmentTime);
            if (isOpenTrackAppointment) {
                TrackFragment trackFragment = new TrackFragment();
                // The fragment receives the appointment before show, so it has its data when it
                // appears as a dialog.
                trackFragment.updateAppointmentInfo(mUpcomingAppointmentArrayList.get(getAdapterPosition()));
                trackFragment.show(mActivity.getSupportFragmentManager(), "TAG_Track_Dialog");

                // The dashboard is told that the appointments fragment was showing before the
                // track dialog.
                DashboardActivity dashboardActivity = (DashboardActivity) mActivity;
                dashboardActivity.mPreviousFragment = dashboardActivity.mMyAppointmentsFragment;
            } else {
                // Both alerts share the title and OK button and differ only in the message string.
                if (DateTimeUtils.isAppointmentTimePassed(appointmentTime)) {
                    DialogUtils.alertRectangularDialog(mActivity, mActivity.getResources().getString(R.string.track_update),
                            mActivity.getResources().getString(R.string.passed_time_appointment_track_message), mActivity.getResources().getString(R.string.ok),
                            false);
                } else {
                    DialogUtils.alertRectangularDialog(mActivity, mActivity.getResources().getString(R.string.track_update),
                            mActivity.getResources().getString(R.string.appointment_track_message), mActivity.getResources().getString(R.string.ok),
                            false);
                }
            }
        }

        /**
         * Function to show alert message for booked and reschedule appointment
         */
        @SuppressWarnings("unused")
        private void alertDialogForNoStatus() {
            Log.i(TAG, "INNER CLASS: UpcomingViewHolder, alertDialogForNoStatus()");

            // Single-button dialog that cannot be dismissed by back or outside taps; its OK
            // handler closes mAlertDialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(mActivity.getResources().getString(R.string.appointment_track_message))
                    .setCancelable(false)
                    .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // mAlertDialog is read when OK is pressed, so it refers to whichever
                            // dialog was created most recently.
                            mAlertDialog.dismiss();
                        }
                    });

            mAlertDialog = builder.create();
            mAlertDialog.show();
        }

        /**
         * Function for cancel appointment operation
         */
        private void alertCancelMessage() {
            // Asks for confirmation before cancelling; the No label is on the positive button and
            // Yes on the negative, so match handlers by label, not by position.
            Log.i(TAG, "INNER CLASS: UpcomingViewHolder, alertCancelMessage()");

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(mActivity.getResources().getString(R.string.cancel_appointment))
                    .setCancelable(false)
                    .setPositiveButton(R.string.no_text, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The button press itself dismisses the dialog; this only changes the
                            // builder, which has already produced the dialog.
                            builder.setCancelable(true);
                        }
                    })
                    .setNegativeButton(R.string.yes_text, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //Start Cancel appointment operation
                            KeyUtils.triggerClickEvent(mFireBaseAnalytics, "cancel_confirmed");
                            // Cancels the appointment at the holder's current position; an empty
                            // list skips the callback.
                            if (mUpcomingAppointmentArrayList.size() > 0)
                                mCancelAppointmentInterface.cancelAppointment(mUpcomingAppointmentArrayList.get(getAdapterPosition()));

                            // Clearing the marker means the next redraw shows no card expanded.
                            mClickedPosition = -1;
                        }
                    });

            mAlertDialog = builder.create();
            mAlertDialog.show();
        }

        /**
         * Function to apply fading animation on cancel and reschedule layouts
         */
        private void animateDownImage() {
            Log.i(TAG, "INNER CLASS: UpcomingViewHolder, animateDownImage()");

            //Hiding it first before animating the images
            mCancelLinearLayout.setVisibility(View.GONE);
            // Both buttons are hidden first so they appear only when their fade-in starts.
            mRescheduleLinearLayout.setVisibility(View.GONE);

            // Only passes 0 and 1 start animations: reschedule fades in at offset 0 ms and cancel
            // at 1 × 100 = 100 ms; the third pass loads an animation without starting it.
            for (int i = 0; i < 3; i++) {
                Animation animationGo = AnimationUtils.loadAnimation(mActivity, R.anim.fading_effect);
                // Each pass loads a fresh Animation, because one instance cannot carry two
                // different start offsets.
                animationGo.setStartOffset((i * ANIMATE_DURATION));
                if (i == 1) {
                    mCancelLinearLayout.setVisibility(View.VISIBLE);
                    mCancelLinearLayout.startAnimation(animationGo);
                }

                if (i == 0) {
                    mRescheduleLinearLayout.setVisibility(View.VISIBLE);
                    mRescheduleLinearLayout.startAnimation(animationGo);
                }
            }
        }

        /**
         * Gives nested OtpValidation access to the adapter's list through this holder.
         */
        final UpcomingAppointmentAdapter getOuterAdapter() {
            return UpcomingAppointmentAdapter.this;
        }
    }
}
