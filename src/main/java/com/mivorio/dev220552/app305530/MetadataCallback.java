package com.mivorio.dev220552.app305530;

/**
 * Receives the tags read from a track.
 */
interface MetadataCallback {
    void onMetadataLoaded(TrackMetadata metadata);
}
