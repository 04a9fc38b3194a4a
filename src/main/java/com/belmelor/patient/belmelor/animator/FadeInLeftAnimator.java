/*
 * Supplies BaseItemAnimator's add and remove steps. An added view starts offset to the left and
 * transparent, then animates back to rest. A removed view animates toward the same offset while
 * fading out.
 */
package com.belmelor.patient.belmelor.animator;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Items fade in from a quarter of their width to the left, and fade out the same way.
 */
public class FadeInLeftAnimator extends BaseItemAnimator {

    @Override
    protected void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
        // The offset is a quarter of the root view's width, for example -270 px for a root 1080 px
        // wide.
        holder.itemView.setTranslationX(-holder.itemView.getRootView().getWidth() * .25f);
        holder.itemView.setAlpha(0);
    }

    @Override
    protected void animateAddImpl(RecyclerView.ViewHolder holder, ViewPropertyAnimatorListener listener) {
        ViewCompat.animate(holder.itemView).translationX(0).alpha(1)
                .setDuration(getAddDuration()).setListener(listener).start();
    }

    @Override
    protected void animateRemoveImpl(RecyclerView.ViewHolder holder, ViewPropertyAnimatorListener listener) {
        ViewCompat.animate(holder.itemView).translationX(-holder.itemView.getRootView().getWidth() * .25f)
                .alpha(0).setDuration(getRemoveDuration()).setListener(listener).start();
    }
}
