/*
 * Clears radio.showingTrackInfo when any button of the dialog it is set on is clicked; whichButton
 * is not checked.
 */
package com.mivorio.dev220552.app305530;

import android.content.DialogInterface;

final class OkDialogListener implements DialogInterface.OnClickListener {
	OkDialogListener(Radio44631 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		radio.showingTrackInfo = false;
	}

	final Radio44631 radio;
}
