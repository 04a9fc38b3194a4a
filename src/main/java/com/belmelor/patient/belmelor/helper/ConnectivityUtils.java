/*
 * Answers whether the device has a connected active network at the moment of the call.
 */
package com.belmelor.patient.belmelor.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityUtils {

    private static final String TAG = ConnectivityUtils.class.getSimpleName();

    public static boolean isInternetAvailable(Context context) {
        Log.d(TAG, "isInternetAvailable()");
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // With no active network, the answer is null, which counts as offline; a network that is
        // still connecting also counts as offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
