package com.mivorio.dev220552.app305530;

import android.view.View;

final class ViewFinder {
    private ViewFinder() {
    }

    /**
     * The view under the container that is tagged with the key, or null.
     */
    static View findView(View container, int key) {
        // The key is boxed to Integer, and tags match by equals.
        return container.findViewWithTag(key);
    }
}
