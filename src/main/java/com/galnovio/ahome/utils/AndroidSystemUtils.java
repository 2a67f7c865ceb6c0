/*
 * Static helpers that query Android for display orientation and size, external storage state and
 * free space, network connectivity, memory pressure, telephony operator data and the app's own
 * label. Each call looks up a system service or an Environment value fresh and keeps no state
 * between calls. Of the methods that take a Context or Activity, all but IsNetworkAvailable return
 * false or null when it is null, instead of throwing.
 */
package com.galnovio.ahome.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.util.HashMap;

/**
 * android系统相关工具方法
 */
public class AndroidSystemUtils {

	/**
	 * 判断是否竖屏
	 * 
	 * @return boolean true为竖屏
	 */
	public static boolean IsPortrait(Context context) {
		// A missing context counts as not portrait rather than raising an error.
		if (context == null) {
			return false;
		}

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		// Portrait means the display is taller than wide, whatever its rotation.
		return (display.getHeight() > display.getWidth());
	}

	/**
	 * 判断外部存储空间是否已挂载
	 * 
	 * @return boolean true为已挂载
	 */
	public static boolean HasExternalStorage() {
		// Only the exact MEDIA_MOUNTED state counts, so a read-only mount
		// (MEDIA_MOUNTED_READ_ONLY) and every other state give false.
		String StorageState = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(StorageState);
	}

	/**
	 * 获取外部存储的可用大小（单位：byte）
	 * 
	 * @return long 可使用byte
	 */
	public static long GetExternalStorageAvailableSize() {
		// Measures the volume that holds the external storage root by passing its path to
		// GetAvailableSize; it does not check HasExternalStorage first.
		return GetAvailableSize(Environment.getExternalStorageDirectory()
				.getPath());
	}

	/**
	 * 获取sd卡目录
	 */
	public static File GetExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory();
	}

	/**
	 * 获取系统下载缓存目录
	 */
	public static File GetDownloadCacheDirectory() {
		return Environment.getDownloadCacheDirectory();
	}

	/**
	 * 获得指定目录的可用大小
	 */
	public static long GetAvailableSize(String path) {
		// StatFs reports on the whole file system that contains path, not on the directory's own
		// contents.
		StatFs calc = new StatFs(path);
		// Both counts are int values widened to long, so the product is computed in 64 bits; for
		// example 4096-byte blocks times 1,000,000 free blocks gives 4,096,000,000, which would
		// overflow an int.
		long blockSize = calc.getBlockSize();
		long availableBlocks = calc.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	/**
	 * 判断是否有已连接的网络
	 * */
	public static boolean IsNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when there is no default network, so the null test must
		// run before isConnected.
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetInfo != null && activeNetInfo.isConnected();
	}

	/**
	 * 判断系统内存是否足够
	 * 
	 * @return true 表示内存较低 false 表示内存足够
	 */
	public static boolean isLowMemory(Context context) {
		if (context == null) {
			return false;
		}
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		// getMemoryInfo fills the passed object in place; lowMemory is the system's own flag, not
		// a threshold computed here.
		activityManager.getMemoryInfo(memoryInfo);
		return memoryInfo.lowMemory;
	}

	/**
	 * 获取当前网络的国家代码
	 */
	public static String getNetworkCountryIso(Context context) {
		if (context == null) {
			return null;
		}

		TelephonyManager telMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The country code is returned as the telephony service reports it, with no parsing or
		// case change.
		return telMgr.getNetworkCountryIso();
	}

	/**
	 * 获取运营商代码
	 */
	public static String getNetworkOperator(Context context) {
		if (context == null) {
			return null;
		}

		TelephonyManager telMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The operator code is returned as the telephony service reports it; nothing here splits
		// it into parts.
		return telMgr.getNetworkOperator();
	}

	/**
	 * 获取运营商名称
	 */
	public static String getNetworkOperatorName(Context context) {
		if (context == null) {
			return null;
		}

		TelephonyManager telMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telMgr.getNetworkOperatorName();
	}

	/**
	 * 获取IMEI串号
	 */
	public static String getIMEI(Context context) {
		if (context == null) {
			return null;
		}

		TelephonyManager telMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		return telMgr.getDeviceId();
	}

	/**
	 * Names the screen resolution: the shorter side is put first, so the key is the same in either
	 * orientation, a listed size maps to its label, and any other size comes back as raw
	 * "short:long" text.
	 */
	public static String getScreenSizeStr(Activity activity) {
		if (activity == null) {
			return null;
		}

		// The table is rebuilt on every call; its keys are pixel sizes written shorter side first.
		HashMap<String, String> PM_SCREEN_SIZE_STR_MAP = new HashMap<String, String>();
		PM_SCREEN_SIZE_STR_MAP.put("320:480", "HVGA");
		PM_SCREEN_SIZE_STR_MAP.put("240:320", "QVGA");
		PM_SCREEN_SIZE_STR_MAP.put("240:400", "WQVGA400");
		PM_SCREEN_SIZE_STR_MAP.put("240:432", "WQVGA432");
		PM_SCREEN_SIZE_STR_MAP.put("480:800", "WVGA800");
		PM_SCREEN_SIZE_STR_MAP.put("480:854", "WVGA854");
		PM_SCREEN_SIZE_STR_MAP.put("480:848", "WVGA848");
		PM_SCREEN_SIZE_STR_MAP.put("480:640", "VGA");
		PM_SCREEN_SIZE_STR_MAP.put("480:1024", "XGA");
		PM_SCREEN_SIZE_STR_MAP.put("600:800", "SVGA");
		PM_SCREEN_SIZE_STR_MAP.put("600:1024", "SVGA1024");

		Display display = activity.getWindowManager().getDefaultDisplay();
		int h = display.getHeight();
		int w = display.getWidth();

		String result = null;

		StringBuilder buffer = new StringBuilder();
		// Example: a landscape display 800 wide and 480 tall fails w <= h, so the key is
		// "480:800", which maps to "WVGA800".
		if (w <= h) {
			buffer.append(w).append(':').append(h);
		} else {
			buffer.append(h).append(':').append(w);
		}

		result = PM_SCREEN_SIZE_STR_MAP.get(buffer.toString());
		// An unlisted size such as 720 by 1280 returns the key "720:1280" itself.
		if (result == null) {
			result = buffer.toString();
		}

		return result;
	}

	/**
	 * 获取应用名称
	 */
	public static String getAppName(Context context){
		if(context == null){
			return null;
		}
		
		PackageManager pm = context.getPackageManager();
		// getApplicationLabel returns a CharSequence, which toString turns into a plain String.
		return pm.getApplicationLabel(context.getApplicationInfo()).toString();
	}
	
}
