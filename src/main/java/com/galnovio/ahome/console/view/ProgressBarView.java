/*
 * A progress meter made of child views from an inflated layout: a marker image slides along a
 * ProgressBar, a cover image follows it, and a percent text is drawn centered on the cover. Child
 * positions exist only after layout, so the first dispatchDraw records the starting left edges of
 * marker and cover and replays any progress saved earlier. setProgress then moves the marker by
 * the bar's width times progress over max, clamped inside the background image, and moves the
 * cover by the same offset. Text size and its vertical offset come from custom XML attributes.
 */
package com.galnovio.ahome.console.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import mobi.callavex.ahome.R;

public class ProgressBarView extends RelativeLayout {
	private ImageView loadingprint = null; // 进度
	private ImageView loadingbar = null; // 进度盖子
	private ImageView loadingbar_bg = null; // 进度池子
	private ProgressBar progressBar = null; // 进度条
	private int textSize; // 进度字符串的大小
	private int textPosition; // 进度字符串的高度位置（第一个像素与文字区域最上面的距离）
	private int initLoadingprintLeft; // 初始进度的位置
	private int initLoadingbarLeft; // 初始盖子的位置
	private boolean initProgressViewDone = false; // dispatchDraw()初始化完成标识
	private int initProgress = 0; // setProgress初始化时保存的值
	private Typeface font = Typeface.create(Typeface.DEFAULT_BOLD,
			Typeface.BOLD); // 字体
	private Paint paint = null; // 画笔

	public ProgressBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 获取自定义属性
		final String namespace = "http://schemas.android.com/apk/res/mobi.callavex.ahome";
		// Defaults are 13 and 25; attrs is dereferenced, so this view can only be built with
		// attributes, as from XML.
		textSize = attrs.getAttributeUnsignedIntValue(namespace, "textSize", 13);
		textPosition = attrs.getAttributeUnsignedIntValue(namespace,
				"textPosition", 25);
		initProgressViewDone = false;
	}

	/**
	 * 获取布局中的各个子视图
	 */
	public void onFinishInflate() {
		super.onFinishInflate();
		loadingbar_bg = (ImageView) findViewById(R.id.loadingbar_bg);
		loadingprint = (ImageView) findViewById(R.id.loadingPrint);
		loadingbar = (ImageView) findViewById(R.id.loadingbar);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		initProgressViewDone = false;
	}

	public void setProgress(int progress) {
		if (initProgressViewDone) {
			int left = 0;
			// 设置进度及位置
			progressBar.setProgress(progress);
			// Multiplies before dividing to keep integer precision: start 10, width 200, progress
			// 50, max 100 gives left 110.
			left = initLoadingprintLeft + progressBar.getWidth() * progress
					/ progressBar.getMax();
			// 不能越过进度条外框右边界
			left = Math.min(left, loadingbar_bg.getLeft()
					+ loadingbar_bg.getWidth() - loadingprint.getWidth()
					- initLoadingprintLeft);
			// Moves the marker directly with layout() instead of through layout params.
			loadingprint.layout(left, loadingprint.getTop(), left
					+ loadingprint.getWidth(), loadingprint.getBottom());

			// 设置盖子位置
			left = initLoadingbarLeft + loadingprint.getLeft()
					- initLoadingprintLeft;
			// The cover keeps the same horizontal distance from the marker that it had at the
			// first draw.
			loadingbar.layout(left, loadingbar.getTop(), left
					+ loadingbar.getWidth(), loadingbar.getBottom());
		} else {
			// 还未初始化,保存progress值
			initProgress = progress;
		}
		// 重绘
		postInvalidate();
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	}

	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// 初始化
		if (!initProgressViewDone) {
			// Runs once, after the first layout, so these left edges are real positions.
			initLoadingprintLeft = loadingprint.getLeft();
			initLoadingbarLeft = loadingbar.getLeft();
			initProgressViewDone = true;
			// A saved value is replayed only when above the bar's current progress, so a saved 0
			// is not applied again.
			if (initProgress > progressBar.getProgress()) {
				setProgress(initProgress);
			}
		}
		// 写进度文字
		if (paint == null) {
			// 创建画笔
			paint = new Paint();
			paint.setColor(0xffc34000);
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			paint.setTypeface(font);
			paint.setTextSize(textSize);
			// Center alignment makes the cover's horizontal middle the text's center; the text is
			// progress*100/max capped at 100, so 30 of 60 shows 50%.
			paint.setTextAlign(Paint.Align.CENTER);
		}
		// 写字符串
		canvas.drawText(Math.min(100,
				progressBar.getProgress() * 100 / progressBar.getMax())
				+ "%", loadingbar.getLeft()
				+ loadingbar.getWidth() / 2,
				loadingbar.getTop() + textPosition, paint);
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public int getProgress() {
		// Before inflation finishes there is no bar and 0 is returned.
		return progressBar == null ? 0 : progressBar.getProgress();
	}

	public void setMax(int max) {
		// Before inflation finishes the new max is dropped.
		if (progressBar != null)
			progressBar.setMax(max);
	}

	public int getMax() {
		return progressBar == null ? 0 : progressBar.getMax();
	}

}
