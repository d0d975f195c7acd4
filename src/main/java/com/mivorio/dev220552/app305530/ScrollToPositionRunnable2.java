/*
 * Applies the saved vertical offset radio.trackInfoScrollY to the given scroll view, with the
 * horizontal offset kept at zero.
 */
package com.mivorio.dev220552.app305530;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable{
	ScrollToPositionRunnable2(Radio44631 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}

	final Radio44631 radio;
	final ScrollView scrollView;
}
