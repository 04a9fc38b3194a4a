/*
 * Service that records an "id" extra from each start request in callIds and runs a timer task that
 * keeps rescheduling itself. While the service is not destroyed and the internet is reachable,
 * each run logs the list size and schedules the next run. A local-broadcast StopReceiver for
 * "stop" only logs. onDestroy sets the destroyed flag, cancels the current timer and unregisters
 * the receiver.
 */
package com.belmelor.patient.belmelor.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belmelor.patient.belmelor.helper.ConnectivityUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class UnboundService extends Service {
    final String logTag = UnboundService.class.getName();
    ArrayList<Long> callIds;
    Timer timer = null;
    /**
     * Written on the main thread in onDestroy and read on timer threads, so volatile makes the
     * change visible to the next run.
     */
    private volatile boolean destroyed = false;
    /**
     * Each call replaces the timer field with a new Timer and schedules one run with zero delay.
     * Because that run calls this method again, runs follow back to back until destroyed is set or
     * connectivity is lost; after that, nothing more is scheduled.
     */
    private void startTimerTask() {
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (!destroyed && ConnectivityUtils.isInternetAvailable(UnboundService.this)){
                try {
                    Log.d(logTag," startTimerTask "+callIds.size());
                    startTimerTask();
                }catch (Exception e){
                    FirebaseCrashlytics.getInstance().recordException(e);
                    // Cancels whichever Timer the field holds at that moment.
                    timer.cancel();
                    e.printStackTrace();
                }
                }
            }
        };
        timer.schedule(timerTask,0);
    }

    private void stopTimer(){
        timer.cancel();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    StopReceiver stopReceiver;

    @Override
    public void onCreate() {
        Log.d(logTag," onCreate()");
        callIds = new ArrayList<>();
        stopReceiver = new StopReceiver();
        IntentFilter stopFilter = new IntentFilter(StopReceiver.ACTION_STOP);
        LocalBroadcastManager.getInstance(this).registerReceiver(stopReceiver, stopFilter);
        startTimerTask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(logTag,"onDestroy");
        destroyed = true;
        stopTimer();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stopReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(logTag,"onStartCommand()");
        // Remember the id passed with each start request

        if (callIds!=null && intent!=null){
            // A start without an "id" extra is stored as 0, and a null intent adds nothing.
            callIds.add(intent.getLongExtra("id",0));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public class StopReceiver extends BroadcastReceiver {
        public static final String ACTION_STOP = "stop";
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(logTag," receiverGetCalled() ");
            Log.d(logTag," hi receiver ");

        }
    }



}
