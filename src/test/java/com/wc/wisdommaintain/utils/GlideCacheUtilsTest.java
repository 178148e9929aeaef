/*
 * Writes one 1536-byte file into Glide's photo cache directory and checks the size text
 * GlideCacheUtils gives before and after clearImageAllCache.
 */
package com.wc.wisdommaintain.utils;

import android.content.Context;

import com.bumptech.glide.Glide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GlideCacheUtilsTest {

    @Test
    public void sizeShowsCacheBeforeAndAfterClearing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Glide is a singleton: drop the one an earlier test built on its own application.
        Glide.tearDown();
        FileOutputStream out = new FileOutputStream(new File(Glide.getPhotoCacheDir(context), "cached.0"));
        // 1536 bytes is 1.5 x 1024, shown as 1.5KB; once the cache is cleared the text is 0.0B.
        out.write(new byte[1536]);
        out.close();

        assertEquals("1.5KB", GlideCacheUtils.getInstance().getCacheSize(context));
        GlideCacheUtils.getInstance().clearImageAllCache(context);
        assertEquals("0.0B", GlideCacheUtils.getInstance().getCacheSize(context));
    }
}
