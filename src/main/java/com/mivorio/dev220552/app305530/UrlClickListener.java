/*
 * Click listener that hands its stored URL to the About30392 instance's openUrl on every click.
 */
package com.mivorio.dev220552.app305530;

import android.view.View;

final class UrlClickListener implements View.OnClickListener {
	final About30392 about;
	final String url;

	UrlClickListener(About30392 about, String url) {
		this.about = about;
		this.url = url;
	}

    @Override
    public final void onClick(View v) {
		this.about.openUrl(this.url);
	}
}
