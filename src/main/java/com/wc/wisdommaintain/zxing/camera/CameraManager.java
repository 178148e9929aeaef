/*
 * Manages the back camera. openDriver attaches the camera to the preview surface and records the
 * preview size. startPreview and stopPreview turn the preview on and off, and requestPreviewFrame
 * sets a one-shot callback that forwards a single frame to a given handler. The scan box is
 * computed once in screen pixels and once in preview pixels and then cached. closeDriver clears
 * both cached boxes, and openDriver clears the preview one. The state methods are synchronized
 * because the main thread and the decode thread both call into this class.
 */
package com.wc.wisdommaintain.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * 打开后置摄像头，管理预览，把单帧预览数据交给解码线程，并给出扫描框
 */
public final class CameraManager {

    private final Context context;
    private Camera camera;
    private boolean previewing;
    private Point previewSize;
    private Rect framingRect;
    private Rect framingRectInPreview;

    /**
     * Target of the next frame. It is non-null only between requestPreviewFrame and either the
     * frame's delivery or stopPreview.
     */
    private Handler previewHandler;
    private int previewMessage;

    /**
     * 只交出一帧：交出后清掉 handler，下一帧要重新请求
     */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Copied to locals so the null check and the send see the same values.
            Handler handler = previewHandler;
            Point size = previewSize;
            if (handler != null && size != null) {
                // Cleared before sending, so a frame that arrives before the next request is
                // ignored.
                previewHandler = null;
                // arg1 and arg2 carry the preview width and height, which DecodeHandler passes on
                // to buildLuminanceSource.
                handler.obtainMessage(previewMessage, size.x, size.y, data).sendToTarget();
            }
        }
    };

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open() returns null on devices with no back-facing camera. That case becomes
            // an IOException here, which CaptureActivity reports.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("没有后置摄像头");
            }
        }
        camera.setPreviewDisplay(holder);
        if (isPortrait()) {
            // Rotates only the on-screen preview. Frames delivered to the callback stay in
            // landscape order, which getFramingRectInPreview takes into account.
            camera.setDisplayOrientation(90);
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous focus is used only when the device lists it; otherwise the default focus mode
        // stays.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        // This is the size of every callback frame; previewSize.x is the frame width.
        Camera.Size size = parameters.getPreviewSize();
        previewSize = new Point(size.width, size.height);
        // Cleared so the next call recomputes the box against this preview size.
        framingRectInPreview = null;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            // Stops the preview first, so the one-shot callback and the pending target are cleared
            // before release.
            stopPreview();
            camera.release();
            camera = null;
            framingRect = null;
            framingRectInPreview = null;
        }
    }

    public synchronized Camera getCamera() {
        return camera;
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // Cancels a pending one-shot callback, so no frame arrives after the preview stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewHandler = null;
            previewing = false;
        }
    }

    /**
     * 请求一帧预览：数据作为 msg.obj，预览宽高作为 arg1/arg2 发给 handler
     */
    public synchronized void requestPreviewFrame(Handler handler, int message) {
        // Without a running preview the request is ignored, no frame arrives, and the decode loop
        // waits.
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = message;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * 屏幕中央的正方形扫描框（屏幕坐标）
     */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Example: a 1080x1920 portrait screen gives side 1080*5/8 = 675, left (1080-675)/2 =
            // 202 and top (1920-675)/2 = 622. The box is therefore (202, 622, 877, 1297).
            int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
            int left = (metrics.widthPixels - side) / 2;
            int top = (metrics.heightPixels - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /**
     * 扫描框换算到预览帧坐标；竖屏时预览帧是横的，宽高对调
     */
    public synchronized Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            if (previewSize == null) {
                return null;
            }
            Rect frame = getFramingRect();
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            Rect rect;
            if (isPortrait()) {
                // In portrait, screen y maps onto frame x and screen x maps onto frame y. With the
                // box above and a 1280x720 preview: left 622*1280/1920 = 414, top 202*720/1080 =
                // 134, right 1297*1280/1920 = 864 and bottom 877*720/1080 = 584. That gives a
                // 450x450 crop.
                rect = new Rect(frame.top * previewSize.x / metrics.heightPixels,
                        frame.left * previewSize.y / metrics.widthPixels,
                        frame.bottom * previewSize.x / metrics.heightPixels,
                        frame.right * previewSize.y / metrics.widthPixels);
            } else {
                rect = new Rect(frame.left * previewSize.x / metrics.widthPixels,
                        frame.top * previewSize.y / metrics.heightPixels,
                        frame.right * previewSize.x / metrics.widthPixels,
                        frame.bottom * previewSize.y / metrics.heightPixels);
            }
            framingRectInPreview = rect;
        }
        return framingRectInPreview;
    }

    /**
     * 从 NV21 预览数据中截出扫描框部分的亮度数据
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        if (rect == null) {
            return null;
        }
        // false means the crop is not mirrored. Only the luminance plane at the start of the NV21
        // data is read.
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }

    private boolean isPortrait() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Portrait is judged from the screen's pixel size, not from the sensor or the activity
        // orientation.
        return metrics.heightPixels > metrics.widthPixels;
    }
}
