/*
 * Stand-in for PictureConfig of com.luck.picture.lib (PictureSelector 2.x): the request code the
 * screens use for a pick.
 */
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final int CHOOSE_REQUEST = 188;

    private PictureConfig() {
    }
}
