/*
 * Covers the order life cycle on screen. A brand scan opens ScanActivity, from which only the
 * "wuye" role may submit while any role may view the history. The submission and handling forms
 * refuse missing fields, and review passes or rejects orders so the task list tabs change. Orders
 * are seeded with order() and read back with info() from OrderTestBase, so each test checks both
 * what the screens show and what the backend stores. Waits poll a condition through waitFor,
 * because list rows, spinner contents and pictures arrive asynchronously.
 */
package com.wc.wisdommaintain;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wc.wisdommaintain.bean.OrderInfoBean;
import com.wc.wisdommaintain.http.HttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** After a scan, the order detail, submitting and handling an order, review. */
public class OrderFlowTest extends OrderTestBase {

    /** ScanActivity for a brand, opened as the scanners open it after checktreecode. */
    private static ScanActivity scan(String brandId) {
        // setup() runs the activity through create, start and resume, so its views and any
        // requests started there are in place when it is returned.
        return Robolectric.buildActivity(ScanActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ScanActivity.class).putExtra("brand_id", brandId)).setup().get();
    }

    /** Waits until a TextView shows the text, a RecyclerView holds that many rows, an ImageView a picture. */
    private void waitUntil(final View view, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view's kind picks the condition. For an ImageView the text is ignored
                // (callers pass null) and any drawable will do. For a RecyclerView the text is
                // parsed as a row count, e.g. "2" waits for two attached rows. Any other view is
                // cast to TextView and compared exactly.
                return view instanceof ImageView ? ((ImageView) view).getDrawable() != null
                        : view instanceof RecyclerView ? ((RecyclerView) view).getChildCount() == Integer.parseInt(text)
                        : text.equals(((TextView) view).getText().toString());
            }
        });
    }

    /** Picks the item of a NiceSpinner through its drop-down. */
    private static void choose(View spinner, int position) {
        // The click opens the spinner's ListPopupWindow. The latest one the application knows of
        // is taken, its list is clicked at position as if tapped, and idle() lets the selection
        // apply.
        spinner.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView()
                .performItemClick(null, position, position);
        idle();
    }

    @Test
    public void afterScanHistoryListsTheBrandAndOnlyPropertySubmits() throws Exception {
        // Two orders for brand 1 (one moved to status 2) and one for brand 2, so the history for
        // brand 1 should list exactly two rows.
        order("1", null);
        order("2", null);
        order("1", "2");
        startAs("gongren");
        ScanActivity scan = scan("1");
        click(scan, R.id.tv_sub);
        // For "gongren" the submit button only shows a toast and starts no screen.
        assertEquals("不能提交工单", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(scan).getNextStartedActivity());
        click(scan, R.id.tv_history);
        RecyclerView rows = next(scan).findViewById(R.id.recycler_view);
        waitUntil(rows, "2");
        // Reads the second row's title and subtitle together; which order lands in which row is up
        // to the list the backend returns.
        assertEquals("香樟（TREE-001） 修剪", text(rows.getChildAt(1), R.id.tv_title) + " "
                + text(rows.getChildAt(1), R.id.tv_sub_title));

        startAs("wuye");
        scan = scan("1");
        click(scan, R.id.tv_sub);
        JobSubActivity submit = next(scan);
        assertEquals("提交工单", text(submit.getWindow().getDecorView(), R.id.tv_title_name));
        assertEquals("1", submit.getIntent().getStringExtra("brand_id"));
    }

    @Test
    public void orderDetailShowsFieldsAndPictureOpensViewer() throws Exception {
        order("3", "2");
        TaskListActivity list = taskList("wuye");
        waitTabs(list, "[][待审核][][]");
        page(list, 1).getChildAt(0).performClick();
        OrderDetailActivity detail = next(list);
        View root = detail.getWindow().getDecorView();
        // Waits for the near picture before reading the text fields, so the detail reply has been
        // shown.
        waitUntil(detail.findViewById(R.id.iv_yuan), null);
        assertEquals("桂花 北侧花坛 修剪 枯枝 物业小王 已修剪 工人老李", text(root, R.id.tv_brand_name) + " "
                + text(root, R.id.tv_position) + " " + text(root, R.id.tv_detail) + " " + text(root, R.id.tv_explain)
                + " " + text(root, R.id.tv_wy_name) + " " + text(root, R.id.tv_feedback) + " " + text(root, R.id.tv_gr_name));
        // The feedback block shows for an order the worker has already handled with feedback.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_feedback).getVisibility());
        click(detail, R.id.iv_yuan);
        ShowImageActivity viewer = next(detail);
        // The viewer receives the full picture address built from the order's stored upload path.
        assertEquals("https://api.example/upload/2.png", viewer.getIntent().getStringExtra("url"));
        waitUntil(viewer.findViewById(R.id.iv_image), null);
    }

    @Test
    public void propertySubmitsAnOrderAndWorkerHandlesIt() throws Exception {
        startAs("wuye");
        ScanActivity scan = scan("2");
        click(scan, R.id.tv_sub);
        JobSubActivity submit = next(scan);
        View explain = submit.findViewById(R.id.nice_spinner_1);
        // The explanation spinner fills from the selected question. After question 1 is chosen it
        // reloads, and waiting for its new first item makes choose(explain, 1) pick from the
        // reloaded list.
        waitUntil(explain, "叶片发黄");
        choose(submit.findViewById(R.id.nice_spinner), 1);
        waitUntil(explain, "枝条过密");
        choose(explain, 1);
        pick(submit, R.id.recycler_view_1);
        pick(submit, R.id.recycler_view_2);
        click(submit, R.id.tv_upload);
        waitForFinish(submit);
        // The stored order is at status 1 with the brand's name, the chosen question and
        // explanation, and two property pictures, one from each picture list.
        OrderInfoBean.DataBean.OrderBean order = info("1");
        assertEquals("1 银杏 修剪 枯枝 2", order.status + " " + order.brand_name + " " + order.question + " "
                + order.explain + " " + order.pic_wy.size());

        TaskListActivity list = taskList("gongren");
        // The new order is the only row on the worker's first tab.
        waitTabs(list, "[去处理][][][]");
        go(list, 0, 0);
        JobSubActivity handle = next(list);
        type(handle, R.id.et_question, "已剪除枯枝");
        pick(handle, R.id.recycler_view_1);
        pick(handle, R.id.recycler_view_2);
        click(handle, R.id.tv_upload);
        waitForFinish(handle);
        order = info("1");
        // Handling moves the order to status 2 with the typed feedback, the worker's name and two
        // worker pictures.
        assertEquals("2 已剪除枯枝 工人老李 2", order.status + " " + order.feedback + " " + order.gr_name + " "
                + order.pic_gr.size());
    }

    @Test
    public void handlingRefusesMissingPicturesAndFeedback() throws Exception {
        order("1", null);
        TaskListActivity list = taskList("gongren");
        waitTabs(list, "[去处理][][][]");
        go(list, 0, 0);
        JobSubActivity handle = next(list);
        click(handle, R.id.tv_upload);
        assertEquals("请选择近景图片", ShadowToast.getTextOfLatestToast());
        pick(handle, R.id.recycler_view_1);
        RecyclerView near = handle.findViewById(R.id.recycler_view_1);
        // One picture each: the add tile is gone.
        assertEquals(1, near.getChildCount());
        click(handle, R.id.tv_upload);
        assertEquals("请选择远景图片", ShadowToast.getTextOfLatestToast());
        pick(handle, R.id.recycler_view_2);
        click(handle, R.id.tv_upload);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        // Removing the near picture makes the near-picture check fire first again, even with
        // feedback typed, and the order stays at status 1.
        near.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        idle();
        type(handle, R.id.et_question, "已处理");
        click(handle, R.id.tv_upload);
        assertEquals("请选择近景图片", ShadowToast.getTextOfLatestToast());
        assertFalse(handle.isFinishing());
        assertEquals("1", info("1").status);
    }

    @Test
    public void reviewPassesOrRejectsAndTheListsRefresh() throws Exception {
        order("1", "2");
        order("2", "2");
        TaskListActivity list = taskList("wuye");
        // Both orders wait on the review tab (index 1).
        waitTabs(list, "[][待审核, 待审核][][]");
        go(list, 1, 0);
        HandFeedbackActivity review = next(list);
        click(review, R.id.tv_upload);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        type(review, R.id.et_question, "修剪到位");
        click(review, R.id.tv_upload);
        // Passing one moves it to the last tab while the other stays under review.
        waitTabs(list, "[][待审核][][已通过]");
        go(list, 1, 0);
        review = next(list);
        type(review, R.id.et_question, "仍有枯枝");
        click(review, R.id.tv_upload_no);
        waitTabs(list, "[][][未通过][已通过]");
        // The first order reviewed is order 2, passed to status 3; order 1 is rejected to status
        // 4, and each keeps its own comment.
        assertEquals("3 修剪到位 4 仍有枯枝", info("2").status + " " + info("2").comment + " " + info("1").status
                + " " + info("1").comment);
    }

    @Test
    public void reviewWithoutUserInfoAsksToLogInAgain() throws Exception {
        order("1", "2");
        TaskListActivity list = taskList("wuye");
        waitTabs(list, "[][待审核][][]");
        go(list, 1, 0);
        HandFeedbackActivity review = next(list);
        // Clearing the shared user info before submitting makes review refuse with a toast and
        // start LoginActivity, and the order stays at status 2.
        HttpUtils.sUserInfo = null;
        type(review, R.id.et_question, "修剪到位");
        click(review, R.id.tv_upload);
        assertEquals("获取用户信息失败，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(review).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2", info("1").status);
    }
}
