/*
 * Reply envelope whose Data carries a single feedback_id string.
 */
package com.wc.wisdommaintain.bean;

public class FeedbackBean {

    public boolean Successed;
    public String Message;
    public DataBean Data;

    public static class DataBean {
        public String feedback_id;
    }
}
