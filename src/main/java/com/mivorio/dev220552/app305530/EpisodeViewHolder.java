/*
 * Holds a row's child views so recycled rows skip repeated lookups.
 */
package com.mivorio.dev220552.app305530;

import android.widget.ImageView;
import android.widget.TextView;

final class EpisodeViewHolder
{
    TextView titleView;
    TextView descriptionView;
    TextView statusView;
    TextView dateView;
    ImageView playMarkerView;
}
