/*
 * Fills a list of dashboard rows, one per entry of the titles string array, each with a title, an
 * optional subtitle and a thumbnail icon. Titles and subtitles come from parallel resource arrays,
 * and icons come from an IconLoader backed by a BitmapImageCache. getView reuses row views through
 * a DashboardViewHolder kept as the view's tag. When an icon isn't cached, getView shows
 * placeholderBitmap, queues an IconRequest carrying a TaggedImageCallback, and starts the loader's
 * worker thread when needed. recycle releases the icons, and reloadResources reloads them from new
 * Resources.
 */
package com.mivorio.dev220552.app305530;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class DashboardAdapter extends BaseAdapter {
    
    protected final LayoutInflater inflater;
    protected int rowLayoutId = 0;
    /**
     * View ids inside rowLayoutId; they are 0 until the constructor sets them.
     */
    protected int thumbnailViewId = 0, titleViewId = 0, subtitleViewId = 0;

    private TypedArray thumbnailStyles;
    private IconLoader imageLoader = null;
    /**
     * Shown in place of an icon that is not yet cached.
     */
    private Bitmap placeholderBitmap = null;

    private final Context context;
    private final boolean showSubtitles;

    /**
     * Parallel to subtitles and indexed by list position; subtitles needs at least as many entries
     * as titles, because getView indexes both with positions below titles.length.
     */
    private String[] titles;
    private String[] subtitles;

    /**
     * Taken from resources, or set to the fallback constant when Resources is null or the colour
     * is missing.
     */
    private int secondaryColor;

    public DashboardAdapter(Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        rowLayoutId = R.layout.mivorio_dashboard_list_row;
        thumbnailViewId = R.id.dashboard_thumbnail;
        titleViewId = R.id.dashboard_title;
        subtitleViewId = R.id.dashboard_subtitle;
        showSubtitles = true;

        Resources res = context.getResources();
        if (res != null) {
            titles = res.getStringArray(R.array.activity_000_titles);
            subtitles = res.getStringArray(R.array.activity_000_subtitles);
            // The icon loader is created only when Resources is available.
            imageLoader = new IconLoader(new BitmapImageCache(context), context);
            try {
                secondaryColor = res.getColor(R.color.secondary_color);
                // Returning here skips the fallback colour assignment below.
                return;
            }
            catch (Resources.NotFoundException ex) {
                // fall back to the default colour below
            }
        }
        secondaryColor = 0xFF0084C1;
    }

    /**
     * Releases the TypedArray, if one is set, and the loader's cached icons.
     */
    public final void recycle() {
        if (thumbnailStyles != null) {
            thumbnailStyles.recycle();
        }
        if (imageLoader != null) {
            imageLoader.recycleIcons();
        }
    }

    /**
     * Reloads the icons from the given context's Resources; nothing happens if the context, the
     * loader or the Resources is missing.
     */
    public final void reloadResources(Context context) {
        if (context != null && imageLoader != null) {
            Resources res = context.getResources();
            if (res != null) {
                imageLoader.reloadIcons(res);
            }
        }
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids and stay stable, since titles and subtitles are assigned only in
        // the constructor.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        
        if (view == null) {
            view = inflater.inflate(rowLayoutId, parent, false);
            
            if (view != null) {
                // Create and store ViewHolder
                DashboardViewHolder viewHolder = new DashboardViewHolder();

                viewHolder.titleView = (TextView)view.findViewById(titleViewId);
                viewHolder.subtitleView = (TextView)view.findViewById(subtitleViewId);
                viewHolder.thumbnailView = (ImageView)view.findViewById(thumbnailViewId);

                // Keeping the holder on the tag spares later calls the findViewById lookups.
                view.setTag(viewHolder);
            }
        }

        if (view != null) {
            // Find existing ViewHolder
            DashboardViewHolder viewHolder = (DashboardViewHolder)view.getTag();
            if (viewHolder != null) {

                if (viewHolder.thumbnailView != null) {
                    TaggedImageCallback callback = new TaggedImageCallback(viewHolder.thumbnailView, position);
                    // Tags the thumbnail with the position this load is for; the tag is cleared
                    // once a cached drawable is shown.
                    viewHolder.thumbnailView.setTag(position);
                    IconLoader loader = imageLoader;
                    Drawable drawable = null;
                    if (loader.cache.containsDrawable(position)) {
                        drawable = loader.cache.getDrawable(position);
                    }
                    if (drawable == null) {
                        // Queue an asynchronous load and make sure the worker thread is running
                        IconRequest request = new IconRequest(loader);
                        request.iconIndex = position;
                        request.callback = callback;
                        loader.pendingRequests.add(request);
                        // A Thread can be started only once, so a NEW thread is started directly
                        // and a TERMINATED one is replaced by a fresh Thread on the same
                        // loaderTask; a running thread is left as is.
                        if (loader.loaderThread.getState() == Thread.State.NEW) {
                            loader.loaderThread.start();
                        } else if (loader.loaderThread.getState() == Thread.State.TERMINATED) {
                            loader.loaderThread = new Thread(loader.loaderTask);
                            loader.loaderThread.start();
                        }
                    }
                    if (drawable != null) {
                        viewHolder.thumbnailView.setImageDrawable(drawable);
                        viewHolder.thumbnailView.setTag(null);
                    } else {
                        viewHolder.thumbnailView.setImageBitmap(placeholderBitmap);
                    }
                }

                if (viewHolder.subtitleView != null) {
                    String subtitle = subtitles[position];
                    viewHolder.subtitleView.setText(subtitle);
                    // Empty subtitles are hidden with GONE rather than shown blank.
                    if (showSubtitles && !subtitle.equals("")) {
                        viewHolder.subtitleView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.subtitleView.setVisibility(View.GONE);
                    }
                }

                if (viewHolder.titleView != null) {
                    String title = titles[position];
                    viewHolder.titleView.setText(title);
                }

            }
        }
        
        return view;
    }

}
