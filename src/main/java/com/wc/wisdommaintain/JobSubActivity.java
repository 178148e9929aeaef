/*
 * Form that either submits a new work order (flag 0) or handles an existing one (flag 1), each
 * with one close-up and one distant photo. In submit mode, initData loads question options into
 * the first spinner and picks the first question. Each chosen question triggers getExplians, which
 * refills the second spinner and resets explain_id to the first explanation. Handle mode hides
 * both spinner rows and shows a feedback field instead. Photo picks arrive through
 * onActivityResult into mData1 or mData2 depending on the request code. upload validates the form,
 * maps the status, gathers the existing image files and posts everything as one multipart request,
 * then broadcasts an RxBus code on success.
 */
package com.wc.wisdommaintain;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.wc.publiclib.rxbus.RxBus;
import com.wc.publiclib.utils.GsonUtils;
import com.wc.publiclib.widget.AndroidBug5497Workaround;
import com.wc.publiclib.widget.LoadingDialog;
import com.wc.utils.ToastUtils;
import com.wc.wisdommaintain.adapter.ImageSelectAdapter;
import com.wc.wisdommaintain.bean.ExpliansBean;
import com.wc.wisdommaintain.bean.JobSubBean;
import com.wc.wisdommaintain.bean.OptionBean;
import com.wc.wisdommaintain.http.HttpHelper;
import com.wc.wisdommaintain.http.HttpUtils;
import com.wc.wisdommaintain.utils.RxBusCode;
import com.wc.wisdommaintain.utils.SharedPreferencesUtils;
import com.wc.wisdommaintain.widget.spinner.NiceSpinner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class JobSubActivity extends BaseActivity {

    private int flag;//flag;   0是提交工单  1是处理工单

    private NiceSpinner niceSpinner;
    /**
     * Filled in parallel with dataIds, so spinner position i shows datas[i] and selects
     * dataIds[i].
     */
    private List<String> datas;
    private List<String> dataIds;
    /**
     * Selected question id; empty until the option list arrives, and sent both to getExplians and
     * with the submission.
     */
    private String question_id;
    private NiceSpinner nice_spinner_1;
    /**
     * Parallel lists for the explanation spinner, indexed the same way as datas and dataIds.
     */
    private List<String> datas1;
    private List<String> dataIds1;
    /**
     * Selected explanation id, reset to the first entry each time explanations reload.
     */
    private String explain_id;
    private EditText et_question;

    private RecyclerView recycler_view_1;
    /**
     * Close-up photos, filled from PictureConfig.CHOOSE_REQUEST results.
     */
    private List<LocalMedia> mData1;
    private ImageSelectAdapter mAdapter1;

    private RecyclerView recycler_view_2;
    /**
     * Distant photos, filled from results with request code 1.
     */
    private List<LocalMedia> mData2;
    private ImageSelectAdapter mAdapter2;

    @Override
    protected void initView() {
        niceSpinner = findViewById(R.id.nice_spinner);
        nice_spinner_1 = findViewById(R.id.nice_spinner_1);
        et_question = findViewById(R.id.et_question);
        //解决输入法挡住底部按钮问题
        AndroidBug5497Workaround.assistActivity(findViewById(android.R.id.content));

        recycler_view_1 = findViewById(R.id.recycler_view_1);
        recycler_view_1.setNestedScrollingEnabled(false);
        recycler_view_1.setLayoutManager(new LinearLayoutManager(this));
        mData1 = new ArrayList<>();
        mAdapter1 = new ImageSelectAdapter(this, mData1);
        mAdapter1.setMaxImage(1);
        recycler_view_1.setAdapter(mAdapter1);

        recycler_view_2 = findViewById(R.id.recycler_view_2);
        recycler_view_2.setNestedScrollingEnabled(false);
        recycler_view_2.setLayoutManager(new LinearLayoutManager(this));
        mData2 = new ArrayList<>();
        mAdapter2 = new ImageSelectAdapter(this, mData2, 1);
        mAdapter2.setMaxImage(1);
        recycler_view_2.setAdapter(mAdapter2);

        niceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into dataIds because both lists are built in the same
                // loop; changing the question reloads the explanation list.
                question_id = dataIds.get(position);
                getExplians();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        nice_spinner_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                explain_id = dataIds1.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //上传
        findViewById(R.id.tv_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });
    }

    @Override
    protected void initData() {
        backActivity();

        // With no extra, the default is 0, which means submit mode.
        flag = getIntent().getIntExtra("flag", 0);
        if (flag == 0) {
            setTitleName("提交工单");
        } else if (flag == 1) {
            setTitleName("处理工单");
            // In handle mode the question rows are hidden, so no options are loaded and
            // question_id and explain_id stay null in the request.
            findViewById(R.id.ll_question1).setVisibility(View.GONE);
            findViewById(R.id.ll_question2).setVisibility(View.GONE);
            findViewById(R.id.ll_feedback).setVisibility(View.VISIBLE);
        }

        // Only submit mode needs options; with no logged-in user the spinners simply stay empty.
        if (flag == 0) {
            if (HttpUtils.sUserInfo == null) {
                return;
            }
            LoadingDialog.showLoadingDialog(this);
            HttpUtils.getInstance().toPOSTAsy("https://service.example/api/getorderoption",
                    HttpHelper.getOrderOption(HttpUtils.sUserInfo.user_id), this,
                    new HttpUtils.ResultCallback() {
                        @Override
                        public void onError(Exception e) {
                            LoadingDialog.dismissLoadingDialog();
                        }

                        @Override
                        public void onResponse(String data) {
                            LoadingDialog.dismissLoadingDialog();
                            OptionBean optionBean = GsonUtils.fromJson(data, OptionBean.class);
                            if (optionBean != null && optionBean.Successed && optionBean.Data != null &&
                                    optionBean.Data.question != null) {
                                datas = new ArrayList<>();
                                dataIds = new ArrayList<>();
                                for (OptionBean.DataBean.QuestionBean questionBean : optionBean.Data.question) {
                                    // The first question becomes the default and its explanations
                                    // are fetched at once; after that, question_id is set and the
                                    // check skips the remaining entries. An id already chosen
                                    // earlier is kept and triggers no fetch.
                                    if (TextUtils.isEmpty(question_id)) {
                                        question_id = questionBean.question_id;
                                        getExplians();
                                    }
                                    datas.add(questionBean.name);
                                    dataIds.add(questionBean.question_id);
                                }
                                // An empty option list leaves the spinner unchanged.
                                if (datas.size() > 0) {
                                    niceSpinner.attachDataSource(datas);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Fetches the explanations for the current question_id and rebuilds the second spinner from
     * the reply.
     */
    private void getExplians() {
        LoadingDialog.showLoadingDialog(this);
        HttpUtils.getInstance().toPOSTAsy("https://service.example/api/getexplians",
                HttpHelper.getExplians(HttpUtils.sUserInfo.user_id, question_id), this,
                new HttpUtils.ResultCallback() {
                    @Override
                    public void onError(Exception e) {
                        LoadingDialog.dismissLoadingDialog();
                    }

                    @Override
                    public void onResponse(String data) {
                        LoadingDialog.dismissLoadingDialog();
                        ExpliansBean expliansBean = GsonUtils.fromJson(data, ExpliansBean.class);
                        if (expliansBean != null && expliansBean.Successed && expliansBean.Data != null &&
                                expliansBean.Data.explain != null) {
                            datas1 = new ArrayList<>();
                            dataIds1 = new ArrayList<>();
                            // Clearing first stops the previous question's explanation from being
                            // kept. For example, if question A had explanation x and question B
                            // returns [y, z], explain_id becomes y.
                            explain_id = null;
                            for (ExpliansBean.DataBean.ExplainBean explainBean : expliansBean.Data.explain) {
                                if (TextUtils.isEmpty(explain_id)) {
                                    explain_id = explainBean.explain_id;
                                }
                                datas1.add(explainBean.name);
                                dataIds1.add(explainBean.explain_id);
                            }
                            // With no explanations the old spinner contents stay, but explain_id
                            // remains null.
                            if (datas1.size() > 0) {
                                nice_spinner_1.attachDataSource(datas1);
                            }
                        }
                    }
                });

    }

    /**
     * Checks are made in this order: close-up photo, distant photo, feedback text (handle mode
     * only), then logged-in user. The first failing check shows its message and stops.
     */
    private void upload() {
        if (mData1.size() == 0) {
            ToastUtils.showToast(this, "请选择近景图片");
            return;
        }

        if (mData2.size() == 0) {
            ToastUtils.showToast(this, "请选择远景图片");
            return;
        }

        String question = null;
        // Feedback is required and sent only in handle mode; in submit mode question stays null.
        if (flag == 1) {
            question = et_question.getText().toString().trim();
            if (TextUtils.isEmpty(question)) {
                ToastUtils.showToast(this, "请输入反馈内容");
                return;
            }
        }

        // Without user info, the session is treated as over: the login screen opens, the stored
        // token is blanked, the main activity is finished, the tracked activities are cleared and
        // this screen closes.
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

        // Submit mode sends brand_id and handle mode sends order_id; the other field stays null.
        String brand_id = null;
        String order_id = null;
        if (flag == 0) {
            brand_id = getIntent().getStringExtra("brand_id");
        } else if (flag == 1) {
            order_id = getIntent().getStringExtra("order_id");
        }

        List<File> files = new ArrayList<>();
        // Close-up files are added before distant ones, and any path that no longer exists on disk
        // is skipped silently, so fewer files than selected may be sent.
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

        String status = getIntent().getStringExtra("status");
        // The incoming status is moved one step on: "1" becomes "2", "2" becomes "3", and "4" or
        // "5" become "5". Any other value, such as "3", passes through unchanged, and null or
        // empty is sent as is.
        if (!TextUtils.isEmpty(status)) {
            switch (status) {
                case "1":
                    status = "2";
                    break;
                case "2":
                    status = "3";
                    break;
                case "4":
                case "5":
                    status = "5";
                    break;
            }
        }

        LoadingDialog.showLoadingDialog(this);
        // The multipart field name depends on the user type: "物业" users send pic_wy[], everyone
        // else sends pic_gr[].
        HttpUtils.getInstance().toPostFile("https://service.example/api/submitorder",
                HttpHelper.getSubmitOrder(brand_id, order_id, HttpUtils.sUserInfo.user_id, question_id, status, question, explain_id)
                , files, "物业".equals(HttpUtils.sUserInfo.type) ? "pic_wy[]" : "pic_gr[]", this,
                new HttpUtils.ResultCallback() {
                    @Override
                    public void onError(Exception e) {
                        LoadingDialog.dismissLoadingDialog();
                        ToastUtils.showToast(JobSubActivity.this, "提交失败，请稍后再试");
                    }

                    @Override
                    public void onResponse(String data) {
                        LoadingDialog.dismissLoadingDialog();
                        JobSubBean jobSubBean = GsonUtils.fromJson(data, JobSubBean.class);
                        if (jobSubBean != null) {
                            if (jobSubBean.Successed && jobSubBean.Data != null) {
                                ToastUtils.showToast(JobSubActivity.this, "上传成功");
                                // The RxBus code tells subscribers an order was submitted before
                                // this screen closes.
                                RxBus.getDefault().send(RxBusCode.RXBUS_CODE_SUBMIT_ORDER);
                                finish();
                            } else {
                                // A generic failure text stands in when the server gives no
                                // message.
                                if (TextUtils.isEmpty(jobSubBean.Message)) {
                                    ToastUtils.showToast(JobSubActivity.this, "提交失败，请稍后再试");
                                } else {
                                    ToastUtils.showToast(JobSubActivity.this, jobSubBean.Message);
                                }
                            }
                        } else {
                            ToastUtils.showToast(JobSubActivity.this, "提交失败，请稍后再试");
                        }
                    }
                });
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_job_sub;
    }

    @Override
    public boolean isBlackStateTextColor() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null or empty selection changes nothing; otherwise the picks are appended to the
        // existing list rather than replacing it.
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 图片选择结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList == null || selectList.size() == 0) {
                return;
            }
            mData1.addAll(selectList);
            mAdapter1.notifyDataSetChanged();
        } else if (requestCode == 1) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList == null || selectList.size() == 0) {
                return;
            }
            mData2.addAll(selectList);
            mAdapter2.notifyDataSetChanged();
        }
    }
}
