/*
 * Reply envelope whose Data holds a brand_id with total, count and aveger values, all as strings.
 */
package com.wc.wisdommaintain.bean;

public class InspectionBean {

    public boolean Successed;
    public String Message;
    public DataBean Data;

    public static class DataBean {

        public String brand_id;
        public String total;
        public String count;
        public String aveger;
    }
}
