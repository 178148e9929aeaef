/*
 * Animates an ImageView by loading one of 45 drawable frames through Glide every 25 ms. start
 * shows the current frame and posts the first tick; each tick advances the frame, wraps to 0 after
 * the last one, and reposts itself while mIsAnim is true. Construction and attachment call start,
 * and detachment calls stop. The frame list is built once and shared through a static field.
 */
package com.wc.publiclib.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.wc.publiclib.R;
import com.wc.publiclib.utils.GlideApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载view
 */

public class LoadingView extends ImageView {
    @Nullable
    private static List<Integer> sImages = null;
    private int mPosition = 0;
    /**
     * Frame count cached by start for the tick's wrap check.
     */
    private int mAnimSize = 0;
    private boolean mIsAnim;

    public LoadingView(Context context) {
        super(context);
        start();
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        start();

    }

    public LoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        start();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    public synchronized void start() {
        // The constructor and onAttachedToWindow both call start, so the later call returns here
        // while the animation is already running.
        if(mIsAnim)return;
        mIsAnim = true;

        mAnimSize = getImages().size();
        // With an empty frame list, this returns before loading or posting anything.
        if(mPosition > mAnimSize - 1 ) return;
        int res = getImages().get(mPosition);
        // The first frame is also its own placeholder, so the view shows it while Glide loads, and
        // dontAnimate turns off Glide's transition.
        GlideApp.with(this).load(res).placeholder(res).dontAnimate().into(LoadingView.this);

        mHandler.sendEmptyMessageDelayed(0, 25);
    }

    public void stop() {
        mIsAnim = false;
        // Goes back to frame 0 so the next start begins the cycle again; removing pending message
        // 0 ends the tick loop.
        mPosition = 0;
        mHandler.removeMessages(0);
    }

    /**
     * Handles one tick per message. With 45 frames, position 44 advances to 45, wraps to 0 and
     * shows the first frame again. The repost keeps the loop alive only while mIsAnim stays true.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (mIsAnim && mAnimSize > 0) {
                mPosition++;
                if (mPosition > mAnimSize - 1) {
                    mPosition = 0;
                }
                int res = getImages().get(mPosition);
                 try {
                     GlideApp.with(LoadingView.this).load(res).placeholder(res).into(LoadingView.this);
                 }catch (Exception e){
                     e.printStackTrace();
                     stop();
                 }
                mHandler.sendEmptyMessageDelayed(0, 25);
            }
            return true;
        }
    });

    /**
     * Fills the shared list with the 45 frame ids on the first call and returns that same list
     * afterwards.
     */
    public synchronized List<Integer> getImages() {
        if (sImages == null) {
            sImages = new ArrayList<>();
            sImages.add(R.drawable.loading2_00);
            sImages.add(R.drawable.loading2_01);
            sImages.add(R.drawable.loading2_02);
            sImages.add(R.drawable.loading2_03);
            sImages.add(R.drawable.loading2_04);
            sImages.add(R.drawable.loading2_05);
            sImages.add(R.drawable.loading2_06);
            sImages.add(R.drawable.loading2_07);
            sImages.add(R.drawable.loading2_08);
            sImages.add(R.drawable.loading2_09);
            sImages.add(R.drawable.loading2_10);
            sImages.add(R.drawable.loading2_11);
            sImages.add(R.drawable.loading2_12);
            sImages.add(R.drawable.loading2_13);
            sImages.add(R.drawable.loading2_14);
            sImages.add(R.drawable.loading2_15);
            sImages.add(R.drawable.loading2_16);
            sImages.add(R.drawable.loading2_17);
            sImages.add(R.drawable.loading2_18);
            sImages.add(R.drawable.loading2_19);
            sImages.add(R.drawable.loading2_20);
            sImages.add(R.drawable.loading2_21);
            sImages.add(R.drawable.loading2_22);
            sImages.add(R.drawable.loading2_23);
            sImages.add(R.drawable.loading2_24);
            sImages.add(R.drawable.loading2_25);
            sImages.add(R.drawable.loading2_26);
            sImages.add(R.drawable.loading2_27);
            sImages.add(R.drawable.loading2_28);
            sImages.add(R.drawable.loading2_29);
            sImages.add(R.drawable.loading2_30);
            sImages.add(R.drawable.loading2_31);
            sImages.add(R.drawable.loading2_32);
            sImages.add(R.drawable.loading2_33);
            sImages.add(R.drawable.loading2_34);
            sImages.add(R.drawable.loading2_35);
            sImages.add(R.drawable.loading2_36);
            sImages.add(R.drawable.loading2_37);
            sImages.add(R.drawable.loading2_38);
            sImages.add(R.drawable.loading2_39);
            sImages.add(R.drawable.loading2_40);
            sImages.add(R.drawable.loading2_41);
            sImages.add(R.drawable.loading2_42);
            sImages.add(R.drawable.loading2_43);
            sImages.add(R.drawable.loading2_44);
        }
        return sImages;
    }
}
