/*
 * A FrameLayout that always reports a height equal to its measured width, which makes it square.
 */
package com.belmelor.patient.belmelor.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout
{

    public SquareFrameLayout(Context context)
    {
        super(context);
    }
    public SquareFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Children are measured first by the normal pass with the original specs; only the height
        // the layout reports is then replaced by the width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }
}
