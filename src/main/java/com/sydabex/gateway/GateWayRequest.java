/*
 * Sends signed requests to one gateway endpoint and turns the JSON replies into GateWayCallResult
 * objects. Each request carries agent_id, service, request_xml, a yyyyMMddHHmmss timestamp and a
 * sign that sign() builds from those four values plus a key assembled from AppInfo.
 * requestFromServer posts the form through HttpHelper. requestFromServer_parse adds Des3Util
 * encoding of the payload and decoding of the reply, and requestFromServer_parse_ListStr also
 * splits the reply's data array into strings. uploadFile puts the same signed fields in the query
 * string and sends the file as a multipart body.
 */
package com.sydabex.gateway;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sydabex.common.CConstants;
import com.sydabex.exception.NetworkErrorException;
import com.sydabex.net.HttpHelper;
import com.sydabex.util.AppInfo;
import com.sydabex.util.Des3Util;
import com.sydabex.util.MD5;

import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GateWayRequest {
	/**
	 * Payload that SysGWService sends for services without parameters; it is still encoded and
	 * signed like any request_xml.
	 */
	public  static  final String REQUEST_DASH="-";
	 public static final String GATE_WAY = "/tel/gateway.do";
    //对应gateway的入口
	 public static final String GATE_WAY_URL = System.getProperty("gateway.url", "http://gateway.example/tel/tel/gateway.do");
	 
	 /**
	  * The placeholders are agent_id, service, request_xml and timestamp, in that order; both
	  * formats below extend this one, so their arguments must follow the same order.
	  */
	 public static String GATE_WAY_DATA_FORMAT = "agent_id=%s&service=%s&request_xml=%s&timestamp=%s"; 
	 public static String GATE_WAY_REQUEST_FORMAT = GATE_WAY_DATA_FORMAT + "&sign=%s";  
	 public static String GATE_WAY_SIGN_FORMAT = GATE_WAY_DATA_FORMAT + "%s";  
	 private  HttpHelper 	httpHelper = null ;
	 private AppInfo info =null;
	
	 public GateWayRequest(Context context) {
		httpHelper = new HttpHelper(context);
		info =AppInfo.getInstance();
	}
	 
	
    
	  public  String postData(String  post) throws NetworkErrorException {
		   return httpHelper.post(GATE_WAY_URL,post);
	  }
	  
	  /**
	   * Expects request_xml already encoded by the caller. The timestamp is taken once and used
	   * for both the sign and the body, so the two agree. The sign covers the raw request_xml
	   * while the body carries its URL-encoded form. Failures are thrown, not wrapped.
	   */
	  public  String  requestFromServer(String  service, String	request_xml) throws Exception {
		    String	timestamp	= new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault()).format(new Date());
		    
		    String	agent_id = info.getUserName();
		    String	sign = sign( agent_id,service,request_xml,timestamp);
		    String  postData = String.format(GATE_WAY_REQUEST_FORMAT, agent_id,service,URLEncoder.encode(request_xml),timestamp, sign);  
		    String  result = postData(postData);
		    
		    return  result;
	  }
	  
	  /**
	   * Takes plain request_xml. On success the result holds the decoded content; on failure it
	   * holds the message CConstants.tranResCode gives for the rescode. Exceptions raised inside
	   * the try become a network-error result that carries the exception message.
	   */
	  public  GateWayCallResult  requestFromServer_parse(String  service, String	request_xml)  {   
		  GateWayCallResult  gwcr  =new GateWayCallResult ();
		  try {
			    request_xml = Des3Util.encode(request_xml, info.getDes3Key());
			    String result = requestFromServer(service,request_xml);
			    gwcr  =JSON.parseObject(result, GateWayCallResult.class);
				if(gwcr.isSuccess())
				{
					String content  = gwcr.getContent();
					content  = Des3Util.decode(content, info.getDes3Key());
					gwcr.setContent(content);
				}else
				{
					String content  =CConstants.tranResCode(gwcr.getRescode());
					gwcr.setContent(content);
				}		
		  } catch (Exception e) {
				e.printStackTrace();
				gwcr=GateWayCallResult.createNetworkErrorInstance(e.getMessage());
		  }
		  return gwcr;
	  }
	  
	 
	  /**
	   * Expects the decoded content to be a JSON object whose data field is a JSON array; the
	   * toString of each element goes into the list stored as data. These parses sit outside any
	   * try, so malformed content throws to the caller. On failure the result is returned
	   * unchanged.
	   */
	  public  GateWayCallResult  requestFromServer_parse_ListStr(String  service, String	request_xml)  {   
		  
		    GateWayCallResult  gwcr = requestFromServer_parse( service,request_xml);
		    if(gwcr.isSuccess())
			{
		    	List<String> list = new ArrayList<String>();
		    	String content = gwcr.getContent();
				JSONObject jsonObject = JSON.parseObject(content);
				String data =  jsonObject.getString("data");
				JSONArray jsonArray = JSON.parseArray(data);
	            for(int i=0;i<jsonArray.size();i++){
	            	String item = jsonArray.get(i).toString() ; 
	                list.add(item);
	            }
	            gwcr.setData(list);
	            return gwcr ;
			}
		    return gwcr ;
	  }
	  /**
	   * The key is rebuilt on every call from IMEI, password, today's yyyyMMdd date and user key,
	   * so it changes when the date or the credentials change. For example, agent_id A, service S,
	   * request_xml X and timestamp T give MD5.toMd5 of
	   * agent_id=A&service=S&request_xml=X&timestamp=T followed directly by that key.
	   */
	  public  String	sign(String agent_id,String	service,String	request_xml,String	timestamp)
	  {
		   String	strdate = new SimpleDateFormat("yyyyMMdd",Locale.getDefault()).format(new Date());  
		   String 	key = info.getImei() +  info.getPassword() + strdate + info.getUserKey();
		   String 	sign_data = String.format(GATE_WAY_SIGN_FORMAT, agent_id,service,request_xml,timestamp,key);
		   return   MD5.toMd5(sign_data);
	  }
	  
	  
	  /**
	   *  上传文件
	   *  
	   */
	  public GateWayCallResult   uploadFile(String	service,byte[] file){		  
		    // Sends the literal "emptyempty" as request_xml, which is then encoded and signed like
		    // any payload.
		    return  uploadFile(service,file, "emptyempty");
	  }
	   
	  /**
	   * The signed fields go in the URL query, with only agent_id and request_xml URL-encoded
	   * there. The POST body is a multipart form with a single part named data that holds the file
	   * bytes. request_xml is encoded before signing.
	   */
	  public GateWayCallResult   uploadFile(String	service,byte[] file,String request_xml){
		  GateWayCallResult callResult = new GateWayCallResult();
		  try {
			  
				String agent_id = AppInfo.getInstance().getUserName();
				String key = AppInfo.getInstance().getDes3Key();
				request_xml = Des3Util.encode(request_xml, key);
				String	timestamp = new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault()).format(new Date());
			    String  sign =sign(agent_id,service,request_xml,timestamp);
				
				String boundary ="---------7d4a6d158c9"; // 标识符 随便定义了一个,
				StringBuilder gwUrl = new StringBuilder(GATE_WAY_URL)
						.append("?service=").append(service)
						.append("&agent_id=").append(URLEncoder.encode(agent_id, "utf-8"))
						.append("&request_xml=").append(URLEncoder.encode(request_xml, "utf-8")).append("&timestamp=").append(timestamp)
						.append("&sign=").append(sign);
						URL url = new URL(gwUrl.toString());
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setDoOutput(true); // 允许输出流
						conn.setDoInput(true); // 允许输入流
						conn.setUseCaches(false); // 不允许使用缓存
						conn.setConnectTimeout(180000);
						conn.setRequestMethod("POST");
						conn.setRequestProperty("connection", "Keep-Alive");// 维持长连接
						conn.setRequestProperty("Charsert", "UTF-8");
						conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
						OutputStream out = new DataOutputStream(conn.getOutputStream());
						// The body is laid out as the boundary line, the part headers, a blank
						// line, the file bytes, CRLF, and then this closing delimiter.
						byte[] end_data = ("\r\n--" + boundary + "--\r\n").getBytes();// 定义最后数据
                        StringBuilder sb = new StringBuilder();
                        sb.append("--");
                        sb.append(boundary);
                        sb.append("\r\n");
                        sb.append("Content-Disposition: form-data;name=\"data\";filename=\"a.jpg\"\r\n");
                        sb.append("Content-Type:application/octet-stream\r\n\r\n");
						byte[] data = sb.toString().getBytes();
						out.write(data);
						out.write(file, 0, file.length);
						out.write("\r\n".getBytes());
						out.write(end_data);
						out.flush();
						out.close();
						if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
							callResult.setRescode(CConstants.WS_RESPONSE_OK);
							InputStreamReader reader = new InputStreamReader(conn.getInputStream(), "utf-8");
							int ic = reader.read();
							StringBuffer buf = new StringBuffer();
							while (ic != -1) {
								buf.append((char) ic);
								ic = reader.read();
							}				
							// The parsed envelope replaces callResult, so the rescode set above is
							// dropped. Failure content is not translated on this path.
							callResult = JSON.parseObject(buf.toString(), GateWayCallResult.class);
							if (callResult.isSuccess()) {							
								String content  = callResult.getContent();
								content  = Des3Util.decode(content, AppInfo.getInstance().getDes3Key());		
								callResult.setContent(content);
								
							}
						} else {
							 // A non-200 status such as 500 is stored as the rescode "500" and
							 // translated through CConstants.tranResCode.
							 callResult.setRescode(Integer.toString( conn.getResponseCode()));
							 callResult.setContent(CConstants.tranResCode( callResult.getRescode()));}
		    	} catch (Exception e) {
				// Only content is set here: a fixed message that asks the user to check the
				// network and retry later, followed by the exception's toString.
				callResult.setContent("上传失败，请检查网络，稍后再试！"+e.toString());
			  }
		    return  callResult;
	   } 
	  
	  
}
