/*
 * Names where an event is handled: the current thread, the main thread or a new thread.
 */
package com.wc.publiclib.rxbus;

public enum ThreadMode {

    CURRENT_THREAD,

    /**
     * 主线程
     */
    MAIN,

    /**
     * 新线程
     */
    NEW_THREAD,

}
