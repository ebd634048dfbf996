/*
 * Stand-in for the SlideUp library (com.mancj.slideup), which no package registry reached here
 * serves. Written from this app's calls only: it slides a panel in from below, lets a finger drag
 * it down, and hides it once dragged past half its height.
 */
package com.mancj.slideup;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;

public class SlideUp implements View.OnTouchListener {

    /** Told how far the panel is slid down and when it shows or goes. */
    public interface SlideListener {
        /** @param percent how much of the panel is hidden below its place, 0 to 100 */
        void onSlideDown(float percent);

        void onVisibilityChanged(int visibility);
    }

    private static final long DURATION = 300;

    private final View view;
    private SlideListener listener;
    private ValueAnimator animator;
    private float percent = 100;
    private float touchStartY;
    private float touchStartPercent;

    public SlideUp(View view) {
        this.view = view;
        view.setOnTouchListener(this);
        // Keeps the panel where it was slid to once its height is known or changes.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                v.setTranslationY(v.getHeight() * percent / 100);
            }
        });
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    public void hideImmediately() {
        cancel();
        moveTo(100);
        setVisibility(View.GONE);
    }

    public void animateIn() {
        setVisibility(View.VISIBLE);
        animateTo(0);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancel();
                touchStartY = event.getRawY();
                touchStartPercent = percent;
                return true;
            case MotionEvent.ACTION_MOVE:
                float moved = (event.getRawY() - touchStartY) * 100 / Math.max(1, view.getHeight());
                moveTo(Math.max(0, Math.min(100, touchStartPercent + moved)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                animateTo(percent > 50 ? 100 : 0);
                return true;
            default:
                return false;
        }
    }

    private void animateTo(final float target) {
        cancel();
        animator = ValueAnimator.ofFloat(percent, target);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Float) animation.getAnimatedValue());
                if (animation.getAnimatedFraction() == 1 && target == 100) {
                    setVisibility(View.GONE);
                }
            }
        });
        animator.start();
    }

    private void cancel() {
        if (animator != null) {
            animator.cancel();
        }
    }

    private void moveTo(float percent) {
        this.percent = percent;
        view.setTranslationY(view.getHeight() * percent / 100);
        if (listener != null) {
            listener.onSlideDown(percent);
        }
    }

    private void setVisibility(int visibility) {
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
            if (listener != null) {
                listener.onVisibilityChanged(visibility);
            }
        }
    }
}
