/*
 * Fills a RecyclerView with one card per past appointment, showing the doctor photo and name, a
 * reformatted date, a status label, the patient name, a payment chip and a consultation-type icon.
 * The host context is cast both to PastAppointmentInterface, which receives the detail and payment
 * callbacks, and to Activity, which is used for dialogs, dialing and starting the booking flow. A
 * tap on the payment chip opens either the failed-transaction screen or the payment dialog,
 * depending on the chip's current text. A tap on a cancelled or no-show card opens a dialog that
 * leads to the booking screen, and a tap on any other card asks the host to show the details. One
 * flag shared by every row ignores further taps for 800 ms after any tap.
 */
package com.belmelor.patient.belmelor.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.BookAppointmentsActivity;
import com.belmelor.patient.belmelor.helper.DialogUtils;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.helper.SessionManagerHelper;
import com.belmelor.patient.belmelor.model.CommonAppointment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PastAppointmentAdapter extends RecyclerView.Adapter<PastAppointmentAdapter.PastViewHolder>  {
    /**
     * The tag comes from MemberListAdapter's simple name, so this adapter's log lines appear under
     * that class's tag.
     */
    private static final String TAG = MemberListAdapter.class.getSimpleName();
    /**
     * Holds the caller's list by reference, with no copy, from both the constructor and
     * updatePastData. Changes the caller makes to that list show up on screen only after a notify
     * call.
     */
    private ArrayList<CommonAppointment> mCommonPastAppointmentArrayList = new ArrayList<>();
    private boolean mIsAllSelected;
    private Context mContext;
    private PastAppointmentAdapter.PastAppointmentInterface mAppointmentInterface;

    /**
     * Declared on the adapter rather than on each holder, so a tap on one row also blocks taps on
     * every other row until the 800 ms reset runs.
     */
    private boolean isDoubleClick;

    /**
     * Implemented by the host context. The adapter calls it from onClick, passing the row's
     * CommonAppointment.
     */
    public interface PastAppointmentInterface {
        void showPastAppointmentDetails(CommonAppointment pastAppointment);
        void openPaymentDetailsDialog(CommonAppointment commonAppointment);
        void openTransactionFailedScreen(CommonAppointment commonAppointment);
    }

    /**
     * The context must implement PastAppointmentInterface, or the cast throws ClassCastException.
     * Later code also casts it to Activity, so it should be an Activity. The clear() runs on the
     * field's initial empty list, which is then replaced by the caller's list.
     */
    public PastAppointmentAdapter(Context baseContext, ArrayList<CommonAppointment> pastAppointmentArrayList) {
        Log.i(TAG, "PastAppointmentAdapter()");
        mCommonPastAppointmentArrayList.clear();
        mContext = baseContext;
        mAppointmentInterface = (PastAppointmentInterface) baseContext;
        mCommonPastAppointmentArrayList = pastAppointmentArrayList;
    }

    @NonNull
    @Override
    public PastAppointmentAdapter.PastViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.i(TAG, "onCreateViewHolder(), ViewType: " + viewType);
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_past_appointment_cardlayout, parent, false);
        return new PastViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final PastAppointmentAdapter.PastViewHolder holder, int position) {
        // The size check skips binding when the list is empty. Each branch below sets its view on
        // every bind, because holders are recycled and would otherwise show values from an earlier
        // row.
        Log.i(TAG, "onBindViewHolder(), Position is: " + position);
        if (mCommonPastAppointmentArrayList.size() > 0) {
            CommonAppointment commonAppointment = mCommonPastAppointmentArrayList.get(position);
            if (commonAppointment.getDoctorImage() != null) {
                if (commonAppointment.getDoctorImage().startsWith("h")) {
                    Glide.with(mContext).load(KeyUtils.makeUrlHttpsIfNot(commonAppointment.getDoctorImage()))
                            .apply(new RequestOptions().placeholder(R.drawable.ic_doctor_default_icon).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().centerCrop())
                            .into(holder.mDoctorImageView);
                } else {
                    Glide.with(mContext).load(R.drawable.ic_doctor_default_icon)
                            .apply(new RequestOptions().placeholder(R.drawable.ic_doctor_default_icon).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().centerInside())
                            .into(holder.mDoctorImageView);
                }
            } else {
                Glide.with(mContext).load(R.drawable.ic_doctor_default_icon)
                        .apply(new RequestOptions().placeholder(R.drawable.ic_doctor_default_icon).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().centerInside())
                        .into(holder.mDoctorImageView);
            }

            // The trailing " -" separates the doctor name from the date shown next to it.
            holder.mDoctorNameView.setText(KeyUtils.convertIntoUpperCase(commonAppointment.getDoctorName()) + " -");
            String appointmentDateTime = commonAppointment.getAppointmentDateTime();
            try {
                // The 'Z' in the pattern is quoted, so it is matched as a literal letter and the
                // time is read in the device's default zone rather than UTC. Only the month, day
                // and year are then shown.
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
                Date appointmentDate = inputFormat.parse(appointmentDateTime);

                SimpleDateFormat outputFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
                holder.mAppointmentDateView.setText(outputFormat.format(appointmentDate));

            } catch (ParseException parseException) {
                // On a parse failure the date view is not updated. The exception is logged,
                // printed and reported to Crashlytics, and binding carries on.
                Log.i(TAG, "onBindViewHolder(), Exception occurred: " + parseException.toString());
                parseException.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(parseException);
            }

            // Setting text for cancel/NoShow status
            switch (commonAppointment.getAppointmentStatus()) {
                case "cancel_by_doctor":
                    holder.mCancelNoShowView.setTextColor(mContext.getResources().getColor(R.color.color_d82727));
                    holder.mCancelNoShowView.setText(mContext.getString(R.string.cancel_by_doctor));
                    break;
                case "NoShow":
                    holder.mCancelNoShowView.setTextColor(mContext.getResources().getColor(R.color.color_d82727));
                    holder.mCancelNoShowView.setText(mContext.getString(R.string.no_show));
                    break;
                case "cancel_by_patient":
                case "cancel_by_patient_from_mob":
                    holder.mCancelNoShowView.setTextColor(mContext.getResources().getColor(R.color.color_d82727));
                    holder.mCancelNoShowView.setText(mContext.getString(R.string.cancel_by_patient));
                    break;
                default:
                    holder.mCancelNoShowView.setTextColor(mContext.getResources().getColor(R.color.color_feedback_patient_text));
                    holder.mCancelNoShowView.setText(mContext.getString(R.string.diagnosed));
                    break;
            }
            // Visibility is set again on every bind, since a recycled holder may carry an earlier
            // state.
            holder.mPatientNameView.setVisibility(View.VISIBLE);

            holder.mPatientNameView.setText("For " + KeyUtils.convertIntoUpperCase(commonAppointment.getPatientName()));
            // Payment details are applied before the type icon. Both helpers reset their own
            // views, so the order between them does not matter.
            showPaymentRelatedDetails(holder, commonAppointment);

            setAppointmentTypeOnView(commonAppointment, holder.mTeleConsultImageView);
        }
    }

    @Override
    public int getItemCount() {
        Log.i(TAG, "MemberListAdapter(), Count is: " + mCommonPastAppointmentArrayList.size());
        // The count is read from whatever list the field holds at the moment, so after
        // updatePastData it reflects the new list.
        return mCommonPastAppointmentArrayList.size();
    }

    public void updatePastData(ArrayList<CommonAppointment> commonAppointmentArrayList, boolean isAllSelected) {
        Log.i(TAG, "updatePastData(), IsAllSelected: " + isAllSelected);
        // The list reference is swapped and notifyDataSetChanged rebinds every visible row. The
        // isAllSelected flag is only stored here.
        this.mCommonPastAppointmentArrayList = commonAppointmentArrayList;
        mIsAllSelected = isAllSelected;
        notifyDataSetChanged();
    }

    /**
     * Caches the card's views once per holder. The whole card and the pay chip share this holder's
     * onClick, which tells them apart by view id.
     */
    class PastViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mAppointmentDateView;
        private ImageView mDoctorImageView;
        private ImageView mTeleConsultImageView;
        private TextView mDoctorNameView;
        private TextView mPatientNameView;
        private TextView mCancelNoShowView, mPayInfoTextView;

        PastViewHolder(View itemView) {
            super(itemView);
            mDoctorImageView = itemView.findViewById(R.id.doctor_profile_photo);
            mDoctorNameView = itemView.findViewById(R.id.doctor_name);
            mPatientNameView = itemView.findViewById(R.id.patient_name);
            mCancelNoShowView = itemView.findViewById(R.id.cancel_noshow);
            mPayInfoTextView = itemView.findViewById(R.id.pay_now);
            mTeleConsultImageView = itemView.findViewById(R.id.tele_consult_view);
            // Keeps long patient names on one line, cut off with an ellipsis at the end instead of
            // wrapping.
            mPatientNameView.setEllipsize(TextUtils.TruncateAt.END);
            mPatientNameView.setHorizontallyScrolling(false);
            mPatientNameView.setSingleLine();
            mAppointmentDateView = itemView.findViewById(R.id.appointment_date);
            itemView.setOnClickListener(this);
            mPayInfoTextView.setOnClickListener(this);
        }
        /**
         * Attaches or detaches this holder as the pay chip's listener. showPaymentRelatedDetails
         * re-attaches it at the start of every bind, so a chip disabled for an earlier row becomes
         * tappable again when the holder is reused.
         */
        private void setOnClickListnerOnPayView(boolean setClickListner) {
            if(setClickListner)
                mPayInfoTextView.setOnClickListener(this);
            else
                mPayInfoTextView.setOnClickListener(null);
        }
        @Override
        public void onClick(View v) {
            Log.i(TAG, "onClick()");

            // Debounce: while the flag is set, every tap on any row is ignored. The Runnable
            // posted below clears it 800 ms after the first accepted tap.
            if (isDoubleClick)
                return;

            isDoubleClick = true;
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isDoubleClick = false;
                }
            }, 800);

            // For the pay chip, the action depends on the text on screen. If it equals failed_msg,
            // ignoring case, the text was set by the failed-payment branch, so the
            // failed-transaction screen opens. Any other text, such as the pay-now prompt, opens
            // the payment dialog.
            if(v.getId() == R.id.pay_now){
                Log.d(TAG, "Method: onClicked called with pay_now");
                int transId = getAdapterPosition();
                // NO_POSITION means the holder is no longer bound to a row, for example during a
                // data change, so the tap is dropped.
                if(transId==RecyclerView.NO_POSITION){
                    return;
                }
                String txt = ((TextView)v).getText().toString();
                if(txt.equalsIgnoreCase(mContext.getResources().getString(R.string.failed_msg))){
                    mAppointmentInterface.openTransactionFailedScreen(mCommonPastAppointmentArrayList.get(getAdapterPosition()));

                }else {
                    mAppointmentInterface.openPaymentDetailsDialog(mCommonPastAppointmentArrayList.get(getAdapterPosition()));
                }
            }else {
                // The four statuses checked here are the same ones onBindViewHolder shows in red.
                // Their ids are parsed with Long.parseLong, which throws NumberFormatException if
                // any of them is null-free but not numeric. These rows always open the dialog in
                // reschedule mode, while every other status goes to the details callback.
                if (mCommonPastAppointmentArrayList.size() > 0 && getAdapterPosition() != RecyclerView.NO_POSITION){
                    if (mCommonPastAppointmentArrayList.get(getAdapterPosition()).getAppointmentStatus().equals("cancel_by_doctor") ||
                            mCommonPastAppointmentArrayList.get(getAdapterPosition()).getAppointmentStatus().equals("NoShow") ||
                            mCommonPastAppointmentArrayList.get(getAdapterPosition()).getAppointmentStatus().equals("cancel_by_patient") ||
                            mCommonPastAppointmentArrayList.get(getAdapterPosition()).getAppointmentStatus().equals("cancel_by_patient_from_mob")) {
                        long apptDoctorId = Long.parseLong(mCommonPastAppointmentArrayList.get(getAdapterPosition()).getApptDoctorId());
                        long patientId = Long.parseLong(mCommonPastAppointmentArrayList.get(getAdapterPosition()).getPatientId());
                        long apptAddressID = Long.parseLong(mCommonPastAppointmentArrayList.get(getAdapterPosition()).getApptAddressId());

                        alertDialog(mCommonPastAppointmentArrayList.get(getAdapterPosition()).getAppointmentStatus(), apptDoctorId, patientId, apptAddressID, true);
                    }else {
                        mAppointmentInterface.showPastAppointmentDetails(mCommonPastAppointmentArrayList.get(getAdapterPosition()));
                    }
                }
            }
        }
    }

    /**
     * Chooses the icon by substring, checked in order voice, video, chat. A type containing both
     * "voice" and "video" therefore gets the call icon. A null or unmatched type makes the view
     * INVISIBLE, which keeps its space, with wrap_content width. A matched type gets a fixed 18dp
     * width.
     */
    private void setAppointmentTypeOnView(CommonAppointment commonAppointment, ImageView teleConsultImageView) {
        Log.d(TAG, "Method: setAppointmentTypeOnView() is called");
        String appointmentType = commonAppointment.getAppointmentType();
        // The drawable is cleared first so a recycled view never shows an earlier row's icon.
        teleConsultImageView.setImageDrawable(null);
        if (appointmentType != null) {
            teleConsultImageView.setVisibility(View.VISIBLE);
            teleConsultImageView.getLayoutParams().width = mContext.getResources().getDimensionPixelOffset(R.dimen.dimen_18dp);
            if (appointmentType.contains("voice")) {
                teleConsultImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.call_icon));
            } else if (appointmentType.contains("video")) {
                teleConsultImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_icon));
            } else if (appointmentType.contains("chat")) {
                teleConsultImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.message_icon));
            } else {
                teleConsultImageView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                teleConsultImageView.setVisibility(View.INVISIBLE);
            }
        } else {
            teleConsultImageView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            teleConsultImageView.setVisibility(View.INVISIBLE);
        }
        // The width is changed directly on the existing LayoutParams object, so requestLayout is
        // needed for the new width to take effect.
        teleConsultImageView.requestLayout();
    }

    /**
     * Builds a dialog from the shared permission-dialog layout with a transparent background and
     * no title. The heading is the no-show text only for the exact status "NoShow" and the cancel
     * text for every other status. With isReschedule true, which is the only value this adapter
     * passes, both buttons open the booking flow. Otherwise the dialog offers a call to support
     * and hides the second button.
     */
    private void alertDialog(String cancelNoShow, long apptDoctorId, long patientId, long apptAddressID, boolean isReschedule) {
        Log.i(TAG, "alertDialog()");
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_permission_dialog);

        ImageView imageView = dialog.findViewById(R.id.image_view);
        imageView.setVisibility(View.VISIBLE);
        TextView allow = dialog.findViewById(R.id.allow);
        allow.setText(mContext.getResources().getString(R.string.econsult));
        TextView heading = dialog.findViewById(R.id.heading);
        TextView description = dialog.findViewById(R.id.description);

        if (cancelNoShow.equals("NoShow")) {
            heading.setText(mContext.getString(R.string.appointment_no_show));
        } else {
            heading.setText(mContext.getString(R.string.appointment_cancel));
        }

        TextView notAllow = dialog.findViewById(R.id.not_allow);
        notAllow.setTextColor(mContext.getResources().getColor(R.color.black));
        dialog.setCanceledOnTouchOutside(true);


        if (!isReschedule) {
            description.setText(mContext.getString(R.string.go_to_call));
            notAllow.setText(mContext.getResources().getString(R.string.small_call));
            notAllow.setVisibility(View.GONE);

            ConstraintLayout constraintLayout = dialog.findViewById(R.id.main_layout);
            // In call mode only the allow button is visible, so DialogUtils adjusts the layout
            // around it.
            DialogUtils.setLayout(constraintLayout, allow);
        } else {
            description.setText(mContext.getString(R.string.go_to_book_screen));
            notAllow.setText(mContext.getResources().getString(R.string.book_appointment));
        }

        allow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In reschedule mode the allow button, labelled with the econsult text, opens the
                // booking screen with the reschedule-visit flag set to true. The second button
                // uses false. Both then dismiss the dialog.
                if (isReschedule) {
                    loadAppointmentFlow(apptDoctorId, patientId, apptAddressID, true);

                } else {
                    Log.d(TAG, "Call button pressed");
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    SessionManagerHelper sessionManagerHelper = new SessionManagerHelper((Activity) mContext);
                    // A saved country code of "91" uses the default phone string. Any other code
                    // formats the international support string with the stored support number.
                    // ACTION_DIAL only opens the dialer with that data and does not place the
                    // call.
                    intent.setData(Uri.parse(sessionManagerHelper.getCountryCode().equals("91") ? mContext.getResources().
                            getString(R.string.default_phone_no) : ((Activity) mContext).getResources().
                            getString(R.string.support_syntax_international, sessionManagerHelper.getSupportPhoneNumber())));
                    mContext.startActivity(intent);

                }
                dialog.dismiss();
            }
        });

        // Mirrors the allow handler, except that in reschedule mode it passes false, so the
        // booking screen opens in its normal rather than its reschedule-visit form.
        notAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isReschedule) {
                    loadAppointmentFlow(apptDoctorId, patientId, apptAddressID, false);
                } else {
                    Log.d(TAG, "Call button pressed");
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    SessionManagerHelper sessionManagerHelper = new SessionManagerHelper((Activity) mContext);
                    intent.setData(Uri.parse(sessionManagerHelper.getCountryCode().equals("91") ? mContext.getResources().
                            getString(R.string.default_phone_no) : ((Activity) mContext).getResources().
                            getString(R.string.support_syntax_international, sessionManagerHelper.getSupportPhoneNumber())));
                    mContext.startActivity(intent);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void loadAppointmentFlow(long apptDoctorId, long patientId, long apptAddressID, boolean isRescheduleVisitScreen) {
        // Only the doctor, patient and address ids and the screen flag come from the appointment.
        // The remaining arguments are passed as zero or null.
        BookAppointmentsActivity.start((Activity) mContext, apptDoctorId, 0, patientId, apptAddressID, 0, null, isRescheduleVisitScreen);
    }
    /**
     * The chip is hidden when the fee is 0, or when online payment is unavailable and the paid
     * code is not 2. For example, fee 500, no online payment and code 2 shows the chip, while the
     * same fee with code 0 hides it. Any status containing "cancel" shows no dues in regular font
     * and is not tappable.
     */
    private void showPaymentRelatedDetails(PastAppointmentAdapter.PastViewHolder mHolder, CommonAppointment selectedAppointment){
        Log.d(TAG, "Method: showPaymentRelatedDetails() is called");
        // Re-enables the tap first because a recycled holder may have had it turned off by an
        // earlier row.
        mHolder.setOnClickListnerOnPayView(true);
        if(selectedAppointment.getConsultingFee()==0 || !(selectedAppointment.isOnlinePaymentAvailable() || selectedAppointment.isConsultingFeePaid()==2)){
            mHolder.mPayInfoTextView.setVisibility(View.GONE);
        }else{
            mHolder.mPayInfoTextView.setVisibility(View.VISIBLE);

            if(selectedAppointment.getAppointmentStatus().contains("cancel")){
                mHolder.mPayInfoTextView.setBackground(null);
                mHolder.mPayInfoTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                mHolder.mPayInfoTextView.setTextColor(mContext.getResources().getColor(R.color.black));
                mHolder.mPayInfoTextView.setText(mContext.getResources().getString(R.string.no_dues));
                Typeface proximaNovaCompile = ResourcesCompat.getFont(mContext, R.font.proxima_nova_regular);
                mHolder.mPayInfoTextView.setTypeface(proximaNovaCompile);
                mHolder.setOnClickListnerOnPayView(false);

            }else{
                Typeface proximaNovaCompile = ResourcesCompat.getFont(mContext, R.font.proxima_nova_semi_bold);
                mHolder.mPayInfoTextView.setTypeface(proximaNovaCompile);
                // Codes: 0 shows the pay-now prompt with the fee, and 3 shows failed_msg, which is
                // the text onClick compares against. Both stay tappable. Code 2 shows the paid
                // amount and code 1 shows pending, and both detach the listener. Any other code
                // matches no case, so the chip keeps whatever text and colours the view already
                // had.
                switch (selectedAppointment.isConsultingFeePaid()){
                    case 0:

                        mHolder.mPayInfoTextView.setTextColor(mContext.getResources().getColor(R.color.text_blue));
                        mHolder.mPayInfoTextView.setBackgroundResource(R.drawable.revisit_book);
                        mHolder.mPayInfoTextView.setText(mContext.getResources().getString(R.string.pay_now_syntax, String.valueOf(selectedAppointment.getConsultingFee())));
                        break;
                    case 3:
                        mHolder.mPayInfoTextView.setBackgroundResource(R.drawable.revisit_book);
                        mHolder.mPayInfoTextView.setText(mContext.getResources().getString(R.string.failed_msg));
                        mHolder.mPayInfoTextView.setTextColor(ContextCompat.getColor(mContext,R.color.color_feedback_patinet_name));
                        break;
                    case 2:

                        mHolder.mPayInfoTextView.setBackground(null);
                        mHolder.mPayInfoTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                        mHolder.mPayInfoTextView.setTextColor(mContext.getResources().getColor(R.color.text_blue));
                        mHolder.mPayInfoTextView.setText(mContext.getResources().getString(R.string.paid_syntax, String.valueOf(selectedAppointment.getConsultingFee())));
                        mHolder.setOnClickListnerOnPayView(false);
                        break;
                    case 1:
                        mHolder.mPayInfoTextView.setBackgroundResource(R.drawable.revisit_book);
                        mHolder.mPayInfoTextView.setTextColor(ContextCompat.getColor(mContext,R.color.reschedule_button));
                        mHolder.mPayInfoTextView.setText(mContext.getResources().getString(R.string.pending));
                        mHolder.setOnClickListnerOnPayView(false);
                        break;
                }
            }
        }
    }
}
