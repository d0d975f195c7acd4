/*
 * Turns a metadata result for an item into the track info dialog. It closes the progress dialog,
 * takes the title and description from the item and artist, album and year from the metadata, then
 * shows the dialog and logs an analytics event.
 */
package com.mivorio.dev220552.app305530;

final class TrackInfoFetchCallback implements MetadataCallback {

	TrackInfoFetchCallback(Radio44631 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackMetadata metadata) {
		radio.removeDialog(Radio44631.TRACK_INFO_PROGRESS_DIALOG);
		radio.clearTrackInfo();
		radio.trackTitle = item.getTitle();
		// A null result leaves artist, album and year empty rather than failing.
		if(metadata != null){
			radio.trackArtist = metadata.getArtist();
			radio.trackAlbum = metadata.getAlbum();
			radio.trackYear = metadata.getYear();
		}else{
			radio.trackArtist = "";
			radio.trackAlbum = "";
			radio.trackYear = "";
		}
		radio.trackShoutcast = "";
		radio.trackDescription = item.getDescription();
		radio.resetTrackInfoScroll();
		radio.showingTrackInfo = true;
		radio.resetTrackInfoState();
		radio.showDialog(Radio44631.TRACK_INFO_DIALOG);
		Analytics.sendCustomEvent("Radio", "Show Track Info", "MediaMetadata");
	}

	final Radio44631 radio;
	final AudioItem item;
}
