/*
 * Shows one picture full screen with a shared-element transition. startImageActivity passes the
 * URL as an extra and tags the tapped view with a transition name. initView gives the full-screen
 * ImageView the same name, so the picture grows out of that view, and a tap plays the transition
 * back before finishing. initData then loads the URL with Glide.
 */
package com.wc.wisdommaintain;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.ImageView;

import com.wc.publiclib.utils.GlideApp;

/**
 * Full-screen view of one picture; it grows out of the tapped view and a tap closes it.
 */
public class ShowImageActivity extends BaseActivity {
    private static final String EXTRA_URL = "url";
    /**
     * Must match on both sides of the transition: the caller's view is tagged with it in
     * startImageActivity, and the ImageView here in initView.
     */
    private static final String TRANSITION_NAME = "show_image";

    private ImageView iv_image;

    /**
     * @param view the tapped view the picture grows from
     */
    public static void startImageActivity(Activity activity, View view, String url) {
        Intent intent = new Intent(activity, ShowImageActivity.class);
        intent.putExtra(EXTRA_URL, url);
        // The scene transition pairs the tapped view with whichever view in the new screen carries
        // TRANSITION_NAME.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, TRANSITION_NAME);
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_show_image;
    }

    @Override
    protected void initView() {
        iv_image = findViewById(R.id.iv_image);
        ViewCompat.setTransitionName(iv_image, TRANSITION_NAME);
        iv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes with the reverse transition, so the picture shrinks back into the view
                // it came from, instead of simply closing.
                supportFinishAfterTransition();
            }
        });
    }

    @Override
    protected void initData() {
        // The URL comes from the EXTRA_URL extra that startImageActivity put into the intent.
        GlideApp.with(this).load(getIntent().getStringExtra(EXTRA_URL)).into(iv_image);
    }
}
