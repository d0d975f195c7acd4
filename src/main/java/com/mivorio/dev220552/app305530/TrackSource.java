package com.mivorio.dev220552.app305530;

import java.util.Locale;

/**
 * Where an item's uri points: an asset under the playlist's audio folder, a file on the device, or
 * a remote http, https or rtsp address.
 */
public enum TrackSource {
    ASSET,
    FILE,
    REMOTE;

    boolean isLocal() {
        return this != REMOTE;
    }

    static TrackSource of(String uri) {
        String lower = uri == null ? "" : uri.toLowerCase(Locale.US);
        if (lower.startsWith("http:") || lower.startsWith("https:") || lower.startsWith("rtsp:")) {
            return REMOTE;
        }
        // A bare absolute path such as "/sdcard/a.mp3" is FILE; any other scheme falls to ASSET.
        return lower.startsWith("file:") || lower.startsWith("/") ? FILE : ASSET;
    }
}
