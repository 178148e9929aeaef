/*
 * Runs the main-thread side of the scan loop. The constructor starts the decode thread and the
 * preview, then asks the camera for one frame addressed to the decode thread. Each DECODE_FAILED
 * asks for the next frame, so frames are decoded one at a time. DECODE_SUCCEEDED hands the result
 * to the host and asks for no further frame. quitSynchronously ends the loop and has to run before
 * the camera is closed.
 */
package com.wc.wisdommaintain.zxing.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.Result;
import com.wc.wisdommaintain.zxing.camera.CameraManager;

/**
 * 主线程上的扫描循环：请求一帧交给解码线程，成功交给宿主，失败再请求下一帧
 */
public final class CaptureActivityHandler extends Handler {

    public static final int DECODE = 1;
    public static final int DECODE_SUCCEEDED = 2;
    public static final int DECODE_FAILED = 3;
    public static final int RESTART_PREVIEW = 4;
    public static final int QUIT = 5;

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final CaptureResult captureResult;
    private final CameraManager cameraManager;
    private final DecodeThread decodeThread;
    private State state;

    public CaptureActivityHandler(CaptureResult captureResult, CameraManager cameraManager) {
        super(Looper.getMainLooper());
        this.captureResult = captureResult;
        this.cameraManager = cameraManager;
        decodeThread = new DecodeThread(captureResult);
        decodeThread.start();
        // Starts as SUCCESS so that the restartPreviewAndDecode call below passes its state check
        // and requests the first frame.
        state = State.SUCCESS;
        // The preview must already be running here, because requestPreviewFrame ignores requests
        // otherwise.
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case DECODE_SUCCEEDED:
                state = State.SUCCESS;
                captureResult.handleDecode((Result) message.obj, null, 1.0f);
                break;
            case DECODE_FAILED:
                state = State.PREVIEW;
                cameraManager.requestPreviewFrame(decodeThread.getHandler(), DECODE);
                break;
            case RESTART_PREVIEW:
                restartPreviewAndDecode();
                break;
        }
    }

    /**
     * 停止预览并结束解码线程（最多等半秒）
     */
    public void quitSynchronously() {
        state = State.DONE;
        cameraManager.stopPreview();
        // QUIT makes the decode thread's looper exit. The join then waits at most 500 ms, so
        // onPause cannot hang on a slow decode.
        Message.obtain(decodeThread.getHandler(), QUIT).sendToTarget();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Drops results that are already queued, so none of them reach the host after it has
        // paused.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
        removeMessages(RESTART_PREVIEW);
    }

    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), DECODE);
            captureResult.drawViewfinder();
        }
    }
}
