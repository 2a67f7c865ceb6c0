/*
 * Downloads one file over HTTP to a destination path, checks it against an expected MD5, and on
 * success renames it into place and opens it in the system package installer. Each downloader is
 * created through getNewInstance, which registers it in a static map keyed by its id, so other
 * code can find it with getInstance until onEnded removes it. Callers must call setDestFile,
 * setFileMd5 and setOnlieItem before the task runs. The HttpAsyncClient base delivers the response
 * to OnResponse, which streams the body to disk and publishes progress. onProgressUpdate passes
 * that progress to every registered ProgressNotifiable, and the success, cancel and exception
 * paths all finish in onEnded.
 */
package com.galnovio.ahome.utils.http;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.galnovio.ahome.console.aHomeConsole;
import com.galnovio.ahome.console.support.OnlineItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import mobi.callavex.ahome.R;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.protocol.HTTP;

public class AsyncHttpFileDownloader extends HttpAsyncClient implements HttpAsyncClient.OnResponseListener,
        HttpAsyncClient.OnExceptionListener {

    private static final String LOG_TAG = AsyncHttpFileDownloader.class.getSimpleName();
    private static final boolean LOGD = true;

    /**
     * Registry of downloaders that have not ended, keyed by getId(). Entries are added only in
     * getNewInstance and removed only in onEnded.
     */
    private static final HashMap<Integer, AsyncHttpFileDownloader> sDownloaders = new HashMap<Integer, AsyncHttpFileDownloader>(
            7);
    /**
     * Read size in bytes for each copy step. Progress is published once per read, so at most every
     * 5120 bytes.
     */
    private static final int BUFFER_SIZE = 5120;
    /**
     * Set from hashCode() in the constructor. It is both the registry key and the notification id
     * passed to every ProgressNotifiable.
     */
    private int mId = -1;
    private File mDestFile;
    private String mFileMd5;
    private ArrayList<ProgressNotifiable> mProgressNotifiables;
    private Context mContext;
    private OnlineItem mItem;

    /**
     * Private so that every instance is created through getNewInstance and is therefore
     * registered.
     */
    private AsyncHttpFileDownloader(Context context) {
        super();
        mContext = context;
        mId = this.hashCode();
    }

    public void addProgressNotifiable(ProgressNotifiable pn) {
        if (mProgressNotifiables == null)
            mProgressNotifiables = new ArrayList<ProgressNotifiable>(3);
        mProgressNotifiables.add(pn);
    }
    
    public void removeProgressNotifiable(ProgressNotifiable pn) {
        if (mProgressNotifiables != null) {
            mProgressNotifiables.remove(pn);
        }
    }
    
    public void clearProgressNotifiable() {
        if (mProgressNotifiables != null) {
            mProgressNotifiables.clear();
        }
    }

    public void setDestFile(File file) {
        mDestFile = file;
    }

    /**
     * Rejects null or empty values at once. The same check in doInBackground also catches a task
     * started without ever calling this.
     */
    public void setFileMd5(String md5) {
        if (TextUtils.isEmpty(md5)) {
            throw new IllegalStateException("the md5 can not be null");
        }
        mFileMd5 = md5;
    }

    public int getId() {
        return mId;
    }
    
    public void setOnlieItem(OnlineItem item){
    	mItem = item;
    }

    /**
     * Registers the new downloader before returning it, so getInstance(downloader.getId()) finds
     * it until the download ends.
     */
    public static AsyncHttpFileDownloader getNewInstance(Context context) {
        AsyncHttpFileDownloader downloader = new AsyncHttpFileDownloader(context);
        sDownloaders.put(downloader.getId(), downloader);
        return downloader;
    }

    /**
     * Returns null for an unknown id, or once the downloader has ended and been removed.
     */
    public static AsyncHttpFileDownloader getInstance(int id) {
        return sDownloaders.get(id);
    }

    /**
     * Routes the base client's response and exception callbacks to this object's OnResponse and
     * OnException.
     */
    protected void init() {
        setOnResponseListener(this);
        setOnExceptionListener(this);
    }

    /**
     * Checks both preconditions before any work, then adds a status bar notifier ahead of the base
     * request. A new StatusbarNotify is added on each run, and onEnded clears the list.
     */
    @Override
    protected Boolean doInBackground(Object... params) {
        if (mDestFile == null) {
            throw new InvalidParameterException(
                    "You must set the dest file before execute this task!");
        }

        if (TextUtils.isEmpty(mFileMd5)) {
            throw new InvalidParameterException(
                    "You must set the file md5 before execute this task!");
        }

        StatusbarNotify sn = new StatusbarNotify(mContext);
        sn.setNotyIconRes(R.drawable.stat_sys_download);
        sn.setFileName(mDestFile.getName());
        addProgressNotifiable(sn);
        return super.doInBackground(params);
    }

    /**
     * Returns true only when the status is 200, a Content-Length header is present, and the saved
     * file's MD5 matches mFileMd5 ignoring case. Any other outcome returns false, which
     * onPostExecute turns into failure handling.
     */
    public boolean OnResponse(HttpRequest request, HttpResponse response) throws Exception {
        File destFile = mDestFile;
        if (response == null || request == null) {
            if (LOGD)
                Log.d(LOG_TAG, "response==null or request == null,exit");
            return false;
        }

        File destDir = destFile.getParentFile();

        if (destDir != null && !destDir.exists()) {
            if (!destDir.mkdirs()) {
                if (LOGD)
                    Log.d(LOG_TAG, "Can not make dirs ,exit");
                return false;
            }
        }
        // Non-200 responses are rejected before the destination file is opened, so an existing
        // file is not truncated.
        final int resCode = response.getStatusLine().getStatusCode();
        if (resCode != HttpStatus.SC_OK) {
            return false;
        }
        // The declared length is the total for every progress report, so a response without it is
        // treated as a failure.
        Header contentLen = response.getFirstHeader(HTTP.CONTENT_LEN);
        if (contentLen != null) {
            Long contentLenVal = Long.parseLong(contentLen.getValue());
            HttpEntity entity = response.getEntity();
            FileOutputStream fos = new FileOutputStream(destFile);
            InputStream is = entity.getContent();
            long downloaded = 0L;
            byte[] buffer = new byte[BUFFER_SIZE];
            try {
                // Copies until read returns -1 and flushes after each chunk. The finally block
                // closes both streams even if a write throws.
                for (;;) {
                    final int count = is.read(buffer);
                    if (count == -1) {
                        break;
                    }
                    fos.write(buffer, 0, count);
                    fos.flush();
                    downloaded += count;
                    // The cumulative byte count and the total go to onProgressUpdate as two Long
                    // values. For example, after two full reads of a 10240-byte body this
                    // publishes (10240, 10240).
                    publishProgress(Long.valueOf(downloaded), contentLenVal);
                }
                fos.flush();
            } finally {
                fos.close();
                is.close();
            }

            // getFileMd5 returns null on any read error, and the isEmpty check makes that count as
            // a mismatch.
            String fileMd5 = getFileMd5(destFile);
            if (!TextUtils.isEmpty(fileMd5) && mFileMd5.equalsIgnoreCase(fileMd5)) {
                return true;
            } else {
                return false;
            }
        } else {
            if (LOGD)
                Log.d(LOG_TAG, "have no found HTTP.CONTENT_LEN header,exit");
            return false;
        }
    }

    /**
     * Stamps each notifiable with mId before posting, so all of them share the downloader's
     * notification id. The values are passed through toString and parsed back to long.
     */
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
        int size;
        if (mProgressNotifiables != null && (size = mProgressNotifiables.size()) > 0) {
            for (int i = 0; i < size; i++) {
                ProgressNotifiable pn = mProgressNotifiables.get(i);
                pn.setNotifyId(mId);
                pn.postProgressNotify(Long.valueOf(values[0].toString()), Long.valueOf(values[1]
                        .toString()),mItem);
            }
        }
    }

    /**
     * Hashes the whole file in 512-byte reads and returns a 32-character lowercase hex string. It
     * returns null if the file is missing or an exception is caught.
     */
    private String getFileMd5(File file) {
        if (file == null || !file.exists())
            return null;
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            MessageDigest md5Digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[512];
            int read = 0;
            while ((read = is.read(buffer)) != -1) {
                md5Digest.update(buffer, 0, read);
            }
            is.close();
            byte[] result = md5Digest.digest();
            final StringBuilder md5StrBuff = new StringBuilder();
            for (int i = 0; i < result.length; i++) {
                // Pads each byte to two hex digits. For example, byte 0x0A gives "a", which
                // becomes "0a", so the string length stays at twice the digest length.
                if (Integer.toHexString(0xFF & result[i]).length() == 1) {
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & result[i]));
                } else {
                    md5StrBuff.append(Integer.toHexString(0xFF & result[i]));
                }
            }
            return md5StrBuff.toString().toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e1) {
                }
            }
            if (LOGD)
                Log.d(LOG_TAG, e.getMessage(), e);
        } catch (IOException e) {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e1) {
                }
            }
            if (LOGD)
                Log.d(LOG_TAG, e.getMessage(), e);
        }
        return null;
    }

    
    /**
     * A false result from OnResponse ends the download and shows the failure toast.
     */
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        onEnded(success);
        if (!success) {
            Toast toast = Toast.makeText(mContext, R.string.download_failure, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    
    /**
     * A cancelled task counts as failed, so onEnded deletes the partial file. The toast shows the
     * cancel message instead of the failure one.
     */
    protected void onCancelled() {
        super.onCancelled();
        onEnded(false);
        Toast toast = Toast.makeText(mContext, R.string.download_cancel, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Exceptions reported by the base client take the same failure path as a false result.
     */
    public void OnException(Exception ex) {
        onEnded(false);
        Toast toast = Toast.makeText(mContext, R.string.download_failure, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Shared ending for success, failure, cancel and exception: resolve and rename the file,
     * unregister, cancel notifications, delete on failure, and launch the installer on success.
     */
    private void onEnded(Boolean success) {
        if (LOGD) {
            Log.d(LOG_TAG, "Download end:" + success);
            if (success)
                Log.d(LOG_TAG, "Download " + success + ",filename:" + mDestFile.getPath());
        }
        File targetFile = null;
        // The target name comes from mItem.fileName, so success requires setOnlieItem to have been
        // called. A rejected name turns success into failure.
        if(success){
        	targetFile = getTargetFile();
        	if (targetFile == null) {
        		success = false;
        	} else {
        		mDestFile.renameTo(targetFile);
        	}
        }
        // Removed before notifications are cancelled, so getInstance returns null for this id from
        // here on.
        sDownloaders.remove(mId);
        int size;
        if (mProgressNotifiables != null && (size = mProgressNotifiables.size()) > 0) {
            for (int i = 0; i < size; i++) {
                ProgressNotifiable pn = mProgressNotifiables.get(i);
                pn.setNotifyId(mId);
                pn.cancelNotify(success);
            }
            mProgressNotifiables.clear();
        }
        // Covers failed downloads and rejected target names alike. The downloaded file stays at
        // mDestFile in both cases, so it is the one deleted.
        if (!success && mDestFile != null && mDestFile.exists()) {
            mDestFile.delete();
        }
        // The install intent names the platform package installer activity explicitly and is
        // started through aHomeConsole.startActivitySafely.
        if(success){
        	Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
            intent.setDataAndType(Uri.fromFile(targetFile), "application/vnd.android.package-archive");
            aHomeConsole.startActivitySafely(mContext, intent);
        }
    }

    /**
     * Resolves mItem.fileName, trimmed, inside the destination's directory and returns null if the
     * canonical result falls outside it or cannot be resolved.
     */
    private File getTargetFile() {
        File dir = mDestFile.getParentFile();
        File target = new File(dir, mItem.fileName.trim());
        try {
            String base = (dir == null ? new File(".") : dir).getCanonicalPath();
            String path = target.getCanonicalPath();
            // The separator is appended before comparing so that sibling directories do not match.
            // For example, base "/a/dl" would otherwise accept "/a/dl2/x.apk", and "../x.apk"
            // resolves to "/a/x.apk", which fails the test.
            if (!path.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return target;
    }

    /**
     * Shows download progress as a custom status bar notification and removes it when the download
     * ends.
     */
    private class StatusbarNotify implements ProgressNotifiable {

        private Context mContext;
        private NotificationManager mNotificationManager;
        private int mNotifyId;
        private int mNotyIconId;
        private String mFileName;

        public StatusbarNotify(Context context) {
            mContext = context;
            mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }

        public void postProgressNotify(long downloaded, long total,OnlineItem item) {
            // Percentage as a float. For example, 2560 of 10240 gives 25.0, which is shown as 25
            // through the int cast below.
            final float progress = (downloaded / (float) total) * 100;
            Notification noty = new Notification();
            if (mNotyIconId > 0) {
                noty.icon = mNotyIconId;
            }
            Intent intent = new Intent(mContext, aHomeConsole.class);
            noty.contentIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
            noty.ledARGB = Color.BLUE;
            RemoteViews pv = new RemoteViews(mContext.getPackageName(), R.layout.status_bar_downloading);
            pv.setProgressBar(R.id.download_notify_progress, (int) total, (int) downloaded, false);
            if (mNotyIconId > 0) {
                pv.setImageViewResource(R.id.download_notify_icon, mNotyIconId);
            }

            // The title is the file name up to its first dot, so "app.v2.apk" shows as "app".
            pv.setTextViewText(R.id.download_notify_title, mFileName.substring(0, mFileName.indexOf(".")));
            pv.setTextViewText(R.id.download_notify_tv_progress, mContext
                    .getString(R.string.notify_status_bar_downloading, (int) progress));
            noty.contentView = pv;
            // Each update builds a new Notification, and posting it under the same id replaces the
            // previous one.
            mNotificationManager.notify(mNotifyId, noty);
        }

        /**
         * The success flag is ignored, and the notification is removed in both cases.
         */
        public void cancelNotify(boolean success) {
            mNotificationManager.cancel(mNotifyId);
        }

        public int getNotifyId() {
            return mNotifyId;
        }

        public void setNotifyId(int id) {
            mNotifyId = id;
        }

        public void setNotyIconRes(int iconRes) {
            mNotyIconId = iconRes;
        }

        public void setFileName(String name) {
            mFileName = name;
        }

    }

    /**
     * Receiver for download progress. setNotifyId is called before each post and cancel call, and
     * cancelNotify is called once when the download ends.
     */
    public static interface ProgressNotifiable {
        public void setNotifyId(int id);

        public int getNotifyId();

        public void postProgressNotify(long downloaded, long total,OnlineItem item);

        public void cancelNotify(boolean success);
    }

}
