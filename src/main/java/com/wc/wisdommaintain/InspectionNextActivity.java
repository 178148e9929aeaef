/*
 * Shows an inspection score and count handed over by the launching screen, and lets the user scan
 * the next code. The "next" button opens the capture screen with request code 0x1235, but only
 * when the camera permission call returns true. onActivityResult takes the decoded text and posts
 * it with the logged-in user's id. If the reply is a success and carries a brand,
 * InspectionActivity opens with that brand id and this screen closes; otherwise the server message
 * is shown.
 */
package com.wc.wisdommaintain;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.wc.publiclib.utils.GsonUtils;
import com.wc.publiclib.utils.PermissionUtil;
import com.wc.publiclib.widget.LoadingDialog;
import com.wc.utils.ToastUtils;
import com.wc.wisdommaintain.bean.CodeBean;
import com.wc.wisdommaintain.http.HttpHelper;
import com.wc.wisdommaintain.http.HttpUtils;
import com.wc.wisdommaintain.zxing.android.CaptureActivity;

/**
 * 显示抽检得分与当前抽检数量，并扫描下一个抽检码
 */
public class InspectionNextActivity extends BaseActivity {

    /**
     * Extra key used to read the decoded text from the capture screen's result intent.
     */
    private static final String DECODED_CONTENT_KEY = "codedContent";

    private TextView tv_total;
    private TextView tv_aveger;


    @Override
    protected void initView() {
        tv_total = findViewById(R.id.tv_total);
        tv_aveger = findViewById(R.id.tv_aveger);

        //下一个
        findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the permission call returns false, nothing starts here; the user must tap
                // again.
                if (PermissionUtil.requestCameraPermissionFromActivity(InspectionNextActivity.this)) {
                    Intent intent = new Intent(InspectionNextActivity.this, CaptureActivity.class);
                    // onActivityResult checks this same request code to recognise the scan result.
                    startActivityForResult(intent, 0x1235);
                }
            }
        });
    }

    @Override
    protected void initData() {
        backActivity();

        // Both values are string extras; a missing extra gives null, which String.format prints as
        // "null".
        tv_total.setText(String.format("得分：%s", getIntent().getStringExtra("score")));
        tv_aveger.setText(String.format("当前已抽检第%s个", getIntent().getStringExtra("count")));
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_inspection_next;
    }

    @Override
    public boolean isBlackStateTextColor() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans and results for any other request code are ignored.
        if (requestCode == 0x1235 && resultCode == Activity.RESULT_OK) {
            //处理扫描结果
            if (null != data) {
                String content = data.getStringExtra(DECODED_CONTENT_KEY);
                // A null or empty decoded text ends handling without any message.
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                Log.e("MainActivity", "content = " + content);

                // The request needs the user's id, so without a logged-in user it stops after the
                // toast.
                if (HttpUtils.sUserInfo == null) {
                    ToastUtils.showToast(this, "获取用户信息失败，请重新登录");
                    return;
                }
                LoadingDialog.showLoadingDialog(this);
                HttpUtils.getInstance().toPOSTAsy("https://service.example/api/checktreecode",
                        HttpHelper.getCheckTreeCode(HttpUtils.sUserInfo.user_id, content), this,
                        new HttpUtils.ResultCallback() {
                            @Override
                            public void onError(Exception e) {
                                // Only the dialog is dismissed; a network failure shows no message
                                // to the user.
                                LoadingDialog.dismissLoadingDialog();
                            }

                            @Override
                            public void onResponse(String data) {
                                LoadingDialog.dismissLoadingDialog();
                                // An unparseable reply gives null and is dropped silently.
                                CodeBean codeBean = GsonUtils.fromJson(data, CodeBean.class);
                                if (codeBean != null) {
                                    // Success alone is not enough: Data and its brand must both be
                                    // present before navigating; any missing part shows the server
                                    // Message instead.
                                    if (codeBean.Successed && codeBean.Data != null && codeBean.Data.brand != null) {
                                        Intent intent = new Intent(InspectionNextActivity.this, InspectionActivity.class);
                                        intent.putExtra("brand_id", codeBean.Data.brand.brand_id);
                                        startActivity(intent);
                                        // Finishing replaces this screen with the inspection for
                                        // the newly scanned brand, so Back does not return here.
                                        finish();
                                    } else {
                                        ToastUtils.showToast(InspectionNextActivity.this, codeBean.Message);
                                    }
                                }
                            }
                        });

            }
        }
    }
}
