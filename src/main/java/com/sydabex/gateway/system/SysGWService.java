/*
 * Gives each gateway service the app uses its own method. Each method formats a key=value request
 * string, encodes it with the Des3 key captured at construction, sends it through
 * GateWayRequest.requestFromServer and parses the JSON envelope into GateWayCallResult. On success
 * the decoded content is kept whole, cut down to its data field, or turned into a list stored as
 * data, depending on the service. changePsw, getBankList, addMoney and the two proxy methods
 * replace failure content with CConstants.tranResCode's message. login puts that message in a
 * UserKeyCallResult, and the rest leave the content as sent. Each method catches exceptions from
 * encoding, the request and parsing, and returns a network-error result instead.
 */
package com.sydabex.gateway.system;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sydabex.addmoneyrecord.service.AddMoneyRecordInfo;
import com.sydabex.common.CConstants;
import com.sydabex.entity.UserKeyCallResult;
import com.sydabex.gateway.GateWayCallResult;
import com.sydabex.gateway.GateWayRequest;
import com.sydabex.util.AppInfo;
import com.sydabex.util.Des3Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 请求接口返回结果处理类
 */
public class SysGWService {
    /**
     * Does the signing and posting; it is built with the same Context as this service.
     */
    private GateWayRequest reqeusts = null;
    private AppInfo info = null;
    /**
     * Each call reassigns this field and returns it, so the returned object stays referenced here
     * until the next call on this instance.
     */
    private GateWayCallResult gwcr = null;
    /**
     * Captured once from AppInfo in the constructor. If the Des3 key in AppInfo changes later,
     * this instance keeps encoding and decoding with the old key.
     */
    private String key = "";
    private Context _context;

    public SysGWService(Context context) {
        _context = context;
        reqeusts = new GateWayRequest(context);
        info = AppInfo.getInstance();
        key = info.getDes3Key();
    }

    /**
     * Sends password, imei and softver from AppInfo and stores a UserKeyCallResult as data. On
     * envelope success with content, the decoded content is parsed into it, and a result other
     * than "1" is overwritten with the envelope rescode: inner result "0" with rescode R becomes
     * R. On envelope failure, a new instance carries the rescode and its translated message. On
     * success with null content, data becomes null.
     */
    public GateWayCallResult login() {
        String password = info.getPassword();
        String imei = info.getImei();
        String softver = info.getSoftVer();
        String request_xml = String.format("password=%s&imei=%s&softver=%s", password, imei, softver);// 登录接口所需要的参数
        try {
            request_xml = Des3Util.encode(request_xml, key);
            // requestFromServer is called directly, so the encoding above and the decoding below
            // happen here.
            String result = reqeusts.requestFromServer("login", request_xml);
            gwcr = JSON.parseObject(result, GateWayCallResult.class);// 返回的是外层的json对象，请求的状态码都在里面

            UserKeyCallResult cr = null;
            String rescode = gwcr.getRescode();
            if (gwcr.isSuccess()) {
                String content = gwcr.getContent();
                if (content != null) {
                    content = Des3Util.decode(content, key);// 获取的的json对象中的content内容，解密处理
                    cr = JSON.parseObject(content, UserKeyCallResult.class);// 解析json字符串为对象实体
                    if (!"1".equals(cr.getResult())) {
                        cr.setResult("" + rescode);
                    }
                }
            } else {
                cr = new UserKeyCallResult();
                String content = CConstants.tranResCode(rescode);// 根据错误的状态码查找对应的错误信息的提示
                cr.setResult("" + rescode);
                cr.setMsg(content);
            }
            // Runs after both branches, so data holds the UserKeyCallResult whenever the envelope
            // parsed.
            gwcr.setData(cr);// 保存用vo对象保存的json对象
        } catch (Exception e) {
            e.printStackTrace();
            gwcr = GateWayCallResult.createNetworkErrorInstance(e.getMessage());
        }
        return gwcr;
    }

    /**
     * 获取余额
     *
     * @return
     */
    public GateWayCallResult    getBalance() {
        // The encoded dash placeholder is the only payload. On success content is the whole
        // decoded reply. On failure content is left as the server sent it, untranslated.
        try {
            String request_xml = Des3Util.encode(GateWayRequest.REQUEST_DASH, key);
            String result = reqeusts.requestFromServer("system.getBalance", request_xml);
            gwcr = JSON.parseObject(result, GateWayCallResult.class);
            if (gwcr.isSuccess()) {
                String content = gwcr.getContent();
                content = Des3Util.decode(content, key);
                gwcr.setContent(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
            gwcr = GateWayCallResult.createNetworkErrorInstance(e.getMessage());
        }
        return gwcr;
    }

    /**
     * 修改密码
     *
     * @param oldPassword
     * @param newPassword
     * @return
     */
    public GateWayCallResult changePsw(String oldPassword, String newPassword) {
        // Old and new passwords travel inside the encoded payload under the keys password and
        // passwordnew, and the decoded reply is kept whole in content.
        try {
            String request_xml = String.format("password=%s&passwordnew=%s", oldPassword, newPassword);
            request_xml = Des3Util.encode(request_xml, key);
            String result = reqeusts.requestFromServer("system.passworUpd", request_xml);
            gwcr = JSON.parseObject(result, GateWayCallResult.class);
            if (gwcr.isSuccess()) {
                String content = gwcr.getContent();
                content = Des3Util.decode(content, key);
                gwcr.setContent(content);
            } else {
                String content = CConstants.tranResCode(gwcr.getRescode());
                gwcr.setContent(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
            gwcr = GateWayCallResult.createNetworkErrorInstance(e.getMessage());
        }
        return gwcr;
    }

    /**
     * 获取代理商银行信息
     *
     * @return
     */
    public GateWayCallResult getBankList() {

        // The decoded content must be a JSON object whose data field is a JSON array. The string
        // form of each element becomes one entry of the list stored as data, while content keeps
        // the still-encoded text.
        try {
            String request_xml = Des3Util.encode(GateWayRequest.REQUEST_DASH, key);
            String result = reqeusts.requestFromServer("system.getBankInfo", request_xml);
            gwcr = JSON.parseObject(result, GateWayCallResult.class);
            if (gwcr.isSuccess()) {
                List<String> bankList = new ArrayList<String>();
                String content = gwcr.getContent();
                content = Des3Util.decode(content, key);
                JSONObject jsonObject = JSON.parseObject(content);
                String data = jsonObject.getString("data");
                JSONArray jsonArray = JSON.parseArray(data);
                for (int i = 0; i < jsonArray.size(); i++) {
                    String bank = jsonArray.getString(i);
                    bankList.add(bank);
                }
                gwcr.setData(bankList);
            } else {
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
     * 充值方法
     *
     * @param account   被充值的号码
     * @param money     充值的金额
     * @param bank_code 银行代码
     * @return
     */
    public GateWayCallResult addMoney(String account, String money, String bank_code) {
        // The arguments go in as account, money and bankCode. On success content is replaced by
        // the decoded reply's data field as a string, or by null if that field is absent.
        String request_xml = String.format("account=%s&money=%s&bankCode=%s", account, money, bank_code);
        try {
            request_xml = Des3Util.encode(request_xml, key);
            String result = reqeusts.requestFromServer("system.prepaidApply", request_xml);
            gwcr = JSON.parseObject(result, GateWayCallResult.class);
            if (gwcr.isSuccess()) {
                String content = gwcr.getContent();
                content = Des3Util.decode(content, key);
                JSONObject jsonObject = JSON.parseObject(content);
                String data = jsonObject.getString("data");

                gwcr.setContent(data);
            } else {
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
     * 获取账单的方法
     *
     * @param beginTime
     * @param endTime
     * @param requestPage
     * @return
     * @throws IOException
     */
    public GateWayCallResult getBillInfo(String beginTime, String endTime, int requestPage) throws IOException {
        // The int page is formatted through %s, so page 3 gives page=3, and an empty content field
        // is always sent. Each data element becomes an AccountInfo in the list stored as data,
        // while content stays encoded and failure content is not translated. Every Exception is
        // caught, so the declared IOException does not escape.
        String request_xml = String.format("begintime=%s&endtime=%s&page=%s&content=%s", beginTime, endTime, requestPage, "");
        try {
            request_xml = Des3Util.encode(request_xml, key);
            String result = reqeusts.requestFromServer("system.getAccount", request_xml);
            gwcr = JSON.parseObject(result, GateWayCallResult.class);
            if (gwcr.isSuccess()) {
                List<AccountInfo> billInfoList = new ArrayList<AccountInfo>();
                String content = gwcr.getContent();
                content = Des3Util.decode(content, key);
                JSONObject jsonObject = JSON.parseObject(content);
                String data = jsonObject.getString("data");
                JSONArray jsonArray = JSON.parseArray(data);
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    // Each element is written back to JSON text and parsed again so that fastjson
                    // maps its keys onto AccountInfo properties.
                    AccountInfo accountInfo = JSON.parseObject(obj.toJSONString(), AccountInfo.class);
                    billInfoList.add(accountInfo);
                }
                gwcr.setData(billInfoList);
            }
        } catch (Exception ne) {
            ne.printStackTrace();
            gwcr = GateWayCallResult.createNetworkErrorInstance(ne.getMessage());
        }
        return gwcr;
    }

    /**
     * Same flow as getBillInfo but without the empty content field; it builds the list stored as
     * data from AddMoneyRecordInfo entries.
     */
    public GateWayCallResult getPrepaidRecord(String beginTime, String endTime, int page) {
        String request_xml = String.format("begintime=%s&endtime=%s&page=%s", beginTime, endTime, page);
        try {
            request_xml = Des3Util.encode(request_xml, key);
            String result = reqeusts.requestFromServer("system.getPrepaidRecord", request_xml);
            gwcr = JSON.parseObject(result, GateWayCallResult.class);
            if (gwcr.isSuccess()) {
                String content = gwcr.getContent();// 加密后的数据信息
                content = Des3Util.decode(content, key);
                List<AddMoneyRecordInfo> rechargeList = new ArrayList<AddMoneyRecordInfo>();
                JSONObject jsonObject = JSON.parseObject(content);
                String data = jsonObject.getString("data");
                JSONArray jsonArray = JSON.parseArray(data);
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    AddMoneyRecordInfo ai = JSON.parseObject(obj.toJSONString(), AddMoneyRecordInfo.class);
                    rechargeList.add(ai);
                }
                gwcr.setData(rechargeList);
            }
        } catch (Exception ne) {
            ne.printStackTrace();
            gwcr = GateWayCallResult.createNetworkErrorInstance(ne.getMessage());
        }
        return gwcr;
    }

    /**
     * 查询用户余额和姓名信息
     *
     * @param transferUserId
     * @return
     */
    public GateWayCallResult queryProxyUserBalanceAndName(String transferUserId) {
        // On success content becomes the data field of the decoded reply, passed on as a string
        // whatever its inner layout.
        String request_xml = String.format("transferUserId=%s", transferUserId);
        try {
            request_xml = Des3Util.encode(request_xml, key);
            String result = reqeusts.requestFromServer("proxy.queryUserInfo.queryUserBalanceNameByUserId", request_xml);
            gwcr = JSON.parseObject(result, GateWayCallResult.class);
            if (gwcr.isSuccess()) {
                String content = gwcr.getContent();
                content = Des3Util.decode(content, key);
                JSONObject jsonObject = JSON.parseObject(content);
                String data = jsonObject.getString("data");
                gwcr.setContent(data);
            } else {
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
     * 转账
     *
     * @param transferUserId  转账的id
     * @param transferMoney   转账的金额
     * @param paypassword     转账所需要的二级密码，验证
     * @return
     */
    public GateWayCallResult proxyTransferMoneyConfirm(String transferUserId, String transferMoney, String paypassword) {
        // The pay password travels inside the encoded payload with the target id and amount. On
        // success content becomes the reply's data field; on failure it becomes the translated
        // rescode message.
        String request_xml = String.format("transferUserId=%s&transferMoney=%s&paypassword=%s", transferUserId, transferMoney, paypassword);
        try {
            request_xml = Des3Util.encode(request_xml, key);
            String result = reqeusts.requestFromServer("proxy.thirdpay.transferMoney", request_xml);
            gwcr = JSON.parseObject(result, GateWayCallResult.class);
            if (gwcr.isSuccess()) {
                String content = gwcr.getContent();
                content = Des3Util.decode(content, key);
                JSONObject jsonObject = JSON.parseObject(content);
                String data = jsonObject.getString("data");
                gwcr.setContent(data);
            } else {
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
