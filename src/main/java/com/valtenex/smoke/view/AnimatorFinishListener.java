/*
 * Gives empty bodies to the start, cancel and repeat callbacks. Subclasses supply onAnimationEnd,
 * which Animator also calls after a cancel.
 */
package com.valtenex.smoke.view;

import android.animation.Animator;

/**
 * An Animator.AnimatorListener that leaves only onAnimationEnd to its users.
 */
public abstract class AnimatorFinishListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
