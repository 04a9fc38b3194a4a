/*
 * Pages one SlotFragment per tab and tags each one "fragment" plus its position, so getFragment
 * can look it up later in the FragmentManager. instantiateItem attaches an existing tagged
 * fragment or adds a new one from getItem. It then commits and executes at once, so the fragment
 * is registered by the time the method returns. setPrimaryItem records the current page, and
 * instantiated fragments other than that page start with menu visibility and the user-visible hint
 * off.
 */
package com.belmelor.patient.belmelor.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.belmelor.patient.belmelor.fragment.SlotFragment;
import com.belmelor.patient.belmelor.helper.Log;

import org.jetbrains.annotations.NotNull;

public class ShiftsPagerAdapter extends FragmentPagerAdapter {
    private static final String TAG=ShiftsPagerAdapter.class.getSimpleName();
    private FragmentTransaction mCurTransaction = null;
    private Fragment mCurrentPrimaryItem = null;
    private FragmentManager mFragmentManager;
    private int mTabCount;
    private final static String FRAGMENT = "fragment";

    public ShiftsPagerAdapter(FragmentManager fragmentManager, int tabCount) {
        super(fragmentManager);
        Log.i(TAG, "ShiftsPagerAdapter(), tabCount: " + tabCount);
        mFragmentManager = fragmentManager;
        mTabCount = tabCount;
    }

    @Override
    public int getCount() {
        Log.i(TAG, "getCount(), Count is: " + mTabCount);
        return mTabCount;
    }

    /**
     * Returns null when no fragment carries this position's tag yet. The cast fails if the tagged
     * fragment is not a SlotFragment.
     */
    public SlotFragment getFragment(int position) {
        Log.i(TAG, "getFragment(), Position is: " + position);
        return (SlotFragment) mFragmentManager.findFragmentByTag(FRAGMENT + position);
    }

    @NotNull
    @Override
    public Fragment getItem(int position) {
        Log.i(TAG, "getItem(), position is: " + position);
        Fragment fragment;
        // Always builds a fresh fragment; reuse happens only in instantiateItem through the tag
        // lookup.
        fragment = SlotFragment.newInstance();

        return fragment;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NotNull ViewGroup container, int position) {
        Log.i(TAG, "instantiateItem(), Position is: " + position);
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        String name = FRAGMENT + position;
        Fragment fragment = mFragmentManager.findFragmentByTag(name);

        if (fragment != null) {
            mCurTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            mCurTransaction.add(container.getId(), fragment, name);
        }

        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        // Committing per item and then running executePendingTransactions makes findFragmentByTag
        // see the fragment immediately. commitAllowingStateLoss lets the commit go ahead even
        // after the host's state has been saved.
        if (mCurTransaction != null) {
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }

        return fragment;
    }

    @Override
    public void setPrimaryItem(@NotNull ViewGroup container, int position, @NotNull Object object) {
        Log.i(TAG, "setPrimaryItem(), Position is: " + position);
        super.setPrimaryItem(container, position, object);
        mCurrentPrimaryItem = (Fragment) object;
    }
}
