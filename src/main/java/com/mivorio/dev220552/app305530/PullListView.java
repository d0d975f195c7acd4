/*
 * A ListView tied to a PullToRefreshListView: requests to set the empty view go to the owner, and
 * onViewClick is the path that reaches ListView's own setEmptyView.
 */
package com.mivorio.dev220552.app305530;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ListView;

final class PullListView extends ListView implements ViewClickHandler
{
    final PullToRefreshListView owner;

    public PullListView(PullToRefreshListView owner, Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.owner = owner;
    }

    @Override
    public void onViewClick(View v)
    {
        super.setEmptyView(v);
    }

    @Override
    public ContextMenu.ContextMenuInfo getContextMenuInfo()
    {
        // Redeclared as public so callers outside the view can read the context menu info.
        return super.getContextMenuInfo();
    }

    @Override
    public void setEmptyView(View emptyView)
    {
        owner.setEmptyView(emptyView);
    }
}
