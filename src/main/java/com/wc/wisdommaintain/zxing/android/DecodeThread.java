/*
 * Runs a background thread with its own Looper and the DecodeHandler created on it. getHandler
 * blocks until run has built that handler, so the main thread can address frames to it right after
 * start.
 */
package com.wc.wisdommaintain.zxing.android;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 解码线程：带自己的 Looper，在其上运行 DecodeHandler
 */
final class DecodeThread extends Thread {

    private final CaptureResult captureResult;
    private final Map<DecodeHintType, Object> hints;
    private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    private Handler handler;

    DecodeThread(CaptureResult captureResult) {
        super("DecodeThread");
        this.captureResult = captureResult;
        hints = new EnumMap<>(DecodeHintType.class);
        // MultiFormatReader tries readers only for the formats listed here; codes in any other
        // format are not recognised.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(
                BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
                BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
                BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
                BarcodeFormat.ITF, BarcodeFormat.CODABAR));
        // Bytes inside a code are read as UTF-8 text.
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
    }

    Handler getHandler() {
        try {
            // run releases this latch once the handler exists. An interrupt ends the wait early,
            // and the method may then return null.
            handlerInitLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        // Created after Looper.prepare, so the handler binds to this thread's looper rather than
        // to the caller's.
        handler = new DecodeHandler(captureResult, hints);
        handlerInitLatch.countDown();
        Looper.loop();
    }
}
