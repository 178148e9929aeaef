package com.wc.wisdommaintain.utils;

import android.content.Context;
import android.widget.ImageView;

import com.wc.publiclib.utils.GlideApp;
import com.youth.banner.loader.ImageLoader;

/**
 * Banner images through Glide; the path is whatever Glide loads (here a drawable id).
 */
public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // Glide.with ties the request to that context's lifecycle.
        GlideApp.with(context).load(path).into(imageView);
    }
}
