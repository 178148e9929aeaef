package com.wc.wisdommaintain.zxing.android;

/**
 * Enumerates different sources of the Intent that started the app.
 */
public enum IntentSource {

    /**
     * NONE marks a start with no recognised intent source.
     */
    NATIVE_APP_INTENT, PRODUCT_SEARCH_LINK, ZXING_LINK, NONE

}
