/*
 * Reply envelope whose Data.orders lists past orders. Each order has an id, date, title, question
 * text and file path, all kept as strings.
 */
package com.wc.wisdommaintain.bean;

import java.util.List;

public class HistoryBean {

    public boolean Successed;
    public String Message;
    public DataBean Data;

    public static class DataBean {
        public List<OrdersBean> orders;

        public static class OrdersBean {
            public String order_id;
            public String date;
            public String title;
            public String question;
            public String file_path;
        }
    }
}
