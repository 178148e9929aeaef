/*
 * Shows a list of past orders for one brand, fetched once when the screen is set up. The list
 * mData is handed to HistoryAdapter when the adapter is created, and the request callback appends
 * the returned orders to it and notifies the adapter.
 */
package com.wc.wisdommaintain;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.wc.publiclib.utils.GsonUtils;
import com.wc.publiclib.widget.LoadingDialog;
import com.wc.utils.ToastUtils;
import com.wc.wisdommaintain.adapter.HistoryAdapter;
import com.wc.wisdommaintain.bean.HistoryBean;
import com.wc.wisdommaintain.http.HttpHelper;
import com.wc.wisdommaintain.http.HttpUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends BaseActivity {
    private RecyclerView recycler_view;
    private HistoryAdapter mAdapter;
    private List<HistoryBean.DataBean.OrdersBean> mData;

    @Override
    protected void initView() {
        recycler_view = findViewById(R.id.recycler_view);
    }

    @Override
    protected void initData() {
        backActivity();
        // The adapter is attached before the user check, so an empty list is still shown when the
        // request is skipped for missing user info.
        mData = new ArrayList<>();
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new HistoryAdapter(this, mData);
        recycler_view.setAdapter(mAdapter);

        String brand_id = getIntent().getStringExtra("brand_id");
        if (HttpUtils.sUserInfo == null) {
            ToastUtils.showToast(this, "获取用户信息失败，请重新登录");
            return;
        }
        LoadingDialog.showLoadingDialog(this);
        // brand_id comes from the launching intent and is null if that extra was not set.
        HttpUtils.getInstance().toPOSTAsy("https://garden.example/api/gethistoryorder", HttpHelper.getHistoryOrder(HttpUtils.sUserInfo.user_id, brand_id), this, new HttpUtils.ResultCallback() {

            @Override
            public void onError(Exception e) {
                LoadingDialog.dismissLoadingDialog();
                ToastUtils.showToast(HistoryActivity.this, "网络请求失败，请稍后再试");
            }

            @Override
            public void onResponse(String result) {
                LoadingDialog.dismissLoadingDialog();
                HistoryBean bean = GsonUtils.fromJson(result, HistoryBean.class);
                if (bean != null) {
                    // Orders are appended to whatever the list already holds. A body that fails to
                    // parse leaves the list unchanged and shows no message.
                    if (bean.Successed && bean.Data != null && bean.Data.orders != null) {
                        mData.addAll(bean.Data.orders);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showToast(HistoryActivity.this, bean.Message);
                    }
                }
            }
        });
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_history;
    }

    @Override
    public boolean isBlackStateTextColor() {
        return true;
    }
}
