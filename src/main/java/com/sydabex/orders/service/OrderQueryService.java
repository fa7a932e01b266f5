/*
 * Calls the gateway's order.query service with an encrypted request and parses its JSON reply into
 * a GateWayCallResult. When the reply reports success, its content is decrypted into a JSON array,
 * and each element becomes an OrderInfo in a list stored as the result's data.
 */
package com.sydabex.orders.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.sydabex.exception.NetworkErrorException;
import com.sydabex.gateway.GateWayCallResult;
import com.sydabex.gateway.GateWayRequest;
import com.sydabex.util.AppInfo;
import com.sydabex.util.Des3Util;

import java.util.ArrayList;

public class OrderQueryService {

    public GateWayCallResult orderQuery(final Context context, String request_xml) {

        GateWayCallResult callResult = null;
        ArrayList<OrderInfo> list = new ArrayList<OrderInfo>();

        try {
            AppInfo info = AppInfo.getInstance();
            // This is the same AppInfo key that OrderQueryActivity copies into OrderHelper to
            // encrypt the request.
            String key = info.getDes3Key();
            String result = new GateWayRequest(context).requestFromServer(
                    "order.query", request_xml);
            callResult = JSON.parseObject(result, GateWayCallResult.class);
            if (callResult.isSuccess()) {
                String content = callResult.getContent();

                JSONArray array = JSONArray
                        .parseArray(Des3Util.decode(content, key));

                // Each element is turned back into JSON text and parsed on its own.
                for (Object object : array) {
                    OrderInfo oi = JSON.parseObject(object.toString(),
                            OrderInfo.class);
                    list.add(oi);
                }

                callResult.setData(list);
            }

        } catch (NetworkErrorException e) {
            e.printStackTrace();
            // A network failure becomes a result whose code callers check. Any other failure,
            // including a reply that cannot be read, yields null.
            callResult = GateWayCallResult.createNetworkErrorInstance(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            // A reply that cannot be read is a failure, not a success with no orders.
            callResult = null;
        }

        return callResult;
    }

}
