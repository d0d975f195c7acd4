/*
 * Attaches the activity to the playback service. On connect it stores the service, refreshes the
 * now-playing display and the menu, restarts the progress ticker for a paused current playlist,
 * and reconciles the activity's playlist with the service's. Disconnect only clears the bound flag
 * and leaves radio.audioService in place.
 */
package com.mivorio.dev220552.app305530;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection {

    AudioServiceConnection2(Radio44631 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        radio.audioService = (AudioService) ((LocalBinder) ibinder).getService();
        radio.serviceBound = true;
        radio.updateNowPlaying();
        radio.supportInvalidateOptionsMenu();
        // The ticker is started only when the service is paused on this activity's playlist.
        if ((radio.audioService != null) && (radio.isCurrentPlaylistPlaying())) {
            PlaybackState playbackstate = radio.audioService.getState();
            if (playbackstate == PlaybackState.Paused) {
                radio.progressTicker.start();
            }
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by the activity's, with player type
            // 3 and the activity's repeat mode.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.setPlayerType(3);
                radio.audioService.setRepeatMode(radio.getRepeatMode());
            } else {
                // When both hold the same items, the activity adopts the service's instance and
                // points the adapter at it, so both share one object. Differing items leave both
                // playlists unchanged.
                boolean sameItems = radio.playlist.hasSameItems(servicePlaylist);
                if (sameItems) {
                    radio.playlist = servicePlaylist;
                    radio.audioService.setPlayerType(3);
                    radio.audioService.setRepeatMode(radio.getRepeatMode());
                    PlaylistAdapter playlistadapter = (PlaylistAdapter) radio.getListAdapter();
                    if (playlistadapter != null) {
                        playlistadapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            if (radio.playlistSyncPending) {
                radio.updatePlaylistView(radio.getListView());
                radio.updateNowPlaying();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        radio.serviceBound = false;
    }

    final Radio44631 radio;
}
