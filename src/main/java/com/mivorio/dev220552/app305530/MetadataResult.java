/*
 * Holds a fetched title and station name. Both start as empty strings, and that is what a failed
 * fetch reports.
 */
package com.mivorio.dev220552.app305530;

final class MetadataResult {
    String title;
    String stationName;

    MetadataResult() {
        this.title = "";
        this.stationName = "";
    }
}
