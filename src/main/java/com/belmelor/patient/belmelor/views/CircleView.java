/*
 * Draws an outlined circle whose center, radius and visibility are set from outside through
 * setData. setData stores the values and invalidates the view. On each pass, onDraw reconfigures
 * the shared paint and then draws the circle only when the draw flag is true.
 */
package com.belmelor.patient.belmelor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.belmelor.patient.belmelor.R;

public class CircleView extends View {

    private static final String TAG = CircleView.class.getSimpleName();

    /**
     * A single Paint is reused for every draw; the constructors only create it, and onDraw resets
     * its stroke, color and style each time.
     */
    private Paint paint;

    private int mCenterX;

    private int mCenterY;

    private float mRadius;

    /**
     * Defaults to false, so nothing is drawn until setData passes true.
     */
    private boolean mDrawCircle;

    public CircleView(Context context) {
        super(context);
        paint = new Paint();
    }

    public CircleView(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);

        paint = new Paint();
    }

    /**
     * Draw the circle with the stored radius and center, if drawing is enabled.
     *
     * @param canvas Canvas object to draw the circle.
     */
    @Override
    protected void onDraw(Canvas canvas){
        Log.d(TAG, "onDraw");
        paint.setStrokeWidth(3f);
        paint.setColor(getResources().getColor(R.color.colorPrimaryDark));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        Log.d(TAG, "radius: " + mRadius + " x: " + mCenterX + " y: " + mCenterY);

        if(mDrawCircle) {
            canvas.drawCircle( (float)mCenterX, (float)mCenterY, mRadius, paint);
        }
    }

    /**
     * Coordinates are in this view's pixel space. The invalidate call is what makes the new values
     * appear, because onDraw reads only these fields.
     */
    public void setData(float radius, int centerX, int centerY, boolean drawCircle) {
        Log.d(TAG, "set data to draw circle view");
        mRadius = radius;
        mCenterX = centerX;
        mCenterY = centerY;
        mDrawCircle = drawCircle;
        invalidate();
    }
}
