/*
 * Profile screen showing the current user's nickname, user name and avatar, the image cache size,
 * and links to the edit, project, feedback and settings screens. initView registers with RxBus, so
 * RXBUS_CODE_UPDATEUSERINFO events rerun updateUserInfo on the main thread, and onDestroy
 * unregisters. Clearing the cache shows an image dialog that a main-thread Handler closes after
 * 1.5 s; onDestroy cancels that timer and closes the dialog. Logging out empties the stored token
 * and returns to LoginActivity.
 */
package com.wc.wisdommaintain.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.wc.publiclib.base.BaseFragment;
import com.wc.publiclib.rxbus.RxBus;
import com.wc.publiclib.rxbus.Subscribe;
import com.wc.publiclib.rxbus.ThreadMode;
import com.wc.publiclib.utils.GlideApp;
import com.wc.utils.DisplayUtils;
import com.wc.widget.dialog.IosDialog;
import com.wc.wisdommaintain.EditUserInfoActivity;
import com.wc.wisdommaintain.FeedbackActivity;
import com.wc.wisdommaintain.LoginActivity;
import com.wc.wisdommaintain.ProjectActivity;
import com.wc.wisdommaintain.R;
import com.wc.wisdommaintain.SettingActivity;
import com.wc.wisdommaintain.http.HttpHelper;
import com.wc.wisdommaintain.http.HttpUtils;
import com.wc.wisdommaintain.utils.GlideCacheUtils;
import com.wc.wisdommaintain.utils.RxBusCode;
import com.wc.wisdommaintain.utils.SharedPreferencesUtils;

public class MineFragment  extends BaseFragment implements View.OnClickListener {

    private TextView tv_cache;
    private TextView tv_user_name;
    private TextView tv_user_id;
    private ImageView image_head;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // This registration is paired with the unregister in onDestroy, and updateUserInfo is the
        // method RxBus calls for update events.
        RxBus.getDefault().register(this);
        view.findViewById(R.id.tv_edit_user_info).setOnClickListener(this);
        view.findViewById(R.id.tv_project).setOnClickListener(this);
        view.findViewById(R.id.tv_feedback).setOnClickListener(this);
        view.findViewById(R.id.tv_setting).setOnClickListener(this);
        view.findViewById(R.id.ll_clear).setOnClickListener(this);
        // Logout asks for confirmation first; only the positive button acts.
        view.findViewById(R.id.tv_outing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new IosDialog.Builder(getContext())
                        .setTitle("提示")
                        .setMessage("确定退出登录？")
                        .setNegativeButton("取消", new IosDialog.OnClickListener() {
                            @Override
                            public void onClick(IosDialog dialog, View v) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("退出", new IosDialog.OnClickListener() {
                            @Override
                            public void onClick(IosDialog dialog, View v) {
                                dialog.dismiss();
                                // The stored token is overwritten with an empty string before
                                // LoginActivity starts. The host activity is then finished if the
                                // fragment is still attached.
                                SharedPreferencesUtils.getInstance().setToken("");
                                startActivity(new Intent(getContext(), LoginActivity.class));
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }
                        })
                        .build()
                        .show();
            }
        });
        // These fields are assigned before updateUserInfo is called below, because it writes into
        // them.
        tv_cache = view.findViewById(R.id.tv_cache);
        tv_user_name = view.findViewById(R.id.tv_user_name);
        tv_user_id = view.findViewById(R.id.tv_user_id);
        image_head = view.findViewById(R.id.image_head);
        // Shows the cache size text as GlideCacheUtils reports it when the view is created.
        tv_cache.setText(GlideCacheUtils.getInstance().getCacheSize(getContext()));
        updateUserInfo();
    }

    /**
     * Runs once directly at the end of initView, and again whenever RxBus delivers the
     * update-user-info code on the main thread.
     */
    @Subscribe(code = RxBusCode.RXBUS_CODE_UPDATEUSERINFO, threadMode = ThreadMode.MAIN)
    public void updateUserInfo() {
        // With no user info, the texts and avatar keep whatever the layout shows.
        if (HttpUtils.sUserInfo != null) {
            tv_user_name.setText(HttpUtils.sUserInfo.nick_name);
            tv_user_id.setText(HttpUtils.sUserInfo.user_name);
            // The avatar URL is the server base URL followed by the relative avater path. icon_tx
            // is shown while loading and if the load fails.
            GlideApp.with(this)
                    .load(HttpHelper.getBaseUrl() + HttpUtils.sUserInfo.avater)
                    .placeholder(R.drawable.icon_tx)
                    .error(R.drawable.icon_tx)
                    .into(image_head);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_edit_user_info:
                startActivity(new Intent(getContext(), EditUserInfoActivity.class));
                break;
            case R.id.tv_project:
                startActivity(new Intent(getContext(), ProjectActivity.class));
                break;
            case R.id.tv_feedback:
                startActivity(new Intent(getContext(), FeedbackActivity.class));
                break;
            case R.id.tv_setting:
                startActivity(new Intent(getContext(), SettingActivity.class));
                break;
            // The size is read again right after clearing, so the label shows whatever size is
            // reported at that moment.
            case R.id.ll_clear:
                GlideCacheUtils.getInstance().clearImageAllCache(getContext());
                showClearDialog();
                tv_cache.setText(GlideCacheUtils.getInstance().getCacheSize(getContext()));
                break;
        }
    }

    /**
     * Built on the first cache clear and reused for every later one.
     */
    private Dialog mDialog;
    /**
     * Bound to the main looper so the delayed dismiss runs on the UI thread. onDestroy empties its
     * queue.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private void showClearDialog() {
        // The dialog is only built while it does not exist yet and a context is available.
        if (mDialog == null && getContext() != null) {
            ImageView view = new ImageView(getContext());
            view.setImageResource(R.drawable.system_setup_clean_meg);
            mDialog = new AlertDialog.Builder(getContext())
                    .setView(view)
                    .create();
            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);//去背景
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // Offsets the dialog window vertically by -74 dp, converted to pixels.
                lp.y = -DisplayUtils.dip2px(74);
                dialogWindow.setAttributes(lp);
            }
            // Not cancelable, so only the delayed dismiss or onDestroy can close it.
            mDialog.setCancelable(false);
        }
        // A second tap while the dialog is showing does not post another dismiss timer.
        if (mDialog.isShowing()) {
            return;
        }
        mDialog.show();
        // Dismissed on the main thread after 1.5 s, unless onDestroy has closed it first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mDialog.dismiss();
            }
        }, 1500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
        // Passing null removes every pending callback, so the delayed dismiss cannot run after the
        // fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
