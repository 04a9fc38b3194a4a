/*
 * Draws a filled triangular arrowhead whose tip position and heading are set through
 * setAttributes. MergeAnimation updates these values on every frame. onDraw configures the paint
 * and, when the draw flag is set, calculate builds and draws the triangle. setAttributes does not
 * invalidate, so the caller must request the redraw.
 */
package com.belmelor.patient.belmelor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.belmelor.patient.belmelor.R;

public class CustomArrowView extends View {

    private static final String TAG = CustomArrowView.class.getSimpleName();

    private Paint paint;

    private float x1;

    private float y1;

    private float mAngle;

    private boolean mDrawView;

    public CustomArrowView(Context context) {
        super(context);

        paint = new Paint();
    }

    public CustomArrowView(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);

        paint = new Paint();
    }

    public CustomArrowView(Context context, @Nullable AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);

        paint = new Paint();
    }

    /**
     * The tip is at (x1, y1), and the other two corners lie at distance h along mAngle + 120° and
     * mAngle + 60° in radians. This forms an equilateral triangle with side h. For example, with
     * angle 0 and h = 10, the corners are (x1 − 5, y1 + 8.66) and (x1 + 5, y1 + 8.66).
     */
    private void calculate(Canvas canvas) {

        float initAngle = mAngle;

        // The side length is the resource dimension in pixels.
        float h = getResources().getDimension(R.dimen.favorite_layout_height);

        float x2, y2;
        x2 = (float)(x1 + h * Math.cos((float) (initAngle + 2 * Math.PI / 3)));
        y2 = (float)(y1 + h *  Math.sin((float) (initAngle + 2 * Math.PI / 3)));

        float x3, y3;
        x3 = (float)(x1 + h * Math.cos((float) (initAngle + Math.PI / 3)));
        y3 = (float)(y1 + h * Math.sin((float) (initAngle + Math.PI / 3)));

        Path arrowCustom = new Path();
        arrowCustom.moveTo(x1, y1);
        arrowCustom.lineTo(x2, y2);
        arrowCustom.lineTo(x3, y3);
        arrowCustom.lineTo(x1, y1);
        arrowCustom.close();

        canvas.drawPath(arrowCustom, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        paint.setStrokeWidth(2f);
        paint.setColor(getResources().getColor(R.color.replaced_primary_dark_color));
        paint.setAntiAlias(true);
        // FILL_AND_STROKE with a 2-pixel stroke fills the triangle and makes its outline slightly
        // larger than the computed corners.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        if(mDrawView) {
            calculate(canvas);
        }
    }

    /**
     * The angle is in radians, as calculate passes it straight to Math.cos and Math.sin.
     */
    public void setAttributes(float x, float y, float angle, boolean draw) {
        x1 = x;
        y1 = y;
        mAngle = angle;
        mDrawView = draw;
    }
}
