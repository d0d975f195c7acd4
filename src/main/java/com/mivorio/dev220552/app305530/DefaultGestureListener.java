/*
 * A gesture listener that accepts every gesture by returning true without acting on it.
 */
package com.mivorio.dev220552.app305530;

public class DefaultGestureListener implements GestureListener {
    
    // Default implementation of GestureListener
    
    @Override
    public boolean onGesture(TwoFingerGestureDetector detector) {
        return true;
    }
}
