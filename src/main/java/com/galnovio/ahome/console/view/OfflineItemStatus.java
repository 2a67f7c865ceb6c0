package com.galnovio.ahome.console.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import mobi.callavex.ahome.R;

/**
 * A status text placed above a horizontal progress bar.
 */
public class OfflineItemStatus extends LinearLayout {

	private ProgressBar mProgressBar;
	private TextView mTextView;
	private int mNotfyId = -1;

	public OfflineItemStatus(Context context) {
		super(context);
		initView();
	}

	public OfflineItemStatus(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public OfflineItemStatus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		initView();
	}

	public int getNotfyId() {
		return mNotfyId;
	}

	public void setNotfyId(int notfyId) {
		mNotfyId = notfyId;
	}

	private void initView() {
		setOrientation(VERTICAL);
		mProgressBar = new ProgressBar(getContext(), null,
				android.R.attr.progressBarStyleHorizontal);
		mProgressBar.setIndeterminate(false);
		mProgressBar.setContentDescription("Test");
		mTextView = new TextView(getContext());
		mTextView.setTextColor(Color.rgb(40, 172, 0));
	}

	/**
	 * Children are added only here, so they appear only when this view is inflated from a layout.
	 */
	protected void onFinishInflate() {
		super.onFinishInflate();
		addView(mTextView, 0);
		addView(mProgressBar, 1);
	}

	/**
	 * The codes are -2 downloaded, -3 installed and -4 used. -1 leaves the view as it is, and
	 * 0..100 is a download percent. Any other value is ignored.
	 */
	public void setItemStatus(int currentPosition) {

		if (currentPosition == -2) {
			mProgressBar.setVisibility(View.GONE);
			mTextView.setVisibility(View.VISIBLE);
			mTextView.setText(R.string.offline_item_status_downloaded);
		} else if (currentPosition == -1) {
			// nothing
		} else if (currentPosition == -3) {
			mProgressBar.setVisibility(View.GONE);
			mTextView.setVisibility(View.VISIBLE);
			mTextView.setText(R.string.offline_item_status_installed);
		} else if (currentPosition == -4) {
			mProgressBar.setVisibility(View.GONE);
			mTextView.setVisibility(View.VISIBLE);
			mTextView.setText(R.string.offline_item_status_used);
		} else if (currentPosition >= 0 && currentPosition <= 100) {
			mProgressBar.setVisibility(View.VISIBLE);
			mTextView.setVisibility(View.VISIBLE);
			mTextView.setText(getContext().getString(R.string.downloading,
					currentPosition));
			mProgressBar.setIndeterminate(false);
			// Max is fixed at 100, so the given value is the percent shown.
			mProgressBar.setMax(100);
			mProgressBar.setProgress(currentPosition);
		}

	}

}
