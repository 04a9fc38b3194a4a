/*
 * Animates a white progress stroke around four icon circles set in a diamond, one connecting
 * segment per step, lighting each circle's active icon as its step completes and then showing a
 * tick or a not-confirmed icon in the middle. initVariables computes the geometry from size, then
 * init builds paths, path measures and bitmaps from it. Four ValueAnimators run in turn: each
 * update writes a point into targetPoint that onDraw strokes onto a persistent offscreen bitmap,
 * and each segment's end checks the post responses and statuses from the setters to continue or
 * stop. In power-save mode the setters drive the drawing instead.
 */
package com.belmelor.patient.belmelor.views;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.helper.Log;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

/**
 * Fields are shared without synchronization between the animator callbacks, onDraw and the public
 * setters.
 */
public class RectangularProgressBarView extends View {
    public Activity mActivity;
    float iconInset;
    RectF centerBounds, iconBounds1, iconBounds2, iconBounds3, iconBounds4;
    float  circle3CenterY, circle2CenterY;
    /**
     * Geometry in pixels, all derived from size in initVariables; size is 360 unless the attribute
     * constructor replaces it with the styled dimension. currentX and currentY hold the last point
     * the progress stroke reached.
     */
    float centerRectLeft, centerRectTop, centerRectRight, centerRectBottom, circle1CenterY,
            circle3CenterX, line1EndY, line1StartY, circle4CenterX, circle1CenterX,
            circle4CenterY, icon1Left, icon1Top, icon1Right, icon1Bottom, icon2Left, icon2Top, icon2Right,
            icon2Bottom, icon3Left, icon3Top, icon3Right, icon3Bottom, icon4Left, icon4Top, icon4Right,
            icon4Bottom, line4EndY, line4StartY, size = 360.0f, ringRadius, ringOffset,
            centerX, centerY, lineInset, circleRadius, circle2CenterX,
            line2StartX, line2StartY, line2EndX, line2EndY,
            line3StartX, line3StartY, line3EndX, line3EndY,
            line4StartX, line4EndX, line1EndX, line1StartX, pathLength, animatedFraction,
            offsetUnit, currentX, currentY;

    /**
     * Persistent layer that progress is drawn into; because it is never cleared, each frame only
     * adds the new piece of stroke and finished circles stay white.
     */
    Bitmap offscreenBitmap;
    Canvas offscreenCanvas;

    /**
     * Indexed by counter: index n holds the measure for segment n+1, from line1 through line4, in
     * the order createPathMeasureList adds them.
     */
    final ArrayList<PathMeasure> pathMeasures = new ArrayList<>();

    /**
     * Point along the active segment written by getPosTan on each animator update; onDraw strokes
     * from currentX and currentY up to it.
     */
    float[] targetPoint;

    private Context mContext;

    //canvas Path
    Path linePath1 = new Path();
    Path linePath2 = new Path();
    Path linePath3 = new Path();
    Path linePath4 = new Path();

    Path circlePath1 = new Path();
    Path circlePath2 = new Path();
    Path circlePath3 = new Path();
    Path circlePath4 = new Path();


    //paints
    Paint progressPaint = new Paint();
    /**
     * These empty measures are replaced in init by measures bound to the built paths, and only the
     * replacements reach pathMeasures because createPathMeasureList runs afterwards.
     */
    PathMeasure linePathMeasure1 = new PathMeasure();
    PathMeasure linePathMeasure2 = new PathMeasure();
    PathMeasure linePathMeasure3 = new PathMeasure();
    PathMeasure linePathMeasure4 = new PathMeasure();

    float sqrtTwo = (float) Math.sqrt(2);
    Paint whitePaint = new Paint();

    /**
     * One animator per segment, each going from 0 to 1; the listener maps that fraction to a
     * distance along the segment.
     */
    ValueAnimator animator1 = ValueAnimator.ofFloat(0f, 1f);
    ValueAnimator animator2 = ValueAnimator.ofFloat(0f, 1f);
    ValueAnimator animator3 = ValueAnimator.ofFloat(0f, 1f);
    ValueAnimator animator4 = ValueAnimator.ofFloat(0f, 1f);

    boolean checkPointOnePending, checkPointOneReached, checkPointTwoPending,
            checkPointThreePending, checkPointFourPending;
    boolean checkPointTwoReached = false, checkPointThreeReached = false, checkPointFourReached = false,
            animationEnded = false;


    private static String TAG = RectangularProgressBarView.class.getName();
    OnCheckPointReachedListener checkPointListener;

    Paint orangePaint = new Paint();
    boolean appointmentBooked = false;
    /**
     * Scales every segment duration in getDuration; at 1 an 8 s step lasts 8000 ms.
     */
    int durationMultiplier = 1;
    boolean appointmentCancelled = false;
    boolean cancellationPending;
    /**
     * Lets the first onDraw start segment one, so the animation begins only once the view has been
     * drawn.
     */
    boolean firstDraw = true;
    boolean powerSaveMode = false;

    /**
     * Per-step status indexed by pathNumber - 1: 0 means none yet, 1 marks booked and -1 marks
     * cancelled, as setAppointmentStatus and the animator listener interpret them.
     */
    int[] appointmentStatuses = {0, 0, 0, 0};
    /**
     * Set by the animator listener when a segment finishes and cleared by onDraw after drawing
     * that circle, so each circle is drawn and announced once.
     */
    boolean[] checkPointPending;
    /**
     * Built from the boolean fields' values when the object is created, so it holds copies:
     * writing this array does not change checkPointOneReached and the other fields that
     * drawOutlineFinally reads.
     */
    boolean[] checkPointReached = {checkPointOneReached, checkPointTwoReached, checkPointThreeReached, checkPointFourReached};
    /**
     * Per-step upload result set by setIsPostSuccessful: 0 none yet, 1 success, -1 failure.
     */
    int[] postResponses = {0, 0, 0, 0};
    ArrayList<ValueAnimator> animators = new ArrayList<>();

    Bitmap serverActiveIcon, serverIcon, tickIcon, notConfirmedIcon, mobileIcon, mobileActiveIcon,
    clinicInactiveIcon, clinicActiveIcon, connectingClinicIcon;
    Bitmap[][] iconPairs;
    RectF[] iconBounds;

    /**
     * Programmatic construction keeps the field default size of 360.
     */
    public RectangularProgressBarView(Context context) {
        super(context);
        mContext = context;
        initVariables();
        init();
    }

    public RectangularProgressBarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the styleable's first attribute as a dimension, defaulting to 160 px, and recycles the
     * TypedArray even if reading throws. initVariables must run before init because the paths are
     * built from the coordinates it computes.
     */
    public RectangularProgressBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.RectangularAnimatedProgressBar, defStyleAttr, 0);

        try {
            size = typedArray.getDimension(0, 160f);
        } finally {
            typedArray.recycle();
        }
        initVariables();
        init();
    }

    /**
     * The order fixes the mapping from counter to segment; it runs after init has replaced the
     * measures with ones bound to paths.
     */
    private void createPathMeasureList() {
        pathMeasures.add(linePathMeasure1);
        pathMeasures.add(linePathMeasure2);
        pathMeasures.add(linePathMeasure3);
        pathMeasures.add(linePathMeasure4);
    }

    private void drawCurXYLine(Canvas canvas, int lineOfCurXY) {
        float[] lineXY = getLineEndPoints(lineOfCurXY);
        drawLine(lineXY[2], lineXY[3], canvas);
    }

    private void drawLine(float toX, float toY, Canvas canvas) {
        if (currentX == toX || currentY == toY) {
            return;
        }
        int lineOfCurXY = getLineNumber(currentX, currentY);
        int lineOfToXY = getLineNumber(toX,toY);

        Log.d(TAG, "curX = " + currentX + " curY = " + currentY + " toX = "
                + toX + " toY = " + toY + " lineOfCurXY = " + lineOfCurXY + " lineOftoXY = " + lineOfToXY);
        float[] lineXY = getLineEndPoints(lineOfCurXY);
        if(lineOfCurXY == lineOfToXY){
            if(currentX != lineXY[2] && currentY != lineXY[3]){
                canvas.drawLine(currentX,currentY,toX,toY,whitePaint);
                currentX=toX;
                currentY=toY;
                return;
            }
            if(currentX == lineXY[2] && currentY == lineXY[3] && lineOfCurXY != 3){
                float[] nearLinePoints = getLineEndPoints(lineOfCurXY+1);
                currentX=nearLinePoints[0];
                currentY=nearLinePoints[1];
            }
        }else{
            drawCurXYLine(canvas,lineOfCurXY);
            float[] nearLinePoints = getLineEndPoints(lineOfCurXY+1);
            currentX=nearLinePoints[0];
            currentY=nearLinePoints[1];
            drawLine(toX,toY,canvas);
        }
    }

    /**
     * Posts invalidate to the activity's UI thread, so a redraw can be requested from any thread;
     * mActivity must already be set.
     */
    private void drawOnUiThread() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    /**
     * Repaints in white, on the offscreen layer, the line and circle of each checkpoint whose
     * reached field is set. In power-save mode, where no stroke is animated, this is what shows
     * progress set through setCheckPointsInBatterySaver.
     */
    private void drawOutlineFinally() {
        if (checkPointOneReached) {
            offscreenCanvas.drawLine(line1StartX, line1StartY, line1EndX, line1EndY, whitePaint);
            offscreenCanvas.drawCircle(circle1CenterX, circle1CenterY, circleRadius, whitePaint);
            Log.d(TAG, "Method:drawOutlineFinally: first line and circle");
        }

        if (checkPointTwoReached) {
            offscreenCanvas.drawLine(line2StartX, line2StartY, line2EndX, line2EndY, whitePaint);
            offscreenCanvas.drawCircle(circle2CenterX, circle2CenterY, circleRadius, whitePaint);
            Log.d(TAG, "Method:drawOutlineFinally: second line and circle");
        }

        if (checkPointThreeReached) {
            offscreenCanvas.drawLine(line3StartX, line3StartY, line3EndX, line3EndY, whitePaint);
            offscreenCanvas.drawCircle(circle3CenterX, circle3CenterY, circleRadius, whitePaint);
            Log.d(TAG, "Method:drawOutlineFinally: third line and circle");
        }

        if (checkPointFourReached) {
            offscreenCanvas.drawLine(line4StartX, line4StartY, line4EndX, line4EndY, whitePaint);
            offscreenCanvas.drawCircle(circle4CenterX, circle4CenterY, circleRadius, whitePaint);
            Log.d(TAG, "Method:drawOutlineFinally: fourth line and circle");

        }
    }


    /**
     * Returns the status recorded for the 1-based step and notifies the listener when none has
     * arrived yet; the 0 passed back is treated by the caller like any status other than -1.
     */
    private int getAppointmentStatus(int pathNumber) {

        Log.d(TAG, "setAppointmentStatus(), PathNumber: " + pathNumber);
        if (appointmentStatuses[pathNumber - 1] == 0) {
            checkPointListener.onNoStatusReceived(pathNumber);
        }
        return appointmentStatuses[pathNumber - 1];
    }

    /**
     * Rasterizes a vector drawable into a square ARGB_8888 bitmap 224 dp on a side. At density 3
     * that is 672 px, about 1.8 MB per icon, for each of the nine icons loaded in init. The local
     * size shadows the view's size field.
     */
    private Bitmap getBitmapFromVectorDrawable(int id) {

        float density = mContext.getResources().getDisplayMetrics().density;
        Drawable drawable = ContextCompat.getDrawable(mContext, id);
        if (Build.VERSION.SDK_INT < 21) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }
        int size = (int) (density * 224f);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    private int getCounter() {

        return counter;
    }


    /**
     * Returns 40 for 3 and 20 for any other value.
     */
    private int getCounterInPowerSaver(int counter) {
        switch (counter){
            case 3:
                return 40;
        }
        return 20;
    }

    /**
     * Takes a zero-based step index and returns milliseconds: indices 0, 1 and 3 run 8 s and index
     * 2 runs 16 s, while indices 1 to 3 drop to 1 s once an appointment is booked or cancelled;
     * index 0 stays at 8 s. For example, index 2 with nothing decided gives 16 × 1 × 1000 = 16000
     * ms. The value is read when a segment starts, so a status arriving mid-segment shortens only
     * later segments.
     */
    private int getDuration(int pathNumber) {
        Log.d(TAG, "Method: getDuration; counter = "
                + pathNumber + " isAppointmentBooked = " + appointmentBooked + " isAppointmentCancelled = " + appointmentCancelled);

        int duration = 8;
        int counter = pathNumber;
        switch (counter) {
            case 0:
                break;

            case 3:
                if (appointmentBooked || appointmentCancelled) {
                    duration = 1;
                }
                break;

            case 2:
                if (appointmentBooked || appointmentCancelled) {
                    duration = 1;
                } else {
                    duration = 16;
                }
                break;
            case 1:
                if (appointmentBooked || appointmentCancelled) {
                    duration = 1;
                }
                break;
            default:
                duration = 1;
        }

        return duration * durationMultiplier * 1000;
    }

    private float[] getLineEndPoints(int pathNumber){
        return new float[]{line2StartX, line2StartY, line2EndX, line2EndY};
    }

    /**
     * Classifies a point by which segment's bounding box contains it, testing the boxes in order
     * and returning 0 for none. Callers only compare the ids with each other. Each box is written
     * in its own axis order because the diagonals run in different directions; for example, line3
     * goes down and left, so its x range runs from end to start.
     */
    private int getLineNumber(float x, float y){
        //line1    x range: (line1StartX-line1EndX), y range: (line1StartY - line1EndY)
        if (x >= line1StartX && x <= line1EndX && y <= line1StartY && y >= line1EndY ){
            return 4;
        }
        //line2  x range:(line2StartX - line2EndX), y range: (line2StartY - line2EndY)
        else if (x >= line2StartX && x <= line2EndX && y >= line2StartY && y <= line2EndY){
            return 1;
        }
        //line3 x range: (line3EndX - line3StartX), y range: (line3StartY - line3EndY)
        else if (x >= line3EndX && x <= line3StartX && y >= line3StartY && y <= line3EndY){
            return 2;
        }
        //line4 x range: (line4EndX - line4StartX), y range: (line4EndY - line4StartY)
        else if (x >= line4EndX && x <= line4StartX && y >= line4EndY && y <= line4StartY){
            return 3;
        }else {
            return 0;
        }
    }

    /**
     * Update listener for one 1-based step; it runs on the UI thread because runAnimation starts
     * the animators there.
     */
    private ValueAnimator.AnimatorUpdateListener getListener(final int pathNumber) {

        return new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // endAnimation only sets a flag, so the running animator is stopped here on its
                // next frame.
                if (animationEnded) {
                    valueAnimator.cancel();
                    return;
                }
                animatedFraction = valueAnimator.getAnimatedFraction();

                // Only the final frame reaches exactly 1, and that is where the step is settled
                // against the recorded responses.
                if (animatedFraction == 1) {
                    Log.d(TAG, "val = " + animatedFraction + " pathNumber = " + pathNumber + " counter = " + getCounter());
                    // The post response is read first because, for step four with nothing
                    // recorded, it sets status -1; the status read next then returns -1 without an
                    // onNoStatusReceived call.
                    int postResponse = getPostResponse(pathNumber);
                    int appointmentStatus = getAppointmentStatus(pathNumber);
                    switch (pathNumber) {
                        case 1:
                        case 2:
                        case 3:
                            if (postResponse == 1) {
                                // Marks only the array copy; the fields that drawOutlineFinally
                                // reads are set by onDraw when it handles the pending flag.
                                checkPointReached[pathNumber - 1] = true;
                                if (appointmentStatus != -1) {
                                    checkPointPending[pathNumber - 1] = true;
                                    // Advances counter so that updates from the next segment read
                                    // the next path measure. Counter becomes 1, 2 and 3 after
                                    // steps one to three, each below 4, so the next step is always
                                    // scheduled here.
                                    incrementCounter();
                                    drawOnUiThread();
                                    if (getCounter() < 4) {
                                        startDrawingThread(pathNumber + 1);
                                    }
                                } else {
                                    // Status -1 stops the run at this checkpoint without setting
                                    // its pending flag, so its circle is not drawn.
                                    endAnimation();
                                }
                            } else {
                                // A recorded post failure ends the run without marking anything
                                // pending.
                                endAnimation();
                            }
                            break;

                        // Step four finishes whatever the post response and status are; at this
                        // point they only decide the centre icon, through the booked and cancelled
                        // flags.
                        case 4:
                            checkPointPending[pathNumber - 1] = true;
                            checkPointReached[3] = true;
                            endAnimation();
                            break;
                    }
                } else {
                    // Converts the linear fraction into a point along the current segment. With
                    // size 160, line2 is about 81 px long, so at fraction 0.25 the point lies
                    // about 20 px from its start.
                    pathLength = pathMeasures.get(getCounter()).getLength();
                    pathMeasures.get(getCounter())
                            .getPosTan(pathLength * animatedFraction, targetPoint, null);
                    drawOnUiThread();
                }
            }
        };
    }

    private void incrementCounter() {
        counter++;
    }

    /**
     * Sets up three stroke paints 5 px wide with round caps and joins: progressPaint for outlines
     * and icon blits, whitePaint for progress and orangePaint for the centre icon.
     */
    private void init() {

        progressPaint.setColor(getResources().getColor(R.color.popUpFillBlue));
        progressPaint.setStrokeWidth(5);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStrokeJoin(Paint.Join.ROUND);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        //whitePaint
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStrokeWidth(5);
        whitePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setStyle(Paint.Style.STROKE);
        whitePaint.setStrokeCap(Paint.Cap.ROUND);
        whitePaint.setStrokeJoin(Paint.Join.ROUND);
        whitePaint.setStrokeCap(Paint.Cap.ROUND);

        orangePaint.setColor(getResources().getColor(android.R.color.holo_orange_light));
        orangePaint.setStrokeWidth(5);
        orangePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        orangePaint.setStyle(Paint.Style.STROKE);
        orangePaint.setStrokeCap(Paint.Cap.ROUND);
        orangePaint.setStrokeJoin(Paint.Join.ROUND);
        orangePaint.setStrokeCap(Paint.Cap.ROUND);


        //Path inits
        linePath1.moveTo(line1StartX, line1StartY);
        linePath1.lineTo(line1EndX, line1EndY);

        circlePath1.addCircle(circle1CenterX, circle1CenterY, circleRadius, Path.Direction.CW);

        linePath2.moveTo(line2StartX, line2StartY);
        linePath2.lineTo(line2EndX, line2EndY);

        circlePath2.addCircle(circle2CenterX, circle2CenterY, circleRadius, Path.Direction.CW);

        linePath3.moveTo(line3StartX, line3StartY);
        linePath3.lineTo(line3EndX, line3EndY);

        circlePath3.addCircle(circle3CenterX, circle3CenterY, circleRadius, Path.Direction.CW);

        linePath4.moveTo(line4StartX, line4StartY);
        linePath4.lineTo(line4EndX, line4EndY);

        circlePath4.addCircle(circle4CenterX, circle4CenterY, circleRadius, Path.Direction.CW);

        // forceClosed false keeps each length to the one segment, without a closing leg back to
        // the start.
        linePathMeasure1 = new PathMeasure(linePath1, false);
        linePathMeasure2 = new PathMeasure(linePath2, false);
        linePathMeasure3 = new PathMeasure(linePath3, false);
        linePathMeasure4 = new PathMeasure(linePath4, false);

        serverActiveIcon = getBitmapFromVectorDrawable(R.drawable.ic_connect_server_active);
        serverIcon = getBitmapFromVectorDrawable(R.drawable.ic_connect_server);
        tickIcon = getBitmapFromVectorDrawable(R.drawable.ic_tick);
        notConfirmedIcon = getBitmapFromVectorDrawable(R.drawable.ic_appointment_not_confirmed);
        mobileIcon = getBitmapFromVectorDrawable(R.drawable.ic_connect_mobile);
        mobileActiveIcon = getBitmapFromVectorDrawable(R.drawable.ic_connect_mobile_active);
        clinicInactiveIcon = getBitmapFromVectorDrawable(R.drawable.ic_clinic_inactive);
        clinicActiveIcon = getBitmapFromVectorDrawable(R.drawable.ic_clinic_active);
        connectingClinicIcon = getBitmapFromVectorDrawable(R.drawable.ic_connecting_clinic);

        // Must follow the PathMeasure assignments above so the list holds the bound measures.
        createPathMeasureList();


        iconPairs = new Bitmap[][]{
                {serverIcon, serverActiveIcon},
                {clinicInactiveIcon, clinicActiveIcon},
                {serverIcon, serverActiveIcon},
                {mobileIcon, mobileActiveIcon}
        };

        iconBounds = new RectF[]{iconBounds1, iconBounds2, iconBounds3, iconBounds4};

    }

    /**
     * Derives all geometry from size. With size 160, ringRadius and ringOffset are about 113.1,
     * offsetUnit is 14.56 and circleRadius is 29.31, so the centre is about (135.7, 135.7) and the
     * circles sit about 98.6 px above, right of, below and left of it.
     */
    private void initVariables() {

        ringRadius = size / sqrtTwo;
        ringOffset = size / sqrtTwo;
        circleRadius = 0.1832f * size;
        offsetUnit = 0.091f * size;

        centerX = (size / sqrtTwo) + offsetUnit + 8.0f;
        centerY = (size / sqrtTwo) + offsetUnit + 8.0f;

        // lineInset adds 5 px to the radius and is used only for the start of line1; iconInset
        // places the sides of the centre icon box about 1.43 radii from the centre.
        lineInset = 5 + circleRadius;
        iconInset = circleRadius * 1.427f;

        circle1CenterX = centerX;
        circle1CenterY = centerY - ringOffset + offsetUnit;
        circle2CenterX = centerX + ringRadius - offsetUnit;
        circle2CenterY = centerY;
        circle3CenterX = centerX;
        circle3CenterY = centerY + ringOffset - offsetUnit;
        circle4CenterX = centerX - ringRadius + offsetUnit;
        circle4CenterY = centerY;

        // Each icon box is the square around its circle, so the icon fills the ring.
        icon1Left = centerX - circleRadius;
        icon1Top = circle1CenterY - circleRadius;
        icon1Right = centerX + circleRadius;
        icon1Bottom = circle1CenterY + circleRadius;
        iconBounds1 = new RectF(icon1Left, icon1Top,icon1Right, icon1Bottom);

        icon2Left = circle2CenterX - circleRadius;
        icon2Top = circle2CenterY - circleRadius;
        icon2Right = circle2CenterX + circleRadius;
        icon2Bottom = circle2CenterY + circleRadius;
        iconBounds2 = new RectF(icon2Left, icon2Top,icon2Right, icon2Bottom);

        icon3Left = circle3CenterX - circleRadius;
        icon3Top = circle3CenterY - circleRadius;
        icon3Right = circle3CenterX + circleRadius;
        icon3Bottom = circle3CenterY + circleRadius;
        iconBounds3 = new RectF(icon3Left, icon3Top,icon3Right, icon3Bottom);

        icon4Left = circle4CenterX - circleRadius;
        icon4Top = circle4CenterY - circleRadius;
        icon4Right = circle4CenterX + circleRadius;
        icon4Bottom = circle4CenterY + circleRadius;
        iconBounds4 = new RectF(icon4Left, icon4Top,icon4Right, icon4Bottom);

        centerRectLeft = centerX - iconInset;
        centerRectTop = centerY - iconInset;
        centerRectRight = centerX + iconInset;
        centerRectBottom = centerY + iconInset;
        centerBounds = new RectF(centerRectLeft, centerRectTop,centerRectRight, centerRectBottom);

        // Each line joins points on two neighbouring circles at 45 degrees, r/√2 along each axis
        // from a centre. With size 160 that offset is about 20.72, so line2 runs from about
        // (156.4, 57.8) to (213.6, 115.0).
        line2StartX = circle1CenterX + circleRadius / sqrtTwo;
        line2StartY = circle1CenterY + circleRadius / sqrtTwo;
        line2EndX = circle2CenterX - circleRadius / sqrtTwo;
        line2EndY = circle2CenterY - circleRadius / sqrtTwo;
        line3StartX = circle2CenterX - circleRadius / sqrtTwo;
        line3StartY = circle2CenterY + circleRadius / sqrtTwo;
        line3EndX = circle3CenterX + circleRadius / sqrtTwo;
        line3EndY = circle3CenterY - circleRadius / sqrtTwo;
        line4StartX = circle3CenterX - circleRadius / sqrtTwo;
        line4StartY = circle3CenterY - circleRadius / sqrtTwo;
        line4EndX = circle4CenterX + circleRadius / sqrtTwo;
        line4EndY = circle4CenterY + circleRadius / sqrtTwo;
        // line1 runs from the upper right of circle four to the lower left of circle one and is
        // the first segment animated; its end x uses circle3CenterX, which equals circle1CenterX.
        line1StartX = circle4CenterX + lineInset / sqrtTwo;
        line1StartY = circle4CenterY - lineInset / sqrtTwo;
        line1EndX = circle3CenterX - circleRadius / sqrtTwo;
        line1EndY = circle1CenterY + circleRadius / sqrtTwo;

        // Progress starts at line1's start, where targetPoint also begins, so the first frame adds
        // no stroke.
        currentX = line1StartX;
        currentY = line1StartY;

        targetPoint = new float[]{line1StartX, line1StartY};
        // Copies the four pending fields, all false at this point, into the array that the
        // listener and onDraw use.
        checkPointPending = new boolean[]{checkPointOnePending, checkPointTwoPending,
                checkPointThreePending, checkPointFourPending};

    }

     /**
      * Starts the animator for the 1-based step with a linear interpolator, so progress along the
      * segment is proportional to time. All four animators are appended on every call, but indices
      * 0 to 3 always hold animator1 to animator4 from the first call.
      */
     final void runAnimation(final int pathNumber){
        animators.add(animator1);
        animators.add(animator2);
        animators.add(animator3);
        animators.add(animator4);

        ValueAnimator animator = animators.get(pathNumber-1);
        animator.addUpdateListener(getListener(pathNumber));
        animator.setRepeatCount(0);
        // getDuration takes the zero-based index.
        animator.setDuration(getDuration(pathNumber - 1));
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    /**
     * Waits 100 ms on a new thread, then starts the step on the UI thread, because ValueAnimator
     * needs a Looper thread; mActivity must be set. An interrupt only cuts the wait short and is
     * reported to Crashlytics.
     */
    private void startDrawingThread(final int pathNumber) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        runAnimation(pathNumber);
                    }
                });
            }
        });
        thread.start();

    }

    // method can be called from outside to stop the animation
    public void endAnimation() {
        // The animator listener reads this flag and cancels itself, and onDraw reads it to draw
        // the tick or the not-confirmed icon.
        animationEnded = true;
        drawOnUiThread();
    }

    /**
     * Resolves the upload result for a step. A recorded value is returned as it is. With none
     * recorded, a booked or cancelled appointment counts as success, steps one to three count as
     * success after the listener is notified, and step four returns 0 and records status -1, which
     * also marks the appointment cancelled.
     */
    public int getPostResponse(int pathNumber) {
        int postResponse;
        if (postResponses[pathNumber - 1] == 0) {
            if (appointmentBooked || appointmentCancelled) {
                postResponse = 1;
            } else {
                if (pathNumber < 4) {
                    postResponse = 1;
                    checkPointListener.onNoPostResponseReceived(pathNumber);
                } else {
                    postResponse = 0;
                    setAppointmentStatus(4, -1);
                }
            }

        } else {
            postResponse = postResponses[pathNumber - 1];
        }
        return postResponse;
    }

    /**
     * True from construction until endAnimation or power-save checkpoint four sets the flag,
     * including before the first segment starts.
     */
    public boolean isAnimationRunning() {
        boolean isRunning = !animationEnded;
        Log.d(TAG, "Method: isAnimationRunning = " + isRunning);
        return isRunning;
    }


    /**
     * Draws the inactive icons and outlines straight onto the canvas on every frame, then adds
     * this frame's progress to the offscreen layer and draws that layer on top, so white strokes
     * and active icons cover the static ones.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Log.d(TAG, "Method: onDraw");
        // Created lazily because the view's size is known only at draw time; width and height must
        // be nonzero here, since Bitmap.createBitmap rejects zero.
        if(offscreenBitmap == null){
            offscreenBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            offscreenCanvas = new Canvas(offscreenBitmap);
        }

        canvas.drawBitmap(serverIcon, null, iconBounds1, progressPaint);
        canvas.drawBitmap(clinicInactiveIcon, null, iconBounds2, progressPaint);
        canvas.drawBitmap(serverIcon, null, iconBounds3, progressPaint);
        canvas.drawBitmap(mobileIcon, null, iconBounds4, progressPaint);

        canvas.drawBitmap(connectingClinicIcon, null, centerBounds, orangePaint);

        canvas.drawPath(linePath1, progressPaint);
        canvas.drawPath(circlePath1, progressPaint);
        canvas.drawPath(linePath2, progressPaint);
        canvas.drawPath(circlePath2, progressPaint);
        canvas.drawPath(linePath3, progressPaint);
        canvas.drawPath(circlePath3, progressPaint);
        canvas.drawPath(linePath4, progressPaint);
        canvas.drawPath(circlePath4, progressPaint);

        if(!powerSaveMode) {
            // If the animator's point has moved along the same segment, the stroke runs from the
            // previous point. If it has passed onto another segment, progress jumps there so no
            // stroke crosses the circle between them.
            int lineOfCurXY = getLineNumber(currentX,currentY);
            int lineOfTargetXY = getLineNumber(targetPoint[0],targetPoint[1]);
            if(lineOfCurXY == lineOfTargetXY){
                offscreenCanvas.drawLine(currentX,currentY,targetPoint[0],targetPoint[1],whitePaint);
                currentX=targetPoint[0];
                currentY=targetPoint[1];
            }else {
                currentX=targetPoint[0];
                currentY=targetPoint[1];
                offscreenCanvas.drawLine(currentX,currentY,targetPoint[0],targetPoint[1],whitePaint);
            }

            // Each pending checkpoint is painted once into the persistent layer, then progress
            // moves to the start of the next line and the listener is told; clearing the flag
            // keeps the callback from repeating.
            if (checkPointPending[0]) {
                Log.d(TAG, "Method: onDraw; Drawing First Circle...");
                offscreenCanvas.drawCircle(circle1CenterX, circle1CenterY, circleRadius, whitePaint);
                offscreenCanvas.drawBitmap(serverActiveIcon, null, iconBounds1, progressPaint);
                currentX = line2StartX;
                currentY = line2StartY;
                checkPointOneReached = true;
                checkPointListener.onCheckPointOneReached();
                checkPointPending[0] = false;
            }

            if (checkPointPending[1]) {
                Log.d(TAG, "Method: onDraw; Drawing Second Circle...");
                offscreenCanvas.drawCircle(circle2CenterX, circle2CenterY, circleRadius, whitePaint);
                offscreenCanvas.drawBitmap(clinicActiveIcon, null, iconBounds2, progressPaint);
                currentX = line3StartX;
                currentY = line3StartY;
                checkPointTwoReached = true;
                checkPointListener.onCheckPointTwoReached();
                checkPointPending[1] = false;
            }

            if (checkPointPending[2]) {
                Log.d(TAG, "Method: onDraw; Drawing Third Circle...");
                offscreenCanvas.drawCircle(circle3CenterX, circle3CenterY, circleRadius, whitePaint);
                offscreenCanvas.drawBitmap(serverActiveIcon, null, iconBounds3, progressPaint);
                currentX = line4StartX;
                currentY = line4StartY;
                checkPointThreeReached = true;
                checkPointListener.onCheckPointThreeReached();
                checkPointPending[2] = false;
            }

            // The last checkpoint has no following line, so the current position stays where it
            // is.
            if (checkPointPending[3]) {
                Log.d(TAG, "Method: onDraw; Drawing Fourth Circle...");
                offscreenCanvas.drawCircle(circle4CenterX, circle4CenterY, circleRadius, whitePaint);
                offscreenCanvas.drawBitmap(mobileActiveIcon, null, iconBounds4, progressPaint);
                checkPointFourReached = true;
                checkPointListener.onCheckPointFourReached();
                checkPointPending[3] = false;
            }

        }

        // These branches run on every redraw once the run has ended, so onAnimationEnd may be
        // delivered more than once.
        if (animationEnded && appointmentBooked) {
            Log.d(TAG, "Method: onDraw; animation end and appointment booked");
            offscreenCanvas.drawBitmap(tickIcon, null, centerBounds, progressPaint);
            checkPointListener.onAnimationEnd();
        } else if (animationEnded && (appointmentCancelled || cancellationPending)) {
            Log.d(TAG, "Method: onDraw; animation end and appointment cancelled");
            checkPointListener.onAnimationEnd();
            offscreenCanvas.drawBitmap(notConfirmedIcon, null, centerBounds, progressPaint);
        }
        // Runs on every frame and only draws the same white shapes again, so repeating it changes
        // nothing already drawn.
        drawOutlineFinally();
        canvas.drawBitmap(offscreenBitmap,0,0,whitePaint);

        // The first segment starts after the first frame, so the outline is visible before
        // progress begins; in power-save mode nothing starts here and progress comes only from the
        // setters.
        if (firstDraw && !powerSaveMode) {
                Log.d(TAG, "Method: onDraw; first time drawing, starting thread");
                firstDraw = false;
                startDrawingThread(1);
        }
    }

    /**
     * Must be called before the first draw: powerSaveMode decides whether onDraw starts the
     * animation, and mActivity is used to post work to the UI thread. Below API 21, power-save
     * mode stays off.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            powerSaveMode = ((PowerManager) mActivity.getSystemService(Context.POWER_SERVICE)).isPowerSaveMode();

    }

    /**
     * Records the status for a 1-based step: 1 sets booked, and -1, or 0 for step four, sets
     * cancelled; neither flag is cleared anywhere in this class. In power-save mode a booking
     * marks checkpoints two to four reached, which ends the animation, and redraws.
     */
    public void setAppointmentStatus(int pathNumber, int appointmentStatus) {
        Log.d(TAG, "setAppointmentStatus(), PathNumber: " + pathNumber + ", AppointmentStatus: " + appointmentStatus);

        appointmentStatuses[pathNumber - 1] = appointmentStatus;

        if (appointmentStatus == 1) {
            appointmentBooked = true;
        } else if (appointmentStatus == -1 || (appointmentStatus == 0 && pathNumber == 4)) {
            appointmentCancelled = true;
        }

        if (powerSaveMode) {
            if (appointmentBooked) {
                setCheckPointsInBatterySaver(2, true);
                setCheckPointsInBatterySaver(3, true);
                setCheckPointsInBatterySaver(4, true);
                drawOnUiThread();
            }
        }


    }

    /**
     * Has effect only in power-save mode. It sets the reached field that drawOutlineFinally reads,
     * and checkpoint four also ends the animation. A false value for any number marks the
     * appointment cancelled and ends the run, while numbers outside 1 to 4 change no reached
     * field.
     */
    public void setCheckPointsInBatterySaver(int checkPointNumber, boolean reached) {
        Log.d(TAG, "method:setCheckPointsInBatterySaver; CheckPointNumber: " + checkPointNumber
                + ", IsTrue: " + reached);

        if (powerSaveMode) {
            switch (checkPointNumber) {
                case 1:
                    checkPointOneReached = reached;
                    Log.d(TAG, "method:setCheckPointsInBatterySaver; CheckPointOne is " + reached);
                    break;
                case 2:
                    checkPointTwoReached = reached;
                    Log.d(TAG, "method:setCheckPointsInBatterySaver; CheckPointTwo is " + reached);
                    break;
                case 3:
                    checkPointThreeReached = reached;
                    Log.d(TAG, "method:setCheckPointsInBatterySaver; CheckPointThree is " + reached);
                    break;
                case 4:
                    checkPointFourReached = reached;
                    animationEnded = true;
                    Log.d(TAG, "method:setCheckPointsInBatterySaver; CheckPointFour is " + reached);
                    break;
            }
            if (!reached) {
                appointmentCancelled = true;
                Log.d(TAG, "method:setCheckPointsInBatterySaver; " +
                        "CheckPointNumber is " + checkPointNumber + " and its false");

                endAnimation();
            }
        }
    }

    /**
     * A failure is recorded as -1 and marks the appointment cancelled at once; for steps one to
     * three, the animator listener ends the run when that step's segment finishes.
     */
    public void setIsPostSuccessful(boolean isPostSuccessful, int pathNumber) {
        Log.d(TAG, "Method: setIsPostSuccessful; isPostSuccessful = " + isPostSuccessful);
        if (isPostSuccessful) {
            postResponses[pathNumber - 1] = 1;
        } else {
            postResponses[pathNumber - 1] = -1;
            appointmentCancelled = true;
        }
    }

    public void setOnCheckPointReachedListener(OnCheckPointReachedListener onCheckPointReachedListener) {
        checkPointListener = onCheckPointReachedListener;
    }

    /**
     * Number of steps completed among one to three, used as the pathMeasures index for the running
     * segment; incrementCounter, called from the animator listener, is its only writer.
     */
    private int counter = 0;

    /**
     * Callbacks raised as the run progresses; those from onDraw and the animator listener arrive
     * on the UI thread.
     */
    public interface OnCheckPointReachedListener {
        void onCheckPointOneReached();

        void onCheckPointTwoReached();

        void onCheckPointThreeReached();

        void onCheckPointFourReached();

        void onAnimationEnd();

        void onNoStatusReceived(int pathNumber);

        void onNoPostResponseReceived(int pathNumber);
    }
}
