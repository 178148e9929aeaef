/*
 * Lists meeting records as item_meeting rows that show each meeting's name. Tapping a row opens
 * PhotoUpActivity with that meeting's meeting_id.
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

import com.wc.wisdommaintain.PhotoUpActivity;
import com.wc.wisdommaintain.R;
import com.wc.wisdommaintain.bean.MeetingBean;

import java.util.List;

public class MeetingAdapter extends RecyclerView.Adapter<MeetingAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * The list is used as passed, not copied.
     */
    private List<MeetingBean.DataBean.MeetingDataBean> mData;

    public MeetingAdapter(Context context, List<MeetingBean.DataBean.MeetingDataBean> data) {
        mContext = context;
        mData = data;
        mInflater = LayoutInflater.from(mContext);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_meeting, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final MeetingBean.DataBean.MeetingDataBean dataBean = mData.get(position);

        holder.tv_photo.setText(dataBean.name);

        // The listener is set on every bind because holders are recycled. It captures the record
        // for this position, so the meeting_id sent matches the row shown.
        holder.item_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PhotoUpActivity.class);
                intent.putExtra("meeting_id", dataBean.meeting_id);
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
        ImageView iv_icon;
        TextView tv_photo;
        View item_view;

        ViewHolder(View itemView) {
            super(itemView);

            item_view = itemView;
            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_photo = itemView.findViewById(R.id.tv_photo);
        }
    }
}
