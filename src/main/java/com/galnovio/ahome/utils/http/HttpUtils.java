/*
 * Static helpers for reading Apache HttpResponse bodies and building a User-Agent string. The body
 * readers read the entity stream fully. The byte-array reader returns null on read errors, and the
 * string reader decodes its result as UTF-8. The file saver instead throws IOException to the
 * caller. The User-Agent is built once from package, device and network details by setUserAgent
 * and stored in preferences under one key, where getUserAgent reads it later.
 */
package com.galnovio.ahome.utils.http;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.galnovio.ahome.preference.PrefManager;
import com.galnovio.ahome.utils.AndroidSystemUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class HttpUtils {
    private static final String LOG_TAG = HttpUtils.class.getSimpleName();
    /**
     * Preference key under which the built User-Agent string is stored, not the header value
     * itself.
     */
    private static final String USER_AGENT = "http_user_agent";
    
    /**
     * Http 请求的Response转换为byte[]
     * 
     * @param response (org.apache.http.HttpResponse)
     * @return byte[]
     */
    public static byte[] getResponseBodyAsByteArray(HttpResponse response) {
        // The entity stream can only be read once, so the body cannot be read a second time from
        // the same response.
        byte[] data = null;
        final HttpEntity entity = response.getEntity();
        InputStream is = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            is = entity.getContent();
            int len = 0;
            while ((len = is.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            baos.flush();
            // The whole body is held in memory. An empty body gives a zero-length array, not null.
            data = baos.toByteArray();
            baos.close();
            is.close();
        } catch (IllegalStateException e) {
            Log.e(LOG_TAG, "IllegalStateException:" + e.getMessage(), e);
            return null;
        } catch (IOException e) {
            Log.e(LOG_TAG, "IOException:" + e.getMessage(), e);
            return null;
        } finally {
            // Covers the exception paths. On success the stream was already closed above, and
            // closing it again here has no further effect.
            try {
                if (is != null) is.close();
            } catch (IOException e) {
            }
        }
        return data;
    }

    /**
     * Http 请求的Response转换为String
     * 
     * @param response (org.apache.http.HttpResponse)
     * @return String
     */
    public static String getResponseBodyAsString(HttpResponse response) {
        byte[] bytes = getResponseBodyAsByteArray(response);
        if (bytes == null) {
            return null;
        }
        try {
            // Always decodes as UTF-8, whatever charset the response declares. Null from the byte
            // reader passes through as null.
            return new String(bytes, 0, bytes.length, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return null;
    }

    /**
     * 将Http请求返回的数据保存到file中
     * 
     * @param response
     * @param file 保存到文件
     * @throws IllegalStateException
     * @throws IOException
     */
    public static void saveResponseBodyToFile(HttpResponse response, File file)
            throws IllegalStateException, IOException {
        // Unlike the byte reader, this lets IOException reach the caller. The finally block closes
        // both the input and the file streams.
        HttpEntity entity = response.getEntity();
        InputStream is = entity.getContent();
        FileOutputStream fos = null;
        byte[] buffer = new byte[2048];
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        // An existing file is deleted and recreated, so the result holds only this response's
        // body.
        if (file.exists()) {
            file.delete();
        }
        file.createNewFile();
        try {
            fos = new FileOutputStream(file);
            int count = 0;
            while ((count = is.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
            }
            fos.flush();
        } finally {
            if (fos != null) fos.close();
            is.close();
        }
    }
    
    /**
     * Returns null until setUserAgent has committed a value.
     */
    public static String getUserAgent(Context ctx) {
        return PrefManager.getInstance(ctx).getPref().getString(USER_AGENT, null);
    }
    
    /**
     * Builds the string and writes it with commit, so the write is synchronous, and returns
     * commit's result.
     */
    public static boolean setUserAgent(Activity activity) {
        SharedPreferences.Editor pref = PrefManager.getInstance(activity).getPref().edit();
        pref.putString(USER_AGENT, createUserAgent(activity));
        return pref.commit();
    }
    
    /**
     * Produces slash-separated fields in the order model, OS release, locale, screen size, app
     * name, app version, network country, operator code and operator name, with a trailing slash.
     */
    public static String createUserAgent(Activity activity) {
        String curVersion = null;
        try {
            PackageManager packageManager = activity.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
            curVersion = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // A missing package entry or null versionName falls back to "1.0.0", so the version field
        // is never the text "null".
        if (curVersion == null)
            curVersion = "1.0.0";

        TelephonyManager telMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String networkCountry = telMgr.getNetworkCountryIso();
        String networkOperator = telMgr.getNetworkOperator();
        String networkOperatorName = telMgr.getNetworkOperatorName();
        
        // Locale.getDefault() is appended through toString, giving a form such as "en_US".
        StringBuilder buf = new StringBuilder();
        buf.append(Build.MODEL).append('/') // model
            .append(Build.VERSION.RELEASE).append('/') // OS release version
            .append(Locale.getDefault()).append('/')
            .append(AndroidSystemUtils.getScreenSizeStr(activity))
            .append('/').append(AndroidSystemUtils.getAppName(activity)) // AppName
            .append('/').append(curVersion) // AppVersion
            .append('/').append(networkCountry)
            .append('/').append(networkOperator)
            .append('/').append(networkOperatorName)
            .append('/');
        
        return buf.toString();
    }
}
