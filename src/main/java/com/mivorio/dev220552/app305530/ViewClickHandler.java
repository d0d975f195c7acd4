/*
 * Callback that receives the view that was clicked.
 */
package com.mivorio.dev220552.app305530;

import android.view.View;

public interface ViewClickHandler {
    void onViewClick(View view);
}
