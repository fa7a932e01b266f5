/*
 * Wraps HTTP access for the app: GET goes through one Apache DefaultHttpClient shared in the
 * static NetUtil.httpclient field, and POST opens a new HttpURLConnection on each call. Each
 * constructor call reuses or creates that shared client, then sets 10 s connect and 20 s read
 * timeouts and a browser-compatible cookie policy on it, so every helper configures the same
 * client. Before sending, get checks connectivity through a lazily created static
 * NetWorkBroadcastReceiver. Both request methods wrap any failure in NetworkErrorException with a
 * user-facing message.
 */
package com.sydabex.net;

import android.content.Context;
import android.util.Log;

import com.sydabex.exception.NetworkErrorException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 封装httpclient，访问网络
 * 
 *  
 */
public class HttpHelper {

	private DefaultHttpClient httpclient;
	private final static int CONNECT_TIMEOUT = 10000;
	public final static int READ_TIMEOUT = 20000;
	public static int progress = 0;
	public static int numread;
	/** 是否阻止请求和提交 */
	public static boolean interceptFlag = false;
	private static NetWorkBroadcastReceiver network;

	private static final String TAG = "HttpHelper";
	private Context context;

	public HttpHelper(Context context) {
		this.context = context;
		// The client is shared across helper instances, so cookies stored by one request are sent
		// again on later GETs from any helper.
		httpclient = NetUtil.httpclient;
		if (httpclient == null) {
			httpclient = new DefaultHttpClient();
			NetUtil.httpclient = httpclient;
		}
		// setParams replaces the client's whole parameter set, so the cookie policy is set
		// afterwards; setting it first would discard it.
		HttpParams httpParameters = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(httpParameters,
				CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, READ_TIMEOUT);
		httpclient.setParams(httpParameters);
		httpclient.getParams().setParameter(
				ClientPNames.COOKIE_POLICY,
				CookiePolicy.BROWSER_COMPATIBILITY);
	}

	public String get(String url) throws NetworkErrorException {

		if (getNetwork().isConnected()) {
			String m_sResponse = null;
			try {
				HttpGet httpget = new HttpGet(
						url);
				// Sets the same URI again as a parsed URI; a malformed url fails here or in the
				// HttpGet constructor and is rethrown as NetworkErrorException.
				httpget.setURI(new URI(url));
				HttpResponse response;
				response = httpclient.execute(httpget);
				HttpEntity entity = response.getEntity();
				StringBuffer sb = new StringBuffer("");
				InputStream is = entity.getContent();
				BufferedReader br = new BufferedReader(new InputStreamReader(is,
						"UTF-8"));
				String data = "";
				// readLine drops line terminators, so a two-line body "a\nb" is returned as "ab".
				while ((data = br.readLine()) != null) {
					sb.append(data);
				}
				m_sResponse = sb.toString();
				return m_sResponse;
			} catch (Exception e) {
				throw new  NetworkErrorException("网络错误，请稍后再试。", e);
			}
		}
		// When the receiver reports no connection, no request is made and null is returned rather
		// than an exception, so callers must handle both.
		return null;
	}

	/**
	 * network is static, so the receiver is built once with the context of the first helper that
	 * calls get, and later helpers reuse it.
	 */
	private NetWorkBroadcastReceiver getNetwork() {
		if (network == null) {
			network = new NetWorkBroadcastReceiver(context);
		}
		return network;
	}

	static class NetUtil {
		public static DefaultHttpClient httpclient;
	}
	
	public String post(String pathUrl, String postData) throws NetworkErrorException {
		StringBuffer buf = new StringBuffer();
		try {
			URL url = new URL(pathUrl);
			HttpURLConnection httpConn; // 连接对象

			httpConn = (HttpURLConnection) url.openConnection();

			httpConn.setDoOutput(true); // 输出
			httpConn.setDoInput(true); // 输入
			httpConn.setUseCaches(false); // 缓存
			httpConn.setRequestMethod("POST"); // 请求方式

			Log.d(TAG, "头设置正常");

			// The length comes from getBytes() in the platform charset, the same bytes written
			// below, so header and body agree; for "a=1&b=2" both are 7.
			httpConn.setRequestProperty("Content-length", Integer.toString(postData.getBytes().length));
			httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			Log.d(TAG, "设置请求属性正常");
			OutputStream outputStream = httpConn.getOutputStream();
			Log.d(TAG, "建立输出流正常");

			outputStream.write(postData.getBytes());
			Log.d(TAG, "写入数据正常");
			outputStream.close();
			Log.d(TAG, "关闭流正常");

			int responseCode = httpConn.getResponseCode();
			Log.d(TAG, "获取响应状态正常" + responseCode);
			// Only status 200 is read; any other code throws inside the try, and the catch below
			// wraps that exception as the cause of a new NetworkErrorException.
			if (HttpURLConnection.HTTP_OK == responseCode) { // 正常响应
				InputStreamReader in = new InputStreamReader(httpConn.getInputStream(), "utf-8");
				int ic;
				// Reads the UTF-8 response one character at a time until read returns -1 at end of
				// stream.
				while (true) {
					ic = in.read();
					if (ic == -1) {
						break;
					} else {
						buf.append((char) ic).toString();
					}
				}
			}else{
				throw new NetworkErrorException("网络错误，请稍后再试..");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetworkErrorException("网络错误，请稍后再试。", e);
		}
		return buf.toString();
	}
}
