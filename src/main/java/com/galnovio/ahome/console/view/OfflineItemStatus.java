/*
 * A vertical status strip for an item: a text label above a determinate horizontal progress bar.
 * Both children are built in every constructor but added only in onFinishInflate, so they appear
 * only when the view is inflated from XML. setItemStatus maps the downloaded, installed and used
 * states to a text with the bar hidden, and a value from 0 to 100 to a percent text with the bar
 * shown. The notify id is only stored and returned here.
 */
package com.galnovio.ahome.console.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnovio.ahome.console.support.Item;

import mobi.callavex.ahome.R;

public class OfflineItemStatus extends LinearLayout {

	private ProgressBar mProgressBar;
	private TextView mTextView;
	/**
	 * -1 until setNotfyId is called.
	 */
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

	protected void onFinishInflate() {
		super.onFinishInflate();
		// Indexes 0 and 1 put the label above the bar, ahead of any children from XML.
		addView(mTextView, 0);
		addView(mProgressBar, 1);
	}

	/**
	 * STATUS_DOWNLOADING leaves the view as it is, and 0..100 is a download percent. Any other
	 * value that is not a status is ignored.
	 */
	public void setItemStatus(int status) {

		// The item status constants are tested before the 0..100 range, so one of them inside that
		// range takes precedence.
		if (status == Item.STATUS_DOWNLOADED) {
			mProgressBar.setVisibility(View.GONE);
			mTextView.setVisibility(View.VISIBLE);
			mTextView.setText(R.string.offline_item_status_downloaded);
		} else if (status == Item.STATUS_DOWNLOADING) {
			// nothing
		} else if (status == Item.STATUS_INSTALLED) {
			mProgressBar.setVisibility(View.GONE);
			mTextView.setVisibility(View.VISIBLE);
			mTextView.setText(R.string.offline_item_status_installed);
		} else if (status == Item.STATUS_USED) {
			mProgressBar.setVisibility(View.GONE);
			mTextView.setVisibility(View.VISIBLE);
			mTextView.setText(R.string.offline_item_status_used);
		} else if (status >= 0 && status <= 100) {
			// Example: 42 shows the downloading string formatted with 42 and fills the bar to 42
			// of 100.
			mProgressBar.setVisibility(View.VISIBLE);
			mTextView.setVisibility(View.VISIBLE);
			mTextView.setText(getContext().getString(R.string.downloading,
					status));
			// Max is set to 100 on each call so the value reads as a percent.
			mProgressBar.setIndeterminate(false);
			mProgressBar.setMax(100);
			mProgressBar.setProgress(status);
		}

	}

}
