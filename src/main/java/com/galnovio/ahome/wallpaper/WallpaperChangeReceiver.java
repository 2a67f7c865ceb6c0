/*
 * Receives boot, screen-on and a repeating alarm broadcast, and when the stored keyword is
 * non-blank and the stored interval mode matches the event, downloads a random wallpaper and sets
 * it. onReceive builds the request URL from the keyword, cancels any loader this instance still
 * holds, resets tryCount and calls loadWallpaper. loadWallpaper posts a progress notification and
 * starts an XWallpaperLoader AsyncTask. That task fetches a JSON document, reads its image_url,
 * downloads the image into the cache directory, decodes it and sets it as wallpaper, and its
 * listeners clear the notification or start a fresh attempt until tryCount passes 10.
 * updateXWallpaperPref schedules or cancels the repeating alarm that delivers ALARM_ALERT_ACTION
 * whenever the preferences report a change.
 */
package com.galnovio.ahome.wallpaper;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.galnovio.ahome.preference.PrefManager;
import com.galnovio.ahome.utils.http.HttpAsyncClient;
import com.galnovio.ahome.utils.http.HttpUtils;

import java.io.File;

import mobi.callavex.ahome.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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
import org.json.JSONObject;

/**
 * mWallpaperLoader and tryCount live on the instance, so the cancel-and-reset steps in onReceive
 * only reach a loader started by this same receiver object, such as the one registered through
 * register.
 */
public class WallpaperChangeReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "WallpaperChangeReceiver";
    private static final boolean LOGD = true;
    /**
     * The query string ends with search_key=, so onReceive appends the encoded keyword directly to
     * it.
     */
    public static final String XWALLPAPER_URL = "http://wallpaper.example/api/ahome/getRandWallpaper?version=1&search_key=";

    /**
     * Positive intervals are alarm periods in milliseconds: 1000*60 gives 60,000 ms, the hour
     * gives 3,600,000 and the day 86,400,000; any value above zero selects the alarm path in
     * onReceive and updateXWallpaperPref.
     */
    public static final long XWALLPAPER_INTERVAL_1_MIN = 1000 * 60;
    public static final long XWALLPAPER_INTERVAL_1_HOUR = 1000 * 60 * 60;
    public static final long XWALLPAPER_INTERVAL_1_DAY = 1000 * 60 * 60 * 24;
    /**
     * Non-positive values are mode markers, not durations: -1 matches screen-on broadcasts and -2
     * matches boot completion. -3 matches no branch in onReceive, so in that mode this receiver
     * never starts a load, and updateXWallpaperPref cancels the alarm.
     */
    public static final long XWALLPAPER_INTERVAL_SCREEN_ON = -1;
    public static final long XWALLPAPER_INTERVAL_POWER_ON = -2;
    public static final long XWALLPAPER_INTERVAL_MANUALLY = -3;

    /**
     * Action of the broadcast that updateXWallpaperPref schedules and that register listens for.
     */
    public static final String ALARM_ALERT_ACTION = "com.galnovio.ahome.alarmclock.X_WALLPAPER";
    /**
     * One id is shared by the downloading, failed and cleared states, so each notify replaces the
     * previous notification instead of adding another.
     */
    public static final int NOTIFY_ID = 428410902;
    private XWallpaperLoader mWallpaperLoader;

    public static long lastXWallpaperInterval = 0;
    public static long lastXWallpaperEnable = 0;

    /**
     * Numbers the attempt in progress: onReceive sets it to 1, and the exception listener
     * increments it before deciding. Attempts 1 through 10 therefore run, and the tenth failure
     * (tryCount becoming 11) shows the failed notification.
     */
    int tryCount = 1;

    /**
     * Both network requests and setWallpaper run in doInBackground. Results reach the listeners
     * from there rather than from onPostExecute, so the callbacks run on the worker thread.
     */
    private class XWallpaperLoader extends AsyncTask<Void, Void, Boolean> {
        private DefaultHttpClient mClient;
        private String mUrl;
        private Context mContext;
        private HttpAsyncClient.OnExceptionListener mOnExceptionListener;
        private OnChanageWallpaperSuccessListener mOnChanageWallpaperSuccessListener;
        private String mUserAgent;

        public void setOnExceptionListener(HttpAsyncClient.OnExceptionListener listener) {
            this.mOnExceptionListener = listener;
        }

        public void setOnChanageWallpaperSuccessListener(OnChanageWallpaperSuccessListener listener) {
            this.mOnChanageWallpaperSuccessListener = listener;
        }

        public XWallpaperLoader(Context context, String url) {
            this.mContext = context;
            this.mUrl = url;
        }

        /**
         * A blank agent is ignored, leaving the field null, so the requests carry no User-Agent
         * header of their own.
         */
        public void setUserAgent(String userAgent) {
            if (!TextUtils.isEmpty(userAgent))
                mUserAgent = userAgent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (LOGD)
                Log.d(LOG_TAG, "request wallpaper url:" + mUrl);
            // An empty URL throws before the try block, so it never reaches the exception listener
            // and starts no retry.
            String url = mUrl;
            if (TextUtils.isEmpty(url)) {
                throw new NullPointerException("the url must not be mull!");
            }
            // Every attempt builds a new client with its own connection manager, and that client
            // serves both requests.
            mClient = createHttpClient();
            try {
                HttpUriRequest httpRequest = new HttpGet(url);
                if (!TextUtils.isEmpty(mUserAgent)) {
                    httpRequest.addHeader("User-Agent", mUserAgent);
                }
                HttpResponse response = mClient.execute(httpRequest);
                int statusCode = response.getStatusLine().getStatusCode();
                // A non-200 status becomes an exception, so the shared catch below treats it the
                // same as network or JSON errors.
                if (statusCode != HttpStatus.SC_OK) {
                    throw new Exception("Server error on request wallpaper url,http status code:" + statusCode);
                }
                String jsonStr = HttpUtils.getResponseBodyAsString(response);
                JSONObject jsonObject = new JSONObject(jsonStr);
                // getString throws JSONException when the key is absent; the emptiness check
                // covers a key that is present but empty.
                String imageUrl = jsonObject.getString("image_url");
                if (TextUtils.isEmpty(imageUrl)) {
                    throw new Exception("The imageUrl from server is null");
                }
                if (LOGD)
                    Log.d(LOG_TAG, "Load image url=" + imageUrl);
                httpRequest = new HttpGet(imageUrl);
                if (!TextUtils.isEmpty(mUserAgent)) {
                    httpRequest.addHeader("User-Agent", mUserAgent);
                }
                response = mClient.execute(httpRequest);
                statusCode = response.getStatusLine().getStatusCode();
                if (statusCode != HttpStatus.SC_OK) {
                    throw new Exception("Server error on request wallpaper,http status code:" + statusCode);
                }
                // The file name is fixed, so each download overwrites the image from the previous
                // one.
                File file = new File(mContext.getCacheDir() + "/expresswallpaper.png");
                HttpUtils.saveResponseBodyToFile(response, file);
                System.gc();
                Bitmap bitmap = null;
                // OutOfMemoryError is an Error, not an Exception, so it is rewrapped here to reach
                // the catch below. decodeFile returns null for data it cannot decode, which the
                // next check handles.
                try {
                    bitmap = BitmapFactory.decodeFile(file.getPath());
                } catch (OutOfMemoryError e) {
                    throw new Exception("Bitmap Factory decodeStream fail:" + e.getMessage());
                }
                if (bitmap == null) {
                    throw new Exception("Bitmap Factory decodeStream fail");
                }
                // The success listener fires only after setWallpaper returns without throwing.
                mContext.setWallpaper(bitmap);
                if (mOnChanageWallpaperSuccessListener != null) {
                    mOnChanageWallpaperSuccessListener.onSuccess();
                }
                if (LOGD)
                    Log.d(LOG_TAG, "Load and set wallpaper success");

                return true;
            } catch (Exception e) {
                if (LOGD)
                    Log.d(LOG_TAG, "" + e.getMessage());
                if (mOnExceptionListener != null) {
                    mOnExceptionListener.OnException(e);
                }
                return false;
            }
        }

        /**
         * Only the http scheme on port 80 is registered. Connecting times out after 30,000 ms, and
         * the socket read timeout is Integer.MAX_VALUE milliseconds.
         */
        private DefaultHttpClient createHttpClient() {
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            SocketFactory sf = PlainSocketFactory.getSocketFactory();
            schemeRegistry.register(new Scheme("http", sf, 80));

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            HttpProtocolParams.setUseExpectContinue(params, false);

            HttpConnectionParams.setConnectionTimeout(params, 30000);
            HttpConnectionParams.setSoTimeout(params, Integer.MAX_VALUE);

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);
            DefaultHttpClient client = new DefaultHttpClient(ccm, params);
            return client;
        }

    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        long curTimeMs = System.currentTimeMillis();
        String action = intent.getAction();

        // A blank keyword ends handling before the action is examined, so no event starts a load.
        PrefManager pref = PrefManager.getInstance(context);
        String keyword = pref.getXWallpaperKeyword();
        if (TextUtils.isEmpty(keyword.trim()))
            return;

        // The trimmed keyword passes through URLEncode, which percent-encodes only characters
        // above 0xFF. Each run of spaces then becomes one %20, so "blue  sky" becomes
        // "blue%20sky".
        final String url = XWALLPAPER_URL + URLEncode(keyword.trim()).replaceAll(" +", "%20");
        boolean isXWallpaperEnable = pref.isXWallpaperEnable();
        final long xWallpaperInterval = pref.getXWallpaperInterval();

        // A branch loads only when the feature is enabled and the stored interval matches its
        // event: boot needs -2, screen-on needs -1, and the alarm needs a positive period.
        if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(action)) {
            if (isXWallpaperEnable && xWallpaperInterval == XWALLPAPER_INTERVAL_POWER_ON) {
                // Cancels the loader this instance last started before a new one replaces it in
                // mWallpaperLoader.
                if (mWallpaperLoader != null) {
                    mWallpaperLoader.cancel(true);
                }
                // A new load starts its retry count again.
                tryCount = 1;
                loadWallpaper(context, url);
            }
        } else if (Intent.ACTION_SCREEN_ON.equalsIgnoreCase(action)) {
            if (isXWallpaperEnable && xWallpaperInterval == XWALLPAPER_INTERVAL_SCREEN_ON) {
                if (mWallpaperLoader != null) {
                    mWallpaperLoader.cancel(true);
                }
                tryCount = 1;
                loadWallpaper(context, url);
            }
        } else if (ALARM_ALERT_ACTION.equalsIgnoreCase(action)) {
            if (isXWallpaperEnable && xWallpaperInterval > 0) {
                if (mWallpaperLoader != null) {
                    mWallpaperLoader.cancel(true);
                }
                tryCount = 1;
                loadWallpaper(context, url);
            }
        }

        // The measured time covers only the synchronous part, because the download runs on the
        // AsyncTask.
        if (LOGD)
            Log.e(LOG_TAG, "onReceive cost " + (System.currentTimeMillis() - curTimeMs) + "MS action=" + action);
    }

    /**
     * Posts the downloading notification, then builds a fresh loader, attaches both listeners and
     * executes it. Retries call this method again, so each attempt replaces mWallpaperLoader and
     * posts the notification anew.
     */
    private void loadWallpaper(final Context context, final String url) {

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); // 获得系统的对象
        final Notification notification = new Notification();
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);

        notification.icon = R.drawable.wallpaper_notify;
        notification.contentIntent = pendingIntent;
        notification.tickerText = "Express Wallpaper:Downloading";
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.wallpaper_notify);
        contentView.setTextViewText(R.id.wallpaper_notify_title, "Express Wallpaper:Downloading");
        notification.contentView = contentView;
        notificationManager.notify(NOTIFY_ID, notification);

        mWallpaperLoader = new XWallpaperLoader(context, url);
        mWallpaperLoader.setUserAgent(HttpUtils.getUserAgent(context));
        // Runs on the loader's worker thread and chooses between retrying and giving up based on
        // the incremented tryCount.
        mWallpaperLoader.setOnExceptionListener(new HttpAsyncClient.OnExceptionListener() {

            @Override
            public void OnException(Exception e) {
                tryCount++;
                if(tryCount<=10){
                    // The retry starts before the notification fields are rewritten. loadWallpaper
                    // already posts a downloading notification, and the lines below post it again
                    // under the same id.
                    loadWallpaper(context, url);
                    notification.icon = R.drawable.wallpaper_notify;
                    notification.contentIntent = pendingIntent;
                    notification.tickerText = "Express Wallpaper:Downloading";
                    RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.wallpaper_notify);
                    contentView.setTextViewText(R.id.wallpaper_notify_title, "Express Wallpaper:Downloading");
                    notification.contentView = contentView;
                    notificationManager.notify(NOTIFY_ID, notification);
                }else{
                    // After the last attempt, the failed notification stays for about 5 seconds
                    // and is then cancelled from a separate thread. An interrupt ends the sleep
                    // early and cancels at once.
                    notification.icon = R.drawable.wallpaper_notify;
                    notification.contentIntent = pendingIntent;
                    notification.tickerText = "Express Wallpaper:Failed";
                    RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.wallpaper_notify);
                    contentView.setTextViewText(R.id.wallpaper_notify_title, "Express Wallpaper:Failed");
                    notification.contentView = contentView;
                    notificationManager.notify(NOTIFY_ID, notification);
                    
                    new Thread(){
                        @Override
                        public void run() {
                            try {
                                sleep(5000);
                            } catch (InterruptedException e) {
                            }
                            notificationManager.cancel(NOTIFY_ID);                            
                        }
                    }.start();
                }
                
            }
        });
        // Success only clears the notification, because the wallpaper is already set when this
        // runs.
        mWallpaperLoader.setOnChanageWallpaperSuccessListener(new OnChanageWallpaperSuccessListener() {

            @Override
            public void onSuccess() {
                notificationManager.cancel(NOTIFY_ID);
            }
        });
        // execute comes last so both listeners are in place before doInBackground can read them.
        mWallpaperLoader.execute();
    }

    /**
     * The filter holds only screen-on and the alarm action, so the boot branch of onReceive is
     * never reached through this registration.
     */
    public void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(ALARM_ALERT_ACTION);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        context.registerReceiver(this, intentFilter);
    }

    /**
     * Pair with a prior register call on the same instance, because unregistering a receiver that
     * is not registered throws IllegalArgumentException.
     */
    public void unregisterReceiver(Context context) {
        context.unregisterReceiver(this);
    }

    /**
     * Does nothing unless the preferences flag a change, and clears that flag afterward, so call
     * it after settings are saved. An enabled positive interval sets a repeating RTC_WAKEUP alarm
     * whose first firing is one period away: the hourly setting at time T fires at T + 3,600,000
     * ms and every hour after.
     */
    public static void updateXWallpaperPref(Context context) {
        PrefManager pref = PrefManager.getInstance(context);
        boolean isChange = pref.isXWallpaperSettingChange();
        if (isChange) {
            long xWallpaperInterval = pref.getXWallpaperInterval();
            boolean isXWallpaperEnable = pref.isXWallpaperEnable();
            AlarmManager alarmMgr = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            Intent xwallpaperIntent = new Intent(ALARM_ALERT_ACTION);
            // The same request code and action yield a PendingIntent that matches one created
            // earlier, so cancel removes any alarm set by a previous call.
            PendingIntent xWallpaperSender = PendingIntent.getBroadcast(context, 0, xwallpaperIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            if (xWallpaperInterval > 0) {
                long curTimeMs = System.currentTimeMillis();
                long firstTime = curTimeMs + xWallpaperInterval;
                if (isXWallpaperEnable) {
                    // Cancelling before setRepeating leaves at most one schedule for this
                    // PendingIntent.
                    alarmMgr.cancel(xWallpaperSender);
                    alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, xWallpaperInterval, xWallpaperSender);
                } else {
                    alarmMgr.cancel(xWallpaperSender);
                }
            } else {
                alarmMgr.cancel(xWallpaperSender);
            }
            pref.setXWallpaperSettingChange(false);
            if (LOGD)
                Log.d(LOG_TAG, "updateXWallpaperPref: isXWallpaperEnable=" + isXWallpaperEnable + ",xWallpaperInterval=" + xWallpaperInterval);
        }
    }

    /**
     * Characters from 0x00 to 0xFF are copied unchanged, ASCII spaces and reserved characters
     * included. Higher characters are encoded as GB2312 bytes, each written as % plus uppercase
     * hex. If encoding throws, bytes stays empty and the character is dropped.
     */
    public static String URLEncode(String source) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < source.length(); i++) {
            char chr = source.charAt(i);
            if (chr >= 0x0000 && chr <= 0x00ff) {
                result.append(chr);
            } else {
                byte[] bytes = new byte[0];
                try {
                    bytes = Character.toString(chr).getBytes("GB2312");
                } catch (Exception e) {
                }
                for (int j = 0; j < bytes.length; j++) {
                    int val = bytes[j];
                    // Java bytes are signed, so adding 256 maps them to 0–255; a byte of -42
                    // becomes 214 and is written as %D6.
                    if (val < 0)
                        val += 256;
                    result.append("%" + Integer.toHexString(val).toUpperCase());
                }
            }
        }
        return result.toString();
    }

    /**
     * The loader calls this after setWallpaper succeeds; it is package-private.
     */
    interface OnChanageWallpaperSuccessListener {
        public void onSuccess();
    }
}
