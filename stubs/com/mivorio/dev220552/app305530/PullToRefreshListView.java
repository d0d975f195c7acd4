// Stand-in for the pull-to-refresh library's list (see PullToRefreshBase): the app's PullListView,
// with the header as its first row.
package com.mivorio.dev220552.app305530;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        PullListView list = new PullListView(this, context, attrs);
        // Its own id, so that its saved state is not mixed with this view's.
        list.setId(android.R.id.list);
        list.addHeaderView(header, null, false);
        return list;
    }

    @Override
    protected boolean isReadyForPull() {
        ListView list = (ListView) getRefreshableView();
        return list.getFirstVisiblePosition() == 0 && (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= 0);
    }

    /** The list's empty view, which the list hands here; it stays where its caller put it. */
    public void setEmptyView(View emptyView) {
        ((ViewClickHandler) getRefreshableView()).onViewClick(emptyView);
    }
}
