// Stand-in for the third-party zoomable ImageView library (ImageViewTouch), which can't be had
// here: its easing curve.
package com.mivorio.dev220552.app305530;

final class EasingFunction {
    private EasingFunction() {
    }

    /** Cubic ease-out: the share of target reached after time t of duration. */
    static float ease(float t, float target, float duration) {
        float x = t / duration - 1f;
        // Starts from zero; the library's curve also takes a start value.
        return target * (x * x * x + 1f);
    }
}
