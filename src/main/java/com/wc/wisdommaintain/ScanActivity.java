/*
 * Offers two actions for the brand_id passed in the intent: opening HistoryActivity, or submitting
 * a job through JobSubActivity with flag 0. Submission is allowed only for "物业" users.
 */
package com.wc.wisdommaintain;

import android.content.Intent;
import android.view.View;

import com.wc.utils.ToastUtils;
import com.wc.wisdommaintain.http.HttpUtils;

public class ScanActivity extends BaseActivity {
    @Override
    protected void initView() {
        // Read once and made final so both listeners can pass it on unchanged, including null when
        // the extra is absent.
        final String brand_id = getIntent().getStringExtra("brand_id");
        findViewById(R.id.tv_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ScanActivity.this, HistoryActivity.class);
                intent.putExtra("brand_id", brand_id);
                startActivity(intent);
            }
        });
        findViewById(R.id.tv_sub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null user or any other type only gets a toast, and no screen opens.
                if (HttpUtils.sUserInfo != null && "物业".equals(HttpUtils.sUserInfo.type)) {
                    Intent intent = new Intent(ScanActivity.this, JobSubActivity.class);
                    intent.putExtra("flag", 0);
                    intent.putExtra("brand_id", brand_id);
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(ScanActivity.this, "不能提交工单");
                }
            }
        });
    }

    @Override
    protected void initData() {
        backActivity();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_scan;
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
