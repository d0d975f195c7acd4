package com.mivorio.dev220552.app305530;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the map saved in the app's private file FILENAME and broadcasts LOADED with it in
 * AUDIO_CACHE; a file not there yet loads as an empty map. An unreadable file gives ERROR.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.mivorio.dev220552.app305530.extra.FILENAME");
        Intent broadcast = new Intent("com.mivorio.dev220552.app305530.AudioCacheLoader.broadcast.LOADED");
        // The stream is closed whether the read succeeds or fails.
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename)))) {
            broadcast.putExtra("com.mivorio.dev220552.app305530.extra.AUDIO_CACHE", AudioCacheMap.readFrom(in));
        } catch (FileNotFoundException e) {
            // A file not there yet still counts as a successful load, with an empty map.
            broadcast.putExtra("com.mivorio.dev220552.app305530.extra.AUDIO_CACHE", new AudioCacheMap());
        } catch (IOException e) {
            e.printStackTrace();
            // The same intent becomes ERROR and carries no map.
            broadcast.setAction("com.mivorio.dev220552.app305530.AudioCacheLoader.broadcast.ERROR");
        }
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The file name goes with every result so the receiver can drop results for a load it no
        // longer waits for.
        broadcast.putExtra("com.mivorio.dev220552.app305530.extra.FILENAME", filename);
        sendBroadcast(broadcast);
    }
}
