/*
 * Closes the track info progress dialog and shows the unable_to_get_track_info message as a long
 * toast.
 */
package com.mivorio.dev220552.app305530;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable{

	UnableToGetInfoRunnable(Radio44631 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		radio.removeDialog(Radio44631.TRACK_INFO_PROGRESS_DIALOG);
		Toast.makeText(radio, R.string.unable_to_get_track_info,Toast.LENGTH_LONG).show();
	}

	final Radio44631 radio;
}
