/*
 * An ImageView that loads an image from an HTTP URL and caches the bytes in the app's cache
 * directory, in a file named by the URL's MD5 hex string. setImageUrl first tries the cached file
 * on the calling thread; on a miss it starts an AsyncTask that shows a loading image, downloads on
 * a background thread, writes the file and decodes it. Back on the UI thread a result is applied
 * only when its URL still equals the view's latest URL, and a failure restores the drawable shown
 * before loading.
 */
package com.galnovio.ahome.console.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import mobi.callavex.ahome.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 加载网上图片，缓存到应用的缓存目录。
 * 
 */
public class NetImageView extends ImageView {
	private static final String LOG_TAG = NetImageView.class.getSimpleName();
	private static final boolean LOGD = true;

	/**
	 * Latest URL asked for; each loader compares its own URL with this one before showing a
	 * result.
	 */
	private String mUrl;

	public NetImageView(Context context) {
		super(context);
	}

	public NetImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NetImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置加载网络图片路径
	 */
	public void setImageUrl(String url) {

		// A null or empty URL is rejected with an exception before any state changes.
		if (TextUtils.isEmpty(url)) {
			throw new InvalidParameterException("the url must not be null");
		}
		// A cache hit is decoded from disk on the calling thread, and no download starts. mUrl is
		// the latest URL asked for, so an older download that ends later is not shown.
		mUrl = url;
		Drawable cached = getCacheDrawable(url);
		if (cached != null) {
			Drawable current = getDrawable();
			if (current != null) {
				// The replaced drawable's callback is cleared so it no longer calls back into this
				// view.
				current.setCallback(null);
			}
			setImageDrawable(cached);
		} else {
			new NetImageLoader().execute(mUrl);
		}

	}

	/**
	 * Returns null when no file exists, when decoding returns null, or when it throws, as the
	 * exception is swallowed.
	 */
	private Drawable getCacheDrawable(String url) {
		File file = getCacheFile(url);
		Drawable drawable = null;
		if (file.exists()) {
			try {
				drawable = Drawable.createFromPath(file.getPath());

			} catch (Exception e) {
			}
		}
		return drawable;
	}

	private File getCacheFile(String url) {
		File targetDir = getContext().getCacheDir();
		// The name is the lowercase hex MD5 of the URL, 32 characters, so any URL maps to a
		// fixed-length file name.
		return new File(targetDir, getMd5(url));
	}

	/**
	 * 加载网络图片的异步进程
	 * 
	 */
	private class NetImageLoader extends AsyncTask<String, Integer, Drawable> {

		/**
		 * Shadows the outer view's mUrl; it holds the URL this task was started with.
		 */
		private String mUrl;
		private HttpUriRequest mHttpRequest;
		private DefaultHttpClient mClient;
		private Drawable oldDrawable;

		@Override
		protected void onPreExecute() {
			// Saved so that a failed download can put back what was showing before the loading
			// image.
			oldDrawable = NetImageView.this.getDrawable();
			NetImageView.this.setImageResource(R.drawable.netimage_loading);
		}

		@Override
		protected Drawable doInBackground(String... params) {
			if (LOGD)
				Log.d(LOG_TAG, "begin execute http request:" + mUrl);
			if (params != null && params.length > 0)
				mUrl = params[0];
			if (TextUtils.isEmpty(mUrl)) {
				throw new NullPointerException(
						"the url must not be mull!");
			}
			// Each download builds its own client and connection manager.
			mClient = createHttpClient();
			Drawable drawable = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				mHttpRequest = new HttpGet(mUrl);
				HttpResponse response = mClient.execute(mHttpRequest);
				// Only status 200 writes a file; any other code returns null and leaves the cache
				// untouched.
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					is = entity.getContent();
					File file = getCacheFile(mUrl);
					fos = new FileOutputStream(file);
					// Copies the body to the cache file in 512-byte chunks.
					byte[] buf = new byte[512];
					int ch = -1;
					while ((ch = is.read(buf)) != -1) {
						fos.write(buf, 0, ch);
					}
					fos.flush();
					fos.close();
					is.close();
					// Decoding from the written file means the shown image and the cached one come
					// from the same bytes.
					drawable = Drawable.createFromPath(file.getPath());
				}
			} catch (Exception e) {
				if (LOGD)
					Log.d(LOG_TAG, "" + e.getMessage(), e);
				// A download cut short leaves no partial file in the cache.
				getCacheFile(mUrl).delete();
			} finally {
				try {
					// Closing here as well covers an exception part way through the copy; errors
					// from close are ignored.
					if (fos != null) fos.close();
					if (is != null) is.close();
				} catch (Exception e) {
				}
			}
			return drawable;
		}

		@Override
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);
			// A later setImageUrl has replaced this URL, so this result is no longer wanted.
			if (!mUrl.equals(NetImageView.this.mUrl)) {
				return;
			}
			if (result != null) {
				if (LOGD)
					Log.d(LOG_TAG, "Load image from url success:" + mUrl);
				NetImageView.this.setImageDrawable(result);
				if (oldDrawable != null) {
					oldDrawable.setCallback(null);
				}
				oldDrawable = null;
			} else {
				// Restores the earlier drawable, which may be null, in place of the loading image.
				NetImageView.this.setImageDrawable(oldDrawable);
				if (LOGD)
					Log.d(LOG_TAG, "Load image from url fail:" + mUrl);
			}
		}

		protected DefaultHttpClient createHttpClient() {
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			SocketFactory socketFactory = PlainSocketFactory
					.getSocketFactory();
			// Only the http scheme on port 80 is registered, so an https URL makes execute throw
			// and the task returns null.
			Scheme httpScheme = new Scheme("http", socketFactory, 80);
			schemeRegistry.register(httpScheme);
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			HttpConnectionParams.setConnectionTimeout(params, 30000);
			// Connecting, and each socket read, time out after 30 s.
			HttpConnectionParams.setSoTimeout(params, 30000);

			// Turns off the Expect: 100-continue handshake.
			HttpProtocolParams.setUseExpectContinue(params, false);
			ClientConnectionManager manager = new ThreadSafeClientConnManager(
					params, schemeRegistry);
			DefaultHttpClient client = new DefaultHttpClient(manager, params);
			return client;
		}

	}

	/**
	 * Returns null if MD5 is not available; url.getBytes uses the platform default charset.
	 */
	private static String getMd5(String url) {
		String md5 = null;
		try {
			MessageDigest instance = MessageDigest.getInstance("MD5");
			instance.update(url.getBytes());
			byte[] digest = instance.digest();
			StringBuilder md5StrBuff = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				// Pads one-digit bytes, so 0x0a becomes "0a" and each byte gives exactly two hex
				// characters.
				if (Integer.toHexString(0xFF & digest[i]).length() == 1) {
					md5StrBuff.append("0")
							.append(Integer.toHexString(0xFF & digest[i]));
				} else {
					md5StrBuff.append(Integer.toHexString(0xFF & digest[i]));
				}
			}
			md5 = md5StrBuff.toString().toLowerCase();
		} catch (NoSuchAlgorithmException e) {
		}
		return md5;
	}
}
