package com.wc.publiclib.rxbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a no-argument method that RxBus calls when an event with this code is sent.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {

    /**
     * The value passed to RxBus.send that calls this method.
     */
    int code();

    /**
     * Without a mode, the method runs on the thread that called send.
     */
    ThreadMode threadMode() default ThreadMode.CURRENT_THREAD;
}
