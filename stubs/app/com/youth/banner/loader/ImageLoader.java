/*
 * Stand-in for ImageLoader of com.youth.banner (banner 1.x): how the banner puts one image into
 * one of its ImageViews.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Unlike banner 1.x, this has no createImageView to override, so the banner always makes plain
 * ImageViews.
 */
public abstract class ImageLoader {
    /**
     * @param path one element of the list given to Banner.setImages
     */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
