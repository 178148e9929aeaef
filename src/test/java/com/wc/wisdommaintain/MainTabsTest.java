/*
 * Checks, under Robolectric, how MainActivity builds its tab pager for each logged-in role and
 * keeps the radio buttons and the pager in step. It also checks that a stored token with an
 * unrecognised type finishes the screen toward LoginActivity. Last, it checks that the home
 * buttons open TaskListActivity on a given page with that page's header highlighted. Pages are
 * read through the pager adapter, so a test can inspect the fragment at any position without
 * moving to it.
 */
package com.wc.wisdommaintain;

import android.support.v4.view.ViewPager;

import com.wc.wisdommaintain.fragment.HomeFragment;
import com.wc.wisdommaintain.fragment.MineFragment;
import com.wc.wisdommaintain.fragment.PhotoFragment;
import com.wc.wisdommaintain.fragment.ScanFragment;
import com.wc.wisdommaintain.utils.SharedPreferencesUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The main tabs by role, and the home buttons opening the task list pages. */
public class MainTabsTest extends AppTestBase {

    /**
     * Asks the adapter for the item at a position rather than scrolling there, so the current page
     * and the radio selection stay untouched while a test checks which fragment class fills each
     * slot.
     */
    private static Object page(MainActivity main, int position) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        return pager.getAdapter().instantiateItem(pager, position);
    }

    @Test
    public void workerTabsAndPagerMoveTogether() throws Exception {
        MainActivity main = startAs("gongren");
        assertTrue(page(main, 0) instanceof HomeFragment);
        assertTrue(page(main, 1) instanceof PhotoFragment);
        assertTrue(page(main, 2) instanceof MineFragment);
        // One direction is a tap on a radio button moving the pager; the other is the pager moving
        // the radio button. After setCurrentItem, idle() runs before reading the button so the
        // page-change handling has taken effect.
        click(main, R.id.r_my);
        assertEquals(2, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        idle();
        assertTrue(((android.widget.RadioButton) main.findViewById(R.id.r_enterprise)).isChecked());
    }

    @Test
    public void propertyTabsHaveTheScanner() throws Exception {
        MainActivity main = startAs("wuye");
        // For the "wuye" login the middle radio reads 扫一扫 and page 1 is a ScanFragment; the other
        // role's page 1 is a PhotoFragment.
        assertEquals("扫一扫", text(main.getWindow().getDecorView(), R.id.r_enterprise));
        ScanFragment scan = (ScanFragment) page(main, 1);
        click(main, R.id.r_enterprise);
        // Selecting the scanner tab turns its animation on, and switching back to home turns it
        // off again.
        assertTrue(scan.isAnim());
        click(main, R.id.r_home);
        assertTrue(!scan.isAnim());
    }

    @Test
    public void unknownRoleGoesBackToLogin() {
        // The token's type is neither "gongren" nor "wuye", the two roles whose tabs are checked
        // above.
        SharedPreferencesUtils.getInstance().setToken(
                "{\"Successed\":true,\"Data\":{\"user_id\":\"9\",\"type\":\"访客\"}}");
        MainActivity main = (MainActivity) launch();
        assertTrue(main.isFinishing());
        assertTrue(next(main) instanceof LoginActivity);
    }

    @Test
    public void homeButtonsOpenTaskListAtTheirPage() throws Exception {
        MainActivity main = startAs("gongren");
        // Each pair is a home button and the pager index it should open, e.g. tv_handing opens
        // index 1.
        int[][] buttons = {{R.id.tv_task_hand, 0}, {R.id.tv_handing, 1}, {R.id.tv_hand_complete, 2}};
        for (int[] button : buttons) {
            click(main, button[0]);
            TaskListActivity list = next(main);
            assertEquals(button[1], ((ViewPager) list.findViewById(R.id.view_pager)).getCurrentItem());
            // The header is chosen from tv_1..tv_3 by the same index, so for index 1 it is tv_2,
            // and it must carry the opaque colour 0xFF0088FE.
            assertEquals(0xFF0088FE, ((android.widget.TextView) list.findViewById(
                    new int[]{R.id.tv_1, R.id.tv_2, R.id.tv_3}[button[1]])).getCurrentTextColor());
        }
        // The "wuye" home has its own feedback button, which opens the task lists on index 1.
        MainActivity property = startAs("wuye");
        click(property, R.id.tv_hand_feedback);
        assertEquals(1, ((ViewPager) next(property).findViewById(R.id.view_pager)).getCurrentItem());
    }
}
