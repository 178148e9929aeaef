/*
 * Shows four TaskListFragment pages in a ViewPager under a row of four text tabs. Tapping a tab
 * switches the page, and each page change recolours the tabs so that only the current one is
 * highlighted. initData wires listeners onto the views that initView looks up, so initView must
 * run first. The activity is registered on RxBus from initData until onDestroy, and while
 * registered a submit-order event makes every page refresh.
 */
package com.wc.wisdommaintain;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.wc.publiclib.adapter.FragmentAdapter;
import com.wc.publiclib.base.BaseFragment;
import com.wc.publiclib.rxbus.RxBus;
import com.wc.publiclib.rxbus.Subscribe;
import com.wc.publiclib.rxbus.ThreadMode;
import com.wc.wisdommaintain.fragment.TaskListFragment;
import com.wc.wisdommaintain.utils.RxBusCode;

import java.util.ArrayList;
import java.util.List;

public class TaskListActivity extends BaseActivity {

    /**
     * These are the tabs in left-to-right order: tv_1 through tv_4 select pages 0 through 3.
     */
    private TextView tv_1, tv_2, tv_3, tv_4;
    private ViewPager view_pager;
    /**
     * Holds the pages in tab order. The pager adapter reads it, and submitOrder walks it to
     * refresh each page.
     */
    private List<BaseFragment> list;

    @Override
    protected void initView() {
        tv_1 = findViewById(R.id.tv_1);
        tv_2 = findViewById(R.id.tv_2);
        tv_3 = findViewById(R.id.tv_3);
        tv_4 = findViewById(R.id.tv_4);
        view_pager = findViewById(R.id.view_pager);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_task_list;
    }

    @Override
    protected void initData() {
        RxBus.getDefault().register(this);

        backActivity();

        list = new ArrayList<>();
        // The flags are added in the order 0, 1, 3, 2, so the third tab (page 2) shows flag 3 and
        // the fourth tab (page 3) shows flag 2. Page position and flag only match for the first
        // two tabs.
        list.add(new TaskListFragment().setFlag(0));
        list.add(new TaskListFragment().setFlag(1));
        list.add(new TaskListFragment().setFlag(3));
        list.add(new TaskListFragment().setFlag(2));

        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), list);
        view_pager.setAdapter(adapter);
        // A limit equal to the page count keeps all four fragments created while the user swipes,
        // so none is torn down and rebuilt when it is off screen.
        view_pager.setOffscreenPageLimit(list.size());

        // Both colours are parsed once here and captured by the page listener below.
        int color_select = Color.parseColor("#0088FE");
        int color_select_no = Color.parseColor("#2F3648");

        tv_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_pager.setCurrentItem(0);
            }
        });

        tv_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_pager.setCurrentItem(1);
            }
        });

        tv_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_pager.setCurrentItem(2);
            }
        });

        tv_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_pager.setCurrentItem(3);
            }
        });

        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions 0 to 3 map to tv_1 to tv_4. Each case sets all four colours, so a
                // previously selected tab is always reset. Any other position changes nothing.
                switch (position) {
                    case 0:
                        tv_1.setTextColor(color_select);
                        tv_2.setTextColor(color_select_no);
                        tv_3.setTextColor(color_select_no);
                        tv_4.setTextColor(color_select_no);
                        break;
                    case 1:
                        tv_1.setTextColor(color_select_no);
                        tv_2.setTextColor(color_select);
                        tv_3.setTextColor(color_select_no);
                        tv_4.setTextColor(color_select_no);
                        break;
                    case 2:
                        tv_1.setTextColor(color_select_no);
                        tv_2.setTextColor(color_select_no);
                        tv_3.setTextColor(color_select);
                        tv_4.setTextColor(color_select_no);
                        break;
                    case 3:
                        tv_1.setTextColor(color_select_no);
                        tv_2.setTextColor(color_select_no);
                        tv_3.setTextColor(color_select_no);
                        tv_4.setTextColor(color_select);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Opens at the page HomeFragment asks for; page 0 fires no onPageSelected, its tab colour
        // comes from the layout (tv_1 starts selected).
        view_pager.setCurrentItem(getIntent().getIntExtra("page", 0));
    }

    /**
     * Runs on the main thread when RXBUS_CODE_SUBMIT_ORDER is sent, as TaskListAdapter.upload does
     * after a successful submit. It asks every page, not only the visible one, to reload.
     */
    @Subscribe(code = RxBusCode.RXBUS_CODE_SUBMIT_ORDER, threadMode = ThreadMode.MAIN)
    public void submitOrder() {
        for (BaseFragment fragment : list) {
            fragment.refresh();
        }
    }

    @Override
    public boolean isBlackStateTextColor() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so that the bus stops delivering events to this destroyed activity.
        RxBus.getDefault().unregister(this);
    }
}
