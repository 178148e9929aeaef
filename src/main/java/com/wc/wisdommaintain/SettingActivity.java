/*
 * Settings screen whose one action opens EditPasswordActivity; initData sets up back navigation
 * through the base class's backActivity.
 */
package com.wc.wisdommaintain;

import android.content.Intent;
import android.view.View;

public class SettingActivity extends BaseActivity {
    @Override
    protected void initView() {
        findViewById(R.id.tv_edit_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingActivity.this, EditPasswordActivity.class));
            }
        });
    }

    @Override
    protected void initData() {
        backActivity();
    }


    @Override
    protected int getLayoutResID() {
        return R.layout.activity_setting;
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
}
