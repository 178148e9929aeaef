/*
 * Hosts the main three-tab screen: a ViewPager of fragments kept in step with a RadioGroup of tab
 * buttons. initView asks for storage and camera permissions and binds the views. initData uses
 * those bound views and builds the fragment list from the logged-in user's type in
 * HttpUtils.sUserInfo. Tab clicks move the pager, and page swipes check the matching tab.
 * ScanFragment's animation is paused or resumed as its tab is left or entered. A back press closes
 * the screen only when it comes within three seconds of the press that showed the exit prompt.
 */
package com.wc.wisdommaintain;

import android.Manifest;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.wc.publiclib.adapter.FragmentAdapter;
import com.wc.publiclib.base.BaseFragment;
import com.wc.utils.ToastUtils;
import com.wc.wisdommaintain.fragment.HomeFragment;
import com.wc.wisdommaintain.fragment.MineFragment;
import com.wc.wisdommaintain.fragment.PhotoFragment;
import com.wc.wisdommaintain.fragment.ScanFragment;
import com.wc.wisdommaintain.http.HttpUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    private RadioButton mRbHome;
    private RadioButton mRbEnterprise;
    private RadioButton mRbMy;
    private RadioGroup mRadioGroup;
    private ViewPager mViewPager;
    private FragmentAdapter mAdapter;

    /**
     * Time in milliseconds of the last back press that showed the exit prompt. It starts at 0, so
     * the first press always finds more than 3000 ms elapsed and only prompts.
     */
    private long mExitTime;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_main;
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
        CompositeDisposable compositeDisposable = new CompositeDisposable();
        // requestEach emits one Permission result per requested permission, here two: storage
        // write and camera.
        compositeDisposable.add(new RxPermissions(this)
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            // `permission.name` is granted !
                            if (permission.name.equals(Manifest.permission.CAMERA)) {

                            }
                        }
                    }
                }));

        // These views must be bound before initData runs, because its listeners and tab setup read
        // them.
        mViewPager = findViewById(R.id.view_pager);
        mRbHome = findViewById(R.id.r_home);
        mRbEnterprise = findViewById(R.id.r_enterprise);
        mRbMy = findViewById(R.id.r_my);
        mRadioGroup = findViewById(R.id.radio_group);
    }

    @Override
    protected void initData() {
        // Final because both listeners capture it. Position 0 is always HomeFragment and position
        // 2 is always MineFragment. Position 1 depends on the user type: PhotoFragment for "工人"
        // and ScanFragment for "物业".
        final List<BaseFragment> list = new ArrayList<>();
        switch (HttpUtils.sUserInfo.type) {
            case "工人":
                list.add(new HomeFragment().setType("工人"));
                list.add(new PhotoFragment());
                list.add(new MineFragment());
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.tabs_pz);
                if (drawable != null) {
                    // setCompoundDrawables draws nothing unless the drawable has bounds, so the
                    // minimum size is set first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mRbEnterprise.setCompoundDrawables(null, drawable, null, null);
                    mRbEnterprise.setText("八项规定");
                }
                break;
            case "物业":
                list.add(new HomeFragment().setType("物业"));
                list.add(new ScanFragment());
                list.add(new MineFragment());
                // Reuses the variable declared in the "工人" case, since all switch cases share one
                // scope.
                drawable = ContextCompat.getDrawable(this, R.drawable.tabs_enterprise);
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mRbEnterprise.setCompoundDrawables(null, drawable, null, null);
                    mRbEnterprise.setText("扫一扫");
                }
                break;
            default:
                // Any other user type clears the stored user, opens the login screen and closes
                // this one.
                HttpUtils.sUserInfo = null;
                jumpActivity(LoginActivity.class);
                finish();
                break;
        }

        mAdapter = new FragmentAdapter(getSupportFragmentManager(), list);
        mViewPager.setAdapter(mAdapter);
        // A limit equal to the page count (3) keeps every page alive, so switching tabs does not
        // recreate fragments.
        mViewPager.setOffscreenPageLimit(list.size());

        // Radio selection drives the pager with smooth scrolling off. The instanceof checks pause
        // ScanFragment's animation when leaving position 1 and resume it on entering; they do
        // nothing for "工人" users.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                Log.d("MainActivity", "onCheckedChanged");
                switch (i) {
                    case R.id.r_home:
                        mViewPager.setCurrentItem(0, false);
                        if (list.get(1) instanceof ScanFragment) {
                            list.get(1).onPauseAnim();
                        }
                        break;
                    case R.id.r_enterprise:
                        mViewPager.setCurrentItem(1, false);
                        if (list.get(1) instanceof ScanFragment) {
                            list.get(1).onResumeAnim();

                        }
                        break;
                    case R.id.r_my:
                        mViewPager.setCurrentItem(2, false);
                        if (list.get(1) instanceof ScanFragment) {
                            list.get(1).onPauseAnim();
                        }
                        break;
                }
            }
        });

        // Swiping checks the matching radio button, which fires onCheckedChanged above, so the
        // scan animation also follows swipes. The loop stops because re-checking the already
        // checked button does not change the group's selection.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                switch (i) {
                    case 0:
                        mRbHome.setChecked(true);
                        break;
                    case 1:
                        mRbEnterprise.setChecked(true);
                        break;
                    case 2:
                        mRbMy.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at 10000 ms with mExitTime 0 gives 10000 > 3000, so it shows the
            // toast, stores 10000 and consumes the key. A press at 11500 ms gives 1500, so the
            // activity finishes.
            if((System.currentTimeMillis() - mExitTime) > 3 * 1000) {
                ToastUtils.showToast(MainActivity.this, "再按一次返回键退出");
                mExitTime = System.currentTimeMillis();
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
