/*
 * Draws a circular time dial with two draggable pointers, BM and AM, over a ring of hour labels
 * and small dots, and reports each snapped pointer move to a listener. Each pointer is held twice:
 * as a dial value in mRadians1 or mRadians2, and as a drawing angle in radians in mAngle1 or
 * mAngle2. updatePointerPosition turns those angles into centre-relative x/y offsets that onDraw
 * reads. Touch moves convert the finger angle into the dial-value scale, snap the pointer on that
 * side of the pointers' midpoint to a neighbouring dialValue entry, and notify the listener. A
 * separate single-value path (setValue, getValue, ACTION_DOWN and saved state) keeps mAngle,
 * arc_finish_radians and text in step, and passFragmentReference and setDialerShiftHeading must be
 * called before touch moves and the first draw.
 */
package com.belmelor.patient.belmelor.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.helper.FloatPoint;
import com.belmelor.patient.belmelor.helper.Log;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class HoloCircleSeekBarView extends View {

    /**
     * Default for end_wheel; with the default start of 0, calculateValueFromAngle(360) returns
     * max.
     */
    private static final int END_WHEEL_DEFAULT_VALUE = 360;
    /**
     * Default stroke width for mMainArc when the wheel_size attribute is absent.
     */
    public static final int COLOR_WHEEL_STROKE_WIDTH_DEF_VALUE = 8;
    /**
     * Default for max, the value reported once the angle reaches end_wheel.
     */
    public static final int MAX_POINT_DEF_VALUE = 100;
    /**
     * Default for start_arc; an angle equal to it makes calculateValueFromAngle return 0.
     */
    public static final int START_ANGLE_DEF_VALUE = 0;
    private static final String TAG = HoloCircleSeekBarView.class.getSimpleName();
    // Values for clock face are listed below.
    private int dialValue[] = {0, 6, 16, 26, 36, 46, 56, 66, 76, 86, 96, 106, 116, 126, 136, 146, 156,
            166, 176, 186, 196, 206, 216, 226, 236};
    // Pre Defined String For Parcel Key
    private static final String STATE_PARENT = "parent";
    /**
     * Key for mAngle, the only view-specific value put into the saved Bundle; the BM and AM
     * pointer values are not saved.
     */
    private static final String STATE_ANGLE = "angle";
    // Holder For All of the Values
    private int end_wheel;
    /**
     * Top of the value range, read from the max attribute; calculateValueFromAngle scales angles
     * onto 0..max.
     */
    private int max;
    /**
     * Current single value as a decimal string; it is only written by setTextFromAngle, which
     * takes an int, so getValue can always parse it back.
     */
    private String text;
    // Pointer and Dial's Circle Variables  & Arc Axis Variables
    private float mAngle;
    /**
     * Drawing angle in radians of the BM pointer, derived from mRadians1 through
     * calculateOriginalRadians and then calculateAngleFromRadians.
     */
    private float mAngle1;
    /**
     * Drawing angle in radians of the AM pointer, derived the same way from mRadians2.
     */
    private float mAngle2;
    /**
     * Half the measured side; onDraw translates by it so (0,0) is the centre and every drawing
     * coordinate is an offset from there.
     */
    private float mTranslationOffset;
    /**
     * Radius of the circle the pointer heads travel on.
     */
    private float mColorWheelRadius;
    /**
     * Pointer head radius from resources; onMeasure subtracts it from the half side so the heads
     * stay inside the view.
     */
    private float mPointerRadius;
    /**
     * Centre-relative x/y of the BM head; null until onMeasure first calls updatePointerPosition,
     * so onDraw relies on measuring having happened first.
     */
    private float[] pointerPosition;
    /**
     * Centre-relative x/y of the AM head, filled together with pointerPosition.
     */
    private float[] pointerPosition2;
    /**
     * Radius for hour labels and arrow tips, set in onMeasure to two thirds of the half side.
     */
    private float mPointLine; // Points Co-Ordinates of the Circle
    /**
     * Dial values of the BM and AM pointers; touch moves compare the finger's dial value with
     * these, their midpoint and the dialValue entries.
     */
    private float mRadians1, mRadians2;
    //Arc BM Variables
    private int arc_finish_radians = 0;
    /**
     * Start of the angle range from start_angle; calculateValueFromAngle measures angles from
     * here.
     */
    private int start_arc = 0;
    /**
     * Set by ACTION_DOWN; ACTION_MOVE does nothing until a press has set it.
     */
    private boolean mUserIsMovingPointer = false;
    // Colors Objects and Paint Brushes.
    private int wheel_color;
    /**
     * Colour from resources given to the centre disc and coloured dots whenever BM is moved; AM
     * moves switch them to wheel_color instead.
     */
    private int pointer_halo_color;
    /**
     * Paint for the grey ring of dots.
     */
    private Paint mInnerCirclePaint;
    /**
     * Paint for the AM arrow and the outer disc of the AM head.
     */
    private Paint mOuterAfterMealPaint;
    /**
     * Paint for the inner disc of the AM head.
     */
    private Paint mInnerAfterMealPaint;
    /**
     * Paint for the BM arrow and the inner disc of the BM head.
     */
    private Paint mInnerBeforeMealPaint;
    /**
     * Paint for the outer disc of the BM head.
     */
    private Paint mOuterBeforeMealPaint;
    /**
     * Paint for the seven coloured dots; its colour follows the last pointer moved.
     */
    private Paint mLinePaint;
    /**
     * Paint for the centre disc; recoloured by touch moves like mLinePaint.
     */
    private Paint mMainArc;
    private Paint textPaint;
    /**
     * Label size from info_text_size, falling back to the pointer_radius dimension.
     */
    private float mTextSize;
    private int mColorWheelStrokeWidth;
    /**
     * Receives snapped pointer moves; null until passFragmentReference and called without a null
     * check.
     */
    private OnCircleSeekBarChangeListener mRef;
    /**
     * Shift name set by setDialerShiftHeading; drawNumbersAndDots uses it to pick the label set.
     */
    private String mText;

    // Default Constructors
    public HoloCircleSeekBarView(Context context) {
        super(context);
        // Every constructor runs init, so paints and initial pointer angles exist before the first
        // measure or draw.
        init(null, 0);

    }

    public HoloCircleSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);

    }

    public HoloCircleSeekBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);

    }

    // calculate angles
    private float calculateAngleFromRadians(int angle) {
        // Adds 270 to a degree value and converts the sum to radians for cos/sin; e.g. 28 becomes
        // 298°, about 5.20 rad.
        angle += 270;
        return (float) (angle * (2 * Math.PI) / 360);
    }

    private int calculateRadiansFromAngle(float angle) {
        // Converts radians to turns and then to degrees shifted back by 270, the reverse of
        // calculateAngleFromRadians. For atan2 results this gives clockwise degrees from the top
        // of the view: −π/2 (up) gives 0, 0 (right) gives 90, π/2 (down) gives 180, π (left) gives
        // 270.
        float unit = (float) (angle / (2 * Math.PI));
        if (unit == 0) {
            // A zero angle counts as one full turn, giving 360 − 270 = 90.
            unit = unit + 1;
        }
        int radians = (int) (360 * unit - 270);
        // Only one 360 is added, so atan2 inputs below −π/2 stay negative: −3π/4 gives −45. atan2
        // inputs therefore produce results in (−90, 270].
        if (radians < 0) {
            radians = 360 + radians;
        }
        return radians;
    }


    // calculate value
    private int calculateValueFromAngle(float angle) {
        // Maps an angle in [start_arc, end_wheel] linearly onto [0, max]. With defaults 0, 360,
        // 100 and angle 247: 360 / 247 ≈ 1.457, then 100 / 1.457 ≈ 68.6, truncated to 68.
        int jump_value = end_wheel - start_arc;
        // Float division, so an angle equal to start_arc gives Infinity here and max / Infinity
        // yields 0 rather than an exception.
        float Value = jump_value / (angle - start_arc);
        return (int) (max / Value);
    }

    private float calculateOriginalRadians(float angle) {
        // Turns a dial value into the degree value passed to calculateAngleFromRadians: 0 to 27
        // move up by 243, anything else moves down by 116. For example 144 becomes 28, 235 becomes
        // 119 and 6 becomes 249; calculatedRadians undoes it.
        if (angle >= 0.0 && angle <= 27.00) {
            angle = angle + 243;
        } else {
            angle = angle - 116;
        }

        return angle;
    }

    //calculate pointer position and radians
    private float[] calculatePointerPosition(float angle) {
        // Screen y grows downward, so positive angles turn clockwise from the positive x axis.
        float x = (float) (mColorWheelRadius * Math.cos(angle));
        float y = (float) (mColorWheelRadius * Math.sin(angle));

        return new float[]{x, y};
    }

    private float calculatedRadians(float value) {
        float val = 0;
        // Reverses calculateOriginalRadians, turning clockwise degrees from the top into the
        // dial-value scale: 243 to 270 drop by 243, anything else rises by 116. For example 28
        // becomes 144, 249 becomes 6, straight up (0) becomes 116 and right (90) becomes 206.
        if (value >= 243 && value <= 270) {
            val = value - 243;
        } else {
            val = value + 116;
        }
        return val;
    }

    public void drawArrows(Canvas canvas) {
        // Each arrow is a filled triangle: two base corners on a small circle of radius
        // color_small_circle_radius around the centre, and a tip at the integer label radius along
        // the pointer's angle.
        int a = (int) mPointLine;
        // draw the two pointer arrows
        float outerRadius = getResources().getDimension(R.dimen.color_small_circle_radius);
        // The base corners use the pointer angle minus and plus 90, passed to cos/sin as radians
        // like the angle itself.
        float neg90rad = mAngle1 - 90;
        float pos90rad = mAngle1 + 90;
        float arpos;
        arpos = mAngle1;
        float neg90rad2 = mAngle2 - 90;
        float pos90rad2 = mAngle2 + 90;
        float arpos2;
        arpos2 = mAngle2;
        // Before-meal arrow points
        float x1 = (float) (outerRadius * Math.cos(neg90rad));
        float y1 = (float) (outerRadius * Math.sin(neg90rad));
        float x2 = (float) (outerRadius * Math.cos(pos90rad));
        float y2 = (float) (outerRadius * Math.sin(pos90rad));
        float x3 = (float) (a * Math.cos(arpos));
        float y3 = (float) (a * Math.sin(arpos));
        // After-meal arrow points
        float x4 = (float) ((outerRadius) * Math.cos(neg90rad2));
        float y4 = (float) (outerRadius * Math.sin(neg90rad2));
        float x5 = (float) ((outerRadius) * Math.cos(pos90rad2));
        float y5 = (float) (outerRadius * Math.sin(pos90rad2));
        float x6 = (float) (a * Math.cos(arpos2));
        float y6 = (float) (a * Math.sin(arpos2));

        // New points are allocated on every draw; slots 0 to 2 hold the BM triangle and 3 to 5 the
        // AM triangle.
        FloatPoint[] points = new FloatPoint[6];
        //init:
        for (int i = 0; i < points.length; i++) {
            points[i] = new FloatPoint();
        }

        // Before-meal arrow
        points[0].x = x1;
        points[0].y = y1;
        points[1].x = x2;
        points[1].y = y2;
        points[2].x = x3;
        points[2].y = y3;
        // After-meal arrow
        points[3].x = x4;
        points[3].y = y4;
        points[4].x = x5;
        points[4].y = y5;
        points[5].x = x6;
        points[5].y = y6;

        // first Arrow Drawing
        Path path1 = new Path();
        // On an empty Path setLastPoint sets the starting corner; the loop adds the other two
        // corners and close() joins back to it.
        path1.setLastPoint(points[0].x, points[0].y);

        for (int i = 1; i < 3; i++) {
            float xi = points[i].x;
            float yi = points[i].y;
            path1.lineTo(xi, yi);
        }
        // Second Arrow Drawing
        Path path2 = new Path();
        path2.setLastPoint(points[3].x, points[3].y);

        for (int i = 4; i < 6; i++) {
            float xi = points[i].x;
            float yi = points[i].y;

            path2.lineTo(xi, yi);
        }

        // Arrow Closing
        path1.close();
        path2.close();
        // drawing Arrows
        canvas.drawPath(path1, mInnerBeforeMealPaint);
        canvas.drawPath(path2, mOuterAfterMealPaint);

    }

    public void drawNumbersAndDots(Canvas canvas, String inputShift) {
        // Labels are centred (textPaint aligns CENTER) at radius mPointLine: three on the left
        // with negated x, one at the top, and three mirrored on the right. The lowest pair has
        // positive y, so it sits below the centre line.
        int a = (int) (mPointLine);

        // Morning and Evening draw 6 to 12, and AfterNoon and Night draw 12 to 6. Matching is
        // exact and case-sensitive, so any other string draws no labels but still draws the dots
        // and centre disc; a null string throws.
        if (inputShift.equals("Morning")) {

            canvas.drawText("6", -(float) ((mPointLine) * Math.cos((Math.PI / 6))), (float) ((mPointLine) * Math.sin((Math.PI / 6))), textPaint);
            canvas.drawText("7", -(float) ((mPointLine) * Math.cos(Math.PI / 18)), -(float) ((mPointLine) * Math.sin(Math.PI / 18)), textPaint);
            canvas.drawText("8", -(float) ((mPointLine) * Math.cos(0.8726646259971648)), -(float) ((mPointLine) * Math.sin(0.8726646259971648)), textPaint);
            canvas.drawText("9", 0, -(float) ((mPointLine) * Math.sin(Math.PI / 2)), textPaint);
            canvas.drawText("10", (float) ((mPointLine) * Math.cos(0.8726646259971648)), -(float) ((mPointLine) * Math.sin(0.8726646259971648)), textPaint);
            // Leading spaces shift the centred text sideways.
            canvas.drawText(" 11", (float) ((mPointLine) * Math.cos(Math.PI / 18)), -(float) ((mPointLine) * Math.sin(Math.PI / 18)), textPaint);
            canvas.drawText(" 12", (float) ((mPointLine) * Math.cos(Math.PI / 6)), (float) ((mPointLine) * Math.sin(Math.PI / 6)), textPaint);
        }
        if (inputShift.equals("AfterNoon")) {
            // 12 Hours Clock Face
            canvas.drawText("12  ", -(float) ((mPointLine) * Math.cos((Math.PI / 6))), (float) ((mPointLine) * Math.sin((Math.PI / 6))), textPaint);
            canvas.drawText("1", -(float) ((mPointLine) * Math.cos(Math.PI / 18)), -(float) ((mPointLine) * Math.sin(Math.PI / 18)), textPaint);
            canvas.drawText("2", -(float) ((mPointLine) * Math.cos(0.8726646259971648)), -(float) ((mPointLine) * Math.sin(0.8726646259971648)), textPaint);
            canvas.drawText("3", 0, -(float) ((mPointLine) * Math.sin(Math.PI / 2)), textPaint);
            canvas.drawText("4", (float) ((mPointLine) * Math.cos(0.8726646259971648)), -(float) ((mPointLine) * Math.sin(0.8726646259971648)), textPaint);
            canvas.drawText("5", (float) ((mPointLine) * Math.cos(Math.PI / 18)), -(float) ((mPointLine) * Math.sin(Math.PI / 18)), textPaint);
            canvas.drawText("6", (float) ((mPointLine) * Math.cos(Math.PI / 6)), (float) ((mPointLine) * Math.sin(Math.PI / 6)), textPaint);
        }
        if (inputShift.equals("Evening")) {
            // 12 Hours Clock Face
            canvas.drawText("6", -(float) ((mPointLine) * Math.cos((Math.PI / 6))), (float) ((mPointLine) * Math.sin((Math.PI / 6))), textPaint);
            canvas.drawText("7", -(float) ((mPointLine) * Math.cos(Math.PI / 18)), -(float) ((mPointLine) * Math.sin(Math.PI / 18)), textPaint);
            canvas.drawText("8", -(float) ((mPointLine) * Math.cos(0.8726646259971648)), -(float) ((mPointLine) * Math.sin(0.8726646259971648)), textPaint);
            canvas.drawText("9", 0, -(float) ((mPointLine) * Math.sin(Math.PI / 2)), textPaint);
            canvas.drawText("10", (float) ((mPointLine) * Math.cos(0.8726646259971648)), -(float) ((mPointLine) * Math.sin(0.8726646259971648)), textPaint);
            canvas.drawText("   11", (float) ((mPointLine) * Math.cos(Math.PI / 18)), -(float) ((mPointLine) * Math.sin(Math.PI / 18)), textPaint);
            canvas.drawText("   12", (float) ((mPointLine) * Math.cos(Math.PI / 6)), (float) ((mPointLine) * Math.sin(Math.PI / 6)), textPaint);

        }
        if (inputShift.equals("Night")) {
            // 12 Hours Clock Face
            canvas.drawText("12  ", -(float) ((mPointLine) * Math.cos((Math.PI / 6))), (float) ((mPointLine) * Math.sin((Math.PI / 6))), textPaint);
            canvas.drawText("1", -(float) ((mPointLine) * Math.cos(Math.PI / 18)), -(float) ((mPointLine) * Math.sin(Math.PI / 18)), textPaint);
            canvas.drawText("2", -(float) ((mPointLine) * Math.cos(0.8726646259971648)), -(float) ((mPointLine) * Math.sin(0.8726646259971648)), textPaint);
            canvas.drawText("3", 0, -(float) ((mPointLine) * Math.sin(Math.PI / 2)), textPaint);
            canvas.drawText("4", (float) ((mPointLine) * Math.cos(0.8726646259971648)), -(float) ((mPointLine) * Math.sin(0.8726646259971648)), textPaint);
            canvas.drawText("5", (float) ((mPointLine) * Math.cos(Math.PI / 18)), -(float) ((mPointLine) * Math.sin(Math.PI / 18)), textPaint);
            canvas.drawText("6", (float) ((mPointLine) * Math.cos(Math.PI / 6)), (float) ((mPointLine) * Math.sin(Math.PI / 6)), textPaint);
        }
        // Dot rings scale from the integer label radius; with mPointLine 200, coloured dots sit at
        // 170 and grey dots at 136.
        double small_dot_radius = a * 0.85;
        drawColoredSmallCircles(small_dot_radius, canvas);
        double smaller_dot_radius = small_dot_radius * 0.80;
        drawGreyedSmallCircles(smaller_dot_radius, canvas);
        // Centre disc in mMainArc, whose colour follows the last pointer moved.
        canvas.drawCircle(0, 0, getResources().getDimension(R.dimen.small_center_circle_radius), mMainArc);

    }

    private void drawColoredSmallCircles(double radius, Canvas canvas) {
        // One coloured dot per label direction, with the same seven angles as the labels.
        float smallCircleRadius = getResources().getDimension(R.dimen.color_small_circle_radius);
        canvas.drawCircle(-(float) ((radius) * Math.cos(Math.PI / 6)), (float) ((radius) * Math.sin(Math.PI / 6)), smallCircleRadius, mLinePaint);
        canvas.drawCircle(-(float) ((radius) * Math.cos(Math.PI / 18)), -(float) ((radius) * Math.sin(Math.PI / 18)), smallCircleRadius, mLinePaint);
        canvas.drawCircle(-(float) ((radius) * Math.cos(0.8726646259971648)), -(float) ((radius) * Math.sin(0.8726646259971648)), smallCircleRadius, mLinePaint);
        canvas.drawCircle(0, -(float) ((radius) * Math.sin(Math.PI / 2)), smallCircleRadius, mLinePaint);
        canvas.drawCircle((float) ((radius) * Math.cos(0.8726646259971648)), -(float) ((radius) * Math.sin(0.8726646259971648)), smallCircleRadius, mLinePaint);
        canvas.drawCircle((float) ((radius) * Math.cos(Math.PI / 18)), -(float) ((radius) * Math.sin(Math.PI / 18)), smallCircleRadius, mLinePaint);
        canvas.drawCircle((float) ((radius) * Math.cos(Math.PI / 6)), (float) ((radius) * Math.sin(Math.PI / 6)), smallCircleRadius, mLinePaint);
    }


    private void drawGreyedSmallCircles(double radius, Canvas canvas) {
        // Twenty-five grey dots: twelve on the left, one at the top, and the same twelve mirrored
        // on the right by the sign of x. The pair on the horizontal axis uses radius + 2.
        float smallCircleRadius = getResources().getDimension(R.dimen.greyed_small_circle_radius);
        canvas.drawCircle(-(float) ((radius) * Math.cos(Math.PI / 6)), (float) ((radius) * Math.sin(Math.PI / 6)), smallCircleRadius, mInnerCirclePaint);
        canvas.drawCircle(-(float) ((radius) * Math.cos(0.3490658503988659)), (float) ((radius) * Math.sin(0.3490658503988659)), smallCircleRadius, mInnerCirclePaint);
        canvas.drawCircle(-(float) ((radius) * Math.cos(Math.PI / 18)), (float) ((radius) * Math.sin(Math.PI / 18)), smallCircleRadius, mInnerCirclePaint);
        canvas.drawCircle(-(float) ((radius + 2) * Math.cos(Math.PI / 18)), 0, smallCircleRadius, mInnerCirclePaint);
        canvas.drawCircle(-(float) ((radius) * Math.cos(Math.PI / 6)), -(float) ((radius) * Math.sin(Math.PI / 6)), smallCircleRadius, mInnerCirclePaint);
        canvas.drawCircle(-(float) ((radius) * Math.cos(0.3490658503988659)), -(float) ((radius) * Math.sin(0.3490658503988659)), smallCircleRadius, mInnerCirclePaint);
        canvas.drawCircle(-(float) ((radius) * Math.cos(Math.PI / 18)), -(float) ((radius) * Math.sin(Math.PI / 18)), smallCircleRadius, mInnerCirclePaint);
        canvas.drawCircle(-(float) ((radius) * Math.cos(0.6981317007977318)), -(float) ((radius) * Math.sin(0.6981317007977318)), smallCircleRadius, mInnerCirclePaint);
        canvas.drawCircle(-(float) ((radius) * Math.cos(0.8726646259971648)), -(float) ((radius) * Math.sin(0.8726646259971648)), smallCircleRadius, mInnerCirclePaint);
        canvas.drawCircle(-(float) ((radius) * Math.cos(1.0471975511965976)), -(float) ((radius) * Math.sin(1.0471975511965976)), smallCircleRadius, mInnerCirclePaint);
        canvas.drawCircle(-(float) ((radius) * Math.cos(1.2217304763960306)), -(float) ((radius) * Math.sin(1.2217304763960306)), smallCircleRadius, mInnerCirclePaint);
        canvas.drawCircle(-(float) ((radius) * Math.cos(1.3962634015954636)), -(float) ((radius) * Math.sin(1.3962634015954636)), smallCircleRadius, mInnerCirclePaint);
        canvas.drawCircle(0, -(float) ((radius) * Math.sin(Math.PI / 2)), smallCircleRadius, mInnerCirclePaint);
        canvas.drawCircle((float) ((radius) * Math.cos(Math.PI / 6)), (float) ((radius) * Math.sin(Math.PI / 6)), smallCircleRadius, mInnerCirclePaint);
        canvas.drawCircle((float) ((radius) * Math.cos(0.3490658503988659)), (float) ((radius) * Math.sin(0.3490658503988659)), smallCircleRadius, mInnerCirclePaint);
        canvas.drawCircle((float) ((radius) * Math.cos(Math.PI / 18)), (float) ((radius) * Math.sin(Math.PI / 18)), smallCircleRadius, mInnerCirclePaint);
        canvas.drawCircle((float) ((radius + 2) * Math.cos(Math.PI / 18)), 0, smallCircleRadius, mInnerCirclePaint);
        canvas.drawCircle((float) ((radius) * Math.cos(Math.PI / 6)), -(float) ((radius) * Math.sin(Math.PI / 6)), smallCircleRadius, mInnerCirclePaint);
        canvas.drawCircle((float) ((radius) * Math.cos(0.3490658503988659)), -(float) ((radius) * Math.sin(0.3490658503988659)), smallCircleRadius, mInnerCirclePaint);
        canvas.drawCircle((float) ((radius) * Math.cos(Math.PI / 18)), -(float) ((radius) * Math.sin(Math.PI / 18)), smallCircleRadius, mInnerCirclePaint);
        canvas.drawCircle((float) ((radius) * Math.cos(0.6981317007977318)), -(float) ((radius) * Math.sin(0.6981317007977318)), smallCircleRadius, mInnerCirclePaint);
        canvas.drawCircle((float) ((radius) * Math.cos(0.8726646259971648)), -(float) ((radius) * Math.sin(0.8726646259971648)), smallCircleRadius, mInnerCirclePaint);
        canvas.drawCircle((float) ((radius) * Math.cos(1.0471975511965976)), -(float) ((radius) * Math.sin(1.0471975511965976)), smallCircleRadius, mInnerCirclePaint);
        canvas.drawCircle((float) ((radius) * Math.cos(1.2217304763960306)), -(float) ((radius) * Math.sin(1.2217304763960306)), smallCircleRadius, mInnerCirclePaint);
        canvas.drawCircle((float) ((radius) * Math.cos(1.3962634015954636)), -(float) ((radius) * Math.sin(1.3962634015954636)), smallCircleRadius, mInnerCirclePaint);


    }

    @Override
    public int getId() {
        return super.getId();
    }

    /**
     * The body is empty, so ids passed in are dropped and getId returns whatever the base View
     * already holds.
     */
    @Override
    public void setId(int id) {
    }

    private void init(AttributeSet attrs, int defStyle) {
        // get Styles From XML Attributes
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.HoloCircleSeekBar, defStyle, 0);
        // Attributes are read first because mLinePaint and mMainArc take pointer_halo_color and
        // textPaint takes mTextSize.
        initAttributes(attributes);
        // The TypedArray goes back to the system here and must not be read after this.
        attributes.recycle();

        //Paint Initializing for Quantization Effect
        mInnerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInnerCirclePaint.setColor(getResources().getColor(R.color.light_gray));
        mInnerCirclePaint.setStrokeWidth(2);

        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(pointer_halo_color);
        mLinePaint.setStrokeWidth(2);

        // Paint Initializing for Pointers
        mInnerBeforeMealPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInnerBeforeMealPaint.setColor(getResources().getColor(R.color.inner_before_meal_color));
        mInnerBeforeMealPaint.setStyle(android.graphics.Paint.Style.FILL_AND_STROKE);

        mInnerAfterMealPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInnerAfterMealPaint.setColor(getResources().getColor(R.color.inner_after_meal_color));
        mInnerAfterMealPaint.setStyle(android.graphics.Paint.Style.FILL_AND_STROKE);

        mOuterAfterMealPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOuterAfterMealPaint.setColor(getResources().getColor(R.color.outer_after_meal_color));
        mOuterAfterMealPaint.setStyle(android.graphics.Paint.Style.FILL_AND_STROKE);

        mOuterBeforeMealPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOuterBeforeMealPaint.setColor(getResources().getColor(R.color.outer_before_meal_color));
        mOuterBeforeMealPaint.setStyle(android.graphics.Paint.Style.FILL_AND_STROKE);

        // Paint Initializing for Text On Dial
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(mTextSize);

        // Arc Initializing
        mMainArc = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMainArc.setColor(pointer_halo_color);
        mMainArc.setStyle(android.graphics.Paint.Style.FILL_AND_STROKE);
        mMainArc.setStrokeWidth(mColorWheelStrokeWidth);

        // Initial single value from angle 247; with the default range the text becomes 68.
        arc_finish_radians = 247;
        // Initial pointers sit at dial values 144 and 235, which lie between dialValue entries
        // (136/146 and 226/236) until a move snaps them. For BM, 144 becomes 28, that is 298°, in
        // radians.
        mAngle1 = calculateAngleFromRadians((int) calculateOriginalRadians(144));
        mRadians1 = 144;

        setTextFromAngle(calculateValueFromAngle(arc_finish_radians));

        mAngle2 = calculateAngleFromRadians((int) calculateOriginalRadians(235));
        mRadians2 = 235;
        // This only requests a redraw; head positions are filled in later by onMeasure.
        invalidate();

    }

    private void initAttributes(TypedArray attributes) {
        mColorWheelStrokeWidth = attributes.getInteger(R.styleable.HoloCircleSeekBar_wheel_size, COLOR_WHEEL_STROKE_WIDTH_DEF_VALUE);
        mPointerRadius = getResources().getDimension(R.dimen.dimen_pointer_radius);
        mTextSize = attributes.getDimension(R.styleable.HoloCircleSeekBar_info_text_size, getResources().getDimension(R.dimen.pointer_radius));
        max = attributes.getInteger(R.styleable.HoloCircleSeekBar_max, MAX_POINT_DEF_VALUE);
        String wheelColor = attributes.getString(R.styleable.HoloCircleSeekBar_cwValue);
        start_arc = attributes.getInteger(R.styleable.HoloCircleSeekBar_start_angle, START_ANGLE_DEF_VALUE);
        end_wheel = attributes.getInteger(R.styleable.HoloCircleSeekBar_end_angle, END_WHEEL_DEFAULT_VALUE);
        // wheel_color is the dot and centre colour while AM is moved; an absent or unparsable
        // cwValue gives dark grey, and parse failures are also recorded in Crashlytics.
        if (wheelColor != null) {
            try {
                wheel_color = Color.parseColor(wheelColor);
            } catch (IllegalArgumentException ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                wheel_color = Color.DKGRAY;
            }
        } else {
            wheel_color = Color.DKGRAY;
        }
        // pointer_halo_color is taken from resources, not from the XML attributes.
        pointer_halo_color = getResources().getColor(R.color.inner_before_meal_color);

    }

    private void setTextFromAngle(int angle) {
        text = String.valueOf(angle);

    }

    private void updatePointerPosition() {
        // Recomputes both heads from mAngle1 and mAngle2; any change to those angles needs this
        // and invalidate, as onTouchEvent and setTimeFromDialerFrag do.
        pointerPosition = calculatePointerPosition(mAngle1);
        pointerPosition2 = calculatePointerPosition(mAngle2);
    }

    public int getValue() {
        // Throws nothing after init, because text only ever holds the string form of an int.
        return Integer.valueOf(text);
    }

    public void setValue(float angle) {

        int seekBarAngleDegrees = 0;
        // Maps a value in [0, max] to an angle: the ends map straight to start_arc and end_wheel.
        // Other values are scaled to degrees and passed through the two converters, which nearly
        // cancel, and 1 is added to offset truncation. With max 100, 50 gives 180.0, then 10043,
        // then 179.99…, which truncates to 179; adding 1 gives 180, whose value is 50 again.
        if (angle == 0)
        {
            seekBarAngleDegrees = start_arc;
        }
        else if (angle == max)
        {
            seekBarAngleDegrees = end_wheel;
        }
        else
        {
            double angleDegrees = angle / max * 360.0;
            int angleRadian = calculateRadiansFromAngle((float) angleDegrees);
            seekBarAngleDegrees = (int)calculateAngleFromRadians(angleRadian) + 1;
        }
        // Only the single-value fields change; the BM and AM heads drawn by onDraw keep their
        // angles.
        arc_finish_radians = seekBarAngleDegrees;
        mAngle = calculateAngleFromRadians(arc_finish_radians);
        setTextFromAngle(calculateValueFromAngle(arc_finish_radians));
        updatePointerPosition();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // All of our positions are using our internal coordinate system.
        float translatedX = mTranslationOffset;
        float translatedY = mTranslationOffset;
        // From here on all drawing coordinates are relative to the view's centre.
        canvas.translate(translatedX, translatedY);

        drawArrows(canvas);
        drawNumbersAndDots(canvas, mText);

        // Each head is an outer disc with a smaller disc drawn on top, so the order of these calls
        // matters.
        canvas.drawCircle(pointerPosition[0], pointerPosition[1], getResources().getDimension(R.dimen.pointer_radius_outer), mOuterBeforeMealPaint);
        canvas.drawCircle(pointerPosition[0], pointerPosition[1], getResources().getDimension(R.dimen.pointer_radius), mInnerBeforeMealPaint);

        canvas.drawCircle(pointerPosition2[0], pointerPosition2[1], getResources().getDimension(R.dimen.pointer_radius_outer), mOuterAfterMealPaint);
        canvas.drawCircle(pointerPosition2[0], pointerPosition2[1], getResources().getDimension(R.dimen.pointer_radius), mInnerAfterMealPaint);
        // ascent() is negative, so subtracting a third of it lowers the baseline and roughly
        // centres the label on the head.
        canvas.drawText("AM", pointerPosition2[0], pointerPosition2[1] - textPaint.ascent() / 3, textPaint);
        canvas.drawText("BM", pointerPosition[0], pointerPosition[1] - textPaint.ascent() / 3, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final int minimumWidth = getSuggestedMinimumWidth();
        final int minimumHeight = getSuggestedMinimumHeight();
        // The view is square, using the smaller of the two default sizes; 600×800 gives 600×600.
        int viewWidth = Math.min(getDefaultSize(minimumWidth, widthMeasureSpec), getDefaultSize(minimumHeight, heightMeasureSpec));
        int viewHeight = viewWidth;

        setMeasuredDimension(viewWidth, viewHeight);

        // Set View Parameters
        mTranslationOffset = viewWidth * 0.5f;
        Log.d(TAG, String.valueOf(mTranslationOffset));
        mPointLine = mTranslationOffset / 1.5f;
        // pointers run on a circle inset from the edge by the pointer radius
        mColorWheelRadius = mTranslationOffset - mPointerRadius;
        // First place where the pointerPosition arrays are filled; onDraw reads them.
        updatePointerPosition();

    }


    @Override
    protected void onRestoreInstanceState(Parcelable state) {

        // The cast relies on the state being the Bundle built by onSaveInstanceState.
        Bundle bundle = (Bundle) state;
        Parcelable superState = bundle.getParcelable(STATE_PARENT);
        super.onRestoreInstanceState(superState);

        mAngle = bundle.getFloat(STATE_ANGLE);
        // Rebuilds the value from the saved angle: mAngle 7.854 (from setValue(50)) is 1.25 turns,
        // giving 180 and text 50. The BM and AM pointers are not part of the saved state.
        arc_finish_radians = calculateRadiansFromAngle(mAngle);
        int touchValue = calculateValueFromAngle(arc_finish_radians);
        setTextFromAngle(touchValue);
        updatePointerPosition();

    }

    @Override
    protected Parcelable onSaveInstanceState() {

        Parcelable superState = super.onSaveInstanceState();
        Bundle state = new Bundle();
        state.putParcelable(STATE_PARENT, superState);
        // Only mAngle is stored beside the parent's state.
        state.putFloat(STATE_ANGLE, mAngle);

        return state;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Shifts touch coordinates into the centre-based system used for drawing.
        float x = event.getX() - mTranslationOffset;
        float y = event.getY() - mTranslationOffset;

        // Dial-value limits for touch moves: BM moves need at least 0 and AM moves at most 235.
        int STAmin = 0;
        int BTAmax = 235;
        Log.i(TAG, String.valueOf(x));
        Log.i(TAG, String.valueOf(y));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // ACTION_DOWN updates only the single value (mAngle, arc_finish_radians, text);
                // the pointers move only on ACTION_MOVE.
                float touchStartUpAngle = (float) Math.atan2(y, x);
                mUserIsMovingPointer = true;
                mAngle = touchStartUpAngle;

                int START_TO_END = calculateRadiansFromAngle(touchStartUpAngle);
                arc_finish_radians = START_TO_END;
                boolean checker = false;
                // Angles past end_wheel are clamped and the method returns early without
                // redrawing. atan2 inputs give at most 270, so this happens only when end_wheel is
                // below 270.
                if (START_TO_END > end_wheel) {
                    arc_finish_radians = end_wheel;
                    checker = true;
                }
                if (checker) {
                    return true;
                } else {
                    float touchValue = calculateValueFromAngle(arc_finish_radians);
                    setTextFromAngle((int) touchValue);
                }
                updatePointerPosition();
                invalidate();


                break;
            case MotionEvent.ACTION_MOVE:
                if (mUserIsMovingPointer) {
                    // The finger angle becomes clockwise degrees from the top and then a dial
                    // value, so it can be compared with mRadians1, mRadians2 and dialValue.
                    float touchMoveAngle = (float) Math.atan2(y, x);
                    mAngle = touchMoveAngle;
                    touchMoveAngle = calculateRadiansFromAngle(touchMoveAngle);
                    // Touches at or below this midpoint drive BM and touches above it drive AM.
                    float pointersMidpoint = (mRadians1 + mRadians2) / 2;

                    Log.i(TAG, "mRadians1 : " + String.valueOf(mRadians1));
                    Log.i(TAG, "mRadians2 : " + String.valueOf(mRadians2));

                    // For example, straight up gives atan2 −π/2, which converts to 0 and then to
                    // 116.
                    touchMoveAngle = calculatedRadians(touchMoveAngle);
                    Log.i(TAG, "TouchRadian :" + String.valueOf(touchMoveAngle));

                    // Scans each pair of neighbouring dialValue entries. Only a touch strictly
                    // inside a pair's gap can act, so a touch exactly on an entry or above 236
                    // changes nothing.
                    for (int i = 0; i < dialValue.length - 1; i++) {

                        // When the pointers sit on two neighbouring entries and the touch falls
                        // between them, the scan stops and neither pointer moves.
                        if ((touchMoveAngle > mRadians1 && touchMoveAngle < mRadians2) && (mRadians1 == dialValue[i] && mRadians2 == dialValue[i + 1])) {
                            break;
                        }

                        // BM branch: snaps mRadians1 to the nearer end of the gap, comparing
                        // against an integer midpoint. With pointers at 144 and 235 (midpoint
                        // 189.5), a touch at 150 in the 146–156 gap is below 151, so BM goes to
                        // 146 and the listener gets index 15.
                        if ((touchMoveAngle <= pointersMidpoint && touchMoveAngle >= STAmin) && (touchMoveAngle > dialValue[i] && touchMoveAngle < dialValue[i + 1])) {
                            mMainArc.setColor(pointer_halo_color);
                            mLinePaint.setColor(pointer_halo_color);
                            if (touchMoveAngle < (dialValue[i] + dialValue[i + 1]) / 2) {
                                mRadians1 = dialValue[i];
                                mRef.onProgressChanged(this, i, "BM", mText);
                            } else {
                                mRadians1 = dialValue[i + 1];
                                mRef.onProgressChanged(this, i + 1, "BM", mText);
                            }
                            // Converts the snapped dial value back to a drawing angle: 146 becomes
                            // 30, that is 300°, in radians.
                            mAngle1 = calculateAngleFromRadians((int) calculateOriginalRadians(mRadians1));
                            break;
                        }
                        // AM branch, the mirror of the BM branch: only touches up to 235 count,
                        // and the dots and centre disc take wheel_color.
                        if ((touchMoveAngle > pointersMidpoint && touchMoveAngle <= BTAmax) && (touchMoveAngle > dialValue[i] && touchMoveAngle < dialValue[i + 1])) {
                            mMainArc.setColor(wheel_color);
                            mLinePaint.setColor(wheel_color);
                            if (touchMoveAngle < (dialValue[i] + dialValue[i + 1]) / 2) {
                                mRadians2 = dialValue[i];
                                mRef.onProgressChanged(this, i, "AM", mText);
                            } else {
                                mRadians2 = dialValue[i + 1];
                                mRef.onProgressChanged(this, i + 1, "AM", mText);
                            }
                            mAngle2 = calculateAngleFromRadians((int) calculateOriginalRadians(mRadians2));
                            break;
                        }
                    }
                    // Redraws even when no branch moved a pointer.
                    updatePointerPosition();
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_UP: {
                break;
            }
        }
        // Returning true, here and in the early return above, keeps the rest of the gesture's
        // events coming to this view.
        return true;
    }

    public void passFragmentReference(OnCircleSeekBarChangeListener context) {
        // Must be set before the first ACTION_MOVE that snaps a pointer, since the listener is
        // called without a null check.
        mRef = context;
    }

    public void setDialerShiftHeading(String input) {
        // Read on every draw; it must be non-null, and only the four shift names draw labels.
        mText = input;
    }

    interface OnCircleSeekBarChangeListener {

        /**
         * am_bm is the dialValue index the pointer snapped to (0 to 24), type is "BM" or "AM", and
         * shift is the current mText.
         */
        void onProgressChanged(HoloCircleSeekBarView view, int am_bm, String type, String shift);

    }

    public void setTimeFromDialerFrag(int BM, int AM) {
        Log.i(TAG, "Seek bm:" + String.valueOf(BM));
        Log.i(TAG, "Seek am:" + String.valueOf(AM));
        // BM and AM are dialValue indices, the same numbers the listener reports, and must be 0 to
        // 24 or the array read throws. Both the drawing angle and the dial value are set, so
        // drawing and touch handling agree.
        mAngle1 = calculateAngleFromRadians((int) calculateOriginalRadians(dialValue[BM]));
        mRadians1 = dialValue[BM];
        Log.i(TAG, "Radians1 :" + String.valueOf(mRadians1));
        mAngle2 = calculateAngleFromRadians((int) calculateOriginalRadians(dialValue[AM]));
        mRadians2 = dialValue[AM];
        Log.i(TAG, "Radians2 :" + String.valueOf(mRadians2));
        // Heads must be recomputed before the redraw, or onDraw would show the old positions.
        updatePointerPosition();
        invalidate();
    }


}
