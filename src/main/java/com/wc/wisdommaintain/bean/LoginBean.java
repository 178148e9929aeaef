/*
 * Login reply whose Data describes the user: ids, user and nick names, type, avater, detail and
 * city, all as strings.
 */
package com.wc.wisdommaintain.bean;

public class LoginBean {

    public boolean Successed;
    public String Message;
    public DataBean Data;

    public static class DataBean {
        public String user_id;
        public String user_name;
        public String nick_name;
        public String type;
        public String avater;
        public String detail;
        public String city;
    }
}
