/*
 * Hands a ViewPager's FragmentPagerAdapter its pages from a list of BaseFragment: the page count
 * is the list size, and the page at a position is the list element at that index.
 */
package com.wc.publiclib.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.wc.publiclib.base.BaseFragment;

import java.util.List;

public class FragmentAdapter extends FragmentPagerAdapter {
    private List<BaseFragment> mFragments;

    public FragmentAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        // Keeps the caller's list itself rather than a copy, so getItem and getCount read whatever
        // the list holds when the pager asks.
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
