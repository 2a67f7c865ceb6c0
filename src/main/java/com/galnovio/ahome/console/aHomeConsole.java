/*
 * Console screen with five buttons, each opening its own activity through startActivitySafely and
 * then recording a click count under the button's name. On creation it calls clearInstance on
 * PrefManager and, if the stored preference says the app is the default home, applies that setting
 * again on a background thread. startActivitySafely is public and static, so any caller with a
 * Context can launch an intent with the same failure handling.
 */
package com.galnovio.ahome.console;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.galnovio.ahome.preference.PrefManager;
import com.galnovio.ahome.preference.PrefUtils;
import com.galnovio.unify.bean.SDKInfomationStatictics;

import mobi.callavex.ahome.R;

public class aHomeConsole extends Activity implements View.OnClickListener {

	private static final String LOG_TAG = aHomeConsole.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_console_main);

		findViewById(R.id.console_btn_wallpaper).setOnClickListener(this);
		findViewById(R.id.console_btn_theme).setOnClickListener(this);
		findViewById(R.id.console_btn_widget).setOnClickListener(this);
		findViewById(R.id.console_btn_setting).setOnClickListener(this);
		findViewById(R.id.console_btn_help).setOnClickListener(this);

		// The isAsDefaultHome check below goes through a second getInstance call made after
		// clearInstance.
		PrefManager.getInstance(this).clearInstance();
		if (PrefManager.getInstance(aHomeConsole.this).isAsDefaultHome()) {
			// PrefUtils.setAsDefaultHome runs off the UI thread; this thread is not tied to the
			// activity lifecycle and holds a reference to the activity until run returns.
			new Thread() {
				public void run() {
					PrefUtils.setAsDefaultHome(aHomeConsole.this, true);
				};
			}.start();
		}
	}

	/**
	 * Dispatches on the clicked view's id, and any other id does nothing. Each branch launches
	 * first and counts second, and an exception from the statistics call is swallowed, so a
	 * failure there cannot stop the navigation that already happened.
	 */
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.console_btn_wallpaper) {
			Intent i = new Intent(this, XWallpaperActivity.class);
			startActivitySafely(this, i);
			try {
				SDKInfomationStatictics.setAppClickCount("console_btn_wallpaper");
			} catch (Exception e) {
			}
		} else if (id == R.id.console_btn_theme) {
			Intent i = new Intent(this, ThemeManagerActivity.class);
			startActivitySafely(this, i);
			try {
				SDKInfomationStatictics.setAppClickCount("console_btn_theme");
			} catch (Exception e) {
			}
		} else if (id == R.id.console_btn_widget) {
			Intent i = new Intent(this, WidgetManagerActivity.class);
			startActivitySafely(this, i);
			try {
				SDKInfomationStatictics.setAppClickCount("console_btn_widget");
			} catch (Exception e) {
			}
		} else if (id == R.id.console_btn_setting) {
			Intent i = new Intent(this, SettingActivity.class);
			startActivitySafely(this, i);
			try {
				SDKInfomationStatictics.setAppClickCount("console_btn_setting");
			} catch (Exception e) {
			}
		} else if (id == R.id.console_btn_help) {
			Intent i = new Intent(this, HelpActivity.class);
			startActivitySafely(this, i);
			try {
				SDKInfomationStatictics.setAppClickCount("console_btn_help");
			} catch (Exception e) {
			}
		}
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is added to the caller's own intent, which lets this work from a
	 * non-activity Context. A missing activity and a SecurityException show the same centred short
	 * toast instead of crashing, but only the SecurityException is logged, together with the
	 * intent.
	 */
	public static void startActivitySafely(Context context, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast toast = Toast.makeText(context, R.string.activity_not_found,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} catch (SecurityException e) {
			Toast toast = Toast.makeText(context, R.string.activity_not_found,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			Log.e(
					LOG_TAG,
					"Launcher does not have the permission to launch "
							+ intent
							+ ". Make sure to create a MAIN intent-filter for the corresponding activity "
							+ "or use the exported attribute for this activity.",
					e);
		}
	}
}
