/*
 * Reply envelope whose Data carries a single order_id string.
 */
package com.wc.wisdommaintain.bean;

public class JobSubBean {

    public boolean Successed;
    public String Message;
    public DataBean Data;

    public static class DataBean {
        public String order_id;
    }
}
