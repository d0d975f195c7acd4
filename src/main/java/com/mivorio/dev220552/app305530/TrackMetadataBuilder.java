/*
 * A fluent builder: each setter stores one tag and returns this, and build copies the current
 * values into a new TrackMetadata.
 */
package com.mivorio.dev220552.app305530;

/**
 * Collects a track's tags for a TrackMetadata.
 */
final class TrackMetadataBuilder {
    /**
     * A tag never set stays null and reaches TrackMetadata as null, unlike TrackMetadata.empty(),
     * whose tags are "".
     */
    private String title;
    private String artist;
    private String album;
    private String year;
    private String duration;
    private String genre;

    TrackMetadataBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    TrackMetadataBuilder setArtist(String artist) {
        this.artist = artist;
        return this;
    }

    TrackMetadataBuilder setAlbum(String album) {
        this.album = album;
        return this;
    }

    TrackMetadataBuilder setYear(String year) {
        this.year = year;
        return this;
    }

    TrackMetadataBuilder setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    TrackMetadataBuilder setGenre(String genre) {
        this.genre = genre;
        return this;
    }

    /**
     * Can be called more than once; each call gives a new object, and later setter calls do not
     * change it.
     */
    TrackMetadata build() {
        return new TrackMetadata(title, artist, album, year, duration, genre);
    }
}
