/*
 * Serializable bean for one bill record. fastjson fills its four string properties (content,
 * intime, money, outmoney) in SysGWService.getBillInfo, matching keys from each element of the
 * reply's data array.
 */
package com.sydabex.gateway.system;

import java.io.Serializable;

public class AccountInfo implements Serializable {

    /**
     * Kept fixed at 1 so that serialized instances stay compatible as long as the fields do not
     * change.
     */
    private static final long serialVersionUID = 1L;

    private String content;
    private String intime;
    private String money;
    private String outmoney;

    public String getIntime() {
        return intime;
    }

    public void setIntime(String intime) {
        this.intime = intime;
    }

    public String getContent() {
        return content;
    }

    public String getMoney() {
        return money;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getOutmoney() {
        return outmoney;
    }

    public void setOutmoney(String outmoney) {
        this.outmoney = outmoney;
    }


}
