/*
 * Runs onFirstLoading once, the first time the fragment has both had setUserVisibleHint(true) and
 * had its view created, in whichever order those happen. It also keeps a separate animation flag
 * that subclasses can toggle.
 */
package com.wc.publiclib.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class BaseFragment extends Fragment {

    private boolean mIsFirst = true;
    private boolean mIsCreatedView = false;
    private boolean mIsAnim = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first true hint counts. If the view does not exist yet, onViewCreated makes the
        // call instead.
        if (mIsFirst && isVisibleToUser) {
            mIsFirst = false;
            if (mIsCreatedView) {
                onFirstLoading();
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A false mIsFirst here means the visible hint arrived before the view was created.
        if (!mIsCreatedView && !mIsFirst) {
            onFirstLoading();
        }
        mIsCreatedView = true;
    }

    public void onFirstLoading() {

    }

    public void onResumeAnim(){
        mIsAnim = true;
    }

    public void onPauseAnim(){
        mIsAnim = false;
    }

    public boolean isAnim() {
        return mIsAnim;
    }

    public void refresh() {

    }
}
