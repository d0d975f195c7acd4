/*
 * Checks the zoomable image's gestures and the two-finger detector's raw coordinates under
 * Robolectric, each view test building its own ImageViewTouch with no attribute set. The first
 * test chains a double tap and a pinch on one view, so the pinch starts from the zoomed-in scale.
 * The last test needs no view: it builds a two-pointer event by hand.
 */
package com.mivorio.dev220552.app305530;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The zoomable image's gestures (double-tap steps, the animated zoom, the pinch's zoom range, flings) and the two-finger detector. */
@RunWith(RobolectricTestRunner.class)
public class ViewPiecesTest {

    @Test
    public void doubleTapZoomsToTheNextStepAndAPinchStaysInTheZoomRange() {
        ImageViewTouch view = new ImageViewTouch(RuntimeEnvironment.getApplication(), null);
        view.setImageDrawable(new BitmapDrawable(view.getResources(), Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        // Giving the view its size makes the centring in getCenter work against 100 × 100 rather
        // than 0 × 0.
        view.layout(0, 0, 100, 100);

        new ImageGestureListener(view).onDoubleTap(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // The zoom is animated through a runnable posted to the view's main-looper handler, so it
        // only lands once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // A 100 × 100 image in a 100 × 100 view gives getMaxZoom max(1, 1) × 4 = 4, and
        // nextZoomStep(1, 4) = 2 because 2 ≤ 4.
        assertEquals(2f, view.getScale(), 0.01f);

        // A pinch multiplies the stored scale and is held at 0.9 at the least.
        new ZoomScaleListener(view).onScale(0.1f, 50, 50);
        assertEquals(0.9f, view.getScale(), 0.01f);
        // Both the matrix scale and the stored field are checked, so the clamp must reach both.
        assertEquals(0.9f, view.currentScale, 0.01f);
    }

    @Test
    public void aFlingWithoutItsFirstEventIsIgnored() {
        ImageViewTouch view = new ImageViewTouch(RuntimeEnvironment.getApplication(), null);
        // The first event is passed as null.
        assertFalse(new ImageGestureListener(view).onFling(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 50, 0), 300, 0));
    }

    @Test
    public void theSecondFingersRawPointAddsTheViewsOffset() {
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The first pointer keeps the default id 0; each pointer needs its own id.
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 110;
        at[0].y = 60;
        at[1].x = 130;
        at[1].y = 90;
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
        event.offsetLocation(-100, -50); // the view sits at (100, 50) on the screen
        // After the shift, finger 1's own point is (30, 40), so the view's (100, 50) offset must
        // be added back to reach (130, 90).
        assertEquals(130f, TwoFingerGestureDetector.getEventX(event), 0.01f);
        assertEquals(90f, TwoFingerGestureDetector.getEventY(event), 0.01f);
    }
}
