/*
 * Callbacks a scanning screen implements so capture code can launch or return intents, close the
 * screen, query the package manager, reach the handler, camera manager and viewfinder, redraw the
 * viewfinder, and receive each decoded barcode with its bitmap and scale factor.
 */
package com.wc.wisdommaintain.zxing.android;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.wc.wisdommaintain.zxing.camera.CameraManager;
import com.wc.wisdommaintain.zxing.view.ViewfinderView;

/**
 * 编码暴露结果的接口
 */
public interface CaptureResult {

    /**
     * 用intent跳转
     * @param intent
     */
    void activityStart(final Intent intent);


    void resultActivity(int requestCode,Intent intent);

    /**
     * 关闭activity
     */
    void finishActivity();

    /**
     * 权限管理
     * @return
     */
    PackageManager findPackageManager();

    Handler getHandler();

    CameraManager getCameraManager();

    void drawViewfinder();

    ViewfinderView getViewfinderView();


    /**
     * 解码
     * @param rawResult
     * @param barcode
     * @param scaleFactor
     */
    void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor);

}
