/*
 * Activity that takes a doctor's slot from Intent extras, lets the user pick who the appointment
 * is for, then posts an encrypted booking request and follows its outcome. The patient comes from
 * the member list, from a name typed for a new member, or from a phone number checked by OTP, and
 * every one of these paths ends in bookAppointment. bookAppointment builds the JSON payload, picks
 * the URL and shows one of three progress UIs. onBookingAnswer then marks the slot as taken in the
 * shared week bitmap, saves the appointment locally, and goes on to the live status, the
 * battery-saving status dialog or the payment. Public static flags carry the current choice to
 * other screens and are reset in onCreate, and the payment callbacks are passed on to
 * PaymentHelper.
 */
package com.belmelor.patient.belmelor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.adapter.PrimaryUserAdapter;
import com.belmelor.patient.belmelor.constants.BelmelorConstants;
import com.belmelor.patient.belmelor.constants.UrlConstants;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.fragment.AppointmentSummaryFragment;
import com.belmelor.patient.belmelor.fragment.OtherPersonAppointmentFragment;
import com.belmelor.patient.belmelor.fragment.OtpVerifyFragment;
import com.belmelor.patient.belmelor.fragment.PaymentDetailsDialogFragment;
import com.belmelor.patient.belmelor.fragment.PrimaryUserFragment;
import com.belmelor.patient.belmelor.fragment.RectangularProgressDialogFragment;
import com.belmelor.patient.belmelor.fragment.TransactionFailedDialogFragment;
import com.belmelor.patient.belmelor.helper.ApptDialogHelper;
import com.belmelor.patient.belmelor.helper.ConnectivityUtils;
import com.belmelor.patient.belmelor.helper.DateTimeUtils;
import com.belmelor.patient.belmelor.helper.DialogUtils;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.helper.PaymentHelper;
import com.belmelor.patient.belmelor.helper.SessionManagerHelper;
import com.belmelor.patient.belmelor.model.BookingWhileBatterySaverEnable;
import com.belmelor.patient.belmelor.model.CommonAppointment;
import com.belmelor.patient.belmelor.model.DoctorAvailabilityHour;
import com.belmelor.patient.belmelor.model.MeanBuffers;
import com.belmelor.patient.belmelor.model.PatientDetail;
import com.belmelor.patient.belmelor.model.PayableInfo;
import com.belmelor.patient.belmelor.model.TeleConsultationModel;
import com.belmelor.patient.belmelor.model.TransactionInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Confirms a slot picked in BookAppointmentsActivity: who the appointment is for (the user or a
 * member, a new member, or someone on another number after its OTP), then books it and follows
 * its status, or for a paid tele-consultation takes the payment.
 */
public class ConfirmAppointmentActivity extends AppCompatActivity implements
        ApptDialogHelper.ShowProgressDialogConfirmActivityInteraction,
        BookingWhileBatterySaverEnable.ConfirmAppointmentAndBatterySavingModeEnabledInteraction,
        OtpVerifyFragment.ConfirmOthersAppointmentInterface,
        OtpVerifyFragment.ResendOtpInterface,
        PrimaryUserFragment.AddMemberInterface,
        PrimaryUserAdapter.ConfirmAppointmentInterface,
        OtherPersonAppointmentFragment.ShowOtpInterface,
        PaymentDetailsDialogFragment.PaymentDetailsInterface,
        TransactionFailedDialogFragment.TransactionFailedDialogFragmentInteraction,
        AppointmentSummaryFragment.AppointmentSummaryFragmentInterface,
        PaymentResultWithDataListener {

    private static final String TAG = ConfirmAppointmentActivity.class.getSimpleName();

    /*------ Who the appointment is for, shared with PrimaryUserAdapter and the status screens ------*/
    public static boolean mIsMeSelected;
    /**
     * After showMembers or showOtherPerson, exactly one of mIsMeSelected and mIsNotMeSelected is
     * true. mIsOtherNumberSelected is set only by sendPatientInfoToActivity and
     * sendPatientListToActivity, and it makes saveBookedAppointment skip the local database.
     */
    public static boolean mIsNotMeSelected;
    public static boolean mIsOtherNumberSelected;
    /**
     * Mirrors the share-records checkbox and is sent as otp_status 1 or 0.
     */
    public static boolean mIsHealthRecordsSelected;
    /**
     * Patient id the slot screen was opened for. It is 0 when the extra is absent, which makes
     * showMembers preselect the primary user.
     */
    public static long mNotiPatientId;

    /*------ The slot ------*/
    private String mDoctorName;
    private String mDoctorImage;
    private String mCategoryType;
    private long mDoctorId;
    private long mAddressId;
    /**
     * Epoch milliseconds of the slot start, also used to locate the slot's bit in the booked-slots
     * bitmap.
     */
    private long mSlotStartTime;
    /**
     * The slot start as text, sent as both appointment_datetime and actual_appointment_time and
     * stored with the saved appointment.
     */
    private String mAppointmentDateTime;
    /**
     * True sends the booking with status Draft, false with Confirmed.
     */
    private boolean mIsDoctorSitting;
    private int mConsultingFee;
    /**
     * Together with mIsTeleConsultation this decides prepayment: only a tele-consultation with
     * online payment goes to the payment details after booking.
     */
    private boolean mOnlinePaymentAvailable;
    private boolean mIsTeleConsultation;
    private ArrayList<TeleConsultationModel> mConsultationModels;
    /**
     * Per-day mean and buffer lists used to find a slot's bit within its hour; mSelectedDay picks
     * the day's entry.
     */
    private ArrayList<MeanBuffers> mMeanBuffers;
    private String mSelectedDay;

    /*------ Who and how ------*/
    private PatientDetail mSelectedPatient;
    /**
     * Name typed on the other-person form, kept until the OTP step ends so it can prefill the
     * new-patient prompt.
     */
    private String mOtherPatientName;
    private RadioGroup mTeleModeGroup;
    private Button mConfirmButton;
    private PrimaryUserFragment mPrimaryUserFragment;
    private OtherPersonAppointmentFragment mOtherPersonAppointmentFragment;
    private OtpVerifyFragment mOtpVerifyFragment;

    /*------ Status and payment ------*/
    private RectangularProgressDialogFragment mProgressDialogFragment;
    /**
     * Created only when booking in power-save mode. While it is non-null, onBookingAnswer reports
     * through it instead of mProgressDialogFragment.
     */
    private BookingWhileBatterySaverEnable mBookingWhileBatterySaverEnable;
    /**
     * Plain progress dialog used for prepaid bookings and for power-save mode.
     */
    private ProgressDialog mProgressDialog;
    private PaymentHelper mPaymentHelper;

    /**
     * Forwards appointment status pushes on the local broadcast action registered in onCreate to
     * the live status dialog. A push that arrives while that dialog is not visible is dropped.
     */
    private final BroadcastReceiver mConfirmAppointmentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive(): Status broadcast received");
            // A body that does not parse, or lacks appointment_id or status, is caught here,
            // logged and reported to Crashlytics rather than crashing the activity.
            try {
                JSONObject body = new JSONObject(intent.getStringExtra("message_body"));
                if (mProgressDialogFragment != null && mProgressDialogFragment.isVisible()) {
                    mProgressDialogFragment.receiveStatusFromNotification(body.getString("appointment_id"), body.getString("status"));
                }
            } catch (Exception e) {
                Log.d(TAG, "onReceive(), Exception: " + e.toString());
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    };

    /**
     * Packs the slot into extras under fixed keys. onCreate reads them back by the same strings,
     * so a key renamed on one side silently yields null, 0 or false on the other.
     */
    public static void start(Activity activity, ArrayList<DoctorAvailabilityHour> doctorAvailabilityHours,
                             String doctorFullName, String fullAddress, String doctorImage, long doctorId,
                             long dateTime, long slotStartTime, String selectedDay, long appointmentId,
                             long addressId, boolean isDoctorSitting, ArrayList<MeanBuffers> meanBuffers,
                             String dayOfSlot, long patientId, int consultingFee, boolean onlinePaymentAvailable,
                             boolean isTeleConsultation, ArrayList<TeleConsultationModel> consultationModels,
                             String categoryType, boolean paymentLinkEnabled) {
        Log.d(TAG, "start(), DoctorId: " + doctorId + ", Slot: " + slotStartTime);
        Intent intent = new Intent(activity, ConfirmAppointmentActivity.class);
        intent.putParcelableArrayListExtra("doctor_hours", doctorAvailabilityHours);
        intent.putExtra("doctor_name", doctorFullName);
        intent.putExtra("full_address", fullAddress);
        intent.putExtra("doctor_image", doctorImage);
        intent.putExtra("appt_doctor_id", doctorId);
        intent.putExtra("date_time", dateTime);
        intent.putExtra("slot_start_time", slotStartTime);
        intent.putExtra("selected_day", selectedDay);
        intent.putExtra("appointment_id", appointmentId);
        intent.putExtra("appt_address_id", addressId);
        intent.putExtra("is_doctor_sitting", isDoctorSitting);
        intent.putParcelableArrayListExtra("mean_buffers", meanBuffers);
        intent.putExtra("day_of_slot", dayOfSlot);
        intent.putExtra("appt_patient_id", patientId);
        intent.putExtra("consulting_fee", consultingFee);
        intent.putExtra("online_payment_available", onlinePaymentAvailable);
        intent.putExtra("e_consult", isTeleConsultation);
        intent.putParcelableArrayListExtra("consultation_models", consultationModels);
        intent.putExtra("category_type", categoryType);
        intent.putExtra("payment_link_enabled", paymentLinkEnabled);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        setContentView(R.layout.activity_confirm_appointment);
        // Absent extras fall back to the defaults given below: null, 0 or false.
        Intent intent = getIntent();
        mDoctorName = intent.getStringExtra("doctor_name");
        mDoctorImage = intent.getStringExtra("doctor_image");
        mCategoryType = intent.getStringExtra("category_type");
        mDoctorId = intent.getLongExtra("appt_doctor_id", 0);
        mAddressId = intent.getLongExtra("appt_address_id", 0);
        mSlotStartTime = intent.getLongExtra("slot_start_time", 0);
        // Formatted once with the default locale and time zone; the same string is reused for
        // every booking attempt from this screen.
        mAppointmentDateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).format(new Date(mSlotStartTime));
        mIsDoctorSitting = intent.getBooleanExtra("is_doctor_sitting", false);
        mConsultingFee = intent.getIntExtra("consulting_fee", 0);
        mOnlinePaymentAvailable = intent.getBooleanExtra("online_payment_available", false);
        mIsTeleConsultation = intent.getBooleanExtra("e_consult", false);
        mConsultationModels = intent.getParcelableArrayListExtra("consultation_models");
        mMeanBuffers = intent.getParcelableArrayListExtra("mean_buffers");
        mSelectedDay = intent.getStringExtra("selected_day");
        mPaymentHelper = new PaymentHelper(this, true);

        // The static flags may still hold values from an earlier instance, so each new screen
        // starts with the user's own members selected and records not shared.
        mIsMeSelected = true;
        mIsNotMeSelected = false;
        mIsOtherNumberSelected = false;
        mIsHealthRecordsSelected = false;
        mNotiPatientId = intent.getLongExtra("appt_patient_id", 0);

        ((TextView) findViewById(R.id.confirm_doctor_name)).setText(KeyUtils.convertIntoUpperCase(mDoctorName));
        ((TextView) findViewById(R.id.confirm_doctor_address)).setText(intent.getStringExtra("full_address"));
        ((TextView) findViewById(R.id.confirm_slot_time)).setText(new SimpleDateFormat("EEE, dd MMM yyyy, hh:mm a", Locale.getDefault()).format(new Date(mSlotStartTime)));
        ((CheckBox) findViewById(R.id.confirm_share_records)).setOnCheckedChangeListener((buttonView, isChecked) -> mIsHealthRecordsSelected = isChecked);
        // Assigned before showMembers and showOtherPerson run, since both set its visibility.
        mConfirmButton = findViewById(R.id.confirm_button);
        // Books for whoever mSelectedPatient holds when tapped; if it is null, bookAppointment
        // shows the select-member toast.
        mConfirmButton.setOnClickListener(v -> bookAppointment(mSelectedPatient, null, null));
        RadioGroup forGroup = findViewById(R.id.confirm_for_group);
        // Any option other than confirm_for_me shows the other-person form.
        forGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.confirm_for_me) {
                showMembers();
            } else {
                showOtherPerson();
            }
        });
        // Must run before any booking, because bookAppointment reads mTeleModeGroup.
        setTeleConsultationModes();
        // Shows the member list directly, because the radio listener fires only on a change.
        showMembers();
        // Registered after the views exist; onDestroy unregisters it so a destroyed screen gets no
        // status pushes.
        LocalBroadcastManager.getInstance(this).registerReceiver(mConfirmAppointmentReceiver, new IntentFilter("notification_prescription"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mConfirmAppointmentReceiver);
        super.onDestroy();
    }

    /**
     * A tele-consultation is booked for one of the doctor's consultation modes, the first by
     * default.
     */
    private void setTeleConsultationModes() {
        mTeleModeGroup = findViewById(R.id.confirm_tele_mode_group);
        // Hidden for an in-clinic visit or when no models were passed; bookAppointment then sends
        // no appointment_type.
        if (!mIsTeleConsultation || mConsultationModels == null) {
            mTeleModeGroup.setVisibility(View.GONE);
            return;
        }
        for (int i = 0; i < mConsultationModels.size(); i++) {
            TeleConsultationModel model = mConsultationModels.get(i);
            RadioButton radioButton = new RadioButton(this);
            // The generated id lets getCheckedRadioButtonId find the button, and the tag carries
            // the model whose consultation id is sent.
            radioButton.setId(View.generateViewId());
            radioButton.setTag(model);
            radioButton.setText(model.getConsultationName() + " - " + getString(R.string.payment_syntax, String.valueOf(model.getPrice())));
            mTeleModeGroup.addView(radioButton);
            // Checking the first button keeps one mode selected; an empty list leaves none
            // checked.
            if (i == 0) {
                radioButton.setChecked(true);
            }
        }
    }

    /*------ Who the appointment is for ------*/

    private void showFragment(Fragment fragment) {
        Log.d(TAG, "showFragment(), Fragment: " + fragment);
        // Hides every other fragment in the container and shows or adds the target, so reused
        // fragments keep their state across switches.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment added : getSupportFragmentManager().getFragments()) {
            if (added != fragment && added.getId() == R.id.confirm_appointment_container) {
                transaction.hide(added);
            }
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.confirm_appointment_container, fragment);
        }
        // Committed at once, so isVisible and isAdded checks, such as those in onBackPressed, see
        // the change. Allowing state loss avoids an exception if state was already saved.
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * The user and the members: the one the slot screen was opened for, else the primary user, is
     * chosen until another is picked.
     */
    private void showMembers() {
        Log.d(TAG, "showMembers()");
        mIsMeSelected = true;
        mIsNotMeSelected = false;
        mIsOtherNumberSelected = false;
        // Members come from the local database; a null result becomes an empty list so the
        // fragment still shows.
        ArrayList<PatientDetail> members = BelmelorDatabaseHelper.getInstance(this).getMemberDetails();
        if (members == null) {
            members = new ArrayList<>();
        }
        // Preselects only when nothing is chosen yet, so a pick made earlier survives switching
        // back to this list.
        if (mSelectedPatient == null) {
            for (PatientDetail member : members) {
                // Matches the patient the slot screen was opened for, or, when that id is 0, the
                // primary user. If several match, the last one in the list wins.
                if (member.getPatientId() == mNotiPatientId || (mNotiPatientId == 0 && member.isPrimaryUser())) {
                    mSelectedPatient = member;
                }
            }
        }
        // Built once from the first member list; later calls reuse it unchanged.
        if (mPrimaryUserFragment == null) {
            mPrimaryUserFragment = PrimaryUserFragment.newInstance(members, false, null, false, true);
        }
        showFragment(mPrimaryUserFragment);
        // The confirm button books mSelectedPatient, so it is shown only with the member list.
        mConfirmButton.setVisibility(View.VISIBLE);
    }

    private void showOtherPerson() {
        Log.d(TAG, "showOtherPerson()");
        mIsMeSelected = false;
        mIsNotMeSelected = true;
        mIsOtherNumberSelected = false;
        // Reusing the form clears its phone number, so a number from an earlier attempt is not
        // resubmitted.
        if (mOtherPersonAppointmentFragment == null) {
            mOtherPersonAppointmentFragment = OtherPersonAppointmentFragment.newInstance();
        } else {
            mOtherPersonAppointmentFragment.clearMobileText();
        }
        showFragment(mOtherPersonAppointmentFragment);
        // Booking for another person goes through the OTP callbacks, not the confirm button.
        mConfirmButton.setVisibility(View.GONE);
    }

    @Override
    public void getSelectedMemberDetail(PatientDetail patientDetail) {
        Log.d(TAG, "getSelectedMemberDetail(), PatientId: " + patientDetail.getPatientId());
        // Only records the choice; booking waits for the confirm button.
        mSelectedPatient = patientDetail;
    }

    @Override
    public void addMemberForAppointment(String phoneNumber) {
        Log.d(TAG, "addMemberForAppointment(), PhoneNumber: " + phoneNumber);
        // With no preset name the prompt opens empty and books a new patient on the given number.
        askNameAndBookForNewPatient(phoneNumber, null);
    }

    @Override
    public void openOtpFragment(String phoneNumber, String patientName, String patientEmailId) {
        Log.d(TAG, "openOtpFragment(), PhoneNumber: " + phoneNumber);
        // Kept so that sendPatientInfoToActivity can prefill the new patient's name once the OTP
        // step returns.
        mOtherPatientName = patientName;
        // Reused with the new number rather than recreated.
        if (mOtpVerifyFragment == null) {
            mOtpVerifyFragment = OtpVerifyFragment.newInstance(phoneNumber, true);
        } else {
            mOtpVerifyFragment.getUpdatedUserPhoneNumber(phoneNumber, true);
        }
        showFragment(mOtpVerifyFragment);
    }

    @Override
    public void resendOtpSms(String userPhoneNumber) {
        Log.d(TAG, "resendOtpSms(), PhoneNumber: " + userPhoneNumber);
        new KeyUtils(this).requestForOTPSMS(userPhoneNumber, this, "null");
    }

    /**
     * The other number has no patient yet: the appointment is booked for a new one on it.
     */
    @Override
    public void sendPatientInfoToActivity(long patientId, String userPhoneNumber) {
        Log.d(TAG, "sendPatientInfoToActivity(), PhoneNumber: " + userPhoneNumber);
        // Marks the booking as being for another number, so saveBookedAppointment keeps nothing
        // locally.
        mIsOtherNumberSelected = true;
        askNameAndBookForNewPatient(userPhoneNumber, mOtherPatientName);
    }

    /**
     * The other number's patients: the one picked gets the appointment.
     */
    @Override
    public void sendPatientListToActivity(ArrayList<PatientDetail> patientDetails, String userPhoneNumber) {
        Log.d(TAG, "sendPatientListToActivity(), PhoneNumber: " + userPhoneNumber + ", Patients: " + patientDetails.size());
        mIsOtherNumberSelected = true;
        // Names are upper-cased for display; the tapped index picks the same position in
        // patientDetails.
        String[] names = new String[patientDetails.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = KeyUtils.convertIntoUpperCase(patientDetails.get(i).getFullName());
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.select_member_text)
                .setItems(names, (dialog, which) -> bookAppointment(patientDetails.get(which), null, null))
                .show();
    }

    private void askNameAndBookForNewPatient(String phoneNumber, String presetName) {
        Log.d(TAG, "askNameAndBookForNewPatient(), PhoneNumber: " + phoneNumber);
        EditText nameEditText = new EditText(this);
        nameEditText.setHint(R.string.text_for_member_name);
        nameEditText.setText(presetName);
        new AlertDialog.Builder(this)
                .setTitle(R.string.add_member_text)
                .setView(nameEditText)
                .setPositiveButton(R.string.confirm_appointment, (dialog, which) -> {
                    String name = nameEditText.getText().toString().trim();
                    // Requires more than two characters after trimming. For example, "Al" is
                    // rejected with a toast, while " Ann " becomes "Ann" and books. The dialog
                    // closes either way.
                    if (name.length() > 2) {
                        bookAppointment(null, phoneNumber, name);
                    } else {
                        Toast.makeText(this, R.string.text_for_member_name, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed()");
        // The OTP step gets the back press first; if it does not consume it, the user returns to
        // the other-person form.
        if (mOtpVerifyFragment != null && mOtpVerifyFragment.isVisible()) {
            if (!mOtpVerifyFragment.OtpBackPressed()) {
                showOtherPerson();
            }
        } else if (mOtherPersonAppointmentFragment != null && mOtherPersonAppointmentFragment.isVisible()) {
            ((RadioGroup) findViewById(R.id.confirm_for_group)).check(R.id.confirm_for_me);
        } else if (mPrimaryUserFragment == null || !mPrimaryUserFragment.handledOnBackPressed()) {
            // Reached only when the member fragment is absent or does not handle back itself. In
            // the branch above, checking confirm_for_me fires the radio listener, which shows the
            // members.
            super.onBackPressed();
        }
    }

    /*------ Booking ------*/

    /**
     * Books the slot for a patient, or with a phone number and a name for a new patient on that
     * number, and shows its live status; a tele-consultation the doctor takes payment for goes on
     * to the payment instead.
     */
    private void bookAppointment(PatientDetail patient, String newPatientPhoneNumber, String newPatientName) {
        Log.d(TAG, "bookAppointment(), Patient: " + (patient != null ? patient.getPatientId() : newPatientName));
        // Stops before any dialog or request is made when offline.
        if (!ConnectivityUtils.isInternetAvailable(this)) {
            Toast.makeText(this, R.string.error_no_internet_Connection, Toast.LENGTH_SHORT).show();
            return;
        }
        // Needs either an existing patient or a phone number for a new one; tapping the confirm
        // button with nobody selected ends here.
        if (patient == null && newPatientPhoneNumber == null) {
            Toast.makeText(this, R.string.select_member_text, Toast.LENGTH_SHORT).show();
            return;
        }
        String url;
        String key;
        JSONObject appointment = new JSONObject();
        try {
            appointment.put("appt_doctor_id", mDoctorId);
            appointment.put("appt_address_id", mAddressId);
            appointment.put("mode_of_appointment", "mobileapp");
            appointment.put("appointment_datetime", mAppointmentDateTime);
            appointment.put("actual_appointment_time", mAppointmentDateTime);
            // A doctor who is sitting gets a Draft booking; otherwise the booking is sent as
            // Confirmed.
            appointment.put("status", mIsDoctorSitting ? "Draft" : "Confirmed");
            appointment.put("updatedtm", BelmelorDatabaseHelper.sTimeFormatter.format(new Date()));
            appointment.put("otp_status", mIsHealthRecordsSelected ? 1 : 0);
            appointment.put("fees_paid", 0);
            appointment.put("consulting_fee", mConsultingFee);
            appointment.put("online_payment_available", mOnlinePaymentAvailable);
            // The zone offset is added only when DateTimeUtils returns one.
            if (DateTimeUtils.getOtherThanISTTimeZone() != null) {
                appointment.put("zone_offset", DateTimeUtils.getOtherThanISTTimeZone());
            }
            // An existing patient is sent by id; a new one is sent by first name, an empty last
            // name and a phone number.
            if (patient != null) {
                appointment.put("appt_patient_id", patient.getPatientId());
            } else {
                appointment.put("patient_firstname", newPatientName);
                appointment.put("patient_lastname", "");
                appointment.put("patient_phone_number", newPatientPhoneNumber);
            }
            if (mIsTeleConsultation) {
                // The checked mode's tag supplies the consultation id. With none checked the value
                // is null, and org.json's put then drops the key.
                View checked = mTeleModeGroup.findViewById(mTeleModeGroup.getCheckedRadioButtonId());
                appointment.put("appointment_type", checked != null ? ((TeleConsultationModel) checked.getTag()).getConsultationId() : null);
            }
        } catch (JSONException e) {
            Log.d(TAG, "bookAppointment(), Exception: " + e.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
            // If the payload fails to build, the error is reported and nothing is posted or shown.
            return;
        }
        // A new patient always uses the add-member endpoint, even for a tele-consultation. An
        // existing patient uses the tele-consultation endpoint, one of two chosen by a saved
        // preference, or else the regular one.
        if (patient == null) {
            url = UrlConstants.POST_BOOKING_APPOINTMENT_FOR_ADD_MEMBER_URL;
            key = BelmelorConstants.EncryptedData.GET_NEW_PATIENT;
        } else if (mIsTeleConsultation) {
            url = new SessionManagerHelper(this).getPreferencePaytmServer() ? UrlConstants.POST_BOOKING_APPOINTMENT_FOR_TELE_CONSULT_DEV_ENVI_PAYTM_PROD_URL
                    : UrlConstants.POST_BOOKING_APPOINTMENT_FOR_TELE_CONSULT_URL;
            key = BelmelorConstants.EncryptedData.APPOINTMENT;
        } else {
            url = UrlConstants.POST_BOOKING_APPOINTMENT_URL;
            key = BelmelorConstants.EncryptedData.BOOK_APPOINTMENT_FOR_PATIENT;
        }
        // Prepaid means a tele-consultation with online payment. For example, a tele-consultation
        // without online payment is not prepaid and follows the status path.
        boolean isPrePaid = mIsTeleConsultation && mOnlinePaymentAvailable;
        // Exactly one progress UI is shown: a plain dialog when prepaid, a dialog plus a
        // battery-saving tracker in power-save mode, otherwise the live status dialog fragment.
        if (isPrePaid) {
            mProgressDialog = DialogUtils.showProgressDialog(this, getString(R.string.please_wait));
        } else if (KeyUtils.isPowerSaveModeEnable(this)) {
            showProgressDialog();
            mBookingWhileBatterySaverEnable = new BookingWhileBatterySaverEnable(mSlotStartTime, this, false);
        } else {
            mProgressDialogFragment = new RectangularProgressDialogFragment();
            mProgressDialogFragment.show(getSupportFragmentManager(), RectangularProgressDialogFragment.class.getSimpleName());
            // Forces the fragment to be added now, so the status receiver's isVisible check and
            // onBookingAnswer find it in place.
            getSupportFragmentManager().executePendingTransactions();
        }
        // The answer callback gets the patient and the prepaid flag as they are at this point.
        PaymentHelper.postEncrypted(this, url, key, appointment, answer -> onBookingAnswer(answer, patient, isPrePaid));
    }

    private void onBookingAnswer(JSONObject answer, PatientDetail patient, boolean isPrePaid) {
        Log.d(TAG, "onBookingAnswer(), Answer: " + answer);
        // A booking counts as made only when the answer carries appointment_id. A null answer
        // counts as not booked and leaves the slot bitmap untouched.
        boolean isBooked = answer != null && answer.has("appointment_id");
        if (answer != null) {
            // Booked now, or refused because someone else has the slot: either way it is taken.
            updateBookedSlotsArray(mSlotStartTime, true);
        }
        CommonAppointment commonAppointment = null;
        if (isBooked) {
            // commonAppointment is read only in branches below that require isBooked.
            commonAppointment = saveBookedAppointment(answer, patient);
        }
        // The prepaid dialog is closed whatever the outcome.
        if (isPrePaid) {
            mProgressDialog.dismiss();
        }
        // Branch order matters. Prepaid and booked opens the payment details. Prepaid and not
        // booked, or power-save and not booked, shows slot-not-available through the
        // battery-saving dialog. Power-save and booked hands the ids to the tracker. Otherwise the
        // live status fragment gets the ids or the failure.
        if (isPrePaid && isBooked) {
            mPaymentHelper.showPaymentDetails(commonAppointment);
        } else if (isPrePaid || (mBookingWhileBatterySaverEnable != null && !isBooked)) {
            bookedAppointmentStatusInBatterySavingMode(getString(R.string.slot_not_available), null,
                    ContextCompat.getDrawable(this, R.drawable.ic_alert), getString(R.string.network_error_heading), null, mIsOtherNumberSelected);
        } else if (mBookingWhileBatterySaverEnable != null) {
            // Reached only when booked, since the branch above takes the power-save case that is
            // not booked.
            mBookingWhileBatterySaverEnable.setAppointmentID(commonAppointment.getAppointmentId(), this, commonAppointment.getAppointmentType(), mIsOtherNumberSelected);
            mBookingWhileBatterySaverEnable.setPatientId(Long.parseLong(commonAppointment.getPatientId()));
            mBookingWhileBatterySaverEnable.setIsPostSuccessful(true);
        } else if (isBooked) {
            // The fragment learns the appointment id, the type and the patient id, then learns
            // that the post succeeded.
            mProgressDialogFragment.setAppointmentIDAndOnlinePaymentAvailableDoctor(commonAppointment.getAppointmentId(), this, mOnlinePaymentAvailable, commonAppointment.getAppointmentType(), true);
            mProgressDialogFragment.setPatientId(Long.parseLong(commonAppointment.getPatientId()));
            mProgressDialogFragment.setIsPost1Successful(true);
        } else {
            // The refusal toast shows only when the server answered; with no answer, the fragment
            // alone reports the failure.
            if (answer != null) {
                Toast.makeText(this, R.string.slot_not_available, Toast.LENGTH_LONG).show();
            }
            mProgressDialogFragment.setIsPost1Successful(false);
        }
    }

    /**
     * Keeps the booked appointment, and a member it was booked for who is new, in the local
     * database unless it is someone else's.
     */
    private CommonAppointment saveBookedAppointment(JSONObject answer, PatientDetail patient) {
        Log.d(TAG, "saveBookedAppointment()");
        CommonAppointment appointment = new CommonAppointment();
        // optString turns a missing field into an empty string. The exceptions are
        // appointment_type, which stays null, and amount, which falls back to the slot's fee.
        appointment.setAppointmentId(answer.optString("appointment_id"));
        appointment.setApptDoctorId(answer.optString("appt_doctor_id"));
        appointment.setApptAddressId(answer.optString("appt_address_id"));
        appointment.setPatientId(answer.optString("appt_patient_id"));
        appointment.setAppointmentStatus(answer.optString("status"));
        appointment.setAppointmentType(answer.optString("appointment_type", null));
        appointment.setConsultingFee(answer.optInt("amount", mConsultingFee));
        appointment.setLastModifiedDateTime(DateTimeUtils.getTimeAccordingToTimeZone(answer.optString("updatedtm")));
        appointment.setAppointmentDateTime(mAppointmentDateTime);
        appointment.setAppointmentActualDateTime(mAppointmentDateTime);
        appointment.setDoctorName(mDoctorName);
        appointment.setDoctorImage(mDoctorImage);
        appointment.setDoctorSpeciality(mCategoryType);
        appointment.setOnlinePaymentAvailable(mOnlinePaymentAvailable);
        // Flags the appointment as awaiting prepayment under the same rule as isPrePaid in
        // bookAppointment.
        appointment.setComingForPrePayment(mIsTeleConsultation && mOnlinePaymentAvailable);
        // An existing patient's name is used here; for a new patient, the name comes from the
        // answer's patient object below, if there is one.
        if (patient != null) {
            appointment.setPatientName(patient.getFullName());
        }
        // Someone on another number is not stored in this device's database, and neither is their
        // appointment.
        if (!mIsOtherNumberSelected) {
            BelmelorDatabaseHelper helper = BelmelorDatabaseHelper.getInstance(this);
            JSONObject newPatient = answer.optJSONObject("patient");
            if (newPatient != null) {
                // A returned patient object, such as a member added by name, is parsed with Gson,
                // saved as a profile, and gives the appointment its patient name.
                PatientDetail patientDetail = new Gson().fromJson(newPatient.toString(), PatientDetail.class);
                helper.saveProfile(patientDetail);
                appointment.setPatientName(patientDetail.getFullName());
            }
            helper.saveAppointmentDataToDB(appointment);
        }
        return appointment;
    }

    /**
     * Marks the slot as booked, or free again, in KeyUtils.bookedSlotsForWeek, the week's booked
     * slots that the slot screens read.
     */
    public void updateBookedSlotsArray(long slotStartTime, boolean isBooked) {
        Log.d(TAG, "updateBookedSlotsArray(), SlotStartTime: " + slotStartTime + ", IsBooked: " + isBooked);
        // Nothing is updated until the slot screens have filled the week's bitmap.
        if (KeyUtils.bookedSlotsForWeek == null) {
            return;
        }
        MeanBuffers selectedMeanBuffer = KeyUtils.getSelectedMeanBuffer(mMeanBuffers, mSelectedDay);
        int dayIndex = KeyUtils.getDayIndex(slotStartTime);
        int hourPosition = KeyUtils.calculatePositionInDay(slotStartTime);
        List<Integer> meanList = selectedMeanBuffer.getMeanList();
        List<Integer> bufferList = selectedMeanBuffer.getBufferList();
        // Each hour position steps two entries in the mean and buffer lists, starting from
        // position 6. For example, hourPosition 9 reads index (9 - 6) * 2 = 6.
        int index = (hourPosition - 6) * 2;
        int positionInHour = KeyUtils.calculatePositionInHour(slotStartTime, meanList.get(index), bufferList.get(index));
        // Each hour cell is a bitmask with one bit per slot. For example, positionInHour 2 sets
        // the bit with value 1 << 2 = 4 when booked and clears it with & ~4 when freed, leaving
        // the other slots' bits alone.
        if (isBooked) {
            KeyUtils.bookedSlotsForWeek[dayIndex][hourPosition] |= 1 << positionInHour;
        } else {
            KeyUtils.bookedSlotsForWeek[dayIndex][hourPosition] &= ~(1 << positionInHour);
        }
    }

    /*------ Status in battery saving mode ------*/

    @Override
    public void showProgressDialog() {
        Log.d(TAG, "showProgressDialog()");
        // The dialog stays in mProgressDialog until bookedAppointmentStatusInBatterySavingMode
        // replaces it with the outcome.
        mProgressDialog = DialogUtils.showProgressDialog(this, getString(R.string.wait_for_confirmation));
    }

    @Override
    public void bookedAppointmentStatusInBatterySavingMode(String text, String appointmentId, Drawable icon, String status, String appointmentType, boolean isOtherNumber) {
        Log.d(TAG, "bookedAppointmentStatusInBatterySavingMode(), Text: " + text);
        // Hands the waiting dialog, the outcome text, icon and status to DialogUtils. The prepaid
        // failure path also arrives here after its own dialog was dismissed.
        DialogUtils.dismissProgressDialog(mProgressDialog, this, text, mOnlinePaymentAvailable, appointmentId, appointmentType, icon, status, isOtherNumber);
    }

    /*------ Payment ------*/

    @Override
    public void payNowButtonClicked(CommonAppointment appointment, TransactionInfo transactionInfo, PayableInfo payableInfo) {
        Log.d(TAG, "payNowButtonClicked(), AppointmentId: " + appointment.getAppointmentId());
        // Checkout results reach this activity through onPaymentSuccess or onPaymentError, which
        // it implements as the Razorpay PaymentResultWithDataListener.
        mPaymentHelper.payNow(appointment, transactionInfo);
    }

    @Override
    public void retryClicked(CommonAppointment appointment) {
        Log.d(TAG, "retryClicked(), AppointmentId: " + appointment.getAppointmentId());
        // Retrying fetches the payable amount again.
        mPaymentHelper.fetchPayableAmount(appointment, null);
    }

    /**
     * Leaving the payment: the tele-consultation is not booked without it.
     */
    @Override
    public void showAlertDialogBox(CommonAppointment appointment) {
        Log.d(TAG, "showAlertDialogBox(), AppointmentId: " + appointment.getAppointmentId());
        // Only on yes is the temporary appointment cancelled and the screen left for the
        // dashboard; no leaves everything as it is.
        KeyUtils.showAlertCloseDialog(() -> {
            mPaymentHelper.cancelTemporaryAppointment(appointment);
            closeAppointmentSummaryScreen(false);
        }, getString(R.string.cancel_payment_msg), this, getString(R.string.yes_text), getString(R.string.no_text));
    }

    @Override
    public void openPaymentDetailsDialog(CommonAppointment appointment) {
        Log.d(TAG, "openPaymentDetailsDialog(), AppointmentId: " + appointment.getAppointmentId());
        mPaymentHelper.showPaymentDetails(appointment);
    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentId, PaymentData paymentData) {
        Log.d(TAG, "onPaymentSuccess(), PaymentId: " + razorpayPaymentId);
        // Success passes a null error and failure passes a null payment id, so the two outcomes
        // differ in which argument is null.
        mPaymentHelper.onPaymentResult(razorpayPaymentId, paymentData, null);
    }

    @Override
    public void onPaymentError(int code, String response, PaymentData paymentData) {
        Log.d(TAG, "onPaymentError(), Code: " + code + ", Response: " + response);
        mPaymentHelper.onPaymentResult(null, paymentData, response);
    }

    /**
     * Done here: the dashboard shows the appointments.
     */
    @Override
    public void closeAppointmentSummaryScreen(boolean status) {
        Log.d(TAG, "closeAppointmentSummaryScreen()");
        Intent intent = new Intent(this, DashboardActivity.class);
        // Sets Book_appt_flag for the dashboard, and finishing stops back from returning to this
        // screen.
        intent.putExtra("Book_appt_flag", true);
        startActivity(intent);
        finish();
    }
}
