/*
 * Feeds generated QR preview frames to the shadow camera and follows the decoded tree code to the
 * screen it opens. showCode builds each frame with CaptureActivityTest.qrFrame, sized to the
 * camera's preview and drawn in the framing rectangle. scanFromHome runs the separate
 * CaptureActivity for the home buttons and hands its result back to MainActivity by hand, while
 * the scan tab decodes inside MainActivity itself. waitForStart polls until MainActivity has
 * queued its next activity, which the assertions then take.
 */
package com.wc.wisdommaintain;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.view.SurfaceView;

import com.wc.wisdommaintain.fragment.ScanFragment;
import com.wc.wisdommaintain.zxing.android.CaptureActivity;
import com.wc.wisdommaintain.zxing.android.CaptureActivityTest;
import com.wc.wisdommaintain.zxing.camera.CameraManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A camera frame holding a tree code leads to the screen for that brand. */
public class ScanJobTest extends AppTestBase {

    private static void showCode(CameraManager cameraManager, String code) throws Exception {
        Camera camera = cameraManager.getCamera();
        // The frame must match the preview size the camera reports, and the code is drawn only
        // where the framing rectangle lies.
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(CaptureActivityTest.qrFrame(code, size.width, size.height,
                cameraManager.getFramingRectInPreview()));
    }

    /** Taps a home button, shows the code to the scanner it opens and hands its answer back. */
    private void scanFromHome(final MainActivity main, int button, String code) throws Exception {
        click(main, button);
        // The click starts the scanner for a result; the recorded request gives its intent, and
        // the second call takes the same start off the plain started-activity queue, so later
        // reads see only what the scan result triggers.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).getNextStartedActivity();
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class,
                request.intent).setup();
        CaptureActivity capture = controller.get();
        // The surface callback is called directly, which opens the camera the frame is then sent
        // to.
        capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder());
        showCode(capture.getCameraManager(), code);
        waitForFinish(capture);
        // The scanner is paused once it has finished, then its result code and intent are handed
        // to main as the answer to the original request.
        controller.pause();
        shadowOf(main).receiveResult(request.intent, shadowOf(capture).getResultCode(),
                shadowOf(capture).getResultIntent());
    }

    private void waitForStart(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
    }

    @Test
    public void homeScanOpensScanOrInspectionForTheBrand() throws Exception {
        MainActivity main = startAs("wuye");
        scanFromHome(main, R.id.tv_scan, "TREE-002");
        // The next screen starts only some time after the result, so the start is awaited before
        // it is read.
        waitForStart(main);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("brand_id"));

        scanFromHome(main, R.id.tv_inspection, "TREE-003");
        waitForStart(main);
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(InspectionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("3", intent.getStringExtra("brand_id"));

        // An unknown code gives a toast and no screen; the earlier starts were all taken, so the
        // queue must be empty.
        scanFromHome(main, R.id.tv_scan, "NOT-A-TREE");
        waitForToast("未找到该树码");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void scanTabReadsCodesOnlyWhileShown() throws Exception {
        MainActivity main = startAs("wuye");
        ViewPager pager = main.findViewById(R.id.view_pager);
        ScanFragment scan = (ScanFragment) pager.getAdapter().instantiateItem(pager, 1);
        scan.surfaceCreated(((SurfaceView) scan.getView().findViewById(R.id.preview_view)).getHolder());
        // Before the tab is shown, reporting the surface opens no camera.
        assertNull(scan.getCameraManager().getCamera());
        // Selecting the tab turns its camera on, so the frame sent next is decoded by the tab
        // itself, with no CaptureActivity.
        click(main, R.id.r_enterprise);
        showCode(scan.getCameraManager(), "TREE-001");
        waitForStart(main);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("brand_id"));
        // Leaving for another tab closes the camera again.
        click(main, R.id.r_my);
        assertNull(scan.getCameraManager().getCamera());
    }
}
