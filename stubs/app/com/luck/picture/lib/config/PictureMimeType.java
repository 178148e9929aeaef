/*
 * Stand-in for PictureMimeType of com.luck.picture.lib (PictureSelector 2.x): the mime kind passed
 * to openGallery; only images are offered.
 */
package com.luck.picture.lib.config;

public final class PictureMimeType {
    private PictureMimeType() {
    }

    public static int ofImage() {
        return 1;
    }
}
