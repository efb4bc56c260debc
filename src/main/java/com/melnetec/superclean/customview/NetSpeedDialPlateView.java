package com.melnetec.superclean.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A 270-degree dial with a scale from a start to an end value; its arc climbs to a target
 * value while the progress runs from 0 to 1.
 */
public class NetSpeedDialPlateView extends View {

    public interface ProgressListener {
        /**
         * Called on every frame with progress from 0 to 1; the last call has exactly 1.
         */
        void onProgress(float progress);
    }

    private static final float SWEEP = 270f;
    private static final int DURATION = 3000;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private ValueAnimator animator;
    /**
     * Part of the dial that is filled, 0 to 1.
     */
    private float fill;

    public NetSpeedDialPlateView(Context context) {
        this(context, null);
    }

    public NetSpeedDialPlateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 12 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(0x40FFFFFF);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(0xFFFFFFFF);
    }

    /**
     * Runs the progress from 0 to 1 over 3 s. The dial's scale goes from {@code from} to
     * {@code to}; its arc follows {@code target * progress} on that scale.
     */
    public void startProgress(int from, int to, float target, ProgressListener listener) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            float progress = (float) animation.getAnimatedValue();
            fill = Math.max(0f, Math.min(1f, (target * progress - from) / (to - from)));
            invalidate();
            listener.onProgress(progress);
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = arcPaint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        // The dial opens at the bottom: it starts at 135 degrees (lower left) and ends lower right.
        canvas.drawArc(oval, 135, SWEEP, false, trackPaint);
        canvas.drawArc(oval, 135, SWEEP * fill, false, arcPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the progress (and its listener) once the screen is gone.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
