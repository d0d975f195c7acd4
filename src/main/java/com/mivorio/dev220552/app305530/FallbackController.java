package com.mivorio.dev220552.app305530;

import android.app.Activity;
import android.view.View;

/**
 * Chooses the next network when a banner network fails.
 */
public interface FallbackController {
    void resetFallbackIndex();

    void getNextFallbackNetwork(Activity activity, View container);
}
