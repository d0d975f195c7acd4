/*
 * Clears radio.showingTrackInfo when the dialog it is attached to is cancelled.
 */
package com.mivorio.dev220552.app305530;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnCancelListener {

	CancelDialogListener(Radio44631 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}

	final Radio44631 radio;
}
