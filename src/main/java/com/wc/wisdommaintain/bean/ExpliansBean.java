/*
 * Reply envelope whose Data.explain lists entries. Each entry pairs an explain_id with a name,
 * both as strings.
 */
package com.wc.wisdommaintain.bean;

import java.util.List;

public class ExpliansBean {

    public boolean Successed;
    public String Message;
    public DataBean Data;

    public static class DataBean {
        public List<ExplainBean> explain;

        public static class ExplainBean {
            public String explain_id;
            public String name;
        }
    }
}
