/*
 * Lets the user pick a count between 3 and 9 and shows it as a centred run of nine indicator
 * images. The count changes through the plus and minus buttons, or by dragging the lun image
 * sideways. Every change goes through setScreenNum, which clamps the value, reports real changes
 * through setSettingNum to the listener, and updates image visibility. A held button keeps
 * stepping through a 500 ms repeat timer. A second timer polls every 100 ms and stops the lun
 * animation when a drag stops moving; updateSettingByButton keeps it from stopping the animation a
 * button started. All child views are looked up in onFinishInflate, so the layout must provide
 * every id used there.
 */
package com.galnovio.ahome.console.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

import mobi.callavex.ahome.R;

public class ScreenNumSetView extends LinearLayout {
	/**
	 * Each button press, repeat tick or drag step moves the count by this much, so from the start
	 * value of 3 the count passes only through 3, 5, 7 and 9 unless setScreenNum is called with
	 * another number.
	 */
	private static final int UPDATE_NUM = 2;
	private static final int MaxSettingNum = 9;
	private static final int MinSettinNum = 3;
	private static final int MiddleSettingNum = 5;
	private ImageButton addButton;
	private ImageButton subtractButton;
	private ImageView lunImage;
	private AnimationDrawable lunLeftAnimation;
	private AnimationDrawable lunRightAnimation;
	private ImageView[] settingImages;
	/**
	 * Repeats button steps while a button is held; startSettingTimer replaces it because a
	 * cancelled Timer accepts no new tasks.
	 */
	private Timer timer;
	private Timer lunMoveTimer;
	private Handler handler;
	/**
	 * Signed step (+2, -2 or 0) shared by the repeat timer and the drag handler.
	 */
	private int updateSetttingNumPer = 0;
	private float lunDownX;
	private float lunMoveX;
	private float preLunMoveX;
	/**
	 * True while a button's repeat timer runs, so the 100 ms poll leaves that button's animation
	 * alone.
	 */
	private boolean updateSettingByButton;

	private int settingNum = MinSettinNum;

	public int getSettingNum() {
		return settingNum;
	}

	/**
	 * Notifies the listener only on a real change, passing the new count and then the previous
	 * one; at 9, a request for 11 clamps back to 9 and fires nothing.
	 */
	public void setSettingNum(int settingNum) {
		if (this.settingNum != settingNum) {
			int preNum = this.settingNum;
			this.settingNum = settingNum;
			if (mOnScreenNumChangeListener != null) {
				mOnScreenNumChangeListener.OnScreenNumChange(settingNum,
						preNum);
			}
		}
	}

	public ScreenNumSetView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// The order of settingImages matters because setScreenNum shows a contiguous range of
		// indices.
		addButton = (ImageButton) findViewById(R.id.add);
		subtractButton = (ImageButton) findViewById(R.id.subtract);
		lunImage = (ImageView) findViewById(R.id.lun);
		lunImage.setBackgroundResource(R.drawable.lun_1);
		settingImages = new ImageView[] { (ImageView) findViewById(R.id.setting1),
				(ImageView) findViewById(R.id.setting2),
				(ImageView) findViewById(R.id.setting3),
				(ImageView) findViewById(R.id.setting4),
				(ImageView) findViewById(R.id.setting5),
				(ImageView) findViewById(R.id.setting6),
				(ImageView) findViewById(R.id.setting7),
				(ImageView) findViewById(R.id.setting8),
				(ImageView) findViewById(R.id.setting9) };

		addButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				int action = motionEvent.getAction();
				// At the maximum, DOWN falls through and returns false, so no step, animation or
				// repeat timer starts.
				if (action == MotionEvent.ACTION_DOWN) {
					if(settingNum < MaxSettingNum) {
						setScreenNum(settingNum + UPDATE_NUM);
						lunImage.setBackgroundResource(R.anim.settting_lun_right);
						lunRightAnimation = (AnimationDrawable) lunImage
								.getBackground();
						
						lunRightAnimation.start();
						addButton.setBackgroundResource(R.drawable.add_hl);
						// Steps once right away, then startSettingTimer keeps stepping every 500
						// ms while the finger stays down.
						startSettingTimer(1);
						return true;
					}
				} else if (action == MotionEvent.ACTION_UP) {
					
					if (lunRightAnimation != null && lunRightAnimation.isRunning()) {
						lunRightAnimation.stop();
					}
					
					// Cancelling ends the repeats, and clearing the flag hands animation control
					// back to the 100 ms poll.
					if (timer != null) {
						timer.cancel();
						updateSettingByButton = false;
					}
					addButton.setBackgroundResource(R.drawable.add);
					return true;
				}
				return false;
			}

		});

		subtractButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {

				int action = motionEvent.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					
					if(settingNum > MinSettinNum) {
						setScreenNum(settingNum - UPDATE_NUM);
						lunImage.setBackgroundResource(R.anim.settting_lun_left);
						lunLeftAnimation = (AnimationDrawable) lunImage.getBackground();
						
						lunLeftAnimation.start();
						subtractButton.setBackgroundResource(R.drawable.subtract_hl);
						startSettingTimer(-1);
						return true;
					}
				} else if (action == MotionEvent.ACTION_UP) {
					if (lunLeftAnimation != null && lunLeftAnimation.isRunning()) {
						lunLeftAnimation.stop();
					}
					if (timer != null) {
						timer.cancel();
						updateSettingByButton = false;
					}
					subtractButton.setBackgroundResource(R.drawable.subtract);
					return true;
				}
				return false;
			}
		});

		lunImage.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {

				int action = motionEvent.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					// Reference x for the drag; it moves forward after each step, so the next step
					// is measured from the last one.
					lunDownX = motionEvent.getX();
					
					return true;
				} else if (action == MotionEvent.ACTION_MOVE) {
					
					int leftPos = lunImage.getLeft();
					int topPos = lunImage.getTop();
					int rightPos = lunImage.getRight();
					int bottomPos = lunImage.getBottom();

					float currentX = motionEvent.getX();
					float currentY = motionEvent.getY();

					// getX and getY are relative to the view, so these checks test whether the
					// pointer has left the lun image; outside it, or with no horizontal change,
					// only the animations stop.
					if (currentX + leftPos < leftPos
							|| currentX + leftPos > rightPos
							|| currentY + topPos < topPos || currentY + topPos > bottomPos
							|| currentX == lunDownX) {
						if (lunLeftAnimation != null
								&& lunLeftAnimation.isRunning()) {
							lunLeftAnimation.stop();
						}
						if (lunRightAnimation != null
								&& lunRightAnimation.isRunning()) {
							lunRightAnimation.stop();
						}
					} else {
						
						if (currentX > lunDownX) {
							updateSetttingNumPer = 0;
							if(settingNum < MaxSettingNum) {
								lunImage
										.setBackgroundResource(R.anim.settting_lun_right);
								lunRightAnimation = (AnimationDrawable) lunImage
										.getBackground();
								lunRightAnimation.start();
								updateSetttingNumPer = UPDATE_NUM;
							}
						} else if (currentX < lunDownX) {
							if(settingNum > MinSettinNum) {
								lunImage
										.setBackgroundResource(R.anim.settting_lun_left);
								lunLeftAnimation = (AnimationDrawable) lunImage
										.getBackground();
								lunLeftAnimation.start();
								updateSetttingNumPer = -UPDATE_NUM;
							}
						}
						// These two positions let the poll tell whether the finger moved since its
						// last tick.
						preLunMoveX = lunMoveX;
						lunMoveX = currentX;
					
						// A step needs more than 40 px from the reference; for example, down at
						// x=10 and a move to x=55 is 45 px right, so the count rises by 2 and the
						// reference becomes 55.
						if(updateSetttingNumPer != 0 && Math.abs(currentX - lunDownX) > 40) {
							setScreenNum(settingNum + updateSetttingNumPer);
							lunDownX = currentX;
						}
					}
					return true;
				} else if (action == MotionEvent.ACTION_UP) {
					lunDownX = motionEvent.getX();
					if (lunLeftAnimation != null && lunLeftAnimation.isRunning()) {
						lunLeftAnimation.stop();
					}
					if (lunRightAnimation != null && lunRightAnimation.isRunning()) {
						lunRightAnimation.stop();
					}
					return true;
				}
				
				return false;
			}
		});

		timer = new Timer();
		lunMoveTimer = new Timer();
		lunMoveTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(!updateSettingByButton) {
					// Equal positions across a 100 ms tick mean the finger stopped, so any running
					// animation ends; otherwise the older position catches up for the next tick.
					if(preLunMoveX == lunMoveX) {
						if(lunLeftAnimation != null && lunLeftAnimation.isRunning()) {
							lunLeftAnimation.stop();
						}
						if(lunRightAnimation != null && lunRightAnimation.isRunning()) {
							lunRightAnimation.stop();
						}
					} 
					if(preLunMoveX != lunMoveX) {
						preLunMoveX = lunMoveX;
					}
				}
				
			}

		}, 0, 100);

		handler = new Handler();

		setScreenNum(MinSettinNum);
	}
	
	//按住加减按钮时每隔固定时间更新数量
	public void startSettingTimer(int per) {
		if(timer != null) {
			try {
				timer.cancel();
				timer = new Timer();
				updateSetttingNumPer = per;
				timer.schedule(new TimerTask() {

					@Override
					public void run() {

						handler.post(new Runnable() {

							@Override
							public void run() {
								setScreenNum(settingNum + updateSetttingNumPer);
							}
						});
						
					}

				}, 500, 500);
				updateSettingByButton = true;
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clamps to 3..9, then shows a run centred on index 4; an odd n shows indices 4-(n-1)/2
	 * through 4+(n-1)/2, so 3 shows 3..5 and 9 shows all nine, while an even n such as 4 adds one
	 * index on the left and shows 2..5.
	 */
	public void setScreenNum(int setingNum) {

		setSettingNum(Math.max(Math.min(setingNum, MaxSettingNum), MinSettinNum));
		int addSettingNum = (settingNum - 1)/2;
		for (int i = 0; i < MaxSettingNum; i++) {
			if (settingNum == 0) {
				settingImages[i].setVisibility(INVISIBLE);
			} else if (i >= (MiddleSettingNum - addSettingNum - 1 - (settingNum%2 == 0 ? 1:0)) 
					&& i <= (addSettingNum + MiddleSettingNum - 1)) {
				settingImages[i].setVisibility(VISIBLE);
			} else {
				settingImages[i].setVisibility(INVISIBLE);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The view is detached when its screen is destroyed, so both timers end with it.
		timer.cancel();
		lunMoveTimer.cancel();
	}

	/**
	 * Returns the same value as getSettingNum.
	 */
	public int getScreenNum() {
		return settingNum;
	}

	public void setOnScreenNumChange(OnScreenNumChangeListener onScreenNumChangeListener) {
		this.mOnScreenNumChangeListener = onScreenNumChangeListener;
	}
	
	private OnScreenNumChangeListener mOnScreenNumChangeListener;
	
	/**
	 * Called from setSettingNum with the new count first and the previous one second.
	 */
	public interface OnScreenNumChangeListener {
		public void OnScreenNumChange(int currentNum, int preNum);
	}
}
