/*
 * Relays FileDownloader's result broadcasts to the AudioCacheService that registered it. Each
 * branch reads FROM_URI and ignores an empty uri. It then updates the entry's status in
 * service.cacheStore and, for DOWNLOADING, DOWNLOADED and ERROR, re-broadcasts under the service's
 * own actions.
 */
package com.mivorio.dev220552.app305530;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns the downloader's broadcasts into status changes on the service's store. Uris the store
 * holds no entry for are ignored.
 */
public class CacheFileDownloaderReceiver extends BroadcastReceiver {

    /**
     * onReceive reads service.cacheStore without a null check. The store is non-null while this
     * receiver is registered, because onDestroy unregisters the receiver before nulling it.
     */
    final AudioCacheService service;

    public CacheFileDownloaderReceiver(AudioCacheService service)
    {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String fromUri;
        String toFilepath;
        String errorMsg;
        final String action = intent.getAction();

        if ("com.mivorio.dev220552.app305530.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            fromUri = intent.getStringExtra("com.mivorio.dev220552.app305530.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0 && service.cacheStore.hasEntry(fromUri)) {
                toFilepath = intent.getStringExtra("com.mivorio.dev220552.app305530.extra.TO_PATH");
                service.cacheStore.setStatus(fromUri, CacheState.DOWNLOADING);
                service.broadcastDownloading(fromUri, toFilepath);
            }
        }
        // The actions are distinct, so this separate if and the chain before it never both match
        // one intent.
        if ("com.mivorio.dev220552.app305530.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            fromUri = intent.getStringExtra("com.mivorio.dev220552.app305530.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0 && service.cacheStore.hasEntry(fromUri)) {
                toFilepath = intent.getStringExtra("com.mivorio.dev220552.app305530.extra.TO_PATH");

                // The downloaded flag and the DOWNLOADED status are set separately; deleteItem
                // later resets both, the flag to false and the status to READY.
                service.cacheStore.setDownloaded(fromUri, true);
                service.cacheStore.setStatus(fromUri, CacheState.DOWNLOADED);

                // autoplay defaults to false if the downloader's broadcast leaves it out.
                boolean autoplay = intent.getBooleanExtra("com.mivorio.dev220552.app305530.extra.AUTOPLAY", false);

                service.broadcastDownloaded(fromUri, toFilepath, autoplay);
            }
        } else if ("com.mivorio.dev220552.app305530.FileDownloader.broadcast.CANCELLED".equals(action)) {
            fromUri = intent.getStringExtra("com.mivorio.dev220552.app305530.extra.FROM_URI");

            // A cancel changes only the status; no AudioCache broadcast follows it.
            if (fromUri != null && fromUri.length() > 0 && service.cacheStore.hasEntry(fromUri))
                service.cacheStore.setStatus(fromUri, CacheState.CANCELLED);

        } else if ("com.mivorio.dev220552.app305530.FileDownloader.broadcast.ERROR".equals(action)) {
            fromUri = intent.getStringExtra("com.mivorio.dev220552.app305530.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0 && service.cacheStore.hasEntry(fromUri)) {
                service.cacheStore.setStatus(fromUri, CacheState.ERROR);

                // A non-empty ERROR_MESSAGE is forwarded together with the uri. Otherwise the
                // plain error goes out with an empty FILE, so the uri is not reported.
                errorMsg = intent.getStringExtra("com.mivorio.dev220552.app305530.extra.ERROR_MESSAGE");
                if (errorMsg != null && errorMsg.length() > 0)
                    service.broadcastErrorMessage(fromUri, errorMsg);
                else
                    service.broadcastError();
            }
        }
    }

}
