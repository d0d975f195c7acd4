/*
 * Forwards each refresh call to rss.refresh with true.
 */
package com.mivorio.dev220552.app305530;

final class RefreshFinishedCallback implements Refreshable {

	RefreshFinishedCallback(Rss46516 rss46516) {
		rss = rss46516;
	}

	@Override
	public final void refresh() {
		rss.refresh(true);
	}

	final Rss46516 rss;
}
