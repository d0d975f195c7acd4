/*
 * Closes the track info progress dialog and opens the track info dialog with only the item's title
 * and description. It blanks artist, album, year and shoutcast text, then logs an analytics event
 * labelled as an error.
 */
package com.mivorio.dev220552.app305530;

final class ErrorTrackInfoRunnable implements Runnable{
	ErrorTrackInfoRunnable(Radio44631 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(Radio44631.TRACK_INFO_PROGRESS_DIALOG);
		radio.clearTrackInfo();
		radio.resetTrackInfoState();
		radio.trackTitle = item.getTitle();
		radio.trackArtist = "";
		radio.trackAlbum = "";
		radio.trackYear = "";
		radio.trackShoutcast = "";
		radio.trackDescription = item.getDescription();
		radio.resetTrackInfoScroll();
		radio.showingTrackInfo = true;
		radio.showDialog(Radio44631.TRACK_INFO_DIALOG);
		Analytics.sendCustomEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}

	final Radio44631 radio;
	final AudioItem item;
}
