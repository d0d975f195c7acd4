/*
 * A BaseAdapter whose row count and items come straight from a Playlist, so a null playlist shows
 * no rows. setPlaylist swaps the list and asks the view to redraw. getView reuses or inflates a
 * row, fills its texts, and sets the indicator from the playlist's current index and playback
 * state.
 */
package com.mivorio.dev220552.app305530;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One row per track of a playlist: its title and description, and on the current track a mark
 * that shows whether it plays, is paused or is just current.
 */
final class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private Playlist playlist;

    PlaylistAdapter(Context context, Playlist playlist) {
        inflater = LayoutInflater.from(context);
        this.playlist = playlist;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist == null ? 0 : playlist.size();
    }

    @Override
    public AudioItem getItem(int position) {
        return playlist == null ? null : playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place and not the item.
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // A recycled row still holds its previous texts and indicator, so every field is set again
        // below.
        if (row == null) {
            row = inflater.inflate(R.layout.radio_track_row, parent, false);
        }
        AudioItem item = getItem(position);
        ((TextView) row.findViewById(R.id.track_row_title)).setText(item.getTitle());
        TextView description = (TextView) row.findViewById(R.id.track_row_description);
        description.setText(item.getDescription());
        // An empty description is hidden with GONE, so it takes no space in the row.
        description.setVisibility(item.getDescription().length() > 0 ? View.VISIBLE : View.GONE);
        ImageView indicator = (ImageView) row.findViewById(R.id.track_row_indicator);
        if (playlist.isCurrentTrack(position)) {
            PlaybackState state = playlist.getPlaybackState();
            // Preparing shows the playing mark just as Playing does, and Paused shows the paused
            // mark. Stopped on the current track shows the plain current-track mark.
            indicator.setImageResource(state == PlaybackState.Playing || state == PlaybackState.Preparing
                    ? R.drawable.indicator_playing
                    : state == PlaybackState.Paused ? R.drawable.indicator_paused : R.drawable.indicator_current_track);
            indicator.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, unlike GONE, keeps the indicator's space, so rows keep the same layout
            // whether or not they are current.
            indicator.setVisibility(View.INVISIBLE);
        }
        return row;
    }
}
