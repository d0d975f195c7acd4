/*
 * ViewPager that lets an ExtendedWebView decide whether a horizontal drag scrolls its own content
 * before the pager takes the drag as a page swipe.
 */
package com.mivorio.dev220552.app305530;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class WebViewPager extends ViewPager {

	public WebViewPager(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected final boolean canScroll(final View v, final boolean checkV, final int dx,
			final int x, final int y) {
		if (v instanceof ExtendedWebView) {
			// The sign of dx is flipped to turn the pager's drag delta into the direction the
			// content would move.
			return ((ExtendedWebView) v).canScrollContentHorizontally(-dx);
		}
		return super.canScroll(v, checkV, dx, x, y);
	}
}
