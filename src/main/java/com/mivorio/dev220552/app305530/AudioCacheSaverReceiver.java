/*
 * Applies the cache saver's result broadcasts to AudioCacheService and then continues any deferred
 * load. A result is acted on only when its FILENAME extra equals service.savingFile. SAVED,
 * CANCELLED and ERROR each re-broadcast and clear the saving state, then start loading
 * service.pendingFile if requestItem left one there. Together with requestItem this orders a
 * switch between cache files: the current cache is written out before the next one is read in,
 * whatever the outcome of the save.
 */
package com.mivorio.dev220552.app305530;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheSaverReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheSaverReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String filename;
        final String action = intent.getAction();

        if ("com.mivorio.dev220552.app305530.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            filename = intent.getStringExtra("com.mivorio.dev220552.app305530.extra.FILENAME");

            if (filename != null && filename.equals(service.savingFile)) {
                service.broadcastSaved(filename);
                service.saving = false;
                // savingFile is cleared before the follow-up load so that a later saveCache of the
                // same name is not refused by its duplicate check.
                service.savingFile = "";
                if (service.pendingFile != null && service.pendingFile.length() > 0) {
                    service.loadCache(service.pendingFile);
                    // loadCache clears pendingFile only when it accepts the name, so clearing it
                    // here also covers the case where that file was already loading and loadCache
                    // returned early.
                    service.pendingFile = "";
                }
            }
        } else if ("com.mivorio.dev220552.app305530.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            filename = intent.getStringExtra("com.mivorio.dev220552.app305530.extra.FILENAME");

            if (filename != null && filename.equals(service.savingFile)) {
                service.broadcastCancelled(filename);
                service.saving = false;
                service.savingFile = "";
                if (service.pendingFile != null && service.pendingFile.length() > 0) {
                    service.loadCache(service.pendingFile);
                    service.pendingFile = "";
                }
            }
        } else if ("com.mivorio.dev220552.app305530.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            filename = intent.getStringExtra("com.mivorio.dev220552.app305530.extra.FILENAME");

            if (filename != null && filename.equals(service.savingFile)) {
                service.broadcastError();
                service.saving = false;
                service.savingFile = "";
                if (service.pendingFile != null && service.pendingFile.length() > 0) {
                    service.loadCache(service.pendingFile);
                    service.pendingFile = "";
                }
            }
        }
    }
}
