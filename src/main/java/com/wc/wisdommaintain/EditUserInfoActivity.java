/*
 * Edits the cached user's nickname, project summary and avatar. initData fills the fields from
 * HttpUtils.sUserInfo; tapping the avatar opens a gallery picker for one image, and
 * onActivityResult previews it and keeps it as the file to upload. save validates input,
 * connectivity and the cached user, then posts the text fields and the avatar file in one request.
 * On a success carrying user data it stores the response, replaces the cached user, broadcasts an
 * update code over RxBus and closes. The avatar field is the state shared between the picker
 * result and save.
 */
package com.wc.wisdommaintain;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.wc.publiclib.rxbus.RxBus;
import com.wc.publiclib.utils.GlideApp;
import com.wc.publiclib.utils.GsonUtils;
import com.wc.publiclib.utils.NetworkUtils;
import com.wc.publiclib.widget.AndroidBug5497Workaround;
import com.wc.publiclib.widget.LoadingDialog;
import com.wc.utils.ToastUtils;
import com.wc.wisdommaintain.bean.LoginBean;
import com.wc.wisdommaintain.http.HttpHelper;
import com.wc.wisdommaintain.http.HttpUtils;
import com.wc.wisdommaintain.utils.RxBusCode;
import com.wc.wisdommaintain.utils.SharedPreferencesUtils;

import java.io.File;
import java.util.List;

/**
 * 修改用户信息
 */
public class EditUserInfoActivity extends BaseActivity {

    private EditText et_nick_name, et_project;
    private ImageView iv_picture;

    @Override
    protected void initView() {
        AndroidBug5497Workaround.assistActivity(findViewById(android.R.id.content));
        findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        et_nick_name = findViewById(R.id.et_nick_name);
        et_project = findViewById(R.id.et_project);
        iv_picture = findViewById(R.id.iv_picture);
        iv_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minimum and maximum of one image means exactly one pick; the result comes back
                // to onActivityResult under CHOOSE_REQUEST.
                PictureSelector.create(EditUserInfoActivity.this).openGallery(PictureMimeType.ofImage()).maxSelectNum(1).minSelectNum(1).forResult(PictureConfig.CHOOSE_REQUEST);
            }
        });


    }

    @Override
    protected void initData() {
        backActivity();
        updateUserInfo();
    }

    /**
     * Does nothing when no user is cached; the avatar URL is the base URL plus the user's relative
     * avater path, with icon_tx shown while loading and on error.
     */
    public void updateUserInfo(){
        if(HttpUtils.sUserInfo != null){
            et_nick_name.setText(HttpUtils.sUserInfo.nick_name);
            et_project.setText(HttpUtils.sUserInfo.detail);
            GlideApp.with(this).load(HttpHelper.getBaseUrl() + HttpUtils.sUserInfo.avater).placeholder(R.drawable.icon_tx)
                    .error(R.drawable.icon_tx).into(iv_picture);
        }
    }

    /**
     * Stays null until a picked image's path is found on disk, so save sends no new avatar by
     * default.
     */
    private File avater;

    private void save(){
        // Both text fields are trimmed, so whitespace-only entries are rejected as empty.
        String nick_name = et_nick_name.getText().toString().trim();
        if(TextUtils.isEmpty(nick_name)){
            ToastUtils.showToast(this, "请输入昵称");
            return;
        }
        String detail = et_project.getText().toString().trim();
        if(TextUtils.isEmpty(detail)){
            ToastUtils.showToast(this, "请输入项目概括");
            return;
        }
        if (!NetworkUtils.isConnected(this)) {
            ToastUtils.showToast(this, "当前网络状态不佳，请稍后再试");
            return;
        }
        // Same logout path as the password screen: without a cached user there is no user_id to
        // post.
        if(HttpUtils.sUserInfo == null){
            ToastUtils.showToast(this, "获取用户信息失败，请重新登录");
            jumpActivity(LoginActivity.class);
            SharedPreferencesUtils.getInstance().setToken("");
            Activity activity = BaseApplication.getInstance().getMainActivity();
            if(activity != null){
                activity.finish();
            }
            BaseApplication.getInstance().clearActivity();
            finish();
            return;
        }

        LoadingDialog.showLoadingDialog(this);
        // The avatar is passed as it stands, null when nothing usable was picked.
        HttpUtils.getInstance().toPostFile("https://garden.example/api/changuserinfo", HttpHelper.getChangUserInfo(HttpUtils.sUserInfo.user_id, nick_name, detail), avater, this, new HttpUtils.ResultCallback() {
            @Override
            public void onError(Exception e) {
                LoadingDialog.dismissLoadingDialog();
                ToastUtils.showToast(EditUserInfoActivity.this, "修改失败，请稍后再试");
            }

            @Override
            public void onResponse(String result) {
                LoadingDialog.dismissLoadingDialog();
                LoginBean bean = GsonUtils.fromJson(result, LoginBean.class);
                // A response that fails to parse only dismisses the dialog, with no toast.
                if(bean != null){
                    if(bean.Successed && bean.Data != null){
                        // The whole response string is stored through setToken; it is the same
                        // JSON just parsed as LoginBean.
                        SharedPreferencesUtils.getInstance().setToken(result);
                        HttpUtils.sUserInfo = bean.Data;
                        // Posts RXBUS_CODE_UPDATEUSERINFO to any RxBus subscriber of that code
                        // once the cache holds the new data.
                        RxBus.getDefault().send(RxBusCode.RXBUS_CODE_UPDATEUSERINFO);
                        ToastUtils.showToast(EditUserInfoActivity.this, "修改成功");
                        finish();
                    }else{
                        ToastUtils.showToast(EditUserInfoActivity.this, "修改失败，请稍后再试");
                    }
                }
            }
        });
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_edit_user_info;
    }

    @Override
    public boolean isBlackStateTextColor() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the picker request is handled; resultCode is not checked, and a null or empty
        // selection returns early.
        switch (requestCode){
            case PictureConfig.CHOOSE_REQUEST:
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                if(selectList == null || selectList.size() == 0){
                    return;
                }
                String url = selectList.get(0).getPath();
                // The preview loads the local path at once, before anything is uploaded.
                GlideApp.with(this).load(url).into(iv_picture);
                avater = new File(url);
                // If the path doesn't exist as a file, the upload is dropped while the preview
                // still shows the picked image.
                if(!avater.exists()){
                    avater = null;
                }

                break;
        }
    }
}
