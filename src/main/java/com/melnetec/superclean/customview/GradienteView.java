package com.melnetec.superclean.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A View whose background colour fades from one colour to another, reporting every step.
 */
public class GradienteView extends View {

    public interface OnColorChangeListener {
        void onColorChange(int color);
    }

    private ValueAnimator animator;

    public GradienteView(Context context) {
        super(context);
    }

    public GradienteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fades the background from startColor to endColor over duration ms, after startDelay ms.
     * A running fade is cancelled first.
     */
    public void startGradient(int duration, int startColor, int startDelay, int endColor, OnColorChangeListener listener) {
        if (animator != null) {
            animator.cancel();
        }
        setBackgroundColor(startColor);
        animator = ValueAnimator.ofArgb(startColor, endColor);
        animator.setDuration(duration);
        animator.setStartDelay(startDelay);
        animator.addUpdateListener(animation -> {
            int color = (int) animation.getAnimatedValue();
            setBackgroundColor(color);
            listener.onColorChange(color);
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops callbacks once the screen is gone.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
