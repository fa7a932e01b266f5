/*
 * Keeps one shared set of order query parameters: the order type here, plus the begin time, end
 * time and page held by its base class, together with the encryption key. Screens set these values
 * first. buildRequestData then formats them as a query string and encrypts it.
 */
package com.sydabex.orders.service;

import com.sydabex.tel.base.PageBaseHelper;
import com.sydabex.util.Des3Util;

public class OrderHelper extends PageBaseHelper {

    private static OrderHelper instance = null;
    private String order_type;

    private String des3Key = "";

    private OrderHelper() {

    }

    public static synchronized OrderHelper getInstance() {
        if (instance == null) {
            instance = new OrderHelper();
        }
        return instance;
    }

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public String getDes3Key() {
        return des3Key;
    }

    public void setDes3Key(String des3Key) {
        this.des3Key = des3Key;
    }

    public String buildRequestData() {

        String result = "";

        String data = String.format("begin_time=%s&end_time=%s&pro_type=%s&page=%s", beginTime,
                endTime, order_type, super.getNextPage());

        // If encoding throws, the trace is printed and an empty string is returned.
        try {
            result = Des3Util.encode(data, des3Key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
