/*
 * Wraps the gateway calls for two product families. Each getter requests a product list and, on
 * success, replaces the result's data with a parsed List. Each submit method packs its arguments
 * into a key=value&... string and returns the gateway result as it came back. One GateWayRequest,
 * built from the constructor's Context, serves every call made through an instance.
 */
package com.sydabex.livehelp.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sydabex.gateway.GateWayCallResult;
import com.sydabex.gateway.GateWayRequest;
import com.sydabex.util.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class LiveHelpService {
	/**
	 * Created once per service instance and shared by all four calls.
	 */
	private GateWayRequest reqeusts = null;
	private AppInfo info = null;
	private Context _context;
	public LiveHelpService(Context context){
		_context = context;
		reqeusts = new GateWayRequest(context);
		info = AppInfo.getInstance();
		
	}
	
	public GateWayCallResult newNet_getProducts(){
		// The "-" argument is sent when the call takes no parameters; livehelp_getProducts uses
		// the same convention.
		GateWayCallResult gwcr = reqeusts.requestFromServer_parse("livehelp.newnet.getProducts", "-");
		if (gwcr.isSuccess()){
			List<String> productList = new ArrayList<String>();
			String content = gwcr.getContent();
			// The response body is a JSON object whose "data" member holds an array. Each element
			// is kept as its string form, so ["a","b"] yields the list a, b.
			JSONArray data = JSON.parseArray(JSON.parseObject(content).getString("data"));
			for (int i = 0; i < data.size(); i++) {
                String res = data.getString(i);
                productList.add(res);
            }						
			gwcr.setData(productList);
			return gwcr;
		}
		return gwcr;
	}
	
	public GateWayCallResult newNet_submit(String product, String name, String idcard, String telephone,
			String address, String remark, 
			String idCardPositivePath, String idCardOppositePath){
		// Arguments are inserted as they are by String.format, so a null argument becomes the text
		// null in the request string.
		String request_xml = String.format("product=%s&name=%s&idcard=%s&telephone=%s&address=%s&remark=%s&idCardPositivePath=%s&idCardOppositePath=%s",
				product, name, idcard, telephone, 
				address, remark, idCardPositivePath, idCardOppositePath);
		GateWayCallResult gwcr = reqeusts.requestFromServer_parse("livehelp.newnet.submit", request_xml);		
		return gwcr;
	}
	
	
	public GateWayCallResult livehelp_getProducts(){
		GateWayCallResult gwcr = reqeusts.requestFromServer_parse("livehelp.getProduct", "-");
		if (gwcr.isSuccess()){
			List<ProductInfo> productList = new ArrayList<ProductInfo>();
			String content = gwcr.getContent();
			JSONObject jobj = JSON.parseObject(content);
			// When the body does not parse to an object, data is still set, but to an empty list.
			if (jobj != null){
				JSONArray data = JSON.parseArray(jobj.getString("data"));
				for (int i = 0; i < data.size(); i++) {
	                String res = data.getString(i);
	                // Each array element is turned back into a string and then bound to
	                // ProductInfo by field name.
	                ProductInfo info = JSON.parseObject(res, ProductInfo.class);
	                productList.add(info);
	            }
			}						
			gwcr.setData(productList);
		}
		return gwcr;
	}
	
	public GateWayCallResult livehelp_submit(String product, 
			String account, String money, String telephone, String remark){
		String request_xml = String.format("productNo=%s&account=%s&money=%s&telephone=%s&remark=%s",
				 product, account, money, telephone,remark);
		GateWayCallResult gwcr = reqeusts.requestFromServer_parse("livehelp.submit", request_xml);		
		return gwcr;
	}
}
