/*
 * Lists the patients of one account as selectable name rows with avatars, and serves three modes
 * set by its flags: login selection, health-record member selection, and choosing the patient on
 * the appointment confirmation screen. In confirmation mode, selection state is shared with
 * ConfirmAppointmentActivity through its static fields mIsMeSelected, mIsNotMeSelected,
 * mIsOtherNumberSelected and mNotiPatientId. Those fields are read when binding rows and written
 * on click. In the other modes, a click is passed to the host activity's primaryUserLogin, after a
 * connectivity check through PrimaryUserFragment. getItemCount resets a counter that each bind
 * counts down, so a preset patient id only drives the highlight for one pass over the rows.
 */
package com.belmelor.patient.belmelor.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.ConfirmAppointmentActivity;
import com.belmelor.patient.belmelor.fragment.PrimaryUserFragment;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.model.PatientDetail;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import static com.belmelor.patient.belmelor.activity.ConfirmAppointmentActivity.mIsMeSelected;
import static com.belmelor.patient.belmelor.activity.ConfirmAppointmentActivity.mIsNotMeSelected;
import static com.belmelor.patient.belmelor.activity.ConfirmAppointmentActivity.mIsOtherNumberSelected;
import static com.belmelor.patient.belmelor.activity.ConfirmAppointmentActivity.mNotiPatientId;

public class PrimaryUserAdapter extends RecyclerView.Adapter<PrimaryUserAdapter.PatientViewHolder> {
    private Activity mActivity;
    private SelectPrimaryUserInterface mSelectPrimaryUserInterface;
    private ConfirmAppointmentInterface mConfirmAppointmentInterface;
    private ArrayList<PatientDetail> mPrimaryUserPatientList = new ArrayList<>();
    private PrimaryUserFragment mPrimaryUserFragment;
    private static final String TAG = PrimaryUserAdapter.class.getSimpleName();
    private boolean mIsOpenFromHealthRecord;
    private FirebaseAnalytics mFireBaseAnalytics;
    /**
     * Row that is highlighted in confirmation mode when no preset patient id is set; it defaults
     * to the first row.
     */
    private int mClickedPosition = 0;
    private String mMemberId;
    private boolean mIsComingFromConfirmAppointment;
    /**
     * Binds left in the current pass; it is set to the list size in getItemCount and decremented
     * per bind in confirmation mode.
     */
    private int mCounter;

    public PrimaryUserAdapter(PrimaryUserFragment primaryUserFragment, ArrayList<PatientDetail> primaryUserList, Activity activity, boolean isOpenFromHealthRecord, String memberId, boolean isComingFromConfirmAppointment) {
        Log.i(TAG, "PrimaryUserAdapter(), IsOpenFromHealthRecord: " + isOpenFromHealthRecord + ", MemberId: " + memberId + ", IsComingFromConfirmAppointment: " + isComingFromConfirmAppointment);
        mFireBaseAnalytics = FirebaseAnalytics.getInstance(activity);
        mPrimaryUserPatientList = primaryUserList;
        mActivity = activity;
        // Only one of the two callback fields is set, chosen by activity type; the other stays
        // null. ConfirmAppointmentActivity must implement ConfirmAppointmentInterface, and any
        // other activity must implement SelectPrimaryUserInterface.
        if (!(mActivity instanceof ConfirmAppointmentActivity))
            mSelectPrimaryUserInterface = (SelectPrimaryUserInterface) activity;
        if (mActivity instanceof ConfirmAppointmentActivity)
            mConfirmAppointmentInterface = (ConfirmAppointmentInterface) activity;
        mIsOpenFromHealthRecord = isOpenFromHealthRecord;
        mIsComingFromConfirmAppointment = isComingFromConfirmAppointment;
        mMemberId = memberId;
        mPrimaryUserFragment = primaryUserFragment;
    }

    /**
     * This sets the highlighted row to the given position rather than clearing it, then rebinds
     * every row so the highlight moves.
     */
    public void clearSelectedPosition(int position) {
        Log.i(TAG, "clearSelectedPosition(), Position: " + position);
        mClickedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        Log.i(TAG, "getItemCount(), Count is: " + (mPrimaryUserPatientList != null ? mPrimaryUserPatientList.size() : 0));
        int count = 0;
        if (mIsComingFromConfirmAppointment) {
            // Restarts the bind countdown whenever RecyclerView asks for the count. For example,
            // with 3 patients, three binds bring mCounter to 0 and clear mNotiPatientId.
            mCounter = mPrimaryUserPatientList.size();
        }
        if (mPrimaryUserPatientList != null) {
            count = mPrimaryUserPatientList.size();
        }
        return count;
    }

    @Override
    public void onBindViewHolder(@NonNull final PatientViewHolder holder, final int position) {
        Log.i(TAG, "onBindViewHolder(), Position is: " + position);
        if (mPrimaryUserPatientList != null) {
            PatientDetail patientDetail = mPrimaryUserPatientList.get(position);

            if (mIsOpenFromHealthRecord) {
                // Only values starting with "h" are treated as URLs and loaded over https;
                // anything else, or null, shows the local default drawable. Health-record mode
                // uses the profile icon, and other modes use the admin selection icon.
                if (patientDetail.getPatientImage() != null && patientDetail.getPatientImage().startsWith("h"))
                    Glide.with(mActivity).load(KeyUtils.makeUrlHttpsIfNot(patientDetail.getPatientImage())).apply(new RequestOptions().placeholder(R.drawable.ic_profile_pic).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.mPatientImageView);
                else
                    Glide.with(mActivity).load(R.drawable.ic_profile_pic).apply(new RequestOptions().placeholder(R.drawable.ic_profile_pic).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.mPatientImageView);
            } else{
                if (patientDetail.getPatientImage() != null && patientDetail.getPatientImage().startsWith("h"))
                    Glide.with(mActivity).load(KeyUtils.makeUrlHttpsIfNot(patientDetail.getPatientImage())).apply(new RequestOptions().placeholder(R.drawable.ic_admin_selection).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.mPatientImageView);
                else
                    Glide.with(mActivity).load(R.drawable.ic_admin_selection).apply(new RequestOptions().placeholder(R.drawable.ic_admin_selection).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.mPatientImageView);
            }

            if (mIsComingFromConfirmAppointment) {
                // When another phone number is chosen, no patient row is highlighted at all, and
                // the countdown is not advanced.
                if (!mIsOtherNumberSelected) {
                    mCounter--;
                    // A non-zero preset patient id takes priority, and the row whose patient id
                    // matches it is highlighted. Otherwise the highlight falls back to
                    // mClickedPosition.
                    if (mNotiPatientId != 0) {
                        if (mNotiPatientId == patientDetail.getPatientId()) {
                            holder.mPatientNameTextView.setSelected(true);
                        } else {
                            holder.mPatientNameTextView.setSelected(false);
                        }
                    } else {
                        if (mClickedPosition == position) {
                            holder.mPatientNameTextView.setSelected(true);
                        } else {
                            holder.mPatientNameTextView.setSelected(false);
                        }
                    }
                    // After a full pass of binds, the preset id is cleared, so later rebinds use
                    // mClickedPosition, which row clicks update.
                    if (mCounter == 0) {
                        mNotiPatientId = 0L;
                    }
                }
                if (mIsOtherNumberSelected) {
                    holder.mPatientNameTextView.setSelected(false);
                }
                holder.mPatientNameTextView.setText(KeyUtils.convertIntoUpperCase(patientDetail.getFullName()));
            } else {
                // Outside confirmation mode, rows for a known member or a health record get black
                // text and the black-bordered background, and start unselected.
                if (mMemberId != null || mIsOpenFromHealthRecord) {
                    holder.mPatientNameTextView.setTextColor(mActivity.getResources().getColor(R.color.black));
                    holder.mPatientNameTextView.setBackground(mActivity.getResources().getDrawable(R.drawable.patient_name_textview_with_black_color));
                    holder.mPatientNameTextView.setSelected(false);
                }
            }
            holder.mPatientNameTextView.setText(KeyUtils.convertIntoUpperCase(patientDetail.getFullName()));
        }
    }

    @NonNull
    @Override
    public PatientViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.i(TAG, "onCreateViewHolder(), ViewType: " + viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.primary_patient_list_item, parent, false);
        return new PatientViewHolder(view);
    }

    /**
     * Replaces the list and mode flags and rebinds all rows; mClickedPosition is kept as it was.
     */
    public void updateData(ArrayList<PatientDetail> primaryUserPatientList, boolean isOpenFromHealthRecord, String memberId, boolean isComingFromConfirmAppointment) {
        Log.i(TAG, "updateData(), IsOpenFromHealthRecord: " + isOpenFromHealthRecord + ", MemberId: " + memberId + ", IsComingFromConfirmAppointment: " + isComingFromConfirmAppointment);
        mPrimaryUserPatientList = primaryUserPatientList;
        mIsOpenFromHealthRecord = isOpenFromHealthRecord;
        mMemberId = memberId;
        mIsComingFromConfirmAppointment = isComingFromConfirmAppointment;
        notifyDataSetChanged();
    }

    public interface SelectPrimaryUserInterface {
        void primaryUserLogin(ArrayList<PatientDetail> memberList, int position, String memberId, boolean isFromAutoLogin);
    }

    public interface ConfirmAppointmentInterface {
        void getSelectedMemberDetail(PatientDetail patientDetail);
    }

    public class PatientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mPatientNameTextView;
        private CircleImageView mPatientImageView;

        PatientViewHolder(View view) {
            super(view);
            mPatientNameTextView = view.findViewById(R.id.patient_name_text_view);
            // Only the name text view is clickable; the avatar does not react to clicks.
            mPatientNameTextView.setOnClickListener(this);
            mPatientImageView = view.findViewById(R.id.patient_image_view);
        }

        @Override
        public void onClick(View view) {
            Log.i(TAG, "onClick()");
            switch (view.getId()) {
                case R.id.patient_name_text_view:
                    // getAdapterPosition() is -1 while a row is being removed, and such clicks are
                    // ignored.
                    final int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        break;

                    // In confirmation mode, a click on a patient switches the screen from "not me"
                    // to "me" when needed. It also clears the preset patient id so the clicked row
                    // wins on rebind, then passes the chosen PatientDetail to the activity.
                    if (mIsComingFromConfirmAppointment) {
                        mPatientNameTextView.setSelected(true);
                        if (mIsNotMeSelected) {
                            mIsMeSelected = true;
                            mIsNotMeSelected = false;
                            mIsOtherNumberSelected = false;
                        }
                        mNotiPatientId = 0L;
                        mClickedPosition = getAdapterPosition();
                        mConfirmAppointmentInterface.getSelectedMemberDetail(mPrimaryUserPatientList.get(getAdapterPosition()));
                        notifyDataSetChanged();
                    } else {
                        if (mIsOpenFromHealthRecord) {
                            // In the health record with a member id, login is attempted only when
                            // the fragment reports a connection, and the fragment's internet
                            // message is updated either way. The break then skips the generic
                            // login below.
                            if (mMemberId != null) {
                                boolean isInternet = mPrimaryUserFragment.checkConnectionOnSelectMember();
                                if (isInternet) {
                                    mPatientNameTextView.setSelected(true);
                                    mSelectPrimaryUserInterface.primaryUserLogin(mPrimaryUserPatientList, position, mMemberId, false);
                                }
                                mPrimaryUserFragment.setInternetTextViewVisibility(isInternet);
                                break;
                            }
                        } else {
                            // From the login screen, the click is logged to Analytics first. If
                            // showInternetLayout returns true, the login call is skipped.
                            KeyUtils.triggerClickEvent(mFireBaseAnalytics, "select_primary_from_login");
                            if (mPrimaryUserFragment.showInternetLayout())
                                break;
                        }
                        mPatientNameTextView.setSelected(true);
                        // Reached from the login screen, or from a health record without a member
                        // id. In both cases primaryUserLogin receives a null member id.
                        mSelectPrimaryUserInterface.primaryUserLogin(mPrimaryUserPatientList, position, null ,false);
                    }
                    break;
            }
        }
    }
}
