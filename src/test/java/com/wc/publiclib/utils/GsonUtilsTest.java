/*
 * Checks that GsonUtils.fromJson returns null instead of throwing for plain text, truncated JSON,
 * an array where an object is expected, an empty string and null. A matching object must still
 * parse.
 */
package com.wc.publiclib.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class GsonUtilsTest {

    static class Bean {
        /**
         * Named to match the JSON key exactly, because Gson maps fields by name here.
         */
        String Message;
    }

    @Test
    public void nullWhenTextDoesNotFit() {
        assertNull(GsonUtils.fromJson("网络错误", Bean.class));
        assertNull(GsonUtils.fromJson("{\"Message\":", Bean.class));
        assertNull(GsonUtils.fromJson("[1,2]", Bean.class));
        assertNull(GsonUtils.fromJson("", Bean.class));
        assertNull(GsonUtils.fromJson(null, Bean.class));
        assertEquals("ok", GsonUtils.fromJson("{\"Message\":\"ok\"}", Bean.class).Message);
    }
}
