/*
 * Wraps the server gateway calls for number selection and card opening. Each method builds a
 * "key=value&…" text with String.format, then passes it with a service name to the shared
 * GateWayRequest and returns the GateWayCallResult. Most methods return the result untouched.
 * numbersel_queryNumber is the exception: on success it turns the JSON "data" array into
 * NumberInfo objects and puts that list back into the result. The two config calls use the
 * list-of-strings parse variant with "-" as the payload.
 */
package com.sydabex.business.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sydabex.gateway.GateWayCallResult;
import com.sydabex.gateway.GateWayRequest;
import com.sydabex.util.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class BusinessService {

	/**
	 * One gateway client is created per service instance and used by every call below.
	 */
	private GateWayRequest reqeusts = null;
	private AppInfo info = null;
	private Context _context;
	public BusinessService(Context context){
		_context = context;
		reqeusts = new GateWayRequest(context);
		info = AppInfo.getInstance();
	}
	
	public GateWayCallResult numbersel_queryNumber(String telephone,String brand,int page){
		// Values are inserted as given and page prints as its decimal text, e.g. ("1__________",
		// "X", 1) gives "telephone=1__________&brand=X&page=1".
		String request_xml = String.format("telephone=%s&brand=%s&page=%s",telephone,brand,page);
		GateWayCallResult gwcr = this.reqeusts.requestFromServer_parse("business.numbersel.queryNum", request_xml);
		if(gwcr.isSuccess()){
			List<NumberInfo> list = new ArrayList<NumberInfo>();
			String content = gwcr.getContent();
			// The content is read as a JSON object whose "data" member holds an array; it is taken
			// out as text and parsed a second time.
			JSONObject jsonObject = JSON.parseObject(content);
			String data = jsonObject.getString("data");
			JSONArray jsonArray = JSON.parseArray(data);
			
			// Each element is turned back into JSON text and bound to NumberInfo. An empty array
			// yields an empty list, which NumberSelActivity.query reports as no data.
			for (int i=0;i<jsonArray.size();i++) {
				NumberInfo info = JSON.parseObject(jsonArray.get(i).toString(), NumberInfo.class);
				list.add(info);
			}
			
			// Callers cast getData() to List<NumberInfo>; a failed result keeps whatever data the
			// gateway left.
			gwcr.setData(list);
			return gwcr;
		}else{return gwcr;}
	}

	public GateWayCallResult numbersel_getConfig()
	{
		// NumberSelActivity casts this result's data to List<String> and fills its brand spinner
		// with it.
		GateWayCallResult gwcr = this.reqeusts.requestFromServer_parse_ListStr("business.numbersel.getconfig", "-");
		return gwcr;
	}
	
	public GateWayCallResult numbersel_net_getConfig()
	{
		GateWayCallResult gwcr = this.reqeusts.requestFromServer_parse_ListStr("business.numbersel.net.getconfig", "-");
		return gwcr;
	}
	
	
	public GateWayCallResult numbersel_net_submit(String telephone,String sim,String name,String idcard,String brand,String idCardPositivePath,String idCardOppositePath){
		String request_xml = String.format("telephone=%s&sim=%s&name=%s&idcard=%s&brand=%s&idCardPositivePath=%s&idCardOppositePath=%s",
												telephone,sim,name,idcard,brand,idCardPositivePath,idCardOppositePath);
		GateWayCallResult gwcr = this.reqeusts.requestFromServer_parse("business.numbersel.net.submit", request_xml);
		return gwcr;
	}
	
	public GateWayCallResult numbersel_order_submit(String telephone,String name,String tel,String remark){
		String request_xml = String.format("telephone=%s&name=%s&tel=%s&remark=%s",telephone,name,tel,remark);
		GateWayCallResult gwcr = this.reqeusts.requestFromServer_parse("business.numbersel.order.submit", request_xml);
		return gwcr;
	}
	
	public GateWayCallResult addOpenCardInfo_submit(String idcard,String telephone,String idCardPositivePath,String idCardOppositePath){
		String request_xml = String.format("idcard=%s&telephone=%s&idCardPositivePath=%s&idCardOppositePath=%s",idcard,telephone,idCardPositivePath,idCardOppositePath);
		// The two paths are the "filePath" values that NumberSelDataAddActivity got back from its
		// ID card photo uploads.
		GateWayCallResult gwcr = this.reqeusts.requestFromServer_parse("business.numberSel.dataAdd.submit", request_xml);
		return gwcr;
	}
}
