package com.belmelor.patient.belmelor.helper;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callbacks of KeyUtils.updatePublicKeyToServer. The caller's tag and request parameters come back
 * unchanged, so that onSuccess can send the request that was waiting for the key.
 */
public interface ApiInterface {

    void onSuccess(JSONObject response, JSONObject requestParams, String tag) throws JSONException;

    void onFailure(VolleyError error, JSONObject requestParams, String tag);
}
