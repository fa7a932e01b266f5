/*
 * Client calls for the gateway's message functions. Each builds a form-style query string,
 * encrypts it with the DES3 key held in AppInfo, sends it under a named gateway method and parses
 * the JSON reply into a GateWayCallResult. On success the encrypted content is decrypted and its
 * "data" field is taken; on a gateway error the content is replaced by the translated response
 * code. Any exception is caught and returned as a network-error result instead of propagating.
 */
package com.sydabex.message.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sydabex.common.CConstants;
import com.sydabex.gateway.GateWayCallResult;
import com.sydabex.gateway.GateWayRequest;
import com.sydabex.util.AppInfo;
import com.sydabex.util.Des3Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MessageService {
	private Context _context = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public MessageService(Context context) {
		super();
		_context = context;
	}

	/**
	 * 发送信息
	 * 
	 * @param msg
	 */
	public GateWayCallResult sendMessage(String msg) throws IOException {

		GateWayCallResult cr = new GateWayCallResult();
		try {
			AppInfo info=AppInfo.getInstance();
			String key = info.getDes3Key();
			String request_xml = String.format("msg=%s", msg);
			request_xml = Des3Util.encode(request_xml, key);
			String result = new GateWayRequest(_context).requestFromServer(
					"system.sendMessage", request_xml);
			// 解析返回的字符串
			cr = com.alibaba.fastjson.JSON.parseObject(result,
					GateWayCallResult.class);
			// 如果调用成功
			if (cr.isSuccess()) {
				// The content is replaced by the decrypted "data" value, so callers read the plain
				// reply there.
				String content = cr.getContent();
				String data = com.alibaba.fastjson.JSON.parseObject(
						Des3Util.decode(content, key)).getString("data");
				cr.setContent(data);
			} else {
				String content = CConstants.tranResCode(cr.getRescode());
				cr.setContent(content);
			}
		} catch (Exception ne) {
			ne.printStackTrace();
			cr = GateWayCallResult.createNetworkErrorInstance(ne.getMessage());
		}
		return cr;
	}

	/**
	 * 获取消息列表
	 * 
	 * @param beginTime
	 * @param endTime
	 * @param msg
	 * @param page
	 */
	public GateWayCallResult getMessageList(String beginTime, String endTime,
			String msg, int page) throws IOException {

		GateWayCallResult cr = new GateWayCallResult();

		List<MessageInfo> messageList = new ArrayList<MessageInfo>();

		try {
			AppInfo info=AppInfo.getInstance();
			String key = info.getDes3Key();

			// The page number is formatted as text, e.g. page 2 gives "page=2".
			String request_xml = String.format(
					"begintime=%s&endtime=%s&msg=%s&page=%s", beginTime,
					endTime, msg, page);

			request_xml = Des3Util.encode(request_xml, key);
			String result = new GateWayRequest(_context).requestFromServer(
					"system.getMessage", request_xml);

			// 解析返回的字符串
			cr = com.alibaba.fastjson.JSON.parseObject(result,
					GateWayCallResult.class);
			// 如果调用成功
			if (cr.isSuccess()) {
				String content = cr.getContent();
				String data = com.alibaba.fastjson.JSON.parseObject(
						Des3Util.decode(content, key)).getString("data");
				// Each element of the decrypted "data" array is bound to a MessageInfo; an empty
				// array yields an empty list set as the result data.
				JSONArray jsons = com.alibaba.fastjson.JSON
						.parseArray(data);
				for (int i = 0; i < jsons.size(); i++) {
					JSONObject obj = jsons.getJSONObject(i);
					MessageInfo message = JSON.parseObject(obj.toJSONString(),
							MessageInfo.class);
					messageList.add(message);
				}
				cr.setData(messageList);
				return cr;
			} else {
				String content = CConstants.tranResCode(cr.getRescode());
				cr.setContent(content);
			}

		} catch (Exception ne) {
			ne.printStackTrace();
			cr = GateWayCallResult.createNetworkErrorInstance(ne.getMessage());
		}
		return cr;
	}
}
