/*
 * Lists meeting types in a RecyclerView. initView attaches an adapter over an empty list, then
 * posts the user id if a user is logged in. A successful reply replaces the list contents and
 * notifies the adapter, while errors and missing data leave the list as it was.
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
import com.wc.wisdommaintain.R;
import com.wc.wisdommaintain.adapter.MeetingAdapter;
import com.wc.wisdommaintain.bean.MeetingBean;
import com.wc.wisdommaintain.http.HttpHelper;
import com.wc.wisdommaintain.http.HttpUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoFragment  extends BaseFragment {

    private RecyclerView recycler_view;
    private MeetingAdapter mAdapter;
    private List<MeetingBean.DataBean.MeetingDataBean> mData;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        recycler_view = view.findViewById(R.id.recycler_view);
        // The adapter is given this list, and later updates change its contents in place rather
        // than replacing the field.
        mData = new ArrayList<>();
        mAdapter = new MeetingAdapter(getContext(), mData);
        recycler_view.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler_view.setAdapter(mAdapter);

        // Without user info no request is made, and the list stays empty.
        if (HttpUtils.sUserInfo == null) {
            return;
        }

        // Request parameters come from HttpHelper.getOrderOption, built from the user id alone.
        HttpUtils.getInstance().toPOSTAsy(
                "https://garden.example/api/getmeetingtype",
                HttpHelper.getOrderOption(HttpUtils.sUserInfo.user_id),
                PhotoFragment.this,
                new HttpUtils.ResultCallback() {
                    // Network errors are ignored; the list keeps its current contents.
                    @Override
                    public void onError(Exception e) {

                    }

                    @Override
                    public void onResponse(String result) {
                        MeetingBean bean = GsonUtils.fromJson(result, MeetingBean.class);
                        if (bean != null) {
                            if (bean.Successed) {
                                // Only a successful reply carrying a meeting list changes the
                                // data. clear followed by addAll keeps the same list object and
                                // swaps its rows.
                                if (bean.Data != null && bean.Data.meeting != null) {
                                    mData.clear();
                                    mData.addAll(bean.Data.meeting);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                });
    }
}
