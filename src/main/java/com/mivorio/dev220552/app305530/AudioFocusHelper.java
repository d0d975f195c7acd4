/*
 * Wraps AudioManager and passes itself as the focus listener, so a later abandon releases the same
 * request, and it forwards every focus change to AudioService.onFocusChanged.
 */
package com.mivorio.dev220552.app305530;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and gives up audio focus for the audio service, and hands it each change of focus.
 */
final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    private final AudioService service;
    private final AudioManager audioManager;

    AudioFocusHelper(AudioService service) {
        this.service = service;
        this.audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
    }

    boolean requestFocus(int streamType) {
        // Asks for long-term focus; returns true only when the request is granted.
        return audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    boolean abandonFocus() {
        // Uses this same listener instance to release the focus that requestFocus obtained.
        return audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        service.onFocusChanged(focusChange);
    }
}
