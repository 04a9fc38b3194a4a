package com.belmelor.patient.belmelor.application;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;

/**
 * The application as Robolectric starts it for the tests (it picks a class of this name by
 * itself). Android creates the manifest's content providers before the application's onCreate
 * (FirebaseInitProvider starts FirebaseApp there); Robolectric creates them only when first
 * asked, so this does it first.
 */
public class TestBelmelorPatientApplication extends BelmelorPatientApplication {

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate() {
        try {
            for (ProviderInfo info : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(info.name)).create(info);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
