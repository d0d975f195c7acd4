/*
 * Metadata callback for one item: it removes dialog 3, fills the track-info fields from the item
 * and from the metadata's artist, album and year, then shows dialog 2 and logs an analytics event.
 */
package com.mivorio.dev220552.app305530;

final class TrackInfoCallback implements MetadataCallback {
	final Podcast6844 podcast;
	final AudioItem item;

	TrackInfoCallback(Podcast6844 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackMetadata metadata) {
		this.podcast.removeDialog(3);
		this.podcast.clearTrackInfo();

		this.podcast.trackInfoTitle = this.item.getTitle();
		// Null metadata still shows the dialog, with artist, album and year left empty.
		if (metadata != null) {
			this.podcast.trackInfoArtist = metadata.getArtist();
			this.podcast.trackInfoAlbum = metadata.getAlbum();
			this.podcast.trackInfoYear = metadata.getYear();
		} else {
			this.podcast.trackInfoArtist = "";
			this.podcast.trackInfoAlbum = "";
			this.podcast.trackInfoYear = "";
		}
		this.podcast.trackInfoShoutcast = "";
		this.podcast.trackInfoDescription = this.item.getDescription();
		this.podcast.updateTrackInfoView();
		// Set before the dialog is shown; the dialog's cancel and click listeners clear it again.
		this.podcast.showingTrackInfo = true;
		// Here resetTrackInfo runs after the fields are filled, whereas the error path calls it
		// before filling them.
		this.podcast.resetTrackInfo();

		this.podcast.showDialog(2);

		Analytics.sendCustomEvent("Podcast", "Show Track Info", "MediaMetadata");
	}
}
