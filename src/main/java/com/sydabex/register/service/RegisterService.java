/*
 * Registers a user id and password through the gateway service "userregister". register builds a
 * query string with the device IMEI, encrypts it with Des3Util, signs it through sign, URL-encodes
 * the cipher and posts it in GateWayRequest's format. A successful reply's content is decrypted
 * and returned. A NetworkErrorException returns the network-error text, and any other outcome
 * returns a fixed failure message.
 */
package com.sydabex.register.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.sydabex.exception.NetworkErrorException;
import com.sydabex.gateway.GateWayCallResult;
import com.sydabex.gateway.GateWayRequest;
import com.sydabex.util.AppInfo;
import com.sydabex.util.Des3Util;
import com.sydabex.util.MD5;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RegisterService {
	private Context context;

	public RegisterService(Context context) {
		this.context = context;
	}

	public String register(String userid,String password) throws Exception {
		String imei = AppInfo.getInstance().getImei();
		String service = "userregister";
		String request_xml = String.format("userid=%s&password=%s&imei=%s",userid,password,imei);
		String request_xml_cipher = Des3Util.encode(request_xml, "");
		String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
		// The signature covers the cipher text before URL-encoding, so the encoding step must come
		// after this call.
		String sign = sign(userid, service, request_xml_cipher, timestamp, imei);

		request_xml_cipher = URLEncoder.encode(request_xml_cipher, "utf-8");
		String data = String.format(GateWayRequest.GATE_WAY_REQUEST_FORMAT, userid, service, request_xml_cipher, timestamp, sign);
		try {
			String result = new GateWayRequest(context).postData(data);
			if (result != null && result.length() != 0) {
				GateWayCallResult cr = JSON.parseObject(result,
						GateWayCallResult.class);
				if (cr.isSuccess()) {
					return Des3Util.decode(cr.getContent(), "");
				}
			}
		} catch (NetworkErrorException ne) {
			ne.printStackTrace();
			return GateWayCallResult.createNetworkErrorInstance(ne.getMessage()).getContent();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "注册失败,出现异常";
	}

	private String sign(String agent_id, String service, String request_xml,
			String timestamp, String imei) {
		String strdate = new SimpleDateFormat("yyyyMMddHH", Locale.getDefault()).format(new Date());
		// The key is the IMEI followed by the current date and hour, so the MD5 digest changes
		// every hour even for identical request data.
		String key = new StringBuilder(String.valueOf(imei)).append(strdate).toString();
		String sign_data = String.format(GateWayRequest.GATE_WAY_SIGN_FORMAT,
				agent_id, service, request_xml, timestamp, key);
		return MD5.toMd5(sign_data);
	}
}
