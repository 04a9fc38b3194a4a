/*
 * Draws a loading indicator of concentric arcs around a fixed dashed ring, with one of two icons
 * in the middle chosen by a connectivity flag. The outer and inner arcs spin in opposite
 * directions. The constructors set a default outer radius of 200, and the attribute constructor
 * may replace it; init then derives every other radius and rectangle from that value. onDraw draws
 * one frame, advances the rotation by 2 degrees and requests the next frame only while the
 * connection flag is true. stopAnimation makes later draws paint nothing, and restartView runs
 * init again to rebuild the geometry and flags.
 */
package com.belmelor.patient.belmelor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.ConfirmAppointmentActivity;
import com.belmelor.patient.belmelor.helper.Log;

public class CircularAnimatedLoader extends View {
    private float radiusOuterCircle;
    private float radiusMiddleCircle;
    private float radiusInnerCircle;
    private float radiusInnerBitmapCircle;
    /**
     * Grows by 2 on every drawn frame and is never wrapped or reset, not even by init. drawArc
     * accepts any start angle.
     */
    float rotationAngle;
    boolean isAnimating;
    boolean isInternetAvailable;

    Paint arcPaint;
    Paint dashedPaint;
    private float cx;
    private float cy;
    private float radius;
    private float x1Rect1;
    private float y1Rect1;
    private float x4Rect1;
    private float y4Rect1;
    private float x1Rect2;
    private float y1Rect2;

    private RectF mRectInnerBitmap;
    private RectF mRectLowerBitmap;

    private float x4Rect2;
    private float y4Rect2;
    private Context mContext;

    Bitmap connectionBitmap;
    Bitmap failedConnectionBitmap;

    private final int TRANSPARENTCOLOR = Color.parseColor("#CCFF0000");

    public CircularAnimatedLoader(Context context) {
        super(context);
        dashedPaint = new Paint();
        Path path = new Path();

        arcPaint = new Paint();
        path = new Path();

        rotationAngle = 0;

        radiusOuterCircle = 200;
        cx = 200;
        cy = 200;
        radius = 200;

        mContext = context;

        init();
    }

    public CircularAnimatedLoader(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);

        dashedPaint = new Paint();
        Path path = new Path();

        arcPaint = new Paint();
        path = new Path();

        rotationAngle = 0;

        cx = 200;
        cy = 200;
        radius = 200;
        radiusOuterCircle = 200;

        mContext = context;

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attributeSet,
                R.styleable.CircularAnimatedLoader,
                0, 0);

        try{
            // Index 0 reads the first attribute of the CircularAnimatedLoader styleable as a pixel
            // dimension, falling back to 200. The finally block recycles the array even if the
            // read throws.
            radiusOuterCircle = typedArray.getDimension(0, 200);
        } finally {
            typedArray.recycle();
        }

        // init has to run after radiusOuterCircle has its final value, because all derived sizes
        // are computed from it.
        init();
    }

    public CircularAnimatedLoader(Context context, @Nullable AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);

        dashedPaint = new Paint();
        Path path = new Path();

        arcPaint = new Paint();
        path = new Path();

        rotationAngle = 0;

        radiusOuterCircle = 200;
        cx = 200;
        cy = 200;
        radius = 200;

        mContext = context;

        init();
    }

    /**
     * Only switches the view to a hardware layer; it does not erase anything itself.
     */
    private void clearCanvas() {
        setLayerType( View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * With the default outer radius of 200, init gives cx = cy = 208, a middle radius of 178, an
     * inner radius of 161 and a failed-icon radius of 144.
     */
    private void drawInnerCircle(Canvas canvas) {
        RectF rectOuterCircle = new RectF(cx - radiusOuterCircle, cy - radiusOuterCircle,
                cx + radiusOuterCircle, cy + radiusOuterCircle);

        RectF rectCircleInner = new RectF(cx - radiusInnerCircle, cy - radiusInnerCircle,
                cx + radiusInnerCircle, cy + radiusInnerCircle);

        RectF rectCircleMiddle = new RectF(cx - radiusMiddleCircle, cy - radiusMiddleCircle,
                cx + radiusMiddleCircle, cy + radiusMiddleCircle);

        RectF rectCircleBitmapInner = new RectF(cx - radiusInnerBitmapCircle, cy - radiusInnerBitmapCircle,
                cx + radiusInnerBitmapCircle, cy + radiusInnerBitmapCircle);

        //draw the rotating outer and inner arcs
        canvas.drawArc(rectOuterCircle, 0 + rotationAngle, 150, false, arcPaint);
        canvas.drawArc(rectOuterCircle, 180 + rotationAngle, 90, false, arcPaint);
        canvas.drawArc(rectOuterCircle, 300 + rotationAngle, 30, false, arcPaint);

        canvas.drawArc(rectCircleInner, 15 - rotationAngle, 90, false, arcPaint);
        canvas.drawArc(rectCircleInner, 130 - rotationAngle, 50, false, arcPaint);
        canvas.drawArc(rectCircleInner, 210 - rotationAngle, 90, false, arcPaint);

        // The dashed middle arcs use fixed angles, so this ring stays still while the others
        // rotate.
        canvas.drawArc(rectCircleMiddle, -45f, 135f, false, dashedPaint);
        canvas.drawArc(rectCircleMiddle, 105f, 65f, false, dashedPaint);
        canvas.drawArc(rectCircleMiddle, 195f, 40f, false, dashedPaint);
        canvas.drawArc(rectCircleMiddle, 255f, 30f, false, dashedPaint);

        // The connected icon goes into the precomputed mRectInnerBitmap, while the failed icon is
        // scaled into the square around the icon circle.
        if(isInternetAvailable) {
            canvas.drawBitmap(connectionBitmap, null, mRectInnerBitmap, arcPaint);
        } else {
            canvas.drawBitmap(failedConnectionBitmap, null, rectCircleBitmapInner, arcPaint);
        }
    }

    /**
     * Rasterizes a drawable into a square ARGB bitmap. Below API 21 the drawable is wrapped and
     * mutated through DrawableCompat before drawing.
     */
    private Bitmap getBitmapFromVectorDrawable(int drawableId) {
        float scale = mContext.getResources().getDisplayMetrics().density;

        Drawable drawable = ContextCompat.getDrawable(mContext, drawableId);
        if (Build.VERSION.SDK_INT < 21) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }

        // The size is 224 dp whatever the radius; at density 2 that is 448 px. drawBitmap later
        // scales the bitmap into its destination rectangle.
        int wi = (int)(224 * scale);
        Bitmap bitmap = Bitmap.createBitmap(wi,
                wi, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;

    }

    /**
     * Resets both flags to true and recomputes all geometry and both bitmaps from
     * radiusOuterCircle.
     */
    private void init() {
        isAnimating = true;
        isInternetAvailable = true;

        // The 8-pixel margin keeps the 5-pixel outer stroke, which extends 2.5 pixels past the
        // radius, inside the view's top and left edges.
        cx = radiusOuterCircle + 8;
        cy = radiusOuterCircle + 8;

        // Both ring gaps scale with the outer radius, at 22/200 and 17/200 of it.
        radiusMiddleCircle = radiusOuterCircle - ((22 * radiusOuterCircle) / 200);
        radiusInnerCircle = radiusMiddleCircle - ((17 * radiusOuterCircle) / 200);
        radiusInnerBitmapCircle = 0.72f * radiusOuterCircle;

        // With R = 200, the half-width is 200 × 0.8 × 0.9 = 144, so the box spans 64 to 352
        // across. It runs from 64 at the top to 208 + 174.4 × 0.9 ≈ 365 at the bottom, so it
        // extends further below the center than above.
        x1Rect1 = cx - (radiusOuterCircle * 0.8f) * 0.9f;
        y1Rect1 = cy - (radiusOuterCircle * 0.8f) * 0.9f;
        x4Rect1 = cx + (radiusOuterCircle * 0.8f) * 0.9f;
        y4Rect1 = cy + (radiusOuterCircle - (radiusOuterCircle * 0.128f)) * 0.9f;
        mRectInnerBitmap = new RectF(x1Rect1, y1Rect1, x4Rect1, y4Rect1);

        Log.d(ConfirmAppointmentActivity.class.getName(), "Print RadiusInnerCircle, BitmapCircle, OuterCircle "
                + radiusInnerCircle + " " + radiusInnerBitmapCircle);

        // With R = 200 this gives x4 = 368 and y4 = 385.6, and then x1 ≈ 326.7 and y1 ≈ 358.9.
        x4Rect2 = cx + ((4 * radiusOuterCircle) / 5);
        y4Rect2 = cy + radiusOuterCircle - ((14 * radiusOuterCircle) / 125);

        x1Rect2 = x4Rect2 - (33.04f  * radiusOuterCircle) / 160;
        y1Rect2 = y4Rect2 - radiusOuterCircle * 0.1335f;

        mRectLowerBitmap = new RectF(x1Rect2, y1Rect2, x4Rect2, y4Rect2);

        //create dashed line
        dashedPaint.setColor(Color.WHITE);
        dashedPaint.setStyle(Paint.Style.STROKE);
        dashedPaint.setStrokeWidth(5);
        dashedPaint.setStrokeCap(Paint.Cap.ROUND);
        // The dashes are 10 px on and 15 px off, starting at phase 0.
        DashPathEffect dashPath = new DashPathEffect(new float[]{10,15}, (float)0);
        dashedPaint.setPathEffect(dashPath);

        arcPaint.setColor(Color.WHITE);
        arcPaint.setStrokeWidth(5);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        // setFlags replaces all of the paint's flags, leaving only anti-aliasing set.
        arcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStrokeJoin(Paint.Join.ROUND);

        // Because both bitmaps are recreated on every init, each restartView rasterizes them
        // again.
        connectionBitmap = getBitmapFromVectorDrawable(R.drawable.ic_clinic_connection);
        failedConnectionBitmap = getBitmapFromVectorDrawable(R.drawable.ic_clinic_connection_failed);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // When isAnimating is false, the frame is left empty and no further frame is requested.
        if(isAnimating) {
            drawInnerCircle(canvas);
            rotationAngle += 2;

            // The view schedules its own next frame here. Once the connection flag is false, the
            // loop stops after this frame, and setting the flag back to true does not restart it
            // unless something invalidates the view.
            if(isInternetAvailable) {
                invalidate();
            }
        }
    }

    /**
     * init itself calls no invalidate, and rotationAngle keeps its value, so the arcs resume from
     * their last angle.
     */
    public void restartView() {
        clearCanvas();
        init();

    }

    public void setIsInternetAvailable(boolean isAvailable) {
        isInternetAvailable = isAvailable;
    }

    public void stopAnimation() {
        isAnimating = false;
    }
}
