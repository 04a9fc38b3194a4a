/*
 * Holds a process-wide instance, creates one shared Volley request queue on demand, and registers
 * a connectivity receiver at startup. onCreate stores the instance, initializes the database
 * helper and then registers the receiver. Requests added through addToRequestQueue always carry a
 * tag, so cancelRequests can drop them as a group. The connectivity listener is kept in a static
 * field on the receiver class, not on this object.
 */
package com.belmelor.patient.belmelor.application;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.StrictMode;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.belmelor.patient.belmelor.constants.BelmelorConstants;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.receiver.InternetConnectivityReceiver;

public class BelmelorPatientApplication extends Application {

    public static final String TAG = BelmelorPatientApplication.class.getSimpleName();

    static {
        // Runs once at class load, before any activity inflates vector drawables through
        // AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private static BelmelorPatientApplication mInstance;

    RequestQueue requestQueue;

    public static BelmelorPatientApplication getInstance() {
        Log.d(TAG, "getInstance()");
        // The StrictMode VM policy is set only on this branch, when no instance has been stored
        // yet. penaltyDeath ends the process on any leaked closable or SQLite object it detects,
        // after penaltyLog has logged it.
        if (mInstance == null) {
            mInstance = new BelmelorPatientApplication();
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedClosableObjects()
                    .detectLeakedSqlLiteObjects()
                    .penaltyDeath()
                    .penaltyLog()
                    .build());
        }

        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        Log.d(TAG, "addToRequestQueue()");
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        Log.d(TAG, "addToRequestQueue(), Tag is: " + tag);
        // A null or empty tag falls back to TAG, so cancelRequests(TAG) also cancels these
        // requests.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    @Override
    protected void attachBaseContext(Context base) {
        Log.d(TAG, "attachBaseContext()");
        super.attachBaseContext(base);
        // Runs after super so the base context is attached before MultiDex installs its secondary
        // dex files.
        MultiDex.install(this);
    }

    public void cancelRequests(Object tag) {
        Log.d(TAG, "cancelRequests()");
        // If no queue has been created yet, nothing is pending, so this does nothing rather than
        // build a queue just to cancel.
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    public RequestQueue getRequestQueue() {
        Log.d(TAG, "getRequestQueue()");
        if (requestQueue == null) {
            // Built on first use from the application context, so the queue is not tied to any
            // activity's lifetime.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate()");
        // Stored before database setup and receiver registration, so getInstance returns this
        // object from here on.
        mInstance = this;
        BelmelorDatabaseHelper.initialize(this);
        registerReceiver(new InternetConnectivityReceiver(), new IntentFilter(BelmelorConstants.CONNECTIVITY_ACTION));
    }

    public void setConnectivityListener(InternetConnectivityReceiver.ConnectivityReceiverListener listener) {
        Log.d(TAG, "setConnectivityListener(), Listener is: " + listener);
        // A single static slot: each call replaces the previous listener, and passing null clears
        // it.
        InternetConnectivityReceiver.connectivityReceiverListener = listener;
    }

}
