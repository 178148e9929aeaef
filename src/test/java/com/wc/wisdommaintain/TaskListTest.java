/*
 * Builds orders through OrderTestBase and checks how TaskListActivity spreads them over its four
 * tabs and which row action each role and status gives. waitTabs waits on a string with one
 * bracketed list per tab, go(list, page, row) taps a row's action, and page() gives a tab's list.
 * Orders are made before taskList opens the list.
 */
package com.wc.wisdommaintain;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The task list tabs by status, and the row actions that status and role give. */
public class TaskListTest extends OrderTestBase {

    /** Orders 1 to 5, one in each status 1 to 5. */
    private void oneOrderEachStatus() throws Exception {
        // The first order gets a null status, which the method's doc counts as status 1.
        for (String status : new String[]{null, "2", "3", "4", "5"}) {
            order("1", status);
        }
    }

    @Test
    public void eachStatusShowsOnItsTabWithTheRoleAction() throws Exception {
        oneOrderEachStatus();
        // Five orders fill four tabs: the second tab holds two rows, and the rework test below
        // shows a status 5 order landing there beside status 2.
        waitTabs(taskList("gongren"), "[去处理][已处理, 已处理][重新处理][已通过]");
        TaskListActivity list = taskList("wuye");
        waitTabs(list, "[待处理][待审核, 待审核][未通过][已通过]");
        click(list, R.id.tv_4);
        // Title tv_4 maps to pager item 3, since pager items count from 0.
        assertEquals(3, ((ViewPager) list.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(0xFF0088FE, ((TextView) list.findViewById(R.id.tv_4)).getCurrentTextColor());
        assertEquals("已通过", text(list.getWindow().getDecorView(), R.id.tv_4));
    }

    @Test
    public void rowActionsFollowStatusAndRole() throws Exception {
        oneOrderEachStatus();
        TaskListActivity list = taskList("gongren");
        waitTabs(list, "[去处理][已处理, 已处理][重新处理][已通过]");
        // The second row of the second tab only answers with a toast for this role, and opens no
        // screen.
        go(list, 1, 1);
        assertEquals("该工单已处理", ShadowToast.getTextOfLatestToast());
        list = taskList("wuye");
        waitTabs(list, "[待处理][待审核, 待审核][未通过][已通过]");
        go(list, 0, 0);
        assertEquals("不能处理工单", ShadowToast.getTextOfLatestToast());
        go(list, 2, 0);
        assertEquals("该工单已处理", ShadowToast.getTextOfLatestToast());
        // The passed tab's row gets no click listener at all, and none of the taps above started a
        // screen.
        assertFalse(page(list, 3).getChildAt(0).findViewById(R.id.tv_go).hasOnClickListeners());
        assertNull(shadowOf(list).getNextStartedActivity());
        // The first row of the second tab opens review for order 5, so that tab lists order 5
        // ahead of order 2.
        go(list, 1, 0);
        Intent review = shadowOf(list).getNextStartedActivity();
        assertEquals(HandFeedbackActivity.class.getName() + " 5", review.getComponent().getClassName() + " "
                + review.getStringExtra("order_id"));
    }

    @Test
    public void reworkedRejectionGoesBackForReview() throws Exception {
        order("1", "4");
        TaskListActivity list = taskList("gongren");
        waitTabs(list, "[][][重新处理][]");
        go(list, 2, 0);
        JobSubActivity handle = next(list);
        type(handle, R.id.et_question, "已补剪");
        pick(handle, R.id.recycler_view_1);
        pick(handle, R.id.recycler_view_2);
        click(handle, R.id.tv_upload);
        waitTabs(list, "[][已处理][][]");
        // Resubmitting after a rejection moves the order to status 5 with the new text as its
        // feedback, and puts it on the second tab.
        assertEquals("5 已补剪", info("1").status + " " + info("1").feedback);
    }
}
