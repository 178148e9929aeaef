/*
 * ViewPager whose paging can be switched off and which can mark page indexes that a horizontal
 * swipe may not move onto. With paging off, ordinary drags are neither intercepted nor handled,
 * and setCurrentItem jumps without animation. With marked pages set, onInterceptTouchEvent tracks
 * each gesture. A touch that starts inside a child of the current page gets plain ViewPager
 * handling. A drag beyond the touch slop vertically is not claimed. A sideways drag toward a
 * marked page is claimed and reported once, while onTouchEvent refuses moves in that direction.
 */
package com.wc.publiclib.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.lang.reflect.Field;

/**
 * 设置可左右滑动的ViewPager，左右滑动viewPager，上下滑动listview，不拦截
 */

public class NoScrollViewPager extends ViewPager {
    /**
     * Off by default; touches reach ViewPager's own handling only when this is true.
     */
    private boolean isScrollable = false;
    private float downX;
    private float downY;
    /**
     * Page indexes that swipes may not move onto. A null or empty array skips all gesture
     * tracking.
     */
    private Integer[] mScrollableItems;
    private int mTouchSlop;
    /**
     * Set on each down: true when the touch starts inside a child of the current page, which turns
     * off blocking for that gesture.
     */
    private boolean isConvenientBanner;
    private OnScrolledScrollableItem mOnScrolledScrollableItem;
    /**
     * Makes the listener fire at most once per gesture; it is reset on down, up and cancel.
     */
    private boolean isListenerCalled;
    /**
     * Becomes true once vertical travel from the down point exceeds mTouchSlop, and stays true
     * until the gesture ends.
     */
    private boolean isScrollY;

    public NoScrollViewPager(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnScrolledScrollableItem(OnScrolledScrollableItem l) {
        mOnScrolledScrollableItem = l;
    }

    public void setScrollable(boolean isScrollable) {
        this.isScrollable = isScrollable;
    }

    public void setScrollableItems(Integer[] items) {
        mScrollableItems = items;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mScrollableItems != null && mScrollableItems.length > 0) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    isListenerCalled = false;
                    isScrollY = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int currentItem = getCurrentItem();
                    float x = ev.getX();
                    // A positive dx is a leftward drag toward the next page. Because downX is
                    // moved to x below, each move is compared with the previous one.
                    float dx = downX - x;
                    if (dx > 0) { //左移
                        for (int item : mScrollableItems) {
                            // Refuses the move when the next page is marked, for example marked
                            // {3} while on page 2; the rightward loop below does the same for a
                            // marked previous page.
                            if (currentItem == item - 1) return false;
                        }
                    } else if (dx < 0) { //右移
                        for (int item : mScrollableItems) {
                            if (currentItem == item + 1) return false;
                        }
                    }
                    downX = x;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isListenerCalled = false;
                    isScrollY = false;
                    downX = downY = 0;
                    break;
            }
        }
        // With paging off, super is never called, so ViewPager neither scrolls nor consumes the
        // event.
        return isScrollable && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mScrollableItems != null && mScrollableItems.length > 0) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    // Children are not kept in page order, so the page is the child under the touch.
                    View currentView = null;
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        // getScrollX turns the touch into content coordinates, where pages sit
                        // side by side. For example, scrollX 1080 and downX 100 select the child
                        // spanning 1080 to 2160. If several children match, the last one wins.
                        if (child.getLeft() <= getScrollX() + downX && getScrollX() + downX < child.getRight()) {
                            currentView = child;
                        }
                    }
                    isConvenientBanner = (currentView instanceof ViewGroup) && findDownChildHasConvenientBanner(downX, downY, (ViewGroup) currentView);
                    isListenerCalled = false;
                    isScrollY = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A gesture that started inside the page's child gets ViewPager's normal
                    // handling, with no blocking.
                    if (isConvenientBanner) return isScrollable && super.onInterceptTouchEvent(ev);
                    int currentItem = getCurrentItem();
                    if (!isScrollY) {
                        float y = ev.getY();
                        // Measured from the down point, which does not move during the gesture, so
                        // vertical travel accumulates.
                        float dy = Math.abs(downY - y);
                        if (dy > mTouchSlop) {
                            isScrollY = true;
                        }
                    }
                    float x = ev.getX();
                    float dx = downX - x;
                    // Only a move of more than 10 px since the previous event counts; smaller
                    // steps fall through and just update downX.
                    if (dx > 10) { //左移
                        if (!isScrollY) {
                            for (int item : mScrollableItems) {
                                if (currentItem == item - 1) {
                                    if (!isListenerCalled && mOnScrolledScrollableItem != null) {
                                        // For marked {3} on page 2 dragged left, the listener gets
                                        // 3, and returning true takes the gesture away from the
                                        // page's children.
                                        mOnScrolledScrollableItem.onScrolledScrollableItem(item);
                                        isListenerCalled = true;
                                    }
                                    return true;
                                }
                            }
                        }
                    } else if (dx < -10) { //右移
                        if (!isScrollY) {
                            for (int item : mScrollableItems) {
                                if (currentItem == item + 1) {
                                    if (!isListenerCalled && mOnScrolledScrollableItem != null) {
                                        mOnScrolledScrollableItem.onScrolledScrollableItem(item);
                                        isListenerCalled = true;
                                    }
                                    return true;
                                }
                            }
                        }
                    }
                    downX = x;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isConvenientBanner = false;
                    isListenerCalled = false;
                    isScrollY = false;
                    downX = downY = 0;
                    break;
            }
        }
        return isScrollable && super.onInterceptTouchEvent(ev);
    }

    private int offsetPixels;

    /**
     * 点击区域是否在GuildBanner视图内
     */
    public boolean findDownChildHasConvenientBanner(float x, float y, final ViewGroup viewGroup) {
        // Hit-tests only the direct children of viewGroup against (x, y), shifting each child's
        // bounds by its translation. Points on an edge count as inside.
        int childCount = viewGroup.getChildCount();
        View child;
        for (int i = 0; i < childCount; i++) {
            child = viewGroup.getChildAt(i);
            float transX = ViewCompat.getTranslationX(child);
            float transY = ViewCompat.getTranslationY(child);
            if (x >= (child.getLeft() + transX) && x <= (child.getRight() + transX)
                    && y >= (child.getTop() + transY) && y <= (child.getBottom() + transY)
            ) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param rv
     * @return scroll distance in y
     */
    public int getScrollYDistance(RecyclerView rv) {
        // Estimates scroll by assuming every row has the first visible row's height: position 5,
        // height 100 and top -30 give 5 * 100 + 30 = 530. The cast requires a LinearLayoutManager.
        LinearLayoutManager manager = (LinearLayoutManager) rv.getLayoutManager();
        int position = manager.findFirstVisibleItemPosition();
        View firstVisibleChildView = manager.findViewByPosition(position);
        int itemHeight = firstVisibleChildView.getHeight();
        return (position) * itemHeight - firstVisibleChildView.getTop();
    }


    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);

        Log.v("NoScrollViewPager", "offsetPixels=" + offsetPixels);

        this.offsetPixels = offsetPixels;

    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // Clears ViewPager's private mFirstLayout by reflection before refreshing the adapter
            // and reapplying the current item, so that call sees the flag already false. Any
            // exception, such as a missing field, is printed and skips the remaining steps.
            Field mFirstLayout = ViewPager.class.getDeclaredField("mFirstLayout");
            mFirstLayout.setAccessible(true);
            mFirstLayout.set(this, false);
            if (getAdapter() != null) {
                getAdapter().notifyDataSetChanged();
            }
            setCurrentItem(getCurrentItem());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setCurrentItem(int item) {
        // With paging off, page changes jump with no smooth scroll, including the call made on
        // attach.
        if (isScrollable) {
            super.setCurrentItem(item);
        } else {
            super.setCurrentItem(item, false);
        }
    }

    /**
     * Receives the marked page index that a drag headed toward, at most once per gesture.
     */
    public interface OnScrolledScrollableItem {
        void onScrolledScrollableItem(int position);
    }
}
