package com.wc.wisdommaintain.utils;

import android.content.Context;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Size and clearing of Glide's image caches, for the clear-cache row of the Mine page.
 */
public class GlideCacheUtils {
    private static GlideCacheUtils sInstance;

    /**
     * synchronized so two first calls cannot build two instances.
     */
    public static synchronized GlideCacheUtils getInstance() {
        if (sInstance == null) {
            sInstance = new GlideCacheUtils();
        }
        return sInstance;
    }

    private GlideCacheUtils() {

    }

    /**
     * Size of Glide's disk cache directory, e.g. "0.0B", "12.0KB", "1.25MB".
     */
    public String getCacheSize(Context context) {
        return formatSize(getFolderSize(Glide.getPhotoCacheDir(context)));
    }

    /**
     * Call on the main thread. Clears the memory cache, then the disk cache on a worker thread
     * (Glide refuses it on the main thread) and waits for it, so a size read right after shows
     * the cleared cache.
     */
    public void clearImageAllCache(Context context) {
        final Glide glide = Glide.get(context);
        glide.clearMemory();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                glide.clearDiskCache();
            }
        });
        thread.start();
        try {
            // Blocks the main thread until the disk cache is cleared. If interrupted, it restores
            // the flag and may return before the clearing ends.
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private long getFolderSize(File file) {
        if (file == null) {
            return 0;
        }
        // listFiles gives null for a plain file or an unreadable directory, and that entry counts
        // by its own length.
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        long size = 0;
        for (File child : files) {
            size += child.isDirectory() ? getFolderSize(child) : child.length();
        }
        return size;
    }

    private String formatSize(long size) {
        String[] units = {"B", "KB", "MB", "GB"};
        double value = size;
        int unit = 0;
        // Stops at GB, so 5 TB reads as "5120.0GB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Two decimals at most: 1.25MB, 12.0KB.
        return Math.round(value * 100) / 100.0 + units[unit];
    }
}
