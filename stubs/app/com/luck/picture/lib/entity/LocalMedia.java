/*
 * Stand-in for LocalMedia of com.luck.picture.lib (PictureSelector 2.x): one picked picture, as the
 * path of a readable file.
 */
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
