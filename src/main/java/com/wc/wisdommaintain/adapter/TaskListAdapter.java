/*
 * Binds work orders into item_task_list rows. The action label tv_go and what its tap does depend
 * on the order's status and on whether the user's type is "物业" (isProperty). For statuses "1" and
 * "4", other users go to JobSubActivity and "物业" users get a toast. For "2" and "5", "物业" users go
 * to HandFeedbackActivity and others get a toast. Status "3" has no action. upload posts an
 * advanced status and, on success, sends RXBUS_CODE_SUBMIT_ORDER, which TaskListActivity handles
 * by refreshing its pages.
 */
package com.wc.wisdommaintain.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wc.publiclib.rxbus.RxBus;
import com.wc.publiclib.utils.GlideApp;
import com.wc.publiclib.utils.GsonUtils;
import com.wc.publiclib.widget.LoadingDialog;
import com.wc.utils.ToastUtils;
import com.wc.wisdommaintain.HandFeedbackActivity;
import com.wc.wisdommaintain.JobSubActivity;
import com.wc.wisdommaintain.OrderDetailActivity;
import com.wc.wisdommaintain.R;
import com.wc.wisdommaintain.bean.JobSubBean;
import com.wc.wisdommaintain.bean.TaskListBean;
import com.wc.wisdommaintain.http.HttpHelper;
import com.wc.wisdommaintain.http.HttpUtils;
import com.wc.wisdommaintain.utils.RxBusCode;

import java.util.List;

public class TaskListAdapter extends RecyclerView.Adapter<TaskListAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private Context mContext;
    private List<TaskListBean.DataBean.OrdersBean> mData;

    /**
     * This is read once in the constructor, so a user change is seen only by a new adapter.
     */
    private boolean isProperty;

    public TaskListAdapter(Context context, List<TaskListBean.DataBean.OrdersBean> data) {
        mContext = context;
        mData = data;
        mInflater = LayoutInflater.from(mContext);

        // If sUserInfo is null, the result is false. Calling equals on the literal also gives
        // false when type is null.
        isProperty = (HttpUtils.sUserInfo != null && "物业".equals(HttpUtils.sUserInfo.type));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_task_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final TaskListBean.DataBean.OrdersBean dataBean = mData.get(position);
        GlideApp.with(mContext).load(HttpHelper.getBaseUrl() + dataBean.file_path).into(holder.iv_img);
        holder.tv_title.setText(dataBean.title);
        holder.tv_time.setText(dataBean.date);

        // Each handled case sets both the text and the listener, because holders are reused and a
        // row must not keep another order's action.
        switch (dataBean.status) {
            case "1":
                if (isProperty)
                    holder.tv_go.setText("待处理");
                else
                    holder.tv_go.setText("去处理");

                holder.tv_go.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isProperty) {
                            ToastUtils.showToast(mContext, "不能处理工单");
                        } else {
                            Intent intent = new Intent(mContext, JobSubActivity.class);
                            // Here the flag is the int 1. The row click below sends the same key
                            // as a String.
                            intent.putExtra("flag", 1);
                            intent.putExtra("order_id", dataBean.order_id);
                            // Status is passed on unchanged so that the next screen knows whether
                            // this is a first pass ("1") or a redo ("4").
                            intent.putExtra("status", dataBean.status);
                            mContext.startActivity(intent);
                        }
                    }
                });
                break;
            case "2":
                if (isProperty)
                    holder.tv_go.setText("待审核");
                else
                    holder.tv_go.setText("已处理");

                holder.tv_go.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isProperty) {
                            Intent intent = new Intent(mContext, HandFeedbackActivity.class);
                            intent.putExtra("flag", 1);
                            intent.putExtra("order_id", dataBean.order_id);
                            intent.putExtra("status", dataBean.status);
                            mContext.startActivity(intent);
                        } else {
                            ToastUtils.showToast(mContext, "该工单已处理");
                        }
                    }
                });
                break;
            case "3":
                holder.tv_go.setText("已通过");
                // Clearing the listener drops any action left on this recycled holder from an
                // earlier row.
                holder.tv_go.setOnClickListener(null);
                break;
            case "4":
                if (isProperty) {
                    holder.tv_go.setText("未通过");
                } else {
                    holder.tv_go.setText("重新处理");
                }

                holder.tv_go.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isProperty) {
                            ToastUtils.showToast(mContext, "该工单已处理");
                        } else {
                            Intent intent = new Intent(mContext, JobSubActivity.class);
                            intent.putExtra("flag", 1);
                            intent.putExtra("order_id", dataBean.order_id);
                            intent.putExtra("status", dataBean.status);
                            mContext.startActivity(intent);
                        }
                    }
                });
                break;
            case "5":
                if (isProperty)
                    holder.tv_go.setText("待审核");
                else
                    holder.tv_go.setText("已处理");

                holder.tv_go.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isProperty) {
                            Intent intent = new Intent(mContext, HandFeedbackActivity.class);
                            intent.putExtra("flag", 1);
                            intent.putExtra("order_id", dataBean.order_id);
                            intent.putExtra("status", dataBean.status);
                            mContext.startActivity(intent);
                        } else {
                            ToastUtils.showToast(mContext, "该工单已处理");
                        }
                    }
                });
                break;
        }
        holder.tv_go.requestLayout();

        holder.item_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OrderDetailActivity.class);
                intent.putExtra("order_id", dataBean.order_id);
                // The flag carries the order's status string, for example "2".
                intent.putExtra("flag", dataBean.status);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Advances the status before posting: "1" is sent as "2", and "2" is sent as "3". For example,
     * an order in status "1" is submitted with "2". Null, empty or any other status is sent as it
     * is.
     */
    private void upload(String order_id, String status) {
        if (!TextUtils.isEmpty(status)) {
            switch (status) {
                case "1":
                    status = "2";
                    break;
                case "2":
                    status = "3";
                    break;
            }
        }

        // The dialog opens before the request, and both callbacks dismiss it before anything else.
        LoadingDialog.showLoadingDialog(mContext);
        // HttpUtils.sUserInfo.user_id is read directly, so a logged-in user is required here,
        // unlike the constructor's null-tolerant check.
        HttpUtils.getInstance().toPOSTAsy("https://maintain-server.example/api/submitorder", HttpHelper.getSubmitOrder(null, order_id, HttpUtils.sUserInfo.user_id,
                null, status, null, null), TaskListAdapter.this, new HttpUtils.ResultCallback() {
            @Override
            public void onError(Exception e) {
                LoadingDialog.dismissLoadingDialog();
                ToastUtils.showToast(mContext, "提交失败，请稍后再试");
            }

            @Override
            public void onResponse(String result) {
                LoadingDialog.dismissLoadingDialog();
                JobSubBean bean = GsonUtils.fromJson(result, JobSubBean.class);
                if (bean != null) {
                    // A submit succeeds only if Successed is true and Data is not null. Otherwise
                    // the server's Message is shown when it is non-empty, and the generic failure
                    // text when it is not.
                    if (bean.Successed && bean.Data != null) {
                        ToastUtils.showToast(mContext, "提交成功");
                        // This broadcast reaches TaskListActivity.submitOrder, which refreshes
                        // every page so the new status shows.
                        RxBus.getDefault().send(RxBusCode.RXBUS_CODE_SUBMIT_ORDER);
                    } else {
                        if (TextUtils.isEmpty(bean.Message)) {
                            ToastUtils.showToast(mContext, "提交失败，请稍后再试");
                        } else {
                            ToastUtils.showToast(mContext, bean.Message);
                        }
                    }
                } else {
                    ToastUtils.showToast(mContext, "提交失败，请稍后再试");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mData == null ? 0 : mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_img;
        TextView tv_title, tv_time, tv_go;
        View item_view;

        ViewHolder(View itemView) {
            super(itemView);

            item_view = itemView;
            iv_img = itemView.findViewById(R.id.iv_img);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_go = itemView.findViewById(R.id.tv_go);
        }
    }

}
