package com.wc.wisdommaintain;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/**
 * Base of every screen: sets the layout, then initView and initData; keeps itself in
 * BaseApplication's list while it lives and drives the shared title bar (layout_title_bar).
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract int getLayoutResID();

    protected void initView() {
    }

    protected void initData() {
    }

    /**
     * 状态栏字体颜色是黑色还是白色
     * true-黑色字体
     * false-白色字体
     */
    public boolean isBlackStateTextColor() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added here and removed in onDestroy, so the application's list holds only live screens.
        BaseApplication.getInstance().addActivity(this);
        // The light status bar flag exists only from API 23. Older versions keep the default bar
        // even when black text is asked for.
        if (isBlackStateTextColor() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(Color.WHITE);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Must come before setTitleName, initView and initData, which look up views in this
        // layout.
        setContentView(getLayoutResID());
        // The title bar shows the activity's label until setTitleName replaces it.
        setTitleName(String.valueOf(getTitle()));
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication.getInstance().removeActivity(this);
    }

    protected void jumpActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * The title bar's back button finishes this screen.
     */
    protected void backActivity() {
        // Call after setContentView, and only in layouts that contain tv_title_back. Otherwise
        // findViewById returns null.
        findViewById(R.id.tv_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void setTitleName(String name) {
        TextView title = findViewById(R.id.tv_title_name);
        // A layout without the title bar just skips the title.
        if (title != null) {
            title.setText(name);
        }
    }
}
