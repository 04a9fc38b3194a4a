/*
 * A blank custom view: all three constructors only delegate to View, and onDraw is overridden to
 * draw nothing, so only what View itself draws, such as a background, appears.
 */
package com.belmelor.patient.belmelor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class MergeCurve extends View {
    public MergeCurve(Context context) {
        super(context);
    }

    public MergeCurve(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MergeCurve(Context context, AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);
    }

    @Override
    protected void onDraw(Canvas canvas) {
    }
}
