package com.mivorio.dev232445.app387456;

import android.view.View;
import android.view.animation.Animation;

/**
 * Listener for the end of the animation to hide the panel once the animation ends.
 */
final class SlidingPanelHideListener
	implements Animation.AnimationListener
{
	// =======================================================================
	// Fields
	// =======================================================================

	/**
	 * The panel to hide.
	 */
	final SlidingPanel panel;

	// =======================================================================
	// Constructors
	// =======================================================================

	SlidingPanelHideListener(final SlidingPanel slidingPanel) {
		// The panel is held until the animation ends, then hidden.
		panel = slidingPanel;
	}

	// =======================================================================
	// Animation Listener Methods
	// =======================================================================

	@Override
    public final void onAnimationStart(final Animation animation)
	{
	}

	@Override
    public final void onAnimationEnd(final Animation animation)
	{
		// GONE rather than INVISIBLE, so the panel stops taking layout space once the slide-out
		// finishes.
		panel.setVisibility(View.GONE);
	}

	@Override
    public final void onAnimationRepeat(final Animation animation)
	{
  	}
}
