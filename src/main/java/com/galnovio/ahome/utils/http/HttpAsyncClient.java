/*
 * Callers or subclasses wire the listeners, with init running from the constructor, and execute
 * then starts the GET. doInBackground builds a new client for each run, hands the raw response to
 * OnResponseListener, and shuts the connection manager down on every path; any exception is kept
 * in a field. onPostExecute then reports either that exception or the boolean result, never both.
 * Each instance runs once, as with any AsyncTask.
 */
package com.galnovio.ahome.utils.http;

import android.os.AsyncTask;
import android.text.TextUtils;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Runs one HTTP GET off the UI thread. The URL is the first argument of execute, or the one given
 * to setUrl. The response goes to the OnResponseListener on the worker thread, and its answer is
 * the task's result; then either OnException (the request or the listener threw) or
 * OnPostResponse runs on the UI thread.
 */
public class HttpAsyncClient extends AsyncTask<Object, Object, Boolean> {

    public static interface OnResponseListener {
        /**
         * Runs on the worker thread while the connection is still open, so the response body must
         * be read here; the return value becomes the task's success flag.
         */
        public boolean OnResponse(HttpRequest request, HttpResponse response) throws Exception;
    }

    public static interface OnPostResponseListener {
        public void OnPostResponse(boolean success);
    }

    public static interface OnExceptionListener {
        public void OnException(Exception ex);
    }

    private String mUrl;
    private String mUserAgent;
    /**
     * Set by doInBackground and read in onPostExecute, which AsyncTask runs after it.
     */
    private Exception mException;
    private OnResponseListener mOnResponseListener;
    private OnPostResponseListener mOnPostResponseListener;
    private OnExceptionListener mOnExceptionListener;

    public HttpAsyncClient() {
        init();
    }

    /**
     * Subclasses set their listeners here.
     */
    protected void init() {
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    public void setOnResponseListener(OnResponseListener listener) {
        mOnResponseListener = listener;
    }

    public void setOnPostResponseListener(OnPostResponseListener listener) {
        mOnPostResponseListener = listener;
    }

    public void setOnExceptionListener(OnExceptionListener listener) {
        mOnExceptionListener = listener;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        // An argument passed to execute takes precedence over setUrl and is read via toString, so
        // any object whose string form is the URL works. For example, execute() with no arguments
        // uses mUrl. A null mUrl makes new HttpGet throw, and that ends up in OnException.
        String url = params != null && params.length > 0 && params[0] != null ? params[0].toString()
                : mUrl;
        DefaultHttpClient client = createHttpClient();
        try {
            HttpGet request = new HttpGet(url);
            // The header is added only for a non-empty agent; otherwise the client's default is
            // sent.
            if (!TextUtils.isEmpty(mUserAgent)) {
                request.addHeader("User-Agent", mUserAgent);
            }
            HttpResponse response = client.execute(request);
            // With no response listener, the result is false even when the request succeeds.
            return mOnResponseListener != null && mOnResponseListener.OnResponse(request, response);
        } catch (Exception e) {
            mException = e;
            return false;
        } finally {
            // Runs after the listener has consumed the response, so each task closes its own
            // connections.
            client.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // An exception takes precedence: OnPostResponse is not called, and with no exception
        // listener nothing is reported.
        if (mException != null) {
            if (mOnExceptionListener != null) {
                mOnExceptionListener.OnException(mException);
            }
        } else if (mOnPostResponseListener != null) {
            mOnPostResponseListener.OnPostResponse(success);
        }
    }

    /**
     * Only the http scheme is registered, on port 80, so a URL with any other scheme throws inside
     * execute and is reported through OnException. The client connects within 30000 ms, waits up
     * to 60000 ms between data, and sends requests without waiting for a 100 Continue.
     */
    private static DefaultHttpClient createHttpClient() {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        HttpProtocolParams.setUseExpectContinue(params, false);
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 60000);
        return new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
    }
}
