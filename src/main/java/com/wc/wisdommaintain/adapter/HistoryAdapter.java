/*
 * Binds history order records into item_history rows, showing an image, title, question and date.
 * Tapping a row opens OrderDetailActivity for that order with the flag "0".
 */
package com.wc.wisdommaintain.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wc.publiclib.utils.GlideApp;
import com.wc.wisdommaintain.OrderDetailActivity;
import com.wc.wisdommaintain.R;
import com.wc.wisdommaintain.bean.HistoryBean;
import com.wc.wisdommaintain.http.HttpHelper;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * The list is used as passed, not copied, so changes to it show only after the caller notifies
     * the adapter.
     */
    private List<HistoryBean.DataBean.OrdersBean> mData;

    public HistoryAdapter(Context context, List<HistoryBean.DataBean.OrdersBean> data) {
        mContext = context;
        mData = data;
        mInflater = LayoutInflater.from(mContext);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final HistoryBean.DataBean.OrdersBean dataBean = mData.get(position);
        // The image URL is HttpHelper.getBaseUrl() followed directly by file_path, so file_path is
        // used as a path relative to that base.
        GlideApp.with(mContext).load(HttpHelper.getBaseUrl() + dataBean.file_path).into(holder.iv_img);
        holder.tv_title.setText(dataBean.title);
        holder.tv_sub_title.setText(dataBean.question);
        holder.tv_time.setText(dataBean.date);

        // The listener is set again on every bind because holders are recycled. It captures this
        // position's record, so a reused row opens the right order.
        holder.item_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OrderDetailActivity.class);
                intent.putExtra("order_id", dataBean.order_id);
                // The flag is passed as the String "0" rather than an int.
                intent.putExtra("flag", "0");
                mContext.startActivity(intent);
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
        TextView tv_title, tv_time, tv_sub_title;
        View item_view;

        ViewHolder(View itemView) {
            super(itemView);

            item_view = itemView;
            iv_img = itemView.findViewById(R.id.iv_img);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_sub_title = itemView.findViewById(R.id.tv_sub_title);
        }
    }

}
