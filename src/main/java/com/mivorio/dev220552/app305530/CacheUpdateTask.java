/*
 * Background pass that reconciles each playlist item's cache entry with storage and with the
 * playback service, then asks the list to redraw if any entry changed. Files marked downloaded are
 * unmarked when storage or the file is unreadable. With a bound audio service, queued items are
 * sent for download, and playing or streaming marks move to the item the service is actually on.
 * It reads the podcast's fields from a worker thread.
 */
package com.mivorio.dev220552.app305530;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheUpdateTask extends AsyncTask<Object, Integer, Boolean> {
	final Podcast6844 podcast;

	public CacheUpdateTask(Podcast6844 podcast) {
		this.podcast = podcast;
	}

	@Override
	protected final Boolean doInBackground(Object... arg0) {
		// Set by every step that writes a status or a downloaded flag, and it decides whether
		// onPostExecute redraws.
		boolean cacheUpdated = false;

		if (this.podcast.playlist != null && this.podcast.audioCacheService != null) {
			// Both access checks are taken once before the loop, so a storage change during the
			// pass is only seen on the next run.
			boolean hasAccess = FileUtils.isExternalStorageReadable();
			boolean writeAccess = FileUtils.isExternalStorageWritable();
			if (this.podcast.audioService != null) {
				boolean servicePlaylist = this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist());
				AudioItem currentServiceItem;
				// True only when the service plays this same playlist; it gates both the
				// current-item lookup and every later play-state mark.
				if (servicePlaylist) {
					currentServiceItem = this.podcast.audioService.getCurrentItem();
				} else {
					currentServiceItem = AudioItem.empty();
				}

				int count = this.podcast.playlist.size();
				for (int i = 0; i < count; i++) {
					// Cancellation is checked once per item, so a cancelled task stops partway and
					// keeps the changes made so far.
					if (isCancelled()) {
						break;
					}

					AudioItem item = this.podcast.playlist.getItem(i);
					if (item != null) {
						String fileName = item.getUri();
						boolean itemMatches = item.isSameItem(currentServiceItem);

						if (this.podcast.audioCacheService.hasEntry(fileName)) {
							CacheItem cacheItem = this.podcast.audioCacheService.getItem(fileName);

							// A file marked cached is unmarked unless storage is readable and
							// isFileReadable is true for it.
							if (cacheItem.isDownloaded() && !(hasAccess && this.podcast.isFileReadable(fileName))) {
								this.podcast.audioCacheService.setDownloaded(fileName, false);
								cacheUpdated = true;
							}

							CacheState cacheStatus = cacheItem.getState();
							// A download is requested only for a QUEUED entry whose item is
							// downloadable and not a live stream, and only while storage is
							// writable.
							if (writeAccess && cacheStatus == CacheState.QUEUED) {
								if (item.isDownloadable()) {
									if (!item.getTrackType().isLiveStream()) {
										this.podcast.audioCacheService.requestDownload(item.getUri(), false, false);
									}
								}
							} else {
								// A PLAYING or STREAMING mark becomes STOPPED on any item the
								// service is not on, including every item when the service plays
								// another playlist.
								if (cacheStatus == CacheState.PLAYING || cacheStatus == CacheState.STREAMING) {
									if (!servicePlaylist || !itemMatches) {
										this.podcast.audioCacheService.setStatus(fileName, CacheState.STOPPED);
										cacheUpdated = true;
									}
								}
							}
						}

						// The service's current item then gets the live state: STREAMING or
						// PLAYING while it plays, PAUSED while it is paused. Otherwise its status
						// is left as found.
						if (servicePlaylist && itemMatches) {
							if (this.podcast.audioService.isPlaying()) {
								if (this.podcast.audioService.isStreaming()) {
									this.podcast.audioCacheService.setStatus(fileName, CacheState.STREAMING);
									cacheUpdated = true;
								} else {
									this.podcast.audioCacheService.setStatus(fileName, CacheState.PLAYING);
									cacheUpdated = true;
								}
							} else if (this.podcast.audioService.isPaused()) {
								this.podcast.audioCacheService.setStatus(fileName, CacheState.PAUSED);
								cacheUpdated = true;
							}
						}
					}
				}
			} else {
				// Without a playback service, only the readability check runs and play states are
				// left alone.
				int count = this.podcast.playlist.size();
				for (int i = 0; i < count; i++) {
					if (isCancelled()) {
						break;
					}

					AudioItem item = this.podcast.playlist.getItem(i);
					if (item != null) {
						String fileName = item.getUri();
						if (this.podcast.audioCacheService.hasEntry(fileName)) {
							CacheItem cacheItem = this.podcast.audioCacheService.getItem(fileName);
							if (cacheItem.isDownloaded() && !(hasAccess && this.podcast.isFileReadable(fileName))) {
								this.podcast.audioCacheService.setDownloaded(fileName, false);
								cacheUpdated = true;
							}
						}
					}
				}
			}
		}

		return cacheUpdated;
	}

	@Override
	protected final void onCancelled() {

	}

	@Override
	protected final void onPostExecute(Boolean result) {
		// A cancelled task skips the redraw. The result is never null, because doInBackground
		// always returns a boolean.
		if (!isCancelled()) {
			if (result.booleanValue()) {
				BaseAdapter adapter = (BaseAdapter)this.podcast.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
