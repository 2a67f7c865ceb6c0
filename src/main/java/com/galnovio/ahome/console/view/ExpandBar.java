/*
 * A collapsible section: tapping a title button shows or hides a content group with a
 * slide-and-fade animation and flips the transition drawable on the title's right side. After
 * inflation it finds both children by id, starts collapsed and builds the two animation sets once.
 * Showing one bar first collapses every other open ExpandBar under the same parent, so showing
 * through setContentShow leaves at most one of them open. Disabling the bar collapses the content
 * at once, with no animation, and resets the icon.
 */
package com.galnovio.ahome.console.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;

import mobi.callavex.ahome.R;

/**
 * 扩展条，有个标题可以点击开关列表
 * 
 */
public class ExpandBar extends RelativeLayout implements OnClickListener {
	/**
	 * Length in milliseconds of both the show and the hide animation.
	 */
	private static final int ANIMATION_DURATION = 250;

	private Button mTitleLayout;
	private ViewGroup mContentLayout;
	private TransitionDrawable mTitleIcon;
	private AnimationSet mInAnimation;
	private AnimationSet mOutAnimation;

	public ExpandBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandBar(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTitleLayout = (Button) findViewById(R.id.console_expand_bar_title);
		mTitleLayout.setOnClickListener(this);
		// Index 2 of the compound drawables is the right-hand drawable, and the cast needs a
		// TransitionDrawable there, or a ClassCastException is thrown.
		mTitleIcon = (TransitionDrawable) mTitleLayout.getCompoundDrawables()[2];
		mTitleIcon.setCallback(this);

		mContentLayout = (ViewGroup) findViewById(R.id.console_expand_bar_content);
		// Content starts hidden and no icon transition has run, so the icon's first layer goes
		// with the collapsed state.
		mContentLayout.setVisibility(View.GONE);

		createAnimation();
	}

	private void createAnimation() {
		// The null checks keep the existing sets if inflation finishes again.
		if (mInAnimation == null) {
			mInAnimation = new FastAnimationSet();
			AnimationSet set = mInAnimation;
			set.setInterpolator(new AccelerateInterpolator());
			set.addAnimation(new AlphaAnimation(0.0f, 1.0f));
			// Show: moves from one own height above its place (RELATIVE_TO_SELF -1) down to its
			// place (0) while alpha goes from 0 to 1.
			set
					.addAnimation(new TranslateAnimation(Animation.ABSOLUTE, 0,
							Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF,
							-1, Animation.RELATIVE_TO_SELF, 0));
			set.setDuration(ANIMATION_DURATION);
		}
		if (mOutAnimation == null) {
			mOutAnimation = new FastAnimationSet();
			AnimationSet set = mOutAnimation;
			set.setInterpolator(new AccelerateInterpolator());
			set.addAnimation(new AlphaAnimation(1.0f, 0.0f));
			// Hide: moves up by one own height (0 to -1) while alpha goes from 1 to 0.
			set
					.addAnimation(new TranslateAnimation(Animation.ABSOLUTE, 0,
							Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF,
							0, Animation.RELATIVE_TO_SELF, -1));
			set.setDuration(ANIMATION_DURATION);
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.console_expand_bar_title) {
			// Only VISIBLE and GONE toggle, so a click on INVISIBLE content does nothing.
			if (mContentLayout.getVisibility() == View.VISIBLE) {
				setContentShow(false);
			} else if (mContentLayout.getVisibility() == View.GONE) {
				setContentShow(true);
			}
		}
	}

	public View getContentView() {
		return mContentLayout;
	}
	
	public View getTitleView() {
		return mTitleLayout;
	}

	public boolean isContentShow() {
		return mContentLayout.getVisibility() == View.VISIBLE;
	}

	public void setContentShow(boolean show) {
		// The visibility checks turn a repeated show or hide into a no-op, so the icon is never
		// reversed twice for one state.
		if (show && mContentLayout.getVisibility() != View.VISIBLE) {
			// close other
			ViewGroup parent = (ViewGroup) getParent();
			// Needs a ViewGroup parent; siblings that are ExpandBars and open get closed through
			// their own setContentShow(false), with animation.
			int childCount = parent.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View v = parent.getChildAt(i);
				if (v != this && v instanceof ExpandBar
						&& ((ExpandBar) v).isContentShow()) {
					((ExpandBar) v).setContentShow(false);
				}
			}

			// show
			mContentLayout.startAnimation(mInAnimation);
			mContentLayout.setVisibility(View.VISIBLE);
			// Each real show or hide reverses the icon once over 150 ms, which keeps it in step
			// with the content.
			mTitleIcon.reverseTransition(150);

		} else if (!show && mContentLayout.getVisibility() != View.GONE) {
			// hide
			mContentLayout.startAnimation(mOutAnimation);
			mContentLayout.setVisibility(View.GONE);
			mTitleIcon.reverseTransition(150);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		setTitleEnable(enabled);

		// Unlike setContentShow, this skips the animation and resets the icon to its first layer,
		// matching the starting collapsed state.
		if (!enabled && mContentLayout.getVisibility() == View.VISIBLE) {
			mContentLayout.setVisibility(View.GONE);
			mTitleIcon.resetTransition();
		}
	}

	public void setTitleEnable(boolean enabled) {
		mTitleLayout.setEnabled(enabled);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * An AnimationSet built with shareInterpolator false that always reports changing the
	 * transformation matrix and the bounds, whatever its children do.
	 */
	private static class FastAnimationSet extends AnimationSet {
		public FastAnimationSet() {
			super(false);
		}

		@Override
		public boolean willChangeTransformationMatrix() {
			return true;
		}

		@Override
		public boolean willChangeBounds() {
			return true;
		}

	}
}
