/*
 * Reply envelope whose Data.orders lists task entries with id, date, title, status and file path.
 * TaskListFragment shows these rows through its adapter.
 */
package com.wc.wisdommaintain.bean;

import java.util.List;

public class TaskListBean {

    public boolean Successed;
    public String Message;
    public DataBean Data;

    public static class DataBean {
        public List<OrdersBean> orders;

        public static class OrdersBean {
            public String order_id;
            public String date;
            public String title;
            public String status;
            public String file_path;
        }
    }
}
