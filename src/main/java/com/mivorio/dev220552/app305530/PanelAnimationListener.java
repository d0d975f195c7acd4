/*
 * Makes a SlidingPanel visible as soon as the animation it listens to starts, so the animation
 * plays on a shown view. The end and repeat events do nothing.
 */
package com.mivorio.dev220552.app305530;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the panel when its fade starts.
 */
final class PanelAnimationListener implements Animation.AnimationListener {
    final SlidingPanel panel;

    PanelAnimationListener(SlidingPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        panel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
