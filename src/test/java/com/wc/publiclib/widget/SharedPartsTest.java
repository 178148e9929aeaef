/*
 * Uses Robolectric to check three shared widgets. Showing LoadingDialog again replaces the dialog
 * already showing. Removing and re-adding LoadingView restarts its animation. BaseFragment calls
 * onFirstLoading once the fragment is both visible and has a view, and never again.
 */
package com.wc.publiclib.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.wc.publiclib.base.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The loading dialog and the fragments' first-loading rule that every screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest {

    @Test
    public void onlyOneLoadingDialogShowsAtATime() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LoadingDialog.showLoadingDialog(activity);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // A second show must close the first dialog rather than stack another on top.
        LoadingDialog.showLoadingDialog(activity);
        Dialog second = ShadowDialog.getLatestDialog();
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        LoadingDialog.dismissLoadingDialog();
        assertFalse(second.isShowing());
    }

    @Test
    public void loadingViewAnimatesAgainWhenReattached() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        LoadingView view = new LoadingView(activity);
        parent.addView(view);
        parent.removeView(view);
        parent.addView(view);
        // Advances the paused main looper by 100 ms, so an animation posted after reattaching can
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The private animation position is read by reflection; a value above 0 shows the
        // animation advanced.
        Field position = LoadingView.class.getDeclaredField("mPosition");
        position.setAccessible(true);
        assertTrue((Integer) position.get(view) > 0);
    }

    private static class CountingFragment extends BaseFragment {
        int loads;

        @Override
        public void onFirstLoading() {
            loads++;
        }
    }

    @Test
    public void firstLoadingRunsOnceWhicheverComesLast() {
        View view = new View(Robolectric.setupActivity(Activity.class));
        CountingFragment hintFirst = new CountingFragment();
        // Visible first: nothing loads until the view exists.
        hintFirst.setUserVisibleHint(true);
        assertEquals(0, hintFirst.loads);
        hintFirst.onViewCreated(view, (Bundle) null);
        // A second onViewCreated must not load again.
        hintFirst.onViewCreated(view, (Bundle) null);
        assertEquals(1, hintFirst.loads);

        CountingFragment viewFirst = new CountingFragment();
        viewFirst.onViewCreated(view, (Bundle) null);
        // A false hint after the view exists must not load.
        viewFirst.setUserVisibleHint(false);
        assertEquals(0, viewFirst.loads);
        viewFirst.setUserVisibleHint(true);
        // Repeating the true hint must not load a second time.
        viewFirst.setUserVisibleHint(true);
        assertEquals(1, viewFirst.loads);
    }
}
