package com.belmelor.patient.belmelor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.helper.ApiInterface;
import com.belmelor.patient.belmelor.helper.DateTimeUtils;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.SessionManagerHelper;
import com.belmelor.patient.belmelor.model.PatientDetail;
import com.belmelor.stub.server.StubServer;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the app talks to the stub server (one per test JVM), found through
 * the belmelor.base_url setting that UrlConstants reads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final StubServer server = StubServer.shared();

    static {
        System.setProperty("belmelor.base_url", server.baseUrl());
    }

    /**
     * Each test starts as a new process would: the symmetric key of an earlier test's exchange
     * went with its session, and nothing is cached as fetched.
     */
    @Before
    public void startAsNewProcess() {
        KeyUtils.setmSymmetricKey(null);
        KeyUtils.clearValues();
        server.unavailable.clear();
    }

    /**
     * An answer still on its way must not reach the next test's looper, and the app's background
     * work (AsyncTasks, upload and other threads) must end before Robolectric closes this test's
     * database: a query on a closed native connection corrupts the test JVM's memory.
     */
    @After
    public void finishBackgroundWork() throws Exception {
        BelmelorPatientApplication.getInstance().getRequestQueue().cancelAll(request -> true);
        FutureTask<Void> lastTask = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(lastTask);
        lastTask.get(30, TimeUnit.SECONDS);
        long end = System.currentTimeMillis() + 30000;
        while (appCodeRunsInBackground() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static boolean appCodeRunsInBackground() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.belmelor.patient.belmelor.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs the main looper, moving its clock on, until the condition holds: the server's answers
     * arrive from Volley's threads, and the app's timers run on the looper's clock.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The app's requests queued from now on and not finished yet. */
    protected static Set<Request<?>> openRequests() {
        Set<Request<?>> open = ConcurrentHashMap.newKeySet();
        BelmelorPatientApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                open.add(request);
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                open.remove(request);
            }
        });
        return open;
    }

    /**
     * The screen is closed while the request that the action sends waits in the server, then the
     * server fails it (the route's 503) and its answer is handed to the app.
     */
    protected static void failAfterLeaving(String route, Runnable action, ActivityController<?> screen) {
        Set<Request<?>> open = openRequests();
        server.unavailable.add(route);
        synchronized (server.store()) {
            action.run();
            shadowOf(Looper.getMainLooper()).idle();
            screen.pause().stop().destroy();
        }
        waitFor(open::isEmpty);
    }

    /** The live threads of java.util.Timer, which the app's countdowns run on. */
    protected static List<Thread> timerThreads() {
        List<Thread> timers = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) {
                timers.add(thread);
            }
        }
        return timers;
    }

    /** The shown TextView in view's tree whose text is text, or null. */
    protected static View findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The key exchange the splash does when the app starts, as the later screens find it. */
    protected static void keyExchanged() {
        KeyUtils.updatePublicKeyToServer(RuntimeEnvironment.getApplication(), new ApiInterface() {
            @Override
            public void onSuccess(JSONObject response, JSONObject requestParams, String tag) {
            }

            @Override
            public void onFailure(VolleyError error, JSONObject requestParams, String tag) {
            }
        }, "", null);
        waitFor(() -> KeyUtils.getSymmetricKey() != null);
    }

    /** Leaves the app logged in as LoginActivity does when this phone's primary user is chosen. */
    protected static void loggedIn(String phone) {
        Context context = RuntimeEnvironment.getApplication();
        long primaryPatientId = 0;
        synchronized (server.store()) {
            for (JsonObject member : server.store().members(phone)) {
                PatientDetail patient = new Gson().fromJson(member, PatientDetail.class);
                String name = KeyUtils.convertIntoUpperCase(patient.getFullName());
                patient.setPatientFirstName(name);
                patient.setPatientLastName("");
                patient.setFullName(name);
                patient.setPatientSystemRegristrationDate(DateTimeUtils.getTimeAccordingToTimeZone(patient.getPatientSystemRegristrationDate()));
                BelmelorDatabaseHelper.getInstance(context).saveProfile(patient);
                if (patient.isPrimaryUser()) {
                    primaryPatientId = patient.getPatientId();
                }
            }
        }
        new SessionManagerHelper(context).createLoginSession(phone, String.valueOf(primaryPatientId));
    }

    /**
     * Firebase starts as its init provider (declared in the manifest) starts it in the app's
     * process; Robolectric runs no content providers.
     */
    @Before
    public void startFirebase() {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
    }
}
