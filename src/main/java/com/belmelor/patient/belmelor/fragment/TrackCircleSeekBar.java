/*
 * Draws a semicircular gauge: a light-gray 120-degree track, a progress arc over it, a triangular
 * needle with a round hub, and two text labels. The constructors run init, which reads the XML
 * styled attributes through initAttributes and then builds the paints from the stroke width and
 * colors that were read. onMeasure sizes the view and sets the arc rectangle and
 * mTranslationOffset, which onDraw uses. upDateArc sets the sweep angle, the label and the value
 * returned by getValue, then requests a redraw. Saved state keeps only mAngle, in a Bundle
 * together with the parent state.
 */
package com.belmelor.patient.belmelor.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.helper.FloatPoint;
import com.belmelor.patient.belmelor.helper.Log;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * create for show circular seekBar
 */

public class TrackCircleSeekBar extends View {

    private static final String TAG = TrackCircleSeekBar.class.getSimpleName();
    private static final String STATE_PARENT = "parent";
    private static final String STATE_ANGLE = "angle";

    //Default values for our circular slider
    public static final int MAX_POINT_DEF_VALUE = 100;
    public static final float POINTER_RADIUS_DEF_VALUE = 8.0f;
    public static final int START_ANGLE_DEF_VALUE = 0;
    private static final int END_WHEEL_DEFAULT_VALUE = 360;

    /**
     * Radius of the needle hub and the fixed hub center, in canvas units after the translation in
     * onDraw; y 30 matches the +30 shift of the arc rectangle in onMeasure.
     */
    private static final float RADIUS_OF_CIRCLE = 8.0f;
    private static final float CENTER_OF_ARC_X = -5.0f;
    private static final float CENTER_OF_ARC_Y = 30.0f;

    /**
     * Bounds of the track and progress arcs, centered on (0, 30) relative to the translated
     * origin; set in onMeasure.
     */
    private RectF mColorWheelRectangle = new RectF();

    private Paint mColorWheelPaint;
    private Paint mPointerHaloPaint;
    private Paint mArcColor;
    private Paint mTextPaint;
    private int mColorWheelStrokeWidth;
    private float mPointerRadius;
    /**
     * Half of the smaller measured side; onDraw moves the canvas origin here and derives the
     * needle length and label positions from it.
     */
    private float mTranslationOffset;
    private float mAngle;

    //Attribute variables
    private int max = MAX_POINT_DEF_VALUE;
    private int start_arc = START_ANGLE_DEF_VALUE;
    private int wheel_color;
    private int pointer_color;
    private int pointer_halo_color;
    private String text = "0";
    /**
     * Label drawn next to the gauge; stays null until upDateArc runs, and onDraw then shows "60".
     */
    private String mUpdateText;
    private RectF mColorCenterHaloRectangle = new RectF();
    /**
     * Degrees of the colored progress arc, measured from the 210-degree start of the track.
     */
    private float mUpdateSweepAngle = 0;
    private int end_wheel;


    public TrackCircleSeekBar(Context context) {
        super(context);
        init(null, 0);
    }

    public TrackCircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    /**
     * @param attrs    Attribute of circular seek bar
     * @param defStyle define style of circular seek bar
     */
    public TrackCircleSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * @param startAngle Calculating start of the point.
     * @return returning the value
     */
    private int calculateValueFromAngle(float startAngle) {
        // Maps an angle to a value as max times the fraction (angle - start_arc) / (end_wheel -
        // start_arc); the divisor is a float, so an angle equal to start_arc gives k = infinity
        // and a result of 0. Example with defaults 0 and 360, max 100 and angle 90: k = 4, result
        // 25.
        Log.d(TAG, "calculateValueFromAngle()");
        //Formula
        float k = ((end_wheel - start_arc) / (startAngle - start_arc));
        return ((int) (max / k));
    }

    /**
     * @param attrs    initialize attributes
     * @param defStyle init def style
     */
    private void init(AttributeSet attrs, int defStyle) {
        // initAttributes must run before the paints are built, because the stroke width and colors
        // it sets are read below; the TypedArray is recycled once it has been read.
        Log.d(TAG, "init()");

        // Load attributes from XML
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TrackCircleSeekBar, defStyle, 0);
        initAttributes(a);
        a.recycle();

        // Set up the paint for the circular caliber
        mColorWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Gray track, drawn under the colored arc with the same stroke width.
        mColorWheelPaint.setColor(Color.LTGRAY);
        mColorWheelPaint.setStyle(Paint.Style.STROKE);
        mColorWheelPaint.setStrokeWidth(mColorWheelStrokeWidth);


        // Set up the paint for the word line graph
        mPointerHaloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointerHaloPaint.setColor(pointer_halo_color);
        mPointerHaloPaint.setStrokeWidth(5f);

        // Set up the paint for the word vertical graph
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTextPaint.setTextAlign(Paint.Align.LEFT);

        mTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_28sp));

        // Set up the paint for the lRounded end
        Paint mPointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointerPaint.setStrokeWidth(mPointerRadius);
        mPointerPaint.setColor(pointer_color);


        // Set up the paint for the arc
        mArcColor = new Paint(Paint.ANTI_ALIAS_FLAG);
        mArcColor.setColor(wheel_color);
        mArcColor.setStyle(Paint.Style.STROKE);
        mArcColor.setStrokeWidth(mColorWheelStrokeWidth);

        // Paints are not created in onDraw, so changes to attributes after construction do not
        // reach the drawing.
        invalidate();
    }

    /**
     * @param a Returning the attributes for circular seek bar
     */
    private void initAttributes(TypedArray a) {
        Log.d(TAG, "initAttributes()");
        // The wheel size is read with getInteger; when it is absent the default is a pixel offset
        // from resources.
        mColorWheelStrokeWidth = a.getInteger(R.styleable.TrackCircleSeekBar_wheel_size, getResources().getDimensionPixelOffset(R.dimen.space_large56));
        mPointerRadius = a.getDimension(R.styleable.TrackCircleSeekBar_pointer_radius, RADIUS_OF_CIRCLE);
        max = a.getInteger(R.styleable.TrackCircleSeekBar_max, MAX_POINT_DEF_VALUE);
        String pointerColorText = a.getString(R.styleable.TrackCircleSeekBar_pointer_color);
        String haloColorText = a.getString(R.styleable.TrackCircleSeekBar_pointer_halo_color);
        String wheelColorText = a.getString(R.styleable.TrackCircleSeekBar_wheel_color);
        start_arc = a.getInteger(R.styleable.TrackCircleSeekBar_start_arc, START_ANGLE_DEF_VALUE);
        end_wheel = a.getInteger(R.styleable.TrackCircleSeekBar_end_wheel, END_WHEEL_DEFAULT_VALUE);

        // Each color string goes through Color.parseColor; a string that fails to parse is
        // reported to Crashlytics and falls back to CYAN, while an absent pointer color gives CYAN
        // and an absent halo or wheel color gives DKGRAY.
        if (pointerColorText != null) {
            try {
                pointer_color = Color.parseColor(pointerColorText);
            } catch (IllegalArgumentException iae) {
                FirebaseCrashlytics.getInstance().recordException(iae);
                pointer_color = Color.CYAN;
            }
        } else {
            pointer_color = Color.CYAN;
        }

        if (haloColorText != null) {
            try {
                pointer_halo_color = Color.parseColor(haloColorText);
            } catch (IllegalArgumentException iae) {
                //Bug while parsing the color
                FirebaseCrashlytics.getInstance().recordException(iae);
                pointer_halo_color = Color.CYAN;
            }
        } else {
            pointer_halo_color = Color.DKGRAY;
        }

        if (wheelColorText != null) {
            try {
                wheel_color = Color.parseColor(wheelColorText);
            } catch (IllegalArgumentException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                wheel_color = Color.CYAN;
            }
        } else {
            wheel_color = Color.DKGRAY;
        }
    }

    /**
     * @param angle Getting the angle for letting know the value for that point
     */
    private void setTextFromAngle(int angle) {
        // Stores the number as text, and getValue parses it back.
        Log.d(TAG, "setTextFromAngle()");
        text = String.valueOf(angle);
    }


    private void updatePointerPosition() {
    }

    public int getValue() {
        Log.d(TAG, "getValue()");
        // text holds the count that the arc shows, 0 until upDateArc or a restore sets it.
        return Integer.valueOf(text);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        Log.d(TAG, "onDraw()");
        // Translate the dial positions to the correct quadrant.
        canvas.translate(mTranslationOffset, mTranslationOffset);
        // Draw the colored arc within the circular caliber.
        canvas.drawArc(mColorWheelRectangle, 210, 120, false, mColorWheelPaint);
        // The progress arc starts at the same 210 degrees as the track, so a sweep of 120 fills
        // the whole track.
        canvas.drawArc(mColorWheelRectangle, 210, mUpdateSweepAngle, false, mArcColor);
        Log.d("Sweep Angle  :,", " " + mUpdateSweepAngle);


        // In the sin/cos form used below, an angle of 300 + sweep points in the same direction as
        // the Android arc angle 210 + sweep, so the needle tip follows the end of the progress
        // arc. The base corners use 300 + sweep and 480 + sweep, 90 degrees on either side of that
        // direction.
        float radian1 = (float) Math.toRadians(300+mUpdateSweepAngle);
        float radian2 = (float) Math.toRadians(480+mUpdateSweepAngle);
        float radian2X = (float) Math.sin(radian2);
        float radian3X = (float) Math.cos(radian2);

        float radian3Y = (float) Math.sin(radian1);
        float radian3Y1 = (float) Math.cos(radian1);


        Log.d("Radian1 :,", " " + radian1);
        Log.d("Radian2 :,", " " + radian3Y);
        Log.d("Radian3 :,", " " + radian3Y1);


        FloatPoint[] floatCircleArr = new FloatPoint[3];
        for (int i = 0; i < floatCircleArr.length; i++) {
            floatCircleArr[i] = new FloatPoint();
        }
        // One dp in pixels, taken off the needle length.
        int pixel = 1;
        float density = getResources().getDisplayMetrics().density * pixel;
        // Needle tip: from the hub center, out by (mTranslationOffset + 20 - one dp) toward the
        // end of the arc. At sweep 0: sin 300 = -0.866 and cos 300 = 0.5, so the tip lies up and
        // to the left, at the 210-degree start.
        float y = (float) (CENTER_OF_ARC_Y - ((mTranslationOffset + 20) - density) * Math.cos(radian1));
        float x = (float) (CENTER_OF_ARC_X + ((mTranslationOffset + 20) - density) * Math.sin(radian1));

        // The two base corners lie on the hub circle at right angles to the needle, so the
        // triangle's base has the width of the hub diameter.
        floatCircleArr[0].x = CENTER_OF_ARC_X + RADIUS_OF_CIRCLE * radian3Y1;
        floatCircleArr[0].y = CENTER_OF_ARC_Y + RADIUS_OF_CIRCLE * radian3Y;

        floatCircleArr[1].x = CENTER_OF_ARC_X + RADIUS_OF_CIRCLE * radian3X;
        floatCircleArr[1].y = CENTER_OF_ARC_Y + RADIUS_OF_CIRCLE * radian2X;
        Log.d("Cordinate X:", "" + floatCircleArr[0].x);
        Log.d("Cordinate Y:", "" + floatCircleArr[0].y);

        floatCircleArr[2].x = x;
        floatCircleArr[2].y = y;
        Log.d("Cordinate X1:", "" + floatCircleArr[2].x);
        Log.d("Cordinate Y1:", "" + floatCircleArr[2].y);

        // Joins base, base and tip into a closed triangle.
        Path path = new Path();
        path.setLastPoint(floatCircleArr[0].x, floatCircleArr[0].y);
        for (int i = 1; i < floatCircleArr.length; ++i) {
            path.lineTo(floatCircleArr[i].x, floatCircleArr[i].y);
        }
        path.close();

        // mPointerHaloPaint keeps the default fill style, so the triangle and hub are drawn as
        // solid shapes.
        canvas.drawPath(path, mPointerHaloPaint);
        canvas.drawCircle(CENTER_OF_ARC_X, CENTER_OF_ARC_Y, RADIUS_OF_CIRCLE, mPointerHaloPaint);


        // Only until the first upDateArc call is the label this placeholder.
        if (mUpdateText == null) {
            mUpdateText = "60";
        }

        double angle1 = (double) 15 * (Math.PI / (180));
        // Both labels sit 15 degrees above the horizontal through the translated origin: the
        // progress value to the right, "0" to the left.
        canvas.drawText(mUpdateText, (float) ((mTranslationOffset - getResources().getDimensionPixelOffset(R.dimen.dimen_40dp)) * Math.cos(angle1)), -(float) ((mTranslationOffset - getResources().getDimensionPixelOffset(R.dimen.dimen_40dp)) * Math.sin(angle1)), mTextPaint);
        canvas.drawText("0", -(float) ((mTranslationOffset - getResources().getDimensionPixelOffset(R.dimen.dimen_12dp)) * Math.cos(angle1)), -(float) ((mTranslationOffset - getResources().getDimensionPixelOffset(R.dimen.space_large56)) * Math.sin(angle1)), mTextPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is the smaller measured side and the height is half of it plus 40. Example:
        // 600 by 800 gives min 600, a 600 by 340 view, an offset of 300 and, with pointer radius
        // 8, an arc diameter value of 292. The rectangle is then (-292, -262) to (292, 322).
        Log.d(TAG, "onMeasure()");

        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        Log.d("Height :", height + " ," + width);

        int min = Math.min(width, height);
        /**
         * Setting the Dimension for the view in which we will draw the arc
         */
        setMeasuredDimension(min, (min + 80) / 2);

        mTranslationOffset = min * 0.5f;
        Log.i("draw", String.valueOf(mTranslationOffset));
        // Pulling the arc in by the pointer radius keeps its stroke from reaching the view edge.
        float arcDiameter = mTranslationOffset - mPointerRadius;
        mColorWheelRectangle.set(-arcDiameter, -arcDiameter + 30, arcDiameter, arcDiameter + 30);
        mColorCenterHaloRectangle.set(-mPointerRadius / 2, -mPointerRadius / 2, mPointerRadius / 2, mPointerRadius / 2);
    }


    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects the Bundle built by onSaveInstanceState, with the parent state under
        // STATE_PARENT.
        Log.d(TAG, "onRestoreInstanceState()");
        Bundle savedState = (Bundle) state;

        Parcelable superState = savedState.getParcelable(STATE_PARENT);
        super.onRestoreInstanceState(superState);

        mAngle = savedState.getFloat(STATE_ANGLE);
        // The text is computed from angle 0 and not from the restored mAngle; with start_arc 0 and
        // end_wheel 360 this gives k = infinity, so text becomes "0".
        setTextFromAngle(calculateValueFromAngle(0));
        updatePointerPosition();

    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Log.d(TAG, "onSaveInstanceState()");
        Parcelable superState = super.onSaveInstanceState();

        // The parent state and mAngle are wrapped in one Bundle so that onRestoreInstanceState can
        // separate them again.
        Bundle state = new Bundle();
        state.putParcelable(STATE_PARENT, superState);
        state.putFloat(STATE_ANGLE, mAngle);
        return state;
    }

    /**
     * @param progress   value shown as the label at the end of the arc
     * @param MaxAllowed scales the sweep angle of the arc
     */
    public void upDateArc(int progress, int MaxAllowed) {
        // Sets the label to progress and getValue to MaxAllowed, then invalidates so that onDraw
        // picks up the new sweep.
        Log.d(TAG, "upDateArc()");
        mUpdateSweepAngle = 0;
        mUpdateText = String.valueOf(progress);
        // progress must not be zero. 120 / progress is integer division, so 120 / 50 gives 2, not
        // 2.4. Example: progress 60 and MaxAllowed 45 give 2 * 45 = 90 degrees; progress 60 and
        // MaxAllowed 60 give 120, which fills the track.
        float value = 120 / progress;
        value = value * MaxAllowed;
        mUpdateSweepAngle = value;
        // getValue returns MaxAllowed, while the drawn label shows progress.
        setTextFromAngle(MaxAllowed);
        invalidate();
    }
}
