/*
 * Installs the playlist that Radio44631_PlaylistManager loaded or expanded, which the manager
 * hands over through its static current playlist rather than the intent. Each installed list gets
 * repeat OFF and the saved playback order, is matched to the service, then shown.
 * PLAYLIST_NOT_LOADED falls back to expansion, and an ERROR with ERROR_EXPANDING hides the
 * spinner.
 */
package com.mivorio.dev220552.app305530;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RadioPlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio44631 radio;

    public RadioPlaylistManagerReceiver(Radio44631 aRadio)
    {
        radio = aRadio;
    }


    @Override
    public void onReceive(Context aContext, Intent aIntent)
    {
        String action = aIntent.getAction();
        if("com.mivorio.dev220552.app305530.Radio44631.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Computed before the activity's playlist is replaced, so it compares the service's
            // list with the old one. It holds when the service has no list or has the same one.
            boolean handToService = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
            PlaybackOrder order = radio.getPlaylistMode();
            Playlist loaded = Radio44631_PlaylistManager.getCurrentPlaylist();

            if(loaded != null)
            {
                radio.playlist = loaded;
                // Repeat is forced OFF while the order follows the saved choice.
                radio.playlist.setRepeatMode(RepeatMode.OFF);
                radio.playlist.setPlaybackOrder(order);

                // Aligns the new list with the service's current track and state before it is
                // displayed.
                radio.transferPlaylistToService(radio.playlist);

                radio.updatePlaylistView(radio.getListView());
                // A freshly loaded list is saved again through the manager.
                radio.savePlaylist();
                if(handToService)
                {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.setPlayerType(3);
                }

                radio.updateNowPlaying();

                // If the service is paused on this list, the blinking time resumes.
                if(radio.audioService != null && radio.isCurrentPlaylistPlaying())
                {
                    PlaybackState state = radio.audioService.getState();
                    if(state == PlaybackState.Paused)
                    {
                        if(radio.progressTicker != null)
                        {
                            radio.progressTicker.start();
                        }
                    }
                }
            }
        }
        else if("com.mivorio.dev220552.app305530.Radio44631.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            radio.expandPlaylist();
        }
        else if("com.mivorio.dev220552.app305530.Radio44631.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            boolean handToService = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
            PlaybackOrder order = radio.getPlaylistMode();

            // Use the one coming from the playlist manager.
            Playlist expanded = Radio44631_PlaylistManager.getCurrentPlaylist();

            // A null expanded list leaves the current playlist in place, but the spinner is hidden
            // either way.
            if(expanded != null)
            {
                radio.playlist = expanded;
                radio.playlist.setRepeatMode(RepeatMode.OFF);
                radio.playlist.setPlaybackOrder(order);

                radio.transferPlaylistToService(radio.playlist);

                radio.updatePlaylistView(radio.getListView());
                if(handToService)
                {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.setPlayerType(3);
                }
            }
            radio.hideRefreshProgress();
        }
        else if("com.mivorio.dev220552.app305530.Radio44631.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        }
        else if("com.mivorio.dev220552.app305530.Radio44631.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String status = aIntent.getStringExtra("com.mivorio.dev220552.app305530.PlaylistManager.extra.STATUS");
            if(status != null)
            {
                // valueOf throws if the STATUS extra names no PlaylistStatus constant.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch(playlistStatus)
                {
                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
