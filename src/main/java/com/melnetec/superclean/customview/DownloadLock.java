/*
 * A custom View that draws a full faint ring and a bright arc over it. The arc starts at 12
 * o'clock and runs clockwise. setCompleteDegreeWithAddReduce turns a speed into a target angle and
 * animates degree toward it. reset drops degree to 0 at once. onDraw reads degree on every frame,
 * and both methods cancel any running animation first so only one animation writes degree at a
 * time.
 */
package com.melnetec.superclean.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the current download speed; 10 MB/s or more
 * fills it.
 */
public class DownloadLock extends View {

    /**
     * A full ring equals 10 MB/s: degree is speed / FULL_SPEED * 360.
     */
    private static final float FULL_SPEED = 10f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private ValueAnimator animator;
    /**
     * Filled part of the ring, 0 to 360.
     */
    private float degree;

    public DownloadLock(Context context) {
        this(context, null);
    }

    public DownloadLock(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 8 dp stroke is turned into pixels through the screen density, and both paints use
        // it.
        float stroke = 8 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x40FFFFFF);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(0xFFFFFFFF);
    }

    /**
     * Moves the ring up or down to the given speed in MB/s over 300 ms.
     */
    public void setCompleteDegreeWithAddReduce(float speed) {
        if (animator != null) {
            animator.cancel();
        }
        // The animation starts from the current degree, so a speed that arrives mid-animation
        // carries on from where the arc is. For example, 2.5 MB/s gives 0.25 * 360 = 90 degrees, a
        // quarter ring, and 15 MB/s is capped at 1 and gives 360.
        animator = ValueAnimator.ofFloat(degree, Math.min(speed / FULL_SPEED, 1f) * 360f);
        animator.setDuration(300);
        animator.addUpdateListener(animation -> {
            degree = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /**
     * Empties the ring at once.
     */
    public void reset() {
        // Without this cancel, the running animation's next frame would write its own value over
        // the 0 set below.
        if (animator != null) {
            animator.cancel();
        }
        degree = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke width on each side, inside the padding, so the
        // thick stroke is not clipped at the view's edges.
        float half = arcPaint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawOval(oval, trackPaint);
        // -90 degrees is the top of the oval, and a positive sweep runs clockwise.
        canvas.drawArc(oval, -90, degree, false, arcPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops further frames from changing degree and redrawing a view that has left
        // the window.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
