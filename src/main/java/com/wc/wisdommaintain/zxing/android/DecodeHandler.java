/*
 * Decodes preview frames on DecodeThread's looper. Each DECODE message carries one NV21 frame
 * together with its width and height. The frame is cropped to the scan box, binarised and passed
 * to the multi-format reader. The outcome goes back to the host's main-thread handler as
 * DECODE_SUCCEEDED or DECODE_FAILED, and QUIT stops the looper.
 */
package com.wc.wisdommaintain.zxing.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;

/**
 * 在解码线程上解一帧预览数据，把结果发回宿主的 Handler
 */
final class DecodeHandler extends Handler {

    private final CaptureResult captureResult;
    private final MultiFormatReader multiFormatReader;
    /**
     * After QUIT has been handled, later messages are ignored, even ones still queued before the
     * looper stops.
     */
    private boolean running = true;

    DecodeHandler(CaptureResult captureResult, Map<DecodeHintType, Object> hints) {
        this.captureResult = captureResult;
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        switch (message.what) {
            case CaptureActivityHandler.DECODE:
                decode((byte[]) message.obj, message.arg1, message.arg2);
                break;
            case CaptureActivityHandler.QUIT:
                running = false;
                // Ends Looper.loop in DecodeThread.run, so the thread terminates and the join in
                // quitSynchronously can return.
                Looper.myLooper().quit();
                break;
        }
    }

    private void decode(byte[] data, int width, int height) {
        Result rawResult = null;
        PlanarYUVLuminanceSource source = captureResult.getCameraManager().buildLuminanceSource(data, width, height);
        // source is null while the preview size is still unknown. The frame then counts as a
        // failure, and the host requests another.
        if (source != null) {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            try {
                rawResult = multiFormatReader.decodeWithState(bitmap);
            } catch (ReaderException re) {
                // 这一帧没有码
            } finally {
                // Clears the reader's state so the next frame starts fresh, whether or not this
                // one decoded.
                multiFormatReader.reset();
            }
        }

        Handler handler = captureResult.getHandler();
        // A null handler means the host paused and the loop was torn down, so the result is
        // dropped.
        if (handler == null) {
            return;
        }
        if (rawResult != null) {
            Message.obtain(handler, CaptureActivityHandler.DECODE_SUCCEEDED, rawResult).sendToTarget();
        } else {
            Message.obtain(handler, CaptureActivityHandler.DECODE_FAILED).sendToTarget();
        }
    }
}
