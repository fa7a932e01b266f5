/*
 * Asks the gateway for a user authorisation key for one user and device. The password and IMEI are
 * packed as a query string and DES3-encoded. The request is signed with an MD5 over the gateway
 * sign format, using a key made from the IMEI and the current hour. On a successful reply the
 * encrypted content is decoded into a UserKeyCallResult and attached to the returned
 * GateWayCallResult.
 */
package com.sydabex.settings;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.sydabex.entity.UserKeyCallResult;
import com.sydabex.exception.NetworkErrorException;
import com.sydabex.gateway.GateWayCallResult;
import com.sydabex.gateway.GateWayRequest;
import com.sydabex.util.Des3Util;
import com.sydabex.util.MD5;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 更新用户授权码
 **/
public class GetUserKey {

	private Context context = null;
	private static final String GET_LISENSE_SERVICE = "getLicense";
	private static String LISENSE_REQUEST_XML_FORMAT = "password=%s&imei=%s";

	public GetUserKey(Context context) {
		this.context = context;
	}

	// 向网关请求用户授权码
	public GateWayCallResult getUserKey(String userName, String password,
			String imei) throws Exception {
		GateWayCallResult cr = null;
		String requestStr = String.format(LISENSE_REQUEST_XML_FORMAT, password,
				imei);
		String encodeStr = Des3Util.encode(requestStr, "");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.getDefault());
		String timestamp = sdf.format(new Date());
		// The signature covers the DES3 output before URL-encoding, so encoding must stay after
		// signing.
		String sign = sign(userName, GET_LISENSE_SERVICE, encodeStr, timestamp,
				imei);
		String request_xml = URLEncoder.encode(encodeStr, "utf-8");

		String data = String.format(GateWayRequest.GATE_WAY_REQUEST_FORMAT,
				userName, GET_LISENSE_SERVICE, request_xml, timestamp, sign);

		try {
			String result = new GateWayRequest(context).postData(data);
			// A null or empty reply skips parsing and returns null, the same as a general
			// exception.
			if (result != null && result.length() != 0) {
				cr = JSON.parseObject(result, GateWayCallResult.class);
				// Data is attached only on success; callers cast getData() to UserKeyCallResult.
				if (cr.isSuccess()) {
					String content = cr.getContent();
					String decodeStr = Des3Util.decode(content, "");
					UserKeyCallResult userKeyResult = JSON.parseObject(
							decodeStr, UserKeyCallResult.class);
					cr.setData(userKeyResult);
				}
			}
		} catch (NetworkErrorException ne) {
			ne.printStackTrace();
			cr = GateWayCallResult.createNetworkErrorInstance(ne.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			cr = null;
		}

		return cr;
	}

	/**
	 * The signing key is the IMEI followed by the current time to the hour ("yyyyMMddHH"), so a
	 * signature only matches within that hour on the receiving side.
	 */
	private String sign(String agent_id, String service, String request_xml,
			String timestamp, String imei) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH",
				Locale.getDefault());
		String strdate = sdf.format(new Date());
		String key = imei + strdate;
		String sign_data = String.format(GateWayRequest.GATE_WAY_SIGN_FORMAT,
				agent_id, service, request_xml, timestamp, key);
		return MD5.toMd5(sign_data);
	}

}
