/*
 * Draws a bar whose left part, ratio times the measured width, is filled in progressColor, and
 * whose rest is white with rounded right corners. The setters store a value and invalidate.
 * onMeasure caches the size, and onDraw picks one of three layouts based on the whole-pixel width
 * left unfilled.
 */
package com.wc.publiclib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.wc.utils.DisplayUtils;

/**
 * 画进度矩形
 */

public class HorizontalProgressView extends View {

    private float ratio = 0;//比率
    private int height;
    private int width;
    private int progressColor = Color.BLACK;
    private final Paint paint;


    private Path pathRight;
    private float[] radiiRight;

    private RectF rectF;
    private int radius = DisplayUtils.dip2px(4);//圆角

    public HorizontalProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Path radii come as x,y pairs for top-left, top-right, bottom-right and bottom-left, so
        // only the right corners curve.
        radiiRight = new float[]{0f, 0f, radius, radius, radius, radius, 0f, 0f};
        paint = new Paint();
        paint.setColor(progressColor);
        paint.setAntiAlias(true);
        paint.setDither(true);
        pathRight = new Path();
        rectF = new RectF();
    }


    public HorizontalProgressView(Context context) {
        this(context, null);
    }

    public HorizontalProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        invalidate();
    }

    public void setColor(int color) {
        this.progressColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        height = getMeasuredHeight();
        width = getMeasuredWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Set again on every draw because the branches below leave the paint white.
        paint.setColor(progressColor);

        // Example: width 200 and ratio 0.25 give progressWidth 50 and whiteWidth 150, the unfilled
        // width cast down to whole pixels.
        float progressWidth = width * ratio;
        int whiteWidth = (int) (width - progressWidth );
        // Nothing is left unfilled, so the whole bar is drawn in the progress color with its right
        // corners rounded.
        if (whiteWidth == 0) {
            rectF.set(0f, 0, width, height);
            pathRight.addRoundRect(rectF, radiiRight, Path.Direction.CW);
            canvas.drawPath(pathRight, paint);
            // Reset so the reused path does not carry this shape into the next draw.
            pathRight.reset();
        } else if (whiteWidth <= radius) {
            canvas.drawRect(0, 0, width - radius, height, paint);
            paint.setColor(Color.WHITE);
            rectF.set(width - radius, 0, width, height);
            pathRight.addRoundRect(rectF, radiiRight, Path.Direction.CW);
            canvas.drawPath(pathRight, paint);
            pathRight.reset();
        } else {
            // Otherwise progress ends exactly at progressWidth, and the white rounded part covers
            // the rest.
            canvas.drawRect(0, 0, progressWidth, height, paint);
            paint.setColor(Color.WHITE);
            rectF.set(progressWidth, 0, width, height);
            pathRight.addRoundRect(rectF, radiiRight, Path.Direction.CW);
            canvas.drawPath(pathRight, paint);
            pathRight.reset();
        }


    }

}
