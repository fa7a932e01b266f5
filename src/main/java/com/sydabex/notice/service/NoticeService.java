/*
 * Queries a gateway for notices. Each method formats form-style parameters, 3DES-encodes them with
 * the key from AppInfo, sends them under a gateway method name through GateWayRequest, and parses
 * the reply into a GateWayCallResult with fastjson. On success the content is decoded with the
 * same key and turned into NoticeInfo objects stored as the result's data. On failure the content
 * is replaced with text translated from the rescode. Any exception, including a parse error,
 * becomes a network-error result, so callers get a result object rather than an exception.
 */
package com.sydabex.notice.service;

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

public class NoticeService {
	private Context _context = null;
	
	public NoticeService(Context context){
		_context = context;
	}
	
	public GateWayCallResult getNotice(String beginTime,String endTime,String msg) throws IOException{
		
		GateWayCallResult gwcr = new GateWayCallResult();
		List<NoticeInfo> noticeList = new ArrayList<NoticeInfo>();
		
		try {
			AppInfo info = AppInfo.getInstance();
			String key = info.getDes3Key();
			
			// Values are inserted as they are, with no URL encoding: "a", "b" and "" give
			// "begintime=a&endtime=b&msg=", and a null msg gives "msg=null".
			String request_xml = String.format("begintime=%s&endtime=%s&msg=%s", beginTime,endTime,msg);
			request_xml = Des3Util.encode(request_xml, key);
			
			String result = new GateWayRequest(_context).requestFromServer("system.getNoticeTitle", request_xml);
			gwcr = JSON.parseObject(result,GateWayCallResult.class);
			if (gwcr.isSuccess()){
				String content = gwcr.getContent();
				JSONObject jobj = JSON.parseObject(Des3Util.decode(content, key));
				// The decoded JSON object carries the notice array under "data"; each element is
				// serialized again and mapped to NoticeInfo by field name.
				JSONArray jsonArr = JSON.parseArray(jobj.getString("data"));
				for(int i=0; i<jsonArr.size(); i++){
					JSONObject item = jsonArr.getJSONObject(i);
					NoticeInfo notice = JSON.parseObject(item.toJSONString(),NoticeInfo.class);
					noticeList.add(notice);
				}
				// On success data holds a List of NoticeInfo (an ArrayList), which NoticeActivity
				// casts and passes on as a Serializable extra.
				gwcr.setData(noticeList);
			}
			else{
                String content = CConstants.tranResCode(gwcr.getRescode());
				gwcr.setContent(content);
			}
		} catch (Exception ne) {
			ne.printStackTrace();
			
			gwcr = GateWayCallResult.createNetworkErrorInstance(ne.getMessage());
		}
		return gwcr;
	}
	
	
	/**
	 * 
	 * @Function: getNoticeDetail
	 * @Description:通知详情
	 * 
	 * @param: @param id
	 * @param: @return
	 * @param: @throws IOException
	 * 
	 * @return：GateWayCallResult
	 * @throws
	 */
	public GateWayCallResult getNoticeDetail(String id) throws IOException{
		
		GateWayCallResult gwcr = new GateWayCallResult();
		List<NoticeInfo> noticeList = new ArrayList<NoticeInfo>();
		
		try {
			AppInfo info = AppInfo.getInstance();
			String key = info.getDes3Key();
			
			String request_xml = String.format("id=%s", id);
			request_xml = Des3Util.encode(request_xml, key);
			
			String result = new GateWayRequest(_context).requestFromServer("system.getNoticeDetail", request_xml);
			gwcr = JSON.parseObject(result,GateWayCallResult.class);
			if (gwcr.isSuccess()){
				String content = gwcr.getContent();
				content = Des3Util.decode(content, key);
				NoticeInfo notice = JSON.parseObject(content,NoticeInfo.class);
				// Unlike getNotice, data here holds a single NoticeInfo, which
				// NoticeDetailActivity casts directly.
				gwcr.setData(notice);
			}
			else{
                String content = CConstants.tranResCode(gwcr.getRescode());
				gwcr.setContent(content);
			}
		} catch (Exception ne) {
			ne.printStackTrace();
			
			gwcr = GateWayCallResult.createNetworkErrorInstance(ne.getMessage());
		}
		return gwcr;
	}
}
