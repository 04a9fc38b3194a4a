/*
 * Resets every transform property of a view to its default so that a reused view shows no leftover
 * animation state.
 */
package com.belmelor.patient.belmelor.animator.internal;

import android.view.View;

import androidx.core.view.ViewCompat;

@SuppressWarnings("unused")
public final class ViewHelper {

  public static void clear(View v) {
    ViewCompat.setAlpha(v, 1);
    ViewCompat.setScaleY(v, 1);
    ViewCompat.setScaleX(v, 1);
    ViewCompat.setTranslationY(v, 0);
    ViewCompat.setTranslationX(v, 0);
    ViewCompat.setRotation(v, 0);
    ViewCompat.setRotationY(v, 0);
    ViewCompat.setRotationX(v, 0);
    // The pivot returns to the centre of the last measured size; integer division drops the half
    // pixel on odd sizes.
    ViewCompat.setPivotY(v, v.getMeasuredHeight() / 2);
    ViewCompat.setPivotX(v, v.getMeasuredWidth() / 2);
    // Also clears the interpolator and start delay kept by the view's shared animator.
    ViewCompat.animate(v).setInterpolator(null).setStartDelay(0);
  }
}
