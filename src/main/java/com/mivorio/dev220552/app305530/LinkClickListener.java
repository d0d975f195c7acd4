/*
 * A click listener that opens its fixed link through the About30392 screen given at construction,
 * whichever view was clicked.
 */
package com.mivorio.dev220552.app305530;

import android.view.View;

final class LinkClickListener implements View.OnClickListener {
    final About30392 screen;
    final String url;

    LinkClickListener(About30392 aboutScreen, String link) {
        screen = aboutScreen;
        url = link;
    }

    @Override
    public final void onClick(View view) {
        screen.openUrl(url);
    }
}
