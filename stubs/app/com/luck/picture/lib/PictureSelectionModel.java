/*
 * Stand-in for PictureSelectionModel of com.luck.picture.lib (PictureSelector 2.x): the options of
 * one pick, opened as the system's image picker (Intent.ACTION_GET_CONTENT, image/*).
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

public class PictureSelectionModel {
    private final Activity mActivity;
    private int maxSelectNum = 1;

    PictureSelectionModel(Activity activity) {
        mActivity = activity;
    }

    /**
     * Over 1 lets the system picker return several images; it does not cap their number.
     */
    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    /**
     * The system picker has no minimum: a cancelled pick comes back as an empty list.
     */
    public PictureSelectionModel minSelectNum(int minSelectNum) {
        return this;
    }

    /**
     * The answer arrives in the activity's onActivityResult with this request code; read it with
     * PictureSelector.obtainMultipleResult.
     */
    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (maxSelectNum > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        mActivity.startActivityForResult(intent, requestCode);
    }
}
