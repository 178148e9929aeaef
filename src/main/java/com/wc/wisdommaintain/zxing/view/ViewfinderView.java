/*
 * Draws the overlay above the preview. Each onDraw dims everything outside CameraManager's scan
 * box, outlines the box with a one-dp border and thick corner marks, and draws a scan line. It
 * then moves the line down and schedules a redraw of the box 20 ms later, so the line keeps moving
 * with no outside calls. Nothing is drawn until setCameraManager has been called.
 */
package com.wc.wisdommaintain.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.wc.wisdommaintain.R;
import com.wc.wisdommaintain.zxing.camera.CameraManager;

/**
 * 盖在相机预览上的扫描框：框外变暗，画出边框、四角和上下移动的扫描线
 */
public final class ViewfinderView extends View {

    /**
     * Milliseconds between the redraws that advance the scan line.
     */
    private static final long ANIMATION_DELAY = 20L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int maskColor;
    private final int frameColor;
    private final int laserColor;
    /**
     * Pixels per dp; scales the border, the corners and the line.
     */
    private final float density;
    private CameraManager cameraManager;
    private int scanLineTop;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskColor = ContextCompat.getColor(context, R.color.viewfinder_mask);
        frameColor = ContextCompat.getColor(context, R.color.viewfinder_frame);
        laserColor = ContextCompat.getColor(context, R.color.viewfinder_laser);
        density = getResources().getDisplayMetrics().density;
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cameraManager == null) {
            return;
        }
        Rect frame = cameraManager.getFramingRect();
        int width = getWidth();
        int height = getHeight();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(maskColor);
        // Four rectangles cover the areas above, left of, right of and below the box, leaving the
        // box itself clear.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(frameColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        canvas.drawRect(frame, paint);

        paint.setStyle(Paint.Style.FILL);
        // Example: at density 3 the corner arms are 48 px long and 12 px thick.
        int corner = (int) (16 * density);
        int thick = (int) (4 * density);
        canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + thick, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + corner, paint);
        canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + thick, paint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + corner, paint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + corner, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - corner, frame.left + thick, frame.bottom, paint);
        canvas.drawRect(frame.right - corner, frame.bottom - thick, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thick, frame.bottom - corner, frame.right, frame.bottom, paint);

        int lineHeight = (int) (2 * density);
        // Restarts the line at the top of the box once its next position would spill below the
        // bottom. It also restarts on the first draw, when scanLineTop is still 0, which is above
        // the box whenever frame.top > 0.
        if (scanLineTop < frame.top || scanLineTop + lineHeight > frame.bottom) {
            scanLineTop = frame.top;
        }
        paint.setColor(laserColor);
        canvas.drawRect(frame.left + thick, scanLineTop, frame.right - thick, scanLineTop + lineHeight, paint);
        // Moves 3 dp per frame; at density 3 that is 9 px every 20 ms.
        scanLineTop += (int) (3 * density);

        // Only the box area is requested for redraw.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }
}
