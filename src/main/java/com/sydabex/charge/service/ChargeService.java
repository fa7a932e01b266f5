/*
 * Sends charge, lookup and record queries to a remote gateway and turns each reply into a
 * GateWayCallResult. Each method builds a form-style string of fields, encodes it with the key
 * from AppInfo and sends it through GateWayRequest under a gateway method name. It then parses the
 * JSON reply into GateWayCallResult. On success it decodes the reply content with the same key and
 * puts the data field into the content or the data slot. On failure it replaces the content with
 * text mapped from the result code.
 */
package com.sydabex.charge.service;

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

/**
 * Holds only the Context given to the constructor, which each call passes to a new GateWayRequest;
 * no other state is kept between calls.
 */
public class ChargeService {
	
	private Context _context =null;
	public ChargeService(Context context)
	{
		this._context = context;
	}
	/**
	 * 实时充值
	 * @param telephone
	 * @param type
	 * @param money
	 * @param chargetype
	 * @return
	 * @throws IOException
	 */
	 public GateWayCallResult charge(String telephone, String type, String money, String chargetype)
         throws IOException
     {
		 // Starts as an empty result and is replaced by the parsed reply, or by a network-error
		 // result if any step below throws.
		 GateWayCallResult gwcr = new GateWayCallResult();
         try
         {
        	 AppInfo info = AppInfo.getInstance();
        	 String key = info.getDes3Key();
             // Fields are joined into a form-style string before encoding; a null argument is
             // formatted as the text null, for example telephone=null.
             String request_xml = String.format("telephone=%s&type=%s&money=%s&chargetype=%s", telephone, type, money, chargetype);
             // The reply content is decoded below with this same key.
             request_xml = Des3Util.encode(request_xml,key);
             GateWayRequest request = new GateWayRequest(this._context);
             // The first argument picks the gateway method, and the reply text is parsed as JSON
             // into the result object.
             String result = request.requestFromServer("tel.charge", request_xml);
             gwcr = JSON.parseObject(result,GateWayCallResult.class);
             if(gwcr.isSuccess())
             {
            	 String content = gwcr.getContent();
            	 // On success the content is encoded JSON; its data field replaces the content, so
            	 // callers read plain text from getContent.
            	 JSONObject tempJSON = JSON.parseObject(Des3Util.decode(content,key));
            	 
            	 String data = tempJSON.getString("data");
            	 gwcr.setContent(data);
             }
             else
             {
            	String rescode = gwcr.getRescode();
            	// On failure the content is replaced with the message that CConstants.tranResCode
            	// maps from the result code.
            	String content = CConstants.tranResCode(rescode);
            	gwcr.setContent(content);
             }
         }
         catch (Exception ex)
         {
        	 // Any exception, including a JSON parse error or a missing data object, becomes a
        	 // network-error result that carries the exception message, so callers get a result
        	 // instead of an exception.
        	 ex.printStackTrace();
             gwcr = GateWayCallResult.createNetworkErrorInstance(ex.getMessage());
         }
         return gwcr;
     }
	 /**
	 * 在线充值
	 * @param telephone
	 * @param type
	 * @param money
	 * @param chargetype
	 * @param paytype
	 * @return
	 * @throws IOException
	 */
	 public GateWayCallResult charge_payonline(String telephone, String type, String money, String chargetype,String paytype)
	         throws IOException
	     {
			 GateWayCallResult gwcr = new GateWayCallResult();
	         try
	         {
	        	 AppInfo info = AppInfo.getInstance();
	        	 String key = info.getDes3Key();
	             // Same layout as charge plus the payment type, which is sent under the field name
	             // payType.
	             String request_xml = String.format("telephone=%s&type=%s&money=%s&chargetype=%s&payType=%s", telephone, type, money, chargetype,paytype);
	             request_xml = Des3Util.encode(request_xml,key);
	             GateWayRequest request = new GateWayRequest(this._context);
	             String result = request.requestFromServer("tel.charge.payonline", request_xml);
	             gwcr = JSON.parseObject(result,GateWayCallResult.class);
	             if(gwcr.isSuccess())
	             {
	            	 String content = gwcr.getContent();
	            	 JSONObject resultObj = JSON.parseObject(Des3Util.decode(content,key));
	            	 
	            	 String data = resultObj.getString("data");
	            	 // The reply carries two values: data goes into the content and url goes into
	            	 // the data slot of the result.
	            	 String url = resultObj.getString("url");
	            	 gwcr.setContent(data);
	            	 gwcr.setData(url);
	             }
	             else
	             {
	            	String rescode = gwcr.getRescode();
	            	String content = CConstants.tranResCode(rescode);
	            	gwcr.setContent(content);
	             }
	         }
	         catch (Exception ex)
	         {
	        	 ex.printStackTrace();
	             gwcr = GateWayCallResult.createNetworkErrorInstance(ex.getMessage());
	         }
	         return gwcr;
	     }
	 
	 /***
	  * 提供号码找到其归属地
	  * @param phoneNumber
	  * @return
	  */
	 public GateWayCallResult getPhoneInfo(String phoneNumber,String cType)
	         throws IOException
	     {
			 GateWayCallResult gwcr = new GateWayCallResult();
	         try
	         {
	        	 AppInfo info = AppInfo.getInstance();
	        	 String key = info.getDes3Key();
	             // The number type is sent under the field name telephoneType.
	             String request_xml = String.format("telephone=%s&telephoneType=%s", phoneNumber,cType);
	             request_xml = Des3Util.encode(request_xml,key);
	             GateWayRequest request = new GateWayRequest(this._context);
	             String result = request.requestFromServer("tel.queryInsert", request_xml);
	             gwcr = JSON.parseObject(result,GateWayCallResult.class);
	             if(gwcr.isSuccess())
	             {
	            	 String content = gwcr.getContent();
	            	 JSONObject tempJSON = JSON.parseObject(Des3Util.decode(content,key));
	            	 String data = tempJSON.getString("data");
	            	 //转换成PhoneInfo
	            	 PhoneInfo pi = JSON.parseObject(data, PhoneInfo.class);
	            	 // The data text is parsed into a PhoneInfo and set as the result data; the
	            	 // content is left as the encoded reply, so callers read the PhoneInfo from
	            	 // getData.
	            	 gwcr.setData(pi);
	             }
	             else
	             {
	            	String rescode = gwcr.getRescode();
	            	String content = CConstants.tranResCode(rescode);
	            	gwcr.setContent(content);
	             }
	         }
	         catch (Exception ex)
	         {
	        	 ex.printStackTrace();
	             gwcr = GateWayCallResult.createNetworkErrorInstance(ex.getMessage());
	         }
	         return gwcr;
	     }
	 
	 /***
	  * 根据扫描得到的id查询电话号码信息
	  * @param id
	  * @return
	  */
	 public GateWayCallResult getPhoneInfoScan(String id)
	         throws IOException
	     {
			 GateWayCallResult gwcr = new GateWayCallResult();
	         try
	         {
	        	 AppInfo info = AppInfo.getInstance();
	        	 String key = info.getDes3Key();
	             // Sends only the scanned id; the reply is handled the same way as in getPhoneInfo
	             // and yields a PhoneInfo in the data slot.
	             String request_xml = String.format("id=%s", id);
	             request_xml = Des3Util.encode(request_xml,key);
	             GateWayRequest request = new GateWayRequest(this._context);
	             String result = request.requestFromServer("tel.queryScan", request_xml);
	             gwcr = JSON.parseObject(result,GateWayCallResult.class);
	             if(gwcr.isSuccess())
	             {
	            	 String content = gwcr.getContent();
	            	 JSONObject tempJSON = JSON.parseObject(Des3Util.decode(content,key));
	            	 
	            	 String data = tempJSON.getString("data");
	            	 //转换成PhoneInfo
	            	 PhoneInfo pi = JSON.parseObject(data, PhoneInfo.class);
	            	 gwcr.setData(pi);
	             }
	             else
	             {
	            	String rescode = gwcr.getRescode();
	            	String content = CConstants.tranResCode(rescode);
	            	gwcr.setContent(content);
	             }
	         }
	         catch (Exception ex)
	         {
	        	 ex.printStackTrace();
	             gwcr = GateWayCallResult.createNetworkErrorInstance(ex.getMessage());
	         }
	         return gwcr;
	     }
	 
	 /**
	  * 获取充值记录
	  * @param beginTime 充值时间
	  * @param endTime	充值时间
	  * @param telephone 充值号码 
	  * @param chargetype	号码类型
	  * @param money	充值面額
	  * @param page	自定页码
	  * @param flag flag 1:当天;2:三月内;3:三月前
	  * @return
	  * @throws IOException
	  */
	 public GateWayCallResult getRecord(String beginTime, String endTime, String telephone, String money, long chargetype, int page,int flag)
	         throws IOException
	     {
			 GateWayCallResult gwcr = new GateWayCallResult();
			 // Created before the request so that the success path always stores a list, which is
			 // empty when the reply has no records.
			 List<RechargeRecord> rechargeList = new ArrayList<RechargeRecord>();
	         try
	         {
	        	 AppInfo info = AppInfo.getInstance();
	        	 String key = info.getDes3Key();
	             // chargetype is sent under the field name type, and the numbers become text: page
	             // 2 with flag 1 gives ...&page=2&flag=1.
	             String request_xml = String.format("begintime=%s&endtime=%s&telephone=%s&money=%s&type=%s&page=%s&flag=%s", beginTime,endTime, telephone, money, chargetype,page,flag);
	             request_xml = Des3Util.encode(request_xml,key);
	             GateWayRequest request = new GateWayRequest(this._context);
	             String result = request.requestFromServer("tel.getChargeRecord", request_xml);
	             gwcr = JSON.parseObject(result,GateWayCallResult.class);
	             if(gwcr.isSuccess())
	             {
	            	 String content = gwcr.getContent();
	            	 JSONObject tempJSON = JSON.parseObject(Des3Util.decode(content,key));
	            	 
	            	 JSONArray array = JSON.parseArray(tempJSON.getString("data"));
	            	 // The null test makes a null parse result give an empty list instead of an
	            	 // exception.
	            	 for (int i = 0; array != null && i < array.size(); i++) {
	            		 JSONObject obj = array.getJSONObject(i);
	            		 // Each element is written back to JSON text and parsed into a
	            		 // RechargeRecord, so its keys must match that class's setters.
	            		 RechargeRecord rr = JSON.parseObject(obj.toJSONString(),RechargeRecord.class);
	            		 rechargeList.add(rr);
	            	 }
	            	 // The records travel in the data slot, not the content; ChargeRecordActivity
	            	 // casts getData to a list of RechargeRecord.
	            	 gwcr.setData(rechargeList);
	             }
	             else
	             {
	            	String rescode = gwcr.getRescode();
	            	String content = CConstants.tranResCode(rescode);
	            	gwcr.setContent(content);
	             }
	         }
	         catch (Exception ex)
	         {
	        	 ex.printStackTrace();
	             gwcr = GateWayCallResult.createNetworkErrorInstance(ex.getMessage());
	         }
	         return gwcr;
	     }
}
