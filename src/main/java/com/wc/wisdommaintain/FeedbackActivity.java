/*
 * Collects a feedback text plus exactly one gallery image and uploads both as a multipart request.
 * The image slot is driven by mLocalMedia: the select view opens the picture picker only while it
 * is null, onActivityResult fills it and shows the delete view, and the delete view resets it to
 * null. save() checks the text, the logged-in user and the image, in that order, before posting.
 * Both request callbacks dismiss the loading dialog first, then either finish on success or toast
 * the server message or a generic failure text.
 */
package com.wc.wisdommaintain;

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
import com.wc.publiclib.utils.GlideApp;
import com.wc.publiclib.utils.GsonUtils;
import com.wc.publiclib.widget.AndroidBug5497Workaround;
import com.wc.publiclib.widget.LoadingDialog;
import com.wc.utils.ToastUtils;
import com.wc.wisdommaintain.bean.FeedbackBean;
import com.wc.wisdommaintain.http.HttpHelper;
import com.wc.wisdommaintain.http.HttpUtils;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends BaseActivity {
    private EditText et_content;
    private View iv_delete;
    private ImageView iv_select;
    /**
     * The one chosen image, or null when none is chosen; a non-null value is what blocks a second
     * pick and what the delete button undoes.
     */
    private LocalMedia mLocalMedia;

    @Override
    protected void initView() {
        AndroidBug5497Workaround.assistActivity(findViewById(android.R.id.content));
        findViewById(R.id.tv_submission).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                save();
            }
        });
        et_content = findViewById(R.id.et_content);
        iv_select = findViewById(R.id.iv_select);
        iv_delete = findViewById(R.id.iv_delete);
    }

    @Override
    protected void initData() {
        backActivity();
        iv_select.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A second pick is refused while an image is held: with mLocalMedia set, the click
                // only shows a toast carrying the limit 1, so the user must delete first.
                if (mLocalMedia == null) {
                    // Request code CHOOSE_REQUEST must match the case in onActivityResult, or the selection
                    // is never picked up.
                    PictureSelector.create(FeedbackActivity.this)
                            .openGallery(PictureMimeType.ofImage()).maxSelectNum(1)
                            .minSelectNum(1)
                            .forResult(PictureConfig.CHOOSE_REQUEST);
                } else {
                    ToastUtils.showToast(FeedbackActivity.this, MessageFormat.format("最多上传{0}张图片", 1));
                }
            }
        });
        iv_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mLocalMedia != null) {
                    // Restores the placeholder drawable, clears the selection and hides the delete
                    // view, returning the screen to its state before any pick; a tap with nothing
                    // selected does nothing.
                    iv_select.setImageResource(R.drawable.icon_tp);
                    mLocalMedia = null;
                    iv_delete.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Checks in a fixed order and returns at the first failure with a toast: the trimmed text must
     * be non-empty (text of only spaces counts as empty), the shared user info must be loaded, and
     * an image must be chosen.
     */
    private void save() {
        String content = et_content.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(this, "请输入反馈内容");
            return;
        }
        if (HttpUtils.sUserInfo == null) {
            ToastUtils.showToast(this, "获取用户信息失败，请重新登录");
            return;
        }
        if (mLocalMedia == null) {
            ToastUtils.showToast(this, "请选择一张图片");
            return;
        }
        if (mLocalMedia != null) {
            List<File> files = new ArrayList<>();
            // The path is checked on disk; if the file has gone missing it is left out, and the
            // request is still sent with an empty file list.
            File file = new File(mLocalMedia.getPath());
            if (file.exists()) {
                files.add(file);
            }
            LoadingDialog.showLoadingDialog(this);
            // Sends the user id and text built by HttpHelper.addFeedback together with the files
            // under the multipart field name "image[]", passing this activity along with the
            // callback.
            HttpUtils.getInstance().toPostFile("https://garden.example/api/addfeedback", HttpHelper.addFeedback(HttpUtils.sUserInfo.user_id, content), files, "image[]", this, new HttpUtils.ResultCallback() {

                @Override
                public void onError(Exception e) {
                    LoadingDialog.dismissLoadingDialog();
                    ToastUtils.showToast(FeedbackActivity.this, "提交失败，请稍后再试");
                }

                @Override
                public void onResponse(String result) {
                    // The loading dialog is dismissed before parsing, so it closes on every
                    // outcome, including a body that does not parse.
                    LoadingDialog.dismissLoadingDialog();
                    FeedbackBean bean = GsonUtils.fromJson(result, FeedbackBean.class);
                    if (bean != null) {
                        // Success needs both the Successed flag and a non-null Data, and then the
                        // screen finishes. Any other reply shows the server's Message, or the
                        // generic failure text when Message is empty or null.
                        if (bean.Successed && bean.Data != null) {
                            ToastUtils.showToast(FeedbackActivity.this, "提交成功");
                            finish();
                        } else {
                            if (TextUtils.isEmpty(bean.Message)) {
                                ToastUtils.showToast(FeedbackActivity.this, "提交失败，请稍后再试");
                            } else {
                                ToastUtils.showToast(FeedbackActivity.this, bean.Message);
                            }
                        }
                    } else {
                        ToastUtils.showToast(FeedbackActivity.this, "提交失败，请稍后再试");
                    }
                }
            });
        } else {
            LoadingDialog.showLoadingDialog(this);
            HttpUtils.getInstance().toPOSTAsy("https://garden.example/api/submitorder", HttpHelper.addFeedback(HttpUtils.sUserInfo.user_id, content), this, new HttpUtils.ResultCallback() {

                @Override
                public void onError(Exception e) {
                    LoadingDialog.dismissLoadingDialog();
                    ToastUtils.showToast(FeedbackActivity.this, "提交失败，请稍后再试");
                }

                @Override
                public void onResponse(String result) {
                    LoadingDialog.dismissLoadingDialog();
                    FeedbackBean bean = GsonUtils.fromJson(result, FeedbackBean.class);
                    if (bean != null) {
                        if (bean.Successed && bean.Data != null) {
                            ToastUtils.showToast(FeedbackActivity.this, "提交成功");
                            finish();
                        } else {
                            if (TextUtils.isEmpty(bean.Message)) {
                                ToastUtils.showToast(FeedbackActivity.this, "提交失败，请稍后再试");
                            } else {
                                ToastUtils.showToast(FeedbackActivity.this, bean.Message);
                            }
                        }
                    } else {
                        ToastUtils.showToast(FeedbackActivity.this, "提交失败，请稍后再试");
                    }
                }
            });
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_feedback;
    }

    @Override
    public boolean isBlackStateTextColor() {
        return true;
    }

    /**
     * Only request code CHOOSE_REQUEST is handled. An empty or cancelled selection returns early and leaves
     * any current image in place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PictureConfig.CHOOSE_REQUEST:
                //选择结果回调
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                if (selectList == null || selectList.size() == 0) return;
                // Only the first entry is kept; the picker was opened with maxSelectNum(1), so
                // this is normally the only one. The image view is then loaded from the file path
                // and the delete view made visible.
                mLocalMedia = selectList.get(0);
                GlideApp.with(this).load(mLocalMedia.getPath()).into(iv_select);
                iv_delete.setVisibility(View.VISIBLE);
                break;
        }
    }
}
