/*
 * Animates a card carousel on a ViewPager, raising and enlarging the card nearest the centre as
 * the user drags. The constructor registers the object as the pager's page-change listener, so
 * every scroll frame reaches onPageScrolled. That method reads the departing and arriving cards
 * and a base elevation from the adapter, then sets each card's elevation and, when enabled, its
 * scale. The offset from the previous frame is kept between calls to tell the scroll direction,
 * and enableScaling switches the enlargement on or off.
 */
package com.belmelor.patient.belmelor.helper;

import android.view.View;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.belmelor.patient.belmelor.constants.CardAdapter;

public class ShadowTransformer
        implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {

    private static final String TAG = ShadowTransformer.class.getSimpleName();
    private ViewPager mViewPager;
    private CardAdapter mAdapter;
    /**
     * Offset from the previous scroll frame; a smaller offset now than before means the drag is
     * heading left.
     */
    private float mLastOffset;
    private boolean mScalingEnabled;

    public ShadowTransformer(ViewPager viewPager, CardAdapter adapter) {
        Log.d(TAG, "ShadowTransformer()");
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        mAdapter = adapter;
    }

    public void enableScaling(boolean enable) {
        Log.d(TAG, "enableScaling()");
        // Animates only when the setting changes, so repeated calls with the same value leave the
        // card alone.
        if (mScalingEnabled != enable) {
            FrameLayout currentCard = mAdapter.getCardViewAt(mViewPager.getCurrentItem());

            if (currentCard != null) {
                currentCard.animate().scaleY(enable ? 1.1f : 1f);
                currentCard.animate().scaleX(enable ? 1.1f : 1f);
            }
        }

        mScalingEnabled = enable;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Log.d(TAG, "onPageScrolled(), " + "Position is: " + position + ", " + "PositionOffset: " + positionOffset + ", "
                + "PositionOffsetPixels: " + positionOffsetPixels);
        int realCurrentPosition;
        int nextPosition;
        float baseElevation = mAdapter.getBaseElevation();
        float realOffset;
        boolean goingLeft = mLastOffset > positionOffset;
        // If we're going backwards, onPageScrolled receives the last position
        // instead of the current one
        if (goingLeft) {
            Log.d(TAG, "onPageScrolled(), " + "GoingLeft is: " + goingLeft);
            // Example: at position 2 with the offset falling from 0.6 to 0.4, card 3 is treated as
            // current, card 2 as next, and realOffset becomes 0.6.
            realCurrentPosition = position + 1;
            nextPosition = position;
            realOffset = 1 - positionOffset;
        } else {
            nextPosition = position + 1;
            realCurrentPosition = position;
            realOffset = positionOffset;
        }

        // Avoid crash on overscroll
        if (nextPosition > mAdapter.getCount() - 1
                || realCurrentPosition > mAdapter.getCount() - 1) {
            // On the last page nextPosition equals getCount(), so the frame is skipped and
            // mLastOffset keeps its older value.
            return;
        }

        CardView currentCard = mAdapter.getCardViewAt(realCurrentPosition);
        if (currentCard != null) {

            if (mScalingEnabled) {
                // At realOffset 0.25 the current card gets scale 1.075 and 6.25 times the base
                // elevation, while the next card below gets 1.025 and 2.75 times, so the two
                // cards' totals stay constant.
                currentCard.setScaleX((float) (1 + 0.1 * (1 - realOffset)));
                currentCard.setScaleY((float) (1 + 0.1 * (1 - realOffset)));
            }

            currentCard.setCardElevation((baseElevation + baseElevation
                    * 7 * (1 - realOffset)));
        }

        CardView nextCard = mAdapter.getCardViewAt(nextPosition);

        // We might be scrolling fast enough so that the next (or previous) card
        // was already destroyed.
        if (nextCard != null) {

            if (mScalingEnabled) {
                nextCard.setScaleX((float) (1 + 0.1 * (realOffset)));
                nextCard.setScaleY((float) (1 + 0.1 * (realOffset)));
            }

            nextCard
                    .setCardElevation((baseElevation + baseElevation
                            * 7 * (realOffset)));
        }

        mLastOffset = positionOffset;
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void transformPage(View page, float position) {
    }
}
