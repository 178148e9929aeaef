/*
 * Reply to a scanned-code check. On success, Data.brand carries brand_id, name and number, and
 * HomeFragment forwards brand_id to the next screen.
 */
package com.wc.wisdommaintain.bean;

public  class CodeBean {

    public boolean Successed;
    public String Message;
    public DataBean Data;

    public static class DataBean {
        public BrandBean brand;

        public static class BrandBean {
            public String brand_id;
            public String name;
            public String number;
        }
    }
}
