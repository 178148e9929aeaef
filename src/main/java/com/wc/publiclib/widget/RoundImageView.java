/*
 * ImageView that clips its drawing to a rounded rectangle with 5 dp corners, using the size cached
 * in onLayout. Below API 18 the constructor switches to a software layer, because clipPath has no
 * hardware support there.
 */
package com.wc.publiclib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.wc.utils.DisplayUtils;

/**
 * 通用圆角ImageView
 */

public class RoundImageView extends ImageView {

    private float height;
    private float width;
    private int radius;

    private Path path;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (Build.VERSION.SDK_INT < 18) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        radius = DisplayUtils.dip2px(5);
        path = new Path();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // If either side is no larger than the radius, nothing is clipped. For a 100 by 60 view
        // with radius 10, the path runs from (10,0) to (90,0), then curves to (100,10) with
        // (100,0) as its control point, and does the same around the other corners.
        if (width > radius && height > radius) {
            path.reset();
            path.moveTo(radius, 0);
            path.lineTo(width - radius, 0);
            path.quadTo(width, 0, width, radius);
            path.lineTo(width, height - radius);
            path.quadTo(width, height, width - radius, height);
            path.lineTo(radius, height);
            path.quadTo(0, height, 0, height - radius);
            path.lineTo(0, radius);
            path.quadTo(0, 0, radius, 0);
            canvas.clipPath(path);
        }
        // Drawing after the clip keeps the image inside the rounded shape.
        super.onDraw(canvas);

    }
}
