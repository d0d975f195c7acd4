/*
 * Callback handed the TwoFingerGestureDetector whose state describes the gesture.
 */
package com.mivorio.dev220552.app305530;

public interface GestureListener {
    boolean onGesture(TwoFingerGestureDetector detector);
}
