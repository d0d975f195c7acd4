/*
 * Turns stream listener statistics for an item into the track info dialog. It closes the progress
 * dialog, builds the title and a multi-line status text from the stats, and blanks artist, album
 * and year. It then shows the dialog and logs an analytics event.
 */
package com.mivorio.dev220552.app305530;

final class TrackInfoLoadedCallback implements ShoutcastCallback {

    TrackInfoLoadedCallback(Radio44631 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onStatsLoaded(ListenerStats listenerStats) {
        radio.removeDialog(Radio44631.TRACK_INFO_PROGRESS_DIALOG);
        radio.clearTrackInfo();
        // Null, or the very instance returned by ListenerStats.empty() (compared by reference),
        // gives the plain title and no status text.
        if ((listenerStats == null) || (listenerStats == ListenerStats.empty())) {
            radio.trackTitle = item.getTitle();
            radio.trackShoutcast = "";
        } else {
            // Lines are joined with the platform separator, so title Jazz with stream title Song
            // becomes Jazz, a blank line, then Song.
            String newline = System.getProperty("line.separator");
            if (listenerStats.getStreamTitle().length() > 0) {
                radio.trackTitle = item.getTitle() + newline + newline + listenerStats.getStreamTitle();
            } else {
                radio.trackTitle = item.getTitle();
            }
            String status;
            // Any nonzero status counts as online.
            if (listenerStats.getStatus() != 0) {
                status = radio.getString(R.string.metadata_status_online);
            } else {
                status = radio.getString(R.string.metadata_status_offline);
            }
            // Five lines: the status, current and unique listeners, peak, max and bitrate, each
            // formatted from a string resource.
            radio.trackShoutcast = status + newline + radio.getString(R.string.metadata_current_listeners, listenerStats.getCurrentListeners(), listenerStats.getUniqueListeners()) + newline + radio.getString(R.string.metadata_peak_listeners, listenerStats.getPeakListeners()) + newline + radio.getString(R.string.metadata_max_listeners, listenerStats.getMaxListeners()) + newline + radio.getString(R.string.metadata_bitrate, listenerStats.getBitrate());
        }
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackDescription = item.getDescription();
        radio.resetTrackInfoScroll();
        radio.showingTrackInfo = true;
        radio.resetTrackInfoState();
        radio.showDialog(Radio44631.TRACK_INFO_DIALOG);
        Analytics.sendCustomEvent("Radio", "Show Track Info", "7.html");
    }

    final Radio44631 radio;
    final AudioItem item;
}
