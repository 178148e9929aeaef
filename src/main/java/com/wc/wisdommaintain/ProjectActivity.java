/*
 * Shows the logged-in user's detail text, or an empty string when no user is stored; the TextView
 * is looked up in initData.
 */
package com.wc.wisdommaintain;

import android.widget.TextView;

import com.wc.wisdommaintain.http.HttpUtils;

public class ProjectActivity extends BaseActivity {
    private TextView tv_detail;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_project;
    }

    /**
     * 状态栏字体颜色是黑色还是白色
     * true-黑色字体
     * false-白色字体
     */
    @Override
    public boolean isBlackStateTextColor() {
        return true;
    }

    @Override
    protected void initData() {
        backActivity();
        tv_detail = findViewById(R.id.tv_detail);
        tv_detail.setText(HttpUtils.sUserInfo == null?"":HttpUtils.sUserInfo.detail);
    }
}
