/*
 * Changes the logged-in user's password. initView binds the three inputs, and initData wires the
 * back action and a submit handler. The handler checks, in order, the old password, new password,
 * confirmation, their match, connectivity and the cached user before posting user id, old and new
 * password. A missing cached user and a successful response both end the session the same way:
 * open login, overwrite the stored token, finish the main activity, call clearActivity, then
 * finish this screen. A loading dialog covers the request and is dismissed in both callbacks.
 */
package com.wc.wisdommaintain;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.wc.publiclib.utils.GsonUtils;
import com.wc.publiclib.utils.NetworkUtils;
import com.wc.publiclib.widget.AndroidBug5497Workaround;
import com.wc.publiclib.widget.LoadingDialog;
import com.wc.utils.ToastUtils;
import com.wc.wisdommaintain.bean.BaseBean;
import com.wc.wisdommaintain.http.HttpHelper;
import com.wc.wisdommaintain.http.HttpUtils;
import com.wc.wisdommaintain.utils.SharedPreferencesUtils;

public class EditPasswordActivity extends BaseActivity {

    private EditText tv_password_old, tv_password_new, tv_password_new_re;

    @Override
    protected void initView() {
        AndroidBug5497Workaround.assistActivity(findViewById(android.R.id.content));
        tv_password_old = findViewById(R.id.tv_password_old);
        tv_password_new = findViewById(R.id.tv_password_new);
        tv_password_new_re = findViewById(R.id.tv_password_new_re);
    }

    @Override
    protected void initData() {
        backActivity();

        findViewById(R.id.tv_submission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inputs are trimmed, so whitespace-only input counts as empty and " abc " is sent
                // as "abc".
                String old = tv_password_old.getText().toString().trim();
                if(TextUtils.isEmpty(old)){
                    ToastUtils.showToast(EditPasswordActivity.this, "请输入旧密码");
                    return;
                }
                final String newStr = tv_password_new.getText().toString().trim();
                if(TextUtils.isEmpty(newStr)){
                    ToastUtils.showToast(EditPasswordActivity.this, "请输入新密码");
                    return;
                }
                String newRe = tv_password_new_re.getText().toString().trim();
                if(TextUtils.isEmpty(newRe)){
                    ToastUtils.showToast(EditPasswordActivity.this, "请确认新密码");
                    return;
                }
                // TextUtils.equals compares content, so two separately typed strings with the same
                // characters pass.
                if(!TextUtils.equals(newStr, newRe)){
                    ToastUtils.showToast(EditPasswordActivity.this, "请保持输入的新密码与确认新密码一致");
                    return;
                }

                if (!NetworkUtils.isConnected(EditPasswordActivity.this)) {
                    ToastUtils.showToast(EditPasswordActivity.this, "当前网络状态不佳，请稍后再试");
                    return;
                }

                // sUserInfo is a static cache shared with other screens; without it there is no
                // user_id to send, so the user is sent back to log in.
                if(HttpUtils.sUserInfo == null){
                    ToastUtils.showToast(EditPasswordActivity.this, "获取用户信息失败，请重新登录");
                    jumpActivity(LoginActivity.class);
                    // Overwriting the stored token drops the saved login before the activity stack
                    // is cleared.
                    SharedPreferencesUtils.getInstance().setToken("");
                    Activity activity = BaseApplication.getInstance().getMainActivity();
                    if(activity != null){
                        activity.finish();
                    }
                    BaseApplication.getInstance().clearActivity();
                    finish();
                    return;
                }

                LoadingDialog.showLoadingDialog(EditPasswordActivity.this);
                // Inside onClick, this is the anonymous click listener, not the activity, so the
                // listener is what gets passed as the third argument.
                HttpUtils.getInstance().toPOSTAsy("https://garden.example/api/changepassword", HttpHelper.getChangePassword(HttpUtils.sUserInfo.user_id, old, newStr), this, new HttpUtils.ResultCallback() {
                    @Override
                    public void onError(Exception e) {
                        // The dialog is dismissed first on both paths so it never stays up after
                        // the request ends.
                        LoadingDialog.dismissLoadingDialog();
                        ToastUtils.showToast(EditPasswordActivity.this, "修改失败，请稍后再试");
                    }

                    @Override
                    public void onResponse(String result) {
                        LoadingDialog.dismissLoadingDialog();
                        BaseBean bean = GsonUtils.fromJson(result, BaseBean.class);
                        // A null parse result or Successed false leaves the user on this screen to
                        // retry.
                        if(bean != null && bean.Successed){
                            jumpActivity(LoginActivity.class);
                            SharedPreferencesUtils.getInstance().setToken("");
                            Activity activity = BaseApplication.getInstance().getMainActivity();
                            if(activity != null){
                                activity.finish();
                            }
                            BaseApplication.getInstance().clearActivity();
                            finish();
                        }
                        // This toast runs on success too, after the logout steps, showing the
                        // server's Message; only a null parse shows the fixed failure text.
                        ToastUtils.showToast(EditPasswordActivity.this, "" + (bean == null ? "修改失败" : bean.Message));
                    }
                });

            }
        });

    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_edit_password;
    }

    @Override
    public boolean isBlackStateTextColor() {
        return true;
    }
}
