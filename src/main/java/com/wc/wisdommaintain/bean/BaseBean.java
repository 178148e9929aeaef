/*
 * Reply envelope with a success flag, a message, and Data kept as plain text.
 */
package com.wc.wisdommaintain.bean;

public class BaseBean {

    public boolean Successed;
    public String Message;
    public String Data;
}
