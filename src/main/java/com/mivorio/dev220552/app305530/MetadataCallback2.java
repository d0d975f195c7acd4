/*
 * Receives a stream's title and station name once a metadata fetch finishes.
 */
package com.mivorio.dev220552.app305530;

public interface MetadataCallback2 {
    void onMetadataReceived(String metadata, String stationName);
}
