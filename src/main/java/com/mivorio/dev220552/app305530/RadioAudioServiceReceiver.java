/*
 * Applies AudioService broadcasts to the Radio44631 screen. State changes update the play and
 * pause buttons, title, seek bar, time text and paused blinking, while position, now-playing text
 * and error broadcasts update the time and title. Every broadcast is ignored while the activity's
 * playlist is not the service's, so playback from another screen leaves this list alone. The
 * activity registers it in onStart and unregisters it in onStop, and it reads and writes the
 * activity's package-private fields directly.
 */
package com.mivorio.dev220552.app305530;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class RadioAudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity whose views and fields this receiver updates.
     */
    final Radio44631 radio;

    public RadioAudioServiceReceiver(
            Radio44631 aRadio)
    {
        radio = aRadio;
    }

    @Override
    public void onReceive(Context aContext, Intent aIntent)
    {
        final String action = aIntent.getAction();

        // Only broadcasts about this activity's playlist are applied.
        if (radio.isCurrentPlaylistPlaying())
        {
            if ("com.mivorio.dev220552.app305530.broadcast.STATE_CHANGED".equals(action))
            {
                final String stateName = aIntent.getStringExtra("com.mivorio.dev220552.app305530.extra.STATE");
                // valueOf throws if the STATE extra is missing or names no PlaybackState constant.
                final PlaybackState state = PlaybackState.valueOf(stateName);

                switch (state)
                {
                    case Preparing:
                        // Preparing shows the new title, the pause button and a visible time of
                        // "0:00" with the seek bar reset.
                        if (radio.audioService != null)
                        {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayPauseButtons(true);

                        if (radio.progressTicker != null && radio.currentTimeView != null)
                        {
                            radio.progressTicker.stop();
                            radio.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        if (radio.seekBar != null)
                        {
                            radio.seekBar.setProgress(0);
                        }

                        radio.setTimeText("0:00");
                        break;

                    case Paused:
                        // Paused shows the play button and starts the ticker that makes the time
                        // view blink.
                        radio.updatePlayPauseButtons(false);
                        if (radio.progressTicker != null)
                        {
                            radio.progressTicker.start();
                        }
                        break;

                    case Playing:
                        // Playing refreshes the title and time and restarts the per-second
                        // progress updates, then stops any blinking.
                        radio.updateNowPlaying();
                        radio.updatePlayPauseButtons(true);

                        if (radio.progressTicker != null && radio.currentTimeView != null)
                        {
                            radio.progressTicker.stop();
                            radio.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        break;

                    case Stopped:
                        // Stopped resets the seek bar and time, shows the play button and stops
                        // blinking.
                        if (radio.seekBar == null)
                        {
                            radio.seekBar = (SeekBar)(radio.findViewById(R.id.seekbar));
                        }
                        if (radio.seekBar != null)
                        {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");

                        radio.updatePlayPauseButtons(false);
                        if (radio.progressTicker != null && radio.currentTimeView != null)
                        {
                            radio.progressTicker.stop();
                            radio.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        // A stopped service clears the title unless it already shows the no_track
                        // text.
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
                        {
                            radio.setTrackTitle("");
                        }
                        break;

                    default:
                        break;
                }

                // Rows are redrawn after every state change so each row reflects the new state.
                BaseAdapter adapter = (BaseAdapter)(radio.getListAdapter());
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if("com.mivorio.dev220552.app305530.broadcast.POSITION_CHANGED".equals(action))
            {
                // The position is in milliseconds, defaults to 0 and also moves the seek bar when
                // one exists.
                if(radio.seekBar != null)
                {
                    int position = aIntent.getIntExtra("com.mivorio.dev220552.app305530.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.formatMillis(position));
                }
                else
                {
                    int position = aIntent.getIntExtra("com.mivorio.dev220552.app305530.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.formatMillis(position));
                }
            }
            else if("com.mivorio.dev220552.app305530.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String text = aIntent.getStringExtra("com.mivorio.dev220552.app305530.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the no_track message.
                if(null == text || 0 == text.length())
                {
                    text = radio.getString(R.string.no_track);
                }
                else
                {
                    // A stopped service clears any text other than the "no track" message.
                    if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped)
                    {
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
                        {
                            text = "";
                        }
                    }
                }
                radio.setTrackTitle(text);
            }
            else if("com.mivorio.dev220552.app305530.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if("com.mivorio.dev220552.app305530.broadcast.ERROR".equals(action))
            {
                // The error message replaces the title. A broadcast without a message leaves the
                // title as it was.
                String msg = aIntent.getStringExtra("com.mivorio.dev220552.app305530.extra.ERROR_MESSAGE");
                if(null != msg)
                {
                    radio.setTrackTitle(msg);
                }
            }
        }
    }
}
