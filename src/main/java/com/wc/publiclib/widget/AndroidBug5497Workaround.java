package com.wc.publiclib.widget;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Keeps the content above the soft keyboard when the window does not resize for it: on every
 * layout the visible frame is measured, and when it changes the content's first child is made
 * as tall as the visible part (or gets its own height back once the keyboard is gone).
 */
public class AndroidBug5497Workaround {
    private final View mChild;
    private final ViewGroup.LayoutParams mParams;
    private final int mOriginalHeight;
    private int mVisibleBottomPrevious;

    /**
     * Each call adds another layout listener, and that listener keeps the helper alive. The
     * content must be a ViewGroup with at least one child.
     */
    public static void assistActivity(View content) {
        new AndroidBug5497Workaround(content);
    }

    private AndroidBug5497Workaround(View content) {
        mChild = ((ViewGroup) content).getChildAt(0);
        mParams = mChild.getLayoutParams();
        // Kept so it can be put back once the keyboard hides, e.g. MATCH_PARENT.
        mOriginalHeight = mParams.height;
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeChild();
            }
        });
    }

    private void resizeChild() {
        Rect r = new Rect();
        mChild.getWindowVisibleDisplayFrame(r);
        // requestLayout below triggers another global layout. This check ends that loop once the
        // bottom stops changing.
        if (r.bottom == mVisibleBottomPrevious) {
            return;
        }
        mVisibleBottomPrevious = r.bottom;
        int rootHeight = mChild.getRootView().getHeight();
        // More than a quarter of the window hidden means the keyboard is up.
        if (rootHeight - r.bottom > rootHeight / 4) {
            int[] location = new int[2];
            mChild.getLocationInWindow(location);
            // E.g. a root of 1920, a visible bottom of 1100 and a child top of 72 give a height of
            // 1028.
            mParams.height = r.bottom - location[1];
        } else {
            mParams.height = mOriginalHeight;
        }
        mChild.requestLayout();
    }
}
