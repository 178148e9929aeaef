/*
 * Runs the scanning screen. onCreate connects the camera manager, the viewfinder overlay and the
 * preview surface callback. The camera opens only when the activity is resumed and the surface
 * exists, so it opens from whichever of onResume or surfaceCreated comes second. Opening the
 * camera creates a CaptureActivityHandler, which runs the frame-decode loop; onPause stops that
 * loop before it releases the camera. The first decoded result goes back to the caller under the
 * codedContent extra, and the screen finishes. The other methods let the handler and decode thread
 * reach the camera manager, the main-thread handler and the overlay.
 */
package com.wc.wisdommaintain.zxing.android;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.google.zxing.Result;
import com.wc.utils.ToastUtils;
import com.wc.wisdommaintain.R;
import com.wc.wisdommaintain.zxing.camera.CameraManager;
import com.wc.wisdommaintain.zxing.view.ViewfinderView;

import java.io.IOException;

/**
 * 扫码界面：相机预览上盖扫描框，解出码后以 codedContent 返回结果并关闭；返回键取消
 */
public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback, CaptureResult {

    private static final String TAG = "CaptureActivity";
    private static final String DECODED_CONTENT_KEY = "codedContent";

    private CameraManager cameraManager;
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    private SurfaceView surfaceView;
    /**
     * surfaceCreated sets this and surfaceDestroyed clears it; together with resumed it decides
     * which callback opens the camera.
     */
    private boolean hasSurface;
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while the user aims at a code.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_capture);
        surfaceView = findViewById(R.id.preview_view);
        viewfinderView = findViewById(R.id.viewfinder_view);
        cameraManager = new CameraManager(getApplication());
        viewfinderView.setCameraManager(cameraManager);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (hasSurface) {
            initCamera(surfaceView.getHolder());
        }
    }

    @Override
    protected void onPause() {
        // Cleared first, so a surfaceCreated that arrives while paused does not open the camera.
        resumed = false;
        if (handler != null) {
            // The loop stops before closeDriver, so it never asks a released camera for a frame.
            // Setting the field to null also makes DecodeHandler drop any result still in flight.
            handler.quitSynchronously();
            handler = null;
        }
        cameraManager.closeDriver();
        super.onPause();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        // Guards against a second open when both onResume and surfaceCreated reach this method.
        if (cameraManager.isOpen()) {
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            handler = new CaptureActivityHandler(this, cameraManager);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "打开相机失败", e);
            ToastUtils.showToast(this, "打开相机失败");
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            if (resumed) {
                initCamera(holder);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        Intent intent = new Intent();
        // Only the decoded text is passed back; the bitmap and scale factor are ignored.
        intent.putExtra(DECODED_CONTENT_KEY, rawResult.getText());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void activityStart(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void resultActivity(int requestCode, Intent intent) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public PackageManager findPackageManager() {
        return getPackageManager();
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }
}
