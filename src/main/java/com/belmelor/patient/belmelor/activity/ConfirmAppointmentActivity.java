package com.belmelor.patient.belmelor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.model.DoctorAvailabilityHour;
import com.belmelor.patient.belmelor.model.MeanBuffers;
import com.belmelor.patient.belmelor.model.TeleConsultationModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Confirms a slot picked in BookAppointmentsActivity: who the appointment is for, then books it
 * and follows its status.
 */
public class ConfirmAppointmentActivity extends AppCompatActivity {

    private static final String TAG = ConfirmAppointmentActivity.class.getSimpleName();

    /*------ Who the appointment is for, shared with PrimaryUserAdapter and the status screens ------*/
    public static boolean mIsMeSelected;
    public static boolean mIsNotMeSelected;
    public static boolean mIsOtherNumberSelected;
    public static boolean mIsHealthRecordsSelected;
    public static long mNotiPatientId;

    private ArrayList<MeanBuffers> mMeanBuffers;
    private String mSelectedDay;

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
        mMeanBuffers = getIntent().getParcelableArrayListExtra("mean_buffers");
        mSelectedDay = getIntent().getStringExtra("selected_day");
    }

    /**
     * Marks the slot as booked, or free again, in KeyUtils.bookedSlotsForWeek, the week's booked
     * slots that the slot screens read.
     */
    public void updateBookedSlotsArray(long slotStartTime, boolean isBooked) {
        Log.d(TAG, "updateBookedSlotsArray(), SlotStartTime: " + slotStartTime + ", IsBooked: " + isBooked);
        if (KeyUtils.bookedSlotsForWeek == null) {
            return;
        }
        MeanBuffers selectedMeanBuffer = KeyUtils.getSelectedMeanBuffer(mMeanBuffers, mSelectedDay);
        int dayIndex = KeyUtils.getDayIndex(slotStartTime);
        int hourPosition = KeyUtils.calculatePositionInDay(slotStartTime);
        List<Integer> meanList = selectedMeanBuffer.getMeanList();
        List<Integer> bufferList = selectedMeanBuffer.getBufferList();
        int index = (hourPosition - 6) * 2;
        int positionInHour = KeyUtils.calculatePositionInHour(slotStartTime, meanList.get(index), bufferList.get(index));
        if (isBooked) {
            KeyUtils.bookedSlotsForWeek[dayIndex][hourPosition] |= 1 << positionInHour;
        } else {
            KeyUtils.bookedSlotsForWeek[dayIndex][hourPosition] &= ~(1 << positionInHour);
        }
    }
}
