/*
 * Reply envelope whose Data carries a single record_id string.
 */
package com.wc.wisdommaintain.bean;

public class UploadBean {

    public boolean Successed;
    public String Message;
    public DataBean Data;

    public static class DataBean {
        public String record_id;
    }
}
