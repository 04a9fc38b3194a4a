/*
 * Bundles the values given to its constructor for an image upload: the local image path, a map of
 * signature parameters, the patient id and the Cloudinary URL.
 */
package com.belmelor.patient.belmelor.model;

import java.util.Map;

public class CloudinaryImageParams {

    private String mCloudinaryUrl;
    private String mImagePath;
    private long mPatientId;
    /**
     * Raw Map type, so key and value types are not checked. The map is stored as passed, not
     * copied.
     */
    private Map mSignatureParams;

    public CloudinaryImageParams(String image_path, Map cloudinary_params, long patient_id, String cloudinary_url) {
        mImagePath = image_path;
        mSignatureParams = cloudinary_params;
        mPatientId = patient_id;
        mCloudinaryUrl = cloudinary_url;
    }

    /**
     * The URL has no setter, so it is fixed once the object is constructed.
     */
    public String getCloudinaryUrl() {
        return mCloudinaryUrl;
    }

    public String getmImagePath() {
        return mImagePath;
    }

    public long getmPatientId() {
        return mPatientId;
    }

    public Map getmSignatureParams() {
        return mSignatureParams;
    }

    public void setmImagePath(String mImagePath) {
        this.mImagePath = mImagePath;
    }

    public void setmPatientId(long mPatientId) {
        this.mPatientId = mPatientId;
    }

    public void setmSignatureParams(Map mSignatureParams) {
        this.mSignatureParams = mSignatureParams;
    }
}
