/*
 * Records an inspection for a brand (a problem description, an optional score and one or more
 * images) and uploads it in one multipart request. Images arrive through onActivityResult, which
 * appends them to mData, the same list the ImageSelectAdapter was built with, and upload reads
 * that list to build the file parts. The server reply picks the next screen:
 * InspectionNextActivity while neither a total nor an average comes back,
 * InspectionCompleteActivity once either is present.
 */
package com.wc.wisdommaintain;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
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
import com.wc.wisdommaintain.bean.InspectionBean;
import com.wc.wisdommaintain.http.HttpHelper;
import com.wc.wisdommaintain.http.HttpUtils;
import com.wc.wisdommaintain.utils.InputFilterMinMax;
import com.wc.wisdommaintain.utils.SharedPreferencesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InspectionActivity extends BaseActivity {
    private RecyclerView recycler_view;
    private EditText et_problem, et_score;
    /**
     * Selected images in order of arrival; shared with mAdapter, so each change is followed by
     * notifyDataSetChanged.
     */
    private List<LocalMedia> mData;
    private ImageSelectAdapter mAdapter;
    private String brand_id;

    @Override
    protected void initView() {
        AndroidBug5497Workaround.assistActivity(findViewById(android.R.id.content));
        findViewById(R.id.tv_login).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                upload();
            }
        });
        recycler_view = findViewById(R.id.recycler_view);
        et_problem = findViewById(R.id.et_problem);
        et_score = findViewById(R.id.et_score);
        // An empty score is not blocked here; upload substitutes "100".
        et_score.setFilters(new InputFilter[] { new InputFilterMinMax("0", "100") });
    }

    @Override
    protected void initData() {
        // brand_id is read once here and reused by upload; it is null if the launching intent
        // carried no such extra.
        brand_id = getIntent().getStringExtra("brand_id");
        backActivity();
        recycler_view.setNestedScrollingEnabled(false);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        mData = new ArrayList<>();
        mAdapter = new ImageSelectAdapter(this, mData);
        recycler_view.setAdapter(mAdapter);
    }

    private void upload() {
        String problem = et_problem.getText().toString().trim();
        if (TextUtils.isEmpty(problem)) {
            ToastUtils.showToast(this, "请输入其他问题描述");
            return;
        }
        // At least one image is required; selections come in through onActivityResult with request
        // code CHOOSE_REQUEST.
        if (mData.size() == 0) {
            ToastUtils.showToast(this, "请至少选择一张图片");
            return;
        }
        String score = et_score.getText().toString().trim();
        // An empty score defaults to "100": a blank field sends "100" to the server and later
        // forwards "100" as the score extra.
        if (TextUtils.isEmpty(score)) {
            score = "100";
        }
        // Unlike the text and image checks, a missing user logs out: it opens login, clears the
        // token, finishes the main activity if present, calls clearActivity on the application and
        // closes this screen.
        if (HttpUtils.sUserInfo == null) {
            ToastUtils.showToast(this, "获取用户信息失败，请重新登录");
            jumpActivity(LoginActivity.class);
            SharedPreferencesUtils.getInstance().setToken("");
            Activity activity = BaseApplication.getInstance().getMainActivity();
            if (activity != null) {
                activity.finish();
            }
            BaseApplication.getInstance().clearActivity();
            finish();
            return;
        }
        List<File> files = new ArrayList<>();
        // Paths that no longer exist on disk are dropped, so the request can carry fewer files
        // than mData holds, or none at all.
        for (LocalMedia localMedia : mData) {
            File file = new File(localMedia.getPath());
            if (file.exists()) {
                files.add(file);
            }
        }
        // The anonymous callback can only capture an effectively final variable, and score may
        // have been reassigned above, hence this copy.
        final String finalScore = score;
        LoadingDialog.showLoadingDialog(this);
        // Files go under the multipart field "check_img[]" alongside the user id, brand id,
        // problem text and score.
        HttpUtils.getInstance().toPostFile("https://garden.example/api/createsampling", HttpHelper.getCreateSampling(HttpUtils.sUserInfo.user_id, brand_id, problem, score), files, "check_img[]", this, new HttpUtils.ResultCallback() {

            @Override
            public void onError(Exception e) {
                LoadingDialog.dismissLoadingDialog();
                ToastUtils.showToast(InspectionActivity.this, "上传失败，请稍后再试");
            }

            @Override
            public void onResponse(String result) {
                LoadingDialog.dismissLoadingDialog();
                InspectionBean bean = GsonUtils.fromJson(result, InspectionBean.class);
                if (bean != null) {
                    if (bean.Successed && bean.Data != null) {
                        // Both total and aveger empty means the inspection continues: the score
                        // and the returned count go to InspectionNextActivity. If either is set,
                        // both values go to InspectionCompleteActivity. Either way this screen
                        // finishes.
                        if (TextUtils.isEmpty(bean.Data.total) && TextUtils.isEmpty(bean.Data.aveger)) {
                            Intent intent = new Intent(InspectionActivity.this, InspectionNextActivity.class);
                            intent.putExtra("score", finalScore);
                            intent.putExtra("count", bean.Data.count);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(InspectionActivity.this, InspectionCompleteActivity.class);
                            intent.putExtra("total", bean.Data.total);
                            intent.putExtra("aveger", bean.Data.aveger);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        if (TextUtils.isEmpty(bean.Message)) {
                            ToastUtils.showToast(InspectionActivity.this, "上传失败，请稍后再试");
                        } else {
                            ToastUtils.showToast(InspectionActivity.this, bean.Message);
                        }
                    }
                } else {
                    ToastUtils.showToast(InspectionActivity.this, "上传失败，请稍后再试");
                }
            }
        });
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_inspection;
    }

    @Override
    public boolean isBlackStateTextColor() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PictureConfig.CHOOSE_REQUEST:
                //选择结果回调
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // Each new selection is appended, so repeated picks add to the earlier images
                // rather than replace them; an empty or cancelled result changes nothing.
                if (selectList == null || selectList.size() == 0) return;
                mData.addAll(selectList);
                mAdapter.notifyDataSetChanged();
                break;
        }
    }
}
