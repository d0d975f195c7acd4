/*
 * One blink step for the current-time label: it shows or hides the label according to
 * showTimeNext, then flips the flag so the next run does the opposite. It does nothing while the
 * label is null.
 */
package com.mivorio.dev220552.app305530;

import android.view.View;

final class ControlBlinkRunnable implements Runnable {
	final Podcast6844 podcast;

	ControlBlinkRunnable(Podcast6844 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		if (this.podcast.timeCurrentView != null) {
			if (this.podcast.showTimeNext) {
				this.podcast.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				this.podcast.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			this.podcast.showTimeNext = !this.podcast.showTimeNext;
		}
	}
}
