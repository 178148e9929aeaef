/*
 * Runs a barcode scanner inside a tab of the main screen. The camera opens only while three
 * conditions hold together: the tab is shown (isAnim), the fragment is resumed, and the preview
 * surface exists. onResume, onResumeAnim and surfaceCreated each check the other two before
 * calling initCamera, and onPause and onPauseAnim close the camera again. CaptureActivityHandler
 * receives this fragment as its CaptureResult and calls handleDecode with each code. handleDecode
 * posts the code with the user id, then opens ScanActivity for the returned brand or shows the
 * server's message. Decoding restarts afterwards in every case, so the next code can be scanned.
 */
package com.wc.wisdommaintain.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.Result;
import com.wc.publiclib.base.BaseFragment;
import com.wc.publiclib.utils.GsonUtils;
import com.wc.publiclib.widget.LoadingDialog;
import com.wc.utils.ToastUtils;
import com.wc.wisdommaintain.R;
import com.wc.wisdommaintain.ScanActivity;
import com.wc.wisdommaintain.bean.CodeBean;
import com.wc.wisdommaintain.http.HttpHelper;
import com.wc.wisdommaintain.http.HttpUtils;
import com.wc.wisdommaintain.zxing.android.CaptureActivityHandler;
import com.wc.wisdommaintain.zxing.android.CaptureResult;
import com.wc.wisdommaintain.zxing.camera.CameraManager;
import com.wc.wisdommaintain.zxing.view.ViewfinderView;

import java.io.IOException;

/**
 * 物业的“扫一扫”页：相机只在本页显示（onResumeAnim 到 onPauseAnim 之间）且 Fragment 处于 resumed 时运行
 */
public class ScanFragment extends BaseFragment implements SurfaceHolder.Callback, CaptureResult {

    private static final String TAG = "ScanFragment";

    private CameraManager cameraManager;
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    private SurfaceView surfaceView;
    /**
     * Set on the first surfaceCreated and cleared in surfaceDestroyed; the camera is never opened
     * while it is false.
     */
    private boolean hasSurface;

    /**
     * The super version is called, so this class's override, which would also run closeCamera, is
     * bypassed; there is nothing to close before onCreateView anyway.
     */
    public ScanFragment() {
        // 首页先显示，本页在 MainActivity 第一次调用 onResumeAnim 之前不算显示
        super.onPauseAnim();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan, container, false);
        surfaceView = view.findViewById(R.id.preview_view);
        viewfinderView = view.findViewById(R.id.viewfinder_view);
        // CameraManager is given the Application rather than the Activity.
        cameraManager = new CameraManager(getActivity().getApplication());
        viewfinderView.setCameraManager(cameraManager);
        // The surface callbacks below are what keep hasSurface up to date.
        surfaceView.getHolder().addCallback(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isAnim() && hasSurface) {
            initCamera(surfaceView.getHolder());
        }
    }

    @Override
    public void onPause() {
        // The camera is released on every pause, even while this tab is the one shown.
        closeCamera();
        super.onPause();
    }

    @Override
    public void onResumeAnim() {
        super.onResumeAnim();
        if (isResumed() && hasSurface) {
            initCamera(surfaceView.getHolder());
        }
    }

    @Override
    public void onPauseAnim() {
        super.onPauseAnim();
        closeCamera();
    }

    /**
     * The isOpen check makes repeated calls from the three entry points harmless. If opening
     * fails, the driver is closed and handler stays null, so a later entry point can try again.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (cameraManager.isOpen()) {
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            handler = new CaptureActivityHandler(this, cameraManager);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "打开相机失败", e);
            cameraManager.closeDriver();
            ToastUtils.showToast(getContext(), "打开相机失败");
        }
    }

    /**
     * Also called when nothing is open. Decoding is stopped through the handler before the driver
     * is closed, and handler is cleared so restartScan and getHandler see that the camera is
     * closed.
     */
    private void closeCamera() {
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        if (cameraManager != null) {
            cameraManager.closeDriver();
        }
    }

    /**
     * 重新开始取帧解码，以便扫下一个码
     */
    private void restartScan() {
        // Does nothing while the camera is closed, for example when a server reply arrives after
        // the tab was left.
        if (handler != null) {
            handler.sendEmptyMessage(CaptureActivityHandler.RESTART_PREVIEW);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only the first creation counts, until surfaceDestroyed clears the flag.
        if (!hasSurface) {
            hasSurface = true;
            if (isAnim() && isResumed()) {
                initCamera(holder);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag keeps later onResume or onResumeAnim calls from opening the camera
        // without a surface.
        hasSurface = false;
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        String content = rawResult.getText();
        Log.e(TAG, "content = " + content);
        // Without a logged-in user no request is sent; the user is told to log in again and
        // scanning resumes.
        if (HttpUtils.sUserInfo == null) {
            ToastUtils.showToast(getContext(), "获取用户信息失败，请重新登录");
            restartScan();
            return;
        }
        LoadingDialog.showLoadingDialog(getContext());
        HttpUtils.getInstance().toPOSTAsy(
                "https://garden.example/api/checktreecode",
                HttpHelper.getCheckTreeCode(HttpUtils.sUserInfo.user_id, content),
                ScanFragment.this,
                new HttpUtils.ResultCallback() {
                    @Override
                    public void onError(Exception e) {
                        LoadingDialog.dismissLoadingDialog();
                        restartScan();
                    }

                    @Override
                    public void onResponse(String result) {
                        LoadingDialog.dismissLoadingDialog();
                        CodeBean bean = GsonUtils.fromJson(result, CodeBean.class);
                        // A null bean (an empty or non-JSON reply) shows nothing, but scanning
                        // still restarts below.
                        if (bean != null) {
                            // A brand must be present, because its brand_id is the only thing
                            // passed on to ScanActivity.
                            if (bean.Successed && bean.Data != null && bean.Data.brand != null) {
                                Intent intent = new Intent(getContext(), ScanActivity.class);
                                intent.putExtra("brand_id", bean.Data.brand.brand_id);
                                startActivity(intent);
                            } else {
                                ToastUtils.showToast(getContext(), bean.Message);
                            }
                        }
                        // Runs in every branch of the response, as onError does too, so the
                        // scanner never stays stopped after a decode.
                        restartScan();
                    }
                });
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
        // 本页是主界面的一个标签页，不关闭所在的 Activity
    }

    @Override
    public PackageManager findPackageManager() {
        return getActivity().getPackageManager();
    }

    @Override
    public Handler getHandler() {
        // Null while the camera is closed, since closeCamera clears handler.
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
