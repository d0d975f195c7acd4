/*
 * Cancelling its dialog calls cancel(true) on the track info loader, resets and clears the track
 * info and removes dialog 3; with no loader, nothing happens.
 */
package com.mivorio.dev220552.app305530;

import android.content.DialogInterface;

final class CancelTaskDialogListener implements DialogInterface.OnCancelListener {

	CancelTaskDialogListener(Radio44631 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (radio.trackInfoLoader != null) {
			radio.trackInfoLoader.cancel(true);
			radio.resetTrackInfoState();
			radio.clearTrackInfo();
			radio.removeDialog(3);
		}
	}

	final Radio44631 radio;
}
