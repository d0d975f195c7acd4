/*
 * Holds one dashboard row's title, subtitle and thumbnail views, found once per inflated row.
 */
package com.mivorio.dev220552.app305530;

import android.widget.ImageView;
import android.widget.TextView;

final class DashboardViewHolder {
    TextView titleView = null;
    TextView subtitleView = null;
    ImageView thumbnailView = null;

    int position = 0;
}
