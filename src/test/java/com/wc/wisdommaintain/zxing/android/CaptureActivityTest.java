/*
 * Checks that CaptureActivity decodes a QR code from a camera preview frame and returns it.
 * qrFrame, also used by ScanJobTest, builds an NV21 frame sized to the camera preview, with the
 * code drawn only inside the framing rectangle. The test grants the camera permission, reports the
 * surface and sends one frame through the shadow camera. It then polls until the activity finishes
 * with RESULT_OK and the text in the codedContent extra.
 */
package com.wc.wisdommaintain.zxing.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.wc.wisdommaintain.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /** An NV21 preview frame with a QR code of text in the framing rectangle. */
    public static byte[] qrFrame(String text, int width, int height, Rect rect) throws Exception {
        // NV21 holds width*height luma bytes followed by half as many chroma bytes: a 640x480
        // preview gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 is neutral chroma and 255 full luma, so the frame starts plain white; only luma
        // bytes change after this.
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, width * height, (byte) 255);
        // The code is encoded at the rectangle's own size, so each matrix cell maps to one pixel
        // at (rect.left + x, rect.top + y).
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, rect.width(), rect.height());
        for (int y = 0; y < rect.height(); y++) {
            for (int x = 0; x < rect.width(); x++) {
                if (matrix.get(x, y)) {
                    frame[(rect.top + y) * width + rect.left + x] = 0;
                }
            }
        }
        return frame;
    }

    @Test
    public void frameWithQrCodeComesBackAsCodedContent() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class)).setup();
        CaptureActivity activity = controller.get();
        SurfaceView surfaceView = (SurfaceView) activity.findViewById(R.id.preview_view);
        // Robolectric's SurfaceView never creates a surface: report it to the activity.
        activity.surfaceCreated(surfaceView.getHolder());

        android.hardware.Camera camera = activity.getCameraManager().getCamera();
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        Rect rect = activity.getCameraManager().getFramingRectInPreview();
        shadowOf(camera).invokePreviewCallback(qrFrame("TREE-001", size.width, size.height, rect));

        // The loop sleeps 20 ms and runs pending main-looper tasks up to 250 times, about 5
        // seconds, stopping as soon as the activity finishes.
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowActivity shadowActivity = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowActivity.getResultCode());
        assertEquals("TREE-001", shadowActivity.getResultIntent().getStringExtra("codedContent"));
        controller.pause();
    }
}
