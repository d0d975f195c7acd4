/*
 * Applies the cache loader's result broadcasts to the shared fields of AudioCacheService. Each
 * action is acted on only when its FILENAME extra equals service.loadingFile. A result for a load
 * that was replaced by a later one, or that arrives after onDestroy cleared loadingFile, therefore
 * changes nothing. LOADED swaps in the parcelled map, attaches a listener, re-broadcasts and then
 * clears the loading state. CANCELLED and ERROR only re-broadcast and clear that state.
 */
package com.mivorio.dev220552.app305530;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheLoaderReceiver extends BroadcastReceiver {

    /**
     * Owning service whose package-private fields this receiver reads and writes directly; the
     * service registers it in onCreate and unregisters it in onDestroy.
     */
    final AudioCacheService service;

    public AudioCacheLoaderReceiver(AudioCacheService service)
    {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String filename;
        final String action = intent.getAction();

        if ("com.mivorio.dev220552.app305530.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            filename = intent.getStringExtra("com.mivorio.dev220552.app305530.extra.FILENAME");

            if (filename != null && filename.equals(service.loadingFile)) {
                service.loadedFile = filename;
                // The store reference is replaced, not merged into, so the previous map object is
                // dropped from the service.
                service.cacheStore = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev220552.app305530.extra.AUDIO_CACHE");

                // Clearing a pending request for the file just loaded keeps the saver receiver
                // from starting a second load of it.
                if (filename.equals(service.pendingFile))
                    service.pendingFile = "";

                // The new map gets the same kind of listener onCreate gives the initial map, so
                // store changes keep reaching the service.
                service.cacheStore.setListener(new CacheMapListener(service));

                service.broadcastLoaded(filename);
                service.loading = false;
                service.loadingFile = "";
            }
        } else if ("com.mivorio.dev220552.app305530.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            filename = intent.getStringExtra("com.mivorio.dev220552.app305530.extra.FILENAME");

            if (filename != null && filename.equals(service.loadingFile)) {
                service.broadcastCancelled(filename);
                service.loading = false;
                service.loadingFile = "";
            }
        } else if ("com.mivorio.dev220552.app305530.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            filename = intent.getStringExtra("com.mivorio.dev220552.app305530.extra.FILENAME");

            if (filename != null && filename.equals(service.loadingFile)) {
                service.broadcastError();
                service.loading = false;
                service.loadingFile = "";
            }
        }
    }
}
