/*
 * Error path for track info: it removes dialog 3, then shows dialog 2 with only the item's title
 * and description and the other fields blank, and logs the error-source analytics event.
 */
package com.mivorio.dev220552.app305530;

final class TrackInfoErrorRunnable implements Runnable {
	final Podcast6844 podcast;
	final AudioItem item;

	TrackInfoErrorRunnable(Podcast6844 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void run() {
		this.podcast.removeDialog(3);
		this.podcast.clearTrackInfo();
		this.podcast.resetTrackInfo();

		// Fields are filled only after clearTrackInfo and resetTrackInfo have run.
		this.podcast.trackInfoTitle = this.item.getTitle();
		this.podcast.trackInfoArtist = "";
		this.podcast.trackInfoAlbum = "";
		this.podcast.trackInfoYear = "";
		this.podcast.trackInfoShoutcast = "";
		this.podcast.trackInfoDescription = this.item.getDescription();
		this.podcast.updateTrackInfoView();
		this.podcast.showingTrackInfo = true;
		this.podcast.showDialog(2);

		Analytics.sendCustomEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
