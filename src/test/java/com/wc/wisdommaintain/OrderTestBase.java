/*
 * Seeds orders over HTTP with OkHttp, as another device would, and reads the task list tabs back
 * as text. order() posts a multipart submission and, when a status is given, a second submitorder
 * call as user 2; info() fetches one stored order. tabs() flattens the row actions of all four
 * pages into one string, which waitTabs polls for and then asserts exactly.
 */
package com.wc.wisdommaintain;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.wc.publiclib.utils.GsonUtils;
import com.wc.wisdommaintain.bean.JobSubBean;
import com.wc.wisdommaintain.bean.OrderInfoBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;

/** Orders left on the backend stand-in by other devices, and the task list tabs read back. */
public abstract class OrderTestBase extends AppTestBase {

    /** A property order for the brand (修剪 / 枯枝, two pictures), moved by the worker to status if given. */
    protected String order(String brandId, String status) throws Exception {
        // Question and explanation are sent as ids "2" and "4"; the flow tests expect them shown
        // as 修剪 and 枯枝.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("user_id", "1")
                .addFormDataPart("brand_id", brandId).addFormDataPart("question", "2").addFormDataPart("explain", "4");
        for (int i = 0; i < 2; i++) {
            body.addFormDataPart("pic_wy[]", "p.png", RequestBody.create(MediaType.parse("image/png"), PNG));
        }
        // The call runs synchronously on the test thread, and the new order's id is read from the
        // JobSubBean reply.
        Request request = new Request.Builder().url("https://garden.example/api/submitorder").post(body.build()).build();
        String id = GsonUtils.fromJson(new OkHttpClient().newCall(request).execute().body().string(),
                JobSubBean.class).Data.order_id;
        if (status != null) {
            // The second submitorder call comes from user 2 with the given status and fixed
            // feedback 已修剪, which the detail test expects to see.
            post("submitorder", "user_id", "2", "order_id", id, "status", status, "feedback", "已修剪");
        }
        return id;
    }

    protected OrderInfoBean.DataBean.OrderBean info(String id) throws Exception {
        return GsonUtils.fromJson(post("getorderinfo", "user_id", "1", "order_id", id), OrderInfoBean.class).Data.orderInfo;
    }

    /** Logs in and opens the task lists from the role's home button. */
    protected TaskListActivity taskList(String userName) throws Exception {
        MainActivity main = startAs(userName);
        click(main, "gongren".equals(userName) ? R.id.tv_task_hand : R.id.tv_task_list);
        return next(main);
    }

    protected static RecyclerView page(TaskListActivity list, int position) {
        ViewPager pager = list.findViewById(R.id.view_pager);
        // The fragment must already have a view, since its RecyclerView is looked up through
        // getView().
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView()
                .findViewById(R.id.recycler_view);
    }

    /** The row actions (tv_go) of the four tabs, e.g. "[去处理][][][]". */
    protected static String tabs(TaskListActivity list) {
        StringBuilder s = new StringBuilder();
        // Always four tabs. getChildCount counts only the rows attached to each RecyclerView, so
        // rows not laid out are left out.
        for (int i = 0; i < 4; i++) {
            List<String> actions = new ArrayList<>();
            RecyclerView rows = page(list, i);
            for (int r = 0; r < rows.getChildCount(); r++) {
                actions.add(text(rows.getChildAt(r), R.id.tv_go));
            }
            // List.toString gives the bracketed form, e.g. two pending rows append "[待审核, 待审核]"
            // and an empty tab "[]".
            s.append(actions);
        }
        return s.toString();
    }

    protected void waitTabs(final TaskListActivity list, final String expected) throws Exception {
        // The finally block also runs when waitFor throws, so a timeout is reported as a
        // comparison of the expected and actual tab text.
        try {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return expected.equals(tabs(list));
                }
            });
        } finally {
            assertEquals(expected, tabs(list));
        }
    }

    /** Taps the action of a row on a tab. */
    protected static void go(TaskListActivity list, int tab, int row) {
        // Clicks the row's own tv_go view, not the row, then idles so the screen it starts can be
        // fetched with next().
        page(list, tab).getChildAt(row).findViewById(R.id.tv_go).performClick();
        idle();
    }
}
