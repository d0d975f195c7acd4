package com.mivorio.dev220552.app305530;

/**
 * Shows the playback position once and posts itself again every second while playing.
 */
final class ProgressUpdateRunnable2 implements Runnable {

	ProgressUpdateRunnable2(Radio44631 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.audioService != null) {
			if(radio.seekBar != null){
				int i = radio.audioService.getCurrentPosition();
				// A position of -1 is shown as 0:00.
				if(i != -1){
					radio.seekBar.setProgress(i);
					radio.setTimeText(TimeFormatter.formatMillis(i));
				}else{
					radio.seekBar.setProgress(i);
					radio.setTimeText("0:00");
				}
				// Stopping or pausing ends the rescheduling; another start must post this again.
				if(radio.audioService.isPlaying())
					radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
			}else{
				radio.updateNowPlaying();
				int i = radio.audioService.getCurrentPosition();
				if(i != -1){
					radio.setTimeText(TimeFormatter.formatMillis(i));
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
