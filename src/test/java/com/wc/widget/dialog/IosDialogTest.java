/*
 * Builds an IosDialog with a title, a message and two buttons, then shows it under Robolectric.
 * Each button is found in the window's view tree by its label and clicked. The test checks that
 * each listener ran once, in click order, and received the same dialog the builder returned.
 */
package com.wc.widget.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class IosDialogTest {

    @Test
    public void eachButtonCallsItsOwnListenerWithTheDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        final List<IosDialog> dialogs = new ArrayList<>();
        IosDialog dialog = new IosDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("确定退出登录？")
                .setNegativeButton("取消", new IosDialog.OnClickListener() {
                    @Override
                    public void onClick(IosDialog dialog, View v) {
                        calls.add("取消");
                        dialogs.add(dialog);
                    }
                })
                .setPositiveButton("退出", new IosDialog.OnClickListener() {
                    @Override
                    public void onClick(IosDialog dialog, View v) {
                        calls.add("退出");
                        dialogs.add(dialog);
                    }
                })
                .build();
        dialog.show();
        View root = dialog.getWindow().getDecorView();
        // Each button is found by its own label, so the recorded labels show which listener that
        // button is wired to.
        find(root, "取消").performClick();
        find(root, "退出").performClick();
        assertEquals("[取消, 退出]", calls.toString());
        // Each listener must receive the built dialog itself.
        assertSame(dialog, dialogs.get(0));
        assertSame(dialog, dialogs.get(1));
    }

    /**
     * Searches depth-first from view for the first TextView whose text equals text. It returns
     * null when nothing matches, and performClick on that null then ends the test with an
     * exception.
     */
    private static View find(View view, String text) {
        // contentEquals compares against any CharSequence, so styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
