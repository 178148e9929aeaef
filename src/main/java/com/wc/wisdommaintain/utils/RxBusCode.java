/*
 * Integer codes that tag bus events: a user-info update and an order submission.
 */
package com.wc.wisdommaintain.utils;

public class RxBusCode {

    /** 更新用户信息*/
    public static final int RXBUS_CODE_UPDATEUSERINFO = 1;

    /** 提交订单*/
    public static final int RXBUS_CODE_SUBMIT_ORDER = 2;
}
