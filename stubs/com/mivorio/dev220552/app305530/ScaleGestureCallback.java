// Stand-in for the third-party zoomable ImageView library (ImageViewTouch), which can't be had
// here: the callback its scale detector reports pinches to.
package com.mivorio.dev220552.app305530;

interface ScaleGestureCallback {
    boolean onScale(float scaleFactor, float focusX, float focusY);
}
