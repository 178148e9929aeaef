/*
 * Reply envelope carrying one order's full record in Data.orderInfo. The record holds identifiers,
 * status, descriptive text, location, brand and project fields, two further names, and ctime and
 * mtime as strings.
 */
package com.wc.wisdommaintain.bean;

import java.util.List;

public class OrderInfoBean {

    public boolean Successed;
    public String Message;
    public DataBean Data;

    public static class DataBean {
        public OrderBean orderInfo;

        public static class OrderBean {
            public String order_id;
            public String order_no;
            public String status;
            public String question;
            public String explain;
            public String category;
            public String group;
            public String number;
            public String comment;
            public String client;
            public String position;
            public String city;
            public String feedback;
            public String brand_id;
            public String brand_name;
            public String project_name;
            public String wy_name;
            public String gr_name;
            public String ctime;
            public String mtime;
            /**
             * pic_wy and pic_gr share the PicWyBean type, and each entry pairs an order_image_id
             * with its image path. Either list may be absent from a reply, so readers should
             * expect null.
             */
            public List<PicWyBean> pic_wy;
            public List<PicWyBean> pic_gr;

            public static class PicWyBean {
                public String order_image_id;
                public String path;
            }
        }
    }
}
