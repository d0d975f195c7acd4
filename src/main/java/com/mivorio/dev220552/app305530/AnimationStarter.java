/*
 * Runnable that starts an animation on a view later. It holds the view weakly, so a queued
 * runnable does not keep the view alive, and it does nothing if the view was collected or is GONE.
 */
package com.mivorio.dev220552.app305530;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
    private final Animation animation;
    private final WeakReference<View> viewRef;

    public AnimationStarter(View view, Animation anim) {
        this.viewRef = new WeakReference<>(view);
        this.animation = anim;
    }

    @Override
    public final void run() {
        View view = viewRef.get();
        Animation animation = this.animation;
        if (view != null && animation != null && view.getVisibility() != View.GONE) {
            view.startAnimation(animation);
        }
    }
}
