/*
 * Bound service that starts, finds and cancels file downloads and passes their progress on to
 * registered listeners. A client binds, calls getService on the returned binder, and then calls
 * startNewDownload, which checks storage, network and item type and builds a ".temp" destination
 * inside the given folder. It returns the downloader's id, or -1 on any refusal. The service
 * registers itself as each downloader's listener and relays every progress or cancel callback to
 * all listeners in a static list, stamping each listener with the current notify id first.
 */
package com.galnovio.ahome.console.support;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.galnovio.ahome.utils.AndroidSystemUtils;
import com.galnovio.ahome.utils.http.AsyncHttpFileDownloader;
import com.galnovio.ahome.utils.http.AsyncHttpFileDownloader.ProgressNotifiable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import mobi.callavex.ahome.R;

public class DownloadService extends Service implements ProgressNotifiable {

	/**
	 * A client casts the IBinder from onBind to IDownloadServiceBinder to reach the service
	 * instance directly.
	 */
	private class DownloadServiceBinder extends Binder implements IDownloadServiceBinder {
		DownloadServiceBinder() {
		}

		@Override
		public DownloadService getService() {
			return DownloadService.this;
		}
	}

	public static interface IDownloadServiceBinder {
		public DownloadService getService();
	}

	private static final String LOG_TAG = DownloadService.class.getSimpleName();
	private static final boolean LOGD = true;

	/**
	 * Static, so registrations outlive any one service instance; the synchronized methods that use
	 * it lock the service instance, not the class.
	 */
	private static final ArrayList<ProgressNotifiable> mProgressNotifiables = new ArrayList<ProgressNotifiable>(
			3);

	/**
	 * Stays -1 until setNotifyId is called, and is handed to every listener before each relayed
	 * callback.
	 */
	private int mNotifyId = -1;

	@Override
	public IBinder onBind(Intent intent) {
		if (LOGD) {
			Log.d(LOG_TAG, "DownloadService>>onBind");
		}
		return new DownloadServiceBinder();
	}

	public AsyncHttpFileDownloader getDownloaderById(final int id) {
		return AsyncHttpFileDownloader.getInstance(id);
	}

	/**
	 * Returns false when no downloader exists for the id; otherwise it returns the result of
	 * cancel(true).
	 */
	public boolean cancelDownload(final int cancelDownloadId) {
		final AsyncHttpFileDownloader downloader = AsyncHttpFileDownloader
				.getInstance(cancelDownloadId);
		boolean ret = false;
		if (downloader != null) {
			ret = downloader.cancel(true);
			Log.d(LOG_TAG, "cancel download " + ret);
		}
		return ret;
	}

	/**
	 * Each refusal returns -1. The storage and network checks also show a toast, but a
	 * non-OnlineItem or a name that escapes the folder does not. filepath is joined directly to
	 * the trimmed fileName, so it must end with a separator, as the ConsoleUtils folder paths do.
	 */
	public int startNewDownload(final Item item, final String filepath) {
		if (!AndroidSystemUtils.HasExternalStorage()) {
			Toast toast = Toast.makeText(DownloadService.this, R.string.waring_no_sdcard,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
			return -1;
		}
		if (!AndroidSystemUtils.IsNetworkAvailable(this)) {
			Toast toast = Toast.makeText(DownloadService.this, R.string.waring_no_network,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
			return -1;
		}

		if (!(item instanceof OnlineItem)) {
			return -1;
		}

		final OnlineItem onlineItem = (OnlineItem) item;
		final File destFile = new File(filepath + item.fileName.trim() + ".temp");
		// The canonical check rejects names such as "../x" that would resolve outside filepath.
		if (!isInsideFolder(destFile, new File(filepath))) {
			Log.e(LOG_TAG, "invalid file name, item.id=" + item.id);
			return -1;
		}
		// 可以下载了!
		final AsyncHttpFileDownloader downloader = AsyncHttpFileDownloader.getNewInstance(this);
		downloader.addProgressNotifiable(this);
		downloader.setDestFile(destFile);
		downloader.setFileMd5(onlineItem.md5);
		downloader.setUrl(onlineItem.downloadUrl);
		downloader.setOnlieItem(onlineItem);
		downloader.execute();
		return downloader.getId();
	}

	/**
	 * Adding the separator to the base stops a sibling such as /a/themeX from matching /a/theme.
	 * An IOException while resolving either path counts as outside.
	 */
	private static boolean isInsideFolder(final File file, final File folder) {
		try {
			final String base = folder.getCanonicalPath();
			final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return file.getCanonicalPath().startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	public synchronized void addProgressNotifiable(final ProgressNotifiable p) {
		mProgressNotifiables.add(p);
	}

	public synchronized void removeProgressNotifiable(final ProgressNotifiable p) {
		mProgressNotifiables.remove(p);
	}

	/**
	 * Listeners are called in registration order; each one first gets this service's notify id and
	 * then the progress values.
	 */
	@Override
	public synchronized void postProgressNotify(final long progress, final long max,
			final OnlineItem onlineItem) {
		final int listenerSize = mProgressNotifiables.size();
		for (int i = 0; i < listenerSize; ++i) {
			final ProgressNotifiable listener = mProgressNotifiables.get(i);
			listener.setNotifyId(getNotifyId());
			listener.postProgressNotify(progress, max, onlineItem);
		}
	}

	@Override
	public synchronized void cancelNotify(final boolean usePersistence) {
		if (mProgressNotifiables != null) {
			final int listenerSize = mProgressNotifiables.size();
			for (int i = 0; i < listenerSize; ++i) {
				final ProgressNotifiable listener = mProgressNotifiables.get(i);
				listener.setNotifyId(getNotifyId());
				listener.cancelNotify(usePersistence);
			}
		}
	}

	@Override
	public synchronized int getNotifyId() {
		return mNotifyId;
	}

	@Override
	public synchronized void setNotifyId(final int id) {
		mNotifyId = id;
	}
}
