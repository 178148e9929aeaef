/*
 * Shows one work order's details. It posts the current user's id and the order_id intent extra to
 * the order-info endpoint, parses the JSON reply into OrderInfoBean and copies its orderInfo into
 * the bound views. The feedback and worker sections are shown only when the order status is not
 * "1". Up to two worker pictures (pic_gr) and two property pictures (pic_wy) load through Glide,
 * and each opens full-size in ShowImageActivity when tapped.
 */
package com.wc.wisdommaintain;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wc.publiclib.utils.GlideApp;
import com.wc.publiclib.utils.GsonUtils;
import com.wc.utils.ToastUtils;
import com.wc.wisdommaintain.bean.OrderInfoBean;
import com.wc.wisdommaintain.http.HttpHelper;
import com.wc.wisdommaintain.http.HttpUtils;

public class OrderDetailActivity extends BaseActivity {
    /**
     * iv_jin and iv_yuan show the first and second pic_wy entries; iv_gr_jin and iv_gr_yuan do the
     * same for pic_gr.
     */
    private ImageView iv_jin;
    private ImageView iv_yuan;
    private TextView tv_order_number;
    private TextView tv_order_no;
    private TextView tv_city;
    private TextView tv_client;
    private TextView tv_project_name;
    private TextView tv_group;
    private TextView tv_position;
    private TextView tv_brand;
    private TextView tv_brand_name;
    private TextView tv_wy_name;
    private TextView tv_detail;
    private TextView tv_explain;
    private TextView tv_feedback;
    /**
     * ll_feedback and ll_gr are only ever made visible here, in setContent, when status is not
     * "1".
     */
    private View ll_feedback;
    private TextView tv_gr_name;
    private ImageView iv_gr_jin;
    private ImageView iv_gr_yuan;
    private View ll_gr;
    private TextView tv_order_comment;
    private TextView tv_comment;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_order_detail;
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

    @Override
    protected void initView() {
        iv_jin = findViewById(R.id.iv_jin);
        iv_yuan = findViewById(R.id.iv_yuan);

        tv_order_number = findViewById(R.id.tv_order_number);
        tv_order_no = findViewById(R.id.tv_order_no);
        tv_comment = findViewById(R.id.tv_comment);
        tv_city = findViewById(R.id.tv_city);
        tv_client = findViewById(R.id.tv_client);

        tv_project_name = findViewById(R.id.tv_project_name);
        tv_group = findViewById(R.id.tv_group);
        tv_position = findViewById(R.id.tv_position);
        tv_brand = findViewById(R.id.tv_brand);
        tv_brand_name = findViewById(R.id.tv_brand_name);
        tv_wy_name = findViewById(R.id.tv_wy_name);

        tv_detail = findViewById(R.id.tv_detail);
        tv_explain = findViewById(R.id.tv_explain);

        tv_feedback = findViewById(R.id.tv_feedback);

        ll_feedback = findViewById(R.id.ll_feedback);
        tv_gr_name = findViewById(R.id.tv_gr_name);
        iv_gr_jin = findViewById(R.id.iv_gr_jin);
        iv_gr_yuan = findViewById(R.id.iv_gr_yuan);
        ll_gr = findViewById(R.id.ll_gr);
        tv_order_comment = findViewById(R.id.tv_order_comment);
    }

    @Override
    protected void initData() {
        backActivity();
        String order_id = getIntent().getStringExtra("order_id");
        // Without a user there is no user id to send, so no request is made and the fields stay
        // empty.
        if (HttpUtils.sUserInfo == null) {
            ToastUtils.showToast(OrderDetailActivity.this, "获取用户信息失败，请重新登录");
            return;
        }
        // order_id is sent as read, even when the extra was missing. The callback receives the raw
        // response text.
        HttpUtils.getInstance().toPOSTAsy("https://app.example/api/getorderinfo", HttpHelper.getOrderInfo(HttpUtils.sUserInfo.user_id, order_id), this, new HttpUtils.ResultCallback() {

            @Override
            public void onResponse(String response) {
                OrderInfoBean bean = GsonUtils.fromJson(response, OrderInfoBean.class);
                // An unparsable reply gives a null bean and is dropped without a message. A reply
                // with Successed false or missing nested data also leaves the views blank.
                if (bean == null) {
                    return;
                }
                if (bean.Successed && bean.Data != null && bean.Data.orderInfo != null) {
                    setContent(bean.Data.orderInfo);
                }
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.showToast(OrderDetailActivity.this, "网络请求失败，请稍后再试");
            }

        });
    }

    /**
     * Text fields are copied one to one, except that category is shown in tv_brand.
     */
    private void setContent(OrderInfoBean.DataBean.OrderBean orderInfo) {
        tv_order_number.setText(orderInfo.number);
        tv_order_no.setText(orderInfo.order_no);
        tv_city.setText(orderInfo.city);
        tv_client.setText(orderInfo.client);
        tv_project_name.setText(orderInfo.project_name);

        tv_group.setText(orderInfo.group);
        tv_position.setText(orderInfo.position);
        tv_brand.setText(orderInfo.category);
        tv_brand_name.setText(orderInfo.brand_name);
        tv_wy_name.setText(orderInfo.wy_name);

        tv_detail.setText(orderInfo.question);
        tv_explain.setText(orderInfo.explain);
        tv_order_comment.setText(orderInfo.comment);
        // Status "1" hides worker feedback; any other status shows the feedback text, worker name
        // and worker pictures.
        if (!orderInfo.status.equals("1")) {
            ll_feedback.setVisibility(View.VISIBLE);
            ll_gr.setVisibility(View.VISIBLE);

            tv_feedback.setText(orderInfo.feedback);
            tv_gr_name.setText(orderInfo.gr_name);
            if (orderInfo.pic_gr != null && orderInfo.pic_gr.size() > 0) {
                // The URL is the base URL followed directly by the relative path, with no
                // separator added, so one of them must supply the slash.
                final String imgUrl = HttpHelper.getBaseUrl() + orderInfo.pic_gr.get(0).path;
                GlideApp.with(this).load(imgUrl).into(iv_gr_jin);
                // imgUrl is final so the click listener can capture it; the tapped view is passed
                // along with the URL.
                iv_gr_jin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ShowImageActivity.startImageActivity(OrderDetailActivity.this, iv_gr_jin, imgUrl);
                    }
                });
                // Only the first two pictures are shown; later entries in the list are ignored.
                if (orderInfo.pic_gr.size() > 1) {
                    final String imgurl = HttpHelper.getBaseUrl() + orderInfo.pic_gr.get(1).path;
                    GlideApp.with(this).load(imgurl).into(iv_gr_yuan);
                    iv_gr_yuan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ShowImageActivity.startImageActivity(OrderDetailActivity.this, iv_gr_yuan, imgurl);
                        }
                    });
                }
            }
        }
        // Property pictures are shown whatever the order status is.
        if (orderInfo.pic_wy != null && orderInfo.pic_wy.size() > 0) {
            final String imgUrl = HttpHelper.getBaseUrl() + orderInfo.pic_wy.get(0).path;

            GlideApp.with(this).load(imgUrl).into(iv_jin);
            iv_jin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShowImageActivity.startImageActivity(OrderDetailActivity.this, iv_jin, imgUrl);
                }
            });
            if (orderInfo.pic_wy.size() > 1) {
                final String imgurl = HttpHelper.getBaseUrl() + orderInfo.pic_wy.get(1).path;
                // Here the listener is set before the image loads; the order does not change the
                // result.
                iv_yuan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ShowImageActivity.startImageActivity(OrderDetailActivity.this, iv_yuan, imgurl);
                    }
                });
                GlideApp.with(this).load(imgurl).into(iv_yuan);
            }
        }
    }
}
