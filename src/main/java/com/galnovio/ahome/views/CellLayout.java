/*
 * A vertical LinearLayout used as one workspace screen: views appended with addView stack from the
 * top down. The padding getters and the public dispatchDraw let other classes read its inner area
 * and paint its content.
 */
package com.galnovio.ahome.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * One screen of the workspace; the widgets put on it are stacked from the top.
 */
public class CellLayout extends LinearLayout {

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super has read the XML attributes, so any orientation given in the layout is
        // overridden.
        setOrientation(VERTICAL);
    }

    public int getLeftPadding() {
        return getPaddingLeft();
    }

    public int getRightPadding() {
        return getPaddingRight();
    }

    public int getTopPadding() {
        return getPaddingTop();
    }

    public int getBottomPadding() {
        return getPaddingBottom();
    }

    /**
     * Public so that the screen preview can draw this screen into its own canvas.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }
}
