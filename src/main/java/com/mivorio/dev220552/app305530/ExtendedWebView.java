/*
 * Extends WebView with a test of whether its page can still scroll horizontally in a given
 * direction.
 */
package com.mivorio.dev220552.app305530;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ExtendedWebView extends WebView {
	public ExtendedWebView(Context context) {
		super(context);
   }
   public ExtendedWebView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }
	// Whether the content can scroll horizontally in the given direction (negative = left)
	public final boolean canScrollContentHorizontally(int direction) {
		final int offset = computeHorizontalScrollOffset();
		// For a page 1000 wide in a 400-wide view, range is 600; offset 0 allows right but not
		// left, and offset 599 allows only left.
		final int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
		if (range == 0) return false;
		if (direction < 0) {
			return offset > 0;
		} else {
			return offset < range-1;
		}
	}

}
