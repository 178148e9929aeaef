/*
 * Stand-in for PictureSelector of com.luck.picture.lib (PictureSelector 2.x): hands the pick to the
 * system's image picker and turns its answer into LocalMedia items with readable file paths.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelector {
    private static final String TAG = "PictureSelector";

    /**
     * Application context kept from the last create(); obtainMultipleResult needs it to read
     * content Uris and to reach the cache dir.
     */
    private static Context sAppContext;

    private final Activity mActivity;

    private PictureSelector(Activity activity) {
        mActivity = activity;
    }

    public static PictureSelector create(Activity activity) {
        sAppContext = activity.getApplicationContext();
        return new PictureSelector(activity);
    }

    /**
     * Only images are offered (the picker asks for image/*), whatever the mime type given.
     */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(mActivity);
    }

    /**
     * Turns the picker's answer into LocalMedia items: a file Uri gives its path, a content Uri is
     * copied into a file in the cache dir. An item that can't be read is left out; no answer
     * (e.g. the pick was cancelled) gives an empty list.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null) {
            return result;
        }
        // Unlike PictureSelector, which reads the list its own picker activity left in the
        // Intent's extras, this stub takes the system picker's ClipData or data Uri.
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            String path = toPath(uri);
            if (path != null) {
                result.add(new LocalMedia(path));
            }
        }
        return result;
    }

    private static String toPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && sAppContext != null) {
            try {
                return copyToCache(uri).getAbsolutePath();
            } catch (IOException e) {
                Log.e(TAG, "can't read " + uri, e);
            }
        }
        return null;
    }

    private static File copyToCache(Uri uri) throws IOException {
        ContentResolver resolver = sAppContext.getContentResolver();
        // Only images are offered, so the copy gets an image name whatever their format.
        File file = File.createTempFile("pick_", ".jpg", sAppContext.getCacheDir());
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            file.delete();
            throw new IOException("no stream");
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
        return file;
    }
}
