/*
 * Shows the message as a short toast with the service as context. Toast needs a thread with a
 * Looper, so this must run on one such as the main thread.
 */
package com.mivorio.dev220552.app305530;

import android.widget.Toast;

final class ToastMessageRunnable implements Runnable {

    String message;
    public ToastMessageRunnable (RssService rssService, String message)
    {
        service = rssService;
        this.message = message;
    }

    @Override
    public final void run() {
        Toast.makeText(service, message, Toast.LENGTH_SHORT).show();
    }

    final RssService service;
}
