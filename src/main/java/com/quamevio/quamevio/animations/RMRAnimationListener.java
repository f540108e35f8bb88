package com.quamevio.quamevio.animations;

import android.view.animation.Animation;

/**
 * An animation listener whose callbacks do nothing until a subclass overrides them.
 */
public abstract class RMRAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
