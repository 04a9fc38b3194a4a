package com.belmelor.patient.belmelor.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.fragment.HealthPrescriptionFragment;
import com.belmelor.patient.belmelor.fragment.HealthReportsFragment;
import com.belmelor.patient.belmelor.helper.Log;

/*
 * Adapter class for health Record.
 * In Health record we have two options to view records Prescription and Reports.
 * Health Record within tab consisting of one view pager, so Adapter is required which having value of tabs.
 */

public class HealthRecordsPagerAdapter extends FragmentPagerAdapter {

    private static final String TAG = HealthRecordsPagerAdapter.class.getSimpleName();
    private final String[] mTabs;
    private HealthPrescriptionFragment mHealthPrescriptionFragment;
    private HealthReportsFragment mHealthReportsFragment;

    public HealthRecordsPagerAdapter(FragmentManager fragmentManager, Context context,
                                     HealthPrescriptionFragment healthPrescriptionFragment,
                                     HealthReportsFragment healthReportsFragment) {
        super(fragmentManager);
        Log.i(TAG, "HealthRecordsPagerAdapter()");
        mHealthPrescriptionFragment = healthPrescriptionFragment;
        mHealthReportsFragment = healthReportsFragment;
        // The tab count and titles come from R.array.tabs_name. Their order must match getItem:
        // prescription at 0 and reports at 1.
        mTabs = context.getResources().getStringArray(R.array.tabs_name);
    }

    @Override
    public int getCount() {
        Log.i(TAG, "getCount(), Count is: " + mTabs.length);
        return mTabs.length;
    }

    @Override
    @NonNull
    public Fragment getItem(int i) {
        Log.i(TAG, "getItem(), Index is: " + i);

        // FragmentPagerAdapter calls getItem only when its FragmentManager holds no fragment for
        // that position yet. So these passed-in instances are used only when each page is first
        // created.
        switch (i) {
            case 0: // for first tab we returning prescription.
                return mHealthPrescriptionFragment;
            case 1: // for second tab we returning reports.
                return mHealthReportsFragment;
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Log.i(TAG, "getPageTitle(), Position is: " + position);
        // The position must lie within the tabs array, or this throws
        // ArrayIndexOutOfBoundsException.
        return mTabs[position];
    }
}
