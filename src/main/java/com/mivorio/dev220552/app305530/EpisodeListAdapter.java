/*
 * Binds a Playlist to list rows. Each row shows an episode's title, a description line led by its
 * duration, a marker for the current track that follows the playback state, a relative publish
 * date, and a status taken from an AudioCacheSource. The row count and items come from the
 * playlist. The playlist and the tracker can each be swapped later, and each swap calls
 * notifyDataSetChanged so the list rebinds. getView inflates one row layout, keeps its child views
 * in an EpisodeViewHolder stored as the view tag, and fills them for the requested position.
 */
package com.mivorio.dev220552.app305530;

import android.content.Context;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

public final class EpisodeListAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    private boolean htmlEnabled;
    private final int rowLayoutId;

    /**
     * May be null; the list is then empty and getView binds nothing.
     */
    private Playlist playlist;
    /**
     * May be null; every row's status text is then cleared.
     */
    private AudioCacheSource tracker;

    public EpisodeListAdapter(Context context, Playlist playlist, AudioCacheSource tracker)
    {
        inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.tracker = tracker;
        rowLayoutId = R.layout.podcast_list_row_podcast6844;
    }

    /**
     * Replaces the source list and asks the list to rebind its visible rows; passing null empties
     * the list.
     */
    public final void setPlaylist(Playlist playlist)
    {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    /**
     * Swapping the tracker rebinds the rows so their status texts come from the new source.
     */
    public final void setTracker(AudioCacheSource tracker)
    {
        this.tracker = tracker;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount()
    {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public final Object getItem(int position)
    {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public final long getItemId(int position)
    {
        // The id is the row position, so an id stays with a position, not with an episode, when
        // the playlist changes; the ids are therefore not stable.
        return position;
    }

    @Override
    public final boolean hasStableIds()
    {
        return false;
    }

    /**
     * Every row uses the same layout, so there is one view type and any recycled row can be reused
     * for any position.
     */
    @Override
    public final int getItemViewType(int position)
    {
        return 0;
    }

    @Override
    public final int getViewTypeCount()
    {
        return 1;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        EpisodeViewHolder holder;
        // A new row is inflated and its child views are looked up once; a recycled row reuses the
        // holder kept in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(rowLayoutId, parent, false);
            if (convertView != null) {
                holder = new EpisodeViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.descriptionView = (TextView) convertView.findViewById(R.id.description);
                holder.playMarkerView = (ImageView) convertView.findViewById(R.id.play_marker);
                holder.statusView = (TextView) convertView.findViewById(R.id.status);
                holder.dateView = (TextView) convertView.findViewById(R.id.date);

                convertView.setTag(holder);
            } else {
                // With no inflated view there is no holder, so the binding below is skipped and
                // the null view is returned.
                holder = null;
            }
        } else {
            holder = (EpisodeViewHolder) convertView.getTag();
        }

        if (playlist != null && holder != null)
        {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                if (holder.titleView != null) {
                    holder.titleView.setText(item.getTitle());
                }
                if (holder.descriptionView != null) {
                    // Builds "duration - description", where either part may be absent: a duration
                    // alone gives just the time, a description alone gives no separator, and
                    // neither leaves the text empty.
                    String time = "";
                    String description = "";
                    if (item.getDuration() > 0) {
                        time = TimeFormatter.formatDuration(item.getDuration());
                    }

                    if (item.getDescription() != null) {
                        // With HTML enabled, the markup is rendered and then flattened to plain
                        // text.
                        description = htmlEnabled ? Html.fromHtml(item.getDescription()).toString() : item.getDescription();
                    }

                    // The extra 3 in the capacity is room for the " - " separator.
                    StringBuilder sb = new StringBuilder(time.length() + description.length() + 3);
                    sb.append(time);
                    if (description.length() > 0) {
                        if (time.length() > 0) {
                            sb.append(" - ");
                        }

                        sb.append(description);
                    }

                    holder.descriptionView.setText(sb);
                }
                if (holder.playMarkerView != null) {
                    // Only the current track shows a marker, and its image follows the playback
                    // state; any state other than Stopped or Paused shows the playing indicator.
                    // Other rows hide the marker but keep its space.
                    if (playlist.isCurrentTrack(position)) {
                        if (playlist.getPlaybackState() == PlaybackState.Stopped) {
                            holder.playMarkerView.setImageResource(R.drawable.indicator_current_track);
                        } else if (playlist.getPlaybackState() == PlaybackState.Paused) {
                            holder.playMarkerView.setImageResource(R.drawable.indicator_paused);
                        } else {
                            holder.playMarkerView.setImageResource(R.drawable.indicator_playing);
                        }

                        holder.playMarkerView.setVisibility(View.VISIBLE);
                    } else {
                        holder.playMarkerView.setVisibility(View.INVISIBLE);
                    }
                }

                if (holder.dateView != null) {
                    holder.dateView.setText(item.getPubDate());
                }
                // A pub date that parses replaces the raw text set above with a span relative to
                // now, abbreviated and at minute granularity; a date that fails to parse keeps the
                // raw string.
                if (item.getPubDate() != null && item.getPubDate().length() > 0) {
                    Date date = DateParser.parse(item.getPubDate());
                    Date now = new Date();

                    if (date != null) {
                        holder.dateView.setText(DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString());
                    } else {
                        holder.dateView.setText(item.getPubDate());
                    }
                }

                if (holder.statusView != null && tracker != null) {
                    // The status depends on the cache state of the item's URI. Paused and stopped
                    // items both show the saved position, with a percentage when the duration is
                    // known. With no saved position, a paused item shows its state label and a
                    // stopped item shows nothing.
                    CacheState state = tracker.getStatus(item.getUri());
                    if (state == CacheState.PAUSED) {
                        Context c = holder.statusView.getContext();
                        int milliseconds = tracker.getProgress(item.getUri());
                        if (milliseconds > 0) {
                            int totalDuration = item.getDuration();
                            if (totalDuration > 0) {
                                // Progress is passed in whole seconds, e.g. 90500 ms becomes 90,
                                // along with the item's duration.
                                holder.statusView.setText(c.getString(R.string.paused_at_x_with_percent, TimeFormatter.formatMillis(milliseconds), TimeFormatter.formatPercent(milliseconds / 1000, totalDuration)));
                            } else {
                                holder.statusView.setText(c.getString(R.string.paused_at_x, TimeFormatter.formatMillis(milliseconds)));
                            }
                        } else {
                            holder.statusView.setText(state.getLabel(c));
                        }
                    } else if (state == CacheState.STOPPED) {
                        Context c = holder.statusView.getContext();
                        int milliseconds = tracker.getProgress(item.getUri());
                        if (milliseconds > 0) {
                            int totalDuration = item.getDuration();
                            if (totalDuration > 0) {
                                holder.statusView.setText(c.getString(R.string.paused_at_x_with_percent, TimeFormatter.formatMillis(milliseconds), TimeFormatter.formatPercent(milliseconds / 1000, totalDuration)));
                            } else {
                                holder.statusView.setText(c.getString(R.string.paused_at_x, TimeFormatter.formatMillis(milliseconds)));
                            }
                        } else {
                            holder.statusView.setText("");
                        }
                    } else if (state == CacheState.READY || state == CacheState.ERROR || state == CacheState.CANCELLED) {
                        holder.statusView.setText("");
                    } else {
                        holder.statusView.setText(state.getLabel(holder.statusView.getContext()));
                    }
                } else if (holder.statusView != null) {
                    holder.statusView.setText("");
                }
            } else {
                if (holder.titleView != null)
                    holder.titleView.setText("Error: item " + position + " is null");
                if (holder.descriptionView != null)
                    holder.descriptionView.setText("");
            }
        }

        return convertView;
    }
}
