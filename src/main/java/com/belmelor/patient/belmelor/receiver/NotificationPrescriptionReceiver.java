/*
 * Handles broadcasts that carry push payloads for a patient app. It parses the JSON in the
 * message_body extra and acts only when patient_phonenumber matches the logged-in user. Matching
 * payloads go to video-call handling, plain text messages, image uploads or appointment status
 * updates. Appointment and image payloads update the local database through DataBaseTransaction,
 * tell the dashboard through a local broadcast, and post notifications through
 * NotificationHandler, whose buttons send broadcasts to UpdatorFromNotificationReceiver. Several
 * static fields carry values from onReceive into the later Glide callback: the notification id,
 * the message body and the loaded bitmap. The share_record action instead posts an upload-complete
 * notification built from intent extras.
 */
package com.belmelor.patient.belmelor.receiver;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.CallDialogActivity;
import com.belmelor.patient.belmelor.activity.DashboardActivity;
import com.belmelor.patient.belmelor.constants.BelmelorConstants;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.helper.CallManager;
import com.belmelor.patient.belmelor.helper.DateTimeUtils;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.helper.NotificationChannelUtil;
import com.belmelor.patient.belmelor.helper.PreferencesHelper;
import com.belmelor.patient.belmelor.helper.SessionManagerHelper;
import com.belmelor.patient.belmelor.model.BookAppointment;
import com.belmelor.patient.belmelor.model.PatientDetail;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-broadcast state lives in instance fields (context, parsed JSON, appointment type, flags).
 * onReceive sets them and the helper methods and NotificationHandler read them, so the helpers
 * assume onReceive has already run on the same instance.
 */
public class NotificationPrescriptionReceiver extends BroadcastReceiver {

    private static final String TAG = NotificationPrescriptionReceiver.class.getSimpleName();

    /**
     * Static, so within one process it keeps the last parsed appt_patient_id across broadcasts.
     * onReceive compares it with STYLE_NOTIFICATION_ID to decide whether a payload named an
     * appointment.
     */
    private static long patientId;
    /**
     * Id given to posted status notifications: the appointment id when the payload has one,
     * otherwise the patient id. Draft payloads also pass it to
     * setDataSetOfAppointmentTableFromFCM. Because it is static, a payload that fails to parse
     * before the assignment leaves the previous broadcast's value in place.
     */
    private static long STYLE_NOTIFICATION_ID;
    /**
     * Created anew for each notification_prescription broadcast. It serves both as the Glide
     * target for image payloads and as the notification builder used by
     * makeApplicationNotification.
     */
    private NotificationHandler notificationHandler;
    /**
     * Style selectors for NotificationHandler.createApplicationNotification; any other value
     * leaves the notification without a style.
     */
    private final static int INBOX_STYLE_NOTIFICATION = 1;
    private final static int BIG_BOX_STYLE_NOTIFICATION = 2;
    private final static int BIG_PICTURE_STYLE_NOTIFICATION = 3;
    /**
     * Parsed payload. It stays null if the message_body extra is not valid JSON, and the image
     * path modifies it in place by overwriting status.
     */
    private JSONObject jsonObject;
    private String mAppointmentType;
    private long appointmentIdInLoader;
    /**
     * Set by DataBaseTransaction.performDBWork only when the appointment already exists locally.
     * Confirmed and Has_Arrived read it after calling dataBaseTransaction to choose the
     * rescheduled wording; otherwise it keeps its earlier value, false on a new instance.
     */
    private boolean mIsAppointmentTimeChanged;
    /**
     * Payload text handed to DataBaseTransaction. It is set to the raw message before image_url is
     * read, so the status path stores the raw payload. The image path replaces it with a copy
     * whose status is Diagnosed, and ResDraft with one whose status is Confirmed.
     */
    private static String messageBody;
    /**
     * Last bitmap delivered to NotificationHandler.onResourceReady; the BIG_PICTURE style reads it
     * from here when it builds the notification.
     */
    private static Bitmap mBitmap;
    private static String imageUrl;
    /**
     * True when status matches the doctor_upload_record string ignoring case. It skips the
     * database write on the image path and selects the uploaded-by-doctor text in onResourceReady.
     */
    private boolean mIsUploadFromDoctorPersonal = false;
    /**
     * Channel used by createNotification and createShareRecordNotification;
     * createApplicationNotification repeats the same literal in a local variable.
     */
    private static final String mChannelId = "com.belmelor.patient.belmelor.helper.channel";
    /**
     * Created lazily by the first createNotification call and reused by later calls on this
     * instance.
     */
    private NotificationManager mNotificationManager;
    private Context mContext = null;
    private FirebaseAnalytics mFireBaseAnalytics;
    private BelmelorDatabaseHelper mBelmelorDatabaseHelper;

    /**
     * Order matters: the context, database helper, loader appointment id and analytics are set
     * before any branch, because the helpers and NotificationHandler read these fields. The
     * share_record action is tested only when the action is not the literal
     * notification_prescription.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive()");

        mContext = context;
        mBelmelorDatabaseHelper = BelmelorDatabaseHelper.getInstance(context);
        // Id of the appointment the loader currently holds; createApplicationNotification posts
        // nothing for a notification with this id.
        appointmentIdInLoader = PreferencesHelper.getLoaderAppointmentId(mContext);

        initFireBaseAnalytics(context);

        if(intent.getAction() != null ) {
            if (intent.getAction().equals("notification_prescription")) {
                // This test is nested inside the literal test, so the branch runs only if the
                // noti_prescription resource string is also exactly notification_prescription;
                // otherwise the broadcast ends here with nothing done.
                if (intent.getAction().equals(mContext.getResources().getString(R.string.noti_prescription))) {
                    Log.d(TAG, "onReceive(), Broadcast Received in NotificationPrescriptionReceiver");

                    notificationHandler = new NotificationHandler();
                    String message = intent.getStringExtra("message_body");
                    try {
                        // Parsing order matters, because a missing key throws and skips the
                        // remaining assignments in this block. For example, a payload without
                        // appt_patient_id still gets its status and appointment type set, but both
                        // static ids keep their values from an earlier broadcast.
                        jsonObject = new JSONObject(message);
                        String mStatus = jsonObject.getString("status");
                        // True marks the payload as a doctor upload, which changes both the
                        // database write and the notification text on the image path.
                        mIsUploadFromDoctorPersonal = (mStatus.equalsIgnoreCase(mContext.getResources().getString(R.string.doctor_upload_record)));

                        if (jsonObject.has("appointment_type")) {
                            mAppointmentType = jsonObject.getString("appointment_type");
                        } else {
                            mAppointmentType = null;
                        }
                        // Without an appointment id the notification id stays equal to the patient id.
                        STYLE_NOTIFICATION_ID = patientId = jsonObject.getInt("appt_patient_id");
                        // getInt also accepts a numeric string such as "305"; a non-numeric value
                        // throws just as a missing key does.
                        STYLE_NOTIFICATION_ID = jsonObject.getInt("appointment_id");

                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                    // Example: appt_patient_id 17 with appointment_id 305 gives ids 17 and 305, so
                    // action buttons are allowed. A payload with no appointment_id leaves both ids
                    // at 17, and createApplicationNotification then adds no buttons. An
                    // appointment id equal to the patient id is treated the same as a missing one.
                    notificationHandler.mWithAppointment = STYLE_NOTIFICATION_ID != patientId;

                    SessionManagerHelper sessionManagerHelper = new SessionManagerHelper(context);

                    try {

                        // Only a logged-in user whose stored phone number, trimmed, equals
                        // patient_phonenumber ignoring case gets any of the handling below; other
                        // payloads end with nothing shown. If the session has no phonenumber
                        // entry, requireNonNull throws a NullPointerException, which the
                        // JSONException handler below does not catch.
                        if (sessionManagerHelper.isLoggedIn()) {
                            String loggedMemberPhNo = Objects.requireNonNull(sessionManagerHelper.getUserDetails().get("phonenumber")).trim();
                            String mMessagePhno = jsonObject.getString("patient_phonenumber");

                            if (loggedMemberPhNo.equalsIgnoreCase(mMessagePhno)) {

                                // A room_name marks a video-call payload. This block always ends
                                // in a return, so call payloads never reach the message or image
                                // handling.
                                if (jsonObject.has("room_name")) {
                                    mContext = context;
                                    KeyUtils mKeyUtils = new KeyUtils(mContext);

                                    // When a call is already connected and the payload is not a
                                    // cancel (status -1), the doctor gets acknowledgement code 2,
                                    // a missed-call notification is shown, and handling stops. The
                                    // inner status test repeats the outer one, so it is always
                                    // true here and the return always runs.
                                    if ((PreferencesHelper.getCallConnected(mContext) || DashboardActivity.isVideoCallConnected)
                                            && !jsonObject.getString("status").equalsIgnoreCase("-1")) {

                                        mKeyUtils.sendVideoCallAckToServer(jsonObject.getString("doctor_id"), mContext,
                                                jsonObject.getString("patient_id"), jsonObject.getString("room_name"), "2");
                                        String name = "Dr. " + KeyUtils.convertIntoUpperCase(jsonObject.getString("doctor_fullnm"));
                                        createNotification("Missed video call", name, "fcm_message");

                                        if(!jsonObject.getString("status").equalsIgnoreCase("-1")){
                                            return;
                                        }
                                    }
                                    // Android 8 and later hand the call to CallManager, except API
                                    // 28 on one device brand named in the code. That device takes
                                    // the same path as older versions: status -1 broadcasts
                                    // dismiss_intent with the room name, and any other status
                                    // opens CallDialogActivity after one second.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                                        if(Build.VERSION.SDK_INT != 28 || !Build.BRAND.toLowerCase().equalsIgnoreCase("nokia")) {
                                            CallManager callManager = new CallManager(mContext, jsonObject.getString("patient_phonenumber"));
                                            callManager.startIncomingCall(intent);
                                        }else {
                                            if (jsonObject.getString("status").equalsIgnoreCase("-1")) {
                                                Intent intentObj = new Intent("dismiss_intent");
                                                intentObj.putExtra("room_name", jsonObject.getString("room_name"));
                                                intentObj.putExtra("status", "-1");
                                                // Sent as a global broadcast with no target
                                                // component, so any receiver registered for
                                                // dismiss_intent gets the room name and the -1
                                                // status.
                                                context.sendBroadcast(intentObj);
                                            } else {
                                                // The one-second delay runs on a Handler for the
                                                // receiving thread. The activity receives every
                                                // extra of the original broadcast, and
                                                // FLAG_ACTIVITY_NEW_TASK is needed because the start
                                                // comes from a non-activity context.
                                                new Handler().postDelayed(() -> {
                                                    Intent intentObj = new Intent(context, CallDialogActivity.class);
                                                    intentObj.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    intentObj.putExtras(intent);
                                                    context.startActivity(intentObj);
                                                }, 1000);
                                            }
                                        }
                                    } else {
                                        if (jsonObject.getString("status").equalsIgnoreCase("-1")) {
                                            Intent intentObj = new Intent("dismiss_intent");
                                            intentObj.putExtra("room_name", jsonObject.getString("room_name"));
                                            intentObj.putExtra("status", "-1");
                                            context.sendBroadcast(intentObj);
                                        } else {
                                            new Handler().postDelayed(() -> {
                                                Intent intentObj = new Intent(context, CallDialogActivity.class);
                                                intentObj.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intentObj.putExtras(intent);
                                                context.startActivity(intentObj);
                                            }, 1000);
                                        }
                                    }

                                    // Runs after the CallManager or dismiss handling. A cancelled
                                    // call (status -1) is acknowledged with code 3 and also
                                    // produces a missed-call notification.
                                    if(jsonObject.getString("status").equalsIgnoreCase("-1")) {
                                        mKeyUtils.sendVideoCallAckToServer(jsonObject.getString("doctor_id"), mContext,
                                                jsonObject.getString("patient_id"), jsonObject.getString("room_name"), "3");
                                        String name = "Dr. " + KeyUtils.convertIntoUpperCase(jsonObject.getString("doctor_fullnm"));
                                        createNotification("Missed video call", name, "fcm_message");
                                    }
                                    return;
                                }

                                // A message key marks a text payload. The sender's profile is
                                // saved or refreshed when appt_patient_id is present, then a
                                // notification and a local fcm_message broadcast are produced, and
                                // handling stops.
                                if (jsonObject.has("message")) {
                                    if (jsonObject.has("appt_patient_id")) {
                                        if (!mBelmelorDatabaseHelper.hasPatientExist(jsonObject.getString("appt_patient_id"))) {
                                            Log.i(TAG, "For new Patient");
                                            mBelmelorDatabaseHelper.saveProfile(createPatientDetailObject(jsonObject));
                                        } else {
                                            Log.i(TAG, "For existing patient");
                                            mBelmelorDatabaseHelper.updateMemberProfileFromNotification(createPatientDetailObject(jsonObject));
                                        }
                                    }

                                    String mSmsMsg = jsonObject.getString("message");
                                    // A missing title becomes a single space, not an empty string.
                                    // createNotification posts every notification under id 100, so
                                    // each one replaces the last, including missed-call
                                    // notifications.
                                    createNotification(jsonObject.has("title") ? jsonObject.getString("title") : " ", mSmsMsg, "fcm_message");
                                    Intent noti_intent = new Intent("fcm_message");

                                    if (jsonObject.has("status")) {
                                        noti_intent.putExtra("status", jsonObject.getString("status"));
                                        noti_intent.putExtra("message", mSmsMsg);
                                    }
                                    if (jsonObject.has("appointment_id")) {
                                        noti_intent.putExtra("appointment_id", jsonObject.getString("appointment_id"));
                                    }

                                    // hit_api is the inverse of pay_due: pay_due true sends false,
                                    // and pay_due false or absent sends true. A pay_due that is
                                    // neither a boolean nor the string true or false makes
                                    // getBoolean throw, and handling ends before the broadcast.
                                    if (jsonObject.has("pay_due")) {
                                        noti_intent.putExtra("hit_api", !jsonObject.getBoolean("pay_due"));
                                    } else {
                                        noti_intent.putExtra("hit_api", true);
                                    }
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(noti_intent);

                                    return;
                                }else{

                                    // Payloads with neither room_name nor message take this path.
                                    // getString throws when image_url is missing, and that
                                    // JSONException is what sends appointment status payloads to
                                    // makeApplicationNotification. An empty image_url ends
                                    // handling with nothing shown.
                                    try {
                                        messageBody = message;
                                        imageUrl = jsonObject.getString("image_url");
                                        if (imageUrl != null && !imageUrl.equals("")) {
                                            // The copy stored for the database is rewritten with
                                            // status Diagnosed, whatever status the server sent,
                                            // while the dashboard broadcast below still gets the
                                            // original message.
                                            jsonObject.put("status","Diagnosed");
                                            messageBody = String.valueOf(jsonObject);

                                            // With an appointment, the payload is written to the
                                            // database (except for doctor uploads) and the
                                            // dashboard is told. Without one, only an analytics
                                            // event is sent before the image loads.
                                            if (STYLE_NOTIFICATION_ID != patientId) {
                                                KeyUtils.triggerClickEvent(mFireBaseAnalytics, "receive_notification_prescription_with_appt_id");
                                                if(!mIsUploadFromDoctorPersonal) {
                                                    dataBaseTransaction();
                                                }
                                                performShowingOnDashBoard(message);

                                            }else {
                                                KeyUtils.triggerClickEvent(mFireBaseAnalytics, "receive_notification_prescription_without_appt_id");
                                            }

                                            // The notification is built only in
                                            // NotificationHandler.onResourceReady, which means it
                                            // appears only if the bitmap loads. That callback
                                            // reads this payload's body and image url from the
                                            // handler's own fields.
                                            notificationHandler.mMessageBody = messageBody;
                                            notificationHandler.mImageUrl = imageUrl;
                                            // Glide delivers the bitmap asynchronously to
                                            // onResourceReady; the url is first passed through
                                            // makeUrlHttpsIfNot.
                                            Glide.with(mContext)
                                                    .asBitmap()
                                                    .load(KeyUtils.makeUrlHttpsIfNot(imageUrl))
                                                    .into(notificationHandler);
                                        }

                                    } catch (JSONException e) {
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                        // makeApplicationNotification throws JSONException when
                                        // status, doctorname, patient_firstname or
                                        // appointment_datetime is missing. Thrown from inside this
                                        // catch block, it reaches the outer handler below, which
                                        // only logs and records it.
                                        makeApplicationNotification(message, jsonObject);
                                    }
                                }
                            }
                        }

                    } catch (JSONException e) {
                        Log.d(TAG, "onReceive(), Exception occurred: " + e.toString());
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }
            }else if(intent.getAction().equals(mContext.getString(R.string.share_record))){
                // These values come from intent extras rather than a JSON body, and there is no
                // login or phone check. A missing prescription_or_report extra becomes 0.
                createShareRecordNotification(intent.getStringExtra("member_id"),intent.getStringExtra("appt_doctor_id"),
                        intent.getStringExtra("doctorname"),intent.getIntExtra("prescription_or_report",0));

            }
        }

    }

    /**
     * Posts a plain text notification with the platform Notification.Builder, separate from
     * NotificationHandler's compat builder. Every call uses notification id 100 and request code
     * 1001, so a new notification replaces the one shown, and FLAG_UPDATE_CURRENT reuses the tap
     * intent when the action matches. Tapping opens DashboardActivity with the given action.
     */
    private void createNotification(String title, String body, String action){
        Log.d(TAG, "createNotification():");
        Notification.Builder builder;
        if(mNotificationManager == null)
            mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(mContext, mChannelId);
        } else {
            builder = new Notification.Builder(mContext);
        }

        // On API 22 only, the title becomes the athancare string and the passed title turns into
        // the first line of the expanded text, with the launcher icon as the large icon. Example:
        // title "Missed video call" and body "Dr. A" give the expanded text "Missed video
        // call\nDr. A".
        if(Build.VERSION.SDK_INT == 22){
            builder.setContentTitle(mContext.getString(R.string.athancare));
            builder.setStyle(new Notification.BigTextStyle()
                    .bigText(title + "\n" + body)
                    .setBigContentTitle(mContext.getString(R.string.athancare)));
            builder.setContentText(body)
                    .setSmallIcon(R.drawable.ic_notification_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(),
                            R.mipmap.ic_launcher));

        }else{
            builder.setContentTitle(title)
                    .setContentText(body);

            builder.setStyle(new Notification.BigTextStyle().bigText(body).setBigContentTitle(title));
            builder.setSmallIcon(R.drawable.ic_notification_icon);

        }

        // An empty vibration pattern is passed. Priority matters only before notification channels
        // existed; on Android 8 and later the channel's IMPORTANCE_HIGH applies.
        builder.setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setVibrate(new long[0]);

        Intent intent = new Intent(mContext, DashboardActivity.class);
        intent.setAction(action);

        builder.setContentIntent(PendingIntent.getActivity(mContext, 1001 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT));

        // The channel is registered on every call before notify, so it exists even for the first
        // notification after install.
        if ((mNotificationManager != null) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(mChannelId, mContext.getString(R.string.notification_channel_name),
                    NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(channel);

        }

        if (mNotificationManager != null) {
            mNotificationManager.notify(100 /* ID of notification */,
                    builder.build());
        }
    }

    /**
     * Below API 23 permissions are granted at install, so it returns true without looking at the
     * check results. From API 23 it returns true only when both microphone and camera are granted.
     */
    public boolean checkPermissionForMicrophoneAndCamera()
    {
        Log.d(TAG, "Method : checkPermissionForMicrophoneAndCamera() is being called");

        int resultMicrophone = ContextCompat.checkSelfPermission( mContext, Manifest.permission.RECORD_AUDIO);
        int resultCamera = ContextCompat.checkSelfPermission( mContext, Manifest.permission.CAMERA);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (resultMicrophone == PackageManager.PERMISSION_GRANTED && resultCamera == PackageManager.PERMISSION_GRANTED)
            {
                return true;
            }
        }
        else
        {
            return true;
        }
        return false;
    }

    /**
     * Announces that a shared record upload finished. The local notification_intent_filter
     * broadcast goes out with no body extra, unlike performShowingOnDashBoard. FLAG_CANCEL_CURRENT
     * cancels the earlier PendingIntent with the same request code, and the fixed NOTIFICATION_ID
     * makes each post replace the last.
     */
    private void createShareRecordNotification(String  member_id,String apptDoctorId,String name,int prescriptionOrReport){
        Log.d(TAG,"createShareRecordNotification notirec");
        KeyUtils.triggerClickEvent(mFireBaseAnalytics, "notification_record_shared");
        Intent intent = new Intent("notification_intent_filter");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder notificationObj;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(mChannelId,
                    mContext.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_HIGH));
            notificationObj = new Notification.Builder(mContext, mChannelId);
        } else {
            notificationObj = new Notification.Builder(mContext);
        }
        Intent intentDashBoard = new Intent(mContext,DashboardActivity.class);
        intentDashBoard.putExtra("member_id",member_id);
        intentDashBoard.putExtra("appt_doctor_id",apptDoctorId);
        intentDashBoard.putExtra("doctorname",name);
        intentDashBoard.putExtra("prescription_or_report", prescriptionOrReport);
        // The dashboard gets the member, doctor, name and record kind together with the
        // HEALTH_RECORD_NOTIFICATION type.
        intentDashBoard.putExtra("notification_type", BelmelorConstants.NotificationConstants.HEALTH_RECORD_NOTIFICATION);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext,mContext.getResources().getInteger(R.integer.share_record_code),intentDashBoard, PendingIntent.FLAG_CANCEL_CURRENT);
        notificationObj.setContentTitle(mContext.getResources().getString(R.string.picture_upload))
                .setContentText(mContext.getResources().getString(R.string.upload_completed))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(),
                        R.mipmap.ic_launcher))
                .setPriority(Notification.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_ALL);
        mNotificationManager.notify(BelmelorConstants.NotificationConstants.NOTIFICATION_ID,notificationObj.build());
    }
    /**
     * Turns an appointment status payload into database updates, a dashboard broadcast and a
     * notification. The four fields read first are required: a missing one throws JSONException to
     * the caller before any case runs. Status values are matched exactly and case-sensitively, and
     * an unknown status does nothing. Notifying cases pass STYLE_NOTIFICATION_ID, so a later
     * status for the same appointment replaces the earlier notification.
     */
    private void makeApplicationNotification(String message, JSONObject jsonObject) throws JSONException {
        Log.d(TAG, "makeApplicationNotification(), MessageBode: " + message);

        String mAppointmentStatus = jsonObject.getString("status");
        String mDoctorName = KeyUtils.convertIntoUpperCase(jsonObject.getString("doctorname"));
        String mPatientName = KeyUtils.convertIntoUpperCase(jsonObject.getString("patient_firstname"));
        String mAppointmentTime = jsonObject.getString("appointment_datetime");
        String appointmentTime = null;
        // The quoted 'Z' is matched as a literal character, so the parser is set to India's zone,
        // in which the server writes it. If parsing fails, appointmentTime stays null and that text is
        // concatenated into the arrival message. The output format gives values such as "09:05
        // PM".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        try {
            Date date = simpleDateFormat.parse(mAppointmentTime);
            long appointmentTimeInMilliSec = date.getTime();
            appointmentTime = dateFormat.format(new Date(appointmentTimeInMilliSec));

        } catch (ParseException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        Log.d(TAG, "makeApplicationNotification(), Status: " + mAppointmentStatus);
        // Holds the action buttons. createApplicationNotification drops them when the payload had
        // no distinct appointment id.
        NotificationCompat.Action[] replayAction = null;

        switch (mAppointmentStatus) {

            // dataBaseTransaction must run before mIsAppointmentTimeChanged is read, because
            // performDBWork is what sets the flag for this payload. The tap intent uses the fixed
            // request code 4 and there is no button.
            case "Confirmed": {
                KeyUtils.triggerClickEvent(mFireBaseAnalytics, "receive_notification_confirm");
                Log.d(TAG, "makeApplicationNotification(), APPOINTMENT_STATUS_CONFIRMED");

                dataBaseTransaction();

                String mConfirmMsg;
                if(mIsAppointmentTimeChanged) {
                    mConfirmMsg = mContext.getResources().getString(R.string.appt_rescheduled);
                } else {
                    mConfirmMsg = mContext.getResources().getString(R.string.confirm_appointment);
                }

                NotificationModel notificationModel = new NotificationModel(mPatientName + " " + mConfirmMsg + " for " + mDoctorName);
                performShowingOnDashBoard(message);

                Intent intent = new Intent(mContext, UpdatorFromNotificationReceiver.class);
                intent.putExtra("message_body", message);

                PendingIntent pendingConfirm = PendingIntent.getBroadcast(mContext, 4, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                notificationHandler.createApplicationNotification(null, mPatientName + " " + mConfirmMsg, mContext, INBOX_STYLE_NOTIFICATION, STYLE_NOTIFICATION_ID, pendingConfirm);

                break;
            }

            // For a rescheduled appointment, the rescheduled string replaces the whole arrival
            // text, so the formatted start time is then not shown.
            case "Has_Arrived": {
                KeyUtils.triggerClickEvent(mFireBaseAnalytics, "receive_notification_arrive");
                Log.d(TAG, "makeApplicationNotification(), PATIENT_HAS_ARRIVED");
                String mPreMsg = mContext.getResources().getString(R.string.welcome_msg) +
                        " " + mDoctorName + " " + mContext.getResources().getString(R.string.appointment_start_time_msg) +
                        " " + appointmentTime;

                dataBaseTransaction();
                performShowingOnDashBoard(message);

                replayAction = new NotificationCompat.Action[1];
                Intent intent = new Intent(mContext, UpdatorFromNotificationReceiver.class);
                intent.putExtra("message_body", message);
                intent.putExtra("track", true);
                // The request code is the appointment id, so each appointment keeps its own
                // PendingIntent. Extras are not part of PendingIntent identity, so a later case
                // for the same appointment and receiver rewrites these extras through
                // FLAG_UPDATE_CURRENT. For example, a cancel removes track from this button.
                PendingIntent pendingTrack = PendingIntent.getBroadcast(mContext, jsonObject.getInt("appointment_id"), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                replayAction[0] = new NotificationCompat.Action.Builder(R.drawable.noti_track, mContext.getResources().getString(R.string.track_text), pendingTrack).build();

                String mMessage;
                if(mIsAppointmentTimeChanged) {
                    mMessage = mPatientName + " " + mContext.getResources().getString(R.string.appt_rescheduled);
                } else {
                    mMessage = mPatientName + " " + mPreMsg;
                }

                // pendingTrack serves as both the Track button and the tap action, so tapping the
                // notification body also sends track true.
                notificationHandler.createApplicationNotification(replayAction, mMessage, mContext, BIG_BOX_STYLE_NOTIFICATION, STYLE_NOTIFICATION_ID, pendingTrack);

                break;
            }

            // The two cancel cases and NoShow differ only in the analytics event, the text and the
            // button icon. Each writes to the database, tells the dashboard and adds a single
            // Rebook button whose request code is the appointment id.
            case "cancel_by_doctor": {
                KeyUtils.triggerClickEvent(mFireBaseAnalytics, "receive_notification_cancel_by_doctor");
                Log.d(TAG, "makeApplicationNotification(), CANCEL_BY_DOCTOR");

                dataBaseTransaction();
                performShowingOnDashBoard(message);

                replayAction = new NotificationCompat.Action[1];
                Intent intent = new Intent(mContext, UpdatorFromNotificationReceiver.class);
                intent.putExtra("message_body", message);

                PendingIntent pending_cancelDoc = PendingIntent.getBroadcast(mContext, jsonObject.getInt("appointment_id"), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                replayAction[0] = new NotificationCompat.Action.Builder(R.drawable.noti_reschedule, mContext.getResources().getString(R.string.rebook_text), pending_cancelDoc).build();

                String mCancelByDoc = " Dr. " + mDoctorName + " " + mContext.getResources().getString(R.string.appointment_cancel_msg);

                notificationHandler.createApplicationNotification(replayAction, mPatientName + ", " + mCancelByDoc, mContext, BIG_BOX_STYLE_NOTIFICATION, STYLE_NOTIFICATION_ID, pending_cancelDoc);

                break;
            }

            case "cancel_by_patient": {
                KeyUtils.triggerClickEvent(mFireBaseAnalytics, "receive_notification_cancel_by_patient");
                Log.d(TAG, "makeApplicationNotification(), CANCEL_BY_PATIENT");

                dataBaseTransaction();
                performShowingOnDashBoard(message);

                replayAction = new NotificationCompat.Action[1];
                Intent intent = new Intent(mContext, UpdatorFromNotificationReceiver.class);
                intent.putExtra("message_body", message);

                PendingIntent pending_cancelPat = PendingIntent.getBroadcast(mContext, jsonObject.getInt("appointment_id"), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                replayAction[0] = new NotificationCompat.Action.Builder(R.drawable.noti_reschedule, mContext.getResources().getString(R.string.rebook_text), pending_cancelPat).build();

                String mMsg = mContext.getResources().getString(R.string.cancel_by_patient_msg);

                notificationHandler.createApplicationNotification(replayAction, mPatientName + " " + mMsg, mContext, BIG_BOX_STYLE_NOTIFICATION, STYLE_NOTIFICATION_ID, pending_cancelPat);

                break;
            }

            case "NoShow": {
                KeyUtils.triggerClickEvent(mFireBaseAnalytics, "receive_notification_no_show");
                Log.d(TAG, "makeApplicationNotification(), PATIENT_NO_SHOW");
                dataBaseTransaction();
                performShowingOnDashBoard(message);

                replayAction = new NotificationCompat.Action[1];
                Intent intent = new Intent(mContext, UpdatorFromNotificationReceiver.class)
                        .putExtra("message_body", message);
                PendingIntent pending_NoShow = PendingIntent.getBroadcast(mContext, jsonObject.getInt("appointment_id"), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                replayAction[0] = new NotificationCompat.Action.Builder(R.drawable.noti_reschedule, mContext.getString(R.string.rebook_text), pending_NoShow).build();

                String mNoshowMsg = mContext.getString(R.string.no_show_msg) + ' ' + mDoctorName;

                notificationHandler.createApplicationNotification(replayAction, mPatientName + " " + mNoshowMsg, mContext, BIG_BOX_STYLE_NOTIFICATION, STYLE_NOTIFICATION_ID, pending_NoShow);

                break;
            }

            // The database and dashboard get a copy of the payload with status Confirmed, while
            // the notification's tap intent carries the original ResDraft payload. The two try
            // blocks are independent: a failure in the first is recorded and the notification is
            // still attempted. Request code 1 is fixed and no button is added.
            case "ResDraft": {
                KeyUtils.triggerClickEvent(mFireBaseAnalytics, "receive_notification_resdrafted");
                Log.d(TAG, "makeApplicationNotification(), RESCHEDULE_DRAFT");

                try {
                    JSONObject jsonObject1 = new JSONObject(message);
                    jsonObject1.put("status","Confirmed");

                    NotificationModel notificationModel = new NotificationModel(mPatientName + ' ' +
                            mContext.getString(R.string.reschedule_draft_status) + " " + mDoctorName);

                    // messageBody must be set before dataBaseTransaction, which reads it; being
                    // static, it keeps the Confirmed copy after this call.
                    messageBody = String.valueOf(jsonObject1);
                    dataBaseTransaction();
                    performShowingOnDashBoard(messageBody);

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                try {
                    Intent intent;

                    intent = new Intent(mContext, UpdatorFromNotificationReceiver.class);
                    intent.putExtra("message_body", message);
                    PendingIntent pendingReschedule = PendingIntent.getBroadcast(mContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    notificationHandler.createApplicationNotification(null,mPatientName + " " + mContext.getString(R.string.reschedule_draft_status) + " " + mDoctorName, mContext, BIG_BOX_STYLE_NOTIFICATION, STYLE_NOTIFICATION_ID, pendingReschedule);

                } catch(Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                break;
            }

            // Unlike the other status cases, this one updates the local appointment through
            // setDataSetOfAppointmentTableFromFCM with the notification id instead of
            // DataBaseTransaction. For a payload without appointment_id, that id is the patient
            // id.
            case "Draft": {
                KeyUtils.triggerClickEvent(mFireBaseAnalytics, "receive_notification_drafted");
                Log.d(TAG, "makeApplicationNotification(), PENDING_CANCELLED");

                mBelmelorDatabaseHelper.setDataSetOfAppointmentTableFromFCM(STYLE_NOTIFICATION_ID);
                String mDraftMsg = mContext.getResources().getString(R.string.draft_status_msg) + " " + mDoctorName;
                NotificationModel notificationModel = new NotificationModel(mPatientName + ", " + mDraftMsg);
                performShowingOnDashBoard(message);

                Intent intent = new Intent(mContext, UpdatorFromNotificationReceiver.class);
                intent.putExtra("message_body", message);

                PendingIntent pendingReschedule = PendingIntent.getBroadcast(mContext, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationHandler.createApplicationNotification(null, mPatientName + " " + mDraftMsg, mContext, BIG_BOX_STYLE_NOTIFICATION, STYLE_NOTIFICATION_ID, pendingReschedule);

                break;
            }

            // Diagnosed updates only the database and the dashboard; no notification is posted
            // here.
            case "Diagnosed": {
                Log.d(TAG, "makeApplicationNotification(), PATIENT_HAS_DIAGNOSED");
                dataBaseTransaction();
                performShowingOnDashBoard(message);
                break;
            }

            // feedback and revisit skip the database write and post a notification with a single
            // button. They still need appointment_id for the request code.
            case "feedback": {
                KeyUtils.triggerClickEvent(mFireBaseAnalytics, "receive_notification_feedback");
                Log.d(TAG, "makeApplicationNotification(), FEEDBACK");

                replayAction = new NotificationCompat.Action[1];
                Intent intent = new Intent(mContext, UpdatorFromNotificationReceiver.class);
                intent.putExtra("message_body", message);

                PendingIntent pendingFeedback = PendingIntent.getBroadcast(mContext, jsonObject.getInt("appointment_id"), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                replayAction[0] = new NotificationCompat.Action.Builder(R.drawable.message_notification, mContext.getString(R.string.feedback), pendingFeedback).build();

                notificationHandler.createApplicationNotification(replayAction, mPatientName + " " + mContext.getString(R.string.feedback_msg), mContext, BIG_BOX_STYLE_NOTIFICATION, STYLE_NOTIFICATION_ID, pendingFeedback);
                break;
            }

            case "revisit": {
                KeyUtils.triggerClickEvent(mFireBaseAnalytics, "receive_notification_revisit");
                Log.d(TAG, "makeApplicationNotification(), REVISIT_REMINDER");

                replayAction = new NotificationCompat.Action[1];
                Intent intent;
                intent = new Intent(mContext, UpdatorFromNotificationReceiver.class);
                intent.putExtra("message_body", message);

                PendingIntent pendingBook = PendingIntent.getBroadcast(mContext, jsonObject.getInt("appointment_id"), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                replayAction[0] = new NotificationCompat.Action.Builder(R.drawable.message_notification, mContext.getString(R.string.book_text), pendingBook).build();

                String mRevisitMsg = mContext.getString(R.string.revisit_msg) + ' ' + mDoctorName + mContext.getString(R.string.s_clinic);

                notificationHandler.createApplicationNotification(replayAction, mPatientName + " " + mRevisitMsg, mContext, BIG_BOX_STYLE_NOTIFICATION, STYLE_NOTIFICATION_ID, pendingBook);
                break;
            }
        }
    }

    /**
     * Runs the database work synchronously on the caller's thread with the current static
     * messageBody, so callers set messageBody first. Each call builds a new DataBaseTransaction
     * with its own map.
     */
    private void dataBaseTransaction() {
        DataBaseTransaction dataBaseTransaction = new DataBaseTransaction(messageBody);
        dataBaseTransaction.run();
    }

    private void initFireBaseAnalytics(Context context) {
        mFireBaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Writes one payload into the appointment and patient tables. The map collects columns for
     * updating an existing appointment; a new appointment is saved from a BookAppointment built
     * from the same JSON.
     */
    private class DataBaseTransaction {
        private Map<String, String> map;
        String messageJson;

        DataBaseTransaction(String messageJson) {
            map = new HashMap<>();
            this.messageJson = messageJson;
        }

        /**
         * Required keys are appt_patient_id, appointment_id, status, appointment_datetime and
         * appt_address_id; the other map entries are added only when present. Any failure is
         * recorded and ends the work, so a payload missing appt_address_id changes nothing in the
         * tables. For a new appointment, the profile is written first, so a failure in
         * getBookAppointmentInstance still leaves the profile saved.
         */
        private void performDBWork() {
            Log.d(TAG, "INNER CLASS: DataBaseTransaction, performDBWork()");
            try {
                JSONObject jsonObject = new JSONObject(messageJson);

                map.put("appt_patient_id", jsonObject.getString("appt_patient_id"));
                map.put("appointment_id", jsonObject.getString("appointment_id"));
                map.put("status", jsonObject.getString("status"));
                String appointmentTime = jsonObject.getString("appointment_datetime");
                // Times are stored after DateTimeUtils.getTimeAccordingToTimeZone converts them;
                // the time-change check below compares this converted value.
                map.put("appointment_datetime", DateTimeUtils.getTimeAccordingToTimeZone(appointmentTime));

                if (jsonObject.has("appointment_duration")) {
                    map.put("appointment_duration", jsonObject.getString("appointment_duration"));
                }

                map.put("appt_address_id", jsonObject.getString("appt_address_id"));

                if (jsonObject.has("amount")) {
                    map.put("amount", jsonObject.getString("amount"));
                }

                if (jsonObject.has("online_payment_status")) {
                    map.put("online_payment_status", jsonObject.getString("online_payment_status"));
                }

                if (jsonObject.has("online_payment_available")) {
                    map.put("online_payment_available", jsonObject.getString("online_payment_available"));
                }

                if (jsonObject.has("appointment_type")) {
                    map.put("appointment_type", jsonObject.getString("appointment_type"));
                }

                if (jsonObject.has("revisit_date")) {
                    map.put("revisit_date", jsonObject.getString("revisit_date"));
                }

                if (jsonObject.has("revisit_time")) {
                    map.put("revisit_time", jsonObject.getString("revisit_time"));
                }

                if (jsonObject.has("categorytype")) {
                    map.put("categorytype", jsonObject.getString("categorytype"));
                }

                // updatedtm is optional for the map: its absence is recorded but does not stop the
                // update. getBookAppointmentInstance requires it, so a new appointment without it
                // is not saved.
                try {
                    String updatedTime = jsonObject.getString("updatedtm");
                    map.put("updatedtm", DateTimeUtils.getTimeAccordingToTimeZone(updatedTime));
                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                // Local class that builds the PatientDetail only when a branch needs it; each call
                // parses the payload again into a fresh object.
                class LocalPatientDetail {
                    private PatientDetail getPatientDetail() {
                        return createPatientDetailObject(jsonObject);
                    }
                }

                if (mBelmelorDatabaseHelper.hasAppointmentExist(jsonObject.getString("appointment_id"))) {
                    Log.i(TAG, "INNER CLASS: DataBaseTransaction, performDBWork(): For existing appointment");
                    // The time-change check runs before
                    // updateBookAppointmentTableFromNotificationReceiver, so it sees the row as
                    // stored before this payload is written.
                    mIsAppointmentTimeChanged = mBelmelorDatabaseHelper.hasAppointmentTimeChanged(map.get("appointment_datetime"), jsonObject.getString("appointment_id"));
                    mBelmelorDatabaseHelper.updateBookAppointmentTableFromNotificationReceiver(map);
                    mBelmelorDatabaseHelper.updateMemberProfileFromNotification(new LocalPatientDetail().getPatientDetail());
                } else {
                    if (!mBelmelorDatabaseHelper.hasPatientExist(jsonObject.getString("appt_patient_id"))) {
                        Log.i(TAG, "INNER CLASS: DataBaseTransaction, performDBWork(): For new Patient");
                        mBelmelorDatabaseHelper.saveProfile(new LocalPatientDetail().getPatientDetail());
                    } else {
                        Log.i(TAG, "INNER CLASS: DataBaseTransaction, performDBWork(): For existing patient");
                        mBelmelorDatabaseHelper.updateMemberProfileFromNotification(new LocalPatientDetail().getPatientDetail());
                    }

                    BookAppointment mBookAppointment = getBookAppointmentInstance(jsonObject);
                    mBelmelorDatabaseHelper.saveBookAppointment(mBookAppointment);
                }

            } catch (Exception e) {
                Log.i(TAG, "INNER CLASS: DataBaseTransaction, performDBWork(): exception occurred: " + e.toString());
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        /**
         * Builds the row for a new appointment. appointment_id, appt_doctor_id, doctorname,
         * appointment_datetime, appt_patient_id, status, actual_appointment_time, appt_address_id,
         * updatedtm and isbookingallowed are required, and a missing one throws to performDBWork.
         * amount, online_payment_status, online_payment_available and appointment_duration are
         * read with getInt, so a non-numeric value also throws.
         */
        private BookAppointment getBookAppointmentInstance(JSONObject jsonObject) throws JSONException {
            Log.d(TAG, "INNER CLASS: DataBaseTransaction, getBookAppointmentInstance()");
            BookAppointment mBookAppointment = new BookAppointment();
            mBookAppointment.setAppointmentId(jsonObject.getString("appointment_id"));
            mBookAppointment.setDoctorId(jsonObject.getString("appt_doctor_id"));
            mBookAppointment.setDoctorName(jsonObject.getString("doctorname"));
            // Address and distance are fixed literals, not taken from the payload.
            mBookAppointment.setAddress("New Jersey");
            mBookAppointment.setDistance("70");
            String mAppointmentTime = jsonObject.getString("appointment_datetime");
            mAppointmentTime = DateTimeUtils.getTimeAccordingToTimeZone(mAppointmentTime);
            mBookAppointment.setAppointmentDateTime(mAppointmentTime);
            mBookAppointment.setPatientId(jsonObject.getString("appt_patient_id"));
            mBookAppointment.setAppointmentStatus(jsonObject.getString("status"));
            String mAppointmentActualTime = jsonObject.getString("actual_appointment_time");
            mAppointmentActualTime = DateTimeUtils.getTimeAccordingToTimeZone(mAppointmentActualTime);
            mBookAppointment.setAppointmentActualDateTime(mAppointmentActualTime);
            mBookAppointment.setAddressId(jsonObject.getString("appt_address_id"));
            String mUpdatedTime = jsonObject.getString("updatedtm");
            mUpdatedTime = DateTimeUtils.getTimeAccordingToTimeZone(mUpdatedTime);
            mBookAppointment.setLastModifiedDateTime(mUpdatedTime);
            // getBoolean accepts a JSON boolean or the strings true and false; anything else
            // throws, and no appointment is saved.
            mBookAppointment.setBookingAllowed(jsonObject.getBoolean("isbookingallowed"));

            if (jsonObject.has("categorytype")) {
                String mCategory = jsonObject.getString("categorytype");
                mBookAppointment.setDoctorSpeciality(mCategory);
            }

            if (jsonObject.has("amount")) {
                int mAmount = jsonObject.getInt("amount");
                mBookAppointment.setConsultingFee(mAmount);
            }

            if (jsonObject.has("online_payment_status")) {
                int mOnlinePaymentStatus = jsonObject.getInt("online_payment_status");
                mBookAppointment.setConsultFeePaid(mOnlinePaymentStatus);
            }

            if (jsonObject.has("online_payment_available")) {
                int mOnlinePaymentAvailable = jsonObject.getInt("online_payment_available");
                // Any nonzero value, such as 1 or 2, marks online payment as available; 0 marks it
                // unavailable.
                mBookAppointment.setOnlinePaymentAvailable(mOnlinePaymentAvailable != 0);
            }

            // The creation time is optional: a failure here is only logged, and the appointment is
            // saved without it.
            try {
                String mCreationTime = jsonObject.getString("appointment_creation_datetime");
                mCreationTime = DateTimeUtils.getTimeAccordingToTimeZone(mCreationTime);
                mBookAppointment.setAppointmentCreationDateTime(mCreationTime);

            }catch (Exception e){
                Log.d(TAG, "getBookAppointmentInstance() exception set creation dtm ");
                e.printStackTrace();
            }

            if (jsonObject.has("appointment_duration")) {
                int appointmentDuration = jsonObject.getInt("appointment_duration");
                mBookAppointment.setAppointmentDuration(appointmentDuration);
            }

            if (jsonObject.has("appointment_type")) {
                String appointmentType = jsonObject.getString("appointment_type");
                mBookAppointment.setAppointmentType(appointmentType);
            }

            if (jsonObject.has("revisit_date")) {
                String revisitDate = jsonObject.getString("revisit_date");
                mBookAppointment.setNextVisitDate(revisitDate);
            }

            if (jsonObject.has("revisit_time")) {
                String revisitTime = jsonObject.getString("revisit_time");
                mBookAppointment.setNextVisitTime(revisitTime);
            }

            return mBookAppointment;
        }

        /**
         * The database work is skipped entirely while DashboardActivity.isDoorCloseToSaveInDB is
         * true, and mIsAppointmentTimeChanged is then not updated for this payload. The second
         * check sets isActivityOpenAfterAnotherActivity whenever the dashboard is not active,
         * whether or not the work ran.
         */
        public void run() {
            Log.d(TAG, "INNER CLASS: DataBaseTransaction, run()");

            if (!DashboardActivity.isDoorCloseToSaveInDB) {
                performDBWork();
            }

            if (!DashboardActivity.isActivityActivated) {
                DashboardActivity.isActivityOpenAfterAnotherActivity = true;
            }
        }
    }

    /**
     * Acts as both a Glide target and a notification builder. The image path sets mMessageBody and
     * mImageUrl before the load, while status payloads call createApplicationNotification
     * directly. mWithAppointment, set in onReceive, decides whether buttons are shown, and builder
     * is replaced on every createApplicationNotification call.
     */
    private class NotificationHandler extends SimpleTarget<Bitmap> {

        NotificationCompat.Builder builder;
        String mMessageBody;
        String mImageUrl;
        boolean mWithAppointment;

        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> glideAnimation) {
            Log.d(TAG, "INNER CLASS: NotificationHandler, onResourceReady()");
            mBitmap = resource;

            Intent intent1 = new Intent(mContext, UpdatorFromNotificationReceiver.class);
            intent1.putExtra("image_pressed", true);
            intent1.putExtra("message_body", mMessageBody);
            intent1.putExtra("image_url", mImageUrl);

            PendingIntent pending_notification = PendingIntent.getBroadcast(mContext, 10, intent1, PendingIntent.FLAG_UPDATE_CURRENT);

            // Builds the My records and Feedback buttons, both carrying the body. replayAction
            // stays null if parsing fails first, and the notification is then posted without
            // buttons.
            class DiagnosedAction {

                private NotificationCompat.Action[] replayAction = null;
                private void makeDiagonosedActions() {

                    replayAction = new NotificationCompat.Action[2];
                    Intent intent = new Intent(mContext, UpdatorFromNotificationReceiver.class);
                    intent.putExtra("message_body", mMessageBody);
                    intent.putExtra("myrecords", true);
                    PendingIntent pendingMyRecord = PendingIntent.getBroadcast(mContext, 8, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    replayAction[0] = new NotificationCompat.Action.Builder(R.drawable.ic_notification_record, mContext.getResources().getString(R.string.my_records), pendingMyRecord).build();

                    Intent intent3 = new Intent(mContext, UpdatorFromNotificationReceiver.class);
                    intent3.putExtra("message_body", mMessageBody);
                    intent3.putExtra("feedback", true);

                    PendingIntent pendingFeedback = PendingIntent.getBroadcast(mContext, 9, intent3, PendingIntent.FLAG_UPDATE_CURRENT);
                    replayAction[1] = new NotificationCompat.Action.Builder(R.drawable.ic_notification_feedback, mContext.getString(R.string.feedback), pendingFeedback).build();
                }
            }

            DiagnosedAction diagnosedAction = new DiagnosedAction();
            // Defaults apply when the body fails to parse: no doctor name, id 0 and no buttons. As
            // in onReceive, the id falls back to appt_patient_id when appointment_id is absent,
            // and because that throws before makeDiagonosedActions, such an image also gets no
            // buttons.
            String doctorName = "";
            long notificationId = 0L;
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(mMessageBody);
                doctorName = jsonObject.getString("doctorname");
                doctorName = KeyUtils.convertIntoUpperCase(doctorName);
                notificationId = jsonObject.getInt("appt_patient_id");
                notificationId = jsonObject.getInt("appointment_id");
                diagnosedAction.makeDiagonosedActions();
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }

            String mBody ;
            // Body text priority: a doctor upload comes first. Otherwise an appointment_type
            // containing voice, video or chat (case-sensitive substrings) gets the tele-consult
            // text with the doctor name formatted in, and anything else gets the thanks text
            // followed by the name.
            if(mIsUploadFromDoctorPersonal) {
                mBody = mContext.getResources().getString(R.string.uploaded_by_doctor) + doctorName;
            } else if(mAppointmentType != null && (mAppointmentType.contains("voice")
                    || mAppointmentType.contains("video") || mAppointmentType.contains("chat"))) {
                mBody = mContext.getResources().getString(R.string.thanks_text_for_tele, doctorName);
            } else {
                mBody = mContext.getResources().getString(R.string.thanks_text) + " " + doctorName;
            }

            // Receives null when the body did not parse, which adds a null entry to the stored
            // list.
            saveDiagnosedData(jsonObject);
            createApplicationNotification(diagnosedAction.replayAction, mBody, mContext, BIG_PICTURE_STYLE_NOTIFICATION, notificationId, pending_notification);
        }

        /**
         * Cancels any earlier notification with the current id: every stored notification id equal
         * to it, compared after truncation to int, is cancelled. Then, if the appt_id preference
         * holds a JSON list of longs that contains the current id, the notification whose id is
         * the appt_service_code resource is also cancelled. Example: a stored list [305, 412] with
         * current id 305 cancels that service notification once.
         */
        private void cancelPreviousNotification(NotificationManager notificationManager, long currentNotificationId) {
            Log.d(TAG, "cancelPreviousNotification() current notification id " + currentNotificationId);
            Cursor cursor = mBelmelorDatabaseHelper.getNotificationIdsFromDb();
            if (cursor != null) {

                // The loop walks getCount rows from the first, so an empty cursor skips it; the
                // cursor is closed afterwards.
                cursor.moveToFirst();
                int current = (int) currentNotificationId;

                for (int i = 0; i < cursor.getCount(); i++) {

                    int id = cursor.getInt(cursor.getColumnIndex("notification_id"));
                    if (current == id) {

                        if(notificationManager != null) {
                            notificationManager.cancel(id);
                        }

                    }
                    cursor.moveToNext();
                }

                cursor.close();

            }
            
            SharedPreferences sharedPreferences = PreferencesHelper.getSharedPreferences(mContext);
            String jsonString = sharedPreferences.getString("appt_id", null);

            if (jsonString != null) {

                Gson gson = new Gson();
                ArrayList<Long> arrayList = gson.fromJson(jsonString, new TypeToken<ArrayList<Long>>() {
                }.getType());

                if (arrayList != null && notificationManager != null) {
                    for(int i = 0; i < arrayList.size(); i++) {
                        // Each element is unboxed to long for the comparison, so values are
                        // compared, not object identity.
                        if (arrayList.get(i) == currentNotificationId) {
                            notificationManager.cancel(mContext.getResources().getInteger(R.integer.appt_service_code));
                        }
                    }
                }
            }

        }

        NotificationHandler() {
            //empty constructor
        }

        /**
         * @param replayAction list of action with right drawable and strings.
         * @param contentText  message body.
         */

        void createApplicationNotification(NotificationCompat.Action[] replayAction, String contentText, Context context, int styleID, long notificationId, PendingIntent pendingIntent) {
            // Shared builder for status and image notifications. It returns early, posting
            // nothing, when the id equals the appointment held by the loader. Otherwise it sets
            // the common title, icons, tap intent and defaults, applies the style, and adds
            // buttons only for payloads with a distinct appointment id. It then cancels any
            // earlier notification with the same id, records the id in the database, registers
            // channels and posts with the id cast to int.
            Log.d(TAG, "INNER CLASS: NotificationHandler, createApplicationNotification(), ContentText: " + contentText +
                    ", Style: " + styleID + ", NotificationId: " + notificationId);

            // No notification for the appointment held by the loader.
            if (notificationId == appointmentIdInLoader) {
                return;
            }

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String mChannelId = "com.belmelor.patient.belmelor.helper.channel";

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new NotificationCompat.Builder(context, mChannelId);

            } else {
                builder = new NotificationCompat.Builder(context);
            }

            builder.setContentTitle(context.getString(R.string.app_name))
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_notification_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                            R.mipmap.ic_launcher))
                    .setContentIntent(pendingIntent)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setDefaults(Notification.DEFAULT_ALL);

            Log.d(TAG, "INNER CLASS: NotificationHandler, createApplicationNotification(), Style: " + styleID);

            switch (styleID) {

                /* Expandable Inbox Multiple Line Notification*/
                case INBOX_STYLE_NOTIFICATION:
                    // The inbox style is a BigTextStyle with no big text of its own; only the
                    // content text carries the message.
                    NotificationCompat.BigTextStyle inboxNotification = new NotificationCompat.BigTextStyle();
                    builder.setContentText(contentText);
                    builder.setStyle(inboxNotification);

                    break;

                case BIG_PICTURE_STYLE_NOTIFICATION:
                    NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                    // Uses the static mBitmap from the latest onResourceReady; the content text
                    // also serves as the summary under the picture.
                    style.bigPicture(mBitmap).setBigContentTitle(context.getString(R.string.app_name));
                    builder.setStyle(style.setSummaryText(contentText))
                            .setContentText(contentText)
                            .setContentIntent(pendingIntent);
                    break;

                /* Expandable BIG BOX Multiple Line Notification*/
                case BIG_BOX_STYLE_NOTIFICATION:
                    NotificationCompat.BigTextStyle boxNotification = new NotificationCompat.BigTextStyle();
                    boxNotification.bigText(contentText).setBigContentTitle(context.getString(R.string.app_name));
                    builder.setStyle(boxNotification)
                            .setContentText(contentText);

                    break;

              default:break;
            }

            //add actions to the notification.
            if(replayAction != null && mWithAppointment){
                // Null entries are skipped. Buttons are dropped entirely when mWithAppointment is
                // false, which for status payloads that build buttons happens only when
                // appointment_id equals appt_patient_id.
                for (NotificationCompat.Action action : replayAction) {
                    if (action != null) {
                        builder.addAction(action);
                    }
                }
            }

            // Cancelling runs before the id is saved, so it matches ids stored by earlier posts.
            cancelPreviousNotification(mNotificationManager, notificationId);
            
            // Every notification from this builder shares the group key group_key.
            builder.setGroup("group_key");
            // Every posted id is added to the notification table, so cancelPreviousNotification
            // can find it later; nothing here removes entries.
            mBelmelorDatabaseHelper.saveNotificationIdInDB(notificationId);

            if (mNotificationManager != null) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannelUtil notificationChannelUtil = new NotificationChannelUtil();
                    mNotificationManager.createNotificationChannel(notificationChannelUtil.createChannels());
                }
                // The long id is cast to int, so ids outside the int range wrap: 4294967297
                // becomes 1 and would replace notification 1.
                mNotificationManager.notify((int) notificationId, builder.build());
            }
        }

        /**
         * Appends the payload to a JSON list in the diagnosed_data preference after reading the
         * existing list; a missing preference starts a new list. apply writes asynchronously, and
         * nothing here limits the list's length.
         */
        private void saveDiagnosedData(JSONObject jsonObject) {

            Log.d(TAG, "saveDiagnosedData()");
            SharedPreferences preferences = PreferencesHelper.getSharedPreferences(mContext);
            String diagnosedDataJsonString = preferences.getString("diagnosed_data", null);
            Gson gson;
            ArrayList<JSONObject> arrayList;

            Log.d(TAG, "getDiagnosedDataInPreference() ");

            if (diagnosedDataJsonString != null) {
                gson = new Gson();
                arrayList = gson.fromJson(diagnosedDataJsonString, new TypeToken<ArrayList<JSONObject>>() {
                }.getType());

            } else {

                arrayList = new ArrayList<>();
            }

            arrayList.add(jsonObject);

            SharedPreferences.Editor editor = PreferencesHelper.getEditor(mContext);
            gson = new Gson();

            Log.d(TAG, "saveDiagnosedDataInPreference() ");

            String jsonNewString = gson.toJson(arrayList);

            editor.putString("diagnosed_data", jsonNewString);
            editor.apply();
        }

    }

    /**
     * In-process broadcast to receivers of notification_intent_filter, with the payload as the
     * body extra. Callers pass the raw message, except ResDraft, which passes its Confirmed copy.
     */
    private void performShowingOnDashBoard(String message) {
        Log.d(TAG, "performShowingOnDashBoard(), MessageBode: " + message);
        Intent intent = new Intent("notification_intent_filter");
        intent.putExtra("body", message);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Fills fields in order and stops at the first failure, yet still returns the partly filled
     * object, which callers save or update anyway. Example: a payload without patient_gender keeps
     * its id, phone, names and full name, but age, birth date, blood group, height, weight and
     * registration date stay unset.
     */
    private PatientDetail createPatientDetailObject(JSONObject jsonObject) {
        Log.d(TAG, "Method: createPatientDetailObject() is called");
        PatientDetail patientDetail = new PatientDetail();
        try {
            patientDetail.setPatientId(Long.parseLong(jsonObject.getString("appt_patient_id")));
            patientDetail.setPatientPhoneNumber(jsonObject.getString("patient_phonenumber"));
            patientDetail.setPatientFirstName(jsonObject.getString("patient_firstname"));
            patientDetail.setPatientLastName("");

            // A full name equal to the text null is stored as a Java null; gender is compared
            // against the null_string resource instead.
            if(jsonObject.getString("patient_fullnm").equals("null")) {
                patientDetail.setFullName(null);
            } else {
                patientDetail.setFullName(jsonObject.getString("patient_fullnm"));
            }

            if (jsonObject.getString("patient_gender").equals(mContext.getString(R.string.null_string))) {
                patientDetail.setSex(null);
            } else {
                patientDetail.setSex(jsonObject.getString("patient_gender"));
            }

            // An age given as null in any letter case becomes "0"; a birth date of null or NA is
            // left unset.
            patientDetail.setPatientAge(jsonObject.getString("age").equalsIgnoreCase("null") ? "0" : jsonObject.getString("age"));
            String mDob = jsonObject.getString("patient_dob");
            if (!mDob.equals("null") && !mDob.equals("NA")) {
                patientDetail.setDateOfBirth(mDob);
            }

            patientDetail.setBloodGroup(jsonObject.getString("bloodgroup"));
            // getLong truncates a decimal height or weight, so 172.5 becomes 172.
            patientDetail.setPatientHeight(jsonObject.getLong("height"));
            patientDetail.setPatientWeight(jsonObject.getLong("weight"));
            String date = jsonObject.getString("actual_appointment_time");
            date = DateTimeUtils.getTimeAccordingToTimeZone(date);
            // The registration date comes from actual_appointment_time, converted with the same
            // DateTimeUtils call used for appointment times.
            patientDetail.setPatientSystemRegristrationDate(date);

        } catch (Exception e) {
            Log.d(TAG, "Method: error occurs :" + e.toString());
        }

        return patientDetail;
    }

    private static class NotificationModel {

        NotificationModel(String message) {
            long time = Calendar.getInstance().getTime().getTime();
        }

    }

}
