package com.belmelor.patient.belmelor.model;

/**
 * The last known position of the device, kept for the running process.
 */
public class LatLongSingleton {

    private static LatLongSingleton mInstance;

    private double latitude;
    private double longitude;

    public static synchronized LatLongSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new LatLongSingleton();
        }
        return mInstance;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
