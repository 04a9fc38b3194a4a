/*
 * Adjusts how an AppBarLayout reacts to flings from a nested scrolling child inside a
 * CoordinatorLayout. onNestedPreScroll records the sign of the last pre-scroll delta in
 * isPositive. onNestedFling later reads that value and makes the fling velocity's sign agree with
 * it before passing the fling on. When the target is a RecyclerView and the adjusted velocity
 * points up, the consumed flag handed to the superclass becomes true only if the first visible row
 * sits past a small adapter position.
 */
package com.belmelor.patient.belmelor.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

public final class FlingBehavior extends AppBarLayout.Behavior {

    /**
     * First adapter position beyond which an upward fling is passed on as consumed; positions 0 to
     * 3 pass false.
     */
    private static final int TOP_CHILD_FLING_THRESHOLD = 3;

    /**
     * Set by onNestedPreScroll, so onNestedFling sees the direction of the most recent scroll
     * step; it is false before any pre-scroll happens.
     */
    private boolean isPositive;

    public FlingBehavior() {
    }

    public FlingBehavior(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onNestedFling(@NonNull final CoordinatorLayout coordinatorLayout,
                                 @NonNull final AppBarLayout child,
                                 @NonNull final View target,
                                 final float velocityX,
                                 final float velocityY,
                                 final boolean consumed) {

        float velocityYDes = velocityY;
        // Flips the sign when the velocity and the last scroll direction disagree, e.g. velocityY
        // 2000 after a dy of -5 becomes -2000; a zero velocity is left as it is.
        if ((velocityY > 0 && !isPositive) || (velocityY < 0 && isPositive)) {
            velocityYDes = velocityY * -1;
        }

        boolean consumedHere = consumed;
        // Only upward (negative) flings on a RecyclerView recompute the flag, and the incoming
        // consumed value is replaced, not combined.
        if ((target instanceof RecyclerView) && velocityYDes < 0) {
            final RecyclerView recyclerView = (RecyclerView) target;
            // The first laid-out child is the topmost visible row, so its adapter position shows
            // how far the list has scrolled, e.g. position 10 gives true and position 2 gives
            // false.
            final View firstChild = recyclerView.getChildAt(0);
            final int childAdapterPosition = recyclerView.getChildAdapterPosition(firstChild);
            consumedHere = childAdapterPosition > TOP_CHILD_FLING_THRESHOLD;
        }

        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityYDes, consumedHere);
    }

    @Override
    public void onNestedPreScroll(@NonNull final CoordinatorLayout coordinatorLayout,
                                  @NonNull final AppBarLayout child,
                                  @NonNull final View target,
                                  final int dx,
                                  final int dy,
                                  @NonNull final int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        // Recorded after the super call; a dy of 0 counts as not positive.
        isPositive = dy > 0;
    }
}
