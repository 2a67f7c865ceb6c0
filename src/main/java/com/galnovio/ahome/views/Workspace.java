/*
 * Lays out its children in one horizontal strip, with child i spanning x from i*width to
 * (i+1)*width, and shows screen n by scrolling to n*width. snapToScreen clamps and stores the
 * index; onLayout reapplies it, so a snap made before the first layout takes effect once the width
 * is known. After the screens are drawn, the dot indicator is painted, shifted by the scroll so it
 * stays fixed on screen.
 */
package com.galnovio.ahome.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.galnovio.ahome.Launcher;
import com.galnovio.ahome.views.support.ScreenIndicator;

/**
 * The home screens side by side, each as wide as the workspace; one of them is shown, with the
 * current-screen dots drawn over it.
 */
public class Workspace extends ViewGroup {

    /**
     * Clamped by snapToScreen; 0 when there are no screens.
     */
    private int mCurrentScreen;
    private ScreenIndicator mScreenIndicator;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public int getCurrentScreenIndex() {
        return mCurrentScreen;
    }

    public int getScreenCount() {
        return getChildCount();
    }

    public void snapToScreen(int whichScreen) {
        // For example, with 4 screens, 7 becomes 3 and -1 becomes 0; with no screens the index is
        // 0.
        mCurrentScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        scrollTo(mCurrentScreen * getWidth(), 0);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every screen is measured exactly as large as the workspace itself.
        final int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        final int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(i * width, 0, (i + 1) * width, b - t);
        }
        // Reapplied after each layout, so a width change keeps the current screen aligned.
        scrollTo(mCurrentScreen * width, 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn only inside the Launcher activity, which ScreenIndicator needs; the indicator is
        // built on first draw. Translating by scrollX draws the dots relative to the visible
        // screen instead of over screen 0.
        if (getContext() instanceof Launcher) {
            if (mScreenIndicator == null) {
                mScreenIndicator = new ScreenIndicator((Launcher) getContext());
            }
            canvas.save();
            canvas.translate(getScrollX(), 0);
            mScreenIndicator.drawDotScreenIndicator(canvas);
            canvas.restore();
        }
    }
}
