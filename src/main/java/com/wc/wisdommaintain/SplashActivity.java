/*
 * Chooses the first screen at launch. The stored token string is parsed as a LoginBean. A
 * successful reply with data is put into HttpUtils.sUserInfo and MainActivity opens; anything
 * else, including an empty or unparseable token, opens LoginActivity. The splash then finishes at
 * once.
 */
package com.wc.wisdommaintain;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.wc.publiclib.utils.GsonUtils;
import com.wc.wisdommaintain.bean.LoginBean;
import com.wc.wisdommaintain.http.HttpUtils;
import com.wc.wisdommaintain.utils.SharedPreferencesUtils;

/**
 * Launcher: a stored login reply (setToken) restores the session and opens the main tabs,
 * otherwise the login screen opens.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fromJson returns null for an empty or malformed token, which falls through to the login
        // screen.
        LoginBean bean = GsonUtils.fromJson(SharedPreferencesUtils.getInstance().getToken(), LoginBean.class);
        if (bean != null && bean.Successed && bean.Data != null) {
            // Other screens read the user from this static field; ScanFragment, for one, refuses
            // to scan without it.
            HttpUtils.sUserInfo = bean.Data;
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }
}
