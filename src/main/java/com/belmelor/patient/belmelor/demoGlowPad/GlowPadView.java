/*
 * Draws a row of target drawables with a draggable round handle at the view's centre, and turns a
 * drag-and-drop into listener calls. Touches are handled only while mIsTouchOnView is set. A press
 * inside the handle grabs it, and each move redraws it under the finger. Lifting over a target
 * reports that target's index, while lifting elsewhere or a cancel only resets the handle. ping
 * draws an expanding ring, redrawing each frame until its time is up, and all sizes derive from
 * mHandleRadius.
 */
package com.belmelor.patient.belmelor.demoGlowPad;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.helper.Log;

/**
 * A round handle in the middle that the user drags onto one of the targets (attribute
 * targetDrawables, an array of drawables laid out from left to right). Dropping it on a target
 * reports that target's index through {@link OnTriggerListener#onTrigger(View, int)}; dropping it
 * anywhere else sends it back to the middle.
 */
public class GlowPadView extends View {

    private static final String TAG = GlowPadView.class.getSimpleName();
    /**
     * Length in milliseconds of one ping ring.
     */
    private static final long PING_DURATION = 600;

    /**
     * True once the view takes touches; the alarm screen sets it while it rings.
     */
    public boolean mIsTouchOnView;
    private OnTriggerListener mOnTriggerListener;
    private int[] mTargetResourceIds = new int[0];
    private Drawable[] mTargetDrawables = new Drawable[0];
    private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 32 dp in pixels, for example 64 px at density 2. It sets the handle size, the target size,
     * the hit radius and the measured size.
     */
    private final float mHandleRadius;
    private float mHandleX, mHandleY;
    private boolean mIsGrabbed;
    /**
     * Starting one duration in the past makes elapsed at least PING_DURATION on every draw, so no
     * ring shows until ping is called.
     */
    private long mPingStartTime = -PING_DURATION;

    /*------ Listener ------*/

    public interface OnTriggerListener {
        void onGrabbed(View v, int handle);

        void onReleased(View v, int handle);

        void onGrabbedStateChange(View v, int handle);

        void onFinishFinalAnimation();

        void onTrigger(View v, int target);
    }

    public GlowPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandleRadius = 32 * getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GlowPadView);
        // This is 0 when the attribute is missing, in which case both target arrays stay empty and
        // no targets are drawn.
        int arrayId = a.getResourceId(R.styleable.GlowPadView_targetDrawables, 0);
        a.recycle();
        if (arrayId != 0) {
            TypedArray targets = getResources().obtainTypedArray(arrayId);
            mTargetResourceIds = new int[targets.length()];
            mTargetDrawables = new Drawable[targets.length()];
            for (int i = 0; i < targets.length(); i++) {
                mTargetResourceIds[i] = targets.getResourceId(i, 0);
                mTargetDrawables[i] = ContextCompat.getDrawable(context, mTargetResourceIds[i]);
            }
            targets.recycle();
        }
        mHandlePaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        mRingPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        mRingPaint.setStyle(Paint.Style.STROKE);
        // The ring's line width is an eighth of the handle radius, for example 8 px for a 64 px
        // radius.
        mRingPaint.setStrokeWidth(mHandleRadius / 8);
    }

    public void setOnTriggerListener(OnTriggerListener listener) {
        mOnTriggerListener = listener;
    }

    public int getResourceIdForTarget(int target) {
        // An index outside 0 to the target count minus one throws ArrayIndexOutOfBoundsException.
        return mTargetResourceIds[target];
    }

    /**
     * Sends one ring out from the handle to draw the user's eye, unless the handle is held.
     */
    public void ping() {
        Log.d(TAG, "ping()");
        if (!mIsGrabbed) {
            mPingStartTime = SystemClock.uptimeMillis();
            invalidate();
        }
    }

    /*------ Layout and drawing ------*/

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The desired width is one handle diameter per target plus one per gap around them. With 3
        // targets and a 64 px radius it is 128 × 7 = 896 px, and the height is two diameters, 256
        // px. resolveSize then fits both to the parent's limits.
        int size = (int) (mHandleRadius * 2 * (mTargetDrawables.length * 2 + 1));
        setMeasuredDimension(resolveSize(size, widthMeasureSpec),
                resolveSize((int) (mHandleRadius * 4), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The handle rests at the centre, and release returns it here.
        mHandleX = w / 2f;
        mHandleY = h / 2f;
    }

    private float getTargetX(int target) {
        // Splits the width into equal slots and returns the centre of the given slot. For a 896 px
        // width and 3 targets, the centres are about 149, 448 and 747.
        return getWidth() * (target + 0.5f) / mTargetDrawables.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int half = (int) mHandleRadius;
        int centerY = getHeight() / 2;
        for (int i = 0; i < mTargetDrawables.length; i++) {
            int x = (int) getTargetX(i);
            // Each target is drawn as a square two radii wide, centred on its slot on the vertical
            // midline.
            mTargetDrawables[i].setBounds(x - half, centerY - half, x + half, centerY + half);
            mTargetDrawables[i].draw(canvas);
        }
        canvas.drawCircle(mHandleX, mHandleY, mHandleRadius, mHandlePaint);
        long elapsed = SystemClock.uptimeMillis() - mPingStartTime;
        // The ring grows from one to two handle radii around the view's centre.
        // postInvalidateOnAnimation keeps requesting frames until 600 ms have passed.
        if (elapsed < PING_DURATION) {
            canvas.drawCircle(getWidth() / 2f, centerY, mHandleRadius * (1 + elapsed / (float) PING_DURATION),
                    mRingPaint);
            postInvalidateOnAnimation();
        }
    }

    /*------ Touch ------*/

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsTouchOnView) {
            // Returning false here, or on a press outside the handle, refuses the gesture, so none
            // of its later events arrive.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press counts only within one handle radius of the view's centre.
                if (Math.hypot(event.getX() - getWidth() / 2f, event.getY() - getHeight() / 2f) > mHandleRadius) {
                    return false;
                }
                Log.d(TAG, "onTouchEvent(): handle grabbed");
                mIsGrabbed = true;
                if (mOnTriggerListener != null) {
                    mOnTriggerListener.onGrabbed(this, 0);
                    // A state of 1 reports grabbed, and release later sends 0.
                    mOnTriggerListener.onGrabbedStateChange(this, 1);
                }
                moveHandle(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveHandle(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel passes -1, so it never triggers a target.
                release(event.getActionMasked() == MotionEvent.ACTION_UP ? targetAt(event) : -1);
                return true;
            default:
                return true;
        }
    }

    private void moveHandle(MotionEvent event) {
        mHandleX = event.getX();
        mHandleY = event.getY();
        invalidate();
    }

    /**
     * @return the index of the target under the event, or -1
     */
    private int targetAt(MotionEvent event) {
        for (int i = 0; i < mTargetDrawables.length; i++) {
            // A target is hit when the lift point lies within one handle radius of its centre; if
            // several match, the lowest index wins.
            if (Math.hypot(event.getX() - getTargetX(i), event.getY() - getHeight() / 2f) <= mHandleRadius) {
                return i;
            }
        }
        return -1;
    }

    private void release(int target) {
        Log.d(TAG, "release(): target " + target);
        mIsGrabbed = false;
        mHandleX = getWidth() / 2f;
        mHandleY = getHeight() / 2f;
        invalidate();
        // Listener calls come in a fixed order: released, then state 0, then the trigger if a
        // target was hit, then onFinishFinalAnimation.
        if (mOnTriggerListener != null) {
            mOnTriggerListener.onReleased(this, 0);
            mOnTriggerListener.onGrabbedStateChange(this, 0);
            if (target != -1) {
                mOnTriggerListener.onTrigger(this, target);
            }
            mOnTriggerListener.onFinishFinalAnimation();
        }
    }
}
