// Stand-in for SlideUp-Android 2.2.x (com.mancj.slideup.SlideUp): shows and hides a panel by sliding it in from its start gravity, telling its listeners the slide percent (0 shown, 100 hidden) and the visibility. Swipe gestures are not rebuilt.
package com.mancj.slideup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

public class SlideUp {

    public enum State {
        HIDDEN, SHOWED
    }

    public interface Listener {
        interface Slide extends Listener {
            void onSlide(float percent);
        }

        interface Visibility extends Listener {
            void onVisibilityChanged(int visibility);
        }

        interface Events extends Slide, Visibility {
        }
    }

    private static final String TAG = "SlideUp";
    private static final long DURATION = 300;

    private final View view;
    private final Listener[] listeners;
    private final int gravity;
    private final boolean logging;
    private float percent;
    private ValueAnimator animator;

    SlideUp(SlideUpBuilder builder) {
        view = builder.view;
        listeners = builder.listeners;
        gravity = builder.startGravity;
        logging = builder.loggingEnabled;
        if (builder.startState == State.HIDDEN) {
            setPercent(100);
            view.setVisibility(View.GONE);
            notifyVisibility(View.GONE);
        } else {
            setPercent(0);
            view.setVisibility(View.VISIBLE);
            notifyVisibility(View.VISIBLE);
        }
    }

    public void show() {
        slideTo(0);
    }

    public void hide() {
        slideTo(100);
    }

    private void slideTo(final float target) {
        if (animator != null) {
            animator.cancel();
        }
        if (logging) {
            Log.d(TAG, target == 0 ? "show" : "hide");
        }
        if (target == 0 && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
            notifyVisibility(View.VISIBLE);
        }
        animator = ValueAnimator.ofFloat(percent, target);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPercent((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && target == 100 && view.getVisibility() != View.GONE) {
                    view.setVisibility(View.GONE);
                    notifyVisibility(View.GONE);
                }
            }
        });
        animator.start();
    }

    /** Moves the panel out towards its start gravity by percent of its size. */
    private void setPercent(float value) {
        percent = value;
        switch (gravity) {
            case Gravity.TOP:
                view.setTranslationY(-view.getHeight() * value / 100);
                break;
            case Gravity.START:
            case Gravity.LEFT:
                view.setTranslationX(-view.getWidth() * value / 100);
                break;
            case Gravity.END:
            case Gravity.RIGHT:
                view.setTranslationX(view.getWidth() * value / 100);
                break;
            default:
                view.setTranslationY(view.getHeight() * value / 100);
                break;
        }
        for (Listener listener : listeners) {
            if (listener instanceof Listener.Slide) {
                ((Listener.Slide) listener).onSlide(value);
            }
        }
    }

    private void notifyVisibility(int visibility) {
        for (Listener listener : listeners) {
            if (listener instanceof Listener.Visibility) {
                ((Listener.Visibility) listener).onVisibilityChanged(visibility);
            }
        }
    }
}
