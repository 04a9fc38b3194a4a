/*
 * Collects RecyclerView item changes as they are reported and plays them together when
 * runPendingAnimations is called. animateRemove, animateAdd and animateMove only prepare the view
 * and queue the holder in one of three pending lists. runPendingAnimations starts every queued
 * holder, delays moves behind removals and additions behind moves, and wraps each animation in a
 * FinishListener kept in mRunning. A FinishListener leaves mRunning when its animation ends, or
 * when endAnimation ends it early, and then reports that finish to RecyclerView. Once every list
 * and mRunning are empty, dispatchAnimationsFinished is sent.
 */
package com.belmelor.patient.belmelor.animator;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.belmelor.patient.belmelor.animator.holder.AnimateViewHolder;
import com.belmelor.patient.belmelor.animator.internal.ViewHelper;
import com.belmelor.patient.belmelor.helper.Log;

import java.util.ArrayList;

/**
 * An item animator whose add and remove animations are given by a subclass, or by the view holder
 * itself when it implements {@link AnimateViewHolder}. Removals run first, then moves, then
 * additions; a change is applied at once.
 */
public abstract class BaseItemAnimator extends SimpleItemAnimator {

    private static final String TAG = BaseItemAnimator.class.getSimpleName();

    /**
     * Holders that are prepared but not yet started. runPendingAnimations empties all three once
     * it has started them, and endAnimation takes a holder out of whichever list holds it.
     */
    private final ArrayList<RecyclerView.ViewHolder> mPendingRemovals = new ArrayList<>();
    private final ArrayList<RecyclerView.ViewHolder> mPendingAdditions = new ArrayList<>();
    private final ArrayList<RecyclerView.ViewHolder> mPendingMoves = new ArrayList<>();
    /**
     * Holds one listener per started animation, and an entry is removed when its finish is
     * dispatched. Until that happens, isRunning stays true.
     */
    private final ArrayList<FinishListener> mRunning = new ArrayList<>();

    /*------ Subclass animations ------*/

    protected void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
    }

    protected void preAnimateRemoveImpl(RecyclerView.ViewHolder holder) {
    }

    /** Starts the add animation on the holder's view; the listener must be set on it. */
    protected abstract void animateAddImpl(RecyclerView.ViewHolder holder, ViewPropertyAnimatorListener listener);

    /** Starts the remove animation on the holder's view; the listener must be set on it. */
    protected abstract void animateRemoveImpl(RecyclerView.ViewHolder holder, ViewPropertyAnimatorListener listener);

    /*------ Recording ------*/

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        Log.d(TAG, "animateRemove(): " + holder.getAdapterPosition());
        // Any animation still queued or running for this holder is ended first, and its finish is
        // dispatched before the new start state is set.
        endAnimation(holder);
        ViewHelper.clear(holder.itemView);
        // A holder that implements AnimateViewHolder supplies its own start state. Otherwise the
        // subclass hook runs, which does nothing by default.
        if (holder instanceof AnimateViewHolder) {
            ((AnimateViewHolder) holder).preAnimateRemoveImpl(holder);
        } else {
            preAnimateRemoveImpl(holder);
        }
        mPendingRemovals.add(holder);
        // Returning true tells RecyclerView that work is pending and that runPendingAnimations
        // should be called.
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        Log.d(TAG, "animateAdd(): " + holder.getAdapterPosition());
        endAnimation(holder);
        ViewHelper.clear(holder.itemView);
        if (holder instanceof AnimateViewHolder) {
            ((AnimateViewHolder) holder).preAnimateAddImpl(holder);
        } else {
            preAnimateAddImpl(holder);
        }
        mPendingAdditions.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        Log.d(TAG, "animateMove(): " + holder.getAdapterPosition());
        View view = holder.itemView;
        // Adding the current translation makes the move start where the view is drawn rather than
        // where it was laid out. For example, a view at fromX 0 that is still shifted by 40 starts
        // from 40.
        fromX += (int) view.getTranslationX();
        fromY += (int) view.getTranslationY();
        endAnimation(holder);
        // With no distance to cover, the move is finished at once, and false tells RecyclerView
        // there is nothing to run.
        if (fromX == toX && fromY == toY) {
            dispatchMoveFinished(holder);
            return false;
        }
        // The view is already laid out at its new place: it starts from the old one and slides back.
        view.setTranslationX(fromX - toX);
        view.setTranslationY(fromY - toY);
        // For example, fromX 0 and toX 100 give a translation of -100, which the move in
        // runPendingAnimations brings back to 0.
        mPendingMoves.add(holder);
        return true;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromX, int fromY, int toX, int toY) {
        Log.d(TAG, "animateChange(): applied at once");
        // A change is not animated: the old holder's animation is ended and its finish is reported
        // right away. Returning false means runPendingAnimations is not needed for it.
        endAnimation(oldHolder);
        ViewHelper.clear(oldHolder.itemView);
        dispatchChangeFinished(oldHolder, true);
        // The same holder may be passed as both old and new, and it is then finished only once, as
        // the old one.
        if (newHolder != null && newHolder != oldHolder) {
            endAnimation(newHolder);
            ViewHelper.clear(newHolder.itemView);
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    /*------ Running ------*/

    @Override
    public void runPendingAnimations() {
        Log.d(TAG, "runPendingAnimations(): " + mPendingRemovals.size() + " removals, "
                + mPendingMoves.size() + " moves, " + mPendingAdditions.size() + " additions");
        // Each stage waits only for the earlier stages that have work. For example, with a 120 ms
        // removal and a 250 ms move both queued, moves start after 120 ms and additions after 370
        // ms. With neither queued, additions start at once.
        long moveDelay = mPendingRemovals.isEmpty() ? 0 : getRemoveDuration();
        long addDelay = moveDelay + (mPendingMoves.isEmpty() ? 0 : getMoveDuration());
        for (RecyclerView.ViewHolder holder : mPendingRemovals) {
            // Kinds 0, 1 and 2 tell the listener which start and finish to dispatch.
            FinishListener listener = new FinishListener(holder, 0);
            mRunning.add(listener);
            if (holder instanceof AnimateViewHolder) {
                ((AnimateViewHolder) holder).animateRemoveImpl(holder, listener);
            } else {
                animateRemoveImpl(holder, listener);
            }
        }
        for (RecyclerView.ViewHolder holder : mPendingMoves) {
            FinishListener listener = new FinishListener(holder, 1);
            mRunning.add(listener);
            // Every move is played here: the view glides from the offset set in animateMove back
            // to zero translation.
            ViewCompat.animate(holder.itemView).translationX(0).translationY(0)
                    .setDuration(getMoveDuration()).setStartDelay(moveDelay)
                    .setListener(listener).start();
        }
        for (RecyclerView.ViewHolder holder : mPendingAdditions) {
            FinishListener listener = new FinishListener(holder, 2);
            mRunning.add(listener);
            // The add delay is put on the view's animator before the subclass or holder adds its
            // properties and calls start. Their animation therefore waits for removals and moves,
            // unless they set another delay.
            ViewCompat.animate(holder.itemView).setStartDelay(addDelay);
            if (holder instanceof AnimateViewHolder) {
                ((AnimateViewHolder) holder).animateAddImpl(holder, listener);
            } else {
                animateAddImpl(holder, listener);
            }
        }
        // Everything queued is now running under a listener in mRunning, so the pending lists are
        // emptied.
        mPendingRemovals.clear();
        mPendingMoves.clear();
        mPendingAdditions.clear();
    }

    @Override
    public void endAnimation(@NonNull RecyclerView.ViewHolder holder) {
        Log.d(TAG, "endAnimation()");
        // A started animation ends through its listener when it is cancelled; one not yet started
        // is ended here.
        ViewCompat.animate(holder.itemView).cancel();
        // Iterates over a copy because onAnimationEnd removes the listener from mRunning.
        for (FinishListener listener : new ArrayList<>(mRunning)) {
            if (listener.mHolder == holder) {
                listener.onAnimationEnd(holder.itemView);
            }
        }
        // A holder that is still queued has no listener yet, so its finish is dispatched here with
        // the kind of the list it was in.
        if (mPendingRemovals.remove(holder)) {
            ViewHelper.clear(holder.itemView);
            dispatchRemoveFinished(holder);
        }
        if (mPendingAdditions.remove(holder)) {
            ViewHelper.clear(holder.itemView);
            dispatchAddFinished(holder);
        }
        if (mPendingMoves.remove(holder)) {
            ViewHelper.clear(holder.itemView);
            dispatchMoveFinished(holder);
        }
        // Sends dispatchAnimationsFinished if this was the last queued or running animation.
        dispatchFinishedWhenDone();
    }

    @Override
    public void endAnimations() {
        Log.d(TAG, "endAnimations()");
        // Every holder is gathered first, because each endAnimation call changes the pending lists
        // and mRunning.
        ArrayList<RecyclerView.ViewHolder> all = new ArrayList<>(mPendingRemovals);
        all.addAll(mPendingMoves);
        all.addAll(mPendingAdditions);
        for (FinishListener listener : mRunning) {
            all.add(listener.mHolder);
        }
        for (RecyclerView.ViewHolder holder : all) {
            endAnimation(holder);
        }
    }

    @Override
    public boolean isRunning() {
        // True while any holder is queued, or any started animation has not yet dispatched its
        // finish.
        return !mPendingRemovals.isEmpty() || !mPendingMoves.isEmpty()
                || !mPendingAdditions.isEmpty() || !mRunning.isEmpty();
    }

    private void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    /** Ends one running animation: kind 0 remove, 1 move, 2 add. */
    private class FinishListener implements ViewPropertyAnimatorListener {

        private final RecyclerView.ViewHolder mHolder;
        private final int mKind;

        FinishListener(RecyclerView.ViewHolder holder, int kind) {
            mHolder = holder;
            mKind = kind;
        }

        /**
         * Dispatches the matching start when the animator actually begins, which for moves and
         * additions comes after their delay.
         */
        @Override
        public void onAnimationStart(View view) {
            if (mKind == 0) {
                dispatchRemoveStarting(mHolder);
            } else if (mKind == 1) {
                dispatchMoveStarting(mHolder);
            } else {
                dispatchAddStarting(mHolder);
            }
        }

        @Override
        public void onAnimationEnd(View view) {
            // Detaching the listener stops the view's animator from calling this listener again on
            // a later animation.
            ViewCompat.animate(view).setListener(null);
            ViewHelper.clear(view);
            // A listener that was already removed, for example one ended by endAnimation and then
            // again by the animator, only clears the view. This way each finish is dispatched
            // once.
            if (!mRunning.remove(this)) {
                return;
            }
            if (mKind == 0) {
                dispatchRemoveFinished(mHolder);
            } else if (mKind == 1) {
                dispatchMoveFinished(mHolder);
            } else {
                dispatchAddFinished(mHolder);
            }
            dispatchFinishedWhenDone();
        }

        @Override
        public void onAnimationCancel(View view) {
            // Only clears the view; the finish is left to onAnimationEnd.
            ViewHelper.clear(view);
        }
    }
}
