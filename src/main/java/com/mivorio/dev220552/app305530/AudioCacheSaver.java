/*
 * An IntentService that does its work on a worker thread. It takes the map from the AUDIO_CACHE
 * parcel extra, writes it with AudioCacheMap.writeTo and broadcasts SAVED, or ERROR if writing
 * fails. The file name is echoed in the broadcast so receivers can match the result to their
 * request.
 */
package com.mivorio.dev220552.app305530;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map to the app's private file FILENAME and broadcasts SAVED, or ERROR
 * when it cannot be written.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.mivorio.dev220552.app305530.extra.FILENAME");
        AudioCacheMap map = intent.getParcelableExtra("com.mivorio.dev220552.app305530.extra.AUDIO_CACHE");
        String result = "com.mivorio.dev220552.app305530.AudioCacheSaver.broadcast.SAVED";
        // MODE_PRIVATE replaces any existing file. Try-with-resources flushes and closes the
        // buffered stream, and an IOException from that close also ends in ERROR.
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, MODE_PRIVATE)))) {
            map.writeTo(out);
        } catch (IOException e) {
            e.printStackTrace();
            // Exactly one broadcast is sent per intent, whatever the outcome.
            result = "com.mivorio.dev220552.app305530.AudioCacheSaver.broadcast.ERROR";
        }
        Intent broadcast = new Intent(result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev220552.app305530.extra.FILENAME", filename);
        sendBroadcast(broadcast);
    }
}
