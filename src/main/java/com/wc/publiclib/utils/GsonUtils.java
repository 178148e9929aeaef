package com.wc.publiclib.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class GsonUtils {
    /**
     * One Gson is shared by every call. A Gson instance may be used from several threads.
     */
    private static final Gson sGson = new Gson();

    /**
     * Returns null when the text is empty or is not JSON of that shape.
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return sGson.fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
