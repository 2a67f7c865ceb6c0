/*
 * Draws where the workspace stands among its pages, either as a sliding bar or as a row of dots.
 * The constructor fixes orientation, workspace size and dot sizing once; displays taller than 600
 * pixels get larger dots and a larger dock gap. drawScreenIndicator recomputes the bar from the
 * current horizontal scroll on each call, placing it along the bottom in portrait or along the
 * right edge in landscape. drawDotScreenIndicator reads the workspace bounds and page count fresh
 * and draws one dot per page, with the current page's dot in white.
 */
package com.galnovio.ahome.views.support;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Display;
import android.view.Surface;

import com.galnovio.ahome.Launcher;
import com.galnovio.ahome.views.Workspace;

public class ScreenIndicator {
	private Launcher mLauncher;
	private Workspace mWorkspace;
	private Paint mScreenIndicatorPaint = new Paint();
	private Rect mScreenIndicatorRect = new Rect();
	private static final float SCREEN_INDICATOR_HEIGHT = 3.0F;
	private boolean mPortrait;
	private float mScreenWidth;
	private float mScreenHeight;
	private float mScreenCount;

	private Paint mDotPaint = new Paint();
	private int DOT_SPACING = 10;
	private int DOT_RADIUS = 5;
	private int DOCK_SIZE = 50;
	public ScreenIndicator(Launcher launcher) {
		mLauncher = launcher;
		mWorkspace = mLauncher.getWorkspace();
		Display display = launcher.getWindowManager().getDefaultDisplay();
		// Only rotation 0 counts as portrait; every other value uses the landscape layout.
		mPortrait = display.getOrientation() == Surface.ROTATION_0;
		// Width and height come from the workspace's right and bottom at construction and are not
		// updated later, unlike the page count.
		mScreenWidth = launcher.getWorkspace().getRight();
		mScreenHeight = launcher.getWorkspace().getBottom();
		mScreenCount = launcher.getWorkspace().getScreenCount();

		mScreenIndicatorPaint.setColor(Color.WHITE);
		if (mLauncher.getWindowManager().getDefaultDisplay().getHeight() > 600) {
			DOCK_SIZE = 85;
			DOT_RADIUS = 5;
			DOT_SPACING = 15;
		} else {
			DOCK_SIZE = 60;
			DOT_RADIUS = 3;
			DOT_SPACING = 10;
		}
	}

	public void drawScreenIndicator(Canvas canvas) {
		computeScreenIndicator();
		canvas.save();
		canvas.drawRect(mScreenIndicatorRect, mScreenIndicatorPaint);
		canvas.restore();
	}

	public void drawDotScreenIndicator(Canvas canvas) {
		int right = mWorkspace.getRight();
		int left = mWorkspace.getLeft();
		int bottom = mWorkspace.getBottom();
		int top = mWorkspace.getTop();

		int screenCount = mWorkspace.getScreenCount();
		if (mPortrait) {
			// Centers the row: with width 480, 5 pages, radius 3 and spacing 10, the dots take 30
			// and the gaps 40, leaving 410 split as 205 on each side.
			int spaceX = (right - left - screenCount * (DOT_RADIUS + DOT_RADIUS) - (screenCount - 1) * DOT_SPACING) / 2;
			// The row sits above the dock area, DOCK_SIZE plus one spacing and one diameter up
			// from the bottom.
			int spaceY = bottom - DOCK_SIZE - DOT_SPACING - DOT_RADIUS - DOT_RADIUS;
			for (int i = 0; i < screenCount; i++) {
				if (i == mWorkspace.getCurrentScreenIndex()) {
					mDotPaint.setColor(Color.WHITE);
					canvas.drawCircle(spaceX + DOT_RADIUS, spaceY + DOT_RADIUS, DOT_RADIUS, mDotPaint);
				} else {
					mDotPaint.setColor(0xaaaaaaaa);
					canvas.drawCircle(spaceX + DOT_RADIUS, spaceY + DOT_RADIUS, DOT_RADIUS, mDotPaint);
				}
				spaceX += DOT_RADIUS + DOT_RADIUS + DOT_SPACING;
			}
		} else {
			// Landscape centers a column the same way and keeps it one spacing and one diameter in
			// from the right edge.
			int spaceY = (bottom - top - screenCount * (DOT_RADIUS + DOT_RADIUS) - (screenCount - 1) * DOT_SPACING) / 2;
			int spaceX = right - DOT_SPACING - DOT_RADIUS - DOT_RADIUS;
			for (int i = 0; i < screenCount; i++) {
				if (i == mWorkspace.getCurrentScreenIndex()) {
					mDotPaint.setColor(Color.WHITE);
					canvas.drawCircle(spaceX + DOT_RADIUS, spaceY + DOT_RADIUS, DOT_RADIUS, mDotPaint);
				} else {
					mDotPaint.setColor(0xaaaaaaaa);
					canvas.drawCircle(spaceX + DOT_RADIUS, spaceY + DOT_RADIUS, DOT_RADIUS, mDotPaint);
				}
				spaceY += DOT_RADIUS + DOT_RADIUS + DOT_SPACING;
			}
		}
	}

	/**
	 * In portrait the bar is one page-count share of the width and slides with the scroll. Width
	 * 480, 5 pages and scrollX 960 give left = 960 / 2400 * 480 = 192 and right 288, the third
	 * fifth. The scroll == 0 branch yields the same 0 the formula would.
	 */
	private void computeScreenIndicator() {
		Workspace workspace = mLauncher.getWorkspace();

		mScreenCount = workspace.getScreenCount();

		float scroll = workspace.getScrollX();
		int left, top, right, bottom;
		if (mPortrait) {
			float width = mScreenWidth / mScreenCount;
			if (scroll == 0) {
				left = 0;
			} else {
				left = (int) ((scroll / (mScreenCount * mScreenWidth)) * mScreenWidth);
			}
			// top sits SCREEN_INDICATOR_HEIGHT plus 65 above the bottom, and the bar runs from
			// there down to the bottom edge.
			top = (int) (mScreenHeight - SCREEN_INDICATOR_HEIGHT - 65);
			right = (int) (left + width);
			bottom = (int) mScreenHeight;
		} else {
			float height = mScreenHeight / mScreenCount;
			if (scroll == 0) {
				top = 0;
			} else {
				// Landscape maps the same scroll fraction onto the height, so the bar moves down
				// the right edge as pages advance.
				top = (int) ((scroll / (mScreenCount * mScreenWidth)) * mScreenHeight);
			}
			left = (int) (mScreenWidth - SCREEN_INDICATOR_HEIGHT - 65);
			right = (int) mScreenWidth;
			bottom = (int) (top + height);
		}
		mScreenIndicatorRect.set(left, top, right, bottom);
	}
}
