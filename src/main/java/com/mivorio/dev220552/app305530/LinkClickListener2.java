/*
 * Click listener that hands its fixed URL to the About30392 activity's openUrl whenever its view
 * is clicked.
 */
package com.mivorio.dev220552.app305530;

import android.view.View;

final class LinkClickListener2 implements View.OnClickListener{

    final String url;
    final About30392 aboutActivity;

    LinkClickListener2(About30392 aboutActivity, String url) {
        this.aboutActivity = aboutActivity;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        this.aboutActivity.openUrl(url);
    }
}
