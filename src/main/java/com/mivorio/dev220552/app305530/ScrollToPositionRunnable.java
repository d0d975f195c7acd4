/*
 * Scrolls the given view to x 0 and the vertical offset trackInfoScrollY. The offset is read when
 * the runnable runs, not when it is built.
 */
package com.mivorio.dev220552.app305530;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    final Podcast6844 podcast;
    final ScrollView scrollView;

    ScrollToPositionRunnable(Podcast6844 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
    }
}
