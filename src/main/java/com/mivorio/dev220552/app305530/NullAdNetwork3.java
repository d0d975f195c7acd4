/*
 * Every AdNetwork hook here returns a constant. Readiness and the three show paths return false,
 * and priority and refresh interval return zero, so nothing is ever displayed.
 */
package com.mivorio.dev220552.app305530;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullAdNetwork3 extends AdNetwork {
	@Override protected final boolean isReady() {
		return false;
	}

	@Override public final boolean show(Activity activity) {
		return false;
	}
	
	@Override protected final boolean showInView(Activity activity, View adView) {
		return false;
	}

	@Override public final boolean showIn(Activity activity, ViewGroup adHostView, AdContainer adContainer) {
		return false;
	}

	@Override protected final int getPriority() {
		return 0;
	}

	@Override protected final int getRefreshInterval() {
		return 0;
	}
}
