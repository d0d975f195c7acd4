/*
 * LinearLayout that, when built, reads an animation duration from its XML attributes and loads the
 * fade animation. It also creates a listener bound to this panel.
 */
package com.mivorio.dev220552.app305530;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {

	private int animationDuration = 300;
	private boolean open = false;
	private Animation animation = null;
	

	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0 , 0);

		// The duration is in milliseconds, defaulting to 300.
		animationDuration = attributes.getInt(R.styleable.SlidingPanel_android_animationDuration, 300);

		// TypedArray must be recycled once its values are read.
		attributes.recycle();
		
		animation = AnimationUtils.loadAnimation(context, R.anim.fade);
	}
	
	Animation.AnimationListener animationListener = new PanelAnimationListener(this);

}
