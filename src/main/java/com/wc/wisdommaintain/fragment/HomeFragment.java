/*
 * Home screen that shows one of two button panels, chosen by the role string passed to setType,
 * above an image banner. Buttons either open TaskListActivity with a "page" extra or start the
 * scanner for a result. A scanned text is posted with the current user id, and a successful reply
 * opens InspectionActivity or ScanActivity with the returned brand_id. setType has to be called
 * before the view is created, because initView reads the role only once.
 */
package com.wc.wisdommaintain.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.wc.publiclib.base.BaseFragment;
import com.wc.publiclib.utils.GsonUtils;
import com.wc.publiclib.utils.PermissionUtil;
import com.wc.publiclib.widget.LoadingDialog;
import com.wc.utils.DisplayUtils;
import com.wc.utils.ToastUtils;
import com.wc.wisdommaintain.InspectionActivity;
import com.wc.wisdommaintain.R;
import com.wc.wisdommaintain.ScanActivity;
import com.wc.wisdommaintain.TaskListActivity;
import com.wc.wisdommaintain.bean.CodeBean;
import com.wc.wisdommaintain.http.HttpHelper;
import com.wc.wisdommaintain.http.HttpUtils;
import com.wc.wisdommaintain.utils.GlideImageLoader;
import com.wc.wisdommaintain.zxing.android.CaptureActivity;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Role string set through setType. When it is null, initView returns before wiring any button
     * or the banner.
     */
    private String type;
    private Banner mBanner;

    /**
     * Request code for scans that end in ScanActivity. REQUEST_CODE_SCAN + 1 marks inspection
     * scans, and onActivityResult tells the two apart by this pair of values.
     */
    private static final int REQUEST_CODE_SCAN = 0x1234;
    /**
     * Key under which onActivityResult reads the decoded text from the scanner's result intent.
     */
    private static final String DECODED_CONTENT_KEY = "codedContent";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // This early return also skips the banner setup below, so a missing role leaves both
        // panels unwired and the banner unconfigured.
        if (type == null) {
            return;
        }
        // Only these two exact strings are matched. Any other role wires no buttons and leaves
        // panel visibility as the layout defines it, but the banner is still set up.
        switch (type) {
            case "工人":
                view.findViewById(R.id.ll_worker).setVisibility(View.VISIBLE);
                view.findViewById(R.id.ll_property).setVisibility(View.GONE);
                view.findViewById(R.id.tv_task_hand).setOnClickListener(this);
                view.findViewById(R.id.tv_scan_1).setOnClickListener(this);
                view.findViewById(R.id.tv_handing).setOnClickListener(this);
                view.findViewById(R.id.tv_hand_complete).setOnClickListener(this);
                break;
            case "物业":
                view.findViewById(R.id.ll_worker).setVisibility(View.GONE);
                view.findViewById(R.id.ll_property).setVisibility(View.VISIBLE);
                view.findViewById(R.id.tv_task_list).setOnClickListener(this);
                view.findViewById(R.id.tv_scan).setOnClickListener(this);
                view.findViewById(R.id.tv_inspection).setOnClickListener(this);
                view.findViewById(R.id.tv_hand_feedback).setOnClickListener(this);
                break;
        }

        mBanner = view.findViewById(R.id.banner);
        // Banner height is a fixed fraction of the screen width, truncated to int. For example, a
        // 1080 px wide screen gives (int)(1080 * 0.5090634) = 549 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (DisplayUtils.getScreenWidth() * 0.5090634f));
        mBanner.setLayoutParams(params);
        // The listener body is empty, so tapping the banner does nothing.
        mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {

            }
        });
        // One local drawable means a single banner page, so setOffscreenPageLimit receives 1.
        List<Integer> images = new ArrayList<>();
        images.add(R.drawable.banner);
        mBanner.setImages(images)
                .setImageLoader(new GlideImageLoader())
                .setIndicatorGravity(6)
                .setDelayTime(1500)
                .setOffscreenPageLimit(images.size())
                .start();
    }

    /**
     * Buttons from both panels share this handler. tv_task_list and tv_task_hand open page 0,
     * tv_hand_feedback and tv_handing open page 1, and tv_hand_complete opens page 2. Each scan
     * button launches the scanner only when the permission helper returns true; otherwise the tap
     * launches nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_task_list:
                Intent taskListIntent = new Intent(getContext(), TaskListActivity.class);
                taskListIntent.putExtra("page", 0);
                startActivity(taskListIntent);
                break;
            case R.id.tv_scan:
                if (PermissionUtil.requestCameraPermissionFromActivity(getActivity())) {
                    Intent intent = new Intent(getContext(), CaptureActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SCAN);
                }
                break;
            case R.id.tv_inspection:
                if (PermissionUtil.requestCameraPermissionFromActivity(getActivity())) {
                    Intent intent = new Intent(getContext(), CaptureActivity.class);
                    // The +1 request code is what later routes a successful lookup to
                    // InspectionActivity.
                    startActivityForResult(intent, REQUEST_CODE_SCAN + 1);
                }
                break;
            case R.id.tv_hand_feedback:
                Intent intent = new Intent(getContext(), TaskListActivity.class);
                intent.putExtra("page", 1);
                startActivity(intent);
                break;
            case R.id.tv_task_hand:
                Intent handTaskListIntent = new Intent(getContext(), TaskListActivity.class);
                handTaskListIntent.putExtra("page", 0);
                startActivity(handTaskListIntent);
                break;
            case R.id.tv_scan_1:
                if (PermissionUtil.requestCameraPermissionFromActivity(getActivity())) {
                    Intent intent_1 = new Intent(getContext(), CaptureActivity.class);
                    // Uses the same code as tv_scan, so a scan from the worker panel also ends in
                    // ScanActivity.
                    startActivityForResult(intent_1, REQUEST_CODE_SCAN);
                }
                break;
            case R.id.tv_handing:
                Intent taskIntent = new Intent(getContext(), TaskListActivity.class);
                taskIntent.putExtra("page", 1);
                startActivity(taskIntent);
                break;
            case R.id.tv_hand_complete:
                Intent handingIntent = new Intent(getContext(), TaskListActivity.class);
                handingIntent.putExtra("page", 2);
                startActivity(handingIntent);
                break;
        }
    }

    /**
     * Returns this so the call can be chained at creation. Setting the role after onCreateView
     * does not change a view that is already built.
     */
    public HomeFragment setType(String type) {
        this.type = type;
        return this;
    }

    /**
     * requestCode is final so the network callback can still pick the target activity once the
     * reply arrives.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan, another request code, a null intent or empty text all stop here
        // without any message.
        if ((requestCode == REQUEST_CODE_SCAN || requestCode == REQUEST_CODE_SCAN + 1) && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String content = data.getStringExtra(DECODED_CONTENT_KEY);
                if (!TextUtils.isEmpty(content)) {
                    Log.e("MainActivity", "content = " + content);
                    // With no user info there is no user_id to send, so only a toast is shown and
                    // no request is made.
                    if (HttpUtils.sUserInfo == null) {
                        ToastUtils.showToast(getContext(), "获取用户信息失败，请重新登录");
                        return;
                    }
                    // Both callbacks dismiss the loading dialog first, so every outcome of the
                    // request closes it.
                    LoadingDialog.showLoadingDialog(getContext());
                    // Posts the scanned text together with the user id. The fragment itself is
                    // passed alongside the callback.
                    HttpUtils.getInstance().toPOSTAsy(
                            "https://garden.example/api/checktreecode",
                            HttpHelper.getCheckTreeCode(HttpUtils.sUserInfo.user_id, content),
                            HomeFragment.this,
                            new HttpUtils.ResultCallback() {
                                @Override
                                public void onError(Exception e) {
                                    LoadingDialog.dismissLoadingDialog();
                                    ToastUtils.showToast(getContext(), "网络请求失败，请稍后再试");
                                }

                                @Override
                                public void onResponse(String result) {
                                    LoadingDialog.dismissLoadingDialog();
                                    // If parsing yields null, nothing further happens and no
                                    // message is shown.
                                    CodeBean bean = GsonUtils.fromJson(result, CodeBean.class);
                                    if (bean != null) {
                                        // A false flag, missing Data or missing brand each fall to
                                        // the else branch, which shows the server's Message.
                                        if (bean.Successed && bean.Data != null && bean.Data.brand != null) {
                                            // Inspection scans (code + 1) open InspectionActivity;
                                            // plain scans open ScanActivity.
                                            Intent intent = new Intent(getContext(), requestCode == REQUEST_CODE_SCAN + 1 ? InspectionActivity.class : ScanActivity.class);
                                            intent.putExtra("brand_id", bean.Data.brand.brand_id);
                                            startActivity(intent);
                                        } else {
                                            ToastUtils.showToast(getContext(), bean.Message);
                                        }
                                    }
                                }
                            });

                }
            }
        }
    }
}
