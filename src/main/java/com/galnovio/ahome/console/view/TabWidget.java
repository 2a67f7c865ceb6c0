/*
 * Lays out a horizontal row of tab views, keeps one selected index, draws bottom strips on either
 * side of the selected tab and reports selection changes to an OnTabSelectionChanged listener.
 * addView gives each child an equal share of the width, focus handling and a TabOnTouchListener
 * bound to its index. Touching an unselected tab reports it. Sliding the selected tab past half
 * its width reports the other tab, and focus moving onto a tab selects it through setCurrentTab.
 * dispatchDraw works with indices 0 and 1 and paints the unselected tab's title itself, while
 * addView hides the second tab's own title view. The listener is called without a null check, so
 * setTabSelectionListener must run before any interaction.
 */
package com.galnovio.ahome.console.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.callavex.ahome.R;

public class TabWidget extends LinearLayout implements View.OnFocusChangeListener {

	private Drawable mBottomLeftStrip;
	private Drawable mBottomRightStrip;

	private int mSelectedTab = 0;

	/**
	 * Set when the size or the selection changes; dispatchDraw recomputes the strip bounds only
	 * then.
	 */
	private boolean mStripMoved;
	private OnTabSelectionChanged mSelectionChangedListener;

	/**
	 * Bold default typeface used for the title painted in dispatchDraw.
	 */
	private Typeface font = Typeface.create("", Typeface.BOLD);
	private Paint paint = null;
	
	public TabWidget(Context context) {
		this(context, null);
	}

	public TabWidget(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.tabWidgetStyle);
	}

	public TabWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);

		initTabWidget();

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.TabWidget, defStyle, 0);
		a.recycle();
	}

	/**
	 * 大小变化时
	 * 
	 * @param w
	 *            新的width
	 * @param h
	 *            新的height
	 * @param oldw
	 *            旧的width
	 * @param oldh
	 *            旧的height
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Strip bounds depend on the width and the selected child's position, so they are
		// recomputed on the next draw.
		mStripMoved = true;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	// 初始化
	private void initTabWidget() {
		setOrientation(HORIZONTAL); // 水平

		mBottomLeftStrip = getContext().getResources().getDrawable(
				R.drawable.tab_bottom_left);
		mBottomRightStrip = getContext().getResources().getDrawable(
				R.drawable.tab_bottom_right);

		// The widget itself can take focus, and onFocusChange then hands that focus to the
		// selected tab.
		setFocusable(true);
		setOnFocusChangeListener(this);
	}

	@Override
	public void childDrawableStateChanged(View child) {
		// Only the selected tab's state feeds the strips, so only its changes need a redraw.
		if (child == getChildAt(mSelectedTab)) {
			invalidate();
		}
		super.childDrawableStateChanged(child);
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		
		// The Paint is built once, on the first draw: text size 16 when the display height is
		// under 700 px, otherwise 24, and 24 when the context is not an Activity.
		if (paint == null) {
			paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setTypeface(font);
			int fontSize = 24;
			Context context = getContext();
			if(context instanceof Activity) {
				Activity activity = (Activity) context;
				if(activity.getWindowManager().getDefaultDisplay().getHeight() >= 700) {
					fontSize = 24;
				} else {
					fontSize = 16;
				}
			}
			paint.setTextSize(fontSize);
		    paint.setTextAlign(Paint.Align.LEFT);
		}
		// Picks the unselected tab (1 when 0 is selected, otherwise 0) and paints its title at the
		// child's left plus the title's left, with y set to twice their combined tops; this runs
		// before super.dispatchDraw, so the children draw over it.
		View v = getChildAt(mSelectedTab == 0 ? 1 : 0);
		TextView tv = (TextView) v.findViewById(R.id.title);
		canvas.drawText(tv.getText().toString(),v.getLeft() + tv.getLeft(), (v.getTop() + tv.getTop()) * 2, paint);

		super.dispatchDraw(canvas);
		// 获取当前选中的view,
		View selectedChild = getChildAt(mSelectedTab);
		if (selectedChild == null) {
			Log.i("selectedChild", "selectedChild == null");
		}

		// 设置左下及右下图片的状态
		mBottomLeftStrip.setState(selectedChild.getDrawableState());
		mBottomRightStrip.setState(selectedChild.getDrawableState());

		// The left strip ends at the selected tab's left edge and the right strip starts at its
		// right edge, each bottom-aligned at its intrinsic height; for example, with width 480,
		// two 240 px tabs, strips 10 px wide and tab 1 selected, the left strip spans 0..240 and
		// the right strip spans 480..490.
		if (mStripMoved) {
			Rect selBounds = new Rect();
			selBounds.left = selectedChild.getLeft();
			selBounds.right = selectedChild.getRight();
			final int myHeight = getHeight();

			// 绑定左下图片显示范围
			mBottomLeftStrip.setBounds(Math.min(0, selBounds.left
					- mBottomLeftStrip.getIntrinsicWidth()), myHeight
					- mBottomLeftStrip.getIntrinsicHeight(), selBounds.left,
					getHeight());
			// 绑定右下图片显示范围
			mBottomRightStrip.setBounds(selBounds.right, myHeight
					- mBottomRightStrip.getIntrinsicHeight(), Math.max(
					getWidth(), selBounds.right
							+ mBottomRightStrip.getIntrinsicWidth()), myHeight);
			mStripMoved = false;
		}
		mBottomLeftStrip.draw(canvas);
		mBottomRightStrip.draw(canvas);
	}

	// 设置当前项目
	public void setCurrentTab(int index) {
		// Out-of-range indices are ignored; the listener is not called here, and the strips move
		// on the next draw.
		if (index < 0 || index >= getChildCount()) {
			return;
		}

		getChildAt(mSelectedTab).setSelected(false);
		mSelectedTab = index;
		getChildAt(mSelectedTab).setSelected(true);

		mStripMoved = true;
	}

	// 将选中的项目设置成焦点
	public void focusCurrentTab(int index) {
		final int oldTab = mSelectedTab;

		// make sure the tab is selected...
		setCurrentTab(index);

		// Focus is requested only when the tab changed, and the resulting onFocusChange can also
		// report that tab to the listener with clicked false.
		if (oldTab != index)
			getChildAt(index).requestFocus();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		// 同时设置所有子项目是否可用
		for (int i = 0, count = getChildCount(); i < count; i++) {
			View child = getChildAt(i);
			child.setEnabled(enabled);
		}
	}

	@Override
	public void addView(View child) {
		// 使内容中所有view均分
		if (child.getLayoutParams() == null) {
			// Width 0 with weight 1 splits the row equally among children that have no layout
			// params of their own.
			final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					0, LayoutParams.WRAP_CONTENT, 1.0f);
			lp.setMargins(0, 0, 0, 0); // 设置view与四周边界的距离

			child.setLayoutParams(lp);
		}

		// ensure you can navigate to the tab with the keyboard, and you can
		// touch it
		child.setFocusable(true);
		child.setClickable(true);

		super.addView(child);

		// 第二个子项目隐藏标题文字
		if (getChildCount() - 1 == 1) {
			TextView tv = (TextView)child.findViewById(R.id.title);
			tv.setVisibility(View.INVISIBLE);
		}
		// Each listener keeps the index the child had when it was added.
		child.setOnTouchListener(new TabOnTouchListener(getChildCount() - 1));
		child.setOnFocusChangeListener(this);
	}

	void setTabSelectionListener(OnTabSelectionChanged listener) {
		mSelectionChangedListener = listener;
	}

	// 接口，该监听器处理具体的tab点击事件
	interface OnTabSelectionChanged {
		void onTabSelectionChanged(int tabIndex, boolean clicked);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focus on the widget itself passes to the selected tab; focus on a child selects that
		// child and reports it with clicked false.
		if (v == this && hasFocus) {
			// 自身获得焦点时转给当前选中的子项目
			getChildAt(mSelectedTab).requestFocus();
		} else if (hasFocus) {
			int i;
			for (i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) == v) {
					setCurrentTab(i);
					mSelectionChangedListener.onTabSelectionChanged(i, false);
					break;
				}
			}
		}
	}

	/**
	 * Per-tab touch handling: a touch on an unselected tab reports that tab, while the selected
	 * tab can be dragged sideways and reports the other tab when released past half its width.
	 */
	private class TabOnTouchListener implements OnTouchListener {
		private final int mTabIndex;
		private boolean touchDownSelectedTab;
		private float childTouchDownX;
		/**
		 * Layout of this tab, captured on its first DOWN while selected; every release snaps the
		 * tab back to these bounds.
		 */
		private int initLeft, initTop, initRight, initBottom;
		private boolean init = false;

		private TabOnTouchListener(int tabIndex) {
			mTabIndex = tabIndex;
			init = false;
		}

		@Override
		public boolean onTouch(View v, MotionEvent motionEvent) {
			int action = motionEvent.getAction();
			if (mTabIndex == mSelectedTab) {
				if (action == MotionEvent.ACTION_DOWN) {
					// Bounds are cached only once, before any drag has moved the tab.
					if (!init) {
						initLeft = getChildAt(mTabIndex).getLeft();
						initTop = getChildAt(mTabIndex).getTop();
						initRight = getChildAt(mTabIndex).getRight();
						initBottom = getChildAt(mTabIndex).getBottom();
						init = true;
					}
					childTouchDownX = motionEvent.getX();
					touchDownSelectedTab = true;
					v.setBackgroundResource(R.drawable.tab_indicator);
					// Returning false leaves the DOWN to the view's own handling.
					return false;
				} else if (action == MotionEvent.ACTION_MOVE) {
					if (touchDownSelectedTab) {
						// Tab 0 may slide right by up to its own width; for example, with width
						// 240, initLeft 0, left 0 and a 100 px move, left = min(240, max(0, 100))
						// = 100.
						if (mTabIndex == 0) {
							int distance = (int) (motionEvent.getX() - childTouchDownX);
							if (distance == 0) {
								return false;
							}
							int left = Math.min(initLeft + v.getWidth(),
									Math.max(initLeft, v.getLeft() + distance));
							v.layout(left, v.getTop(), left + v.getWidth(),
									v.getTop() + v.getHeight());
							return true;
						} else if (mTabIndex == 1) {
							int distance = (int) (motionEvent.getX() - childTouchDownX);
							if (distance == 0) {
								return false;
							}
							int left = Math.min(initLeft, Math.max(initLeft
									- v.getWidth(), v.getLeft() + distance));
							v.layout(left, v.getTop(), left + v.getWidth(),
									v.getTop() + v.getHeight());
							return true;
						}
					}
					return false;
				} else if (action == MotionEvent.ACTION_UP) {
					if (touchDownSelectedTab) {
						if (mTabIndex == 0) {
							// Past half its width the tab snaps back and the other tab's index is
							// reported as clicked; short of that it only snaps back and the UP is
							// consumed.
							if (v.getLeft() > v.getWidth() / 2) {
								v.layout(initLeft, initTop, initRight,
										initBottom);
								childTouchDownX = motionEvent.getX();
								mSelectedTab = mTabIndex;
								mSelectionChangedListener.onTabSelectionChanged(
										mTabIndex == 0 ? 1 : 0, true);
								v.setBackgroundResource(R.drawable.tab_indicator);
								getChildAt(mTabIndex == 0 ? 1 : 0).setBackgroundResource(
										R.drawable.tab_indicator);
								return false;
							} else {
								v.layout(initLeft, initTop, initRight,
										initBottom);
								return true;
							}

						} else if (mTabIndex == 1) {
							// Mirror rule for tab 1; for example, with width 240, a release at
							// left 100 is under 120, so index 0 is reported.
							if (v.getLeft() < v.getWidth() / 2) {
								v.layout(initLeft, initTop, initRight,
										initBottom);
								childTouchDownX = motionEvent.getX();
								mSelectedTab = mTabIndex;
								mSelectionChangedListener.onTabSelectionChanged(
										mTabIndex == 0 ? 1 : 0, true);
								v.setBackgroundResource(R.drawable.tab_indicator);
								getChildAt(mTabIndex == 0 ? 1: 0).setBackgroundResource(
										R.drawable.tab_indicator);
								return false;
							} else {
								v.layout(initLeft, initTop, initRight,
										initBottom);
								return true;
							}

						}
					}
					return false;
				}
			} else {
				// A DOWN on an unselected tab reports it at once and clears the flag, so if the
				// listener makes this tab current, the selected-tab MOVE and UP branches ignore
				// the rest of this touch.
				if (action == MotionEvent.ACTION_DOWN) {
					mSelectionChangedListener.onTabSelectionChanged(mTabIndex,
							true);
					touchDownSelectedTab = false;
					v.setBackgroundResource(R.drawable.tab_indicator);
					return false;
				} else if (action == MotionEvent.ACTION_UP) {
					// The UP repeats the report only while the tab is still not selected.
					if (!touchDownSelectedTab) {
						mSelectionChangedListener.onTabSelectionChanged(
								mTabIndex, true);
					}
					return false;
				}
			}
			return false;
		}
	}
}
