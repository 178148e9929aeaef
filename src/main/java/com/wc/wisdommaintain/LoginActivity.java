/*
 * Login screen where both the login button and the keyboard's Go action run login. login checks
 * the account, the password and network connectivity before posting the credentials. On success,
 * the whole response body is stored as the token and the parsed user is placed in
 * HttpUtils.sUserInfo. Other screens read user_id from that field. The counter tokenOutInt is
 * reset, MainActivity opens and this screen finishes.
 */
package com.wc.wisdommaintain;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.wc.publiclib.utils.GsonUtils;
import com.wc.publiclib.utils.NetworkUtils;
import com.wc.publiclib.widget.AndroidBug5497Workaround;
import com.wc.publiclib.widget.LoadingDialog;
import com.wc.utils.ToastUtils;
import com.wc.wisdommaintain.bean.LoginBean;
import com.wc.wisdommaintain.http.HttpHelper;
import com.wc.wisdommaintain.http.HttpUtils;
import com.wc.wisdommaintain.utils.SharedPreferencesUtils;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {


    private EditText tv_account;
    private EditText tv_password;
    private TextView tv_login;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        tv_account = findViewById(R.id.tv_account);
        tv_password = findViewById(R.id.tv_password);
        tv_login = findViewById(R.id.tv_login);
        tv_login.setOnClickListener(this);
        //软键盘完成事件
        tv_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go action triggers login, and returning false lets the editor's default
                // handling of the action continue.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    login();
                }
                return false;
            }
        });
        //解决输入法挡住底部按钮问题
        AndroidBug5497Workaround.assistActivity(findViewById(android.R.id.content));
    }


    @Override
    public void onClick(View v) {
        // tv_login is the only view registered with this listener.
        switch (v.getId()) {
            case R.id.tv_login:
                login();
                break;
        }
    }

    private void login() {
        // Trimming makes whitespace-only input count as empty.
        String account = tv_account.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showToast(this, "请输入账号");
            return;
        }

        String password = tv_password.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(this, "请输入密码");
            return;
        }

        // Connectivity is checked before the loading dialog appears, so an offline tap only shows
        // a toast.
        if (!NetworkUtils.isConnected(this)) {
            ToastUtils.showToast(this, "当前网络状态不佳，请稍后再试");
            return;
        }

        LoadingDialog.showLoadingDialog(this);
        HttpUtils.getInstance().toPOSTAsy("https://service.example/api/userlogin",
                HttpHelper.getLogin(account, password), this,
                new HttpUtils.ResultCallback() {
                    @Override
                    public void onError(Exception e) {
                        // Any request failure reaches this branch with one fixed message, whatever
                        // the exception.
                        LoadingDialog.dismissLoadingDialog();
                        ToastUtils.showToast(LoginActivity.this, "登录失败，网络请求失败！");
                    }

                    @Override
                    public void onResponse(String data) {
                        LoadingDialog.dismissLoadingDialog();
                        LoginBean loginBean = GsonUtils.fromJson(data, LoginBean.class);
                        // An unparseable reply gives null and is ignored without feedback.
                        if (loginBean != null) {
                            if (loginBean.Successed && loginBean.Data != null) {
                                // The raw JSON response, not a single field, is what gets saved as
                                // the token.
                                SharedPreferencesUtils.getInstance().setToken(data);
                                HttpUtils.sUserInfo = loginBean.Data;
                                jumpActivity(MainActivity.class);
                                // tokenOutInt is set back to 0 after each successful login.
                                HttpUtils.tokenOutInt = 0;
                                finish();
                            } else {
                                // A rejected login shows the server's Message and keeps the user
                                // on this screen.
                                ToastUtils.showToast(LoginActivity.this, loginBean.Message);
                            }
                        }
                    }
                });
    }

    @Override
    public boolean isBlackStateTextColor() {
        return true;
    }
}
