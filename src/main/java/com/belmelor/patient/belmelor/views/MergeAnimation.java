/*
 * Moves a CustomArrowView once around a circle per run, starting at 135°, and zooms two text views
 * when the arrow passes set angles. applyTransformation maps the interpolated time to an angle and
 * computes the point on the circle. It passes that point and angle to the arrow and translates by
 * the step from the previous point. The zoom flags are never reset, so each zoom fires at most
 * once per instance.
 */
package com.belmelor.patient.belmelor.views;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.belmelor.patient.belmelor.helper.Log;

public class MergeAnimation extends Animation {

    private static final String TAG = MergeAnimation.class.getSimpleName();

    private TextView mFromTextView;

    private TextView mToTextView;

    private float prevX;

    private float prevY;

    private View view;

    private float radius;

    private float cx;

    private float cy;

    private boolean mToViewZoomed;
    private boolean mFromViewZoomed;


    public MergeAnimation(View view, float radius, float cx, float cy,
                          TextView from, TextView to) {
        this.view = view;
        // Only half of the given radius is used for the path.
        this.radius = radius/2;
        this.cx = cx;
        this.cy = cy;

        // Presets the previous point to the 135° position. With cos 135° ≈ −0.707, this gives (cx
        // + 1.414r, cy − 1.414r); for r = 50 that is about (cx + 70.7, cy − 70.7).
        double startRad = Math.toRadians(135);
        prevX = (float) (cx - this.radius * Math.cos(startRad) + this.radius * Math.sin(Math.PI / 4));
        prevY = (float) (cy - this.radius * Math.sin(startRad) - this.radius * Math.cos(Math.PI / 4));

        mFromTextView = from;
        mToTextView = to;

        mFromViewZoomed = mToViewZoomed = false;
    }

    /**
     * Each single-value holder animates from the current scale to 1.2 over 610 ms. One reversed
     * repeat then brings it back, so the pulse lasts 1220 ms.
     */
    private void zoomView(TextView textView) {
        ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(textView,
                PropertyValuesHolder.ofFloat("scaleX", 1.2f),
                PropertyValuesHolder.ofFloat("scaleY", 1.2f));
        scaleDown.setDuration(610);
        scaleDown.setRepeatCount(1);
        scaleDown.setRepeatMode(ObjectAnimator.REVERSE);

        scaleDown.start();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Time 0 to 1 maps to 135° to 495°, which the modulo folds back into 0–360. The 280–300
        // window is reached at about times 0.40 to 0.46, and the 115–135 window at about 0.94 to
        // just before 1.
        float angle = 135 + 360 * interpolatedTime;
        float realAngle = angle % 360;
        float rad = (float) Math.toRadians(realAngle);

        if(interpolatedTime != 0 && (realAngle > 280 &&
                realAngle < 300)) {
            // Many frames fall inside a window, so the flag keeps the zoom from restarting on each
            // of them.
            if(!mToViewZoomed) {
                zoomView(mToTextView);
                mToViewZoomed = true;
            }
        } else if(interpolatedTime != 0 &&
                (realAngle > 115 && realAngle < 135)) {

            if(!mFromViewZoomed) {
                zoomView(mFromTextView);
                mFromViewZoomed = true;
            }
        }

        Log.d(TAG, "angleDeg: " + realAngle + " angleRad: " + rad + " interpolatedTime: " + interpolatedTime);


        // The position on the circle around (cx, cy) depends only on the angle, which changes with time.
        float newX = (float) ((cx - radius * Math.cos(rad) + radius * Math.sin(Math.PI / 4)));
        float newY = (float) ((cy - radius * Math.sin(rad) - radius * Math.cos(Math.PI / 4)));

        // The translation is previous minus new position. prevX and prevY start at the 135° position,
        // so the first frame's offset is about zero.
        float addX = prevX - newX;
        float addY = prevY - newY;

        prevX = newX;
        prevY = newY;

        ((CustomArrowView) view).setAttributes(newX, newY, rad, true);
        transformation.getMatrix().setTranslate(addX, addY);
        // setAttributes does not redraw the arrow, so this call queues a redraw that picks up the
        // new tip and angle.
        view.postInvalidate();
    }


    /**
     * Left empty, so no size-based setup happens; the path depends only on the constructor
     * arguments.
     */
    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
    }


    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
