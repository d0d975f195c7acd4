/*
 * Shows the service's playback position and reposts radio.progressUpdater one second later while
 * playing, so updates stop once playback stops. Nothing happens without a service.
 */
package com.mivorio.dev220552.app305530;

final class ProgressUpdateRunnable2 implements Runnable {

	ProgressUpdateRunnable2(Radio44631 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.audioService != null) {
			if(radio.seekBar != null){
				int position = radio.audioService.getCurrentPosition();
				// A position of -1 shows 0:00, but the seek bar still receives -1.
				if(position != -1){
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormatter.formatMillis(position));
				}else{
					radio.seekBar.setProgress(position);
					radio.setTimeText("0:00");
				}
				if(radio.audioService.isPlaying())
					radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
			}else{
				// Without a seek bar, the now-playing view is refreshed and the repost goes
				// through currentTimeView.
				radio.updateNowPlaying();
				int position = radio.audioService.getCurrentPosition();
				if(position != -1){
					radio.setTimeText(TimeFormatter.formatMillis(position));
				}else{
					radio.setTimeText("0:00");
				}
				if(radio.audioService.isPlaying())
					radio.currentTimeView.postDelayed(radio.progressUpdater, 1000L);
			}
		}
	}

	final Radio44631 radio;
}
