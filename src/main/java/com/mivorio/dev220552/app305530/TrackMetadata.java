package com.mivorio.dev220552.app305530;

/**
 * The tags of a track as MediaMetadataRetriever reads them; a tag the track lacks is null.
 */
final class TrackMetadata {
    /**
     * One shared instance for every empty() call; all fields are final, so sharing it cannot leak
     * changes.
     */
    private static final TrackMetadata EMPTY = new TrackMetadata("", "", "", "", "", "");

    final String title;
    final String artist;
    final String album;
    final String year;
    /** In milliseconds, as text. */
    final String duration;
    final String genre;

    /**
     * Takes the tags exactly as given; a null stays null.
     */
    TrackMetadata(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    /** No tags at all: each is "". */
    static TrackMetadata empty() {
        return EMPTY;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }
}
