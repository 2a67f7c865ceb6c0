/*
 * Sends one payment request off the UI thread and reports the server's answer to a listener.
 * doInBackground puts the PaymentInfo fields into JSON and encrypts its UTF-8 bytes with Crypter.
 * It then POSTs them with an HTTP client built for this run. onPostExecute maps the HTTP status
 * code and the plain-text body to a PaymentListener callback, then shuts down that client's
 * connection manager.
 */
package com.galnovio.unify.payment;

import android.os.AsyncTask;

import com.galnovio.unify.util.Crypter;
import com.galnovio.unify.util.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

public class PaymentTask extends AsyncTask<Void, Void, HttpResponse> {

	/**
	 * Called on the UI thread from onPostExecute; which method runs depends only on the status
	 * code and on whether parsing the body throws.
	 */
	public static interface PaymentListener {
		public void payDidSuccess(int uid, int balance);

		public void payDidErrorInput();

		public void payDidInsufficientBalance(int balance);

		public void payDidInvalidAccount();

		public void payDidInvalidAssociation(int uid);

		public void payDidFailWithError(int errorCode, String error);
	}

	private PaymentInfo mInfo;
	private PaymentListener mListener;
	/**
	 * Created in doInBackground and shut down in onPostExecute's finally block, so it lasts one
	 * request.
	 */
	private DefaultHttpClient mClient;
	private Crypter sCrypter;
	
	PaymentTask(PaymentInfo info, PaymentListener listener) {
		mInfo = info;
		mListener = listener;
	}

	private HttpUriRequest mLastOp;
	/**
	 * Returns the raw response, or null when building, encrypting or sending the request throws;
	 * onPostExecute reports null as error -1.
	 */
	@Override
	protected HttpResponse doInBackground(Void... params) {
		mClient = createHttpClient();
		HttpResponse response = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("username", mInfo.getUsername());
			obj.put("did", mInfo.getDid());
			obj.put("packagename", mInfo.getPackagename());
			obj.put("payname", mInfo.getPayname());
			obj.put("payid", mInfo.getPayid());
			obj.put("money", mInfo.getMoney());
			obj.put("paytime", mInfo.getPaytime());
			obj.put("paytype", mInfo.getPaytype());
			obj.put("rid", mInfo.getRid());
			obj.put("password", mInfo.getPassword());

			String body = obj.toString();
			String url = "http://passport.example:8089/center/?mo=pay_api";
			System.out.println("Url: " + url);
			mLastOp = new HttpPost(url);
			HttpPost post = (HttpPost) mLastOp;
			sCrypter = new Crypter();
			// The ciphertext of the JSON text, made with the fixed key bytes, is the entire
			// request body.
			byte[] enc = sCrypter.encrypt(Utilities.getUTF8Bytes(body), "PAYMENT-KEY-HERE".getBytes());
			ByteArrayEntity entity = new ByteArrayEntity(enc);
			post.setEntity(entity);
			response = mClient.execute(mLastOp);
		} catch (Exception e) {
		}
		return response;
	}

	/**
	 * Checks run in order: any code of 300 or more is a network failure, then 205, 204, 203 and
	 * 202 each get their own callback, and every other code counts as success. Any exception, such
	 * as a non-numeric body, becomes error -2 with the exception's message.
	 */
	@Override
	protected void onPostExecute(HttpResponse response) {
		try {
			if (response == null) {
				mListener.payDidFailWithError(-1, "Unknown error");
			} else {
				int statusCode = response.getStatusLine().getStatusCode();
				System.out.println("statusCode: " + statusCode);
				if (statusCode >= 300) {
					mListener.payDidFailWithError(statusCode, "Network error");
				} else if (statusCode == 205) {
					mListener.payDidErrorInput();
				} else if (statusCode == 204) {
					mListener.payDidInvalidAccount();
				} else if (statusCode == 203) {
					String body = getResponseBodyAsString(response.getEntity());
					System.out.println(body);
					mListener.payDidInvalidAssociation(Integer.parseInt(body));
				} else if (statusCode == 202) {
					String body = getResponseBodyAsString(response.getEntity());
					System.out.println(body);
					mListener.payDidInsufficientBalance(Integer.parseInt(body));
				} else {
					// The success body is two integers joined by a dash, e.g. "1024-350" gives uid
					// 1024 and balance 350; a body without a dash makes temp[1] throw and lands in
					// the catch.
					String temp[] = getResponseBodyAsString(response.getEntity()).split("-");
					mListener.payDidSuccess(Integer.parseInt(temp[0]), Integer.parseInt(temp[1]));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mListener.payDidFailWithError(-2, e.getLocalizedMessage());
		} finally {
			// Runs after every outcome, so this task's connections are released.
			mClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Registers only the http scheme on port 80. The connect timeout is 30000 ms; the read timeout
	 * of Integer.MAX_VALUE ms, about 24.8 days, waits on a stalled server almost without limit.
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

	/**
	 * Copies the entity stream into memory in 2048-byte chunks; returns null if reading fails.
	 */
	byte[] getResponseBody(HttpEntity entity) {
		byte[] bs = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[2048];
			InputStream is = entity.getContent();
			for (int size = 0; (size = is.read(buf)) != -1;) {
				baos.write(buf, 0, size);
			}
			return baos.toByteArray();
		} catch (Exception e) {
		}
		return bs;
	}

	String getResponseBodyAsString(HttpEntity entity) {
		return Utilities.getUTF8String(getResponseBody(entity));
	}
}
