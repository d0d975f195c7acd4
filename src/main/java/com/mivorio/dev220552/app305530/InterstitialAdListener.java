/*
 * Relays the ads SDK's interstitial callbacks to an InterstitialAdController. The controller's
 * current ad is cleared on close or on a load failure, and received and failed events are
 * recorded. On close, audio state kept in InterstitialHelperBase is restored before the owner is
 * notified.
 */
package com.mivorio.dev220552.app305530;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener {
		final InterstitialAdController owner;
		
		InterstitialAdListener(InterstitialAdController owner) {
			this.owner = owner;
		}
		
		@Override public final void onAdClosed() {
			owner.currentAd = null;
			
			Context adContext = InterstitialHelperBase.adContext;
			// Audio is handled only if a context was saved and resume was requested; a pending
			// item is replayed through AudioService, otherwise playback is marked stopped.
			if (adContext != null && InterstitialHelperBase.shouldResumeAudio) {
				InterstitialHelperBase.pauseAudio(adContext);
				if (InterstitialHelperBase.pendingAudioItem != null) {
					Intent intent = new Intent("com.mivorio.dev220552.app305530.audio.action.PLAY_IF_PAUSED", null, adContext, AudioService.class);
					intent.putExtra("com.mivorio.dev220552.app305530.extra.AUDIO_ITEM", InterstitialHelperBase.pendingAudioItem);
					adContext.startService(intent);
					InterstitialHelperBase.pendingAudioItem = null;
				} else {
					InterstitialHelperBase.audioPlaying = false;
				}
			}
			// The saved context is cleared on every close.
			InterstitialHelperBase.adContext = null;
			
			owner.onAdDismissed();
		}
		
		@Override public final void onAdFailedToLoad(int errorCode) {
			owner.trackAdEvent("Failed");
			owner.currentAd = null;
			
			owner.onAdFailed();
		}
		
		@Override public final void onAdLoaded() {
			owner.trackAdEvent("Received");
		}
	}
