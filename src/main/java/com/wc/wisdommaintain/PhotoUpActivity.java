/*
 * Collects pictures in two lists and a text note, then uploads them in one multipart request. The
 * request carries the current user's id and the meeting_id intent extra. Picker results return
 * through onActivityResult and are routed by request code: PictureConfig.CHOOSE_REQUEST appends to
 * the first list and request code 1 to the second. Each append is followed by a refresh of the
 * matching adapter. upload checks, in order, for pictures, content and a logged-in user before
 * sending. It then shows a loading dialog that each callback dismisses.
 */
package com.wc.wisdommaintain;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.wc.publiclib.utils.GsonUtils;
import com.wc.publiclib.widget.AndroidBug5497Workaround;
import com.wc.publiclib.widget.LoadingDialog;
import com.wc.utils.ToastUtils;
import com.wc.wisdommaintain.adapter.ImageSelectAdapter;
import com.wc.wisdommaintain.bean.UploadBean;
import com.wc.wisdommaintain.http.HttpHelper;
import com.wc.wisdommaintain.http.HttpUtils;
import com.wc.wisdommaintain.utils.SharedPreferencesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoUpActivity extends BaseActivity {
    private RecyclerView recycler_view_1;
    private RecyclerView recycler_view_2;

    /**
     * These lists are handed to the two adapters; onActivityResult appends to them and then
     * notifies the matching adapter.
     */
    private List<LocalMedia> mData1;
    private List<LocalMedia> mData2;
    private ImageSelectAdapter mAdapter1;
    private ImageSelectAdapter mAdapter2;
    private EditText et_content;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_photo_up;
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
        findViewById(R.id.tv_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upload();
            }
        });
        et_content = findViewById(R.id.et_content);
        recycler_view_1 = findViewById(R.id.recycler_view_1);
        recycler_view_1.setNestedScrollingEnabled(false);
        recycler_view_1.setLayoutManager(new LinearLayoutManager(this));
        mData1 = new ArrayList<>();
        mAdapter1 = new ImageSelectAdapter(this, mData1);
        recycler_view_1.setAdapter(mAdapter1);

        recycler_view_2 = findViewById(R.id.recycler_view_2);
        recycler_view_2.setNestedScrollingEnabled(false);
        recycler_view_2.setLayoutManager(new LinearLayoutManager(this));
        mData2 = new ArrayList<>();
        mAdapter2 = new ImageSelectAdapter(this, mData2, 1);
        recycler_view_2.setAdapter(mAdapter2);
        AndroidBug5497Workaround.assistActivity(findViewById(android.R.id.content));
    }

    @Override
    protected void initData() {
        backActivity();
    }

    private void upload() {
        // Example: two pictures with content "   " pass this check, trim to "", and stop at the
        // content check without sending.
        if (mData1.size() == 0 && mData2.size() == 0) {
            ToastUtils.showToast(this, "请至少选择一张图片");
            return;
        }
        String content = et_content.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(this, "请输入会议纪要内容");
            return;
        }
        // A lost user resets the session: the login screen opens, the token is cleared, the main
        // activity and tracked activities are finished, and this screen closes.
        if (HttpUtils.sUserInfo == null) {
            ToastUtils.showToast(PhotoUpActivity.this, "获取用户信息失败，请重新登录");
            jumpActivity(LoginActivity.class);
            SharedPreferencesUtils.getInstance().setToken("");
            Activity mainActivity = BaseApplication.getInstance().getMainActivity();
            if (mainActivity != null) {
                mainActivity.finish();
            }
            BaseApplication.getInstance().clearActivity();
            finish();
            return;
        }
        String meeting_id = getIntent().getStringExtra("meeting_id");
        // Files from the first list come before those from the second. Entries whose file no
        // longer exists are skipped, so this list can be empty even though the picture check
        // passed. All files go under the form field "meet_img[]".
        List<File> files = new ArrayList<>();
        for (LocalMedia localMedia : mData1) {
            File file = new File(localMedia.getPath());
            if (file.exists()) {
                files.add(file);
            }
        }
        for (LocalMedia localMedia : mData2) {
            File file = new File(localMedia.getPath());
            if (file.exists()) {
                files.add(file);
            }
        }
        // Shown before sending and dismissed first in both callbacks, so it never stays up after a
        // reply or error.
        LoadingDialog.showLoadingDialog(this);
        HttpUtils.getInstance().toPostFile("https://app.example/api/uploadmeetimg", HttpHelper.getUploadMeetimg(HttpUtils.sUserInfo.user_id, meeting_id, content), files, "meet_img[]", this, new HttpUtils.ResultCallback() {

            @Override
            public void onResponse(String response) {
                LoadingDialog.dismissLoadingDialog();
                UploadBean bean = GsonUtils.fromJson(response, UploadBean.class);
                if (bean == null) {
                    return;
                }
                // Success needs both Successed and a non-null Data; the screen then closes.
                // Otherwise the server's Message is shown, or a generic text when it is empty.
                if (bean.Successed && bean.Data != null) {
                    ToastUtils.showToast(PhotoUpActivity.this, "上传成功");
                    finish();
                } else {
                    if (TextUtils.isEmpty(bean.Message)) {
                        ToastUtils.showToast(PhotoUpActivity.this, "上传失败，请稍后再试");
                    } else {
                        ToastUtils.showToast(PhotoUpActivity.this, bean.Message);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                LoadingDialog.dismissLoadingDialog();
                ToastUtils.showToast(PhotoUpActivity.this, "上传失败，请稍后再试");
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            // A cancelled or empty pick changes nothing. Picks accumulate across calls with no
            // duplicate filtering.
            if (selectList==null||selectList.size() == 0) {
                return;
            }
            mData1.addAll(selectList);
            mAdapter1.notifyDataSetChanged();
        } else if(requestCode==1){
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList==null||selectList.size() == 0) {
                return;
            }
            mData2.addAll(selectList);
            mAdapter2.notifyDataSetChanged();
        }
    }
}
