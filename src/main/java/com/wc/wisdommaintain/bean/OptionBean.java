/*
 * Reply envelope whose Data.question lists entries, each a question_id paired with a display name.
 */
package com.wc.wisdommaintain.bean;

import java.util.List;

public class OptionBean {

    public boolean Successed;
    public String Message;
    public DataBean Data;

    public static class DataBean {
        public List<QuestionBean> question;

        public static class QuestionBean {
            public String question_id;
            public String name;
        }
    }
}
