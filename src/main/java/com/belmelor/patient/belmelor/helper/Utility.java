/*
 * Helpers for patient-app server calls: decrypting an appointment update from a JSON response,
 * checking the member count, and posting encrypted feedback with Volley. postFeedback needs the
 * symmetric key. When KeyUtils has none, the arguments, including the Context object itself, are
 * packed into a JSONObject and handed to KeyUtils.updatePublicKeyToServer with this object as the
 * callback. onSuccess unpacks those fields and calls postFeedback again, while onFailure recovers
 * the Context to restore the rating flag and show an error toast.
 */
package com.belmelor.patient.belmelor.helper;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.belmelor.patient.belmelor.constants.UrlConstants;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Utility implements ApiInterface {

    private static final String TAG = Utility.class.getSimpleName();
    /**
     * Reads the update_appointment field and decrypts it with the current symmetric key. Any parse
     * or decryption exception is logged and reported to Crashlytics, and null is returned.
     */
    public static String getUpdateAppointmentEncryptedDataFromServer(String response, Context activity){
        Log.i(TAG,"getUpdateAppointmentEncryptedDataFromServer(): Response: " + response);
        String decryptedResponse = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            Log.d(TAG,"getUpdateAppointmentEncryptedDataFromServer(): encrypted data :" + jsonObject.getString("update_appointment"));
            decryptedResponse = EncodeDecodeInstance.getInstance(KeyUtils.getSymmetricKey()).decText(jsonObject.getString("update_appointment"));
            Log.i(TAG,"getUpdateAppointmentEncryptedDataFromServer(): Decrypted data: " + decryptedResponse);
        }catch (Exception e){
            Log.i(TAG,"getUpdateAppointmentEncryptedDataFromServer(): Exception occurred: " + e.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return decryptedResponse;
    }

    /*Returns true when member list is more than 6*/
    public static boolean isExceedSevenMemberList(Context context){
        BelmelorDatabaseHelper db = BelmelorDatabaseHelper.getInstance(context);
        // Six members give false and seven give true.
        return (db.countMemberList() > 6);
    }
    private static Map<String, String> putTokenIntoHeader(Context context) {
        Log.d(TAG,"putTokenIntoHeader()");
        Map<String, String> headers = new HashMap<String, String>();
        // The token is read from preferences under "token" with a null default and is sent as
        // X-access-token on feedback requests.
        headers.put("X-access-token", PreferencesHelper.getStringParameter(context,"token",null));
        return headers;
    }
    public void postFeedback(String feature, String description,String patientPhoneNumber, boolean isRatingAllowed, long lastReviewTime,
                      int point,final Context context,boolean is_add_member){
        Log.d(TAG, "postFeedback(), Feature: " + feature + ", Description: " + description +
                ", PhoneNo: " + patientPhoneNumber + ", IsRatingAllowed: " + isRatingAllowed + ", LastReviewTime: " + lastReviewTime + ", Point: " + point);
        // With no symmetric key yet, the request waits until the key exchange answers through
        // onSuccess or onFailure below.
        if(KeyUtils.getSymmetricKey() == null){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Feature",feature);
                jsonObject.put("Description",description);
                jsonObject.put("PhoneNo",patientPhoneNumber);
                jsonObject.put("IsRatingAllowed",isRatingAllowed);
                // lastReviewTime is stored under lastAppointmentId and read back from that key in
                // onSuccess, so the keys here must match those reads.
                jsonObject.put("lastAppointmentId",lastReviewTime);
                jsonObject.put("Point",point);
                jsonObject.put("is_add_member",is_add_member);
                // The Context object itself is stored as a JSON value so that onSuccess and
                // onFailure can cast it back.
                jsonObject.put("activity",context);
            }catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            KeyUtils.updatePublicKeyToServer(context,this,"patient_feedback",jsonObject);
        }else {
            // This payload uses different lower-case keys, and it is the one that gets encrypted
            // and sent.
            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("feature", feature);
                jsonObject.put("description", description);
                jsonObject.put("patient_phone_number", patientPhoneNumber);
                jsonObject.put("isratingallowed", isRatingAllowed);
                jsonObject.put("lastreviewtime", lastReviewTime);
                jsonObject.put("rating_points", point);
            } catch (Exception e) {
                Log.d(TAG, "postFeedback(), Exception occurred: " + e.toString());
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstants.POST_RATE_FEEDBACK,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // A successful post clears the stored rating flag when rating was
                            // allowed, and the thank-you toast is skipped for add-member feedback.
                            if (isRatingAllowed) {
                                PreferencesHelper.writeForRating(context, false);
                            }
                            if(!is_add_member)Toast.makeText(context, R.string.thanks_for_feedback, Toast.LENGTH_SHORT).show();

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "postFeedback(), Error occurred: " + error.toString());
                            // On error the rating flag is written back as true, and the failure
                            // toast shows even for add-member feedback.
                            if (isRatingAllowed) {
                                PreferencesHelper.writeForRating(context, isRatingAllowed);
                            }
                            Toast.makeText(context, R.string.unable_to_post_feedback, Toast.LENGTH_SHORT).show();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley sends these as form fields: the whole JSON is encrypted with the
                    // symmetric key into one patientapp_feedback field. If encryption throws, no
                    // field is sent.
                    Map<String, String> params = new HashMap<>();
                    String data = null;
                    byte[] symmetricKey = KeyUtils.getSymmetricKey();
                    try {
                        data = EncodeDecodeInstance.getInstance(symmetricKey).encText(jsonObject.toString());
                        params.put("patientapp_feedback", data);
                        Log.d("data_man",EncodeDecodeInstance.getInstance(symmetricKey).decText(data));
                    } catch (Exception e) {
                        Log.d(TAG, "postFeedback(), Exception occurred: " + e.toString());
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() {
                    return putTokenIntoHeader(context);
                }
            };
            // 30-second timeout; with a retry count of -1 Volley makes no retry, and the
            // multiplier of 1 leaves the timeout unchanged.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 1));
            BelmelorPatientApplication.getInstance().addToRequestQueue(stringRequest);
        }

    }

    @Override
    public void onFailure(VolleyError error, JSONObject object, String flag) {
        // Defaults apply when the stashed object lacks a field, and without a Context nothing can
        // be shown, so the method returns.
        boolean isRatingAllowed = false;
        Context context = null;
        try {
            isRatingAllowed = object.getBoolean("IsRatingAllowed");
            context = (Context) object.get("activity");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (context == null) {
            return;
        }

        if(isRatingAllowed) {
            PreferencesHelper.writeForRating(context, isRatingAllowed);
        }
        Toast.makeText(context, R.string.unable_to_post_feedback, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(JSONObject response, JSONObject object, String flag) throws JSONException {
        // Throws JSONException if any stashed field is missing; otherwise it repeats the original
        // call with the same arguments.
        postFeedback(object.getString("Feature"), object.getString("Description"), object.getString("PhoneNo"), object.getBoolean("IsRatingAllowed"), object.getLong("lastAppointmentId"),
                object.getInt("Point"),(Context)object.get("activity"),object.getBoolean("is_add_member"));
    }
}
