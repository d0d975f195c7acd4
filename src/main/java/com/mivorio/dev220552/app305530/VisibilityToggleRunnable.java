/*
 * Toggles the current time view's visibility once per run.
 */
package com.mivorio.dev220552.app305530;

import android.view.View;

final class VisibilityToggleRunnable implements Runnable{
	VisibilityToggleRunnable(Radio44631 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.currentTimeView != null) {
			// The flag is applied and then flipped: true shows the view and becomes false, so the
			// next run hides it.
			if (radio.currentTimeVisible)
				radio.currentTimeView.setVisibility(View.VISIBLE);
			else
				radio.currentTimeView.setVisibility(View.INVISIBLE);
            radio.currentTimeVisible = !radio.currentTimeVisible;
		}
	}

	final Radio44631 radio;
}
