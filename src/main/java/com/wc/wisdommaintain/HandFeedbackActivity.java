/*
 * Lets the user submit a written handling result for an order, either as passed or as not passed.
 * Both buttons call upload with a flag that picks the status code. The brand and order ids come
 * from the launching intent, and the request parameters are built by HttpHelper.getSubmitOrder. A
 * successful reply toasts, broadcasts on RxBus and finishes; a missing user logs the user out
 * instead of sending.
 */
package com.wc.wisdommaintain;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.wc.publiclib.rxbus.RxBus;
import com.wc.publiclib.utils.GsonUtils;
import com.wc.publiclib.widget.AndroidBug5497Workaround;
import com.wc.publiclib.widget.LoadingDialog;
import com.wc.utils.ToastUtils;
import com.wc.wisdommaintain.bean.JobSubBean;
import com.wc.wisdommaintain.http.HttpHelper;
import com.wc.wisdommaintain.http.HttpUtils;
import com.wc.wisdommaintain.utils.RxBusCode;
import com.wc.wisdommaintain.utils.SharedPreferencesUtils;

public class HandFeedbackActivity extends BaseActivity {

    private EditText et_question;

    @Override
    protected void initView() {
        et_question = findViewById(R.id.et_question);
        AndroidBug5497Workaround.assistActivity(findViewById(android.R.id.content));
        findViewById(R.id.tv_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true maps to status "3" in upload; false, from the other button, maps to "4".
                upload(true);
            }
        });
        findViewById(R.id.tv_upload_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload(false);
            }
        });
    }

    private void upload(boolean isTongGuo) {
        String feedback = et_question.getText().toString().trim();
        // An empty or whitespace-only text stops here, before the intent extras are read.
        if (TextUtils.isEmpty(feedback)) {
            ToastUtils.showToast(this, "请输入反馈内容");
            return;
        }
        // Missing extras come back as null and are handed to getSubmitOrder unchanged; the two
        // other arguments given as null go in the same way.
        String brand_id = getIntent().getStringExtra("brand_id");
        String order_id = getIntent().getStringExtra("order_id");
        String status = isTongGuo ? "3" : "4";
        // Missing user info forces a logout, as on the other screens.
        if (HttpUtils.sUserInfo == null) {
            ToastUtils.showToast(this, "获取用户信息失败，请重新登录");
            // Logout sequence: open the login screen, set the stored token to an empty string,
            // finish the main activity if one is registered, call clearActivity on the
            // application, then close this screen.
            jumpActivity(LoginActivity.class);
            SharedPreferencesUtils.getInstance().setToken("");
            Activity activity = BaseApplication.getInstance().getMainActivity();
            if (activity != null) {
                activity.finish();
            }
            BaseApplication.getInstance().clearActivity();
            finish();
            return;
        }
        LoadingDialog.showLoadingDialog(this);
        // The trimmed text goes in as the feedback argument with the chosen status code alongside
        // it; the loading dialog shown just before is closed first in both callbacks.
        HttpUtils.getInstance().toPOSTAsy("https://garden.example/api/submitorder", HttpHelper.getSubmitOrder(brand_id, order_id, HttpUtils.sUserInfo.user_id, null, status, feedback, null), this, new HttpUtils.ResultCallback() {

            @Override
            public void onError(Exception e) {
                LoadingDialog.dismissLoadingDialog();
                ToastUtils.showToast(HandFeedbackActivity.this, "提交失败，请稍后再试");
            }

            @Override
            public void onResponse(String result) {
                LoadingDialog.dismissLoadingDialog();
                JobSubBean bean = GsonUtils.fromJson(result, JobSubBean.class);
                if (bean != null) {
                    // Only a reply with Successed set and non-null Data counts as done; otherwise
                    // the server's Message is shown, or the generic failure text if Message is
                    // empty.
                    if (bean.Successed && bean.Data != null) {
                        ToastUtils.showToast(HandFeedbackActivity.this, "上传成功");
                        // Sends RXBUS_CODE_SUBMIT_ORDER on the default RxBus before finishing, so
                        // subscribers elsewhere can react to the submitted order.
                        RxBus.getDefault().send(RxBusCode.RXBUS_CODE_SUBMIT_ORDER);
                        finish();
                    } else {
                        if (TextUtils.isEmpty(bean.Message)) {
                            ToastUtils.showToast(HandFeedbackActivity.this, "提交失败，请稍后再试");
                        } else {
                            ToastUtils.showToast(HandFeedbackActivity.this, bean.Message);
                        }
                    }
                } else {
                    ToastUtils.showToast(HandFeedbackActivity.this, "提交失败，请稍后再试");
                }
            }
        });
    }

    @Override
    protected void initData() {
        backActivity();
        setTitleName("处理反馈");
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_hand_feedback;
    }

    @Override
    public boolean isBlackStateTextColor() {
        return true;
    }
}
