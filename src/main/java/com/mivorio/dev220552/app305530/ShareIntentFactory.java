/*
 * Builds a plain-text ACTION_SEND intent whose subject is the app's name and whose text is the
 * share_app_text string.
 */
package com.mivorio.dev220552.app305530;

import android.content.Context;
import android.content.Intent;

/**
 * The intent that shares the app: its name and its store page.
 */
final class ShareIntentFactory {
    /**
     * Holds only a static method; no instances.
     */
    private ShareIntentFactory() {
    }

    static Intent createShareIntent(Context context) {
        String appName = context.getString(R.string.app_name);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        // The store page is built from this app's package name, so it follows whatever package the
        // app is installed under.
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app_text, appName,
                "https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        return intent;
    }
}
