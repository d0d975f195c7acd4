/*
 * Receives file downloader broadcasts and shows progress, cancellation and errors for the episode
 * on screen. Each branch ignores a broadcast whose FROM_URI extra is empty or names another file
 * than the current track. Progress updates the status text and the download progress bar, which is
 * looked up lazily on the episode and hidden once the download completes, is cancelled or fails.
 * Every handled event ends with updateOptionsMenu so the download and cancel items follow the new
 * state.
 */
package com.mivorio.dev220552.app305530;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class EpisodeFileDownloaderReceiver extends BroadcastReceiver {

	/**
	 * Screen whose status text, progress bar and menu this receiver updates.
	 */
	final Podcast6844_Episode episode;
	
	public EpisodeFileDownloaderReceiver(final Podcast6844_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev220552.app305530.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String fromUrl = intent.getStringExtra("com.mivorio.dev220552.app305530.extra.FROM_URI");
			if (fromUrl != null && fromUrl.length() > 0) {
				if (fromUrl.equals(episode.getCurrentFile())) {
					long progress = intent.getLongExtra("com.mivorio.dev220552.app305530.extra.PROGRESS_BYTES", 0);
					long total = intent.getLongExtra("com.mivorio.dev220552.app305530.extra.TOTAL_BYTES", 0);
					// A total of 0 or less means the size is unknown, so only the byte count is
					// shown and the progress bar is left unchanged.
					if (total > 0) {
						episode.setStatusText(TimeFormatter.formatByteProgress(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize)));

						// Byte counts are turned into int progress units before reaching the
						// ProgressBar; max and progress use the same conversion so their ratio is
						// kept.
						int progressUnits = TimeFormatter.toProgressUnits(progress);
						int totalUnits = TimeFormatter.toProgressUnits(total);
						
						if (episode.downloadProgress == null) {
							episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress); 
						}
						if (episode.downloadProgress != null) {
							episode.downloadProgress.setMax(totalUnits);
							episode.downloadProgress.setProgress(progressUnits);
							// The bar hides itself once the progress units reach the total units,
							// so a completed download leaves no bar behind.
							episode.downloadProgress.setVisibility(progressUnits < totalUnits ? View.VISIBLE : View.GONE);
						}
					} else {
						episode.setStatusText(TimeFormatter.formatByteCount(context, progress, context.getString(R.string.downloading_x_bytesize)));
					}
					episode.updateOptionsMenu();
				}
			}
		} else if ("com.mivorio.dev220552.app305530.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fromUrl = intent.getStringExtra("com.mivorio.dev220552.app305530.extra.FROM_URI");
			if (fromUrl != null && fromUrl.length() > 0) {
				if (fromUrl.equals(episode.getCurrentFile())) {
					episode.setStatus(CacheState.CANCELLED);
					// The bar is looked up here too because a cancel can arrive before any
					// PROGRESS broadcast filled the field.
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress); 
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
					episode.updateOptionsMenu();
				}
			}
		} else if ("com.mivorio.dev220552.app305530.FileDownloader.broadcast.ERROR".equals(action)) {
			String fromUrl = intent.getStringExtra("com.mivorio.dev220552.app305530.extra.FROM_URI");
			if (fromUrl != null && fromUrl.length() > 0) {
				if (fromUrl.equals(episode.getCurrentFile())) {
					// A non-empty error message is shown in place of the generic ERROR label; the
					// bar is hidden either way.
					boolean statusTextSet = false;
					String error = intent.getStringExtra("com.mivorio.dev220552.app305530.extra.ERROR_MESSAGE");
					if (error != null && error.length() > 0) {
						episode.setStatusText(context.getString(R.string.error_message, error));
						statusTextSet = true;
					}
					if (statusTextSet == false) {
						episode.setStatus(CacheState.ERROR);
					}
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress); 
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
					episode.updateOptionsMenu();
				}
			}
		}
	}
	
}
