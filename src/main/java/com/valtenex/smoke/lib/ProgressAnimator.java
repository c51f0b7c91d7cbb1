/*
 * Animates a CircularProgressbar with an ObjectAnimator, which calls the bar's setProgress on
 * every frame. The animation starts from getProgress, so the arc moves on from where it is, and
 * the listener's onAnimationEnd runs when the target is reached.
 */
package com.valtenex.smoke.lib;

import android.animation.ObjectAnimator;

import com.valtenex.smoke.view.AnimatorFinishListener;
import com.valtenex.smoke.view.CircularProgressbar;

public class ProgressAnimator {
    public static final int DURATION = 1500;

    /**
     * Animates the bar's progress from where it is to target, then calls the listener.
     */
    public void animate(CircularProgressbar bar, AnimatorFinishListener listener, float target, int duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(bar, "progress", bar.getProgress(), target);
        animator.setDuration(duration);
        animator.addListener(listener);
        animator.start();
    }
}
