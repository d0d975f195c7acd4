/*
 * Does one job per intent on IntentService's worker thread: reads the item, folder and type
 * extras, adds an audio entry to the media store with the kind flags set, copies the track's bytes
 * into it, then makes it the default for that type. Every run ends in one broadcast to this
 * package: RINGTONE_SET on success, or ERROR after the half-made entry is deleted.
 */
package com.mivorio.dev220552.app305530;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a track the device's ringtone, notification or alarm sound: it copies the track (an asset
 * under the audio folder, a file, or a remote file) into the media store and sets it as the
 * default of that type. Broadcasts RINGTONE_SET, or ERROR with ERROR_MESSAGE.
 */
public class SetRingtoneService extends IntentService {
    /**
     * Prefixes both the extra names and the broadcast actions, so callers must use these exact
     * strings.
     */
    private static final String PREFIX = "com.mivorio.dev220552.app305530.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // Without a type the track becomes the ringtone.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        // The success broadcast is built up front; the catch replaces it. setPackage keeps it
        // inside this app.
        Intent result = new Intent(PREFIX + "RINGTONE_SET").addCategory(Intent.CATEGORY_DEFAULT).setPackage(getPackageName());
        // Stays null until the insert succeeds, which tells the catch whether there is an entry to
        // delete.
        Uri uri = null;
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, Uri.parse(item.getUri()).getLastPathSegment());
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            // The MIME type comes from the uri's extension; an unknown extension gives null.
            values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(item.getUri())));
            // Alarms, notifications and ringtones each go into their own standard folder.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES);
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            // The entry exists from here on, still without data.
            uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                throw new IOException("The media store took no entry for " + item.getUri());
            }
            // Both streams close even when the copy fails halfway.
            try (InputStream in = open(item, folder); OutputStream out = getContentResolver().openOutputStream(uri)) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
            }
            // Set only after the whole copy, so the default never points at a partly written file.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
        } catch (IOException | RuntimeException e) {
            // Removes the incomplete entry so a failure leaves nothing in the media store.
            if (uri != null) {
                getContentResolver().delete(uri, null, null);
            }
            // A null message is sent as the text "null".
            result = new Intent(PREFIX + "ERROR").addCategory(Intent.CATEGORY_DEFAULT).setPackage(getPackageName())
                    .putExtra(PREFIX + "ERROR_MESSAGE", String.valueOf(e.getMessage()));
        }
        sendBroadcast(result);
    }

    private InputStream open(AudioItem item, String folder) throws IOException {
        String uri = item.getUri();
        switch (item.getSource()) {
            case ASSET:
                // Asset paths get the folder in front, e.g. folder "audio" and uri "a.mp3" open
                // "audio/a.mp3"; a null or empty folder uses the uri alone.
                return getAssets().open(folder == null || folder.length() == 0 ? uri : folder + "/" + uri);
            case FILE:
                // A file: uri is turned into its path; anything else is taken as a path already.
                return new FileInputStream(uri.startsWith("file:") ? Uri.parse(uri).getPath() : uri);
            default:
                // Remote tracks are read straight from their URL.
                return new URL(uri).openStream();
        }
    }
}
