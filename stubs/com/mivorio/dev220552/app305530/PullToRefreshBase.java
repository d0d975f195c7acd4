// Stand-in for the pull-to-refresh library the app was built with (its build put the library's
// classes in the app's package; Maven Central serves none with this API). Written from the app's
// calls, around the app's own HeaderScroller: a drag down on the refreshable view while it is at its
// top pulls the content down; let go far enough, it refreshes the Refreshable. A header shows the state.
package com.mivorio.dev220552.app305530;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class PullToRefreshBase extends LinearLayout {
    /** How far (in dp) the content must be pulled down to refresh when let go. */
    private static final int PULL_DISTANCE_DP = 60;

    /** The header: empty (no height) while idle, else its text and, while refreshing, a spinner. */
    final FrameLayout header;
    private final LinearLayout headerContent;
    private final ProgressBar spinner;
    private final TextView headerText;
    private final View refreshableView;
    private final Handler handler = new Handler();
    private final int touchSlop;
    private final int pullDistance;
    private Refreshable listener;
    private HeaderScroller scroller;
    private boolean refreshing;
    private boolean pulling;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = (int) (PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density);
        int padding = pullDistance / 5;
        headerContent = new LinearLayout(context);
        headerContent.setGravity(Gravity.CENTER);
        headerContent.setPadding(padding, padding, padding, padding);
        spinner = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerContent.addView(spinner);
        headerText = new TextView(context);
        headerText.setPadding(padding, 0, 0, 0);
        headerContent.addView(headerText);
        header = new FrameLayout(context);
        header.addView(headerContent);
        showState(null, false);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Makes the view that is pulled; it shows the header at its top. */
    protected abstract View createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view is at its top, where a drag down pulls instead of scrolling. */
    protected abstract boolean isReadyForPull();

    public final View getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(Refreshable listener) {
        this.listener = listener;
    }

    /** The refresh is done: the header goes back to idle. */
    public final void c() {
        refreshing = false;
        showState(null, false);
        smoothScrollTo(0);
    }

    /** A refresh is running: the header shows it, without asking the listener for another. */
    public final void d() {
        refreshing = true;
        showState("Loading\u2026", true);
    }

    /** Moves the content up (positive) or down (negative) by y pixels. */
    public final void setHeaderScroll(int y) {
        scrollTo(0, y);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && !refreshing && y - downY > touchSlop && isReadyForPull()) {
                    pulling = true;
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (pulling) {
                    int pulled = (int) Math.max(0, (y - downY) / 2);
                    setHeaderScroll(-pulled);
                    showState(pulled >= pullDistance ? "Release to refresh" : "Pull down to refresh", false);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (-getScrollY() >= pullDistance && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        d();
                        if (listener != null) {
                            listener.refresh();
                        }
                    } else {
                        showState(null, false);
                    }
                    smoothScrollTo(0);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private void showState(String text, boolean spinning) {
        headerContent.setVisibility(text == null ? GONE : VISIBLE);
        headerText.setText(text);
        spinner.setVisibility(spinning ? VISIBLE : GONE);
    }

    private void smoothScrollTo(int y) {
        if (scroller != null) {
            scroller.stop();
        }
        scroller = new HeaderScroller(this, handler, getScrollY(), y);
        handler.post(scroller);
    }
}
