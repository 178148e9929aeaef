/*
 * Reply envelope whose Data.meeting lists entries, each a meeting_id with a name. PhotoFragment
 * copies this list into its adapter data.
 */
package com.wc.wisdommaintain.bean;

import java.util.List;

public class MeetingBean {

    public boolean Successed;
    public String Message;
    public DataBean Data;

    public static class DataBean {
        public List<MeetingDataBean> meeting;

        public static class MeetingDataBean {
            public String meeting_id;
            public String name;
        }
    }
}
