/*
 * TextView that always reports itself as focused. It passes focus gains to the superclass but
 * drops focus losses, both for the view and for its window, so behaviour that needs focus, such as
 * marquee scrolling, keeps running.
 */
package com.mivorio.dev220552.app305530;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView {

	public ScrollingTextView(final Context context) {
        super(context);
    }

    public ScrollingTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollingTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    protected void onFocusChanged(final boolean focused, final int direction, final Rect previouslyFocusedRect) {
        // A loss of focus never reaches TextView.
        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onWindowFocusChanged(final boolean focused) {
        if (focused) {
            super.onWindowFocusChanged(focused);
        }
    }
}
