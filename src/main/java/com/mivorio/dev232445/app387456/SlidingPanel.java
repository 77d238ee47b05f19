/*
 * A LinearLayout that reads a duration from its styled attributes, with 300 as the default, loads
 * the fade animation for later use and creates a hide listener bound to this panel.
 */
package com.mivorio.dev232445.app387456;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {
	
	private int duration = 300;
	
	private boolean isOpen = false;
	
	private Animation animation = null;

	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
        // Index 0 of the SlidingPanel styleable; the TypedArray is recycled once the value is
        // read.
        duration = a.getInt(0, 300);
        a.recycle();
 		
		Animation fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
		
		animation = fadeAnimation;
		
		String s = "SlidingPanel construct isOpen: " + isOpen;
	}
 
	Animation.AnimationListener hideListener = new SlidingPanelHideListener(this);

}
