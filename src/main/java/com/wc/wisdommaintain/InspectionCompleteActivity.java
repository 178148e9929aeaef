/*
 * Displays the total and average score passed in the "total" and "aveger" intent extras, each
 * behind a fixed label.
 */
package com.wc.wisdommaintain;

import android.widget.TextView;

public class InspectionCompleteActivity extends BaseActivity {
    private TextView tv_total, tv_aveger;

    @Override
    protected void initView() {
        tv_total = findViewById(R.id.tv_total);
        tv_aveger = findViewById(R.id.tv_aveger);
    }

    @Override
    protected void initData() {
        backActivity();
        // A missing extra is formatted by %s as the text "null".
        tv_total.setText(String.format("总分：%s", getIntent().getStringExtra("total")));
        tv_aveger.setText(String.format("平均分：%s", getIntent().getStringExtra("aveger")));
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_inspection_complete;
    }

    @Override
    public boolean isBlackStateTextColor() {
        return true;
    }
}
