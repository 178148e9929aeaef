/*
 * Shows one page of orders for the current user. setFlag selects which list is requested and must
 * be called before the view is created. initView attaches the adapter and calls refresh, which
 * posts the user id with flag + 1 and replaces the shown rows from the reply.
 */
package com.wc.wisdommaintain.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wc.publiclib.base.BaseFragment;
import com.wc.publiclib.utils.GsonUtils;
import com.wc.utils.ToastUtils;
import com.wc.wisdommaintain.R;
import com.wc.wisdommaintain.adapter.TaskListAdapter;
import com.wc.wisdommaintain.bean.TaskListBean;
import com.wc.wisdommaintain.http.HttpHelper;
import com.wc.wisdommaintain.http.HttpUtils;

import java.util.ArrayList;
import java.util.List;

public class TaskListFragment extends BaseFragment {

    private RecyclerView recycler_view;
    private TaskListAdapter mAdapter;
    private List<TaskListBean.DataBean.OrdersBean> mData;

    /**
     * Zero-based list selector, sent to the server as flag + 1; for example, 0 becomes "1" and 2
     * becomes "3". It is 0 when setFlag is never called.
     */
    private int flag;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task_list, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        recycler_view = view.findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(getContext()));
        mData = new ArrayList<>();
        mAdapter = new TaskListAdapter(getContext(), mData);
        recycler_view.setAdapter(mAdapter);
        refresh();
    }

    /**
     * Overrides BaseFragment's refresh. Each call replaces the whole list instead of appending to
     * it.
     */
    @Override
    public void refresh() {
        // Without user info only a toast is shown, and the list keeps its rows.
        if (HttpUtils.sUserInfo == null) {
            ToastUtils.showToast(getContext(), "获取用户信息失败，请重新登录");
            return;
        }
        HttpUtils.getInstance().toPOSTAsy(
                "https://garden.example/api/getorderlist",
                HttpHelper.getOrderList(HttpUtils.sUserInfo.user_id, String.valueOf(flag + 1)),
                TaskListFragment.this,
                new HttpUtils.ResultCallback() {
                    @Override
                    public void onError(Exception e) {
                        // On a network failure the previous rows stay on screen.
                        ToastUtils.showToast(getContext(), "网络请求失败，请稍后再试");
                    }

                    @Override
                    public void onResponse(String result) {
                        TaskListBean bean = GsonUtils.fromJson(result, TaskListBean.class);
                        if (bean != null) {
                            // Any parsed reply clears the list first, so an unsuccessful or empty
                            // reply leaves the screen empty. Only a null parse result keeps the
                            // old rows.
                            mData.clear();
                            if (bean.Successed) {
                                if (bean.Data != null && bean.Data.orders != null) {
                                    mData.addAll(bean.Data.orders);
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Returns this for chaining at creation. The value only affects refresh calls made after it is
     * set.
     */
    public TaskListFragment setFlag(int flag) {
        this.flag = flag;
        return this;
    }
}
