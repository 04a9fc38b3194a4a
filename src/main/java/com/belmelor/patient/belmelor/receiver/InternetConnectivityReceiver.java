/*
 * Forwards each connectivity change, as judged by ConnectivityUtils, to whatever listener is
 * stored in the static field. It also offers a static check of the current state against the
 * application context.
 */
package com.belmelor.patient.belmelor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.belmelor.patient.belmelor.helper.ConnectivityUtils;
import com.belmelor.patient.belmelor.helper.Log;

/**
 * Registered by the application for connectivity changes; tells the one listener that
 * BelmelorPatientApplication.setConnectivityListener set.
 */
public class InternetConnectivityReceiver extends BroadcastReceiver {

    private static final String TAG = InternetConnectivityReceiver.class.getSimpleName();

    /**
     * A single static slot: setting a new listener replaces the previous one, and while it is null
     * onReceive only logs.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnected = ConnectivityUtils.isInternetAvailable(context);
        Log.d(TAG, "onReceive(), IsConnected: " + isConnected);
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected);
        }
    }

    /**
     * Needs no receiver instance or broadcast; it asks afresh on each call.
     */
    public static boolean isConnected() {
        return ConnectivityUtils.isInternetAvailable(BelmelorPatientApplication.getInstance());
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
