/*
 * Draws a ring-shaped progress indicator: a full background circle in one color, then an arc in
 * another color whose sweep is the ratio times 360 degrees, starting at a set angle. onMeasure
 * records the measured size and rebuilds the arc's bounding rectangle, inset by half the stroke so
 * the stroke stays inside the view. Each setter stores its value and calls invalidate so onDraw
 * repaints. One Paint is shared and recolored between the two draws.
 */
package com.wc.publiclib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自定义圆形进度
 */
public class RoundProgressView extends View {

    private int width, height;
    private RectF oval;//圆弧的外接矩形
    private float ratio = 0;//当前进度（比例小数）
    private float strokeWidth = 9;//画笔宽度
    /**
     * Android arc angles run clockwise from the 3 o'clock direction, so 135 starts the arc at the
     * lower left.
     */
    private float startAngle = 135;//起始角度
    private int progressColor = Color.parseColor("#37A9FA");
    private int roundColor = Color.parseColor("#EBF7FF");

    private final Paint paint = new Paint();

    //设置开始角度
    public void setStartAngle(float angle){
        this.startAngle = angle;
        invalidate();
    }

    //设置当前比例
    public void setRatio(float ratio) {
        this.ratio = ratio;
        invalidate();
    }

    public void setColor(int color) {
        this.progressColor = color;
        invalidate();
    }

    public void setRoundColor(int color){
        this.roundColor = color;
        invalidate();
    }

    //设置画笔宽度以及圆环外接矩形
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        paint.setStrokeWidth(this.strokeWidth);
        // Uses width and height from the last onMeasure; before the first measure both are 0, and
        // onMeasure rebuilds the rectangle anyway.
        oval.set(this.strokeWidth / 2, this.strokeWidth / 2,
                width - this.strokeWidth / 2, height - this.strokeWidth / 2);
        invalidate();
    }

    public RoundProgressView(Context context) {
        this(context, null);
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 初始化画笔
        paint.setStrokeCap(Paint.Cap.ROUND);//设置线帽
        paint.setStyle(Paint.Style.STROKE);//空心圆环
        paint.setStrokeWidth(strokeWidth);//墨水宽
        paint.setAntiAlias(true);// 设置画笔的锯齿效果,去除毛边
        paint.setDither(true);// 设置抖动,当你的图片的分辨率比较高,而手机的分辨率比较低时使之更清晰
        oval = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        height = getMeasuredHeight();
        width = getMeasuredWidth();
        //圆弧的外接矩形
        oval.set(strokeWidth / 2, strokeWidth / 2,
                width - strokeWidth / 2, height - strokeWidth / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The color is set before each draw because the ring and the arc share one Paint.
        paint.setColor(roundColor);
        //绘制底圆环
        canvas.drawCircle(width / 2, height / 2, (width - strokeWidth) / 2, paint);
        paint.setColor(progressColor);
        // Ratio 0.5 sweeps 180 degrees clockwise from startAngle; ratio is not clamped here.
        canvas.drawArc(oval, startAngle, ratio * 360, false, paint);
    }

}
