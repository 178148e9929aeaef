/*
 * Stand-in for Banner of com.youth.banner (banner 1.x): shows its images one at a time through an
 * ImageLoader, turns to the next one every delay while there are several, reports taps.
 */
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner 1.x pages through a ViewPager that can be swiped; this stub stacks the views, so only the
 * timer changes the image.
 */
public class Banner extends FrameLayout {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<ImageView> mImageViews = new ArrayList<>();
    private List<?> mImages = new ArrayList<>();
    private ImageLoader mImageLoader;
    private OnBannerListener mListener;
    private int mDelayTime = 2000;
    private int mCurrent;

    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            show((mCurrent + 1) % mImageViews.size());
            mHandler.postDelayed(this, mDelayTime);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null && !mImageViews.isEmpty()) {
                    mListener.OnBannerClick(mCurrent);
                }
            }
        });
    }

    public Banner setImages(List<?> images) {
        mImages = images;
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    /**
     * This stand-in draws no page indicator, so the gravity changes nothing.
     */
    public Banner setIndicatorGravity(int gravity) {
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        mDelayTime = delayTime;
        return this;
    }

    /**
     * Every image gets its view at start(), so there is nothing to limit.
     */
    public Banner setOffscreenPageLimit(int limit) {
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Builds one ImageView per image, loads each through the ImageLoader, shows the first and,
     * with several images, starts turning.
     */
    public Banner start() {
        mHandler.removeCallbacks(mTurn);
        removeAllViews();
        mImageViews.clear();
        for (Object image : mImages) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mImageViews.add(imageView);
            mImageLoader.displayImage(getContext(), image, imageView);
        }
        if (!mImageViews.isEmpty()) {
            show(0);
        }
        startTurning();
        return this;
    }

    private void show(int position) {
        mCurrent = position;
        for (int i = 0; i < mImageViews.size(); i++) {
            // The hidden ones stay laid out (INVISIBLE, not GONE) so their images load too.
            mImageViews.get(i).setVisibility(i == position ? VISIBLE : INVISIBLE);
        }
    }

    private void startTurning() {
        mHandler.removeCallbacks(mTurn);
        if (mImageViews.size() > 1) {
            mHandler.postDelayed(mTurn, mDelayTime);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startTurning();
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mTurn);
        super.onDetachedFromWindow();
    }
}
